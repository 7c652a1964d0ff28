/*
 * Error carried in answers; code identifies the failure and message may be null.
 */
package com.lorriria.core;

/**
 * An answer's error: a code and a human-readable message, serialised as is for JS.
 */
public class Msg {
    public String code;
    public String message;

    public Msg(String code) {
        this.code = code;
    }

    public Msg(String code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        // Code "c" gives "c"; with message "m" it gives "c: m".
        return code + (message == null ? "" : ": " + message);
    }
}
