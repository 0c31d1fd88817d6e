/*
 * Lists categories in a RecyclerView, drawing a status line, a progress meter and a lock for each
 * row, and turns taps into navigation. It reads the current NavigationItemAsset destination to
 * decide how rows are drawn and what a tap opens. Flashcard or terminology taps gather purchased
 * categories, query their cards in chunks of 70 ids under the active FilterState, and open a
 * viewer. Quiz, attachment and learning-module taps build a new NavigationItemAsset instead. A row
 * with subcategories opens a nested categories fragment. The adapter keeps the last progress
 * values drawn at each position so the meter can move from its previous state.
 */
package com.qualadex.android.adapter;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.qualadex.android.ApptimizeHelper;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.QuizUtils;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.activity.BaseActivity;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.fragment.CategoriesFragment;
import com.qualadex.android.fragment.CategoriesHeaderFragment;
import com.qualadex.android.model.CategoriesSection;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.CategoryInfo;
import com.qualadex.android.model.CategoryInfoHolder;
import com.qualadex.android.model.CategoryTypeAsset;
import com.qualadex.android.model.FilterState;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardStatus;
import com.qualadex.android.model.LearningModuleAsset;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.ParentCategoryInfo;
import com.qualadex.android.model.ProgressMeterData;
import com.qualadex.android.ui.ProgressMeter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The adapter reads from mCategoryInfoHolder.categoryInfoList, which setCategoryInfo replaces.
 * Every row type binds through ViewHolderBinder, so onBindViewHolder needs no switch on view type.
 */
public class CategoriesItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Nothing in this adapter returns this type from getItemViewType; the rows produced here are
     * only category items (0) and section labels (1).
     */
    static final int TYPE_HEADER = 2;
    private static final int TYPE_CATEGORY_ITEM = 0;
    private static final int TYPE_CATEGORY_SECTION = 1;

    /**
     * Several taps cast this context to Activity, and the empty-result path casts it to
     * BaseActivity, so the adapter must be built with such an activity.
     */
    Context mContext;
    /**
     * Unit words for the status text, such as "question"/"questions", set once by setupNames.
     */
    String mNameSingular;
    String mNamePlural;
    LayoutInflater mLayoutInflater;
    /**
     * Only read from Apptimize for flashcard destinations; otherwise it stays false. When true,
     * rows show correct/incorrect progress, and when false they show red/yellow/green.
     */
    boolean mShowSimpleFilters;
    NavigationItemAsset mNavigationItemAsset;
    /**
     * Shared with nested fragments opened from a tap, and read at each bind and tap, so a change
     * to its state shows on the next bind.
     */
    FilterState mFilterState;
    /**
     * Starts as a new holder and is swapped wholesale by setCategoryInfo.
     */
    CategoryInfoHolder mCategoryInfoHolder = new CategoryInfoHolder();

    // Position -> last three progress values drawn in the bar.
    private SparseArray<int[]> mProgressCounts = new SparseArray<>();
    /**
     * Used only to commit the nested categories fragment that drilling into a subcategory opens.
     */
    private FragmentManager mFragmentManager;

    /**
     * Fields are assigned before setupNames runs because its fallback branch reads
     * mNavigationItemAsset and mContext.
     */
    public CategoriesItemAdapter(@NonNull Context context,
                                 @NonNull FragmentManager fragmentManager,
                                 @NonNull NavigationItemAsset navigationItemAsset,
                                 FilterState filterState) {
        Debug.v();

        mContext = context;
        mFragmentManager = fragmentManager;
        mLayoutInflater = LayoutInflater.from(context);
        mNavigationItemAsset = navigationItemAsset;
        mFilterState = filterState;

        // Terminology also draws with setupAsQuestions but skips this check, so it always uses the
        // three-colour bar.
        if (NavigationDestination.isFlashcard(navigationItemAsset.getNavigationDestination())) {
            // Check which filter list we should use.
            mShowSimpleFilters = ApptimizeHelper.getShowSimpleFilters(mContext);
        }
        Debug.v("showSimpleFilters: %b", mShowSimpleFilters);

        // The resource id of the navigation item is passed on as a category type id to look up
        // display names.
        setupNames(context, navigationItemAsset.getResourceId());
    }

    @Override
    public int getItemCount() {
        return mCategoryInfoHolder.categoryInfoList.size();
    }

    /**
     * Any CategoriesSection entry becomes a section label, and every other CategoryInfo becomes a
     * tappable row; CategorySectionHolder.bind depends on this to make its cast valid.
     */
    @Override
    public int getItemViewType(int position) {
        CategoryInfo categoryInfo = mCategoryInfoHolder.categoryInfoList.get(position);

        return categoryInfo instanceof CategoriesSection ?
                TYPE_CATEGORY_SECTION :
                TYPE_CATEGORY_ITEM;
    }

    /**
     * The cast holds because both holders made in onCreateViewHolder implement ViewHolderBinder;
     * each holder reads its own adapter position.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Bind the data.
        ((ViewHolderBinder) holder).bind();
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Only the two types from getItemViewType reach this switch in practice; any other value
        // leaves this null.
        RecyclerView.ViewHolder viewHolder = null;

        switch (viewType) {
            case TYPE_CATEGORY_ITEM: {
                viewHolder = new CategoryItemHolder(mLayoutInflater.inflate(R.layout.category_row, parent, false));
                break;
            }
            case TYPE_CATEGORY_SECTION: {
                viewHolder = new CategorySectionHolder(mLayoutInflater.inflate(R.layout.category_row_section, parent, false));
                break;
            }
            default: {
                // Do nothing.
            }
        }

        return viewHolder;
    }

    /**
     * Replaces the entire list and redraws every row. mProgressCounts is left as it is, so a new
     * list at the same positions starts its meters from the values last drawn there.
     */
    public void setCategoryInfo(CategoryInfoHolder categoryInfo) {
        mCategoryInfoHolder = categoryInfo;
        notifyDataSetChanged();
    }

    /**
     * Sends the chosen categories to the screen for the current destination. For quizzes only a
     * single-category list opens anything, and a destination that matches none of the branches
     * does nothing.
     */
    void startContent(@NonNull ArrayList<CategoryAsset> categoryAssets,
                      @NonNull CategoryInfo categoryInfo) {
        Debug.v();

        // Start flashcards or terminology.
        String navigationDestination = mNavigationItemAsset.getNavigationDestination();
        if (NavigationDestination.isFlashcard(navigationDestination) ||
                NavigationDestination.isTerminology(navigationDestination)) {
            startFlashcards(categoryAssets, categoryInfo);

        } else if (NavigationDestination.isQuiz(navigationDestination) ||
                NavigationDestination.isUserQuiz(navigationDestination)) {
            // Start quiz.
            startQuiz(categoryAssets);

        } else if (NavigationDestination.isAttachment(navigationDestination)) {
            // Start attachments.
            startAttachments(categoryAssets, categoryInfo);

        } else if (NavigationDestination.isLearningModule(navigationDestination)) {
            // Start learning module.
            startLearningModules(categoryAssets);
        }
    }

    /**
     * Collects a tapped category together with its descendants. The category goes first if
     * purchased, then each purchased subcategory and its own purchased descendants, depth first.
     * An unpurchased subcategory is skipped along with all of its children.
     */
    private ArrayList<CategoryAsset> getCategoriesToStart(@NonNull CategoryInfo categoryInfo) {
        ArrayList<CategoryAsset> categoryAssets = new ArrayList<>();

        if (categoryInfo.isPurchased()) {
            categoryAssets.add(categoryInfo);
        }

        // Recursion ends at categories whose subcategoryInfos list is empty.
        categoryAssets.addAll(getCategoriesToStart(categoryInfo.subcategoryInfos));

        return categoryAssets;
    }

    /**
     * Expands a list of categories to every purchased category beneath them, keeping list order.
     * An empty input or one with nothing purchased returns an empty list.
     */
    ArrayList<CategoryAsset> getCategoriesToStart(@NonNull ArrayList<CategoryInfo> categoryInfos) {
        // Array to store categories we're going to use.
        ArrayList<CategoryAsset> categoryAssets = new ArrayList<>();

        // Add the correct categories.
        for (CategoryInfo categoryInfo : categoryInfos) {
            // Checking here and again in the single-category overload is redundant but harmless:
            // only purchased entries reach it.
            if (categoryInfo.isPurchased()) {
                categoryAssets.addAll(getCategoriesToStart(categoryInfo));
            }
        }

        return categoryAssets;
    }

    /**
     * Both holders subtract one from their adapter position when this is true. The list has no
     * header slot here, so adapter positions map straight to list indexes.
     */
    boolean hasHeader() {
        return false;
    }

    /**
     * Draws a three-part meter for the row at a position. The values last stored for that position
     * are drawn first with the flag false, then the new values with the flag true, so the meter
     * changes from the previous state rather than from empty. A position never drawn before is
     * cleared first.
     */
    private void fillBar(@NonNull ProgressMeter progressMeter,
                         int position,
                         int total,
                         int value1,
                         int value2,
                         int value3) {
        // Keyed by adapter position, not by category, so a recycled holder showing the same
        // position keeps its history.
        int[] previousCounts = mProgressCounts.get(position);
        if (previousCounts == null) {
            // Clear existing bar.
            progressMeter.clearProgressBar();
        } else {
            // Fill the bar with the previous set of data.
            progressMeter.updateProgressBar(false,
                    total,
                    previousCounts[0],
                    previousCounts[1],
                    previousCounts[2]);
        }

        // Update the progress bar with the new data. The value parameters may or may not
        // be the same depending on the state of the cell and the properties of the subcategory.
        progressMeter.updateProgressBar(true, total, value1, value2, value3);

        // Update map with current counts.
        int[] counts = new int[]{value1, value2, value3};
        // A fresh array is stored at each call, so arrays already handed out are never changed.
        mProgressCounts.put(position, counts);
    }

    /**
     * Appends the cards for the given categories that match the current filter to flashcardAssets,
     * building an SQL "IN" selection on categories.id. More than 70 categories are split by
     * recursion: with 150, the call for items 70–149 recurses again for 140–149, then handles
     * 70–139, and this call finishes with 0–69. Later chunks therefore land in the list first.
     */
    private void loadFlashcards(@NonNull ArrayList<CategoryAsset> categoryAssets,
                                @NonNull ArrayList<FlashcardAsset> flashcardAssets) {
        Debug.v();

        // Categories are queried in chunks of at most 70 ids.
        int start = 0;
        int end = categoryAssets.size();

        // The cap keeps each IN list at 70 ids or fewer; the tail is copied into a new list before
        // recursing, so the sublist views never outlive this call.
        if (end > 70) {
            // Recursively handle everything after the first 70.
            loadFlashcards(new ArrayList<>(categoryAssets.subList(70, end)),
                    flashcardAssets);

            // We're left with the first 70 to actually process.
            categoryAssets = new ArrayList<>(categoryAssets.subList(start, 70));
            end = categoryAssets.size();
            // start is zero on both paths, so the loop below always begins at the first entry of
            // the current chunk.
            start = 0;
        }

        // Stores the selection string.
        StringBuilder categorySelectionStringBuilder = new StringBuilder();

        // Add columns to search.
        categorySelectionStringBuilder.append("categories.id");

        // Open the list.
        categorySelectionStringBuilder.append(" IN(");

        // Add categories to search.
        for (int i = start; i < end; i++) {
            // Add separator.
            if (i > start) {
                // A comma precedes every id but the first. With ids 3, 5 and 9 the result is
                // "categories.id IN(3,5,9)". An empty list would give "IN()", which
                // startFlashcards avoids by returning early.
                categorySelectionStringBuilder.append(",");
            }

            // Add category id.
            CategoryAsset categoryAsset = categoryAssets.get(i);
            categorySelectionStringBuilder.append(categoryAsset.getId());
        }

        // Close the list.
        categorySelectionStringBuilder.append(")");

        // The selection is built from integer ids only, so no quoting is applied.
        String categorySelection = categorySelectionStringBuilder.toString();
        Debug.v("categorySelection: %s", categorySelection);

        // ALL asks for unanswered-status cards with the final flag true; GREEN, YELLOW and RED ask
        // for that status with the flag false. CORRECT and INCORRECT use a separate correct-state
        // query, and SAVED uses the content resolver. Any state without a case here adds no cards.
        switch (mFilterState.state) {
            case ALL: {
                // Get unanswered cards.
                flashcardAssets.addAll(AssetHelper.loadFlashcardsForCategoryWithFlashcardStatusId(
                        mContext,
                        categorySelection,
                        0,
                        FlashcardStatus.getInstance(mContext).unanswered,
                        true));
                break;
            }

            case CORRECT: {
                // Marked as 'Correct'.
                flashcardAssets.addAll(AssetHelper.loadFlashcardsForCategoryWithFlashcardStateCorrect(
                        mContext,
                        categorySelection,
                        0,
                        true));
                break;
            }

            case INCORRECT: {
                // Marked as 'Incorrect'.
                flashcardAssets.addAll(AssetHelper.loadFlashcardsForCategoryWithFlashcardStateCorrect(
                        mContext,
                        categorySelection,
                        0,
                        false));
                break;
            }

            case GREEN: {
                // Marked as 'Green'.
                flashcardAssets.addAll(AssetHelper.loadFlashcardsForCategoryWithFlashcardStatusId(
                        mContext,
                        categorySelection,
                        0,
                        FlashcardStatus.getInstance(mContext).green,
                        false));
                break;
            }

            case YELLOW: {
                // Marked as 'Yellow'.
                flashcardAssets.addAll(AssetHelper.loadFlashcardsForCategoryWithFlashcardStatusId(
                        mContext,
                        categorySelection,
                        0,
                        FlashcardStatus.getInstance(mContext).yellow,
                        false));
                break;
            }

            case RED: {
                // Marked as 'Red'.
                flashcardAssets.addAll(AssetHelper.loadFlashcardsForCategoryWithFlashcardStatusId(
                        mContext,
                        categorySelection,
                        0,
                        FlashcardStatus.getInstance(mContext).red,
                        false));
                break;
            }

            case SAVED: {
                // Saved.
                flashcardAssets.addAll(AssetHelper.loadFlashcardsForCategoryWithSavedStatusId(
                        mContext.getContentResolver(),
                        categorySelection,
                        0));
                break;
            }
        }
    }

    /**
     * Used for destinations that are neither questions nor quizzes. The meter is hidden and the
     * status shows purchased unanswered items against their total.
     */
    private void setupAsDefault(@NonNull CategoryItemHolder categoryItemHolder,
                                @NonNull CategoryInfo categoryInfo,
                                int position) {
        Debug.v(position);

        // Hide indicator progress bar.
        categoryItemHolder.progressBar.setVisibility(View.GONE);

        // Set text of status.
        Spanned statusText = Utils.getStatusText(mContext,
                mNameSingular,
                mNamePlural,
                categoryInfo.unansweredPurchased,
                categoryInfo.unansweredTotal);
        categoryItemHolder.categoryStatus.setText(statusText);
    }

    /**
     * Fills a question row's status text and meter for the active filter. The status compares
     * purchased to total counts for the filtered group. The meter only receives counts belonging
     * to that group; the others stay zero, while its maximum always covers every card.
     */
    private void setupAsQuestions(@NonNull CategoryItemHolder categoryItemHolder,
                                  @NonNull CategoryInfo categoryInfo,
                                  int position) {
        FilterState.State state = mFilterState.state;
        Debug.v("state: %s, position: %d, categoryInfo: %s",
                state,
                position,
                categoryInfo);

        // Get values depending on the selected filter.
        int filteredTotal = categoryInfo.unansweredTotal;
        // Without a matching filter case these unanswered values are used, so ALL reports
        // unanswered items in the status text.
        int filteredAvailable = categoryInfo.unansweredPurchased;

        int newDeferredRedCounts = 0;
        int newDeferredYellowCounts = 0;
        int newDeferredGreenCounts = 0;
        int newQuizCorrectCounts = 0;
        int newQuizIncorrectCounts = 0;

        // Only the counts for the selected group are filled; in CORRECT, for example, the
        // incorrect and colour counts stay zero, so the meter shows just the correct part.
        switch (mFilterState.state) {
            case ALL: {
                newDeferredRedCounts = categoryInfo.red;
                newDeferredYellowCounts = categoryInfo.yellow;
                newDeferredGreenCounts = categoryInfo.green;
                newQuizCorrectCounts = categoryInfo.correct;
                newQuizIncorrectCounts = categoryInfo.incorrect;
                break;
            }

            case CORRECT: {
                filteredTotal = categoryInfo.correct;
                filteredAvailable = categoryInfo.correctPurchased;
                newQuizCorrectCounts = categoryInfo.correct;
                break;
            }

            case INCORRECT: {
                filteredTotal = categoryInfo.incorrect;
                filteredAvailable = categoryInfo.incorrectPurchased;
                newQuizIncorrectCounts = categoryInfo.incorrect;
                break;
            }

            case GREEN: {
                filteredTotal = categoryInfo.green;
                filteredAvailable = categoryInfo.greenPurchased;
                newDeferredGreenCounts = categoryInfo.green;
                break;
            }

            case YELLOW: {
                filteredTotal = categoryInfo.yellow;
                filteredAvailable = categoryInfo.yellowPurchased;
                newDeferredYellowCounts = categoryInfo.yellow;
                break;
            }

            case RED: {
                filteredTotal = categoryInfo.red;
                filteredAvailable = categoryInfo.redPurchased;
                newDeferredRedCounts = categoryInfo.red;
                break;
            }

            // SAVED is the one filtered state that fills every meter count, using only the saved
            // cards' statuses.
            case SAVED: {
                filteredTotal = categoryInfo.saved;
                filteredAvailable = categoryInfo.savedPurchased;
                newDeferredRedCounts = categoryInfo.savedRed;
                newDeferredYellowCounts = categoryInfo.savedYellow;
                newDeferredGreenCounts = categoryInfo.savedGreen;
                newQuizCorrectCounts = categoryInfo.savedCorrect;
                newQuizIncorrectCounts = categoryInfo.savedIncorrect;
                break;
            }
        }

        // Set status text.
        Spanned statusText = Utils.getStatusText(mContext,
                mNameSingular,
                mNamePlural,
                filteredAvailable,
                filteredTotal);
        categoryItemHolder.categoryStatus.setText(statusText);

        // Update every selection.
        int max;
        int value1;
        int value2;
        int value3;

        // Example for simple filters: unanswered 10, incorrect 3, correct 5 under ALL gives max 18
        // with parts 3, 0 and 5; under CORRECT the parts become 0, 0 and 5 and the max stays 18.
        if (mShowSimpleFilters) {
            max = categoryInfo.unansweredTotal + categoryInfo.incorrect + categoryInfo.correct;
            value1 = newQuizIncorrectCounts;
            value2 = 0;
            value3 = newQuizCorrectCounts;

        } else {
            // The colour maximum adds unanswered, red, yellow and green; correct and incorrect
            // counts are left out here.
            max = categoryInfo.unansweredTotal + categoryInfo.red + categoryInfo.yellow + categoryInfo.green;
            value1 = newDeferredRedCounts;
            value2 = newDeferredYellowCounts;
            value3 = newDeferredGreenCounts;
        }

        // The position passed is the one already adjusted for the header, so stored counts line up
        // with list indexes.
        fillBar(categoryItemHolder.progressBar, position, max, value1, value2, value3);
    }

    /**
     * Quiz rows hide the meter. A row for one quiz with no subcategories shows that quiz's own
     * status; any other row shows free quizzes against all quizzes.
     */
    private void setupAsQuiz(@NonNull CategoryItemHolder categoryItemHolder,
                             @NonNull CategoryInfo categoryInfo,
                             int position) {
        Debug.v("position: %d, info: %s", position, categoryInfo);

        // Hide indicator progress bar.
        categoryItemHolder.progressBar.setVisibility(View.GONE);

        int totalQuizzes = categoryInfo.quizTotal;
        int availableFreeQuizzes = categoryInfo.quizFreeTotal;
        Debug.v("total: %d, available: %d", totalQuizzes, availableFreeQuizzes);

        // A single quiz without subcategories shows its own quiz status.
        if (totalQuizzes == 1 && categoryInfo.subcategoryInfos.size() == 0) {
            // State id and number for the single quiz are passed as-is to QuizUtils, which turns
            // them into text.
            int status = categoryInfo.category_state_status_id;
            int number = categoryInfo.category_state_number;
            int unansweredCounts = categoryInfo.unansweredTotal;
            int redCounts = categoryInfo.red;
            int yellowCounts = categoryInfo.yellow;
            int greenCounts = categoryInfo.green;
            // The card total adds unanswered and the three colour counts; correct answers go in as
            // a separate count.
            int totalCounts = unansweredCounts + redCounts + yellowCounts + greenCounts;
            int quizCorrectCounts = categoryInfo.correct;
            String statusText = QuizUtils.getQuizStatusText(mContext,
                    status,
                    number,
                    totalCounts,
                    quizCorrectCounts,
                    categoryInfo.time);
            categoryItemHolder.categoryStatus.setText(statusText);
        } else {
            // Set status text.
            Spanned statusText = Utils.getStatusText(mContext,
                    mNameSingular,
                    mNamePlural,
                    availableFreeQuizzes,
                    totalQuizzes);
            categoryItemHolder.categoryStatus.setText(statusText);
        }
    }

    /**
     * Shows the lock only for categories not yet purchased. A listener is attached only in that
     * branch, so a recycled holder may keep an old listener while its lock is hidden.
     */
    private void setupCategoryLock(@NonNull CategoryItemHolder categoryItemHolder,
                                   @NonNull final CategoryInfo categoryInfo) {
        if (categoryInfo.isPurchased()) {
            // Lock is not needed.
            categoryItemHolder.lock.setVisibility(View.GONE);
        } else {
            // Lock is needed.
            categoryItemHolder.lock.setVisibility(View.VISIBLE);

            // Set the lock listener.
            categoryItemHolder.lock.setOnClickListener(view -> {
                // Show the upgrade screen.
                FragmentFactory.showUpgradeScreen(mContext,
                        categoryInfo,
                        mContext.getString(R.string.property_upgrade_screen_source_locked_category),
                        String.valueOf(categoryInfo.getId()));
            });
        }
    }

    /**
     * Picks singular and plural unit words for status text. The category type's names are used
     * when both are non-empty; otherwise, or when no type is found, names are chosen from the
     * destination, with "item"/"items" as the last resort.
     */
    private void setupNames(@NonNull Context context,
                            int categoryTypeId) {
        Debug.v();

        // Load CategoryType.
        CategoryTypeAsset categoryTypeAsset = AssetHelper.loadCategoryType(context.getContentResolver(),
                categoryTypeId);

        // A missing category type leaves both fields null, which the emptiness check below treats
        // as needing the fallback.
        if (categoryTypeAsset != null) {
            // Set names. Note fallback names set below.
            mNameSingular = categoryTypeAsset.getDisplayNameSingular();
            mNamePlural = categoryTypeAsset.getDisplayNamePlural();
        }

        // If either name is empty both are replaced, so a singular and plural from different
        // sources never get mixed.
        if (TextUtils.isEmpty(mNameSingular) || TextUtils.isEmpty(mNamePlural)) {
            // Fallback based on navigationDestination.
            String destination = mNavigationItemAsset.getNavigationDestination();

            if (NavigationDestination.isQuiz(destination)
                    || NavigationDestination.isUserQuiz(destination)) {
                // Quiz names.
                mNameSingular = mContext.getString(R.string.quiz);
                mNamePlural = mContext.getString(R.string.quizzes);
            } else if (NavigationDestination.isFlashcard(destination)
                    || NavigationDestination.isTerminology(destination)) {
                // Flashcard names.
                mNameSingular = mContext.getString(R.string.question);
                mNamePlural = mContext.getString(R.string.questions);
            } else if (NavigationDestination.isLearningModule(destination)) {
                mNameSingular = mContext.getString(R.string.learning_module);
                mNamePlural = mContext.getString(R.string.learning_modules);
            } else {
                mNameSingular = mContext.getString(R.string.item);
                mNamePlural = mContext.getString(R.string.items);
            }
        }

        Debug.v("CategoryType NameSingular: %s, NamePlural: %s", mNameSingular, mNamePlural);
    }

    /**
     * Chooses the status and meter setup from the destination, then always sets the lock, whatever
     * branch ran.
     */
    private void setupView(@NonNull CategoryItemHolder categoryItemHolder,
                           @NonNull CategoryInfo categoryInfo,
                           int position) {
        Debug.v();

        // Set status text.
        String navigationDestination = mNavigationItemAsset.getNavigationDestination();

        if (NavigationDestination.isFlashcard(navigationDestination)
                || NavigationDestination.isTerminology(navigationDestination)) {
            // Setup for questions.
            setupAsQuestions(categoryItemHolder, categoryInfo, position);

        } else if (NavigationDestination.isQuiz(navigationDestination)
                || NavigationDestination.isUserQuiz(navigationDestination)) {
            // Setup for quizzes.
            setupAsQuiz(categoryItemHolder, categoryInfo, position);

        } else {
            // Default setup.
            setupAsDefault(categoryItemHolder, categoryInfo, position);
        }

        // Set lock.
        setupCategoryLock(categoryItemHolder, categoryInfo);
    }

    /**
     * Opens the attachments screen for every given category; the tapped category's name becomes
     * the screen title and each category's id is passed in list order as an extra int.
     */
    private void startAttachments(@NonNull ArrayList<CategoryAsset> categoryAssets,
                                  @NonNull CategoryInfo categoryInfo) {
        Debug.v();

        // Create a new NavigationItemAsset for the attachments.
        NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
        navigationItemAsset.setName(categoryInfo.getName());
        // The literal destination string decides which screen FragmentFactory opens, so it must
        // match the name it expects.
        navigationItemAsset.setNavigationDestination("attachments");

        // Set the ids of all the selected categories.
        int count = categoryAssets.size();
        int[] categoryIds = new int[count];
        for (int i = 0; i < count; i++) {
            CategoryAsset categoryAsset = categoryAssets.get(i);
            categoryIds[i] = categoryAsset.getId();
        }
        // With an empty list the array has length zero, and the screen opens with no categories.
        navigationItemAsset.setExtraInts(categoryIds);

        // Set the fragment.
        FragmentFactory.setFragment(((Activity) mContext),
                navigationItemAsset);
    }

    /**
     * Loads the filtered cards for the selected categories, shuffles them, and opens the viewer
     * with starting counts for its progress meter. If the filter leaves no cards, a snackbar tells
     * the user which answer kinds to select instead.
     */
    private void startFlashcards(@NonNull ArrayList<CategoryAsset> categoryAssets,
                                 @NonNull CategoryInfo categoryInfo) {
        // The state is read once for logging, while the switch reads mFilterState.state again;
        // both see the same value unless it changes in between.
        FilterState.State state = mFilterState.state;
        Debug.v("filter: %s, categories: %s, categoryInfo: %s",
                state,
                categoryAssets.size(),
                categoryInfo);

        // If there are no categories selected, stop.
        if (categoryAssets.size() == 0) {
            Debug.v("No categories selected");
            return;
        }

        // Load flashcard assets.
        boolean allowDuplicates = false;
        ArrayList<FlashcardAsset> flashcardAssets = new ArrayList<>();

        // Set counts.
        int flashcardStatusId = FlashcardStatus.getInstance(mContext).unanswered;
        // unanswered is the default status id; only GREEN, YELLOW and RED replace it.
        int newCountsCorrect = 0;
        int newCountsIncorrect = 0;
        int newCountsGreen = 0;
        int newCountsYellow = 0;
        int newCountsRed = 0;
        // Boxed so it can stay null for every filter except CORRECT (true) and INCORRECT (false).
        Boolean correctState = null;

        switch (mFilterState.state) {
            case ALL: {
                newCountsCorrect = categoryInfo.correct;
                newCountsIncorrect = categoryInfo.incorrect;
                newCountsGreen = categoryInfo.green;
                newCountsYellow = categoryInfo.yellow;
                newCountsRed = categoryInfo.red;
                // Only ALL turns on allowDuplicates, matching the true flag that loadFlashcards
                // passes for the ALL query.
                allowDuplicates = true;
                break;
            }

            case CORRECT: {
                correctState = true;
                newCountsCorrect = categoryInfo.correct;
                break;
            }

            case INCORRECT: {
                correctState = false;
                newCountsIncorrect = categoryInfo.incorrect;
                break;
            }

            case GREEN: {
                flashcardStatusId = FlashcardStatus.getInstance(mContext).green;
                newCountsGreen = categoryInfo.green;
                break;
            }

            case YELLOW: {
                flashcardStatusId = FlashcardStatus.getInstance(mContext).yellow;
                newCountsYellow = categoryInfo.yellow;
                break;
            }

            case RED: {
                flashcardStatusId = FlashcardStatus.getInstance(mContext).red;
                newCountsRed = categoryInfo.red;
                break;
            }

            case SAVED: {
                newCountsCorrect = categoryInfo.savedCorrect;
                newCountsIncorrect = categoryInfo.savedIncorrect;
                newCountsGreen = categoryInfo.savedGreen;
                newCountsYellow = categoryInfo.savedYellow;
                newCountsRed = categoryInfo.savedRed;
                break;
            }
        }

        // Called after the switch but independent of it: loadFlashcards reads mFilterState itself
        // to choose its query.
        loadFlashcards(categoryAssets, flashcardAssets);

        // Did we get some cards to start?
        if (flashcardAssets.size() > 0) {
            // Yes, start viewing screen.
            Debug.v("incorrect: %d, correct: %d",
                    newCountsIncorrect,
                    newCountsCorrect);

            // Rearrange flashcards.
            flashcardAssets = Utils.randomizeFlashcards(mContext, flashcardAssets);
            // The count is taken after randomizing, since that returns a new list that becomes the
            // one handed to the viewer.
            int numberOfFlashcards = flashcardAssets.size();

            // The counts come from the tapped CategoryInfo alone, and for ALL and SAVED all five
            // are passed, for other filters one.
            ProgressMeterData data = new ProgressMeterData(mContext,
                    numberOfFlashcards,
                    newCountsIncorrect,
                    newCountsCorrect,
                    newCountsGreen,
                    newCountsYellow,
                    newCountsRed,
                    allowDuplicates,
                    flashcardStatusId,
                    correctState);
            Debug.v("cards: %d, progressMeterData: %s",
                    numberOfFlashcards,
                    data);

            Debug.v("Starting viewpager");
            FragmentFactory.setFragment(((Activity) mContext),
                    mNavigationItemAsset,
                    flashcardAssets,
                    data);
        } else {
            // No, inform user.
            CoordinatorLayout coordinatorLayout = ((BaseActivity) mContext).getCoordinatorLayout();
            // Without a coordinator layout no message is shown and the tap has no visible effect.
            if (coordinatorLayout != null) {
                Snackbar.make(coordinatorLayout,
                        mContext.getString(mShowSimpleFilters ?
                                R.string.must_select_category_correct_incorrect :
                                R.string.must_select_category_know_somewhatknow_dontknow),
                        Snackbar.LENGTH_LONG).show();
            }
        }
    }

    /**
     * A single category with exactly one learning module opens that module directly; any other
     * case, including a single category with zero or several modules, opens the module list for
     * all given category ids.
     */
    private void startLearningModules(@NonNull ArrayList<CategoryAsset> categoryAssets) {
        Debug.v();

        // Whether to start single module or list of modules.
        NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
        int numberOfCategories = categoryAssets.size();
        // The 0 passed to loadLearningModuleAssets is forwarded as-is, with the one category id.
        if (numberOfCategories == 1) {
            // Check if there's only one module.
            ContentResolver contentResolver = mContext.getContentResolver();
            int[] categoryIds = new int[]{categoryAssets.get(0).getId()};
            ArrayList<LearningModuleAsset> learningModuleAssets =
                    AssetHelper.loadLearningModuleAssets(contentResolver,
                            0,
                            categoryIds);

            // The return is needed; without it the module list would also be opened over the
            // single module.
            if (learningModuleAssets.size() == 1) {
                // Start just the one.
                navigationItemAsset.setNavigationDestination("learning_module");
                navigationItemAsset.setResourceId(learningModuleAssets.get(0).getId());

                // Set the fragment.
                FragmentFactory.setFragment(((Activity) mContext),
                        navigationItemAsset);
                return;
            }
        }

        // Set the ids of all the selected categories.
        numberOfCategories = categoryAssets.size();
        // The count is recomputed, but it has the same value as before since the list is
        // unchanged.
        int[] categoryIds = new int[numberOfCategories];
        for (int i = 0; i < numberOfCategories; i++) {
            CategoryAsset categoryAsset = categoryAssets.get(i);
            categoryIds[i] = categoryAsset.getId();
        }

        navigationItemAsset.setNavigationDestination("learning_modules");
        navigationItemAsset.setExtraInts(categoryIds);

        // Set the fragment.
        FragmentFactory.setFragment(((Activity) mContext),
                navigationItemAsset);
    }

    /**
     * Starts a quiz only when exactly one category is given, passing its name and id to
     * QuizUtils.checkForQuizStart. Zero or several categories do nothing here.
     */
    private void startQuiz(@NonNull ArrayList<CategoryAsset> categoryAssets) {
        Debug.v();

        // The new item copies the current destination, so quiz and user-quiz stay distinct.
        if (categoryAssets.size() == 1) {
            CategoryAsset categoryAsset = categoryAssets.get(0);

            NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
            navigationItemAsset.setNavigationDestination(mNavigationItemAsset.getNavigationDestination());
            navigationItemAsset.setName(categoryAsset.getName());
            navigationItemAsset.setResourceId(categoryAsset.getId());

            QuizUtils.checkForQuizStart(mContext,
                    navigationItemAsset,
                    categoryAsset.getId());
        }
    }

    /**
     * Opens a nested categories list for a category with subcategories, copying the current
     * navigation item and storing the category id as its extra int.
     */
    private void startSubcategoryInstance(@NonNull CategoryInfo categoryInfo) {
        Debug.v();
        String destination = mNavigationItemAsset.getNavigationDestination();
        Debug.v(destination);

        // Create a new NAV data item and CategoriesFragment to view subcategories
        NavigationItemAsset navigationItemAssetSub =
                new NavigationItemAsset(mNavigationItemAsset);
        // The copy keeps the destination and resource id, so the nested list renders the same
        // content type.
        navigationItemAssetSub.setExtraInt(categoryInfo.getId());
        navigationItemAssetSub.setName(categoryInfo.getName());

        CategoriesFragment categoriesFragment = null;

        // Question and quiz destinations open the header variant, which shares the current
        // FilterState; attachments and learning modules open the plain fragment, with the final
        // flag true only for learning modules.
        if (NavigationDestination.isFlashcard(destination)
                || NavigationDestination.isTerminology(destination)
                || NavigationDestination.isQuiz(destination)
                || NavigationDestination.isUserQuiz(destination)) {
            // Start on a header.
            categoriesFragment = CategoriesHeaderFragment.newInstance(navigationItemAssetSub,
                    mFilterState,
                    categoryInfo.getName(),
                    false);

        } else if (NavigationDestination.isAttachment(destination)) {
            // Start normally.
            categoriesFragment = CategoriesFragment.newInstance(navigationItemAssetSub,
                    categoryInfo.getName(),
                    false);

        } else if (NavigationDestination.isLearningModule(destination)) {
            // Start normally.
            categoriesFragment = CategoriesFragment.newInstance(navigationItemAssetSub,
                    categoryInfo.getName(),
                    true);
        }

        // Commit it to start the new categories.
        FragmentFactory.commitFragment(mFragmentManager,
                categoriesFragment);
    }

    /**
     * Logs a view event for flashcard or terminology destinations only; for others resId stays 0
     * and nothing is sent.
     */
    private void trackViewedCategoryEvent(@NonNull CategoryInfo categoryInfo) {
        String destination = mNavigationItemAsset.getNavigationDestination();
        int resId = 0;

        if (NavigationDestination.isFlashcard(destination)) {
            resId = R.string.event_viewed_question_category;
        } else if (NavigationDestination.isTerminology(destination)) {
            resId = R.string.event_viewed_terminology_category;
        }

        // Resource ids from R are positive, so this check works as a "destination matched" flag.
        if (resId > 0) {
            HashMap<String, String> properties = new HashMap<>();
            properties.put(mContext.getString(R.string.property_category_id),
                    String.valueOf(categoryInfo.getId()));
            properties.put(mContext.getString(R.string.property_category_name),
                    String.valueOf(categoryInfo.getName()));

            Analytics.getInstance().trackEvent(resId, properties);
        }
    }

    /**
     * Holds one tappable category row. Views are looked up once in the constructor, while bind
     * reloads the data and listener each time the holder is reused.
     */
    private class CategoryItemHolder extends RecyclerView.ViewHolder implements ViewHolderBinder {

        TextView categoryTitle;
        TextView categoryStatus;
        ImageView lock;
        ProgressMeter progressBar;

        CategoryItemHolder(View itemView) {
            super(itemView);

            categoryTitle = (TextView) itemView.findViewById(R.id.category);
            categoryStatus = (TextView) itemView.findViewById(R.id.status);
            lock = (ImageView) itemView.findViewById(R.id.btn_lock);
            progressBar = (ProgressMeter) itemView.findViewById(R.id.bar);
        }

        /**
         * bind finds its CategoryInfo via getAdapterPosition minus the header offset, not via the
         * position passed to onBindViewHolder. The click listener is replaced at each bind so a
         * reused holder never acts on a stale category.
         */
        @Override
        public void bind() {
            // Adjust position.
            int position = getAdapterPosition() - (hasHeader() ? 1 : 0);

            // Get CategoryInfo.
            CategoryInfo categoryInfo = mCategoryInfoHolder.categoryInfoList.get(position);

            // Set listener.
            itemView.setOnClickListener(view -> onClick(categoryInfo));

            // Set name.
            String name = "";
            // A ParentCategoryInfo stands for the parent as a whole, so its title gets the
            // localized "All" word and a space, giving e.g. "All Anatomy".
            if (categoryInfo instanceof ParentCategoryInfo) {
                // Parent entry is shown as "All ...".
                name = mContext.getString(R.string.all) + " ";
            }
            name += categoryInfo.getName();
            Debug.v("title: %s", name);

            // Set the text, progress bar, and lock.
            CategoriesItemAdapter.this.setupView(this, categoryInfo, position);

            // The row, title and lock get content descriptions so accessibility services read the
            // same title shown on screen.
            itemView.setContentDescription(name);
            categoryTitle.setText(name);
            categoryTitle.setContentDescription(name);

            // A lock's description is set only when a purchase order exists; otherwise it keeps
            // whatever a reused holder last set.
            if (categoryInfo.getPurchaseOrder() != null) {
                lock.setContentDescription(categoryInfo.getPurchaseOrder().getName());
            }
        }

        /**
         * Branch order matters: a ParentCategoryInfo never drills down, even with subcategories,
         * and starts its own content when purchased. A normal category with children drills down
         * whether purchased or not. A locked leaf or parent opens the upgrade screen.
         */
        private void onClick(@NonNull CategoryInfo categoryInfo) {
            Debug.v();
            // Determine what tier of the category hierarchy has been clicked and take appropriate action

            if (!(categoryInfo instanceof ParentCategoryInfo)
                    && categoryInfo.subcategoryInfos.size() != 0) {
                // The item clicked has children
                //    (subcategories exist, start subcategory instance to drill down)
                startSubcategoryInstance(categoryInfo);
            } else if (categoryInfo.isPurchased()) {
                // The item clicked is the parent entry or a leaf (has no children)
                // Fire up the appropriate view pager fragment with content for this category
                startContent(getCategoriesToStart(categoryInfo), categoryInfo);
            } else {
                // This category needs to be unlocked. Display the upgrade screen.
                FragmentFactory.showUpgradeScreen(mContext,
                        categoryInfo,
                        mContext.getString(R.string.property_upgrade_screen_source_locked_category),
                        String.valueOf(categoryInfo.getId()));
            }

            // Logged after any branch, including the upgrade screen, so locked taps are counted
            // too.
            trackViewedCategoryEvent(categoryInfo);
        }
    }

    /**
     * Holds a non-tappable heading row showing a CategoriesSection title.
     */
    private class CategorySectionHolder extends RecyclerView.ViewHolder implements ViewHolderBinder {

        TextView sectionName;

        CategorySectionHolder(View itemView) {
            super(itemView);

            // Disabling the root view marks the heading as non-interactive.
            itemView.setEnabled(false);

            sectionName = (TextView) itemView.findViewById(R.id.section);
        }

        /**
         * The cast is valid because getItemViewType maps only CategoriesSection entries to this
         * holder.
         */
        @Override
        public void bind() {
            // Adjust position.
            int position = getAdapterPosition() - (hasHeader() ? 1 : 0);

            // Get CategoriesSection.
            CategoriesSection section = (CategoriesSection) mCategoryInfoHolder.categoryInfoList.get(position);

            // Set section.
            String title = section.title;
            itemView.setContentDescription(title);
            sectionName.setText(title);
            sectionName.setContentDescription(title);
        }
    }
}
