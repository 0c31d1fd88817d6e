/*
 * Shows the preferred subscription offer: a carousel of benefit slides that auto-advances, a
 * pricing summary and a start button that opens the purchase flow. The button stays disabled until
 * onPurchaseInfoReady finds store pricing for the purchase order, then
 * setupUIWithSubscriptionDetails picks one of three layouts: trial, introductory price or plain
 * price. A single one-shot TimerTask drives the carousel. The scroll listener re-arms it each time
 * scrolling goes idle and cancels it while the user drags, so each automatic scroll schedules the
 * next. One shared analytics property map is filled in onCreate, refined as pricing and viewed
 * slides become known, and sent with every event.
 */
package com.qualadex.android.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.SkuDetails;
import com.github.rubensousa.gravitysnaphelper.GravitySnapHelper;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.SubscriptionHelper;
import com.qualadex.android.UserHelper;
import com.qualadex.android.Utils;
import com.qualadex.android.adapter.PreferredPoModalSlidesAdapter;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.PreferredPoModalSlide;
import com.qualadex.android.model.PurchaseOrderAsset;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class SubscriptionPreferredFragment extends BaseUpgradeFragment {

    /**
     * Milliseconds a slide stays idle before the carousel advances by one.
     */
    private static final long AUTO_SCROLL_DELAY = 5000;
    private GravitySnapHelper mGravitySnapHelper;
    private Button mStartButton;
    private TextView mSubscriptionDetails;
    private RecyclerView mRecyclerView;
    /**
     * Lives for the whole fragment and is reused by every auto-scroll task; only mTimerTask is
     * replaced and cancelled.
     */
    private Timer mTimer = new Timer();
    /**
     * The single pending auto-scroll task, or null before the first start; a cancelled task never
     * runs again, so a new one is created on each start.
     */
    private TimerTask mTimerTask;
    private PurchaseOrderAsset mPurchaseOrder;
    /**
     * Sent as the property set of every event this fragment tracks, so values added later, such as
     * screen type or the last viewed benefit, also go out with later events.
     */
    private HashMap<String, String> mAnalyticsProperties = new HashMap<>();

    /**
     * Records the slide the snap helper currently centres, both in the navigation item's extra
     * bundle and in the analytics map, then tracks a benefit-viewed event. It does nothing while
     * no slide is snapped (NO_POSITION) or no adapter is set. If the slide is missing, a null
     * description is still stored and tracked.
     */
    private void benefitsModalAnalytics() {
        if (mRecyclerView != null && mGravitySnapHelper.getCurrentSnappedPosition() != RecyclerView.NO_POSITION) {
            PreferredPoModalSlidesAdapter adapter = (PreferredPoModalSlidesAdapter) mRecyclerView.getAdapter();
            if (adapter != null) {
                PreferredPoModalSlide slide = adapter.getModalAtPosition(
                        mGravitySnapHelper.getCurrentSnappedPosition());
                String description = slide != null ? slide.line1 : null;
                mNavigationItemAsset.getExtraBundle().putString(mRecyclerView.getContext().getString(R.string.property_benefit_viewed), description);

                mAnalyticsProperties.put(mRecyclerView.getContext().getString(R.string.property_description), description);

                Analytics.getInstance().trackEvent(R.string.event_viewed_benefit, mAnalyticsProperties);
            }
        }
    }

    /**
     * The navigation item goes under the same key TabbedFragment.newInstance uses; the purchase
     * order goes under the key onCreate reads back.
     */
    public static SubscriptionPreferredFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset,
                                                            @NonNull PurchaseOrderAsset preferredPurchaseOrder) {
        Debug.v();
        Bundle args = new Bundle();

        args.putParcelable("key_navigation_item_asset", navigationItemAsset);
        args.putParcelable("args_purchase_order", preferredPurchaseOrder);

        SubscriptionPreferredFragment fragment = new SubscriptionPreferredFragment();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Requires details for an order whose store price is known; onPurchaseInfoReady checks this
     * first.
     */
    private void setupUIWithSubscriptionDetails(@NonNull SubscriptionHelper.Details details) {
        String buttonText = mContext.getString(R.string.become_a_member);

        // Intro pricing is shown only when the order allows it and the store reports an intro
        // period.
        boolean showIntroPricing = !mPurchaseOrder.hideIntroPricing()
                && details.introPricePeriod != null;

        // A non-zero trial period takes precedence, so an intro price is then only mentioned
        // inside the trial text.
        if (details.trialPeriod != 0) {
            String trialText = getString(R.string.x_days_free, details.trialPeriod) + " ";

            // Adds "/" plus the intro period only when the intro price repeats: with three cycles
            // and a period of "month" the price reads as per month, and with one cycle the suffix
            // is empty, so it reads as a one-off charge.
            String pricingText = !mPurchaseOrder.hideIntroPricing() && details.introPricePeriod != null
                    ? getString(R.string.then_x_per_y_for_first_x_period_and_a_per_b_after_first_x_period,
                    details.skuDetails.getIntroductoryPrice(), details.introPriceCycles > 1 ? "/" + details.introPricePeriod : "",
                    details.introDuration, details.skuDetails.getPrice(),
                    details.subscriptionPricePeriod, details.introDuration)
                    : getString(R.string.then_x_per_y,
                    details.skuDetails.getPrice(), details.subscriptionPricePeriod);

            String fullText = trialText + pricingText;

            // Display the trial details as the fragment UI
            mSubscriptionDetails.setText(Html.fromHtml(fullText, Html.FROM_HTML_MODE_LEGACY));
            // The trial layout can take its own button text from the product variable; if that is
            // missing, "become a member" stays.
            buttonText = AssetHelper.loadProductVar(mContext, mContext.getString(R.string.preferred_upgrade_trial_button_text), buttonText);

            // Track the screen type as trial
            mAnalyticsProperties.put(getString(R.string.property_screen_type), getString(R.string.value_trial));
        } else if (showIntroPricing) {
            // Display the promotional pricing details of the fragment UI
            mSubscriptionDetails.setText(
                    getString(R.string.pay_x_today_then_y_per_z_after_first_a_period,
                            details.skuDetails.getIntroductoryPrice(),
                            details.skuDetails.getPrice(),
                            details.subscriptionPricePeriod,
                            details.introDuration)
            );

            // Track the screen type as intro price
            mAnalyticsProperties.put(getString(R.string.property_screen_type), getString(R.string.value_intro_pricing));
        } else {
            // Display the subscription price details as the fragment UI
            String subDetails = getString(R.string.start_your_membership_just_x_per_y,
                    details.skuDetails.getPrice(),
                    details.subscriptionPricePeriod);
            // This plain-price branch leaves the screen-type property at the "purchase" value set
            // in onCreate.
            mSubscriptionDetails.setText(
                    Html.fromHtml(subDetails, Html.FROM_HTML_MODE_LEGACY)
            );
            buttonText = AssetHelper.loadProductVar(mContext, mContext.getString(R.string.preferred_upgrade_button_text), buttonText);
        }

        // The intro-price branch keeps the default "become a member" label, because only the trial
        // and plain branches look up a product variable.
        mStartButton.setText(buttonText);
        // Enabling here is the only place the button leaves the disabled state set in
        // onCreateView.
        mStartButton.setSelected(true);
        mStartButton.setEnabled(true);
    }

    /**
     * Cancels any pending task first, so at most one advance is waiting. The task fires once after
     * AUTO_SCROLL_DELAY. The resulting smooth scroll ends in SCROLL_STATE_IDLE, which calls this
     * method again and keeps the carousel looping.
     */
    private void startAutoScrollTimer() {
        stopAutoScrollTimer();
        Debug.v("Starting auto scroll timer");
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                if (mRecyclerView != null) {
                    // The Timer runs on a background thread, so the scroll is posted to the main thread.
                    mRecyclerView.post(() -> {
                    PreferredPoModalSlidesAdapter adapter = (PreferredPoModalSlidesAdapter) mRecyclerView.getAdapter();
                    if (adapter != null) {
                        // With no snapped slide the position is -1, so the index becomes 0 and the
                        // carousel starts from the first slide.
                        int index = mGravitySnapHelper.getCurrentSnappedPosition() + 1;
                        // Wraps past the last slide: with 3 slides snapped at 2, the index becomes
                        // 3, which equals the count, so it returns to 0.
                        if (index == adapter.getItemCount()) {
                            index = 0;
                        }

                        mRecyclerView.smoothScrollToPosition(index);
                    }
                    });

                }
            }
        };
        mTimer.schedule(mTimerTask, AUTO_SCROLL_DELAY);
    }

    /**
     * Only cancels the task; mTimer remains usable, so startAutoScrollTimer can schedule again
     * afterwards.
     */
    private void stopAutoScrollTimer() {
        if (mTimerTask != null) {
            Debug.v("Stopping auto scroll timer");
            mTimerTask.cancel();
        }
    }

    @Override
    public void onClick(View v) {
        Debug.v(v.getId());
        switch (v.getId()) {
            // Records "more options" as the purchase screen before it opens the options fragment
            // with the same navigation item and order.
            case R.id.more_options:
                mNavigationItemAsset.getExtraBundle().putString(
                        getString(R.string.property_purchase_screen),
                        getString(R.string.value_more_options));
                FragmentFactory.commitFragment(getParentFragmentManager(), SubscriptionOptionsFragment.newInstance(mNavigationItemAsset , mPurchaseOrder));
                Analytics.getInstance().trackEvent(R.string.event_viewed_membership_options, mAnalyticsProperties);
                break;
            case R.id.start_btn: {
                mNavigationItemAsset.getExtraBundle().putString(getString(R.string.property_purchase_screen), getString(R.string.value_preferred));
                // Passes the order the user already subscribes to alongside the new one, so the
                // base purchase flow can handle a change of subscription.
                onBuyButtonClick(mPurchaseOrder, SubscriptionHelper.getCurrentlySubscribedPurchaseOrder(mContext));

                Analytics.getInstance().trackEvent(R.string.event_selected_start_subscription, mAnalyticsProperties);
                break;
            }
            // There is no break here, so after tracking the dismissal, control falls into default
            // and the base class handles the close click.
            case R.id.btn_close:
                // Track the dismissing of the fragment
                Analytics.getInstance().trackEvent(R.string.event_dismissed_preferred_subscription_screen, mAnalyticsProperties);
            default:
                super.onClick(v);
        }
    }

    /**
     * Builds the analytics map before any view exists, so every event from this fragment carries
     * the order id and name when the argument is present. The default screen type set here is
     * "purchase".
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            mPurchaseOrder = args.getParcelable("args_purchase_order");
            if (mPurchaseOrder != null) {
                // Registering the order with the base class's list is what makes its store details
                // available when onPurchaseInfoReady runs.
                mPurchaseOrderAssets.add(mPurchaseOrder);

                // Update global analytics properties for fragment-level events.
                mAnalyticsProperties.put(getString(R.string.property_purchase_order_id),
                        String.valueOf(mPurchaseOrder.getId()));
                mAnalyticsProperties.put(getString(R.string.property_purchase_order_name),
                        mPurchaseOrder.getName());
            }
        }

        // Add default extra bundle values
        mAnalyticsProperties.put(getString(R.string.property_screen_type), getString(R.string.value_purchase));

        // Add all extras to the analytics properties.
        Utils.addBundleExtras(mNavigationItemAsset, mAnalyticsProperties);

        // Track the time left in an active trial
        UserHelper.UpgradeStatus upgradeStatus = UserHelper.getUpgradeStatus(mContext);
        // The remaining trial time is expiry minus the current time. It is negative if the expiry
        // has already passed.
        if (UserHelper.UpgradeStatus.Status.TRIAL_ACTIVE.equals(upgradeStatus.status)) {
            long timeLeftInTrial = upgradeStatus.highestTrialActivePurchaseOrder.getPurchaseReceipt().getExpiresAt() - System.currentTimeMillis();
            mAnalyticsProperties.put(getString(R.string.property_time_left_in_trial), String.valueOf(timeLeftInTrial));
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_subscription_preferred, container, false);

        // Close button
        mView.findViewById(R.id.btn_close).setOnClickListener(this);

        // More options banner click
        mView.findViewById(R.id.more_options).setOnClickListener(this);

                // The title comes from a product variable and falls back to "become a member".
                String mainTitle = AssetHelper.loadProductVar(mContext,getString(R.string.mastery_preferred_po_title), getString(R.string.become_a_member));
        ((TextView) mView.findViewById(R.id.title)).setText(mainTitle);
        mSubscriptionDetails = mView.findViewById(R.id.subscription_details);

        mRecyclerView = mView.findViewById(R.id.slides);
        mRecyclerView.setAdapter(new PreferredPoModalSlidesAdapter(mContext));
        // Idle restarts the countdown and logs the slide that ended up centred. Dragging or
        // settling cancels the countdown, so the carousel never advances under the user's finger.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        startAutoScrollTimer();
                        benefitsModalAnalytics();
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING:
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        stopAutoScrollTimer();
                        break;
                }
            }
        });

        // Snaps the centre slide into place; getCurrentSnappedPosition is what both the
        // auto-scroll and the analytics read.
        mGravitySnapHelper = new GravitySnapHelper(Gravity.CENTER, true);
        mGravitySnapHelper.attachToRecyclerView(mRecyclerView);

        int textResource = R.string.renews_automatically_cancel_anytime;
        String text = mContext.getString(textResource);
        // A non-empty footer product variable replaces the default renewal text. It also hides the
        // pricing summary, so the pricing text set later is not visible.
        String productVar = AssetHelper.loadProductVar(mContext,mContext.getString(R.string.preferred_footer_text), null);

        if (!TextUtils.isEmpty(productVar)) {
            text = productVar;
            mSubscriptionDetails.setVisibility(View.GONE);
        }

        ((TextView) mView.findViewById(R.id.recurring_billing)).setText(Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY));

        // Set up the start button to default state (disabled).
        mStartButton = mView.findViewById(R.id.start_btn);
        // Stays disabled until setupUIWithSubscriptionDetails runs; if pricing is unavailable it
        // is never enabled.
        mStartButton.setEnabled(false);
        mStartButton.setOnClickListener(this);

        setupLegalViews();

        // Request the product details if the billing client is ready; onPurchaseInfoReady()
        // is called once they are available.
        if (mBillingClient.isReady()) {
            getProductInfos();
        }

        return mView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancelling here keeps the background timer from posting scrolls while the fragment is
        // not visible.
        stopAutoScrollTimer();
    }

    @Override
    protected void onPurchaseInfoReady() {
        Debug.v();

        // Prevent callbacks from crashing app when Activity is shutdown (e.g., device rotation).
        if (!isAdded()) {
            return;
        }

        // Without the argument parsed in onCreate, the screen keeps its disabled button and no
        // viewed event is tracked.
        if (mPurchaseOrder == null) {
            // Failed to load preferred purchase order.
            return;
        }

        // Check to make sure that the product price is available and set the UI appropriately.
        SkuDetails skuDetails = mPurchaseOrder.getSkuDetails();
        // An empty price string is treated the same as missing SKU details.
        if (skuDetails == null || TextUtils.isEmpty(skuDetails.getPrice())) {
            // Product price is not available.
            mStartButton.setText(getString(R.string.not_available));
        } else {
            // Product pricing is available for this purchase order, show the subscription details.
            setupUIWithSubscriptionDetails(new SubscriptionHelper.Details(mContext, skuDetails));
        }

        // Tracked after the pricing branch, so the screen-type property already reflects trial or
        // intro pricing.
        Analytics.getInstance().trackEvent(R.string.event_viewed_preferred_subscription_screen, mAnalyticsProperties);
    }

    @Override
    public void onResume() {
        super.onResume();
        Debug.v();
        // Pairs with the stop in onPause, so the carousel resumes advancing when the fragment
        // returns.
        startAutoScrollTimer();

        // Posted to the view's queue rather than run directly, so the analytics call happens after
        // onResume returns.
        mRecyclerView.post(this::benefitsModalAnalytics);
    }

    @Override
    protected String getPurchaseOrderTypeName() {
        // Label the base upgrade fragment uses for this kind of purchase order.
        return "Subscription";
    }

}
