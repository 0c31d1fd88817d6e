/*
 * Represents one catalog page as a model that moves between three forms: Gson-annotated fields
 * that mirror the catalog_pages columns, a database Cursor row, and an Android Parcel.
 * getProjection builds the column list for a content query, including correlated sub-queries that
 * resolve image URLs, the page's first section title and the newest receipt expiry for the given
 * user, and the Cursor constructor reads those columns back by name. getContentValues,
 * createInsertDatabaseOperations and createDeleteDatabaseOperations turn the stored columns into
 * content-provider operations against getDatabaseUri. Only the stored columns travel through
 * getContentValues and the Parcel; the derived values and the marquee and review lists exist only
 * in memory.
 */
package com.qualadex.android.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;
import java.util.Objects;

import org.apache.commons.lang3.ArrayUtils;

/**
 * The path value equals the table name that getProjection uses to qualify every stored column, and
 * getDatabaseUri returns DatabaseContract.CatalogPages.CONTENT_URI for the same rows.
 */
@Api(path = "catalog_pages")
public class CatalogPageAsset extends BaseAsset {

    // Unique internal fields not pulled in directly from web API
    private static final String SECTION_TITLE = "section_title";
    /**
     * These constants serve both as the SQL aliases appended to the sub-queries in getProjection
     * and as the names the Cursor constructor looks up, so an alias and its lookup share one
     * string; a projection that omits a sub-query leaves the matching field null.
     */
    private static final String ICON_URL = "icon_url";
    private static final String HERO_IMAGE_URL = "hero_image_url";
    private static final String ADD_ICON_URL = "add_icon_url";
    private static final String REMOVE_ICON_URL = "remove_icon_url";
    /**
     * Both expiry aliases are read as nullable Long values: the sub-query yields SQL NULL when no
     * qualifying receipt exists and 0 when the chosen receipt has no expiry, and the Cursor
     * constructor keeps that distinction.
     */
    private static final String PURCHASE_RECEIPT_EXPIRES_AT_FREE = "purchase_receipt_expires_at_free";
    private static final String PURCHASE_RECEIPT_EXPIRES_AT_PAID = "purchase_receipt_expires_at_paid";

    /**
     * Parcelable requires this public static CREATOR; it rebuilds instances through the Parcel
     * constructor, which must read fields in the order writeToParcel wrote them.
     */
    public static final Parcelable.Creator<CatalogPageAsset> CREATOR = new Parcelable.Creator<CatalogPageAsset>() {
        @Override
        public CatalogPageAsset createFromParcel(Parcel source) {
            return new CatalogPageAsset(source);
        }

        @Override
        public CatalogPageAsset[] newArray(int size) {
            // Returns an array of the requested size whose slots all start as null.
            return new CatalogPageAsset[size];
        }
    };

    /**
     * The snake_case field names are the same strings used as column names in the Cursor
     * constructor, getContentValues and getProjection, and Gson matches JSON keys to field names
     * unless configured otherwise, so renaming one field means changing it in every one of those
     * places.
     */
    @Expose
    private int icon_id;
    @Expose
    private int purchase_order_id;
    @Expose
    private String title;
    @Expose
    private String description;
    @Expose
    private String short_description;
    @Expose
    private float rating;
    /**
     * Stored through ContentValues as a Boolean, which SQLite keeps as 1 or 0; the Cursor and
     * Parcel paths both turn 1 into true and every other integer into false.
     */
    @Expose
    private boolean purchase_enabled;
    @Expose
    private int questionnaire_id;
    @Expose
    private int hero_image_id;
    @Expose
    private int add_icon_id;
    @Expose
    private String add_title;
    @Expose
    private String add_description;
    @Expose
    private String add_affirmative_button_text;
    @Expose
    private String add_negative_button_text;
    @Expose
    private int remove_icon_id;
    @Expose
    private String remove_title;
    @Expose
    private String remove_description;
    @Expose
    private String remove_affirmative_button_text;
    @Expose
    private String remove_negative_button_text;
    /**
     * Handled exactly like purchase_enabled: 1 reads back as true, anything else as false.
     */
    @Expose
    private boolean visibility;

    private String sectionTitle;
    private String iconUrl;
    private String heroImageUrl;
    private String addIconUrl;
    private String removeIconUrl;
    /**
     * Three states: null when the column was absent or no receipt matched, 0 when the chosen
     * receipt has no expiry, and otherwise the latest expires_at among matching receipts.
     */
    private Long purchaseReceiptExpiresAtFree;
    private Long purchaseReceiptExpiresAtPaid;

    /**
     * Both lists start empty and are never loaded from a Cursor or Parcel; only setMarqueeAssets
     * and setReviewAssets, or callers changing the returned list, alter their contents.
     */
    private ArrayList<CatalogPageMarqueeAsset> marqueeAssets = new ArrayList<>();
    private ArrayList<CatalogPageReviewAsset> reviewAssets = new ArrayList<>();


    /**
     * Sets only the inherited id, leaving every other field at its Java default;
     * createDeleteDatabaseOperations reads no other field of this class.
     */
    public CatalogPageAsset(int id) {
        this.id = id;
    }

    /**
     * Reads each column by name, so the cursor may come from getProjection,
     * getProjectionCatalogSection or any narrower projection, in any column order: getColumnIndex
     * returns -1 for a missing column and the field then keeps its default of 0, false or null.
     * The cursor must already be positioned on a row, and super(cursor) runs before any field here
     * is read.
     */
    public CatalogPageAsset(Cursor cursor) {
        super(cursor);

        int iconIdIndex = cursor.getColumnIndex("icon_id");
        if (iconIdIndex != -1) {
            icon_id = cursor.getInt(iconIdIndex);
        }
        int purchaseOrderIdIndex = cursor.getColumnIndex("purchase_order_id");
        if (purchaseOrderIdIndex != -1) {
            purchase_order_id = cursor.getInt(purchaseOrderIdIndex);
        }
        int titleIndex = cursor.getColumnIndex("title");
        if (titleIndex != -1) {
            title = cursor.getString(titleIndex);
        }
        int descriptionIndex = cursor.getColumnIndex("description");
        if (descriptionIndex != -1) {
            description = cursor.getString(descriptionIndex);
        }
        int shortDescriptionIndex = cursor.getColumnIndex("short_description");
        if (shortDescriptionIndex != -1) {
            short_description = cursor.getString(shortDescriptionIndex);
        }
        int ratingIndex = cursor.getColumnIndex("rating");
        if (ratingIndex != -1) {
            rating = cursor.getFloat(ratingIndex);
        }
        int purchaseEnabledIndex = cursor.getColumnIndex("purchase_enabled");
        if (purchaseEnabledIndex != -1) {
            // Example: a stored 1 gives true, while 0 or 2 give false.
            purchase_enabled = cursor.getInt(purchaseEnabledIndex) == 1;
        }
        int questionnaireIdIndex = cursor.getColumnIndex("questionnaire_id");
        if (questionnaireIdIndex != -1) {
            questionnaire_id = cursor.getInt(questionnaireIdIndex);
        }
        int heroImageIdIndex = cursor.getColumnIndex("hero_image_id");
        if (heroImageIdIndex != -1) {
            hero_image_id = cursor.getInt(heroImageIdIndex);
        }
        int addIconIdIndex = cursor.getColumnIndex("add_icon_id");
        if (addIconIdIndex != -1) {
            add_icon_id = cursor.getInt(addIconIdIndex);
        }
        int addTitleIndex = cursor.getColumnIndex("add_title");
        if (addTitleIndex != -1) {
            add_title = cursor.getString(addTitleIndex);
        }
        int addDescriptionIndex = cursor.getColumnIndex("add_description");
        if (addDescriptionIndex != -1) {
            add_description = cursor.getString(addDescriptionIndex);
        }
        int addAffirmativeButtonTextIndex = cursor.getColumnIndex("add_affirmative_button_text");
        if (addAffirmativeButtonTextIndex != -1) {
            add_affirmative_button_text = cursor.getString(addAffirmativeButtonTextIndex);
        }
        int addNegativeButtonTextIndex = cursor.getColumnIndex("add_negative_button_text");
        if (addNegativeButtonTextIndex != -1) {
            add_negative_button_text = cursor.getString(addNegativeButtonTextIndex);
        }
        int removeIconIdIndex = cursor.getColumnIndex("remove_icon_id");
        if (removeIconIdIndex != -1) {
            remove_icon_id = cursor.getInt(removeIconIdIndex);
        }
        int removeTitleIndex = cursor.getColumnIndex("remove_title");
        if (removeTitleIndex != -1) {
            remove_title = cursor.getString(removeTitleIndex);
        }
        int removeDescriptionIndex = cursor.getColumnIndex("remove_description");
        if (removeDescriptionIndex != -1) {
            remove_description = cursor.getString(removeDescriptionIndex);
        }
        int removeAffirmativeButtonTextIndex = cursor.getColumnIndex("remove_affirmative_button_text");
        if (removeAffirmativeButtonTextIndex != -1) {
            remove_affirmative_button_text = cursor.getString(removeAffirmativeButtonTextIndex);
        }
        int removeNegativeButtonTextIndex = cursor.getColumnIndex("remove_negative_button_text");
        if (removeNegativeButtonTextIndex != -1) {
            remove_negative_button_text = cursor.getString(removeNegativeButtonTextIndex);
        }
        int visibilityIndex = cursor.getColumnIndex("visibility");
        if (visibilityIndex != -1) {
            visibility = cursor.getInt(visibilityIndex) == 1;
        }
        // The section-title sub-query returns the title of the page's linked section that sorts
        // first by catalog_sections.sort_order and then by the link table's sort_order; a page
        // with no linked section yields NULL, so sectionTitle stays null.
        int sectionTitleIndex = cursor.getColumnIndex(SECTION_TITLE);
        if (sectionTitleIndex != -1) {
            sectionTitle = cursor.getString(sectionTitleIndex);
        }
        // The icon sub-query prefers small_preserved_ratio_url and falls back to small_content_url
        // when that value is NULL or an empty string, since NULLIF turns '' into NULL before
        // IFNULL picks the fallback; example: ('', 'b.png') gives 'b.png'. The add and remove icon
        // URLs below follow the same rule.
        int iconUrlIndex = cursor.getColumnIndex(ICON_URL);
        if (iconUrlIndex != -1) {
            iconUrl = cursor.getString(iconUrlIndex);
        }
        // The hero image uses large_content_url from the attachment whose id equals hero_image_id,
        // with no fallback; no matching attachment gives null.
        int heroImageUrlIndex = cursor.getColumnIndex(HERO_IMAGE_URL);
        if (heroImageUrlIndex != -1) {
            heroImageUrl = cursor.getString(heroImageUrlIndex);
        }
        int addIconUrlIndex = cursor.getColumnIndex(ADD_ICON_URL);
        if (addIconUrlIndex != -1) {
            addIconUrl = cursor.getString(addIconUrlIndex);
        }
        int removeIconUrlIndex = cursor.getColumnIndex(REMOVE_ICON_URL);
        if (removeIconUrlIndex != -1) {
            removeIconUrl = cursor.getString(removeIconUrlIndex);
        }
        // The isNull check keeps a missing receipt as null, because the Cursor contract leaves
        // getLong on NULL implementation-defined and could blur no receipt with a receipt that
        // never expires (0). The sub-query keeps purchase orders shown on mobile, free, of type
        // Add On or Extension, whose parent is this page's purchase_order_id and that have a
        // receipt for the given user, then ranks NULL expiries first, then 0, then the largest
        // expires_at. Example: expiries {100, 200} give 200; {200, NULL} give 0.
        int purchaseReceiptExpiresAtFreeIndex = cursor.getColumnIndex(PURCHASE_RECEIPT_EXPIRES_AT_FREE);
        if (purchaseReceiptExpiresAtFreeIndex != -1 && !cursor.isNull(purchaseReceiptExpiresAtFreeIndex)) {
            purchaseReceiptExpiresAtFree = cursor.getLong(purchaseReceiptExpiresAtFreeIndex);
        }
        // Same selection and ranking as the free column but only for orders with is_free=0;
        // example: paid receipts {0, 500} give 0, because an expiry of 0 ranks ahead of any dated
        // one.
        int purchaseReceiptExpiresAtPaidIndex = cursor.getColumnIndex(PURCHASE_RECEIPT_EXPIRES_AT_PAID);
        if (purchaseReceiptExpiresAtPaidIndex != -1 && !cursor.isNull(purchaseReceiptExpiresAtPaidIndex)) {
            purchaseReceiptExpiresAtPaid = cursor.getLong(purchaseReceiptExpiresAtPaidIndex);
        }
    }

    /**
     * Leaves every field at its default with both lists empty, after the base no-argument
     * constructor runs.
     */
    public CatalogPageAsset() {
        super();
    }

    /**
     * Creates an array of column names ({@link String}[]) that can be used in a query
     * and passed to {@link CatalogPageAsset#CatalogPageAsset(Cursor)}.<br>
     * Sub-query column name requirements are as follows:<br>
     * ({@link CatalogPageAsset#SECTION_TITLE}), ({@link CatalogPageAsset#ICON_URL}),
     * ({@link CatalogPageAsset#HERO_IMAGE_URL}), ({@link CatalogPageAsset#ADD_ICON_URL}),
     * ({@link CatalogPageAsset#REMOVE_ICON_URL}), ({@link CatalogPageAsset#PURCHASE_RECEIPT_EXPIRES_AT_FREE}),
     * ({@link CatalogPageAsset#PURCHASE_RECEIPT_EXPIRES_AT_PAID})
     */
    public static String[] getProjection(int userId) {
        // Include only column names that map to the constructor above for safety
        return new String[] {
                DatabaseContractHelper.formatQueryDistinctParameter("catalog_pages.id"),
                "catalog_pages.icon_id",
                "catalog_pages.purchase_order_id",
                "catalog_pages.title",
                "catalog_pages.description",
                "catalog_pages.short_description",
                "catalog_pages.rating",
                "catalog_pages.purchase_enabled",
                "catalog_pages.questionnaire_id",
                "catalog_pages.hero_image_id",
                "catalog_pages.add_icon_id",
                "catalog_pages.add_title",
                "catalog_pages.add_description",
                "catalog_pages.add_affirmative_button_text",
                "catalog_pages.add_negative_button_text",
                "catalog_pages.remove_icon_id",
                "catalog_pages.remove_title",
                "catalog_pages.remove_description",
                "catalog_pages.remove_affirmative_button_text",
                "catalog_pages.remove_negative_button_text",
                "catalog_pages.visibility",

                // Sub-query columns
                "(" +
                        "SELECT title " +
                        "FROM catalog_sections " +
                        "LEFT OUTER JOIN catalog_pages_catalog_sections" +
                        " ON catalog_pages_catalog_sections.catalog_section_id=catalog_sections.id " +
                        "WHERE catalog_pages_catalog_sections.catalog_page_id=catalog_pages.id " +
                        "ORDER BY catalog_sections.sort_order, " +
                        "catalog_pages_catalog_sections.sort_order " +
                        "LIMIT 1" +
                ") " + SECTION_TITLE,

                "(SELECT IFNULL(NULLIF(small_preserved_ratio_url,''), small_content_url) " +
                        "FROM attachments " +
                        "WHERE attachments.id = catalog_pages.icon_id" +
                ") " + ICON_URL,
                "(SELECT large_content_url " +
                        "FROM attachments " +
                        "WHERE attachments.id = catalog_pages.hero_image_id" +
                ") " + HERO_IMAGE_URL,
                "(SELECT IFNULL(NULLIF(small_preserved_ratio_url,''), small_content_url) " +
                        "FROM attachments " +
                        "WHERE attachments.id = catalog_pages.add_icon_id" +
                ") " + ADD_ICON_URL,
                "(SELECT IFNULL(NULLIF(small_preserved_ratio_url,''), small_content_url) " +
                        "FROM attachments " +
                        "WHERE attachments.id = catalog_pages.remove_icon_id" +
                ") " + REMOVE_ICON_URL,
                "(" +
                        "SELECT IFNULL(purchase_receipts.expires_at, 0) " +
                        "FROM purchase_orders " +
                        "LEFT OUTER JOIN purchase_order_types" +
                        " ON purchase_orders.purchase_order_type_id=purchase_order_types.id " +
                        "LEFT OUTER JOIN purchase_receipts" +
                        " ON purchase_orders.id=purchase_receipts.purchase_order_id " +
                        "WHERE purchase_orders.show_on_mobile=1 " +
                        "AND purchase_orders.is_free=1 " +
                        "AND (purchase_order_types.name='Add On' " +
                        "OR purchase_order_types.name='Extension') " +
                        "AND purchase_orders.parent_id=catalog_pages.purchase_order_id " +
                        "AND purchase_receipts.user_id=" + userId + " " +
                        "AND purchase_receipts._id IS NOT NULL  " +
                        /* Receipts without an expiry date (NULL, then 0) come first, then the latest expiry */
                        "ORDER BY CASE WHEN purchase_receipts.expires_at IS NULL THEN " + Long.MAX_VALUE + " END DESC, " +
                                 "CASE WHEN purchase_receipts.expires_at IS 0 THEN " + Long.MAX_VALUE + " END DESC, " +
                                 "purchase_receipts.expires_at DESC " +
                        "LIMIT 1" +
                ") " + PURCHASE_RECEIPT_EXPIRES_AT_FREE,
                "(" +
                        "SELECT IFNULL(purchase_receipts.expires_at, 0) " +
                        "FROM purchase_orders " +
                        "LEFT OUTER JOIN purchase_order_types" +
                        " ON purchase_orders.purchase_order_type_id=purchase_order_types.id " +
                        "LEFT OUTER JOIN purchase_receipts" +
                        " ON purchase_orders.id=purchase_receipts.purchase_order_id " +
                        "WHERE purchase_orders.show_on_mobile=1 " +
                        "AND purchase_orders.is_free=0 " +
                        "AND (purchase_order_types.name='Add On' " +
                        "OR purchase_order_types.name='Extension') " +
                        "AND purchase_orders.parent_id=catalog_pages.purchase_order_id " +
                        "AND purchase_receipts.user_id=" + userId + " " +
                        "AND purchase_receipts._id IS NOT NULL  " +
                        /* Receipts without an expiry date (NULL, then 0) come first, then the latest expiry */
                        "ORDER BY CASE WHEN purchase_receipts.expires_at IS NULL THEN " + Long.MAX_VALUE + " END DESC, " +
                        "CASE WHEN purchase_receipts.expires_at IS 0 THEN " + Long.MAX_VALUE + " END DESC, " +
                        "purchase_receipts.expires_at DESC " +
                        "LIMIT 1" +
                ") " + PURCHASE_RECEIPT_EXPIRES_AT_PAID
        };
    }

    /**
     * Creates an array of column names ({@link String}[]) that can be used in a query
     * and passed to {@link CatalogPageAsset#CatalogPageAsset(Cursor)}.<br>
     * Sub-query column name requirements are as follows:<br>
     * ({@link CatalogPageAsset#SECTION_TITLE}), ({@link CatalogPageAsset#ICON_URL}),
     * ({@link CatalogPageAsset#HERO_IMAGE_URL}), ({@link CatalogPageAsset#ADD_ICON_URL}),
     * ({@link CatalogPageAsset#REMOVE_ICON_URL}), ({@link CatalogPageAsset#PURCHASE_RECEIPT_EXPIRES_AT_FREE}),
     * ({@link CatalogPageAsset#PURCHASE_RECEIPT_EXPIRES_AT_PAID}), catalog_sections.title AS catalog_sections_title
     */
    public static String[] getProjectionCatalogSection(int userId) {
        // Include only column names that map to the constructor above for safety
        return ArrayUtils.addAll(getProjection(userId), new String[] {
                "catalog_sections.title AS catalog_sections_title"
        });
    }

    public String getAddAffirmativeButtonText() {
        return add_affirmative_button_text;
    }

    public String getAddDescription() {
        return add_description;
    }

    public int getAddIconId() {
        return add_icon_id;
    }

    /**
     * Populated only when the page came from a cursor built with getProjection or through
     * setAddIconUrl; the Parcel path leaves it null.
     */
    public String getAddIconUrl() {
        return addIconUrl;
    }

    public String getAddNegativeButtonText() {
        return add_negative_button_text;
    }

    public String getAddTitle() {
        return add_title;
    }

    /**
     * Builds a single delete whose selection matches id through a bound argument, after passing
     * the table URI through setUriAsCalledFromSyncAdapter. A fresh list is returned, so callers
     * can append other operations before applying them as a batch.
     */
    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        ArrayList<ContentProviderOperation> contentProviderOperationArrayList = new ArrayList<>();

        contentProviderOperationArrayList.add(ContentProviderOperation.newDelete(
                DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withSelection(
                        "id=?",
                        new String[] { String.valueOf(id) })
                .build()
        );

        return contentProviderOperationArrayList;
    }

    /**
     * Inserts exactly what getContentValues returns, so derived fields and the marquee and review
     * lists never reach the table by this path; the new one-element list is the caller's to
     * extend.
     */
    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        ArrayList<ContentProviderOperation> contentProviderOperationArrayList = new ArrayList<>();

        contentProviderOperationArrayList.add(ContentProviderOperation.newInsert(
                DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withValues(getContentValues())
                .build()
        );

        return contentProviderOperationArrayList;
    }

    /**
     * 0 declares that no file descriptors are written to the Parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Equality needs the same runtime class, agreement from super.equals and the same id; titles,
     * URLs and lists are not compared, so two snapshots of one page with different content are
     * equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        CatalogPageAsset that = (CatalogPageAsset) o;

        return id == that.id;
    }

    /**
     * Starts from the base class's values and adds the 20 stored columns under the same names the
     * Cursor constructor reads; booleans go in as Boolean, which SQLite stores as 1 or 0 to match
     * the ==1 checks on read, and null strings become NULL.
     */
    @Override
    public ContentValues getContentValues() {
        ContentValues contentValues = super.getContentValues();
        contentValues.put("icon_id", icon_id);
        contentValues.put("purchase_order_id", purchase_order_id);
        contentValues.put("title", title);
        contentValues.put("description", description);
        contentValues.put("short_description", short_description);
        contentValues.put("rating", rating);
        contentValues.put("purchase_enabled", purchase_enabled);
        contentValues.put("questionnaire_id", questionnaire_id);
        contentValues.put("hero_image_id", hero_image_id);
        contentValues.put("add_icon_id", add_icon_id);
        contentValues.put("add_title", add_title);
        contentValues.put("add_description", add_description);
        contentValues.put("add_affirmative_button_text", add_affirmative_button_text);
        contentValues.put("add_negative_button_text", add_negative_button_text);
        contentValues.put("remove_icon_id", remove_icon_id);
        contentValues.put("remove_title", remove_title);
        contentValues.put("remove_description", remove_description);
        contentValues.put("remove_affirmative_button_text", remove_affirmative_button_text);
        contentValues.put("remove_negative_button_text", remove_negative_button_text);
        contentValues.put("visibility", visibility);

        return contentValues;
    }

    /**
     * Both the insert and delete operations target this URI, after it passes through
     * setUriAsCalledFromSyncAdapter.
     */
    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.CatalogPages.CONTENT_URI;
    }

    public String getDescription() {
        return description;
    }

    public int getHeroImageId() {
        return hero_image_id;
    }

    public String getHeroImageUrl() {
        return heroImageUrl;
    }

    public int getIconId() {
        return icon_id;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    /**
     * Returns the live list itself, so changes made by the caller show up in hashCode and
     * toString.
     */
    public ArrayList<CatalogPageMarqueeAsset> getMarqueeAssets() {
        return marqueeAssets;
    }

    public boolean getPurchaseEnabled() {
        return purchase_enabled;
    }

    public int getPurchaseOrderId() {
        return purchase_order_id;
    }

    /**
     * null means no qualifying free receipt or a projection without this column, 0 a receipt
     * without expiry, and anything else the latest expires_at from the receipts table.
     */
    public Long getPurchaseReceiptExpiresAtFree() {
        return purchaseReceiptExpiresAtFree;
    }

    /**
     * Same three-way meaning as the free value, drawn from orders with is_free=0.
     */
    public Long getPurchaseReceiptExpiresAtPaid() {
        return purchaseReceiptExpiresAtPaid;
    }

    public int getQuestionnaireId() {
        return questionnaire_id;
    }

    public float getRating() {
        return rating;
    }

    public String getRemoveAffirmativeButtonText() {
        return remove_affirmative_button_text;
    }

    public String getRemoveDescription() {
        return remove_description;
    }

    public int getRemoveIconId() {
        return remove_icon_id;
    }

    public String getRemoveIconUrl() {
        return removeIconUrl;
    }

    public String getRemoveNegativeButtonText() {
        return remove_negative_button_text;
    }

    public String getRemoveTitle() {
        return remove_title;
    }

    public ArrayList<CatalogPageReviewAsset> getReviewAssets() {
        return reviewAssets;
    }

    /**
     * null when the page was loaded without getProjection or has no section link.
     */
    public String getSectionTitle() {
        return sectionTitle;
    }

    public String getShortDescription() {
        return short_description;
    }

    public String getTitle() {
        return title;
    }

    public boolean getVisibility() {
        return visibility;
    }

    /**
     * Objects.hash places every value into one array and combines their hashes; a null field
     * contributes 0, and the two lists hash by their elements.
     */
    @Override
    public int hashCode() {
        // Covers the derived fields and both lists as well as the stored columns.
        return Objects.hash(
                super.hashCode(),
                icon_id,
                purchase_order_id,
                title,
                description,
                short_description,
                rating,
                purchase_enabled,
                questionnaire_id,
                hero_image_id,
                add_icon_id,
                add_title,
                add_description,
                add_affirmative_button_text,
                add_negative_button_text,
                remove_icon_id,
                remove_title,
                remove_description,
                remove_affirmative_button_text,
                remove_negative_button_text,
                visibility,
                iconUrl,
                heroImageUrl,
                addIconUrl,
                removeIconUrl,
                sectionTitle,
                purchaseReceiptExpiresAtFree,
                purchaseReceiptExpiresAtPaid,
                marqueeAssets,
                reviewAssets
        );
    }

    public void setAddAffirmativeButtonText(String add_affirmative_button_text) {
        this.add_affirmative_button_text = add_affirmative_button_text;
    }

    public void setAddDescription(String add_description) {
        this.add_description = add_description;
    }

    public void setAddIconId(int add_icon_id) {
        this.add_icon_id = add_icon_id;
    }

    public void setAddIconUrl(String addIconUrl) {
        this.addIconUrl = addIconUrl;
    }

    public void setAddNegativeButtonText(String add_negative_button_text) {
        this.add_negative_button_text = add_negative_button_text;
    }

    public void setAddTitle(String add_title) {
        this.add_title = add_title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setHeroImageId(int hero_image_id) {
        this.hero_image_id = hero_image_id;
    }

    public void setHeroImageUrl(String heroImageUrl) {
        this.heroImageUrl = heroImageUrl;
    }

    public void setIconId(int icon_id) {
        this.icon_id = icon_id;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    /**
     * Stores the given reference as is; passing null makes getMarqueeAssets return null, while
     * hashCode and toString still cope with it.
     */
    public void setMarqueeAssets(ArrayList<CatalogPageMarqueeAsset> marqueeAssets) {
        this.marqueeAssets = marqueeAssets;
    }

    public void setPurchaseEnabled(boolean purchase_enabled) {
        this.purchase_enabled = purchase_enabled;
    }

    public void setPurchaseOrderId(int purchase_order_id) {
        this.purchase_order_id = purchase_order_id;
    }

    /**
     * Accepts null, 0 or a time value, keeping the same three-way meaning the Cursor constructor
     * produces.
     */
    public void setPurchaseReceiptExpiresAtFree(Long purchaseReceiptExpiresAtFree) {
        this.purchaseReceiptExpiresAtFree = purchaseReceiptExpiresAtFree;
    }

    public void setPurchaseReceiptExpiresAtPaid(Long purchaseReceiptExpiresAtPaid) {
        this.purchaseReceiptExpiresAtPaid = purchaseReceiptExpiresAtPaid;
    }

    public void setQuestionnaireId(int questionnaire_id) {
        this.questionnaire_id = questionnaire_id;
    }

    public void setRating(float rating) {
        this.rating = rating;
    }

    public void setRemoveAffirmativeButtonText(String remove_affirmative_button_text) {
        this.remove_affirmative_button_text = remove_affirmative_button_text;
    }

    public void setRemoveDescription(String remove_description) {
        this.remove_description = remove_description;
    }

    public void setRemoveIconId(int remove_icon_id) {
        this.remove_icon_id = remove_icon_id;
    }

    public void setRemoveIconUrl(String removeIconUrl) {
        this.removeIconUrl = removeIconUrl;
    }

    public void setRemoveNegativeButtonText(String remove_negative_button_text) {
        this.remove_negative_button_text = remove_negative_button_text;
    }

    public void setRemoveTitle(String remove_title) {
        this.remove_title = remove_title;
    }

    /**
     * Stores the given reference as is, like setMarqueeAssets, so later changes to that list are
     * seen here.
     */
    public void setReviewAssets(ArrayList<CatalogPageReviewAsset> reviewAssets) {
        this.reviewAssets = reviewAssets;
    }

    public void setSectionTitle(String sectionTitle) {
        this.sectionTitle = sectionTitle;
    }

    public void setShortDescription(String short_description) {
        this.short_description = short_description;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setVisibility(boolean visibility) {
        this.visibility = visibility;
    }

    @Override
    @NonNull
    public String toString() {
        // Includes both lists, so the output grows with each marquee and review element's own
        // toString.
        return "CatalogPageAsset{" +
                "id=" + id +
                ", icon_id=" + icon_id +
                ", purchase_order_id=" + purchase_order_id +
                ", title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", short_description='" + short_description + '\'' +
                ", rating=" + rating +
                ", purchase_enabled=" + purchase_enabled +
                ", questionnaire_id=" + questionnaire_id +
                ", hero_image_id=" + hero_image_id +
                ", add_icon_id=" + add_icon_id +
                ", add_title='" + add_title + '\'' +
                ", add_description='" + add_description + '\'' +
                ", add_affirmative_button_text='" + add_affirmative_button_text + '\'' +
                ", add_negative_button_text='" + add_negative_button_text + '\'' +
                ", remove_icon_id=" + remove_icon_id +
                ", remove_title='" + remove_title + '\'' +
                ", remove_description='" + remove_description + '\'' +
                ", remove_affirmative_button_text='" + remove_affirmative_button_text + '\'' +
                ", remove_negative_button_text='" + remove_negative_button_text + '\'' +
                ", visibility=" + visibility +
                ", iconUrl='" + iconUrl + '\'' +
                ", heroImageUrl='" + heroImageUrl + '\'' +
                ", addIconUrl='" + addIconUrl + '\'' +
                ", removeIconUrl='" + removeIconUrl + '\'' +
                ", sectionTitle='" + sectionTitle + '\'' +
                ", purchaseReceiptExpiresAtFree=" + purchaseReceiptExpiresAtFree +
                ", purchaseReceiptExpiresAtPaid=" + purchaseReceiptExpiresAtPaid +
                ", marqueeAssets=" + marqueeAssets +
                ", reviewAssets=" + reviewAssets +
                '}';
    }

    /**
     * The write order here and the read order in the Parcel constructor must match field for
     * field, after the base class's data; a new field has to be added at the same position in
     * both. Booleans travel as 1 or 0 ints. Derived URLs, sectionTitle, the receipt expiries and
     * both lists are not written, so a copy rebuilt from a Parcel has them null or empty.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.icon_id);
        dest.writeInt(this.purchase_order_id);
        dest.writeString(this.title);
        dest.writeString(this.description);
        dest.writeString(this.short_description);
        dest.writeFloat(this.rating);
        dest.writeInt(this.purchase_enabled ? 1 : 0);
        dest.writeInt(this.questionnaire_id);
        dest.writeInt(this.hero_image_id);
        dest.writeInt(this.add_icon_id);
        dest.writeString(this.add_title);
        dest.writeString(this.add_description);
        dest.writeString(this.add_affirmative_button_text);
        dest.writeString(this.add_negative_button_text);
        dest.writeInt(this.remove_icon_id);
        dest.writeString(this.remove_title);
        dest.writeString(this.remove_description);
        dest.writeString(this.remove_affirmative_button_text);
        dest.writeString(this.remove_negative_button_text);
        dest.writeInt(this.visibility ? 1 : 0);
    }

    /**
     * super(in) must consume exactly what super.writeToParcel wrote before these reads start; the
     * field initializers run after it, so both lists are empty on the rebuilt object.
     */
    public CatalogPageAsset(Parcel in) {
        super(in);
        this.icon_id = in.readInt();
        this.purchase_order_id = in.readInt();
        this.title = in.readString();
        this.description = in.readString();
        this.short_description = in.readString();
        this.rating = in.readFloat();
        // Mirrors the 1-or-0 write: only 1 becomes true.
        this.purchase_enabled = in.readInt() == 1;
        this.questionnaire_id = in.readInt();
        this.hero_image_id = in.readInt();
        this.add_icon_id = in.readInt();
        this.add_title = in.readString();
        this.add_description = in.readString();
        this.add_affirmative_button_text = in.readString();
        this.add_negative_button_text = in.readString();
        this.remove_icon_id = in.readInt();
        this.remove_title = in.readString();
        this.remove_description = in.readString();
        this.remove_affirmative_button_text = in.readString();
        this.remove_negative_button_text = in.readString();
        this.visibility = in.readInt() == 1;
    }
}
