/*
 * Hosts the native flow. A NativeRootView is the whole content and is given the SDK URL, package
 * name and system language to query. When the view calls back, a Channel_native is registered with
 * the same config bundle the view received. Lifecycle callbacks, the first back press and activity
 * results are forwarded to Core's static emitter.
 */
package com.jaldetix.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.jaldetix.BuildConfig;
import com.jaldetix.R;
import com.lorriria.core.Core;
import com.lorriria.event.activity.ActivityEvent;
import com.lorriria.nt.ability.JsWrapper;
import com.lorriria.nt.ability.communication.Channel_native;
import com.lorriria.util.PhoneUtil;
import com.lorriria.view.NativeRootView;

/**
 * Example host of the native flow (no React hall): NativeRootView queries the package config,
 * then Channel_native loads the Egret game and answers the game's native events.
 */
public class NativeHostActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before any channel exists, so ChannelMgr has an activity to run requests on.
        JsWrapper.getInstance().init(this);
        Bundle config = new Bundle();
        config.putBoolean("showSplash", false);
        config.putString("gameName", getString(R.string.app_name));
        NativeRootView rootView = new NativeRootView(this, config);
        setContentView(rootView);
        // The same Bundle object goes to both the view and the channel, so both see its showSplash
        // and gameName entries.
        rootView.setQueryParams(this, BuildConfig.SDK_URL, getPackageName(), PhoneUtil.getSystemLanguage(this),
                () -> JsWrapper.getInstance().channelMgr.register(new Channel_native(this, config)));
    }

    @Override
    protected void onResume() {
        super.onResume();
        Core.resume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Core.pause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Core.destroy(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first key-down of a back press is consumed and forwarded as ON_BACK; repeats
        // get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            Core.backPress(this);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Core.emitter.emit(ActivityEvent.Data_onActivityResult.EVENT,
                new ActivityEvent.Data_onActivityResult(this, requestCode, resultCode, data));
    }
}
