/*
 * Flattens a list of catalog sections into one RecyclerView list where each section gives a header
 * row followed by one row per page. Item counting, view-type choice and both asset lookups walk
 * the sections in the same order, so they all agree that a section's header sits in its first slot
 * and its pages follow. onCreateViewHolder picks a page or a section holder from the view type.
 * onBindViewHolder then hands every holder the page (null on header rows), its owning section, the
 * whole list and the optional callback. No rows exist until updateData supplies a list, which also
 * triggers a full redraw.
 */
package com.qualadex.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.qualadex.android.Callback;
import com.qualadex.android.CatalogHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.model.CatalogPageAsset;
import com.qualadex.android.model.CatalogSectionAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Recycler adapter which provides catalog data and metadata.
 */
public class CatalogAdapter extends RecyclerView.Adapter<CatalogAdapter.ItemHolder> {

    /**
     * Sections to display, holding the very list passed to updateData. It is null until then, and
     * getItemCount reports zero, so no position lookup runs on a null list.
     */
    @Nullable
    private ArrayList<CatalogSectionAsset> mCatalogSectionAssets = null;

    /**
     * Builds the inflater and the fallback empty view, and is passed to every bind. The card click
     * handler casts it to Activity, so card taps can only navigate when this is an Activity
     * context.
     */
    @NonNull
    private final Context mContext;

    @NonNull
    private final LayoutInflater mLayoutInflater;

    /**
     * Forwarded to every bind; among the holders only the page row's disable-button listener uses
     * it.
     */
    @Nullable
    private final Callback mCallback;

    /**
     * View type ids, returned by getItemViewType and switched on in onCreateViewHolder to choose
     * the layout and holder class.
     */
    private static final int TYPE_CATALOG_PAGE    = 1;
    private static final int TYPE_CATALOG_SECTION = 2;

    /**
     * Constructor.
     *
     * @param context  - Context.
     * @param callback - A callback; null is valid.
     */
    public CatalogAdapter(@NonNull Context context, @Nullable final Callback callback) {
        Debug.v();
        mContext = context;
        mCallback = callback;
        // The inflater is built once here and reused for every row this adapter creates.
        mLayoutInflater = LayoutInflater.from(mContext);
    }

    /**
     * Helper used to retrieve a catalog page asset.
     *
     * @param position - The data position.
     * @return null if no item was found.
     */
    @Nullable
    private CatalogPageAsset getCatalogPageAsset(final int position) {
        // Each section takes one header slot plus one slot per page. The pre-increment claims the
        // header slot, so passing position there means position is a header and null comes back.
        // Example with section A of 2 pages and B of 1 page: position 2 gives 1, then 1 + 2 = 3 >
        // 2, so the index is 2 - (3 - 2) = 1, A's second page. Position 3 gets past A at 3, then
        // B's header makes 4 > 3 and returns null.
        int iteratePosition = 0;
        // Needs a non-null list; the adapter only asks for positions below getItemCount, which
        // stays zero until updateData sets data.
        for (CatalogSectionAsset catalogSectionAsset : mCatalogSectionAssets) {
            if (++iteratePosition > position) {
                return null;
            }
            iteratePosition += catalogSectionAsset.getCatalogPageAssets().size();
            if (iteratePosition > position) {
                // Subtracting the section's first page slot from position gives the index within
                // the section; for B's page at position 4 that is 4 - (5 - 1) = 0.
                return catalogSectionAsset.getCatalogPageAssets().get(position - (iteratePosition - catalogSectionAsset.getCatalogPageAssets().size()));
            }
        }
        // Reached only when position lies past the last slot.
        return null;
    }

    @Nullable
    private CatalogSectionAsset getCatalogSectionAsset(final int position) {
        // Returns the section whose header-plus-pages range contains position, so header rows and
        // page rows both map to their owning section. With A (2 pages) and B (1 page), positions 0
        // to 2 give A and 3 to 4 give B; null only past the end.
        int iteratePosition = 0;
        for (CatalogSectionAsset catalogSectionAsset : mCatalogSectionAssets) {
            iteratePosition += 1;
            iteratePosition += catalogSectionAsset.getCatalogPageAssets().size();
            if (iteratePosition > position) {
                return catalogSectionAsset;
            }
        }
        return null;
    }

    @Override
    public int getItemCount() {
        // One header per section plus its pages, so A with 2 pages and B with 1 give 5 rows; zero
        // while no data is set.
        int count = 0;
        if (mCatalogSectionAssets != null) {
            for (CatalogSectionAsset catalogSectionAsset : mCatalogSectionAssets) {
                count += 1;
                count += catalogSectionAsset.getCatalogPageAssets().size();
            }
        }
        return count;
    }

    @Override
    public int getItemViewType(final int position) {
        // Header rows make getCatalogPageAsset return null, so any non-page position, including
        // one past the end, is reported as a section row.
        return (getCatalogPageAsset(position) != null) ? TYPE_CATALOG_PAGE : TYPE_CATALOG_SECTION;
    }

    /**
     * Updates the data and UI.
     *
     * @param catalogSectionAssets - New data to display.
     */
    public void updateData(@NonNull final ArrayList<CatalogSectionAsset> catalogSectionAssets) {
        // Keeps the caller's list reference itself. notifyDataSetChanged makes RecyclerView
        // recount the items and rebind every visible row.
        Debug.v();

        // Update data.
        mCatalogSectionAssets = catalogSectionAssets;

        // Update the UI.
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull final ItemHolder itemHolder, final int position) {
        // Both lookups rescan the sections from the start on each bind. The page is null on header
        // rows, and the section is always the row's owner.
        Debug.v();

        // Update the UI.
        itemHolder.bind(mContext, getCatalogPageAsset(position), getCatalogSectionAsset(position), mCatalogSectionAssets, mCallback);
    }

    @Override
    @NonNull
    public ItemHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {
        Debug.v();

        // Create the view.
        final View view;
        // Only the two known view types get a real layout. Any other type falls through to an
        // empty View whose bind does nothing, so it renders blank instead of throwing.
        switch (viewType) {
            case TYPE_CATALOG_PAGE:
                view = mLayoutInflater.inflate(R.layout.item_catalog_page, parent, false);
                return new CatalogPageItemHolder(view);
            case TYPE_CATALOG_SECTION:
                view = mLayoutInflater.inflate(R.layout.item_catalog_section, parent, false);
                // This holder is nested in CatalogPageItemHolder but extends ItemHolder directly,
                // so it inherits none of the page binding.
                return new CatalogPageItemHolder.CatalogSectionItemHolder(view);
        }

        // Return an empty view.
        return new ItemHolder(new View(mContext)) {
            @Override
            public void bind(@NonNull final Context context, @Nullable final CatalogPageAsset catalogPageAsset, @NonNull final CatalogSectionAsset catalogSectionAsset, @NonNull final ArrayList<CatalogSectionAsset> catalogSectionAssets, @Nullable final Callback callback) {
            }
        };
    }

    /**
     * Base view holder support class.
     */
    abstract static class ItemHolder extends RecyclerView.ViewHolder implements DataBinder {

        /**
         * Constructor.
         *
         * @param view - A view.
         */
        public ItemHolder(@NonNull final View view) {
            // Subclasses supply bind through DataBinder, and the adapter calls it with the same
            // argument set whatever the row type.
            super(view);
        }
    }

    /**
     * Enforce implementation in derived classes.
     */
    interface DataBinder {

        /**
         * Bind the data.
         *
         * @param context            - Context.
         * @param catalogPageAsset   - The data to display.
         * @param catalogSectionAsset - The data associated section.
         * @param catalogSectionAssets - All data.
         * @param callback             - A callback; null is valid.
         */
        void bind(
            @NonNull final Context context,
            @Nullable final CatalogPageAsset catalogPageAsset,
            @NonNull final CatalogSectionAsset catalogSectionAsset,
            @NonNull final ArrayList<CatalogSectionAsset> catalogSectionAssets,
            @Nullable final Callback callback);
    }

    /**
     * View holder support class.
     */
    static class CatalogPageItemHolder extends ItemHolder {

        // Views.
        @NonNull
        CardView mCard;

        @NonNull
        ImageView mHeroImage;

        @NonNull
        ImageView mIcon;

        @NonNull
        TextView mTitle;

        @NonNull
        TextView mDescription;

        @NonNull
        TextView mTryFree;

        @NonNull
        MaterialButton mButtonAction;

        @Nullable
        Callback   mCallback;

        /**
         * Constructor.
         *
         * @param view - A view.
         */
        CatalogPageItemHolder(@NonNull final View view) {
            super(view);
            Debug.v();

            // Views are looked up once per holder and reused across binds. Because holders are
            // recycled between recommended and available rows, each branch of bind must reset what
            // the other branch sets.
            mCard = view.findViewById(R.id.card_view);
            mHeroImage = view.findViewById(R.id.hero_image);
            mIcon = view.findViewById(R.id.icon);
            mTitle = view.findViewById(R.id.title);
            mDescription = view.findViewById(R.id.description);
            mTryFree = view.findViewById(R.id.try_free);
            mButtonAction = view.findViewById(R.id.button_action);
        }

        /**
         * Created only for page rows, where getCatalogPageAsset returned non-null, so
         * catalogPageAsset is dereferenced throughout despite the interface's nullable annotation.
         */
        @Override
        public void bind(@NonNull final Context context, @Nullable final CatalogPageAsset catalogPageAsset, @NonNull final CatalogSectionAsset catalogSectionAsset, @NonNull final ArrayList<CatalogSectionAsset> catalogSectionAssets, @Nullable final Callback callback) {

            Debug.v("catalogSectionAsset: %s", catalogSectionAsset);

            final int margin;
            final HashMap<String, String> extraBundleAnalyticsSourceCatalogHomeScreen;

            // Setup the analytics data.
            extraBundleAnalyticsSourceCatalogHomeScreen = new HashMap<>();
            // One map feeds both button listeners and the card's navigation extras. The page id
            // and title fill both the add-on and the source properties, and the source type marks
            // the catalog home page.
            extraBundleAnalyticsSourceCatalogHomeScreen.put(context.getString(R.string.property_add_on_id), String.valueOf(catalogPageAsset.getId()));
            extraBundleAnalyticsSourceCatalogHomeScreen.put(context.getString(R.string.property_add_on_name), catalogPageAsset.getTitle());
            extraBundleAnalyticsSourceCatalogHomeScreen.put(context.getString(R.string.property_source_id), String.valueOf(catalogPageAsset.getId()));
            extraBundleAnalyticsSourceCatalogHomeScreen.put(context.getString(R.string.property_source_name), catalogPageAsset.getTitle());
            extraBundleAnalyticsSourceCatalogHomeScreen.put(context.getString(R.string.property_source_type), context.getString(R.string.value_catalog_home_page));

            // Get the data to display.
            final String title = catalogPageAsset.getTitle();

            // Get the data to display.
            final String description = (catalogPageAsset.getShortDescription() == null) ? "" : catalogPageAsset.getShortDescription();

            // Update the UI.
            mTitle.setText(title);
            // A null short description was turned into an empty string above, then parsed as HTML
            // in legacy mode.
            mDescription.setText(Html.fromHtml(description, Html.FROM_HTML_MODE_LEGACY));
            if (!TextUtils.isEmpty(catalogPageAsset.getIconUrl())) {
                Picasso.get().load(catalogPageAsset.getIconUrl()).into(mIcon);
            } else {
                // Canceling keeps a load started for an earlier page on this recycled holder from
                // landing in the icon after it was cleared.
                Picasso.get().cancelRequest(mIcon);
                mIcon.setImageDrawable(null);
            }

            // Get the time.
            final long time = System.currentTimeMillis();
            // One timestamp feeds both decisions, so they judge the page at the same instant.
            final boolean displayActionButton = CatalogHelper.displayActionButton(catalogPageAsset, time);
            final boolean displayActionButtonAsDisableButton = CatalogHelper.displayActionButtonAsDisableButton(catalogPageAsset, time);

            Debug.v("displayActionButton: %b, displayActionButtonAsDisableButton: %b", displayActionButton, displayActionButtonAsDisableButton);

            // Update the button's visibility state.
            if (displayActionButton) {
                // The try-free label only goes with the add style; the disable style and a hidden
                // button both hide it.
                mButtonAction.setVisibility(View.VISIBLE);
                if (displayActionButtonAsDisableButton) {
                    mTryFree.setVisibility(View.GONE);
                } else {
                    mTryFree.setVisibility(View.VISIBLE);
                }
            } else {
                mButtonAction.setVisibility(View.GONE);
                mTryFree.setVisibility(View.GONE);
            }

            // Is this section for recommended pages?
            if (catalogSectionAsset.getId() == 0) {

                // A section id of 0 marks the recommended section. Its rows get the margin_14
                // margin, an optional hero image, a colored card and white text; rows of other
                // sections get none of these.
                Debug.v("page recommended");

                // Style the item - recommended item.
                margin = context.getResources().getDimensionPixelSize(R.dimen.margin_14);
                if (!TextUtils.isEmpty(catalogPageAsset.getHeroImageUrl())) {
                    mHeroImage.setVisibility(View.VISIBLE);
                    // Clearing first stops a recycled holder from showing the previous page's hero
                    // while the new image loads.
                    mHeroImage.setImageResource(0);
                    Picasso.get().load(catalogPageAsset.getHeroImageUrl()).into(mHeroImage);
                } else {
                    mHeroImage.setVisibility(View.GONE);
                }
                mCard.setCardBackgroundColor(ContextCompat.getColor(context, R.color.nav_item_5));
                mTitle.setTextColor(ContextCompat.getColor(context, R.color.white));
                mDescription.setTextColor(ContextCompat.getColor(context, R.color.white));
                // When the button is hidden, its text, colors and listener are left unchanged
                // because it is not on screen.
                if (displayActionButton) {
                    if (displayActionButtonAsDisableButton) {
                        mButtonAction.setText(R.string.catalog_button_disable);
                        mButtonAction.setTextColor(ContextCompat.getColor(context, R.color.accent_two));
                        mButtonAction.setIconResource(0);
                        mButtonAction.setBackgroundResource(R.drawable.btn_outline_accent_two);
                        // Only the disable listener receives the callback; the add listener is
                        // built without it.
                        mButtonAction.setOnClickListener(CatalogHelper.createActionButtonOnClickListenerDisable(context, catalogPageAsset, extraBundleAnalyticsSourceCatalogHomeScreen, callback));
                    } else {
                        mButtonAction.setText(R.string.catalog_button_add);
                        mButtonAction.setTextColor(ContextCompat.getColor(context, R.color.nav_item_5));
                        mButtonAction.setIconResource(R.drawable.icon_catalog_add);
                        mButtonAction.setIconTintMode(PorterDuff.Mode.SRC_ATOP);
                        // The add icon is tinted the same color as the button text.
                        mButtonAction.setIconTintResource(R.color.nav_item_5);
                        mButtonAction.setIconGravity(MaterialButton.ICON_GRAVITY_TEXT_START);
                        mButtonAction.setIconSize(context.getResources().getDimensionPixelSize(R.dimen.text_size_14));
                        mButtonAction.setBackgroundResource(R.drawable.btn_white);
                        mButtonAction.setOnClickListener(CatalogHelper.createActionButtonOnClickListenerAdd(context, catalogPageAsset, extraBundleAnalyticsSourceCatalogHomeScreen));
                        mTryFree.setTextColor(ContextCompat.getColor(context, R.color.white));
                    }
                }
            } else {

                // Margin 0 is applied to the card after the branches, clearing the recommended
                // margin on reused holders. The card's layout params are cast to
                // FrameLayout.LayoutParams, so its parent must be a FrameLayout.
                Debug.v("page available");

                // Style the item - available item.
                margin = 0;
                // Hides and clears the hero, clears the card color the recommended branch set, and
                // switches to black text.
                mHeroImage.setVisibility(View.GONE);
                mHeroImage.setImageResource(0);
                mCard.setCardBackgroundColor(null);
                mTitle.setTextColor(ContextCompat.getColor(context, R.color.black));
                mDescription.setTextColor(ContextCompat.getColor(context, R.color.black));
                if (displayActionButton) {
                    if (displayActionButtonAsDisableButton) {
                        mButtonAction.setText(R.string.catalog_button_disable);
                        mButtonAction.setTextColor(ContextCompat.getColor(context, R.color.accent_two));
                        mButtonAction.setIconResource(0);
                        mButtonAction.setBackgroundResource(R.drawable.btn_outline_accent_two);
                        mButtonAction.setOnClickListener(CatalogHelper.createActionButtonOnClickListenerDisable(context, catalogPageAsset, extraBundleAnalyticsSourceCatalogHomeScreen, callback));
                    } else {
                        mButtonAction.setText(R.string.catalog_button_add);
                        mButtonAction.setTextColor(ContextCompat.getColor(context, R.color.white));
                        mButtonAction.setIconResource(R.drawable.icon_catalog_add);
                        mButtonAction.setIconTintMode(PorterDuff.Mode.SRC_ATOP);
                        mButtonAction.setIconTintResource(R.color.white);
                        mButtonAction.setIconGravity(MaterialButton.ICON_GRAVITY_TEXT_START);
                        mButtonAction.setIconSize(context.getResources().getDimensionPixelSize(R.dimen.text_size_14));
                        mButtonAction.setBackgroundResource(R.drawable.btn_nav_item_5);
                        mButtonAction.setOnClickListener(CatalogHelper.createActionButtonOnClickListenerAdd(context, catalogPageAsset, extraBundleAnalyticsSourceCatalogHomeScreen));
                        mTryFree.setTextColor(ContextCompat.getColor(context, R.color.black));
                    }
                }
            }

            // Set the margins.
            ((FrameLayout.LayoutParams) mCard.getLayoutParams()).setMargins(margin, margin, margin, margin);

            // Handle selection.
            mCard.setOnClickListener(view -> {
                // The lambda captures this bind's page and analytics map; rebinding replaces the
                // listener, so a tap uses the page currently shown.
                Debug.v();
                final NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
                navigationItemAsset.setNavigationDestination("catalog_page");
                navigationItemAsset.setResourceId(catalogPageAsset.getId());
                // HashMap is Serializable, so the analytics map can travel in the bundle extras
                // under this key.
                navigationItemAsset.getExtraBundle().putSerializable("bundle_extra_analytics_source_catalog_home_screen", extraBundleAnalyticsSourceCatalogHomeScreen);
                // The cast needs the adapter's context to be an Activity.
                FragmentFactory.setFragment((Activity) context, navigationItemAsset);
            });
        }

        /**
         * View holder support class.
         */
        static class CatalogSectionItemHolder extends ItemHolder {

            // Views.
            @NonNull
            TextView mHeader;

            @NonNull
            View     mDivider;

            /**
             * Constructor.
             *
             * @param view - A view.
             */
            CatalogSectionItemHolder(@NonNull final View view) {
                super(view);
                Debug.v();

                // Looked up once and reused on every bind of this header row.
                mHeader = view.findViewById(R.id.header);
                mDivider = view.findViewById(R.id.divider);
            }

            @Override
            public void bind(@NonNull final Context context, @Nullable final CatalogPageAsset catalogPageAsset, @NonNull final CatalogSectionAsset catalogSectionAsset, @NonNull final ArrayList<CatalogSectionAsset> catalogSectionAssets, @Nullable final Callback callback) {
                Debug.v();

                boolean hasOtherVisibleSection = false;

                // Hide the divider for the recommended section and for the
                // section directly following a recommended first section.
                final int index = catalogSectionAssets.indexOf(catalogSectionAsset);
                // The divider is hidden for the recommended section and for the section right
                // after a recommended first one. With section ids [0, 5, 7] only 7 shows a
                // divider; with [5, 7] both do. indexOf finds the first element equal to this
                // section.
                if (catalogSectionAsset.getId() == 0
                    || ((index == 1)
                        && (catalogSectionAssets.size() > 0)
                        && (catalogSectionAssets.get(0).getId() == 0))) {
                    hasOtherVisibleSection = false;
                } else {
                    hasOtherVisibleSection = true;
                }

                // Update the UI.
                mHeader.setText(catalogSectionAsset.getTitle());
                mDivider.setVisibility(hasOtherVisibleSection ? View.VISIBLE : View.GONE);
            }
        }
    }
}
