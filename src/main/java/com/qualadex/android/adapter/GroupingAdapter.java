/*
 * Lists grouping assets in a RecyclerView and picks a row layout from each asset's grouping type:
 * case studies and quizzes get their own holders, and any other type gets a placeholder. Binding
 * always hands the holder the context and the asset at that position, and updateData swaps in a
 * whole new list.
 */
package com.qualadex.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.Debug;
import com.qualadex.android.model.GroupingAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.viewholder.BaseViewHolder;
import com.qualadex.android.viewholder.DefaultViewHolder;
import com.qualadex.android.viewholder.InteractiveCaseStudyListItem;
import com.qualadex.android.viewholder.QuizListItem;

import java.util.ArrayList;

public class GroupingAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    private static final int VIEW_TYPE_INTERACTIVE_CASE_STUDY = 1;
    private static final int VIEW_TYPE_QUIZ = 2;

    private final Context mContext;

    private ArrayList<GroupingAsset> mGroupingAssets = null;

    public GroupingAdapter(Context context, NavigationItemAsset navigationItemAsset) {
        Debug.v();
        mContext = context;
    }

    @Override
    public int getItemCount() {
        return mGroupingAssets == null ? 0 : mGroupingAssets.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Maps the grouping type string to a view type, e.g. "Quiz" gives 2; any unmatched string
        // falls to 0, which onCreateViewHolder turns into the placeholder.
        String groupingType = mGroupingAssets.get(position).getGroupingType();
        switch (groupingType) {
            case "Case Study":
                return VIEW_TYPE_INTERACTIVE_CASE_STUDY;
            case "Quiz":
                return VIEW_TYPE_QUIZ;
            default:
                return 0;
        }
    }

    public void updateData(@NonNull ArrayList<GroupingAsset> groupingAssets) {
        Debug.v();
        mGroupingAssets = groupingAssets;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        holder.bindAsset(mContext, mGroupingAssets.get(position));
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case VIEW_TYPE_INTERACTIVE_CASE_STUDY:
                Debug.v("ics");
                return new InteractiveCaseStudyListItem(mContext, parent);
            case VIEW_TYPE_QUIZ:
                Debug.v("quiz");
                return new QuizListItem(mContext, parent);
            default:
                // View type 0 gets a bare View inside an anonymous DefaultViewHolder subclass, so
                // unknown groupings still get a holder to bind, with no inflated layout.
                return new DefaultViewHolder(new View(mContext)) {};
        }
    }
}
