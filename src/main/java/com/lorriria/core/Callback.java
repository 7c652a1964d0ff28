/*
 * Funnels success, failure and mixed results into one abstract onHandler, so a subclass handles
 * every outcome in one place.
 */
package com.lorriria.core;

/**
 * Result of an asynchronous call: every path ends in onHandler(msg, data), msg null on success.
 */
public abstract class Callback<T> {

    protected abstract void onHandler(Msg msg, T data);

    public void success(T data) {
        onHandler(null, data);
    }

    public void fail(Msg msg) {
        onHandler(msg, null);
    }

    /**
     * Keeps partial data alongside the error instead of passing null.
     */
    public void fail(Msg msg, T data) {
        onHandler(msg, data);
    }

    public void fail(MsgException e) {
        onHandler(e.msg, null);
    }

    public void call(Msg msg, T data) {
        onHandler(msg, data);
    }
}
