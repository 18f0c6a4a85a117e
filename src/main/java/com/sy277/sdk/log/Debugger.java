/*
 * Static logger over android.util.Log that writes only while the shared Settings level is FULL,
 * the default. Each message goes through Settings.format, which can prefix the thread name and up
 * to methodCount caller frames. init returns that single Settings object so callers can chain
 * changes to it.
 */
package com.sy277.sdk.log;

import android.util.Log;

/**
 * 日志，LogLevel.NONE 时不输出
 */
public class Debugger {
    private static final String TAG = "277sy";
    private static final Settings settings = new Settings();

    public static Settings init() {
        return settings;
    }

    public static void e(String msg) {
        if (settings.logLevel == LogLevel.FULL) Log.e(TAG, settings.format(msg));
    }

    public static void e(String tag, String msg) {
        if (settings.logLevel == LogLevel.FULL) Log.e(tag, settings.format(msg));
    }

    public static void e(Throwable throwable) {
        // String.valueOf turns a null message into text so format still works; the throwable goes
        // to Log for its stack trace.
        if (settings.logLevel == LogLevel.FULL) Log.e(TAG, settings.format(String.valueOf(throwable.getMessage())), throwable);
    }

    public static void i(String msg) {
        if (settings.logLevel == LogLevel.FULL) Log.i(TAG, settings.format(msg));
    }

    public static void d(String msg) {
        if (settings.logLevel == LogLevel.FULL) Log.d(TAG, settings.format(msg));
    }

    public static class Settings {
        private LogLevel logLevel = LogLevel.FULL;
        private boolean showThreadInfo = true;
        private int methodCount = 2;

        public Settings hideThreadInfo() {
            showThreadInfo = false;
            return this;
        }

        public Settings setMethodCount(int methodCount) {
            this.methodCount = methodCount;
            return this;
        }

        public Settings setLogLevel(LogLevel logLevel) {
            this.logLevel = logLevel;
            return this;
        }

        //按设置附上线程名与调用处
        private String format(String msg) {
            StringBuilder sb = new StringBuilder();
            if (showThreadInfo) {
                sb.append("Thread: ").append(Thread.currentThread().getName()).append(" | ");
            }
            StackTraceElement[] trace = Thread.currentThread().getStackTrace();
            //0 getStackTrace, 1 format, 2 Debugger.x, 3 调用处
            for (int i = 3; i < trace.length && i < 3 + methodCount; i++) {
                sb.append(trace[i].getClassName()).append('.').append(trace[i].getMethodName())
                        .append('(').append(trace[i].getLineNumber()).append(") | ");
            }
            return sb.append(msg).toString();
        }
    }
}
