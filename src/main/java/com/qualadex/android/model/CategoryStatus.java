package com.qualadex.android.model;

import android.content.Context;
import android.database.Cursor;

import com.qualadex.android.Debug;
import com.qualadex.android.provider.DatabaseContract;

/**
 * Singleton holding the ids of the quiz category statuses, looked up by name once; an id stays 0
 * while its status is not in the database.
 */
public class CategoryStatus {
    /**
     * Set once under the lock in getInstance; volatile makes the finished object visible to every
     * thread.
     */
    private static volatile CategoryStatus instance;

    public int notStarted;
    public int inProgress;
    public int completed;

    private CategoryStatus(Context context) {
        Debug.v();

        // A null cursor leaves all three ids at 0.
        Cursor cursor = context.getContentResolver().query(DatabaseContract.CategoryStatuses.CONTENT_URI, null, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                CategoryStatusAsset categoryStatusAsset = new CategoryStatusAsset(cursor);
                // Names other than the three known ones are ignored.
                switch (String.valueOf(categoryStatusAsset.getName())) {
                    case "not_started":
                        // If a name appears in more than one row, the last row read wins.
                        notStarted = categoryStatusAsset.getId();
                        break;
                    case "in_progress":
                        inProgress = categoryStatusAsset.getId();
                        break;
                    case "completed":
                        completed = categoryStatusAsset.getId();
                        break;
                }
            }
            cursor.close();
        }
    }

    /**
     * Only the first call queries the database; later calls ignore their context, so a status
     * inserted afterwards keeps its id at 0 while the instance lives.
     */
    public static synchronized CategoryStatus getInstance(Context context) {
        if (instance == null) {
            instance = new CategoryStatus(context);
        }

        return instance;
    }
}
