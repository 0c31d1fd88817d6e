/*
 * Adds one header row above the category rows drawn by CategoriesItemAdapter, so every adapter
 * position from 1 onward maps to base position minus one. The header shows a count for each filter
 * tag, marks the active filter, describes it and offers a quick start button. Tag clicks write the
 * chosen label and state into the shared mFilterState and then call notifyDataSetChanged, so the
 * header and the category rows rebind against the new filter. The quick start click sums the
 * counts of purchased categories and hands them, with the categories from getCategoriesToStart, to
 * startContent.
 */
package com.qualadex.android.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.CategoryInfo;
import com.qualadex.android.model.FilterState;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationItemAsset;

/**
 * A {@link CategoriesItemAdapter} implementation that supports headers for certain types of categories.
 */
public class CategoriesHeaderAdapter extends CategoriesItemAdapter {

    /**
     * Whether to hide the quick start button or not.
     */
    private boolean mHideQuickStart;

    /**
     * Constructs an adapter for displaying items with a header view.
     *
     * @param context The context.
     * @param fm The fragment manager.
     * @param navigationItemAsset The navigation item asset.
     * @param filterState The filter state.
     * @param displayParentCategory Whether to display parent category or not.
     */
    public CategoriesHeaderAdapter(
            @NonNull Context context,
            @NonNull FragmentManager fm,
            @NonNull NavigationItemAsset navigationItemAsset,
            @NonNull FilterState filterState,
            boolean displayParentCategory) {
        super(context, fm, navigationItemAsset, filterState);

        // Get the resource id of the text indicating if we should hide quick starts or not.
        int hideQuickStartsResId;
        // Terminology destinations read one product variable and every other destination reads the
        // practice questions one, so each content type can hide its quick start button separately.
        if (NavigationDestination.isTerminology(navigationItemAsset.getNavigationDestination())) {
            hideQuickStartsResId = R.string.terminology_quick_start_button_hide;
        } else {
            hideQuickStartsResId = R.string.practice_questions_quick_start_button_hide;
        }

        // The product variable result is ORed with displayParentCategory, so a true
        // displayParentCategory hides the button whatever the variable says; the value is fixed
        // here and read once per header holder when it is created.
        mHideQuickStart = AssetHelper.loadProductVar(mContext, mContext.getString(hideQuickStartsResId), false)
                || displayParentCategory;
    }

    @Override
    public int getItemCount() {
        // One extra row is added for the header, so the header still appears when the base adapter
        // has no categories (base count 0 gives 1); with 5 categories the count is 6.
        return super.getItemCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is always the header and other positions are shifted down by one before
        // asking the base adapter, so adapter position 3 reports the type of base position 2.
        return position == 0 ? TYPE_HEADER : super.getItemViewType(position - 1);
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Only the header gets the header layout; any other type is created by the base adapter.
        if (viewType == TYPE_HEADER) {
            return new HeaderHolder(mLayoutInflater
                    .inflate(R.layout.category_list_header, parent, false));
        }

        // Every non-header type goes to the base adapter, which must also bind those rows with the
        // same one-row offset.
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    boolean hasHeader() {
        // Returns true to match the extra row added in getItemCount and the shifted positions in
        // getItemViewType.
        return true;
    }

    /**
     * Inner holder that reads and writes the outer adapter's mCategoryInfoHolder, mFilterState,
     * mContext and mNavigationItemAsset, so its state is shared with the category rows rather than
     * held per holder.
     */
    public class HeaderHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener, ViewHolderBinder {

        public View tagsView;
        TextView tagsDescriptionView;
        View incorrectSection;
        View correctSection;
        View dontKnowSection;
        View somewhatKnowSection;
        View knowSection;
        View bookmarkHolder;
        View incorrectHolder;
        View correctHolder;
        View dontKnowHolder;
        View somewhatKnowHolder;
        View knowHolder;
        View unansweredHolder;
        TextView incorrectText;
        TextView correctText;
        TextView dontKnowText;
        TextView somewhatKnowText;
        TextView knowText;
        TextView bookmarkText;
        TextView unansweredText;
        Button quickStartView;

        HeaderHolder(View view) {
            super(view);

            tagsView = view.findViewById(R.id.tags);

            tagsDescriptionView = view.findViewById(R.id.tags_description);

            // Sections, buttons and count texts are looked up inside tagsView, so these ids must
            // sit inside the tags container of the header layout.
            incorrectSection = tagsView.findViewById(R.id.tags_incorrect_section);
            correctSection = tagsView.findViewById(R.id.tags_correct_section);
            dontKnowSection = tagsView.findViewById(R.id.tags_dontknow_section);
            dontKnowSection.setTag("tag_category_filters_dont_know");
            somewhatKnowSection = tagsView.findViewById(R.id.tags_somewhatknow_section);
            knowSection = tagsView.findViewById(R.id.tags_know_section);

            // Every filter button and the quick start button share this holder as click listener,
            // and onClick tells them apart by view id.
            incorrectHolder = tagsView.findViewById(R.id.btn_filter_incorrect);
            incorrectHolder.setOnClickListener(HeaderHolder.this);
            correctHolder = tagsView.findViewById(R.id.btn_filter_correct);
            correctHolder.setOnClickListener(HeaderHolder.this);
            unansweredHolder = tagsView.findViewById(R.id.btn_filter_unanswered);
            unansweredHolder.setOnClickListener(HeaderHolder.this);
            dontKnowHolder = tagsView.findViewById(R.id.btn_filter_dontknow);
            dontKnowHolder.setOnClickListener(HeaderHolder.this);
            somewhatKnowHolder = tagsView.findViewById(R.id.btn_filter_somewhatknow);
            somewhatKnowHolder.setOnClickListener(HeaderHolder.this);
            knowHolder = tagsView.findViewById(R.id.btn_filter_know);
            knowHolder.setOnClickListener(HeaderHolder.this);
            bookmarkHolder = tagsView.findViewById(R.id.btn_filter_bookmark);
            bookmarkHolder.setOnClickListener(HeaderHolder.this);

            incorrectText = tagsView.findViewById(R.id.tag_text_incorrect);
            correctText = tagsView.findViewById(R.id.tag_text_correct);
            unansweredText = tagsView.findViewById(R.id.tag_text_unanswered);
            dontKnowText = tagsView.findViewById(R.id.tag_text_dont_know);
            somewhatKnowText = tagsView.findViewById(R.id.tag_text_somewhat_know);
            knowText = tagsView.findViewById(R.id.tag_text_know);
            bookmarkText = tagsView.findViewById(R.id.tag_text_bookmark);

            quickStartView = view.findViewById(R.id.btn_quick_start);
            // Visibility is set once here at creation and bind never changes it, so a change to
            // mHideQuickStart after construction would not reach existing headers.
            quickStartView.setVisibility(mHideQuickStart ? View.GONE : View.VISIBLE);
            quickStartView.setOnClickListener(HeaderHolder.this);

            // Simple filters keep the incorrect and correct sections and hide the three knowledge
            // levels; otherwise the reverse holds, and unanswered and bookmark stay visible in
            // both modes.
            if (mShowSimpleFilters) {
                ((ImageView) view.findViewById(R.id.graphic_unanswered))
                        .setImageResource(R.drawable.icon_radio_unselected);

                dontKnowSection.setVisibility(View.GONE);
                somewhatKnowSection.setVisibility(View.GONE);
                knowSection.setVisibility(View.GONE);
            } else {
                incorrectSection.setVisibility(View.GONE);
                correctSection.setVisibility(View.GONE);
            }

            // Quiz destinations hide the whole tag area and the quick start button, overriding the
            // visibility chosen above.
            if (NavigationDestination.isQuiz(mNavigationItemAsset.getNavigationDestination())) {
                tagsView.setVisibility(View.GONE);
                quickStartView.setVisibility(View.GONE);
            }
        }

        @Override
        public void bind() {
            // Each count comes from the shared info holder's totals for purchased content and is
            // shown as plain digits.
            unansweredText.setText(String.valueOf(mCategoryInfoHolder.allUnansweredPurchased));
            incorrectText.setText(String.valueOf(mCategoryInfoHolder.allIncorrectPurchased));
            correctText.setText(String.valueOf(mCategoryInfoHolder.allCorrectPurchased));
            dontKnowText.setText(String.valueOf(mCategoryInfoHolder.allRedPurchased));
            somewhatKnowText.setText(String.valueOf(mCategoryInfoHolder.allYellowPurchased));
            knowText.setText(String.valueOf(mCategoryInfoHolder.allGreenPurchased));
            bookmarkText.setText(String.valueOf(mCategoryInfoHolder.allSavedPurchased));

            // At most one button is selected, the one whose state equals mFilterState.state; a
            // state not listed here leaves all unselected.
            unansweredHolder.setSelected(mFilterState.state == FilterState.State.ALL);
            incorrectHolder.setSelected(mFilterState.state == FilterState.State.INCORRECT);
            correctHolder.setSelected(mFilterState.state == FilterState.State.CORRECT);
            dontKnowHolder.setSelected(mFilterState.state == FilterState.State.RED);
            somewhatKnowHolder.setSelected(mFilterState.state == FilterState.State.YELLOW);
            knowHolder.setSelected(mFilterState.state == FilterState.State.GREEN);
            bookmarkHolder.setSelected(mFilterState.state == FilterState.State.SAVED);

            // Get description string resource and format args depending on destination type.
            String navigationDestination = mNavigationItemAsset.getNavigationDestination();
            String description;
            // Quizzes describe progress with the completed and total quiz counts, while other
            // destinations insert the label stored in mFilterState.selectedText by the last filter
            // click.
            if (NavigationDestination.isQuiz(navigationDestination)) {
                description = mContext.getString(
                        R.string.filter_description_quizzes,
                        mCategoryInfoHolder.quizCompleted,
                        mCategoryInfoHolder.quizTotal);
            } else {
                description = mContext.getString(
                        R.string.filter_description,
                        mFilterState.selectedText);
            }

            // Flag 0 is the legacy HTML mode, so markup in the formatted string is rendered as
            // styled text.
            tagsDescriptionView.setText(Html.fromHtml(description, 0));

            int totalItemCount;
            // Picks the count that belongs to the active filter for the button label; for example
            // state YELLOW with allYellowPurchased at 12 gives 12, and any state not listed gives
            // 0.
            switch (mFilterState.state) {
                case ALL:
                    totalItemCount = mCategoryInfoHolder.allUnansweredPurchased;
                    break;
                case CORRECT:
                    totalItemCount = mCategoryInfoHolder.allCorrectPurchased;
                    break;
                case INCORRECT:
                    totalItemCount = mCategoryInfoHolder.allIncorrectPurchased;
                    break;
                case RED:
                    totalItemCount = mCategoryInfoHolder.allRedPurchased;
                    break;
                case YELLOW:
                    totalItemCount = mCategoryInfoHolder.allYellowPurchased;
                    break;
                case GREEN:
                    totalItemCount = mCategoryInfoHolder.allGreenPurchased;
                    break;
                case SAVED:
                    totalItemCount = mCategoryInfoHolder.allSavedPurchased;
                    break;
                default:
                    totalItemCount = 0;
                    break;
            }

            // The button is enabled only when the active filter has at least one item, so a count
            // of 0 greys it out.
            quickStartView.setEnabled(totalItemCount > 0);
            // Ensure clickable is always true. It can get disabled to prevent double clicks.
            quickStartView.setClickable(true);
            // A count of exactly 1 takes the singular name and any other count, including 0, takes
            // the plural.
            quickStartView.setText(mContext.getString(R.string.quick_start_count_questions, totalItemCount,
                    totalItemCount == 1 ? mNameSingular : mNamePlural));
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btn_filter_bookmark:
                    // Each filter case stores both the display label read by bind and the state
                    // read by bind and the category rows; the two must be set together or the
                    // description and the selection disagree.
                    mFilterState.selectedText = mContext.getString(R.string.filter_favorites);
                    mFilterState.state = FilterState.State.SAVED;
                    break;

                case R.id.btn_filter_correct:
                    mFilterState.selectedText = mContext.getString(R.string.filter_correct);
                    mFilterState.state = FilterState.State.CORRECT;
                    break;

                case R.id.btn_filter_dontknow:
                    mFilterState.selectedText = mContext.getString(R.string.filter_does_not_know);
                    mFilterState.state = FilterState.State.RED;
                    break;

                case R.id.btn_filter_incorrect:
                    mFilterState.selectedText = mContext.getString(R.string.filter_incorrect);
                    mFilterState.state = FilterState.State.INCORRECT;
                    break;

                case R.id.btn_filter_know:
                    mFilterState.selectedText = mContext.getString(R.string.filter_known);
                    mFilterState.state = FilterState.State.GREEN;
                    break;

                case R.id.btn_filter_somewhatknow:
                    mFilterState.selectedText = mContext.getString(R.string.filter_somewhat_known);
                    mFilterState.state = FilterState.State.YELLOW;
                    break;

                case R.id.btn_filter_unanswered:
                    mFilterState.selectedText = mContext.getString(R.string.filter_unanswered);
                    mFilterState.state = FilterState.State.ALL;
                    break;

                case R.id.btn_quick_start:
                    // Clicks are turned off at once so a double tap does not start content twice;
                    // bind turns clicking back on, and because this case does not call
                    // notifyDataSetChanged the button stays unclickable until some later rebind.
                    view.setClickable(false);
                    // Only purchased categories add to the totals and unpurchased ones are
                    // skipped; for example two purchased categories with incorrect counts 3 and 4
                    // and one unpurchased with 5 give incorrect 7.
                    CategoryInfo categoryInfo = new CategoryInfo();
                    for (CategoryInfo info : mCategoryInfoHolder.categoryInfoList) {
                        if (info.isPurchased()) {
                            categoryInfo.incorrect += info.incorrect;
                            categoryInfo.savedIncorrect += info.savedIncorrect;

                            categoryInfo.correct += info.correct;
                            categoryInfo.savedCorrect += info.savedCorrect;

                            categoryInfo.green += info.green;
                            categoryInfo.savedGreen += info.savedGreen;

                            categoryInfo.yellow += info.yellow;
                            categoryInfo.savedYellow += info.savedYellow;

                            categoryInfo.red += info.red;
                            categoryInfo.savedRed += info.savedRed;
                        }
                    }

                    Debug.v("categoryInfo: %s", categoryInfo);
                    // The full category list goes to getCategoriesToStart together with the summed
                    // totals built above.
                    startContent(getCategoriesToStart(mCategoryInfoHolder.categoryInfoList), categoryInfo);
                    Analytics.getInstance().trackEvent(R.string.event_quick_start_button_pressed);
                    break;
            }

            // Every id except quick start counts as a filter change, so analytics logs a tag
            // filter event and all rows rebind to show the new selection and filtered categories.
            if (view.getId() != R.id.btn_quick_start) {
                Analytics.getInstance().trackEvent(R.string.event_selected_category_tag_filter);
                notifyDataSetChanged();
            }
        }
    }
}
