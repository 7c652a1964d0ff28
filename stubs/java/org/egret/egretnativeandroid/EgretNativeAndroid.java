// Stand-in for the Egret Native runtime (not in this build): no JavaScript or GL runs. initialize
// records the game URL, setExternalInterface registers the game's native handlers,
// callExternalInterface records what native sends to the game, and fromGame delivers a message
// from the game to a registered handler, as the game's egret.ExternalInterface.call would.
package org.egret.egretnativeandroid;

import android.content.Context;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EgretNativeAndroid {
    public Config config = new Config();
    /**
     * URL passed to initialize; null until then and again after exitGame.
     */
    public String gameUrl;
    /**
     * Every message native sent to the game, as "name:message", in order.
     */
    public final List<String> sentToGame = new ArrayList<>();

    private final Context context;
    private final Map<String, NativeInterface> handlers = new HashMap<>();
    private FrameLayout rootFrameLayout;

    public EgretNativeAndroid(Context context) {
        this.context = context;
    }

    public boolean initialize(String url) {
        if (url == null || url.isEmpty()) {
            return false;
        }
        gameUrl = url;
        return true;
    }

    public FrameLayout getRootFrameLayout() {
        if (rootFrameLayout == null) {
            rootFrameLayout = new FrameLayout(context);
        }
        return rootFrameLayout;
    }

    public void setExternalInterface(String name, NativeInterface handler) {
        handlers.put(name, handler);
    }

    public void callExternalInterface(String name, String message) {
        sentToGame.add(name + ":" + message);
    }

    /**
     * The game calls the native handler registered under name; false when none is registered.
     */
    public boolean fromGame(String name, String message) {
        NativeInterface handler = handlers.get(name);
        if (handler == null) {
            return false;
        }
        handler.callback(message);
        return true;
    }

    public void exitGame() {
        gameUrl = null;
    }

    public static class Config {
        /**
         * Folder the runtime loads preloaded (unzipped) game files from; null loads from the URL.
         */
        public String preloadPath;
    }

    public interface NativeInterface {
        void callback(String message);
    }
}
