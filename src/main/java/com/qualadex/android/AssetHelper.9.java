package com.qualadex.android;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.qualadex.android.model.AnswerAsset;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.CategoryInfo;
import com.qualadex.android.model.CategoryState;
import com.qualadex.android.model.CategoryStatus;
import com.qualadex.android.model.ClassificationAsset;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardState;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.ProductVarAsset;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.model.PurchaseReceiptAsset;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.model.UserProfileConfigurationAsset;
import com.qualadex.android.model.UserProfileStateEntry;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;

// Static helpers that load assets from, and save asset states to, the content provider.
// Members used here but declared elsewhere in the class:
//   public static AttachmentAsset loadAttachment(@NonNull Context context, int attachmentId)
//   private static int[] loadPurchaseOrderAttachmentIds(@NonNull ContentResolver contentResolver, int purchaseOrderId)
//   private static int[] loadPurchaseOrderCategoryIds(@NonNull ContentResolver contentResolver, int purchaseOrderId)
//   private static int[] loadPurchaseOrderNavigationItemIds(@NonNull ContentResolver contentResolver, int purchaseOrderId)
public class AssetHelper {

    /**
     * This method loads the free purchase order asset.
     *
     * @param contentResolver The ContentResolver.
     * @param userAsset       The UserAsset (optional).
     */
    @Nullable
    public static PurchaseOrderAsset loadPurchaseOrderFree(@NonNull ContentResolver contentResolver, @Nullable UserAsset userAsset) {
        Debug.v();
        PurchaseOrderAsset purchaseOrderAsset = null;
        Uri uri = DatabaseContract.PurchaseOrders.CONTENT_URI;
        if (null != userAsset) {
            // Overriding the user id makes the provider answer for the given user instead of its
            // default user; with a null user asset the default applies.
            uri = DatabaseContractHelper.addOverrideUserId(uri, String.valueOf(userAsset.getId()));
        }
        Cursor cursor = contentResolver.query(uri,
                PurchaseOrderAsset.PROJECTION_JOIN_RECEIPT,
                "purchase_orders.is_free=?",
                new String[]{"1"},
                null);
        if (null != cursor) {
            if (cursor.moveToFirst()) {
                purchaseOrderAsset = new PurchaseOrderAsset(cursor);
                // The receipt is read from the same cursor row because PROJECTION_JOIN_RECEIPT
                // joins receipt columns onto the purchase order row; the projection and this
                // constructor must stay in step.
                purchaseOrderAsset.setPurchaseReceipt(new PurchaseReceiptAsset(cursor));
            }
            cursor.close();
        }
        return purchaseOrderAsset;
    }

    /**
     * This method loads all purchase order assets owned (optionally including expired ones).
     *
     * @param contentResolver          The ContentResolver.
     * @param userAsset                The UserAsset (optional).
     * @param purchaseOrderTypeName    If supplied, only purchase orders of this type name are loaded.
     * @param includeExpired           Whether to include expired product.
     * @param includePurchaseReceipt   Whether to include the purchase receipt.
     * @param joinCategoryIds          Whether to join category ids associated with purchase order.
     * @param joinNavigationItemIds    Whether to join navigation items associated with purchase order.
     * @param joinAttachmentIds        Whether to join attachment ids associated with purchase order.
     */
    @NonNull
    public static ArrayList<PurchaseOrderAsset> loadPurchaseOrdersOwned(@NonNull ContentResolver contentResolver,
                                                                        @Nullable UserAsset userAsset,
                                                                        @Nullable String purchaseOrderTypeName,
                                                                        boolean includeExpired,
                                                                        boolean includePurchaseReceipt,
                                                                        boolean joinCategoryIds,
                                                                        boolean joinNavigationItemIds,
                                                                        boolean joinAttachmentIds) {
        Debug.v();
        ArrayList<PurchaseOrderAsset> purchaseOrderAssets = new ArrayList<>();
        String where = null;
        String[] selectionArgs = null;
        // An empty or null type name means no filter, so every owned purchase order of every type
        // is returned.
        if (!TextUtils.isEmpty(purchaseOrderTypeName)) {
            where = "purchase_order_types.name=?";
            selectionArgs = new String[]{purchaseOrderTypeName};
        }
        Uri uri = DatabaseContract.PurchaseOrders.PURCHASE_ORDERS_OWNED;
        // The two owned URIs differ only in whether expired orders are kept; the filtering itself
        // is done by the provider, not here.
        if (includeExpired) {
            uri = DatabaseContract.PurchaseOrders.PURCHASE_ORDERS_OWNED_INCLUDE_EXPIRED;
        }
        if (null != userAsset) {
            uri = DatabaseContractHelper.addOverrideUserId(uri, String.valueOf(userAsset.getId()));
        }
        Cursor cursor = contentResolver.query(uri,
                null,
                where,
                selectionArgs,
                "sort_order");
        if (null != cursor) {
            while (cursor.moveToNext()) {
                PurchaseOrderAsset purchaseOrderAsset = new PurchaseOrderAsset(cursor);
                // The receipt is built from the current row without a separate query, so it relies
                // on the owned URIs returning receipt columns together with the purchase order
                // columns.
                if (includePurchaseReceipt) {
                    PurchaseReceiptAsset purchaseReceiptAsset = new PurchaseReceiptAsset(cursor);
                    purchaseOrderAsset.setPurchaseReceipt(purchaseReceiptAsset);
                }
                // Each join flag costs one extra query per purchase order, so enabling all three
                // on N orders issues 3N queries after the main one; leave them off when the ids
                // are not needed.
                if (joinCategoryIds) {
                    int[] categoryIds = loadPurchaseOrderCategoryIds(contentResolver, purchaseOrderAsset.getId());
                    purchaseOrderAsset.setCategoryIds(categoryIds);
                }
                if (joinNavigationItemIds) {
                    int[] navigationItemIds = loadPurchaseOrderNavigationItemIds(contentResolver, purchaseOrderAsset.getId());
                    purchaseOrderAsset.setNavigationItemIds(navigationItemIds);
                }
                if (joinAttachmentIds) {
                    int[] attachmentIds = loadPurchaseOrderAttachmentIds(contentResolver, purchaseOrderAsset.getId());
                    purchaseOrderAsset.setAttachmentIds(attachmentIds);
                }
                purchaseOrderAssets.add(purchaseOrderAsset);
            }
            // The cursor is closed only after the loop, so it stays open during the nested id
            // queries.
            cursor.close();
        }
        return purchaseOrderAssets;
    }

    /**
     * This method gives the flashcard a new flashcard state and clears its answer selections.
     *
     * @param context           The context.
     * @param flashcardAsset    The flashcard asset associated with the state to reset.
     * @param forcedReset       Whether this reset was forced or not (true when forced).
     * @param save              Whether to save the state.
     * @param timeInMillis      The reset time in milliseconds.
     */
    public static void resetFlashcardState(@NonNull Context context, @NonNull FlashcardAsset flashcardAsset, boolean forcedReset, boolean save, long timeInMillis) {
        Debug.v();
        // Setup flashcard state
        FlashcardState flashcardState = new FlashcardState();
        // A fresh state object is built instead of clearing the old one, so code still holding the
        // previous state keeps its old values.
        flashcardState.setFlashcardId(flashcardAsset.getId());
        flashcardState.setCategoryId(flashcardAsset.getCategoryId());
        // The status id is copied from the flashcard asset, not reset to a default, so the new
        // state carries over the flashcard's current status.
        flashcardState.setFlashcardStatusId(flashcardAsset.getFlashcardStatusId());
        flashcardState.setCorrect(null);
        flashcardState.setRawAnswerData(null);
        flashcardState.setMobileCreatedAt(timeInMillis);
        // Only a forced reset stamps the last reset time; an unforced reset leaves it unset on the
        // new state.
        if (forcedReset) {
            flashcardState.setLastResetAt(timeInMillis);
        }
        // Attach the new state to the flashcard.
        flashcardAsset.setFlashcardState(flashcardState);
        // Handle clearing associated answer asset references.
        for (AnswerAsset answerAsset : flashcardAsset.getAnswers()) {
            // Handle clearing multiple choices.
            answerAsset.setSelected(false);
            // Handle clearing matrix grid selections.
            ArrayList<Boolean> gridSelected = answerAsset.getMatrixGridSelected();
            // Matrix grid selections may be absent; a null list is skipped. The list is cleared in
            // place, keeping its size, so callers holding the same list see every cell set to
            // false.
            if (null != gridSelected) {
                for (int i = 0; i < gridSelected.size(); i++) {
                    gridSelected.set(i, false);
                }
            }
        }
        // Save state to the database if allowed.
        if (save) {
            // Persisting is optional so callers can reset the in-memory state without writing it.
            AssetFactory.getInstance(context).startStateTask(flashcardState);
        }
    }

    /**
     * This method resets the category state.
     *
     * @param context       The context.
     * @param categoryState The category state.
     * @param save          Whether to save the state.
     * @return The reset category state.
     */
    public static CategoryState resetCategoryState(@NonNull Context context, @NonNull CategoryState categoryState, boolean save) {
        Debug.v();
        // Init default values.
        categoryState.setCategoryStatusId(CategoryStatus.getInstance(context).notStarted);
        // Init streak values.
        categoryState.setNumber(0);
        categoryState.setLongestStreak(0);
        // Init update time.
        categoryState.setMobileCreatedAt(System.currentTimeMillis());
        // Update local database.
        if (save) {
            // The same state object is handed to the state task after it has been changed in
            // place.
            AssetFactory.getInstance(context).startStateTask(categoryState);
        }
        return categoryState;
    }

    /**
     * This method loads a ProductVarAsset from a specified productVarTypeKey.
     *
     * @param context           The context.
     * @param productVarTypeKey The product var type key.
     * @return ProductVarAsset The product var asset.
     */
    @Nullable
    private static ProductVarAsset loadProductVar(@NonNull Context context, @NonNull String productVarTypeKey) {
        ProductVarAsset productVarAsset = null;
        ContentResolver contentResolver = context.getContentResolver();
        // The product var is looked up by its type key in the URI, and only the first row is used.
        Uri uri = DatabaseContract.ProductVarTypes.buildProductVarDirUri(productVarTypeKey);
        Cursor cursor = contentResolver.query(
                uri,
                ProductVarAsset.PROJECTION,
                null,
                null,
                null);
        if (null != cursor) {
            if (cursor.moveToFirst()) {
                productVarAsset = new ProductVarAsset(cursor);
            }
            cursor.close();
        }
        return productVarAsset;
    }

    /**
     * This method loads a PurchaseOrderAsset from a specified google product id.
     *
     * @param contentResolver   The ContentResolver.
     * @param productId         The google product id.
     */
    @Nullable
    public static PurchaseOrderAsset loadPurchaseOrder(@NonNull ContentResolver contentResolver, @NonNull String productId) {
        // Delegates with no user, so the provider's default user applies.
        return loadPurchaseOrder(contentResolver, null, productId);
    }

    /**
     * This method loads a UserProfileConfigurationAsset from a specified user profile column name.
     *
     * @param context The context.
     * @param userProfileColumnName The user profile column name.
     * @return The UserProfileConfiguration asset.
     */
    @Nullable
    public static UserProfileConfigurationAsset loadUserProfileConfigurationAsset(@NonNull Context context, String userProfileColumnName) {
        UserProfileConfigurationAsset userProfileConfigurationAsset = null;
        ContentResolver contentResolver = context.getContentResolver();
        // A null column name is passed straight into the URI builder; the outcome then depends on
        // that builder.
        Uri uri = DatabaseContract.UserProfileConfigurations.buildUserProfileConfigurationColumnNameUri(userProfileColumnName);
        Cursor cursor = contentResolver.query(uri,
                UserProfileConfigurationAsset.PROJECTION,
                null,
                null,
                null);
        if (null != cursor) {
            if (cursor.moveToFirst()) {
                userProfileConfigurationAsset = new UserProfileConfigurationAsset(cursor);
            }
            cursor.close();
        }
        return userProfileConfigurationAsset;
    }

    /**
     * This method loads the UserProfileStateEntry for a key.
     *
     * @param context The context.
     * @param key The entry key.
     * @return The UserProfileStateEntry.
     */
    @Nullable
    public static UserProfileStateEntry loadUserProfileStateEntry(@NonNull Context context, @NonNull String key) {
        UserProfileStateEntry userProfileStateEntry = null;
        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = DatabaseContract.UserProfileStateEntries.CONTENT_URI;
        Cursor cursor = contentResolver.query(uri,
                UserProfileStateEntry.PROJECTION,
                "key=?",
                new String[]{ key },
                null);
        if (null != cursor) {
            // Only the first row matching the key is used; if the key occurs more than once the
            // others are ignored.
            if(cursor.moveToFirst()) {
                userProfileStateEntry = new UserProfileStateEntry(cursor);
            }
            cursor.close();
        }
        return userProfileStateEntry;
    }

    /**
     * This method returns all subcategories associated with the specified category and product (optional) recursively.
     *
     * @param contentResolver The ContentResolver.
     * @param categoryInfo    The CategoryInfo.
     * @param categoryData    If supplied, only purchased or available categories are returned.
     * @param getLeafNodesOnly Whether to return leaf categories only.
     */
    @NonNull
    public static ArrayList<CategoryInfo> loadCategorySubcategoriesRecursive(@NonNull ContentResolver contentResolver,
                                                                             @NonNull CategoryInfo categoryInfo,
                                                                             @Nullable PurchaseOrderHelper.Data categoryData,
                                                                             boolean getLeafNodesOnly) {
        ArrayList<CategoryInfo> categoryInfos = new ArrayList<>();
        String where = null;
        // Leaf filter: keep only categories that no other category names as its parent. The IS NOT
        // NULL guard is needed because NOT IN over a list containing NULL matches no rows, which
        // would return an empty result.
        if (getLeafNodesOnly) {
            where = "categories.id NOT IN(SELECT DISTINCT categories.parent_category_id FROM categories"
                    + " WHERE categories.parent_category_id IS NOT NULL)";
        }
        // The URI is keyed by the parent category id; any recursive descent is done by the
        // provider behind this URI, not by this loop.
        Uri uri = DatabaseContract.Categories.buildCategoryStatsUri(String.valueOf(categoryInfo.getId()));
        Cursor cursor = contentResolver.query(uri, null, where, null, null);

        if (null != cursor) {
            while (cursor.moveToNext()) {
                CategoryInfo item = new CategoryInfo(cursor);
                // Skip categories that are neither purchased nor available.
                if (null != categoryData && !categoryData.purchasedCategoryIds.contains(item.getId()) && !categoryData.availableCategoryIds.contains(item.getId())) {
                    continue;
                }
                categoryInfos.add(item);
            }
            cursor.close();
        }
        return categoryInfos;
    }

    /**
     * This method loads a classification from a specified classification id.
     */
    @Nullable
    public static ClassificationAsset loadClassification(@NonNull Context context, int id) {
        ClassificationAsset classificationAsset = null;
        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = DatabaseContract.Classifications.buildClassificationUri(String.valueOf(id));
        Cursor cursor = contentResolver.query(uri,
                null,
                null,
                null,
                null);
        if (null != cursor) {
            if (cursor.moveToFirst()) {
                classificationAsset = new ClassificationAsset(cursor);
            }
            cursor.close();
        }
        return classificationAsset;
    }

    /**
     * This method loads a PurchaseOrderAsset from a specified google product id, for a user when specified.
     *
     * @param contentResolver   The ContentResolver.
     * @param userAsset         The UserAsset (optional).
     * @param productId         The google product id.
     */
    @Nullable
    public static PurchaseOrderAsset loadPurchaseOrder(@NonNull ContentResolver contentResolver, @Nullable UserAsset userAsset, @NonNull String productId) {
        PurchaseOrderAsset purchaseOrderAsset = null;
        Uri uri = DatabaseContract.PurchaseOrders.CONTENT_URI;
        if (null != userAsset) {
            uri = DatabaseContractHelper.addOverrideUserId(uri, String.valueOf(userAsset.getId()));
        }
        // Looks up by google_product_id only; if more than one row matches, the first returned is
        // used.
        Cursor cursor = contentResolver.query(uri,
                null,
                "google_product_id=?",
                new String[]{productId},
                null);
        if (null != cursor) {
            if (cursor.moveToFirst()) {
                purchaseOrderAsset = new PurchaseOrderAsset(cursor);
            }
            cursor.close();
        }
        return purchaseOrderAsset;
    }

    /**
     * This method updates the category state provided in a local database.
     *
     * @param context           The context.
     * @param categoryState       The category state to update.
     * @param category_status_id  The category status id to save.
     * @param number              The number to save.
     * @param longest_streak      The longest streak to save.
     */
    public static void updateCategoryState(@NonNull Context context, @NonNull CategoryState categoryState, @Nullable Integer category_status_id, @Nullable Integer number, @Nullable Integer longest_streak) {
        // A null argument means leave that field unchanged.
        Debug.v("category_status_id: %d, number: %d, longest_streak: %d", category_status_id, number, longest_streak);
        // Set the last update time.
        categoryState.setMobileCreatedAt(System.currentTimeMillis());
        // Set the current category status id.
        if (null != category_status_id) {
            categoryState.setCategoryStatusId(category_status_id);
        }
        // Set the current number.
        if (null != number) {
            categoryState.setNumber(number);
        }
        // Set the new longest streak.
        if (null != longest_streak && categoryState.getLongestStreak() < longest_streak) {
            categoryState.setLongestStreak(longest_streak);
        }
        // Start category state task.
        AssetFactory.getInstance(context).startStateTask(categoryState);
    }

    /**
     * This method loads the dashboard widgets associated with the dashboard id.
     *
     * @param context         The context.
     * @param appDashboardId  The dashboard id used to load {@link DashboardWidgetAsset}
     */
    @NonNull
    public static ArrayList<DashboardWidgetAsset> loadDashboardWidgetAssets(@NonNull Context context, int appDashboardId) {
        Debug.v("appDashboardId: %s", appDashboardId);

        ArrayList<DashboardWidgetAsset> dashboardWidgetAssets = new ArrayList<>();

        ContentResolver contentResolver = context.getContentResolver();

        Uri uri = DatabaseContract.AppDashboards.buildAppDashboardDashboardWidgetsUri(String.valueOf(appDashboardId));

        Cursor cursor = contentResolver.query(
                uri,
                DashboardWidgetAsset.PROJECTION,
                null,
                null,
                "sort_order");

        if (null != cursor) {
            while (cursor.moveToNext()) {
                DashboardWidgetAsset dashboardWidgetAsset = new DashboardWidgetAsset(cursor);
                // Only show catalog dashboard widgets if catalog asset exists.
                if ("catalog".equalsIgnoreCase(dashboardWidgetAsset.getWidgetType())) {
                    // Check if catalog asset exists before showing dashboard widget.
                    PurchaseOrderHelper.Data data = PurchaseOrderHelper.getInstance(context).getPurchaseData();
                    if (null == data.catalogAsset) {
                        // Without a catalog asset, do not show dashboard widget.
                        continue;
                    }
                }
                // Set the widget's icon url when its icon attachment exists.
                AttachmentAsset attachment = loadAttachment(context, dashboardWidgetAsset.getIconAttachmentId());
                if (null != attachment) {
                    // The preview URL is built with a size argument of 1.
                    String iconAttachmentUrl = Utils.getImagePreviewUrl(context, attachment, 1);
                    dashboardWidgetAsset.setIconAttachmentUrl(iconAttachmentUrl);
                }
                dashboardWidgetAssets.add(dashboardWidgetAsset);
            }
            cursor.close();
        }

        return dashboardWidgetAssets;
    }

    /**
     * This method loads navigation items for the specified navigation destinations.
     *
     * @param destinations  The navigation destinations to load.
     */
    @NonNull
    public static ArrayList<NavigationItemAsset> loadNavigationItems(@NonNull Context context, @NonNull String... destinations) {
        // Builds "(navigation_destination=?) OR (navigation_destination=?)..." with one bound
        // argument per destination; e.g. two destinations give two clauses and two args.
        StringBuilder where = new StringBuilder();
        ArrayList<String> selectionArgs = new ArrayList<>();
        for (String navigationDestination : destinations) {
            // Join the clauses with OR
            if (where.length() > 0) {
                where.append(" OR ");
            }
            // Add a clause for this destination
            where.append("(")
                    .append("navigation_destination=?")
                    .append(")");
            // Add selection arg for this destination
            selectionArgs.add(navigationDestination);
        }
        // With no destinations the selection is an empty string; how the provider treats an empty
        // selection decides whether every row or none comes back.
        return loadNavigationItems(context, where.toString(), selectionArgs.toArray(new String[0]));
    }

    /**
     * This method loads navigation items associated with a particular context and resource.
     *
     * @param context             The context.
     * @param navigationDestination    The navigation destination to load.
     * @param resourceId          The resource id to load.
     */
    @NonNull
    public static ArrayList<NavigationItemAsset> loadNavigationItems(@NonNull Context context, @NonNull String navigationDestination, int resourceId) {
        String where = "navigation_destination=?";
        String[] selectionArgs = new String[]{navigationDestination};
        // A resource id of zero or less means no resource filter, so items for every resource at
        // that destination are returned.
        if (resourceId > 0) {
            where = "navigation_destination=? AND resource_id=?";
            selectionArgs = new String[]{navigationDestination, String.valueOf(resourceId)};
        }
        return loadNavigationItems(context, where, selectionArgs);
    }

    /**
     * This method loads a product var value as a string.
     *
     * @param context           The context.
     * @param productVarTypeKey The product var type key.
     * @param defaultValue      The value returned when the product var is missing or empty.
     */
    @Nullable
    public static String loadProductVar(@NonNull Context context, @NonNull String productVarTypeKey, @Nullable String defaultValue) {
        ProductVarAsset productVarAsset = loadProductVar(context, productVarTypeKey);
        // An empty stored value counts as missing, so the default is returned for both a missing
        // row and an empty value.
        return null != productVarAsset && !TextUtils.isEmpty(productVarAsset.getValue()) ? productVarAsset.getValue() : defaultValue;
    }

    /**
     * This method loads a product var value as a boolean.
     *
     * @param context           The context.
     * @param productVarTypeKey The product var type key.
     * @param defaultValue      The value returned when the product var is missing.
     */
    public static boolean loadProductVar(@NonNull Context context, @NonNull String productVarTypeKey, boolean defaultValue) {
        ProductVarAsset productVarAsset = loadProductVar(context, productVarTypeKey);
        // Unlike the string variant, an existing row is always parsed. parseBoolean is true only
        // for "true" in any case, so an empty or other value gives false rather than the default.
        return null != productVarAsset ? Boolean.parseBoolean(productVarAsset.getValue()) : defaultValue;
    }

    /**
     * This method loads a product var value as a float.
     *
     * @param context           The context.
     * @param productVarTypeKey The product var type key.
     * @param defaultValue      The value returned when the product var is missing or not a number.
     */
    public static float loadProductVar(@NonNull Context context, @NonNull String productVarTypeKey, float defaultValue) {
        ProductVarAsset productVarAsset = loadProductVar(context, productVarTypeKey);
        if (null != productVarAsset) {
            // Parsing failures, including a null value, fall back to the default; e.g. "1.5" gives
            // 1.5f, "abc" keeps the default.
            try {
                defaultValue = Float.parseFloat(productVarAsset.getValue());
            } catch (Exception e) {
                // Keep the default value.
            }
        }
        return defaultValue;
    }

    /**
     * This method loads a product var value as an int.
     *
     * @param context           The context.
     * @param productVarTypeKey The product var type key.
     * @param defaultValue      The value returned when the product var is missing or not a number.
     */
    public static int loadProductVar(@NonNull Context context, @NonNull String productVarTypeKey, int defaultValue) {
        ProductVarAsset productVarAsset = loadProductVar(context, productVarTypeKey);
        if (null != productVarAsset) {
            // Decimals, spaces and values outside the int range fail to parse and keep the
            // default; e.g. "42" gives 42, "4.2" keeps the default.
            try {
                defaultValue = Integer.parseInt(productVarAsset.getValue());
            } catch (Exception e) {
                // Keep the default value.
            }
        }
        return defaultValue;
    }

    /**
     * This method loads navigation items associated with the specified  selection.
     *
     * @param context             The context.
     * @param selection           The selection.
     * @param selectionArgs       The selection args.
     */
    @NonNull
    private static ArrayList<NavigationItemAsset> loadNavigationItems(@NonNull Context context, @Nullable String selection, @Nullable String[] selectionArgs) {
        ArrayList<NavigationItemAsset> items = new ArrayList<>();
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(
                DatabaseContract.NavigationItems.CONTENT_URI,
                null,
                selection,
                selectionArgs,
                null);
        if (null != cursor) {
            while (cursor.moveToNext()) {
                NavigationItemAsset navigationItem = new NavigationItemAsset(cursor);
                // Make sure this navigation item is supported.
                if (NavigationDestination.isSupported(context, navigationItem.getNavigationDestination())) {
                    items.add(navigationItem);
                }
            }
            cursor.close();
        }
        return items;
    }

    /**
     * This method loads all navigation items associated with a specified purchase order id.
     *
     * @param context          The context.
     * @param purchaseOrderId  The purchase order id.
     */
    @NonNull
    public static ArrayList<NavigationItemAsset> loadNavigationItems(@NonNull Context context, int purchaseOrderId) {
        // Unlike the selection-based loader, items for a purchase order are not filtered by
        // supported destination.
        ArrayList<NavigationItemAsset> navigationItemAssets = new ArrayList<>();
        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = DatabaseContract.PurchaseOrders.buildNavigationItemsDirUri(String.valueOf(purchaseOrderId));
        Cursor cursor = contentResolver.query(uri,
                null,
                null,
                null,
                null);
        if (null != cursor) {
            while (cursor.moveToNext()) {
                NavigationItemAsset navigationItemAsset = new NavigationItemAsset(cursor);
                navigationItemAssets.add(navigationItemAsset);
            }
            cursor.close();
        }
        return navigationItemAssets;
    }

    /**
     * This method loads all categories.
     *
     * @param contentResolver   The ContentResolver.
     */
    @NonNull
    public static ArrayList<CategoryAsset> loadCategories(@NonNull ContentResolver contentResolver) {
        ArrayList<CategoryAsset> categoryAssets = new ArrayList<>();
        // Loads every category with no filter or sort order, in whatever order the provider
        // returns them.
        Cursor cursor = contentResolver.query(DatabaseContract.Categories.CONTENT_URI,
                null,
                null,
                null,
                null);
        if (null != cursor) {
            while (cursor.moveToNext()) {
                CategoryAsset categoryAsset = new CategoryAsset(cursor);
                categoryAssets.add(categoryAsset);
            }
            cursor.close();
        }
        return categoryAssets;
    }

    /**
     * This method loads a FlashcardAsset from a specified flashcardId and categoryId, for a user if specified.
     *
     * @param context                           The context.
     * @param userAsset                         The UserAsset (optional).
     * @param flashcardId                       The flashcardId.
     * @param categoryId                        The categoryId (optional).
     * @param isCategoryIndifferentFlashcard    Whether this is a category indifferent (optional).
     * @param isNoCategoryFlashcard             Whether this is a no category flashcard or not (optional).
     */
    @Nullable
    private static FlashcardAsset loadFlashcard(
            @NonNull Context context,
            @Nullable UserAsset userAsset,
            int flashcardId,
            int categoryId,
            boolean isCategoryIndifferentFlashcard,
            boolean isNoCategoryFlashcard) {
        Uri uri;
        // Category-indifferent lookups take precedence over the other flags. Otherwise a category
        // id of 0 or the no-category flag selects the row with a null category, and any other id
        // selects that exact category.
        if (isCategoryIndifferentFlashcard) {
            uri = DatabaseContract.ProductAssociations.buildFlashcardIdCategoryIndifferentUri(String.valueOf(flashcardId));
        } else if (categoryId == 0
                || isNoCategoryFlashcard) {
            uri = DatabaseContract.ProductAssociations.buildFlashcardIdCategoryNullUri(String.valueOf(flashcardId));
        } else {
            uri = DatabaseContract.ProductAssociations.buildFlashcardIdCategoryIdUri(String.valueOf(flashcardId), String.valueOf(categoryId));
        }
        if (null != userAsset) {
            uri = DatabaseContractHelper.addOverrideUserId(uri, String.valueOf(userAsset.getId()));
        }
        FlashcardAsset flashcardAsset = null;
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(uri,
                FlashcardAsset.PROJECTION,
                null,
                null,
                null);
        if (null != cursor) {
            if (cursor.moveToFirst()) {
                flashcardAsset = new FlashcardAsset(cursor);
                // A category indifferent flashcard takes its category from the row when none was given.
                if (isCategoryIndifferentFlashcard && 0 == categoryId) {
                    int columnIndex = cursor.getColumnIndex("category_id");
                    if (-1 != columnIndex) {
                        categoryId = cursor.getInt(columnIndex);
                    }
                }
                // The category id set here overrides whatever the flashcard constructor read, so
                // the asset reflects the category it was requested under.
                flashcardAsset.setCategoryId(categoryId);
            }
            cursor.close();
        }
        return flashcardAsset;
    }
}
