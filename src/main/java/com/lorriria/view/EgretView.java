/*
 * Wraps an EgretNativeAndroid engine in a FrameLayout and boots a game into it. The game loads
 * either straight from its URL or after GameZip has downloaded and unzipped its package. boot
 * first connects the engine's state and error channels to emitter. start then initializes the
 * engine and adds the engine's root layout as this view's child. Callers watch emitter for the ON_
 * names, send messages with sendToEgretJs and receive them per channel through
 * addEgretJsBridgeListener.
 */
package com.lorriria.view;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

import com.lorriria.core.Callback;
import com.lorriria.core.Emitter;
import com.lorriria.core.Msg;
import com.lorriria.nt.ability.plugin.game.GameZip;
import com.lorriria.nt.ability.plugin.game.Plugin_game;
import com.lorriria.nt.ability.plugin.game.QueryPackageBean;

import org.egret.egretnativeandroid.EgretNativeAndroid;

/**
 * Hosts an Egret game. The engine's state and error reports come out on emitter; messages from the
 * game's own channels reach the listeners added with addEgretJsBridgeListener.
 */
public class EgretView extends FrameLayout {
    /**
     * Event names used with emitter. ON_EGRET_STATE, ON_EGRET_ERROR and ON_EGRET_JS_ERROR carry a
     * message string, ON_INITIALIZE_FAILED carries none, and ON_EGRET_JS_BRIDGE carries an
     * EventData_ON_EGRET_JS_BRIDGE.
     */
    public static String ON_EGRET_JS_BRIDGE = "ON_EGRET_JS_BRIDGE";
    public static String ON_EGRET_JS_ERROR = "ON_EGRET_JS_ERROR";
    public static String ON_EGRET_STATE = "ON_EGRET_STATE";
    public static String ON_EGRET_ERROR = "ON_EGRET_ERROR";
    public static String ON_OPENGL_ES20_NOT_SUPPORTED = "ON_OPENGL_ES20_NOT_SUPPORTED";
    public static String ON_INITIALIZE_FAILED = "ON_INITIALIZE_FAILED";

    /**
     * Created in the constructor. Public so callers can reach its config before boot; boot itself
     * sets config.preloadPath on the zip path.
     */
    public EgretNativeAndroid nativeAndroid;
    /**
     * True once the engine has started the game.
     */
    public boolean isBooted;
    public Emitter emitter = new Emitter();
    private final Activity activity;

    public EgretView(Context context, Activity activity) {
        super(context);
        this.activity = activity;
        nativeAndroid = new EgretNativeAndroid(context);
    }

    /**
     * Starts the game at content.source. With content.zip the game's zip is first downloaded and
     * unzipped (GameZip), and the engine loads the game from those files.
     */
    public void boot(Content content) {
        // Registered before start runs on either path, so the engine already has these channels
        // when it initializes.
        nativeAndroid.setExternalInterface("@onState", message -> emitter.emit(ON_EGRET_STATE, message));
        nativeAndroid.setExternalInterface("@onError", message -> emitter.emit(ON_EGRET_ERROR, message));
        nativeAndroid.setExternalInterface("@onJSError", message -> emitter.emit(ON_EGRET_JS_ERROR, message));
        if (content.zip == null) {
            start(content.source);
            return;
        }
        // The game URL is copied into the zip options before the download; the engine is still
        // started with that same URL afterwards.
        content.zip.gameUrl = content.source;
        GameZip.getInstance().updateGameZip(activity, content.zip, new Callback<Plugin_game.Result_updateGameZip>() {
            @Override
            protected void onHandler(Msg msg, Plugin_game.Result_updateGameZip result) {
                // On download failure the engine is never initialized and isBooted stays false;
                // the failure goes out as ON_EGRET_ERROR.
                if (msg != null) {
                    emitter.emit(ON_EGRET_ERROR, msg.toString());
                    return;
                }
                nativeAndroid.config.preloadPath = result.path.replaceFirst("^file://", "");
                start(content.source);
            }
        }, null);
    }

    private void start(String url) {
        // When initialize returns false, nothing is added to this view and isBooted stays false.
        if (!nativeAndroid.initialize(url)) {
            emitter.emit(ON_INITIALIZE_FAILED);
            return;
        }
        // The engine's root layout joins this view, filling it, only after a successful
        // initialize.
        addView(nativeAndroid.getRootFrameLayout(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        isBooted = true;
    }

    public void sendToEgretJs(String channel, String message) {
        nativeAndroid.callExternalInterface(channel, message);
    }

    /**
     * Messages the game sends on channel are emitted as ON_EGRET_JS_BRIDGE and handed to listener.
     */
    public void addEgretJsBridgeListener(String channel, Emitter.Listener<EventData_ON_EGRET_JS_BRIDGE> listener) {
        // Each message is first emitted on emitter as ON_EGRET_JS_BRIDGE, then handed to this
        // listener with the same data object and emitter.
        nativeAndroid.setExternalInterface(channel, message -> {
            EventData_ON_EGRET_JS_BRIDGE data = new EventData_ON_EGRET_JS_BRIDGE(channel, message);
            emitter.emit(ON_EGRET_JS_BRIDGE, data);
            listener.onEvent(ON_EGRET_JS_BRIDGE, data, emitter);
        });
    }

    public static class Content {
        public QueryPackageBean.NativeConfig config;
        /**
         * URL of the game.
         */
        public String source;
        /**
         * Set to load the game from its zip package instead of from the URL.
         */
        public Plugin_game.Opt_updateGameZip zip;
    }

    /**
     * Payload of ON_EGRET_JS_BRIDGE: the channel the game used and the message it sent.
     */
    public static class EventData_ON_EGRET_JS_BRIDGE {
        public String channel;
        public String message;

        public EventData_ON_EGRET_JS_BRIDGE(String channel, String message) {
            this.channel = channel;
            this.message = message;
        }
    }
}
