/*
 * Moves a classification between api JSON, cursor rows, ContentValues and an Android Parcel.
 * CREATOR rebuilds an instance through the protected Parcel constructor. After the base class's
 * part, that constructor reads name, display name and preferred purchase order id in the order
 * writeToParcel writes them, so the two methods must change together. The cursor constructor sets
 * each field only when its column is present. Delete by id and insert of the values are returned
 * as one-operation lists marked as coming from the sync adapter.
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
 * A user classification (the user's stage, matched by name against the user's classification),
 * with the purchase order offered first to users in it.
 */
@Api(path = "classifications")
public class ClassificationAsset extends BaseAsset {

    /**
     * Android finds the static field named CREATOR by reflection to unparcel this type; without
     * it, reading a ClassificationAsset from a Parcel fails.
     */
    public static final Parcelable.Creator<ClassificationAsset> CREATOR = new Parcelable.Creator<ClassificationAsset>() {
        public ClassificationAsset createFromParcel(Parcel in) {
            return new ClassificationAsset(in);
        }

        // The array is created empty (all nulls); the framework fills it.
        public ClassificationAsset[] newArray(int size) {
            return new ClassificationAsset[size];
        }
    };

    @Expose
    private String name;

    @Expose
    private String display_name;

    /**
     * Stays 0 when the JSON or the cursor row does not supply it.
     */
    @Expose
    private int preferred_purchase_order_id;

    public ClassificationAsset() {
        super();
    }

    public ClassificationAsset(Cursor cursor) {
        super(cursor);
        // A missing column (-1) leaves the field at null or 0 instead of throwing.
        int column = cursor.getColumnIndex("name");
        if (column != -1) name = cursor.getString(column);
        column = cursor.getColumnIndex("display_name");
        if (column != -1) display_name = cursor.getString(column);
        column = cursor.getColumnIndex("preferred_purchase_order_id");
        if (column != -1) preferred_purchase_order_id = cursor.getInt(column);
    }

    /**
     * The base class reads its fields first, then these three in write order; a mismatch shifts
     * every later read.
     */
    protected ClassificationAsset(Parcel in) {
        super(in);
        name = in.readString();
        display_name = in.readString();
        preferred_purchase_order_id = in.readInt();
    }

    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // Removes the row whose id equals this asset's id.
        operations.add(ContentProviderOperation
                .newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withSelection("id=?", new String[]{String.valueOf(id)})
                .build());
        return operations;
    }

    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // Inserts without a prior delete.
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
        // All three fields go in; a null name or display name is put as a null value.
        ContentValues values = super.getContentValues();
        values.put("name", name);
        values.put("display_name", display_name);
        values.put("preferred_purchase_order_id", preferred_purchase_order_id);
        return values;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.Classifications.CONTENT_URI;
    }

    public String getDisplayName() {
        return display_name;
    }

    public String getName() {
        return name;
    }

    public int getPreferredPurchaseOrderId() {
        return preferred_purchase_order_id;
    }

    /**
     * super.writeToParcel must come first and the fields must follow in the order the Parcel
     * constructor reads them; a new field needs a write here and a read there at the same
     * position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(name);
        dest.writeString(display_name);
        dest.writeInt(preferred_purchase_order_id);
    }
}
