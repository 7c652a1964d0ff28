/*
 * Only sets fields inherited from PluginAdapter: the class name checked for enablement, the
 * adapter name honor, its version, and the api names load and play.
 */
package com.lorriria.nt.ability.plugin.reward_video;

import com.lorriria.nt.ability.PluginAdapter;

/**
 * Reward video through the honor ad SDK; that SDK is not in this build, so the adapter stays disabled.
 */
public class PluginAdapter_honor extends PluginAdapter<Plugin_reward> {

    public PluginAdapter_honor() {
        classPath2CheckEnabled = "com.hihonor.adsdk.reward.RewardAdLoad";
        name = "honor";
        version = "1.0.0";
        apiList.add("load");
        apiList.add("play");
    }
}
