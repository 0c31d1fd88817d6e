package com.qualadex.android;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.SparseArray;
import android.util.SparseIntArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.qualadex.android.model.AssetAssociable;
import com.qualadex.android.model.AssetAssociation;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.GroupingAssetAssociation;
import com.qualadex.android.model.RatingState;
import com.qualadex.android.model.SyncHistoryItem;
import com.qualadex.android.model.Syncable;
import com.qualadex.android.model.TagAsset;
import com.qualadex.android.model.TopicAsset;
import com.qualadex.android.model.TopicState;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.model.UserProfileConfigurationAsset;
import com.qualadex.android.model.UserProfileStateEntry;
import com.qualadex.android.model.UserQuizAsset;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Loads assets from the database.
 */
public class AssetHelper {

    @NonNull
    public static ArrayList<RatingState> loadRatingStates(
            @NonNull ContentResolver contentResolver,
            @NonNull UserAsset userAsset,
            boolean onlyUnsynced) {

        ArrayList<RatingState> ratingStates = new ArrayList<>();

        String where = null;
        String[] whereArgs = null;

        // When onlyUnsynced is false every state for the user is returned; otherwise only rows
        // with synced equal to 0.
        if (onlyUnsynced) {
            where = "rating_states.synced=?";
            whereArgs = new String[]{
                    "0"
            };
        }

        // The user id override makes the provider return this user's rows, not the current user's.
        Uri ratingStatesUri = DatabaseContractHelper.addOverrideUserId(DatabaseContract.RatingStates.CONTENT_URI, String.valueOf(userAsset.getId()));

        // Load the rating states cursor.
        Cursor cursor = contentResolver.query(
                ratingStatesUri,
                null,
                where,
                whereArgs,
                null);

        // Load rating state assets into the result set.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                RatingState ratingState = new RatingState(cursor);
                ratingStates.add(ratingState);
            }

            cursor.close();
        }

        return ratingStates;
    }

    public static ArrayList<TagAsset> loadSecondaryLibraryTagsWithAssets(@NonNull Context context, @Nullable TagAsset primaryLibraryTag) {

        ArrayList<TagAsset> childLibraryTags = new ArrayList<>();

        // A null primary tag returns an empty list.
        if (primaryLibraryTag != null) {

            // The parent id comes from the primary tag's library tagging, while the count and load
            // calls use the tag's own id.
            Cursor cursor = context.getContentResolver().query(DatabaseContract.LibraryTaggings.CONTENT_URI,
                    TagAsset.PROJECTION,
                    "parent_id IS ?",
                    new String[]{
                            String.valueOf(primaryLibraryTag.getLibraryTaggingAsset().getId()),
                    },
                    "sort_order");

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    TagAsset tagAsset = new TagAsset(cursor);

                    // Total the assets to check whether we will include the tag asset.
                    int total = loadLibraryTaggableAssetsCount(context, primaryLibraryTag.getId(), tagAsset.getId());

                    // Set the total calculated above.
                    tagAsset.setTotalAssetCount(total);

                    // Only tags with assets are included.
                    if (tagAsset.getTotalAssetCount() > 0) {
                        // Load the tag assets child taggables into the tag asset.
                        tagAsset.setTaggables(loadLibraryTaggableAssets(context, primaryLibraryTag.getId(), tagAsset.getId(), 12));

                        childLibraryTags.add(tagAsset);
                    }
                }

                cursor.close();
            }
        }

        return childLibraryTags;
    }

    /**
     * Flashcard (V3Flashcard) asset associations are skipped.
     * Grouping asset associations get their nested flashcard and topic asset associations.
     * All other asset association types are added as they are, in their sort order.
     *
     * @param contentResolver The content resolver.
     * @param sectionId       The module section's id where the asset associations are loaded from.
     * @return The list of asset associations.
     */
    private static ArrayList<AssetAssociation> loadSectionAssetAssociations(@NonNull ContentResolver contentResolver,
                                                                            int sectionId) {
        ArrayList<AssetAssociation> assetAssociations = new ArrayList<>();

        Uri uri = DatabaseContract.AssetAssociations.buildTypeModuleSectionAssetAssociationUri(String.valueOf(sectionId));
        String[] projection = AssetAssociation.PROJECTION_ASSETS_WITH_STATES;
        String sortOrder = "asset_associations.sort_order";

        // Load the section's asset associations.
        Cursor cursor = contentResolver.query(uri, projection, null, null, sortOrder);

        if (cursor != null) {
            while (cursor.moveToNext()) {
                AssetAssociation assetAssociation = new AssetAssociation(cursor);
                // Dispatch is on the asset B type string; any type not listed here, including
                // unknown ones, is added as it is.
                switch (assetAssociation.getAssetBType()) {
                    // Flashcard associations at the top level of a section are dropped, but
                    // flashcards nested inside a grouping are kept.
                    case "V3Flashcard": {
                        // Flashcard asset associations are not added.
                        break;
                    }
                    case "Grouping": {
                        // Convert to a grouping with nested asset associations.
                        GroupingAssetAssociation groupingAssetAssociation = new GroupingAssetAssociation(cursor);

                        // Load any nested asset associations.
                        ArrayList<AssetAssociation> groupingAssetAssociations = loadGroupingAssetAssociations(
                                contentResolver,
                                groupingAssetAssociation.getAssetBId(), // Grouping id
                                "V3Flashcard",                          // Asset type
                                "Topic");                               // Asset type

                        groupingAssetAssociation.setGroupingAssetAssociations(groupingAssetAssociations);

                        // Add the grouping with nested flashcard and topic asset associations.
                        assetAssociations.add(groupingAssetAssociation);

                        break;
                    }
                    default: {
                        // Add the individual asset association.
                        assetAssociations.add(assetAssociation);

                        break;
                    }
                }
            }

            // Cleanup the cursor.
            cursor.close();
        }

        return assetAssociations;
    }

    @NonNull
    public static ArrayList<AttachmentAsset> loadSupportedAttachmentsForCategories(@NonNull Context context, @NonNull int[] categoryIds) {
        ArrayList<AttachmentAsset> attachmentAssets = new ArrayList<>();

        // One query per category; an attachment in more than one category appears once for each.
        for (int categoryId : categoryIds) {
            Cursor cursor = context.getContentResolver().query(
                    DatabaseContract.ProductAssociations.buildAttachmentsCategoryIdUri(String.valueOf(categoryId)),
                    AttachmentAsset.getProjectionWithStateAndCategory(UserHelper.getActiveUser(context)),
                    null,
                    null,
                    "product_associations.sort_order, attachments.name COLLATE NOCASE");

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    AttachmentAsset attachmentAsset = new AttachmentAsset(cursor);
                    // Attachments whose media type is not supported for categories are left out
                    // entirely.
                    if (MediaHelper.isCategoriesSupportedMediaType(attachmentAsset.getContentContentType())) {
                        // Add av resource properties.
                        if (MediaHelper.isAttachmentMediaTypeAudioVideo(attachmentAsset)) {
                            // The returned properties map is changed in place, so this relies on
                            // getSourceProperties handing back the asset's own map.
                            HashMap<String, String> properties = attachmentAsset.getSourceProperties();
                            // Tags audio and video items with the category they were loaded under;
                            // an attachment in several categories becomes a separate object for
                            // each one.
                            properties.put(context.getString(R.string.property_av_resource_id), String.valueOf(categoryId));
                            properties.put(context.getString(R.string.property_av_resource_type), context.getString(R.string.value_category));
                        }

                        attachmentAssets.add(attachmentAsset);
                    }
                }

                cursor.close();
            }
        }

        return attachmentAssets;
    }

    /**
     * Load the sync history item for the specified syncable class.
     * If no sync history item is found a default item is returned.
     */
    @NonNull
    public static SyncHistoryItem loadSyncHistoryItem(@NonNull ContentResolver contentResolver, Class<? extends Syncable> assetsUri) {
        // The simple class name is the key stored in asset_uri; renaming a Syncable class changes
        // its key and falls back to the default item.
        String uri = assetsUri.getSimpleName();
        // The default item is returned when no row matches or the query yields no cursor.
        SyncHistoryItem syncHistoryItem = new SyncHistoryItem(uri);

        Cursor cursor = contentResolver.query(DatabaseContract.SyncHistory.CONTENT_URI,
                null,
                "asset_uri=?",
                new String[]{uri},
                null);

        if (cursor != null) {
            // Only the first matching row is used if more than one exists.
            if (cursor.moveToFirst()) {
                syncHistoryItem = new SyncHistoryItem(cursor);
            }

            cursor.close();
        }

        return syncHistoryItem;
    }

    /**
     * Load sync history item from the specified assets.
     * If the asset's sync history item is missing a default sync history item is used.
     * If the sync history items use priority they are moved to the front.
     */
    @NonNull
    public static ArrayList<SyncHistoryItem> loadSyncHistoryItems(@NonNull ContentResolver contentResolver, ArrayList<Class<? extends Syncable>> assetUris) {
        ArrayList<SyncHistoryItem> syncHistoryItems = new ArrayList<>();

        for (Class<? extends Syncable> assetUri : assetUris) {
            SyncHistoryItem syncHistoryItem = loadSyncHistoryItem(contentResolver, assetUri);
            // Priority items are inserted at the front, so among several priority items the last
            // one loaded ends up first; non-priority items keep the input order.
            if (syncHistoryItem.priority) {
                syncHistoryItems.add(0, syncHistoryItem);
            } else {
                syncHistoryItems.add(syncHistoryItem);
            }
        }

        return syncHistoryItems;
    }

    @Nullable
    public static TopicAsset loadTopicAsset(@NonNull Context context, int topicId) {
        TopicAsset topicAsset = null;

        Cursor cursor = context.getContentResolver().query(
                DatabaseContract.Topics.buildTopicUri(String.valueOf(topicId)),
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

    @NonNull
    public static ArrayList<AssetAssociable> loadTopicAssetAssociationsAssetTray(@NonNull Context context, Syncable asset) {
        ArrayList<AssetAssociable> assetAssociables = new ArrayList<>();

        // Any asset other than a topic, including null, gets an empty tray.
        if (asset instanceof TopicAsset) {
            ArrayList<AssetAssociation> assetAssociations = new ArrayList<>();

            Uri uri = DatabaseContract.AssetAssociations.buildTypeTopicAssetTrayUri(String.valueOf(asset.getId()));

            String sortOrder = "sort_order";

            // Load the topic's asset tray associations.
            Cursor cursor = context.getContentResolver().query(uri, null, null, null, sortOrder);

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    AssetAssociation assetAssociation = new AssetAssociation(cursor);
                    assetAssociations.add(assetAssociation);
                }

                // Cleanup the cursor.
                cursor.close();
            }

            // Only topic associations are loaded into the tray.
            for (AssetAssociation assetAssociation : assetAssociations) {
                Debug.v("assetAssociation: %s", assetAssociation);

                // Tray rows of other types are read but skipped; only topic targets are resolved.
                if ("Topic".equals(assetAssociation.getAssetBType())) {
                    AssetAssociable assetAssociable = loadAssetAssociable(context,
                            assetAssociation.getAssetBId(),
                            assetAssociation.getAssetBType(),
                            assetAssociation.getButtonText());

                    // Associations whose target can't be loaded are left out instead of being
                    // added as null.
                    if (assetAssociable != null) {
                        assetAssociables.add(assetAssociable);
                    }
                }
            }
        }

        return assetAssociables;
    }

    @NonNull
    public static ArrayList<AssetAssociable> loadTopicAssetAssociationsContent(@NonNull Context context, int topicId) {
        ArrayList<AssetAssociable> assetAssociables = new ArrayList<>();

        {// Attachment assets.
            Cursor cursor = context.getContentResolver().query(
                    DatabaseContract.AssetAssociations.buildTypeTopicContextContentIdAttachmentsUri(String.valueOf(topicId)),
                    AttachmentAsset.PROJECTION_ASSET_ASSOCIATION,
                    null,
                    null,
                    null);

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    AttachmentAsset attachmentAsset = new AttachmentAsset(cursor);

                    assetAssociables.add(attachmentAsset);
                }

                cursor.close();
            }
        }

        {// Topic assets.
            Cursor cursor = context.getContentResolver().query(
                    DatabaseContract.AssetAssociations.buildTypeTopicContextContentIdTopicsUri(String.valueOf(topicId)),
                    TopicAsset.PROJECTION_ASSET_ASSOCIATION,
                    null,
                    null,
                    null);

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    TopicAsset topicAsset = new TopicAsset(cursor);

                    assetAssociables.add(topicAsset);
                }

                cursor.close();
            }
        }

        {// Flashcard assets.
            Cursor cursor = context.getContentResolver().query(
                    DatabaseContract.AssetAssociations.buildTypeTopicContextContentIdFlashcardsUri(String.valueOf(topicId)),
                    FlashcardAsset.PROJECTION_ASSET_ASSOCIATION,
                    null,
                    null,
                    null);

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    FlashcardAsset flashcardAsset = new FlashcardAsset(cursor);

                    assetAssociables.add(flashcardAsset);
                }

                cursor.close();
            }
        }

        return assetAssociables;
    }

    @Nullable
    public static AssetAssociable loadTopicAssetAssociationsPrimary(@NonNull Context context, int topicId) {
        Uri uri = DatabaseContract.AssetAssociations.buildTypeTopicPrimaryActionUri(String.valueOf(topicId));

        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);

        AssetAssociation assetAssociation = null;
        AssetAssociable assetAssociable = null;

        if (cursor != null) {
            // Only the first primary action row is used; null is returned when there is none or
            // its target can't be loaded.
            if (cursor.moveToFirst()) {
                assetAssociation = new AssetAssociation(cursor);
            }

            cursor.close();
        }

        if (assetAssociation != null) {
            assetAssociable = loadAssetAssociable(context,
                    assetAssociation.getAssetBId(),
                    assetAssociation.getAssetBType(),
                    assetAssociation.getButtonText());
        }

        return assetAssociable;
    }

    @NonNull
    public static ArrayList<TopicAsset> loadTopicAssetSubtopics(@NonNull Context context, int parentId) {
        ArrayList<TopicAsset> topicAssets = new ArrayList<>();

        Cursor cursor = context.getContentResolver().query(
                DatabaseContract.Topics.CONTENT_URI,
                null,
                "parent_id=?",
                new String[]{String.valueOf(parentId)},
                "sort_order");

        if (cursor != null) {
            while (cursor.moveToNext()) {
                TopicAsset topicAsset = new TopicAsset(cursor);

                topicAssets.add(topicAsset);
            }

            cursor.close();
        }

        return topicAssets;
    }

    public static ArrayList<TopicState> loadTopicStates(@NonNull ContentResolver contentResolver,
                                                        @NonNull UserAsset userAsset,
                                                        boolean onlyUnsynced) {

        ArrayList<TopicState> topicStates = new ArrayList<>();

        String where = null;
        String[] whereArgs = null;

        // Same filtering as for rating states: only rows with synced equal to 0 when onlyUnsynced
        // is set.
        if (onlyUnsynced) {
            where = "topic_states.synced=?";
            whereArgs = new String[]{
                    "0"
            };
        }

        Uri topicStatesUri = DatabaseContractHelper.addOverrideUserId(DatabaseContract.TopicStates.CONTENT_URI, String.valueOf(userAsset.getId()));

        // Load the topic states cursor.
        Cursor cursor = contentResolver.query(
                topicStatesUri,
                null,
                where,
                whereArgs,
                null);

        // Load topic state assets into the result set.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                TopicState topicState = new TopicState(cursor);
                topicStates.add(topicState);
            }

            cursor.close();
        }

        return topicStates;
    }

    public static ArrayList<TopicAsset> loadTopicsForCategoryId(@NonNull Context context,
                                                                int categoryId,
                                                                @Nullable PurchaseOrderHelper.Data purchaseCategoryData,
                                                                int userId) {
        ArrayList<TopicAsset> topicAssets = new ArrayList<>();

        Uri uri = DatabaseContract.ProductAssociations.buildTopicsCategoryIdUri(String.valueOf(categoryId));
        String[] projection = TopicAsset.getProjectionCategoryList(userId);
        String where = null;
        String[] selectionArgs = null;
        String sortOrder = "product_associations.sort_order, topics.title COLLATE NOCASE";

        Cursor cursor = context.getContentResolver().query(uri,
                projection,
                where,
                selectionArgs,
                sortOrder);

        if (cursor != null) {
            while (cursor.moveToNext()) {
                TopicAsset topicAsset = new TopicAsset(cursor);
                if (purchaseCategoryData != null) {
                    // If the category is purchased, then the topic is purchased.
                    if (purchaseCategoryData.purchasedCategoryIds.contains(categoryId)) {
                        topicAsset.setPurchased(true);
                    }
                    // With purchase data present, a topic is kept only if purchased or its
                    // category is available; without that data every topic is kept.
                    if (topicAsset.isPurchased() || purchaseCategoryData.availableCategoryIds.contains(categoryId)) {
                        topicAssets.add(topicAsset);
                    }
                }
                else {
                    topicAssets.add(topicAsset);
                }
            }

            cursor.close();
        }

        return topicAssets;
    }

    /**
     * Loads all topic assets for a category type.
     *
     * @param context             The context.
     * @param categoryTypeId      The category type id.
     * @param purchaseCategoryData The category data to filter by.
     * @param userId              The user id.
     * @return The list of topic assets.
     */
    public static ArrayList<TopicAsset> loadTopicsForCategoryTypeId(@NonNull Context context,
                                                                    int categoryTypeId,
                                                                    @Nullable PurchaseOrderHelper.Data purchaseCategoryData,
                                                                    int userId) {
        ArrayList<TopicAsset> topicAssets = new ArrayList<>();

        Uri uri = DatabaseContract.ProductAssociations.buildTopicsCategoryTypeIdUri(String.valueOf(categoryTypeId));
        String[] projection = TopicAsset.getProjectionCategoryList(userId);
        String where = null;
        String[] selectionArgs = null;
        String sortOrder = "product_associations.sort_order, topics.title COLLATE NOCASE";

        Cursor cursor = context.getContentResolver().query(uri,
                projection,
                where,
                selectionArgs,
                sortOrder);

        if (cursor != null) {
            while (cursor.moveToNext()) {
                TopicAsset topicAsset = new TopicAsset(cursor);
                if (purchaseCategoryData != null) {
                    // Unlike the single category version, each topic is checked against its own
                    // category id, since a category type spans several categories.
                    if (purchaseCategoryData.purchasedCategoryIds.contains(topicAsset.getCategoryId())) {
                        topicAsset.setPurchased(true);
                    }
                    if (topicAsset.isPurchased() || purchaseCategoryData.availableCategoryIds.contains(topicAsset.getCategoryId())) {
                        topicAssets.add(topicAsset);
                    }
                }
                else {
                    topicAssets.add(topicAsset);
                }
            }

            cursor.close();
        }

        return topicAssets;
    }

    @NonNull
    public static ArrayList<TopicAsset> loadTopicsForGroupingId(@NonNull Context context, int groupingId) {
        ArrayList<TopicAsset> topicAssets = new ArrayList<>();

        Uri uri = DatabaseContract.AssetAssociations.buildTypeGroupingTopicUri(String.valueOf(groupingId));

        // Load the grouping's topic associations.
        Cursor cursor = context.getContentResolver().query(uri,
                TopicAsset.PROJECTION_ASSET_ASSOCIATION,
                null,
                null,
                "asset_association_order");

        if (cursor != null) {
            while (cursor.moveToNext()) {
                TopicAsset topicAsset = new TopicAsset(cursor);

                topicAssets.add(topicAsset);
            }

            cursor.close();
        }

        return topicAssets;
    }

    public static ArrayList<TopicAsset> loadTopicsWithOrder(@NonNull ContentResolver contentResolver,
                                                            SparseIntArray orderedTopics,
                                                            @NonNull HashSet<Integer> availableTopicIds,
                                                            int userId) {

        Debug.v();

        // A null or empty order map yields an empty list without touching the database.
        if (orderedTopics == null || orderedTopics.size() == 0) {
            return new ArrayList<>(0);
        }

        int count = orderedTopics.size();

        ArrayList<TopicAsset> topicAssets = new ArrayList<>(count);

        StringBuilder builder = new StringBuilder();

        // Joins the keys as "3,7,12" with no trailing comma.
        for (int i = 0; i < count; i++) {
            builder.append(orderedTopics.keyAt(i));
            if (i != count - 1) {
                builder.append(",");
            }
        }

        // "%" is passed as the full-text term so every topic matches, and the IN clause does the
        // narrowing.
        Uri uri = DatabaseContract.TopicsFts.buildTopicsFts("%");
        String[] projection = TopicAsset.getProjectionFts(userId);
        // The id list is built from int keys only, so it holds digits and commas; the empty case
        // is returned early above, which keeps the clause from becoming "IN ()".
        String where = "topics.id IN (" + builder.toString() + ")"; // Only get the topics that we care about.
        String[] selectionArgs = null;
        String sortOrder = null; // We add the rows into the array at the proper positions in step 2.

        Cursor cursor = contentResolver.query(uri,
                projection,
                where,
                selectionArgs,
                sortOrder);

        // 1. Read all topic assets into a sparse array with their orders as the key.
        if (cursor != null) {
            // Rows arrive unsorted; keying them by their order value lets the sparse array, which
            // keeps keys ascending, rebuild the caller's order. For example, orders {5→10, 9→2}
            // read back as topic 9 then topic 5.
            SparseArray<TopicAsset> sparseArray = new SparseArray<>(cursor.getCount());

            while (cursor.moveToNext()) {
                TopicAsset topicAsset = new TopicAsset(cursor);
                // Purchase is decided by the topic's root id, not its own id, so subtopics follow
                // the availability of their root topic.
                boolean purchased = availableTopicIds.contains(topicAsset.getRootId());
                topicAsset.setPurchased(purchased);
                // A topic id missing from orderedTopics yields 0, so such rows all share key 0 and
                // overwrite each other; two topics with the same order also keep only the last one
                // read.
                int order = orderedTopics.get(topicAsset.getId());

                sparseArray.put(order, topicAsset);
            }

            cursor.close();

            // 2. Create a new topic asset array with the correct sort order.
            for (int i = 0; i < sparseArray.size(); i++) {
                topicAssets.add(sparseArray.valueAt(i));
            }
        }

        return topicAssets;
    }

    @NonNull
    public static ArrayList<UserQuizAsset> loadUnsyncedUserQuizzes(@NonNull ContentResolver contentResolver, @Nullable UserAsset userAsset) {
        ArrayList<UserQuizAsset> userQuizzes = new ArrayList<>();

        Uri uri = DatabaseContract.UserQuiz.CONTENT_URI_UNSYNCED;

        // Override current user asset id.
        if (userAsset != null) {
            uri = DatabaseContractHelper.addOverrideUserId(uri, String.valueOf(userAsset.getId()));
        }

        Cursor cursor = contentResolver.query(uri,
                UserQuizAsset.PROJECTION,
                null,
                null,
                null);

        if (cursor != null) {
            while (cursor.moveToNext()) {
                UserQuizAsset userQuiz = new UserQuizAsset(cursor);

                // Set the quiz's flashcard IDs.
                int[] flashcardIds = loadUserQuizFlashcardIds(contentResolver, userQuiz.getId());
                userQuiz.setFlashcardIds(flashcardIds);

                userQuizzes.add(userQuiz);
            }

            cursor.close();
        }

        return userQuizzes;
    }

    @Nullable
    public static UserAsset loadUser(@NonNull Context context, int userId) {
        Debug.v(userId);

        UserAsset userAsset = null;

        Cursor cursor = context.getContentResolver().query(
                DatabaseContract.User.buildUserIdUri(String.valueOf(userId)),
                null,
                null,
                null,
                null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                userAsset = new UserAsset(cursor);
            }

            cursor.close();
        }

        Debug.v(userAsset);

        return userAsset;
    }

    @Nullable
    public static UserProfileConfigurationAsset loadUserProfileConfigurationAsset(@NonNull Context context, int userProfileConfigurationId) {
        UserProfileConfigurationAsset userProfileConfigurationAsset = null;

        Cursor cursor = context.getContentResolver().query(
                DatabaseContract.UserProfileConfigurations.buildUserProfileConfigurationUri(String.valueOf(userProfileConfigurationId)),
                UserProfileConfigurationAsset.PROJECTION,
                null,
                null,
                null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                userProfileConfigurationAsset = new UserProfileConfigurationAsset(cursor);
            }

            cursor.close();
        }

        return userProfileConfigurationAsset;
    }

    @NonNull
    public static ArrayList<UserProfileStateEntry> loadUserProfileStateEntries(@NonNull Context context) {
        // Passes no filter and false, using the defaults of the wider overload.
        return loadUserProfileStateEntries(context, null, false);
    }

    @Nullable
    public static UserProfileStateEntry loadUserProfileStateEntry(@NonNull Context context, int userProfileStateEntryId) {
        UserProfileStateEntry userProfileStateEntry = null;

        Cursor cursor = context.getContentResolver().query(
                DatabaseContract.UserProfileStateEntries.buildUserProfileStateEntryUri(String.valueOf(userProfileStateEntryId)),
                UserProfileStateEntry.PROJECTION,
                null,
                null,
                null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                userProfileStateEntry = new UserProfileStateEntry(cursor);
            }

            cursor.close();
        }

        return userProfileStateEntry;
    }

    @Nullable
    public static UserQuizAsset loadUserQuiz(@NonNull ContentResolver contentResolver, int userQuizId) {
        UserQuizAsset userQuizAsset = null;

        Cursor cursor = contentResolver.query(
                DatabaseContract.UserQuiz.buildUserQuizUri(String.valueOf(userQuizId)),
                UserQuizAsset.PROJECTION,
                null,
                null,
                null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                userQuizAsset = new UserQuizAsset(cursor);
            }

            cursor.close();
        }

        return userQuizAsset;
    }

    @NonNull
    public static int[] loadUserQuizFlashcardIds(@NonNull ContentResolver contentResolver, int userQuizId) {
        int[] flashcardIds = new int[]{};

        Cursor cursor = contentResolver.query(
                DatabaseContract.UserQuiz.buildFlashcardsDirUri(String.valueOf(userQuizId)),
                null,
                null,
                null,
                null);

        if (cursor != null) {
            // The array is sized to the row count up front, and each row is written at its cursor
            // position, so index i holds row i; with no cursor the empty array is returned.
            flashcardIds = new int[cursor.getCount()];

            while (cursor.moveToNext()) {
                // getColumnIndex returns -1 if the provider omits the "flashcard_id" column, and
                // getInt would then fail.
                flashcardIds[cursor.getPosition()] = cursor.getInt(cursor.getColumnIndex("flashcard_id"));
            }

            cursor.close();
        }

        return flashcardIds;
    }
}
