/*
 * Abstract base for server-side assets keyed by an integer id, with deleted and purchased flags.
 * Subclasses supply the ContentProviderOperation lists for inserting and deleting their rows, and
 * the content URI they live under. The cursor constructor fills only id. The Parcel round trip
 * carries id and purchased, not deleted.
 */
package com.qualadex.android.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;

import androidx.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.AssetType;

import java.util.ArrayList;
import java.util.Objects;

public abstract class BaseAsset extends Asset implements Syncable {
    public static final String ID = "id";

    @Expose
    protected boolean deleted;

    @Expose
    protected int id;

    private boolean purchased;

    public abstract ArrayList<ContentProviderOperation> createDeleteDatabaseOperations();
    public abstract ArrayList<ContentProviderOperation> createInsertDatabaseOperations();
    public abstract Uri getDatabaseUri();

    /**
     * Two objects are equal only if they share the same concrete class, id and purchased flag.
     * hashCode uses id alone, which stays consistent because equal objects share an id.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        BaseAsset baseAsset = (BaseAsset) o;
        return id == baseAsset.id &&
                purchased == baseAsset.purchased;
    }

    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put(ID, id);
        return values;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    @Nullable
    public String getType() {
        // Reads the type from the runtime class's AssetType annotation, so a subclass without one
        // reports null.
        AssetType type = this.getClass().getAnnotation(AssetType.class);

        return type != null ? type.type() : null;
    }

    @Override
    public int hashCode() {
        return Objects.hash(id);
    }

    @Override
    public boolean isDeleted() {
        return deleted;
    }

    @Override
    public boolean isHighlightable() {
        return false;
    }

    public boolean isPurchased() {
        return purchased;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setPurchased(boolean purchased) {
        this.purchased = purchased;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Order is id, then purchased as a 1 or 0 byte; the Parcel constructor reads them back in
        // this order.
        parcel.writeInt(id);
        parcel.writeByte((byte) (purchased ? 1 : 0));
    }

    public BaseAsset() {

    }

    public BaseAsset(Cursor cursor) {
        super();
        int idIndex = cursor.getColumnIndex(ID);
        // Without an id column the id stays 0.
        if (idIndex != -1) {
            id = cursor.getInt(idIndex);
        }
    }

    public BaseAsset(Parcel in) {
        super();

        id = in.readInt();
        purchased = in.readByte() != 0;
    }
}
