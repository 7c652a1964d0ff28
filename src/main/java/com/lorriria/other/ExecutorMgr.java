/*
 * Shares one cached thread pool: runWithPool reuses an idle thread or starts a new one, with no
 * limit on the number of threads.
 */
package com.lorriria.other;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ExecutorMgr {
    private static final ExecutorMgr instance = new ExecutorMgr();

    private final ExecutorService pool = Executors.newCachedThreadPool();

    public static ExecutorMgr getInstance() {
        return instance;
    }

    public void runWithPool(Runnable runnable) {
        pool.execute(runnable);
    }
}
