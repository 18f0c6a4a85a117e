/*
 * Runs work on the main thread, inline when the caller is already there, or on a shared cached
 * thread pool for I/O.
 */
package com.sy277.sdk.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 主线程与IO线程
 */
public class ThreadUtils {

    /**
     * A cached pool reuses idle threads and creates new ones on demand, with no upper bound on
     * their number.
     */
    private static final ExecutorService IO_EXECUTOR = Executors.newCachedThreadPool();

    /**
     * 在主线程执行：已在主线程则立即执行，否则post到主线程
     */
    public static void runOnUiThread(Runnable runnable) {
        Looper mainLooper = Looper.getMainLooper();
        // Comparing loopers shows whether the caller is on the main thread. Running inline there
        // avoids a delay, while a posted runnable runs later, in queue order.
        if (Looper.myLooper() == mainLooper) {
            runnable.run();
        } else {
            new Handler(mainLooper).post(runnable);
        }
    }

    /**
     * 在共享的IO线程池执行
     */
    public static void runOnIOThread(Runnable runnable) {
        IO_EXECUTOR.execute(runnable);
    }
}
