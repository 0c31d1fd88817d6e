/*
 * Stores one recommendation row linking a catalog, a catalog page and a classification at a sort
 * position. It carries the row between the API, the content provider, cursors and parcels. The
 * four int fields use the same column names in ContentValues and the cursor constructor, and the
 * same order in the parcel writer and reader. Inserts and deletes go through the sync-adapter form
 * of the CatalogRecommendedPages URI.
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
 * A catalog page recommended in a catalog to users of one classification; an id that matches no
 * classification (0) stands for users without one.
 */
@Api(path = "catalog_recommended_pages")
public class CatalogRecommendedPageAsset extends BaseAsset {

    /**
     * Creator the platform uses to rebuild recommendations from a parcel.
     */
    public static final Parcelable.Creator<CatalogRecommendedPageAsset> CREATOR = new Parcelable.Creator<CatalogRecommendedPageAsset>() {
        public CatalogRecommendedPageAsset createFromParcel(Parcel in) {
            return new CatalogRecommendedPageAsset(in);
        }

        public CatalogRecommendedPageAsset[] newArray(int size) {
            return new CatalogRecommendedPageAsset[size];
        }
    };

    @Expose
    private int catalog_id;

    @Expose
    private int catalog_page_id;

    /**
     * A cursor without this column also leaves 0 here, which reads the same as the case for users
     * without a classification.
     */
    @Expose
    private int classification_id;

    @Expose
    private int sort_order;

    public CatalogRecommendedPageAsset() {
        super();
    }

    /**
     * Each column is optional, and any left out of the query stays 0.
     */
    public CatalogRecommendedPageAsset(Cursor cursor) {
        super(cursor);
        int column = cursor.getColumnIndex("catalog_id");
        if (column != -1) catalog_id = cursor.getInt(column);
        column = cursor.getColumnIndex("catalog_page_id");
        if (column != -1) catalog_page_id = cursor.getInt(column);
        column = cursor.getColumnIndex("classification_id");
        if (column != -1) classification_id = cursor.getInt(column);
        column = cursor.getColumnIndex("sort_order");
        if (column != -1) sort_order = cursor.getInt(column);
    }

    /**
     * Reads catalog, page, classification, then sort order, which is the order writeToParcel
     * writes them.
     */
    protected CatalogRecommendedPageAsset(Parcel in) {
        super(in);
        catalog_id = in.readInt();
        catalog_page_id = in.readInt();
        classification_id = in.readInt();
        sort_order = in.readInt();
    }

    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // Deletes only the recommendation whose id matches this asset's id.
        operations.add(ContentProviderOperation
                .newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withSelection("id=?", new String[]{String.valueOf(id)})
                .build());
        return operations;
    }

    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // One insert with the base columns and the four link columns.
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
        // Every field is stored, including a classification_id of 0.
        ContentValues values = super.getContentValues();
        values.put("catalog_id", catalog_id);
        values.put("catalog_page_id", catalog_page_id);
        values.put("classification_id", classification_id);
        values.put("sort_order", sort_order);
        return values;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.CatalogRecommendedPages.CONTENT_URI;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base fields first so the base Parcel constructor reads them before these four ints.
        super.writeToParcel(dest, flags);
        dest.writeInt(catalog_id);
        dest.writeInt(catalog_page_id);
        dest.writeInt(classification_id);
        dest.writeInt(sort_order);
    }
}
