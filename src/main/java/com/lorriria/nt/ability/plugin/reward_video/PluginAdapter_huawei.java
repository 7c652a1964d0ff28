/*
 * Only sets fields inherited from PluginAdapter: the class name checked for enablement, the
 * adapter name huawei, its version, and the api names load and play.
 */
package com.lorriria.nt.ability.plugin.reward_video;

import com.lorriria.nt.ability.PluginAdapter;

/**
 * Reward video through the huawei ad SDK; that SDK is not in this build, so the adapter stays disabled.
 */
public class PluginAdapter_huawei extends PluginAdapter<Plugin_reward> {

    public PluginAdapter_huawei() {
        classPath2CheckEnabled = "com.huawei.hms.ads.reward.RewardAd";
        name = "huawei";
        version = "1.0.0";
        apiList.add("load");
        apiList.add("play");
    }
}
