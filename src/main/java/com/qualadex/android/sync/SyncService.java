package com.qualadex.android.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.qualadex.android.Debug;

/**
 * Binds the content {@link SyncContentAdapter} to the system sync manager (res/xml/syncadapter).
 */
public class SyncService extends Service {

    private static final Object sSyncAdapterLock = new Object();

    /**
     * One adapter for the process, so two syncs never run at once.
     */
    private static SyncContentAdapter sSyncAdapter;

    @Override
    public void onCreate() {
        super.onCreate();
        Debug.v();
        // The service can be created more than once in a process. The lock and null check keep a
        // single static adapter.
        synchronized (sSyncAdapterLock) {
            if (sSyncAdapter == null) {
                // The application context, since the static adapter outlives this service
                // instance.
                sSyncAdapter = new SyncContentAdapter(getApplicationContext(), true);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Set by onCreate, which always runs before onBind.
        return sSyncAdapter.getSyncAdapterBinder();
    }
}
