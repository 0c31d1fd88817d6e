/*
 * Describes one row linking an asset, given by an id and a type string, to a category, with a sort
 * position, a visibility flag and two timestamps. Besides its Gson-exposed JSON form, it converts
 * to and from a content-provider row and an Android Parcel. It also builds the
 * ContentProviderOperation lists used to insert or delete its row. Each conversion handles the
 * base class's data first, and the Parcel read order must mirror writeToParcel.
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
import java.util.Objects;

@Api(path = "product_associations", limit = 5000)
public class ProductAssociation extends BaseAsset {
    @Expose
    private int category_id;
    @Expose
    private int asset_id;
    @Expose
    private String asset_type;
    /**
     * Stored under the column "sort_order" rather than "order"; getContentValues and the Cursor
     * constructor both use that name, so they must change together.
     */
    @Expose
    private int order;
    @Expose
    private boolean visibility;
    @Expose
    private long created_at;
    @Expose
    private long updated_at;

    public ProductAssociation() {
    }

    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        ContentProviderOperation.Builder operation = ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withSelection("id=?", new String[]{String.valueOf(id)});
        operations.add(operation.build());

        return operations;
    }

    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        ContentProviderOperation.Builder operation = ContentProviderOperation.newInsert(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withValues(getContentValues());
        operations.add(operation.build());

        return operations;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }
        ProductAssociation that = (ProductAssociation) o;
        return category_id == that.category_id
                && asset_id == that.asset_id
                && order == that.order
                && visibility == that.visibility
                && created_at == that.created_at
                && updated_at == that.updated_at
                && Objects.equals(asset_type, that.asset_type);
    }

    public int getAssetId() {
        return asset_id;
    }

    public String getAssetType() {
        return asset_type;
    }

    public int getCategoryId() {
        return category_id;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues contentValues = super.getContentValues();
        contentValues.put("category_id", category_id);
        contentValues.put("asset_id", asset_id);
        contentValues.put("asset_type", asset_type);
        contentValues.put("sort_order", order);
        // visibility goes in as a Boolean; the Cursor constructor reads it back with getInt and
        // treats only 1 as true.
        contentValues.put("visibility", visibility);
        contentValues.put("created_at", created_at);
        contentValues.put("updated_at", updated_at);
        return contentValues;
    }

    public long getCreatedAt() {
        return created_at;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.ProductAssociations.CONTENT_URI;
    }

    public int getOrder() {
        return order;
    }

    public long getUpdatedAt() {
        return updated_at;
    }

    public boolean getVisibility() {
        return visibility;
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), category_id, asset_id, asset_type, order, visibility, created_at, updated_at);
    }

    public void setAssetId(int asset_id) {
        this.asset_id = asset_id;
    }

    public void setAssetType(String asset_type) {
        this.asset_type = asset_type;
    }

    public void setCategoryId(int category_id) {
        this.category_id = category_id;
    }

    public void setCreatedAt(long created_at) {
        this.created_at = created_at;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setUpdatedAt(long updated_at) {
        this.updated_at = updated_at;
    }

    public void setVisibility(boolean visibility) {
        this.visibility = visibility;
    }

    //region Parcelable implementation

    public ProductAssociation(Parcel in) {
        // Mirrors writeToParcel exactly: base data, two ints, a string, an int, the visibility int
        // (1 for true, 0 for false), then two longs; any change must be made on both sides.
        super(in);
        category_id = in.readInt();
        asset_id = in.readInt();
        asset_type = in.readString();
        order = in.readInt();
        visibility = in.readInt() == 1;
        created_at = in.readLong();
        updated_at = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(category_id);
        dest.writeInt(asset_id);
        dest.writeString(asset_type);
        dest.writeInt(order);
        dest.writeInt(visibility ? 1 : 0);
        dest.writeLong(created_at);
        dest.writeLong(updated_at);
    }

    public static final Parcelable.Creator<ProductAssociation> CREATOR = new Parcelable.Creator<ProductAssociation>() {
        @Override
        public ProductAssociation createFromParcel(Parcel in) {
            return new ProductAssociation(in);
        }

        @Override
        public ProductAssociation[] newArray(int size) {
            return new ProductAssociation[size];
        }
    };

    //endregion

    public ProductAssociation(Cursor cursor) {
        super(cursor);
        // Each column is read only when the cursor has it, since getColumnIndex returns -1
        // otherwise, so a partial projection leaves missing fields at 0, false or null.
        int index = -1;
        if ((index = cursor.getColumnIndex("category_id")) != -1) {
            category_id = cursor.getInt(index);
        }
        if ((index = cursor.getColumnIndex("asset_id")) != -1) {
            asset_id = cursor.getInt(index);
        }
        if ((index = cursor.getColumnIndex("asset_type")) != -1) {
            asset_type = cursor.getString(index);
        }
        if ((index = cursor.getColumnIndex("sort_order")) != -1) {
            order = cursor.getInt(index);
        }
        if ((index = cursor.getColumnIndex("visibility")) != -1) {
            visibility = cursor.getInt(index) == 1;
        }
        if ((index = cursor.getColumnIndex("created_at")) != -1) {
            created_at = cursor.getLong(index);
        }
        if ((index = cursor.getColumnIndex("updated_at")) != -1) {
            updated_at = cursor.getLong(index);
        }
    }
}
