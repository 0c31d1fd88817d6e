/*
 * Runs a search on a background thread and packages the hits as one tab-like NavigationItemAsset
 * per destination, plus an optional spelling suggestion. When the destination-to-category-type map
 * is non-empty, every destination key is searched. Topic and category hits come from an online
 * search when a user is active and the online check passes, and from local queries otherwise, and
 * the tabs are then ordered by hit count. With an empty map, only the navigation item's own
 * destination is searched, and a "search" destination yields no tabs. Tab labels come from a JSON
 * product variable read at the start of each load, with string resources as the fallback.
 */
package com.qualadex.android.loader;

import android.content.ContentResolver;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.ChecklistHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.PurchaseOrderHelper;
import com.qualadex.android.R;
import com.qualadex.android.UserHelper;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.CategoryInfo;
import com.qualadex.android.model.CategoryTypeAsset;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.UserAsset;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Each instance is bound to one navigation item, one destination map and one query, all fixed at
 * construction; loadInBackground only replaces mTabNames.
 */
public class SearchLoader extends AsyncTaskLoader<SearchLoader.SearchResults> {

    /**
     * The item the search started from; its destination selects the single-type branch when the
     * map is empty, and it is stored as each tab's extra source.
     */
    private NavigationItemAsset mNavigationItemAsset;
    /**
     * Maps each destination key to the category type ids searched for it; a non-empty map means a
     * global search over all its keys.
     */
    private HashMap<String, HashSet<Integer>> mDestinationResourceIds;
    /**
     * May be null; it is passed unchanged to every query and stored as each tab's extra string.
     */
    private String mSearchQuery;
    /**
     * Starts empty, so getTabName falls back to string resources until loadInBackground parses the
     * product variable.
     */
    private JsonObject mTabNames = new JsonObject();

    /**
     * The map reference is stored as given, so additions made through
     * getCategoryTypeIdsForDestination are visible in the caller's map.
     */
    public SearchLoader(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset,
            @NonNull HashMap<String, HashSet<Integer>> destinationResourceIds, @Nullable String searchQuery) {
        super(context);

        Debug.v("query: %s", searchQuery);

        mNavigationItemAsset = navigationItemAsset;
        mDestinationResourceIds = destinationResourceIds;
        mSearchQuery = searchQuery;
    }

    /**
     * Appends a tab only when assets is non-empty, so destinations with no hits drop out of the
     * results. The label combines the tab name and the hit count: for example, three quiz hits
     * give search_x_x formatted with the quizzes label and 3.
     */
    private void createTabNavItem(@NonNull Context context, @NonNull ArrayList<NavigationItemAsset> navigationItemAssets,
            @NonNull ArrayList<BaseAsset> assets, @NonNull String navigationDestination) {
        if (assets.size() == 0) {
            Debug.v("No results for %s", navigationDestination);
        } else {
            NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
            navigationItemAsset.setName(context.getString(R.string.search_x_x, getTabName(context, navigationDestination), assets.size()));
            navigationItemAsset.setAssets(assets);
            navigationItemAsset.setNavigationDestination(navigationDestination);
            navigationItemAsset.setExtraSource(mNavigationItemAsset.getNavigationDestination());
            navigationItemAsset.setExtraString(mSearchQuery);

            navigationItemAssets.add(navigationItemAsset);
        }
    }

    /**
     * When the map has an entry, the map's own set is returned, so callers that add to it change
     * mDestinationResourceIds. A missing key gives a fresh empty set that is not stored in the
     * map.
     */
    private HashSet<Integer> getCategoryTypeIdsForDestination(@NonNull String destination) {
        HashSet<Integer> resultIds = mDestinationResourceIds.get(destination);

        if (resultIds == null) {
            resultIds = new HashSet<>();
        }

        return resultIds;
    }

    /**
     * A primitive value in mTabNames overrides the built-in label. A missing key, an object or an
     * array, or a JSON null falls through to the switch, and unknown destinations get the generic
     * items label.
     */
    private String getTabName(@NonNull Context context, @NonNull String navigationDestination) {
        JsonElement tabNameElement = mTabNames.get(navigationDestination);

        if (tabNameElement != null && tabNameElement.isJsonPrimitive()) {
            return tabNameElement.getAsString();
        } else {
            // Fallback
            switch (navigationDestination) {
                case "attachments":
                    return context.getString(R.string.multimedia);

                case "quizzes":
                    return context.getString(R.string.quizzes);

                // flipcards
                case "terminology":
                    return context.getString(R.string.flipcards);

                // multiple choice
                case "flashcards":
                    return context.getString(R.string.questions);

                // topics
                case "topics":
                    return context.getString(R.string.topics);

                case "internal_all_categories":
                    return context.getString(R.string.categories);

                default:
                    return context.getString(R.string.items);
            }
        }
    }

    /**
     * Loads topic categories matching the query locally and fills in each one's category type,
     * subcategories and unanswered totals. When the search started from a topic item, its resource
     * id joins the type ids and its extra int becomes the subcategory filter; otherwise no
     * subcategory filter is passed.
     */
    private ArrayList<CategoryInfo> loadTopicCategories(@NonNull Context context, @NonNull PurchaseOrderHelper.Data data) {
        HashSet<Integer> categoryTypeIds = getCategoryTypeIdsForDestination("topics");
        String subcategoryId = null;

        if (NavigationDestination.isTopic(mNavigationItemAsset.getNavigationDestination())) {
            // When doing a specific topic search
            categoryTypeIds.add(mNavigationItemAsset.getResourceId());
            subcategoryId = String.valueOf(mNavigationItemAsset.getExtraInt());
        }

        ArrayList<CategoryTypeAsset> categoryTypeAssets = AssetHelper.loadCategoryTypes(context.getContentResolver(),
                "topic_categories", "topics", "topic");
        ArrayList<CategoryInfo> categoryInfos = AssetHelper.loadCategories(context.getContentResolver(),
                categoryTypeIds, subcategoryId, mSearchQuery, data.purchasedCategoryIds,
                data.availableCategoryIds, false, false, false);

        for (CategoryInfo categoryInfo : categoryInfos) {
            SearchOnlineHelper.setupTopicCategory(context, categoryTypeAssets, categoryInfo, data);
        }

        return categoryInfos;
    }

    /**
     * Every start triggers a new background load, because no earlier result is kept or delivered
     * here.
     */
    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    @Override
    public SearchResults loadInBackground() {
        Debug.v();

        long startTime = System.currentTimeMillis();
        Context context = getContext();
        ContentResolver contentResolver = context.getContentResolver();
        SearchResults searchResults = new SearchResults();
        // May be null; that disables online search, and user id 0 is passed wherever a user id is
        // needed.
        UserAsset activeUser = AssetHelper.loadUser(context, UserHelper.getActiveUser(context));
        // The product variable holds a JSON object mapping destinations to labels. It is parsed
        // before any tab is built, since createTabNavItem reads mTabNames through getTabName.
        String jsonTabNames = AssetHelper.loadProductVar(context, context.getString(R.string.search_tab_names), null);

        if (!TextUtils.isEmpty(jsonTabNames)) {
            JsonElement tabNamesElement = JsonParser.parseString(jsonTabNames);

            // A valid JSON value that is not an object leaves mTabNames unchanged.
            if (tabNamesElement.isJsonObject()) {
                mTabNames = tabNamesElement.getAsJsonObject();
            }
        }

        // Set before either branch, so callers get an empty list rather than null when nothing
        // matches or no branch runs.
        searchResults.navigationItemAssets = new ArrayList<>();

        if (mDestinationResourceIds.size() != 0) {
            // Global search
            Debug.v("Global search");
            // Stays null when no user is active, when the online check fails or when the request
            // fails; this sends topics and internal_all_categories to the local queries below.
            JsonElement responseJsonElement = null;
            
            if (activeUser != null && SearchOnlineHelper.shouldSearchOnline(context, mDestinationResourceIds.keySet())) {
                // Search online for topics and internal_all_categories destinations
                responseJsonElement = SearchOnlineHelper.getSearchResults(context, activeUser, mSearchQuery);

                if (responseJsonElement != null) {
                    // The suggestion is only ever set here, so local-only searches return a null
                    // suggestion.
                    searchResults.suggestion = SearchOnlineHelper.deserializeSuggestion(responseJsonElement);
                }
            }

            // Keys come in HashMap order. Because Collections.sort is stable, this order decides
            // the position of tabs with equal counts.
            for (String destination : mDestinationResourceIds.keySet()) {
                HashSet<Integer> categoryTypeIds = getCategoryTypeIdsForDestination(destination);
                ArrayList<BaseAsset> assets = new ArrayList<>();

                switch (destination) {
                    case "flashcards":
                    case "terminology":
                        assets.addAll(AssetHelper.searchFlashcards(contentResolver, categoryTypeIds,
                                mSearchQuery, PurchaseOrderHelper.getInstance(context).getPurchaseData().purchasedFlashcardIds));
                        break;

                    case "attachments":
                        assets.addAll(AssetHelper.searchAttachments(context, categoryTypeIds, mSearchQuery,
                                PurchaseOrderHelper.getInstance(context).getPurchaseData().purchasedAttachmentsIds));
                        break;

                    case "internal_all_categories":
                        if (responseJsonElement != null) {
                            assets.addAll(SearchOnlineHelper.deserializeCategories(context, responseJsonElement,
                                    "topic_categories", "topics"));
                        } else {
                            assets.addAll(loadTopicCategories(context, PurchaseOrderHelper.getInstance(context).getPurchaseData()));
                        }
                        break;

                    case "topics":
                        if (responseJsonElement != null) {
                            assets.addAll(SearchOnlineHelper.deserializeTopics(context, responseJsonElement, activeUser != null ? activeUser.getId() : 0));
                        } else {
                            assets.addAll(AssetHelper.searchTopics(contentResolver, mSearchQuery, categoryTypeIds,
                                    0, PurchaseOrderHelper.getInstance(context).getPurchaseData().purchasedTopicIds, activeUser != null ? activeUser.getId() : 0));
                        }

                        // Recorded on every topics search in the global branch, whether the hits
                        // came online or locally and even when there are none.
                        ChecklistHelper.completedChecklistAction(context, "Search for a Topic");

                        break;

                    case "quizzes":
                        PurchaseOrderHelper.Data purchaseOrderData = PurchaseOrderHelper.getInstance(context).getPurchaseData();

                        assets.addAll(AssetHelper.loadCategories(contentResolver, categoryTypeIds, null, mSearchQuery,
                                purchaseOrderData.purchasedCategoryIds, purchaseOrderData.availableCategoryIds, false, false, true));
                        break;
                }

                // Runs for every key, including keys the switch does not handle; those leave
                // assets empty and so add no tab.
                createTabNavItem(context, searchResults.navigationItemAssets, assets, destination);
            }

            // Sort tabs by number of items (descending)
            Collections.sort(searchResults.navigationItemAssets, (t1, t2) -> {
                int count1 = t1.getAssets().size();
                int count2 = t2.getAssets().size();
                return Integer.compare(count2, count1);
            });
        } else if (!"search".equals(mNavigationItemAsset.getNavigationDestination())) {
            // Non-global search (single item type search)
            Debug.v("Non-global search (single item type search)");
            ArrayList<BaseAsset> assets = new ArrayList<>();

            switch (mNavigationItemAsset.getNavigationDestination()) {
                case "topics":
                    Debug.v("topics");
                    // A value of 0 for either id means no filter of that kind.
                    int categoryTypeId = mNavigationItemAsset.getResourceId();
                    int categoryId = mNavigationItemAsset.getExtraInt();

                    PurchaseOrderHelper.Data data = PurchaseOrderHelper.getInstance(context).getPurchaseData();

                    // An empty or null query browses instead of searching, and a non-zero
                    // categoryId takes precedence. For example, categoryId 12 loads that
                    // category's topics even if categoryTypeId is also set.
                    if (TextUtils.isEmpty(mSearchQuery)) {
                        if (categoryId != 0) {
                            assets.addAll(AssetHelper.loadTopicsForCategoryId(context, categoryId, data, activeUser != null ? activeUser.getId() : 0));
                        } else {
                            assets.addAll(AssetHelper.loadTopicsForCategoryTypeId(context, categoryTypeId, data, activeUser != null ? activeUser.getId() : 0));
                        }
                    } else {
                        HashSet<Integer> categoryTypeIds = null;

                        if (categoryTypeId != 0) {
                            // Double-brace initialisation creates an anonymous HashSet subclass
                            // holding only categoryTypeId; with categoryTypeId 0 the set stays
                            // null and null is passed on.
                            categoryTypeIds = new HashSet<Integer>() {{ add(categoryTypeId); }};
                        }

                        assets.addAll(AssetHelper.searchTopics(contentResolver, mSearchQuery, categoryTypeIds,
                                categoryId, PurchaseOrderHelper.getInstance(context).getPurchaseData().purchasedTopicIds, activeUser != null ? activeUser.getId() : 0));

                        // Unlike the browse path, only a non-empty query records the checklist
                        // action.
                        ChecklistHelper.completedChecklistAction(context, "Search for a Topic");
                    }

                    break;

                case "topic_categories":
                    Debug.v("topic_categories");
                    assets.addAll(loadTopicCategories(context, PurchaseOrderHelper.getInstance(context).getPurchaseData()));
                    break;

                case "bookmarks":
                    Debug.v("bookmarks");
                    assets.addAll(AssetHelper.loadBookmarkedAssets(context, mSearchQuery,
                            PurchaseOrderHelper.getInstance(context).getPurchaseData().purchasedTopicIds,
                            PurchaseOrderHelper.getInstance(context).getPurchaseData().purchasedAttachmentsIds,
                            activeUser != null ? activeUser.getId() : 0));
                    break;
            }

            // Destinations not listed in the switch leave assets empty, so no tab is added.
            createTabNavItem(context, searchResults.navigationItemAssets, assets, mNavigationItemAsset.getNavigationDestination());
        }

        Debug.v("time: %sms", (System.currentTimeMillis() - startTime));

        return searchResults;
    }

    /**
     * Holder returned to the loader's callbacks; suggestion stays null unless an online response
     * carried one.
     */
    public static class SearchResults {

        public ArrayList<NavigationItemAsset> navigationItemAssets;
        public String suggestion;
    }
}
