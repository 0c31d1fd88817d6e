/*
 * Drives the answerable front side of a flashcard by filling in the rendering hooks of
 * FlashcardAdapter for multiple choice, matrix grid, numeric, fraction, ordered response and
 * hotspot questions. User input changes shared state on the current FlashcardAsset: selection and
 * hidden flags on its answers, the order of its answer list, or a string stored as raw answer data
 * in its FlashcardState. After selection, hiding and hotspot changes, the affected rows are
 * redrawn and updateSubmitButtonState forwards to the callback given at construction.
 * Drag-to-reorder arrives through the ItemTouchHelperAdapter methods.
 */
package com.qualadex.android.adapter;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.util.SparseIntArray;
import android.view.DragEvent;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.SubmitButtonStateCallback;
import com.qualadex.android.model.AnswerAsset;
import com.qualadex.android.model.AnswerNumericEntry;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardState;
import com.qualadex.android.model.HotspotAsset;
import com.qualadex.android.model.HotspotEntry;
import com.qualadex.android.model.OrderedResponseEntry;

import java.util.ArrayList;
import java.util.Collections;

public class FlashcardFrontAdapter extends FlashcardAdapter implements ItemTouchHelperAdapter {

    /**
     * Told after every selection, hide or hotspot change; updateSubmitButtonState skips it when
     * null.
     */
    private SubmitButtonStateCallback mSubmitButtonStateCallback;
    /**
     * Remembers each multiple choice cell's height, keyed by adapter position, at the moment it
     * was tapped, so the rebind that follows keeps the cell at least that tall; positions never
     * tapped read 0, which sets no minimum.
     */
    private SparseIntArray mMinAnswerCellHeights = new SparseIntArray();

    public FlashcardFrontAdapter(@NonNull Context context, @NonNull SubmitButtonStateCallback submitButtonStateCallback) {
        super(context);
        mSubmitButtonStateCallback = submitButtonStateCallback;
    }

    /**
     * Private Methods
     */

    private void setImageHotspot(@NonNull View hotspotTarget,
                                 @NonNull HotspotAsset hotspotAsset,
                                 int imageWidth,
                                 int x,
                                 int y) {

        // Centres the target marker on view point (x, y) by shifting it back half the target size,
        // then scales the point from the displayed image width to the asset's own width and saves
        // it as a HotspotEntry string, so the stored answer does not depend on screen size.
        Debug.v("x: %d, y: %d", x, y);

        // Get hotspot dimensions (to center the target image)
        int targetSize = mContext.getResources().getDimensionPixelSize(R.dimen.target_size);

        // Show target
        hotspotTarget.setVisibility(View.VISIBLE);

        // Set hotspot target position
        hotspotTarget.setX(x - (targetSize / 2));
        hotspotTarget.setY(y - (targetSize / 2));

        // Update accessibility text
        hotspotTarget.setContentDescription(x + "," + y);

        // Create a "hotspot" object to represent users answer
        float scaleFactor = (float) hotspotAsset.getWidth() / imageWidth;
        // With an asset 1000 wide shown 500 wide the factor is 2.0, so a tap at (100, 50) is
        // stored as (200, 100); the int casts drop any fraction.
        HotspotEntry hotspotEntry = new HotspotEntry(
                (int) (x * scaleFactor),
                (int) (y * scaleFactor)
        );

        Debug.v("hotspotEntry: %s", hotspotEntry);

        // Save the hotspot to the flashcard state
        if (mFlashcardAsset.getFlashcardState() != null) {
            mFlashcardAsset.getFlashcardState().setRawAnswerData(hotspotEntry.toString());
        }

        // Enable/disable the submit button
        updateSubmitButtonState();
    }

    /**
     * A hidden answer is deactivated, its text is faded to 60% and the hide icon is turned 45
     * degrees with an accessibility label; a visible answer resets all three and clears the label.
     */
    private void setupAnswerHiddenState(@NonNull MultipleChoiceAnswerHolder answerHolder, boolean isAnswerHidden) {
        if (isAnswerHidden) {
            answerHolder.itemView.setActivated(false);
            answerHolder.answerView.setTextAlpha(0.6f);
            answerHolder.answerHideView.setRotation(45);
            answerHolder.answerHideView.setContentDescription(mContext.getString(R.string.answer_hidden));
        } else {
            answerHolder.itemView.setActivated(true);
            answerHolder.answerView.setTextAlpha(1.0f);
            answerHolder.answerHideView.setRotation(0);
            answerHolder.answerHideView.setContentDescription(null);
        }
    }

    @Override
    public void onItemDismiss(int position, RecyclerView recyclerView, CoordinatorLayout coordinatorLayout) {

    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {

        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(
                        mFlashcardAsset.getAnswers(),
                        i - 1,
                        i
                );
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(
                        mFlashcardAsset.getAnswers(),
                        i - 1,
                        i - 2
                );
            }
        }

        // After the move, the answer list's current order is wrapped in an OrderedResponseEntry
        // and stored as the raw answer, so the saved answer follows what the user sees.
        OrderedResponseEntry orderedResponseEntry = new OrderedResponseEntry(
                mFlashcardAsset.getAnswers()
        );

        if (mFlashcardAsset.getFlashcardState() != null) {
            mFlashcardAsset.getFlashcardState().setRawAnswerData(
                    orderedResponseEntry.toString()
            );
        }

        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * Lifts the dragged ordered response row to the default elevation while it is held, and
     * onClearView drops it back to 0 on release; both cast the holder, so they apply only to
     * OrderedResponseAnswerHolder rows.
     */
    @Override
    public void onItemSelected(RecyclerView.ViewHolder viewHolder) {
        ((OrderedResponseAnswerHolder) viewHolder).answerHolder.setElevation(
                mContext.getResources().getDimensionPixelSize(R.dimen.default_elevation)
        );
    }

    @Override
    public void onClearView(RecyclerView.ViewHolder viewHolder) {
        ((OrderedResponseAnswerHolder) viewHolder).answerHolder.setElevation(
                0.0f
        );
    }

    /**
     * Answer renderers
     */

    @Override
    void renderFractionNumericEntryAnswer(@NonNull FractionNumericEntryAnswerHolder fractionNumericEntryAnswerHolder) {
        // The front shows no grading, so the answer label and status are hidden, and only the
        // first answer's numerator and denominator are exposed as content descriptions.
        Debug.v();

        //***** Answer status

        fractionNumericEntryAnswerHolder.userAnswerLabel.setVisibility(View.GONE);
        fractionNumericEntryAnswerHolder.userAnswerStatus.setVisibility(View.GONE);

        //***** User fraction

        AnswerNumericEntry answerNumericEntry = mFlashcardAsset.getAnswers().get(0).getAnswerAsNumericEntry();

        fractionNumericEntryAnswerHolder.userAnswerNumerator.setContentDescription(answerNumericEntry.getNumerator());
        fractionNumericEntryAnswerHolder.userAnswerDenominator.setContentDescription(answerNumericEntry.getDenominator());
    }

    @Override
    void renderMatrixGridAnswers(@NonNull MultipleChoiceAnswerHolder multipleChoiceAnswerHolder, AnswerAsset answerAsset, int answerAdapterPosition) {
        Debug.v();

        // Here answerAdapterPosition indexes a cell within its row: both lists hold one flag per
        // cell, and nothing is wired up if either list is null.
        ArrayList<Boolean> selected = answerAsset.getMatrixGridSelected();
        ArrayList<Boolean> hidden = answerAsset.getMatrixGridHidden();

        if (selected != null && hidden != null) {
            // Setup hidden state
            boolean isAnswerHidden = hidden.get(answerAdapterPosition);
            setupAnswerHiddenState(multipleChoiceAnswerHolder, isAnswerHidden);

            // Hide the answer cell if user presses hide button
            multipleChoiceAnswerHolder.answerHideView.setOnClickListener(view -> {
                int currentPos = multipleChoiceAnswerHolder.getAdapterPosition();
                // The row's own item sits just before its first cell, so with the tapped cell at
                // adapter position 10 and cell index 2 the row item is at 10 - 2 - 1 = 7; it is
                // refreshed along with the cell.
                int currentRow = currentPos - answerAdapterPosition - 1;
                // Hiding or unhiding always clears the cell's selection; the captured
                // isAnswerHidden is refreshed by the rebind that notifyItemChanged triggers.
                selected.set(answerAdapterPosition, false);
                hidden.set(answerAdapterPosition, !isAnswerHidden);
                notifyItemChanged(currentRow);
                notifyItemChanged(currentPos);
                updateSubmitButtonState();
            });

            multipleChoiceAnswerHolder.itemView.setOnClickListener(view -> {
                int currentPos = multipleChoiceAnswerHolder.getAdapterPosition();
                int currentRow = currentPos - answerAdapterPosition - 1;

                // If not sata (only one can be selected in a row at a time), unselect the
                // previously selected option in the row first
                if (!mIsSata) {
                    // A single-choice row allows one selected cell, so every selected cell in this
                    // row is cleared and redrawn, with its adapter position worked out from the
                    // tapped one: cell 0, when cell 2 sits at 10, is at 10 - (2 - 0) = 8.
                    for (int i = 0; i < selected.size(); i++) {
                        if (selected.get(i)) {
                            selected.set(i, false);
                            notifyItemChanged(currentPos - (answerAdapterPosition - i));
                        }
                    }
                }

                // Toggles this cell and forces it visible, so tapping a hidden cell both shows and
                // selects it.
                selected.set(answerAdapterPosition, !selected.get(answerAdapterPosition));
                hidden.set(answerAdapterPosition, false);

                notifyItemChanged(currentRow);
                notifyItemChanged(currentPos);

                updateSubmitButtonState();
            });
        }
    }

    @Override
    void renderMultipleChoiceAnswers(@NonNull MultipleChoiceAnswerHolder multipleChoiceAnswerHolder, AnswerAsset answerAsset, int answerAdapterPosition, int answersStartingPosition) {
        Debug.v();

        boolean isAnswerHidden = answerAsset.isHidden();

        // Hide answer cells if needed
        setupAnswerHiddenState(multipleChoiceAnswerHolder, isAnswerHidden);

        // Restore cell height
        multipleChoiceAnswerHolder.itemView.setMinimumHeight(mMinAnswerCellHeights.get(answerAdapterPosition, 0));

        // Hide the answer cell if user presses hide button
        multipleChoiceAnswerHolder.answerHideView.setOnClickListener(view -> {
            answerAsset.setSelected(false);
            answerAsset.setHidden(!isAnswerHidden);
            notifyItemChanged(answerAdapterPosition);
            updateSubmitButtonState();
        });

        // Select the answer cell if user presses on it
        multipleChoiceAnswerHolder.itemView.setOnClickListener(view -> {

            // If not sata (only one can be selected at a time), unselect the previously selected
            // answer first
            if (!mIsSata) {
                // When only one answer may be selected, every selected answer, this one included,
                // is cleared and redrawn; its list index plus answersStartingPosition gives its
                // adapter position, e.g. index 1 with answers starting at 2 is row 3.
                for (AnswerAsset answer : mFlashcardAsset.getAnswers()) {
                    if (answer.isSelected()) {
                        answer.setSelected(false);
                        notifyItemChanged(mFlashcardAsset.getAnswers().indexOf(answer) + answersStartingPosition);
                    }
                }
            }

            // In single-choice mode the loop above has already cleared this answer, so the toggle
            // always selects it; with sata it flips.
            answerAsset.setSelected(!answerAsset.isSelected());
            answerAsset.setHidden(false);

            // Save adapter position and cell height to prevent changing on callback
            mMinAnswerCellHeights.put(
                    answerAdapterPosition,
                    multipleChoiceAnswerHolder.itemView.getHeight()
            );

            // Refresh changed view
            notifyItemChanged(answerAdapterPosition);

            // Enable/disable the submit button
            updateSubmitButtonState();
        });
    }

    @Override
    void renderNumericEntryAnswer(@NonNull NumericEntryAnswerHolder numericEntryAnswerHolder, AnswerNumericEntry answer) {
        Debug.v();

        //***** Answer status

        numericEntryAnswerHolder.userAnswerLabel.setVisibility(View.GONE);
        // Numeric entry on the front shows no result: the label and status are hidden, and only
        // the entered value, when present, goes into the field's content description.
        numericEntryAnswerHolder.userAnswerStatus.setVisibility(View.GONE);

        //***** User answer

        if (answer != null) {
            numericEntryAnswerHolder.userAnswer.setContentDescription(answer.getNumeric());
        }
    }

    @Override
    void renderOrderedResponseAnswers(@NonNull ImageView answerStatusView, int answerAdapterPosition, int answersStartingPosition) {
        answerStatusView.setImageResource(R.drawable.icon_reorder);
    }

    @Override
    void renderQuestion(@NonNull QuestionHolder questionHolder) {
        Debug.v();

        // Encodes the question's shape for accessibility, e.g. a non-sata card with 4 answers of
        // type "Ordered Response" gives "4::Ordered Response", with "sata" prefixed when several
        // answers may be chosen; the question text is prefixed with the card id and "::".
        questionHolder.questionContainer.setContentDescription(
                (mIsSata ? "sata" : "") + mFlashcardAsset.getAnswers().size() + "::" + mFlashcardAsset.getQuestionType()
        );

        questionHolder.question.setContentDescription(
                mFlashcardAsset.getId() + "::" + mFlashcardAsset.getQuestion()
        );
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    void setupHotspotImageView(@NonNull HotSpotHolder hotSpotHolder,
                               @NonNull HotspotAsset hotspotAsset,
                               int imageWidth) {
        Debug.v();

        // The detector reports only a completed single tap, so a scroll or fling across the image
        // does not place the target.
        final GestureDetector gestureDetector = new GestureDetector(
                mContext,
                new GestureDetector.SimpleOnGestureListener() {

                    @Override
                    public boolean onSingleTapUp(MotionEvent e) {
                        Debug.v();
                        return true;
                    }
                }
        );

        // Drop a draggable item on hotSpotHolder image
        hotSpotHolder.hotspotImage.setOnDragListener((view, event) -> {

            Debug.v();

            // The local state is the target view passed to startDragAndDrop. It is hidden while
            // dragged and shown again on drop, or when the drag ends elsewhere; only a drop on the
            // image places the answer, at the drop point.
            switch (event.getAction()) {
                case DragEvent.ACTION_DRAG_STARTED: {
                    Debug.v("drag started");

                    // Hide the item underneath user's finger
                    View plinkView = (View) event.getLocalState();
                    plinkView.setVisibility(View.INVISIBLE);
                    break;
                }
                case DragEvent.ACTION_DROP: {
                    Debug.v("drag drop");

                    // Show the plink again
                    View plinkView = (View) event.getLocalState();
                    plinkView.setVisibility(View.VISIBLE);

                    // Set hotspot image
                    setImageHotspot(hotSpotHolder.hotspotTarget, hotspotAsset, imageWidth, (int) event.getX(), (int) event.getY());
                    break;
                }
                case DragEvent.ACTION_DRAG_ENDED: {
                    Debug.v("drag ended");

                    // Show the plink again
                    View plinkView = (View) event.getLocalState();
                    plinkView.setVisibility(View.VISIBLE);
                    break;
                }
            }
            // Returning true for every event, ACTION_DRAG_STARTED included, keeps the image
            // registered for the rest of the drag so it receives the drop.
            return true;
        });

        // When "plink" get touched, allow it to be draggable
        hotSpotHolder.hotspotTarget.setOnTouchListener((v, event) -> {
            Debug.v();
            // Pressing the target starts a drag that carries its String tag as plain text, with
            // the target itself as shadow and local state; other touch actions are not consumed.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Setup data for dragging
                ClipData.Item item = new ClipData.Item((String) v.getTag());
                ClipData dragData = new ClipData(
                        (String) v.getTag(),
                        new String[]{ClipDescription.MIMETYPE_TEXT_PLAIN},
                        item
                );

                // Assign the data to a drag shadow builder
                View.DragShadowBuilder myShadow = new View.DragShadowBuilder(v);

                v.startDragAndDrop(dragData, myShadow, v, 0);
                return true;
            } else {
                return false;
            }
        });

        // If user touches anywhere on the hotSpotHolder image, show the user answer
        hotSpotHolder.hotspotImage.setOnTouchListener((v, event) -> {

            if (gestureDetector.onTouchEvent(event)) {
                Debug.v();
                // Set hotspot image
                setImageHotspot(hotSpotHolder.hotspotTarget, hotspotAsset, imageWidth, (int) event.getX(), (int) event.getY());
            }
            // Always consuming the touch keeps the event stream coming after ACTION_DOWN, which
            // the detector needs in order to recognise a tap.
            return true;
        });

        // Restore a previously saved hotspot (e.g. after screen rotation)
        FlashcardState flashcardState = mFlashcardAsset.getFlashcardState();
        // Any saved raw answer is read back as a hotspot and scaled the other way, from asset
        // width to displayed width: (200, 100) with a factor of 0.5 redraws the target at (100,
        // 50) and saves it again.
        if (flashcardState != null && flashcardState.getRawAnswerData() != null) {
            HotspotEntry hotspotEntry = flashcardState.getRawAnswerDataAsHotspotEntry();
            float scaleFactor = (float) imageWidth / hotspotAsset.getWidth();
            int x = (int) (hotspotEntry.getX() * scaleFactor);
            int y = (int) (hotspotEntry.getY() * scaleFactor);
            setImageHotspot(hotSpotHolder.hotspotTarget, hotspotAsset, imageWidth, x, y);
        }
    }

    @Override
    public void updateFlashcard(@NonNull FlashcardAsset flashcardAsset) {
        super.updateFlashcard(flashcardAsset);

        // An ordered response card counts as answered before any drag, so the initial answer order
        // is stored as the raw answer right away.
        if ("Ordered Response".equals(flashcardAsset.getQuestionType())) {
            OrderedResponseEntry orderedResponseEntry = new OrderedResponseEntry(flashcardAsset.getAnswers());
            if (flashcardAsset.getFlashcardState() != null) {
                flashcardAsset.getFlashcardState().setRawAnswerData(orderedResponseEntry.toString());
            }
        }
    }

    @Override
    void updateSubmitButtonState() {
        if (mSubmitButtonStateCallback != null) {
            mSubmitButtonStateCallback.updateSubmitButtonState();
        }
    }
}
