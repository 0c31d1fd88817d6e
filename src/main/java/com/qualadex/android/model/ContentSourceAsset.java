/*
 * Moves a content source between api JSON, cursor rows and the content provider. The row stores
 * the ids of the preview and featured attachments. The URLs exist only on an asset read from a
 * cursor of PROJECTION, whose subqueries fetch them from the attachments table by those ids. A
 * source built from JSON therefore has null URLs, and one built from a cursor keeps its attachment
 * ids at 0 because that constructor does not read them. Delete by id and insert of the values are
 * returned as one-operation lists marked as coming from the sync adapter.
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
 * The publisher or author content comes from, with its own page; hidden ones (visibility false)
 * show only to previewers.
 */
@Api(path = "content_sources")
public class ContentSourceAsset extends BaseAsset {

    /**
     * The source with the URLs of its preview and featured attachments.
     */
    public static final String[] PROJECTION = new String[]{
            "content_sources.id",
            "content_sources.name",
            "content_sources.description_html",
            "(SELECT small_preserved_ratio_url FROM attachments WHERE attachments.id=content_sources.preview_attachment_id) AS preview_attachment_url",
            "(SELECT large_content_url FROM attachments WHERE attachments.id=content_sources.featured_attachment_id) AS featured_attachment_url"
    };

    /**
     * Name and description come from both JSON and cursor, unlike the attachment ids, which come
     * only from JSON.
     */
    @Expose
    private String name;
    @Expose
    private String description_html;
    /**
     * Stored and used by the PROJECTION subquery; 0 when the JSON lacks it, and then the subquery
     * finds no attachment and the URL is null.
     */
    @Expose
    private int preview_attachment_id;
    @Expose
    private int featured_attachment_id;
    /**
     * Written to the row by getContentValues; the cursor constructor does not read it back.
     */
    @Expose
    private boolean visibility;

    private String previewAttachmentUrl;
    private String featuredAttachmentUrl;

    public ContentSourceAsset() {
    }

    public ContentSourceAsset(Cursor cursor) {
        // Reads name and description plus the two URL aliases; the id columns and visibility are
        // not read here.
        super(cursor);

        int index = cursor.getColumnIndex("name");
        if (index != -1) {
            name = cursor.getString(index);
        }

        index = cursor.getColumnIndex("description_html");
        if (index != -1) {
            description_html = cursor.getString(index);
        }

        // The alias exists only in PROJECTION rows; any other projection leaves the URL null.
        index = cursor.getColumnIndex("preview_attachment_url");
        if (index != -1) {
            previewAttachmentUrl = cursor.getString(index);
        }

        index = cursor.getColumnIndex("featured_attachment_url");
        if (index != -1) {
            featuredAttachmentUrl = cursor.getString(index);
        }
    }

    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // Deletes by id alone; the attachment rows the ids point at are not touched.
        operations.add(ContentProviderOperation
                .newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withSelection("id=?", new String[]{String.valueOf(id)})
                .build());
        return operations;
    }

    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // A single insert, with no delete first.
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
        // Writes the raw attachment ids and visibility (stored as 1 or 0); the URLs are left out
        // because they are looked up at query time.
        ContentValues values = super.getContentValues();
        values.put("name", name);
        values.put("description_html", description_html);
        values.put("preview_attachment_id", preview_attachment_id);
        values.put("featured_attachment_id", featured_attachment_id);
        values.put("visibility", visibility);
        return values;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.ContentSource.CONTENT_URI;
    }

    public String getDescriptionHtml() {
        return description_html;
    }

    /**
     * Null unless the asset came from a PROJECTION row whose featured_attachment_id matched an
     * attachment.
     */
    public String getFeaturedAttachmentUrl() {
        return featuredAttachmentUrl;
    }

    public String getName() {
        return name;
    }

    /**
     * Null unless the asset came from a PROJECTION row whose preview_attachment_id matched an
     * attachment.
     */
    public String getPreviewAttachmentUrl() {
        return previewAttachmentUrl;
    }
}
