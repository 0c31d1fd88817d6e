/*
 * Shows one row per category with its name, a strength label, a percent-correct figure and a
 * segmented progress meter. updateData drops section entries. It puts categories with any answers
 * first, ordered from highest to lowest percent correct, and tags the first and last of these as
 * strongest and weakest. Unanswered categories follow in their given order. Rows whose category
 * has subcategories are clickable and open a new ProgressFragment for that category through the
 * shared fragment manager. The constructor decides once whether the meter shows simple
 * correct/incorrect counts or the three color counts.
 */
package com.qualadex.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.ApptimizeHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.fragment.ProgressFragment;
import com.qualadex.android.model.CategoriesSection;
import com.qualadex.android.model.CategoryInfo;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.ui.ProgressMeter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

public class ProgressAdapter extends RecyclerView.Adapter<ProgressAdapter.CategoryHolder> {

    class CategoryHolder extends RecyclerView.ViewHolder {
        TextView mCategoryName;
        TextView mStrength;
        ImageView mMore;
        ProgressMeter mBar;
        TextView mPercentComplete;

        private CategoryHolder(View view) {
            super(view);
            mCategoryName = view.findViewById(R.id.category);
            mStrength = view.findViewById(R.id.strength);
            mMore = view.findViewById(R.id.more);
            mBar = view.findViewById(R.id.bar);
            mPercentComplete = view.findViewById(R.id.lbl_percent_complete);
        }

        private void bind(int position) {
            Debug.v();

            final CategoryInfo category = mCategories.get(position);

            // Rows without subcategories are disabled and their click does nothing. Their more
            // icon is made invisible but still takes up space.
            itemView.setEnabled(category.subcategoryInfos.size() > 0);
            itemView.setOnClickListener(view -> {
                // Open a new ProgressFragment with the category selected.
                if (category.subcategoryInfos.size() > 0) {
                    // The category id goes into a new asset built from the adapter's asset, so the
                    // extra is not set on the adapter's own field.
                    NavigationItemAsset navigationItemAsset = new NavigationItemAsset(mNavigationItemAsset);
                    navigationItemAsset.setExtraInt(category.getId());

                    Fragment fragment = ProgressFragment.newInstance(navigationItemAsset, category);
                    FragmentFactory.commitFragment(mFragmentManager, fragment);
                }
            });
            mCategoryName.setText(category.getName());
            mMore.setVisibility(category.subcategoryInfos.size() > 0 ? View.VISIBLE : View.INVISIBLE);
            mStrength.setText(category.label);

            // With 3 correct and 1 incorrect this gives 100/4*3 = 75, shown as "75%". For an
            // unanswered category the float division gives infinity, times zero gives NaN, and
            // Math.round(NaN) is 0, so the row shows "0%".
            int percentageCorrect = Math.round(100f / (category.correct + category.incorrect) * category.correct);
            Debug.v("percentageCorrect: %d", percentageCorrect);
            mPercentComplete.setText(String.format(Locale.getDefault(), "%d%%", percentageCorrect));

            // In simple mode the total is unanswered plus correct plus incorrect, and the three
            // segment values are incorrect, zero and correct. Otherwise the total adds the red,
            // yellow and green counts, and those fill the three segments.
            if (mShowSimpleFilters) {
                mBar.updateProgressBar(true, category.unansweredTotal + category.correct + category.incorrect, category.incorrect, 0, category.correct);
            } else {
                mBar.updateProgressBar(true, category.unansweredTotal + category.red + category.yellow + category.green, category.red, category.yellow, category.green);
            }
        }
    }

    private Context mContext;
    private FragmentManager mFragmentManager;
    private NavigationItemAsset mNavigationItemAsset;
    private LayoutInflater mLayoutInflater;
    /**
     * Read once in the constructor, so a change to this setting only shows in adapters created
     * afterwards.
     */
    private boolean mShowSimpleFilters;
    private ArrayList<CategoryInfo> mCategories = new ArrayList<>();

    public ProgressAdapter(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset, @NonNull FragmentManager fragmentManager) {
        Debug.v();
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        mFragmentManager = fragmentManager;
        mNavigationItemAsset = navigationItemAsset;
        mShowSimpleFilters = ApptimizeHelper.getShowSimpleFilters(mContext);
        Debug.v("showSimpleFilters: %b", mShowSimpleFilters);
    }

    @Override
    public int getItemCount() {
        return mCategories.size();
    }

    public void updateData(@NonNull ArrayList<CategoryInfo> categoryInfos) {
        Debug.v();

        ArrayList<CategoryInfo> studiedCategories = new ArrayList<>();
        ArrayList<CategoryInfo> unstudiedCategories = new ArrayList<>();

        for (CategoryInfo category : categoryInfos) {
            // Section entries are CategoryInfo subclasses and are skipped here, so they never
            // appear as rows.
            if(category instanceof CategoriesSection) {
                continue;
            }

            if (category.correct > 0 || category.incorrect > 0) {
                studiedCategories.add(category);
            }
            else {
                unstudiedCategories.add(category);
            }
        }

        //Sort studied categories by strongest to weakest.
        Collections.sort(studiedCategories, (category, nextCategory) -> {
            // Only studied categories reach this comparator, so each has correct or incorrect
            // above zero. Comparing next against current sorts in descending order, putting 80%
            // before 50%. Collections.sort is stable, so equal percentages keep their input order.
            double percentageCorrect = (100.0 / (category.correct + category.incorrect)) * category.correct;
            double nextPercentageCorrect = (100.0 / (nextCategory.correct + nextCategory.incorrect)) * nextCategory.correct;

            return Double.compare(nextPercentageCorrect, percentageCorrect);
        });

        //Set labels for weak and strong.
        if(studiedCategories.size() > 0) {
            // Weakest is written before strongest, so with a single studied category that one
            // object ends up labelled strongest. The labels are stored on the CategoryInfo objects
            // themselves.
            studiedCategories.get(studiedCategories.size() - 1).label = mContext.getResources().getString(R.string.weakest);
            studiedCategories.get(0).label = mContext.getResources().getString(R.string.strongest);
        }

        //Combine the studied and unstudied categories.
        mCategories.clear();
        // The same list instance is cleared and refilled, with studied rows first and unstudied
        // rows after them.
        mCategories.addAll(studiedCategories);
        mCategories.addAll(unstudiedCategories);

        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(CategoryHolder holder, int position) {
        holder.bind(position);
    }

    @NonNull
    @Override
    public CategoryHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CategoryHolder(mLayoutInflater.inflate(R.layout.progress_category_row, parent, false));
    }
}
