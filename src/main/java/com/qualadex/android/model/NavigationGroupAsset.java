/*
 * Represents a navigation group record (a name plus created and updated timestamps) on top of
 * BaseAsset. It moves that record between several forms: Gson JSON through the @Expose fields,
 * ContentValues and single-operation ContentProviderOperation batches for the NavigationGroups
 * content URI, database Cursor rows, and Parcels. Each conversion calls the BaseAsset counterpart
 * first and then handles the three local fields, so base and subclass data travel together. The
 * Parcel write and read order must match exactly.
 */
package com.qualadex.android.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;

/**
 * Class to define the Navigation Group asset type.
 */
@Api(path="navigation_groups")
public class NavigationGroupAsset extends BaseAsset {

    public static final String ABOUT = "about";

    public static final String DASHBOARD_NAV = "dashboard_nav";

    public static final String MENU_TOPIC_CASE_STUDY = "menu_topic_case_study";

    public static final String MENU_TOPIC_REFERENCE = "menu_topic_reference";

    public static final String MENU_TOPIC_STANDARD = "menu_topic_standard";

    public static final String SHORTCUTS = "shortcuts";

    // region: Parcelable interface
    public static final Parcelable.Creator<NavigationGroupAsset> CREATOR = new Parcelable.Creator<NavigationGroupAsset>() {
        @Override
        public NavigationGroupAsset createFromParcel(@NonNull Parcel in) {
            // Delegates to the Parcel constructor, which reads the fields back in the order
            // writeToParcel wrote them.
            return new NavigationGroupAsset(in);
        }

        @Override
        public NavigationGroupAsset[] newArray(int size) {
            return new NavigationGroupAsset[size];
        }
    };
    @Override
    public int describeContents() {
        // No file descriptors are marshalled, so no CONTENTS_FILE_DESCRIPTOR bit flag is reported.
        return 0;
    }
    // endregion: Parcelable interface

    @Expose
    private String name;
    /**
     * The timestamps are plain longs, copied unchanged into ContentValues and the Parcel and read
     * from the Cursor; they stay 0 until something sets them.
     */
    @Expose
    private long created_at;
    @Expose
    private long updated_at;

    /**
     * Leaves name null and both timestamps 0 until setters or deserialization fill them.
     */
    public NavigationGroupAsset() {

    }

    // region: Override methods
    @NonNull
    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        // Ensure uri is marked as called from a sync adapter
        Uri uri = DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri());

        // Deletes by the inherited id, passed as a string selection argument, so only the row
        // carrying this asset's id is removed.
        ContentProviderOperation operation = ContentProviderOperation.newDelete(uri)
                .withSelection("id=?", new String[]{String.valueOf(id)})
                .build();
        operations.add(operation);

        return operations;
    }

    @NonNull
    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        // Ensure uri is marked as called from a sync adapter
        Uri uri = DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri());

        // Inserts the full column set from getContentValues, so the base columns and the three
        // local ones land in one row.
        ContentProviderOperation operation = ContentProviderOperation.newInsert(uri)
                .withValues(getContentValues())
                .build();
        operations.add(operation);

        return operations;
    }

    @Nullable
    @Override
    public ContentValues getContentValues() {
        // Starts from the base columns; the put calls below assume the superclass returns a
        // non-null ContentValues, even though this override is marked @Nullable.
        ContentValues values = super.getContentValues();

        values.put("name", name);
        values.put("updated_at", updated_at);
        values.put("created_at", created_at);

        return values;
    }

    @Nullable
    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.NavigationGroups.CONTENT_URI;
    }
    // endregion: Override methods

    // region: Getters
    public long getCreatedAt() {
        return created_at;
    }

    public String getName() {
        return name;
    }

    public long getUpdatedAt() {
        return updated_at;
    }
    // endregion: Getters

    // region: Setters
    public void setCreatedAt(long created_at) {
        this.created_at = created_at;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUpdatedAt(long updated_at) {
        this.updated_at = updated_at;
    }
    // endregion: Setters

    // region: Parcelable interface
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base fields are written first, then name, created_at and updated_at. The Parcel
        // constructor reads them in this same order, so any change here must be mirrored there, or
        // later fields will be read from the wrong positions.
        super.writeToParcel(dest, flags);
        dest.writeString(name);
        dest.writeLong(created_at);
        dest.writeLong(updated_at);
    }

    public NavigationGroupAsset(@NonNull Cursor cursor) {
        super(cursor);

        // getColumnIndex returns -1 for a column absent from the cursor; such fields keep their
        // defaults (a null name and 0 timestamps) instead of failing, so partial projections are
        // tolerated.
        int index = cursor.getColumnIndex("name");
        if (index != -1) {
            name = cursor.getString(index);
        }

        index = cursor.getColumnIndex("created_at");
        if (index != -1) {
            created_at = cursor.getLong(index);
        }

        index = cursor.getColumnIndex("updated_at");
        if (index != -1) {
            updated_at = cursor.getLong(index);
        }
    }

    public NavigationGroupAsset(Parcel in) {
        // Must read in writeToParcel's order: base data, then name, created_at and updated_at.
        super(in);
        name = in.readString();
        created_at = in.readLong();
        updated_at = in.readLong();
    }
    // endregion: Parcelable interface
}
