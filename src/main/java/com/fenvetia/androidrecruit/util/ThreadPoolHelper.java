/*
 * Runs tasks on one shared ThreadPoolExecutor created when the class loads. A new task first gets
 * one of 5 core threads, then a slot in the 10-place queue, then an extra thread up to 10 in
 * total. With 10 threads busy and 10 tasks queued, the default abort policy makes execute throw
 * RejectedExecutionException.
 */
package com.fenvetia.androidrecruit.util;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadPoolHelper {

    private static int corePoolSize = 5;//核心线程池大小
    private static int maximumPoolSize = 10;//线程最大线程池大小
    private static int keepAliveTime = 10;//线程池中超过corePoolSize数目的空闲线程最大存活时间；可以allowCoreThreadTimeOut(true)使得核心线程有效时间
    private static BlockingQueue workQueue = new ArrayBlockingQueue(10);//阻塞队列
    private static ThreadFactory threadFactory = new ThreadFactory() {
        // The counter starts at 0, so threads are named "myThreadPool thread:0", "myThreadPool
        // thread:1" and so on.
        private final AtomicInteger threadNumber = new AtomicInteger();
        public Thread newThread(Runnable r) {
            return new Thread(r,"myThreadPool"+" thread:" + threadNumber.getAndIncrement());
        }
    };

    private static ThreadPoolExecutor executor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, TimeUnit.SECONDS,
            workQueue,
            threadFactory); //创建线程池

    public static void execute(Runnable r) {
        executor.execute(r);
    }
}
