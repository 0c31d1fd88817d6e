package com.qualadex.android;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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

}
