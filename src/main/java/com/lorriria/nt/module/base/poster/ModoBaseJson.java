/*
 * Two public fields, code and msg, filled from the server's JSON answer.
 */
package com.lorriria.nt.module.base.poster;

/**
 * The game server's answer to a log post.
 */
public class ModoBaseJson {
    public int code;
    public String msg;
}
