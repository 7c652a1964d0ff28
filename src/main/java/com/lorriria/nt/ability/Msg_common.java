/*
 * Errors raised by Plugin.run when dispatch fails; the message names the plugin, adapter and api
 * involved.
 */
package com.lorriria.nt.ability;

import com.lorriria.core.Msg;

/**
 * Errors of the plugin dispatch itself.
 */
public class Msg_common extends Msg {
    public static final String CODE_pluginNotExists = "pluginNotExists";
    public static final String CODE_adapterNotExists = "adapterNotExists";
    public static final String CODE_apiNotExists = "apiNotExists";
    /**
     * Used when the adapter method throws or cannot be accessed; the message then holds the
     * cause's text.
     */
    public static final String CODE_callFailed = "callFailed";

    public Msg_common(String code) {
        super(code);
    }

    public Msg_common(String code, String message) {
        super(code, message);
    }
}
