/*
 * Lists every plugin class in a fixed order, returned as a raw List of Class objects.
 */
package com.lorriria.nt.ability.plugin;

import com.lorriria.nt.ability.plugin.basic.Plugin_basic;
import com.lorriria.nt.ability.plugin.entry.Plugin_entry;
import com.lorriria.nt.ability.plugin.game.Plugin_game;
import com.lorriria.nt.ability.plugin.login.Plugin_login;
import com.lorriria.nt.ability.plugin.media.Plugin_media;
import com.lorriria.nt.ability.plugin.network.Plugin_network;
import com.lorriria.nt.ability.plugin.pay.Plugin_pay;
import com.lorriria.nt.ability.plugin.permission.Plugin_permission;
import com.lorriria.nt.ability.plugin.report.Plugin_report;
import com.lorriria.nt.ability.plugin.reward_video.Plugin_reward;
import com.lorriria.nt.ability.plugin.storage.Plugin_storage;

import java.util.Arrays;
import java.util.List;

/**
 * Every plugin class, for PluginMgr's static registration.
 */
public class PluginList {
    /**
     * Arrays.asList gives a fixed-size list: entries can be read or replaced, but add or remove
     * throws UnsupportedOperationException. A new plugin is registered only if its class is added
     * to this call.
     */
    public static List getAllClassByStatic() {
        return Arrays.asList(
                Plugin_basic.class,
                Plugin_storage.class,
                Plugin_game.class,
                Plugin_network.class,
                Plugin_media.class,
                Plugin_permission.class,
                Plugin_login.class,
                Plugin_pay.class,
                Plugin_report.class,
                Plugin_reward.class,
                Plugin_entry.class);
    }
}
