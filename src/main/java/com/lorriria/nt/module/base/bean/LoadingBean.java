/*
 * cur and total are public counts; toString prints both, for example LoadingBean{cur=3, total=10}.
 */
package com.lorriria.nt.module.base.bean;

/**
 * Data of the game's "runProgress" event: cur of total resources loaded.
 */
public class LoadingBean {
    public int cur;
    public int total;

    @Override
    public String toString() {
        return "LoadingBean{cur=" + cur + ", total=" + total + "}";
    }
}
