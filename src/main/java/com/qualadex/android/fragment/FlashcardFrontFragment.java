/*
 * Shows the front of a flashcard: the question and answer rows in a list, and previous, flip and
 * next buttons. As the user answers, updateSubmitButtonState enables the flip button only when the
 * answers meet the rules for the card's question type. Tapping flip stops the answer timer, saves
 * correctness, selected answer ids, raw answer data and time through AssetHelper, then asks the
 * parent QuestionContainerFragment to flip the card. The timer runs from onResume until onPause or
 * submit, and each run adds to the card's FlashcardState. For "Ordered Response" cards, updateView
 * attaches a drag helper once, which reorders answer rows and shades the area behind them.
 */
package com.qualadex.android.fragment;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.SubmitButtonStateCallback;
import com.qualadex.android.TourHelper;
import com.qualadex.android.Utils;
import com.qualadex.android.adapter.FlashcardAdapter;
import com.qualadex.android.adapter.FlashcardFrontAdapter;
import com.qualadex.android.model.AnswerAsset;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardState;
import com.qualadex.android.model.MatrixGridEntry;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class FlashcardFrontFragment extends BaseFlashcardFragment implements
        SubmitButtonStateCallback {
    private ImageButton buttonPrevious;
    private Button buttonFlip;
    private ImageButton buttonNext;

    /**
     * Start of the current timing run, in wall-clock milliseconds; 0 means no run is in progress.
     */
    private long mTimeStartMillis = 0;

    /**
     * Built at most once, and only for "Ordered Response" cards; staying null for other types lets
     * updateView skip the setup.
     */
    private ItemTouchHelper mItemTouchHelper;

    @NonNull
    private QuestionContainerFragment getQuestionContainerFragment() {
        // Assumes this fragment is nested inside a QuestionContainerFragment; any other parent
        // makes the cast throw.
        return (QuestionContainerFragment) getParentFragment();
    }

    /**
     * Stores the card, its category, the navigation item and the two navigation flags in the
     * argument bundle under fixed keys, so the code that reads them back must use the same keys.
     */
    public static FlashcardFrontFragment newInstance(FlashcardAsset flashcardAsset,
                                                     CategoryAsset categoryAsset,
                                                     NavigationItemAsset navigationItemAsset,
                                                     boolean bHasPrevious, boolean bHasNext) {
        Debug.v(flashcardAsset);

        final FlashcardFrontFragment fragment = new FlashcardFrontFragment();

        Bundle args = new Bundle();
        args.putBoolean("key_nav_previous", bHasPrevious);
        args.putBoolean("key_nav_next", bHasNext);
        args.putParcelable("key_flashcard", flashcardAsset);
        args.putParcelable("key_category", categoryAsset);
        args.putParcelable("key_navigation_item_asset", navigationItemAsset);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Acts only on "Matrix Grid" cards: it turns the answers into a MatrixGridEntry string, stores
     * it as the raw answer data, and collapses every answer row. For other types the raw answer
     * data is left as it was.
     */
    private void setFlashcardStateRawAnswerData(@NonNull FlashcardAsset flashcardAsset) {
        FlashcardState flashcardState = flashcardAsset.getFlashcardState();
        if ("Matrix Grid".equals(flashcardAsset.getQuestionType())) {
            ArrayList<AnswerAsset> answerAssets = flashcardAsset.getAnswers();
            MatrixGridEntry matrixGridEntry = new MatrixGridEntry(answerAssets);
            String rawAnswerData = matrixGridEntry.toString();
            flashcardState.setRawAnswerData(rawAnswerData);

            for (AnswerAsset answerAsset : answerAssets) {
                answerAsset.setExpanded(false);
            }
        }
    }

    /**
     * Collects the result of the current card and saves it in one AssetHelper call. The
     * matrix-grid raw data has to be written before it is read on the next lines, or a stale value
     * would be saved. The time it reads already includes the latest run only because submitAnswers
     * calls userTimeStop first. The category argument is passed as null.
     */
    private void updateFlashcardStats() {
        Debug.v();

        Boolean correct = Utils.isAnsweredCorrectly(mContext, mFlashcardAsset);
        Debug.v("correct: %s", correct);

        int[] answerIds = Utils.createSelectedAnswersIds(mFlashcardAsset.getAnswers());

        setFlashcardStateRawAnswerData(mFlashcardAsset);

        FlashcardState flashcardState = mFlashcardAsset.getFlashcardState();
        String rawAnswerData = flashcardState.getRawAnswerData();
        int timeInSeconds = flashcardState.getTimeInSeconds();

        AssetHelper.updateFlashcardState(mContext, mFlashcardAsset, null, correct, answerIds, rawAnswerData, timeInSeconds);
    }

    private void userTimeStop() {
        Debug.v("mTimeStartMillis: %s", mTimeStartMillis);

        if (mTimeStartMillis > 0) {
            FlashcardState flashcardState = mFlashcardAsset.getFlashcardState();

            // toSeconds truncates, so part of a second is dropped on every stop. For example, a
            // start at 10,000 ms and a stop at 12,750 ms give 2,750 ms, which counts as 2 s; with
            // 5 s already stored, the total becomes 7.
            int timeInSeconds = flashcardState.getTimeInSeconds()
                    + (int) TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - mTimeStartMillis);
            Debug.v("timeInSeconds: %s", timeInSeconds);

            flashcardState.setTimeInSeconds(timeInSeconds);

            // Resetting to 0 ends the run, so a later stop (for example onPause after a submit)
            // adds nothing more.
            mTimeStartMillis = 0L;
        }
    }

    private void userTimerStart() {
        Debug.v("mTimeStartMillis: %s", mTimeStartMillis);

        // Starts only when no run is active, so a repeated resume cannot restart a run and lose
        // the time already counted.
        if (mTimeStartMillis == 0L) {
            mTimeStartMillis = System.currentTimeMillis();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The flip button submits the answers; every other view id is passed to the parent
            // class.
            case R.id.lbl_flip: {
                submitAnswers();

                break;
            }
            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();

        // add properties
        getQuestionContainerFragment().mAnalyticsProperties.put(
                getString(R.string.property_rationale_viewed),
                String.valueOf(false)
        );

        // The adapter is built here, before onCreateView attaches it to the list.
        mFlashcardAdapter = new FlashcardFrontAdapter(mContext, this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Debug.v();

        mView = inflater.inflate(R.layout.fragment_flashcard_front, container, false);

        mLinearLayoutManager = new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false);
        mRecyclerView = mView.findViewById(R.id.recycler_view);
        // setHasFixedSize tells the list that adapter changes will not change its own size.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        mRecyclerView.addItemDecoration(new RecyclerViewListDividerFlashcard(mContext));
        mRecyclerView.setAdapter(mFlashcardAdapter);

        buttonPrevious = mView.findViewById(R.id.btn_previous);
        buttonPrevious.setOnClickListener(this);
        // INVISIBLE rather than GONE keeps the button's space, so the other buttons do not shift.
        if (!bHasPrevious) {
            buttonPrevious.setVisibility(View.INVISIBLE);
            buttonPrevious.setEnabled(false);
        }

        buttonFlip = mView.findViewById(R.id.lbl_flip);
        buttonFlip.setOnClickListener(this);

        buttonNext = mView.findViewById(R.id.btn_next);
        buttonNext.setOnClickListener(this);
        final String navigationDestination = mNavigationItemAsset.getNavigationDestination();
        // Next is also hidden for quiz and user-quiz destinations, even when a next card exists.
        if (!bHasNext || NavigationDestination.isQuiz(navigationDestination) || NavigationDestination.isUserQuiz(navigationDestination)) {
            buttonNext.setVisibility(View.INVISIBLE);
            buttonNext.setEnabled(false);
        }

        // Must run after buttonFlip is assigned, because updateSubmitButtonState returns early
        // while it is null.
        updateSubmitButtonState();

        return mView;
    }

    @Override
    public void onPause() {
        super.onPause();
        Debug.v();

        // Pausing closes the current timing run, so time spent away from the screen is not
        // counted.
        userTimeStop();
    }

    @Override
    public void onResume() {
        super.onResume();

        userTimerStart();
    }

    public void submitAnswers() {
        Debug.v();

        // Disabling the button first stops a second tap from submitting the same card again.
        buttonFlip.setEnabled(false);

        Utils.hideKeyboard(mContext, mView);

        // The timer stops before the stats are saved, so the saved time includes the current run.
        userTimeStop();
        updateFlashcardStats();
        getQuestionContainerFragment().flip();
    }

    /**
     * Works out whether the flip button may be enabled. It starts from false, so an unknown
     * question type, a missing card or a missing answer list leaves the button disabled.
     */
    @Override
    public void updateSubmitButtonState() { // [SubmitButtonStateCallback]
        Debug.v();

        // Called back by the adapter as answers change, which may happen before the view exists or
        // after the fragment has lost its context, so it does nothing in those cases.
        if (mContext == null || buttonFlip == null) {
            return;
        }

        boolean enabled = false;

        if (mFlashcardAsset != null) {
            Debug.v("categoryId: %d, categoryAsset: %s", mFlashcardAsset.getCategoryId(), mCategoryAsset);

            if (mFlashcardAsset.getAnswers() != null) {
                Debug.v("questionType: %s", mFlashcardAsset.getQuestionType());

                switch (mFlashcardAsset.getQuestionType()) {
                    case "Numeric Entry":
                    case "Fractional Numeric Entry":
                        // Entry-style answers count as given once the raw answer text is not
                        // empty.
                        if (mFlashcardAsset.getFlashcardState() != null) {
                            enabled = !TextUtils.isEmpty(mFlashcardAsset.getFlashcardState().getRawAnswerData());
                        }
                        break;
                    case "Multiple Choice":
                    case "Single Correct SATA":
                    case "Blank Text Completion":
                        int answersSize = mFlashcardAsset.getAnswers().size();
                        // A column count of 0 or less skips the row check, so any one selection
                        // enables submit.
                        int answersPerRow = mFlashcardAsset.getBlankTextColumns();
                        for (int index = 0; index < answersSize; index++) {
                            AnswerAsset answerAsset = mFlashcardAsset.getAnswers().get(index);
                            if (answerAsset.isSelected()) {
                                enabled = true;
                            }

                            // every completed row except the last needs a selection
                            if (answersPerRow > 0) {
                                // At the end of every row except the last, a row with a selection
                                // resets the flag for the next row, and a row without one stops
                                // the loop with the flag false. For example, with 6 answers in
                                // rows of 3 and only index 4 selected, the check at index 2 finds
                                // the flag false and breaks. With indexes 1 and 4 selected, the
                                // check at index 2 resets the flag, index 4 sets it again, and
                                // index 5 is the last answer, so it is not checked and the result
                                // is true.
                                if (((index + 1) != answersSize) && ((index + 1) % answersPerRow == 0)) {
                                    if (enabled) {
                                        enabled = false;
                                    } else {
                                        break;
                                    }
                                }
                            }
                        }
                        break;
                    case "Hotspot":
                        if (mFlashcardAsset.getFlashcardState() != null) {
                            enabled = !TextUtils.isEmpty(mFlashcardAsset.getFlashcardState().getRawAnswerData());
                        }
                        break;
                    case "Ordered Response":
                        // always allow to submit ordered response
                        enabled = true;
                        break;
                    case "Matrix Grid":
                        // Each answer row needs at least one true entry in its grid selection; the
                        // first row without one ends the loop with false. An empty answer list
                        // keeps the value true.
                        enabled = true;
                        for (AnswerAsset answerAsset : mFlashcardAsset.getAnswers()) {
                            ArrayList<Boolean> selected = answerAsset.getMatrixGridSelected();
                            enabled = (selected != null) && selected.contains(true);

                            if (!enabled) {
                                break;
                            }
                        }
                        break;
                }
            }
        }

        buttonFlip.setEnabled(enabled);
    }

    @Override
    public void updateView(int questionNum) {
        super.updateView(questionNum);
        Debug.v(questionNum);

        if (mFlashcardAsset != null) {
            updateSubmitButtonState();

            if (mItemTouchHelper == null) {
                if ("Ordered Response".equals(mFlashcardAsset.getQuestionType())) {
                    ItemTouchHelper.Callback callback = new ItemTouchHelper.Callback() {
                        @Override
                        public void clearView(@NonNull RecyclerView recyclerView,
                                @NonNull RecyclerView.ViewHolder viewHolder) {
                            // When a drag ends, the adapter gets a chance to reset the row that
                            // was dragged.
                            super.clearView(recyclerView, viewHolder);

                            ((FlashcardFrontAdapter) mFlashcardAdapter).onClearView(viewHolder);
                        }

                        @Override
                        public int getMovementFlags(@NonNull RecyclerView recyclerView,
                                RecyclerView.ViewHolder viewHolder) {
                            // Only answer rows can be dragged, and only vertically; all other
                            // rows return no movement.
                            if (viewHolder.getItemViewType() == FlashcardAdapter.TYPE_ANSWER) {
                                return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
                            } else {
                                return 0;
                            }
                        }

                        @Override
                        public boolean isItemViewSwipeEnabled() {
                            // Swiping is turned off, so the empty onSwiped below is never used.
                            return false;
                        }

                        @Override
                        public boolean isLongPressDragEnabled() {
                            return true;
                        }

                        @Override
                        public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder,
                                int direction) {
                        }

                        @Override
                        public boolean onMove(@NonNull RecyclerView recyclerView,
                                RecyclerView.ViewHolder viewHolder,
                                @NonNull RecyclerView.ViewHolder target) {
                            // Both the dragged row and the row it crosses must be answer rows, so
                            // ordered items never move past headers or other rows.
                            if (viewHolder.getItemViewType() == FlashcardAdapter.TYPE_ANSWER &&
                                    target.getItemViewType() == FlashcardAdapter.TYPE_ANSWER) {
                                ((FlashcardFrontAdapter) mFlashcardAdapter).onItemMove(
                                        viewHolder.getAdapterPosition(), target.getAdapterPosition());
                                return true;
                            } else {
                                return false;
                            }
                        }

                        @Override
                        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder,
                                int actionState) {
                            super.onSelectedChanged(viewHolder, actionState);

                            // The adapter is told only when a drag starts, not about other
                            // selection changes.
                            if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
                                ((FlashcardFrontAdapter) mFlashcardAdapter).onItemSelected(viewHolder);
                            }
                        }
                    };

                    // The paint and padding are made once, outside onDraw, so no objects are
                    // created on each frame.
                    Paint paintRect = new Paint();
                    paintRect.setColor(ContextCompat.getColor(mContext, R.color.primary_10_transparent));
                    float rectPadding = getResources().getDimensionPixelSize(R.dimen.margin_16);

                    mItemTouchHelper = new ItemTouchHelper(callback) {
                        @Override
                        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                            // Finds the first and last visible answer rows, then shades the
                            // area they span behind the rows. The shading is inset by the padding
                            // on the left and right.
                            View viewStart = null, viewEnd = null;

                            FlashcardAdapter adapter = (FlashcardAdapter) parent.getAdapter();

                            for (int position = 0; position < parent.getChildCount(); position++) {
                                View child = parent.getChildAt(position);
                                int elementPosition = parent.getChildAdapterPosition(child);

                                if (adapter.getItemViewType(elementPosition) == FlashcardAdapter.TYPE_ANSWER) {
                                    viewEnd = child;
                                    if (viewStart == null) {
                                        viewStart = child;
                                    }
                                }
                            }

                            if (viewStart != null && viewEnd != null) {
                                c.drawRect(
                                        viewStart.getLeft() + rectPadding,
                                        viewStart.getTop(),
                                        viewEnd.getRight() - rectPadding,
                                        viewEnd.getBottom(),
                                        paintRect
                                );
                            }

                            // The shading is drawn before the helper's own drawing, so the dragged
                            // row stays on top of it.
                            super.onDraw(c, parent, state);
                        }
                    };

                    // Attaching connects the helper to this list; before this call, long-press
                    // dragging has no effect.
                    mItemTouchHelper.attachToRecyclerView(mRecyclerView);
                }
            }
        }

        // onboarding flow tour
        Bundle args = mNavigationItemAsset.getExtraBundle();
        // A missing key reads as false, so the tour is checked only when the navigation item's
        // extra bundle sets the onboarding flag.
        if (args.getBoolean("key_onboarding_flow")) {
            TourHelper.checkForTour(mContext,
                    "category_onboarding",
                    mContext.getString(R.string.tour_category_onboarding_2_title),
                    mContext.getString(R.string.tour_category_onboarding_2_text),
                    null,
                    "tag_question_progress_holder",
                    true,
                    2
            );
        }
    }

}
