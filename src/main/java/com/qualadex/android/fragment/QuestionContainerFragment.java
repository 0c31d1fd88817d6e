package com.qualadex.android.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.content.Loader;
import androidx.preference.PreferenceManager;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.ChecklistHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.StudyGoalHelper;
import com.qualadex.android.Utils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.dialog.TipsDialog;
import com.qualadex.android.model.AnswerAsset;
import com.qualadex.android.model.App;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

/**
 * Container for one question card in the pager; swaps front and back child fragments into
 * R.id.container and records analytics for each answer.
 */
public class QuestionContainerFragment extends FlashcardContainerFragment {

    // Shared preference key for the long-pressed selection tip.
    @NonNull
    public static final String SHARED_PREF_LONG_PRESS_TIP = "shared_pref_long_press_tip";

    /**
     * Counts an answered question for today's date unless the navigation item marks the onboarding
     * flow; the onboarding flag defaults to false when absent, so answers are counted. A counted
     * answer may reach the daily goal and ticks the checklist item for the user's answers of all
     * days.
     */
    private void bumpQuestionsAnsweredCount()
    {
        if (!mNavigationItemAsset.getExtraBundle().getBoolean("key_onboarding_flow"))
        {
            AssetHelper.incrementQuestionsAnsweredCountState(mContext.getContentResolver(), Calendar.getInstance());
            StudyGoalHelper.checkStudyGoalCompletedForToday(mContext);
            int answered = 0;
            for (int count : AssetHelper.loadQuestionsAnsweredCounts(mContext.getContentResolver(), null).values())
            {
                answered += count;
            }
            ChecklistHelper.completedChecklistAction(mContext, "Answer Practice Questions", answered);
        }
    }

    /**
     * The back side is shown after a flip, on quiz review, and on the discussion destination, so a
     * recreated view keeps the answer side visible there.
     */
    private boolean isBackSide() {
        String destination = mNavigationItemAsset.getNavigationDestination();
        boolean backSide = (mFlipped || NavigationDestination.isQuizReview(destination) || "internal_discussion_flashcard".equals(destination));

        Debug.v("isBackSide: %b", backSide);

        return backSide;
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param position the current list position
     * @param navigationItemAsset the navigation asset item
     * @param flashcardAsset the flashcard asset
     * @param bHasPrevious true if the pager has previous assets
     * @param bHasNext true if the pager has next assets
     * @return A new instance of fragment QuestionContainerFragment.
     */
    public static QuestionContainerFragment newInstance(int position, NavigationItemAsset navigationItemAsset, FlashcardAsset flashcardAsset, boolean bHasPrevious, boolean bHasNext) {
        Debug.v("index: %d, navigationDestination: %s, hasNavPrevious: %b, hasNavNext: %b, flashcardAsset: %s",
                position,
                navigationItemAsset.getNavigationDestination(),
                bHasPrevious,
                bHasNext,
                flashcardAsset
        );

        QuestionContainerFragment questionContainerFragment = new QuestionContainerFragment();
        Bundle args = new Bundle();

        args.putParcelable("key_id", flashcardAsset);
        args.putParcelable("key_navigation_item_asset", navigationItemAsset);
        args.putBoolean("key_nav_previous", bHasPrevious);
        args.putBoolean("key_nav_next", bHasNext);
        args.putInt("key_index", position);

        questionContainerFragment.setArguments(args);

        return questionContainerFragment;
    }


    /**
     * Reorder answers according to the flashcard state: ordered_answer_ids
     */
    private void restoreOrderedResponseState()
    {
        Debug.v();

        if (((FlashcardAsset)mAsset).getFlashcardState() != null)
        {
            ArrayList<AnswerAsset> answerAssets = ((FlashcardAsset)mAsset).getAnswers();
            int[] orderedAnswerIds =
                    ((FlashcardAsset)mAsset).getFlashcardState().getRawAnswerDataAsOrderedResponseEntry().getOrderedAnswerIds();

            // Works as a selection sort: position i gets the answer whose id is the i-th stored
            // id. Ids with no matching answer leave position i unchanged. Duplicate ids can pull
            // an already placed answer out again. Note that j starts at 0, so an answer already
            // placed before i can be swapped back out.
            for (int i = 0; i < orderedAnswerIds.length; i++)
            {
                int flashcardStateAnswerId = orderedAnswerIds[i];
                for (int j = 0; j < answerAssets.size(); j++)
                {
                    AnswerAsset answerAsset = answerAssets.get(j);
                    if (answerAsset.getId() == flashcardStateAnswerId)
                    {
                        // Swapping keeps the list the same size and holds every answer exactly
                        // once, even when the stored ids don't match the answers.
                        Collections.swap(answerAssets, i, j);
                        break;
                    }
                }
            }
        }
    }

    /**
     * A flashcard has been answered/reviewed.
     * Construct an analytics event and add it to the list.
     */
    private void sendAnalytics() {
        Debug.v();

        NavigationItemAsset navigationItem = mNavigationItemAsset;

        // Records the correct and chosen properties in the JSON array format.
        StringBuilder correctString = new StringBuilder("[");
        // The id lists carry numeric ids without quotes, while the text lists quote each raw
        // content value.
        StringBuilder correctIds = new StringBuilder("[");
        StringBuilder chosenString = new StringBuilder("[");
        StringBuilder chosenIds = new StringBuilder("[");

        // Process the MatrixGrid question differently from the other questions because there
        // are several Boolean states for each answer depending on the number of columns.
        switch (((FlashcardAsset) mAsset).getQuestionType()) {
            // These types collect every correct and every selected answer. The ", " separator is
            // added only after the first entry, which the length check against the opening "["
            // detects.
            case "Multiple Choice":
            case "Single Correct SATA":
            case "Fractional Numeric Entry":
            case "Numeric Entry":
            case "Blank Text Completion":
                for (AnswerAsset answer : ((FlashcardAsset) mAsset).getAnswers()) {
                    if (answer.getCorrect()) {

                        if (correctString.length() > 1) {
                            correctString.append(", ");
                            correctIds.append(", ");
                        }

                        correctString.append("\"");
                        correctString.append(answer.getRawContent());
                        correctString.append("\"");
                        correctIds.append(answer.getId());
                    }

                    if (answer.isSelected()) {

                        if (chosenString.length() > 1) {
                            chosenString.append(", ");
                            chosenIds.append(", ");
                        }

                        chosenString.append("\"");
                        chosenString.append(answer.getRawContent());
                        chosenString.append("\"");
                        chosenIds.append(answer.getId());
                    }
                }
                break;
            // Each row is written as "label: col, col". The correct and chosen strings are
            // appended in step, so a single length check places the separator in both.
            case "Matrix Grid":
                for (AnswerAsset answer : ((FlashcardAsset) mAsset).getAnswers()) {
                    if (correctString.length() > 1) {
                        correctString.append(", ");
                        chosenString.append(", ");
                    }

                    // Add the answer row label
                    correctString.append("\"");
                    correctString.append(answer.getRawContent());
                    correctString.append(": ");

                    chosenString.append("\"");
                    chosenString.append(answer.getRawContent());
                    chosenString.append(": ");

                    ArrayList<Boolean> answerColsCorrect = answer.getMatrixGridCorrect();
                    ArrayList<Boolean> answerColsSelected = answer.getMatrixGridSelected();

                    // When either column list is null, the row keeps its open quote and trailing
                    // ": " and is never closed with a quote.
                    if (answerColsCorrect != null && answerColsSelected != null) {
                        for (int i = 0; i < answerColsCorrect.size(); i++) {
                            if (answerColsCorrect.get(i)) {
                                // The column headers are offset by one: index 0 belongs to the
                                // row-label column, so answer column i maps to header i + 1.
                                correctString.append(((FlashcardAsset) mAsset).getMatrixGridColumnHeaders().get(i + 1));
                                correctString.append(", ");
                            }

                            if (answerColsSelected.get(i)) {
                                chosenString.append(((FlashcardAsset) mAsset).getMatrixGridColumnHeaders().get(i + 1));
                                chosenString.append(", ");
                            }
                        }

                        // Trim the last ", " from the columns list and terminate the JSON property.
                        correctString.replace(correctString.length() - 2, correctString.length(), "\"");
                        chosenString.replace(chosenString.length() - 2, chosenString.length(), "\"");
                    }
                }
                break;
        }

        correctString.append("]");
        correctIds.append("]");
        chosenString.append("]");
        chosenIds.append("]");

        // Overwrite chosenString with fill_in_the_blank answer
        switch (((FlashcardAsset) mAsset).getQuestionType()) {
            // For numeric entry, the raw typed answer replaces the chosen list built above,
            // because the entered value is not one of the answer options.
            case "Fractional Numeric Entry":
            case "Numeric Entry":
                chosenString = new StringBuilder("[");
                chosenString.append(((FlashcardAsset) mAsset).getFlashcardState().getRawAnswerData());
                chosenString.append("]");
        }

        addAnalyticsProperty(R.string.property_correct_answers, correctString.toString());
        addAnalyticsProperty(R.string.property_chosen_answers, chosenString.toString());
        addAnalyticsProperty(R.string.property_correct_answer_id, correctIds.toString());
        addAnalyticsProperty(R.string.property_chosen_answer_ids, chosenIds.toString());
        addAnalyticsProperty(
                R.string.property_answer_was,
                (Utils.isAnsweredCorrectly(mContext, (FlashcardAsset) mAsset)) ? getString(R.string.correct) : getString(R.string.incorrect));

        // Add the id of the highest purchase order the user currently owns.
        BaseAsset validSubscription = AssetHelper.loadPurchaseOrderHighestOwned(mContext.getContentResolver(), null, App.getInstance(mContext).getPurchaseOrderTypeName());
        if (validSubscription != null) {
            addAnalyticsProperty(R.string.property_subscription_purchase_order, String.valueOf(validSubscription.getId()));
        }

        // Add a profile property that counts the number of practice questions answered.
        Analytics.getInstance().incrementProfileProperty(R.string.property_answered_practice_questions, 1L);

        // Add the custom dimension for the number of practice questions answered.
        Analytics.getInstance().incrementCustomDimension(10);

        // Quiz destinations report a different event than practice questions, with the same
        // properties attached.
        Analytics.getInstance().trackEvent(NavigationDestination.isQuiz(navigationItem.getNavigationDestination()) ? R.string.event_answered_quiz_question : R.string.event_answered_practice_question, mAnalyticsProperties);
    }

    /**
     * Flashcard destinations other than user quizzes reset the state of the flashcard.
     */
    static boolean shouldResetState(@NonNull NavigationItemAsset navigationItem) {
        Debug.v();
        String destination = navigationItem.getNavigationDestination();
        Debug.v("destination: %s", destination);
        // For example, a plain flashcard destination returns true, while a user quiz returns false
        // so its progress is kept.
        boolean resetState = (NavigationDestination.isFlashcard(destination) && !NavigationDestination.isUserQuiz(destination));
        Debug.v("resetState: %s", resetState);
        return resetState;
    }

    private void unflipFlashcard()
    {
        Debug.v();

        // Only cards that have a next page are unflipped. The last card stays on its back side.
        if (bHasNext)
        {
            // Committing fragment transactions while the activity is finishing is avoided. State
            // loss is allowed because the side can be rebuilt from mFlipped.
            if (mChildFragmentManager != null && !((Activity) mContext).isFinishing())
            {
                mFlipped = false;
                FlashcardFrontFragment fragment = FlashcardFrontFragment.newInstance((FlashcardAsset) mAsset, mCategoryAsset, mNavigationItemAsset, bHasPrevious, bHasNext);
                mChildFragmentManager.beginTransaction().replace(R.id.container, fragment).commitAllowingStateLoss();

                // custom action bar need to be refreshed after fragment replacing
                ((Activity) mContext).invalidateOptionsMenu();

                // Trigger the loader callbacks to reload the asset and category
                // before updateView() refreshes the content.
                mLoaderManager.restartLoader(LOADER_FLASHCARD, null, this);
                // The two loaders reload the asset and the category. Their results go to
                // onLoadFinished, which resets the state and refreshes the front.
                mLoaderManager.restartLoader(LOADER_CATEGORY, null, this);
            }
        }
    }

    /**
     * The analytics and the answered count run for every destination. The back-side swap happens
     * only for flashcard destinations.
     */
    public void flip() {
        Debug.v();

        mPagerNavigationCallbacks.flashcardFlip(mIndex, (FlashcardAsset) mAsset, mCategoryAsset);

        // Count the answered question unless the user is in the onboarding flow
        bumpQuestionsAnsweredCount();

        // record analytics event data
        sendAnalytics();

        String destination = mNavigationItemAsset.getNavigationDestination();

        // mFlipped is set before the replace so that isBackSide() picks the back if the view is
        // recreated.
        if (mChildFragmentManager != null && NavigationDestination.isFlashcard(destination)) {

            mFlipped = true;

            mChildFragmentManager
                    .beginTransaction()
                    .setCustomAnimations(
                            R.animator.card_flip_right_in,
                            R.animator.card_flip_right_out,
                            R.animator.card_flip_left_in,
                            R.animator.card_flip_left_out
                    )
                    .replace(
                            R.id.container,
                            FlashcardBackFragment.newInstance((FlashcardAsset)mAsset, mCategoryAsset, mNavigationItemAsset, mIndex, bHasPrevious, bHasNext)
                    )
                    .commitAllowingStateLoss();

            // custom action bar need to be refreshed after fragment replacing
            ((Activity) mContext).invalidateOptionsMenu();
        }
    }

    /**
     * Report the flashcard as reviewed and turn it back to its front side.
     *
     * @param categoryAsset the category asset
     */
    void unflipReviewedFlashcard(CategoryAsset categoryAsset)
    {
        Debug.v("flashcard asset: %s, categoryAsset: %s", mAsset, categoryAsset);

        mPagerNavigationCallbacks.flashcardReviewed(categoryAsset);
        unflipFlashcard();
    }

    /**
     * Tag the flashcard with the given status and turn it back to its front side.
     *
     * @param status the flashcard status
     */
    void unflipTaggedFlashcard(int status)
    {
        Debug.v("flashcard asset: %s, flashcard status: %d", mAsset, status);

        // Tag the flashcard with the given status.
        updateFlashcardStatus(status);
        mPagerNavigationCallbacks.flashcardColor(mIndex, status);

        Analytics.getInstance().trackEvent(R.string.event_tagged_practice_question, mAnalyticsProperties);

        unflipFlashcard();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        Debug.v(id);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Debug.v(savedInstanceState);

        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fragment_container, container, false);

        // Show whichever side of the card is currently expected.
        if (mChildFragmentManager != null) {
            // The child fragment is chosen again on every view creation, because the child manager
            // may no longer hold the earlier side.
            BaseFlashcardFragment fragment = (isBackSide()) ?
                    FlashcardBackFragment.newInstance((FlashcardAsset) mAsset, mCategoryAsset, mNavigationItemAsset, mIndex, bHasPrevious, bHasNext) :
                    FlashcardFrontFragment.newInstance((FlashcardAsset) mAsset, mCategoryAsset, mNavigationItemAsset, bHasPrevious, bHasNext);
            mChildFragmentManager.beginTransaction()
                    .replace(
                            R.id.container,
                            fragment
                    )
                    .commitAllowingStateLoss();
        }

        return mView;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onLoadFinished(Loader loader, Object data) {
        int id = loader.getId();

        Debug.v("loader: %d, data: %s", id, data);

        switch (id) {
            // Both loaders trigger updateView(), because they're both necessary
            // for initializing the FlashcardFragment.
            case LOADER_FLASHCARD:
                // Assigning inside the condition means a null result also clears mAsset, which
                // later checks on mAsset depend on.
                if ((mAsset = (BaseAsset) data) != null) {
                    updateView(LOADER_FLASHCARD);

                    addAnalyticsProperty(R.string.property_asset_type, mContext.getString(R.string.value_question));
                }
                break;
            case LOADER_CATEGORY:
                if ((mCategoryAsset = (CategoryAsset) data) != null) {
                    updateView(LOADER_CATEGORY);
                }
                break;
            default:
                super.onLoadFinished(loader, data);
                break;
        }

        // custom action bar need to be refreshed after fragment replacing
        ((Activity) mContext).invalidateOptionsMenu();
    }

    @Override
    public void onPause() {
        super.onPause();

        Debug.v();

        // Reset the state of the flashcard when the user leaves the page.
        if (!isCurrentIndex()) {
            updateView(LOADER_FLASHCARD);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        Debug.v();

        String destination = mNavigationItemAsset.getNavigationDestination();

        // Hide the flag button for all question types during a quiz.
        if (NavigationDestination.isQuiz(destination) || NavigationDestination.isUserQuiz(destination)) {
            menu.findItem(R.id.action_mark_importance).setVisible(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        Debug.v(mAsset);

        if (mHandler != null) {
            // Delay the display of the "long press to select" tip (if necessary).
            mHandler.postDelayed(mRunnableShowTip, 2000L);
        }
    }

    /**
     * The tip appears at most once per install. commit() is used instead of apply() so the flag is
     * written before the tip can be scheduled again.
     */
    @SuppressLint("ApplySharedPref")
    @Override
    protected void showTip() {
        Debug.v();

        if (isResumed() && mChildFragmentManager != null) {
            Fragment fragment = mChildFragmentManager.findFragmentById(R.id.container);

            // Only display this tip if the Ordered Response question is in the container, as
            // there is no need to show the "long press to move" tip elsewhere.
            if ((fragment instanceof FlashcardFrontFragment) && (mAsset != null && "Ordered Response".equals(((FlashcardAsset)mAsset).getQuestionType()))) {
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
                // The tip shows when the preference is missing, because it defaults to true.
                if (sharedPreferences.getBoolean(SHARED_PREF_LONG_PRESS_TIP, true)) {
                    TipsDialog tipsDialog = TipsDialog.newInstance(
                            R.drawable.ic_tips_hand_long_press,
                            R.string.tips_long_press_to_select
                    );

                    FragmentTransaction fragmentTransaction = mChildFragmentManager.beginTransaction();

                    fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                    fragmentTransaction.add(R.id.tip_container, tipsDialog).commitAllowingStateLoss();

                    // Save the shared preference right away with a commit after showing the tip
                    // so that it is not shown again.
                    sharedPreferences.edit().putBoolean(SHARED_PREF_LONG_PRESS_TIP, false).commit();

                    // Hide the tip after a small period of time has elapsed.
                    mHandler.postDelayed(mRunnableHideTip, 5_500L);
                }
            }
        }
    }

    /**
     * Hide the tip that had been displayed in the tip container.
     */
    @Override
    protected void hideTip() {
        // Instead of relying on whether or not the Fragment is in the foreground
        // to determine if it is necessary to hide the tip (i.e. isResumed()), we
        // just need to verify that the child FragmentManager is not null.
        if (mChildFragmentManager != null) {
            Fragment fragment = mChildFragmentManager.findFragmentById(R.id.tip_container);

            // Only attempt to hide the tip if it is an instance of TipDialog to avoid
            // prematurely or incorrectly removing page content that is in the container.
            if (fragment instanceof TipsDialog) {
                mChildFragmentManager.beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).remove(fragment).commitAllowingStateLoss();
            }
        }
    }

    @Override
    public void updateView(int id) {
        switch (id) {
            case LOADER_FLASHCARD:
                if (mAsset != null) {
                    // Force a reset for an unanswered quiz question. This must be done
                    // before updateView is called by the superclass.
                    boolean forceReset = (NavigationDestination.isQuiz(mNavigationItemAsset.getNavigationDestination()) || NavigationDestination.isUserQuiz(mNavigationItemAsset.getNavigationDestination())) && (((FlashcardAsset)mAsset).getFlashcardState() == null || ((FlashcardAsset)mAsset).getFlashcardState().getCorrect() == null);
                    Debug.v("forceReset: %b", forceReset);

                    if (forceReset || shouldResetState(mNavigationItemAsset)) {
                        resetFlashcard(mContext, (FlashcardAsset) mAsset, false);
                    }

                    addAnalyticsProperty(R.string.property_asset_id, String.valueOf(mAsset.getId()));
                    if (NavigationDestination.isLearningModule(mNavigationItemAsset.getNavigationDestination())) {
                        addAnalyticsProperty(R.string.property_parent_asset_type, "LearningModule");
                        addAnalyticsProperty(R.string.property_parent_asset_id, mNavigationItemAsset.getExtraSource());
                    }

                    // Reorder the answers for the Ordered Response question if necessary via the
                    // answer selection data persisted in the flashcard state.
                    if ("Ordered Response".equals(((FlashcardAsset)mAsset).getQuestionType())) {
                        // The reorder has to run after any reset and before the superclass draws
                        // the answers.
                        restoreOrderedResponseState();
                    }

                    super.updateView(LOADER_FLASHCARD);
                }
                break;
            case LOADER_CATEGORY:
                if (mCategoryAsset != null) {
                    addAnalyticsProperty(R.string.property_category_name, mCategoryAsset.getName());
                    addAnalyticsProperty(R.string.property_category_id, String.valueOf(mCategoryAsset.getId()));

                    updateActionBar();

                    super.updateView(LOADER_CATEGORY);
                }
                break;
        }
    }
}
