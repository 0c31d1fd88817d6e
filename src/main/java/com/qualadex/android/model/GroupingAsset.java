/*
 * Holds one grouping of study content and moves it between a Cursor row, ContentValues, a Parcel
 * and Gson. The persistent fields (name, grouping_type, created_at, updated_at and
 * completion_time) are the ones stored, parcelled, compared in equals and hashed. The extra fields
 * (state, asset association button text and order, and category_id) come from joined query columns
 * or setters and go no further. Insert and delete build single ContentProviderOperations on the
 * groupings URI, marked as called from the sync adapter. As a card it always reports the same icon
 * and the label "ics".
 */
package com.qualadex.android.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.qualadex.android.R;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.annotation.AssetType;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;
import java.util.Objects;

/**
 * A {@link GroupingAsset} represents a grouping of study content.
 *
 * Internally known as a "Grouping".
 *
 */
@Api(path = "groupings")
@AssetType(type = "Grouping")
public class GroupingAsset extends BaseAsset implements AssetAssociable, CardState {

    /**
     * Alias given to categories.id in PROJECTION_CATEGORIES and looked up by the Cursor
     * constructor.
     */
    private static final String CATEGORY_ID = "category_id";

    /**
     * The index comments record column positions, but the Cursor constructor looks columns up by
     * name, so the aliases are what must match.
     */
    public static final String[] PROJECTION_CATEGORIES = {
            /*  0 */ DatabaseContractHelper.formatQueryDistinctParameter("groupings.id"),
            /*  1 */ "groupings.name",
            /*  2 */ "groupings.grouping_type",
            /*  3 */ "categories.id AS " + CATEGORY_ID
    };
    /**
     * The button-text alias matches the name the Cursor constructor reads; the association order
     * is not part of this projection and is set only through its setter.
     */
    public static final String[] PROJECTION_ASSET_ASSOCIATION = {
            /*  0 */ DatabaseContractHelper.formatQueryDistinctParameter("groupings.id"),
            /*  1 */ "asset_associations.button_text AS asset_association_button_text"
    };

    public static final Parcelable.Creator<GroupingAsset> CREATOR = new Parcelable.Creator<GroupingAsset>() {
        @Override
        public GroupingAsset createFromParcel(Parcel in) {
            return new GroupingAsset(in);
        }

        @Override
        public GroupingAsset[] newArray(int size) {
            return new GroupingAsset[size];
        }
    };

    @Expose
    private String name;
    @Expose
    private String grouping_type;
    @Expose
    private long created_at;
    @Expose
    private long updated_at;
    @Expose
    private int completion_time;

    // Extra data for ease.
    private int state = 0;
    private String asset_association_button_text;
    private int asset_association_order;
    private int category_id;

    public GroupingAsset() {
    }

    /**
     * Reads in the order writeToParcel writes, after BaseAsset's fields; the extra fields are not
     * parcelled and come back as 0 or null.
     */
    protected GroupingAsset(Parcel in) {
        super(in);

        name = in.readString();
        grouping_type = in.readString();
        created_at = in.readLong();
        updated_at = in.readLong();
        completion_time = in.readInt();
    }

    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        // Groupings.
        Uri uri = getDatabaseUri();
        operations.add(ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(uri))
                .withSelection(
                        "id=?",
                        new String[] {
                                String.valueOf(getId())
                        })
                .build());

        return operations;
    }

    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        Uri uri = getDatabaseUri();
        // A single insert whose values are exactly getContentValues(), so the extra fields never
        // reach the groupings table.
        operations.add(ContentProviderOperation.newInsert(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(uri))
                .withValues(getContentValues())
                .build());

        return operations;
    }


    /**
     * Returns 0; the value is a bitmask hint to Parcel and this asset holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @SuppressWarnings("SimplifiableIfStatement")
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

        GroupingAsset that = (GroupingAsset) o;
        return created_at == that.created_at
                && updated_at == that.updated_at
                && Objects.equals(name, that.name)
                && Objects.equals(grouping_type, that.grouping_type)
                && completion_time == that.completion_time;

    }

    @Override
    public String getAssetAssociationAssetAContext() {
        // Always null for a grouping, as is the display type below.
        return null;
    }

    @Override
    public String getAssetAssociationButtonText() {
        return asset_association_button_text;
    }

    @Override
    public String getAssetAssociationDisplayType() {
        return null;
    }

    @Override
    public int getAssetAssociationOrder() {
        return asset_association_order;
    }

    @Override
    public int getAssetId() {
        // The association's asset id is simply this grouping's own id.
        return getId();
    }

    public int getCategoryId() {
        return category_id;
    }

    @Override
    public int getIcon() {
        return R.drawable.ic_deck_ics;
    }

    @Override
    public String getCardLabel() {
        return "ics";
    }

    @Override
    public int getCompletionTime() {
        return completion_time;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = super.getContentValues();
        values.put("name", name);
        values.put("grouping_type", grouping_type);
        values.put("created_at", created_at);
        values.put("updated_at", updated_at);
        values.put("completion_time", completion_time);
        return values;
    }

    public long getCreatedAt() {
        return created_at;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.Groupings.CONTENT_URI;
    }

    public String getGroupingType() {
        return grouping_type;
    }

    public String getName() {
        return name;
    }

    @Override
    public int getState() {
        return state;
    }

    public long getUpdatedAt() {
        return updated_at;
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(),
                name,
                grouping_type,
                created_at,
                updated_at,
                completion_time);
    }

    @Override
    public void setAssetAssociationButtonText(String assetAssociationButtonText) {
        this.asset_association_button_text = assetAssociationButtonText;
    }

    @Override
    public void setAssetAssociationOrder(int assetAssociationOrder) {
        this.asset_association_order = assetAssociationOrder;
    }

    public void setCategoryId(int category_id) {
        this.category_id = category_id;
    }

    public void setCompletionTime(int completion_time) {
        this.completion_time = completion_time;
    }

    public void setCreatedAt(long created_at) {
        this.created_at = created_at;
    }

    public void setGroupingType(String grouping_type) {
        this.grouping_type = grouping_type;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public void setState(int state) {
        this.state = state;
    }

    public void setUpdatedAt(long updated_at) {
        this.updated_at = updated_at;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeString(name);
        dest.writeString(grouping_type);
        dest.writeLong(created_at);
        dest.writeLong(updated_at);
        dest.writeInt(completion_time);
    }

    /**
     * Each column is optional and is read only when present. asset_association_order is never read
     * here and stays 0 unless set.
     */
    public GroupingAsset(Cursor cursor) {
        super(cursor);

        int index = cursor.getColumnIndex("name");
        if (index != -1) {
            this.name = cursor.getString(index);
        }

        index = cursor.getColumnIndex("grouping_type");
        if (index != -1) {
            this.grouping_type = cursor.getString(index);
        }

        index = cursor.getColumnIndex("created_at");
        if (index != -1) {
            this.created_at = cursor.getLong(index);
        }

        index = cursor.getColumnIndex("updated_at");
        if (index != -1) {
            this.updated_at = cursor.getLong(index);
        }

        index = cursor.getColumnIndex("completion_time");
        if (index != -1) {
            this.completion_time = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("asset_association_button_text");
        if (index != -1) {
            this.asset_association_button_text = cursor.getString(index);
        }

        // category_id is filled only when the cursor has a column named category_id, as the alias
        // in PROJECTION_CATEGORIES provides; otherwise it stays 0.
        index = cursor.getColumnIndex(CATEGORY_ID);
        if (index != -1) {
            category_id = cursor.getInt(index);
        }
    }
}
