package com.qualadex.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.model.CatalogPageAsset;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The {@link androidx.recyclerview.widget.RecyclerView.Adapter} for
 * the catalog widget {@code CatalogWidgetItemHolder} items.
 */
public class WidgetCatalogAdapter extends RecyclerView.Adapter<WidgetCatalogAdapter.CatalogWidgetItemHolder> {

    /**
     * Items underlying data store.
     */
    private ArrayList<CatalogPageAsset> mCatalogPageAssets;

    /**
     * {@link Context} used by this adapter.
     */
    private final Context mContext;

    /**
     * Widget underlying data model.
     */
    private final DashboardWidgetAsset mDashboardWidgetAsset;

    /**
     * Layout inflater used by this adapter.
     */
    private final LayoutInflater mLayoutInflater;

    /**
     * Class constructor with needed initial parameters.
     * @param context Context used by this widget.
     * @param dashboardWidgetAsset Widget data model.
     */
    public WidgetCatalogAdapter(@NonNull Context context, @NonNull DashboardWidgetAsset dashboardWidgetAsset) {
        Debug.v();
        mContext = context;
        mDashboardWidgetAsset = dashboardWidgetAsset;
        mLayoutInflater = LayoutInflater.from(context);
    }

    /**
     * Returns the total number of items in the data set held by the adapter.
     * @return The total number of items in this adapter.
     */
    @Override
    public int getItemCount() {
        // Until updateData is called there is no list, so the count is 0.
        return mCatalogPageAssets == null ? 0 : mCatalogPageAssets.size();
    }

    /**
     * Update data set to a new set of items and update adapter.
     * @param catalogPageAssets A new data set of items to show.
     */
    public void updateData(@NonNull ArrayList<CatalogPageAsset> catalogPageAssets) {
        Debug.v();
        // The list is held by reference, not copied; later changes made by the caller show up only
        // after another notify.
        mCatalogPageAssets = catalogPageAssets;
        notifyDataSetChanged();
    }

    /**
     * Called by RecyclerView to display the data at the specified position.
     * This method should update the contents of the ItemView to reflect the item at the given position.
     * @param holder The {@code CatalogWidgetItemHolder} to bind data to.
     * @param position The position of the item within the adapter's data.
     */
    @Override
    public void onBindViewHolder(@NonNull CatalogWidgetItemHolder holder, int position) {
        Debug.v();
        holder.bind(mContext, mDashboardWidgetAsset, mCatalogPageAssets.get(position));
    }

    /**
     * Called when RecyclerView needs a new ViewHolder
     * of the given type to represent an item.
     * @param parent The {@code ViewGroup} into which the new View will be added after it is bound to an adapter position.
     * @param viewType The view type of the new View.
     * @return A new ViewHolder that holds a View of the given view type.
     */
    @NonNull
    @Override
    public CatalogWidgetItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Debug.v();
        View view = mLayoutInflater.inflate(R.layout.item_catalog_widget, parent, false);
        return new CatalogWidgetItemHolder(view);
    }

    /**
     * Interface to bind data to an associated view in this implementation.
     */
    interface DataBinder {

        /**
         * Method to bind a data model to a view with a given context and parent widget {@code DashboardWidgetAsset}.
         * @param context {@link Context} to use with binding action.
         * @param dashboardWidgetAsset The parent widget of this item.
         * @param catalogPageAsset Underlying data store to bind.
         */
        void bind(@NonNull Context context, @NonNull DashboardWidgetAsset dashboardWidgetAsset, @NonNull CatalogPageAsset catalogPageAsset);
    }

    /**
     * Catalog widget item holder for use with {@link WidgetCatalogAdapter}.
     */
    static class CatalogWidgetItemHolder extends RecyclerView.ViewHolder implements DataBinder {

        /**
         * The main material card for this layout.
         */
        @NonNull
        CardView card;

        /**
         * The label text field for this layout.
         */
        @NonNull
        TextView label;

        /**
         * The icon image field for this layout.
         */
        @NonNull
        ImageView icon;

        /**
         * The title text field for the item of this layout.
         */
        @NonNull
        TextView title;

        /**
         * The description text field for the item of this layout.
         */
        @NonNull
        TextView description;


        /**
         * Class constructor with needed init.
         * @param itemView The root {@code View} to hold, view as initialized in {@code onCreateViewHolder}.
         */
        CatalogWidgetItemHolder(@NonNull View itemView) {
            super(itemView);
            Debug.v();

            card = itemView.findViewById(R.id.card_view);
            label = itemView.findViewById(R.id.label);
            // Starts hidden; bind shows it only when the item has a section title.
            label.setVisibility(View.GONE);
            icon = itemView.findViewById(R.id.icon);
            title = itemView.findViewById(R.id.title);
            description = itemView.findViewById(R.id.description);
        }

        /**
         * Binds widget view asset data to widget view itself.
         * @param context {@link Context} to use with binding action.
         * @param dashboardWidgetAsset Data model of widget to bind against.
         * @param catalogPageAsset Underlying data store to bind.
         */
        @Override
        public void bind(@NonNull Context context, @NonNull DashboardWidgetAsset dashboardWidgetAsset, @NonNull CatalogPageAsset catalogPageAsset) {
            Debug.v();
            if (!TextUtils.isEmpty(catalogPageAsset.getSectionTitle())) {
                label.setText(catalogPageAsset.getSectionTitle());
                label.setVisibility(View.VISIBLE);
            } else {
                label.setVisibility(View.GONE);
            }
            title.setText(catalogPageAsset.getTitle());
            // A null description becomes "" before parsing, so the view gets empty text.
            description.setText(Html.fromHtml(catalogPageAsset.getShortDescription() == null ? "" : catalogPageAsset.getShortDescription(), Html.FROM_HTML_MODE_LEGACY));
            // An empty icon URL skips loading and clears the icon, cancelling any pending load
            // into it.
            if (!TextUtils.isEmpty(catalogPageAsset.getIconUrl())) {
                Picasso.get().load(catalogPageAsset.getIconUrl()).into(icon);
            } else {
                Picasso.get().cancelRequest(icon);
                icon.setImageDrawable(null);
            }
            card.setOnClickListener(v -> {
                Debug.v();

                // Navigation item that opens the catalog page.
                NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
                // A new navigation item is built on every click; only its destination and resource
                // id select the page to open.
                navigationItemAsset.setNavigationDestination("catalog_page");
                navigationItemAsset.setResourceId(catalogPageAsset.getId());

                // Analytics source of this screen (widget id, name and type).
                HashMap<String, String> analyticsSource = new HashMap<>();
                analyticsSource.put(context.getString(R.string.property_source_id), String.valueOf(dashboardWidgetAsset.getId()));
                analyticsSource.put(context.getString(R.string.property_source_name), dashboardWidgetAsset.getName());
                analyticsSource.put(context.getString(R.string.property_source_type), dashboardWidgetAsset.getType());
                // The widget's id, name and type go along under a fixed bundle key as the
                // analytics source for the catalog page.
                navigationItemAsset.getExtraBundle().putSerializable("bundle_extra_analytics_source_catalog_home_screen", analyticsSource);

                // Assumes the bound context is an Activity.
                FragmentFactory.setFragment((Activity) context, navigationItemAsset);
            });
        }
    }
}
