/*
 * Carries one category status between api JSON (the @Expose fields), database cursor rows and
 * content provider operations. A cursor row fills name only when that column exists.
 * getContentValues adds name to the base class's values, and each create method returns a
 * one-operation list, either a delete by id or an insert of those values, on a URI marked as
 * called from the sync adapter.
 */
package com.qualadex.android.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;

/**
 * A quiz category status (not_started, in_progress or completed); {@link CategoryStatus} maps the names to ids.
 */
@Api(path = "category_statuses")
public class CategoryStatusAsset extends BaseAsset {
    /**
     * CategoryStatus compares this with not_started, in_progress and completed; it stays null when
     * the row has no name column.
     */
    @Expose
    private String name;

    public CategoryStatusAsset() {
    }

    public CategoryStatusAsset(Cursor cursor) {
        super(cursor);

        // getColumnIndex gives -1 when the projection lacks the column, so a partial row leaves
        // name null instead of failing.
        int index = cursor.getColumnIndex("name");
        if (index != -1) {
            name = cursor.getString(index);
        }
    }

    /**
     * Selects by this asset's id, passed as a string argument; with id 5 the selection is id=?
     * with argument "5".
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
     * Only inserts, with no delete first, so it relies on the row not being there already.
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
        return DatabaseContract.CategoryStatuses.CONTENT_URI;
    }

    public String getName() {
        return name;
    }
}
