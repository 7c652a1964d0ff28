/*
 * Asks for runtime permissions and answers when the matching result arrives through Core's
 * emitter. request subscribes before it calls requestPermissions, so no result can arrive without
 * a listener. The listener removes itself on its first match. A denial still answers success, with
 * the outcome in grantResults.
 */
package com.lorriria.nt.ability.plugin.permission;

import android.app.Activity;

import androidx.core.app.ActivityCompat;

import com.lorriria.core.Callback;
import com.lorriria.core.Core;
import com.lorriria.core.Emitter;
import com.lorriria.event.activity.ActivityEvent;
import com.lorriria.nt.ability.PluginAdapter;

/**
 * Requests permissions from the activity and answers with the result the activity forwards to
 * Core's emitter (NewFlowActivity.onRequestPermissionsResult).
 */
public class PluginAdapter_permission extends PluginAdapter<Plugin_permission> {

    /**
     * Results with any other request code are ignored, so other permission requests do not answer
     * this callback.
     */
    private static final int REQUEST_CODE_PERMISSION = 2001;

    public PluginAdapter_permission() {
        name = "default";
        version = "1.0.0";

        apiList.add("request");
    }

    public void request(Activity activity, Plugin_permission.Opt_request opt, Callback<Plugin_permission.Result_request> callback) {
        Core.emitter.on(ActivityEvent.Data_onRequestPermissionsResult.EVENT, new Emitter.Listener<ActivityEvent.Data_onRequestPermissionsResult>() {
            @Override
            public void onEvent(String event, ActivityEvent.Data_onRequestPermissionsResult data, Emitter emitter) {
                if (data.requestCode != REQUEST_CODE_PERMISSION) {
                    return;
                }
                // Removed before answering, so later results do not reach this callback. Every
                // waiting listener shares the same code, so one result answers all requests
                // pending at that moment.
                emitter.off(event, this);
                callback.success(new Plugin_permission.Result_request(data));
            }
        });
        ActivityCompat.requestPermissions(activity, opt.permissions, REQUEST_CODE_PERMISSION);
    }
}
