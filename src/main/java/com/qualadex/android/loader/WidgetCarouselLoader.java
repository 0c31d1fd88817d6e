/*
 * Builds, for each root navigation item held in the loader's shared mData, an ordered list of
 * child card items and a short count description, and stores them in that item's extra bundle.
 * loadInBackground sends each root item, by its navigation destination string, to one builder:
 * categories, custom quizzes, topics, attachments or navigation groups. The category, attachment
 * and topic builders read the same purchase data from PurchaseOrderHelper to split content into
 * owned cards and cards that route to "upgrade". They then call setupItemData once per card and
 * once for the parent to write the description text and the purchased flag.
 */
package com.qualadex.android.loader;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.ApptimizeHelper;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.MediaHelper;
import com.qualadex.android.PurchaseOrderHelper;
import com.qualadex.android.UserHelper;
import com.qualadex.android.Utils;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.CategoryInfo;
import com.qualadex.android.model.CategoryTypeAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.TopicAsset;
import com.qualadex.android.model.UserQuizAsset;
import com.qualadex.android.provider.DatabaseContract;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class WidgetCarouselLoader extends WidgetLoader {
    /**
     * Bundle key for the description text that setupItemData and createAttachmentCards write on
     * cards and on parent items; the stored value can be null.
     */
    public static final String EXTRA_DESCRIPTION = "extra_description";
    /**
     * Bundle key under which every builder stores its ArrayList of child NavigationItemAssets on
     * the parent; an empty list is still stored when nothing loads.
     */
    public static final String EXTRA_CARDS = "extra_cards";

    /**
     * Passes all arguments straight to WidgetLoader; this subclass keeps no fields of its own
     * beyond the two key constants.
     */
    public WidgetCarouselLoader(@NonNull Context context, int navigationGroupAssetId, boolean includeNavItemCounts) {
        super(context, navigationGroupAssetId, includeNavItemCounts);
    }

    /**
     * Builds one card per category, or per quiz for "quizzes", under a category type whose id is
     * the parent's resource id. It counts owned and locked content per card, picks a route and
     * writes the parent summary. If no category type loads, the parent still gets an empty card
     * list.
     */
    private void createCategoriesCards(@NonNull Context context, @NonNull NavigationItemAsset parentNavigationItemAsset) {
        Debug.v();

        long begin = System.currentTimeMillis();

        // Cards collected across all categories; the two totals add up over every category and
        // feed only the parent summary at the end.
        ArrayList<NavigationItemAsset> navigationItemAssets = new ArrayList<>();
        int totalAvailableCount = 0;
        int totalPaidCount = 0;

        // Whether subcategories and item descriptions are included
        boolean includeSubcategories = false;

        // Load the category asset
        CategoryTypeAsset categoryType = AssetHelper.loadCategoryType(context.getContentResolver(),
                parentNavigationItemAsset.getResourceId());
        Debug.v("categoryType: %s", categoryType);

        // Validate the category asset
        if (categoryType != null) {
            Debug.v("Setup time: %s", (System.currentTimeMillis() -  begin));

            // Get the purchase data assets
            PurchaseOrderHelper purchaseOrderHelper = PurchaseOrderHelper.getInstance(context);

            // Read once and reused for every category below; purchasedCategoryIds and
            // availableCategoryIds drive all owned/locked splits.
            PurchaseOrderHelper.Data allPurchaseOrdersData = purchaseOrderHelper.getPurchaseData();
            Debug.v("Purchase orders time: %s", (System.currentTimeMillis() -  begin));

            ArrayList<CategoryAsset> categoryAssets = new ArrayList<>();

            // Only the category destinations load subcategories; "quizzes" treats each loaded
            // category as one quiz and leaves includeSubcategories false, so each quiz card covers
            // just itself. Any other destination leaves the list empty, so no cards are built.
            switch (parentNavigationItemAsset.getNavigationDestination()) {
                case "flashcard_categories":
                case "flashcards":
                case "term_categories":
                case "quiz_categories":
                case "attachment_categories":
                case "topic_categories": {
                    categoryAssets.addAll(AssetHelper.loadCategories(context.getContentResolver(), new HashSet<Integer>() {{
                        add(categoryType.getId());
                    }}, "0", null, null, null, false, false, false));
                    includeSubcategories = true;
                    break;
                }
                case "quizzes": {
                    categoryAssets = AssetHelper.loadQuizzes(context.getContentResolver(), categoryType);
                    break;
                }
            }

            // Iterate through all the categories to generate the widgets
            for (CategoryAsset categoryAsset : categoryAssets) {
                Debug.v("Category: %s", categoryAsset.getName());

                // Determine the categories to load
                ArrayList<CategoryAsset> categories = new ArrayList<>();
                // The category itself always sits at index 0, so categories.size() greater than 1
                // below means at least one subcategory was loaded.
                categories.add(categoryAsset);

                if (includeSubcategories) {
                    // Query subcategories and add to the categories array
                    ArrayList<CategoryAsset> subcategoryAssets;

                    // quiz_categories uses the CategoryInfo overload, which also receives the
                    // purchase data; every other destination loads subcategories by id only.
                    if ("quiz_categories".equals(parentNavigationItemAsset.getNavigationDestination())) {
                        CategoryInfo categoryInfo = new CategoryInfo(categoryAsset);
                        subcategoryAssets = new ArrayList<>(AssetHelper.loadCategorySubcategoriesRecursive(context.getContentResolver(), categoryInfo, allPurchaseOrdersData, true));
                    } else {
                        subcategoryAssets = AssetHelper.loadCategorySubcategoriesRecursive(context.getContentResolver(), categoryAsset.getId());
                    }

                    categories.addAll(subcategoryAssets);
                }

                int categoryCount = categories.size();
                // Parallel to categories by index: purchased positions hold the category id and
                // every other position stays 0, the int array default.
                int[] paidCategories = new int[categoryCount];

                // Get the paid categories for this item
                ArrayList<CategoryAsset> paidCategoryAssets = new ArrayList<>();
                ArrayList<CategoryAsset> freeCategoryAssets = new ArrayList<>();

                for (int i = 0; i < categoryCount; i++) {
                    CategoryAsset category = categories.get(i);

                    // Purchased is checked first, so a category in both sets counts only as
                    // purchased; a category in neither set joins no list and adds to no count.
                    if (allPurchaseOrdersData.purchasedCategoryIds.contains(category.getId())) {
                        paidCategoryAssets.add(category);
                        paidCategories[i] = category.getId();
                    } else if (allPurchaseOrdersData.availableCategoryIds.contains(category.getId())) {
                        freeCategoryAssets.add(category);
                    }
                }

                // Add up all the data
                int totalCount = 0;
                int availableCount = 0;
                int paidCount = 0;

                switch (parentNavigationItemAsset.getNavigationDestination()) {
                    case "flashcard_categories":
                    case "flashcards":
                    case "term_categories":
                    case "attachment_categories":
                    case "topic_categories": {
                        // For these destinations the counts are content rows (flashcards,
                        // attachments or topics) in the purchased and in the free categories, not
                        // numbers of categories.
                        paidCount = getCategoryFlashcardCounts(context, parentNavigationItemAsset, paidCategoryAssets);
                        availableCount = getCategoryFlashcardCounts(context, parentNavigationItemAsset, freeCategoryAssets);
                        totalAvailableCount += availableCount;
                        totalPaidCount += paidCount;
                        break;
                    }
                    case "quizzes": {
                        // A quiz category is one quiz, so it counts 1 in whichever list holds it
                        // and 0 when it is in neither.
                        if (paidCategoryAssets.contains(categoryAsset)) {
                            paidCount = 1;
                            totalPaidCount++;
                        } else if (freeCategoryAssets.contains(categoryAsset)) {
                            availableCount = 1;
                            totalAvailableCount++;
                        }
                        break;
                    }
                    case "quiz_categories": {
                        boolean isCategoryPurchased = paidCategoryAssets.contains(categoryAsset);
                        // The card's own category is left out so only subcategories count.
                        // Example: parent purchased plus two purchased and one free subcategory
                        // gives paid list size 3, so paidCount 2 and availableCount 1.
                        paidCount = paidCategoryAssets.size() + (isCategoryPurchased ? -1 : 0);
                        totalPaidCount += paidCount;

                        boolean isCategoryAvailable = freeCategoryAssets.contains(categoryAsset);
                        availableCount = freeCategoryAssets.size() + (isCategoryAvailable ? -1 : 0);
                        totalAvailableCount += availableCount;

                        // If there are no subcategories (paid or free),
                        // then count the category itself
                        if (isCategoryPurchased && paidCount == 0 && availableCount == 0) {
                            totalPaidCount++;
                        }

                        if (isCategoryAvailable && availableCount == 0 && paidCount == 0) {
                            totalAvailableCount++;
                        }

                        break;
                    }
                }

                totalCount = paidCount + availableCount;

                // Add the item
                NavigationItemAsset childNavigationItemAsset = new NavigationItemAsset();
                // Every card carries the parent's id rather than the category's; the category
                // travels as the extra parcelable.
                childNavigationItemAsset.setId(parentNavigationItemAsset.getId());
                childNavigationItemAsset.setName(categoryAsset.getName());
                childNavigationItemAsset.setExtraParcelable(categoryAsset);

                switch (parentNavigationItemAsset.getNavigationDestination()) {
                    case "flashcard_categories":
                    case "term_categories":
                    case "attachment_categories":
                    case "topic_categories": {
                        // Categories with nothing countable get no card for these destinations.
                        if (totalCount > 0) {
                            // Get the item data
                            boolean isPurchased = setupItemData(context, childNavigationItemAsset, parentNavigationItemAsset, categoryType, totalCount, paidCount, availableCount, includeSubcategories, true, true);

                            // Set the correct routing
                            if ((categories.size() - 1) > 0) { // Meaning we have more than one
                                // Drill-down: with subcategories the card reopens the parent's
                                // destination scoped to this category by extraInt, whether or not
                                // anything is owned.
                                childNavigationItemAsset.setNavigationDestination(parentNavigationItemAsset.getNavigationDestination());
                                childNavigationItemAsset.setResourceId(parentNavigationItemAsset.getResourceId());
                                childNavigationItemAsset.setExtraInt(categoryAsset.getId());
                            } else if (isPurchased || "topic_categories".equalsIgnoreCase(parentNavigationItemAsset.getNavigationDestination())) { // topics are always view-able
                                // Leaf route for a single owned category, or for any topic
                                // category; extraInts carries the purchased ids with 0 in
                                // unpurchased positions.
                                childNavigationItemAsset.setExtraInts(paidCategories);

                                switch (parentNavigationItemAsset.getNavigationDestination()) {
                                    case "flashcard_categories": {
                                        childNavigationItemAsset.setNavigationDestination("flashcards");
                                        break;
                                    }
                                    case "term_categories": {
                                        childNavigationItemAsset.setNavigationDestination("terminology");
                                        break;
                                    }
                                    case "attachment_categories": {
                                        childNavigationItemAsset.setNavigationDestination("attachments");
                                        // Attachments replace the purchased-id array with just
                                        // this category's id.
                                        childNavigationItemAsset.setExtraInts(new int[]{
                                                categoryAsset.getId()
                                        });
                                        break;
                                    }
                                    case "topic_categories": {
                                        childNavigationItemAsset.setNavigationDestination("topics");
                                        childNavigationItemAsset.setExtraInt(categoryAsset.getId());
                                        // With exactly one topic: if it is owned and the topic
                                        // query returns one purchased topic, the card opens that
                                        // topic directly, otherwise it keeps "topics". If the
                                        // single topic is only free, the card routes to "upgrade".
                                        // Topic categories with more topics keep "topics" even
                                        // when none are owned.
                                        if (totalCount == 1) {
                                            if (paidCount == 1) {
                                                // if there is only one topic, we should route to view topic directly
                                                ArrayList<TopicAsset> topicAssets = AssetHelper.loadTopicsForCategoryId(context, categoryAsset.getId(), allPurchaseOrdersData, UserHelper.getActiveUser(context));

                                                if (topicAssets.size() == 1) {
                                                    TopicAsset topicAsset = topicAssets.get(0);
                                                    if (topicAsset.isPurchased()) {
                                                        childNavigationItemAsset.setNavigationDestination("topic");
                                                        childNavigationItemAsset.setResourceId(topicAsset.getId());
                                                    }
                                                }
                                            } else {
                                                childNavigationItemAsset.setNavigationDestination("upgrade");
                                                // The upgrade source is a formatted resource string
                                                // that takes this category's id.
                                                childNavigationItemAsset.getExtraBundle().putString(context.getString(com.qualadex.android.R.string.property_source_type),
                                                        context.getString(com.qualadex.android.R.string.property_upgrade_screen_source_home_screen_category_item_x, categoryAsset.getId()));
                                            }
                                        }
                                        break;
                                    }
                                    default: {
                                        // Shouldn't get here
                                        break;
                                    }
                                }
                            } else { // Not purchased, when this category is the last one
                                // Show an upgrade screen or alert
                                childNavigationItemAsset.setNavigationDestination("upgrade");
                                // Reached only by single, unowned, non-topic categories.
                                childNavigationItemAsset.getExtraBundle().putString(context.getString(com.qualadex.android.R.string.property_source_type), context.getString(com.qualadex.android.R.string.property_upgrade_screen_source_home_screen_category_item_x, categoryAsset.getId()));
                            }

                            // Add the child widget to the array
                            navigationItemAssets.add(childNavigationItemAsset);
                        }
                        break;
                    }
                    case "flashcards": {
                        // Plain flashcards never drill down: subcategory rows are already counted,
                        // and the purchased ids go out through extraInts.
                        if (totalCount > 0) {
                            // Get the item data
                            boolean isPurchased = setupItemData(context, childNavigationItemAsset, parentNavigationItemAsset, categoryType, totalCount, paidCount, availableCount, includeSubcategories, true, true);

                            // Set the correct routing
                            if (isPurchased) {
                                childNavigationItemAsset.setNavigationDestination("flashcards");
                                childNavigationItemAsset.setResourceId(parentNavigationItemAsset.getResourceId());
                                childNavigationItemAsset.setExtraInts(paidCategories);
                            } else {
                                // Show an upgrade screen or alert
                                childNavigationItemAsset.setNavigationDestination("upgrade");
                                childNavigationItemAsset.getExtraBundle().putString(context.getString(com.qualadex.android.R.string.property_source_type), context.getString(com.qualadex.android.R.string.property_upgrade_screen_source_home_screen_category_item_x, categoryAsset.getId()));
                            }

                            // Add the child widget to the array
                            navigationItemAssets.add(childNavigationItemAsset);
                        }
                        break;
                    }
                    case "quizzes": {
                        if (totalCount > 0) {
                            // Get the item data
                            boolean isPurchased = setupItemData(context, childNavigationItemAsset, parentNavigationItemAsset, categoryType, totalCount, paidCount, availableCount, includeSubcategories, true, true);

                            // Set the correct routing
                            if (isPurchased) {
                                childNavigationItemAsset.setNavigationDestination("quiz");
                                // The quiz route uses the quiz category's own id as the resource
                                // id.
                                childNavigationItemAsset.setResourceId(categoryAsset.getId());
                            } else {
                                // Show an upgrade screen or alert
                                childNavigationItemAsset.setNavigationDestination("upgrade");
                                childNavigationItemAsset.getExtraBundle().putString(context.getString(com.qualadex.android.R.string.property_source_type), context.getString(com.qualadex.android.R.string.property_upgrade_screen_source_home_screen_category_item_x, categoryAsset.getId()));
                            }

                            // Add the child widget to the array
                            navigationItemAssets.add(childNavigationItemAsset);
                        }
                        break;
                    }

                    // Quiz category cards are added even when every count is 0, unlike the other
                    // destinations.
                    case "quiz_categories": {
                        // Get 'Quizzes' item data
                        if ((categories.size() - 1) > 0) {
                            childNavigationItemAsset.setNavigationDestination("quiz_categories");
                            childNavigationItemAsset.setResourceId(parentNavigationItemAsset.getResourceId());
                            childNavigationItemAsset.setExtraInt(categoryAsset.getId());
                            // Description and purchased flag are written only when totalCount is
                            // above 0; with 0 the card keeps its prior purchased value.
                            setupItemData(context, childNavigationItemAsset, parentNavigationItemAsset, categoryType, totalCount, paidCount, availableCount,
                                    includeSubcategories && totalCount > 0, true, true);
                        } else {
                            // With only the category itself in the list, paidCount and
                            // availableCount above are both 0, so no description is written. Total
                            // is forced to 1 and owned to 1 or 0 so the flag is still set.
                            // Example: unpurchased gives owned 0, so isPurchased is false and the
                            // card routes to upgrade.
                            boolean isPurchased = setupItemData(context, childNavigationItemAsset, parentNavigationItemAsset, categoryType, 1, paidCategoryAssets.contains(categoryAsset) ? 1 : 0, 0, includeSubcategories && totalCount > 0, true, true);

                            if (isPurchased) {
                                // Route to the 'Quiz' screen
                                childNavigationItemAsset.setNavigationDestination("quiz");
                            } else {
                                childNavigationItemAsset.setNavigationDestination("upgrade");
                                childNavigationItemAsset.getExtraBundle().putString(context.getString(com.qualadex.android.R.string.property_source_type), context.getString(com.qualadex.android.R.string.property_upgrade_screen_source_home_screen_category_item_x, categoryAsset.getId()));
                            }

                            // Both the quiz and the upgrade routes carry this category's id as the
                            // resource id.
                            childNavigationItemAsset.setResourceId(categoryAsset.getId());
                        }

                        // Add the child widget to the array
                        navigationItemAssets.add(childNavigationItemAsset);
                        break;
                    }
                    default: {
                        // Shouldn't get here
                    }
                }
            }

            // Add group/folder data
            int totalCount = totalPaidCount + totalAvailableCount;

            // The parent summary uses plain text and isCard false, so the parent's purchased flag
            // is never changed. For "quizzes" includeSubcategories is false, so no parent
            // description is written either.
            if (totalCount > 0) {
                setupItemData(context, parentNavigationItemAsset, parentNavigationItemAsset, categoryType, totalCount, totalPaidCount, totalAvailableCount, includeSubcategories, false, false);
            }
        }

        // Purchased cards first, then the rest
        ArrayList<NavigationItemAsset> purchasedNavigationItemsAssets = new ArrayList<>();
        ArrayList<NavigationItemAsset> availableNavigationItemAssets = new ArrayList<>();

        // Stable split: purchased cards first, then the rest, each group keeping its load order.
        for (NavigationItemAsset navigationItemAsset : navigationItemAssets) {
            if (navigationItemAsset.isPurchased()) {
                purchasedNavigationItemsAssets.add(navigationItemAsset);
            } else {
                availableNavigationItemAssets.add(navigationItemAsset);
            }
        }

        navigationItemAssets.clear();
        navigationItemAssets.addAll(purchasedNavigationItemsAssets);
        navigationItemAssets.addAll(availableNavigationItemAssets);

        // Attach the cards to the parent item
        parentNavigationItemAsset.getExtraBundle().putParcelableArrayList(EXTRA_CARDS, navigationItemAssets);

        // Debug
        long loadMillis = (System.currentTimeMillis() -  begin);
        Debug.v("Loading time: %dms", loadMillis);
    }

    /**
     * Sums content rows for the given categories, picking the filter column by the parent's
     * destination and querying in pages. An empty list adds nothing beyond what the pages return.
     */
    private int getCategoryFlashcardCounts(@NonNull Context context, NavigationItemAsset parentNavigationItemAsset, ArrayList<CategoryAsset> categories) {
        int count = 0;

        String columnName;

        // Note: not using a break so that multiple use cases can use the same code
        switch (parentNavigationItemAsset.getNavigationDestination()) {
            // Empty case body with no break: attachment categories fall through into the topic
            // case, so both filter on category_id; all others use categories.id.
            case "attachment_categories": {
            }
            case "topic_categories": {
                columnName = "category_id";
                break;
            }

            default: {
                columnName = "categories.id";
                break;
            }
        }

        // Query the counts in 50 categories at a time
        List<List<CategoryAsset>> categoryAssetPages = Utils.split(categories, 50);

        // One count query runs per page returned by Utils.split(categories, 50), and the page
        // results are summed; each page builds placeholders for its own size.
        for (List<CategoryAsset> categoryAssetsPage : categoryAssetPages) {
            // Add up all the item count
            int pageSize = categoryAssetsPage.size();

            StringBuilder selection = new StringBuilder();
            selection.append(columnName);
            selection.append(" IN(");

            String arguments[] = new String[pageSize];

            for (int j = 0; j < pageSize; j++) {
                CategoryAsset categoryAsset = categoryAssetsPage.get(j);

                arguments[j] = String.valueOf(categoryAsset.getId());
                // Ids are bound as arguments, never put into the SQL. Example: ids 4, 9 and 12
                // give "categories.id IN(?,?,?)" with arguments "4", "9" and "12".
                selection.append(j == 0 ? "?" : ",?");
            }

            selection.append(")");

            count += getFlashcardCount(context, parentNavigationItemAsset, selection.toString(), arguments);
        }

        Debug.v("count: %d", count);
        return count;
    }

    /**
     * Runs one count(*) query on the content URI matching the parent's destination and returns the
     * number, or 0 when there is no result.
     */
    private int getFlashcardCount(@NonNull Context context, NavigationItemAsset parentNavigationItemAsset, String selection, String[] selectionArgs) {
        int count = 0;

        // Default to the flashcard table
        Uri contentUri = DatabaseContract.ProductAssociations.CONTENT_URI_TYPE_FLASHCARDS;

        switch (parentNavigationItemAsset.getNavigationDestination()) {
            case "attachment_categories": {
                contentUri = DatabaseContract.ProductAssociations.CONTENT_URI_TYPE_ATTACHMENTS;
                // Attachments add MediaHelper's supported-type filter with AND, so counts match
                // the media types the attachment builder shows.
                selection += " AND " + MediaHelper.getCategoriesSupportedAttachmentsQuerySelection();
                break;
            }
            case "topic_categories": {
                contentUri = DatabaseContract.ProductAssociations.CONTENT_URI_TYPE_TOPICS;
                break;
            }
        }

        // The projection is a single aggregate, so the answer is column 0 of the first row.
        Cursor cursor = context.getContentResolver().query(contentUri,
                new String[] {
                        "count(*) AS count"
                }, selection, selectionArgs, null);

        // A null cursor or one with no row leaves count at 0; the cursor is closed once read.
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
            cursor.close();
        }

        return count;
    }

    /**
     * Writes a card's or parent's description and sets its purchased flag, returning whether
     * anything is owned. Every caller here passes the owned count in the second slot
     * (availableCount) and the locked count in the third (paidCount). So isPurchased means "at
     * least one owned item", and the text forms follow from those two numbers.
     */
    private boolean setupItemData(@NonNull Context context,
                                  @NonNull NavigationItemAsset cardNavigationItemAsset,
                                  @NonNull NavigationItemAsset parentNavigationItemAsset,
                                  @NonNull CategoryTypeAsset categoryTypeAsset,
                                  int totalCount,
                                  int availableCount,
                                  int paidCount,
                                  boolean includeExtraItemData,
                                  boolean boldify,
                                  boolean isCard) {
        boolean isPurchased = false;

        String name = null;
        String nameSingular = categoryTypeAsset.getDisplayNameSingular();
        String namePlural = categoryTypeAsset.getDisplayNamePlural();

        // If either display name is missing, both are replaced together from string resources
        // chosen by the parent's destination.
        if (TextUtils.isEmpty(nameSingular) || TextUtils.isEmpty(namePlural)) {
            // Fall back to context-based terminology
            switch (parentNavigationItemAsset.getNavigationDestination()) {
                case "flashcard_categories":
                case "flashcards":
                case "term_categories":
                    nameSingular = context.getString(com.qualadex.android.R.string.question);
                    namePlural = context.getString(com.qualadex.android.R.string.questions);
                    break;
                case "custom_quiz":
                case "quiz_categories":
                case "quizzes":
                    nameSingular = context.getString(com.qualadex.android.R.string.quiz);
                    namePlural = context.getString(com.qualadex.android.R.string.quizzes);
                    break;
                default:
                    nameSingular = context.getString(com.qualadex.android.R.string.item);
                    namePlural = context.getString(com.qualadex.android.R.string.items);
                    break;
            }
        }

        // Build the string
        String availableCountString;
        String totalCountString;

        // Cards pass boldify true to get the counts wrapped in strong tags; parents pass false for
        // plain numbers. Each count string ends with a space.
        if (boldify) {
            availableCountString = "<strong>" + availableCount + "</strong> ";
            totalCountString = "<strong>" + totalCount + "</strong> ";
        } else {
            availableCountString = availableCount + " ";
            totalCountString = totalCount + " ";
        }

        if (availableCount > 0) {
            isPurchased = true;
        }

        if (includeExtraItemData) {
            // Nothing owned: the total alone. Example: total 7 with owned 0 and plural names gives
            // "7 " followed by the plural name.
            if (availableCount == 0 && totalCount > 0) {
                // Full upgrade
                StringBuilder sb = new StringBuilder()
                        .append(totalCountString)
                        .append(totalCount != 1 ? namePlural : nameSingular);

                name = sb.toString();
            } else if (paidCount == 0 && availableCount > 0) {
                // Folders and trials
                StringBuilder sb = new StringBuilder()
                        .append(availableCountString)
                        .append(availableCount != 1 ? namePlural : nameSingular);

                // Everything owned: the owned count alone, singular only when it is exactly 1.
                name = sb.toString();
            } else {
                // Partially purchased
                if (totalCount > 0) {
                    // Mixed: owned count, the free_of string, then total. Example with boldify:
                    // owned 3, total 10 gives "<strong>3</strong> " + free_of + "
                    // <strong>10</strong> " + plural name.
                    StringBuilder sb = new StringBuilder()
                            .append(availableCountString)
                            .append(context.getString(com.qualadex.android.R.string.free_of))
                            .append(" ")
                            .append(totalCountString)
                            .append(totalCount != 1 ? namePlural : nameSingular);

                    name = sb.toString();
                }
            }

            // Stored even when name is still null, which happens when every count is 0.
            cardNavigationItemAsset.getExtraBundle().putString(EXTRA_DESCRIPTION, name);
        }

        // Mark if the item is purchased
        if (isCard && totalCount > 0) {
            // Parents pass isCard false, and cards with a total of 0 are skipped, so neither has
            // its purchased flag changed here.
            cardNavigationItemAsset.setPurchased(isPurchased);
        }

        // Debug
        Debug.v("subtext: %s", cardNavigationItemAsset.getExtraBundle().getString(EXTRA_DESCRIPTION));

        // Return this for accurate counting
        return isPurchased;
    }

    /**
     * Builds one card per supported attachment under the parent's category type: owned attachments
     * open directly, while attachments that are only available route to upgrade. It then writes a
     * plain-text summary on the parent.
     */
    private void createAttachmentCards(@NonNull Context context, @NonNull NavigationItemAsset parentNavigationItemAsset) {
        ArrayList<NavigationItemAsset> navigationItemAssets = new ArrayList<>();

        CategoryTypeAsset categoryType = AssetHelper.loadCategoryType(context.getContentResolver(), parentNavigationItemAsset.getResourceId());
        Debug.v("categoryType: %s", categoryType);

        if (categoryType != null) {
            int totalAvailableCount = 0;
            int totalPaidCount = 0;

            // Get the purchase data assets
            PurchaseOrderHelper purchaseOrderHelper = PurchaseOrderHelper.getInstance(context);

            PurchaseOrderHelper.Data allPurchaseOrdersData = purchaseOrderHelper.getPurchaseData();

            // Iterate through all the attachments to generate the widgets
            ArrayList<AttachmentAsset> attachmentAssets = AssetHelper.loadAttachmentsForCategoryTypeId(context, categoryType.getId());

            for (AttachmentAsset attachmentAsset : attachmentAssets) {
                // Check for supported media types
                if (MediaHelper.isCategoriesSupportedMediaType(attachmentAsset.getContentContentType())) {
                    NavigationItemAsset childNavigationItemAsset = null;

                    // Add the item
                    // Get the item data
                    if (allPurchaseOrdersData.purchasedAttachmentsIds.contains(attachmentAsset.getId())) {
                        childNavigationItemAsset = new NavigationItemAsset();
                        childNavigationItemAsset.setNavigationDestination("attachment");
                        childNavigationItemAsset.setExtraParcelable(attachmentAsset);
                        childNavigationItemAsset.setResourceId(attachmentAsset.getId());
                        childNavigationItemAsset.setPurchased(true);
                        totalAvailableCount++;
                    } else if (allPurchaseOrdersData.availableAttachmentsIds.contains(attachmentAsset.getId())) { // Important to look at the available attachments *after* ensuring the purchased ones are added
                        childNavigationItemAsset = new NavigationItemAsset();
                        childNavigationItemAsset.setNavigationDestination("upgrade");
                        childNavigationItemAsset.getExtraBundle().putString(context.getString(com.qualadex.android.R.string.property_source_type),
                                context.getString(com.qualadex.android.R.string.property_upgrade_screen_source_home_screen_attachment_x, attachmentAsset.getId()));
                        childNavigationItemAsset.setPurchased(false);
                        totalPaidCount++;
                    }

                    // Set the correct routing
                    if (childNavigationItemAsset != null) {
                        // Set the name
                        String nameString = MediaHelper.getMediaTitle(attachmentAsset);
                        String descriptionString = null;

                        // Check if we should add the duration
                        if (MediaHelper.isAttachmentMediaTypeAudioVideo(attachmentAsset)) {
                            // Only audio and video get a duration description; all others store
                            // null under EXTRA_DESCRIPTION.
                            descriptionString = Utils.getAttachmentDurationString(attachmentAsset.getDuration());
                        }

                        childNavigationItemAsset.setName(nameString);
                        childNavigationItemAsset.getExtraBundle().putString(EXTRA_DESCRIPTION, descriptionString);

                        // Add the child widget to the array
                        navigationItemAssets.add(childNavigationItemAsset);
                    }
                }
            }

            // Debug
            Debug.v("totalAvailableCount: %d, totalPaidCount: %d", totalAvailableCount, totalPaidCount);

            // Add group/folder data
            int totalCount = totalPaidCount + totalAvailableCount;

            if (totalCount > 0) {
                setupItemData(context, parentNavigationItemAsset, parentNavigationItemAsset, categoryType, totalCount, totalAvailableCount, totalPaidCount, true, false, false);
            }
        }

        // Attach the cards to the parent item
        parentNavigationItemAsset.getExtraBundle().putParcelableArrayList(EXTRA_CARDS, navigationItemAssets);
    }

    /**
     * Builds one card per user quiz. The parent's own purchased flag decides whether every card
     * opens the quiz or routes to upgrade.
     */
    private void createCustomQuizCards(@NonNull Context context, @NonNull NavigationItemAsset parentNavigationItemAsset) {
        ArrayList<NavigationItemAsset> navigationItemAssets = new ArrayList<>();

        boolean isPurchased = parentNavigationItemAsset.isPurchased();
        Debug.v("isPurchased: %b", isPurchased);

        // Quizzes load together with their states; the false argument is passed as given.
        ArrayList<UserQuizAsset> userQuizAssets = AssetHelper.loadUserQuizzesWithStates(context, false);

        // Create a card for each user quiz
        for (UserQuizAsset userQuizAsset : userQuizAssets) {
            NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
            // The card id is the user quiz id, which is also the id put into the upgrade source
            // string below.
            navigationItemAsset.setId(userQuizAsset.getId());
            navigationItemAsset.setName(userQuizAsset.getQuizName());

            if (isPurchased) {
                navigationItemAsset.setPurchased(true);

                // Set destination depending on review
                if (userQuizAsset.isReviewAfterFinish()) {
                    // Review-after-finish quizzes open in the quiz style; the rest open in the
                    // questions style.
                    navigationItemAsset.setNavigationDestination("internal_user_quiz_item_quiz_style");
                } else {
                    navigationItemAsset.setNavigationDestination("internal_user_quiz_item_questions_style");
                }

                navigationItemAsset.setResourceId(userQuizAsset.getCategoryId());
            } else {
                navigationItemAsset.setPurchased(false);
                navigationItemAsset.setNavigationDestination("upgrade");
                navigationItemAsset.getExtraBundle().putString(context.getString(com.qualadex.android.R.string.property_source_type), context.getString(com.qualadex.android.R.string.property_upgrade_screen_source_home_screen_user_quiz_x, navigationItemAsset.getId()));
            }

            navigationItemAssets.add(navigationItemAsset);
        }

        // Now that we have them all, generate the group data
        int count = userQuizAssets.size();
        // All quizzes count as owned, or all as locked. Example: 4 quizzes on an unpurchased
        // parent give owned 0 and locked 4, so the text shows the total only.
        int totalPaidCount = isPurchased ? count : 0;
        int totalAvailableCount = isPurchased ? 0 : count;
        // Runs even with no quizzes, storing a null description. If the new CategoryTypeAsset has
        // no display names, the custom_quiz fallback supplies the quiz words.
        setupItemData(context, parentNavigationItemAsset, parentNavigationItemAsset, new CategoryTypeAsset(), count, totalPaidCount, totalAvailableCount, true, false, false);

        // Only this builder sets refreshViews on the shared result.
        mData.refreshViews = true;

        // Add it to the parent
        parentNavigationItemAsset.getExtraBundle().putParcelableArrayList(EXTRA_CARDS, navigationItemAssets);
    }

    /**
     * Builds cards from the navigation items of the group whose id is the parent's resource id,
     * passing the combined hidden ids to the load. Unowned items are rerouted to upgrade, and no
     * parent description is written.
     */
    private void createNavigationGroupCards(@NonNull Context context, @NonNull NavigationItemAsset parentNavigationItemAsset) {
        List<Integer> hiddenNavItemIds = ApptimizeHelper.getHiddenNavigationItemsIds(context);
        // addAll needs getHiddenNavigationItemsIds to return a modifiable list; repeated ids are
        // simply kept.
        hiddenNavItemIds.addAll(Utils.getHiddenNavItemIdsTieredUsers(context));

        ArrayList<NavigationItemAsset> navigationItemAssets = AssetHelper.loadNavigationItemsByGroupIdWithOwnership(context, parentNavigationItemAsset.getResourceId(), hiddenNavItemIds);

        for (NavigationItemAsset navigationItemAsset : navigationItemAssets) {
            // Owned items keep the destination they were loaded with; only unowned ones change.
            if (!navigationItemAsset.isPurchased()) {
                navigationItemAsset.setNavigationDestination("upgrade");
                navigationItemAsset.getExtraBundle().putString(context.getString(com.qualadex.android.R.string.property_source_type), context.getString(com.qualadex.android.R.string.property_upgrade_screen_source_home_screen_navigation_item_x, navigationItemAsset.getId()));
            }
        }

        // Attach the cards to the parent item
        parentNavigationItemAsset.getExtraBundle().putParcelableArrayList(EXTRA_CARDS, navigationItemAssets);
    }

    /**
     * Builds one card per topic of the parent's category type: purchased topics open the topic,
     * and all others route to upgrade. It then writes a plain-text summary on the parent.
     */
    private void createTopicsCards(@NonNull Context context, @NonNull NavigationItemAsset parentNavigationItemAsset) {
        ArrayList<NavigationItemAsset> navigationItemAssets = new ArrayList<>();

        // Load the category asset
        CategoryTypeAsset categoryType = AssetHelper.loadCategoryType(context.getContentResolver(), parentNavigationItemAsset.getResourceId());
        Debug.v("categoryType: %s", categoryType);

        if (categoryType != null) {
            int totalAvailableCount = 0;
            int totalPaidCount = 0;

            // Get the purchased order assets
            PurchaseOrderHelper purchaseOrderHelper = PurchaseOrderHelper.getInstance(context);
            PurchaseOrderHelper.Data allPurchaseOrdersData = purchaseOrderHelper.getPurchaseData();

            // Iterate through all the topics to generate the cards
            ArrayList<TopicAsset> topicAssets = AssetHelper.loadTopicsForCategoryTypeId(context, categoryType.getId(), allPurchaseOrdersData, UserHelper.getActiveUser(context));

            for (TopicAsset topicAsset : topicAssets) {
                NavigationItemAsset childNavigationItemAsset = new NavigationItemAsset();
                // A topic belongs to one category, so the extra ints hold that single id.
                int[] categoryIds = new int[] { topicAsset.getCategoryId() }; // single category here

                // Add the item
                // Get the item data
                if (topicAsset.isPurchased()) {
                    childNavigationItemAsset.setNavigationDestination("topic");
                    childNavigationItemAsset.setResourceId(topicAsset.getId());
                    childNavigationItemAsset.setExtraParcelable(topicAsset);
                    childNavigationItemAsset.setPurchased(true);
                    childNavigationItemAsset.setExtraInts(categoryIds);
                    // Same counter naming as the attachment builder: totalAvailableCount counts
                    // owned topics and totalPaidCount counts locked ones.
                    totalAvailableCount++;
                } else {
                    childNavigationItemAsset.setNavigationDestination("upgrade");
                    childNavigationItemAsset.getExtraBundle().putString(context.getString(com.qualadex.android.R.string.property_source_type), context.getString(com.qualadex.android.R.string.property_upgrade_screen_source_home_screen_topic_x, topicAsset.getId()));
                    childNavigationItemAsset.setPurchased(false);
                    totalPaidCount++;
                }

                // Finish the cell
                childNavigationItemAsset.setName(topicAsset.getTitle());

                // Add the child widget to the array
                navigationItemAssets.add(childNavigationItemAsset);
            }

            // Add group/folder data
            int totalCount = totalPaidCount + totalAvailableCount;

            if (totalCount > 0) {
                setupItemData(context, parentNavigationItemAsset, parentNavigationItemAsset, categoryType, totalCount, totalAvailableCount, totalPaidCount, true, false, false);
            }
        }

        // Attach the cards to the parent item
        parentNavigationItemAsset.getExtraBundle().putParcelableArrayList(EXTRA_CARDS, navigationItemAssets);
    }

    ///////////////////////////
    /// Overridden methods
    ///////////////////////////

    @Nullable
    @Override
    public Data loadInBackground() {
        // The parent load runs first and its return value is ignored; the loop then reads and
        // changes the items in mData.navigationItemAssets in place.
        super.loadInBackground();

        Context context = getContext();

        // Iterate through the root navigation widgets
        for (NavigationItemAsset parentNavigationItemAsset : mData.navigationItemAssets) {
            // Attach the child cards to each parent item
            switch (parentNavigationItemAsset.getNavigationDestination()) {
                // All seven category-style destinations share one builder, which branches on the
                // destination again inside.
                case "flashcard_categories":
                case "flashcards":
                case "term_categories":
                case "quiz_categories":
                case "attachment_categories":
                case "quizzes":
                case "topic_categories": {
                    // Get the categories widgets for this folder
                    createCategoriesCards(context, parentNavigationItemAsset);
                    break;
                }
                case "custom_quiz": {
                    createCustomQuizCards(context, parentNavigationItemAsset);
                    break;
                }
                case "topics": {
                    createTopicsCards(context, parentNavigationItemAsset);
                    break;
                }
                case "attachments": {
                    createAttachmentCards(context, parentNavigationItemAsset);
                    break;
                }
                case "navigation_group": {
                    createNavigationGroupCards(context, parentNavigationItemAsset);
                    break;
                }
                // Any other destination gets no EXTRA_CARDS entry at all.
                default: {
                    break;
                }
            }
        }

        // The same mData object the loop filled in is returned.
        return mData;
    }
}
