/*
 * Holds one product setting value as raw text keyed by its type id, and moves it between JSON, the
 * product vars table, ContentProviderOperations and a Parcel. The Cursor constructor and
 * getContentValues use the same two column names on top of the base ones. The Parcel constructor
 * reads the two fields after the base class, in writeToParcel's order. Parsing the text is left to
 * whoever calls getValue.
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
 * The value of one product setting ({@link ProductVarTypeAsset}), kept as text; callers parse it
 * as a string, boolean, number or JSON.
 */
@Api(path = "product_vars")
public class ProductVarAsset extends BaseAsset {

    /**
     * Qualified so it also works on the product_var_types join, where both tables have an id.
     */
    public static final String[] PROJECTION = {
            "product_vars.id",
            "product_vars.product_var_type_id",
            "product_vars.value"
    };

    /**
     * Rebuilds values from a Parcel through the protected Parcel constructor.
     */
    public static final Parcelable.Creator<ProductVarAsset> CREATOR = new Parcelable.Creator<ProductVarAsset>() {
        public ProductVarAsset createFromParcel(Parcel in) {
            return new ProductVarAsset(in);
        }

        public ProductVarAsset[] newArray(int size) {
            return new ProductVarAsset[size];
        }
    };

    @Expose
    private int product_var_type_id;

    @Expose
    private String value;

    public ProductVarAsset() {
        super();
    }

    public ProductVarAsset(Cursor cursor) {
        super(cursor);
        // A missing column leaves the type id at 0 or the value null. For example, a projection
        // without value yields a var whose getValue returns null.
        int column = cursor.getColumnIndex("product_var_type_id");
        if (column != -1) product_var_type_id = cursor.getInt(column);
        column = cursor.getColumnIndex("value");
        if (column != -1) value = cursor.getString(column);
    }

    protected ProductVarAsset(Parcel in) {
        super(in);
        product_var_type_id = in.readInt();
        value = in.readString();
    }

    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // Deletes by server id on the sync-adapter URI, returned as a one-item list so callers can
        // batch it.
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
        ContentValues values = super.getContentValues();
        // Both keys must match the names the Cursor constructor looks up.
        values.put("product_var_type_id", product_var_type_id);
        values.put("value", value);
        return values;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.ProductVars.CONTENT_URI;
    }

    public String getValue() {
        return value;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Must stay in the order the Parcel constructor reads: the type id first, then the value.
        dest.writeInt(product_var_type_id);
        dest.writeString(value);
    }
}
