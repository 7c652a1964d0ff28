/*
 * Serves the storage plugin's three calls by reading and writing string preferences through
 * SPUtil. Every call builds the stored key from the prefix and answers its callback exactly once,
 * before returning, on the calling thread.
 */
package com.lorriria.nt.ability.plugin.storage;

import android.app.Activity;
import android.text.TextUtils;

import com.lorriria.core.Callback;
import com.lorriria.nt.ability.PluginAdapter;
import com.lorriria.util.SPUtil;

/**
 * Keeps the values in the app's shared preferences, each key under a "storage_" prefix so JS
 * keys never meet the app's own settings. An empty value counts as none.
 */
public class PluginAdapter_storage extends PluginAdapter<Plugin_storage> {
    /**
     * A key "k" from JS is stored as "storage_k"; all three calls build the stored key the same
     * way.
     */
    private static final String PREFIX = "storage_";

    public PluginAdapter_storage() {
        // default is the adapter name a JS run call gives together with the plugin name storage.
        name = "default";
        version = "1.0.0";
        apiList.add("getItem");
        apiList.add("setItem");
        apiList.add("removeItem");
    }

    /**
     * A missing or empty value answers result 0 with null data; otherwise it answers result 1 with
     * a new Opt_storage. For example, key "k" holding "v" answers {result:1, data:{key:"k",
     * value:"v"}}.
     */
    public void getItem(Activity activity, Plugin_storage.Opt_storage opt, Callback<Plugin_storage.Result_getItem> callback) {
        String value = SPUtil.getInstance(activity).getString(PREFIX + opt.key);
        if (TextUtils.isEmpty(value)) {
            callback.success(new Plugin_storage.Result_getItem(0, null));
            return;
        }
        Plugin_storage.Opt_storage item = new Plugin_storage.Opt_storage();
        item.key = opt.key;
        item.value = value;
        callback.success(new Plugin_storage.Result_getItem(1, item));
    }

    public void setItem(Activity activity, Plugin_storage.Opt_storage opt, Callback<Plugin_storage.Result_setItem> callback) {
        SPUtil.getInstance(activity).putString(PREFIX + opt.key, opt.value);
        // Answers result 1 right after the write.
        callback.success(new Plugin_storage.Result_setItem(1));
    }

    public void removeItem(Activity activity, Plugin_storage.Opt_storage opt, Callback<Plugin_storage.Result_removeItem> callback) {
        // A null value removes the key.
        SPUtil.getInstance(activity).putString(PREFIX + opt.key, null);
        callback.success(new Plugin_storage.Result_removeItem(1));
    }
}
