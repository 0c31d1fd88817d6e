/*
 * Maps a dashboard row between JSON, cursor, parcel and content values, and turns it into batches
 * that keep its widget rows in step with it. The widget list arrives only through JSON; besides
 * the base fields, the cursor and parcel forms carry just platform, user classification and the
 * purchase flag, so a dashboard read back from the database or a parcel has an empty widget list.
 * Both batches reach the widget rows through a URI and a selection built from the inherited id.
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
 * A dashboard of widgets for one platform and user classification. Its widget list is stored in
 * app_dashboards_dashboard_widgets, replaced whenever the dashboard is synced.
 */
@Api(path = "app_dashboards")
public class AppDashboardAsset extends BaseAsset {

    /**
     * Rebuilds through the Parcel constructor, which reads back what writeToParcel wrote.
     */
    public static final Parcelable.Creator<AppDashboardAsset> CREATOR = new Parcelable.Creator<AppDashboardAsset>() {
        public AppDashboardAsset createFromParcel(Parcel in) {
            return new AppDashboardAsset(in);
        }

        public AppDashboardAsset[] newArray(int size) {
            return new AppDashboardAsset[size];
        }
    };

    @Expose
    private String platform;

    @Expose
    private String user_classification;

    @Expose
    private boolean hidden_show_on_purchase;

    /**
     * Filled only from JSON; the insert batch writes one widget row per entry.
     */
    @Expose
    private ArrayList<DashboardWidgetEntry> dashboard_widgets = new ArrayList<>();

    /**
     * One widget on this dashboard; hidden widgets show only to previewers.
     */
    private static class DashboardWidgetEntry {
        @Expose
        private int dashboard_widget_id;

        @Expose
        private boolean hidden;

        @Expose
        private int sort_order;
    }

    public AppDashboardAsset() {
        super();
    }

    /**
     * hidden_show_on_purchase is stored as an integer and only 1 reads as true; any other value,
     * including 0, reads as false.
     */
    public AppDashboardAsset(Cursor cursor) {
        super(cursor);
        int column = cursor.getColumnIndex("platform");
        if (column != -1) platform = cursor.getString(column);
        column = cursor.getColumnIndex("user_classification");
        if (column != -1) user_classification = cursor.getString(column);
        column = cursor.getColumnIndex("hidden_show_on_purchase");
        if (column != -1) hidden_show_on_purchase = cursor.getInt(column) == 1;
    }

    /**
     * Reads in the order writeToParcel writes, with the flag carried as 1 or 0.
     */
    protected AppDashboardAsset(Parcel in) {
        super(in);
        platform = in.readString();
        user_classification = in.readString();
        hidden_show_on_purchase = in.readInt() == 1;
    }

    /**
     * Removes the dashboard row and its widget rows.
     */
    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        operations.add(ContentProviderOperation
                .newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withSelection("id=?", new String[]{String.valueOf(id)})
                .build());
        operations.add(createDeleteWidgetsOperation());
        return operations;
    }

    /**
     * Shared by both batches: deletes rows whose app_dashboard_id equals this dashboard's id, on
     * the widgets URI built from the same id.
     */
    private ContentProviderOperation createDeleteWidgetsOperation() {
        return ContentProviderOperation
                .newDelete(getWidgetsUri())
                .withSelection("app_dashboard_id=?", new String[]{String.valueOf(id)})
                .build();
    }

    /**
     * Inserts the dashboard row, then replaces its widget rows with the downloaded list.
     */
    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        // The widget delete comes before the inserts so a re-synced dashboard does not keep its
        // old widgets next to the new ones. For dashboard 7 with two widgets the batch is: insert
        // the dashboard, delete widget rows with app_dashboard_id 7, then two inserts, each
        // carrying 7 with its own widget id, hidden flag and sort order.
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        operations.add(ContentProviderOperation
                .newInsert(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withValues(getContentValues())
                .build());
        operations.add(createDeleteWidgetsOperation());
        Uri uri = getWidgetsUri();
        for (DashboardWidgetEntry entry : dashboard_widgets) {
            ContentValues values = new ContentValues();
            values.put("app_dashboard_id", id);
            values.put("dashboard_widget_id", entry.dashboard_widget_id);
            // The boolean is put as is; SQLite keeps it as 1 or 0, which is the form the cursor
            // constructor expects for the dashboard's own flag.
            values.put("hidden", entry.hidden);
            values.put("sort_order", entry.sort_order);
            operations.add(ContentProviderOperation.newInsert(uri).withValues(values).build());
        }
        return operations;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = super.getContentValues();
        values.put("platform", platform);
        values.put("user_classification", user_classification);
        values.put("hidden_show_on_purchase", hidden_show_on_purchase);
        return values;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.AppDashboards.CONTENT_URI;
    }

    /**
     * Built from id, so it must be called after the id is set, as both batch builders do.
     */
    private Uri getWidgetsUri() {
        return DatabaseContractHelper.setUriAsCalledFromSyncAdapter(DatabaseContract.AppDashboardsDashboardWidgets.buildAppDashboardUri(String.valueOf(id)));
    }

    /**
     * True when the dashboard is shown only to users who bought a purchase order that includes it.
     */
    public boolean getHiddenShowOnPurchase() {
        return hidden_show_on_purchase;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(platform);
        dest.writeString(user_classification);
        dest.writeInt(hidden_show_on_purchase ? 1 : 0);
    }
}
