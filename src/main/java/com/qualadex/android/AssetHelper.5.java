package com.qualadex.android;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.CategoryTypeAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.model.PurchaseOrderTypeAsset;
import com.qualadex.android.model.PurchaseReceiptAsset;
import com.qualadex.android.model.QuestionsAnsweredCountState;
import com.qualadex.android.model.QuizGroupingAsset;
import com.qualadex.android.model.RatingState;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.provider.DatabaseContract.AssetAssociations;
import com.qualadex.android.provider.DatabaseContract.Categories;
import com.qualadex.android.provider.DatabaseContract.PurchaseOrderTypes;
import com.qualadex.android.provider.DatabaseContract.PurchaseOrders;
import com.qualadex.android.provider.DatabaseContract.PurchaseReceipts;
import com.qualadex.android.provider.DatabaseContract.QuestionsAnsweredCountStates;
import com.qualadex.android.provider.DatabaseContract.RatingStates;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;

public class AssetHelper {
    public static HashSet<Integer> loadPurchaseOrderAttachmentsOwned(@NonNull ContentResolver contentResolver,
                                                                     @Nullable UserAsset userAsset) {
        // Create set of purchase order attachment IDs.
        HashSet<Integer> attachmentIds = new HashSet<>();
        // Query for purchase order attachment IDs.
        Uri uri = PurchaseOrders.PURCHASE_ORDERS_OWNED_ATTACHMENTS_IDS;
        // Without a user the base URI is queried as is; with one, the user's ID is added as an
        // override so ownership is resolved for that user.
        if (userAsset != null) {
            uri = DatabaseContractHelper.addOverrideUserId(uri, String.valueOf(userAsset.getId()));
        }
        // The projection is a distinct attachment ID column, so column 0 is that ID; the set also
        // drops any repeats the provider still returns.
        Cursor cursor = contentResolver.query(uri,
                PurchaseOrderAsset.PROJECTION_ATTACHMENT_ID_DISTINCT,
                null, null, null);
        // Process all rows.
        if (cursor != null) {
            // A null cursor or zero rows yields an empty set, never null.
            while (cursor.moveToNext()) {
                int attachmentId = cursor.getInt(0);
                attachmentIds.add(attachmentId);
            }
            cursor.close();
        }
        return attachmentIds;
    }

    @Nullable
    public static PurchaseOrderAsset loadPurchaseOrderCatalogFree(@NonNull Context context,
                                                                  int purchaseOrderParentId) {
        PurchaseOrderAsset purchaseOrderAsset = null;
        // Query for the first free add-on of the catalog.
        String[] selectionArgs = new String[]{"1", "1", "Add On", String.valueOf(purchaseOrderParentId)};
        // Ordering by sort_order with LIMIT 1 appended to the sort clause picks the lowest
        // sort_order row; null when none matches.
        Cursor cursor = context.getContentResolver().query(
                PurchaseOrders.PURCHASE_ORDERS_ADDON,
                PurchaseOrderAsset.PROJECTION,
                "purchase_orders.show_on_mobile=? AND purchase_orders.is_free=? AND " +
                        "purchase_order_types.name=? AND purchase_orders.parent_id=?",
                selectionArgs,
                "sort_order ASC LIMIT 1");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                purchaseOrderAsset = new PurchaseOrderAsset(cursor);
            }
            cursor.close();
        }
        return purchaseOrderAsset;
    }

    @NonNull
    public static ArrayList<PurchaseOrderAsset> loadPurchaseOrderCatalogs(@NonNull Context context,
                                                                          @NonNull String purchaseOrderTypeName,
                                                                          int purchaseOrderParentId) {
        // Create collection of purchase orders.
        ArrayList<PurchaseOrderAsset> purchaseOrderAssets = new ArrayList<>();
        // Query for paid purchase orders of the given type and parent.
        String[] selectionArgs = new String[]{"1", "0", purchaseOrderTypeName, String.valueOf(purchaseOrderParentId)};
        Cursor cursor = context.getContentResolver().query(
                PurchaseOrders.PURCHASE_ORDERS_ADDON,
                PurchaseOrderAsset.PROJECTION,
                "purchase_orders.show_on_mobile=? AND purchase_orders.is_free=? AND " +
                        "purchase_order_types.name=? AND purchase_orders.parent_id=?",
                selectionArgs,
                "sort_order ASC");
        // Process all rows.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                PurchaseOrderAsset purchaseOrderAsset = new PurchaseOrderAsset(cursor);
                purchaseOrderAssets.add(purchaseOrderAsset);
            }
            cursor.close();
        }
        return purchaseOrderAssets;
    }

    /**
     * Returns an empty set when no cursor or no rows; the user override works as in the other
     * owned loaders.
     */
    public static HashSet<Integer> loadPurchaseOrderCategoriesOwned(@NonNull ContentResolver contentResolver,
                                                                    @Nullable UserAsset userAsset) {
        // Create set of category IDs.
        HashSet<Integer> categoryIds = new HashSet<>();
        // Query for category IDs.
        Uri uri = PurchaseOrders.PURCHASE_ORDERS_OWNED_CATEGORY_IDS;
        if (userAsset != null) {
            uri = DatabaseContractHelper.addOverrideUserId(uri, String.valueOf(userAsset.getId()));
        }
        // Column 0 is read because the projection holds only the distinct category ID.
        Cursor cursor = contentResolver.query(uri,
                PurchaseOrderAsset.PROJECTION_CATEGORY_ID_DISTINCT,
                null, null, null);
        // Process all rows.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                int categoryId = cursor.getInt(0);
                categoryIds.add(categoryId);
            }
            cursor.close();
        }
        return categoryIds;
    }

    @NonNull
    private static int[] loadPurchaseOrderCategoryIds(@NonNull ContentResolver contentResolver,
                                                                      int purchaseOrderId) {
        // Allocate empty collection for purchase order category IDs.
        int[] categoryIds = new int[0];
        // Query for data.
        Uri uri = PurchaseOrders.buildCategoriesDirUri(String.valueOf(purchaseOrderId));
        Cursor cursor = contentResolver.query(uri,
                new String[]{"category_id"},
                null, null, null);
        // Process all rows.
        if (cursor != null) {
            // Allocate array for all purchase order category IDs.
            categoryIds = new int[cursor.getCount()];
            while (cursor.moveToNext()) {
                // Index by position.
                int position = cursor.getPosition();
                // Rows are stored by cursor position, so the array keeps the provider's row order
                // and its length matches getCount(); duplicate category IDs are kept, unlike the
                // HashSet loaders.
                categoryIds[position] = cursor.getInt(cursor.getColumnIndex("category_id"));
            }
            cursor.close();
        }
        return categoryIds;
    }

    /**
     * Feature names are collected into a set, so repeated names across owned orders appear once.
     */
    public static HashSet<String> loadPurchaseOrderFeaturesOwned(@NonNull ContentResolver contentResolver,
                                                                 @Nullable UserAsset userAsset) {
        // Create set of feature names.
        HashSet<String> features = new HashSet<>();
        // Query for feature names.
        Uri uri = PurchaseOrders.PURCHASE_ORDERS_OWNED_FEATURES;
        if (userAsset != null) {
            uri = DatabaseContractHelper.addOverrideUserId(uri, String.valueOf(userAsset.getId()));
        }
        Cursor cursor = contentResolver.query(uri,
                PurchaseOrderAsset.PROJECTION_FEATURE_DISTINCT,
                null, null, null);
        // Process all rows.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // A null feature value is added to the set as null if the row holds one.
                String feature = cursor.getString(0);
                features.add(feature);
            }
            cursor.close();
        }
        return features;
    }

    /**
     * Flashcard IDs owned through any purchase order, resolved for the given user if one is
     * passed.
     */
    public static HashSet<Integer> loadPurchaseOrderFlashcardsOwned(@NonNull ContentResolver contentResolver,
                                                                    @Nullable UserAsset userAsset) {
        // Create set of flashcard IDs.
        HashSet<Integer> flashcardIds = new HashSet<>();
        // Query for flashcard IDs.
        Uri uri = PurchaseOrders.PURCHASE_ORDERS_OWNED_FLASHCARD_IDS;
        if (userAsset != null) {
            uri = DatabaseContractHelper.addOverrideUserId(uri, String.valueOf(userAsset.getId()));
        }
        Cursor cursor = contentResolver.query(uri,
                PurchaseOrderAsset.PROJECTION_FLASHCARD_ID_DISTINCT,
                null, null, null);
        // Process all rows.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                int flashcardId = cursor.getInt(0);
                flashcardIds.add(flashcardId);
            }
            cursor.close();
        }
        return flashcardIds;
    }

    /**
     * Delegates with no user, so ownership is resolved for whatever user the provider uses by
     * default.
     */
    @Nullable
    public static PurchaseOrderAsset loadPurchaseOrderFree(@NonNull ContentResolver contentResolver) {
        Debug.v();
        return loadPurchaseOrderFree(contentResolver, null);
    }

    /**
     * Ownership is ignored here: all orders of the type shown on mobile are considered, and the
     * highest sort_order wins.
     */
    @Nullable
    public static PurchaseOrderAsset loadPurchaseOrderHighestIgnoreOwnership(@NonNull ContentResolver contentResolver,
                                                                             @NonNull String purchaseOrderTypeName) {
        PurchaseOrderAsset purchaseOrderAsset = null;
        // Query for the highest purchase order of the type.
        String[] selectionArgs = new String[]{purchaseOrderTypeName, "1"};
        Cursor cursor = contentResolver.query(
                PurchaseOrders.CONTENT_URI,
                null,
                "purchase_order_types.name=? AND purchase_orders.show_on_mobile=?",
                selectionArgs,
                "purchase_orders.sort_order DESC LIMIT 1");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                purchaseOrderAsset = new PurchaseOrderAsset(cursor);
            }
            cursor.close();
        }
        return purchaseOrderAsset;
    }

    /**
     * Only owned orders from the exclude-trial URI are considered, so trial purchases never count
     * as the highest owned order.
     */
    @Nullable
    public static PurchaseOrderAsset loadPurchaseOrderHighestOwned(@NonNull ContentResolver contentResolver,
                                                                   @Nullable UserAsset userAsset,
                                                                   @NonNull String purchaseOrderTypeName) {
        Debug.v("purchaseOrderTypeName: %s", purchaseOrderTypeName);
        PurchaseOrderAsset purchaseOrderAsset = null;
        // Query for the highest owned product.
        String[] selectionArgs = new String[]{purchaseOrderTypeName};
        Uri uri = PurchaseOrders.PURCHASE_ORDERS_OWNED_EXCLUDE_TRIAL;
        if (userAsset != null) {
            uri = DatabaseContractHelper.addOverrideUserId(uri, String.valueOf(userAsset.getId()));
        }
        Cursor cursor = contentResolver.query(
                uri,
                PurchaseOrderAsset.PROJECTION,
                "purchase_order_types.name=?",
                selectionArgs,
                "sort_order DESC LIMIT 1");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                purchaseOrderAsset = new PurchaseOrderAsset(cursor);
            }
            cursor.close();
        }
        return purchaseOrderAsset;
    }

    /**
     * Learning module IDs owned through any purchase order; empty set when no cursor or no rows.
     */
    public static HashSet<Integer> loadPurchaseOrderLearningModulesOwned(@NonNull ContentResolver contentResolver,
                                                                         @Nullable UserAsset userAsset) {
        HashSet<Integer> learningModuleIds = new HashSet<>();
        Uri uri = PurchaseOrders.PURCHASE_ORDERS_OWNED_LEARNING_MODULE_IDS;
        if (userAsset != null) {
            uri = DatabaseContractHelper.addOverrideUserId(uri, String.valueOf(userAsset.getId()));
        }
        Cursor cursor = contentResolver.query(
                uri,
                PurchaseOrderAsset.PROJECTION_LEARNING_MODULE_ID_DISTINCT,
                null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                Integer learningModuleId = cursor.getInt(0);
                learningModuleIds.add(learningModuleId);
            }
            cursor.close();
        }
        return learningModuleIds;
    }

    @NonNull
    private static int[] loadPurchaseOrderNavigationItemIds(@NonNull ContentResolver contentResolver,
                                                            int purchaseOrderId) {
        // Allocate empty collection for purchase order navigation item IDs.
        int[] navigationItemIds = new int[0];
        // Query for data.
        Uri uri = PurchaseOrders.buildNavigationItemsDirUri(String.valueOf(purchaseOrderId));
        Cursor cursor = contentResolver.query(uri,
                new String[]{"navigation_item_id"},
                null, null, null);
        // Process all rows.
        if (cursor != null) {
            // Allocate array for all purchase order navigation item IDs.
            navigationItemIds = new int[cursor.getCount()];
            while (cursor.moveToNext()) {
                // Index by position.
                int position = cursor.getPosition();
                // Same position-indexed fill as the category IDs: provider order is preserved and
                // duplicates are not removed.
                navigationItemIds[position] = cursor.getInt(cursor.getColumnIndex("navigation_item_id"));
            }
            cursor.close();
        }
        return navigationItemIds;
    }

    /**
     * Navigation item IDs owned through any purchase order, deduplicated by the set.
     */
    public static HashSet<Integer> loadPurchaseOrderNavigationItemsOwned(@NonNull ContentResolver contentResolver,
                                                                         @Nullable UserAsset userAsset) {
        // Create set of navigation item IDs.
        HashSet<Integer> navigationItemIds = new HashSet<>();
        // Query for navigation item IDs.
        Uri uri = PurchaseOrders.PURCHASE_ORDERS_OWNED_NAVIGATION_ITEM_IDS;
        if (userAsset != null) {
            uri = DatabaseContractHelper.addOverrideUserId(uri, String.valueOf(userAsset.getId()));
        }
        Cursor cursor = contentResolver.query(uri,
                PurchaseOrderAsset.PROJECTION_NAVIGATION_ITEM_ID_DISTINCT,
                null, null, null);
        // Process all rows.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                int navigationItemId = cursor.getInt(0);
                navigationItemIds.add(navigationItemId);
            }
            cursor.close();
        }
        return navigationItemIds;
    }

    /**
     * Topic IDs owned through any purchase order, deduplicated by the set.
     */
    public static HashSet<Integer> loadPurchaseOrderTopicsOwned(@NonNull ContentResolver contentResolver,
                                                                @Nullable UserAsset userAsset) {
        // Create set of topic IDs.
        HashSet<Integer> topicIds = new HashSet<>();
        // Query for topic IDs.
        Uri uri = PurchaseOrders.PURCHASE_ORDERS_OWNED_TOPIC_IDS;
        if (userAsset != null) {
            uri = DatabaseContractHelper.addOverrideUserId(uri, String.valueOf(userAsset.getId()));
        }
        Cursor cursor = contentResolver.query(uri,
                PurchaseOrderAsset.PROJECTION_TOPIC_ID_DISTINCT,
                null, null, null);
        // Process all rows.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                int topicId = cursor.getInt(0);
                topicIds.add(topicId);
            }
            cursor.close();
        }
        return topicIds;
    }

    /**
     * Returns the first matching type row, or null if no type has that name.
     */
    @Nullable
    public static PurchaseOrderTypeAsset loadPurchaseOrderType(@NonNull ContentResolver contentResolver,
                                                               @NonNull String purchaseOrderTypeName) {
        PurchaseOrderTypeAsset purchaseOrderTypeAsset = null;
        // Query for purchase order type.
        String[] selectionArgs = new String[]{purchaseOrderTypeName};
        Cursor cursor = contentResolver.query(PurchaseOrderTypes.CONTENT_URI,
                null,
                "purchase_order_types.name=?",
                selectionArgs,
                null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                purchaseOrderTypeAsset = new PurchaseOrderTypeAsset(cursor);
            }
            cursor.close();
        }
        return purchaseOrderTypeAsset;
    }

    /**
     * Loads every purchase order row with no filter or explicit order, so the list follows the
     * provider's default order.
     */
    @NonNull
    public static ArrayList<PurchaseOrderAsset> loadPurchaseOrders(@NonNull ContentResolver contentResolver) {
        Debug.v();
        ArrayList<PurchaseOrderAsset> purchaseOrderAssets = new ArrayList<>();
        // Query for all catalogs + add-ons.
        Cursor cursor = contentResolver.query(PurchaseOrders.CONTENT_URI,
                null,
                null,
                null,
                null);
        // Process all rows.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                PurchaseOrderAsset purchaseOrderAsset = new PurchaseOrderAsset(cursor);
                purchaseOrderAssets.add(purchaseOrderAsset);
            }
            cursor.close();
        }
        return purchaseOrderAssets;
    }

    /**
     * Lists orders whose parent is the given order, shown on mobile and of the given type, ordered
     * by sort_order.
     */
    @NonNull
    public static ArrayList<PurchaseOrderAsset> loadPurchaseOrdersAvailable(@NonNull ContentResolver contentResolver,
                                                                            @Nullable UserAsset userAsset,
                                                                            @NonNull String purchaseOrderTypeName,
                                                                            @NonNull PurchaseOrderAsset purchaseOrderAsset,
                                                                            boolean includeCategoryIds,
                                                                            boolean includeAttachmentIds) {
        Debug.v();
        ArrayList<PurchaseOrderAsset> purchaseOrderAvailableAssets = new ArrayList<>();
        // Query for purchase orders available under the given purchase order.
        Uri uri = PurchaseOrders.CONTENT_URI;
        if (userAsset != null) {
            uri = DatabaseContractHelper.addOverrideUserId(uri, String.valueOf(userAsset.getId()));
        }
        Cursor cursor = contentResolver.query(
                uri,
                null,
                "parent_id=? AND show_on_mobile=? AND purchase_order_types.name=?",
                new String[]{String.valueOf(purchaseOrderAsset.getId()), "1", purchaseOrderTypeName},
                "sort_order");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Create purchase order asset from current row.
                PurchaseOrderAsset purchaseOrderUpgradesAvailableAssetRow = new PurchaseOrderAsset(cursor);
                // If requested, query for and populate category IDs.
                if (includeCategoryIds) {
                    // One extra query per row when category IDs are requested, so cost grows with
                    // the number of child orders.
                    int[] upgradesCategoryIds = loadPurchaseOrderCategoryIds(contentResolver,
                            purchaseOrderUpgradesAvailableAssetRow.getId());
                    purchaseOrderUpgradesAvailableAssetRow.setCategoryIds(upgradesCategoryIds);
                }
                // If requested, query for and populate attachment IDs.
                if (includeAttachmentIds) {
                    // One extra query per row when attachment IDs are requested; rows keep their
                    // default attachment IDs otherwise.
                    int[] upgradesAttachmentIds = loadPurchaseOrderAttachmentIds(contentResolver,
                            purchaseOrderUpgradesAvailableAssetRow.getId());
                    purchaseOrderUpgradesAvailableAssetRow.setAttachmentIds(upgradesAttachmentIds);
                }
                // Add purchase order asset.
                purchaseOrderAvailableAssets.add(purchaseOrderUpgradesAvailableAssetRow);
            }
            cursor.close();
        }
        return purchaseOrderAvailableAssets;
    }

    @NonNull
    public static ArrayList<PurchaseOrderAsset> loadPurchaseOrdersOwned(@NonNull ContentResolver contentResolver,
                                                                        @Nullable String purchaseOrderTypeName,
                                                                        boolean includeExpired,
                                                                        boolean includePurchaseReceipt,
                                                                        boolean includeCategoryIds,
                                                                        boolean includeNavigationItemIds,
                                                                        boolean includeAttachmentIds) {
        // Delegates with a null user so the provider's default user is used.
        Debug.v();
        return loadPurchaseOrdersOwned(contentResolver,
                null,
                purchaseOrderTypeName,
                includeExpired,
                includePurchaseReceipt,
                includeCategoryIds,
                includeNavigationItemIds,
                includeAttachmentIds);
    }

    @NonNull
    public static ArrayList<PurchaseOrderAsset> loadPurchaseOrdersUpgradeScreen(@NonNull ContentResolver contentResolver,
                                                                                @NonNull String purchaseOrderTypeName) {
        // Delegates with a null user so the provider's default user is used.
        return loadPurchaseOrdersUpgradeScreen(contentResolver, null, purchaseOrderTypeName);
    }

    @Nullable
    public static PurchaseReceiptAsset loadPurchaseReceiptCatalog(@NonNull Context context,
                                                                  int purchaseOrderParentId,
                                                                  boolean isFree) {
        // Delegates with a null user so the provider's default user is used.
        return loadPurchaseReceiptCatalog(context, null, purchaseOrderParentId, isFree);
    }

    /**
     * The user is required here: the override user ID is always added to the receipts URI.
     */
    public static ArrayList<PurchaseReceiptAsset> loadPurchaseReceipts(@NonNull ContentResolver contentResolver,
                                                                       @NonNull UserAsset userAsset,
                                                                       boolean filterBySyncedFalse) {
        ArrayList<PurchaseReceiptAsset> purchaseReceiptAssets = new ArrayList<>();
        // Setup to include synced value or not.
        String selection = null;
        String[] selectionArgs = null;
        // When filtering, only receipts with synced bound to 0 are returned; otherwise all of the
        // user's receipts are.
        if (filterBySyncedFalse) {
            selection = "synced=?";
            selectionArgs = new String[]{"0"};
        }
        // Query for purchase receipts.
        Cursor cursor = contentResolver.query(DatabaseContractHelper.addOverrideUserId(
                PurchaseReceipts.CONTENT_URI, String.valueOf(userAsset.getId())),
                null, selection, selectionArgs, null);
        // Process all rows.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                PurchaseReceiptAsset purchaseReceiptAsset = new PurchaseReceiptAsset(cursor);
                purchaseReceiptAssets.add(purchaseReceiptAsset);
            }
            cursor.close();
        }
        return purchaseReceiptAssets;
    }

    @Nullable
    public static QuestionsAnsweredCountState loadQuestionsAnsweredCountForDate(
            @NonNull ContentResolver contentResolver,
            @NonNull Calendar calendar,
            @Nullable UserAsset userAsset) {
        Debug.v("Calendar date: %s", calendar.getTime().toString());
        QuestionsAnsweredCountState questionsAnsweredCountState = null;
        // Query for count.
        Uri uri = QuestionsAnsweredCountStates.CONTENT_URI;
        if (userAsset != null) {
            uri = DatabaseContractHelper.addOverrideUserId(uri, String.valueOf(userAsset.getId()));
        }
        // The date is matched as the string built by getFormattedDate, so stored dates must use
        // the same format to match.
        Cursor cursor = contentResolver.query(uri,
                null,
                "date=?",
                new String[]{QuestionsAnsweredCountState.getFormattedDate(calendar)},
                null);
        if (cursor != null) {
            // Only the first matching row is used; null when no count exists for that date.
            if (cursor.moveToFirst()) {
                questionsAnsweredCountState = new QuestionsAnsweredCountState(cursor);
            }
            cursor.close();
        }
        return questionsAnsweredCountState;
    }

    @NonNull
    public static HashMap<String, Integer> loadQuestionsAnsweredCounts(@NonNull ContentResolver contentResolver,
                                                                       @Nullable UserAsset userAsset) {
        HashMap<String, Integer> counts = new HashMap<>();
        // Query for counts.
        Uri uri = QuestionsAnsweredCountStates.CONTENT_URI;
        if (userAsset != null) {
            uri = DatabaseContractHelper.addOverrideUserId(uri, String.valueOf(userAsset.getId()));
        }
        Cursor cursor = contentResolver.query(uri,
                null,
                null,
                null,
                null);
        // Process all rows.
        if (cursor != null) {
            // Keyed by the stored date string; if two rows share a date the later row's count
            // overwrites the earlier one.
            while (cursor.moveToNext()) {
                String date = cursor.getString(cursor.getColumnIndex("date"));
                int count = cursor.getInt(cursor.getColumnIndex("count"));
                counts.put(date, count);
            }
            cursor.close();
        }
        return counts;
    }

    /**
     * @param context        The context.
     * @param quizGroupingId The quiz grouping ID that contains the flashcards.
     * @return All flashcard assets of the quiz grouping, in association sort order.
     */
    public static ArrayList<FlashcardAsset> loadQuizGroupingFlashcards(@NonNull Context context,
                                                                       int quizGroupingId) {
        ArrayList<FlashcardAsset> flashcardAssets = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(
                AssetAssociations.buildTypeQuizGroupingFlashcardUri(String.valueOf(quizGroupingId)),
                FlashcardAsset.PROJECTION_QUIZ_GROUPINGS,
                null,
                null,
                "asset_associations.sort_order");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                FlashcardAsset flashcardAsset = new FlashcardAsset(cursor);
                flashcardAssets.add(flashcardAsset);
            }
            cursor.close();
        }
        return flashcardAssets;
    }

    /**
     * Pass in quiz grouping asset and populate associated flashcard assets. Quiz grouping state
     * will be set based on first/last answers.
     *
     * @param context           The context.
     * @param quizGroupingAsset The quiz grouping loaded from db.
     */
    public static void loadQuizGroupingFlashcardsWithGroupingState(@NonNull Context context,
                                                                   @NonNull QuizGroupingAsset quizGroupingAsset) {
        // Query for quiz grouping flashcards.
        ArrayList<FlashcardAsset> flashcardAssets = loadQuizGroupingFlashcards(context, quizGroupingAsset.getId());
        // With no flashcards the grouping's state is left as loaded and nothing is appended; the
        // state is only changed when at least one card exists.
        if (flashcardAssets.size() > 0) {
            // Get first and last flashcard assets.
            FlashcardAsset flashcardAssetFirst = flashcardAssets.get(0);
            // Only the first and last cards are inspected, and the last is checked first: an
            // answered last card wins even if the first is unanswered, and a single-card grouping
            // uses the same card for both checks.
            FlashcardAsset flashcardAssetLast = flashcardAssets.get(flashcardAssets.size() - 1);
            if (flashcardAssetLast.getCorrect() != null) {
                // Last card finished. Mark state as finished.
                quizGroupingAsset.setState(4);
            } else if (flashcardAssetFirst.getCorrect() != null) {
                // First card started, but not last card finished. Mark state as started.
                quizGroupingAsset.setState(2);
            } else {
                // First card not finished. Mark state as not started.
                quizGroupingAsset.setState(1);
            }
        }
        // Add all flashcard asset data to quiz asset.
        quizGroupingAsset.getFlashcardAssets().addAll(flashcardAssets);
    }

    @NonNull
    public static ArrayList<CategoryAsset> loadQuizzes(@NonNull ContentResolver contentResolver,
                                                       @NonNull CategoryTypeAsset categoryTypeAsset) {
        ArrayList<CategoryAsset> quizAssets = new ArrayList<>();
        // Query for anchor table data.
        Cursor cursor = contentResolver.query(Categories.buildQuizzesUri(String.valueOf(categoryTypeAsset.getId())),
                null,
                null,
                null,
                null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                CategoryAsset quizAsset = new CategoryAsset(cursor);
                quizAssets.add(quizAsset);
            }
            cursor.close();
        }
        return quizAssets;
    }

    /**
     * Returns the rating state for the item provided. If none is stored in the DB, a new rating
     * state for the item is returned.
     *
     * @param contentResolver The content resolver.
     * @param rateableId      The rateable ID the rating state is for.
     * @param rateableType    The type of object to be rated.
     * @param ratingType      The type of rating.
     * @return A rating state for the rateable ID provided.
     */
    @NonNull
    public static RatingState loadRatingStateForAssetId(@NonNull ContentResolver contentResolver,
                                                        int rateableId, String rateableType,
                                                        String ratingType) {
        // A new state built from the three keys is the default, so the method never returns null
        // even with no cursor or no stored row.
        RatingState ratingState = new RatingState(rateableId, rateableType, ratingType);
        // Query for rating state using asset ID, rateable type and rating type.
        String[] selectionArgs = new String[]{String.valueOf(rateableId), rateableType, ratingType};
        Cursor cursor = contentResolver.query(RatingStates.CONTENT_URI,
                null,
                "rateable_id=? AND rateable_type=? AND rating_type=?",
                selectionArgs,
                null);
        // If rating state found, create object from cursor.
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // Only the first matching row replaces the default state.
                ratingState = new RatingState(cursor);
            }
            cursor.close();
        }
        return ratingState;
    }
}
