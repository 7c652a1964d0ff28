/*
 * Holder classes for activity callbacks published on Core.emitter. Each pairs the activity with
 * that callback's arguments under its own EVENT name, so adapters can subscribe by name and cast
 * the data to the matching class.
 */
package com.lorriria.event.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

/**
 * Activity events emitted on Core.emitter under each class's EVENT.
 */
public class ActivityEvent {

    /**
     * Carries the key code and the KeyEvent of a back key press.
     */
    public static class Data_onBackButton {
        public static final String EVENT = "activity_onBackButton";

        public Activity activity;
        public int keyCode;
        public KeyEvent event;

        public Data_onBackButton(Activity activity, int keyCode, KeyEvent event) {
            this.activity = activity;
            this.keyCode = keyCode;
            this.event = event;
        }
    }

    /**
     * Emitted by both host activities from onActivityResult; intent is passed through as received
     * and may be null.
     */
    public static class Data_onActivityResult {
        public static final String EVENT = "activity_onActivityResult";

        public Activity activity;
        public int requestCode;
        public int resultCode;
        public Intent intent;

        public Data_onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {
            this.activity = activity;
            this.requestCode = requestCode;
            this.resultCode = resultCode;
            this.intent = intent;
        }
    }

    /**
     * grantResults holds one entry per element of permissions, in the same order.
     */
    public static class Data_onRequestPermissionsResult {
        public static final String EVENT = "activity_onRequestPermissionsResult";

        public Activity activity;
        public int requestCode;
        public String[] permissions;
        public int[] grantResults;

        public Data_onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
            this.activity = activity;
            this.requestCode = requestCode;
            this.permissions = permissions;
            this.grantResults = grantResults;
        }
    }
}
