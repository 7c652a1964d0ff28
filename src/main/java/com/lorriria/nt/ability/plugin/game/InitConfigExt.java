// SKELETON: generated placeholder, to be replaced by a real implementation
package com.lorriria.nt.ability.plugin.game;

public class InitConfigExt {
    public InitConfigExt() { /* SKELETON */ }
    public String[] cdnList;
    public String path;
    public int clearCache;
    public int clearCacheData;
}
