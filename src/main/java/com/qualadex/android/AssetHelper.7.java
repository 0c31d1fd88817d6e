package com.qualadex.android;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.annotation.AssetType;
import com.qualadex.android.appwidget.AppWidgetResumeHelper;
import com.qualadex.android.model.AssetAssociationState;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.BaseState;
import com.qualadex.android.model.BookmarkState;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.CategoryState;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardState;
import com.qualadex.android.model.HighlightState;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.model.RatingState;
import com.qualadex.android.model.Syncable;
import com.qualadex.android.model.TopicAsset;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.model.UserQuizAsset;
import com.qualadex.android.model.UserState;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Static helpers that read assets and states through the ContentResolver and create or update user
 * states. Every cursor opened here is closed before the method returns, and a null cursor is
 * treated the same as no rows.
 */
public class AssetHelper {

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
        // asset is not used.
        CategoryState categoryState = loadCategoryState(resolver, categoryAsset.getId());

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
}
