package com.qualadex.android;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import com.qualadex.android.model.AssetAssociation;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.ClassificationAsset;
import com.qualadex.android.model.ContentSourceAsset;
import com.qualadex.android.model.CrossSellAsset;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.DeckAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardState;
import com.qualadex.android.model.FlashcardStatus;
import com.qualadex.android.model.GroupingAsset;
import com.qualadex.android.model.HighlightState;
import com.qualadex.android.model.HotspotAsset;
import com.qualadex.android.model.LearningModuleAsset;
import com.qualadex.android.model.QuizGroupingAsset;
import com.qualadex.android.model.Syncable;
import com.qualadex.android.model.TopicAsset;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.model.UserQuizAsset;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang3.ArrayUtils;

public class AssetHelper {

    /**
     * Loads the classification whose name equals the user's classification, or null when none
     * matches.
     */
    @Nullable
    public static ClassificationAsset loadClassification(@NonNull Context context, @NonNull UserAsset user) {
        ClassificationAsset classificationAsset = null;
        // A user with a null or empty classification returns null without querying.
        if (!TextUtils.isEmpty(user.getClassification())) {
            ContentResolver resolver = context.getContentResolver();
            Cursor classificationCursor = resolver.query(DatabaseContract.Classifications.CONTENT_URI,
                    null,
                    "name=?",
                    new String[]{ user.getClassification() },
                    null);
            if (classificationCursor != null) {
                // Only the first row matching the name is used.
                if (classificationCursor.moveToFirst()) {
                    classificationAsset = new ClassificationAsset(classificationCursor);
                }
                classificationCursor.close();
            }
        }
        return classificationAsset;
    }

    /**
     * Returns null when no content source has this id or the query fails.
     */
    @Nullable
    public static ContentSourceAsset loadContentSource(@NonNull Context context, int contentSourceId) {
        Debug.v("id: %d", contentSourceId);
        ContentSourceAsset asset = null;
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(DatabaseContract.ContentSource.buildContentSourceUri(String.valueOf(contentSourceId)),
                ContentSourceAsset.PROJECTION,
                null,
                null,
                null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                asset = new ContentSourceAsset(cursor);
            }
            cursor.close();
        }
        return asset;
    }

    @NonNull
    public static ArrayList<CrossSellAsset> loadCrossSellAssets(@NonNull ContentResolver resolver) {
        ArrayList<CrossSellAsset> assets = new ArrayList<>();
        CrossSellAsset asset;
        Cursor cursorDeckCrossSells = resolver.query(DatabaseContract.CrossSells.CONTENT_URI, null, null, null, null);
        if (cursorDeckCrossSells != null) {
            while (cursorDeckCrossSells.moveToNext()) {
                asset = new CrossSellAsset(cursorDeckCrossSells);
                assets.add(asset);
            }
            cursorDeckCrossSells.close();
        }
        return assets;
    }

    @NonNull
    public static ArrayList<DashboardWidgetAsset> loadDashboardWidgetAssets(@NonNull Context context) {
        ArrayList<DashboardWidgetAsset> assets = new ArrayList<>();
        DashboardWidgetAsset asset;
        ContentResolver resolver = context.getContentResolver();
        Uri dashboardWidgetsUri = DatabaseContract.AppDashboards.CONTENT_URI_ALL_DASHBOARD_WIDGETS;
        String sortOrder = "sort_order";
        Cursor cursor = resolver.query(dashboardWidgetsUri, DashboardWidgetAsset.PROJECTION, null, null, sortOrder);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                asset = new DashboardWidgetAsset(cursor);
                // Catalog widgets are only shown when a catalog is available
                if (!"catalog".equalsIgnoreCase(asset.getWidgetType()) || PurchaseOrderHelper.getInstance(context).getPurchaseData().catalogAsset != null) {
                    AttachmentAsset iconAttachment = AssetHelper.loadAttachment(context, asset.getIconAttachmentId());
                    if (iconAttachment != null) {
                        // The icon url is only set when the attachment row exists, so a widget may
                        // be returned without an icon url.
                        asset.setIconAttachmentUrl(Utils.getImagePreviewUrl(context, iconAttachment, 1));
                    }
                    assets.add(asset);
                }
            }
            cursor.close();
        }
        return assets;
    }

    @NonNull
    public static ArrayList<DeckAsset> loadDashboardWidgetsDecks(@NonNull Context context, int dashboardWidgetId) {
        ArrayList<DeckAsset> assets = new ArrayList<>();
        DeckAsset asset;
        ContentResolver resolver = context.getContentResolver();
        Uri deckDecksUri = DatabaseContract.DashboardWidgetsDecks.buildDashboardWidgetsDeckDecksUri(String.valueOf(dashboardWidgetId));
        String sortOrder = "dashboard_widgets_decks.sort_order";
        Cursor cursor = resolver.query(deckDecksUri, DeckAsset.PROJECTION_ATTACHMENTS, null, null, sortOrder);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                asset = createDeckAsset(cursor);
                // Rows for which createDeckAsset returns null are skipped.
                if (asset != null) {
                    assets.add(asset);
                }
            }
            cursor.close();
        }
        return assets;
    }

    /**
     * Returns null when no deck has this id; createDeckAsset may also return null.
     */
    @Nullable
    public static DeckAsset loadDeckAsset(@NonNull Context context, int deckId) {
        DeckAsset asset = null;
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(DatabaseContract.Decks.buildDeckUri(String.valueOf(deckId)),
                DeckAsset.PROJECTION_ATTACHMENTS,
                null,
                null,
                null
        );
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                asset = createDeckAsset(cursor);
            }
            cursor.close();
        }
        return asset;
    }

    /**
     * Loads all userQuizAssets from the db that are marked deleted.
     *
     * @param userAsset Optional; if included the returned quizzes will be for that user, if null no user override is applied.
     * @return Returns a list of userQuizAsset that are marked deleted.
     */
    @NonNull
    public static ArrayList<UserQuizAsset> loadDeletedUserQuizzes(@NonNull ContentResolver resolver, @Nullable UserAsset userAsset) {
        ArrayList<UserQuizAsset> userQuizAssets = new ArrayList<>();
        UserQuizAsset userQuizAsset;
        Uri userQuizUri;
        // With a user the deleted-quiz uri carries that user id as an override; without one the
        // uri is used as is.
        if (userAsset != null) {
            userQuizUri = DatabaseContractHelper.addOverrideUserId(DatabaseContract.UserQuiz.CONTENT_URI_DELETED,
                    String.valueOf(userAsset.getId()));
        } else {
            userQuizUri = DatabaseContract.UserQuiz.CONTENT_URI_DELETED;
        }
        Cursor cursor = resolver.query(userQuizUri,
                UserQuizAsset.PROJECTION,
                null,
                null,
                null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                userQuizAsset = new UserQuizAsset(cursor);
                userQuizAssets.add(userQuizAsset);
            }
            cursor.close();
        }
        return userQuizAssets;
    }

    /**
     * Returns the first grouping associated with this exhibit flashcard, or null.
     */
    @Nullable
    public static GroupingAsset loadExhibitGrouping(@NonNull Context context, int exhibitFlashcardId) {
        GroupingAsset groupingAsset = null;
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(DatabaseContract.AssetAssociations.buildTypeExhibitGroupingUri(String.valueOf(exhibitFlashcardId)),
                GroupingAsset.PROJECTION_ASSET_ASSOCIATION,
                null,
                null,
                null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                groupingAsset = new GroupingAsset(cursor);
            }
            cursor.close();
        }
        return groupingAsset;
    }

    @Nullable
    public static FlashcardAsset loadFlashcard(@NonNull Context context,
                                               int flashcardId,
                                               int categoryId,
                                               boolean joinState,
                                               boolean isCategoryIndifferentFlashcard,
                                               boolean isNoCategoryFlashcard
                                               ) {
        // Delegates with a null second argument.
        return loadFlashcard(context, null, flashcardId, categoryId, joinState, isCategoryIndifferentFlashcard, isNoCategoryFlashcard);
    }

    @VisibleForTesting
    @NonNull
    public static FlashcardState loadFlashcardState(@NonNull Context context, int flashcardId, int categoryId) {
        // Delegates with a null second argument.
        return loadFlashcardState(context, null, flashcardId, categoryId);
    }

    /**
     * @param nonSyncedOnly A flag indicating whether to load only rows where synced is false.
     * @return a list of flashcardStates for the passed user.
     */
    public static ArrayList<FlashcardState> loadFlashcardStates(@NonNull ContentResolver resolver, @NonNull UserAsset user, boolean nonSyncedOnly) {
        ArrayList<FlashcardState> states = new ArrayList<>();
        final StringBuilder selection = new StringBuilder();
        // With nonSyncedOnly false the selection stays an empty string, so all states for the user
        // are returned.
        if (nonSyncedOnly) {
            selection.append("synced");
            selection.append("=0");
        }
        Cursor cursor = resolver.query(DatabaseContractHelper.addOverrideUserId(DatabaseContract.FlashcardStates.CONTENT_URI, String.valueOf(user.getId())),
                null,
                selection.toString(),
                null,
                null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                FlashcardState state = new FlashcardState(cursor);
                // Each state gets its answer ids loaded with a separate query, so this costs one
                // extra query per row.
                loadAnswerIds(resolver, state);
                states.add(state);
            }
            cursor.close();
        }
        return states;
    }

    @NonNull
    public static ArrayList<FlashcardAsset> loadFlashcards(@NonNull Context context, int categoryId, boolean joinState) {
        ArrayList<FlashcardAsset> assets = new ArrayList<>();
        FlashcardAsset flashcardAsset;
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(DatabaseContract.ProductAssociations.buildFlashcardsCategoryIdUri(String.valueOf(categoryId)),
                FlashcardAsset.PROJECTION_FILTERS,
                null,
                null,
                "flashcard_states._id");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                flashcardAsset = new FlashcardAsset(cursor);
                // With joinState each flashcard costs one more query for its state in this
                // category.
                if (joinState) {
                    flashcardAsset.setFlashcardState(AssetHelper.loadFlashcardState(context, flashcardAsset.getId(), categoryId));
                }
                assets.add(flashcardAsset);
            }
            cursor.close();
        }
        return assets;
    }

    @NonNull
    public static ArrayList<FlashcardAsset> loadFlashcardsForCategoryRecursive(@NonNull ContentResolver resolver, int categoryId) {
        ArrayList<FlashcardAsset> assets = new ArrayList<>();
        FlashcardAsset flashcardAsset;
        Cursor cursor = resolver.query(DatabaseContract.Categories.buildCategoryRecursiveFlashcardsUri(String.valueOf(categoryId)),
                null,
                null,
                null,
                null
        );
        if (cursor != null) {
            while (cursor.moveToNext()) {
                flashcardAsset = new FlashcardAsset(cursor);
                assets.add(flashcardAsset);
            }
            cursor.close();
        }
        return assets;
    }

    /**
     * Loads a category's flashcards split by whether their state is correct, filtered further by
     * the optional selection.
     */
    @NonNull
    public static ArrayList<FlashcardAsset> loadFlashcardsForCategoryWithFlashcardStateCorrect(@NonNull Context context,
                                                                                               @Nullable String categorySelection,
                                                                                               int categoryId,
                                                                                               boolean loadCorrect
    ) {
        ArrayList<FlashcardAsset> assets = new ArrayList<>();
        FlashcardAsset flashcardAsset;
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(DatabaseContract.Categories.buildFlashcardsDirCorrectUri(String.valueOf(categoryId), loadCorrect),
                FlashcardAsset.PROJECTION_FILTERS,
                categorySelection,
                null,
                null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                flashcardAsset = new FlashcardAsset(cursor);
                assets.add(flashcardAsset);
            }
            cursor.close();
        }
        return assets;
    }

    @NonNull
    public static ArrayList<FlashcardAsset> loadFlashcardsForCategoryWithFlashcardStatusId(@NonNull Context context,
                                                                                           @Nullable String categorySelection,
                                                                                           int categoryId,
                                                                                           int flashcardStatusId,
                                                                                           boolean unanswered) {
        ArrayList<FlashcardAsset> assets = new ArrayList<>();
        FlashcardAsset flashcardAsset;
        ContentResolver resolver = context.getContentResolver();
        Uri uri;
        // The unanswered variant uses its own uri and then marks every returned card with the
        // unanswered status id, overriding whatever the row held.
        if(unanswered) {
            uri = DatabaseContract.Categories.buildFlashcardsDirStateUnansweredUri(String.valueOf(categoryId), String.valueOf(flashcardStatusId));
        }
        else {
            uri = DatabaseContract.Categories.buildFlashcardsDirStateUri(String.valueOf(categoryId), String.valueOf(flashcardStatusId));
        }
        Cursor cursor = resolver.query(uri,
                FlashcardAsset.PROJECTION_FILTERS,
                categorySelection,
                null,
                null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                flashcardAsset = new FlashcardAsset(cursor);
                if(unanswered) {
                    flashcardAsset.setFlashcardStatusId(FlashcardStatus.getInstance(context).unanswered);
                }
                assets.add(flashcardAsset);
            }
            cursor.close();
        }
        return assets;
    }

    @NonNull
    public static ArrayList<FlashcardAsset> loadFlashcardsForCategoryWithSavedStatusId(@NonNull ContentResolver resolver, @Nullable String categorySelection, int categoryId) {
        ArrayList<FlashcardAsset> assets = new ArrayList<>();
        FlashcardAsset flashcardAsset;
        Cursor cursor = resolver.query(DatabaseContract.Categories.buildFlashcardsDirSavedStatusUri(String.valueOf(categoryId)),
                FlashcardAsset.PROJECTION_FILTERS,
                categorySelection,
                null,
                null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                flashcardAsset = new FlashcardAsset(cursor);
                assets.add(flashcardAsset);
            }
            cursor.close();
        }
        return assets;
    }

    @Nullable
    public static GroupingAsset loadGrouping(@NonNull Context context, int groupingId) {
        GroupingAsset groupingAsset = null;
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(DatabaseContract.Groupings.buildGroupingUri(String.valueOf(groupingId)),
                null,
                null,
                null,
                null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                groupingAsset = new GroupingAsset(cursor);
            }
            cursor.close();
        }
        return groupingAsset;
    }

    /**
     * Returns the associations of one grouping in sort_order, optionally limited to rows whose
     * asset_b_type matches any of the given types; the types are spliced into the SQL text as
     * quoted literals, not bound as arguments.
     */
    private static ArrayList<AssetAssociation> loadGroupingAssetAssociations(@NonNull ContentResolver resolver,
                                                                             int groupingId,
                                                                             @Nullable String... assetTypesToFilter) {
        ArrayList<AssetAssociation> assets = new ArrayList<>();
        StringBuilder whereClause = new StringBuilder();

        // A null or empty filter leaves the where clause as an empty string, which the query
        // treats as no filter, so every association of the grouping is returned.
        if(assetTypesToFilter != null) {
            for (String assetType : assetTypesToFilter) {
                whereClause.append("asset_associations");
                whereClause.append(".");
                whereClause.append("asset_b_type");
                whereClause.append("=");
                whereClause.append("'");
                whereClause.append(assetType);
                whereClause.append("'");
                // The separator test uses the first index of the value, so a type listed twice
                // ends the clause with a trailing " OR " when its first copy is not last; for
                // {"A","B"} the clause is asset_associations.asset_b_type='A' OR
                // asset_associations.asset_b_type='B'.
                if (ArrayUtils.indexOf(assetTypesToFilter, assetType) < assetTypesToFilter.length - 1) {
                    whereClause.append(" OR ");
                }
            }
        }

        Cursor cursor = resolver.query(DatabaseContract.AssetAssociations.buildTypeGroupingAssetAssociationUri(String.valueOf(groupingId)),
                AssetAssociation.PROJECTION_ASSETS_WITH_STATES,
                whereClause.toString(),
                null,
                "asset_associations.sort_order");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                assets.add(new AssetAssociation(cursor));
            }
            cursor.close();
        }
        return assets;
    }

    /**
     * Loads the Quiz and Case Study groupings for a category type in product association order,
     * each with its extra details loaded, filtered by the purchase data passed in.
     */
    public static ArrayList<GroupingAsset> loadGroupings(@NonNull Context context, int categoryTypeId, @NonNull PurchaseOrderHelper.Data categoryData) {
        Debug.v();
        ArrayList<GroupingAsset> groupingAssets = new ArrayList<>();
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(DatabaseContract.ProductAssociations.buildGroupingCategoryTypeIdUri(String.valueOf(categoryTypeId)),
                GroupingAsset.PROJECTION_CATEGORIES,
                null,
                null,
                "product_associations.sort_order");
        if (cursor != null) {
            GroupingAsset groupingAsset;
            while (cursor.moveToNext()) {
                int groupingTypeIndex = cursor.getColumnIndex("grouping_type");
                // Rows whose grouping_type column is absent or null are skipped entirely rather
                // than loaded as a plain grouping.
                if (groupingTypeIndex != -1 && !cursor.isNull(groupingTypeIndex)) {
                    groupingAsset = null;
                    String groupingType = cursor.getString(groupingTypeIndex);
                    // Only "Quiz" and "Case Study" groupings are built; any other type leaves
                    // groupingAsset null and the row is dropped. The match is case sensitive.
                    switch (groupingType) {
                        case "Quiz":
                            groupingAsset = new QuizGroupingAsset(cursor);
                            loadQuizGroupingFlashcardsWithGroupingState(context, (QuizGroupingAsset) groupingAsset);
                            break;
                        case "Case Study":
                            groupingAsset = new GroupingAsset(cursor);
                            InteractiveCaseStudyHelper.loadCaseStudyInfo(context, groupingAsset);
                            break;
                    }
                    if (groupingAsset != null) {
                        // A grouping is kept only when its category is either purchased or
                        // available to purchase; an available but unpurchased grouping is kept
                        // with purchased set to false.
                        boolean checkPurchase = categoryData.purchasedCategoryIds.contains(groupingAsset.getCategoryId());
                        boolean checkAvailableToPurchase = categoryData.availableCategoryIds.contains(groupingAsset.getCategoryId());
                        Debug.v("purchased: %b, available: %b", checkPurchase, checkAvailableToPurchase);
                        if (checkPurchase || checkAvailableToPurchase) {
                            groupingAsset.setPurchased(checkPurchase);
                            groupingAssets.add(groupingAsset);
                        }
                    }
                }
            }
            cursor.close();
        }
        return groupingAssets;
    }

    @NonNull
    public static ArrayList<HighlightState> loadHighlightStates(@NonNull ContentResolver resolver, @NonNull UserAsset user, boolean nonSyncedOnly) {
        ArrayList<HighlightState> states = new ArrayList<>();
        String selection = null;
        String[] selectionArgs = null;
        // Without nonSyncedOnly both selection and arguments stay null and every highlight row for
        // the user is returned, deleted ones included.
        if (nonSyncedOnly) {
            selection = "synced=?";
            selectionArgs = new String[]{ "0" };
        }
        Cursor cursor = resolver.query(DatabaseContractHelper.addOverrideUserId(DatabaseContract.Highlights.CONTENT_URI, String.valueOf(user.getId())),
                null,
                selection,
                selectionArgs,
                null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                states.add(new HighlightState(cursor));
            }
            cursor.close();
        }
        return states;
    }

    /**
     * Returns the non-deleted highlights on one asset, keyed by section id.
     */
    @NonNull
    public static HashMap<String, ArrayList<HighlightState>> loadHighlightStatesForHighlightableAsset(@NonNull ContentResolver resolver,
                                                                                                      @Nullable UserAsset user,
                                                                                                      @NonNull Syncable asset) {
        HashMap<String, ArrayList<HighlightState>> statesMap = new HashMap<>();
        String resourceType = asset.getType();
        // An asset with no type returns an empty map without querying.
        if (resourceType != null) {
            // A null user queries the plain highlights uri with no user override.
            Cursor cursor = resolver.query(user != null ? DatabaseContractHelper.addOverrideUserId(DatabaseContract.Highlights.CONTENT_URI, String.valueOf(user.getId()))
                            : DatabaseContract.Highlights.CONTENT_URI,
                    null,
                    "resource_id=? AND resource_type=? AND deleted=?",
                    new String[]{String.valueOf(asset.getId()), resourceType, "0"},
                    null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    HighlightState highlightState = new HighlightState(cursor);
                    // Highlights are grouped by section id; each list keeps the cursor order, and
                    // a null section id is a valid key in a HashMap.
                    ArrayList<HighlightState> states = statesMap.get(highlightState.getSectionId());
                    if (states == null) {
                        states = new ArrayList<>();
                        statesMap.put(highlightState.getSectionId(), states);
                    }
                    states.add(highlightState);
                }
                cursor.close();
            }
        }
        return statesMap;
    }

    /**
     * Returns the non-deleted highlights on one section of an asset.
     */
    @NonNull
    public static ArrayList<HighlightState> loadHighlightStatesForHighlightableId(@NonNull ContentResolver resolver,
                                                                                  @Nullable UserAsset user,
                                                                                  @NonNull Syncable asset,
                                                                                  @NonNull String highlightableAttributeId) {
        ArrayList<HighlightState> states = new ArrayList<>();
        String resourceType = asset.getType();
        // An asset with no type returns an empty list without querying.
        if (resourceType != null) {
            Cursor cursor = resolver.query(user != null ? DatabaseContractHelper.addOverrideUserId(DatabaseContract.Highlights.CONTENT_URI, String.valueOf(user.getId()))
                            : DatabaseContract.Highlights.CONTENT_URI,
                    null,
                    "resource_id=? AND resource_type=? AND section_id=? AND deleted=?",
                    new String[]{ String.valueOf(asset.getId()), resourceType, highlightableAttributeId, "0" },
                    null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    states.add(new HighlightState(cursor));
                }
                cursor.close();
            }
        }
        return states;
    }

    @Nullable
    public static HotspotAsset loadHotspot(@NonNull ContentResolver resolver, int flashcardId) {
        HotspotAsset hotspotAsset = null;

        // Only the first hotspot for the flashcard is returned.
        Cursor cursor = resolver.query(DatabaseContract.Hotspots.CONTENT_URI,
                null,
                "v3_flashcard_id=?",
                new String[]{ String.valueOf(flashcardId) },
                null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                hotspotAsset = new HotspotAsset(cursor);
            }
            cursor.close();
        }
        return hotspotAsset;
    }

    /**
     * Returns the last viewed topic under the given root, or null when none is recorded.
     */
    @Nullable
    public static TopicAsset loadLastViewedTopicInTree(@NonNull Context context, int rootTopicId) {
        TopicAsset topicAsset = null;
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(DatabaseContract.Topics.buildLastViewedTopicUri(String.valueOf(rootTopicId)),
                null,
                null,
                null,
                null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                topicAsset = new TopicAsset(cursor);
            }
            cursor.close();
        }
        return topicAsset;
    }

    @Nullable
    public static LearningModuleAsset loadLearningModuleAsset(@NonNull ContentResolver resolver, int learningModuleId) {
        LearningModuleAsset learningModuleAsset = null;
        Cursor cursor = resolver.query(DatabaseContract.LearningModules.buildLearningModuleUri(String.valueOf(learningModuleId)),
                null,
                null,
                null,
                null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                learningModuleAsset = new LearningModuleAsset(cursor);
                // Module sections are loaded only when the module row exists; a missing module
                // returns null.
                learningModuleAsset.setModuleSectionAssets(loadModuleSectionAssets(resolver, learningModuleId));
            }
            cursor.close();
        }
        return learningModuleAsset;
    }
} // end class
