/*
 * Carries a category type's singular and plural display names between api JSON, cursor rows and
 * the content provider. The cursor constructor sets each name only when its column is in the row.
 * Rows from PROJECTION_CATEGORY_TYPE_ID_DISTINCT carry both names next to the id. getContentValues
 * writes both names on top of the base class's values. The delete and insert methods each return a
 * one-operation list on a URI marked as called from the sync adapter.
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
 * A kind of category (flashcards, quizzes, terms...); navigation items name it by resource id and
 * its display names count the items of that kind.
 */
@Api(path = "category_types")
public class CategoryTypeAsset extends BaseAsset {

    /**
     * Category types joined with navigation items, one row per type.
     */
    public static final String[] PROJECTION_CATEGORY_TYPE_ID_DISTINCT = new String[]{
            DatabaseContractHelper.formatQueryDistinctParameter("category_types.id"),
            "category_types.display_name_singular",
            "category_types.display_name_plural"
    };

    /**
     * Field names match both the JSON keys and the column names, so Gson fills them and
     * getContentValues writes them under the same keys.
     */
    @Expose
    private String display_name_singular;
    @Expose
    private String display_name_plural;

    public CategoryTypeAsset() {
    }

    public CategoryTypeAsset(Cursor cursor) {
        super(cursor);

        // A column missing from the projection (-1) leaves its name null; the same index variable
        // is reused for the plural column.
        int index = cursor.getColumnIndex("display_name_singular");
        if (index != -1) {
            display_name_singular = cursor.getString(index);
        }

        index = cursor.getColumnIndex("display_name_plural");
        if (index != -1) {
            display_name_plural = cursor.getString(index);
        }
    }

    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // Deletes only the row whose id equals this asset's id.
        operations.add(ContentProviderOperation
                .newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withSelection("id=?", new String[]{String.valueOf(id)})
                .build());
        return operations;
    }

    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // A single insert of getContentValues, with no delete first.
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
        // A null display name is put as a null value, not skipped, so the column is written either
        // way.
        ContentValues values = super.getContentValues();
        values.put("display_name_singular", display_name_singular);
        values.put("display_name_plural", display_name_plural);
        return values;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.CategoryTypes.CONTENT_URI;
    }

    public String getDisplayNamePlural() {
        return display_name_plural;
    }

    public String getDisplayNameSingular() {
        return display_name_singular;
    }
}
