package com.qualadex.android;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.qualadex.android.model.AppDashboardAsset;
import com.qualadex.android.model.CatalogAsset;
import com.qualadex.android.model.CatalogPageAsset;
import com.qualadex.android.model.CatalogPageMarqueeAsset;
import com.qualadex.android.model.CatalogPageReviewAsset;
import com.qualadex.android.model.CatalogSectionAsset;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.CategoryInfo;
import com.qualadex.android.model.CategoryState;
import com.qualadex.android.model.CategoryTypeAsset;
import com.qualadex.android.model.ChecklistAsset;
import com.qualadex.android.model.ChecklistItemAsset;
import com.qualadex.android.model.ChecklistState;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

public class AssetHelper {
    //region Catalog Assets

    /**
     * Loads the current Catalog that was downloaded to the device.
     * The flag is_active IS NOT VERIFIED, so the caller must check themselves.
     *
     * @param context Context to use.
     * @return CatalogAsset if found; NULL if not found
     */
    @Nullable
    public static CatalogAsset loadCatalog(@NonNull Context context) {
        // Stays null when the provider returns no cursor or no rows, so callers must handle null.
        CatalogAsset catalogAsset = null;

        // Ordering by id descending with LIMIT 1 picks the highest-id catalog. is_active is not
        // checked here.
        Cursor cursor = context.getContentResolver()
                .query(DatabaseContract.Catalogs.CONTENT_URI, null, null, null, "id DESC LIMIT 1");

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                catalogAsset = new CatalogAsset(cursor);
            }

            cursor.close();
        }

        return catalogAsset;
    }

    /**
     * Loads the catalog app dashboard asset associated with the provided catalog page id.
     * @param context Context to use.
     * @param catalogPageId Catalog Page Id to utilize for filtering results.
     * @return App Dashboard Asset
     */
    @Nullable
    public static AppDashboardAsset loadCatalogAppDashboardAsset(@NonNull Context context, int catalogPageId) {
        AppDashboardAsset appDashboardAsset = null;
        Cursor cursor = context.getContentResolver()
                .query(DatabaseContract.CatalogPages.buildCatalogPageAppDashboardUri(String.valueOf(catalogPageId)),
                        null, null, null, "app_dashboards.id LIMIT 1");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                appDashboardAsset = new AppDashboardAsset(cursor);
            }
            cursor.close();
        }
        return appDashboardAsset;
    }

    //endregion Catalog Assets

    //region Catalog Page Assets

    /**
     * Loads the CatalogPageAsset for a single catalog page
     * @param context  Context to use.
     * @param catalogPageId  Id of the catalog page.
     * @param userId  Id of the user.
     * @param joinRelatedAssets TRUE to include marquees and reviews (if present).
     * @return CatalogPageAsset or NULL (if not found).
     */
    @Nullable
    public static CatalogPageAsset loadCatalogPageAsset(@NonNull Context context, int catalogPageId, int userId, boolean joinRelatedAssets) {
        CatalogPageAsset catalogPageAsset = null;
        Cursor cursor = context.getContentResolver().query(DatabaseContract.CatalogPages.buildCatalogPageUri(String.valueOf(catalogPageId)),
                CatalogPageAsset.getProjection(userId),
                null,
                null,
                null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                catalogPageAsset = new CatalogPageAsset(cursor);
                // The related lists are read by page id through separate queries, each with its
                // own cursor, while this cursor is still open.
                if (joinRelatedAssets) {
                    catalogPageAsset.setMarqueeAssets(loadCatalogPageMarqueeAssets(context, catalogPageAsset.getId()));
                    catalogPageAsset.setReviewAssets(loadCatalogPageReviewAssets(context, catalogPageAsset.getId()));
                }
            }
            cursor.close();
        }
        return catalogPageAsset;
    }

    /**
     * Loads the CatalogPageAsset for a single catalog page by purchase order id.
     * <p>
     * Will only return Catalog Pages where the 'purchase_order_id' column matches and
     * 'purchase_enabled' column is true.
     * <p>
     * The single catalog page will include marquees (if present).
     *
     * @param context Context to use.
     * @param perPurchaseOrderId Id of Purchase Order.
     * @return CatalogPageAsset or NULL (if not found).
     */
    @Nullable
    public static CatalogPageAsset loadCatalogPageAssetByPurchaseOrder(@NonNull Context context, int perPurchaseOrderId) {
        CatalogPageAsset catalogPageAsset = null;
        // Only pages with purchase enabled are matched. If several share the order id, the highest
        // id wins.
        Cursor cursor = context.getContentResolver().query(DatabaseContract.CatalogPages.CONTENT_URI,
                null,
                "purchase_order_id=? AND purchase_enabled=?",
                new String[]{String.valueOf(perPurchaseOrderId), "1"},
                "id DESC LIMIT 1");

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                catalogPageAsset = new CatalogPageAsset(cursor);
                // Marquees are always attached here, but reviews are never attached.
                catalogPageAsset.setMarqueeAssets(loadCatalogPageMarqueeAssets(context, catalogPageAsset.getId()));
            }
            cursor.close();
        }

        return catalogPageAsset;
    }

    /**
     * Loads the catalog pages of the given catalog section.
     *
     * @param context Context to use.
     * @param catalogSectionId  Id of the catalog section.
     * @param userId  Id of the user.
     * @return array of CatalogPageAssets. If there's no catalog pages to pull, this should at LEAST
     * return an empty list.
     */
    public static ArrayList<CatalogPageAsset> loadCatalogPageAssets(@NonNull Context context, int catalogSectionId, int userId) {
        ArrayList<CatalogPageAsset> catalogPageAssets = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(DatabaseContract.CatalogPagesCatalogSections.buildCatalogSectionUri(String.valueOf(catalogSectionId)),
                CatalogPageAsset.getProjectionCatalogSection(userId),
                null,
                null,
                "catalog_pages_catalog_sections.sort_order");

        if (cursor != null) {
            // moveToNext on a fresh cursor starts at the first row, so an empty result leaves the
            // list empty rather than null.
            while (cursor.moveToNext()) {
                CatalogPageAsset catalogPageAsset = new CatalogPageAsset(cursor);
                catalogPageAssets.add(catalogPageAsset);
            }

            cursor.close();
        }

        return catalogPageAssets;
    }

    /**
     * Get the marquee assets for the catalog page
     * @param context Context to use
     * @param catalogPageId Id of catalog page
     * @return array of CatalogPageMarqueeAsset
     * If there's no catalog pages to pull, this will at LEAST return an empty list.
     */
    @NonNull
    public static ArrayList<CatalogPageMarqueeAsset> loadCatalogPageMarqueeAssets(@NonNull Context context, int catalogPageId) {
        ArrayList<CatalogPageMarqueeAsset> marqueeAssets = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(DatabaseContract.CatalogPageMarquees.CONTENT_URI,
                CatalogPageMarqueeAsset.PROJECTION,
                "catalog_page_marquees.catalog_page_id=?",
                new String[]{String.valueOf(catalogPageId)},
                "catalog_page_marquees.sort_order");

        if (cursor != null) {
            while (cursor.moveToNext()) {
                CatalogPageMarqueeAsset catalogPageMarqueeAsset = new CatalogPageMarqueeAsset(cursor);
                marqueeAssets.add(catalogPageMarqueeAsset);
            }

            cursor.close();
        }

        return marqueeAssets;
    }

    /**
     * Loads the recommended Pages for the given Catalog.
     *
     * @param context Context to use.
     * @param catalogId  Id of the catalog.
     * @param userId  Id of the user.
     * @return Array of CatalogPageAsset. If there's no catalog pages to pull, this should at LEAST
     * return an empty list.
     */
    public static ArrayList<CatalogPageAsset> loadCatalogPageRecommendedAssets(@NonNull Context context, int catalogId, int userId) {
        ArrayList<CatalogPageAsset> recommendedAssets = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(DatabaseContract.CatalogPages.buildCatalogRecommendedPagesUri(String.valueOf(catalogId)),
                CatalogPageAsset.getProjection(userId),
                null,
                null,
                "catalog_recommended_pages.sort_order");

        if (cursor != null) {
            while (cursor.moveToNext()) {
                CatalogPageAsset catalogPageAsset = new CatalogPageAsset(cursor);
                recommendedAssets.add(catalogPageAsset);
            }

            cursor.close();
        }

        return recommendedAssets;
    }

    /**
     * @param context Context to use.
     * @param catalogPageId ID of catalog page to pull information for.
     * @return CatalogPageReviewAssets if catalog page has reviews.
     */
    @NonNull
    private static ArrayList<CatalogPageReviewAsset> loadCatalogPageReviewAssets(@NonNull Context context, int catalogPageId) {
        ArrayList<CatalogPageReviewAsset> reviews = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(DatabaseContract.CatalogPageReviews.CONTENT_URI,
                null,
                "catalog_page_id=?",
                new String[]{String.valueOf(catalogPageId)},
                "sort_order");

        if (cursor != null) {
            while (cursor.moveToNext()) {
                CatalogPageReviewAsset catalogPageReviewAsset = new CatalogPageReviewAsset(cursor);
                reviews.add(catalogPageReviewAsset);
            }

            cursor.close();
        }

        return reviews;
    }

    //endregion Catalog Page Assets

    //region Catalog Page Purchase Order Assets

    /**
     * Loads the active purchase orders for the catalog page.
     *
     * @param context Context to use.
     * @param catalogPageId ID of catalog page to pull information for.
     * @return PurchaseOrderAssets
     */
    public static ArrayList<PurchaseOrderAsset> loadCatalogPurchaseOrders(Context context, int catalogPageId) {
        ArrayList<PurchaseOrderAsset> purchaseOrderAssets = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(DatabaseContract.PurchaseOrders.buildCatalogPageActivePurchaseOrderDirUri(String.valueOf(catalogPageId)),
                PurchaseOrderAsset.PROJECTION,
                null,
                null,
                null);

        if (cursor != null) {
            while (cursor.moveToNext()) {
                PurchaseOrderAsset purchaseOrderAsset = new PurchaseOrderAsset(cursor);
                // The three id lists are loaded through extra queries for each purchase order, so
                // one order costs four queries in total.
                purchaseOrderAsset.setCategoryIds(loadPurchaseOrderCategoryIds(context.getContentResolver(), purchaseOrderAsset.getId()));
                purchaseOrderAsset.setAttachmentIds(loadPurchaseOrderAttachmentIds(context.getContentResolver(), purchaseOrderAsset.getId()));
                purchaseOrderAsset.setAppDashboardIds(loadPurchaseOrderAppDashboardIds(context, purchaseOrderAsset.getId()));
                purchaseOrderAssets.add(purchaseOrderAsset);
            }

            cursor.close();
        }

        return purchaseOrderAssets;
    }

    //endregion Catalog Page Purchase Order Assets

    //region Catalog Section Assets

    /**
     * Loads all the catalog sections for the given catalog.
     * @param context Context to use.
     * @param catalogId  Id of the catalog to get the sections for.
     * @return  Array of CatalogSectionAssets.
     */
    @NonNull
    public static ArrayList<CatalogSectionAsset> loadCatalogSectionAssets(@NonNull Context context, int catalogId) {
        ArrayList<CatalogSectionAsset> catalogSectionAssets = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(DatabaseContract.CatalogSections.CONTENT_URI,
                null,
                "catalog_id=?",
                new String[]{String.valueOf(catalogId)},
                "sort_order");

        if (cursor != null) {
            while (cursor.moveToNext()) {
                CatalogSectionAsset catalogSectionAsset = new CatalogSectionAsset(cursor);
                catalogSectionAssets.add(catalogSectionAsset);
            }

            cursor.close();
        }

        return catalogSectionAssets;
    }

    //endregion Catalog Section Assets

    //region Category Assets

    /**
     * Load a set of categories that belong to the specified type/parent, optionally limiting the
     * set to owned or available categories.
     *
     * @param contentResolver      The content resolver to use.
     * @param categoryTypeIds      The category type(s) to return. If this is null, all results from
     *                             the source parameters will be returned.
     *                             <ul>
     *                             <li>null -> no restriction on type</li>
     *                             <li>Empty set -> no results</li>
     *                             </ul>
     * @param parentCategoryId     If this is non-null, only children of this parent category are returned.
     * @param searchText           If this is non-null and non-empty, perform an FTS search of the
     *                             categories against this input. If null/empty, return all results.
     * @param ownedIds             The IDs of owned categories; matching categories are marked as purchased.
     *                             If this and availableIds are both non-null, only categories present
     *                             in either set are kept.
     * @param availableIds         The IDs of available categories, used together with ownedIds.
     * @param includeCategoryState Include the state for the category.
     * @param sortAlphabetical Sort the results alphabetically.
     * @param includeQuizzes       TRUE to skip categories that have subcategories, returning only quizzes.
     * @return An array list of CategoryAssets (empty if no results).
     */
    @NonNull
    public static ArrayList<CategoryInfo> loadCategories(@NonNull ContentResolver contentResolver,
                                                         @Nullable HashSet<Integer> categoryTypeIds,
                                                         @Nullable String parentCategoryId,
                                                         @Nullable String searchText,
                                                         @Nullable HashSet<Integer> ownedIds,
                                                         @Nullable HashSet<Integer> availableIds,
                                                         boolean includeCategoryState,
                                                         boolean sortAlphabetical,
                                                         boolean includeQuizzes) {
        Debug.v(categoryTypeIds);
        ArrayList<CategoryInfo> categoryAssets = new ArrayList<>();
        // An empty or null search text becomes "%" in the FTS URI, which is what the method's
        // contract treats as "return all results".
        Uri contentUri = DatabaseContract.CategoriesFts.buildCategoriesFts(TextUtils.isEmpty(searchText) ? "%" : searchText);

        StringBuilder selection = new StringBuilder();
        ArrayList<String> selectionArgs = new ArrayList<>();

        // Add the category type id(s) to get the top level categories.
        if (categoryTypeIds != null) {
            // An empty type set means no results at all, which is different from null (no type
            // restriction); returning here also avoids building "IN()" with no placeholders.
            if (categoryTypeIds.size() == 0) {
                return categoryAssets;
            }
            selection.append("(")
                    .append("categories")
                    .append(".")
                    .append("category_type_id")
                    .append(" IN(");
            // One "?" placeholder per type id, separated by commas: types {3, 8} give
            // "(categories.category_type_id IN(?,?))" with args "3", "8". HashSet iteration order
            // decides the argument order, which has no effect on an IN test.
            for (Iterator<Integer> iterator = categoryTypeIds.iterator(); iterator.hasNext(); ) {
                selection.append("?");
                selectionArgs.add(iterator.next().toString());
                if (iterator.hasNext()) {
                    selection.append(",");
                }
            }
            selection.append("))");
        }

        // parentCategoryId is a String, so it is bound as text. "IS ?" is used rather than "= ?".
        if (parentCategoryId != null) {
            // " AND " is added only when a type filter came before it, so a parent-only filter has
            // no leading AND.
            if (selection.length() > 0) {
                selection.append(" AND ");
            }
            selection.append("categories.parent_category_id")
                    .append(" IS ?");
            selectionArgs.add(parentCategoryId);
        }

        // Sorting defaults to the category number. The alphabetical sort is case-insensitive, so
        // "apple" and "Banana" sort together.
        String textToSort = "categories.number";
        if (sortAlphabetical){
            textToSort = "categories.name COLLATE NOCASE";
        }

        Cursor cursor = contentResolver.query(
                contentUri, CategoryAsset.PROJECTION_SUBCATEGORIES,
                selection.toString(),
                selectionArgs.toArray(new String[0]),
                textToSort
        );

        if (cursor != null) {
            while(cursor.moveToNext()) {
                CategoryInfo categoryInfo = new CategoryInfo(cursor);
                // This test runs before the purchased flag and the ownership filter, so a skipped
                // container never costs a state lookup.
                if (includeQuizzes && categoryInfo.hasSubCategories) {
                    // Only a flat list of quizzes is wanted, so category containers are skipped.
                    continue;
                }

                // The purchased flag is set only when ownedIds is given; otherwise it is left as
                // CategoryInfo sets it.
                if(ownedIds != null) {
                    categoryInfo.setPurchased(ownedIds.contains(categoryInfo.getId()));
                }

                // Keep only owned or available categories if both sets are present.
                if (ownedIds != null && availableIds != null) {
                    if (ownedIds.contains(categoryInfo.getId()) || availableIds.contains(categoryInfo.getId())) {
                        categoryAssets.add(categoryInfo);
                    }
                } else {
                    categoryAssets.add(categoryInfo);
                }

                // The state is loaded after the keep check, so a category that was filtered out
                // still gets a per-row state query. That is one extra query per row when this flag
                // is on.
                if (includeCategoryState) {
                    CategoryState categoryState = loadCategoryState(contentResolver, categoryInfo.getId());
                    categoryInfo.setCategoryState(categoryState);
                }
            }
            cursor.close();
        }

        return categoryAssets;
    }

    /**
     * Loads the category records associated with the given category IDs (with the applied ordering if specified).
     * This will retrieve the categories and sort by the positions of the sort order array.
     * <p>
     * For best performance, make sure the SparseIntArray does not exceed the # max of tests allowed by SQLite.
     *
     * @param categoryIdPositions    The mapping of category ID (cursor) to resulting position (array),
     *                               so that we may apply an order rather than just brute-forcing the
     *                               list to get each categories position.
     * @param supportedCategoryTypes (OPTIONAL) If specified, this set of category type IDs will
     *                               be used to include/exclude records from the position map.
     *                               If null, all categories will be included.
     * @param ownedCategories        The IDs of owned categories; matching categories are marked as purchased.
     * @return An array list of category assets (empty if no results).
     */
    public static ArrayList<CategoryInfo> loadCategoriesWithOrder(@NonNull Context context,
                                                                  SparseIntArray categoryIdPositions,
                                                                  @Nullable HashSet<Integer> supportedCategoryTypes,
                                                                  @NonNull HashSet<Integer> ownedCategories) {
        Debug.v();

        // A null or empty map returns an empty list before any query, since "IN ()" would not be a
        // valid clause.
        if (categoryIdPositions == null || categoryIdPositions.size() == 0) {
            return new ArrayList<>(0);
        }

        final int size = categoryIdPositions.size();
        ArrayList<CategoryInfo> categoryAssets = new ArrayList<>(size);

        // Build the string you can apply to the in statement
        // Based off the passed array list size
        StringBuilder categoryIdsBuilder = new StringBuilder();
        // The ids are concatenated directly into the IN clause instead of being bound as
        // arguments; they are ints taken from the map keys. For keys 12, 7 and 30 the clause is
        // "categories.id IN (12,7,30)".
        for (int i = 0; i < size; i++) {
            categoryIdsBuilder.append(categoryIdPositions.keyAt(i));
            if (i != size - 1) {
                categoryIdsBuilder.append(",");
            }
        }
        String inStatement = "categories.id IN (" + categoryIdsBuilder.toString() + ")";
        Cursor cursor = context.getContentResolver().query(
                DatabaseContract.Categories.CATEGORIES_SUBCATEGORIES, CategoryAsset.PROJECTION_SUBCATEGORIES,
                inStatement,
                null,
                null
        );

        if (cursor != null) {
            // First add the cursor results to a sparse array.
            SparseArray<CategoryInfo> categoryAssetsTemp = new SparseArray<>(cursor.getCount());
            while(cursor.moveToNext()) {
                CategoryInfo categoryInfo = new CategoryInfo(cursor);

                // Check for supported category types.
                if (supportedCategoryTypes != null && !supportedCategoryTypes.contains(categoryInfo.getCategoryTypeId())) {
                    continue;
                }

                int categoryId = categoryInfo.getId();

                // Set to owned if it's in the owned set
                categoryInfo.setPurchased(ownedCategories.contains(categoryId));

                // SparseIntArray.get returns 0 for an id not in the map, so an unmatched row would
                // land at position 0 and replace whatever was stored there; every id in the query
                // comes from the map's keys, so this only matters if the provider returns other
                // rows.
                int index = categoryIdPositions.get(categoryId);
                // SparseArray keeps its keys sorted, so putting each row under its target position
                // orders the rows without a separate sort. Two categories mapped to the same
                // position leave only the last one read.
                categoryAssetsTemp.put(index, categoryInfo);
            }
            cursor.close();

            // Now loop the sparse array and add the ordered items
            // to the list which is in the correct order now.
            // List.add(index, ...) can't be used because an index may exceed the current list size.
            for (int i = 0; i < categoryAssetsTemp.size(); i++) {
                categoryAssets.add(categoryAssetsTemp.valueAt(i));
            }
        }
        return categoryAssets;
    }

    /**
     * @param contentResolver content resolver
     * @param categoryId category id
     * @param joinCategoryType join category type
     * @param joinCategoryState join category state
     * @return category asset
     */
    @Nullable
    public static CategoryAsset loadCategory(@NonNull ContentResolver contentResolver, int categoryId,
                                             boolean joinCategoryType, boolean joinCategoryState) {
        // Passes null for the second argument of the wider overload.
        return loadCategory(contentResolver, null, categoryId, joinCategoryType, joinCategoryState);
    }

    /**
     * Loads the ids of all the quizzes that are associated with a category type.
     * @param contentResolver The content resolver to use.
     * @param categoryTypeId Category Type Id to filter against.
     * @return Quiz category ids for given category type
     */
    @NonNull
    public static ArrayList<Integer> loadCategoryIdsForCategoryTypeRecursive(@NonNull ContentResolver contentResolver, int categoryTypeId) {
        ArrayList<Integer> categoryIds = new ArrayList<>();
        // Only the id column is projected, so column index 0 is always the id.
        Cursor cursor = contentResolver.query(DatabaseContract.Categories.buildQuizzesUri(String.valueOf(categoryTypeId)),
                new String[]{"id"},
                null, null, null);

        if (cursor != null) {
            while (cursor.moveToNext()) {
                int categoryId = cursor.getInt(0);
                categoryIds.add(categoryId);
            }

            cursor.close();
        }

        return categoryIds;
    }

    /**
     * Loads the resumption category.
     * @param context Context to use.
     * @return CategoryAsset that will automatically resume to a category's flashcards, if one exists.
     */
    @Nullable
    public static CategoryAsset loadCategoryResume(Context context) {
        CategoryAsset categoryAsset = null;
        // Of the candidate categories, the one whose flashcard state has the most recent
        // mobile_created_at is used; LIMIT 1 keeps only that one.
        Cursor cursor = context.getContentResolver().query(DatabaseContract.Categories.RESUME,
                CategoryAsset.PROJECTION_RESUME,
                null,
                null,
                "flashcard_states.mobile_created_at DESC LIMIT 1");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                categoryAsset = new CategoryAsset(cursor);
            }

            cursor.close();
        }

        return categoryAsset;
    }

    /**
     * Loads the state of the given category.
     * @param contentResolver The content resolver.
     * @param categoryId The category ID.
     * @return The category state asset.
     */
    @Nullable
    public static CategoryState loadCategoryState(@NonNull ContentResolver contentResolver, int categoryId) {
        // Passes null for the second argument of the wider overload.
        return loadCategoryState(contentResolver, null, categoryId);
    }

    /**
     * @param contentResolver The content resolver to use.
     * @param userAsset The user whose category states are loaded.
     * @param returnUnsyncedOnly TRUE to return ONLY the category states that have NOT been synced.
     *  Appropriate for syncing with the server.
     * @return category states for user
     */
    public static ArrayList<CategoryState> loadCategoryStates(@NonNull ContentResolver contentResolver, @NonNull UserAsset userAsset, boolean returnUnsyncedOnly) {
        ArrayList<CategoryState> categoryStates = new ArrayList<>();
        String selection = null;
        String[] selectionArgs = null;
        // Without the synced filter, selection and args stay null and every state row for the user
        // is returned.
        if (returnUnsyncedOnly) {
            selection = "category_states.synced=?";
            selectionArgs = new String[] { "0" };
        }
        // The user id goes into the URI as an override, so states are read for the given user
        // rather than through any user selection the provider would otherwise apply.
        Cursor cursor = contentResolver.query(DatabaseContractHelper.addOverrideUserId(DatabaseContract.CategoryStates.CONTENT_URI, String.valueOf(userAsset.getId())),
                null,
                selection,
                selectionArgs,
                null);

        if (cursor != null) {
            while (cursor.moveToNext()) {
                CategoryState categoryState = new CategoryState(cursor);
                categoryStates.add(categoryState);
            }

            cursor.close();
        }

        return categoryStates;
    }

    /**
     * Loads flat list of all category assets for the category
     * @param contentResolver The content resolver to use.
     * @param categoryId Category id to retrieve stats for
     * @return a flat list of category assets for all the subcategories of the given category, no matter how deeply nested
     */
    public static ArrayList<CategoryAsset> loadCategorySubcategoriesRecursive(@NonNull ContentResolver contentResolver, int categoryId) {
        ArrayList<CategoryAsset> categoryAssets = new ArrayList<>();
        Cursor cursor = contentResolver.query(DatabaseContract.Categories.buildCategoryStatsUri(String.valueOf(categoryId)),
                null,
                null,
                null,
                null);

        if (cursor != null) {
            while (cursor.moveToNext()) {
                CategoryAsset categoryAsset = new CategoryAsset(cursor);
                categoryAssets.add(categoryAsset);
            }

            cursor.close();
        }

        return categoryAssets;
    }

    //endregion Category Assets

    //region Category Type Assets

    /**
     * Loads the category type with the given id.
     *
     * @param contentResolver The content resolver to use.
     * @param id Id of the category type.
     * @return A valid category type asset, or null (if not found).
     */
    @Nullable
    public static CategoryTypeAsset loadCategoryType(@NonNull ContentResolver contentResolver, int id) {
        // The id is put in the URI path, so no selection is needed. A missing id gives null.
        Cursor cursor = contentResolver.query(
                DatabaseContract.CategoryTypes.buildCategoryTypeUri(String.valueOf(id)),
                null, null, null, null
        );

        CategoryTypeAsset categoryTypeAsset = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                categoryTypeAsset = new CategoryTypeAsset(cursor);
            }
            cursor.close();
        }

        return categoryTypeAsset;
    }

    /**
     * Loads all the category types associated with the given navigation destinations.
     * @param contentResolver The content resolver to use.
     * @param navigationDestinations The destinations to return.
     * @return The associated category types. If there are no results. the array list will be empty.
     */
    public static ArrayList<CategoryTypeAsset> loadCategoryTypes(@NonNull ContentResolver contentResolver, @NonNull String... navigationDestinations) {
        ArrayList<CategoryTypeAsset> categoryTypeAssets = new ArrayList<>();

        StringBuilder selection = new StringBuilder();
        selection.append("navigation_items.navigation_destination")
                .append(" ");
        selection.append("IN");
        selection.append("(");
        for (String navigationDestination : navigationDestinations) {
            selection.append("?")
                    .append(",");
        }
        // The trailing comma left by the loop is turned into the closing parenthesis: two
        // destinations give "navigation_items.navigation_destination IN(?,?)". With no
        // destinations, the "(" is replaced instead, leaving "IN)".
        selection.replace(selection.length() - 1, selection.length(), ")");

        // navigationDestinations is passed straight through as the bound arguments, so their count
        // always equals the placeholder count.
        Cursor cursor = contentResolver.query(DatabaseContract.CategoryTypes.CONTENT_NAVIGATION_DESTINATION_URI,
                CategoryTypeAsset.PROJECTION_CATEGORY_TYPE_ID_DISTINCT,
                selection.toString(),
                navigationDestinations,
                null);

        if (cursor != null) {
            while (cursor.moveToNext()) {
                CategoryTypeAsset categoryTypeAsset = new CategoryTypeAsset(cursor);
                categoryTypeAssets.add(categoryTypeAsset);
            }
            cursor.close();
        }

        return categoryTypeAssets;
    }

    //endregion Category Type Assets

    //region Checklist Assets

    /**
     * Loads the Checklist associated with the provided checklist id.
     *
     * @param context     Context
     * @param checklistId Checklist id to filter with and pull up the respective checklist.
     * @return Checklist asset
     */
    public static ChecklistAsset loadChecklist(@NonNull Context context, int checklistId) {
        Cursor cursor = context.getContentResolver().query(DatabaseContract.Checklists.buildChecklistClassificationUri(String.valueOf(checklistId)),
                ChecklistAsset.PROJECTION_WITH_STATE,
                null,
                null,
                null);

        ChecklistAsset checklistAsset = null;
        if (cursor != null) {
            // Only the first row is used, even if the classification URI returns more than one.
            if (cursor.moveToFirst()) {
                checklistAsset = new ChecklistAsset(cursor);
                // Load the other data sets now that we have the minimum amount to determine
                // the completed state.
                loadChecklistItemsAndState(context, checklistAsset);
            }
            cursor.close();
        }
        return checklistAsset;
    }

    /**
     * Loads the checklist items for the given checklist.
     * Not every action maps to a supported checklist action within the app.
     *
     * @param context     Context.
     * @param checklistId Id of checklist to load items for.
     * @return List of valid checklist items. If there are no results, the list will be empty.
     */
    public static ArrayList<ChecklistItemAsset> loadChecklistItems(@NonNull Context context, int checklistId) {
        ArrayList<ChecklistItemAsset> checklistItems = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(DatabaseContract.ChecklistItems.CONTENT_URI,
                ChecklistItemAsset.PROJECTION,
                "checklist_id=?",
                new String[]{String.valueOf(checklistId)},
                "checklist_items.sort_order");

        if (cursor != null) {
            while (cursor.moveToNext()) {
                ChecklistItemAsset checklistItemAsset = new ChecklistItemAsset(cursor);
                // Items whose action the app does not support are dropped, so the list can be
                // shorter than the stored rows and the remaining items keep their sort order.
                if (ChecklistHelper.isSupportedChecklistAction(checklistItemAsset.getAction())) {
                    checklistItems.add(checklistItemAsset);
                }
            }

            cursor.close();
        }
        return checklistItems;
    }

    /**
     * Loads the items and local state.
     * NOTE: Can only be called if the checklist id has already been set
     * (any of the above load statements preferred or they are manually set).
     *
     * @param context        Context.
     * @param checklistAsset Checklist asset to load the items with.
     */
    private static void loadChecklistItemsAndState(@NonNull Context context, @NonNull ChecklistAsset checklistAsset) {
        // Items are loaded before the completed state is checked.
        checklistAsset.setChecklistItems(loadChecklistItems(context, checklistAsset.getId()));
        ChecklistHelper.checkForCompletedState(context, checklistAsset);
    }

    /**
     * @param contentResolver The content resolver to use.
     * @param userAsset The user whose checklist states are loaded.
     * @param returnUnsyncedOnly TRUE to return ONLY the checklist states that have NOT been synced.
     *  Appropriate for syncing with the server.
     * @return checklist states for user
     */
    @NonNull
    public static ArrayList<ChecklistState> loadChecklistStates(@NonNull ContentResolver contentResolver, @NonNull UserAsset userAsset, boolean returnUnsyncedOnly) {
        ArrayList<ChecklistState> checklistStates = new ArrayList<>();
        String selection = null;
        String[] selectionArgs = null;
        // Same rule as for category states: only rows with synced = 0 when returnUnsyncedOnly is
        // set, and all rows otherwise.
        if (returnUnsyncedOnly) {
            selection = "checklist_states.synced=?";
            selectionArgs = new String[] { "0" };
        }
        Cursor cursor = contentResolver.query(DatabaseContractHelper.addOverrideUserId(DatabaseContract.ChecklistStates.CONTENT_URI, String.valueOf(userAsset.getId())),
                null,
                selection,
                selectionArgs,
                null);

        if (cursor != null) {
            while (cursor.moveToNext()) {
                ChecklistState checklistState = new ChecklistState(cursor);
                checklistStates.add(checklistState);
            }

            cursor.close();
        }

        return checklistStates;
    }

    /**
     * This will return a BASIC checklist asset.
     * You will still need to load items, if you want to display more than the title.
     * You can load the checklist state like so: {@link #loadChecklist(Context, int)}
     * @param context Context.
     * @param action The action for which to look for checklists.
     * @param minActionCompletedCount The minimum action completed count required.
     * @return An array of applicable checklists (may be empty).
     */
    @NonNull
    public static ArrayList<ChecklistAsset> loadChecklistsWithAction(@NonNull Context context, String action, int minActionCompletedCount) {
        ArrayList<ChecklistAsset> checklistAssets = new ArrayList<>();
        // Both the action and the minimum count go into the URI path, with the count turned into
        // its decimal string.
        Cursor cursor = context.getContentResolver().query(DatabaseContract.ChecklistItems.buildChecklistItemActionUri(action, String.valueOf(minActionCompletedCount)),
                ChecklistAsset.PROJECTION_WITH_STATE_AND_CHECKLIST_ITEM_ID,
                null,
                null,
                null);

        if (cursor != null) {
            while (cursor.moveToNext()) {
                ChecklistAsset checklistAsset = new ChecklistAsset(cursor);
                checklistAssets.add(checklistAsset);
            }
            cursor.close();
        }

        return checklistAssets;
    }

    /**
     * Returns checklists with the given context.
     * @param context Context to use.
     * @param checklistContext The context for which to look for applicable checklists.
     * @return An array of applicable checklists (may be empty).
     */
    @NonNull
    public static ArrayList<ChecklistAsset> loadChecklistsWithContext(@NonNull Context context, String checklistContext) {
        ArrayList<ChecklistAsset> checklistAssets = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(DatabaseContract.Checklists.buildChecklistContextUri(checklistContext),
                ChecklistAsset.PROJECTION_WITH_STATE,
                null,
                null,
                null);

        if (cursor != null) {
            while (cursor.moveToNext()) {
                ChecklistAsset checklistAsset = new ChecklistAsset(cursor);

                // The bare minimum data is loaded above for the checklist.
                // Load the rest of the items now to properly display
                // them within the list.
                loadChecklistItemsAndState(context, checklistAsset);

                checklistAssets.add(checklistAsset);
            }

            cursor.close();
        }

        return checklistAssets;
    }

    //endregion Checklist Assets
}
