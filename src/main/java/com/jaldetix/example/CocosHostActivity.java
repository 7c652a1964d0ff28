/*
 * Hosts the Cocos game. It builds a full-screen SurfaceView with a CocosView layered above it,
 * wires both to a Channel_cocos, and starts the config query that later registers a Channel_rn.
 * Every lifecycle callback, back press, new intent and activity result is forwarded to Core's
 * static emitter, where views and plugin adapters listen. The static JsWrapper must be given this
 * activity before any channel can route a message. The RELOAD_GAME listener added in onCreate must
 * be removed again in onDestroy.
 */
package com.jaldetix.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.jaldetix.BuildConfig;
import com.jaldetix.MainApplication;
import com.jaldetix.R;
import com.lorriria.core.Core;
import com.lorriria.core.Emitter;
import com.lorriria.event.activity.ActivityEvent;
import com.lorriria.nt.ability.JsWrapper;
import com.lorriria.nt.ability.communication.Channel_cocos;
import com.lorriria.nt.ability.communication.Channel_rn;
import com.lorriria.nt.ability.plugin.game.FlowGame;
import com.lorriria.view.CocosView;

/**
 * Example host of the Cocos flow: the game's surface with CocosView (loading, React hall, float)
 * over it.
 */
public class CocosHostActivity extends Activity {

    /**
     * Set in onCreate before the RELOAD_GAME listener is added, so queryConfig always finds it.
     */
    private CocosView cocosView;

    /**
     * CocosView asks for a new config query (the game's getEntryInfo, restart with onlyRestartNet).
     */
    private final Emitter.Listener<Object> onReloadGame = new Emitter.Listener<Object>() {
        @Override
        public void onEvent(String event, Object data, Emitter emitter) {
            // Runs the whole query again, so the Channel_rn callback can fire again;
            // ChannelMgr.register destroys any channel of the same name before adding the new one.
            queryConfig();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come first, because ChannelMgr.receive runs run, boot and bootPlugin on the
        // activity set here.
        JsWrapper.getInstance().init(this);
        Channel_cocos channelCocos = new Channel_cocos(this);
        JsWrapper.getInstance().channelMgr.register(channelCocos);

        FrameLayout root = new FrameLayout(this);
        SurfaceView gameView = new SurfaceView(this);
        root.addView(gameView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ProgressBar progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        Bundle bundle = new Bundle();
        bundle.putString("componentName", "jaldetix");
        bundle.putBoolean("showSplash", false);
        cocosView = new CocosView(this, gameView, progressBar, lp, bundle, channelCocos,
                BuildConfig.VERSION_CODE, getResources().getStringArray(R.array.cocos_tips));
        root.addView(cocosView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(root);

        FlowGame.SDK_URL = BuildConfig.SDK_URL;
        // Core.emitter is static and outlives this activity, so the listener is removed again in
        // onDestroy.
        Core.emitter.on(Core.RELOAD_GAME, onReloadGame);
        queryConfig();
    }

    private void queryConfig() {
        // The two empty strings are passed as they are; the callback registers the React Native
        // channel once CocosView calls it.
        cocosView.setQueryParams(this, "", "", () ->
                JsWrapper.getInstance().channelMgr.register(new Channel_rn(MainApplication.getInstance().getReactNativeHost())));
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
        // Without this, the static emitter keeps this destroyed activity reachable through the
        // anonymous listener, and a later RELOAD_GAME would query through its view.
        Core.emitter.off(Core.RELOAD_GAME, onReloadGame);
        Core.destroy(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first event of a held back key is consumed and turned into ON_BACK; repeats
        // fall through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            Core.backPress(this);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Core.onNewIntent(this, intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Plugin adapters that need activity results subscribe to this event on Core.emitter.
        Core.emitter.emit(ActivityEvent.Data_onActivityResult.EVENT,
                new ActivityEvent.Data_onActivityResult(this, requestCode, resultCode, data));
    }
}
