// SKELETON: generated placeholder, to be replaced by a real implementation
package com.lorriria.nt.ability.plugin.game;

public class ProgressBean {
    public String phase;
    public int curCount;
    public int totalCount;
}
