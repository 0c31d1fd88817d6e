/*
 * Holds one review of a catalog page and carries it between the API, the content provider, cursors
 * and parcels. The six exposed fields use the same names as columns in getContentValues and the
 * cursor constructor. They follow the base fields in the same order on both sides of the parcel.
 * The review date stays a string throughout, so any parsing or formatting is left to the code that
 * displays it.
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
 * A member review shown on a catalog page. review_date is the API's ISO-8601 text, kept as is.
 */
@Api(path = "catalog_page_reviews")
public class CatalogPageReviewAsset extends BaseAsset {

    /**
     * Creator the platform uses to rebuild reviews from a parcel via the protected constructor.
     */
    public static final Parcelable.Creator<CatalogPageReviewAsset> CREATOR = new Parcelable.Creator<CatalogPageReviewAsset>() {
        public CatalogPageReviewAsset createFromParcel(Parcel in) {
            return new CatalogPageReviewAsset(in);
        }

        public CatalogPageReviewAsset[] newArray(int size) {
            return new CatalogPageReviewAsset[size];
        }
    };

    @Expose
    private int catalog_page_id;

    @Expose
    private String title;

    @Expose
    private String review_text;

    @Expose
    private String review_date;

    @Expose
    private String by_line;

    @Expose
    private int sort_order;

    public CatalogPageReviewAsset() {
        super();
    }

    /**
     * Missing columns leave the strings null and the ints 0, so callers of the getters should
     * allow null text.
     */
    public CatalogPageReviewAsset(Cursor cursor) {
        super(cursor);
        int column = cursor.getColumnIndex("catalog_page_id");
        if (column != -1) catalog_page_id = cursor.getInt(column);
        column = cursor.getColumnIndex("title");
        if (column != -1) title = cursor.getString(column);
        column = cursor.getColumnIndex("review_text");
        if (column != -1) review_text = cursor.getString(column);
        column = cursor.getColumnIndex("review_date");
        if (column != -1) review_date = cursor.getString(column);
        column = cursor.getColumnIndex("by_line");
        if (column != -1) by_line = cursor.getString(column);
        column = cursor.getColumnIndex("sort_order");
        if (column != -1) sort_order = cursor.getInt(column);
    }

    /**
     * Reads the fields in the order writeToParcel writes them: page id, title, text, date,
     * by-line, sort order.
     */
    protected CatalogPageReviewAsset(Parcel in) {
        super(in);
        catalog_page_id = in.readInt();
        title = in.readString();
        review_text = in.readString();
        review_date = in.readString();
        by_line = in.readString();
        sort_order = in.readInt();
    }

    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // Deletes only the review whose id matches this asset's id, through the sync-adapter URI.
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
     * There is no setter, so by_line changes only through Gson, a cursor or a parcel.
     */
    public String getByLine() {
        return by_line;
    }

    @Override
    public ContentValues getContentValues() {
        // All six exposed fields are stored, the date as the same text it arrived with.
        ContentValues values = super.getContentValues();
        values.put("catalog_page_id", catalog_page_id);
        values.put("title", title);
        values.put("review_text", review_text);
        values.put("review_date", review_date);
        values.put("by_line", by_line);
        values.put("sort_order", sort_order);
        return values;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.CatalogPageReviews.CONTENT_URI;
    }

    public String getReviewDate() {
        return review_date;
    }

    public String getReviewText() {
        return review_text;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Two ints bracket four strings. Changing this order requires the same change in the
        // Parcel constructor.
        super.writeToParcel(dest, flags);
        dest.writeInt(catalog_page_id);
        dest.writeString(title);
        dest.writeString(review_text);
        dest.writeString(review_date);
        dest.writeString(by_line);
        dest.writeInt(sort_order);
    }
}
