/*
 * Starts the handler for every item in one loop and collects each item's result in the slot at
 * that item's index. Slots start as null, so an item that finishes without data leaves null in its
 * place.
 */
package com.lorriria.core;

import java.util.ArrayList;

/**
 * Runs the handler over every item at once and finishes once, after the last item, with the
 * results in item order. The first failure is passed to finish along with the results.
 */
public class ListParallel<T, R> {
    private final ArrayList<T> list;
    private final Handler<T, R> handler;

    /**
     * @param limit kept for callers; every item starts at once (PluginMgr passes 0)
     */
    public ListParallel(int limit, ArrayList<T> list, Handler<T, R> handler) {
        this.list = list;
        this.handler = handler;
    }

    public void run(Callback<ArrayList<R>> finish) {
        int n = list.size();
        ArrayList<R> results = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            results.add(null);
        }
        // An empty list finishes at once with an empty result list.
        if (n == 0) {
            finish.success(results);
            return;
        }
        // done guards each item against a second callback, left counts the items not yet finished,
        // and err holds the first failure to arrive.
        boolean[] done = new boolean[n];
        int[] left = {n};
        Msg[] err = {null};
        for (int i = 0; i < n; i++) {
            final int idx = i;
            handler.onHandler(list.get(i), i, new Callback<R>() {
                @Override
                protected void onHandler(Msg msg, R data) {
                    boolean last;
                    // The lock makes the slot write, the error capture and the countdown atomic
                    // when items finish on different threads.
                    synchronized (done) {
                        if (done[idx]) return;
                        done[idx] = true;
                        results.set(idx, data);
                        // First by arrival, not by index: if item 2 fails with B and item 0 then
                        // fails with A, finish gets B.
                        if (msg != null && err[0] == null) err[0] = msg;
                        last = --left[0] == 0;
                    }
                    // Called outside the lock and exactly once, by whichever item finishes last; a
                    // handler that finishes synchronously inside the loop still counts correctly.
                    if (last) finish.call(err[0], results);
                }
            });
        }
    }

    public abstract static class Handler<T, R> {
        protected abstract void onHandler(T item, int idx, Callback<R> finish);
    }
}
