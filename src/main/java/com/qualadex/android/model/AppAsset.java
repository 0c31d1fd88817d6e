/*
 * Maps the app settings row between three forms: the cursor constructor reads columns by name,
 * getContentValues writes the stored columns back, and the Parcel constructor and writeToParcel
 * copy every scalar field in one fixed order. The sync builds it from JSON and turns it into a
 * batch through createInsertDatabaseOperations, which also rewrites the cross_sells table. The
 * purchase order type name and theme CSS come only from the joined columns in PROJECTION, and the
 * trial period is set by its setter or a parcel, so none of those three is written to the
 * database.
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
 * This app's settings row: product name and support address, social links, purchase model,
 * theme and forced reset time, plus the cross-sold apps (kept in their own table).
 */
@Api(path = "app")
public class AppAsset extends BaseAsset {

    /**
     * These names are both the aliases in PROJECTION and the keys the cursor constructor looks up,
     * so changing one side alone leaves the matching field null.
     */
    private static final String PURCHASE_ORDER_TYPE_NAME = "purchase_order_type_name";
    private static final String THEME_CONTENT_CSS = "theme_content_css";

    /**
     * For the app uri, which joins themes and purchase_order_types; the last two columns come
     * only from those tables.
     */
    public static final String[] PROJECTION = {
            "app.id",
            "app.product_name",
            "app.product_email",
            "app.facebook_link",
            "app.twitter_link",
            "app.purchase_order_type_id",
            "app.theme_id",
            "app.last_forced_mobile_data_reset_at",
            "purchase_order_types.name AS " + PURCHASE_ORDER_TYPE_NAME,
            "themes.content_css AS " + THEME_CONTENT_CSS
    };

    /**
     * Rebuilds through the Parcel constructor, which reads the fields in the order writeToParcel
     * wrote them.
     */
    public static final Parcelable.Creator<AppAsset> CREATOR = new Parcelable.Creator<AppAsset>() {
        public AppAsset createFromParcel(Parcel in) {
            return new AppAsset(in);
        }

        public AppAsset[] newArray(int size) {
            return new AppAsset[size];
        }
    };

    @Expose
    private String product_name;

    @Expose
    private String product_email;

    @Expose
    private String facebook_link;

    @Expose
    private String twitter_link;

    @Expose
    private int purchase_order_type_id;

    @Expose
    private int theme_id;

    @Expose
    private long last_forced_mobile_data_reset_at;

    /**
     * Filled from JSON only; a cursor-built asset leaves it empty (see AssetHelper.loadCrossSellAssets).
     */
    @Expose
    private ArrayList<CrossSellAsset> cross_sells = new ArrayList<>();

    private String purchaseOrderTypeName;
    private String themeContentCss;

    /**
     * Longest free trial in days among the app's subscriptions, set at start from Play Billing;
     * never stored.
     */
    private int subscriptionTrialPeriod;

    public AppAsset() {
        super();
    }

    /**
     * getColumnIndex returns -1 for a column the query did not select, so each field is set only
     * when present; a query without PROJECTION's aliases leaves the type name and CSS null, and
     * missing numeric columns leave their fields at 0.
     */
    public AppAsset(Cursor cursor) {
        super(cursor);
        int column = cursor.getColumnIndex("product_name");
        if (column != -1) product_name = cursor.getString(column);
        column = cursor.getColumnIndex("product_email");
        if (column != -1) product_email = cursor.getString(column);
        column = cursor.getColumnIndex("facebook_link");
        if (column != -1) facebook_link = cursor.getString(column);
        column = cursor.getColumnIndex("twitter_link");
        if (column != -1) twitter_link = cursor.getString(column);
        column = cursor.getColumnIndex("purchase_order_type_id");
        if (column != -1) purchase_order_type_id = cursor.getInt(column);
        column = cursor.getColumnIndex("theme_id");
        if (column != -1) theme_id = cursor.getInt(column);
        column = cursor.getColumnIndex("last_forced_mobile_data_reset_at");
        if (column != -1) last_forced_mobile_data_reset_at = cursor.getLong(column);
        column = cursor.getColumnIndex(PURCHASE_ORDER_TYPE_NAME);
        if (column != -1) purchaseOrderTypeName = cursor.getString(column);
        column = cursor.getColumnIndex(THEME_CONTENT_CSS);
        if (column != -1) themeContentCss = cursor.getString(column);
    }

    /**
     * Reads in exactly the order writeToParcel writes: the base fields first, then the ten fields
     * here, so a change to one order must be matched in the other. cross_sells is not in the
     * parcel, so a rebuilt copy starts with an empty list.
     */
    protected AppAsset(Parcel in) {
        super(in);
        product_name = in.readString();
        product_email = in.readString();
        facebook_link = in.readString();
        twitter_link = in.readString();
        purchase_order_type_id = in.readInt();
        theme_id = in.readInt();
        last_forced_mobile_data_reset_at = in.readLong();
        purchaseOrderTypeName = in.readString();
        themeContentCss = in.readString();
        subscriptionTrialPeriod = in.readInt();
    }

    /**
     * Removes only the app row matching the inherited id; the cross_sells rows stay as they are.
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
     * Inserts the app row and replaces the whole cross_sells table with this asset's list.
     */
    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        // The batch is applied in sequence, so the unfiltered delete clears every cross-sell row
        // before this asset's entries are inserted. With three cross-sells the batch holds five
        // operations: the app insert, the delete and three inserts; an empty list leaves the table
        // empty.
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        operations.add(ContentProviderOperation
                .newInsert(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withValues(getContentValues())
                .build());
        Uri uri = DatabaseContractHelper.setUriAsCalledFromSyncAdapter(DatabaseContract.CrossSells.CONTENT_URI);
        operations.add(ContentProviderOperation.newDelete(uri).build());
        for (CrossSellAsset crossSell : cross_sells) {
            operations.add(ContentProviderOperation.newInsert(uri).withValues(crossSell.getContentValues()).build());
        }
        return operations;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public ContentValues getContentValues() {
        // Starts from the base class values, then adds the seven stored app columns; the joined
        // name, CSS and trial period are not included.
        ContentValues values = super.getContentValues();
        values.put("product_name", product_name);
        values.put("product_email", product_email);
        values.put("facebook_link", facebook_link);
        values.put("twitter_link", twitter_link);
        values.put("purchase_order_type_id", purchase_order_type_id);
        values.put("theme_id", theme_id);
        values.put("last_forced_mobile_data_reset_at", last_forced_mobile_data_reset_at);
        return values;
    }

    /**
     * Returns the field itself, not a copy, so changes a caller makes to the list go into the next
     * insert batch.
     */
    public ArrayList<CrossSellAsset> getCrossSells() {
        return cross_sells;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.App.CONTENT_URI;
    }

    public String getFacebookLink() {
        return facebook_link;
    }

    public long getLastForcedMobileDataResetAt() {
        return last_forced_mobile_data_reset_at;
    }

    public String getProductEmail() {
        return product_email;
    }

    public String getProductName() {
        return product_name;
    }

    /**
     * The name of the app's purchase order type, such as "Subscription" or "Tiered Pricing"; null
     * when the asset was not read through {@link #PROJECTION}.
     */
    public String getPurchaseOrderTypeName() {
        return purchaseOrderTypeName;
    }

    /**
     * 0 until setSubscriptionTrialPeriod is called, unless the asset was restored from a parcel.
     */
    public int getSubscriptionTrialPeriod() {
        return subscriptionTrialPeriod;
    }

    /**
     * Null when the asset was not read with the themes join in PROJECTION.
     */
    public String getThemeContentCss() {
        return themeContentCss;
    }

    public int getThemeId() {
        return theme_id;
    }

    public String getTwitterLink() {
        return twitter_link;
    }

    public void setSubscriptionTrialPeriod(int subscriptionTrialPeriod) {
        this.subscriptionTrialPeriod = subscriptionTrialPeriod;
    }

    /**
     * Writes the base fields first, then these ten in the order the Parcel constructor reads them.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(product_name);
        dest.writeString(product_email);
        dest.writeString(facebook_link);
        dest.writeString(twitter_link);
        dest.writeInt(purchase_order_type_id);
        dest.writeInt(theme_id);
        dest.writeLong(last_forced_mobile_data_reset_at);
        dest.writeString(purchaseOrderTypeName);
        dest.writeString(themeContentCss);
        dest.writeInt(subscriptionTrialPeriod);
    }
}
