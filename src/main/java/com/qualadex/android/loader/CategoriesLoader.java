package com.qualadex.android.loader;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.MediaHelper;
import com.qualadex.android.PurchaseHelper;
import com.qualadex.android.PurchaseOrderHelper;
import com.qualadex.android.model.CategoriesSection;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.CategoryInfo;
import com.qualadex.android.model.CategoryInfoHolder;
import com.qualadex.android.model.CategoryState;
import com.qualadex.android.model.CategoryStatus;
import com.qualadex.android.model.FlashcardState;
import com.qualadex.android.model.FlashcardStatus;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.ParentCategoryInfo;
import com.qualadex.android.provider.DatabaseContract;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * CategoriesLoader
 */
public class CategoriesLoader extends AsyncTaskLoader<CategoryInfoHolder> {

    /**
     * Key in the extra bundle of the {@link NavigationItemAsset} holding a set of category type ids.
     */
    public static final String KEY_CATEGORY_TYPE_IDS = "key_category_type_ids";

    /**
     * The {@link NavigationItemAsset} passed in to the constructor.
     */
    private NavigationItemAsset mNavigationItemAsset;

    /**
     * The {@link Uri} to use for querying the model.
     */
    private Uri mModelUri;

    /**
     * The {@link Uri} to use for querying the states for progress.
     */
    private Uri mStateUri;

    /**
     * The {@link String} used to search the model.
     */
    private String mSearchText;

    /**
     * The {@link CategoryStatus} used for quiz stats.
     */
    private CategoryStatus mCategoryStatus;

    /**
     * The {@link FlashcardStatus} used for filter stats.
     */
    private FlashcardStatus mFlashcardStatus;

    /**
     * If {@code true}, include the parent category (the category matching the navigation item's extra int)
     * as a {@link ParentCategoryInfo}.
     */
    private boolean mIncludeParentCategory;

    /**
     * If {@code true}, include the category matching the navigation item's extra int.
     */
    private boolean mSingleCategory;

    /**
     * Whether or not to fetch the Filter stats for the query.
     */
    private boolean mGetFilterStats;

    /**
     * Whether or not to fetch the Quiz stats for the query.
     */
    private boolean mGetQuizStats;

    /**
     * Whether or not to calculate stats for the My Progress screen.
     */
    private boolean mMyProgress;

    /**
     * The saved instance of the {@link CategoryInfoHolder}.
     */
    private CategoryInfoHolder mCategoryInfoHolder;

    /**
     * A {@link String} array of supported destinations by the caller.
     */
    private String[] mSupportedDestinations;

    /**
     * The purchase data holding the purchased and available category ids.
     */
    private PurchaseOrderHelper.Data mCategoryData;

    /**
     * @param context               The {@link Context} to use to pass to the loader.
     * @param navigationItemAsset   The {@link NavigationItemAsset} that was selected.
     * @param includeParentCategory If {@code true}, include the parent category as a {@link ParentCategoryInfo}.
     */
    public CategoriesLoader(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset, boolean includeParentCategory) {
        //Default search text to null.
        this(context, navigationItemAsset, null, includeParentCategory);
    }

    /**
     * @param context               The {@link Context} to use to pass to the loader.
     * @param navigationItemAsset   The {@link NavigationItemAsset} that was selected.
     * @param searchText            The {@link String} used to search the categories.
     * @param includeParentCategory If {@code true}, include the parent category as a {@link ParentCategoryInfo}.
     * @param supportedDestinations A {@link String} array of supported destinations by the caller.
     */
    public CategoriesLoader(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset, @Nullable String searchText, boolean includeParentCategory, @Nullable String... supportedDestinations) {
        super(context);

        Debug.v("navigation: %s", navigationItemAsset);

        mNavigationItemAsset = navigationItemAsset;
        mSearchText = searchText;
        mIncludeParentCategory = includeParentCategory;
        mSupportedDestinations = supportedDestinations;
    }

    /**
     * Handles a request to start the Loader. Loads only if no result has been loaded yet.
     */
    @Override
    protected void onStartLoading() {
        // The held result is returned without a reload; nothing shown clears it, so a loader
        // instance queries once and later starts reuse the first result.
        if (mCategoryInfoHolder == null) {
            forceLoad();
        }
    }

    /**
     * Loads the categories and their stats in the background.
     *
     * @return The populated {@link CategoryInfoHolder}.
     */
    @Override
    public CategoryInfoHolder loadInBackground() {
        Debug.v();

        long startTime = System.currentTimeMillis();

        PurchaseOrderHelper mPurchaseOrderHelper = PurchaseOrderHelper.getInstance(getContext());

        mCategoryData = mPurchaseOrderHelper.getPurchaseData();

        Debug.v("typeName: %s, available: %s", mCategoryData.purchaseOrderTypeName, mCategoryData.availableOrderAssets.size());
        Debug.v("Loading purchase receipts time: %dms", (System.currentTimeMillis() - startTime));

        // First, do some setup
        CategoryInfoHolder categoryInfoHolder = setup();

        // Then, load all of the categories
        loadCategoryData(categoryInfoHolder.categoryInfoList);
        Debug.v("Loading category time: %dms", (System.currentTimeMillis() - startTime));

        // Then, loop through all of the categories
        // and fill out all of the remaining data in the CategoryInfoHolder
        // and its child CategoryInfo items
        loadData(categoryInfoHolder);
        Debug.v("Total loading time: %dms", (System.currentTimeMillis() - startTime));

        // Cached so that onStartLoading skips forceLoad on later starts; this assignment is the
        // only place it becomes non-null.
        mCategoryInfoHolder = categoryInfoHolder;

        return mCategoryInfoHolder;
    }

    /**
     * Method to load the top-level category data from the model.
     *
     * @param categoryInfoList A list of {@link CategoryInfo} to dump the category info into.
     */
    private void loadCategoryData(@NonNull ArrayList<CategoryInfo> categoryInfoList) {
        Debug.v();

        Context context = getContext();
        ContentResolver contentResolver = context.getContentResolver();

        HashSet<Integer> categoryTypeIds = new HashSet<>();

        //First, try to fetch the list of category type ids from the Bundle.
        if (mNavigationItemAsset.getExtraBundle().containsKey(KEY_CATEGORY_TYPE_IDS)) {
            // The extra must be a serializable set of Integer ids; when the key exists it wins
            // over the resource id and the supported destinations.
            categoryTypeIds.addAll((HashSet<Integer>) mNavigationItemAsset.getExtraBundle().getSerializable(KEY_CATEGORY_TYPE_IDS));
        }
        //Second, try to fetch the resource id from the NavigationItemAsset which should represent
        // a specific category type id.
        else if (mNavigationItemAsset.getResourceId() != 0) {
            // A resource id of 0 counts as unset and moves on to the supported destinations.
            categoryTypeIds.add(mNavigationItemAsset.getResourceId());
        }
        //Third, collect the category types of the navigation items for the supported destinations.
        else if (mSupportedDestinations != null) {
            ArrayList<NavigationItemAsset> supportedNavigationItemAssets = AssetHelper.loadNavigationItems(context, mSupportedDestinations);
            for (NavigationItemAsset navigationItemAsset : supportedNavigationItemAssets) {
                // Every supported navigation item adds its resource id, so a 0 id from one of them
                // is added as a type id too.
                categoryTypeIds.add(navigationItemAsset.getResourceId());
            }
        }

        //[IMPORTANT] if no categoryTypeIds are set, this will result in zero categories (purchased or not).

        int searchExtraInt = mNavigationItemAsset.getExtraInt();
        // The extra int is passed to loadCategories as text; with no extra it is the default int
        // rendered as a string.
        String searchExtraString = String.valueOf(searchExtraInt);

        //Load the category matching the navigation item's extra int.
        if (mSingleCategory || mIncludeParentCategory) {
            // Runs before the type-id query so the parent or single category comes first in the
            // list; sorting later keeps ParentCategoryInfo items ahead of the children they
            // accumulate.
            CategoryAsset extraCategoryAsset = AssetHelper.loadCategory(contentResolver, searchExtraInt, false, mGetQuizStats || mMyProgress);
            CategoryInfo extraCategoryInfo = new CategoryInfo(extraCategoryAsset);

            // The extra category is kept only when its id is purchased or available, the same rule
            // loadCategories applies to the rest.
            if (mCategoryData.purchasedCategoryIds.contains(extraCategoryInfo.getId()) || mCategoryData.availableCategoryIds.contains(extraCategoryInfo.getId())) {
                //Use a separate ParentCategoryInfo for the parent, which accumulates the stats of the categories below it.
                categoryInfoList.add((mIncludeParentCategory ? (new ParentCategoryInfo(extraCategoryInfo)) : extraCategoryInfo));
            }
        }

        //Only PURCHASED or AVAILABLE category ids are passed in.
        if (categoryTypeIds.size() != 0) {
            // An empty type-id set skips this query, so with neither the parent nor the single
            // category the list stays empty.
            categoryInfoList.addAll(AssetHelper.loadCategories(contentResolver, categoryTypeIds, searchExtraString, mSearchText, mCategoryData.purchasedCategoryIds, mCategoryData.availableCategoryIds, mGetQuizStats || mMyProgress, false, false));
        }
    }

    /**
     * Method used to load all of the category data.
     *
     * @param categoryInfoHolder      The {@link CategoryInfoHolder} to fill with data.
     * @param tierTwoCategoryInfo     The parent {@link CategoryInfo} that also accumulates the stats, or {@code null}.
     * @param tierOneCategoryInfo     The top-level {@link CategoryInfo} item to fill with data.
     * @param tierTwoCategoryInfoList The list of {@link CategoryInfo} items in this hierarchy.
     * @param isTopLevel              {@code true} if this top-level, {@code false} otherwise.
     */
    private void loadCategoryInfoData(CategoryInfoHolder categoryInfoHolder, CategoryInfo tierTwoCategoryInfo, CategoryInfo tierOneCategoryInfo, ArrayList<CategoryInfo> tierTwoCategoryInfoList, boolean isTopLevel) {
        Debug.v("topLevel: %b", isTopLevel);

        // Determine and add up the quiz stats
        // NOTE: Need to only assess the subcategories of the top level category
        //       in order to get the correct quiz stats
        if (isTopLevel) {
            // Counts the subcategories already loaded by loadData; a leaf top-level category is
            // counted as one quiz by itself.
            int tierTwoCategoryInfoListCount = tierOneCategoryInfo.subcategoryInfos.size();

            Debug.v("subcategory (title: %s, size: %d)", tierOneCategoryInfo.getName(), tierTwoCategoryInfoListCount);

            if (mGetQuizStats) {
                if (tierTwoCategoryInfoListCount == 0) {
                    categoryInfoHolder.quizTotal++;
                    tierOneCategoryInfo.quizTotal++;

                    if (tierOneCategoryInfo.isPurchased()) {
                        tierOneCategoryInfo.quizFreeTotal++;
                    }

                    // A leaf counts toward quizCompleted only through the holder;
                    // tierOneCategoryInfo has no completed counter here.
                    if (tierOneCategoryInfo.category_state_status_id == mCategoryStatus.completed) {
                        categoryInfoHolder.quizCompleted++;
                    }
                }
            }
        }

        //Lists longer than 70 items are processed in chunks of 70.
        int subCategoryInfoListLength = 70;
        // Example: 150 subcategories make a recursive call for items 70 to 149, which splits again
        // into 70 to 139 and 140 to 149, and this call keeps items 0 to 69. Each chunk's
        // selections hold at most 70 ids.
        if (tierTwoCategoryInfoList.size() > subCategoryInfoListLength) {
            int length = tierTwoCategoryInfoList.size();

            ArrayList<CategoryInfo> bottomTier = new ArrayList<>(tierTwoCategoryInfoList.subList(subCategoryInfoListLength, length));
            // The recursive call passes isTopLevel false, so the top-level id, the leaf quiz count
            // and the attachment restriction apply once, in the outermost call.
            loadCategoryInfoData(categoryInfoHolder, tierTwoCategoryInfo, tierOneCategoryInfo, bottomTier, false);

            tierTwoCategoryInfoList = new ArrayList<>(tierTwoCategoryInfoList.subList(0, subCategoryInfoListLength));
            // Only the local list is replaced; the caller's subcategoryInfos keeps all items.
            length = tierTwoCategoryInfoList.size();
        }

        int length = tierTwoCategoryInfoList.size();
        for (int i = 0; i < length; i++) {
            if (mGetQuizStats) {
                CategoryInfo originalCategoryInfo = tierTwoCategoryInfoList.get(i);

                categoryInfoHolder.quizTotal++;
                tierOneCategoryInfo.quizTotal++;

                if (originalCategoryInfo.isPurchased()) {
                    tierOneCategoryInfo.quizFreeTotal++;
                }

                if (originalCategoryInfo.category_state_status_id == mCategoryStatus.completed) {
                    categoryInfoHolder.quizCompleted++;
                }
            }
        }

        // Element 0 holds only purchased ids and element 1 holds all ids. Either can be
        // "categories.id IN()" when no id qualifies.
        String[] selections = buildCategoryInfoSelections(tierOneCategoryInfo, tierTwoCategoryInfoList, isTopLevel);

        //Restrict the selections for attachments to the supported attachment categories.
        if ((isTopLevel || (tierTwoCategoryInfoList.size() > 0)) && NavigationDestination.isAttachment(mNavigationItemAsset.getNavigationDestination())) {
            String appendAttachmentCategoryTypeIdSelection = MediaHelper.getCategoriesSupportedAttachmentsQuerySelection();

            selections[0] = selections[0] + " AND " + appendAttachmentCategoryTypeIdSelection;
            selections[1] = selections[1] + " AND " + appendAttachmentCategoryTypeIdSelection;
        }

        int totalPurchased = 0;

        int total = 0;

        // Learning-module and attachment destinations set none of these flags, so total and
        // totalPurchased stay 0 and unanswered equals the plain model count.
        if (mGetFilterStats || mMyProgress || mGetQuizStats) {
            StatsHolder stats = new StatsHolder();

            // loadStates queries mStateUri; these flags are set only by branches that also set
            // mStateUri.
            ArrayList<FlashcardState> flashcardStates = loadStates(selections[1]);
            for (FlashcardState flashcardState : flashcardStates) {
                // Add the state to the stats
                updateFilterStats(stats, flashcardState);

                categoryInfoHolder.allTime += flashcardState.getTimeInSeconds();
                tierOneCategoryInfo.time += flashcardState.getTimeInSeconds();
            }

            // Only red, yellow and green states count as answered; a state with another status id
            // is read but still counts as unanswered.
            total = stats.red +
                    stats.yellow +
                    stats.green;

            categoryInfoHolder.allIncorrectTotal += stats.incorrect;
            categoryInfoHolder.allCorrectTotal += stats.correct;

            categoryInfoHolder.allRedTotal += stats.red;
            categoryInfoHolder.allYellowTotal += stats.yellow;
            categoryInfoHolder.allGreenTotal += stats.green;

            categoryInfoHolder.allSavedTotal += stats.saved;
            categoryInfoHolder.allSavedIncorrectTotal += stats.savedIncorrect;
            categoryInfoHolder.allSavedCorrectTotal += stats.savedCorrect;

            categoryInfoHolder.allSavedRedTotal += stats.savedRed;
            categoryInfoHolder.allSavedYellowTotal += stats.savedYellow;
            categoryInfoHolder.allSavedGreenTotal += stats.savedGreen;

            tierOneCategoryInfo.incorrect += stats.incorrect;
            tierOneCategoryInfo.correct += stats.correct;

            tierOneCategoryInfo.red += stats.red;
            tierOneCategoryInfo.yellow += stats.yellow;
            tierOneCategoryInfo.green += stats.green;

            tierOneCategoryInfo.saved += stats.saved;
            tierOneCategoryInfo.savedIncorrect += stats.savedIncorrect;
            tierOneCategoryInfo.savedCorrect += stats.savedCorrect;

            tierOneCategoryInfo.savedRed += stats.savedRed;
            tierOneCategoryInfo.savedYellow += stats.savedYellow;
            tierOneCategoryInfo.savedGreen += stats.savedGreen;

            // A null tier two means no ParentCategoryInfo precedes this category, so stats go only
            // to the category and the holder.
            if (tierTwoCategoryInfo != null) {
                tierTwoCategoryInfo.incorrect += stats.incorrect;
                tierTwoCategoryInfo.correct += stats.correct;

                tierTwoCategoryInfo.red += stats.red;
                tierTwoCategoryInfo.yellow += stats.yellow;
                tierTwoCategoryInfo.green += stats.green;

                tierTwoCategoryInfo.saved += stats.saved;
                tierTwoCategoryInfo.savedIncorrect += stats.savedIncorrect;
                tierTwoCategoryInfo.savedCorrect += stats.savedCorrect;

                tierTwoCategoryInfo.savedRed += stats.savedRed;
                tierTwoCategoryInfo.savedYellow += stats.savedYellow;
                tierTwoCategoryInfo.savedGreen += stats.savedGreen;
            }

            // The purchased pass runs only for filter stats. For quiz-only loads totalPurchased
            // stays 0, so unansweredPurchased is the full purchased model count.
            if (mGetFilterStats) {
                stats = new StatsHolder();

                flashcardStates = loadStates(selections[0]);
                for (FlashcardState flashcardState : flashcardStates) {
                    // Add the state to the stats
                    updateFilterStats(stats, flashcardState);
                }

                totalPurchased = stats.red +
                        stats.yellow +
                        stats.green;

                categoryInfoHolder.allIncorrectPurchased += stats.incorrect;
                categoryInfoHolder.allCorrectPurchased += stats.correct;

                categoryInfoHolder.allRedPurchased += stats.red;
                categoryInfoHolder.allYellowPurchased += stats.yellow;
                categoryInfoHolder.allGreenPurchased += stats.green;

                categoryInfoHolder.allSavedPurchased += stats.saved;
                categoryInfoHolder.allSavedIncorrectPurchased += stats.savedIncorrect;
                categoryInfoHolder.allSavedCorrectPurchased += stats.savedCorrect;

                categoryInfoHolder.allSavedRedPurchased += stats.savedRed;
                categoryInfoHolder.allSavedYellowPurchased += stats.savedYellow;
                categoryInfoHolder.allSavedGreenPurchased += stats.savedGreen;

                tierOneCategoryInfo.incorrectPurchased += stats.incorrect;
                tierOneCategoryInfo.correctPurchased += stats.correct;

                tierOneCategoryInfo.redPurchased += stats.red;
                tierOneCategoryInfo.yellowPurchased += stats.yellow;
                tierOneCategoryInfo.greenPurchased += stats.green;

                tierOneCategoryInfo.savedPurchased += stats.saved;

                if (tierTwoCategoryInfo != null) {
                    tierTwoCategoryInfo.incorrectPurchased += stats.incorrect;
                    tierTwoCategoryInfo.correctPurchased += stats.correct;

                    tierTwoCategoryInfo.redPurchased += stats.red;
                    tierTwoCategoryInfo.yellowPurchased += stats.yellow;
                    tierTwoCategoryInfo.greenPurchased += stats.green;

                    tierTwoCategoryInfo.savedPurchased += stats.saved;
                }
            }
        }

        //Unanswered counts are the model counts minus the answered states.
        int unansweredPurchased = getCategoryInfo(getContext(), mModelUri, selections[0]) - totalPurchased;
        // getCategoryInfo returns 0 when mModelUri is null, as happens for destinations the switch
        // in setup does not handle.
        int unanswered = getCategoryInfo(getContext(), mModelUri, selections[1]) - total;

        categoryInfoHolder.allUnansweredPurchased += unansweredPurchased;
        categoryInfoHolder.allUnansweredTotal += unanswered;

        tierOneCategoryInfo.unansweredPurchased += unansweredPurchased;
        tierOneCategoryInfo.unansweredTotal += unanswered;

        if (tierTwoCategoryInfo != null) {
            tierTwoCategoryInfo.unansweredPurchased += unansweredPurchased;
            tierTwoCategoryInfo.unansweredTotal += unanswered;
        }
    }

    /**
     * Method used to load all of the category data.
     *
     * @param categoryInfoHolder The populated {@link CategoryInfoHolder}.
     */
    private void loadData(CategoryInfoHolder categoryInfoHolder) {
        Debug.v();

        //Loop through all of the top-level CategoryInfo items
        for (CategoryInfo tierOneCategoryInfo : categoryInfoHolder.categoryInfoList) {
            Debug.v("Loading category info: %s", tierOneCategoryInfo);

            //Start with the category's own longest streak.
            tierOneCategoryInfo.longestStreak = tierOneCategoryInfo.category_state_longest_streak;

            //Load all of the subcategories for the current tier one category.
            tierOneCategoryInfo.subcategoryInfos = AssetHelper.loadCategorySubcategoriesRecursive(getContext().getContentResolver(), tierOneCategoryInfo, mCategoryData, mGetQuizStats);

            for (CategoryInfo tierTwoCategoryInfo : tierOneCategoryInfo.subcategoryInfos) {
                Debug.v("Adding subcategory (id: %d, name: %s)", tierTwoCategoryInfo.getId(), tierTwoCategoryInfo.getName());

                //If the tier two category longest_streak is longer than the tierOneCategoryInfo's longest streak, set the new value.
                if (tierOneCategoryInfo.longestStreak < tierTwoCategoryInfo.category_state_longest_streak) {
                    tierOneCategoryInfo.longestStreak = tierTwoCategoryInfo.category_state_longest_streak;
                }
            }

            //The category state is only needed for quiz stats and progress.
            if (mGetQuizStats || mMyProgress) {
                // Without quiz or progress stats the state-derived fields keep the values loaded
                // with the category.
                CategoryState tierOneCategoryState = tierOneCategoryInfo.getCategoryState();
                if (tierOneCategoryState != null) {
                    //Forcefully set the new category state status and longest streak.
                    tierOneCategoryInfo.category_state_status_id = tierOneCategoryState.getCategoryStatusId();
                    tierOneCategoryInfo.category_state_longest_streak = tierOneCategoryState.getLongestStreak();
                    tierOneCategoryInfo.category_state_number = tierOneCategoryState.getNumber();

                    //The state's longest streak overrides the value computed from the subcategories above.
                    tierOneCategoryInfo.longestStreak = tierOneCategoryState.getLongestStreak();
                }
            }
        }

        // Sorting runs after the longest-streak pass and before accumulation. The second loop
        // depends on each ParentCategoryInfo coming before the categories it collects.
        PurchaseHelper.sortCategoryInfos(categoryInfoHolder.categoryInfoList, mCategoryData, mIncludeParentCategory, false);

        //Loop through all of the top-level CategoryInfo items, accumulating into the preceding parent, if any
        CategoryInfo tierOneCategoryInfo = null;
        for (CategoryInfo tierTwoCategoryInfo : categoryInfoHolder.categoryInfoList) {
            // A parent becomes the accumulator for every following category and is itself never
            // passed to loadCategoryInfoData as tier one.
            if (tierTwoCategoryInfo instanceof ParentCategoryInfo) {
                tierOneCategoryInfo = tierTwoCategoryInfo;
            } else if (!(tierTwoCategoryInfo instanceof CategoriesSection)) {
                loadCategoryInfoData(categoryInfoHolder, tierOneCategoryInfo, tierTwoCategoryInfo, tierTwoCategoryInfo.subcategoryInfos, true);
            }
        }
    }

    /**
     * Method used to set up for the loader. In this case, it creates and returns
     * the CategoryInfoHolder which will be populated with data.
     *
     * @return The CategoryInfoHolder to be populated with data.
     */
    private CategoryInfoHolder setup() {
        Debug.v();

        Context context = getContext();

        // Create initial CategoryInfoHolder
        CategoryInfoHolder categoryInfoHolder = new CategoryInfoHolder();

        // The status singletons must be set before loadData compares state ids against them.
        mFlashcardStatus = FlashcardStatus.getInstance(context);

        mCategoryStatus = CategoryStatus.getInstance(context);

        // Determine the type of CategoryInfo that we will be getting,
        // set the database table,
        // and set the member variables, as needed

        if (mNavigationItemAsset == null) {
            return categoryInfoHolder;
        }

        // An unhandled destination leaves mModelUri and mStateUri null and all stat flags false,
        // so only the category list is loaded.
        switch (mNavigationItemAsset.getNavigationDestination()) {
            case "internal_quiz_review":
                // A review loads only the extra-int category and then shares the quiz branch
                // settings.
                mSingleCategory = true;
                // fall through
            case "quiz_categories":
            case "quizzes":
                mModelUri = DatabaseContract.ProductAssociations.CONTENT_URI_TYPE_FLASHCARDS;
                mStateUri = DatabaseContract.ProductAssociations.CONTENT_URI_TYPE_FLASHCARDS;
                mGetQuizStats = true;
                break;
            // Progress sets filter stats as well, so both state passes run and purchased totals
            // are filled.
            case "progress":
                mMyProgress = true;
                mModelUri = DatabaseContract.ProductAssociations.CONTENT_URI_TYPE_FLASHCARDS;
                mStateUri = DatabaseContract.ProductAssociations.CONTENT_URI_TYPE_FLASHCARDS;
                mGetFilterStats = true;
                break;
            case "flashcard_categories":
            case "flashcards":
            case "term_categories":
            case "terminology":
                mModelUri = DatabaseContract.ProductAssociations.CONTENT_URI_TYPE_FLASHCARDS;
                mStateUri = DatabaseContract.ProductAssociations.CONTENT_URI_TYPE_FLASHCARDS;
                mGetFilterStats = true;
                break;
            case "learning_module_categories":
                mModelUri = DatabaseContract.ProductAssociations.CONTENT_URI_TYPE_LEARNING_MODULES;
                mStateUri = null;
                break;
            case "attachment_categories":
                mModelUri = DatabaseContract.ProductAssociations.CONTENT_URI_TYPE_ATTACHMENTS;
                mStateUri = null;
                break;
        }

        return categoryInfoHolder;
    }

    /**
     * Method used to load a list of FlashcardStates for the specified selection.
     *
     * @param selection The SQL selection to use when fetching FlashcardStates.
     * @return The list of FlashcardStates.
     */
    private ArrayList<FlashcardState> loadStates(String selection) {
        ArrayList<FlashcardState> flashcardStates = new ArrayList<>();

        // An empty selection returns an empty list without querying.
        if (!TextUtils.isEmpty(selection)) {
            Cursor cursor = getContext().getContentResolver().query(mStateUri, FlashcardState.PROJECTION_BOOKMARKS, selection, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    FlashcardState flashcardState = new FlashcardState(cursor);
                    flashcardStates.add(flashcardState);
                }
                // The cursor is closed only on the normal path; an exception while reading skips
                // the close.
                cursor.close();
            }
        }

        return flashcardStates;
    }

    /**
     * Method used to update the filter stats using the specified FlashcardState.
     *
     * @param stats          The StatsHolder currently being updated.
     * @param flashcardState The FlashcardState to assess when updating the filter stats.
     */
    private void updateFilterStats(StatsHolder stats, FlashcardState flashcardState) {
        if (flashcardState.getBookmarked()) {
            stats.saved++;
        }

        // Each state counts under at most one color; the correctness counters below are separate,
        // so correct plus incorrect can differ from the color total.
        if (flashcardState.getFlashcardStatusId() == mFlashcardStatus.red) {
            stats.red++;

            if (flashcardState.getBookmarked()) {
                stats.savedRed++;
            }
        } else if (flashcardState.getFlashcardStatusId() == mFlashcardStatus.yellow) {
            stats.yellow++;

            if (flashcardState.getBookmarked()) {
                stats.savedYellow++;
            }
        } else if (flashcardState.getFlashcardStatusId() == mFlashcardStatus.green) {
            stats.green++;

            if (flashcardState.getBookmarked()) {
                stats.savedGreen++;
            }
        }

        Boolean correct = flashcardState.getCorrect();

        // A null correct value means unanswered and adds to neither counter.
        if (correct != null) {
            if (correct) {
                stats.correct++;

                if (flashcardState.getBookmarked()) {
                    stats.savedCorrect++;
                }
            } else {
                stats.incorrect++;

                if (flashcardState.getBookmarked()) {
                    stats.savedIncorrect++;
                }
            }
        }
    }

    /**
     * Method used to generate the SQL selections for the category ids (including the top-level category id).
     *
     * @param tierOneCategoryInfo     The top-level category.
     * @param tierTwoCategoryInfoList The subcategories used to construct the IN(...) selection.
     * @param isTopLevel              Whether to include the top-level category id.
     *
     * @return A String array with the following structure:
     * [0] - selection of the purchased ids
     * [1] - selection of all ids
     */
    public static String[] buildCategoryInfoSelections(@NonNull CategoryInfo tierOneCategoryInfo, @NonNull ArrayList<CategoryInfo> tierTwoCategoryInfoList, boolean isTopLevel) {
        StringBuilder sbPurchased = new StringBuilder();
        StringBuilder sbAll = new StringBuilder();

        // With neither a top-level id nor subcategories both strings stay empty, which loadStates
        // treats as no query.
        if (isTopLevel || (tierTwoCategoryInfoList.size() != 0)) {
            sbPurchased.append("categories.id");
            sbPurchased.append(" IN(");

            sbAll.append("categories.id");
            sbAll.append(" IN(");
        }

        //Number of purchased ids already appended.
        int categoryInfoCount = 0;

        if (isTopLevel) {
            int categoryId = tierOneCategoryInfo.getId();
            if (tierOneCategoryInfo.isPurchased()) {
                sbPurchased.append(categoryId);
                categoryInfoCount++;
            }

            sbAll.append(categoryId);
        }

        int length = tierTwoCategoryInfoList.size();
        for (int i = 0; i < length; ++i) {
            CategoryInfo categoryInfo = tierTwoCategoryInfoList.get(i);

            // The comma is written only when a purchased id was already appended and this one is
            // purchased. Example: top-level not purchased, children 5 (purchased) and 6 (not) give
            // "categories.id IN(5)" and "categories.id IN(1,5,6)" for a top-level id of 1.
            if (i != 0 || isTopLevel) {
                if ((categoryInfoCount != 0) && categoryInfo.isPurchased()) {
                    sbPurchased.append(",");
                }

                sbAll.append(",");
            }

            int id = categoryInfo.getId();
            if (categoryInfo.isPurchased()) {
                sbPurchased.append(id);
                categoryInfoCount++;
            }

            sbAll.append(id);
        }

        if (isTopLevel || (tierTwoCategoryInfoList.size() != 0)) {
            sbPurchased.append(")");
            sbAll.append(")");
        }

        return new String[]{
                sbPurchased.toString(),
                sbAll.toString()
        };
    }

    /**
     * Method used to fetch the total number of objects in the table used to load the CategoryInfo.
     *
     * @param context   The {@link Context} to use for getting the {@link ContentResolver}.
     * @param uri       The {@link Uri} to use for querying the CategoryInfo.
     * @param selection The SQL selection.
     * @return The total number of objects in the table.
     */
    public static int getCategoryInfo(@NonNull Context context, @NonNull Uri uri, @Nullable String selection) {
        int total = 0;

        // A null uri yields 0.
        if (uri == null) {
            return total;
        }

        ContentResolver contentResolver = context.getContentResolver();

        String[] projection = new String[]{
                "count(*) AS count"
        };

        Cursor cursor = contentResolver.query(uri, projection, selection, null, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // The count is read from the single row returned by the count(*) projection; a
                // query without a row leaves 0.
                total = cursor.getInt(0);
            }

            cursor.close();
        }

        return total;
    }

    /**
     * Counters for the flashcard state stats.
     */
    private class StatsHolder {
        int incorrect = 0;
        int correct = 0;

        int red = 0;
        int yellow = 0;
        int green = 0;

        int saved = 0;
        int savedIncorrect = 0;
        int savedCorrect = 0;
        int savedRed = 0;
        int savedYellow = 0;
        int savedGreen = 0;
    }
}
