/*
 * Creates one shared fixed pool of four threads on first request. Because the getter is
 * synchronized, concurrent first calls get the same pool. Nothing here ever shuts the pool down.
 */
package com.raltetor.base.common.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ThreadPool {
    private static ExecutorService multipleThreadPool;

    private ThreadPool() {
    }

    /**
     * 共用的多线程池，首次使用时创建
     */
    public static synchronized ExecutorService getMultipleThreadPool() {
        if (multipleThreadPool == null) {
            multipleThreadPool = Executors.newFixedThreadPool(4);
        }
        return multipleThreadPool;
    }
}
