/*
 * Only sets fields inherited from PluginAdapter: the class name checked for enablement, the
 * adapter name oppo, its version, and the api names load and play.
 */
package com.lorriria.nt.ability.plugin.reward_video;

import com.lorriria.nt.ability.PluginAdapter;

/**
 * Reward video through the oppo ad SDK; that SDK is not in this build, so the adapter stays disabled.
 */
public class PluginAdapter_oppo extends PluginAdapter<Plugin_reward> {

    public PluginAdapter_oppo() {
        classPath2CheckEnabled = "com.heytap.msp.mobad.api.ad.RewardVideoAd";
        name = "oppo";
        version = "1.0.0";
        apiList.add("load");
        apiList.add("play");
    }
}
