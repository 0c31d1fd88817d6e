/*
 * Builds the list shown on the back of an answered flashcard. Row 0 is a correct/incorrect status
 * row. Next comes a toggle row that shows or hides the question, then the answer rows rendered by
 * the base FlashcardAdapter, an optional explanation row, and optional discussion rows before the
 * last row. The position math in getItemCount, getItemViewType and the offset helpers must agree,
 * and mQuestionCollapsed shifts every later row by one. The answer render overrides show each
 * answer as already graded. startStatsAnimations stores community metadata and animates it into
 * rows already on screen, so later binds show the same end state. updateDiscussions and
 * updateLockedRationales swap state and refresh the whole list.
 */
package com.qualadex.android.adapter;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.ShareHelper;
import com.qualadex.android.Utils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.dialog.SuperDialogFragment;
import com.qualadex.android.loader.DiscussionLoader;
import com.qualadex.android.model.AnswerAsset;
import com.qualadex.android.model.AnswerNumericEntry;
import com.qualadex.android.model.App;
import com.qualadex.android.model.AppAsset;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.DiscussionAsset;
import com.qualadex.android.model.FlashcardMetaDataAsset;
import com.qualadex.android.model.FlashcardShareData;
import com.qualadex.android.model.FlashcardState;
import com.qualadex.android.model.HotspotAsset;
import com.qualadex.android.model.HotspotEntry;
import com.qualadex.android.ui.AssetAssociationFlexboxLayout;
import com.qualadex.android.ui.ContentSmartView;
import com.qualadex.android.viewholder.DiscussionHeaderHolder;
import com.qualadex.android.viewholder.DiscussionItemHolder;
import com.qualadex.android.viewholder.FlashcardFooterHolder;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Reuses the base adapter's answer rows and overrides its render hooks, so every answer type is
 * drawn in its graded form with correct, incorrect and unselected states.
 */
public class FlashcardBackAdapter extends FlashcardAdapter {

    /**
     * Share payload for the explanation row; while it is null, bindExplanationView never makes the
     * share button visible or attaches a click handler.
     */
    @Nullable
    private FlashcardShareData mFlashcardShareData;

    /**
     * The same map object the caller passed in. This adapter writes the viewed-asset and
     * share-source entries into it and hands it to the share and tracking calls, so the caller
     * sees those entries too.
     */
    @Nullable
    HashMap<String, String> mAnalyticsProperties;

    /**
     * Starts true, so a fresh adapter puts the toggle row at position 1 and the first answer at
     * position 2; flipping it moves every row after position 0 by one.
     */
    boolean mQuestionCollapsed = true;

    /**
     * Null until startStatsAnimations stores it. Once set, binds show answer percentages and the
     * banner's metrics in place of the correct/incorrect label.
     */
    @Nullable
    private FlashcardMetaDataAsset mFlashcardMetaDataAsset;
    /**
     * When true, the explanation row shows its lock overlay, and per-answer rationales are drawn
     * at half text alpha with their overlay visible.
     */
    private boolean bLockRationale;

    /**
     * Null means no discussion header or item rows are counted. Its own expanded flag and the
     * expanded flags of its entries decide how many rows follow the header.
     */
    @Nullable
    private DiscussionLoader.DiscussionData mDiscussionData;

    /**
     * Passed to discussion header and item holders at creation, using whatever value the field
     * holds when that holder is built.
     */
    @Nullable
    private SuperDialogFragment.OnDismissListener mDiscussionDialogDismissListener;

    /**
     * Only the context reaches the base adapter; the share data and the analytics map are kept
     * here, and either may be null.
     */
    public FlashcardBackAdapter(@NonNull Context context,
        @Nullable FlashcardShareData flashcardShareData,
        @Nullable HashMap<String, String> analyticsProperties) {
        super(context);
        mFlashcardShareData = flashcardShareData;
        mAnalyticsProperties = analyticsProperties;
    }

    /**
     * Fills the explanation row with the rationale content, the asset association links and the
     * optional share button. When rationales are locked, it also shows an overlay whose title,
     * message and button text depend on the app's purchase model.
     */
    private void bindExplanationView(ExplanationHolder holder) {
        Debug.v();
        holder.explanation.setContent(mFlashcardAsset, mFlashcardAsset.getRationale());
        // Accessibility services read the rationale text for the whole row, not the rendered
        // content view.
        holder.itemView.setContentDescription(mFlashcardAsset.getRationale());

        // Set the asset association views
        holder.associationsHolderView.setAssociations(mFlashcardAsset.getAssetAssociables(), "rationale", mFlashcardAsset.getId(), clickedAssociable -> {
            // Save when an asset link is clicked
            if (mAnalyticsProperties != null) {
                // Each click stores the clicked asset's id under one fixed key, so a later click
                // replaces the earlier id in the map.
                mAnalyticsProperties.put(mContext.getString(R.string.property_viewed_asset_in_rationale), String.valueOf(clickedAssociable.getAssetId()));
            }
        });

        if (mFlashcardShareData != null) {
            // Show the share button and add a click handler
            holder.shareButton.setVisibility(View.VISIBLE);
            holder.shareButton.setOnClickListener((view) -> {
                // The source entry is written before sharing so the share call receives it in the
                // same map it is given.
                if (mAnalyticsProperties != null) {
                    mAnalyticsProperties.put(mContext.getString(R.string.property_source),
                            mContext.getString(R.string.value_question_explanation));
                }
                // The context is cast to Activity here, so sharing needs an adapter built with an
                // Activity context.
                ShareHelper.shareFlashcard((Activity) mContext, mFlashcardShareData,
                        mFlashcardAsset.getId(), mAnalyticsProperties);
            });
        }

        // The overlay covers the explanation while rationales are locked; the else branch hides it
        // so a reused holder does not keep it from an earlier bind.
        if (bLockRationale) {
            // Set title
            holder.rationaleOverlayLockView.setVisibility(View.VISIBLE);
            // The app asset's purchase model and trial period choose which upsell wording the
            // overlay shows.
            AppAsset app = App.getInstance(mContext);
            // The product variable for the locked title is used when present; the
            // explanation_locked string is passed as its fallback.
            holder.rationaleOverlayLockTitleView.setText(AssetHelper.loadProductVar(mContext,
                    mContext.getString(R.string.locked_rationale_alert_title),
                    mContext.getString(R.string.explanation_locked)));

            // Set message + button based on purchase model
            if ("Subscription".equals(app.getPurchaseOrderTypeName())) {
                // A subscription app with a trial period above zero gets free-trial wording, one
                // with zero or less gets subscribe wording, and any other purchase model falls to
                // the unlock wording in the outer else.
                int trialPeriod = app.getSubscriptionTrialPeriod();
                if (trialPeriod > 0) {
                    holder.rationaleOverlayLockMessageView.setText(mContext.getString(R.string.start_free_trial_to_access_explanations));
                    holder.rationaleOverlayLockButton.setText(mContext.getString(R.string.start_trial_now));
                } else {
                    holder.rationaleOverlayLockMessageView.setText(mContext.getString(R.string.subscribe_to_access_explanations));
                    holder.rationaleOverlayLockButton.setText(mContext.getString(R.string.subscribe_now));
                }
            } else {
                holder.rationaleOverlayLockMessageView.setText(mContext.getString(R.string.upgrade_now_to_access_explanation));
                holder.rationaleOverlayLockButton.setText(mContext.getString(R.string.unlock_now));
            }

            // Apply product variation to message (if applicable)
            String productVarMessage = AssetHelper.loadProductVar(mContext,
                    mContext.getString(R.string.locked_rationale_alert_body), null);
            // A non-null product variable replaces whichever of the three messages was set above;
            // the button text chosen above is kept either way.
            if (productVarMessage != null) {
                holder.rationaleOverlayLockMessageView.setText(productVarMessage);
            }

            // The upgrade screen receives the category, a locked-rationale source value and this
            // card's id as text.
            holder.rationaleOverlayLockButton.setOnClickListener((view) -> {
                FragmentFactory.showUpgradeScreen(mContext, mCategoryAsset,
                        mContext.getString(R.string.property_upgrade_screen_source_locked_rationale),
                        String.valueOf(mFlashcardAsset.getId()));
            });
        } else {
            // Hidden explicitly because RecyclerView reuses holders and this one may still show
            // the overlay from a locked bind.
            holder.rationaleOverlayLockView.setVisibility(View.GONE);
        }
    }

    /**
     * Colors the status row by whether the user's answer was right. Once metadata exists, it also
     * fills the stats banner and shows the metrics in place of the label.
     */
    private void bindQuestionStatusHolder(QuestionStatusHolder holder) {
        Debug.v();

        // With no answers the method returns before touching any view, so the row keeps whatever
        // its layout or an earlier bind set.
        if (mFlashcardAsset.getAnswers().isEmpty()) {
            return;
        }

        // Determine if the question was answer correctly, if a value was already cached in the
        // view then use it. If not then determine if the question was answered correctly then save
        // it to the view for future binds.
        boolean isAnsweredCorrectly;
        // The grading result is stored on the item view as a Boolean tag. Later binds of the same
        // view reuse it instead of calling Utils.isAnsweredCorrectly again.
        Object tag = holder.itemView.getTag();
        if (tag == null) {
            isAnsweredCorrectly = Utils.isAnsweredCorrectly(mContext, mFlashcardAsset);
            holder.itemView.setTag(isAnsweredCorrectly);
        } else {
            // Any non-null tag is treated as the Boolean stored just above.
            isAnsweredCorrectly = (Boolean) tag;
        }
        Debug.v("Answered correctly: %b", isAnsweredCorrectly);

        // Add different background and icon based on whether the user has answered the question
        // correctly or incorrectly.
        holder.questionStatusHolder.setBackgroundResource(isAnsweredCorrectly
                ? R.color.accent_four
                : R.color.accent_two);

        holder.questionStatusHolder.setContentDescription(
                mContext.getString(isAnsweredCorrectly ? R.string.correct : R.string.incorrect));
        // The same boolean picks the label, the leading icon, the background color and the content
        // description, so all four always agree.
        holder.questionStatus.setText(isAnsweredCorrectly ? R.string.correct : R.string.incorrect);
        holder.questionStatus.setCompoundDrawablesWithIntrinsicBounds(
                isAnsweredCorrectly
                        ? R.drawable.icon_correct
                        : R.drawable.icon_incorrect,
                0, 0, 0);

        // Set the tag so this item can be identified by a loop when animating
        holder.questionStatus.setTag("tag_question_status");

        // If meta data exists then leave the user status hidden so we can show the metrics in a
        // subsequent animation.
        if (mFlashcardMetaDataAsset != null) {
            // With metadata present, the row binds straight into the end state of the stats
            // animation: status text transparent, answered count and percent correct fully
            // visible.
            setupStatsBanner(holder);

            // Hide the user status at first so we can show the metrics later in an animation
            holder.questionStatus.setAlpha(0);

            // Show the metrics
            holder.totalAnswered.setAlpha(1);
            holder.percentCorrect.setAlpha(1);
        }
    }

    /**
     * Sets the toggle label and arrow from mQuestionCollapsed; the click handler itself is
     * attached once, when the holder is created.
     */
    private void bindToggleItem(ToggleQuestionViewHolder holder) {
        if (mQuestionCollapsed) {
            toggleViewCollapse(holder.toggleTextView);
        } else {
            toggleViewExpand(holder.toggleTextView);
        }
    }

    /**
     * The header follows the explanation row when one exists, or else takes its position. For
     * example, collapsed with 4 answers and a rationale, the explanation is at 6 and the header at
     * 7.
     */
    private int getDiscussionHeaderItemPosition() {
        return getExplanationItemPosition() + (hasExplanationView() ? 1 : 0);
    }

    /**
     * Maps an adapter position to a comment or reply. It walks the top-level comments in order,
     * counting each one, plus its replies when that comment is expanded.
     */
    @Nullable
    private DiscussionAsset getDiscussionItem(int position, int startPosition) {
        // Offset accounting for number of items proceeding list of comments
        int relativePosition = position - startPosition;

        int itemCount = 0;
        // mDiscussionData is dereferenced without a null check, so this must only run when
        // discussion rows exist.
        for (DiscussionAsset discussionAsset : mDiscussionData.discussionAssets) {
            if (itemCount == relativePosition) {
                return discussionAsset;
            }

            itemCount++;

            // Example: comment A expanded with 2 replies, then comment B. Relative position 0
            // gives A. For 1, itemCount becomes 3, which is greater than 1, so replies.get(1 - (3
            // - 2)) gives A's first reply. For 3, the loop reaches B.
            if (discussionAsset.isExpanded) {
                itemCount += discussionAsset.replies.size();
                if (itemCount > relativePosition) {
                    return discussionAsset.replies.get(relativePosition - (itemCount - discussionAsset.replies.size()));
                }
            }
        }
        // Returned when the position is past every counted comment and reply.
        return null;
    }

    /**
     * Zero without discussion data. Otherwise one header row, plus the visible comment count when
     * the discussion is expanded; the count comes from DiscussionData, not from walking the list
     * here.
     */
    private int getDiscussionItemCount() {
        int itemCount = 0;
        if (mDiscussionData != null) {
            itemCount++;
            if (mDiscussionData.isExpanded) {
                itemCount += mDiscussionData.getVisibleCommentsCount();
            }
        }
        return itemCount;
    }

    /**
     * Item rows start right after the header; getDiscussionItem subtracts this value to get a
     * zero-based index.
     */
    private int getDiscussionItemOffset() {
        return getDiscussionHeaderItemPosition() + 1;
    }

    /**
     * Answer rows are contiguous, so the explanation slot is the first position after them: 2 + 4
     * = 6 for four answers while collapsed.
     */
    private int getExplanationItemPosition() {
        return getAnswersItemOffset() + getAnswersItemCount();
    }

    /**
     * TextUtils.isEmpty treats both null and a zero-length rationale as no explanation, which
     * removes the row from the count and from typing.
     */
    private boolean hasExplanationView() {
        return !TextUtils.isEmpty(mFlashcardAsset.getRationale());
    }

    /**
     * Finds this answer's percentage by a linear search of answer_stats on answer id. The
     * percentage stays 0 when no entry matches, so the box shows zero rather than staying hidden.
     */
    private void setupAnswerStat(@NonNull MultipleChoiceAnswerHolder holder,
                                 @NonNull AnswerAsset answerAsset) {
        int percentage = 0;
        for (FlashcardMetaDataAsset.AnswerStat answerStat : mFlashcardMetaDataAsset.answer_stats) {
            if (answerStat.answer_id == answerAsset.getId()) {
                percentage = answerStat.percentage;
                break;
            }
        }

        // Set visibility first
        holder.answerStatusView.setVisibility(View.GONE);
        // The stat box takes the place of the status icon, so the two are never visible together
        // after this call.
        holder.answerCompareStatHolder.setVisibility(View.VISIBLE);

        // Set the percentage
        holder.answerCompareStatView.setText(mContext.getString(R.string.value_percent, percentage));
    }

    /**
     * Shows the answer's own rationale under it, dimmed and overlaid while rationales are locked.
     */
    private void setupMultipleChoiceAnswerRationales(@NonNull MultipleChoiceAnswerHolder holder,
                                                     @NonNull AnswerAsset answerAsset) {
        // With an empty rationale, none of the rationale views are touched, so their visibility is
        // whatever the layout or an earlier bind set.
        if (!TextUtils.isEmpty(answerAsset.getRawRationale())) {
            if (bLockRationale) {
                holder.answerRationaleView.setTextAlpha(0.5f);
                holder.answerRationaleViewOverlay.setVisibility(View.VISIBLE);
            } else {
                holder.answerRationaleView.setTextAlpha(1f);
                holder.answerRationaleViewOverlay.setVisibility(View.GONE);
            }
            holder.answerRationaleView.setContent(answerAsset, answerAsset.getRawRationale());
            holder.answerRationaleHolder.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Picks one of three looks: correct, selected but wrong, or unselected and wrong. mIsSata
     * selects checkbox rather than radio backgrounds for the stat box in each case.
     */
    private void setupMultipleChoiceCorrectStates(@NonNull MultipleChoiceAnswerHolder holder,
                                                  boolean isCorrect,
                                                  boolean isSelected) {
        if (isCorrect) {
            // A correct answer gets the correct state whether or not the user selected it, so
            // missed right answers are still marked.
            holder.answerStatusView.setImageState(new int[] { R.attr.state_correct }, true);
            holder.answerStatusHolder.setContentDescription("Correct");

            // Set the stat box background and text color
            holder.answerCompareStatHolder.setBackgroundResource(mIsSata
                    ? R.drawable.bg_checkbox_correct
                    : R.drawable.bg_radio_correct);
            // White text is set only on the colored correct and incorrect backgrounds; the
            // unselected branch leaves the text color as it was.
            holder.answerCompareStatView.setTextColor(
                    ContextCompat.getColor(mContext, R.color.white));
        } else {
            if (isSelected) {
                holder.answerStatusView.setImageState(new int[] { R.attr.state_incorrect }, true);
                holder.answerStatusHolder.setContentDescription("Incorrect");

                // Set the stat box background and text color
                holder.answerCompareStatHolder.setBackgroundResource(mIsSata
                        ? R.drawable.bg_checkbox_incorrect
                        : R.drawable.bg_radio_incorrect);
                holder.answerCompareStatView.setTextColor(
                        ContextCompat.getColor(mContext, R.color.white));
            } else {
                // An unselected wrong answer gets no status image state; only the selected flag is
                // cleared.
                holder.answerStatusView.setSelected(false);

                // Set the stat box background
                holder.answerCompareStatHolder.setBackgroundResource(mIsSata
                        ? R.drawable.bg_checkbox_unselected
                        : R.drawable.bg_radio_unselected);
            }
        }
    }

    /**
     * Fills the answered count, formatted with the default locale's number grouping, and a rounded
     * percent correct.
     */
    private void setupStatsBanner(@NonNull QuestionStatusHolder holder) {
        // Set number of answers
        holder.totalAnswered.setText(
                mContext.getString(R.string.answered_x_times,
                        NumberFormat.getNumberInstance().format(mFlashcardMetaDataAsset.num_answered)));

        // Set the percent correct
        int percentCorrect = mFlashcardMetaDataAsset.num_answered > 0
                ? Math.round((100f * mFlashcardMetaDataAsset.num_answered_correctly)
                        / mFlashcardMetaDataAsset.num_answered)
                : 0;
        // Example: 7 correct of 9 answered gives round(700 / 9) = round(77.78) = 78. A zero
        // answered count skips the division and shows 0.
        holder.percentCorrect.setText(mContext.getString(R.string.x_percent_correct, percentCorrect));
    }

    /**
     * Flips the collapsed flag, then tells RecyclerView about the inserted or removed question row
     * and the moved toggle row, so it never has to rebind the whole list.
     */
    private void toggleQuestion() {
        Debug.v();

        // Update collapsed attribute
        mQuestionCollapsed = !mQuestionCollapsed;

        // Insert or remove the question and status items
        if (mQuestionCollapsed) {
            Debug.v("Removing question and status");
            // The question row only ever lives at position 1, so exactly one row is removed or
            // inserted there.
            notifyItemRangeRemoved(1, 1);
        } else {
            Debug.v("Inserting question and status");
            notifyItemRangeInserted(1, 1);
            // Only expanding is tracked, with the shared analytics properties.
            Analytics.getInstance().trackEvent(R.string.event_tapped_show_question, mAnalyticsProperties);
        }

        // Update the toggle button text
        int toggleRow = mQuestionCollapsed ? 1 : 2;
        // The toggle row sits at 1 when collapsed and at 2 when expanded; rebinding it runs
        // bindToggleItem to flip its label and arrow.
        notifyItemChanged(toggleRow);
    }

    /**
     * Collapsed look: show-question label with a down arrow at the end.
     */
    private void toggleViewCollapse(@NonNull TextView toggleTextView) {
        toggleTextView.setText(mContext.getString(R.string.view_question));
        toggleTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_arrow_drop_down, 0);
    }

    /**
     * Expanded look: hide-question label with an up arrow at the end.
     */
    private void toggleViewExpand(@NonNull TextView toggleTextView) {
        toggleTextView.setText(mContext.getString(R.string.hide_question));
        toggleTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_arrow_drop_up, 0);
    }

    /**
     * Gives 2 while collapsed (status and toggle) and 3 while expanded (status, question and
     * toggle). The base adapter and the position helpers here both start answers from this value.
     */
    @Override
    int getAnswersItemOffset() {
        // Account for the question status, toggle button and question
        return 1 + 1 + (mQuestionCollapsed ? 0 : 1);
    }

    /**
     * Adds the base count, one for the explanation when the rationale is non-empty, one for the
     * question when expanded, one more fixed row, and the discussion rows.
     */
    @Override
    public int getItemCount() {
        // Add an item to account for the question status + toggle button + discussion footer and
        // another if there is an explanation
        return super.getItemCount() + (hasExplanationView() ? 1 : 0) + (mQuestionCollapsed ? 0 : 1) + 1 + getDiscussionItemCount();
    }

    // Types other than the question status, toggle, explanation and discussion rows come from
    // the base adapter
    @Override
    public int getItemViewType(int position) {
        // Position 0 is always the status row. Collapsed, 1 is the toggle and 2 is the first
        // answer; expanded, 1 is the question and 2 the toggle.
        switch (position) {
            case 0:
                return TYPE_QUESTION_STATUS;
            case 1:
                return mQuestionCollapsed
                        ? TYPE_TOGGLE_QUESTION
                        : TYPE_QUESTION;
            // While collapsed, position 2 is an answer row, so its type is left to the base
            // adapter.
            case 2:
                return mQuestionCollapsed
                        ? super.getItemViewType(position)
                        : TYPE_TOGGLE_QUESTION;
            default:
                // The explanation is checked first; discussion rows are only considered when there
                // is discussion data.
                if (hasExplanationView() && position == getExplanationItemPosition()) {
                    return TYPE_EXPLANATION;
                } else if (getDiscussionItemCount() != 0) {
                    if (position == getDiscussionHeaderItemPosition()) {
                        return TYPE_DISCUSSION_HEADER;
                    } else if (position >= getDiscussionItemOffset() && position < getItemCount()-1) {
                        return TYPE_DISCUSSION_ITEM;
                    }
                }
                return super.getItemViewType(position);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        // Dispatches on the same type getItemViewType reports; every type not handled here is
        // bound by the base adapter.
        switch (getItemViewType(position)) {
            case TYPE_EXPLANATION:
                bindExplanationView((ExplanationHolder) viewHolder);
                break;
            case TYPE_DISCUSSION_HEADER:
                ((DiscussionHeaderHolder) viewHolder).bindAsset(mContext, mDiscussionData);
                break;
            // The item is resolved with the same offset used for typing; a null from
            // getDiscussionItem reaches the holder unchanged.
            case TYPE_DISCUSSION_ITEM:
                ((DiscussionItemHolder) viewHolder).bindAsset(mContext, getDiscussionItem(position, getDiscussionItemOffset()));
                break;
            // The footer receives the discussion data as is, which is null when no discussion was
            // loaded.
            case TYPE_FOOTER:
                ((FlashcardFooterHolder) viewHolder).bindAsset(mContext, mDiscussionData);
                break;

            case TYPE_QUESTION_STATUS:
                bindQuestionStatusHolder((QuestionStatusHolder) viewHolder);
                break;
            case TYPE_TOGGLE_QUESTION:
                bindToggleItem((ToggleQuestionViewHolder) viewHolder);
                break;
            default:
                super.onBindViewHolder(viewHolder, position);
                break;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Discussion holders build their own views from the parent and receive this adapter; the
        // other types inflate their layouts here.
        switch (viewType) {
            case TYPE_EXPLANATION:
                return new ExplanationHolder(mLayoutInflater.inflate(R.layout.flashcard_explanation, parent, false));
            case TYPE_DISCUSSION_HEADER:
                // Holders created before a later updateDiscussions call keep the listener that was
                // current when they were built.
                return new DiscussionHeaderHolder(mContext, parent, this, mDiscussionDialogDismissListener);
            case TYPE_DISCUSSION_ITEM:
                return new DiscussionItemHolder(mContext, parent, this, mDiscussionDialogDismissListener);

            case TYPE_QUESTION_STATUS:
                return new QuestionStatusHolder(mLayoutInflater.inflate(R.layout.question_status, parent, false));
            case TYPE_TOGGLE_QUESTION:
                return new ToggleQuestionViewHolder(mLayoutInflater.inflate(R.layout.toggle_view_item, parent, false));
            default:
                return super.onCreateViewHolder(parent, viewType);
        }
    }

    /**
     * Shows the user's fraction as read-only, colored by correctness, and reveals the expected
     * fraction only after a wrong answer.
     */
    @Override
    void renderFractionNumericEntryAnswer(@NonNull FractionNumericEntryAnswerHolder holder) {
        Debug.v();

        boolean answeredCorrectly = Utils.isAnsweredCorrectly(mContext, mFlashcardAsset);

        // Show user status
        holder.userAnswerLabel.setText(mContext.getString(R.string.your_answer));
        holder.userAnswerStatus.setImageResource(answeredCorrectly
                ? R.drawable.icon_radio_correct
                : R.drawable.icon_radio_incorrect);
        holder.userAnswerStatus.setContentDescription(
                mContext.getString(answeredCorrectly ? R.string.correct : R.string.incorrect));

        // Show background of user status
        int textColor = ContextCompat.getColor(mContext, R.color.text_primary);
        int bgResId = answeredCorrectly
                ? R.color.accent_four
                : R.color.accent_two;

        // Show user's numerator
        holder.userAnswerNumerator.setTextColor(textColor);
        holder.userAnswerNumerator.setBackgroundResource(bgResId);
        // Disabled so the numerator cannot be edited on the answered card; the denominator below
        // is handled the same way.
        holder.userAnswerNumerator.setEnabled(false);

        // Show user's denominator
        holder.userAnswerDenominator.setTextColor(textColor);
        holder.userAnswerDenominator.setBackgroundResource(bgResId);
        holder.userAnswerDenominator.setEnabled(false);

        // Only show correct answer info if user got it incorrect
        if(!answeredCorrectly) {
            // Show correct answers section
            holder.correctAnswerHolder.setVisibility(View.VISIBLE);
            holder.correctAnswerLabel.setText(mContext.getString(R.string.correct_answer));
            holder.correctAnswerStatus.setImageResource(R.drawable.icon_radio_correct);

            // Show correct answers
            AnswerAsset answerAsset = mFlashcardAsset.getAnswers().get(0);
            // The expected fraction is read from the first answer; get(0) needs at least one
            // answer on the card.
            AnswerNumericEntry answerNumericEntry = answerAsset.getAnswerAsNumericEntry();
            holder.correctAnswerNumerator.setText(answerNumericEntry.getNumerator());
            holder.correctAnswerDenominator.setText(answerNumericEntry.getDenominator());
        }
    }

    /**
     * Grades one matrix-grid cell, with position indexing the answer's per-cell correct and
     * selected lists. The last cell also carries the answer's rationale.
     */
    @Override
    void renderMatrixGridAnswers(@NonNull MultipleChoiceAnswerHolder holder,
                                 @NonNull AnswerAsset answerAsset,
                                 int position) {
        Debug.v();

        holder.itemView.setActivated(true);

        // Reveal the answer
        holder.answerHideView.setVisibility(View.GONE);

        // Both lists must be present for any state to be drawn; if either is null, only the
        // activation and reveal above apply.
        ArrayList<Boolean> matrixGridCorrect = answerAsset.getMatrixGridCorrect();
        ArrayList<Boolean> matrixGridSelected = answerAsset.getMatrixGridSelected();
        if (matrixGridCorrect != null && matrixGridSelected != null) {
            setupMultipleChoiceCorrectStates(holder, matrixGridCorrect.get(position),
                    matrixGridSelected.get(position));

            // Only the last cell of the row gets the rationale block, so it appears once per
            // answer.
            if (showFullUI() && position == matrixGridCorrect.size() - 1) {
                // Fix spacing (override the default, which is hardcoded within the spawned view)
                int padding = holder.answerRationaleView.getPaddingStart();
                // Keeps the start padding p and doubles the vertical padding: with p = 16 the
                // padding becomes 16, 32, 16, 32.
                holder.answerRationaleView.setPadding(padding, padding * 2, padding, padding * 2);

                // Make it white and show a divider at the top. Also show any answer rationales.
                holder.answerRationaleHolder.setBackgroundResource(R.color.white);
                holder.answerRationaleDivider.setVisibility(View.VISIBLE);
                setupMultipleChoiceAnswerRationales(holder, answerAsset);
            }
        }
    }

    /**
     * Marks a matrix-grid answer header correct or incorrect as a whole.
     */
    @Override
    void renderMatrixGridHeader(@NonNull MatrixGridAnswerHeaderHolder headerHolder,
                                @NonNull AnswerAsset answerAsset) {
        Debug.v();

        // Clear the selected state
        headerHolder.answerHeaderHolder.setSelected(false);

        // Utils decides correctness for the whole answer, and the header's selected flag is
        // cleared above so only this state shows.
        boolean correct = Utils.isSingleMatrixGridAnswerCorrect(answerAsset);
        headerHolder.answerStatusView.setImageState(new int[] { correct
                ? R.attr.state_correct
                : R.attr.state_incorrect }, true);
        headerHolder.answerStatusView.setContentDescription(correct ? "Correct" : "Incorrect");
    }

    /**
     * Shows a multiple-choice answer graded, tags its status icon with its state, and adds stats
     * and rationales when the full UI is on.
     */
    @Override
    void renderMultipleChoiceAnswers(@NonNull MultipleChoiceAnswerHolder holder,
                                     @NonNull AnswerAsset answerAsset,
                                     int position,
                                     int answersOffset) {
        Debug.v();

        holder.itemView.setActivated(true);

        // Reveal the answer
        holder.answerHideView.setVisibility(View.GONE);

        boolean isCorrect = answerAsset.getCorrect();
        boolean isSelected = answerAsset.isSelected();

        // The tag string mirrors the three states chosen here: correct wins, then
        // selected-but-wrong, then unselected.
        setupMultipleChoiceCorrectStates(holder, isCorrect, isSelected);

        // Set tag to animate when answer status state changes later
        setAnswerStatusTag(holder.answerStatusView, position, answersOffset, isCorrect
                ? "correct"
                : (isSelected ? "incorrect" : "unselected"));

        // showFullUI is always true in this class, so stats and rationales are drawn whenever
        // their data exists.
        if (showFullUI()) {
            // Render percentage if data provided
            if (mFlashcardMetaDataAsset != null) {
                setupAnswerStat(holder, answerAsset);

                // Show stats with full default width (to animate width for next time)
                holder.answerCompareStatHolder.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                // Metadata already exists here, which means the stats animation ran or is running,
                // so the box is drawn at full width and opacity rather than animated again.
                holder.answerCompareStatView.setAlpha(1f);
            }

            setupMultipleChoiceAnswerRationales(holder, answerAsset);
        }
    }

    /**
     * Shows the user's numeric answer as read-only and colored, and reveals the expected value and
     * unit only after a wrong answer.
     */
    @Override
    void renderNumericEntryAnswer(@NonNull NumericEntryAnswerHolder holder,
                                  AnswerNumericEntry correctAnswer) {
        Debug.v();

        boolean answeredCorrectly = Utils.isAnsweredCorrectly(mContext, mFlashcardAsset);

        // Show user status
        holder.userAnswerLabel.setText(mContext.getString(R.string.your_answer));
        holder.userAnswerStatus.setImageResource(answeredCorrectly
                ? R.drawable.icon_radio_correct
                : R.drawable.icon_radio_incorrect);
        holder.userAnswerStatus.setContentDescription(
                mContext.getString(answeredCorrectly
                        ? R.string.correct
                        : R.string.incorrect));

        // Show numeric entry answer
        holder.userAnswer.setTextColor(ContextCompat.getColor(mContext, R.color.text_primary));
        holder.userAnswer.setBackgroundResource(answeredCorrectly
                ? R.color.accent_four
                : R.color.accent_two);
        // Disabled so the submitted value cannot be edited on the answered card.
        holder.userAnswer.setEnabled(false);

        // Only show correct answer info if user got it incorrect
        if(!answeredCorrectly) {
            // Show correct answers section
            holder.correctAnswerHolder.setVisibility(View.VISIBLE);
            holder.correctAnswerLabel.setText(mContext.getString(R.string.correct_answer));
            holder.correctAnswerStatus.setImageResource(R.drawable.icon_radio_correct);

            // Show correct answer
            if (correctAnswer != null) {
                // With a null correctAnswer the correct section still becomes visible with its
                // label and icon, but no value or unit is set.
                holder.correctAnswer.setText(correctAnswer.getNumeric());
                holder.correctAnswerUnit.setText(correctAnswer.getUnit());
            }
        }
    }

    /**
     * Marks one ordered-response row by comparing its shown index with its index after sorting a
     * copy of the answers by correct order.
     */
    @Override
    void renderOrderedResponseAnswers(@NonNull ImageView answerStatusView,
                                      int position,
                                      int answersOffset) {
        int indexPosition = position - answersOffset;
        AnswerAsset answerAsset = mFlashcardAsset.getAnswers().get(indexPosition);
        ArrayList<AnswerAsset> answers = new ArrayList<>(mFlashcardAsset.getAnswers());
        // Sorting a copy leaves the card's own answer list, and so the shown order, unchanged.
        answers.sort((answer1, answer2) -> Integer.compare(answer1.getCorrectOrder(), answer2.getCorrectOrder()));

        // Compare the index of the answer to its index in the current list and show a
        // correct or incorrect icon.
        int orderedResponseStatus = answers.indexOf(answerAsset) == indexPosition
                ? R.drawable.icon_radio_correct
                : R.drawable.icon_radio_incorrect;
        // Example: shown order C, A, B with correct orders 3, 1, 2 sorts to A, B, C. For C,
        // indexPosition 0 differs from sorted index 2, so it gets the incorrect icon. The drawable
        // id is also stored as a tag for later animation.
        answerStatusView.setImageResource(orderedResponseStatus);

        // Set tag to animate when image resource changes
        answerStatusView.setTag(orderedResponseStatus);
    }

    /**
     * Sets only the accessibility description here; all other question content is left to the base
     * adapter.
     */
    @Override
    void renderQuestion(@NonNull final QuestionHolder holder) {
        Debug.v();

        // Show the question
        holder.questionContainer.setContentDescription(mFlashcardAsset.getQuestion());
    }

    /**
     * Places the user's tap marker on the hotspot image, scaled from asset coordinates. After a
     * wrong answer it also places a marker at the center of the correct region.
     */
    @Override
    void setupHotspotImageView(@NonNull final HotSpotHolder hotspotHolder,
                               @NonNull final HotspotAsset hotspotAsset,
                               final int originalImageWidth) {
        Debug.v();

        // Show correct hotspot state
        FlashcardState flashcardState = mFlashcardAsset.getFlashcardState();
        if (flashcardState != null) {
            // The stored raw answer is read back as a hotspot entry and used without a null check.
            HotspotEntry hotspotEntry = flashcardState.getRawAnswerDataAsHotspotEntry();
            Debug.v("hotspot: %s", hotspotEntry);

            boolean isCorrect = hotspotEntry.isAnsweredCorrectly(hotspotAsset);
            Debug.v("correct: %b", isCorrect);

            // Get the size of the hotspot target
            int targetSize = mContext.getResources().getDimensionPixelSize(R.dimen.target_size);

            // Calculate the scale of the image displayed on screen
            float scale = originalImageWidth / (float) hotspotAsset.getWidth();
            // Scale is originalImageWidth over the asset's width. For example, 540 over 1080 gives
            // 0.5, so a tap stored at (400, 200) lands at (200, 100) before centering.
            Debug.v("Scale: %s", scale);

            // Add the user's hotspot target
            hotspotHolder.hotspotTarget.setVisibility(View.VISIBLE);
            // Half the target size is subtracted so the marker's center, not its corner, sits on
            // the point.
            hotspotHolder.hotspotTarget.setX((int) (hotspotEntry.getX() * scale) - targetSize / 2);
            hotspotHolder.hotspotTarget.setY((int) (hotspotEntry.getY() * scale) - targetSize / 2);
            hotspotHolder.hotspotTarget.setImageResource(isCorrect
                    ? R.drawable.ic_target_correct
                    : R.drawable.ic_target_incorrect);
            hotspotHolder.hotspotTarget.setContentDescription(
                    hotspotEntry.getX() * scale + "," + hotspotEntry.getY() * scale);

            // Show correct hotspot target
            if (!isCorrect) {
                // The correct marker is centered on the middle of the x1..x2 and y1..y2 rectangle,
                // scaled and offset the same way as the user's marker.
                hotspotHolder.hotspotTargetCorrect.setVisibility(View.VISIBLE);
                hotspotHolder.hotspotTargetCorrect.setX(
                        (hotspotAsset.getX1() + (hotspotAsset.getX2() - hotspotAsset.getX1()) / 2)
                                * scale - targetSize / 2);
                hotspotHolder.hotspotTargetCorrect.setY(
                        (hotspotAsset.getY1() + (hotspotAsset.getY2() - hotspotAsset.getY1()) / 2)
                                * scale - targetSize / 2);
                hotspotHolder.hotspotTargetCorrect.setContentDescription(
                    "" + (hotspotAsset.getX1() + (hotspotAsset.getX2() - hotspotAsset.getX1()) / 2) * scale
                            + "," + (hotspotAsset.getY1() + (hotspotAsset.getY2() - hotspotAsset.getY1()) / 2) * scale);
            }
        }
    }

    /**
     * Animate the metrics and percentage based on {@link FlashcardMetaDataAsset} provided.
     */
    public void startStatsAnimations(@NonNull final RecyclerView recyclerView,
                                     @NonNull FlashcardMetaDataAsset flashcardMetaDataAsset) {
        // Stored first so rows bound later, including rows off screen now, render the final stats
        // state without animating.
        mFlashcardMetaDataAsset = flashcardMetaDataAsset;

        // All animations have a single, consistent duration
        int duration = recyclerView.getResources()
                .getInteger(R.integer.answer_status_animation_component_duration);

        // The question status fades out first (starting the answer icon animations), then the
        // stat boxes of all multiple choice views grow in width, then the stats fade in.
        ArrayList<Animator> sequentialAnimators = new ArrayList<>();
        // The width and alpha sets each group one animator per visible answer and run their
        // children together.
        final AnimatorSet widthAnimator = new AnimatorSet();
        final AnimatorSet alphaAnimator = new AnimatorSet();
        // AnimatorSet.setDuration applies to every child animation, so both sets share the
        // resource duration.
        widthAnimator.setDuration(duration);
        alphaAnimator.setDuration(duration);

        // Keep track of all icons that need to be animated during the vector animations
        final ArrayList<AnimatedVectorDrawable> vectorDrawables = new ArrayList<>();

        // Find each view holder and animate its represented content
        int multiSelectStartPosition = getAnswersItemOffset();
        // One pass per answer row, starting from the current answer offset, so the collapsed or
        // expanded question state is taken into account.
        int multiSelectCount = getAnswersItemCount();
        for (int i = 0; i < multiSelectCount; i++) {
            // Determine the position
            int position = i + multiSelectStartPosition;

            // Find the view holder and verify if of the proper type
            RecyclerView.ViewHolder viewHolder =
                    recyclerView.findViewHolderForAdapterPosition(position);
            // Rows that are not laid out, or hold a different holder type, are skipped; they pick
            // up the stats on their next bind.
            if (!(viewHolder instanceof MultipleChoiceAnswerHolder)) {
                continue;
            }

            // Get the answer and view holder
            final AnswerAsset answerAsset = mFlashcardAsset.getAnswers().get(i);
            // The answer is taken by the loop index, so answer order must match the row order from
            // the offset.
            final MultipleChoiceAnswerHolder holder = (MultipleChoiceAnswerHolder) viewHolder;

            // Add the animated vector for this view holder
            StateListDrawable stateListDrawable = (StateListDrawable) holder.answerStatusView.getDrawable();
            // The status view's drawable is cast to StateListDrawable; only a current drawable
            // that is an animated vector is queued to start.
            Drawable current = stateListDrawable.getCurrent();
            if (current instanceof AnimatedVectorDrawable) {
                vectorDrawables.add((AnimatedVectorDrawable) current);
            }

            // Set up the width animator, but make sure to setup the real data as soon
            // as the tiny box in the upper right hand corner starts animating (onAnimationStart)
            ValueAnimator valueAnimator = ValueAnimator.ofInt(
                    holder.answerCompareStatHolder.getWidth(),
                    ((View) holder.answerCompareStatHolder.getParent()).getWidth());
            // The percentage text is filled when the width animation starts, so the box grows with
            // its real value.
            valueAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    setupAnswerStat(holder, answerAsset);
                }

                @Override
                public void onAnimationEnd(Animator animator) {}

                @Override
                public void onAnimationCancel(Animator animator) {}

                @Override
                public void onAnimationRepeat(Animator animator) {}
            });
            // Each frame writes the interpolated width into the layout params and requests layout,
            // growing the box from its current width to its parent's width.
            valueAnimator.addUpdateListener((ValueAnimator animator) -> {
                holder.answerCompareStatHolder.getLayoutParams()
                        .width = (int) animator.getAnimatedValue();
                holder.answerCompareStatHolder.requestLayout();
            });
            widthAnimator.play(valueAnimator);

            // Animate the alpha to one (visible) so the stats appear after the width increases
            ObjectAnimator alphaObjectAnimator = ObjectAnimator
                    .ofFloat(holder.answerCompareStatView, "alpha", 1f);
            // Fades the stat text in after the width step, because the alpha set runs after the
            // width set.
            alphaAnimator.play(alphaObjectAnimator);
        }

        // This view holder represents the question status and has its alpha animated
        // before the metrics appear
        QuestionStatusHolder questionStatusHolder =
                (QuestionStatusHolder) recyclerView.findViewHolderForAdapterPosition(0);
        // Row 0 is always the status row. The holder is null when that row is not laid out; then
        // there is no fade step and the icon animations are never started.
        if (questionStatusHolder != null) {
            setupStatsBanner(questionStatusHolder);

            // Animate the question status alpha to zero (invisible)
            ObjectAnimator questionStatusAlpha = ObjectAnimator
                    .ofFloat(questionStatusHolder.questionStatus, "alpha", 0f);
            questionStatusAlpha.setDuration(duration);

            // When the fade starts, begin animating the multiple choice icons
            questionStatusAlpha.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    // Start the answer status icon animations
                    for (AnimatedVectorDrawable vectorDrawable : vectorDrawables) {
                        // Icons that are already running are left alone rather than restarted.
                        if (!vectorDrawable.isRunning()) {
                            vectorDrawable.start();
                        }
                    }
                }

                @Override
                public void onAnimationEnd(Animator animator) {}

                @Override
                public void onAnimationCancel(Animator animator) {}

                @Override
                public void onAnimationRepeat(Animator animator) {}
            });
            // Put first in the sequence, so the status fade runs before the width and alpha steps.
            sequentialAnimators.add(questionStatusAlpha);

            // When animating the question status, the alpha of its text content must change to one
            alphaAnimator.play(ObjectAnimator
                    .ofFloat(questionStatusHolder.totalAnswered, "alpha", 1f));
            // The banner metrics fade in with the stat boxes in the final step.
            alphaAnimator.play(ObjectAnimator
                    .ofFloat(questionStatusHolder.percentCorrect, "alpha", 1f));
        }

        // Run the width change and alpha changing of the corner boxes on all of the multiple
        // choice boxes in sequence
        sequentialAnimators.add(widthAnimator);
        // Order matters: width growth must finish before the alpha step reveals the text.
        sequentialAnimators.add(alphaAnimator);

        // Play the animations one after another
        AnimatorSet animatorSet = new AnimatorSet();
        // Runs the status fade, then all width changes, then all fades, one after another.
        animatorSet.playSequentially(sequentialAnimators);
        animatorSet.start();
    }

    @Override
    public void updateCategory(@NonNull CategoryAsset categoryAsset) {
        // Only delegates to the base adapter; no extra state is kept here.
        super.updateCategory(categoryAsset);
    }

    /**
     * Replaces the discussion data and dialog listener, then refreshes everything, because the
     * header, item and footer rows and all later positions may change.
     */
    public void updateDiscussions(@Nullable DiscussionLoader.DiscussionData data, @Nullable SuperDialogFragment.OnDismissListener discussionDialogDismissListener) {
        mDiscussionData = data;
        mDiscussionDialogDismissListener = discussionDialogDismissListener;
        notifyDataSetChanged();
    }

    /**
     * Refreshes every row, because both the explanation overlay and the per-answer rationale
     * overlays read this flag.
     */
    public void updateLockedRationales(boolean lockRationales) {
        bLockRationale = lockRationales;
        notifyDataSetChanged();
    }

    /**
     * Returning true turns on the stats and rationale branches in the answer render methods.
     */
    boolean showFullUI() {
        return true;
    }

    //================================================================================
    // View holders
    //================================================================================

    public class QuestionStatusHolder extends RecyclerView.ViewHolder {

        /**
         * Views of the status row; bindQuestionStatusHolder and the stats animation both read
         * them.
         */
        View questionStatusHolder;
        TextView questionStatus;
        TextView totalAnswered;
        TextView percentCorrect;

        QuestionStatusHolder(View itemView) {
            super(itemView);
            questionStatusHolder = itemView.findViewById(R.id.question_status_holder);
            questionStatus = (TextView) itemView.findViewById(R.id.question_status);
            totalAnswered = (TextView) itemView.findViewById(R.id.total_answered);
            percentCorrect = (TextView) itemView.findViewById(R.id.percent_correct);
        }
    }

    /**
     * Holder for the toggle row; its click handler is attached once here, so rebinds only change
     * its text and arrow.
     */
    class ToggleQuestionViewHolder extends RecyclerView.ViewHolder {

        View toggleQuestionButton;
        TextView toggleTextView;

        ToggleQuestionViewHolder(View itemView) {
            super(itemView);
            toggleQuestionButton = itemView.findViewById(R.id.toggle_button);
            // Every click flips the question state through toggleQuestion.
            toggleQuestionButton.setOnClickListener((view) -> toggleQuestion());
            toggleQuestionButton.setBackground(ContextCompat.getDrawable(mContext, R.drawable.bg_toggle_question));
            toggleTextView = (TextView) itemView.findViewById(R.id.toggle_text);
        }
    }

    /**
     * Holder for the explanation row, including the lock overlay views and the association links.
     */
    private class ExplanationHolder extends RecyclerView.ViewHolder {
        ContentSmartView explanation;
        Button shareButton;
        ViewGroup rationaleOverlayLockView;
        TextView rationaleOverlayLockTitleView;
        TextView rationaleOverlayLockMessageView;
        Button rationaleOverlayLockButton;
        @NonNull AssetAssociationFlexboxLayout associationsHolderView;

        ExplanationHolder(View itemView) {
            super(itemView);
            explanation = (ContentSmartView) itemView.findViewById(R.id.explanation);

            // Find locked rationale views
            rationaleOverlayLockView = (ViewGroup) itemView.findViewById(R.id.rationale_overlay_lock);
            // The title, message and button are looked up inside the overlay view rather than the
            // whole item.
            rationaleOverlayLockTitleView = rationaleOverlayLockView.findViewById(R.id.card_overlay_lock_title);
            rationaleOverlayLockMessageView = rationaleOverlayLockView.findViewById(R.id.card_overlay_lock_message);
            rationaleOverlayLockButton = rationaleOverlayLockView.findViewById(R.id.card_overlay_lock_button);

            // Find the associations holder view
            associationsHolderView = itemView.findViewById(R.id.associations_holder);

            shareButton = itemView.findViewById(R.id.share_button);
        }
    }

}
