// Stand-in for the Cocos engine's script bridge (com.cocos.lib.JsbBridgeWrapper). No game script
// runs here: what native dispatches to the script is recorded, and the script's side is played by
// dispatchEventToNative, which calls the listeners native registered for that event.
package com.cocos.lib;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class JsbBridgeWrapper {

    public interface OnScriptEventListener {
        void onScriptEvent(String arg);
    }

    private static JsbBridgeWrapper instance;

    private final Map<String, List<OnScriptEventListener>> listeners = new ConcurrentHashMap<>();

    /**
     * Every event sent to the script, as {event, arg}, in order.
     */
    public final List<String[]> dispatched = new CopyOnWriteArrayList<>();

    public static synchronized JsbBridgeWrapper getInstance() {
        if (instance == null) {
            instance = new JsbBridgeWrapper();
        }
        return instance;
    }

    public void addScriptEventListener(String eventName, OnScriptEventListener listener) {
        listeners.computeIfAbsent(eventName, k -> new CopyOnWriteArrayList<>()).add(listener);
    }

    public void removeScriptEventListener(String eventName, OnScriptEventListener listener) {
        List<OnScriptEventListener> list = listeners.get(eventName);
        if (list != null) {
            list.remove(listener);
        }
    }

    public void dispatchEventToScript(String eventName, String arg) {
        dispatched.add(new String[]{eventName, arg});
    }

    /**
     * What the game script sends to native.
     */
    public void dispatchEventToNative(String eventName, String arg) {
        List<OnScriptEventListener> list = listeners.get(eventName);
        if (list != null) {
            for (OnScriptEventListener l : list) {
                l.onScriptEvent(arg);
            }
        }
    }
}
