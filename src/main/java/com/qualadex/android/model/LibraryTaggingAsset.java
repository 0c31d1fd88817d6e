/*
 * Model for one library tagging row, holding a tag id, a sort position and a parent id on top of
 * the base asset fields. The Gson-exposed fields are stored through a content provider URI,
 * written to and read from a Parcel, and rebuilt from a Cursor. The Parcel constructor and
 * writeToParcel must keep the same field order.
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
import com.qualadex.android.annotation.AssetType;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;
import java.util.Objects;

@AssetType(type = "Library")
@Api(path = "library_taggings", deltas = false)
public class LibraryTaggingAsset extends BaseAsset
{
    /**
     * Rebuilds instances through the Parcel constructor, which reads the base fields first.
     */
    public static final Parcelable.Creator<LibraryTaggingAsset> CREATOR = new Parcelable.Creator<LibraryTaggingAsset>()
    {
        @Override
        public LibraryTaggingAsset createFromParcel(Parcel source)
        {
            return new LibraryTaggingAsset(source);
        }

        @Override
        public LibraryTaggingAsset[] newArray(int size)
        {
            return new LibraryTaggingAsset[size];
        }
    };

    /**
     * The field is named order, but it is stored and read under the column name sort_order.
     */
    @Expose public int    tag_id;
    @Expose public int    order;
    @Expose public int    parent_id;

    public LibraryTaggingAsset()
    {
        super();
    }

    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations()
    {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // Deletes by id alone, through the sync-adapter form of the URI.
        operations.add(ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withSelection("id=?", new String[]{String.valueOf(id)})
                .build());

        return operations;
    }

    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations()
    {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // A single insert that carries the base columns plus tag_id, sort_order and parent_id.
        operations.add(ContentProviderOperation.newInsert(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withValues(getContentValues())
                .build());

        return operations;
    }

    @Override
    public int describeContents()
    {
        // Returns no content flags, as the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }
        // The base-class fields must match before the three tagging fields are compared.
        if (!super.equals(o))
        {
            return false;
        }
        LibraryTaggingAsset that = (LibraryTaggingAsset)o;
        return tag_id == that.tag_id &&
               order == that.order &&
               parent_id == that.parent_id;
    }

    @Override
    public ContentValues getContentValues()
    {
        ContentValues values = super.getContentValues();
        values.put("tag_id", tag_id);
        values.put("sort_order", order);
        values.put("parent_id", parent_id);

        return values;
    }

    public int getOrder()
    {
        return order;
    }

    public int getParentId()
    {
        return parent_id;
    }

    @Override
    public Uri getDatabaseUri()
    {
        return DatabaseContract.LibraryTaggings.CONTENT_URI;
    }

    public int getTagId()
    {
        return tag_id;
    }

    @Override
    public int hashCode()
    {
        // Hashes the same fields that equals compares, so equal objects get equal hashes.
        return Objects.hash(super.hashCode(), tag_id, order, parent_id);
    }

    public void setOrder(int order)
    {
        this.order = order;
    }

    public void setParentId(int parent_id)
    {
        this.parent_id = parent_id;
    }

    public void setTagId(int tag_id)
    {
        this.tag_id = tag_id;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // The base fields are written first, then tag_id, order and parent_id. The Parcel
        // constructor must read them back in exactly this order.
        super.writeToParcel(dest, flags);
        dest.writeInt(this.tag_id);
        dest.writeInt(this.order);
        dest.writeInt(this.parent_id);
    }

    public LibraryTaggingAsset(Cursor cursor)
    {
        super(cursor);

        // Uses table-qualified column names, which fit a joined query. Any column the cursor lacks
        // returns -1 and leaves its field at 0.
        int columnIndex = cursor.getColumnIndex("library_taggings.tag_id");
        if (columnIndex != -1){
            tag_id = cursor.getInt(columnIndex);
        }

        columnIndex = cursor.getColumnIndex("library_taggings.sort_order");
        if (columnIndex != -1){
            order = cursor.getInt(columnIndex);
        }

        columnIndex = cursor.getColumnIndex("library_taggings.parent_id");
        if (columnIndex != -1){
            parent_id = cursor.getInt(columnIndex);
        }
    }

    /**
     * Reads in the order writeToParcel writes: base fields, then tag_id, order and parent_id.
     */
    public LibraryTaggingAsset(Parcel in)
    {
        super(in);
        this.tag_id = in.readInt();
        this.order = in.readInt();
        this.parent_id = in.readInt();
    }
}
