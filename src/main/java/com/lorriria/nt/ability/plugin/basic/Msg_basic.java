/*
 * Failure message for the basic plugin, handing code and text to Msg.
 */
package com.lorriria.nt.ability.plugin.basic;

import com.lorriria.core.Msg;

public class Msg_basic extends Msg {
    public Msg_basic(String code, String message) {
        super(code, message);
    }
}
