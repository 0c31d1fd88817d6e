package com.qualadex.android.adapter;

import android.app.Activity;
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

import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.NavigationItemsCallback;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * This Class creates the Navigation Menu list view items.
 */
public class NavigationItemAdapter extends RecyclerView.Adapter<NavigationItemAdapter.ListViewHolder> {

    private Context mContext;
    private NavigationItemsCallback mNavigationItemsCallback;
    private FragmentManager mFragmentManager;
    private List<NavigationItemAsset> mNavigationItems;

    public NavigationItemAdapter(@NonNull Context context, @NonNull FragmentManager fragmentManager) {
        mContext = context;
        mFragmentManager = fragmentManager;

        // The callback is optional: when the context does not implement NavigationItemsCallback it
        // stays null and startFragment skips the selection notification.
        if (context instanceof NavigationItemsCallback) {
            mNavigationItemsCallback = (NavigationItemsCallback) context;
        }
    }

    /**
     * Holds the views of a navigation menu item.
     */
    static class ListViewHolder extends RecyclerView.ViewHolder {

        TextView title;             // title of the navigation menu item
        TextView status;            // status of the navigation menu item
        ImageView menuIcon;         // navigation menu item icon
        ImageView lock;

        /**
         * Constructor for ListViewHolder
         *
         * @param v it holds mapped resources of Layout file.
         */
        ListViewHolder(@NonNull View v) {
            super(v);
            title = v.findViewById(R.id.text);
            status = v.findViewById(R.id.status);
            menuIcon = v.findViewById(R.id.image); // Side Menu item icon
            lock = v.findViewById(R.id.img_lock);
        }
    }

    /**
     * This method holds up the logic for ownership view visibility of navigation menu item
     *
     * @param navigationItemAsset pojo for navigation menu item
     * @param itemView            Main view of this Navigation menu item
     * @param statusTextView      Status text view of this Navigation menu item
     * @param statusImageView     Status image view of this Navigation menu item
     */
    private void setupItemOwnership(@NonNull final NavigationItemAsset navigationItemAsset,
                                    @NonNull View itemView, @NonNull TextView statusTextView, @NonNull ImageView statusImageView) {
        // An item counts as locked when it is not purchased or when nothing in it is purchased;
        // for example purchased with 0 of 12 assets still dims the status and shows the lock.
        final boolean shouldHide = !navigationItemAsset.isPurchased() || navigationItemAsset.getPurchasedAssetsCount() == 0;
        statusTextView.setAlpha(shouldHide ? 0.5f : 1f);
        statusImageView.setVisibility(shouldHide ? View.VISIBLE : View.GONE);
        // The click decision uses isPurchased alone, so a purchased item with zero purchased
        // assets shows the lock yet still opens its fragment.
        itemView.setOnClickListener(v -> {
            if (navigationItemAsset.isPurchased()) {
                startFragment(navigationItemAsset);
            } else {
                FragmentFactory.showUpgradeScreen(mContext);

                HashMap<String, String> properties = new HashMap<>();
                properties.put(mContext.getString(R.string.property_navigation_item_id),
                        String.valueOf(navigationItemAsset.getId()));
                // Only the locked path is tracked, tagged with the item id so the event names
                // which feature was blocked.
                Analytics.getInstance().trackEvent(R.string.event_selected_locked_feature,
                        properties);
            }
        });
    }

    /**
     * This method starts new fragment by having necessary destination data.
     *
     * @param navigationItemAsset pojo for navigation menu item
     */
    private void startFragment(NavigationItemAsset navigationItemAsset) {
        Debug.v(navigationItemAsset);

        /*
          Hold up logic to perform actions and tasks if any navigation menu is selected.
         */
        if (mNavigationItemsCallback != null) {
            // Listeners are notified before the fragment changes, so they see the selection while
            // the current screen is still shown.
            mNavigationItemsCallback.onNavigationItemSelected(navigationItemAsset);
        }

        // Create new fragment and add show it.
        Fragment fragment = FragmentFactory.getFragment((Activity) mContext, navigationItemAsset);

        // A null fragment means the factory has no fragment for this item, so setFragment handles
        // the destination instead of a commit through mFragmentManager.
        if (fragment == null) {
            FragmentFactory.setFragment((Activity) mContext, navigationItemAsset);
        } else {
            FragmentFactory.commitFragment(mFragmentManager, fragment);
        }
    }

    /**
     * This method returns the total number of items in the data set held by the adapter.
     *
     * @return The total number of items in this adapter.
     */
    @Override
    public int getItemCount() {
        // Before the first refreshAdapter call the list is null, and this reports zero rows so
        // onBindViewHolder is never reached with a null list.
        return (mNavigationItems != null) ? mNavigationItems.size() : 0;
    }

    /**
     * This method assign list to this adapter.
     *
     * @param data List of navigation_item.
     */
    public void refreshAdapter(ArrayList<NavigationItemAsset> data) {
        Debug.v();
        // The list is held by reference, not copied, so later changes by the caller show up only
        // after another notify.
        mNavigationItems = data;
        notifyDataSetChanged();
    }

    /**
     * This method is responsible for filling data into list item as per position in data list.
     *
     * @param holder   ListView mapped id hold by customized ViewHolder.
     * @param position list item position.
     */
    @Override
    public void onBindViewHolder(@NonNull ListViewHolder holder, int position) {
        // Asset at position.
        NavigationItemAsset navigationItem = mNavigationItems.get(position);

        // Set title for item.
        holder.title.setText(navigationItem.getName());

        // Purchases View
        if (navigationItem.getTotalAssetsCount() == 0) {
            // A zero total hides the status, which also hides the alpha and lock handling applied
            // to it in setupItemOwnership.
            holder.status.setVisibility(View.GONE);
        } else {
            holder.status.setVisibility(View.VISIBLE);
            holder.status.setText(Utils.getStatusText(mContext,
                    mContext.getString(R.string.item),
                    mContext.getString(R.string.items),
                    navigationItem.getPurchasedAssetsCount(),
                    navigationItem.getTotalAssetsCount()));
        }

        // Set Icon for item.
        if (Utils.setResourceDrawableFromString(mContext, holder.menuIcon,
                "nav_icon_" + navigationItem.getNavigationIconId())) {
            holder.menuIcon.setVisibility(View.VISIBLE);
        } else {
            holder.menuIcon.setVisibility(View.GONE);
        }

        // This runs on every bind, which resets alpha, lock visibility and the click listener left
        // over from a recycled row.
        setupItemOwnership(navigationItem, holder.itemView, holder.status, holder.lock);
    }

    @NonNull
    @Override
    public ListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ListViewHolder(LayoutInflater.from(mContext).inflate(R.layout.navigation_item, parent, false));
    }
}
