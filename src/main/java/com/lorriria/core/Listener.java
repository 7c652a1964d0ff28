/*
 * Single-value handler; run just hands the value to onHandler.
 */
package com.lorriria.core;

public abstract class Listener<T> {

    protected abstract void onHandler(T data);

    public void run(T data) {
        onHandler(data);
    }
}
