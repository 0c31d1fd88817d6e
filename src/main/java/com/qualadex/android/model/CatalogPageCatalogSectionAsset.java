/*
 * Stores one link row that places a catalog page in a catalog section at a sort position, and
 * moves it between the API, the content provider, cursors and parcels. The three int fields follow
 * the base fields in the same order in the parcel writer and reader. They appear under the same
 * column names in ContentValues and the cursor constructor. Insert and delete operations go
 * through the sync-adapter form of the link table's URI.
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
 * Places a catalog page in a catalog section at a sort position; a page may sit in several
 * sections.
 */
@Api(path = "catalog_pages_catalog_sections")
public class CatalogPageCatalogSectionAsset extends BaseAsset {

    /**
     * Creator the platform uses to rebuild link rows from a parcel.
     */
    public static final Parcelable.Creator<CatalogPageCatalogSectionAsset> CREATOR = new Parcelable.Creator<CatalogPageCatalogSectionAsset>() {
        public CatalogPageCatalogSectionAsset createFromParcel(Parcel in) {
            return new CatalogPageCatalogSectionAsset(in);
        }

        public CatalogPageCatalogSectionAsset[] newArray(int size) {
            return new CatalogPageCatalogSectionAsset[size];
        }
    };

    @Expose
    private int catalog_page_id;

    @Expose
    private int catalog_section_id;

    @Expose
    private int sort_order;

    public CatalogPageCatalogSectionAsset() {
        super();
    }

    /**
     * Any column the query left out keeps its default of 0, so a link read without sort_order
     * sorts as position 0.
     */
    public CatalogPageCatalogSectionAsset(Cursor cursor) {
        super(cursor);
        int column = cursor.getColumnIndex("catalog_page_id");
        if (column != -1) catalog_page_id = cursor.getInt(column);
        column = cursor.getColumnIndex("catalog_section_id");
        if (column != -1) catalog_section_id = cursor.getInt(column);
        column = cursor.getColumnIndex("sort_order");
        if (column != -1) sort_order = cursor.getInt(column);
    }

    /**
     * Reads the page id, the section id, then the sort order, which is the order writeToParcel
     * writes them. Reordering one side alone would swap the values.
     */
    protected CatalogPageCatalogSectionAsset(Parcel in) {
        super(in);
        catalog_page_id = in.readInt();
        catalog_section_id = in.readInt();
        sort_order = in.readInt();
    }

    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // Deletes by this link's own id, not by page or section, so other placements of the same
        // page stay.
        operations.add(ContentProviderOperation
                .newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withSelection("id=?", new String[]{String.valueOf(id)})
                .build());
        return operations;
    }

    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // One insert carrying the base columns plus the page, section and sort order.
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
        values.put("catalog_page_id", catalog_page_id);
        values.put("catalog_section_id", catalog_section_id);
        values.put("sort_order", sort_order);
        return values;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.CatalogPagesCatalogSections.CONTENT_URI;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base fields go first so the base Parcel constructor can read them before the three link
        // fields.
        super.writeToParcel(dest, flags);
        dest.writeInt(catalog_page_id);
        dest.writeInt(catalog_section_id);
        dest.writeInt(sort_order);
    }
}
