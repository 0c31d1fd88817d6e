/*
 * Maps an association row between JSON, cursor, parcel and content values; the sync inserts or
 * deletes it as a single operation on the asset_associations URI. The JSON field order is stored
 * in the sort_order column, so the cursor constructor and getContentValues both use that column
 * name. The cursor constructor fills whatever columns a query selected, so rows read with
 * PROJECTION_SORT_GROUPINGS carry only ids and order, while PROJECTION_ASSETS_WITH_STATES adds
 * types, contexts, button text, display type and the user state.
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
 * Links asset A (in an optional context such as "question", "rationale", "content" or
 * "asset tray") to asset B, in sort order, with an optional button text and display type. state is
 * the user's view state ("viewed"), read only from the queries joining asset_association_states.
 */
@Api(path = "asset_associations")
public class AssetAssociation extends BaseAsset {

    /**
     * The association with its user state, for queries joining asset_association_states.
     */
    public static final String[] PROJECTION_ASSETS_WITH_STATES = {
            "asset_associations.id",
            "asset_associations.asset_a_id",
            "asset_associations.asset_a_type",
            "asset_associations.asset_a_context",
            "asset_associations.asset_b_id",
            "asset_associations.asset_b_type",
            "asset_associations.asset_b_context",
            "asset_associations.button_text",
            "asset_associations.display_type",
            "asset_associations.sort_order",
            "asset_association_states.state",
    };

    /**
     * The grouping (asset A) and order of each flashcard (asset B) in a grouping.
     */
    public static final String[] PROJECTION_SORT_GROUPINGS = {
            "asset_associations.id",
            "asset_associations.asset_a_id",
            "asset_associations.asset_b_id",
            "asset_associations.sort_order",
    };

    /**
     * Rebuilds an association through the Parcel constructor, which mirrors writeToParcel field
     * for field.
     */
    public static final Parcelable.Creator<AssetAssociation> CREATOR = new Parcelable.Creator<AssetAssociation>() {
        @Override
        public AssetAssociation createFromParcel(Parcel in) {
            return new AssetAssociation(in);
        }

        @Override
        public AssetAssociation[] newArray(int size) {
            return new AssetAssociation[size];
        }
    };

    @Expose
    private int asset_a_id;

    @Expose
    private String asset_a_type;

    @Expose
    private String asset_a_context;

    @Expose
    private int asset_b_id;

    @Expose
    private String asset_b_type;

    @Expose
    private String asset_b_context;

    @Expose
    private String button_text;

    @Expose
    private String display_type;

    /**
     * The JSON key is order, but the column is sort_order; getContentValues and the cursor
     * constructor translate between the two.
     */
    @Expose
    private int order;

    private String state;

    public AssetAssociation() {
        super();
    }

    /**
     * Removes the row matching the inherited id and nothing else.
     */
    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        operations.add(ContentProviderOperation
                .newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withSelection("id=?", new String[]{String.valueOf(id)})
                .build());
        return operations;
    }

    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        // Writes only the association row; the asset_association_states table is not touched.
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

    public int getAssetAId() {
        return asset_a_id;
    }

    public int getAssetBId() {
        return asset_b_id;
    }

    public String getAssetBType() {
        return asset_b_type;
    }

    /**
     * Null when the association has no button text or the query did not select the column.
     */
    @Nullable
    public String getButtonText() {
        return button_text;
    }

    @Override
    public ContentValues getContentValues() {
        // Starts from the base values and adds nine columns; state is left out.
        ContentValues values = super.getContentValues();
        values.put("asset_a_id", asset_a_id);
        values.put("asset_a_type", asset_a_type);
        values.put("asset_a_context", asset_a_context);
        values.put("asset_b_id", asset_b_id);
        values.put("asset_b_type", asset_b_type);
        values.put("asset_b_context", asset_b_context);
        values.put("button_text", button_text);
        values.put("display_type", display_type);
        values.put("sort_order", order);
        return values;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.AssetAssociations.CONTENT_URI;
    }

    public int getOrder() {
        return order;
    }

    /**
     * The user's state of this association ("viewed" or "unviewed"), or null when none.
     */
    @Nullable
    public String getState() {
        return state;
    }

    @Override
    @NonNull
    public String toString() {
        // Gives a readable summary instead of the JSON that Asset.toString produces, and leaves
        // out button text and display type. For asset_a_type "grouping" with id 5, no context,
        // asset_b_type "flashcard" with id 12, order 3 and no state loaded, the text holds
        // asset_a=grouping:5 (null), asset_b=flashcard:12, order=3, state='null'.
        return "AssetAssociation{" +
                "id=" + id +
                ", asset_a=" + asset_a_type + ":" + asset_a_id + " (" + asset_a_context + ")" +
                ", asset_b=" + asset_b_type + ":" + asset_b_id +
                ", order=" + order +
                ", state='" + state + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the base fields first, then these ten including state, matching the Parcel
        // constructor's read order.
        super.writeToParcel(dest, flags);
        dest.writeInt(asset_a_id);
        dest.writeString(asset_a_type);
        dest.writeString(asset_a_context);
        dest.writeInt(asset_b_id);
        dest.writeString(asset_b_type);
        dest.writeString(asset_b_context);
        dest.writeString(button_text);
        dest.writeString(display_type);
        dest.writeInt(order);
        dest.writeString(state);
    }

    /**
     * Cursor constructor; columns missing from the cursor keep their defaults.
     */
    public AssetAssociation(@NonNull Cursor cursor) {
        // With PROJECTION_SORT_GROUPINGS only asset_a_id, asset_b_id and order are set here; both
        // types, both contexts, button text, display type and state stay null.
        super(cursor);

        int index = cursor.getColumnIndex("asset_a_id");
        if (index != -1) {
            asset_a_id = cursor.getInt(index);
        }
        index = cursor.getColumnIndex("asset_a_type");
        if (index != -1) {
            asset_a_type = cursor.getString(index);
        }
        index = cursor.getColumnIndex("asset_a_context");
        if (index != -1) {
            asset_a_context = cursor.getString(index);
        }
        index = cursor.getColumnIndex("asset_b_id");
        if (index != -1) {
            asset_b_id = cursor.getInt(index);
        }
        index = cursor.getColumnIndex("asset_b_type");
        if (index != -1) {
            asset_b_type = cursor.getString(index);
        }
        index = cursor.getColumnIndex("asset_b_context");
        if (index != -1) {
            asset_b_context = cursor.getString(index);
        }
        index = cursor.getColumnIndex("button_text");
        if (index != -1) {
            button_text = cursor.getString(index);
        }
        index = cursor.getColumnIndex("display_type");
        if (index != -1) {
            display_type = cursor.getString(index);
        }
        index = cursor.getColumnIndex("sort_order");
        if (index != -1) {
            order = cursor.getInt(index);
        }
        // When the column is selected but holds null, getString gives null as well, so getState
        // cannot tell that case from an unselected column.
        index = cursor.getColumnIndex("state");
        if (index != -1) {
            state = cursor.getString(index);
        }
    }

    /**
     * Must read in the order writeToParcel writes, after the base fields; a new field has to go in
     * at the same position in both.
     */
    protected AssetAssociation(Parcel in) {
        super(in);
        asset_a_id = in.readInt();
        asset_a_type = in.readString();
        asset_a_context = in.readString();
        asset_b_id = in.readInt();
        asset_b_type = in.readString();
        asset_b_context = in.readString();
        button_text = in.readString();
        display_type = in.readString();
        order = in.readInt();
        state = in.readString();
    }
}
