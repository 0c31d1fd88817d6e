/*
 * Builds a form for making a custom quiz: a header row with a name field and a question-count
 * slider, a footer radio group for when rationale is reviewed, and between them a flattened tree
 * of section titles, categories and expandable subcategories with checkboxes. Every input is
 * written by view-holder listeners into one DataHolder. Each change also stores a cancelled
 * Activity result carrying the current analytics properties. Adapter position 0 is the header and
 * the last position is the footer. Every other position, minus one, is a tree index, and
 * getCategoryInfoItem and getCategoryInfoPosition both count subcategories only under expanded
 * parents. createCustomQuiz checks the name and the selection, gathers flashcards, stores the quiz
 * and returns it as an OK result before finishing the Activity.
 */
package com.qualadex.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.SubmitButtonStateCallback;
import com.qualadex.android.UserHelper;
import com.qualadex.android.Utils;
import com.qualadex.android.activity.BaseActivity;
import com.qualadex.android.model.CategoriesSection;
import com.qualadex.android.model.CategoryInfo;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.UserQuizAsset;
import com.qualadex.android.ui.HeaderSeekBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class CustomQuizBuilderAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    /**
     * This class contains all of the data needed to generate a Custom Quiz.
     */
    private class DataHolder {

        /**
         * Top-level entries, each holding its subcategoryInfos. Their expanded and selected flags
         * live on the objects themselves, so they survive rebinding.
         */
        ArrayList<CategoryInfo> categoryData = new ArrayList<>();
        String quizName;
        /**
         * Written by the header slider. It stays 0 until the slider's change listener first runs.
         */
        int numberOfFlashcards;
        boolean reviewAfterFinish = true;

    }

    /**
     * Key for the analytics map in both the cancelled and the OK result bundles.
     */
    public static final String KEY_ANALYTICS_PROPERTIES = "key_analytics_properties";

    /**
     * The header and footer sit at fixed positions; sections and categories fill the rows between
     * them.
     */
    private static final int TYPE_HEADER_LAYOUT = 0;
    private static final int TYPE_FOOTER_LAYOUT = 1;
    private static final int TYPE_CATEGORY = 2;
    private static final int TYPE_SECTION = 3;

    private Context mContext;
    private DataHolder mData = new DataHolder();
    private int mQuestionsLimitLower = 1;
    private int mQuestionsLimitUpper = 50;
    private LayoutInflater mLayoutInflater;
    private SubmitButtonStateCallback mSubmitButtonStateCallback;

    public CustomQuizBuilderAdapter(@NonNull Context context) {
        Debug.v();
        mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
        // The product variable replaces the default upper limit of 50 only when it is above the
        // lower limit of 1. A missing value gives the default 0, which keeps 50, while a value of
        // 30 gives 30.
        int questionsLimit = AssetHelper.loadProductVar(mContext, mContext.getString(R.string.custom_quiz_questions_limit), 0);
        if (questionsLimit > mQuestionsLimitLower) {
            mQuestionsLimitUpper = questionsLimit;
        }
        Debug.v("questionsLimit: %d", mQuestionsLimitUpper);
    }

    /**
     * @param viewHolder the view holder.
     * @param categoryInfo the category view holder will be populated with data from.
     */
    private void bindCategoryViewHolder(@NonNull CategoryViewHolder viewHolder, @NonNull CategoryInfo categoryInfo) {
        viewHolder.title.setText(categoryInfo.getName());
        // Unpurchased categories always show an empty, disabled checkbox, whatever their selected
        // flag holds.
        if (categoryInfo.isPurchased()) {
            viewHolder.checkbox.setChecked(categoryInfo.selected);
            viewHolder.checkbox.setEnabled(true);
        } else {
            viewHolder.checkbox.setChecked(false);
            viewHolder.checkbox.setEnabled(false);
        }
        if (isParent(categoryInfo)) {
            viewHolder.itemView.setBackgroundResource(R.color.secondary);
        } else {
            viewHolder.itemView.setBackgroundResource(R.color.primary_10_transparent);
        }
        // The arrow points one way when expanded and the other when collapsed. It is hidden when
        // there are no subcategories, and its tag lets onClick find the category.
        viewHolder.arrow.setRotation(categoryInfo.expanded ? 270 : 90);
        viewHolder.arrow.setVisibility(categoryInfo.subcategoryInfos.isEmpty() ? View.GONE : View.VISIBLE);
        viewHolder.arrow.setTag(categoryInfo);
        viewHolder.itemView.setTag(categoryInfo);
    }

    /**
     * @param viewHolder the view holder.
     * @param categoriesSection the categoriesSection view holder will be populated with data from.
     */
    private void bindHeaderViewHolder(@NonNull SectionViewHolder viewHolder, @NonNull CategoriesSection categoriesSection) {
        viewHolder.section.setText(categoriesSection.title);
    }

    /**
     * This method is used to collapse or expand a Category.
     *
     * @param categoryInfo the category being collapsed or expanded.
     */
    private void expandCollapseCategoryInfoCell(@NonNull CategoryInfo categoryInfo) {
        Debug.v();
        // The tree index plus one for the header gives the adapter position, and subcategory rows
        // start right after it. For example, a category at tree index 2 with 3 subcategories sits
        // at position 3, and expanding it inserts rows 4 to 6.
        int position = getCategoryInfoPosition(categoryInfo) + 1;
        int count = categoryInfo.subcategoryInfos.size();
        // Flipped before notifying, so getItemCount already reflects the new row count when
        // RecyclerView asks.
        categoryInfo.expanded = !categoryInfo.expanded;
        if (categoryInfo.expanded) {
            notifyItemRangeInserted(position + 1, count);
        } else {
            notifyItemRangeRemoved(position + 1, count);
        }
        notifyItemChanged(position);
    }

    /**
     * This method returns a HashMap containing properties to be used for analytics.
     *
     * @return properties to be used for analytics.
     */
    private HashMap<String, String> getAnalyticsProperties() {
        // quizName is still null if nothing has been typed yet. HashMap accepts that as a value.
        HashMap<String, String> analyticsProperties = new HashMap<>();
        analyticsProperties.put(
                mContext.getString(R.string.property_name_of_quiz),
                mData.quizName
        );
        analyticsProperties.put(
                mContext.getString(R.string.property_category_ids_selected),
                getSelectedCategoryIds().toString()
        );
        analyticsProperties.put(
                mContext.getString(R.string.property_number_of_questions),
                String.valueOf(mData.numberOfFlashcards)
        );
        analyticsProperties.put(
                mContext.getString(R.string.property_rationale_viewed_after_test_after_question),
                mContext.getString(
                        mData.reviewAfterFinish ?
                                R.string.value_after_test : R.string.value_after_question
                )
        );
        return analyticsProperties;
    }

    /**
     * This method returns CategoryInfo from mData.categoryData given position.
     *
     * @param position index of CategoryInfo(s) in the list.
     * @return CategoryInfo.
     */
    private CategoryInfo getCategoryInfoItem(int position) {
        // The counter holds the tree index of the current top-level entry, and an expanded entry's
        // subcategories take the next subcategoryInfos.size() indexes. With [A expanded with 2
        // subcategories, B], A is 0, its subcategories are 1 and 2, and B is 3. For index 2, A
        // fails, the counter becomes 1, the offset 3 exceeds 2, and subcategory 2 - 1 = 1 is
        // returned. An index past the end gives null.
        int subcategoriesCount = 0;
        for (CategoryInfo categoryInfo : mData.categoryData) {
            if (subcategoriesCount == position) {
                return categoryInfo;
            }
            subcategoriesCount++;
            if (categoryInfo.expanded) {
                int subcategoriesOffset = subcategoriesCount + categoryInfo.subcategoryInfos.size();
                if (subcategoriesOffset > position) {
                    return categoryInfo.subcategoryInfos.get(position - subcategoriesCount);
                }
                subcategoriesCount = subcategoriesOffset;
            }
        }
        return null;
    }

    /**
     * This method returns the position of the CategoryInfo in the list.
     *
     * @param categoryInfo CategoryInfo to locate in the list.
     * @return position of the CategoryInfo in the list.
     */
    private int getCategoryInfoPosition(@NonNull CategoryInfo categoryInfo) {
        // Matches by identity (==), not equals, walking the same layout as getCategoryInfoItem.
        int position = 0;
        for (CategoryInfo currentCategoryInfo : mData.categoryData) {
            if (categoryInfo == currentCategoryInfo) {
                return position;
            }
            position++;
            if (!currentCategoryInfo.expanded) {
                continue;
            }
            for (CategoryInfo subcategoryInfo : currentCategoryInfo.subcategoryInfos) {
                if (categoryInfo == subcategoryInfo) {
                    return position;
                }
                position++;
            }
        }
        // An entry that is not found, such as a subcategory of a collapsed parent, also gives 0,
        // the same as the first entry.
        return 0;
    }

    /**
     * This method returns the ids of the selected Categories: for each Category, its own id when it
     * and all of its Subcategories are selected, otherwise the ids of its selected Subcategories.
     *
     * @return the ids of the selected Categories and Subcategories.
     */
    private HashSet<Integer> getSelectedCategoryIds() {
        // The parent's own flag is the starting point, and any unselected subcategory clears it.
        // So category 10 selected with subcategory 11 selected and 12 not gives {11}. A category
        // without subcategories counts if its own flag is set. An unselected parent whose
        // subcategories are all selected gives their ids instead of its own.
        HashSet<Integer> categoryIds = new HashSet<>();
        for (CategoryInfo categoryInfo : mData.categoryData) {
            boolean selected = categoryInfo.selected;
            HashSet<Integer> subcategoryIds = new HashSet<>();
            for (CategoryInfo subcategoryInfo : categoryInfo.subcategoryInfos) {
                if (subcategoryInfo.selected) {
                    subcategoryIds.add(subcategoryInfo.getId());
                } else {
                    selected = false;
                }
            }
            if (selected) {
                categoryIds.add(categoryInfo.getId());
            } else {
                categoryIds.addAll(subcategoryIds);
            }
        }
        return categoryIds;
    }

    /**
     * @param categoryInfo CategoryInfo to check.
     * @return true indicates CategoryInfo is a parent.
     */
    private boolean isParent(@NonNull CategoryInfo categoryInfo) {
        // A parent category id of 0 marks a top-level category.
        return categoryInfo.getParentCategoryId() == 0;
    }

    /**
     * This method sets a cancelled result, carrying the analytics properties, on the hosting Activity.
     */
    private void setCancelledIntent() {
        // Called after every edit, so if the user leaves, the stored result holds the latest
        // choices. createCustomQuiz replaces it with RESULT_OK.
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_ANALYTICS_PROPERTIES, getAnalyticsProperties());
        intent.putExtra("key_intent_extra", bundle);
        ((Activity) mContext).setResult(Activity.RESULT_CANCELED, intent);
    }

    /**
     * This method creates a Custom Quiz from randomized flashcards of the selected Categories and
     * returns it as the result of the hosting Activity, which is then finished.
     *
     * @param view the view that triggered the creation.
     */
    public void createCustomQuiz(View view) {
        Debug.v();
        // Disabled against repeated taps. Each early return enables it again, and on success the
        // Activity finishes instead.
        view.setEnabled(false);
        if (TextUtils.isEmpty(mData.quizName)) {
            view.setEnabled(true);
            // Assumes the context is a BaseActivity. The message is skipped when there is no
            // coordinator layout.
            CoordinatorLayout coordinatorLayout = ((BaseActivity)mContext).getCoordinatorLayout();
            if (coordinatorLayout != null) {
                Snackbar.make(coordinatorLayout, R.string.enter_a_name_for_your_quiz, Snackbar.LENGTH_LONG).show();
            }
            return;
        }
        HashSet<Integer> selectedCategoryIds = getSelectedCategoryIds();
        ArrayList<FlashcardAsset> flashcards = new ArrayList<>();
        // Each selected id loads its flashcards recursively, so a parent id added for full
        // selection brings in its subcategories' cards.
        for (Integer selectedCategoryId : selectedCategoryIds) {
            flashcards.addAll(AssetHelper.loadFlashcardsForCategoryRecursive(mContext.getContentResolver(), selectedCategoryId));
        }
        int count = flashcards.size();
        Debug.v("flashcards: %d", count);
        if (count == 0) {
            view.setEnabled(true);
            CoordinatorLayout coordinatorLayout = ((BaseActivity)mContext).getCoordinatorLayout();
            if (coordinatorLayout != null) {
                Snackbar.make(coordinatorLayout, R.string.no_categories_selected, Snackbar.LENGTH_LONG).show();
            }
            return;
        }
        // Randomized flashcards, limited by the slider's number of questions, are reduced to an id
        // array for storage.
        int[] flashcardIds = Utils.getAssetIdsArray(Utils.randomizeFlashcards(mContext, flashcards, mData.numberOfFlashcards));
        UserQuizAsset userQuizAsset = UserHelper.createUserQuiz(mContext, mData.quizName, flashcardIds, mData.reviewAfterFinish);
        NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
        navigationItemAsset.setId(userQuizAsset.getId());
        navigationItemAsset.setName(userQuizAsset.getQuizName());
        // The destination depends on whether rationale is reviewed after the whole quiz or after
        // each question.
        navigationItemAsset.setNavigationDestination(
                userQuizAsset.isReviewAfterFinish() ? "internal_user_quiz_item_quiz_style" : "internal_user_quiz_item_questions_style"
        );
        navigationItemAsset.setResourceId(userQuizAsset.getCategoryId());
        navigationItemAsset.setExtraInts(userQuizAsset.getFlashcardIds());
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putParcelable("key_navigation_item_asset", navigationItemAsset);
        bundle.putSerializable(KEY_ANALYTICS_PROPERTIES, getAnalyticsProperties());
        intent.putExtra("key_intent_extra", bundle);
        Activity activity = (Activity) mContext;
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

    @Override
    public int getItemCount() {
        // Starts at 2 for the header and footer, then adds each top-level entry and its
        // subcategories when it is expanded. [A expanded with 2, B collapsed with 3] gives 2 + 3 +
        // 1 = 6.
        int count = 2;
        for (CategoryInfo categoryInfo : mData.categoryData) {
            int subcategoriesCount = categoryInfo.expanded ? categoryInfo.subcategoryInfos.size() : 0;
            count += subcategoriesCount + 1;
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_HEADER_LAYOUT;
        } else if (position == getItemCount() - 1) {
            return TYPE_FOOTER_LAYOUT;
        } else {
            // Sections share the list with categories and are told apart only by their type.
            CategoryInfo categoryInfo = getCategoryInfoItem(position - 1);
            return categoryInfo instanceof CategoriesSection ? TYPE_SECTION : TYPE_CATEGORY;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        switch (getItemViewType(position)) {
            case TYPE_CATEGORY:
                CategoryInfo categoryInfo = getCategoryInfoItem(position - 1);
                // getCategoryInfoItem returns null past the end of the tree, so nothing is bound
                // then.
                if (categoryInfo != null) {
                    bindCategoryViewHolder((CategoryViewHolder) viewHolder, categoryInfo);
                }
                break;

            case TYPE_SECTION:
                CategoriesSection categoriesSection = (CategoriesSection) getCategoryInfoItem(position - 1);
                if (categoriesSection != null) {
                    bindHeaderViewHolder((SectionViewHolder) viewHolder, categoriesSection);
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        Debug.v();
        // Both the category row and its arrow send clicks here, and their ids decide whether the
        // row is selected or expanded.
        switch (view.getId()) {
            case R.id.category_cell:
                updateCategoryInfoCell((CategoryInfo)view.getTag());
                break;

            case R.id.arrow:
                expandCollapseCategoryInfoCell((CategoryInfo)view.getTag());
                break;

            default:
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        switch (viewType) {
            case TYPE_CATEGORY:
                viewHolder = new CategoryViewHolder(mLayoutInflater.inflate(R.layout.view_custom_quiz_builder_category, viewGroup, false));
                break;

            case TYPE_SECTION:
                viewHolder = new SectionViewHolder(mLayoutInflater.inflate(R.layout.view_custom_quiz_builder_category_section, viewGroup, false));
                break;

            case TYPE_HEADER_LAYOUT:
                viewHolder = new HeaderLayoutViewHolder(mLayoutInflater.inflate(R.layout.view_custom_quiz_builder_header, viewGroup, false));
                break;

            case TYPE_FOOTER_LAYOUT:
                viewHolder = new FooterLayoutViewHolder(mLayoutInflater.inflate(R.layout.view_custom_quiz_builder_footer, viewGroup, false));
                break;

            default:
                viewHolder = null;
                break;
        }
        return viewHolder;
    }

    /**
     * This method is used to either select or deselect a Category or a Subcategory.
     *
     * @param categoryInfo the Category or Subcategory being selected or deselected.
     */
    private void updateCategoryInfoCell(@NonNull CategoryInfo categoryInfo) {
        Debug.v();
        // Ignored for unpurchased categories, which matches their disabled checkbox.
        if (!categoryInfo.isPurchased()) {
            return;
        }
        int position = getCategoryInfoPosition(categoryInfo) + 1;
        // A parent's new state is copied only to purchased subcategories, so unpurchased ones stay
        // unselected.
        categoryInfo.selected = !categoryInfo.selected;
        if (isParent(categoryInfo)) {
            int count = categoryInfo.subcategoryInfos.size();
            for (CategoryInfo subcategoryInfo : categoryInfo.subcategoryInfos) {
                if (subcategoryInfo.isPurchased()) {
                    subcategoryInfo.selected = categoryInfo.selected;
                }
            }
            // Refreshes the rows that follow the parent so their checkboxes show the copied state.
            notifyItemRangeChanged(position + 1, count);
        }
        notifyItemChanged(position);
        // Lets the host update its submit button after each selection change. It is optional.
        if (mSubmitButtonStateCallback != null) {
            mSubmitButtonStateCallback.updateSubmitButtonState();
        }
        setCancelledIntent();
    }

    public void setData(ArrayList<CategoryInfo> categoryInfos) {
        Debug.v();
        // Replaces the list by reference. Expanded and selected flags come with the given objects.
        mData.categoryData = categoryInfos;
        notifyDataSetChanged();
    }

    public void setSubmitButtonStateCallback(SubmitButtonStateCallback submitButtonStateCallback) {
        mSubmitButtonStateCallback = submitButtonStateCallback;
    }

    private class HeaderLayoutViewHolder extends RecyclerView.ViewHolder {

        EditText quizNameInput;
        HeaderSeekBar numberQuestionsSlider;

        /**
         * Listeners are attached only once, here, because onBindViewHolder does nothing for the
         * header. They write straight into the shared DataHolder.
         */
        HeaderLayoutViewHolder(View view) {
            super(view);
            quizNameInput = (EditText) view.findViewById(R.id.quiz_name);
            quizNameInput.addTextChangedListener(
                    new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                        }

                        @Override
                        public void afterTextChanged(Editable editable) {
                            // Every edit also refreshes the cancelled result so it carries the new
                            // name.
                            mData.quizName = editable.toString();
                            setCancelledIntent();
                        }
                    }
            );
            quizNameInput.setOnFocusChangeListener(
                    (v, hasFocus) -> {
                        if (!hasFocus) {
                            Utils.hideKeyboard(mContext, v);
                        }
                    }
            );
            numberQuestionsSlider = (HeaderSeekBar) view.findViewById(R.id.header_seek_bar);
            numberQuestionsSlider.setLimits(mQuestionsLimitLower, mQuestionsLimitUpper);
            numberQuestionsSlider.setSeekBarOnChangeListener(
                    new SeekBar.OnSeekBarChangeListener() {

                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                            // The header text and numberOfFlashcards use the HeaderSeekBar's own
                            // value rather than the raw progress argument.
                            numberQuestionsSlider.setHeaderText(
                                    Html.fromHtml(
                                            mContext.getString(
                                                    R.string.number_of_questions,
                                                    numberQuestionsSlider.getSeekBarProgress()
                                            ),
                                            Html.FROM_HTML_MODE_LEGACY
                                    )
                            );
                            mData.numberOfFlashcards = numberQuestionsSlider.getSeekBarProgress();
                            setCancelledIntent();
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {
                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {
                        }
                    }
            );
            // Starts at half the upper limit, using integer division, so 50 gives 25 and 31 gives
            // 15.
            numberQuestionsSlider.setSeekBarProgress(numberQuestionsSlider.getSeekBarUpperLimit() / 2);
        }
    }

    private class FooterLayoutViewHolder extends RecyclerView.ViewHolder {

        RadioGroup mRadioGroup;

        FooterLayoutViewHolder(View view) {
            super(view);
            mRadioGroup = (RadioGroup) view.findViewById(R.id.radio_group);
            mRadioGroup.setOnCheckedChangeListener(
                    (group, checkedId) -> {
                        // Any checked id other than after_quiz, including -1 when the group is
                        // cleared, means rationale is shown after each question.
                        mData.reviewAfterFinish = (checkedId == R.id.after_quiz);
                        setCancelledIntent();
                    }
            );
        }
    }

    private class SectionViewHolder extends RecyclerView.ViewHolder {

        TextView section;

        SectionViewHolder(View view) {
            super(view);
            section = (TextView) view.findViewById(R.id.section);
        }
    }

    private class CategoryViewHolder extends RecyclerView.ViewHolder {

        TextView title;
        CheckBox checkbox;
        ImageView arrow;

        CategoryViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.category_name);
            checkbox = (CheckBox) view.findViewById(R.id.checkbox);
            // The checkbox ignores taps, so a tap reaches the row, which toggles selection through
            // updateCategoryInfoCell and a rebind.
            checkbox.setClickable(false);
            arrow = (ImageView) view.findViewById(R.id.arrow);
            arrow.setOnClickListener(CustomQuizBuilderAdapter.this);
            itemView.setOnClickListener(CustomQuizBuilderAdapter.this);
        }
    }
}
