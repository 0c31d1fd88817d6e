/*
 * Models one row linking a dashboard widget to a deck, with a sort position, and moves it between
 * Gson-exposed fields, the dashboard_widgets_decks table, Cursor rows and Parcels.
 * getContentValues builds the row for the single insert operation, and the delete operation
 * matches on the inherited id alone. The Cursor constructor reads back what getContentValues
 * writes. The Parcel constructor reads back what writeToParcel writes, so a field added to one
 * side must be added to its partner at the same position.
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

@Api(path = "dashboard_widgets_decks")
public class DashboardWidgetsDeckAsset extends BaseAsset {

    /**
     * Columns for queries whose rows are read by the Cursor constructor; the id goes through
     * formatQueryDistinctParameter, while the other three are plain qualified names.
     */
    public static final String[] PROJECTION = new String[]{
            // dashboard_widgets_decks columns
            DatabaseContractHelper.formatQueryDistinctParameter("dashboard_widgets_decks.id"),
            "dashboard_widgets_decks.dashboard_widget_id",
            "dashboard_widgets_decks.deck_id",
            "dashboard_widgets_decks.sort_order",
    };

    public static final Parcelable.Creator<DashboardWidgetsDeckAsset> CREATOR = new Parcelable.Creator<DashboardWidgetsDeckAsset>() {
        public DashboardWidgetsDeckAsset createFromParcel(Parcel in) {
            return new DashboardWidgetsDeckAsset(in);
        }

        public DashboardWidgetsDeckAsset[] newArray(int size) {
            return new DashboardWidgetsDeckAsset[size];
        }
    };

    @Expose
    private int dashboard_widget_id;

    @Expose
    private int deck_id;

    /**
     * Kept in the field order but stored under the column name sort_order, both in
     * getContentValues and in the Cursor constructor, so the three places must change together.
     */
    @Expose
    private int order;

    public DashboardWidgetsDeckAsset() {
        super();
    }

    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        // A single delete selected by the inherited id; no other table is touched when this link
        // is removed.
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        operations.add(ContentProviderOperation
                .newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withSelection("id=?", new String[]{String.valueOf(id)})
                .build());
        return operations;
    }

    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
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
    public boolean equals(Object other) {
        if (this == other) return true;
        if (other == null || getClass() != other.getClass()) return false;
        if (!super.equals(other)) return false;
        DashboardWidgetsDeckAsset that = (DashboardWidgetsDeckAsset) other;
        // Requires super.equals to hold first, then all three link fields; hashCode mixes the same
        // fields, so equal objects hash alike.
        return dashboard_widget_id == that.dashboard_widget_id &&
                deck_id == that.deck_id &&
                order == that.order;
    }

    @Override
    public ContentValues getContentValues() {
        // Starts from the base class values and adds the three link columns under the same names
        // the Cursor constructor looks up.
        ContentValues values = super.getContentValues();
        values.put("dashboard_widget_id", dashboard_widget_id);
        values.put("deck_id", deck_id);
        values.put("sort_order", order);
        return values;
    }

    public int getDashboardWidgetId() {
        return dashboard_widget_id;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.DashboardWidgetsDecks.CONTENT_URI;
    }

    public int getDeckId() {
        return deck_id;
    }

    public int getOrder() {
        return order;
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), dashboard_widget_id, deck_id, order);
    }

    public void setDashboardWidgetId(int dashboard_widget_id) {
        this.dashboard_widget_id = dashboard_widget_id;
    }

    public void setDeckId(int deck_id) {
        this.deck_id = deck_id;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base fields come first and the three ints follow in a fixed order; the Parcel
        // constructor reads them back in exactly this order, so reordering either side shifts
        // every value.
        super.writeToParcel(dest, flags);
        dest.writeInt(dashboard_widget_id);
        dest.writeInt(deck_id);
        dest.writeInt(order);
    }

    /**
     * Cursor constructor.
     *
     * @param cursor The Cursor created from {@link DashboardWidgetsDeckAsset#PROJECTION}.
     */
    public DashboardWidgetsDeckAsset(Cursor cursor) {
        super(cursor);

        // getColumnIndex returns -1 when the cursor lacks the column, so a partial projection
        // leaves that field at 0 instead of failing.
        int column = cursor.getColumnIndex("dashboard_widget_id");
        if (column != -1) {
            dashboard_widget_id = cursor.getInt(column);
        }

        column = cursor.getColumnIndex("deck_id");
        if (column != -1) {
            deck_id = cursor.getInt(column);
        }

        column = cursor.getColumnIndex("sort_order");
        if (column != -1) {
            order = cursor.getInt(column);
        }
    }

    /**
     * Parcel constructor.
     *
     * @param in The Parcel to be read by this constructor.
     */
    public DashboardWidgetsDeckAsset(Parcel in) {
        super(in);

        // Reads only after super(in) has consumed the base fields, matching the write order in
        // writeToParcel.
        dashboard_widget_id = in.readInt();
        deck_id = in.readInt();
        order = in.readInt();
    }
}
