/*
 * Only sets fields inherited from PluginAdapter: the class name checked for enablement, the
 * adapter name m4399, its version, and the api names load and play.
 */
package com.lorriria.nt.ability.plugin.reward_video;

import com.lorriria.nt.ability.PluginAdapter;

/**
 * Reward video through the m4399 ad SDK; that SDK is not in this build, so the adapter stays disabled.
 */
public class PluginAdapter_m4399 extends PluginAdapter<Plugin_reward> {

    public PluginAdapter_m4399() {
        classPath2CheckEnabled = "cn.m4399.ad.api.MobileAds";
        name = "m4399";
        version = "1.0.0";
        apiList.add("load");
        apiList.add("play");
    }
}
