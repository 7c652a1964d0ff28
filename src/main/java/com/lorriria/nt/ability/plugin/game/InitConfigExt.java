package com.lorriria.nt.ability.plugin.game;

import com.lorriria.nt.ability.plugin.config.InitConfig;

/**
 * The entry config handed to a Cocos game, with its debug cache flags (1 or 0).
 */
public class InitConfigExt extends InitConfig {
    public int clearCache;
    public int clearCacheData;
}
