/*
 * Stores a catalog section row and carries it between the API, the content provider, cursors and
 * parcels. It also holds an in-memory list of its pages that callers fill. Only catalog_id, title
 * and sort_order reach ContentValues and the parcel. A section rebuilt from a cursor or a parcel
 * therefore starts with an empty page list until a loader sets one.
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
 * A titled group of catalog pages within a catalog. The pages are not stored with the section:
 * loaders attach them with {@link #setCatalogPageAssets}, and they are not parcelled.
 */
@Api(path = "catalog_sections")
public class CatalogSectionAsset extends BaseAsset {

    /**
     * Creator the platform uses to rebuild sections from a parcel, without their pages.
     */
    public static final Parcelable.Creator<CatalogSectionAsset> CREATOR = new Parcelable.Creator<CatalogSectionAsset>() {
        public CatalogSectionAsset createFromParcel(Parcel in) {
            return new CatalogSectionAsset(in);
        }

        public CatalogSectionAsset[] newArray(int size) {
            return new CatalogSectionAsset[size];
        }
    };

    @Expose
    private int catalog_id;

    @Expose
    private String title;

    @Expose
    private int sort_order;

    /**
     * Starts empty rather than null, so a section with no pages attached, including one rebuilt
     * from a cursor or parcel, returns an empty list.
     */
    private ArrayList<CatalogPageAsset> catalogPageAssets = new ArrayList<>();

    public CatalogSectionAsset() {
        super();
    }

    /**
     * Missing columns leave catalog_id and sort_order at 0 and title null.
     */
    public CatalogSectionAsset(Cursor cursor) {
        super(cursor);
        int column = cursor.getColumnIndex("catalog_id");
        if (column != -1) catalog_id = cursor.getInt(column);
        column = cursor.getColumnIndex("title");
        if (column != -1) title = cursor.getString(column);
        column = cursor.getColumnIndex("sort_order");
        if (column != -1) sort_order = cursor.getInt(column);
    }

    /**
     * The page list is not read here, so the rebuilt section keeps the empty initial list.
     */
    protected CatalogSectionAsset(Parcel in) {
        super(in);
        catalog_id = in.readInt();
        title = in.readString();
        sort_order = in.readInt();
    }

    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // Deletes only the section row, matched by id; link rows to its pages are not touched
        // here.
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
     * Returns the held list itself, so changes made by the caller show in this section.
     */
    public ArrayList<CatalogPageAsset> getCatalogPageAssets() {
        return catalogPageAssets;
    }

    @Override
    public ContentValues getContentValues() {
        // Only the three exposed columns go to the database; the attached pages are not saved with
        // the section.
        ContentValues values = super.getContentValues();
        values.put("catalog_id", catalog_id);
        values.put("title", title);
        values.put("sort_order", sort_order);
        return values;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.CatalogSections.CONTENT_URI;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Replaces the list reference; passing null makes getCatalogPageAssets return null.
     */
    public void setCatalogPageAssets(ArrayList<CatalogPageAsset> catalogPageAssets) {
        this.catalogPageAssets = catalogPageAssets;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base fields, then catalog_id, title and sort_order, matching the Parcel constructor.
        super.writeToParcel(dest, flags);
        dest.writeInt(catalog_id);
        dest.writeString(title);
        dest.writeInt(sort_order);
    }
}
