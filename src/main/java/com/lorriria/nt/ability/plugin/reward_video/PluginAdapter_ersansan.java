/*
 * Only sets fields inherited from PluginAdapter: the class name checked for enablement, the
 * adapter name ersansan, its version, and the api names load and play.
 */
package com.lorriria.nt.ability.plugin.reward_video;

import com.lorriria.nt.ability.PluginAdapter;

/**
 * Reward video through the ersansan ad SDK; that SDK is not in this build, so the adapter stays disabled.
 */
public class PluginAdapter_ersansan extends PluginAdapter<Plugin_reward> {

    public PluginAdapter_ersansan() {
        classPath2CheckEnabled = "com.meta.android.mpg.cm.MetaAdApi";
        name = "ersansan";
        version = "1.0.0";
        apiList.add("load");
        apiList.add("play");
    }
}
