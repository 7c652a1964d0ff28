/*
 * Declares the storage plugin's name, version and api names, and registers PluginAdapter_storage
 * after whatever the base class adds. The nested option and result classes are the shapes that JS
 * sends and receives as args and data.
 */
package com.lorriria.nt.ability.plugin.storage;

import com.lorriria.nt.ability.Plugin;

import java.util.ArrayList;

/**
 * Plugin named storage: string values by key that persist across launches.
 */
public class Plugin_storage extends Plugin<Plugin_storage.Config> {

    public Plugin_storage() {
        name = "storage";
        version = "1.0.0";
        apiList.add("getItem");
        apiList.add("setItem");
        apiList.add("removeItem");
    }

    @Override
    protected void onPrepareAdapters2Register(ArrayList adapters) {
        super.onPrepareAdapters2Register(adapters);
        // Appended after the base class's own entries, so those come first in the list.
        adapters.add(new PluginAdapter_storage());
    }

    /**
     * Empty: storage takes no configuration.
     */
    public static class Config {
    }

    /**
     * The options of every storage call (setItem reads value) and the item getItem answers.
     */
    public static class Opt_storage {
        public String key;
        public String value;
    }

    public static class Result_getItem {
        /**
         * 1 when a value was found; 0 when the key is missing or its value is empty.
         */
        public int result;
        /**
         * The stored Opt_storage, or null when the key holds no value.
         */
        public Object data;

        public Result_getItem(int result, Object data) {
            this.result = result;
            this.data = data;
        }
    }

    public static class Result_setItem {
        /**
         * Set to 1 by the adapter on every call.
         */
        public int result;

        public Result_setItem(int result) {
            this.result = result;
        }
    }

    public static class Result_removeItem {
        /**
         * Also always 1 from the adapter.
         */
        public int result;

        public Result_removeItem(int result) {
            this.result = result;
        }
    }
}
