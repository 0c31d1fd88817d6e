/*
 * Maps an app theme's style sheet between api JSON, a Parcel and a row of the themes table. Both
 * the Cursor and the Parcel constructors let BaseAsset read its own fields first and then read
 * content_css. writeToParcel therefore has to write in that same order: superclass fields first,
 * then content_css. The delete and insert builders each return a one-operation list aimed at the
 * sync-adapter form of the themes URI, ready for a caller to apply in a batch. getContentValues
 * supplies the row for the insert.
 */
package com.qualadex.android.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;

/**
 * The app's theme, downloaded alone as themes/{theme id of the app asset}; the app table joins it
 * by id.
 */
@Api(path = "themes")
public class ThemeAsset extends BaseAsset {

    /**
     * Parcels are rebuilt through the protected Parcel constructor, so its reads must stay in step
     * with writeToParcel.
     */
    public static final Parcelable.Creator<ThemeAsset> CREATOR = new Parcelable.Creator<ThemeAsset>() {
        @Override
        public ThemeAsset createFromParcel(Parcel in) {
            return new ThemeAsset(in);
        }

        @Override
        public ThemeAsset[] newArray(int size) {
            return new ThemeAsset[size];
        }
    };

    /** The style sheet that ContentWebView puts around the app's HTML content. */
    @Expose
    private String content_css;

    public ThemeAsset() {
        super();
    }

    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        // Rows are matched on the id column using the id field inherited from the base class, not
        // on the local _id.
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        operations.add(ContentProviderOperation
                .newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withSelection("id=?", new String[]{String.valueOf(id)})
                .build());
        return operations;
    }

    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // The inserted row is exactly what getContentValues returns, so the content_css column is
        // included.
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
        // The base columns come first and content_css is added on top; a null style sheet stores a
        // null in that column.
        ContentValues values = super.getContentValues();
        values.put("content_css", content_css);
        return values;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.Themes.CONTENT_URI;
    }

    public ThemeAsset(@NonNull Cursor cursor) {
        super(cursor);
        // getColumnIndexOrThrow throws IllegalArgumentException when the projection has no
        // content_css column, so any query used to build a ThemeAsset must select it.
        content_css = cursor.getString(cursor.getColumnIndexOrThrow("content_css"));
    }

    protected ThemeAsset(Parcel in) {
        super(in);
        // This read comes after super(in) because writeToParcel writes content_css after the
        // superclass fields.
        content_css = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(content_css);
    }
}
