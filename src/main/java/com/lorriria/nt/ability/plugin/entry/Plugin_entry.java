/*
 * Declares the entry plugin to JS and supplies its option and result shapes. The work is done by
 * PluginAdapter_entry, which this class registers as its adapter.
 */
package com.lorriria.nt.ability.plugin.entry;

import com.lorriria.nt.ability.Plugin;
import com.lorriria.other.Entry;

import java.util.ArrayList;

/**
 * Plugin named entry: fetches a resource (bundled asset, cached file, or downloaded and unzipped
 * with progress) and reboots the host activity.
 */
public class Plugin_entry extends Plugin<Plugin_entry.Config> {

    public Plugin_entry() {
        name = "entry";
        version = "1.0.0";
        // These names match the adapter's methods fetch and reBoot.
        apiList.add("fetch");
        apiList.add("reBoot");
    }

    @Override
    protected void onPrepareAdapters2Register(ArrayList adapters) {
        // super runs first, then this plugin's adapter is added to the same list.
        super.onPrepareAdapters2Register(adapters);
        adapters.add(new PluginAdapter_entry());
    }

    /**
     * Empty: the plugin takes no config of its own.
     */
    public static class Config {
    }

    /**
     * Every answer carries result: 1 done, 0 not done.
     */
    public static class Result {
        public int result;

        public Result(int result) {
            this.result = result;
        }
    }

    public static class Opt_fetch {
        /**
         * Names the entry; a zip is downloaded under files/entry/{type}/.
         */
        public String type;
        /**
         * Optional; when null, the Entry keeps its own config.
         */
        public Entry.Config config;
    }

    public static class Result_fetch extends Result {
        /**
         * asset:///{dir}{path} for a bundled file, doc://{dir}{path} for one under the files dir.
         */
        public String url;

        public Result_fetch(String url) {
            // A fetch result is only built on success, so result here is always 1.
            super(1);
            this.url = url;
        }
    }

    public static class Opt_reBoot {
        /**
         * The channel to close.
         */
        public String key;
        public String mainActClz;
        /**
         * Passed on to Entry.reBoot together with key and mainActClz.
         */
        public boolean rebootDt;
    }

    public static class Result_reBoot extends Result {
        public Result_reBoot(int status) {
            super(status);
        }
    }
}
