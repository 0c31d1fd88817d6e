// Stand-in for the Localytics SDK (com.localytics.android:library): the SDK's log.
package com.localytics.android;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Writes to the Android log under one tag.
 */
class Logger {
    enum LogLevel {
        DEBUG(Log.DEBUG), ERROR(Log.ERROR);

        final int priority;

        LogLevel(int priority) {
            this.priority = priority;
        }
    }

    private final String mTag;

    Logger(@NonNull String tag) {
        mTag = tag;
    }

    void log(@NonNull LogLevel level, @NonNull String message) {
        log(level, message, null);
    }

    void log(@NonNull LogLevel level, @NonNull String message, @Nullable Throwable throwable) {
        Log.println(level.priority, mTag, throwable == null ? message : message + "\n" + Log.getStackTraceString(throwable));
    }
}
