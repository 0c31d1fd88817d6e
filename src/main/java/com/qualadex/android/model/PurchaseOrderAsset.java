/*
 * Holds one purchase order as it comes from the api and from the local database. It turns the
 * order into content-provider operations that write the purchase_orders row plus one
 * purchase_orders_features row per feature. Cursor rows are read column by column through
 * PROJECTION or its receipt join, and only the columns a cursor carries are applied. The receipt,
 * store details, intro-pricing flag and id arrays are never stored or read from a cursor; callers
 * set them through setters, and all of them except the store details survive parcelling. Static
 * one-column projections, each built by distinct, serve the queries for distinct ids or features.
 */
package com.qualadex.android.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.android.billingclient.api.SkuDetails;
import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import org.apache.commons.lang3.ArrayUtils;

import java.util.ArrayList;

/**
 * A product the user can own: a catalog plan, subscription, add-on or extension (its type name),
 * sold in the store under google_product_id. What it unlocks is synced separately (the
 * Purchasable* assets) except its features, which come with it. Whether the user owns it is only
 * decided by the provider's receipt queries; the receipt, store details and id arrays set here
 * are loaded or filled in for display.
 */
@Api(path = "purchase_orders")
public class PurchaseOrderAsset extends BaseAsset {
    /**
     * The type name comes from purchase_order_types under the alias purchase_order_type_name, the
     * name the Cursor constructor looks up, so any query using this projection must include that
     * table.
     */
    public static final String[] PROJECTION = new String[]{
            "purchase_orders.id",
            "purchase_orders.name",
            "purchase_orders.purchase_order_type_id",
            "purchase_order_types.name AS purchase_order_type_name",
            "purchase_orders.parent_id",
            "purchase_orders.user_classification",
            "purchase_orders.is_free",
            "purchase_orders.show_on_mobile",
            "purchase_orders.sort_order",
            "purchase_orders.google_product_id",
            "purchase_orders.upgrade_image_url",
            "purchase_orders.description_html",
            "purchase_orders.tagline_html",
            "purchase_orders.days_until_expiration",
            "purchase_orders.extend_banner_show_days",
            "purchase_orders.extend_banner_text_template",
            "purchase_orders.extend_banner_action_text",
            "purchase_orders.expired_banner_text_template",
            "purchase_orders.expired_banner_action_text",
    };

    /**
     * {@link #PROJECTION} with the user's receipt, for {@link PurchaseReceiptAsset#PurchaseReceiptAsset(Cursor)}.
     */
    public static final String[] PROJECTION_JOIN_RECEIPT = ArrayUtils.addAll(PROJECTION, PurchaseReceiptAsset.PROJECTION);

    // Single column projections of what the user's receipts unlock.
    public static final String[] PROJECTION_APP_DASHBOARD_ID_DISTINCT = distinct("purchase_orders_app_dashboards.app_dashboard_id");
    public static final String[] PROJECTION_ATTACHMENT_ID_DISTINCT = distinct("purchase_orders_attachments.attachment_id");
    public static final String[] PROJECTION_CATEGORY_ID_DISTINCT = distinct("purchase_orders_categories.category_id");
    public static final String[] PROJECTION_FEATURE_DISTINCT = distinct("purchase_orders_features.feature");
    public static final String[] PROJECTION_FLASHCARD_ID_DISTINCT = distinct("product_associations.asset_id");
    public static final String[] PROJECTION_LEARNING_MODULE_ID_DISTINCT = distinct("purchase_orders_learning_modules.learning_module_id");
    public static final String[] PROJECTION_NAVIGATION_ITEM_ID_DISTINCT = distinct("purchase_orders_navigation_items.navigation_item_id");
    public static final String[] PROJECTION_TOPIC_ID_DISTINCT = distinct("product_associations.asset_id");

    /**
     * Rebuilds orders through the protected Parcel constructor, whose read order mirrors
     * writeToParcel.
     */
    public static final Parcelable.Creator<PurchaseOrderAsset> CREATOR = new Parcelable.Creator<PurchaseOrderAsset>() {
        @Override
        public PurchaseOrderAsset createFromParcel(Parcel in) {
            return new PurchaseOrderAsset(in);
        }

        @Override
        public PurchaseOrderAsset[] newArray(int size) {
            return new PurchaseOrderAsset[size];
        }
    };

    @Expose
    private String name;

    @Expose
    private int purchase_order_type_id;

    @Expose
    private int parent_id;

    @Expose
    private String user_classification;

    /**
     * Stored through ContentValues as a boolean and read back as true only when the column holds
     * 1.
     */
    @Expose
    private boolean is_free;

    @Expose
    private boolean show_on_mobile;

    @Expose
    private int sort_order;

    @Expose
    private String google_product_id;

    @Expose
    private String upgrade_image_url;

    @Expose
    private String description_html;

    @Expose
    private String tagline_html;

    @Expose
    private int days_until_expiration;

    @Expose
    private int extend_banner_show_days;

    @Expose
    private String extend_banner_text_template;

    @Expose
    private String extend_banner_action_text;

    @Expose
    private String expired_banner_text_template;

    @Expose
    private String expired_banner_action_text;

    /**
     * Stored in purchase_orders_features, one row each.
     */
    @Expose
    private ArrayList<String> features = new ArrayList<>();

    // extra data for ease
    private String purchaseOrderTypeName;
    /**
     * Null until it is set or read from a parcel; the Cursor constructor never fills it, even for
     * rows read with PROJECTION_JOIN_RECEIPT.
     */
    private PurchaseReceiptAsset purchaseReceipt;
    /**
     * Billing library details, null until setSkuDetails is called and never written to the
     * database.
     */
    private SkuDetails skuDetails;
    private boolean hideIntroPricing;
    /**
     * Each id array starts empty rather than null, so the getters return an array even when
     * nothing was set; a setter given null replaces that.
     */
    private int[] appDashboardIds = new int[0];
    private int[] attachmentIds = new int[0];
    private int[] categoryIds = new int[0];
    private int[] navigationItemIds = new int[0];

    /**
     * Wraps one column with DatabaseContractHelper.formatQueryDistinctParameter and returns it as
     * a one-element projection for the static arrays above.
     */
    private static String[] distinct(String column) {
        return new String[]{DatabaseContractHelper.formatQueryDistinctParameter(column)};
    }

    public PurchaseOrderAsset() {
        super();
    }

    /**
     * Removes the order row by id and then the order's feature rows, so no feature row is left
     * referring to a deleted order.
     */
    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        operations.add(ContentProviderOperation
                .newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withSelection("id=?", new String[]{String.valueOf(id)})
                .build());
        operations.add(createDeleteFeaturesOperation());
        return operations;
    }

    /**
     * Replaces the order row and its feature rows.
     */
    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        operations.add(ContentProviderOperation
                .newInsert(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withValues(getContentValues())
                .build());
        // Old feature rows are cleared before the loop, so afterwards the stored rows match
        // features: an empty list leaves none, and a feature dropped on the api side does not
        // linger.
        operations.add(createDeleteFeaturesOperation());
        // One insert per entry, keyed by this order's id; for features [a, b] and id 5 the rows
        // (5, a) and (5, b) are written after the delete.
        for (String feature : features) {
            ContentValues values = new ContentValues();
            values.put("purchase_order_id", id);
            values.put("feature", feature);
            operations.add(ContentProviderOperation
                    .newInsert(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(DatabaseContract.PurchaseOrdersFeatures.CONTENT_URI))
                    .withValues(values)
                    .build());
        }
        return operations;
    }

    /**
     * Selects every feature row whose purchase_order_id is this order's id; both the delete and
     * the insert operations use it.
     */
    private ContentProviderOperation createDeleteFeaturesOperation() {
        return ContentProviderOperation
                .newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(DatabaseContract.PurchaseOrdersFeatures.CONTENT_URI))
                .withSelection("purchase_order_id=?", new String[]{String.valueOf(id)})
                .build();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int[] getAppDashboardIds() {
        return appDashboardIds;
    }

    public int[] getAttachmentIds() {
        return attachmentIds;
    }

    public int[] getCategoryIds() {
        return categoryIds;
    }

    /**
     * Holds only purchase_orders columns: the type name, the features and the extra data are left
     * out, because they live in other tables or are not stored at all.
     */
    @Override
    public ContentValues getContentValues() {
        ContentValues values = super.getContentValues();
        values.put("name", name);
        values.put("purchase_order_type_id", purchase_order_type_id);
        values.put("parent_id", parent_id);
        values.put("user_classification", user_classification);
        values.put("is_free", is_free);
        values.put("show_on_mobile", show_on_mobile);
        values.put("sort_order", sort_order);
        values.put("google_product_id", google_product_id);
        values.put("upgrade_image_url", upgrade_image_url);
        values.put("description_html", description_html);
        values.put("tagline_html", tagline_html);
        values.put("days_until_expiration", days_until_expiration);
        values.put("extend_banner_show_days", extend_banner_show_days);
        values.put("extend_banner_text_template", extend_banner_text_template);
        values.put("extend_banner_action_text", extend_banner_action_text);
        values.put("expired_banner_text_template", expired_banner_text_template);
        values.put("expired_banner_action_text", expired_banner_action_text);
        return values;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.PurchaseOrders.CONTENT_URI;
    }

    /**
     * Days of access an add-on or extension gives.
     */
    public int getDaysUntilExpiration() {
        return days_until_expiration;
    }

    public String getDescriptionHtml() {
        return description_html;
    }

    public String getExpiredBannerActionText() {
        return expired_banner_action_text;
    }

    public String getExpiredBannerTextTemplate() {
        return expired_banner_text_template;
    }

    public String getExtendBannerActionText() {
        return extend_banner_action_text;
    }

    /**
     * How many days before expiry the extend banner shows.
     */
    public int getExtendBannerShowDays() {
        return extend_banner_show_days;
    }

    public String getExtendBannerTextTemplate() {
        return extend_banner_text_template;
    }

    public String getGoogleProductId() {
        return google_product_id;
    }

    public String getName() {
        return name;
    }

    public int getParentId() {
        return parent_id;
    }

    /**
     * Filled only from the purchase_order_type_name alias or from a parcel; it stays null when the
     * cursor has no such column.
     */
    public String getPurchaseOrderTypeName() {
        return purchaseOrderTypeName;
    }

    @Nullable
    public PurchaseReceiptAsset getPurchaseReceipt() {
        return purchaseReceipt;
    }

    @Nullable
    public SkuDetails getSkuDetails() {
        return skuDetails;
    }

    public String getTaglineHtml() {
        return tagline_html;
    }

    public String getUpgradeImageUrl() {
        return upgrade_image_url;
    }

    public String getUserClassification() {
        return user_classification;
    }

    /**
     * True when the store showed the user's account has bought this product before.
     */
    public boolean hideIntroPricing() {
        return hideIntroPricing;
    }

    public boolean isFree() {
        return is_free;
    }

    /**
     * Keeps the passed array itself, so later changes to that array show through the getter and
     * get written by writeToParcel.
     */
    public void setAppDashboardIds(int[] appDashboardIds) {
        this.appDashboardIds = appDashboardIds;
    }

    public void setAttachmentIds(int[] attachmentIds) {
        this.attachmentIds = attachmentIds;
    }

    public void setCategoryIds(int[] categoryIds) {
        this.categoryIds = categoryIds;
    }

    public void setHideIntroPricing(boolean hideIntroPricing) {
        this.hideIntroPricing = hideIntroPricing;
    }

    public void setNavigationItemIds(int[] navigationItemIds) {
        this.navigationItemIds = navigationItemIds;
    }

    public void setPurchaseReceipt(@Nullable PurchaseReceiptAsset purchaseReceipt) {
        this.purchaseReceipt = purchaseReceipt;
    }

    public void setSkuDetails(@Nullable SkuDetails skuDetails) {
        this.skuDetails = skuDetails;
    }

    /**
     * The store details are not parcelled.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Each write below is matched by a read at the same position in the Parcel constructor, so
        // a new field must be added at the same spot in both.
        dest.writeString(name);
        dest.writeInt(purchase_order_type_id);
        dest.writeString(purchaseOrderTypeName);
        dest.writeInt(parent_id);
        dest.writeString(user_classification);
        // Booleans are written as one byte, 1 or 0, and read back as true for any non-zero byte.
        dest.writeByte((byte) (is_free ? 1 : 0));
        dest.writeByte((byte) (show_on_mobile ? 1 : 0));
        dest.writeInt(sort_order);
        dest.writeString(google_product_id);
        dest.writeString(upgrade_image_url);
        dest.writeString(description_html);
        dest.writeString(tagline_html);
        dest.writeInt(days_until_expiration);
        dest.writeInt(extend_banner_show_days);
        dest.writeString(extend_banner_text_template);
        dest.writeString(extend_banner_action_text);
        dest.writeString(expired_banner_text_template);
        dest.writeString(expired_banner_action_text);
        dest.writeStringList(features);
        // writeParcelable also accepts a null receipt, which readParcelable then returns as null.
        dest.writeParcelable(purchaseReceipt, flags);
        dest.writeByte((byte) (hideIntroPricing ? 1 : 0));
        // A null array, as a setter may leave one, is written as null and comes back null from
        // createIntArray.
        dest.writeIntArray(appDashboardIds);
        dest.writeIntArray(attachmentIds);
        dest.writeIntArray(categoryIds);
        dest.writeIntArray(navigationItemIds);
    }

    /**
     * Reads only the columns the cursor carries: getColumnIndex returns -1 for a missing one,
     * which leaves that field at its default of null, 0 or false. Features, the receipt and the id
     * arrays are never read here, so they stay empty or null.
     */
    public PurchaseOrderAsset(Cursor cursor) {
        super(cursor);

        int column = cursor.getColumnIndex("name");
        if (column != -1) {
            name = cursor.getString(column);
        }

        column = cursor.getColumnIndex("purchase_order_type_id");
        if (column != -1) {
            purchase_order_type_id = cursor.getInt(column);
        }

        // This column exists only through the alias in PROJECTION, which needs
        // purchase_order_types in the query.
        column = cursor.getColumnIndex("purchase_order_type_name");
        if (column != -1) {
            purchaseOrderTypeName = cursor.getString(column);
        }

        column = cursor.getColumnIndex("parent_id");
        if (column != -1) {
            parent_id = cursor.getInt(column);
        }

        column = cursor.getColumnIndex("user_classification");
        if (column != -1) {
            user_classification = cursor.getString(column);
        }

        column = cursor.getColumnIndex("is_free");
        if (column != -1) {
            // Any stored value other than 1, including 2, reads as false.
            is_free = cursor.getInt(column) == 1;
        }

        column = cursor.getColumnIndex("show_on_mobile");
        if (column != -1) {
            show_on_mobile = cursor.getInt(column) == 1;
        }

        column = cursor.getColumnIndex("sort_order");
        if (column != -1) {
            sort_order = cursor.getInt(column);
        }

        column = cursor.getColumnIndex("google_product_id");
        if (column != -1) {
            google_product_id = cursor.getString(column);
        }

        column = cursor.getColumnIndex("upgrade_image_url");
        if (column != -1) {
            upgrade_image_url = cursor.getString(column);
        }

        column = cursor.getColumnIndex("description_html");
        if (column != -1) {
            description_html = cursor.getString(column);
        }

        column = cursor.getColumnIndex("tagline_html");
        if (column != -1) {
            tagline_html = cursor.getString(column);
        }

        column = cursor.getColumnIndex("days_until_expiration");
        if (column != -1) {
            days_until_expiration = cursor.getInt(column);
        }

        column = cursor.getColumnIndex("extend_banner_show_days");
        if (column != -1) {
            extend_banner_show_days = cursor.getInt(column);
        }

        column = cursor.getColumnIndex("extend_banner_text_template");
        if (column != -1) {
            extend_banner_text_template = cursor.getString(column);
        }

        column = cursor.getColumnIndex("extend_banner_action_text");
        if (column != -1) {
            extend_banner_action_text = cursor.getString(column);
        }

        column = cursor.getColumnIndex("expired_banner_text_template");
        if (column != -1) {
            expired_banner_text_template = cursor.getString(column);
        }

        column = cursor.getColumnIndex("expired_banner_action_text");
        if (column != -1) {
            expired_banner_action_text = cursor.getString(column);
        }
    }

    /**
     * Field initializers run once super(in) returns, so features is already an empty list when
     * readStringList fills it below.
     */
    protected PurchaseOrderAsset(Parcel in) {
        super(in);

        name = in.readString();
        purchase_order_type_id = in.readInt();
        purchaseOrderTypeName = in.readString();
        parent_id = in.readInt();
        user_classification = in.readString();
        is_free = in.readByte() != 0;
        show_on_mobile = in.readByte() != 0;
        sort_order = in.readInt();
        google_product_id = in.readString();
        upgrade_image_url = in.readString();
        description_html = in.readString();
        tagline_html = in.readString();
        days_until_expiration = in.readInt();
        extend_banner_show_days = in.readInt();
        extend_banner_text_template = in.readString();
        extend_banner_action_text = in.readString();
        expired_banner_text_template = in.readString();
        expired_banner_action_text = in.readString();
        in.readStringList(features);
        // The class loader lets the receipt's own creator be found while unparcelling.
        purchaseReceipt = in.readParcelable(PurchaseReceiptAsset.class.getClassLoader());
        hideIntroPricing = in.readByte() != 0;
        appDashboardIds = in.createIntArray();
        attachmentIds = in.createIntArray();
        categoryIds = in.createIntArray();
        navigationItemIds = in.createIntArray();
    }
}
