/*
 * A FrameLayout that holds at most one ReactRootView, running the module named by bundle's
 * componentName, plus an optional centred error text. addReactView remembers err and res, tears
 * down any running root view, and starts a new one. The new view's properties are a copy of bundle
 * with err and res added. The lifecycle methods forward the activity's events to the application's
 * shared ReactInstanceManager, so the activity's Application must be a ReactApplication.
 */
package com.lorriria.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.lorriria.event.activity.ActivityEvent;
import com.lorriria.modolibrary.R;
import com.lorriria.nt.ability.plugin.game.EquipmentInfoBean;

/**
 * The React layer: runs the hall (module bundle "componentName") in a React root view, with the
 * bundle's values plus the package config query's error ("err") and answer ("res") as its
 * properties, and passes the activity's events on to React.
 */
public class ReactView extends FrameLayout {
    private final Activity activity;
    /**
     * Base properties. updateEquipment writes into this bundle and each start copies it, so a
     * change shows only on the next addReactView.
     */
    private final Bundle bundle;
    private ReactRootView reactRootView;
    private TextView errorView;
    private String err;
    private String res;

    public ReactView(Activity activity, Bundle bundle) {
        super(activity);
        this.activity = activity;
        this.bundle = bundle;
    }

    private ReactInstanceManager manager() {
        return ((ReactApplication) activity.getApplication()).getReactNativeHost().getReactInstanceManager();
    }

    private Bundle appProperties() {
        // A fresh copy each time, so err and res never end up in the shared bundle.
        Bundle props = new Bundle(bundle);
        props.putString("err", err);
        props.putString("res", res);
        return props;
    }

    /**
     * Starts the hall (again, when it runs already) with these values. A non-empty err is also shown
     * as text.
     */
    public void addReactView(String err, String res) {
        this.err = err;
        this.res = res;
        // Unmounting first means two root views never run side by side.
        removeReactView();
        reactRootView = new ReactRootView(activity);
        addView(reactRootView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        reactRootView.startReactApplication(manager(), bundle.getString("componentName"), appProperties());
        // The old error text is removed on every start, so a start with an empty err clears a
        // previous message.
        if (errorView != null) {
            removeView(errorView);
            errorView = null;
        }
        if (!TextUtils.isEmpty(err)) {
            errorView = new TextView(activity);
            errorView.setText(err);
            errorView.setGravity(Gravity.CENTER);
            errorView.setTextColor(getResources().getColor(R.color.plugin_modo_white));
            errorView.setBackgroundColor(getResources().getColor(R.color.plugin_pb_background));
            // Added after the root view, so it is drawn above the hall.
            addView(errorView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
    }

    public void removeReactView() {
        if (reactRootView != null) {
            reactRootView.unmountReactApplication();
            removeView(reactRootView);
            reactRootView = null;
        }
    }

    /**
     * Only clears the fields; the running hall keeps the properties it started with.
     */
    public void resetErrAndRes() {
        err = null;
        res = null;
    }

    /**
     * Reads the device description again; the hall gets it when it next starts.
     */
    public void updateEquipment() {
        bundle.putString("equipment", EquipmentInfoBean.getEuipmentInfo(activity));
    }

    public void onBackPressed() {
        manager().onBackPressed();
    }

    public void onPause() {
        manager().onHostPause(activity);
    }

    public void onResume() {
        // The activity is passed as the back-button handler only when it implements
        // DefaultHardwareBackBtnHandler; otherwise null is passed.
        manager().onHostResume(activity, activity instanceof DefaultHardwareBackBtnHandler ? (DefaultHardwareBackBtnHandler) activity : null);
    }

    public void onNewIntent(Intent intent) {
        manager().onNewIntent(intent);
    }

    public void onActivityResult(ActivityEvent.Data_onActivityResult data) {
        manager().onActivityResult(data.activity, data.requestCode, data.resultCode, data.intent);
    }
}
