package com.qualadex.android.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.Debug;
import com.qualadex.android.UserHelper;

import java.util.ArrayList;

public class DatabaseProvider extends ContentProvider {

    private DatabaseHelper mOpenHelper;

    private DatabaseProviderUriMatcher mUriMatcher;

    @Override
    public boolean onCreate() {
        mOpenHelper = new DatabaseHelper(getContext());
        mUriMatcher = new DatabaseProviderUriMatcher();
        return true;
    }

    @NonNull
    @Override
    public ContentProviderResult[] applyBatch(
        @NonNull ArrayList<ContentProviderOperation> operations
    ) throws OperationApplicationException {
        // Every operation runs inside one transaction on the writable database, so the batch is
        // applied all together or not at all.
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        db.beginTransaction();

        final ContentProviderResult[] results;
        try {
            final int operationSize = operations.size();
            results = new ContentProviderResult[operationSize];
            // Each operation gets the shared results array and its own index, so a later operation
            // can refer back to values produced by earlier ones. That only works because they are
            // applied strictly in list order.
            for (int i = 0; i < operationSize; i++) {
                final ContentProviderOperation operation = operations.get(i);
                results[i] = operation.apply(this, results, i);
            }
            // This is reached only when every operation applied without throwing. If any operation
            // throws, this line is skipped and endTransaction rolls back the whole batch.
            db.setTransactionSuccessful();
        } finally {
            // This runs on success and failure alike, so the transaction never stays open. It
            // commits only when the successful flag was set above.
            db.endTransaction();
        }

        return results;
    }

    /**
     * Closes the helper before the file is deleted, so no open connection keeps using the removed
     * file. A fresh helper then replaces it and creates the database again the next time it is
     * opened.
     */
    private void deleteDatabase() {
        Debug.v("Deleting and recreating database.");
        mOpenHelper.close();
        DatabaseHelper.deleteDatabase(getContext());
        mOpenHelper = new DatabaseHelper(getContext());
    }

    /**
     * Returns the user id given in the uri, or the active user's id if the uri has none.
     */
    private String getCurrentUserId(Uri uri) {
        String overrideUserId = DatabaseContractHelper.getOverrideUserId(uri);
        // The active user's value is turned into a string, so it can be stored in a user_id column
        // the same way as an override taken from the uri.
        return overrideUserId == null ? String.valueOf(UserHelper.getActiveUser(getContext())) : overrideUserId;
    }

    /**
     * Notifies observers of the uri, unless the call came from the sync adapter.
     */
    private void notifyChange(Uri uri) {
        // Sync adapter writes are kept quiet here, so observers are not notified for each row a
        // sync changes.
        if (!DatabaseContractHelper.isUriCalledFromSyncAdapter(uri)) {
            Context context = getContext();
            // getContext() may return null, and in that case the notification is skipped rather
            // than failing.
            if (context != null) {
                context.getContentResolver().notifyChange(uri, null);
            }
        }
    }

    /**
     * Escapes single quotes for use inside an SQL string literal.
     */
    private String sanitizeQuery(@Nullable String string) {
        // Doubling each quote keeps the text inside a single-quoted literal, so O'Brien becomes
        // O''Brien. Null is passed through unchanged.
        return string != null ? string.replace("'", "''") : null;
    }

    @Override
    public int delete(
        @NonNull Uri uri,
        String selection,
        String[] selectionArgs
    ) {
        // Deleting the base content uri wipes and recreates the entire database. The selection
        // arguments are ignored, and 1 is returned whatever number of rows existed.
        if (uri.equals(DatabaseContract.BASE_CONTENT_URI)) {
            deleteDatabase();
            notifyChange(uri);
            return 1;
        }

        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        final SelectionBuilder builder = buildSimpleSelection(uri);

        // The matched selection is combined with the caller's selection and arguments. Observers
        // are notified even when no rows were deleted.
        final int rowsDeleted = builder.where(selection, selectionArgs).delete(db);

        notifyChange(uri);

        return rowsDeleted;
    }

    @Override
    public String getType(@NonNull Uri uri) {
        // The MIME type comes straight from the enum entry that the matcher returns for this uri.
        final DatabaseUriEnum databaseUri = mUriMatcher.matchUri(uri);
        return databaseUri.contentType;
    }

    /**
     * Direct access to the database instance.
     * <p>
     * NOTE: Use this sparingly - prefer the use of transactions through query, insert, delete, update, etc.
     * methods on content resolver or provider.
     *
     * @return The writable database instance.
     */
    public SQLiteDatabase getWritableDatabase() {
        return mOpenHelper.getWritableDatabase();
    }

    @Override
    public Uri insert(
        @NonNull Uri uri,
        ContentValues values
    ) {
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        final DatabaseUriEnum databaseUri = mUriMatcher.matchUri(uri);

        final String tableName = databaseUri.table;
        // When the matched enum entry names a table, the values are written there first, and a
        // conflicting row is replaced. The switch below still runs afterwards to pick the returned
        // uri, and some of its cases write to a table as well.
        if (tableName != null) {
            db.insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_REPLACE);

            notifyChange(uri);
        }

        // Cases are the ordinals of the matched uri enum.
        switch (databaseUri.ordinal()) {
            // State rows are stamped with the current user id before they are stored, so each user
            // keeps a separate set. The returned uri is built from the new row id that
            // insertWithOnConflict reports.
            case 219:
                values.put("user_id", getCurrentUserId(uri));

                long categoryStateId = db.insertWithOnConflict(
                    "category_states",
                    null,
                    values,
                    SQLiteDatabase.CONFLICT_REPLACE);

                notifyChange(uri);

                return DatabaseContract.CategoryStates.buildCategoryStateUri(
                    String.valueOf(categoryStateId));

            case 213:
                values.put("user_id", getCurrentUserId(uri));

                long flashcardStateId = db.insertWithOnConflict(
                    "flashcard_states",
                    null,
                    values,
                    SQLiteDatabase.CONFLICT_REPLACE);

                notifyChange(uri);

                return DatabaseContract.FlashcardStates.buildFlashcardStateUri(
                    String.valueOf(flashcardStateId));

            case 29:
                return DatabaseContract.PurchaseOrders.CONTENT_URI;

            case 67:
                // Cases that only return a uri rebuild it from a column in the inserted values. If
                // that column is missing, getAsString gives null to the builder.
                return DatabaseContract.NavigationItems.buildPurchaseOrderDirUri(values.getAsString("id"));

            case 0:
                return DatabaseContract.Flashcards.buildFlashcardUri(values.getAsString("id"));

            case 2:
                return DatabaseContract.Attachments.buildAttachmentUri(values.getAsString("attachment_id"));

            case 4:
                return DatabaseContract.Categories.buildCategoryUri(values.getAsString("id"));

            case 26:
                return DatabaseContract.CategoryTypes.buildCategoryTypeUri(values.getAsString("id"));

            case 16:
                return DatabaseContract.Answers.buildAnswerUri(values.getAsString("id"));

            case 60:
                return DatabaseContract.MathmlImages.buildMathmlImageUri(values.getAsString("name"));

            // Both matched forms of sync history lead to the same item uri.
            case 19:
            case 18:
                return DatabaseContract.SyncHistory.buildSyncHistoryUri(values.getAsString("id"));

            case 73:
            case 72:
                return DatabaseContract.SyncUserHistory.buildSyncUserHistoryUri(values.getAsString("id"));

            case 20:
                return DatabaseContract.ProductVarTypes.buildProductVarTypeUri(values.getAsString("key"));

            case 23:
                return DatabaseContract.ProductVars.buildProductVarUri(values.getAsString("id"));

            case 21:
                return DatabaseContract.ProductVarTypes.buildProductVarDirUri(values.getAsString("key"));

            case 25:
                return DatabaseContract.App.CONTENT_URI;

            case 159:
                return DatabaseContract.PurchaseOrders.buildCategoriesDirUri(
                    values.getAsString("category_id"));

            case 160:
                return DatabaseContract.PurchaseOrders.buildNavigationItemsDirUri(
                    values.getAsString("navigation_item_id"));

            case 161:
                return DatabaseContract.PurchaseOrders.buildAttachmentsDirUri(
                    values.getAsString("attachment_id"));

            case 52:
                return DatabaseContract.PurchaseOrders.buildFeaturesDirUri(values.getAsString("feature"));

            case 163:
                return DatabaseContract.PurchaseOrders.buildLearningModulesDirUri(
                    values.getAsString("learning_module_id"));

            case 164:
                return DatabaseContract.PurchaseOrders.buildAppDashboardsDirUri(
                    values.getAsString("app_dashboard_id"));

            case 56:
                return DatabaseContract.PurchaseOrderTypes.buildPurchaseOrderTypeUri(values.getAsString("id"));

            case 58:
                return DatabaseContract.CategoryStatuses.CONTENT_URI;

            case 59:
                return DatabaseContract.FlashcardStatuses.CONTENT_URI;

            case 62:
            case 63:
                return DatabaseContract.User.CONTENT_URI;

            case 226:
                values.put("user_id", getCurrentUserId(uri));

                long purchaseReceiptId = db.insertWithOnConflict(
                    "purchase_receipts",
                    null,
                    values,
                    SQLiteDatabase.CONFLICT_REPLACE);

                notifyChange(uri);

                return DatabaseContract.PurchaseReceipts.buildPurchaseReceiptUri(
                    String.valueOf(purchaseReceiptId));

            case 223:
                values.put("user_id", getCurrentUserId(uri));

                long userStateId = db.insertWithOnConflict(
                    "user_states",
                    null,
                    values,
                    SQLiteDatabase.CONFLICT_REPLACE);

                notifyChange(uri);

                return DatabaseContract.UserStates.buildUserStateUri(String.valueOf(userStateId));

            case 228:
                values.put("user_id", getCurrentUserId(uri));

                long bookmarkId = db.insertWithOnConflict(
                    "bookmarks",
                    null,
                    values,
                    SQLiteDatabase.CONFLICT_REPLACE);

                notifyChange(uri);

                return DatabaseContract.Bookmarks.buildBookmarksUri(String.valueOf(bookmarkId));

            case 233:
                values.put("user_id", getCurrentUserId(uri));

                long highlightId = db.insertWithOnConflict(
                    "highlights",
                    null,
                    values,
                    SQLiteDatabase.CONFLICT_REPLACE);

                notifyChange(uri);

                return DatabaseContract.Highlights.buildHighlightsUri(String.valueOf(highlightId));

            case 235:
                values.put("user_id", getCurrentUserId(uri));

                long noteId = db.insertWithOnConflict(
                    "notes",
                    null,
                    values,
                    SQLiteDatabase.CONFLICT_REPLACE);

                notifyChange(uri);

                return DatabaseContract.Notes.buildNoteUri(String.valueOf(noteId));

            case 239:
                values.put("user_id", getCurrentUserId(uri));

                long topicStateId = db.insertWithOnConflict(
                    "topic_states",
                    null,
                    values,
                    SQLiteDatabase.CONFLICT_REPLACE);

                notifyChange(uri);

                return DatabaseContract.TopicStates.buildTopicStateUri(String.valueOf(topicStateId));

            case 242:
                values.put("user_id", getCurrentUserId(uri));

                long assetAssociationStateId = db.insertWithOnConflict(
                    "asset_association_states",
                    null,
                    values,
                    SQLiteDatabase.CONFLICT_REPLACE);

                notifyChange(uri);

                return DatabaseContract.AssetAssociationStates.buildAssetAssociationStateUri(
                    String.valueOf(assetAssociationStateId));

            case 245:
                values.put("user_id", getCurrentUserId(uri));

                long questionsAnsweredCountStateId = db.insertWithOnConflict(
                    "questions_answered_count_states",
                    null,
                    values,
                    SQLiteDatabase.CONFLICT_REPLACE);

                notifyChange(uri);

                return DatabaseContract.QuestionsAnsweredCountStates.buildQuestionsAnsweredCountStateUri(
                    String.valueOf(questionsAnsweredCountStateId));

            case 246:
                String userId = getCurrentUserId(uri);
                String incrementDate = DatabaseContract.QuestionsAnsweredCountStates.getQuestionsAnsweredCountStateDate(uri);
                //@formatter:off
                String rawQuery =
                        "INSERT OR REPLACE INTO questions_answered_count_states (date, user_id, count) " +
                        "VALUES(?, ?, IFNULL((SELECT count FROM questions_answered_count_states WHERE date=? AND user_id=?), 0) + 1)";
                //@formatter:on
                db.execSQL(rawQuery, new String[]{ incrementDate, userId, incrementDate, userId });

                notifyChange(uri);

                // No row id is produced by execSQL, so the request uri itself is returned.
                return uri;

            case 249:
                values.put("user_id", getCurrentUserId(uri));

                long attachmentStateId = db.insertWithOnConflict(
                    "attachment_states",
                    null,
                    values,
                    SQLiteDatabase.CONFLICT_REPLACE);

                notifyChange(uri);

                return DatabaseContract.AttachmentStates.buildAttachmentStateUri(
                    String.valueOf(attachmentStateId));

            case 252:
                values.put("user_id", getCurrentUserId(uri));

                long ratingStateId = db.insertWithOnConflict(
                    "rating_states",
                    null,
                    values,
                    SQLiteDatabase.CONFLICT_REPLACE);

                notifyChange(uri);

                return DatabaseContract.RatingStates.buildRatingStateUri(String.valueOf(ratingStateId));

            case 256:
                values.put("user_id", getCurrentUserId(uri));

                long checklistStateId = db.insertWithOnConflict(
                    "checklist_states",
                    null,
                    values,
                    SQLiteDatabase.CONFLICT_REPLACE);

                notifyChange(uri);

                return DatabaseContract.ChecklistStates.buildChecklistStateUri(
                    String.valueOf(checklistStateId));

            case 217:
                return DatabaseContract.FlashcardStatesAnswers.buildFlashcardStateDirUri(
                    String.valueOf(values.getAsString("flashcard_state_id")));

            case 64:
                return DatabaseContract.NavigationIcons.CONTENT_URI;

            case 65:
                return DatabaseContract.NavigationIcons.buildNavigationIconUri(values.getAsString("id"));

            case 70:
                return DatabaseContract.NavigationGroups.CONTENT_URI;

            case 71:
                return DatabaseContract.NavigationGroups.buildNavigationGroupUri(values.getAsString("id"));

            case 66:
                return DatabaseContract.NavigationItems.CONTENT_URI;

            case 69:
                return DatabaseContract.NavigationItems.buildNavigationItemUri(values.getAsString("id"));

            case 74:
                return DatabaseContract.Attachments.CONTENT_URI;

            case 76:
                return DatabaseContract.Attachments.buildAttachmentUri(values.getAsString("id"));

            case 77:
                return DatabaseContract.CrossSells.buildCrossSellUri(values.getAsString("_id"));

            case 79:
                return DatabaseContract.Hotspots.buildHotspotUri(values.getAsString("id"));

            // Unlike the other state cases, this one keeps an existing conflicting row instead of
            // replacing it. The returned uri uses the _id given in the values, not a generated row
            // id, so it stays the same even when the insert was ignored.
            case 80:
                values.put("user_id", getCurrentUserId(uri));

                db.insertWithOnConflict(
                    "user_quizzes",
                    null,
                    values,
                    SQLiteDatabase.CONFLICT_IGNORE);

                notifyChange(uri);

                return DatabaseContract.UserQuiz.buildUserQuizUri(values.getAsString("_id"));

            case 165:
                return DatabaseContract.UserQuizzesFlashcards.buildUserQuizUri(
                    values.getAsString("user_quiz_id"));

            case 87:
                return DatabaseContract.Themes.CONTENT_URI;

            case 88:
                return DatabaseContract.Themes.buildThemeUri(values.getAsString("id"));

            case 90:
                return DatabaseContract.Annotations.buildAnnotationUri(values.getAsString("id"));

            case 93:
                return DatabaseContract.Topics.buildTopicUri(values.getAsString("id"));

            case 187:
                return DatabaseContract.AssetAssociations.buildAssetAssociationUri(values.getAsString("id"));

            case 188:
                return DatabaseContract.ProductAssociations.buildProductAssociationUri(values.getAsString("id"));

            case 94:
                return DatabaseContract.AppDashboards.buildAppDashboardUri(values.getAsString("id"));

            case 98:
                return DatabaseContract.DashboardWidgets.buildDashboardWidgetUri(values.getAsString("id"));

            case 189:
                return DatabaseContract.AppDashboardsDashboardWidgets.buildAppDashboardUri(
                    values.getAsString("app_dashboard_id"));

            case 101:
                return DatabaseContract.QuestionnaireState.CONTENT_URI;

            case 104:
                return DatabaseContract.Groupings.buildGroupingUri(values.getAsString("id"));

            // Both matched forms write to user_profile_states. Observers are notified on the new
            // entry's uri rather than on the request uri.
            case 247:
            case 248:
                values.put("user_id", getCurrentUserId(uri));

                long userProfileStateId = db.insertWithOnConflict(
                    "user_profile_states",
                    null,
                    values,
                    SQLiteDatabase.CONFLICT_REPLACE);

                final Uri userProfileStateEntryUri =
                    DatabaseContract.UserProfileStateEntries.buildUserProfileStateEntryUri(
                        String.valueOf(userProfileStateId));

                notifyChange(userProfileStateEntryUri);

                return userProfileStateEntryUri;

            case 106:
                return DatabaseContract.Classifications.buildClassificationUri(values.getAsString("id"));

            case 109:
                return DatabaseContract.UserProfileConfigurations.buildUserProfileConfigurationUri(
                    values.getAsString("id"));

            case 110:
                return DatabaseContract.LearningModules.buildLearningModuleUri(values.getAsString("id"));

            case 112:
                return DatabaseContract.ModuleSections.buildModuleSectionUri(values.getAsString("id"));

            case 116:
                return DatabaseContract.Cards.buildCardUri(values.getAsString("id"));

            case 114:
                return DatabaseContract.Decks.buildDeckUri(values.getAsString("id"));

            case 118:
                return DatabaseContract.DashboardWidgetsDecks.buildDashboardWidgetsDeckUri(
                    values.getAsString("id"));

            case 255:
                values.put("user_id", getCurrentUserId(uri));

                long possibilityOfPassingStateId = db.insertWithOnConflict(
                    "possibility_of_passing",
                    null,
                    values,
                    SQLiteDatabase.CONFLICT_REPLACE);

                notifyChange(uri);

                return DatabaseContract.PossibilityOfPassingState.buildPossibilityOfPassingUri(
                    String.valueOf(possibilityOfPassingStateId));

            case 121:
                return DatabaseContract.Checklists.buildChecklistUri(values.getAsString("id"));

            case 125:
                return DatabaseContract.ChecklistItems.buildChecklistItemUri(values.getAsString("id"));

            case 128:
                return DatabaseContract.Tags.buildTagUri(values.getAsString("id"));

            case 131:
                return DatabaseContract.LibraryTaggings.buildLibraryTaggingUri(values.getAsString("id"));

            case 191:
                return DatabaseContract.TagsAssets.buildTagUri(values.getAsString("tag_id"));

            case 133:
                return DatabaseContract.Catalogs.buildCatalogUri(values.getAsString("id"));

            case 135:
                return DatabaseContract.CatalogSections.buildCatalogSectionUri(values.getAsString("id"));

            case 137:
                return DatabaseContract.CatalogPages.buildCatalogPageUri(values.getAsString("id"));

            case 147:
                return DatabaseContract.CatalogPagesCatalogSections.buildCatalogPagesCatalogSectionsUri(
                    values.getAsString("id"));

            case 148:
                return DatabaseContract.CatalogRecommendedPages.buildCatalogRecommendedPageUri(
                    values.getAsString("id"));

            case 150:
                return DatabaseContract.CatalogPageMarquees.buildCatalogPageMarqueeUri(values.getAsString("id"));

            case 152:
                return DatabaseContract.CatalogPageReviews.buildCatalogPageReviewUri(values.getAsString("id"));

            case 154:
                return DatabaseContract.DifficultyLevels.buildDifficultyLevelUri(values.getAsString("id"));

            case 156:
                return DatabaseContract.ContentSource.buildContentSourceUri(values.getAsString("id"));
        }
        // Any ordinal not listed above ends here. If the enum entry named a table, the row was
        // already written before this exception is thrown.
        throw new UnsupportedOperationException("Unknown insert uri: " + uri);
    }

}
