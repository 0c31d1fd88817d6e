/*
 * Provides the online side of search and prepares topic categories for display. getSearchResults
 * fetches a JSON response synchronously, and the deserialize methods turn that response into a
 * suggestion string, topics or categories. For topics and categories, they read scored ids from
 * the response and load the matching rows locally in that order. setupTopicCategory fills in a
 * category's type, subcategories, purchase flags and unanswered-topic totals, and
 * loadCategoryTotals splits large subcategory lists into chunks. shouldSearchOnline decides
 * whether the online path applies at all.
 */
package com.qualadex.android.loader;

import android.content.Context;
import android.net.Uri;
import android.util.SparseIntArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.PurchaseOrderHelper;
import com.qualadex.android.Utils;
import com.qualadex.android.model.CategoryInfo;
import com.qualadex.android.model.CategoryTypeAsset;
import com.qualadex.android.model.ResponseSearchAssetDeserializer;
import com.qualadex.android.model.TopicAsset;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.network.NetworkClient;
import com.qualadex.android.network.Response;
import com.qualadex.android.provider.DatabaseContract;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang3.ArrayUtils;

/**
 * All members are static and the class keeps no state between calls.
 */
public class SearchOnlineHelper {

    // Loads the categories found in the online search response, in response order
    public static ArrayList<CategoryInfo> deserializeCategories(@NonNull Context context, @Nullable JsonElement responseJsonElement,
            @NonNull String... supportedNavDestinations) {
        // Purchase data is read once here and used both to load the categories and to set up topic
        // categories.
        PurchaseOrderHelper.Data data = PurchaseOrderHelper.getInstance(context).getPurchaseData();

        Type sparseIntArrayType = new TypeToken<SparseIntArray>() {}.getType();
        GsonBuilder gsonBuilder = new GsonBuilder();
        // The deserializer is registered for SparseIntArray, so fromJson returns ids paired with
        // scores rather than model objects.
        ResponseSearchAssetDeserializer deserializer = new ResponseSearchAssetDeserializer("category");
        gsonBuilder.registerTypeAdapter(sparseIntArrayType, deserializer);
        Gson gson = gsonBuilder.create();
        SparseIntArray categoryIdsWithScore = gson.fromJson(responseJsonElement, sparseIntArrayType);

        // The type ids of the requested destinations are collected and passed with the scored ids
        // to the ordered category load.
        ArrayList<CategoryTypeAsset> categoryTypeAssets = AssetHelper.loadCategoryTypes(context.getContentResolver(), supportedNavDestinations);
        HashSet<Integer> categoryTypeIds = new HashSet<>();

        for (CategoryTypeAsset categoryTypeAsset : categoryTypeAssets) {
            categoryTypeIds.add(categoryTypeAsset.getId());
        }

        ArrayList<CategoryInfo> categoryInfos = AssetHelper.loadCategoriesWithOrder(context, categoryIdsWithScore, categoryTypeIds, data.purchasedCategoryIds);

        for (CategoryInfo categoryInfo : categoryInfos) {
            // The check does not depend on the loop item, so it decides for all categories at
            // once. SearchLoader passes "topic_categories", so its results always get
            // topic-category setup.
            if (ArrayUtils.contains(supportedNavDestinations, "topic_categories")) {
                setupTopicCategory(context, categoryTypeAssets, categoryInfo, data);
            }
        }

        return categoryInfos;
    }

    // Reads the "suggest" value of the online search response
    public static String deserializeSuggestion(@NonNull JsonElement responseJsonElement) {
        String suggestion = null;

        // A non-object response, a missing "suggest" key or a JSON null all yield null.
        if (responseJsonElement.isJsonObject()) {
            JsonObject jsonObject = responseJsonElement.getAsJsonObject();
            JsonElement suggestElement = jsonObject.get("suggest");

            if (suggestElement != null && !suggestElement.isJsonNull()) {
                suggestion = suggestElement.getAsString();
            }
        }

        return suggestion;
    }

    // Loads the topics found in the online search response, in response order
    public static ArrayList<TopicAsset> deserializeTopics(@NonNull Context context, @Nullable JsonElement responseJsonElement, int userId) {
        PurchaseOrderHelper.Data data = PurchaseOrderHelper.getInstance(context).getPurchaseData();

        Type sparseIntArrayType = new TypeToken<SparseIntArray>() {}.getType();
        GsonBuilder gsonBuilder = new GsonBuilder();
        ResponseSearchAssetDeserializer deserializer = new ResponseSearchAssetDeserializer("topic");
        gsonBuilder.registerTypeAdapter(sparseIntArrayType, deserializer);
        Gson gson = gsonBuilder.create();
        // Same Gson setup as for categories, but the deserializer reads topic entries.
        SparseIntArray topicIdsWithScore = gson.fromJson(responseJsonElement, sparseIntArrayType);

        // SearchLoader passes 0 as userId when no user is active.
        return AssetHelper.loadTopicsWithOrder(context.getContentResolver(), topicIdsWithScore, data.purchasedTopicIds, userId);
    }

    @WorkerThread
    @Nullable
    public static JsonElement getSearchResults(@NonNull Context context, @NonNull UserAsset userAsset, @NonNull String searchQuery) {
        Debug.v("query: %s", searchQuery);

        Response response = new NetworkClient.Builder(context)
                .setUrl("https://search-service.example/api/v3/searches?q=" + Uri.encode(searchQuery) + "&show_subtopics=true")
                .setUserAsset(userAsset)
                .buildAndRunSynchronously();
        JsonElement dataJsonElement = null;

        // An unsuccessful response returns null, which SearchLoader treats as no online result and
        // answers with local queries instead.
        if (response.successful) {
            dataJsonElement = JsonParser.parseString(response.content);
        }

        return dataJsonElement;
    }

    /**
     * Limits each totals query to 70 subcategories so the built selection stays small. For
     * example, 150 subcategories are handled as 80 and then 70, and the 80 split again into 10 and
     * 70. Each step adds its totals to categoryInfo's, and only the first 70 take isTopLevel as
     * passed.
     */
    private static void loadCategoryTotals(@NonNull Context context, @NonNull CategoryInfo categoryInfo,
            @NonNull ArrayList<CategoryInfo> categoryInfos, boolean isTopLevel) {
        int maxCategories = 70;
        int categoryCount = categoryInfos.size();

        if (categoryCount > maxCategories) {
            // Process the subcategories in chunks of at most maxCategories
            loadCategoryTotals(context, categoryInfo, new ArrayList<>(categoryInfos.subList(maxCategories, categoryCount)), false);
            categoryInfos = new ArrayList<>(categoryInfos.subList(0, maxCategories));
        }

        // Element 0 is the selection for purchased topics and element 1 the selection for all
        // topics, matching how the two sums below use them.
        String[] categoryInfoSelections = CategoriesLoader.buildCategoryInfoSelections(categoryInfo, categoryInfos, isTopLevel);

        // The totals are added rather than assigned, so chunks accumulate. Running
        // setupTopicCategory twice on the same CategoryInfo would add its totals twice.
        categoryInfo.unansweredPurchased += CategoriesLoader.getCategoryInfo(context, DatabaseContract.ProductAssociations.CONTENT_URI_TYPE_TOPICS, categoryInfoSelections[0]);
        categoryInfo.unansweredTotal += CategoriesLoader.getCategoryInfo(context, DatabaseContract.ProductAssociations.CONTENT_URI_TYPE_TOPICS, categoryInfoSelections[1]);
    }

    static void setupTopicCategory(@NonNull Context context, @NonNull ArrayList<CategoryTypeAsset> categoryTypeAssets,
            @NonNull CategoryInfo categoryInfo, @NonNull PurchaseOrderHelper.Data data) {
        // Sets the destination to topic_categories whatever destination the search was made from.
        categoryInfo.setNavigationDestination("topic_categories");

        // The first type with a matching id is attached; with no match, the category type is left
        // unchanged.
        for (CategoryTypeAsset categoryTypeAsset : categoryTypeAssets) {
            if (categoryTypeAsset.getId() == categoryInfo.getCategoryTypeId()) {
                categoryInfo.setCategoryType(categoryTypeAsset);
                break;
            }
        }

        categoryInfo.subcategoryInfos = AssetHelper.loadCategorySubcategoriesRecursive(context.getContentResolver(), categoryInfo, data, false);

        // Only the directly returned list is flagged; subcategories nested inside these entries
        // are not visited by this loop.
        for (CategoryInfo subCat : categoryInfo.subcategoryInfos) {
            subCat.setPurchased(data.purchasedCategoryIds.contains(subCat.getId()));
        }

        // Calculate top topics total unanswered
        loadCategoryTotals(context, categoryInfo, categoryInfo.subcategoryInfos, true);
    }

    static boolean shouldSearchOnline(@NonNull Context context, @NonNull Set<String> supportedNavDestinations) {
        // Network availability is checked first, so it runs even when the destinations make the
        // answer false.
        boolean shouldSearchOnline = Utils.isNetworkAvailable(context);

        // Returns as soon as a topics or internal_all_categories key is seen. For example,
        // {attachments, topics} with the network down gives false, and {quizzes, attachments}
        // gives false whatever the network state.
        for (String supportedNavDestination : supportedNavDestinations) {
            switch (supportedNavDestination) {
                case "topics":
                case "internal_all_categories":
                    return shouldSearchOnline;
            }
        }

        return false;
    }
}
