/*
 * Holds one marquee slide of a catalog page and moves it between the API, the content provider,
 * cursors and parcels. Queries that use PROJECTION also return an icon URL and an image URL looked
 * up from the attachments table. The cursor constructor keeps these in fields that
 * getContentValues never writes, because it stores only the six exposed columns. Parcels carry all
 * eight fields, the URLs included, so a slide read through PROJECTION keeps its images after being
 * parcelled.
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
 * One benefit slide of a catalog page's marquee: icon, title, HTML description and image. The
 * two URLs come only from the sub-queries of {@link #PROJECTION}.
 */
@Api(path = "catalog_page_marquees")
public class CatalogPageMarqueeAsset extends BaseAsset {

    /**
     * Aliases shared by the PROJECTION sub-queries and the cursor constructor, so the column names
     * the query returns are the ones the constructor looks up.
     */
    private static final String ICON_URL = "icon_url";
    private static final String IMAGE_URL = "image_url";

    /**
     * Correlated sub-queries on attachments are keyed by icon_id and image_id, and a missing
     * attachment yields NULL and so a null URL. For the icon, IFNULL(NULLIF(x,''), y) uses
     * small_preserved_ratio_url unless it is NULL or empty. In that case it falls back to
     * small_content_url, so an empty preserved-ratio URL with a content URL u gives u.
     */
    public static final String[] PROJECTION = {
            "catalog_page_marquees.id",
            "catalog_page_marquees.catalog_page_id",
            "catalog_page_marquees.icon_id",
            "catalog_page_marquees.image_id",
            "catalog_page_marquees.title",
            "catalog_page_marquees.description",
            "catalog_page_marquees.sort_order",
            "(SELECT IFNULL(NULLIF(small_preserved_ratio_url,''), small_content_url) " +
                    "FROM attachments " +
                    "WHERE attachments.id = catalog_page_marquees.icon_id) " + ICON_URL,
            "(SELECT large_content_url " +
                    "FROM attachments " +
                    "WHERE attachments.id = catalog_page_marquees.image_id) " + IMAGE_URL
    };

    public static final Parcelable.Creator<CatalogPageMarqueeAsset> CREATOR = new Parcelable.Creator<CatalogPageMarqueeAsset>() {
        public CatalogPageMarqueeAsset createFromParcel(Parcel in) {
            return new CatalogPageMarqueeAsset(in);
        }

        public CatalogPageMarqueeAsset[] newArray(int size) {
            return new CatalogPageMarqueeAsset[size];
        }
    };

    @Expose
    private int catalog_page_id;

    @Expose
    private int icon_id;

    @Expose
    private int image_id;

    @Expose
    private String title;

    @Expose
    private String description;

    @Expose
    private int sort_order;

    /**
     * Filled only from the PROJECTION aliases or from a parcel. The API response and
     * getContentValues do not carry them.
     */
    private String iconUrl;
    private String imageUrl;

    public CatalogPageMarqueeAsset() {
        super();
    }

    /**
     * A cursor without the alias columns, such as one queried without PROJECTION, leaves both URLs
     * null, and the ints default to 0.
     */
    public CatalogPageMarqueeAsset(Cursor cursor) {
        super(cursor);
        int column = cursor.getColumnIndex("catalog_page_id");
        if (column != -1) catalog_page_id = cursor.getInt(column);
        column = cursor.getColumnIndex("icon_id");
        if (column != -1) icon_id = cursor.getInt(column);
        column = cursor.getColumnIndex("image_id");
        if (column != -1) image_id = cursor.getInt(column);
        column = cursor.getColumnIndex("title");
        if (column != -1) title = cursor.getString(column);
        column = cursor.getColumnIndex("description");
        if (column != -1) description = cursor.getString(column);
        column = cursor.getColumnIndex("sort_order");
        if (column != -1) sort_order = cursor.getInt(column);
        column = cursor.getColumnIndex(ICON_URL);
        if (column != -1) iconUrl = cursor.getString(column);
        column = cursor.getColumnIndex(IMAGE_URL);
        if (column != -1) imageUrl = cursor.getString(column);
    }

    /**
     * Reads the eight fields after the base ones, in exactly the order writeToParcel writes them.
     */
    protected CatalogPageMarqueeAsset(Parcel in) {
        super(in);
        catalog_page_id = in.readInt();
        icon_id = in.readInt();
        image_id = in.readInt();
        title = in.readString();
        description = in.readString();
        sort_order = in.readInt();
        iconUrl = in.readString();
        imageUrl = in.readString();
    }

    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // Deletes only the slide whose id matches this asset's id.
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

    @Override
    public ContentValues getContentValues() {
        // Leaves out iconUrl and imageUrl. They are looked up at query time from attachments
        // through icon_id and image_id.
        ContentValues values = super.getContentValues();
        values.put("catalog_page_id", catalog_page_id);
        values.put("icon_id", icon_id);
        values.put("image_id", image_id);
        values.put("title", title);
        values.put("description", description);
        values.put("sort_order", sort_order);
        return values;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.CatalogPageMarquees.CONTENT_URI;
    }

    public String getDescription() {
        return description;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base fields first, then the same eight fields in the order the Parcel constructor reads
        // them.
        super.writeToParcel(dest, flags);
        dest.writeInt(catalog_page_id);
        dest.writeInt(icon_id);
        dest.writeInt(image_id);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeInt(sort_order);
        dest.writeString(iconUrl);
        dest.writeString(imageUrl);
    }
}
