package com.qualadex.android;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import com.qualadex.android.appwidget.AppWidgetResumeHelper;
import com.qualadex.android.model.AssetAssociable;
import com.qualadex.android.model.AssetAssociationState;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.AttachmentState;
import com.qualadex.android.model.BaseState;
import com.qualadex.android.model.BookmarkState;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.CategoryState;
import com.qualadex.android.model.CategoryTypeAsset;
import com.qualadex.android.model.ChecklistState;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardState;
import com.qualadex.android.model.FlashcardStatus;
import com.qualadex.android.model.GroupingAsset;
import com.qualadex.android.model.HighlightState;
import com.qualadex.android.model.NoteState;
import com.qualadex.android.model.PossibilityOfPassingState;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.model.PurchaseReceiptAsset;
import com.qualadex.android.model.QuestionsAnsweredCountState;
import com.qualadex.android.model.RatingState;
import com.qualadex.android.model.TopicAsset;
import com.qualadex.android.model.TopicState;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.model.UserProfileStateEntry;
import com.qualadex.android.model.UserQuizAsset;
import com.qualadex.android.model.UserState;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;

public class AssetHelper {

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
}
