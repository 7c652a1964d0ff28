/*
 * A smaller emitter that calls each listener of an event with the data alone, in the order the
 * listeners were added. An event's list is created on first subscription under a lock. Delivery
 * walks a copy-on-write snapshot, so a listener added during an emit is not called by that emit.
 */
package com.lorriria.core;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Emitter whose listeners receive only the data (CCBridge hands game messages out through it).
 */
public class EasyEmitter {

    private final Map<String, List<Listener>> listeners = new ConcurrentHashMap<>();

    public synchronized void on(String event, Listener listener) {
        List<Listener> list = listeners.get(event);
        if (list == null) {
            list = new CopyOnWriteArrayList<>();
            listeners.put(event, list);
        }
        list.add(listener);
    }

    @SuppressWarnings("unchecked")
    public void emit(String event, Object data) {
        List<Listener> list = listeners.get(event);
        // An event with no subscribers is ignored.
        if (list != null) {
            for (Listener l : list) {
                l.onHandler(data);
            }
        }
    }

    public abstract static class Listener<T> {
        protected abstract void onHandler(T data);
    }
}
