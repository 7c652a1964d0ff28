/*
 * Bridges the entry plugin's two JS calls to Entry. fetch builds an Entry for the requested type,
 * relays its progress as events, and sends its final URL or error to the JS callback. reBoot asks
 * Entry to restart and answers with 1 or 0.
 */
package com.lorriria.nt.ability.plugin.entry;

import android.app.Activity;

import com.lorriria.core.Callback;
import com.lorriria.core.Msg;
import com.lorriria.nt.ability.PluginAdapter;
import com.lorriria.other.Entry;
import com.lorriria.other.ProgressInfo;

/**
 * Runs Entry.fetch and Entry.reBoot. Fetch progress reaches JS as the events fetchBeforeUpdate
 * (the entry type) and fetchProgress (a ProgressInfo).
 */
public class PluginAdapter_entry extends PluginAdapter<Plugin_entry> {

    public PluginAdapter_entry() {
        classPath2CheckEnabled = "com.lorriria.other.Entry";
        name = "default";
        version = "1.0.0";
        // Each name here has a public method of the same name below, taking the Activity, its
        // option object and a Callback.
        apiList.add("fetch");
        apiList.add("reBoot");
    }

    public void fetch(Activity activity, Plugin_entry.Opt_fetch opt, Callback<Plugin_entry.Result_fetch> callback) {
        Entry entry = new Entry(opt.type);
        // Without a config in the options, the Entry keeps the config it was created with.
        if (opt.config != null) {
            entry.config = opt.config;
        }
        entry.fetch(activity, new Entry.ProgressCallback() {
            @Override
            public void beforeUpdate() {
                emit("fetchBeforeUpdate", opt.type);
            }

            @Override
            public void onUpdating(ProgressInfo info) {
                emit("fetchProgress", info);
            }
        }, new Callback<String>() {
            @Override
            protected void onHandler(Msg msg, String url) {
                // A null msg means success: the URL is wrapped in a Result_fetch with result 1.
                // Any msg goes to JS unchanged.
                if (msg == null) {
                    callback.success(new Plugin_entry.Result_fetch(url));
                } else {
                    callback.fail(msg);
                }
            }
        });
    }

    public void reBoot(Activity activity, Plugin_entry.Opt_reBoot opt, Callback<Plugin_entry.Result_reBoot> callback) {
        // Entry's type is not used for a reboot, so the Entry is built with null.
        boolean done = new Entry(null).reBoot(activity, opt.key, opt.mainActClz, opt.rebootDt);
        // Always reported through success, even when the reboot was not done, so JS must read
        // result.
        callback.success(new Plugin_entry.Result_reBoot(done ? 1 : 0));
    }
}
