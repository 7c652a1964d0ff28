/*
 * Keeps listener lists per event name in a concurrent map, plus one list of catch-all listeners,
 * and delivers each emit synchronously on the caller's thread. Both lists are copy-on-write, so an
 * emit walks a snapshot. A listener added during delivery is first called on the next emit, and a
 * listener removed during delivery still gets the current one.
 */
package com.lorriria.core;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Named-event emitter. Listeners of an event run in the order they were added, then the listeners
 * added with onEvery. A listener may add or remove listeners while an event is being delivered.
 */
public class Emitter {

    private final Map<String, List<Listener>> listeners = new ConcurrentHashMap<>();
    private final List<Listener> everyListeners = new CopyOnWriteArrayList<>();

    /**
     * Synchronized so that two first subscriptions to the same event cannot each create a list and
     * lose a listener; the same listener added twice is called twice.
     */
    public synchronized void on(String event, Listener listener) {
        List<Listener> list = listeners.get(event);
        if (list == null) {
            list = new CopyOnWriteArrayList<>();
            listeners.put(event, list);
        }
        list.add(listener);
    }

    /**
     * Removes one occurrence; an unknown event or listener is a no-op.
     */
    public void off(String event, Listener listener) {
        List<Listener> list = listeners.get(event);
        if (list != null) {
            list.remove(listener);
        }
    }

    /**
     * Also drops the catch-all listeners.
     */
    public synchronized void offAll() {
        listeners.clear();
        everyListeners.clear();
    }

    public void onEvery(Listener listener) {
        everyListeners.add(listener);
    }

    public void emit(String event) {
        emit(event, null);
    }

    @SuppressWarnings("unchecked")
    public void emit(String event, Object data) {
        List<Listener> list = listeners.get(event);
        if (list != null) {
            for (Listener l : list) {
                l.onEvent(event, data, this);
            }
        }
        // Catch-all listeners run even when the event has no named listeners, and always after the
        // named ones.
        for (Listener l : everyListeners) {
            l.onEvent(event, data, this);
        }
    }

    /**
     * Override onEvent for the event name, data and source emitter, or handle for the data alone.
     */
    public abstract static class Listener<T> {
        public void onEvent(String event, T data, Emitter emitter) {
            handle(data);
        }

        public void handle(Object arg) {
        }
    }

    /**
     * One event re-emitted elsewhere (PluginMgr forwards plugin events wrapped in this).
     */
    public static class EventData {
        public String event;
        public Object data;
        /**
         * Transient, so Gson serialisation of this object leaves out the source emitter.
         */
        public transient Emitter emitter;

        public EventData(String event, Object data, Emitter emitter) {
            this.event = event;
            this.data = data;
            this.emitter = emitter;
        }
    }
}
