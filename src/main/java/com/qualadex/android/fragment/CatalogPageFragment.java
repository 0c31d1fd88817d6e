/*
 * Shows one catalog page: hero image, icon, title, description, a marquee of benefit slides, a
 * rating, social proof rows, a review carousel and an add or disable action button. Two loaders
 * start from the same arguments bundle, one for the page details and one for the social proof
 * items. Each stores its result in a field and calls updateView, which rebuilds the whole screen
 * but only once the page details exist. The marquee advances itself through a one-shot Timer task
 * whose work is posted to a main-thread Handler, and the task is armed again each time the pager
 * settles back to idle. Analytics events share a property map seeded from the navigation asset's
 * extra bundle and extended with the page id and name.
 */
package com.qualadex.android.fragment;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.qualadex.android.Callback;
import com.qualadex.android.CatalogHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.adapter.CatalogMarqueeAdapter;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.loader.CatalogLoader;
import com.qualadex.android.loader.CatalogPageSocialProofLoader;
import com.qualadex.android.model.CatalogPageAsset;
import com.qualadex.android.model.CatalogPageMarqueeAsset;
import com.qualadex.android.model.CatalogPageReviewAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.squareup.picasso.Picasso;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Catalog page screen fragment.
 */
public class CatalogPageFragment extends BaseFragment {

    /**
     * Ids that onCreateLoader and onLoadFinished handle here. Other ids are passed to the base
     * class, so these values must differ from any id it handles.
     */
    private static final int LOADER_CATALOG_DETAILS = 200;
    private static final int LOADER_CATALOG_PAGE_SOCIAL_PROOF = 300;

    /**
     * Input pattern for review dates. The final Z letter parses a numeric offset such as +0000,
     * which is why onBindViewHolder rewrites a literal trailing Z before parsing.
     */
    private static final String API_REVIEW_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";
    /**
     * Delay before the marquee moves by one slide. Each scheduled task fires once, not repeatedly.
     */
    private static final long AUTO_SCROLL_DELAY = 5000L; // 5 seconds.

    private CatalogPageAsset mCatalogPageAsset;
    /**
     * Starts empty so that updateView can check its size before the social proof loader has
     * delivered anything.
     */
    private ArrayList<CatalogPageSocialProofLoader.SocialProofItem> mSocialProofItems = new ArrayList<>();
    private ViewPager2 mMarqueeViewPager;
    private ViewPager2 mReviewViewPager;
    /**
     * Created in onCreate on the main thread, so runnables posted to it from the timer thread run
     * on the UI thread, where the pager may be touched.
     */
    private Handler mHandler;
    /**
     * One Timer serves every auto-scroll task. stopAutoScrollTimer cancels only the current task,
     * never the Timer itself.
     */
    private Timer mTimer;
    private TimerTask mTimerTask;
    /**
     * Shared analytics properties. They are seeded in onCreate, extended with the page id and name
     * in updateView, and merged into every marquee, review and page view event.
     */
    private final HashMap<String, String> mCatalogAnalyticsProperties = new HashMap<>();
    /**
     * Cleared after the first page view event, so later reloads, which call updateView again, do
     * not send that event a second time.
     */
    private boolean bTriggerAnalytics = true; // time to trigger analytics.

    /**
     * The callback to be executed after a user action.
     */
    private final Callback mCallback = condition -> {
        Debug.v();

        // Only a true result from the disable action reloads both loaders. False leaves the screen
        // unchanged.
        if (condition) {
            reloadContent();
        }
    };

    /**
     * Create a new "CatalogPageFragment" and return it.
     *
     * @return a new "CatalogPageFragment".
     */
    public static CatalogPageFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v("navigationItemAsset: %s", navigationItemAsset);

        CatalogPageFragment fragment = new CatalogPageFragment();

        Bundle args = new Bundle();
        args.putParcelable("key_navigation_item_asset", navigationItemAsset);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Reload the loaders.
     */
    private void reloadContent() {
        Debug.v();

        // Reload loaders to refresh content.
        Loader loader = mLoaderManager.getLoader(LOADER_CATALOG_DETAILS);
        // Either loader may not exist yet if onActivityCreated has not initialized it, so each one
        // is checked separately.
        if (loader != null) {
            loader.forceLoad();
        }

        loader = mLoaderManager.getLoader(LOADER_CATALOG_PAGE_SOCIAL_PROOF);
        if (loader != null) {
            loader.forceLoad();
        }
    }

    /**
     * Start the auto scroll timer.
     */
    private void startAutoScrollTimer() {
        Debug.v();

        // Stop the timer first.
        stopAutoScrollTimer();

        // Moves the marquee forward by one slide and wraps to the start at the end. For example,
        // with 3 slides the positions run 0, 1, 2, 0. Without an adapter the position is just
        // incremented.
        final Runnable Update = new Runnable() {
            @Override
            public void run() {
                if (mMarqueeViewPager != null) {
                    int newPosition = mMarqueeViewPager.getCurrentItem() + 1;
                    // Restart the marquee items when it reaches the end.
                    CatalogMarqueeAdapter adapter =
                            (CatalogMarqueeAdapter) mMarqueeViewPager.getAdapter();
                    if (adapter != null && newPosition == adapter.getItemCount()) {
                        newPosition = 0;
                    }
                    mMarqueeViewPager.setCurrentItem(newPosition, true);
                }
            }
        };

        // The TimerTask runs on the timer's background thread. It therefore only posts the update
        // to the Handler and never touches the pager directly.
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                Debug.v();

                mHandler.post(Update);
            }
        };

        // schedule with a delay and no period runs the task once. The next advance happens because
        // the smooth scroll passes through settling back to idle, and the page change callback
        // then calls this method again.
        mTimer.schedule(mTimerTask, AUTO_SCROLL_DELAY);
    }

    /**
     * Stop the auto scroll timer.
     */
    private void stopAutoScrollTimer() {
        Debug.v();

        // A null task means no timer was ever started. Cancelling a task that has already run or
        // was already cancelled has no effect.
        if (mTimerTask != null) {
            mTimerTask.cancel();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Debug.v();

        // Initialize loaders.
        mLoaderManager.initLoader(LOADER_CATALOG_DETAILS, getArguments(), this);
        // Both loaders receive the same arguments bundle, which holds the navigation asset under
        // the key used in newInstance.
        mLoaderManager.initLoader(LOADER_CATALOG_PAGE_SOCIAL_PROOF, getArguments(), this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();

        // Instantiate the timer before configuring any UI.
        mTimer = new Timer();
        // Both must exist before onResume starts the timer and before any page scroll state
        // callback fires, which is why they are built in onCreate.
        mHandler = new Handler();

        //get the bundle and check if the extra as the Bundle key. if yes, put it into the analytics properties
        Serializable tempCatalogDBProperties = mNavigationItemAsset.getExtraBundle().getSerializable(CatalogFragment.BUNDLE_EXTRA_ANALYTICS_SOURCE_CATALOG_HOME_SCREEN);
        // Properties passed from the catalog home screen are copied in first, so every later event
        // carries them. The unchecked cast assumes a HashMap of strings.
        if (tempCatalogDBProperties != null)
            mCatalogAnalyticsProperties.putAll((HashMap<String, String>) tempCatalogDBProperties);
    }

    @NonNull
    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        Debug.v();

        Loader loader;

        if (id == LOADER_CATALOG_DETAILS) {
            loader = new CatalogLoader(mContext, args);
        } else if (id == LOADER_CATALOG_PAGE_SOCIAL_PROOF) {
            loader = new CatalogPageSocialProofLoader(mContext, args);
        } else {
            loader = super.onCreateLoader(id, args);
        }

        return loader;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Debug.v();

        mView = inflater.inflate(R.layout.fragment_catalog_page, container, false);

        // Find the marquee view pager.
        mMarqueeViewPager = mView.findViewById(R.id.marquee);
        // Keeps one slide on each side of the visible slide laid out, so a smooth scroll to a
        // neighbour has its page ready.
        mMarqueeViewPager.setOffscreenPageLimit(1);

        mMarqueeViewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrollStateChanged(int state) {
                // Automatically advances to the next page. However, if the user takes control,
                // retake control by stopping the autoscroll. There are three states a
                // view pager can be in - ViewPager.SCROLL_STATE_IDLE,ViewPager.SCROLL_STATE_DRAGGING
                // and ViewPager.SCROLL_STATE_SETTLING.
                switch (state) {
                    case ViewPager2.SCROLL_STATE_IDLE:
                        startAutoScrollTimer();
                        break;
                    case ViewPager2.SCROLL_STATE_DRAGGING:
                    case ViewPager2.SCROLL_STATE_SETTLING:
                        stopAutoScrollTimer();
                        break;
                }
            }

            @Override
            public void onPageSelected(int position) {
                Debug.v();
                // Events are sent only once page details exist. The position indexes the same
                // marquee asset list that the adapter was built from.
                if (mCatalogPageAsset != null) {
                    CatalogPageMarqueeAsset marqueeAsset =
                            mCatalogPageAsset.getMarqueeAssets().get(position);

                    HashMap<String, String> viewedAddOnBenefitsProperties = new HashMap<>();
                    viewedAddOnBenefitsProperties.put(mContext.getString(R.string.property_benefit_name), marqueeAsset.getTitle());
                    // The shared properties are added after the benefit name, so a shared entry
                    // with the same key would replace it.
                    viewedAddOnBenefitsProperties.putAll(mCatalogAnalyticsProperties);
                    Analytics.getInstance().trackEvent(R.string.event_viewed_add_on_benefits, viewedAddOnBenefitsProperties);
                }
            }
        });

        mReviewViewPager = mView.findViewById(R.id.review);
        mReviewViewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                Debug.v();
                // Same pattern as the marquee: the position indexes the review asset list the
                // adapter was built from, and the shared properties are merged last.
                if (mCatalogPageAsset != null) {
                    CatalogPageReviewAsset reviewAsset =
                            mCatalogPageAsset.getReviewAssets().get(position);

                    HashMap<String, String> viewedAddOnBenefitsProperties = new HashMap<>();
                    viewedAddOnBenefitsProperties.put(mContext.getString(R.string.property_review_name), reviewAsset.getTitle());
                    viewedAddOnBenefitsProperties.putAll(mCatalogAnalyticsProperties);
                    Analytics.getInstance().trackEvent(R.string.event_viewed_add_on_reviews, viewedAddOnBenefitsProperties);
                }
            }
        });

        return mView;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        final int loaderId = loader.getId();
        Debug.v(loaderId);

        // Each result is stored in its field before updateView runs, because updateView draws from
        // both fields whichever id it is given.
        if (loaderId == LOADER_CATALOG_DETAILS) {
            // Update the asset and perform an update.
            mCatalogPageAsset = (CatalogPageAsset) data;

            // Load the content.
            updateView(loaderId);
        } else if (loaderId == LOADER_CATALOG_PAGE_SOCIAL_PROOF) {
            // Update the social proof.
            mSocialProofItems = (ArrayList<CatalogPageSocialProofLoader.SocialProofItem>) data;

            // Load the social proof section.
            updateView(loaderId);

            // After the social proof is drawn, the same result is also handed to the base class.
            super.onLoadFinished(loader, data);
        } else {
            // Defer to super method.
            super.onLoadFinished(loader, data);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Debug.v();

        // Stop the timer when the user is not visible to the page.
        stopAutoScrollTimer();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forcing both loaders to fetch again means updateView runs once more with fresh data when
        // they finish.
        Debug.v();

        // Reload the content in case it changed.
        reloadContent();

        // Restart the page scroll timer.
        startAutoScrollTimer();
    }

    @Override
    public void updateView(int id) {
        Debug.v();

        // Nothing is drawn until the page details arrive. Social proof that arrives first waits in
        // its field and is drawn together with the details.
        if (mCatalogPageAsset != null) {
            // Views.
            ImageView heroImageView = mView.findViewById(R.id.hero_image);
            ImageView iconView = mView.findViewById(R.id.icon);
            TextView titleView = mView.findViewById(R.id.title);
            TextView descriptionView = mView.findViewById(R.id.description);

            // The page id and name are stored in the shared map here, so the marquee and review
            // events that follow include them.
            mCatalogAnalyticsProperties.put(mContext.getString(R.string.property_catalog_page_id),
                    String.valueOf(mCatalogPageAsset.getId()));
            mCatalogAnalyticsProperties.put(mContext.getString(R.string.property_catalog_page_name),
                    mCatalogPageAsset.getTitle());

            // Hero image.
            if (!TextUtils.isEmpty(mCatalogPageAsset.getHeroImageUrl())) {
                // Images are fetched only for non-empty URLs. An empty or null URL leaves the
                // ImageView as it was.
                Picasso.get()
                        .load(mCatalogPageAsset.getHeroImageUrl())
                        .into(heroImageView);
            }

            // Icon.
            if (!TextUtils.isEmpty(mCatalogPageAsset.getIconUrl())) {
                Picasso.get()
                        .load(mCatalogPageAsset.getIconUrl())
                        .into(iconView);
            }

            titleView.setText(mCatalogPageAsset.getTitle());
            // A null description is shown as empty text instead of being passed to Html.fromHtml.
            descriptionView.setText(Html.fromHtml((mCatalogPageAsset.getDescription() == null ? "" : mCatalogPageAsset.getDescription()), Html.FROM_HTML_MODE_LEGACY));

            // A new adapter is built on every call, so each reload replaces the slides with the
            // latest marquee assets.
            final CatalogMarqueeAdapter mMarqueeAdapter =
                    new CatalogMarqueeAdapter(mContext, mCatalogPageAsset.getMarqueeAssets());

            mMarqueeViewPager.setAdapter(mMarqueeAdapter);

            TabLayout marquee_tab_indicator = mView.findViewById(R.id.marquee_page_indicator);
            // The mediator creates one tab per marquee page so that the TabLayout tracks the
            // current slide. The empty lambda leaves the tabs without text.
            new TabLayoutMediator(marquee_tab_indicator, mMarqueeViewPager, (tab, position) -> {
            }).attach();


            TextView ratingValue = mView.findViewById(R.id.rating_text);
            // Rounds to one decimal place. For example, a rating of 4.26 gives Math.round(42.6) =
            // 43, which is cast to double and divided by 10 to give 4.3.
            ratingValue.setText(String.valueOf((double) Math.round(mCatalogPageAsset.getRating() * 10) / 10));

            RatingBar ratingBar = mView.findViewById(R.id.rating_value);
            ratingBar.setRating(mCatalogPageAsset.getRating());
            ratingBar.setVisibility(View.VISIBLE);

            // Explicitly clear the social proof content.
            LinearLayout socialProofHolder = mView.findViewById(R.id.social_proof_holder);
            // The rows are removed first because updateView runs after every load. Without this
            // step, each reload would append another full set of rows.
            socialProofHolder.removeAllViews();

            // Check for content.
            if (mSocialProofItems.size() > 0) {
                // Show the content.
                socialProofHolder.setVisibility(View.VISIBLE);

                // Get the layout inflater for adding items;
                LayoutInflater inflater = LayoutInflater.from(mContext);

                // Create new items in the view and update properties.
                for (CatalogPageSocialProofLoader.SocialProofItem item : mSocialProofItems) {
                    // Inflate layout.
                    View view = inflater.inflate(R.layout.catalog_social_proof_item, socialProofHolder,
                            false);

                    // Key.
                    TextView text = view.findViewById(R.id.key);
                    // The display_name and value of each item fill the key and value text views of
                    // a single row.
                    text.setText(item.display_name);

                    // Value.
                    text = view.findViewById(R.id.value);
                    text.setText(item.value);

                    // Now add the view into the holder view.
                    socialProofHolder.addView(view);
                }
            } else {
                // Hide the content.
                socialProofHolder.setVisibility(View.GONE);
            }

            // Same one-slide look-ahead as the marquee pager.
            mReviewViewPager.setOffscreenPageLimit(1);
            ReviewAdapter reviewAdapter = new ReviewAdapter(mContext, mCatalogPageAsset.getReviewAssets());

            TabLayout review_tab_indicator = mView.findViewById(R.id.review_page_indicator);

            mReviewViewPager.setAdapter(reviewAdapter);
            new TabLayoutMediator(review_tab_indicator, mReviewViewPager, (tab, position) -> {
            }).attach();

            // Action button. Add, Disable, or none.
            MaterialButton actionButton = mView.findViewById(R.id.button_action);

            // Button abstraction.
            final long currentTimestamp = System.currentTimeMillis();
            // Both decisions use the same timestamp, so they judge the page at a single moment.
            final boolean displayActionButton =
                    CatalogHelper.displayActionButton(mCatalogPageAsset, currentTimestamp);
            final boolean displayActionButtonAsDisableButton =
                    CatalogHelper.displayActionButtonAsDisableButton(mCatalogPageAsset, currentTimestamp);
            Debug.v("displayActionButton: %b, displayActionButtonAsDisableButton: %b",
                    displayActionButton, displayActionButtonAsDisableButton);

            // The add-on fields and the source fields both hold this page's id and title, and the
            // source type marks the catalog home page.
            if (displayActionButton) {
                // Analytics properties passed to the action button listeners.
                HashMap<String, String> viewedAddOnLandingPageProperties = new HashMap<>();
                viewedAddOnLandingPageProperties.put(mContext.getString(R.string.property_add_on_id), String.valueOf(mCatalogPageAsset.getId()));
                viewedAddOnLandingPageProperties.put(mContext.getString(R.string.property_add_on_name), mCatalogPageAsset.getTitle());
                viewedAddOnLandingPageProperties.put(mContext.getString(R.string.property_source_id), String.valueOf(mCatalogPageAsset.getId()));
                viewedAddOnLandingPageProperties.put(mContext.getString(R.string.property_source_name), mCatalogPageAsset.getTitle());
                viewedAddOnLandingPageProperties.put(mContext.getString(R.string.property_source_type), mContext.getString(R.string.value_catalog_home_page));

                // Determine if the Add or Disable button type should be displayed.
                actionButton.setVisibility(View.VISIBLE);

                // Only the disable listener receives mCallback, so only a disable action can lead
                // to reloadContent.
                if (displayActionButtonAsDisableButton) {
                    // Disable.
                    actionButton.setText(R.string.catalog_button_disable);
                    actionButton.setTextColor(ContextCompat.getColor(mContext, R.color.accent_two));
                    // Icon resource 0 removes any add icon set by an earlier call, since the same
                    // button is reused across updates.
                    actionButton.setIconResource(0);
                    actionButton.setBackgroundResource(R.drawable.btn_outline_accent_two);
                    actionButton.setOnClickListener(CatalogHelper.createActionButtonOnClickListenerDisable(
                            mContext,
                            mCatalogPageAsset,
                            viewedAddOnLandingPageProperties,
                            mCallback));
                } else {
                    // Add.
                    actionButton.setText(R.string.catalog_button_add);
                    actionButton.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                    actionButton.setIconResource(R.drawable.icon_catalog_add);
                    actionButton.setIconTintMode(PorterDuff.Mode.SRC_ATOP);
                    actionButton.setIconTintResource(R.color.white);
                    actionButton.setIconGravity(MaterialButton.ICON_GRAVITY_TEXT_START);
                    // The icon size is the text_size_16 dimension converted to pixels.
                    actionButton.setIconSize(mContext.getResources().getDimensionPixelSize(R.dimen.text_size_16));
                    actionButton.setBackgroundResource(R.drawable.btn_nav_item_5);
                    actionButton.setOnClickListener(CatalogHelper.createActionButtonOnClickListenerAdd(
                            mContext,
                            mCatalogPageAsset,
                            viewedAddOnLandingPageProperties));
                }
            } else {
                //hide the button entirely
                actionButton.setVisibility(View.GONE);
            }

            // Track this screen's event as one time
            if (bTriggerAnalytics) {
                // Sent after the page id and name are in the shared map, so the event includes
                // them together with any home screen properties.
                Analytics.getInstance().trackEvent(R.string.event_viewed_catalog_page, mCatalogAnalyticsProperties);
                bTriggerAnalytics = false;// one time trigger
            }
        }
    }

    /**
     * Adapter for the review carousel. It keeps the list it is given and reads it on every count
     * and bind, so the list must not be null.
     */
    private static class ReviewAdapter
            extends RecyclerView.Adapter<ReviewAdapter.SlideHolder> {

        // Member variables.
        Context mContext;
        ArrayList<CatalogPageReviewAsset> mReviewAssets;

        /**
         * Constructor.
         *
         * @param context the context.
         * @param reviews the review assets for the catalog page.
         */
        public ReviewAdapter(@NonNull Context context,
                             ArrayList<CatalogPageReviewAsset> reviews) {
            mContext = context;
            mReviewAssets = reviews;
        }

        @Override
        public int getItemCount() {
            return mReviewAssets.size();
        }

        @Override
        public void onBindViewHolder(@NonNull SlideHolder holder, int position) {
            final CatalogPageReviewAsset reviewAsset = mReviewAssets.get(position);

            // Format the date in a more "friendly" format.
            String dateString = null;
            // Any exception, including one from a null review date, leaves dateString null. The
            // date view is then set to empty text.
            try {
                SimpleDateFormat dateInputFormat =
                        new SimpleDateFormat(API_REVIEW_DATE_FORMAT, Locale.getDefault());
                // A trailing literal Z is rewritten to +0000 so that the numeric offset letter in
                // the pattern can parse it. An offset already written as digits passes through
                // unchanged.
                Date date = dateInputFormat.parse(reviewAsset.getReviewDate().replaceAll("Z$", "+0000"));
                // The output shows the abbreviated month and the year, without the day, in the
                // device locale.
                dateString = DateUtils.formatDateTime(
                        mContext,
                        date.getTime(),
                        DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_NO_MONTH_DAY | DateUtils.FORMAT_ABBREV_MONTH);
            } catch (Exception exception) {
                // Allow execution to complete.
            }

            holder.title.setText(reviewAsset.getTitle());
            // A null review text becomes empty text before being rendered as HTML.
            holder.text.setText(Html.fromHtml((reviewAsset.getReviewText() == null ? "" : reviewAsset.getReviewText()), Html.FROM_HTML_MODE_LEGACY));
            holder.date.setText(dateString);
            holder.author.setText(reviewAsset.getByLine());
        }

        @NonNull
        @Override
        public SlideHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(mContext);
            // attachToRoot is false because the RecyclerView adds the slide to the parent itself.
            View slide = layoutInflater.inflate(R.layout.review_slide_item, parent, false);
            return new SlideHolder(slide);
        }

        /**
         * Holds the views for displaying a review.
         */
        private static class SlideHolder extends RecyclerView.ViewHolder {

            TextView title;
            TextView date;
            TextView text;
            TextView author;

            /**
             * Constructor.
             *
             * @param itemView the view containing the review content holder.
             */
            public SlideHolder(@NonNull View itemView) {
                // The views are looked up once per holder, so each bind only sets text on fields
                // it already has.
                super(itemView);

                title = itemView.findViewById(R.id.title);
                date = itemView.findViewById(R.id.date);
                text = itemView.findViewById(R.id.text);
                author = itemView.findViewById(R.id.author);
            }
        }
    }
}
