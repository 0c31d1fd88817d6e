// Stand-in for Play services GCM (com.google.android.gms.gcm): the task scheduler.
package com.google.android.gms.gcm;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * The scheduler lives in Play services, which this host lacks, so a task is accepted and not run,
 * and cancelling has nothing to cancel. Callers check Play services first (PlayServicesUtils).
 */
public class GcmNetworkManager {
    private static final GcmNetworkManager sInstance = new GcmNetworkManager();

    private GcmNetworkManager() {
    }

    @NonNull
    public static GcmNetworkManager getInstance(@NonNull Context context) {
        return sInstance;
    }

    public void schedule(@NonNull OneoffTask task) {
    }

    public void cancelTask(@NonNull String tag, @NonNull Class<? extends GcmTaskService> gcmTaskService) {
    }
}
