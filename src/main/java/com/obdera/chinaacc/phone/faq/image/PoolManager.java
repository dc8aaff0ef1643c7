/*
 * Hands out executors keyed by name, each running one task at a time in the order the tasks were
 * submitted. getPool looks the name up in a shared map under a lock and makes a one-thread pool on
 * first request, and getDefaultPool is getPool with a fixed name. Each ThreadPool builds its
 * ThreadPoolExecutor lazily on the first execute and builds a new one if the old one has been shut
 * down.
 */
package com.obdera.chinaacc.phone.faq.image;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 线程池管理,核心线程1个
 */
public class PoolManager {

    private static ThreadPool defaultPool = null;
    private static Object defaultLock = new Object(); // 默认线程锁
    private static ThreadPool cachedPool = null;
    private static Object cachedLock = new Object(); // 缓存线程锁
    private static ThreadPool singlePool = null;
    private static Object singleLock = new Object(); // 单线程锁
    /**
     * A plain HashMap, so every read and write goes through poolsLock.
     */
    private static Map<String, ThreadPool> poolsByName = new HashMap<String, PoolManager.ThreadPool>();
    private static Object poolsLock = new Object();

    /**
     * 获取默认的单线程池
     *
     * @return
     */
    public static ThreadPool getDefaultPool() {
        return getPool("DEFAULT_SINGLE_POOL_NAME");
    }

    /**
     * 按名字获取单线程的线程池，不存在时创建
     *
     * @return
     */
    // 为了同一时间只有一个线程在执行，但还是用线程池
    public static ThreadPool getPool(String name) {
        ThreadPool pool = null;
        // Lookup and insert sit under one lock, so two threads asking for the same new name get
        // the same pool.
        synchronized (poolsLock) {
            pool = poolsByName.get(name);
            if (pool == null) {
                // One core and one maximum thread; the 5 is read as milliseconds in execute, and
                // it has no effect while the only thread is a core thread.
                pool = new ThreadPool(1, 1, 5);
                poolsByName.put(name, pool);
            }
        }
        return pool;
    }

    /**
     * 线程池类，封装线程池和工作队列
     */
    public static class ThreadPool {
        private ThreadPoolExecutor executor; // 创建线程池
        private int corePoolSize;
        private int maxPoolSize;
        private long keepAliveMillis;
        int activeCount = 0;

        private ThreadPool(int corePoolSize, int maxPoolSize, long keepAliveMillis) {
            this.corePoolSize = corePoolSize;
            this.maxPoolSize = maxPoolSize;
            this.keepAliveMillis = keepAliveMillis;
        }

        /**
         * 新增任务到工作队列
         *
         * @param runnable
         */
        public synchronized void execute(Runnable runnable) {
            // A null task is ignored. The method is synchronized, so two callers cannot both build
            // an executor.
            if (runnable != null) {
                if (executor == null || executor.isShutdown()) {
                    // With an unbounded queue the pool never grows past its one core thread and
                    // extra tasks wait in order; AbortPolicy rejects only a shut-down executor,
                    // which the check above replaces first.
                    executor = new ThreadPoolExecutor(corePoolSize, maxPoolSize, keepAliveMillis,
                            TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(),
                            Executors.defaultThreadFactory(), new ThreadPoolExecutor.AbortPolicy());
                }
                executor.execute(runnable);
            }
        }
    }

}
