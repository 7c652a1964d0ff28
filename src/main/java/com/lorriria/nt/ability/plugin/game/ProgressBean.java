/*
 * Plain holder whose public fields are set and read directly, with no logic or checks.
 */
package com.lorriria.nt.ability.plugin.game;

/**
 * A Cocos game's loading progress: its phase and the count done of the total.
 */
public class ProgressBean {
    public String phase;
    public int curCount;
    public int totalCount;
}
