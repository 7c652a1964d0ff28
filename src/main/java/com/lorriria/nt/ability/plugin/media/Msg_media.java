/*
 * Media errors get their own Msg type; both constructors only pass the code and optional message
 * up to Msg.
 */
package com.lorriria.nt.ability.plugin.media;

import com.lorriria.core.Msg;

/**
 * Error answered by the media plugin, e.g. media_on_cancel, media_on_permission_deny.
 */
public class Msg_media extends Msg {

    public Msg_media(String code) {
        super(code);
    }

    public Msg_media(String code, String message) {
        super(code, message);
    }
}
