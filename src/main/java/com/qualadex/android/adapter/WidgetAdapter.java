/*
 * Shows a list of navigation items as one dashboard widget, with the row layout and holder class
 * picked from the widget type string given to the constructor. The view type is not used, so every
 * row of one adapter gets the same kind of holder. Holders that implement ViewHolderBinder fill
 * themselves in bind(), reading their item from the adapter's shared list by their own position. A
 * click either opens the item's screen through FragmentFactory or, for locked reference cards, the
 * upgrade screen, and then records a selected-item analytics event.
 */
package com.qualadex.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.NavigationGroupAsset;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;
import java.util.HashMap;

public class WidgetAdapter extends RecyclerView.Adapter {

    /**
     * Cast to Activity when a row is clicked, so an Activity context is needed for navigation to
     * work.
     */
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    /**
     * Holds whatever list setNavigationItemAssets last passed in; it starts empty, so no rows show
     * until it is set.
     */
    private ArrayList<NavigationItemAsset> mNavigationItemAssets = new ArrayList<>();
    /**
     * Fixed for the adapter's life and used both to choose layouts and as the widget type in
     * analytics.
     */
    private String mWidgetType;

    private class WidgetLibraryHolder extends WidgetImageAndNameHolder {

        private View mBgSquare;

        private WidgetLibraryHolder(View view) {
            super(view);

            mBgSquare = view.findViewById(R.id.bg_square);
        }

        @Override
        public void bind() {
            super.bind();

            itemView.setContentDescription("Nav Item: " + mNavigationItemAsset.getName());

            int color = Utils.getNavigationItemColor(mContext, mNavigationItemAsset);

            // A state list with one empty state set matches every state, so the square gets one
            // flat tint in the item's color.
            mBgSquare.setBackgroundTintList(new ColorStateList(new int[][]{new int[0]}, new int[]{color}));
        }
    }

    private class WidgetImageAndNameHolder extends RecyclerView.ViewHolder implements ViewHolderBinder {

        ImageView mImage;
        TextView mName;
        TextView mStatus;
        ImageView mLock;

        /**
         * Kept as a field so the click listener reads the item this holder was last bound to when
         * a recycled holder is clicked.
         */
        NavigationItemAsset mNavigationItemAsset;

        private WidgetImageAndNameHolder(View view) {
            super(view);

            mImage = view.findViewById(R.id.image);
            mName = view.findViewById(R.id.name);
            mStatus = view.findViewById(R.id.status);
            // The status and lock views exist only in some layouts, so these can be null and
            // bind() checks them first.
            mLock = view.findViewById(R.id.lock);
        }

        @Override
        public void bind() {
            // bind() takes no arguments, so the holder reads its own position; during
            // onBindViewHolder this is the position being bound.
            int position = getAdapterPosition();

            mNavigationItemAsset = mNavigationItemAssets.get(position);

            @DrawableRes int drawableResId = Utils.getResourceDrawableFromString(mContext, "nav_icon_" + mNavigationItemAsset.getNavigationIconId());
            mImage.setImageResource(drawableResId);

            mName.setText(mNavigationItemAsset.getName());

            if (mStatus != null) {
                int assetTotal = mNavigationItemAsset.getTotalAssetsCount();
                // An item with no assets gets no status line at all, rather than a zero count.
                if (assetTotal == 0) {
                    mStatus.setVisibility(View.GONE);
                } else {
                    mStatus.setVisibility(View.VISIBLE);
                    mStatus.setText(Utils.getStatusText(mContext, mContext.getString(R.string.item), mContext.getString(R.string.items), mNavigationItemAsset.getPurchasedAssetsCount(), mNavigationItemAsset.getTotalAssetsCount()));
                    // For example, 0 of 12 purchased shows the status at half opacity and also
                    // shows the lock below.
                    mStatus.setAlpha(mNavigationItemAsset.getPurchasedAssetsCount() == 0 ? 0.5f : 1f);
                }
            }

            if (mLock != null) {
                mLock.setVisibility(mNavigationItemAsset.getPurchasedAssetsCount() == 0 ? View.VISIBLE : View.GONE);
            }

            itemView.setContentDescription("Nav Item: " + mNavigationItemAsset.getName());

            itemView.setOnClickListener(v -> {
                FragmentFactory.setFragment((Activity) mContext, mNavigationItemAsset);

                sendSelectedItemAnalytics(mNavigationItemAsset);
            });
        }
    }

    private class WidgetNameHolder extends RecyclerView.ViewHolder implements ViewHolderBinder {

        private WidgetNameHolder(View view) {
            super(view);

            // Done once per holder in the constructor, which works because the widget type never
            // changes for an adapter; the cast needs the pill layout's root view to be a TextView.
            if ("recommended_queue".equals(mWidgetType)) {
                itemView.setSelected(true);
                itemView.getLayoutParams().width = mContext.getResources().getDimensionPixelSize(R.dimen.dashboard_widget_pill_button_width_large);
                ((TextView)itemView).setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimensionPixelSize(R.dimen.text_size_16));
            }
        }

        @Override
        public void bind() {
            int position = getAdapterPosition();

            // Captured in a final local, so this holder's click uses the item from its most recent
            // bind.
            final NavigationItemAsset navigationItemAsset = mNavigationItemAssets.get(position);

            ((TextView) itemView).setText(navigationItemAsset.getName());
            itemView.setContentDescription("Nav Item: " + navigationItemAsset.getName());

            itemView.setOnClickListener(v -> {
                FragmentFactory.setFragment((Activity) mContext, navigationItemAsset);

                sendSelectedItemAnalytics(navigationItemAsset);
            });
        }
    }

    private class WidgetReferenceHolder extends WidgetImageAndNameHolder {

        private View mCardView;
        private View mCardColor;
        /**
         * Found by the same id as the base holder's lock; bind() here sets its visibility again
         * from isPurchased, replacing what the base set from the purchased count.
         */
        private View mLock;
        /**
         * Read from the inflated layout so a recycled card can get its original margin back after
         * the colored-strip case has widened it.
         */
        private int mDefaultCardLeftMargin;

        private WidgetReferenceHolder(View view) {
            super(view);

            mCardView = view.findViewById(R.id.card_view);
            mCardColor = view.findViewById(R.id.card_color);
            mLock = view.findViewById(R.id.lock);
            mDefaultCardLeftMargin = ((FrameLayout.LayoutParams) mCardView.getLayoutParams()).leftMargin;
        }

        @Override
        public void bind() {
            // Runs the base binding first, so the image, name and click listener set there are
            // then changed below.
            super.bind();

            int color = Utils.getNavigationItemColor(mContext, mNavigationItemAsset);

            @DrawableRes int drawableRes = Utils.getResourceDrawableFromString(mContext, "nav_icon_" + mNavigationItemAsset.getNavigationIconId());
            // Zero means no drawable resource was found for the icon name, so the card shows a
            // color strip instead of an icon.
            if (drawableRes != 0) {
                Drawable drawable = ContextCompat.getDrawable(mContext, drawableRes);
                if (drawable != null) {
                    // Mutating first keeps the color filter on this drawable only, instead of on
                    // the state shared by every drawable loaded from the same resource.
                    drawable.mutate();
                    drawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
                }
                mImage.setImageDrawable(drawable);
                mImage.setVisibility(View.VISIBLE);

                mCardColor.setVisibility(View.GONE);
                ((FrameLayout.LayoutParams) mCardView.getLayoutParams()).leftMargin = mDefaultCardLeftMargin;
            } else {
                // Without this branch, a recycled holder last bound to an iconless item would keep
                // the hidden icon and the large margin.
                Debug.v("Color: %s", color);
                mImage.setVisibility(View.GONE);
                mCardColor.setVisibility(View.VISIBLE);
                mCardColor.setBackgroundColor(color);

                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mCardView.getLayoutParams();
                params.leftMargin = mContext.getResources().getDimensionPixelSize(R.dimen.global_padding_large);
            }

            // Turns the pixel dimension back into density-independent units for
            // setTextSize(float), which reads its value as scaled pixels; for example 28 px at
            // density 2.0 gives 14.
            float defaultFontSize = mContext.getResources().getDimension(R.dimen.text_size_14) / mContext.getResources().getDisplayMetrics().density;
            // The product setting named by the string resource overrides the size when present;
            // otherwise the default above is used.
            float fontSize = AssetHelper.loadProductVar(mContext, mContext.getString(R.string.card_title_font_size), defaultFontSize);

            mName.setTextSize(fontSize);
            mName.setLines(1);

            mLock.setVisibility(mNavigationItemAsset.isPurchased() ? View.GONE : View.VISIBLE);

            // Only locked cards get a new listener; purchased ones keep the navigation listener
            // set by the base bind().
            if (!mNavigationItemAsset.isPurchased()) {
                itemView.setOnClickListener(v -> {
                    FragmentFactory.showUpgradeScreen(mContext, mContext.getString(R.string.property_upgrade_screen_source_home_screen_nav_item_header_x, mNavigationItemAsset.getId()), null);
                    sendSelectedItemAnalytics(mNavigationItemAsset);
                });
            }
        }
    }

    public WidgetAdapter(@NonNull Context context, String widgetType) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);

        mWidgetType = widgetType;
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layoutId;

        // Each recognized type picks a layout and holder; test_prep and recommended_queue share
        // the pill layout, and only recommended_queue gets the larger size in WidgetNameHolder.
        switch (mWidgetType) {
            case "directory":
                layoutId = R.layout.dashboard_widget_directory_item;
                return new WidgetImageAndNameHolder(mLayoutInflater.inflate(layoutId, parent, false));
            case "tiles":
                layoutId = R.layout.dashboard_widget_tile;
                return new WidgetNameHolder(mLayoutInflater.inflate(layoutId, parent, false));
            case "reference":
                layoutId = R.layout.dashboard_widget_reference_item;
                return new WidgetReferenceHolder(mLayoutInflater.inflate(layoutId, parent, false));
            case "test_prep":
            case "recommended_queue":
                layoutId = R.layout.dashboard_widget_pill_button;
                return new WidgetNameHolder(mLayoutInflater.inflate(layoutId, parent, false));
            case "media_library":
                layoutId = R.layout.dashboard_widget_library_item;
                return new WidgetLibraryHolder(mLayoutInflater.inflate(layoutId, parent, false));
            default:
                // An unknown widget type gets an empty View whose holder is not a
                // ViewHolderBinder, so onBindViewHolder leaves it blank.
                return new RecyclerView.ViewHolder(new View(mContext)) {};
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The position argument is not passed on, since each binder holder reads its own position.
        if (holder instanceof ViewHolderBinder) {
            ((ViewHolderBinder) holder).bind();
        }
    }

    @Override
    public int getItemCount() {
        return mNavigationItemAssets.size();
    }

    public void setNavigationItemAssets(@NonNull ArrayList<NavigationItemAsset> navigationItemAssets) {
        // The list is kept by reference and every row is redrawn, so later changes to the passed
        // list also reach getItemCount and bind.
        mNavigationItemAssets = navigationItemAssets;

        notifyDataSetChanged();
    }

    private void sendSelectedItemAnalytics(@NonNull NavigationItemAsset navigationItemAsset) {
        // send nav item selected analytics
        HashMap<String, String> properties = new HashMap<>();
        // Keys are string resources, and the numeric ids are sent as strings.
        properties.put(mContext.getString(R.string.property_nav_item_id), String.valueOf(navigationItemAsset.getId()));
        properties.put(mContext.getString(R.string.property_nav_item_name), navigationItemAsset.getName());
        properties.put(mContext.getString(R.string.property_nav_group_id), String.valueOf(navigationItemAsset.getNavigationGroupId()));
        properties.put(mContext.getString(R.string.property_widget_type), mWidgetType);

        NavigationGroupAsset navigationGroupAsset = AssetHelper.loadNavigationGroup(mContext, navigationItemAsset.getNavigationGroupId());
        // The group name is added only when the group loads; when it does not, the event is still
        // sent with the other properties.
        if (navigationGroupAsset != null) {
            properties.put(mContext.getString(R.string.property_nav_group_name), navigationGroupAsset.getName());
        }

        Analytics.getInstance().trackEvent(R.string.event_selected_nav_item, properties);
    }
}
