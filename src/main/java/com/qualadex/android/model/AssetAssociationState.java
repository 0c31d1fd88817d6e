/*
 * Maps a user's viewed or reset record for one asset association between the API, the local
 * content provider and database cursors. Gson fills the three exposed fields, and getContentValues
 * adds them to the base state columns for the AssetAssociationStates table. The cursor constructor
 * reads them back and skips any column the query did not select.
 */
package com.qualadex.android.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;

/**
 * Whether the user has viewed ("viewed") or reset ("unviewed") one asset association, at a
 * timestamp in milliseconds that also marks the row for upload.
 */
@Api(path = "asset_association_states")
public class AssetAssociationState extends BaseState {
    @Expose
    private int asset_association_id;

    @Expose
    private String state;

    @Expose
    private long timestamp;

    /**
     * Empty constructor for Gson and for callers that fill a new record through the setters before
     * saving it.
     */
    public AssetAssociationState() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public ContentValues getContentValues() {
        // Starts from the base state's columns so the shared fields are stored alongside these
        // three.
        ContentValues values = super.getContentValues();
        values.put("asset_association_id", asset_association_id);
        values.put("state", state);
        values.put("timestamp", timestamp);
        return values;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.AssetAssociationStates.CONTENT_URI;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setAssetAssociationId(int asset_association_id) {
        this.asset_association_id = asset_association_id;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Reads only the columns present in the cursor, since getColumnIndex returns -1 for a missing
     * one. A missing column leaves its field at 0 or null, so a narrow projection still builds an
     * object.
     */
    public AssetAssociationState(Cursor cursor) {
        super(cursor);

        int assetAssociationIdIndex = cursor.getColumnIndex("asset_association_id");
        if (assetAssociationIdIndex != -1) {
            asset_association_id = cursor.getInt(assetAssociationIdIndex);
        }

        int stateIndex = cursor.getColumnIndex("state");
        if (stateIndex != -1) {
            state = cursor.getString(stateIndex);
        }

        int timestampIndex = cursor.getColumnIndex("timestamp");
        if (timestampIndex != -1) {
            timestamp = cursor.getLong(timestampIndex);
        }
    }
}
