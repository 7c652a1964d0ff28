/*
 * Login's own Msg type; both constructors pass the code, and any message, straight to Msg.
 */
package com.lorriria.nt.ability.plugin.login;

import com.lorriria.core.Msg;

public class Msg_login extends Msg {
    public Msg_login(String code) {
        super(code);
    }

    public Msg_login(String code, String message) {
        super(code, message);
    }
}
