package com.qualadex.android.model;

import android.database.Cursor;

import androidx.annotation.NonNull;

/**
 * When one synced asset type (keyed by its class simple name) was last updated, and whether it
 * syncs before the others. Default items, for types never synced, have time 0.
 */
public class SyncHistoryItem {
    public String asset_uri;
    /**
     * Stays 0 for a type that has never synced.
     */
    public long updated_at;
    public boolean priority;

    /**
     * Assets inserted by the last sync of this type; not stored.
     */
    public int numOfInserts;

    public SyncHistoryItem(@NonNull String assetUri) {
        asset_uri = assetUri;
    }

    public SyncHistoryItem(@NonNull Cursor cursor) {
        int assetUriIndex = cursor.getColumnIndex("asset_uri");
        if (assetUriIndex != -1) {
            asset_uri = cursor.getString(assetUriIndex);
        }

        int updatedAtIndex = cursor.getColumnIndex("updated_at");
        if (updatedAtIndex != -1) {
            updated_at = cursor.getLong(updatedAtIndex);
        }

        int priorityIndex = cursor.getColumnIndex("priority");
        if (priorityIndex != -1) {
            // Stored as an integer; only 1 counts as true, and any other value reads as false.
            priority = cursor.getInt(priorityIndex) == 1;
        }
    }
}
