package com.qualadex.android;

import android.app.Application;

import com.qualadex.android.analytics.Analytics;

/**
 * The application: starts the analytics and messaging SDKs, which must be started from
 * {@link #onCreate()}.
 */
public class App extends Application {

    @Override
    public void onCreate() {
        // super.onCreate() comes first, then analytics starts before any activity is created.
        super.onCreate();
        Analytics.getInstance().init(this);
    }
}
