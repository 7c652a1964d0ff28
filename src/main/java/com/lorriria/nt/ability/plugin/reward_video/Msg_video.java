/*
 * Reward video's Msg subtype; both constructors only hand the code, or the code and message, on to
 * Msg.
 */
package com.lorriria.nt.ability.plugin.reward_video;

import com.lorriria.core.Msg;

public class Msg_video extends Msg {
    public Msg_video(String code) {
        super(code);
    }

    public Msg_video(String code, String message) {
        super(code, message);
    }
}
