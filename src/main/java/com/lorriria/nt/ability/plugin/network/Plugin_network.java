/*
 * Sets only name and version; it does not override onPrepareAdapters2Register, and its Config
 * stays empty.
 */
package com.lorriria.nt.ability.plugin.network;

import com.lorriria.nt.ability.Plugin;

/**
 * Plugin named network. It offers no api of its own; the cocos game adapter takes it as its
 * plugin type.
 */
public class Plugin_network extends Plugin<Plugin_network.Config> {

    public Plugin_network() {
        name = "network";
        version = "1.0.1";
    }

    public static class Config {

    }
}
