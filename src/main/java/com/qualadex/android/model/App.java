package com.qualadex.android.model;

import android.content.Context;
import android.database.Cursor;

import androidx.annotation.NonNull;

import com.qualadex.android.Debug;
import com.qualadex.android.provider.DatabaseContract;

/**
 * Process-wide copy of this app's row (id 82) with its theme and purchase order type. It is read
 * once, so a later sync shows only after {@link #destroy()}.
 */
public class App extends AppAsset {

    private static final int APP_ID = 82;

    /**
     * volatile so a reset by destroy() is seen by other threads calling getInstance.
     */
    private static volatile App instance;

    private App() {
        super();
    }

    private App(Cursor cursor) {
        super(cursor);
    }

    /**
     * Drops the cached copy; the next getInstance call reads the database again.
     */
    public static void destroy() {
        instance = null;
    }

    /**
     * An app without a stored row (before the first sync) gets an empty copy that is not kept, so
     * a later call finds the synced row.
     */
    public static synchronized App getInstance(@NonNull Context context) {
        // Synchronized, so racing first calls run a single query. destroy() is not synchronized
        // and relies on the volatile field.
        if (instance == null) {
            // The app uri joins other tables, so the id in the selection is qualified with the
            // table name.
            Cursor cursor = context.getContentResolver().query(DatabaseContract.App.CONTENT_URI, PROJECTION,
                    "app.id=?", new String[]{String.valueOf(APP_ID)}, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    instance = new App(cursor);
                }
                // The constructor copies the values out, so the cursor can be closed here.
                cursor.close();
            }
            if (instance == null) {
                Debug.v("No app row yet");
                return new App();
            }
        }
        return instance;
    }
}
