/*
 * Static hub that turns activity lifecycle calls into named events on one shared Emitter and holds
 * the application Context. Host activities call resume, pause, destroy, backPress and onNewIntent.
 * Each of these emits synchronously on the caller's thread, so listeners have run before the call
 * returns. Two small data classes bundle the activity with the extra value for events that need
 * more than the activity.
 */
package com.lorriria.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * App-wide context and event hub: the host activity forwards its lifecycle here and views and
 * plugins listen on {@link #emitter}. ON_BACK, ON_PAUSE, ON_RESUME and ON_DESTROY carry the
 * Activity, ON_NEW_INTENT a {@link Data_new_intent}, ON_WINDOW_FOCUS a {@link Data_window_focus}.
 */
public class Core {
    public static final String ON_RESUME = "core_onResume";
    public static final String ON_PAUSE = "core_onPause";
    public static final String ON_BACK = "core_onBack";
    public static final String ON_DESTROY = "core_onDestroy";
    public static final String ON_NEW_INTENT = "core_onNewIntent";
    public static final String ON_WINDOW_FOCUS = "core_onWindowFocus";
    public static final String ON_UPDATE_BUNDLE = "core_onUpdateBundle";
    /**
     * CocosHostActivity answers this event by running its config query again.
     */
    public static final String RELOAD_GAME = "core_reloadGame";

    public static Emitter emitter = new Emitter();

    /**
     * Null until setAppContext is called; getAppContext returns whatever was stored last.
     */
    private static Context appContext;

    public static void setAppContext(Context context) {
        appContext = context;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static void resume(Activity activity) {
        emitter.emit(ON_RESUME, activity);
    }

    public static void pause(Activity activity) {
        emitter.emit(ON_PAUSE, activity);
    }

    public static void destroy(Activity activity) {
        emitter.emit(ON_DESTROY, activity);
    }

    public static void backPress(Activity activity) {
        emitter.emit(ON_BACK, activity);
    }

    public static void onNewIntent(Activity activity, Intent intent) {
        // For example, a new intent for activity A reaches ON_NEW_INTENT listeners as one object
        // whose activity is A and whose intent is the new intent.
        Data_new_intent data = new Data_new_intent();
        data.activity = activity;
        data.intent = intent;
        emitter.emit(ON_NEW_INTENT, data);
    }

    public static void setOnWindowFocus(Activity activity, boolean hasFocus) {
        Data_window_focus data = new Data_window_focus();
        data.activity = activity;
        data.hasFocus = hasFocus;
        emitter.emit(ON_WINDOW_FOCUS, data);
    }

    public static class Data_new_intent {
        public Activity activity;
        public Intent intent;
    }

    public static class Data_window_focus {
        public Activity activity;
        public boolean hasFocus;
    }
}
