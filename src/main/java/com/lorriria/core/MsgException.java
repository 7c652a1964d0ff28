/*
 * Unchecked wrapper that carries a Msg; Callback.fail(MsgException) unwraps it.
 */
package com.lorriria.core;

public class MsgException extends RuntimeException {
    public final Msg msg;

    public MsgException(Msg msg) {
        super(String.valueOf(msg));
        this.msg = msg;
    }
}
