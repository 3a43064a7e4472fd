/*
 * One process-wide cached pool: it starts threads as tasks need them, reuses idle ones and sets no
 * upper bound on their count.
 */
package com.miritix;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The app's shared pool for background work. */
public class ThreadPoolManager {
    private static final ExecutorService pool = Executors.newCachedThreadPool();

    public static Executor getThreadPool() {
        return pool;
    }

    public static void exec(Runnable r) {
        pool.execute(r);
    }
}
