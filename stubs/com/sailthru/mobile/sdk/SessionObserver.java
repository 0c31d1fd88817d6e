// Stand-in for the messaging SDK's public API (com.sailthru.mobile.sdk): follows the app's activities.
package com.sailthru.mobile.sdk;

import android.app.Application;

import app.device.payload.SailthruEngine;

/**
 * Follows the app's activities for the SDK's session tracking.
 */
public class SessionObserver {
    public static final SessionObserver b = new SessionObserver();

    /**
     * Registers the callbacks with the application the engine was started with.
     */
    public void a(Application.ActivityLifecycleCallbacks callbacks) {
        ((Application) SailthruEngine.getInstance().appContext).registerActivityLifecycleCallbacks(callbacks);
    }
}
