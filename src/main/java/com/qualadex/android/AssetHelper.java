package com.qualadex.android;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.qualadex.android.adapter.TagAssetsAdapter;
import com.qualadex.android.annotation.AssetType;
import com.qualadex.android.model.AnnotationAsset;
import com.qualadex.android.model.AnswerAsset;
import com.qualadex.android.model.AppAsset;
import com.qualadex.android.model.AppDashboardAsset;
import com.qualadex.android.model.AssetAssociable;
import com.qualadex.android.model.AssetAssociation;
import com.qualadex.android.model.AssetAssociationState;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.AttachmentState;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.BookmarkState;
import com.qualadex.android.model.CardAsset;
import com.qualadex.android.model.CategoryState;
import com.qualadex.android.model.DeckAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardState;
import com.qualadex.android.model.NoteState;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.model.Syncable;
import com.qualadex.android.model.TopicAsset;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.model.UserState;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import android.util.SparseArray;
import android.util.SparseIntArray;
import com.qualadex.android.model.CatalogAsset;
import com.qualadex.android.model.CatalogPageAsset;
import com.qualadex.android.model.CatalogPageMarqueeAsset;
import com.qualadex.android.model.CatalogPageReviewAsset;
import com.qualadex.android.model.CatalogSectionAsset;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.CategoryInfo;
import com.qualadex.android.model.CategoryTypeAsset;
import com.qualadex.android.model.ChecklistAsset;
import com.qualadex.android.model.ChecklistItemAsset;
import com.qualadex.android.model.ChecklistState;
import java.util.Iterator;
import androidx.annotation.VisibleForTesting;
import com.qualadex.android.model.ClassificationAsset;
import com.qualadex.android.model.ContentSourceAsset;
import com.qualadex.android.model.CrossSellAsset;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.FlashcardStatus;
import com.qualadex.android.model.GroupingAsset;
import com.qualadex.android.model.HighlightState;
import com.qualadex.android.model.HotspotAsset;
import com.qualadex.android.model.LearningModuleAsset;
import com.qualadex.android.model.QuizGroupingAsset;
import com.qualadex.android.model.UserQuizAsset;
import org.apache.commons.lang3.ArrayUtils;
import com.qualadex.android.model.ModuleSectionAsset;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationGroupAsset;
import com.qualadex.android.model.NavigationIconAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.PossibilityOfPassingState;
import com.qualadex.android.model.ProductVarAsset;
import com.qualadex.android.model.ProductVarTypeAsset;
import com.qualadex.android.model.TagAsset;
import com.qualadex.android.model.Taggable;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import com.qualadex.android.model.PurchaseOrderTypeAsset;
import com.qualadex.android.model.PurchaseReceiptAsset;
import com.qualadex.android.model.QuestionsAnsweredCountState;
import com.qualadex.android.model.RatingState;
import com.qualadex.android.provider.DatabaseContract.AssetAssociations;
import com.qualadex.android.provider.DatabaseContract.Categories;
import com.qualadex.android.provider.DatabaseContract.PurchaseOrderTypes;
import com.qualadex.android.provider.DatabaseContract.PurchaseOrders;
import com.qualadex.android.provider.DatabaseContract.PurchaseReceipts;
import com.qualadex.android.provider.DatabaseContract.QuestionsAnsweredCountStates;
import com.qualadex.android.provider.DatabaseContract.RatingStates;
import com.qualadex.android.model.GroupingAssetAssociation;
import com.qualadex.android.model.SyncHistoryItem;
import com.qualadex.android.model.TopicState;
import com.qualadex.android.model.UserProfileConfigurationAsset;
import com.qualadex.android.model.UserProfileStateEntry;
import android.content.ContentValues;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.appwidget.AppWidgetResumeHelper;
import com.qualadex.android.model.BaseState;
import android.content.ContentProviderOperation;
import com.qualadex.android.model.CategoryStatus;

/**
 * Static helpers that build state objects and load assets and states through the ContentResolver.
 * Every query closes its cursor before returning. A null cursor gives null for single-object
 * loaders and an empty list for list loaders.
 */
public class AssetHelper {

    /**
     * Create a BookmarkState object for a particular bookmarkable object, optionally in the context
     * of another, "container object" like a Topic or Category.
     *
     * @param bookmarkableAsset The object to bookmark
     * @param contextAsset      The optional container object, which can be thought of as the
     *                          "path to the (possibly nested) object being bookmarked".
     * @param deleted           Whether or not the BookmarkState is deleted
     * @return BookmarkState
     */
    @Nullable
    public static BookmarkState createBookmarkState(@NonNull Syncable bookmarkableAsset, @Nullable Syncable contextAsset, boolean deleted) {
        BookmarkState bookmarkState = null;
        // Assets whose class lacks the AssetType annotation cannot be bookmarked, and the method
        // returns null.
        AssetType typeBookmarkable = bookmarkableAsset.getClass().getAnnotation(AssetType.class);
        if (typeBookmarkable != null) {
            final String bookmarkableType = typeBookmarkable.type();
            final int bookmarkableId = bookmarkableAsset.getId();
            String contextType = null;
            // The context defaults to id 0 and type null when it is absent or its class has no
            // AssetType annotation. The bookmark is then stored without a container.
            int contextId = 0;
            if (contextAsset != null) {
                AssetType typeContext = contextAsset.getClass().getAnnotation(AssetType.class);
                if (typeContext != null) {
                    contextType = typeContext.type();
                    contextId = contextAsset.getId();
                }
            }
            bookmarkState = new BookmarkState(bookmarkableId, bookmarkableType, contextId, contextType, deleted);
            Debug.v("bookmarkState: %s", bookmarkState);
        }
        return bookmarkState;
    }

    /**
     * Create a new CategoryState instance with the given category id.
     *
     * @param context The context
     * @param id      The category id
     * @param save    Whether the reset state is to be saved
     * @return CategoryState
     */
    public static CategoryState createCategoryState(@NonNull Context context, final int id, final boolean save) {
        Debug.v();
        final CategoryState categoryState = new CategoryState();
        categoryState.setCategoryId(id);
        // The state gets its category id before the reset, so the reset, and the save when
        // requested, applies to this category.
        resetCategoryState(context, categoryState, save);
        return categoryState;
    }

    /**
     * Returns a specific DeckAsset object based on the passed in cursor value, null otherwise.
     *
     * @param cursor Cursor representing the DeckAsset object.
     * @return A DeckAsset object
     */
    @Nullable
    private static DeckAsset createDeckAsset(@NonNull Cursor cursor) {
        DeckAsset deckAsset = new DeckAsset(cursor);
        String deckType = deckAsset.getDeckType();
        Debug.v("deckType: %s", deckType);
        // deckType must be non-null; switching on a null String throws NullPointerException. Any
        // type outside the four listed makes this return null.
        switch (deckType) {
            case "Standard":
            case "Articles":
            case "Episodes":
            case "Duration":
                return deckAsset;
        }
        return null;
    }

    /**
     * Returns a new NoteState object or null.
     *
     * @param notableAsset  The original object of the NoteState.
     * @param contextAsset The object of the container that is in the context of the notableAsset.
     * @param content       The content of the note.
     * @return A NoteState object.
     */
    @Nullable
    public static NoteState createNoteState(@NonNull Syncable notableAsset, @Nullable Syncable contextAsset, String content) {
        NoteState noteState = null;
        // Same rule as bookmarks: an unannotated notable class yields null, and an unannotated or
        // absent context falls back to id 0 and a null type.
        AssetType typeNotable = notableAsset.getClass().getAnnotation(AssetType.class);
        if (typeNotable != null) {
            final String notableType = typeNotable.type();
            final int notableId = notableAsset.getId();
            String contextType = null;
            int contextId = 0;
            if (contextAsset != null) {
                AssetType typeContext = contextAsset.getClass().getAnnotation(AssetType.class);
                if (typeContext != null) {
                    contextType = typeContext.type();
                    contextId = contextAsset.getId();
                }
            }
            // A new note gets identical created and updated timestamps, in epoch milliseconds from
            // the device clock.
            final long updatedAt = System.currentTimeMillis();
            final long createdAt = updatedAt;
            // The final false marks a new note as not deleted.
            noteState = new NoteState(notableId, notableType, contextId, contextType, content, updatedAt, createdAt, false);
            Debug.v("noteState: %s", noteState);
        }
        return noteState;
    }

    /**
     * Get the longest streak for the provided [overridden] user.
     *
     * @param context The context.
     * @param owner   An optional overriding user.
     * @return Get the user's longest streak, 0 otherwise.
     */
    public static int getLongestStreak(@NonNull Context context, @Nullable UserAsset owner) {
        int streak = 0;
        ContentResolver resolver = context.getContentResolver();
        Uri uri = DatabaseContract.UserStates.CONTENT_URI;
        if (owner != null) {
            // With an owner, the query targets that user's row through the override URI. Without
            // one, the provider's default user applies.
            uri = DatabaseContractHelper.addOverrideUserId(uri, String.valueOf(owner.getId()));
        }
        Cursor cursor = resolver.query(uri, null, null, null, null);
        UserState userState = null;
        if (cursor != null) {
            // Only the first user-state row is read. No row, or a null cursor, gives a streak of
            // 0.
            if (cursor.moveToFirst()) {
                userState = new UserState(cursor);
            }
            cursor.close();
        }
        if (userState != null) {
            streak = userState.getLongestStreak();
        }
        Debug.v(streak);
        return streak;
    }

    /**
     * Increment number of questions answered for the given date.
     *
     * @param resolver Content resolver to use for interfacing with database
     * @param date     Date the questions were answered
     */
    public static void incrementQuestionsAnsweredCountState(@NonNull final ContentResolver resolver, @NonNull final Calendar date) {
        // The increment happens through an insert on a date-specific URI with no values. The
        // provider is expected to add one to that date's count rather than create a plain row.
        resolver.insert(DatabaseContract.QuestionsAnsweredCountStates.buildIncrementDateCountUri(date), null);
    }

    /**
     * Loads and returns all PurchaseOrderAsset objects, optionally of a given purchase order type.
     *
     * @param contentResolver       The content resolver.
     * @param purchaseOrderTypeName An optional purchase order type name.
     * @return ArrayList<PurchaseOrderAsset>
     * @see #loadAllPurchaseOrders(ContentResolver, String, boolean, boolean)
     */
    @NonNull
    public static ArrayList<PurchaseOrderAsset> loadAllPurchaseOrders(@NonNull ContentResolver contentResolver, @Nullable String purchaseOrderTypeName) {
        // The shorter overload never joins category or attachment ids.
        final boolean joinCategoryIds = false;
        final boolean joinAttachmentIds = false;
        return loadAllPurchaseOrders(contentResolver, purchaseOrderTypeName, joinCategoryIds, joinAttachmentIds);
    }

    /**
     * Loads and returns the AnnotationAsset object with the given id.
     *
     * @param contentResolver  The content resolver
     * @param annotationId The id of the AnnotationAsset
     * @return AnnotationAsset The AnnotationAsset object, or null otherwise
     */
    @Nullable
    public static AnnotationAsset loadAnnotation(@NonNull ContentResolver contentResolver, final int annotationId) {
        AnnotationAsset annotationAsset = null;
        // The id is passed as text in the URI path. If the provider finds nothing, the result is
        // null.
        Cursor cursor = contentResolver.query(DatabaseContract.Annotations.buildAnnotationUri(String.valueOf(annotationId)), null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                annotationAsset = new AnnotationAsset(cursor);
            }
            cursor.close();
        }
        return annotationAsset;
    }

    /**
     * Loads the answer ids into the given FlashcardState without an overriding user.
     */
    private static void loadAnswerIds(@NonNull ContentResolver contentResolver, @NonNull FlashcardState flashcardState) {
        loadAnswerIds(contentResolver, null, flashcardState);
    }

    /**
     * Returns an ArrayList of AnswerAsset objects for the given flashcardId.
     *
     * @param contentResolver The content resolver.
     * @param flashcardId     The id of the flashcard with answers.
     * @return An ArrayList of AnswerAsset.
     */
    public static ArrayList<AnswerAsset> loadAnswers(@NonNull ContentResolver contentResolver, @NonNull String flashcardId) {
        ArrayList<AnswerAsset> answerAssets = new ArrayList<>();
        final Uri uri = DatabaseContract.Flashcards.buildAnswersDirUri(flashcardId);
        // Answers are ordered by sort_order. Answers with equal sort_order are shuffled on every
        // call, so two loads of the same flashcard can return ties in different orders.
        final String sortOrder = "sort_order, RANDOM()";
        Cursor cursor = contentResolver.query(uri, null, null, null, sortOrder);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    AnswerAsset answerAsset = new AnswerAsset(cursor);
                    answerAssets.add(answerAsset);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return answerAssets;
    }

    /**
     * Loads the AppAsset for the given appId.
     *
     * @param contentResolver A content resolver to query the content provider.
     * @param appId           The id of the AppAsset to load.
     * @return An AppAsset instance.
     */
    @Nullable
    public static AppAsset loadAppAsset(@NonNull ContentResolver contentResolver, final int appId) {
        AppAsset appAsset = null;
        // The id is bound as a selection argument. If several apps match, only the first row is
        // used.
        Cursor cursor = contentResolver.query(DatabaseContract.App.CONTENT_URI, AppAsset.PROJECTION, "app.id=?", new String[] {String.valueOf(appId)}, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                appAsset = new AppAsset(cursor);
            }
            cursor.close();
        }
        return appAsset;
    }

    /**
     * Load the AppDashboardAsset by id.
     *
     * @param context The context.
     * @param appDashboardId  The AppDashboard id.
     * @return An AppDashboardAsset instance.
     */
    @Nullable
    public static AppDashboardAsset loadAppDashboardAsset(@NonNull Context context, int appDashboardId) {
        AppDashboardAsset appDashboardAsset = null;
        final ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(DatabaseContract.AppDashboards.buildAppDashboardUri(String.valueOf(appDashboardId)), null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                appDashboardAsset = new AppDashboardAsset(cursor);
            }
            cursor.close();
        }
        return appDashboardAsset;
    }

    /**
     * Loads a flashcard, attachment or topic through its product-association URI, chosen by
     * assetType, and attaches the button text. Unknown type strings return null.
     */
    @Nullable
    private static AssetAssociable loadAssetAssociable(@NonNull Context context, final int id, @Nullable String assetType, @Nullable String assetAssociationButtonText) {
        AssetAssociable asset = null;
        // Ids of zero or below, or a null type, skip the query and return null. This also keeps
        // the switch from receiving null.
        if (id > 0 && assetType != null) {
            ContentResolver contentResolver = context.getContentResolver();
            Cursor cursor;
            switch (assetType) {
                case "V3Flashcard":
                    // A flashcard is looked up with the category-null association variant, unlike
                    // the attachment and topic branches.
                    cursor = contentResolver.query(DatabaseContract.ProductAssociations.buildFlashcardIdCategoryNullUri(String.valueOf(id)), FlashcardAsset.PROJECTION, null, null, null);
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            asset = new FlashcardAsset(cursor);
                        }
                        cursor.close();
                    }
                    break;
                case "Attachment":
                    cursor = contentResolver.query(DatabaseContract.ProductAssociations.buildAttachmentIdUri(String.valueOf(id)), AttachmentAsset.PROJECTION, null, null, null);
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            asset = new AttachmentAsset(cursor);
                        }
                        cursor.close();
                    }
                    break;
                case "Topic":
                    cursor = contentResolver.query(DatabaseContract.ProductAssociations.buildTopicIdUri(String.valueOf(id)), TopicAsset.PROJECTION, null, null, null);
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            asset = new TopicAsset(cursor);
                        }
                        cursor.close();
                    }
                    break;
            }
        }
        if (asset != null) {
            // The button text is set only on a found asset. A null text is passed through as is.
            asset.setAssetAssociationButtonText(assetAssociationButtonText);
        }
        return asset;
    }

    /**
     * Loads and returns all AssetAssociationState objects owned by the given user,
     * optionally only those which have not been synced yet.
     *
     * @param contentResolver The content resolver.
     * @param user            The owning user.
     * @param nonSyncedOnly   Whether results are to only include non-synced AssetAssociationState objects.
     * @return ArrayList<AssetAssociationState>
     */
    public static ArrayList<AssetAssociationState> loadAssetAssociationStates(@NonNull ContentResolver contentResolver, @NonNull UserAsset user, boolean nonSyncedOnly) {
        ArrayList<AssetAssociationState> assetAssociationStates = new ArrayList<>();
        String selection = null;
        String[] selectionArgs = null;
        if (nonSyncedOnly) {
            // With nonSyncedOnly, rows are filtered on synced = 0. Otherwise every state owned by
            // the user is returned, whether synced or not.
            selection = "asset_association_states.synced=?";
            selectionArgs = new String[] {"0"};
        }
        Uri baseUri = DatabaseContract.AssetAssociationStates.CONTENT_URI;
        String userId = String.valueOf(user.getId());
        // The user id goes into the override URI, so states are scoped to the given user rather
        // than the active one.
        Uri uri = DatabaseContractHelper.addOverrideUserId(baseUri, userId);
        Cursor cursor = contentResolver.query(uri, null, selection, selectionArgs, null);
        if (cursor != null) {
            // Calling moveToNext on a fresh cursor moves it to the first row, so an empty cursor
            // just returns an empty list.
            while (cursor.moveToNext()) {
                AssetAssociationState state = new AssetAssociationState(cursor);
                assetAssociationStates.add(state);
            }
            cursor.close();
        }
        return assetAssociationStates;
    }

    /**
     * Returns a map of AssetAssociation objects between groupings and flashcards, keyed on the
     * assetB object id.
     *
     * @param context The context
     * @return HashMap<Integer,AssetAssociation>
     */
    public static HashMap<Integer, AssetAssociation> loadAssetAssociationsForFlashcardGroupings(@NonNull Context context) {
        HashMap<Integer, AssetAssociation> assetAssociations = new HashMap<>();
        ContentResolver contentResolver = context.getContentResolver();
        final Uri uri = DatabaseContract.AssetAssociations.buildTypeGroupingAssetAssociationTypeFlashcardUri();
        Cursor cursor = contentResolver.query(uri, AssetAssociation.PROJECTION_SORT_GROUPINGS, null, null, null);
        if (cursor != null) {
            AssetAssociation assetAssociation;
            int assetBAppId;
            while (cursor.moveToNext()) {
                assetAssociation = new AssetAssociation(cursor);
                assetBAppId = assetAssociation.getAssetBId();
                // Keyed by the assetB id. If several groupings point at the same flashcard, the
                // last row read overwrites the earlier ones.
                assetAssociations.put(assetBAppId, assetAssociation);
            }
            cursor.close();
        }
        return assetAssociations;
    }

    /**
     * Returns an ArrayList of Integer objects holding category ids for a particular category type
     * and asset type.
     *
     * @param contentResolver The content resolver.
     * @param categoryTypeId Id of CategoryType for filter.
     * @param filter The asset type on which to filter (to find which categories).
     * @return ArrayList<Integer>
     */
    @NonNull
    public static ArrayList<Integer> loadAssetCategoryIdsForCategoryTypeRecursive(@NonNull ContentResolver contentResolver, final int categoryTypeId, final String filter) {
        ArrayList<Integer> categoryIds = new ArrayList<>();
        Uri uri = DatabaseContract.Categories.buildCategoryTypeRecursiveAssetsUri(String.valueOf(categoryTypeId), filter);
        Cursor cursor = contentResolver.query(uri, null, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // The id is read by position, so the provider's projection must put the category
                // id in column 0.
                int categoryId = cursor.getInt(0);
                categoryIds.add(categoryId);
            }
            cursor.close();
        }
        return categoryIds;
    }

    /**
     * Loads the AttachmentAsset object with the given id, using the projection
     * AttachmentAsset.PROJECTION_WITH_STATE.
     *
     * @param context      The context
     * @param attachmentId The id of the AttachmentAsset
     * @return AttachmentAsset, or null otherwise
     */
    @Nullable
    public static AttachmentAsset loadAttachment(@NonNull Context context, final int attachmentId) {
        AttachmentAsset asset = null;
        ContentResolver resolver = context.getContentResolver();
        Uri uri = DatabaseContract.Attachments.buildAttachmentUri(String.valueOf(attachmentId));
        // The with-state projection adds the active user's attachment state to the asset.
        Cursor cursor = resolver.query(uri, AttachmentAsset.PROJECTION_WITH_STATE, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                asset = new AttachmentAsset(cursor);
            }
            cursor.close();
        }
        return asset;
    }

    /**
     * Loads and returns all AttachmentState objects owned by the given user,
     * optionally only those which have not been synced yet.
     *
     * @param contentResolver The content resolver.
     * @param user            The owning user.
     * @param nonSyncedOnly   Whether results are to only include non-synced
     *                        AttachmentState objects.
     * @return ArrayList<AttachmentState>
     */
    public static ArrayList<AttachmentState> loadAttachmentStates(@NonNull ContentResolver contentResolver, @NonNull UserAsset user, boolean nonSyncedOnly) {
        ArrayList<AttachmentState> attachmentStates = new ArrayList<>();
        String selection = null;
        String[] selectionArgs = null;
        if (nonSyncedOnly) {
            // Same synced = 0 filter as the other state loaders. The table-qualified column name
            // must match the provider's table.
            selection = "attachment_states.synced=?";
            selectionArgs = new String[] {"0"};
        }
        Uri baseUri = DatabaseContract.AttachmentStates.CONTENT_URI;
        String userId = String.valueOf(user.getId());
        Uri uri = DatabaseContractHelper.addOverrideUserId(baseUri, userId);
        Cursor cursor = contentResolver.query(uri, null, selection, selectionArgs, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                AttachmentState state = new AttachmentState(cursor);
                attachmentStates.add(state);
            }
            cursor.close();
        }
        return attachmentStates;
    }

    /**
     * Loads and returns all AttachmentAsset objects.
     *
     * @param contentResolver The content resolver.
     * @return ArrayList<AttachmentAsset>
     */
    @NonNull
    public static ArrayList<AttachmentAsset> loadAttachments(@NonNull ContentResolver contentResolver) {
        ArrayList<AttachmentAsset> attachmentAssets = new ArrayList<>();
        Cursor cursor = contentResolver.query(DatabaseContract.Attachments.CONTENT_URI, AttachmentAsset.PROJECTION, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    AttachmentAsset attachmentAsset = new AttachmentAsset(cursor);
                    attachmentAssets.add(attachmentAsset);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return attachmentAssets;
    }

    /**
     * Loads and returns all AttachmentAsset objects for the active user,
     * associated with category type id.
     *
     * @param context        The context
     * @param categoryTypeId The id of the category type to load assets for
     * @return ArrayList<AttachmentAsset>
     */
    @NonNull
    public static ArrayList<AttachmentAsset> loadAttachmentsForCategoryTypeId(@NonNull Context context, final int categoryTypeId) {
        ArrayList<AttachmentAsset> assets = new ArrayList<>();
        ContentResolver resolver = context.getContentResolver();
        Uri uri = DatabaseContract.ProductAssociations.buildAttachmentsCategoryTypeIdUri(String.valueOf(categoryTypeId));
        // The projection depends on the active user, so the per-user state and category columns
        // belong to whoever is signed in.
        String[] projection = AttachmentAsset.getProjectionWithStateAndCategory(UserHelper.getActiveUser(context));
        // Rows are ordered by association sort_order, with ties broken by name ignoring case.
        String sortOrder = "product_associations.sort_order, attachments.name COLLATE NOCASE";
        Cursor cursor = resolver.query(uri, projection, null, null, sortOrder);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                AttachmentAsset asset = new AttachmentAsset(cursor);
                // Only audio and video attachments are tagged with the category type as their
                // source, for playback tracking. Other attachments are added untagged.
                if (MediaHelper.isAttachmentMediaTypeAudioVideo(asset)) {
                    HashMap<String, String> sourceProperties = asset.getSourceProperties();
                    // This writes into the map returned by getSourceProperties, so the change
                    // shows on the asset only if that map is the asset's own.
                    sourceProperties.put(context.getString(R.string.property_av_resource_id), String.valueOf(categoryTypeId));
                    sourceProperties.put(context.getString(R.string.property_av_resource_type), context.getString(R.string.value_category_type));
                }
                assets.add(asset);
            }
            cursor.close();
        }
        return assets;
    }

    /**
     * Load the BookmarkState of the bookmarkableAsset, in the context of
     * another object.
     *
     * @param context         The context.
     * @param bookmarkableAsset The bookmarkableAsset asset to search for.
     * @param contextAsset     The object that the bookmarkableAsset is under the context of,
     *                          or null.
     * @return BookmarkState, or null otherwise.
     */
    @Nullable
    public static BookmarkState loadBookmarkState(@NonNull Context context, @NonNull Syncable bookmarkableAsset, @Nullable Syncable contextAsset) {
        Debug.v("bookmarkableAsset: %s, contextAsset: %s", bookmarkableAsset, contextAsset);
        // The probe is built with deleted=true. If no stored row matches, the caller gets this
        // unsaved state, which reads as "not bookmarked". A matching row replaces it with the
        // stored state.
        BookmarkState bookmarkState = createBookmarkState(bookmarkableAsset, contextAsset, true);
        if (bookmarkState != null) {
            StringBuilder builder = new StringBuilder();
            builder.append("bookmarkable_id").append(" = ").append(bookmarkState.getBookmarkableId());
            builder.append(" AND ");
            // A null bookmarkable type is compared against an empty quoted literal, not IS NULL.
            // It matches only rows stored with an empty string.
            builder.append("bookmarkable_type").append("=").append(bookmarkState.getBookmarkableType() != null ? "'" + bookmarkState.getBookmarkableType() + "'" :  "''");
            builder.append(" AND ");
            builder.append("context_id").append(" = ").append(bookmarkState.getContextId());
            builder.append(" AND ");
            // The same rule applies to the context: a missing context gives context_id = 0 and an
            // empty-literal context_type. This matches rows saved through createBookmarkState with
            // no context.
            builder.append("context_type").append("=").append(bookmarkState.getContextType() != null ? "'" + bookmarkState.getContextType() + "'" :  "''");
            String selection = builder.toString();
            Debug.v("selection: %s", selection);
            ContentResolver contentResolver = context.getContentResolver();
            Cursor cursor = contentResolver.query(bookmarkState.getDatabaseUri(), BookmarkState.PROJECTION, selection, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // Only the first matching row is used. Any further duplicates are ignored.
                    bookmarkState = new BookmarkState(cursor);
                }
                cursor.close();
            }
        }
        return bookmarkState;
    }

    /**
     * Loads and returns all BookmarkState objects owned by the given user,
     * optionally only those which have not been synced yet.
     *
     * @param contentResolver The content resolver.
     * @param user            The owning user.
     * @param nonSyncedOnly   Whether results are expected to only include
     *                        non-synced BookmarkState objects.
     * @return ArrayList<BookmarkState>
     */
    public static ArrayList<BookmarkState> loadBookmarkStates(@NonNull ContentResolver contentResolver, @NonNull UserAsset user, boolean nonSyncedOnly) {
        ArrayList<BookmarkState> states = new ArrayList<>();
        String selection = null;
        String[] selectionArgs = null;
        if (nonSyncedOnly) {
            // The filter is qualified with the bookmarks table, the same table the URI below
            // queries.
            selection = "bookmarks.synced=?";
            selectionArgs = new String[] {"0"};
        }
        Uri baseUri = DatabaseContract.Bookmarks.CONTENT_URI;
        String userId = String.valueOf(user.getId());
        Uri uri = DatabaseContractHelper.addOverrideUserId(baseUri, userId);
        Cursor cursor = contentResolver.query(uri, null, selection, selectionArgs, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                BookmarkState userBookmarkState = new BookmarkState(cursor);
                states.add(userBookmarkState);
            }
            cursor.close();
        }
        return states;
    }

    /**
     * Loads the bookmarked assets for the given user id.
     *
     * @param context         The context.
     * @param searchQuery     An optional search query.
     * @param purchasedTopicIds      A HashSet of purchased Topic ids
     * @param purchasedAttachmentIds A HashSet of purchased Attachment ids.
     * @param userId          The user id.
     * @return ArrayList<BaseAsset>
     */
    public static ArrayList<BaseAsset> loadBookmarkedAssets(@NonNull Context context, @Nullable String searchQuery, @NonNull HashSet<Integer> purchasedTopicIds, @NonNull HashSet<Integer> purchasedAttachmentIds, int userId) {
        final ArrayList<BaseAsset> bookmarkables = new ArrayList<>();
        final ContentResolver resolver = context.getContentResolver();
        // An empty or null search becomes "%", the SQL LIKE wildcard, so every bookmark is
        // returned.
        final String query = TextUtils.isEmpty(searchQuery) ? "%" : searchQuery;
        final Uri uri = DatabaseContract.Bookmarks.buildBookmarkableAsset(query);
        // The projection is built for the given userId, not the active user, so states and joined
        // assets belong to that user.
        final String[] projection = BookmarkState.getProjectionJoinAsset(userId);
        final String selection = null;
        final String[] selectionArgs = null;
        // Newest bookmarks come first, ordered by the mobile creation time.
        final String sortOrder = "bookmarks.mobile_created_at DESC";
        final Cursor cursor = resolver.query(uri, projection, selection, selectionArgs, sortOrder);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                final BookmarkState userBookmarkState = new BookmarkState(cursor);
                final BaseAsset asset = userBookmarkState.getAsset();
                if (asset instanceof TopicAsset) {
                    // Only topics of type "Standard" are kept. Bookmarks on other topic types are
                    // silently dropped.
                    if ("Standard".equals(((TopicAsset) asset).getTopicType())) {
                        // Purchase status comes only from the caller's id set. An id missing from
                        // the set marks the asset as not purchased.
                        asset.setPurchased(purchasedTopicIds.contains(asset.getId()));
                        ((TopicAsset) asset).setBookmarked(true);
                        bookmarkables.add(asset);
                    }
                } else if (asset instanceof AttachmentAsset) {
                    final AttachmentAsset attachmentAsset = (AttachmentAsset) asset;
                    final String mediaType = attachmentAsset.getContentContentType();
                    // Only audio, video, image and Humankit attachments are kept. Other attachment
                    // types, and bookmarks whose asset is neither a topic nor an attachment, are
                    // dropped.
                    if (MediaHelper.isMediaTypeAudio(mediaType) ||
                        MediaHelper.isMediaTypeVideo(mediaType) ||
                        MediaHelper.isMediaTypeImage(mediaType) ||
                        MediaHelper.isMediaTypeHumankit(mediaType)) {
                        attachmentAsset.setPurchased(purchasedAttachmentIds.contains(attachmentAsset.getId()));
                        attachmentAsset.setBookmarked(true);
                        bookmarkables.add(attachmentAsset);
                    }
                }
            }
            cursor.close();
        }
        return bookmarkables;
    }

    public static ArrayList<TopicAsset> loadBookmarkedTypesTopic(@NonNull Context context, @Nullable String searchQuery, @NonNull HashSet<Integer> purchasedTopicIds, int userId) {
        final ArrayList<TopicAsset> bookmarkables = new ArrayList<>();
        final ContentResolver resolver = context.getContentResolver();
        // Same rule as loadBookmarkedAssets: an empty query becomes the "%" wildcard.
        final String query = TextUtils.isEmpty(searchQuery) ? "%" : searchQuery;
        final Uri uri = DatabaseContract.Bookmarks.buildBookmarkableTypeTopic(query);
        final String[] projection = TopicAsset.getProjectionWithState(userId);
        final String selection = null;
        final String[] selectionArgs = null;
        final String sortOrder = null;
        final Cursor cursor = resolver.query(uri, projection, selection, selectionArgs, sortOrder);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // The cast on the later line always succeeds because the object is built here as a
                // TopicAsset.
                final BaseAsset asset = new TopicAsset(cursor);
                asset.setPurchased(purchasedTopicIds.contains(asset.getId()));
                bookmarkables.add((TopicAsset) asset);
            }
            cursor.close();
        }
        return bookmarkables;
    }

    /**
     * Loads the CardAsset object with the provided cardId, for the active user.
     * @param context The context.
     * @param cardId The id of the desired Card.
     * @return CardAsset A CardAsset object instance.
     */
    @Nullable
    public static CardAsset loadCardAsset(@NonNull Context context, final int cardId) {
        CardAsset cardAsset = null;
        ContentResolver contentResolver = context.getContentResolver();
        // State columns in the projection are for the active user. An unknown id returns null.
        String[] projection = CardAsset.getProjection(UserHelper.getActiveUser(context));
        Cursor cursor = contentResolver.query(DatabaseContract.Cards.CONTENT_URI, projection, "cards.id=?", new String[] {String.valueOf(cardId)}, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                cardAsset = new CardAsset(cursor);
            }
            cursor.close();
        }
        return cardAsset;
    }

    /**
     * Loads the CardAsset objects of the given deck that have an attached asset.
     * @param context The context.
     * @param deckId The id of the parent DeckAsset.
     * @return ArrayList<CardAsset>
     */
    @NonNull
    public static ArrayList<CardAsset> loadCardAssets(@NonNull Context context, final int deckId) {
        ArrayList<CardAsset> cardAssets = new ArrayList<>();
        ContentResolver contentResolver = context.getContentResolver();
        String[] projection = CardAsset.getProjectionCards(UserHelper.getActiveUser(context));
        // Cards are filtered by deck through a bound argument and returned in sort_order.
        String selection = "deck_id=?";
        String[] selectionArgs = {String.valueOf(deckId)};
        String sortOrder = "cards.sort_order";
        Cursor cursor = contentResolver.query(DatabaseContract.Cards.CONTENT_URI, projection,
                selection, selectionArgs, sortOrder);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                CardAsset cardAsset = new CardAsset(cursor);
                // Cards with no attached asset, or with an asset whose id is 0, are left out of
                // the list.
                if (cardAsset.getAsset() != null && cardAsset.getAsset().getId() != 0) {
                    cardAssets.add(cardAsset);
                }
            }
            cursor.close();
        }
        return cardAssets;
    }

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


	@Nullable
	public static LearningModuleAsset loadLearningModuleAssetForCards(@NonNull ContentResolver contentResolver, int learningModuleId) {
		LearningModuleAsset asset = null;

		Cursor cursor = contentResolver.query(DatabaseContract.ProductAssociations.CONTENT_URI_TYPE_LEARNING_MODULES_STATES, LearningModuleAsset.PROJECTION_SIMPLE, "learning_modules.id=?", new String[]{String.valueOf(learningModuleId)}, null);
		if (cursor != null) {
			// Only the first matching row is used; further rows are ignored and no match returns
			// null.
			if (cursor.moveToFirst()) {
				asset = new LearningModuleAsset(cursor);
			}
			cursor.close();
		}

		return asset;
	}

	@NonNull
	public static ArrayList<LearningModuleAsset> loadLearningModuleAssets(@NonNull ContentResolver contentResolver, int categoryTypeId, @Nullable int[] categoryIds) {
		ArrayList<LearningModuleAsset> assets = new ArrayList<>();

		Uri uri = DatabaseContract.ProductAssociations.buildLearningModulesCategoryTypeIdUri(String.valueOf(categoryTypeId));
		StringBuilder selection = new StringBuilder();
		ArrayList<String> selectionArgs = new ArrayList<>();

		// With no category ids the selection stays empty and the category-type URI is queried
		// unfiltered; given ids, the query switches to the states URI and ORs one
		// "categories.id=?" clause per id, for example {4, 7} gives "categories.id=? OR
		// categories.id=?".
		if (categoryIds != null && categoryIds.length > 0) {
			uri = DatabaseContract.ProductAssociations.CONTENT_URI_TYPE_LEARNING_MODULES_STATES;
			for (int categoryId : categoryIds) {
				selection.append("categories");
				selection.append(".");
				selection.append("id");
				selection.append("=?");

				selectionArgs.add(String.valueOf(categoryId));
				// The count of arguments added so far gives this clause's position, so every
				// clause but the last is followed by " OR ", even when ids repeat.
				if (selectionArgs.size() < categoryIds.length) {
					selection.append(" OR ");
				}
			}
		}

		Cursor cursor = contentResolver.query(uri, LearningModuleAsset.PROJECTION_SIMPLE, selection.toString(), selectionArgs.toArray(new String[0]), "product_associations.sort_order");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				assets.add(new LearningModuleAsset(cursor));
			}
			cursor.close();
		}

		return assets;
	}

	public static ArrayList<Taggable> loadLibraryTaggableAssets(@NonNull Context context, int primaryTagId, int secondaryTagId, @Nullable Integer assetLimit) {
		ArrayList<Taggable> taggableAssets = new ArrayList<>();

		// A null limit is passed through as null, which leaves the URI without a limit.
		Uri uri = DatabaseContract.TagsAssets.buildAssetsDirUri(String.valueOf(primaryTagId), String.valueOf(secondaryTagId), assetLimit != null ? assetLimit.toString() : null);
		Cursor cursor = context.getContentResolver().query(uri, null, null, null, "asset_title COLLATE NOCASE");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				// Rows lacking asset_type, or with a type other than Attachment or Topic, are
				// skipped silently.
				int assetTypeIndex = cursor.getColumnIndex("asset_type");
				if (assetTypeIndex != -1) {
					String assetType = cursor.getString(assetTypeIndex);
					if (assetType != null) {
						if (assetType.equals("Attachment")) {
							AttachmentAsset asset = new AttachmentAsset(cursor);
							// Attachments whose content type the categories screen cannot show are
							// dropped, so the result may be shorter than the count query reports.
							if (MediaHelper.isCategoriesSupportedMediaType(asset.getContentContentType())) {
								// The joined row carries prefixed id and display columns; these
								// override what the asset constructor read, and each is applied
								// only when the column exists.
								int idIndex = cursor.getColumnIndex("attachments_id");
								if (idIndex != -1) {
									asset.setId(cursor.getInt(idIndex));
								}
								int displayTitleIndex = cursor.getColumnIndex("attachments_display_title");
								if (displayTitleIndex != -1) {
									asset.setDisplayTitle(cursor.getString(displayTitleIndex));
								}
								int displayDescIndex = cursor.getColumnIndex("attachments_display_description");
								if (displayDescIndex != -1) {
									asset.setDisplayDescription(cursor.getString(displayDescIndex));
								}
								taggableAssets.add(asset);
							}
						} else if (assetType.equals("Topic")) {
							TopicAsset asset = new TopicAsset(cursor);
							int idIndex = cursor.getColumnIndex("topics_id");
							if (idIndex != -1) {
								asset.setId(cursor.getInt(idIndex));
							}
							int displayTitleIndex = cursor.getColumnIndex("topics_display_title");
							if (displayTitleIndex != -1) {
								asset.setDisplayTitle(cursor.getString(displayTitleIndex));
							}
							int displayDescIndex = cursor.getColumnIndex("topics_display_description");
							if (displayDescIndex != -1) {
								asset.setDisplayDescription(cursor.getString(displayDescIndex));
							}
							taggableAssets.add(asset);
						}
					}
				}
			}
			cursor.close();
		}

		return taggableAssets;
	}

	public static int loadLibraryTaggableAssetsCount(@NonNull Context context, int primaryTagId, int secondaryTagId) {
		int result = 0;

		Uri uri = DatabaseContract.TagsAssets.buildAssetsDirUri(String.valueOf(primaryTagId), String.valueOf(secondaryTagId), null);
		// This counts the same URI without a limit, before the media type filtering of the list
		// loader, so it can exceed the list size.
		Cursor cursor = context.getContentResolver().query(uri, new String[]{"count(*) AS count"}, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				int countIndex = cursor.getColumnIndex("count");
				if (countIndex != -1) {
					result = cursor.getInt(countIndex);
				}
			}
			cursor.close();
		}

		return result;
	}

	@NonNull
	private static ArrayList<ModuleSectionAsset> loadModuleSectionAssets(@NonNull ContentResolver contentResolver, int learningModuleId) {
		ArrayList<ModuleSectionAsset> assets = new ArrayList<>();

		Cursor cursor = contentResolver.query(DatabaseContract.ModuleSections.CONTENT_URI, null, "learning_module_id=?", new String[]{String.valueOf(learningModuleId)}, "sort_order");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				ModuleSectionAsset asset = new ModuleSectionAsset(cursor);

				// Each section runs its own query for its section assets, one extra query per row.
				asset.setSectionAssets(loadSectionAssetAssociations(contentResolver, asset.getId()));

				assets.add(asset);
			}
			cursor.close();
		}

		return assets;
	}

	@Nullable
	public static NavigationGroupAsset loadNavigationGroup(@NonNull Context context, int navigationGroupId) {
		NavigationGroupAsset asset = null;

		ContentResolver contentResolver = context.getContentResolver();
		Cursor cursor = contentResolver.query(DatabaseContract.NavigationGroups.buildNavigationGroupUri(String.valueOf(navigationGroupId)), null, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				asset = new NavigationGroupAsset(cursor);
			}
			cursor.close();
		}

		return asset;
	}

	@Nullable
	public static NavigationGroupAsset loadNavigationGroupByName(@NonNull Context context, @NonNull String navigationGroupName) {
		NavigationGroupAsset asset = null;

		ContentResolver contentResolver = context.getContentResolver();
		Cursor cursor = contentResolver.query(DatabaseContract.NavigationGroups.CONTENT_URI, null, "name=?", new String[]{navigationGroupName}, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				asset = new NavigationGroupAsset(cursor);
			}
			cursor.close();
		}

		return asset;
	}

	@Nullable
	public static NavigationIconAsset loadNavigationIcon(@NonNull ContentResolver contentResolver, @NonNull String navigationIconId) {
		NavigationIconAsset asset = null;

		Cursor cursor = contentResolver.query(DatabaseContract.NavigationIcons.buildNavigationIconUri(navigationIconId), null, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				asset = new NavigationIconAsset(cursor);
			}
			cursor.close();
		}

		return asset;
	}

	@NonNull
	public static ArrayList<NavigationIconAsset> loadNavigationIcons(@NonNull ContentResolver contentResolver) {
		ArrayList<NavigationIconAsset> assets = new ArrayList<>();

		Cursor cursor = contentResolver.query(DatabaseContract.NavigationIcons.CONTENT_URI, null, null, null, null);
		if (cursor != null) {
			// The do-while form only runs after moveToFirst succeeds, so an empty cursor leaves
			// the list empty.
			if (cursor.moveToFirst()) {
				do {
					assets.add(new NavigationIconAsset(cursor));
				} while (cursor.moveToNext());
			}
			cursor.close();
		}

		return assets;
	}

	@Nullable
	public static NavigationItemAsset loadNavigationItem(@NonNull Context context, @NonNull String navigationItemId) {
		NavigationItemAsset asset = null;

		ContentResolver contentResolver = context.getContentResolver();
		Cursor cursor = contentResolver.query(DatabaseContract.NavigationItems.buildNavigationItemUri(navigationItemId), null, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				NavigationItemAsset tempAsset = new NavigationItemAsset(cursor);
				// An item whose destination is not supported on this device is treated as absent
				// and null is returned.
				if (NavigationDestination.isSupported(context, tempAsset.getNavigationDestination())) {
					asset = tempAsset;
				}
			}
			cursor.close();
		}

		return asset;
	}

	@NonNull
	public static ArrayList<NavigationItemAsset> loadNavigationItems(@NonNull Context context) {
		ArrayList<NavigationItemAsset> assets = new ArrayList<>();

		ContentResolver contentResolver = context.getContentResolver();
		Cursor cursor = contentResolver.query(DatabaseContract.NavigationItems.CONTENT_URI, null, null, null, "sort_order");
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					NavigationItemAsset asset = new NavigationItemAsset(cursor);
					if (NavigationDestination.isSupported(context, asset.getNavigationDestination())) {
						assets.add(asset);
					}
				} while (cursor.moveToNext());
			}

			cursor.close();
		}

		return assets;
	}

	@NonNull
	public static ArrayList<NavigationItemAsset> loadNavigationItemsByGroupId(@NonNull Context context, int navigationGroupId, @Nullable List<Integer> navItemIdsToIgnore) {
		ArrayList<NavigationItemAsset> assets = new ArrayList<>();

		ContentResolver contentResolver = context.getContentResolver();
		Cursor cursor = contentResolver.query(DatabaseContract.NavigationItems.CONTENT_URI, null, "navigation_group_id=?", new String[]{String.valueOf(navigationGroupId)}, "sort_order");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				NavigationItemAsset asset = new NavigationItemAsset(cursor);
				if(NavigationDestination.isSupported(context, asset.getNavigationDestination())){
					// A null ignore list keeps every supported item; contains relies on the id
					// boxing to Integer to match list entries.
					if(navItemIdsToIgnore == null || !navItemIdsToIgnore.contains(asset.getId())){
						assets.add(asset);
					}
				}
			}
			cursor.close();
		}

		return assets;

	}

	/**
	 * Loads navigation items by group id.
	 * Returned nav items will contain isPurchased() set accordingly.
	 *
	 * If one or multiple navigation destinations are provided, nav items with those destinations will be ignored.
	 *
	 * @param context
	 * @param navigationGroupId
	 * @param navItemIdsToIgnore list of navigation item ids that should be ignored.
	 * @param ignoredDestinations one or more navigation destinations that should be ignored.
	 * @return list of navigation items.
	 */
	@NonNull
	public static ArrayList<NavigationItemAsset> loadNavigationItemsByGroupIdWithOwnership(@NonNull Context context, int navigationGroupId, @Nullable List<Integer> navItemIdsToIgnore, @Nullable String... ignoredDestinations) {
		ArrayList<NavigationItemAsset> result = new ArrayList<>();
		// A null varargs array leaves the set empty, so no destination is filtered out.
		Set<String> ignoredDestinationSet = new HashSet<>();

		if(ignoredDestinations != null){
			ignoredDestinationSet.addAll(Arrays.asList(ignoredDestinations));
		}

		ArrayList<NavigationItemAsset> itemAssets = loadNavigationItemsByGroupId(context, navigationGroupId, navItemIdsToIgnore);

		// Purchase flags are set on every loaded item before destination filtering, so only kept
		// items are returned, each with its ownership set.
		PurchaseOrderHelper.Data purchaseData = PurchaseOrderHelper.getInstance(context).getPurchaseData();
		for (NavigationItemAsset navigationItemAsset : itemAssets) {
			navigationItemAsset.setPurchased(purchaseData.purchasedNavigationItemIds.contains(navigationItemAsset.getId()));
			if(!ignoredDestinationSet.contains(navigationItemAsset.getNavigationDestination())) {
				result.add(navigationItemAsset);
			}
		}

		return result;
	}

	@Nullable
	public static NoteState loadNoteState(@NonNull Context context, @NonNull Syncable notableAsset, @Nullable Syncable contextAsset) {
		Debug.v("notableAsset: %s, contextAsset: %s", notableAsset, contextAsset);

		NoteState noteState = null;

		NoteState referenceState = createNoteState(notableAsset, contextAsset, null);
		if (referenceState != null) {
			// The notable and context values are concatenated straight into the SQL text rather
			// than bound as arguments; a null type becomes the empty string literal '' so the
			// comparison still matches rows stored with an empty type.
			String selection =
				"notable_id" + " = " + referenceState.getNotableId() + " AND " +
				"deleted" + "=0 AND " +
				"notable_type" + "=" + (referenceState.getNotableType() == null ? "''" : ("'" + referenceState.getNotableType() + "'")) + " AND " +
				"context_id" + " = " + referenceState.getContextId() + " AND " +
				"context_type" + "=" + (referenceState.getContextType() == null ? "''" : ("'" + referenceState.getContextType() + "'"));

			Debug.v("selection: %s", selection);

			ContentResolver contentResolver = context.getContentResolver();
			// Only the first non-deleted note is read; no match, or a null reference state,
			// returns null.
			Cursor noteCursor = contentResolver.query(referenceState.getDatabaseUri(), NoteState.PROJECTION, selection, null, null);
			if (noteCursor != null) {
				if (noteCursor.moveToFirst()) {
					noteState = new NoteState(noteCursor);
				}

				noteCursor.close();
			}
		}

		return noteState;
	}

	public static ArrayList<NoteState> loadNoteStates(@NonNull ContentResolver contentResolver, @NonNull UserAsset userAsset, boolean nonSyncedOnly) {
		ArrayList<NoteState> noteStates = new ArrayList<>();

		String selection = null;
		String[] selectionArgs = null;

		// When nonSyncedOnly is false the selection stays null and every note for the user is
		// returned.
		if (nonSyncedOnly) {
			selection = "notes.synced=?";
			selectionArgs = new String[]{"0"};
		}

		// The user id always travels on the URI, so the notes returned belong to the given user
		// rather than whoever the URI would default to.
		Uri uri = DatabaseContractHelper.addOverrideUserId(DatabaseContract.Notes.CONTENT_URI, String.valueOf(userAsset.getId()));
		Cursor cursor = contentResolver.query(uri, null, selection, selectionArgs, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				noteStates.add(new NoteState(cursor));
			}
			cursor.close();
		}

		return noteStates;
	}

	@Nullable
	public static PossibilityOfPassingState loadPossibilityOfPassingState(@NonNull Context context, @NonNull UserAsset userAsset) {
		PossibilityOfPassingState possibilityOfPassingState = null;

		ContentResolver contentResolver = context.getContentResolver();
		Cursor cursor = contentResolver.query(DatabaseContractHelper.addOverrideUserId(DatabaseContract.PossibilityOfPassingState.CONTENT_URI, String.valueOf(userAsset.getId())), PossibilityOfPassingState.PROJECTION, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				possibilityOfPassingState = new PossibilityOfPassingState(cursor);
			}
			cursor.close();
		}

		return possibilityOfPassingState;
	}

	public static ArrayList<TagAsset> loadPrimaryLibraryTags(@NonNull Context context) {
		ArrayList<TagAsset> tagAssets = new ArrayList<>();

		ContentResolver contentResolver = context.getContentResolver();
		// Top level tags are those with no parent, stored either as NULL or as 0.
		Cursor cursor = contentResolver.query(DatabaseContract.LibraryTaggings.CONTENT_URI, TagAsset.PROJECTION, "parent_id IS NULL OR parent_id IS 0", null, "sort_order");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				tagAssets.add(new TagAsset(cursor));
			}
			cursor.close();
		}

		return tagAssets;
	}

	@Nullable
	public static ProductVarAsset loadProductVar(@NonNull Context context, int productVarTypeId) {
		ProductVarAsset productVarAsset = null;

		ContentResolver contentResolver = context.getContentResolver();
		Cursor cursor = contentResolver.query(DatabaseContract.ProductVars.CONTENT_URI, ProductVarAsset.PROJECTION, "product_var_type_id=?", new String[]{String.valueOf(productVarTypeId)}, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				productVarAsset = new ProductVarAsset(cursor);
			}
			cursor.close();
		}

		return productVarAsset;
	}

	@Nullable
	public static ProductVarTypeAsset loadProductVarType(@NonNull Context context, @NonNull String productVarTypeKey) {
		ProductVarTypeAsset productVarTypeAsset = null;

		ContentResolver contentResolver = context.getContentResolver();
		Cursor cursor = contentResolver.query(DatabaseContract.ProductVarTypes.CONTENT_URI, null, "key=?", new String[]{productVarTypeKey}, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				productVarTypeAsset = new ProductVarTypeAsset(cursor);
			}
			cursor.close();
		}

		return productVarTypeAsset;
	}

	public static ArrayList<CategoryTypeAsset> loadProgressCategoryTypes(@NonNull ContentResolver contentResolver) {
		ArrayList<CategoryTypeAsset> results = new ArrayList<>();

		String[] supportedProgressionNavigationDestinations = new String[] {
			"flashcard_categories"
		};
		// IN(?) holds a single placeholder, so the argument array must have exactly one element;
		// adding a second destination to the array needs a matching second placeholder or the
		// query fails to bind.
		Cursor cursor = contentResolver.query(DatabaseContract.CategoryTypes.CONTENT_NAVIGATION_DESTINATION_URI, CategoryTypeAsset.PROJECTION_CATEGORY_TYPE_ID_DISTINCT, "navigation_items.navigation_destination IN(?)", supportedProgressionNavigationDestinations, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				results.add(new CategoryTypeAsset(cursor));
			}
			cursor.close();
		}

		return results;
	}

	@Nullable
	public static PurchaseOrderAsset loadPurchaseOrder(@NonNull ContentResolver contentResolver, int id) {
		PurchaseOrderAsset asset = null;

		Cursor cursor = contentResolver.query(DatabaseContract.PurchaseOrders.buildPurchaseOrderUri(String.valueOf(id)), null, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				asset = new PurchaseOrderAsset(cursor);
			}
			cursor.close();
		}

		return asset;
	}

	@NonNull
	public static int[] loadPurchaseOrderAppDashboardIds(@NonNull Context context, int purchaseOrderId) {
		int[] appDashboardIds = new int[0];

		ContentResolver contentResolver = context.getContentResolver();
		Cursor cursor = contentResolver.query(DatabaseContract.PurchaseOrders.buildAppDashboardsDirUri(String.valueOf(purchaseOrderId)), null, null, null, null);
		if (cursor != null) {
			// The array is sized from getCount and each row writes at its own cursor position, so
			// positions 0 to count-1 fill it exactly; an empty or null cursor yields an empty
			// array, never null.
			appDashboardIds = new int[cursor.getCount()];

			while (cursor.moveToNext()) {
				// getColumnIndex returns -1 when the column is absent, and getInt(-1) then fails,
				// so the result must include app_dashboard_id.
				appDashboardIds[cursor.getPosition()] = cursor.getInt(cursor.getColumnIndex("app_dashboard_id"));
			}

			cursor.close();
		}

		return appDashboardIds;
	}

	public static HashSet<Integer> loadPurchaseOrderAppDashboardsOwned(@NonNull ContentResolver contentResolver, @Nullable UserAsset userAsset) {
		HashSet<Integer> appDashboardIdsOwned = new HashSet<>();

		Uri uri = DatabaseContract.PurchaseOrders.PURCHASE_ORDERS_OWNED_APP_DASHBOARDS_IDS;
		// Without a user the default URI is queried; with one, the user id override is added to
		// the URI.
		if (userAsset != null) {
			uri = DatabaseContractHelper.addOverrideUserId(uri, String.valueOf(userAsset.getId()));
		}

		Cursor cursor = contentResolver.query(uri, PurchaseOrderAsset.PROJECTION_APP_DASHBOARD_ID_DISTINCT, null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				// Column 0 is the sole distinct app dashboard id column of the projection; the set
				// drops duplicate ids.
				appDashboardIdsOwned.add(cursor.getInt(0));
			}

			cursor.close();
		}

		return appDashboardIdsOwned;
	}

	@NonNull
	private static int[] loadPurchaseOrderAttachmentIds(@NonNull ContentResolver contentResolver, int purchaseOrderId) {
		int[] attachmentIds = new int[0];

		Cursor cursor = contentResolver.query(DatabaseContract.PurchaseOrders.buildAttachmentsDirUri(String.valueOf(purchaseOrderId)), null, null, null, null);
		if (cursor != null) {
			attachmentIds = new int[cursor.getCount()];

			while (cursor.moveToNext()) {
				// As with dashboard ids, the attachment_id column must be present in the result or
				// getInt receives -1.
				attachmentIds[cursor.getPosition()] = cursor.getInt(cursor.getColumnIndex("attachment_id"));
			}

			cursor.close();
		}

		return attachmentIds;
	}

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
                        tagAsset.setTaggables(loadLibraryTaggableAssets(context, primaryLibraryTag.getId(), tagAsset.getId(), TagAssetsAdapter.ASSETS_DISPLAY_LIMIT));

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


    /**
     * Loads a user quiz and its flashcards.
     */
    public static @Nullable UserQuizAsset loadUserQuizWithFlashcards(@NonNull Context context, int userQuizId, boolean joinFlashcardStates) {
        // Returns null when the quiz row is missing or the query yields no cursor; flashcards are
        // only loaded once the quiz itself was found.
        UserQuizAsset result = null;
        Cursor cursor = null;
        ContentResolver cr = context.getContentResolver();
        String userQuizIdString = String.valueOf(userQuizId);
        Uri uri = DatabaseContract.UserQuiz.buildUserQuizUri(userQuizIdString);
        cursor = cr.query(uri, UserQuizAsset.PROJECTION, null, null,null);

        if (cursor != null) {
            if(cursor.moveToFirst()) {
                result = new UserQuizAsset(cursor);
            }
            cursor.close();
            // The variable is reused for the flashcard query below, so clearing it stops the
            // closed quiz cursor from being touched by mistake.
            cursor = null;
        }

        if(result != null) {
            Uri dirUri = DatabaseContract.UserQuiz.buildFlashcardsDirUri(userQuizIdString);
            // Ordering by the flashcard state id keeps the cards in the order their states were
            // created for this quiz.
            String sortOrder = "flashcard_states._id";
            cursor = cr.query(dirUri, null, null, null, sortOrder);

            if(cursor != null) {
                while (cursor.moveToNext()) {
                    FlashcardAsset flashcardAsset = new FlashcardAsset(cursor);
                    // The quiz's category id is copied onto every card so later state lookups and
                    // saves are tied to the quiz's category rather than to the card's own.
                    flashcardAsset.setCategoryId(result.getCategoryId());
                    if (joinFlashcardStates) {
                        // This runs one extra query per card, so joining states on a large quiz
                        // costs N additional round trips.
                        FlashcardState flashcardState = loadFlashcardState(context, flashcardAsset.getId(), result.getCategoryId());
                        flashcardAsset.setFlashcardState(flashcardState);
                    }

                    result.getFlashcardAssets().add(flashcardAsset);
                }
                cursor.close();
            }
        }

        return result;
    }

    /**
     * Load all existing user quizzes and their states.
     *
     * @param joinFlashcardIds Whether to join flashcard ids.
     * @return user quiz assets
     */
    public static @NonNull
    ArrayList<UserQuizAsset> loadUserQuizzesWithStates(@NonNull Context context, boolean joinFlashcardIds) {

        // A null second argument loads quizzes without narrowing them by that parameter.
        return loadUserQuizzesWithStates(context, null, joinFlashcardIds);
    }

    /**
     * Return users states from local database.
     *
     * @param contentResolver Content resolver
     * @param userAsset User asset to load states
     * @param unsyncedStatesOnly Whether to include only states not yet synced
     * @return User states
     */
    public static ArrayList<UserState> loadUserStates(@NonNull ContentResolver contentResolver,
                                                      @NonNull UserAsset userAsset,
                                                      boolean unsyncedStatesOnly) {
        ArrayList<UserState> userStates = new ArrayList<UserState>();

        // Selection and its argument are set together from the same flag; with the flag false both
        // stay null and every state row is returned.
        String selection = unsyncedStatesOnly ? "synced=?" : null;
        String[] selectionArgs = null;
        if (unsyncedStatesOnly) {
            selectionArgs = new String[]{ "0" };
        }
        String userId = String.valueOf(userAsset.getId());
        // The user id is put on the URI as an override, so the states read are those of the given
        // user rather than whoever is current.
        Cursor cursor = contentResolver.query(DatabaseContractHelper.addOverrideUserId(DatabaseContract.UserStates.CONTENT_URI, userId), null, selection, selectionArgs, null);

        if (cursor != null) {
            while (cursor.moveToNext()) {
                UserState state = new UserState(cursor);
                userStates.add(state);
            }
            cursor.close();
        }

        return userStates;
    }

    /**
     * Create a new {@link CategoryState} for a given Category and set it on the asset.
     *
     * @param context use to access ContentResolver
     * @param categoryAsset Category to reset.
     * @param saveToBackend Whether to save the new state
     */
    public static void resetCategoryState(@NonNull Context context, @NonNull CategoryAsset categoryAsset, boolean saveToBackend) {
        Debug.v();

        // Replaces the asset's state object outright; any existing state set on the asset is
        // dropped, not merged.
        CategoryState categoryState = createCategoryState(context, categoryAsset.getId(), saveToBackend);
        categoryAsset.setCategoryState(categoryState);
    }

    /**
     * Reset the FlashcardState of a given Flashcard using the current time.
     */
    public static void resetFlashcardState(@NonNull Context context, @NonNull FlashcardAsset flashcardAsset, boolean contentRefresh, boolean syncState) {
        Debug.v();
        // Timestamp is taken here so every field written by the overload shares one time value.
        resetFlashcardState(context, flashcardAsset, contentRefresh, syncState, System.currentTimeMillis());
    }

    /**
     * Create an asset association state, marked unviewed on reset and viewed otherwise.
     */
    public static void saveAssetAssociationState(@NonNull Context context, int assetAssociationId, boolean reset) {

        AssetAssociationState assetAssociationState = new AssetAssociationState();
        assetAssociationState.setAssetAssociationId(assetAssociationId);
        // The reset flag only decides the label; a new state row is saved either way, never
        // deleted.
        assetAssociationState.setState(reset ? "unviewed" : "viewed");
        assetAssociationState.setTimestamp(System.currentTimeMillis());

        saveState(context, assetAssociationState);
    }

    /**
     * Create a rating state.
     */
    public static RatingState saveRatingState(@NonNull Context context, int ratableId, String ratableType, String ratingType, @Nullable Integer rating) {

        RatingState ratingState = new RatingState();
        ratingState.setRateableId(ratableId);
        ratingState.setRateableType(ratableType);
        ratingState.setRatingType(ratingType);
        ratingState.setRating(rating);
        // A null rating is passed through unchanged and saved as is.
        ratingState.setMobileCreatedAt(System.currentTimeMillis());

        saveState(context, ratingState);

        return ratingState;
    }

    /**
     * Simple shortcut to save BaseState objects without a UserAsset object.
     *
     * @param context Context.
     * @param baseState The state to save
     */
    public static <T extends BaseState> void saveState(@NonNull Context context, @NonNull T baseState) {
        // A null user asset is passed on to the three-argument overload.
        saveState(context, null, baseState);
    }

    /**
     * Save a user.
     *
     * @param context A context for the ContentResolver
     * @param userAsset The user asset to save
     */
    public static void saveUser(@NonNull Context context, @NonNull UserAsset userAsset) {
        Debug.v(userAsset);

        ContentResolver cr = context.getContentResolver();

        Uri uri = DatabaseContract.User.buildUserIdUri(String.valueOf(userAsset.getId()));
        ContentValues values = userAsset.getContentValues();

        // Update first and insert only when no row matched, so saving the same user twice never
        // makes a second row.
        int updatedRows = cr.update(uri, values, null, null);
        Debug.v("updated rows: %d", updatedRows);

        if(updatedRows == 0) {
            cr.insert(uri, values);
        }

        // The app widget is asked to refresh after every save, including when nothing changed.
        AppWidgetResumeHelper.requestUpdate(context);
    }

    /**
     * Search attachments by query text and category type ids. If no query text is specified,
     * use a wildcard match. If no category type ids are specified, search across all categories.
     *
     * @param context Context to access content resolver
     * @param categoryTypeIds List of category type ids to search under
     * @param queryText Query text
     * @param productIds Optional set of owned ids used to mark assets as purchased
     * @return Matching attachment assets
     */
    public static @NonNull ArrayList<AttachmentAsset> searchAttachments(@NonNull Context context,
                                                                        @Nullable HashSet<Integer> categoryTypeIds,
                                                                        @Nullable CharSequence queryText,
                                                                        @Nullable HashSet<Integer> productIds) {
        ArrayList<AttachmentAsset> results = new ArrayList<>();

        ContentResolver cr = context.getContentResolver();

        // An empty or null query becomes the SQL wildcard "%", so the full-text lookup returns
        // every attachment.
        if(TextUtils.isEmpty(queryText)) {
            // use wildcard match to catch all
            queryText = "%";
        }

        Uri uri = DatabaseContract.AttachmentsFts.buildAttachmentFts(String.valueOf(queryText));
        String selection = "";
        String[] selectionArgs = new String[0];
        String sortOrder = null;
        ArrayList<String> selectionArgsList = new ArrayList<>();

        // Null means no category filter at all, while an empty set means filter to nothing, so the
        // two are handled differently.
        if (categoryTypeIds != null) {
            if (categoryTypeIds.size() == 0) {
                // no category types to search under, return no results
                return results;
            }

            // search under particular category types
            StringBuilder builder = new StringBuilder();

            builder.append("categories");
            builder.append(".");
            builder.append("category_type_id");
            builder.append(" IN(");

            // append bindings for each category type
            Iterator<Integer> itr = categoryTypeIds.iterator();
            // Builds one "?" per id joined by commas, giving e.g. "categories.category_type_id
            // IN(?,?,?)" for three ids; the ids are bound as arguments, not written into the SQL.
            while (itr.hasNext()) {
                builder.append("?");
                selectionArgsList.add(itr.next().toString());
                // if up next is another argument, add comma
                if (itr.hasNext()) {
                    builder.append(",");
                }
            }

            builder.append(")");
            selection = builder.toString();
            selectionArgs = selectionArgsList.toArray(new String[0]);
        }

        sortOrder = "product_associations.sort_order";
        Cursor cursor = cr.query(uri, AttachmentAsset.PROJECTION, selection, selectionArgs, sortOrder);

        if(cursor != null) {
            while (cursor.moveToNext()) {
                AttachmentAsset asset = new AttachmentAsset(cursor);
                // Every result is tagged as coming from search results, which analytics later
                // reads from the source properties.
                asset.getSourceProperties().put(context.getString(R.string.property_av_resource_type), context.getString(R.string.value_search_results));
                if (productIds != null) {
                    // When productIds is null, purchased is left as the asset loaded it; otherwise
                    // it is set to whether the set holds the asset's own id.
                    asset.setPurchased(productIds.contains(asset.getId()));
                }
                results.add(asset);
            }

            cursor.close();
        }

        return results;
    }

    /**
     * Search flashcards by query text and category type ids. If no query text is specified,
     * use a wildcard match. If no category type ids are specified, search across all categories.
     *
     * @param contentResolver ContentResolver to query database
     * @param categoryTypeIds List of category type ids to search under
     * @param queryText Query text
     * @param productIds Optional set of owned ids used to mark assets as purchased
     * @return Matching flashcard assets
     */
    public static @NonNull ArrayList<FlashcardAsset> searchFlashcards(@NonNull ContentResolver contentResolver,
                                                                      @Nullable HashSet<Integer> categoryTypeIds,
                                                                      @Nullable CharSequence queryText,
                                                                      @Nullable HashSet<Integer> productIds) {
        ArrayList<FlashcardAsset> results = new ArrayList<>();

        // An empty or null query becomes the SQL wildcard "%", so every flashcard matches.
        if(TextUtils.isEmpty(queryText)) {
            // use wildcard match to catch all
            queryText = "%";
        }

        Uri uri = DatabaseContract.FlashcardsFts.buildFlashcardFts(String.valueOf(queryText));
        String selection = "";
        String[] selectionArgs = new String[0];
        String sortOrder = null;
        ArrayList<String> selectionArgsList = new ArrayList<>();

        // Null searches all categories, while an empty set returns an empty list without querying.
        if (categoryTypeIds != null) {
            if (categoryTypeIds.size() == 0) {
                // no category types to search under, return no results
                return results;
            }
            // search under particular category types
            StringBuilder builder = new StringBuilder();

            builder.append("categories");
            builder.append(".");
            builder.append("category_type_id");
            builder.append(" IN(");

            // append bindings for each category type
            Iterator<Integer> itr = categoryTypeIds.iterator();
            // Produces "categories.category_type_id IN(?,?)" for two ids, binding each as a string
            // argument.
            while (itr.hasNext()) {
                builder.append("?");
                selectionArgsList.add(itr.next().toString());
                // if up next is another argument, add comma
                if (itr.hasNext()) {
                    builder.append(",");
                }
            }

            builder.append(")");
            selection = builder.toString();
            selectionArgs = selectionArgsList.toArray(new String[0]);
        }

        sortOrder = "product_associations.sort_order";
        Cursor cursor = contentResolver.query(uri, FlashcardAsset.PROJECTION_FTS, selection, selectionArgs, sortOrder);

        if(cursor != null) {
            while (cursor.moveToNext()) {
                FlashcardAsset asset = new FlashcardAsset(cursor);
                if (productIds != null) {
                    // Purchased is decided by the flashcard's own id being in the set.
                    asset.setPurchased(productIds.contains(asset.getId()));
                }
                results.add(asset);
            }

            cursor.close();
        }

        return results;
    }

    /**
     * Search topics by query text and category type ids. If no query text is specified,
     * use a wildcard match. If no category type ids are specified, search across all categories.
     *
     * @param contentResolver ContentResolver to query database
     * @param queryText Query text
     * @param categoryTypeIds List of category type ids to search under
     * @param categoryId If non-zero, will only return topics associated with the categoryId
     * @param productIds Optional set of owned root ids used to mark assets as purchased
     * @param userId The user id
     * @return Matching topic assets
     */
    public static @NonNull ArrayList<TopicAsset> searchTopics(@NonNull ContentResolver contentResolver,
                                                              @Nullable CharSequence queryText,
                                                              @Nullable HashSet<Integer> categoryTypeIds,
                                                              int categoryId,
                                                              @Nullable HashSet<Integer> productIds,
                                                              int userId) {
        ArrayList<TopicAsset> results = new ArrayList<>();

        if(TextUtils.isEmpty(queryText)) {
            // use wildcard match to catch all
            queryText = "%";
        }

        Uri uri = DatabaseContract.TopicsFts.buildTopicsFts(String.valueOf(queryText));
        String selection = "";
        String[] selectionArgs = new String[0];
        String sortOrder = null;
        ArrayList<String> selectionArgsList = new ArrayList<>();

        // A non-zero category id wins, and categoryTypeIds is then ignored, even if it is an empty
        // set.
        if (categoryId != 0) {
            // search only under specific category
            StringBuilder builder = new StringBuilder();

            builder.append("category_id");
            builder.append("=");
            builder.append("?");

            selection = builder.toString();
            selectionArgsList.add(String.valueOf(categoryId));
            selectionArgs = selectionArgsList.toArray(new String[0]);
        } else if (categoryTypeIds != null) {
            // Reached only when categoryId is 0; an empty set returns no topics.
            if (categoryTypeIds.size() == 0) {
                // no category types to search under, return no results
                return results;
            }
            // search under particular category types
            StringBuilder builder = new StringBuilder();

            // Unlike the attachment and flashcard searches, the column here carries no table
            // prefix.
            builder.append("category_type_id");
            builder.append(" IN(");

            // append bindings for each category type
            Iterator<Integer> itr = categoryTypeIds.iterator();
            while (itr.hasNext()) {
                builder.append("?");
                selectionArgsList.add(itr.next().toString());
                // if up next is another argument, add comma
                if (itr.hasNext()) {
                    builder.append(",");
                }
            }

            builder.append(")");
            selection = builder.toString();
            selectionArgs = selectionArgsList.toArray(new String[0]);
        }

        // Ties in product sort order fall back to the title, ignoring case.
        sortOrder = "product_associations.sort_order, topics.title COLLATE NOCASE";
        Cursor cursor = contentResolver.query(uri, TopicAsset.getProjectionFts(userId), selection, selectionArgs, sortOrder);

        if(cursor != null) {
            while (cursor.moveToNext()) {
                TopicAsset asset = new TopicAsset(cursor);
                if (productIds != null) {
                    // Topics are checked against the set by their root id, not their own id, so
                    // all topics under one root share a purchased flag.
                    asset.setPurchased(productIds.contains(asset.getRootId()));
                }
                results.add(asset);
            }

            cursor.close();
        }

        return results;
    }

    /**
     * Set the purchased and total asset counts on a navigation item.
     *
     * @param context Context
     */
    public static void setNavItemCounts(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset) {
        // Counts start at zero, so a destination matching no case still sets 0 of 0 on the item.
        int purchasedCount = 0;
        int totalCount = 0;

        Debug.v("navigationItemAsset: %s", navigationItemAsset);

        ArrayList<Integer> categoryIds = null;
        String destination = navigationItemAsset.getNavigationDestination();

        // A null destination leaves the item's counts untouched.
        if (destination != null) {
            switch (destination) {
                case "flashcard_categories":
                case "flashcards":
                case "term_categories":
                case "terminology":
                    // Flashcard and terminology destinations both count categories holding
                    // V3Flashcard assets under the item's resource id.
                    categoryIds = loadAssetCategoryIdsForCategoryTypeRecursive(context.getContentResolver(), navigationItemAsset.getResourceId(), "V3Flashcard");
                    break;
                case "topic_categories":
                case "topics":
                    categoryIds = loadAssetCategoryIdsForCategoryTypeRecursive(context.getContentResolver(), navigationItemAsset.getResourceId(), "Topic");
                    break;
                case "attachments":
                case "attachment_categories":
                    categoryIds = loadAssetCategoryIdsForCategoryTypeRecursive(context.getContentResolver(), navigationItemAsset.getResourceId(), "Attachment");
                    break;
                case "quiz_categories":
                case "quizzes":
                    // Quiz destinations count categories themselves rather than categories
                    // filtered by asset type.
                    categoryIds = loadCategoryIdsForCategoryTypeRecursive(context.getContentResolver(), navigationItemAsset.getResourceId());
                    break;
                case "navigation_group":
                case "about":
                    // recursive for groups
                    ArrayList<NavigationItemAsset> itemAssets = loadNavigationItemsByGroupIdWithOwnership(context, navigationItemAsset.getResourceId(), null);
                    for (NavigationItemAsset itemAsset : itemAssets) {
                        // recursively set counts on group children
                        setNavItemCounts(context, itemAsset);
                        // add counts from group children
                        purchasedCount += itemAsset.getPurchasedAssetsCount();
                        totalCount += itemAsset.getTotalAssetsCount();
                    }
                    break;
            }

            // Only set for the category cases; groups reach here with null and keep the sums from
            // their children.
            if (categoryIds != null) {
                // There were category relations to count

                if (navigationItemAsset.isPurchased()) {
                    // Count the purchased categories
                    PurchaseOrderHelper orderHelper = PurchaseOrderHelper.getInstance(context);
                    // For a purchased item, only categories in the purchase data count as
                    // purchased, e.g. 2 of 5 purchased categories gives 2 and 5.
                    PurchaseOrderHelper.Data orderData = orderHelper.getPurchaseData();

                    for (Integer categoryId : categoryIds) {
                        if (orderData.purchasedCategoryIds.contains(categoryId)) {
                            // If category is specifically purchased, add it to counts.
                            purchasedCount++;
                        }

                        totalCount++;
                    }

                } else {
                    // Item not purchased, just add the total
                    totalCount += categoryIds.size();
                }
            }

            // Set on nav item
            navigationItemAsset.setAssetCounts(purchasedCount, totalCount);
        }
    }

    /**
     * Add/remove a bookmark.
     *
     * @param context Required to start the state task and read strings
     * @param bookmarkableAsset The bookmark to add/modify
     * @param contextAsset An optional asset object that describes the object for tracking purposes
     * @param sourceAsset An optional asset object describing the grouping/source of this object (i.e. quiz, category, etc.)
     * @param contextCategoryAsset An optional category to set bookmark in context of
     * @param removeBookmark Whether to mark the bookmark as deleted (i.e. remove)
     * @return BookmarkState
     */
    public static @Nullable
    BookmarkState updateBookmarkState(@NonNull Context context,
                                      @NonNull Syncable bookmarkableAsset,
                                      @Nullable Syncable contextAsset,
                                      @Nullable BaseAsset sourceAsset,
                                      @Nullable CategoryAsset contextCategoryAsset,
                                      boolean removeBookmark) {
        Debug.v("bookmarkableAsset: %s, contextAsset: %s, sourceAsset: %s, categoryAsset: %s", bookmarkableAsset, contextAsset, sourceAsset, contextCategoryAsset);

        // A null state means nothing to save, and then no analytics event is sent either.
        BookmarkState bookmarkState = createBookmarkState(bookmarkableAsset, contextAsset, removeBookmark);

        if (bookmarkState != null) {
            // Save bookmark state
            AssetFactory.getInstance(context).startStateTask(bookmarkState);

            // Add analytics
            final HashMap<String, String> params = new HashMap<>();
            if (sourceAsset != null) {
                params.put(context.getString(R.string.property_source_type), sourceAsset.getType());
                params.put(context.getString(R.string.property_source_id), String.valueOf(sourceAsset.getId()));
            }

            // Only attachments and topics supply a title; for other types the title parameter is
            // put as null.
            String assetTitle = null;
            if (bookmarkableAsset instanceof AttachmentAsset) {
                AttachmentAsset asset = (AttachmentAsset) bookmarkableAsset;
                assetTitle = asset.getName();
            } else if (bookmarkableAsset instanceof TopicAsset) {
                TopicAsset asset = (TopicAsset) bookmarkableAsset;
                assetTitle = asset.getTitle();
            }

            params.put(context.getString(R.string.property_asset_id), String.valueOf(bookmarkableAsset.getId()));
            params.put(context.getString(R.string.property_asset_type), bookmarkableAsset.getType());
            params.put(context.getString(R.string.property_asset_title), assetTitle);

            if (contextCategoryAsset != null) {
                params.put(context.getString(R.string.property_category_id), String.valueOf(contextCategoryAsset.getId()));
                params.put(context.getString(R.string.property_category_name), contextCategoryAsset.getName());
            }

            // Add action-specific event
            if (removeBookmark) {
                Analytics.getInstance().trackEvent(R.string.event_removed_bookmark, params);

            } else {
                Analytics.getInstance().trackEvent(R.string.event_bookmarked_asset, params);
            }
        }

        return bookmarkState;
    }

    /**
     * Update category state since last interaction.
     *
     * @param context         Context
     * @param categoryAsset The categoryAsset
     * @param category_status_id Category status id
     * @param number             Streak number
     * @param longest_streak     Longest streak in the category
     */
    public static void updateCategoryState(@NonNull Context context,
                                           @NonNull CategoryAsset categoryAsset,
                                           @Nullable Integer category_status_id,
                                           @Nullable Integer number,
                                           @Nullable Integer longest_streak) {
        Debug.v("category_status_id: %d, number: %d, longest_streak: %d", category_status_id, number, longest_streak);

        ContentResolver resolver = context.getContentResolver();
        // The state is read from the database, not from the asset, so an unsaved state on the
        // asset is not used. A user quiz's state is kept under the quiz's category id, as
        // saveState stores it, which the upload of the quiz changes to the server's.
        UserQuizAsset quizAsset = loadUserQuiz(resolver, categoryAsset.getId());
        CategoryState categoryState = loadCategoryState(resolver, quizAsset != null ? quizAsset.getCategoryId() : categoryAsset.getId());

        if (categoryState == null) { // category state previously doesn't exist
            // Create category state
            boolean save = true;
            // Creates and saves a new state first so the update below always has a row to change.
            resetCategoryState(context, categoryAsset, save);

            categoryState = categoryAsset.getCategoryState();
        }

        // Calls the overload taking the state object to apply the given values.
        updateCategoryState(context, categoryState, category_status_id, number, longest_streak);
    }

    /**
     * Update flashcard state since last interaction. Null values are left unchanged.
     *
     * @param context Context
     * @param flashcardAsset The flashcardAsset
     * @param flashcard_status_id Flashcard status id
     * @param correct If was correct answer or not
     * @param answer_ids Selected answer ids
     * @param raw_data_entry Data entry answer if flashcard requires.
     * @param time_in_seconds Time in seconds
     */
    public static void updateFlashcardState(@NonNull Context context,
                                            @NonNull FlashcardAsset flashcardAsset,
                                            @Nullable Integer flashcard_status_id,
                                            @Nullable Boolean correct,
                                            @Nullable int[] answer_ids,
                                            @Nullable String raw_data_entry,
                                            @Nullable Integer time_in_seconds) {
        Debug.v("flashcard_status_id: %d, correct: %s, answer_ids: %s, raw_data_entry: %s, time_in_seconds: %d", flashcard_status_id, correct, Arrays.toString(answer_ids), raw_data_entry, time_in_seconds);

        // Unlike the category version, this uses the state already on the asset instead of reading
        // the database.
        FlashcardState flashcardState = flashcardAsset.getFlashcardState();

        if (flashcardState == null) {
            // FlashcardState previously doesn't exist, we need to create it
            resetFlashcardState(context, flashcardAsset, false, true);
            flashcardState = flashcardAsset.getFlashcardState();
        }

       // Each field is only written when given, so null arguments keep the previous values.
       if (flashcard_status_id != null) {
           flashcardState.setFlashcardStatusId(flashcard_status_id);
       }
        if (correct != null) {
            flashcardState.setCorrect(correct);
        }
        if (answer_ids != null) {
            flashcardState.setAnswerIds(answer_ids);
        }
        if (raw_data_entry != null) {
            flashcardState.setRawAnswerData(raw_data_entry);
        }
        if (time_in_seconds != null) {
            flashcardState.setTimeInSeconds(time_in_seconds);
        }

        AssetFactory.getInstance(context).startStateTask(flashcardState);
    }

    /**
     * Saves a highlight state for an asset annotated with {@link AssetType}.
     *
     * @param highlightState The highlight state to save
     * @param isDeleted Whether the highlight is deleted
     */
    public static void updateHighlight(@NonNull Context context, @NonNull HighlightState highlightState, @NonNull Syncable highlightable, boolean isDeleted) {
        // Create and save highlight
        AssetType annotation = highlightable.getClass().getAnnotation(AssetType.class);
        // Highlightable classes without the AssetType annotation are skipped silently and nothing
        // is saved.
        if (annotation != null) {
            highlightState.setResourceId(highlightable.getId());
            // The resource type is taken from the annotation, not from the asset instance.
            highlightState.setResourceType(annotation.type());
            highlightState.setDeleted(isDeleted);
            highlightState.setMobileCreatedAt(System.currentTimeMillis());

            AssetFactory.getInstance(context).startStateTask(highlightState);
        }
    }

    /**
     * Update user state.
     *
     * @param context Context
     * @param longest_streak Longest streak
     */
    public static void updateUserState(@NonNull Context context, int longest_streak) {
        Debug.v("longest_streak: %d", longest_streak);

        // A fresh state is made on every call; the longest streak value is not compared with any
        // earlier value here.
        UserState userState = new UserState();
        userState.setMobileCreatedAt(System.currentTimeMillis());
        userState.setLongestStreak(longest_streak);

        AssetFactory.getInstance(context).startStateTask(userState);
    }

    /**
     * Load all existing purchase orders.
     *
     * @param purchaseOrderTypeName Name of purchase order type to filter (optional)
     */
    public static @NonNull ArrayList<PurchaseOrderAsset> loadAllPurchaseOrders(@NonNull ContentResolver resolver, @Nullable String purchaseOrderTypeName, boolean joinCategoryIds, boolean joinAttachmentIds) {
        ArrayList<PurchaseOrderAsset> purchaseOrderAssets = new ArrayList<PurchaseOrderAsset>();

        String selection = null;
        String[] selectionArgs = null;
        StringBuilder builder = null;
        ArrayList<String> selectionArgsList = null;

        // With no type name, neither the mobile filter nor the type filter is applied, so every
        // purchase order is returned.
        if (!TextUtils.isEmpty(purchaseOrderTypeName)) {
            builder = new StringBuilder();
            selectionArgsList = new ArrayList<>();

            // Make sure purchase orders are for mobile
            builder.append("show_on_mobile");
            builder.append("=");
            builder.append("?");
            // Binds "1" so only orders with show_on_mobile set are included when filtering by
            // type.
            selectionArgsList.add("1");

            // Add type name
            builder.append(" AND ");
            builder.append("purchase_order_types");
            builder.append(".");
            builder.append("name");
            builder.append("=");
            builder.append("?");
            selectionArgsList.add(purchaseOrderTypeName);

            selection = builder.toString();
            selectionArgs = selectionArgsList.toArray(new String[0]);
        }

        String sortOrder = "sort_order ASC";
        Uri uri = DatabaseContract.PurchaseOrders.CONTENT_URI;
        Cursor cursor = resolver.query(uri, null, selection, selectionArgs, sortOrder);

        if (cursor != null) {
            while (cursor.moveToNext()) {
                PurchaseOrderAsset purchaseOrderAsset = new PurchaseOrderAsset(cursor);

                if (joinCategoryIds) {
                    // Load category ids
                    purchaseOrderAsset.setCategoryIds(loadPurchaseOrderCategoryIds(resolver, purchaseOrderAsset.getId()));
                }

                if (joinAttachmentIds) {
                    // Load attachment ids
                    purchaseOrderAsset.setAttachmentIds(loadPurchaseOrderAttachmentIds(resolver, purchaseOrderAsset.getId()));
                }

                purchaseOrderAssets.add(purchaseOrderAsset);
            }

            cursor.close();
        }

        return purchaseOrderAssets;
    }


    @VisibleForTesting
    static void loadAnswerIds(@NonNull ContentResolver contentResolver, @Nullable UserAsset userAsset, @NonNull FlashcardState flashcardState) {
        // Default all columns returned, need at least the answer_id column
        Uri flashcardStatesAnswersUri = DatabaseContract.FlashcardStatesAnswers.buildFlashcardStateDirUri(String.valueOf(flashcardState.getId()));
        // The user override scopes the query to that user. When the user is null, the provider's
        // default user applies.
        Cursor cursor = contentResolver.query(userAsset != null ? DatabaseContractHelper.addOverrideUserId(flashcardStatesAnswersUri, String.valueOf(userAsset.getId())) : flashcardStatesAnswersUri, null, null, null, null);
        if (cursor != null) {
            // The array is sized from the row count, so it holds one answer id per row in cursor
            // order. With no rows it is empty rather than null.
            int[] answerIds = new int[cursor.getCount()];
            int position = 0;
            while (cursor.moveToNext()) {
                answerIds[position] = cursor.getInt(cursor.getColumnIndex("answer_id"));
                ++position;
            }
            // The answer ids are left unchanged when the query returns no cursor.
            flashcardState.setAnswerIds(answerIds);
            cursor.close();
        }
    }

    @Nullable
    @VisibleForTesting
    public static CategoryAsset loadCategory(@NonNull ContentResolver contentResolver, @Nullable UserAsset userAsset, int categoryId, boolean loadForType, boolean loadForState) {
        int forCategoryId = categoryId;

        Uri categoriesUri = DatabaseContract.Categories.buildCategoryUri(String.valueOf(categoryId));
        Cursor cursor = contentResolver.query(userAsset != null ? DatabaseContractHelper.addOverrideUserId(categoriesUri, String.valueOf(userAsset.getId())) : categoriesUri, null, null, null, null);
        CategoryAsset categoryAsset = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                categoryAsset = new CategoryAsset(cursor);
            }
            cursor.close();
        }
        if (categoryAsset != null) {
            if (loadForType) {
                CategoryTypeAsset categoryTypeAsset = null;
                Uri categoryTypesUri = DatabaseContract.CategoryTypes.buildCategoryTypeUri(String.valueOf(categoryAsset.getCategoryTypeId()));
                cursor = contentResolver.query(userAsset != null ? DatabaseContractHelper.addOverrideUserId(categoryTypesUri, String.valueOf(userAsset.getId())) : categoryTypesUri, null, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        categoryTypeAsset = new CategoryTypeAsset(cursor);
                    }
                    cursor.close();
                }

                categoryAsset.setCategoryType(categoryTypeAsset);
            }

            if (loadForState) {
                // The state is looked up by the requested category id, read before any cursor
                // reuse.
                categoryAsset.setCategoryState(loadCategoryState(contentResolver, userAsset, forCategoryId));
            }
        }
        return categoryAsset;
    }

    @Nullable
    @VisibleForTesting
    static CategoryState loadCategoryState(@NonNull ContentResolver contentResolver, @Nullable UserAsset userAsset, int categoryId) {
        CategoryState categoryState = null;
        Uri categoryStatesUri = DatabaseContract.CategoryStates.buildCategoryStateCategoryIdUri(String.valueOf(categoryId));
        Cursor cursor = contentResolver.query(userAsset != null ? DatabaseContractHelper.addOverrideUserId(categoryStatesUri, String.valueOf(userAsset.getId())) : categoryStatesUri, null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                categoryState = new CategoryState(cursor);
            }
            cursor.close();
        }

        return categoryState;
    }

    @Nullable
    @VisibleForTesting
    public static FlashcardAsset loadFlashcard(@NonNull Context context, @Nullable UserAsset userAsset, int flashcardId, int categoryId, boolean loadForState, boolean isCategoryIndifferentFlashcard, boolean isNoCategoryFlashcard) {
        // The overload builds the base flashcard. A null result skips every extra load and is
        // returned as null.
        FlashcardAsset flashcardAsset = loadFlashcard(context, userAsset, flashcardId, categoryId, isCategoryIndifferentFlashcard, isNoCategoryFlashcard);
        if (flashcardAsset != null) {
            // Load Answers
            final ContentResolver contentResolver = context.getContentResolver();
            final String flashcardIdString = String.valueOf(flashcardId);
            // Answers load without the user override, since they are not per-user data.
            flashcardAsset.setAnswers(AssetHelper.loadAnswers(contentResolver, flashcardIdString));

            // Fetch flashcard state
            if (loadForState) {
                // Only fetch a state for flashcards that belong to a category
                if (flashcardAsset.getCategoryId() > 0) {
                    final FlashcardState flashcardState = loadFlashcardState(context, userAsset, flashcardId, flashcardAsset.getCategoryId());
                    flashcardAsset.setFlashcardState(flashcardState);
                    // loadFlashcardState never returns null, so this status is either the stored
                    // one or the unanswered default.
                    flashcardAsset.setFlashcardStatusId(flashcardState.getFlashcardStatusId());

                    // Selected answer
                    Utils.restoreAnswerSelectionFromState(flashcardAsset);
                }
            }

            // Flashcard attachments
            ArrayList<AttachmentAsset> attachments = new ArrayList<>();
            Uri uri = DatabaseContract.Flashcards.buildAttachmentsDirUri(flashcardIdString);
            Cursor cursor = contentResolver.query(uri, AttachmentAsset.PROJECTION, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    attachments.add(new AttachmentAsset(cursor));
                }
                cursor.close();
            }
            flashcardAsset.setAttachments(attachments);

            // Exhibit
            GroupingAsset exhibitGroupingAsset = AssetHelper.loadExhibitGrouping(context, flashcardId);
            if (exhibitGroupingAsset != null) {
                flashcardAsset.setExhibitButtonText(exhibitGroupingAsset.getAssetAssociationButtonText());
                flashcardAsset.setExhibitTopics(AssetHelper.loadTopicsForGroupingId(context, exhibitGroupingAsset.getId()));
            }

            // Asset Associations
            ArrayList<AssetAssociable> assetAssociables = new ArrayList<>();
            Cursor assetAssociationsCursor = null;

            // question attachments
            uri = DatabaseContract.AssetAssociations.buildTypeFlashcardContextQuestionIdAttachmentsUri(flashcardIdString);
            assetAssociationsCursor = contentResolver.query(uri, AttachmentAsset.PROJECTION_ASSET_ASSOCIATION, null, null, null);
            if (assetAssociationsCursor != null) {
                while (assetAssociationsCursor.moveToNext()) {
                    assetAssociables.add(new AttachmentAsset(assetAssociationsCursor));
                }
                assetAssociationsCursor.close();
            }

            // rationale attachments
            uri = DatabaseContract.AssetAssociations.buildTypeFlashcardContextRationaleIdAttachmentsUri(flashcardIdString);
            assetAssociationsCursor = contentResolver.query(uri, AttachmentAsset.PROJECTION_ASSET_ASSOCIATION, null, null, null);
            if (assetAssociationsCursor != null) {
                while (assetAssociationsCursor.moveToNext()) {
                    assetAssociables.add(new AttachmentAsset(assetAssociationsCursor));
                }
                assetAssociationsCursor.close();
            }

            // question topics
            uri = DatabaseContract.AssetAssociations.buildTypeFlashcardContextQuestionIdTopicsUri(flashcardIdString);
            assetAssociationsCursor = contentResolver.query(uri, TopicAsset.PROJECTION_ASSET_ASSOCIATION, null, null, null);
            if (assetAssociationsCursor != null) {
                while (assetAssociationsCursor.moveToNext()) {
                    assetAssociables.add(new TopicAsset(assetAssociationsCursor));
                }
                assetAssociationsCursor.close();
            }

            // rationale topics
            uri = DatabaseContract.AssetAssociations.buildTypeFlashcardContextRationaleIdTopicsUri(flashcardIdString);
            assetAssociationsCursor = contentResolver.query(uri, TopicAsset.PROJECTION_ASSET_ASSOCIATION, null, null, null);
            if (assetAssociationsCursor != null) {
                while (assetAssociationsCursor.moveToNext()) {
                    assetAssociables.add(new TopicAsset(assetAssociationsCursor));
                }
                assetAssociationsCursor.close();
            }

            // question flashcards
            uri = DatabaseContract.AssetAssociations.buildTypeFlashcardContextQuestionIdFlashcardsUri(flashcardIdString);
            assetAssociationsCursor = contentResolver.query(uri, FlashcardAsset.PROJECTION_ASSET_ASSOCIATION, null, null, null);
            if (assetAssociationsCursor != null) {
                while (assetAssociationsCursor.moveToNext()) {
                    assetAssociables.add(new FlashcardAsset(assetAssociationsCursor));
                }
                assetAssociationsCursor.close();
            }

            // rationale flashcards
            uri = DatabaseContract.AssetAssociations.buildTypeFlashcardContextRationaleIdFlashcardsUri(flashcardIdString);
            assetAssociationsCursor = contentResolver.query(uri, FlashcardAsset.PROJECTION_ASSET_ASSOCIATION, null, null, null);
            if (assetAssociationsCursor != null) {
                while (assetAssociationsCursor.moveToNext()) {
                    assetAssociables.add(new FlashcardAsset(assetAssociationsCursor));
                }
                assetAssociationsCursor.close();
            }
            flashcardAsset.setAssetAssociables(assetAssociables);
        }
        return flashcardAsset;
    }

    @NonNull
    @VisibleForTesting
    public static FlashcardState loadFlashcardState(@NonNull Context context, @Nullable UserAsset userAsset, int flashcardId, int categoryId) {
        Debug.v("categoryId: %d, flashcardId: %d", categoryId, flashcardId);
        FlashcardState flashcardState = new FlashcardState();
        flashcardState.setFlashcardId(flashcardId);
        flashcardState.setCategoryId(categoryId);
        // The state defaults to unanswered for this flashcard and category. A stored row, when
        // found, replaces this object entirely.
        flashcardState.setFlashcardStatusId(FlashcardStatus.getInstance(context).unanswered);

        Uri uri = DatabaseContract.FlashcardStates.buildFlashcardStateUri(String.valueOf(flashcardId), String.valueOf(categoryId));
        Cursor cursor = context.getContentResolver().query(userAsset != null ? DatabaseContractHelper.addOverrideUserId(uri, String.valueOf(userAsset.getId())) : uri, null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                flashcardState = new FlashcardState(cursor);
            }
            cursor.close();
        }

        // Answers
        loadAnswerIds(context.getContentResolver(), userAsset, flashcardState);

        return flashcardState;
    }

    @NonNull
    @VisibleForTesting
    public static ArrayList<PurchaseOrderAsset> loadPurchaseOrdersUpgradeScreen(@NonNull ContentResolver contentResolver, @Nullable UserAsset userAsset, @NonNull String purchaseOrderTypeName) {
        final ArrayList<PurchaseOrderAsset> purchaseOrderAssets = new ArrayList<>();
        final PurchaseOrderAsset highestOwnedPurchaseOrder = loadPurchaseOrderHighestOwned(contentResolver, userAsset, purchaseOrderTypeName);
        Debug.v("highestOwnedPo: %s", highestOwnedPurchaseOrder);
        // First item should always be the highest owned PurchaseOrder, maybe be null
        if (highestOwnedPurchaseOrder != null) {
            purchaseOrderAssets.add(highestOwnedPurchaseOrder);
            purchaseOrderAssets.addAll(loadPurchaseOrdersAvailable(contentResolver, userAsset, purchaseOrderTypeName, highestOwnedPurchaseOrder, false, false));
        }

        return purchaseOrderAssets;
    }

    @Nullable
    public static PurchaseReceiptAsset loadPurchaseReceiptCatalog(@NonNull Context context, @Nullable UserAsset userAsset, int categoryId, boolean isPreview) {
        PurchaseReceiptAsset purchaseReceiptAsset = null;

        final String showOnMobile = "1";
        final String isFree = isPreview ? "1" : "0";
        final String addonName = "Add On";
        final String extensionName = "Extension";


        // This matches only mobile-visible add-on or extension orders whose parent is the given
        // category and which have a receipt joined. The free flag selects preview orders versus
        // paid ones.
        String selection = "purchase_orders.show_on_mobile=?"
                + " AND purchase_orders.is_free=?"
                + " AND (purchase_order_types.name=?"
                + " OR purchase_order_types.name=?)"
                + " AND purchase_orders.parent_id=?"
                + " AND purchase_receipts._id IS NOT NULL";

        final String[] selectionArgs = new String[] {showOnMobile, isFree, addonName, extensionName, String.valueOf(categoryId)};
        // Receipts with no expiry (NULL) sort first, then those with expiry 0, then by latest
        // expiry. LIMIT 1 keeps the longest-lasting receipt. The limit is appended to the sort
        // clause because query has no separate limit parameter.
        String sortOrder = "CASE WHEN purchase_receipts.expires_at IS NULL THEN " + Long.MAX_VALUE + " END"
                + " DESC, CASE WHEN purchase_receipts.expires_at IS 0 THEN " + Long.MAX_VALUE + " END DESC, "
                + "purchase_receipts.expires_at DESC LIMIT 1";
        // Filter by category id (currently parent id)
        Uri uri = DatabaseContract.PurchaseReceipts.PURCHASE_RECEIPT_ADDON;
        Cursor cursor = context.getContentResolver().query(userAsset != null ? DatabaseContractHelper.addOverrideUserId(uri, String.valueOf(userAsset.getId())) : uri, PurchaseReceiptAsset.PROJECTION, selection, selectionArgs, sortOrder);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                purchaseReceiptAsset = new PurchaseReceiptAsset(cursor);
                // The free flag is set from the request, not from the row, to mark preview
                // receipts.
                purchaseReceiptAsset.setFree(isPreview);
            }
            cursor.close();

        }

        return purchaseReceiptAsset;
    }

    @NonNull
    public static ArrayList<UserProfileStateEntry> loadUserProfileStateEntries(@NonNull Context context, @Nullable UserAsset userAsset, boolean nonSyncedOnly) {
        final ArrayList<UserProfileStateEntry> assets = new ArrayList<>();
        String selection = null;
        String[] selectionArgs = null;

        // Default is load all
        if (nonSyncedOnly) {
            // Only rows not yet synced are loaded when requested; otherwise all rows load. Results
            // are ordered by the profile configuration's sort order.
            selection = "user_profile_states.synced=?";
            selectionArgs = new String[] {"0"};
        }

        final String sortOrder = "user_profile_configuration.sort_order";

        Uri uri = DatabaseContract.UserProfileStateEntries.CONTENT_URI;
        Cursor cursor = context.getContentResolver().query(userAsset != null ? DatabaseContractHelper.addOverrideUserId(uri, String.valueOf(userAsset.getId())) : uri, UserProfileStateEntry.PROJECTION, selection, selectionArgs, sortOrder);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                assets.add(new UserProfileStateEntry(cursor));
            }
            cursor.close();
        }

        return assets;
    }

    @NonNull
    @VisibleForTesting
    public static ArrayList<UserQuizAsset> loadUserQuizzesWithStates(@NonNull Context context, @Nullable UserAsset userAsset, boolean isLoadFlashcardIds) {
        final ArrayList<UserQuizAsset> userQuizzes = new ArrayList<>();

        Uri uri = DatabaseContract.UserQuiz.CONTENT_URI_JOIN_CATEGORY_STATE_URI;
        Cursor cursor = context.getContentResolver().query(userAsset != null ? DatabaseContractHelper.addOverrideUserId(uri, String.valueOf(userAsset.getId())) : uri, UserQuizAsset.PROJECTION_JOIN_CATEGORY_STATE, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                final UserQuizAsset userQuizAsset = new UserQuizAsset(cursor);
                if (isLoadFlashcardIds) {
                    // Each quiz runs one more query for its flashcard ids, so the cost grows with
                    // the number of quizzes.
                    userQuizAsset.setFlashcardIds(loadUserQuizFlashcardIds(context.getContentResolver(), userQuizAsset.getId()));
                }
                userQuizzes.add(userQuizAsset);
            }
            cursor.close();
        }
        return userQuizzes;
    }

    /**
     * This dispatches on the runtime type of the state. A state type not listed in any branch is
     * silently ignored.
     */
    public static <T extends BaseState> void saveState(@NonNull Context context, @Nullable UserAsset userAsset, @NonNull T state) {
        Debug.v(state);
        // These types need nothing beyond a single insert of their content values, optionally
        // scoped to the given user.
        if (state instanceof UserState ||
                state instanceof PurchaseReceiptAsset ||
                state instanceof BookmarkState ||
                state instanceof HighlightState ||
                state instanceof NoteState ||
                state instanceof TopicState ||
                state instanceof AssetAssociationState ||
                state instanceof AttachmentState ||
                state instanceof RatingState ||
                state instanceof ChecklistState ||
                state instanceof QuestionsAnsweredCountState ||
                state instanceof UserProfileStateEntry ||
                state instanceof PossibilityOfPassingState) {
            // Basic insert
            ContentResolver contentResolver = context.getContentResolver();
            Uri databaseUri = state.getDatabaseUri();
            contentResolver.insert(userAsset != null ? DatabaseContractHelper.addOverrideUserId(databaseUri, String.valueOf(userAsset.getId())) : databaseUri, state.getContentValues());
        } else if (state instanceof CategoryState) {
            // Category State
            ContentResolver contentResolver = context.getContentResolver();
            Uri databaseUri = state.getDatabaseUri();
            if (userAsset != null) {
                databaseUri = DatabaseContractHelper.addOverrideUserId(databaseUri, String.valueOf(userAsset.getId()));
            }
            CategoryState categoryStateLocal = (CategoryState) state;

            // If the category id belongs to a user quiz, use the quiz's category id instead
            UserQuizAsset quizAsset = loadUserQuiz(contentResolver, categoryStateLocal.getCategoryId());
            if (quizAsset != null) {
                int forCategoryId = quizAsset.getCategoryId();
                Debug.v("categoryId: %d", forCategoryId);
                ((CategoryState) state).setCategoryId(forCategoryId);
            }

            contentResolver.insert(databaseUri, state.getContentValues());
        } else if (state instanceof FlashcardState) {
            // Flashcard State
            ContentResolver contentResolver = context.getContentResolver();
            Uri databaseUri = state.getDatabaseUri();
            if (userAsset != null) {
                databaseUri = DatabaseContractHelper.addOverrideUserId(databaseUri, String.valueOf(userAsset.getId()));
            }

            FlashcardState flashcardStateLocal = (FlashcardState) state;
            // If the category id belongs to a user quiz, use the quiz's category id instead
            UserQuizAsset quizAsset = loadUserQuiz(contentResolver, flashcardStateLocal.getCategoryId());
            if (quizAsset != null) {
                int forCategoryId = quizAsset.getCategoryId();
                Debug.v("categoryId: %d", forCategoryId);
                ((FlashcardState) state).setCategoryId(forCategoryId);
            }

            // The comparison baseline is read after any quiz category remapping, so it comes from
            // the same flashcard and category row the insert will target. With no stored row, the
            // defaults give the baseline timestamps.
            FlashcardState flashcardState = loadFlashcardState(context, userAsset, flashcardStateLocal.getFlashcardId(), flashcardStateLocal.getCategoryId());

            // A stored state wins over the incoming one unless the incoming one was created at the
            // same time or later. For example, incoming 1500 against stored 1200 writes, while
            // incoming 1000 against stored 1200 is dropped unless the reset rule below applies.
            boolean updated = state.getMobileCreatedAt() >= flashcardState.getMobileCreatedAt();
            // A reset can override a newer stored state only when the incoming reset is at least
            // as recent as the stored reset and happened after the incoming state was created. For
            // example, reset 2000 against stored reset 1800, with the state created at 1500,
            // writes even if the stored state is newer.
            boolean reset = flashcardStateLocal.getLastResetAt() >= flashcardState.getLastResetAt() && flashcardStateLocal.getLastResetAt() > state.getMobileCreatedAt();
            Debug.v("updated: %b, reset: %b", updated, reset);
            if (updated || reset) {
                Debug.v("Updating state");
                Uri uri = contentResolver.insert(databaseUri, state.getContentValues());

                // Store answers
                String flashcardStateId = DatabaseContract.FlashcardStates.getFlashcardStateId(uri);
                Uri flashcardStatesAnswersUri = DatabaseContract.FlashcardStatesAnswers.CONTENT_URI;
                if (userAsset != null) {
                    flashcardStatesAnswersUri = DatabaseContractHelper.addOverrideUserId(flashcardStatesAnswersUri, String.valueOf(userAsset.getId()));
                }

                ArrayList<ContentProviderOperation> contentProviderOperations = new ArrayList<>();
                for (int currentAnswerId : flashcardStateLocal.getAnswerIds()) {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("flashcard_state_id", flashcardStateId);
                    contentValues.put("answer_id", currentAnswerId);
                    contentProviderOperations.add(ContentProviderOperation.newInsert(flashcardStatesAnswersUri).withValues(contentValues).build());
                }
                try {
                    // All answer inserts go in one batch. A failure is only logged, so the
                    // flashcard state row above can stay written without its answers.
                    contentResolver.applyBatch("com.qualadex.nursing.provider.DatabaseProvider", contentProviderOperations);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Request an update to the AppWidget, when flashcard state changes
                AppWidgetResumeHelper.requestUpdate(context);
            }
        } else if (state instanceof UserQuizAsset) {
            ArrayList<ContentProviderOperation> operations = new ArrayList<>();
            UserQuizAsset userQuizState = ((UserQuizAsset) state);
            Debug.v("userQuizState: %s", userQuizState);
            ContentResolver contentResolver = context.getContentResolver();
            Uri uri = userQuizState.getDatabaseUri();
            // The quiz row goes first in the same batch as its flashcard links. Each link row
            // stores this quiz's id and one flashcard id, so an empty id array saves just the
            // quiz.
            operations.add( ContentProviderOperation.newInsert(userAsset != null ? DatabaseContractHelper.addOverrideUserId(uri, String.valueOf(userAsset.getId())) : uri).withValues(userQuizState.getContentValues()).build());

            uri = DatabaseContract.UserQuizzesFlashcards.CONTENT_URI;
            if (userAsset != null) {
                uri = DatabaseContractHelper.addOverrideUserId(uri, String.valueOf(userAsset.getId()));
            }
            int[] currentFlashcardIds = userQuizState.getFlashcardIds();
            for (int currentFlashcardId : currentFlashcardIds) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("user_quiz_id", userQuizState.getId());
                contentValues.put("flashcard_id", currentFlashcardId);
                operations.add(ContentProviderOperation.newInsert(uri).withValues(contentValues).build());
            }

            try {
                // A failed batch is logged and swallowed, so callers get no signal that the quiz
                // was not saved.
                contentResolver.applyBatch("com.qualadex.nursing.provider.DatabaseProvider", operations);
            } catch (Exception e) {
                Debug.e(e);
            }
        }
    }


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
