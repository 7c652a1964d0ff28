/*
 * Gives login adapters hooks on the host activity by subscribing to Core's emitter in onInit. The
 * three listeners are never removed here and do no filtering. Each subclass therefore hears every
 * activity result, resume and pause, not just those of its own sign-in, and must check the request
 * code or its own state itself.
 */
package com.lorriria.nt.ability.plugin.login;

import android.app.Activity;
import android.content.Context;

import com.lorriria.core.Core;
import com.lorriria.core.Emitter;
import com.lorriria.event.activity.ActivityEvent;
import com.lorriria.nt.ability.PluginAdapter;

/**
 * Base of the login adapters: forwards the host activity's result, resume and pause to
 * onActivityResult, onResume and onPause, where sign-in pages report back.
 */
public abstract class PluginAdapter_login_base extends PluginAdapter<Plugin_login> {

    @Override
    protected void onInit(Context context) {
        super.onInit(context);
        // Splits the event's payload into the separate arguments of onActivityResult.
        Core.emitter.on(ActivityEvent.Data_onActivityResult.EVENT, new Emitter.Listener<ActivityEvent.Data_onActivityResult>() {
            @Override
            public void onEvent(String event, ActivityEvent.Data_onActivityResult data, Emitter emitter) {
                onActivityResult(data.activity, data.requestCode, data.resultCode, data.intent);
            }
        });
        // Resume and pause events carry the Activity itself as their data.
        Core.emitter.on(Core.ON_RESUME, new Emitter.Listener<Activity>() {
            @Override
            public void onEvent(String event, Activity activity, Emitter emitter) {
                onResume(activity);
            }
        });
        Core.emitter.on(Core.ON_PAUSE, new Emitter.Listener<Activity>() {
            @Override
            public void onEvent(String event, Activity activity, Emitter emitter) {
                onPause(activity);
            }
        });
    }
}
