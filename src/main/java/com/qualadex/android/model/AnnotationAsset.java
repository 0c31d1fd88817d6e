/*
 * Models an annotation stored in the annotations table. The Cursor constructor reads body only
 * when that column is in the projection, and getContentValues adds body to the base class's
 * values. The two operation builders each return a one-item batch: an insert of those values, or a
 * delete by id. Both target the table URI marked as called from the sync adapter.
 */
package com.qualadex.android.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.annotation.AssetType;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;

/**
 * The HTML shown in an overlay when an annotated term in content is tapped.
 */
@Api(path = "annotations")
@AssetType(type = "Annotation")
public class AnnotationAsset extends BaseAsset {
    @Expose
    private String body;

    public AnnotationAsset() {
    }

    public AnnotationAsset(Cursor cursor) {
        super(cursor);

        // A missing column gives -1, and body then stays null.
        int index = cursor.getColumnIndex("body");
        if (index != -1) {
            body = cursor.getString(index);
        }
    }

    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // Matches on id alone, so exactly this annotation's row is deleted.
        operations.add(ContentProviderOperation
                .newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withSelection("id=?", new String[]{String.valueOf(id)})
                .build());
        return operations;
    }

    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // Inserts all columns, base ones and body, through getContentValues.
        operations.add(ContentProviderOperation
                .newInsert(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withValues(getContentValues())
                .build());
        return operations;
    }

    @Override
    public int describeContents() {
        // No file descriptors or other special contents are parceled.
        return 0;
    }

    public String getBody() {
        return body;
    }

    @Override
    public ContentValues getContentValues() {
        // Starting from the base values keeps the inherited columns in the row.
        ContentValues values = super.getContentValues();
        values.put("body", body);
        return values;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.Annotations.CONTENT_URI;
    }
}
