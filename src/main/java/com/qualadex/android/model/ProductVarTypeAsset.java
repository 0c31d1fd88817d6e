/*
 * Maps one product var type, a row holding a single key string beside the base fields, between a
 * database cursor, a Parcel and the content-provider operations that sync applies. Insert and
 * delete both target the ProductVarTypes URI after it passes through
 * DatabaseContractHelper.setUriAsCalledFromSyncAdapter, and rows are matched on id. On every path
 * the key is handled right after the base fields.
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
 * A named product setting; its value is held by the {@link ProductVarAsset} that points at it,
 * looked up by key.
 */
@Api(path = "product_var_types")
public class ProductVarTypeAsset extends BaseAsset {

    /**
     * Rebuilds instances through the protected Parcel constructor, so an unparcelled asset comes
     * back with its base fields and its key.
     */
    public static final Parcelable.Creator<ProductVarTypeAsset> CREATOR = new Parcelable.Creator<ProductVarTypeAsset>() {
        public ProductVarTypeAsset createFromParcel(Parcel in) {
            return new ProductVarTypeAsset(in);
        }

        public ProductVarTypeAsset[] newArray(int size) {
            return new ProductVarTypeAsset[size];
        }
    };

    /**
     * Sent to and read from the api through Gson; it stays null when a cursor has no key column.
     */
    @Expose
    private String key;

    public ProductVarTypeAsset() {
        super();
    }

    public ProductVarTypeAsset(Cursor cursor) {
        super(cursor);
        // getColumnIndex gives -1 when the projection left key out, so the field then stays null
        // and the read is skipped.
        int column = cursor.getColumnIndex("key");
        if (column != -1) key = cursor.getString(column);
    }

    protected ProductVarTypeAsset(Parcel in) {
        super(in);
        key = in.readString();
    }

    /**
     * A single delete that removes only rows whose id equals this asset's id.
     */
    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        operations.add(ContentProviderOperation
                .newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withSelection("id=?", new String[]{String.valueOf(id)})
                .build());
        return operations;
    }

    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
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

    /**
     * Adds key to the base values, and the insert operation uses this map as it is.
     */
    @Override
    public ContentValues getContentValues() {
        ContentValues values = super.getContentValues();
        values.put("key", key);
        return values;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.ProductVarTypes.CONTENT_URI;
    }

    /**
     * The key must come after the base fields because the Parcel constructor reads it back in that
     * order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(key);
    }
}
