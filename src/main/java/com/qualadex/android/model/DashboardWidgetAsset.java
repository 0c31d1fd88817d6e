/*
 * Models a dashboard widget that is synced through the dashboard_widgets api path and stored under
 * the DashboardWidgets content uri. Its stored fields come in from a cursor by column name, go out
 * as ContentValues for a single insert operation, and also travel through a Parcel. Insert and
 * delete operations both target the sync-adapter form of the uri, and delete matches rows by id.
 * iconAttachmentUrl is kept apart from the table: only its setter fills it, and parcels carry it.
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
 * A widget of a dashboard. widget_type is one of {@link WidgetType}; config is the widget's own
 * settings as a JSON string, parsed by each widget into its Widget*Config class.
 */
@Api(path = "dashboard_widgets")
public class DashboardWidgetAsset extends BaseAsset {

    /**
     * Widget columns for the app dashboard queries, which join other tables.
     */
    public static final String[] PROJECTION = {
            "dashboard_widgets.id",
            "dashboard_widgets.name",
            "dashboard_widgets.widget_type",
            "dashboard_widgets.config",
            "dashboard_widgets.navigation_group_id",
            "dashboard_widgets.icon_attachment_id",
            "dashboard_widgets.question_id",
    };

    /**
     * Rebuilds widgets through the protected Parcel constructor, which reads the base fields first
     * and then the widget fields.
     */
    public static final Parcelable.Creator<DashboardWidgetAsset> CREATOR = new Parcelable.Creator<DashboardWidgetAsset>() {
        @Override
        public DashboardWidgetAsset createFromParcel(Parcel in) {
            return new DashboardWidgetAsset(in);
        }

        @Override
        public DashboardWidgetAsset[] newArray(int size) {
            return new DashboardWidgetAsset[size];
        }
    };

    @Expose
    private String name;

    @Expose
    private String widget_type;

    @Expose
    private String config;

    @Expose
    private int navigation_group_id;

    @Expose
    private int icon_attachment_id;

    @Expose
    private int question_id;

    private String iconAttachmentUrl;

    public DashboardWidgetAsset() {
        super();
    }

    /**
     * Builds one delete operation whose selection matches the row whose id column equals this
     * widget's id, with the id taken from the base class.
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

    /**
     * Builds one insert operation carrying the full getContentValues set, which holds the base
     * columns plus the six widget columns.
     */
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

    @Nullable
    public String getConfig() {
        return config;
    }

    /**
     * The base class values are collected first and the widget columns are added to them. An int
     * id that was never set is written as 0, not as NULL; for example, a widget built without a
     * question gets question_id 0.
     */
    @Override
    public ContentValues getContentValues() {
        ContentValues values = super.getContentValues();
        values.put("name", name);
        values.put("widget_type", widget_type);
        values.put("config", config);
        values.put("navigation_group_id", navigation_group_id);
        values.put("icon_attachment_id", icon_attachment_id);
        values.put("question_id", question_id);
        return values;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.DashboardWidgets.CONTENT_URI;
    }

    public int getIconAttachmentId() {
        return icon_attachment_id;
    }

    /**
     * Preview url of the icon attachment, set by the loader when that attachment exists.
     */
    @Nullable
    public String getIconAttachmentUrl() {
        return iconAttachmentUrl;
    }

    public String getName() {
        return name;
    }

    public int getNavigationGroupId() {
        return navigation_group_id;
    }

    /**
     * The onboarding question whose answers fill a recommended queue widget.
     */
    public int getQuestionId() {
        return question_id;
    }

    public String getWidgetType() {
        return widget_type;
    }

    public void setIconAttachmentUrl(@Nullable String iconAttachmentUrl) {
        this.iconAttachmentUrl = iconAttachmentUrl;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Shows only id, name and widget type, so config and the ids stay out of logs.
     */
    @Override
    @NonNull
    public String toString() {
        return "DashboardWidgetAsset{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", widget_type='" + widget_type + '\'' +
                '}';
    }

    /**
     * Base fields go first, then the six widget fields, then iconAttachmentUrl. The Parcel
     * constructor reads them back in exactly this order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(name);
        dest.writeString(widget_type);
        dest.writeString(config);
        dest.writeInt(navigation_group_id);
        dest.writeInt(icon_attachment_id);
        dest.writeInt(question_id);
        dest.writeString(iconAttachmentUrl);
    }

    /**
     * Base columns are read by super. Each widget column is then read only when present, and a
     * missing one keeps its default, null for strings and 0 for ints.
     */
    public DashboardWidgetAsset(@NonNull Cursor cursor) {
        super(cursor);

        int index = cursor.getColumnIndex("name");
        if (index != -1) {
            name = cursor.getString(index);
        }
        index = cursor.getColumnIndex("widget_type");
        if (index != -1) {
            widget_type = cursor.getString(index);
        }
        index = cursor.getColumnIndex("config");
        if (index != -1) {
            config = cursor.getString(index);
        }
        index = cursor.getColumnIndex("navigation_group_id");
        if (index != -1) {
            navigation_group_id = cursor.getInt(index);
        }
        index = cursor.getColumnIndex("icon_attachment_id");
        if (index != -1) {
            icon_attachment_id = cursor.getInt(index);
        }
        index = cursor.getColumnIndex("question_id");
        if (index != -1) {
            question_id = cursor.getInt(index);
        }
    }

    /**
     * Mirrors writeToParcel step by step. super(in) must run first because the base fields lead
     * the parcel.
     */
    protected DashboardWidgetAsset(Parcel in) {
        super(in);
        name = in.readString();
        widget_type = in.readString();
        config = in.readString();
        navigation_group_id = in.readInt();
        icon_attachment_id = in.readInt();
        question_id = in.readInt();
        iconAttachmentUrl = in.readString();
    }
}
