package com.ralneria.coolplay.im;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * IM 后台任务线程池：消息的构建和发送在这里执行，不占用主线程。
 * <p>
 * One worker takes the tasks in the order they were handed in, so messages leave in the order
 * they were sent; the idle worker ends after a minute and a new one starts with the next task.
 */
public class CThreadPoolExecutor {

    private static final AtomicInteger THREAD_NUMBER = new AtomicInteger(1);

    private static final ThreadPoolExecutor EXECUTOR;

    static {
        ThreadFactory threadFactory = new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "im-background-" + THREAD_NUMBER.getAndIncrement());
                thread.setDaemon(true);
                return thread;
            }
        };
        EXECUTOR = new ThreadPoolExecutor(1, 1, 60, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), threadFactory);
        EXECUTOR.allowCoreThreadTimeOut(true);
    }

    private CThreadPoolExecutor() {
    }

    /**
     * 在后台线程执行任务
     */
    public static void runInBackground(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }
}
