/*
 * Carries one purchase order type, just a name beside the base fields, between cursor rows and the
 * insert and delete operations that sync runs against the PurchaseOrderTypes URI. Deletion matches
 * rows on id, and the name is the only value added to the base content values.
 */
package com.qualadex.android.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;

/**
 * A kind of purchase order ("Add On", "Extension", a plan or subscription type), matched by name.
 */
@Api(path = "purchase_order_types")
public class PurchaseOrderTypeAsset extends BaseAsset {
    /**
     * Read by the Cursor constructor and written as the name column.
     */
    @Expose
    private String name;

    public PurchaseOrderTypeAsset() {
        super();
    }

    /**
     * Removes only rows whose id equals this asset's id.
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

    /**
     * A single insert of the full content values, so the name column is written along with the
     * base fields.
     */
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

    @Override
    public ContentValues getContentValues() {
        ContentValues values = super.getContentValues();
        values.put("name", name);
        return values;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.PurchaseOrderTypes.CONTENT_URI;
    }

    /**
     * Only the base fields are parcelled.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    /**
     * If the cursor has no name column, getColumnIndex returns -1 and name stays null.
     */
    public PurchaseOrderTypeAsset(Cursor cursor) {
        super(cursor);

        int column = cursor.getColumnIndex("name");
        if (column != -1) {
            name = cursor.getString(column);
        }
    }
}
