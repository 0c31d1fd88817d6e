/*
 * Maps a navigation icon between the server's navigation_icons API, the local navigation icons
 * table and a Parcel, with no field of its own beyond those of BaseAsset. The Cursor and Parcel
 * constructors hand everything to the base class, and the insert operation writes the inherited
 * getContentValues, so the stored row holds only what the base class puts there. Delete and insert
 * each return a one-element list of ContentProviderOperation against the same sync-adapter URI, so
 * a caller can add them to one batch with other assets' operations.
 */
package com.qualadex.android.model;

import android.content.ContentProviderOperation;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;

/**
 * A navigation icon; items refer to it by id and the app draws the bundled "nav_icon_{id}"
 * drawable, so only the id is kept.
 */
@Api(path = "navigation_icons")
public class NavigationIconAsset extends BaseAsset {

    /**
     * Rebuilds icons from a Parcel through the protected Parcel constructor; Android looks up this
     * static field by name for any Parcelable.
     */
    public static final Parcelable.Creator<NavigationIconAsset> CREATOR = new Parcelable.Creator<NavigationIconAsset>() {
        @Override
        public NavigationIconAsset createFromParcel(Parcel in) {
            return new NavigationIconAsset(in);
        }

        @Override
        public NavigationIconAsset[] newArray(int size) {
            return new NavigationIconAsset[size];
        }
    };

    public NavigationIconAsset() {
        super();
    }

    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // Matches on the server id, so the row whose id equals this asset's id is removed.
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
    public Uri getDatabaseUri() {
        return DatabaseContract.NavigationIcons.CONTENT_URI;
    }

    public NavigationIconAsset(@NonNull Cursor cursor) {
        super(cursor);
    }

    protected NavigationIconAsset(Parcel in) {
        super(in);
    }
}
