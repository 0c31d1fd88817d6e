/*
 * Abstract base for locally recorded user state rows, holding a local _id, a synced flag, a device
 * creation time and a deleted flag. Subclass constructors and writers call these base steps first,
 * then add their own columns.
 */
package com.qualadex.android.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.JsonAdapter;

public abstract class BaseState extends Asset {
    @Expose
    private boolean deleted;

    @Expose
    @JsonAdapter(EmptyOrZeroValueAsJsonNullSerializer.class)
    private long mobile_created_at;

    private int _id;
    private boolean synced;

    public BaseState() {

    }

    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        // Zero means no row id yet, so the _id column is left out of the values.
        if (_id > 0) {
            values.put("_id", _id);
        }
        // Only true is written. With synced false the column is absent, so an update built from
        // these values leaves a stored flag unchanged.
        if (synced) {
            values.put("synced", synced);
        }
        if (mobile_created_at > 0) {
            values.put("mobile_created_at", mobile_created_at);
        }

        return values;
    }

    public int getId() {
        return _id;
    }

    public long getMobileCreatedAt() {
        return mobile_created_at;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public boolean isSynced() {
        return synced;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public void setId(int id) {
        _id = id;
    }

    public void setMobileCreatedAt(long mobileCreatedAt) {
        mobile_created_at = mobileCreatedAt;
    }

    public void setSynced(boolean synced) {
        this.synced = synced;
    }

    public abstract Uri getDatabaseUri();


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only _id and mobile_created_at go into the Parcel; deleted and synced do not, so
        // BookmarkState parcels deleted itself.
        dest.writeInt(_id);
        dest.writeLong(mobile_created_at);
    }

    public BaseState(Cursor cursor) {
        super();

        // Missing columns leave the defaults; deleted and synced are not read here.
        int idIndex = cursor.getColumnIndex("_id");
        if (idIndex != -1) {
            _id = cursor.getInt(idIndex);
        }

        int mobileCreatedAtIndex = cursor.getColumnIndex("mobile_created_at");
        if (mobileCreatedAtIndex != -1) {
            mobile_created_at = cursor.getLong(mobileCreatedAtIndex);
        }
    }

    public BaseState(Parcel in) {
        super();

        _id = in.readInt();
        mobile_created_at = in.readLong();
    }
}
