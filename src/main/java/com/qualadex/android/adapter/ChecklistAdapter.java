/*
 * Lists the items of one checklist asset as rows that show whether each item is completed.
 * Completed items are dimmed, lose their arrow and ignore taps; any other item, when tapped,
 * refreshes its purchased flag, opens its navigation destination through FragmentFactory and logs
 * an analytics event. The adapter shows no rows until setChecklistAsset supplies an asset.
 */
package com.qualadex.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.FragmentFactory;
import com.qualadex.android.PurchaseOrderHelper;
import com.qualadex.android.R;
import com.qualadex.android.TourHelper;
import com.qualadex.android.UserHelper;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.ChecklistAsset;
import com.qualadex.android.model.ChecklistItemAsset;
import com.qualadex.android.model.ChecklistState;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.HashMap;
import java.util.Map;

public class ChecklistAdapter extends RecyclerView.Adapter<ChecklistAdapter.ChecklistItemViewHolder> {

    private final Context mContext;
    private final LayoutInflater mLayoutInflater;
    private ChecklistAsset mChecklistAsset;

    public ChecklistAdapter(@NonNull Context context) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
    }

    /**
     * Replacing the asset redraws every row; passing null empties the list through getItemCount.
     */
    public void setChecklistAsset(ChecklistAsset checklistAsset) {
        mChecklistAsset = checklistAsset;

        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null asset yields zero rows, so bind never runs without an asset.
        return mChecklistAsset != null ? mChecklistAsset.getChecklistItems().size() : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull ChecklistItemViewHolder holder, int position) {
        // The holder finds its item from its own adapter position rather than the position
        // argument.
        holder.bind();
    }

    @Override
    @NonNull
    public ChecklistItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ChecklistItemViewHolder(mLayoutInflater.inflate(R.layout.checklist_item, parent, false));
    }

    class ChecklistItemViewHolder extends RecyclerView.ViewHolder implements ViewHolderBinder {

        ImageView status;
        TextView name;
        ImageView arrow;

        ChecklistItemViewHolder(View view) {
            super(view);

            status = view.findViewById(R.id.status);
            name = view.findViewById(R.id.name);
            arrow = view.findViewById(R.id.arrow);
        }

        @Override
        public void bind() {
            ChecklistState checklistState = mChecklistAsset.getChecklistState();
            final ChecklistItemAsset checklistItemAsset = mChecklistAsset.getChecklistItems().get(getAdapterPosition());
            name.setText(checklistItemAsset.getDisplayName());
            // An item counts as completed only when a checklist state exists and its completed id
            // set holds the item id, so a null state shows every item as open.
            if (checklistState != null && checklistState.getCompletedChecklistItemIds().contains(checklistItemAsset.getId())) {
                status.setSelected(true);
                name.setAlpha(0.5f);
                arrow.setVisibility(View.INVISIBLE);
                // The listener is cleared because holders are recycled; without this, a row that
                // was open before could still react to taps after showing a completed item.
                itemView.setOnClickListener(null);
            } else {
                status.setSelected(false);
                name.setAlpha(1f);
                arrow.setVisibility(View.VISIBLE);
                itemView.setOnClickListener(view -> {
                    // Clear the Category Onboarding tour tooltip.
                    if ("Complete Tooltips Tour".equals(checklistItemAsset.getAction())) {
                        TourHelper.clearUniqueKeys(mContext,
                                "category_onboarding",
                                UserHelper.getActiveUser(mContext));
                    }

                    final NavigationItemAsset navigationItemAsset = checklistItemAsset.getNavigationItemAsset();
                    // Items with no destination do nothing on tap beyond the tour clearing above.
                    if (navigationItemAsset.getNavigationDestination() != null) {
                        // The purchased flag is read from the purchase data at tap time and
                        // written onto the asset before navigation, so the opened screen sees the
                        // current purchase state.
                        boolean purchased = PurchaseOrderHelper.getInstance(mContext).getPurchaseData()
                                .purchasedNavigationItemIds.contains(navigationItemAsset.getId());
                        navigationItemAsset.setPurchased(purchased);
                        // The cast needs the adapter to be built with an Activity as its context.
                        FragmentFactory.setFragment((Activity) mContext, navigationItemAsset);

                        Map<String, String> eventData = new HashMap<>();
                        eventData.put(mContext.getString(R.string.property_item_name), checklistItemAsset.getDisplayName());
                        eventData.put(mContext.getString(R.string.property_destination_id), String.valueOf(navigationItemAsset.getResourceId()));
                        eventData.put(mContext.getString(R.string.property_destination_type), navigationItemAsset.getNavigationDestination());
                        Analytics.getInstance().trackEvent(R.string.event_selected_checklist_item, eventData);
                    }
                });
            }
        }
    }
}
