/*
 * Static logging entry points at error, info, verbose and warning levels. Private helpers build a
 * message with String.format and read the caller's class, method and line from the current
 * thread's stack trace at a fixed depth.
 */
package com.qualadex.android;

import java.util.Locale;

public class Debug {

    // Log tag
    private static final String LOG_TAG = App.class.getSimpleName();

    // The stack trace elements go backwards so we need this
    // value to offset the call from the correct location.
    private static final int STACK_TRACE_LEVELS_UP = 5;

    // Log levels
    public static void e(Object object) {
    }

    public static void e(String message, Object... args) {
    }

    public static void i(Object object) {
    }

    public static void printStackTrace(Throwable t) {
    }

    public static void v() {
    }

    public static void v(Object object) {
    }

    public static void v(String message, Object... args) {
    }

    public static void w(Object object) {
    }

    // Formatting helpers
    private static String getLogMessage(String message, Object... args) {
        String logMessage = message;

        if (logMessage != null) {
            if (args != null && args.length > 0) {
                logMessage = String.format(message, args);
            }
        }

        return logMessage;
    }

    // trace info
    private static String getClassName() {
        return Thread.currentThread().getStackTrace()[STACK_TRACE_LEVELS_UP].getClassName();
    }

    private static String getClassNameMethodNameAndLineNumber() {
        String className = getClassName();
        // Splits on the last dot only, e.g. "com.qualadex.android.MediaHelper" gives "MediaHelper"
        // and the result "at
        // com.qualadex.android.MediaHelper.isMediaTypeAudio(MediaHelper.java:462)". A name with no
        // dot yields a one-element array, and indexing [1] throws.
        String filename = className.split("\\.(?=[^\\.]+$)")[1];
        return String.format(Locale.getDefault(), "at %s.%s(%s.java:%d)",
                className, getMethodName(), filename, getLineNumber());
    }

    private static int getLineNumber() {
        return Thread.currentThread().getStackTrace()[STACK_TRACE_LEVELS_UP].getLineNumber();
    }

    private static String getMethodName() {
        return Thread.currentThread().getStackTrace()[STACK_TRACE_LEVELS_UP].getMethodName();
    }
}
