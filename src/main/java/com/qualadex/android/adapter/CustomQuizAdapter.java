/*
 * Shows the user's own quizzes as a list, one category_row per quiz, and lets each row either open
 * its quiz or, in edit mode, be ticked for deletion. Every row sends its clicks back to the
 * adapter itself, and the tag set while binding tells the click handler which quiz was tapped.
 * Ticked quizzes are kept in a pending list until deleteQuizzes removes them from storage and from
 * the shown list. Binding reads both the edit mode and that pending list, so recycled rows show
 * the right checkbox state.
 */
package com.qualadex.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.UserHelper;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;
import java.util.HashMap;

public class CustomQuizAdapter extends RecyclerView.Adapter<CustomQuizAdapter.CustomQuizViewHolder> implements View.OnClickListener {

    private Context mContext;
    private NavigationItemAsset mNavigationItemAsset;
    private LayoutInflater mLayoutInflater;
    private ArrayList<NavigationItemAsset> mNavigationUserQuizAssets = new ArrayList<>();
    /**
     * Quizzes ticked for deletion. onItemClick adds and removes entries, onBindViewHolder reads it
     * to restore ticks on recycled rows, and deleteQuizzes empties it.
     */
    private ArrayList<NavigationItemAsset> mNavigationUserQuizAssetsToDelete = new ArrayList<>();
    private boolean mEditMode = false;

    public CustomQuizAdapter(@NonNull Context context, NavigationItemAsset navigationItemAsset) {
        super();
        mContext = context;
        mNavigationItemAsset = navigationItemAsset;
        mLayoutInflater = LayoutInflater.from(mContext);
    }

    /**
     * The tag holds the asset bound to this row. In edit mode the pending list and the checkbox
     * are toggled together so they never disagree. Outside edit mode the context is cast to
     * Activity, so the adapter must be built with an Activity there.
     */
    private void onItemClick(@NonNull View view) {
        NavigationItemAsset navigationItemAsset = (NavigationItemAsset) view.getTag();
        if (mEditMode) {
            CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox);
            if (!checkBox.isChecked()) {
                mNavigationUserQuizAssetsToDelete.add(navigationItemAsset);
                checkBox.setChecked(true);
            } else {
                mNavigationUserQuizAssetsToDelete.remove(navigationItemAsset);
                checkBox.setChecked(false);
            }
        } else {
            FragmentFactory.setFragment((Activity) mContext, navigationItemAsset);
        }
    }

    /**
     * Each pending quiz is looked up with indexOf, which uses equals. Only quizzes still in the
     * shown list are deleted from storage, removed and reported to analytics.
     */
    public void deleteQuizzes() {
        Debug.v();
        for (NavigationItemAsset navigationItemAsset : mNavigationUserQuizAssetsToDelete) {
            int index = mNavigationUserQuizAssets.indexOf(navigationItemAsset);
            // An index of -1 means the quiz is no longer shown, for example after setData replaced
            // the list, so nothing is deleted and no event is sent.
            if (index != -1) {
                UserHelper.deleteUserQuiz(mContext, navigationItemAsset.getId());
                mNavigationUserQuizAssets.remove(index);

                HashMap<String, String> analyticsProperties = new HashMap<>();
                analyticsProperties.put(
                        mContext.getString(R.string.property_name_of_quiz),
                        navigationItemAsset.getName()
                );
                Analytics
                        .getInstance()
                        .trackEvent(R.string.event_deleted_custom_quiz, analyticsProperties);
            }
        }
        // Cleared after the loop rather than inside it, because removing from a list during its
        // for-each would throw a ConcurrentModificationException.
        mNavigationUserQuizAssetsToDelete.clear();
    }

    @Override
    public int getItemCount() {
        return mNavigationUserQuizAssets.size();
    }

    @Override
    public void onClick(View view) {
        Debug.v();
        switch (view.getId()) {
            case R.id.subcategory_cell:
                onItemClick(view);
                break;
            default:
                break;
        }
    }

    /**
     * Keeps the caller's list itself, not a copy, and leaves any pending ticks in place.
     */
    public void setData(@NonNull ArrayList<NavigationItemAsset> navigationItemAssets) {
        Debug.v();
        mNavigationUserQuizAssets = navigationItemAssets;
        notifyDataSetChanged();
    }

    /**
     * All rows are rebound so checkbox visibility follows the new mode. The pending list is kept
     * when edit mode is switched off.
     */
    public void setEditMode(boolean editMode) {
        Debug.v("editMode: %b", editMode);
        mEditMode = editMode;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final CustomQuizViewHolder holder, int position) {
        Debug.v("position: %d", position);
        NavigationItemAsset navigationItemAsset = mNavigationUserQuizAssets.get(position);
        holder.lock.setVisibility(navigationItemAsset.isPurchased() ? View.GONE : View.VISIBLE);
        holder.title.setText(navigationItemAsset.getName());
        holder.status.setText(navigationItemAsset.getExtraString());
        holder.checkbox.setVisibility(mEditMode ? View.VISIBLE : View.GONE);
        holder.checkbox.setChecked(mNavigationUserQuizAssetsToDelete.contains(navigationItemAsset));
        // For example, the row at position 3 gets the checkbox_x text formatted with 3.
        holder.checkbox.setContentDescription(mContext.getString(R.string.checkbox_x, position));
        // onItemClick reads this tag back to find the tapped quiz.
        holder.itemView.setTag(navigationItemAsset);
    }

    @Override
    public CustomQuizViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new CustomQuizViewHolder(mLayoutInflater.inflate(R.layout.category_row, viewGroup, false));
    }

    class CustomQuizViewHolder extends RecyclerView.ViewHolder {
        ImageView lock;
        TextView title;
        TextView status;
        CheckBox checkbox;

        CustomQuizViewHolder(View view) {
            super(view);
            // The row layout's bar is never used here, and the lock stays hidden until binding
            // decides on it.
            view.findViewById(R.id.bar).setVisibility(View.GONE);
            title = (TextView) view.findViewById(R.id.category);
            status = (TextView) view.findViewById(R.id.status);
            checkbox = (CheckBox) view.findViewById(R.id.checkbox);
            lock = (ImageView) view.findViewById(R.id.btn_lock);
            lock.setVisibility(View.GONE);
            // onClick only reacts to the id subcategory_cell, so the row root must carry that id
            // for taps to do anything.
            itemView.setOnClickListener(CustomQuizAdapter.this);
        }
    }
}
