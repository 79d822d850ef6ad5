package com.baidu.eduai.faststore.preview.task;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One lazily made pool per priority (1 = network, 2 = file IO, 3 = common work). Each call for the
 * same priority gives the same pool, so a task can later be removed from the pool it went to.
 */
public class ThreadPoolFactory {

    private static final ThreadPoolExecutor[] sPools = new ThreadPoolExecutor[4];

    public static synchronized ThreadPoolExecutor get(int what) {
        int index = (what >= 1 && what <= 3) ? what : 3;
        ThreadPoolExecutor pool = sPools[index];
        if (pool == null || pool.isShutdown()) {
            int size = index == 1 ? 3 : 2;
            pool = new ThreadPoolExecutor(size, size, 30, TimeUnit.SECONDS,
                    new LinkedBlockingQueue<Runnable>(), new NamedThreadFactory("pool-" + index));
            pool.allowCoreThreadTimeOut(true);
            sPools[index] = pool;
        }
        return pool;
    }

    public static synchronized void shutdown() {
        for (int i = 0; i < sPools.length; i++) {
            if (sPools[i] != null) {
                sPools[i].shutdown();
                sPools[i] = null;
            }
        }
    }

    private static class NamedThreadFactory implements ThreadFactory {
        private final String mName;
        private final AtomicInteger mCount = new AtomicInteger();

        NamedThreadFactory(String name) {
            mName = name;
        }

        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "faststore-" + mName + "-" + mCount.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        }
    }
}
