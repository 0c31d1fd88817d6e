/*
 * Lays out one flashcard as a RecyclerView list: a question row at position 0, answer rows whose
 * number and layout depend on the flashcard's question type, and a footer row last.
 * updateFlashcard stores the flashcard, derives the select-all flag and refreshes the whole list.
 * getItemViewType, onCreateViewHolder and onBindViewHolder then send each position to a holder
 * class and a setup method. The setup methods build shared UI such as state drawables and content,
 * then call package-private hooks that are empty here and that subclasses override to add feedback
 * or input handling. Matrix grid answers expand and collapse, so getMatrixGridInfo maps their list
 * positions back to answers and options.
 */
package com.qualadex.android.adapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.MediaHelper;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.model.AnswerAsset;
import com.qualadex.android.model.AnswerNumericEntry;
import com.qualadex.android.model.AssetAssociable;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.HotspotAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.TopicAsset;
import com.qualadex.android.ui.AnswerButtonType;
import com.qualadex.android.ui.AssetAssociationFlexboxLayout;
import com.qualadex.android.ui.ContentSmartView;
import com.qualadex.android.viewholder.FlashcardFooterHolder;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Declared abstract and given a package-private constructor, so it is only used through subclasses
 * in this package.
 */
public abstract class FlashcardAdapter extends BaseRecyclerViewAdapter {

    /**
     * View type ids. getItemViewType in this class returns TYPE_QUESTION for position 0,
     * TYPE_FOOTER for the last position, and TYPE_ANSWER or TYPE_MATRIX_GRID_ANSWER_HEADER in
     * between; onCreateViewHolder and onBindViewHolder switch on the same values.
     */
    public static final int TYPE_QUESTION_STATUS = 0;
    public static final int TYPE_TOGGLE_QUESTION = 1;
    public static final int TYPE_QUESTION = 2;
    public static final int TYPE_MATRIX_GRID_ANSWER_HEADER = 3;
    public static final int TYPE_ANSWER = 4;
    public static final int TYPE_EXPLANATION = 5;
    public static final int TYPE_DISCUSSION_HEADER = 6;
    public static final int TYPE_DISCUSSION_ITEM = 7;
    public static final int TYPE_FOOTER = 8;

    /**
     * Set by updateFlashcard whenever the flashcard changes. When true, answers use checkbox
     * drawables instead of radio ones, and a matrix grid header lists every selected column
     * instead of only the first.
     */
    boolean mIsSata;

    /**
     * Read once from a product variable in the constructor. When true, multiple choice icons are
     * looked up by resource names that carry the answer's index, giving each answer its own
     * lettered drawable.
     */
    private boolean mUsesMultipleChoiceLetters;

    LayoutInflater mLayoutInflater;
    /**
     * The exhibit and embedded-topic paths cast this context to FragmentActivity to reach
     * fragments, so those paths need an activity context.
     */
    Context mContext;
    /**
     * These start as empty instances and are replaced by updateFlashcard and updateCategory. Every
     * count, view type and binding reads whichever flashcard is current at that moment.
     */
    FlashcardAsset mFlashcardAsset = new FlashcardAsset();
    CategoryAsset mCategoryAsset = new CategoryAsset();

    /**
     * Only the inflater and the letters flag are prepared here; no flashcard is shown until
     * updateFlashcard supplies one.
     */
    FlashcardAdapter(@NonNull Context context) {
        mContext = context;

        mLayoutInflater = LayoutInflater.from(mContext);

        // Answers numbered/lettered based on product variable
        mUsesMultipleChoiceLetters = AssetHelper.loadProductVar(mContext,
                context.getString(R.string.uses_answer_choice_letters), false);
    }

    /**
     * Picks the answer layout and holder class from the current question type, because every
     * answer row shares TYPE_ANSWER. Numeric and fractional entry holders get text watchers only
     * when this adapter is a FlashcardFrontAdapter. Any unlisted type falls to the multiple choice
     * holder, the same default that setupAnswerViewHolder uses, so its cast there matches.
     */
    private RecyclerView.ViewHolder createAnswerViewHolder(ViewGroup parent) {
        RecyclerView.ViewHolder viewHolder;

        String questionType = mFlashcardAsset.getQuestionType();
        switch (questionType) {
            case "Numeric Entry":
                viewHolder = new NumericEntryAnswerHolder(mLayoutInflater.inflate(
                        R.layout.flashcard_numeric_entry, parent, false),
                        this instanceof FlashcardFrontAdapter);
                break;

            case "Fractional Numeric Entry":
                viewHolder = new FractionNumericEntryAnswerHolder(mLayoutInflater.inflate(
                        R.layout.flashcard_fraction_entry, parent, false),
                        this instanceof FlashcardFrontAdapter);
                break;

            case "Blank Text Completion":
                // The column count is fixed when the holder is created; the holder inflates that
                // many column views once.
                viewHolder = new BlankTextCompletionAnswerHolder(mLayoutInflater.inflate(
                        R.layout.flashcard_blank_text_completion_row, parent, false),
                        mFlashcardAsset.getBlankTextColumns());
                break;

            // MCQ Views
            case "Ordered Response":
                viewHolder = new OrderedResponseAnswerHolder(mLayoutInflater.inflate(
                        R.layout.flashcard_ordered_response_answer_row, parent, false));
                break;

            case "Multiple Choice":
            case "Single Correct SATA":
            case "Matrix Grid":
            default:
                viewHolder = new MultipleChoiceAnswerHolder(mLayoutInflater.inflate(
                        R.layout.flashcard_multiple_choice_answer_row, parent, false));
                break;

            case "Hotspot":
                viewHolder = new HotSpotHolder(mLayoutInflater.inflate(R.layout.flashcard_hotspot_answer, parent, false));
                break;
        }

        return viewHolder;
    }

    /**
     * Fills the StateListDrawable with icons whose names are built from resource, index and a
     * state suffix. A StateListDrawable uses the first entry whose state set matches, so correct
     * and incorrect come first and win over selection. The selected-plus-focused or
     * selected-plus-pressed pairs come before the single states, and the empty set added last
     * matches every remaining state.
     */
    private void createButtonStates(@NonNull StateListDrawable button, @NonNull String resource, @Nullable String questionIndex) {
        Debug.v(resource);

        // Order is important
        // Custom states
        setupState(button, resource, questionIndex, "_correct", false, new int[]{ R.attr.state_correct });
        setupState(button, resource, questionIndex, "_incorrect", false, new int[]{ R.attr.state_incorrect });

        // Focused and pressed states
        setupState(button, resource, questionIndex, "_selected", true, new int[]{ android.R.attr.state_selected, android.R.attr.state_focused });
        setupState(button, resource, questionIndex, "_selected", true, new int[]{ android.R.attr.state_selected, android.R.attr.state_pressed });
        // Focused or pressed without selection shows the unselected icon, with the pressed overlay
        // stacked on it because multiResource is true.
        setupState(button, resource, questionIndex, "_unselected", true, new int[]{ android.R.attr.state_focused });
        setupState(button, resource, questionIndex, "_unselected", true, new int[]{ android.R.attr.state_pressed });

        // Selected states
        setupState(button, resource, questionIndex, "_selected", false, new int[]{android.R.attr.state_selected});
        // An activated view that is not selected shows the unselected icon. A view in none of
        // these states falls through to the _hidden entry below.
        setupState(button, resource, questionIndex, "_unselected", false, new int[]{android.R.attr.state_activated});
        // For animate in/out a selected drawable
        setupState(button, resource, questionIndex, "_hidden", false, new int[0]);
    }

    /**
     * @return A themed StateListDrawable for answer holder backgrounds
     */
    private StateListDrawable getAnswerHolderBackground() {
        // colorHover is derived by Utils.convertARGBToRGB from the translucent primary color and
        // white.
        final int colorWhite = ContextCompat.getColor(mContext, R.color.white);
        final int colorHover = Utils.convertARGBToRGB(ContextCompat.getColor(mContext, R.color.primary_10_transparent), colorWhite);
        final int colorSelected = ContextCompat.getColor(mContext, R.color.accent_one_10_transparent);

        // Selected rows get the accent tint, activated rows white, and all other rows the hover
        // color. Because the first matching entry wins, a row that is both selected and activated
        // shows the accent tint. Each call builds a new drawable, so every holder gets its own
        // instance.
        final StateListDrawable background = new StateListDrawable();
        background.addState(new int[]{ android.R.attr.state_selected }, new ColorDrawable(colorSelected));
        background.addState(new int[]{ android.R.attr.state_activated }, new ColorDrawable(colorWhite));
        background.addState(new int[]{ }, new ColorDrawable(colorHover));
        return background;
    }

    /**
     * Calculate answer button resource
     *
     * @param questionIndex answer index used for lettered buttons
     */
    private void setMultipleChoiceStates(@NonNull ImageView answerStatusView, int questionIndex) {

        Debug.v();

        final StateListDrawable answerButton = new StateListDrawable();
        final AnswerButtonType type;
        // The radio variant is used whenever the question is not SATA. Example: with letters on
        // and mIsSata false, answer 2 gets icons named icon_abcd_radio_2_selected and so on. With
        // letters off, the names are icon_radio_selected and so on, with no index.
        final AnswerButtonType enhancedType = mUsesMultipleChoiceLetters ? AnswerButtonType.TYPE_ABCD_RADIO : AnswerButtonType.TYPE_RADIO;

        if (mIsSata) {
            type = mUsesMultipleChoiceLetters ? AnswerButtonType.TYPE_ABCD_CHECKBOX : AnswerButtonType.TYPE_CHECKBOX;
        } else {
            type = enhancedType;
        }

        switch (type) {
            case TYPE_ABCD_CHECKBOX:
                createButtonStates(answerButton, "abcd_checkbox", "_" + questionIndex);
                break;

            case TYPE_ABCD_RADIO:
                createButtonStates(answerButton, "abcd_radio", "_" + questionIndex);
                break;

            case TYPE_CHECKBOX:
                createButtonStates(answerButton, "checkbox", null);
                break;

            case TYPE_RADIO:
                createButtonStates(answerButton, "radio", null);
                break;
        }

        // A fresh drawable is set on each bind, and the view's own selected and activated state
        // then decides which icon shows.
        answerStatusView.setImageDrawable(answerButton);
    }

    /**
     * Binds the answer view holder according to the question type
     */
    private void setupAnswerViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {

        // Subtracting this overridable offset from position gives the answer or row index used by
        // the setup methods below.
        final int answersItemOffset = getAnswersItemOffset();

        String questionType = mFlashcardAsset.getQuestionType();
        // Dispatches on the same question type that createAnswerViewHolder used, so each cast
        // matches the holder created for this row.
        switch (questionType) {
            case "Numeric Entry": {
                NumericEntryAnswerHolder numericEntryAnswerHolder = (NumericEntryAnswerHolder) viewHolder;
                setupNumericEntryAnswer(numericEntryAnswerHolder);
                break;
            }
            case "Fractional Numeric Entry": {
                FractionNumericEntryAnswerHolder fractionNumericEntryAnswerHolder = (FractionNumericEntryAnswerHolder) viewHolder;
                setupFractionNumericEntryAnswer(fractionNumericEntryAnswerHolder);
                break;
            }
            case "Blank Text Completion": {
                BlankTextCompletionAnswerHolder blankTextCompletionAnswerHolder = (BlankTextCompletionAnswerHolder) viewHolder;
                // Answers can be picked only in a FlashcardFrontAdapter; other adapters get
                // disabled columns that show correctness.
                setupBlankTextCompletionAnswers(blankTextCompletionAnswerHolder, position, answersItemOffset, this instanceof FlashcardFrontAdapter);
                break;
            }
            case "Hotspot": {
                HotSpotHolder hotSpotHolder = (HotSpotHolder) viewHolder;
                setupHotSpotAnswer(hotSpotHolder);
                break;
            }
            case "Ordered Response": {
                OrderedResponseAnswerHolder orderedResponseAnswerHolder = (OrderedResponseAnswerHolder) viewHolder;
                setupOrderedResponseAnswers(orderedResponseAnswerHolder, position, answersItemOffset);
                break;
            }
            case "Multiple Choice": // Fall Through
            case "Single Correct SATA": // Fall Through
            case "Matrix Grid": // Fall Through
            default: {
                // This is true for MULTIPLE_CHOICE, SATA, MATRIX_GRID and any other question types.
                MultipleChoiceAnswerHolder multipleChoiceAnswerHolder = (MultipleChoiceAnswerHolder) viewHolder;
                if (questionType.equals("Matrix Grid")) {
                    // Render matrix grid options.  Matrix grid headers are handled by
                    // setupMatrixGridAnswerHeader().
                    setupMatrixGridAnswerOption(multipleChoiceAnswerHolder, position);
                } else {
                    // Render multiple choice or SATA question answers
                    setupMultipleChoiceAnswers(multipleChoiceAnswerHolder, position, answersItemOffset);
                }
                break;
            }
        }
    }

    /**
     * Answers are stored row by row, so column i of row r is answer r * columns + i. With 3
     * columns, row 1 shows answers 3, 4 and 5.
     */
    private void setupBlankTextCompletionAnswers(@NonNull final BlankTextCompletionAnswerHolder blankTextCompletionAnswerHolder, final int position, final int answersItemOffset, boolean userChoice) {
        Debug.v("Position %s; Selectable: %s", position, userChoice);

        final int rowIndex = position - answersItemOffset;
        final int columns = mFlashcardAsset.getBlankTextColumns();

        final StringBuilder accessibilityText = new StringBuilder();
        // Builds a row marker of rowIndex + 1 letter i characters, so row 0 gives "i" and row 2
        // gives "iii"; the marker fills the header string.
        for (int i = 0; i <= rowIndex; i++) {
            accessibilityText.append("i");
        }

        blankTextCompletionAnswerHolder.rowDescription.setText(mContext.getString(R.string.blank_text_completion_header, accessibilityText.toString()));

        blankTextCompletionAnswerHolder.answerChoiceHolder.setContentDescription("Answer Row: " + rowIndex);
        blankTextCompletionAnswerHolder.answerChoiceHolder.setWeightSum(columns);
        for (int i = 0; i < columns; i++) {
            final int index = (rowIndex * columns) + i;
            final AnswerAsset answer = mFlashcardAsset.getAnswers().get(index);
            final boolean isSelected = answer.isSelected();

            // Relies on the holder having inflated exactly columns child views when it was
            // created.
            final ViewGroup blankTextColumn = (ViewGroup) blankTextCompletionAnswerHolder.answerChoiceHolder.getChildAt(i);

            // Columns
            final ContentSmartView answerChoice = (ContentSmartView) blankTextColumn.getChildAt(0);

            // Background, selection, typeface and color are reset on every bind because column
            // views are reused for other rows.
            blankTextColumn.setBackgroundResource(R.drawable.btn_blank_text_completion);
            blankTextColumn.setSelected(isSelected);

            // The typeface argument is 1 for a selected answer and 0 otherwise, with primary text
            // color for selected and tertiary for unselected.
            answerChoice.setTextTypeFace(isSelected ? 1 : 0);
            answerChoice.setTextColor(ContextCompat.getColor(mContext, isSelected ? R.color.text_primary : R.color.text_tertiary));
            // The inner content view is made non-clickable so taps reach the column, which carries
            // the listener.
            answerChoice.setClickable(false);

            if (userChoice) {
                // The tag stores the absolute answer index that selectBlankTextAnswer compares
                // against each answer in the row.
                blankTextColumn.setTag(index);
                blankTextColumn.setOnClickListener(view -> selectBlankTextAnswer(blankTextColumn, rowIndex, columns, position, blankTextCompletionAnswerHolder, view));
            } else {
                // In review mode the column is disabled. A correct answer gets the correct
                // background whether or not it was selected, a selected wrong answer gets the
                // incorrect one, and an unselected wrong answer keeps the plain background.
                blankTextColumn.setEnabled(false);

                if (answer.getCorrect()) {
                    blankTextColumn.setBackgroundResource(R.drawable.btn_blank_text_completion_correct);
                    answerChoice.setTextColor(ContextCompat.getColor(mContext, R.color.text_primary));
                } else if (isSelected) {
                    blankTextColumn.setBackgroundResource(R.drawable.btn_blank_text_completion_incorrect);
                }
            }

            answerChoice.setContent(answer, answer.getRawContent());
        }
    }

    private void setupFractionNumericEntryAnswer(@NonNull FractionNumericEntryAnswerHolder fractionNumericEntryAnswerHolder) {
        Debug.v();

        if (mFlashcardAsset.getFlashcardState() != null) {
            // Restores numerator and denominator from the saved flashcard state when there is one.
            // Setting the text also fires any text watcher attached to these fields.
            final AnswerNumericEntry userAnswerNumericEntry = mFlashcardAsset.getFlashcardState().getRawAnswerDataAsNumericEntry();
            fractionNumericEntryAnswerHolder.userAnswerNumerator.setText(userAnswerNumericEntry.getNumerator());
            fractionNumericEntryAnswerHolder.userAnswerDenominator.setText(userAnswerNumericEntry.getDenominator());
        }
        renderFractionNumericEntryAnswer(fractionNumericEntryAnswerHolder);
    }

    /**
     * Set content/resources for a Hotspot question.
     *
     * @param hotSpotHolder Hotspot view holder
     */
    private void setupHotSpotAnswer(@NonNull final HotSpotHolder hotSpotHolder) {
        // Load hotspot
        final HotspotAsset hotspotAsset = AssetHelper.loadHotspot(mContext.getContentResolver(), mFlashcardAsset.getId());
        Debug.v("Hotspot: %s", hotspotAsset);
        // Each lookup returns early on a missing hotspot, attachment or image URL, which leaves
        // the image view as it was.
        if (hotspotAsset == null) {
            return;
        }

        // Load attachment
        final AttachmentAsset attachmentAsset = AssetHelper.loadAttachment(mContext, hotspotAsset.getAttachmentId());
        Debug.v("attachmentAsset: %s", attachmentAsset);
        if (attachmentAsset == null) {
            return;
        }

        // Get Image
        final String largeContentUrl = attachmentAsset.getLargeContentUrl();
        if (TextUtils.isEmpty(largeContentUrl)) {
            return;
        }

        final String imagePath = Utils.getImagePathWithUrlAsDefault(mContext, largeContentUrl);
        Debug.v("Image path: %s", imagePath);

        final DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
        // The target width is the screen width less the global padding on both sides. For example,
        // a 1080 px wide screen with 16 px padding gives 1048 px.
        final int imageWidth = displayMetrics.widthPixels - (mContext.getResources().getDimensionPixelSize(R.dimen.global_padding) * 2);
        // Height will resize proportionally
        Debug.v("Image width: %s", imageWidth);

        // A height of 0 in Picasso's resize keeps the aspect ratio. The hotspot hook runs only in
        // onSuccess, after the bitmap is in place, and receives the same width.
        Picasso.get().load(imagePath).resize(imageWidth, 0).into(hotSpotHolder.hotspotImage, new Callback() {
            @Override
            public void onSuccess() {
                Debug.v();

                // The description is set and the subclass hook called only after the image has
                // loaded.
                if (mContext != null) {
                    hotSpotHolder.hotspotImage.setContentDescription("Attachment id: " + hotspotAsset.getAttachmentId());
                    setupHotspotImageView(hotSpotHolder, hotspotAsset, imageWidth);
                }
            }

            @Override
            public void onError(Exception e) {
                // Load failures are only logged; the hook is not called.
                Debug.v();
            }
        });
    }

    /**
     * Set content/resources for a Matrix Grid question.
     *
     * @param matrixGridAnswerHeaderHolder Matrix Grid view holder
     * @param position of the holder
     */
    private void setupMatrixGridAnswerHeader(@NonNull MatrixGridAnswerHeaderHolder matrixGridAnswerHeaderHolder, final int position) {
        // We'll get our answerAsset from matrix grid info
        MatrixGridInfo matrixGridInfo = getMatrixGridInfo(FlashcardAdapter.TYPE_MATRIX_GRID_ANSWER_HEADER, position);
        // Passing the header type makes getMatrixGridInfo walk the answers until the position
        // falls inside one answer's block of rows. That answer is returned, or null when no answer
        // covers the position.
        final AnswerAsset answer = matrixGridInfo.answerAsset;

        if (answer == null) {
            return;
        }

        // The list holds one selection flag per option column; a header with no flags list is left
        // unbound.
        ArrayList<Boolean> selected = answer.getMatrixGridSelected();
        if (selected == null) {
            return;
        }

        // The description carries the answer's index among all answers, not its list position.
        matrixGridAnswerHeaderHolder.itemView.setContentDescription("Answer Index: " + mFlashcardAsset.getAnswers().indexOf(answer));

        StateListDrawable answerButton = new StateListDrawable();
        // Matrix grid headers use their own checkbox or radio resources, with no index.
        createButtonStates(answerButton, mIsSata ? "checkbox_matrix_grid" : "radio_matrix_grid", null);
        matrixGridAnswerHeaderHolder.answerStatusView.setImageDrawable(answerButton);

        // Column header 0 is not an option, so selection flag i belongs to header i + 1.
        ArrayList<String> matrixGridRowHeaders = mFlashcardAsset.getMatrixGridColumnHeaders();
        StringBuilder selectedMatrixGridRowHeaders = new StringBuilder();
        boolean containsSelection = false;

        // Example: with SATA and flags [true, false, true], the summary is header 1 and header 3
        // joined by ", ". Without SATA the loop stops at the first true flag and lists only header
        // 1.
        for (int i = 0; i < selected.size(); i++) {
            if (selected.get(i)) {
                // Add a comma delimiter only if an answer exists
                selectedMatrixGridRowHeaders.append(selectedMatrixGridRowHeaders.length() != 0 ? ", " : "");
                // Get the column header - always one to the right of selected
                selectedMatrixGridRowHeaders.append(matrixGridRowHeaders.get(i + 1));

                // Update States
                containsSelection = true;

                if (mIsSata) {
                    continue;
                }

                // If not SATA we can break out of this loop
                break;
            }
        }

        matrixGridAnswerHeaderHolder.answerHeaderHolder.setSelected(containsSelection);
        matrixGridAnswerHeaderHolder.answerStatusView.setSelected(containsSelection);
        matrixGridAnswerHeaderHolder.answerStatusView.setContentDescription(containsSelection ? "Selected" : "Unselected");
        // The summary is hidden first and shown again only for a collapsed answer that has a
        // selection, because a reused holder may still show an earlier summary.
        matrixGridAnswerHeaderHolder.selectedOptions.setVisibility(View.GONE);
        if (!answer.isExpanded() && containsSelection) {
            matrixGridAnswerHeaderHolder.selectedOptions.setText(selectedMatrixGridRowHeaders.toString());
            matrixGridAnswerHeaderHolder.selectedOptions.setVisibility(View.VISIBLE);
        }
        // The arrow is turned 180 degrees while the answer is expanded.
        matrixGridAnswerHeaderHolder.expandButton.setRotation(answer.isExpanded() ? 180f : 0f);
        matrixGridAnswerHeaderHolder.expandButton.setContentDescription(answer.isExpanded() ? "Expanded" : "Collapsed");
        // Toggling changes getAnswersItemCount: an expanded answer takes one row per column
        // header, and a collapsed one takes a single row.
        matrixGridAnswerHeaderHolder.answerHeaderHolder.setOnClickListener(view -> {
            // Save the adapter position of the clicked holder before toggling it
            int adapterPosition = matrixGridAnswerHeaderHolder.getAdapterPosition();

            // Toggle expanded
            boolean expanded = answer.isExpanded();
            // getAnswersItemCount and getMatrixGridInfo read this flag, so it is flipped before
            // the notify calls. That way the new item count is already in place when RecyclerView
            // asks for it.
            answer.setExpanded(!expanded);

            // Update data set
            notifyItemChanged(adapterPosition);
            // The header itself is rebound. Then selected.size() option rows directly below it are
            // reported as removed when collapsing, or inserted when expanding.
            if (expanded) { // Is currently expanded, so adjust for columns
                notifyItemRangeRemoved(adapterPosition + 1, selected.size());
            } else { // Is currently collapsed, so adjust for columns
                notifyItemRangeInserted(adapterPosition + 1, selected.size());
            }
        });

        // The subclass hook runs before the answer content is set.
        renderMatrixGridHeader(matrixGridAnswerHeaderHolder, answer);

        matrixGridAnswerHeaderHolder.answerView.setContent(answer, answer.getRawContent());
        matrixGridAnswerHeaderHolder.answerView.setContentDescription(answer.getText());
    }

    /**
     * Set content/resources for a Matrix Grid question.
     *
     * @param multipleChoiceAnswerHolder Matrix Grid view holder
     */
    private void setupMatrixGridAnswerOption(@NonNull MultipleChoiceAnswerHolder multipleChoiceAnswerHolder, int position) {
        // We're going to grab this info again based on the position passed in
        // and treat it like multiple choice puts.
        MatrixGridInfo matrixGridInfo = getMatrixGridInfo(FlashcardAdapter.TYPE_ANSWER, position);
        // Passing TYPE_ANSWER makes getMatrixGridInfo return the answer together with the column
        // header text and option index for this row.
        final AnswerAsset answer = matrixGridInfo.answerAsset;

        if (answer == null) {
            return;
        }

        ArrayList<Boolean> selected = answer.getMatrixGridSelected();
        if (selected == null) {
            return;
        }

        // The option index starts with 0.
        multipleChoiceAnswerHolder.itemView.setContentDescription("Answer/Option Index: " + mFlashcardAsset.getAnswers().indexOf(answer) + ":" + matrixGridInfo.answerOptionIndex);

        // Clears image state left by a previous binding, as setupMultipleChoiceAnswers does.
        multipleChoiceAnswerHolder.answerStatusView.setImageState(null, false);

        // setMultipleChoiceStates will set up all the different states that
        // can be reflected back in the UI and we're going to handle that with
        // the internal state of the holder and the answer.
        setMultipleChoiceStates(multipleChoiceAnswerHolder.answerStatusView, 0);

        // Selection comes from the answer's per-option flags, indexed by answerOptionIndex, which
        // is the column header index minus one.
        final boolean isSelected = selected.get(matrixGridInfo.answerOptionIndex);
        multipleChoiceAnswerHolder.itemView.setSelected(isSelected);
        multipleChoiceAnswerHolder.answerStatusView.setSelected(isSelected);
        multipleChoiceAnswerHolder.answerStatusHolder.setContentDescription(isSelected ? "Selected" : "Unselected");

        multipleChoiceAnswerHolder.answerView.setTextTypeFace(isSelected ? 1 : 0);
        multipleChoiceAnswerHolder.answerView.setClickable(false);

        // Show correct and incorrect response
        renderMatrixGridAnswers(multipleChoiceAnswerHolder, answer, matrixGridInfo.answerOptionIndex);

        // The row shows the column header text for this option rather than the answer's own
        // content.
        multipleChoiceAnswerHolder.answerView.setContent(answer, matrixGridInfo.answerOption);
    }

    /**
     * Set content/resources for a Multiple Choice question.
     *
     * @param multipleChoiceAnswerHolder Multiple Choice view holder
     * @param position of the holder
     * @param answersItemOffset offset based on the holder position
     */
    private void setupMultipleChoiceAnswers(@NonNull MultipleChoiceAnswerHolder multipleChoiceAnswerHolder, int position, int answersItemOffset) {

        // Answer rows map one to one onto answers. For example, position 3 with offset 1 binds
        // answer 2.
        final int multipleChoicePosition = position - answersItemOffset;
        final AnswerAsset answer = mFlashcardAsset.getAnswers().get(multipleChoicePosition);
        Debug.v("Multiple choice answer: %s", answer);

        // Set answer row position as content description
        multipleChoiceAnswerHolder.itemView.setContentDescription("Answer row: " + multipleChoicePosition);

        // This removes any tints already on images in the contentSmartViews. This is
        // necessary because when the images in a contentSmartView change, which they
        // do when one tintable view is recycled to hold another with a different
        // background, the old tint is still applied to the new image. This next
        // line of code removes that tint at a global level.
        multipleChoiceAnswerHolder.answerStatusView.setImageState(null, false);

        // The system considers many states, but we handle the rules for states in the function
        // below to keep this class clean.
        setMultipleChoiceStates(multipleChoiceAnswerHolder.answerStatusView, mFlashcardAsset.getAnswers().indexOf(answer));

        // SELECTED SUPPORT
        final boolean isSelected = answer.isSelected();
        multipleChoiceAnswerHolder.itemView.setSelected(isSelected);
        multipleChoiceAnswerHolder.answerStatusView.setSelected(isSelected);
        multipleChoiceAnswerHolder.answerStatusHolder.setContentDescription(isSelected ? "Selected" : "Unselected");

        multipleChoiceAnswerHolder.answerView.setTextTypeFace(isSelected ? 1 : 0);
        multipleChoiceAnswerHolder.answerView.setClickable(false);

        // The hook receives "selected" or "unselected" as the tag for the status icon.
        setAnswerStatusTag(multipleChoiceAnswerHolder.answerStatusView, position, answersItemOffset, isSelected ? "selected" : "unselected");

        // Show correct and incorrect response
        renderMultipleChoiceAnswers(multipleChoiceAnswerHolder, answer, position, answersItemOffset);

        multipleChoiceAnswerHolder.answerView.setContent(answer, answer.getRawContent());
    }

    /**
     * Handles Numeric Question Type
     */
    private void setupNumericEntryAnswer(@NonNull NumericEntryAnswerHolder numericEntryAnswerHolder) {
        Debug.v();

        // The first answer holds the correct answer for this question type.

        if (mFlashcardAsset.getFlashcardState() != null) {
            // Restores the user's saved value. Setting the text also fires the holder's text
            // watcher when one is attached.
            final AnswerNumericEntry userAnswerNumericEntry = mFlashcardAsset.getFlashcardState().getRawAnswerDataAsNumericEntry();
            numericEntryAnswerHolder.userAnswer.setText(userAnswerNumericEntry.getNumeric());
        }

        // Only answer 0 is read; its unit is shown beside the user's field, and its numeric entry
        // goes to the subclass hook.
        final AnswerAsset answer = mFlashcardAsset.getAnswers().get(0);
        final AnswerNumericEntry correctAnswerNumericEntry = answer.getAnswerAsNumericEntry();
        numericEntryAnswerHolder.userAnswerUnit.setText(correctAnswerNumericEntry.getUnit());
        renderNumericEntryAnswer(numericEntryAnswerHolder, correctAnswerNumericEntry);
    }

    /**
     * Handles Ordered Response Question Type
     */
    private void setupOrderedResponseAnswers(@NonNull final OrderedResponseAnswerHolder orderedResponseAnswerHolder, int position, int answersItemOffset) {
        // Rows map directly to answers, and the description uses the answer's raw content.
        final int answerIndex = position - answersItemOffset;
        final AnswerAsset answer = mFlashcardAsset.getAnswers().get(answerIndex);
        Debug.v("Ordered response answer: %s", answer);

        orderedResponseAnswerHolder.answerView.setContent(answer, answer.getRawContent());
        orderedResponseAnswerHolder.answerView.setContentDescription(answer.getRawContent());

        renderOrderedResponseAnswers(orderedResponseAnswerHolder.answerStatusView, position, answersItemOffset);
    }

    private void setupQuestionHolder(@NonNull QuestionHolder questionHolder) {
        // holderHeight is 0 for a holder that has never been recycled, so only a reused holder
        // gets a minimum height.
        Debug.v();

        // Preserve question holder height for embedded topics
        questionHolder.itemView.setMinimumHeight(questionHolder.holderHeight);

        //-- Question --//
        questionHolder.question.setContent(mFlashcardAsset, mFlashcardAsset.getQuestion());

        // Select all that apply label
        final boolean isSata = mIsSata && !"Matrix Grid".equals(mFlashcardAsset.getQuestionType());
        questionHolder.selectAllThatApply.setVisibility(isSata ? View.VISIBLE : View.GONE);

        renderQuestion(questionHolder);

        //-- Attachments --//
        renderAttachments(questionHolder.attachmentHolder);

        //-- Exhibits --//
        renderExhibitButton(questionHolder.exhibitButton);

        //-- Associations --//
        questionHolder.associationsHolderView.setAssociations(mFlashcardAsset.getAssetAssociables(), "question", mFlashcardAsset.getId(), null);

        //-- Content Descriptions --//
        String questionType = mFlashcardAsset.getQuestionType();
        switch (questionType) {
            case "Blank Text Completion": {
                // The description is the row count followed by the type. For example, 6 answers
                // over 3 columns gives "2::Blank Text Completion".
                questionHolder.questionContainer.setContentDescription((mFlashcardAsset.getAnswers().size() / mFlashcardAsset.getBlankTextColumns()) + "::Blank Text Completion");
                break;
            }
            // Ordered response cards set an extra bottom margin directly on the question row's
            // layout params.
            case "Ordered Response": {
                // Adjust bottom margin of the question holder
                ((RecyclerView.LayoutParams)questionHolder.itemView.getLayoutParams()).bottomMargin = mContext.getResources().getDimensionPixelSize(R.dimen.margin_20);
                break;
            }
        }
    }

    /**
     * Builds a drawable name as icon_ plus resource, the optional index and the state suffix, then
     * adds it for the given state set only if that resource exists. A missing resource leaves the
     * state out, so matching falls through to later entries. A null state uses resource alone as
     * the name.
     */
    private void setupState(@NonNull StateListDrawable button, @NonNull String resource, @Nullable String questionIndex, @Nullable String state, boolean multiResource, int[] set) {
        final String name = state == null ? resource : "icon_" + resource + ((questionIndex == null ? "" : questionIndex) + state);
        Debug.v("name: %s", name);

        // The resource is looked up by name; an id of 0 or less counts as not found.
        final int resId = Utils.getResourceDrawableFromString(mContext, name);
        if (resId > 0) {
            Drawable layer = ContextCompat.getDrawable(mContext, resId);
            Drawable pressed = null;
            // With multiResource, the icon_<resource>_pressed drawable is stacked on top of the
            // state icon. The pressed name never includes the answer index.
            if (multiResource) {
                final String pressedState = "icon_" + resource + "_pressed";
                Debug.v("pressed: %s", pressedState);
                int pressedId = Utils.getResourceDrawableFromString(mContext, pressedState);
                if (pressedId > 0) {
                    pressed = ContextCompat.getDrawable(mContext, pressedId);
                }
            }
            if (pressed != null) {
                Drawable[] layerDrawables = new Drawable[2];
                layerDrawables[0] = layer;
                layerDrawables[1] = pressed;
                layer = new LayerDrawable(layerDrawables);
            }
            button.addState(set, layer);
        }
    }

    /**
     * Show exhibit fragment
     */
    private void showExhibit(ArrayList<TopicAsset> exhibits) {
        // Opens the internal exhibit destination for this flashcard's id through FragmentFactory,
        // passing the exhibit topics and the context cast to FragmentActivity.
        Debug.v();

        NavigationItemAsset navigationItem = new NavigationItemAsset();
        navigationItem.setNavigationDestination("internal_exhibit");
        navigationItem.setResourceId(mFlashcardAsset.getId());

        FragmentFactory.setFragment((FragmentActivity) mContext, navigationItem, exhibits);
    }

    int getAnswersItemCount() {
        String questionType = mFlashcardAsset.getQuestionType();
        switch (questionType) {
            case "Numeric Entry":
            case "Fractional Numeric Entry":
                // Entry types always render a single row; extra answers only produce a warning.
                if (mFlashcardAsset.getAnswers().size() > 1) {
                    Debug.w("Question type does not support multiple answers");
                }
                return 1;

            case "Hotspot":
                return 1;

            case "Blank Text Completion":
                // Integer division gives one row per full set of columns. For example, 7 answers
                // over 3 columns gives 2 rows.
                return mFlashcardAsset.getAnswers().size() / mFlashcardAsset.getBlankTextColumns();

            case "Matrix Grid":
                // Each collapsed answer adds 1 row and each expanded answer adds one row per
                // column header. For example, 3 answers with 4 headers and one of them expanded
                // give 4 + 1 + 1 = 6 rows.
                int entryCount = 0;
                final int columns = mFlashcardAsset.getMatrixGridColumnHeaders().size();
                for (AnswerAsset answer : mFlashcardAsset.getAnswers()) {
                    entryCount += answer.isExpanded() ? columns : 1;
                }
                return entryCount;

            case "Multiple Choice":
            case "Single Correct SATA":
            case "Ordered Response":
            default:
                return mFlashcardAsset.getAnswers().size();
        }
    }

    @Override
    public int getItemCount() {
        // Example: a multiple choice card with 4 answers has 6 items, with the question at 0,
        // answers at 1 to 4 and the footer at 5.
        return 1 + getAnswersItemCount() + 1; // Question Header + Answers Items + FooterViewHolder
    }

    @Override
    public int getItemViewType(int position) {
        // The question row is always first, and the footer check below runs before any answer
        // logic.
        if (position == 0) {
            return TYPE_QUESTION;
        }

        // Disregard footer
        if (position == getItemCount() - 1) {
            return TYPE_FOOTER;
        }

        int viewType;

        // For matrix grid, passing a null type lets getMatrixGridInfo decide between a header row
        // and an option row.
        if ("Matrix Grid".equals(mFlashcardAsset.getQuestionType())) {
            // We're going to need to handle matrix grid differently.
            // The columns give us our matrix info and determine our layout.
            MatrixGridInfo matrixGridInfo = getMatrixGridInfo(null, position);
            // Example: 4 column headers with the first answer expanded. Positions 1 and 5 are
            // headers, and positions 2 to 4 are options of the first answer.
            viewType = matrixGridInfo.itemType;
        } else {
            viewType = TYPE_ANSWER;
        }

        return viewType;
    }

    /**
     * Supports determining the answer and information about the answer for a given position. With some question types, the
     * position in the list corresponds exactly to the position in the answer set, but that is not true for all question
     * types - for example an expanded matrix grid answer occupies several positions in the list.
     * @param viewType The view type, if known.
     * @param position The position in the list.  For some question types, this corresponds
     *                 exactly to the position in the answer set.  But for some, like Matrix
     *                 Grid, that is not true.
     * @return A MatrixGridInfo object that provides information about the answer and
     *         answer row.
     */
    @NonNull
    MatrixGridInfo getMatrixGridInfo(@Nullable Integer viewType, int position) {
        final MatrixGridInfo matrixGridInfo = new MatrixGridInfo(viewType);

        int answerCount = 0;
        // columnCount includes header 0, so an expanded answer spans columnCount rows: its header
        // row plus columnCount - 1 option rows.
        final int columnCount = mFlashcardAsset.getMatrixGridColumnHeaders().size();

        // Counting starts at the offset from getAnswersItemOffset, so adjustedPosition 0 is the
        // first answer's header.
        final int adjustedPosition = position - getAnswersItemOffset(); // 1 for question header

        for (AnswerAsset answer : mFlashcardAsset.getAnswers()) {
            // When not expanded, an answer takes a single position
            // When expanded, an answer takes columnCount positions
            if (matrixGridInfo.itemType == -1 && adjustedPosition == answerCount) {
                matrixGridInfo.itemType = TYPE_MATRIX_GRID_ANSWER_HEADER;
                return matrixGridInfo;
            }

            answerCount += answer.isExpanded() ? columnCount : 1;

            // True once adjustedPosition lies inside this answer's block of rows.
            if (adjustedPosition < answerCount) {
                switch (matrixGridInfo.itemType) {
                    case TYPE_MATRIX_GRID_ANSWER_HEADER:
                        // We're good here.  Move along and set the answer.
                        break;

                    case TYPE_ANSWER:
                        // Here, we'll need to adjust for the column header.  Column headers
                        // are given by positions other than 0.
                        int adjustedAnswerOptionIndex = columnCount - (answerCount - adjustedPosition);
                        matrixGridInfo.answerOption = mFlashcardAsset.getMatrixGridColumnHeaders().get(adjustedAnswerOptionIndex);
                        matrixGridInfo.answerOptionIndex = adjustedAnswerOptionIndex - 1;
                        break;

                    default:
                        // Must be a column. Set to TYPE_ANSWER and break out.
                        matrixGridInfo.itemType = TYPE_ANSWER;
                        return matrixGridInfo;
                }

                matrixGridInfo.answerAsset = answer;
                break;
            }
        }

        // When no answer covers the position, answerAsset stays null, and both matrix grid setup
        // methods check for that.
        return matrixGridInfo;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        // Dispatches on the holder's view type; footer holders are not bound here.
        switch (viewHolder.getItemViewType()) {
            case TYPE_QUESTION:
                setupQuestionHolder((QuestionHolder) viewHolder);
                break;

            case TYPE_MATRIX_GRID_ANSWER_HEADER:
                MatrixGridAnswerHeaderHolder matrixGridAnswerHeaderHolder = (MatrixGridAnswerHeaderHolder)viewHolder;
                setupMatrixGridAnswerHeader(matrixGridAnswerHeaderHolder, position);
                break;

            case TYPE_ANSWER:
                setupAnswerViewHolder(viewHolder, position);
                break;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;

        switch (viewType) {
            case TYPE_QUESTION:
                viewHolder = new QuestionHolder(mLayoutInflater.inflate(R.layout.flashcard_question, parent, false));
                break;

            case TYPE_MATRIX_GRID_ANSWER_HEADER:
                viewHolder = new MatrixGridAnswerHeaderHolder(mLayoutInflater.inflate(R.layout.flashcard_matrix_grid_answer_header, parent, false));
                break;

            case TYPE_ANSWER:
                // All answer rows share TYPE_ANSWER, so the holder class comes from the question
                // type.
                viewHolder = createAnswerViewHolder(parent);
                break;

            case TYPE_FOOTER: // FooterViewHolder
                // The footer holder receives this adapter.
                viewHolder = new FlashcardFooterHolder(mContext, parent, this);
                break;
        }

        // Each holder is tracked through a weak reference in a list inherited from
        // BaseRecyclerViewAdapter, so the list alone does not keep holders alive.
        mWeakReferenceViewHolders.add(new WeakReference<>(viewHolder));

        return viewHolder;
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder viewHolder) {
        // The embedded topic is rendered on every attach to the window, not at bind time.
        super.onViewAttachedToWindow(viewHolder);

        if (viewHolder instanceof QuestionHolder) {
            final QuestionHolder holder = (QuestionHolder) viewHolder;
            renderEmbedBeforeQuestionContent(holder.embedBeforeHolder);
        }
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder viewHolder) {
        super.onViewRecycled(viewHolder);

        if (viewHolder instanceof QuestionHolder) {
            QuestionHolder holder = (QuestionHolder) viewHolder;
            // The height measured when the holder is recycled becomes its minimum height on the
            // next setupQuestionHolder.
            holder.holderHeight = viewHolder.itemView.getHeight();
        }
    }

    public void updateCategory(@NonNull CategoryAsset category) {
        // The category is only stored here; it is handed to embedded topic fragments as the source
        // category.
        mCategoryAsset = category;
    }

    public void updateFlashcard(@NonNull FlashcardAsset flashcard) {
        mFlashcardAsset = flashcard;

        Debug.v("answers: %d", flashcard.getAnswers().size());

        final String questionType = mFlashcardAsset.getQuestionType();
        // Example: a Multiple Choice card with two correct answers becomes SATA, a Blank Text
        // Completion card never does, and a Single Correct SATA card always does.
        mIsSata = !"Blank Text Completion".equals(questionType) && ("Single Correct SATA".equals(questionType) || Utils.hasMultipleCorrectAnswers(mFlashcardAsset));

        // A full refresh is used because item count and layouts depend on the question type.
        notifyDataSetChanged();
    }

    void selectBlankTextAnswer(ViewGroup blankTextColumn, int rowIndex, int columns, int position, BlankTextCompletionAnswerHolder blankTextCompletionAnswerHolder, View v) {
        // The tag is the absolute answer index stored when the column was bound.
        final int tag = (int) blankTextColumn.getTag();

        // Only this row's answers change: the tapped one becomes selected and the others in the
        // row are cleared, so each row keeps at most one selection. Example: with 3 columns,
        // tapping index 4 in row 1 selects answer 4 and clears answers 3 and 5.
        for (int i = rowIndex * columns, limit = i + columns; i < limit; i++) {
            final AnswerAsset answer = mFlashcardAsset.getAnswers().get(i);
            answer.setSelected(tag == i);
        }

        // Rebinds just this row, passing its current height as the change payload, then lets the
        // subclass refresh the submit button.
        notifyItemChanged(position, blankTextCompletionAnswerHolder.itemView.getHeight());
        updateSubmitButtonState();
    }

    //region Helper Methods to handle differences between FlashcardFrontAdapter and FlashcardBackAdapter
    void renderFractionNumericEntryAnswer(@NonNull FractionNumericEntryAnswerHolder fractionNumericEntryAnswerHolder) {}
    // Adds a view for each audio or video attachment unless attachments are disabled
    private void renderAttachments(@NonNull ViewGroup attachmentsHolder) {
        Debug.v();

        // Cleared on each bind because question rows are reused for other cards.
        attachmentsHolder.setVisibility(View.GONE);
        attachmentsHolder.removeAllViews();

        // A product variable can turn attachments off entirely.
        final boolean disableAttachments = AssetHelper.loadProductVar(mContext,
                mContext.getString(R.string.flashcards_disable_attachment_ids), false);
        Debug.v("disableAttachments: %s", disableAttachments);

        if (!disableAttachments) {
            for (AttachmentAsset attachment : mFlashcardAsset.getAttachments()) {
                final String contentType = attachment.getContentContentType();
                final int iconResId;
                final int descriptionResId;
                // Only audio and video attachments get a row; other content types are skipped.
                if (MediaHelper.isMediaTypeAudio(contentType)) {
                    iconResId = R.drawable.icon_play;
                    descriptionResId = R.string.listen_to_audio_clip;
                } else if (MediaHelper.isMediaTypeVideo(contentType)) {
                    iconResId = R.drawable.icon_play_video;
                    descriptionResId = R.string.watch_video_clip;
                } else {
                    iconResId = 0;
                    descriptionResId = 0;
                }

                if (iconResId != 0 && descriptionResId != 0) {
                    View attachmentView = mLayoutInflater.inflate(R.layout.attachment, attachmentsHolder, false);
                    attachmentsHolder.addView(attachmentView);
                    attachmentView.findViewById(R.id.attachment_clickable).setOnClickListener(view -> {
                        // Tapping does nothing when the attachment has no URL.
                        if (attachment.getUrl() != null) {
                            MediaHelper.startMediaAttachments(mContext, attachment, null);
                        }
                    });

                    // The thumbnail is loaded only when a preview URL is available.
                    String imagePreviewUrl = Utils.getImagePreviewUrl(mContext, attachment, 1);
                    if (!TextUtils.isEmpty(imagePreviewUrl)) {
                        ImageView thumbView = attachmentView.findViewById(R.id.attachment_thumb);
                        Picasso.get().load(imagePreviewUrl).into(thumbView);
                    }

                    ImageView playView = attachmentView.findViewById(R.id.attachment_play);
                    TextView descriptionView = attachmentView.findViewById(R.id.attachment_description);
                    playView.setImageResource(iconResId);
                    descriptionView.setText(mContext.getString(descriptionResId));
                }
            }
        }

        // The holder is shown only when at least one attachment row was added.
        if (attachmentsHolder.getChildCount() > 0) {
            attachmentsHolder.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Subclass hooks; each does nothing in this class.
     */
    void renderQuestion(@NonNull QuestionHolder questionHolder) {}
    void renderMatrixGridAnswers(@NonNull MultipleChoiceAnswerHolder multipleChoiceAnswerHolder, @NonNull AnswerAsset answer, int matrixGridOptionIndex) {}
    void renderMatrixGridHeader(@NonNull MatrixGridAnswerHeaderHolder matrixGridAnswerHeaderHolder, @NonNull AnswerAsset answer) {}
    void renderNumericEntryAnswer(@NonNull NumericEntryAnswerHolder numericEntryAnswerHolder, AnswerNumericEntry correctAnswerNumericEntry) {}
    void renderMultipleChoiceAnswers(@NonNull MultipleChoiceAnswerHolder multipleChoiceAnswerHolder, @NonNull AnswerAsset answer, int position, int answersItemOffset) {}
    void renderOrderedResponseAnswers(@NonNull ImageView answerStatusView, int position, int answersItemOffset) {}
    /**
     * The default offset of 1 accounts for the question row at position 0, and every answer index
     * calculation subtracts it.
     */
    int getAnswersItemOffset() { return 1; } // 1 since we have the question header
    void setAnswerStatusTag(@NonNull ImageView answerStatusView, int position, int answersItemOffset, String tag) {}
    /**
     * Called after the user's answer changes through text entry or a blank text selection.
     */
    void updateSubmitButtonState() {}
    // Embeds the first question topic with the embed_before display type
    private void renderEmbedBeforeQuestionContent(@NonNull ViewGroup embedBeforeHolder) {
        Debug.v();

        // The embedded fragment lives in the activity's support fragment manager under the
        // embed_before_holder id.
        FragmentManager fragmentManager = ((FragmentActivity) mContext).getSupportFragmentManager();
        Fragment embeddedTopicFragment = fragmentManager.findFragmentById(R.id.embed_before_holder);

        // Do not set content twice
        if (embeddedTopicFragment != null) {
            // commitNow removes the earlier fragment right away, before the new one is added, so
            // at most one embedded topic is attached at a time.
            fragmentManager.beginTransaction().remove(embeddedTopicFragment).commitNow();
        }

        embedBeforeHolder.setVisibility(View.GONE);
        embedBeforeHolder.removeAllViews();

        // Render topic associated with flashcard
        for (AssetAssociable assetAssociable : mFlashcardAsset.getAssetAssociables()) {
            // Only question topics displayed as embed_before
            if ("question".equalsIgnoreCase(assetAssociable.getAssetAssociationAssetAContext()) && "embed_before".equalsIgnoreCase(assetAssociable.getAssetAssociationDisplayType()) && assetAssociable instanceof TopicAsset) {

                // Only the first question topic with the embed_before display type is used; the
                // loop breaks after it even if no fragment is created.
                NavigationItemAsset navigationItem = new NavigationItemAsset();
                navigationItem.setNavigationDestination("topic");
                navigationItem.setExtraParcelable((TopicAsset) assetAssociable);

                Bundle extraBundle = navigationItem.getExtraBundle();
                // The extras mark the topic as embedded and pass the source flashcard and
                // category.
                extraBundle.putBoolean("key_embedded", true);
                extraBundle.putParcelable("key_source_asset", mFlashcardAsset);
                extraBundle.putParcelable("key_source_category", mCategoryAsset);

                Fragment fragment = FragmentFactory.getFragment((FragmentActivity) mContext, navigationItem);
                if (fragment != null) {
                    // The holder becomes visible only when FragmentFactory returns a fragment.
                    fragmentManager.beginTransaction().add(R.id.embed_before_holder, fragment).commitNow();
                    embedBeforeHolder.setVisibility(View.VISIBLE);
                }

                break;
            }
        }
    }
    // Shows the exhibit button if the flashcard has any exhibit topics.
    private void renderExhibitButton(@NonNull Button exhibitButton) {

        Debug.v();

        final ArrayList<TopicAsset> exhibits = mFlashcardAsset.getExhibitTopics();
        // The button text is set whether or not exhibits exist.
        exhibitButton.setText(mFlashcardAsset.getExhibitButtonText());

        Debug.v("exhibits: %s", exhibits);
        // The button is shown with a listener only when exhibits exist; otherwise it is hidden.
        if (exhibits != null && exhibits.size() > 0) {
            exhibitButton.setVisibility(View.VISIBLE);
            exhibitButton.setOnClickListener(view -> FlashcardAdapter.this.showExhibit(exhibits));
        } else {
            exhibitButton.setVisibility(View.GONE);
            // Clearing the listener keeps a reused holder from opening a previous card's exhibits.
            exhibitButton.setOnClickListener(null);
        }
    }
    /**
     * Hook called after the hotspot image has loaded, with the width the image was resized to.
     */
    void setupHotspotImageView(@NonNull final HotSpotHolder hotSpotHolder, @NonNull final HotspotAsset hotspotAsset, final int imageWidth) {}
    //endregion

    //region View Holders
    class QuestionHolder extends RecyclerView.ViewHolder {
        View questionContainer;

        ViewGroup attachmentHolder;

        // Explanations
        ViewGroup embedBeforeHolder;

        // Associations
        AssetAssociationFlexboxLayout associationsHolderView;

        // Question
        ContentSmartView question;

        Button exhibitButton;

        View selectAllThatApply;

        /**
         * Stays 0 until onViewRecycled stores the row's height.
         */
        int holderHeight; // Used for embedded topic resize

        QuestionHolder(View view) {
            super(view);
            questionContainer = view.findViewById(R.id.question_container);

            attachmentHolder = view.findViewById(R.id.attachments_holder);

            embedBeforeHolder = view.findViewById(R.id.embed_before_holder);

            question = view.findViewById(R.id.question);
            exhibitButton = view.findViewById(R.id.btn_exhibit);

            selectAllThatApply = view.findViewById(R.id.select_all_that_apply);

            associationsHolderView = view.findViewById(R.id.associations_holder);
        }
    }

    /**
     * Holds a disabled correct-answer row and an editable user row, built from the same child ids
     * under two containers. When enabled, it watches the user's field and writes each edit into
     * the flashcard state.
     */
    class NumericEntryAnswerHolder extends RecyclerView.ViewHolder implements TextWatcher {
        View correctAnswerHolder;
        TextView correctAnswerLabel;
        ImageView correctAnswerStatus;
        EditText correctAnswer;
        TextView correctAnswerUnit;

        View userAnswerHolder;
        TextView userAnswerLabel;
        ImageView userAnswerStatus;
        EditText userAnswer;
        TextView userAnswerUnit;

        NumericEntryAnswerHolder(View view, boolean textWatcherEnabled) {
            super(view);

            correctAnswerHolder = view.findViewById(R.id.correct_answer);
            correctAnswerLabel = correctAnswerHolder.findViewById(R.id.answer_label);
            correctAnswerStatus = correctAnswerHolder.findViewById(R.id.icon_status);
            correctAnswer = correctAnswerHolder.findViewById(R.id.numeric);
            // The correct answer field is never editable.
            correctAnswer.setEnabled(false);
            correctAnswerUnit = correctAnswerHolder.findViewById(R.id.unit);

            userAnswerHolder = view.findViewById(R.id.user_answer);
            userAnswerLabel = userAnswerHolder.findViewById(R.id.answer_label);
            userAnswerStatus = userAnswerHolder.findViewById(R.id.icon_status);
            userAnswer = userAnswerHolder.findViewById(R.id.numeric);
            userAnswerUnit = userAnswerHolder.findViewById(R.id.unit);

            // The watcher is attached only when requested; createAnswerViewHolder requests it for
            // FlashcardFrontAdapter.
            if (textWatcherEnabled) {
                userAnswer.addTextChangedListener(this);
            }
        }

        //region TextWatcher Implementation
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            Debug.v(editable);

            // An empty or invalid entry is stored as an empty string.
            String rawAnswer = "";

            if (!TextUtils.isEmpty(editable.toString())) {
                AnswerNumericEntry userAnswerNumericEntry = new AnswerNumericEntry();
                userAnswerNumericEntry.setNumeric(editable.toString());
                if (userAnswerNumericEntry.hasValidNumericEntryData()) {
                    rawAnswer = userAnswerNumericEntry.toString();
                }
            }
            Debug.v("Raw answer: %s", rawAnswer);

            // Without a flashcard state the edit is not stored, but the submit button is still
            // refreshed.
            if (mFlashcardAsset.getFlashcardState() != null) {
                mFlashcardAsset.getFlashcardState().setRawAnswerData(rawAnswer);
            }

            updateSubmitButtonState();
        }
        //endregion
    }

    /**
     * Works like the numeric holder but with numerator and denominator fields; a single watcher
     * instance listens to both user fields.
     */
    class FractionNumericEntryAnswerHolder extends RecyclerView.ViewHolder implements TextWatcher {
        View correctAnswerHolder;
        TextView correctAnswerLabel;
        ImageView correctAnswerStatus;
        EditText correctAnswerNumerator;
        EditText correctAnswerDenominator;

        View userAnswerHolder;
        TextView userAnswerLabel;
        ImageView userAnswerStatus;
        EditText userAnswerNumerator;
        EditText userAnswerDenominator;

        FractionNumericEntryAnswerHolder(View view, boolean textWatcherEnabled) {
            super(view);

            correctAnswerHolder = view.findViewById(R.id.correct_answer);
            correctAnswerLabel = correctAnswerHolder.findViewById(R.id.answer_label);
            correctAnswerStatus = correctAnswerHolder.findViewById(R.id.icon_status);
            correctAnswerNumerator = correctAnswerHolder.findViewById(R.id.numerator);
            correctAnswerNumerator.setEnabled(false);
            correctAnswerDenominator = correctAnswerHolder.findViewById(R.id.denominator);
            correctAnswerDenominator.setEnabled(false);

            userAnswerHolder = view.findViewById(R.id.user_answer);
            userAnswerLabel = userAnswerHolder.findViewById(R.id.answer_label);
            userAnswerStatus = userAnswerHolder.findViewById(R.id.icon_status);
            userAnswerNumerator = userAnswerHolder.findViewById(R.id.numerator);
            userAnswerDenominator = userAnswerHolder.findViewById(R.id.denominator);
            
            if (textWatcherEnabled) {
                userAnswerNumerator.addTextChangedListener(this);
                userAnswerDenominator.addTextChangedListener(this);
            }
        }

        //region TextWatcher Implementation
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            Debug.v(editable);

            String rawAnswer = "";

            // Only the edited field is checked for emptiness. The stored value is built from both
            // fields and kept only when together they form valid fractional data.
            if (!TextUtils.isEmpty(editable.toString())) {
                AnswerNumericEntry userAnswerNumericEntry = new AnswerNumericEntry();
                userAnswerNumericEntry.setNumerator(userAnswerNumerator.getText().toString());
                userAnswerNumericEntry.setDenominator(userAnswerDenominator.getText().toString());
                if (userAnswerNumericEntry.hasValidFractionalEntryData()) {
                    rawAnswer = userAnswerNumericEntry.toString();
                }
            }
            Debug.v("Raw answer: %s", rawAnswer);

            if (mFlashcardAsset.getFlashcardState() != null) {
                mFlashcardAsset.getFlashcardState().setRawAnswerData(rawAnswer);
            }

            updateSubmitButtonState();
        }
        //endregion
    }

    /**
     * Adds one column view per blank text column once, at creation;
     * setupBlankTextCompletionAnswers reads them back by child index.
     */
    class BlankTextCompletionAnswerHolder extends RecyclerView.ViewHolder {
        TextView rowDescription;
        LinearLayout answerChoiceHolder;

        BlankTextCompletionAnswerHolder(View view, int blankTextColumns) {
            super(view);
            rowDescription = view.findViewById(R.id.row_description);
            answerChoiceHolder = view.findViewById(R.id.answer_choice_holder);

            for (int i = 0; i < blankTextColumns; i++) {
                answerChoiceHolder.addView(mLayoutInflater.inflate(R.layout.flashcard_blank_text_completion_answer, answerChoiceHolder, false));
            }
        }
    }

    class OrderedResponseAnswerHolder extends RecyclerView.ViewHolder {
        View answerHolder;
        ImageView answerStatusView;
        ContentSmartView answerView;

        OrderedResponseAnswerHolder(View view) {
            super(view);

            answerHolder = view.findViewById(R.id.answer_holder);
            answerStatusView = view.findViewById(R.id.answer_status_view);
            answerView = view.findViewById(R.id.answer_view);
            answerView.setClickable(false);
        }
    }

    /**
     * Only the status views, content view and item view are bound by this class's setup methods;
     * the rationale, compare and hide views are only looked up here.
     */
    class MultipleChoiceAnswerHolder extends RecyclerView.ViewHolder {
        View answerStatusHolder;
        ImageView answerStatusView;

        View answerCompareStatHolder;
        TextView answerCompareStatView;

        ContentSmartView answerView;
        ImageView answerHideView;

        ViewGroup answerRationaleHolder;
        View answerRationaleDivider;
        ContentSmartView answerRationaleView;
        View answerRationaleViewOverlay;

        View answerItem;

        MultipleChoiceAnswerHolder(View view) {
            super(view);

            answerStatusHolder = view.findViewById(R.id.answer_status_holder);
            answerStatusView = view.findViewById(R.id.answer_status_view);

            answerCompareStatHolder = view.findViewById(R.id.answer_compare_stat_holder);
            answerCompareStatView = view.findViewById(R.id.answer_compare_stat_view);

            answerView = view.findViewById(R.id.answer_view);
            answerHideView = view.findViewById(R.id.answer_hide);

            answerRationaleHolder = view.findViewById(R.id.answer_rationale_holder);
            answerRationaleDivider = view.findViewById(R.id.answer_rationale_divider);
            answerRationaleView = view.findViewById(R.id.answer_rationale);
            answerRationaleViewOverlay = view.findViewById(R.id.view_overlay);

            answerItem = view.findViewById(R.id.answer_item);

            // Emulates a list selector
            answerItem.setBackground(getAnswerHolderBackground());
        }
    }

    class MatrixGridAnswerHeaderHolder extends RecyclerView.ViewHolder {
        View answerHeaderHolder;
        ImageView answerStatusView;

        ContentSmartView answerView;
        TextView selectedOptions;

        ImageView expandButton;

        MatrixGridAnswerHeaderHolder(View view) {
            super(view);

            answerHeaderHolder = view.findViewById(R.id.header_holder);
            answerStatusView = view.findViewById(R.id.answer_status_view);

            answerView = view.findViewById(R.id.answer_view);
            selectedOptions = view.findViewById(R.id.selected_options);

            expandButton = view.findViewById(R.id.expand_button);

            // Emulates answer holder
            answerView.setClickable(false);
            answerHeaderHolder.setBackground(getAnswerHolderBackground());
            // Being activated gives the header the white background from getAnswerHolderBackground
            // until it is selected.
            answerHeaderHolder.setActivated(true);
        }
    }

    /**
     * hotspotImage is filled by setupHotSpotAnswer; the target views are only looked up here.
     */
    class HotSpotHolder extends RecyclerView.ViewHolder {
        ImageView hotspotImage;
        ImageView hotspotTarget;
        ImageView hotspotTargetCorrect;

        HotSpotHolder(View view) {
            super(view);
            hotspotImage = view.findViewById(R.id.hotspot_image);
            hotspotTarget = view.findViewById(R.id.hotspot_target);
            hotspotTargetCorrect = view.findViewById(R.id.hotspot_target_correct);
        }
    }
    //endregion

    //region Class to manage the complexity of matrix grid positions.
    /**
     * Provides information about the answer for a given position. Stores the answer asset,
     * the item type, and the actual answer option (not just the answer itself).
     * Initialized with the expected item type if known.
     */
    static class MatrixGridInfo {
        /**
         * The answer covering the position. It is null when no answer covers it, or when an
         * unknown type resolves to an option row.
         */
        public AnswerAsset answerAsset;

        /**
         * The view type for the matrix grid row/position, or -1 if unknown.
         */
        public int itemType;

        /**
         * The actual string value as a result of applying the position on the options/grid.
         */
        public String answerOption;

        /**
         * The index of the current position in the options.
         * It is one less than the index of the matching column header, because the
         * first column header does not correspond to an option.
         */
        public int answerOptionIndex;

        /**
         * A null view type is stored as -1, which getMatrixGridInfo treats as unknown.
         */
        public MatrixGridInfo(@Nullable Integer viewType) {
            this.itemType = viewType != null ? viewType : -1;
        }
    }
    //endregion
}
