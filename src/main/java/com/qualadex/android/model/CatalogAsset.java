/*
 * Stores one catalog row and moves it between the API, the local content provider, cursors and
 * parcels. Its one own field, is_active, is a boolean in ContentValues and an int of 1 or 0 in the
 * parcel and the cursor. Insert and delete operations are built against the sync-adapter form of
 * the Catalogs URI, and deletes select by id.
 */
package com.qualadex.android.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;

/**
 * The add-on catalog: its sections and recommended pages point at it by catalog_id.
 */
@Api(path = "catalogs")
public class CatalogAsset extends BaseAsset {

    /**
     * Rebuilds catalogs from parcels through the protected Parcel constructor, which must read in
     * the order writeToParcel writes.
     */
    public static final Parcelable.Creator<CatalogAsset> CREATOR = new Parcelable.Creator<CatalogAsset>() {
        public CatalogAsset createFromParcel(Parcel in) {
            return new CatalogAsset(in);
        }

        public CatalogAsset[] newArray(int size) {
            return new CatalogAsset[size];
        }
    };

    @Expose
    private boolean is_active;

    public CatalogAsset() {
        super();
    }

    public CatalogAsset(Cursor cursor) {
        super(cursor);
        // Only an integer 1 counts as active, so 0 or any other value gives false. A cursor
        // without the column also leaves the flag false.
        int column = cursor.getColumnIndex("is_active");
        if (column != -1) is_active = cursor.getInt(column) == 1;
    }

    protected CatalogAsset(Parcel in) {
        super(in);
        // Read after the base fields, matching writeToParcel, which writes the flag after super's
        // fields.
        is_active = in.readInt() == 1;
    }

    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // Deletes only the row whose id matches this asset's id, through the sync-adapter form of
        // the URI.
        operations.add(ContentProviderOperation
                .newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withSelection("id=?", new String[]{String.valueOf(id)})
                .build());
        return operations;
    }

    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // Inserts every column from getContentValues, base fields included, as a single operation.
        operations.add(ContentProviderOperation
                .newInsert(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withValues(getContentValues())
                .build());
        return operations;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = super.getContentValues();
        // ContentValues keeps the boolean, and SQLite stores it as 1 or 0, which the cursor
        // constructor reads back.
        values.put("is_active", is_active);
        return values;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.Catalogs.CONTENT_URI;
    }

    /**
     * Not checked by AssetHelper.loadCatalog; callers that need an active catalog test it here.
     */
    public boolean isActive() {
        return is_active;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(is_active ? 1 : 0);
    }
}
