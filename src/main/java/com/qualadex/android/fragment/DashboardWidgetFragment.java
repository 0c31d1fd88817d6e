/*
 * Builds a dashboard screen from a list of widget assets and keeps two banners on it current. On a
 * fresh creation a loader delivers the widget list, and createWidgets turns each known widget type
 * into a child fragment in the widgets holder. The checklist and search types instead fill a
 * dedicated container or switch on the floating button. Each onResume re-runs the banner checks: a
 * transition banner on the first dashboard only, and a catalog purchase banner. Its text depends
 * on whether the linked receipt is unrealized, expired or near expiry. The countdown timer field
 * is shared by that check, onPause and displayCatalogBanner, and both onPause and
 * displayCatalogBanner can cancel it.
 */
package com.qualadex.android.fragment;

import android.app.Activity;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.loader.content.Loader;

import com.qualadex.android.ApptimizeHelper;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.CatalogHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.PurchaseOrderHelper;
import com.qualadex.android.R;
import com.qualadex.android.TransitionHelper;
import com.qualadex.android.TrialCountDownTimer;
import com.qualadex.android.Utils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.loader.DashboardWidgetLoader;
import com.qualadex.android.model.AssetAssociable;
import com.qualadex.android.model.CatalogPageAsset;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.model.PurchaseReceiptAsset;
import com.qualadex.android.model.transitions.Banner;
import com.qualadex.android.ui.CustomCoordinatorLayout;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.ArrayUtils;

public class DashboardWidgetFragment extends BaseFragment implements CustomCoordinatorLayout.ViewActions {

    /**
     * Loader id passed to initLoader and matched in onCreateLoader and onLoadFinished, so this
     * loader is told apart from any the superclass handles.
     */
    private static final int LOADER_DASHBOARD = 100;

    private CustomCoordinatorLayout mCustomCoordinatorLayout;
    /**
     * Set only when the catalog banner enters its last-day live countdown; cancelled in onPause
     * and whenever the banner is hidden.
     */
    private CountDownTimer mCatalogBannerCountDownTimer;

    /**
     * Looked up in onCreateView; displayCatalogBanner uses it without a null check, so banner
     * checks must run after the view exists.
     */
    private View mCatalogBannerContainer;

    /**
     * The navigation item is stored under "key_navigation_item_asset"; the same arguments Bundle
     * is later handed to initLoader as the DashboardWidgetLoader's args.
     */
    public static DashboardWidgetFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v("navigationItemAsset: %s", navigationItemAsset);
        DashboardWidgetFragment dashboardWidgetFragment = new DashboardWidgetFragment();

        // arguments
        Bundle args = new Bundle();
        args.putParcelable("key_navigation_item_asset", navigationItemAsset);
        dashboardWidgetFragment.setArguments(args);

        return dashboardWidgetFragment;
    }

    /**
     * Walks the widgets in list order and maps each type string to a child fragment; each created
     * fragment is added to dashboard_widgets_holder in its own transaction, so on-screen order
     * follows list order. A null or unrecognized type adds nothing.
     */
    private void createWidgets(List<DashboardWidgetAsset> dashboardWidgets) {
        Debug.v("dashboardWidgets: %s", dashboardWidgets);
        for (DashboardWidgetAsset dashboardWidget : dashboardWidgets) {
            String widgetType = dashboardWidget.getWidgetType();
            Debug.v("widgetType: %s", widgetType);

            if (widgetType != null) {
                Fragment childFragment = null;
                switch (widgetType) {
                    case "today":
                        // When the ApptimizeHelper flag disables the today widget, childFragment
                        // stays null and nothing is added for it.
                        if (!ApptimizeHelper.isTodayWidgetDisabled(mContext)) {
                            childFragment = WidgetTodayFragment.newInstance(dashboardWidget);
                        }
                        break;
                    case "checklist":
                        // Checklist goes to its own container and leaves childFragment null, so it
                        // is not also added to the widgets holder.
                        setupChecklistWidget(dashboardWidget);
                        break;
                    // Both block and showcase widgets are rendered by the same deck fragment.
                    case "block":
                    case "showcase":
                        childFragment = WidgetDeckFragment.newInstance(mNavigationItemAsset, dashboardWidget);
                        break;
                    case "recommended_queue":
                        childFragment = WidgetRecommendedQueueFragment.newInstance(mNavigationItemAsset, dashboardWidget);
                        break;
                    case "reference":
                        childFragment = WidgetReferenceFragment.newInstance(mNavigationItemAsset, dashboardWidget);
                        break;
                    case "resume":
                        childFragment = WidgetResumeFragment.newInstance(mNavigationItemAsset, dashboardWidget);
                        break;
                    case "directory":
                        childFragment = WidgetDirectoryFragment.newInstance(mNavigationItemAsset, dashboardWidget);
                        break;
                    case "tiles":
                        childFragment = WidgetTilesFragment.newInstance(mNavigationItemAsset, dashboardWidget);
                        break;
                    case "carousel":
                        childFragment = WidgetCarouselFragment.newInstance(mNavigationItemAsset, dashboardWidget);
                        break;
                    case "search":
                        // Search adds no fragment; it turns on the floating button, whose primary
                        // click lands in onButtonPrimaryClick.
                        setupSearchWidget();
                        break;
                    case "test_prep":
                        childFragment = WidgetTestPrepFragment.newInstance(mNavigationItemAsset, dashboardWidget);
                        break;
                    case "catalog":
                        childFragment = WidgetCatalogFragment.newInstance(mNavigationItemAsset, dashboardWidget);
                        break;
                    case "possibility_of_passing":
                        childFragment = WidgetPossibilityOfPassingFragment.newInstance(mNavigationItemAsset, dashboardWidget);
                        break;
                    case "countdown":
                        childFragment = WidgetCountdownFragment.newInstance(mNavigationItemAsset, dashboardWidget);
                        break;
                    case "media_library":
                        childFragment = WidgetLibraryFragment.newInstance(mNavigationItemAsset, dashboardWidget);
                        break;
                    case "messages_marquee":
                        childFragment = WidgetMessagesMarqueeFragment.newInstance(mNavigationItemAsset, dashboardWidget);
                        break;
                    case "social_proof":
                        childFragment = WidgetSocialProofFragment.newInstance(mNavigationItemAsset, dashboardWidget);
                        break;
                    case "custom_quiz":
                        childFragment = WidgetCustomQuizFragment.newInstance(mNavigationItemAsset, dashboardWidget);
                        break;
                }

                // add the fragment
                if (childFragment != null) {
                    // commitAllowingStateLoss lets the add go through even if loading finishes
                    // after state was saved, at the cost that such an add may not survive a
                    // restore.
                    mChildFragmentManager
                            .beginTransaction()
                            .add(R.id.dashboard_widgets_holder, childFragment, null)
                            .commitAllowingStateLoss();
                }
            }
        }
    }

    /**
     * Showing only flips visibility; hiding also cancels any running countdown so it stops
     * rewriting hidden banner text.
     */
    private void displayCatalogBanner(boolean display) {
        Debug.v();
        if (display) {
            mCatalogBannerContainer.setVisibility(View.VISIBLE);
        } else {
            mCatalogBannerContainer.setVisibility(View.GONE);

            // cancel the countdown
            if (mCatalogBannerCountDownTimer != null) {
                mCatalogBannerCountDownTimer.cancel();
            }
        }
    }

    /**
     * Reconciles TransitionHelper's decision with the fragment already in
     * dashboard_widget_transition. It adds only when none is present and a banner is available,
     * and removes only when one is present but unwanted, so calling it on every resume never
     * stacks duplicates.
     */
    private void checkForTransitionBanner() {
        Debug.v();

        // check if the transition banner should be displayed
        boolean displayTransitionBanner = TransitionHelper.getInstance(mContext).checkForTransitionBanner();
        Debug.v("displayTransitionBanner: %b", displayTransitionBanner);

        // check for existing fragment
        Fragment transitionFragment = mChildFragmentManager.findFragmentById(R.id.dashboard_widget_transition);
        Debug.v("transition fragment: %s", transitionFragment);

        if (displayTransitionBanner) {
            // we want to display
            if (transitionFragment == null) {
                // looks like we need to add
                Banner transitionBanner = TransitionHelper.getInstance(mContext).getTransitionBanner();
                if (transitionBanner != null) {
                    // add the fragment
                    mChildFragmentManager
                            .beginTransaction()
                            .add(R.id.dashboard_widget_transition, WidgetTransitionFragment.newInstance(transitionBanner), null)
                            .commitAllowingStateLoss();
                }
            }
        } else {
            // we DON'T want to display
            if (transitionFragment != null) {
                // looks like we need to remove
                mChildFragmentManager
                        .beginTransaction()
                        .remove(transitionFragment)
                        .commitAllowingStateLoss();
            }
        }
    }

    /**
     * Runs on every resume. getInt returns 0 when the key is missing, so a dashboard without an
     * index is treated as the first one and gets the transition banner check.
     */
    private void reloadBanners() {
        // get the index
        int dashboardIndex = mNavigationItemAsset.getExtraBundle().getInt("key_dashboard_index");
        Debug.v("dashboardIndex: %d", dashboardIndex);

        // transition banner
        if (dashboardIndex == 0) {
            checkForTransitionBanner();
        }

        // catalog
        checkCatalogBannerVisibility(mNavigationItemAsset.getResourceId());
    }

    /**
     * When the purchase data has no catalog asset this returns without touching the banner.
     * Otherwise the first catalog purchase order linked to this dashboard id is used. Its receipt
     * and catalog page must both load, and then exactly one of three text modes is tried. Any
     * missing piece or empty template leaves isDisplayed false and the banner hidden.
     */
    private void checkCatalogBannerVisibility(final int dashboardId) {
        Debug.v("dashboard_id: %d", dashboardId);

        // check if we have a catalog asset
        boolean hasCatalogAsset = PurchaseOrderHelper.getInstance(mContext).getPurchaseData().catalogAsset != null;
        if (hasCatalogAsset) {
            boolean isDisplayed = false;
            PurchaseOrderAsset finalPurchaseOrderAsset = null;

            // loop over the catalog purchases
            Iterator<PurchaseOrderAsset> purchaseOrderAssetsIterator = PurchaseOrderHelper.getInstance(mContext).getPurchaseData().catalogPurchaseOrderAssets.iterator();
            while (purchaseOrderAssetsIterator.hasNext()) {
                PurchaseOrderAsset purchaseOrderAsset = purchaseOrderAssetsIterator.next();

                // is the id associated with this purchase order?
                int[] appDashboardIds = purchaseOrderAsset.getAppDashboardIds();
                Debug.v("appDashboardIds: %s", Arrays.toString(appDashboardIds));

                // ArrayUtils.contains returns false for a null array, so an order without
                // dashboard ids never matches.
                boolean containsId = ArrayUtils.contains(appDashboardIds, dashboardId);
                Debug.v("containsId: %b", containsId);

                if (containsId) {
                    // this asset is associated with this dashboard
                    finalPurchaseOrderAsset = purchaseOrderAsset;
                    // First match wins; any later orders linked to the same dashboard are ignored.
                    break;
                }
            }

            Debug.v("finalPurchaseOrderAsset: %s", finalPurchaseOrderAsset);
            if (finalPurchaseOrderAsset != null) {
                // get the linked purchase receipt
                PurchaseReceiptAsset linkedPurchaseReceipt = AssetHelper.loadPurchaseReceiptCatalog(mContext, finalPurchaseOrderAsset.getId(), false);
                Debug.v("purchaseReceiptAsset: %s", linkedPurchaseReceipt);
                if (linkedPurchaseReceipt != null) {
                    // load the catalog page
                    final CatalogPageAsset catalogPageAsset = AssetHelper.loadCatalogPageAssetByPurchaseOrder(mContext, finalPurchaseOrderAsset.getId());
                    Debug.v("catalogPageAsset: %s", catalogPageAsset);
                    if (catalogPageAsset != null) {
                        // compare dates
                        long nowInMilliseconds = System.currentTimeMillis();

                        Date now = new Date(nowInMilliseconds);
                        Date expires = new Date(linkedPurchaseReceipt.getExpiresAt());

                        // Strictly before now, so an expiry equal to the current millisecond still
                        // counts as not expired.
                        boolean isExpired = expires.before(now);
                        Debug.v("isExpired: %b", isExpired);

                        // Checked before expiry, so an unrealized receipt always gets the
                        // activation prompt whatever its expiry date.
                        if (linkedPurchaseReceipt.isUnrealized()) {
                            Debug.v("Unrealized purchase receipt");

                            // load the unrealized purchase order to get the days until expiration
                            PurchaseOrderAsset unrealizedPurchaseOrder = AssetHelper.loadPurchaseOrder(mContext.getContentResolver(), linkedPurchaseReceipt.getPurchaseOrderId());
                            if (unrealizedPurchaseOrder != null) {
                                // The day count comes from the receipt's own purchase order, not
                                // from the catalog order matched above.
                                String text = mContext.getString(R.string.catalog_want_to_start_your_x_day_access, unrealizedPurchaseOrder.getDaysUntilExpiration());

                                // update the banner
                                updateCatalogBannerContent(catalogPageAsset, linkedPurchaseReceipt, text, mContext.getString(R.string.catalog_im_ready));
                                isDisplayed = true;
                            }
                        } else if (isExpired) {
                            // already expired
                            if (!TextUtils.isEmpty(finalPurchaseOrderAsset.getExpiredBannerTextTemplate())) {
                                // TimeUnit.convert truncates, then one is added: expired 1 hour
                                // ago gives 0 + 1 = 1 day, expired 25 hours ago gives 1 + 1 = 2
                                // days.
                                int days = (int) TimeUnit.DAYS.convert(now.getTime() - expires.getTime(), TimeUnit.MILLISECONDS);
                                days++;
                                Debug.v("days: %s", days);

                                // update the banner
                                updateCatalogBannerContent(catalogPageAsset, linkedPurchaseReceipt,
                                        CatalogHelper.getCatalogSubstitutedString(catalogPageAsset, finalPurchaseOrderAsset.getExpiredBannerTextTemplate(), mContext.getString(R.string.addon_banner_days, days)),
                                        finalPurchaseOrderAsset.getExpiredBannerActionText());
                                isDisplayed = true;
                            }
                        } else {
                            // not expired yet
                            if (!TextUtils.isEmpty(finalPurchaseOrderAsset.getExtendBannerTextTemplate())) {
                                // Same truncate-then-add rule for time remaining: 30 hours left
                                // gives 1 + 1 = 2 days, and anything under 24 hours gives 1, which
                                // selects the countdown branch below.
                                int days = (int) TimeUnit.DAYS.convert(expires.getTime() - now.getTime(), TimeUnit.MILLISECONDS);
                                days++;
                                Debug.v("days: %s", days);

                                // check if we are in the window of display days
                                if (days <= finalPurchaseOrderAsset.getExtendBannerShowDays()) {
                                    // More than one day left uses static day text; exactly 1,
                                    // meaning under 24 hours, switches to a live
                                    // hours/minutes/seconds countdown.
                                    if (days > 1) {
                                        Debug.v("static format - x days remaining");
                                        // update the banner
                                        updateCatalogBannerContent(catalogPageAsset, linkedPurchaseReceipt,
                                                CatalogHelper.getCatalogSubstitutedString(catalogPageAsset, finalPurchaseOrderAsset.getExtendBannerTextTemplate(), mContext.getString(R.string.addon_banner_days, days)),
                                                finalPurchaseOrderAsset.getExtendBannerActionText());
                                        isDisplayed = true;
                                    } else {
                                        Debug.v("countdown format - hours, mins, secs format");
                                        // Not expired here, so this is zero or positive.
                                        long millisUntilFinished = linkedPurchaseReceipt.getExpiresAt() - nowInMilliseconds;
                                        // Effectively final copy so the anonymous timer class can
                                        // read it.
                                        final PurchaseOrderAsset extendPurchaseOrderAsset = finalPurchaseOrderAsset;

                                        // start the count down timer
                                        mCatalogBannerCountDownTimer = new TrialCountDownTimer(millisUntilFinished) {
                                            @Override
                                            public void updateTimerView(@NonNull TimeHolder timeHolder) {
                                                // update the banner
                                                updateCatalogBannerContent(catalogPageAsset, linkedPurchaseReceipt,
                                                        CatalogHelper.getCatalogSubstitutedString(catalogPageAsset, extendPurchaseOrderAsset.getExtendBannerTextTemplate(), mContext.getString(R.string.addon_banner_timer, timeHolder.hours, timeHolder.minutes, timeHolder.seconds)),
                                                        extendPurchaseOrderAsset.getExtendBannerActionText());
                                            }

                                            @Override
                                            public void onFinish() {
                                                Debug.v("AddOn time is up");

                                                // force reload
                                                checkCatalogBannerVisibility(dashboardId);
                                            }
                                        }.start();
                                        // Marked displayed as soon as the timer starts, although
                                        // the text itself arrives through the tick callback.
                                        isDisplayed = true;
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // make sure the banner is not visible if something didn't go through
            if (!isDisplayed) {
                // showing the banner is off, so hide it
                displayCatalogBanner(false);
            }
        }
    }

    /**
     * Sets the content text and underlined action label, installs a click listener, then shows the
     * banner; nothing happens if the container is null. The listener captures this call's content,
     * so during a countdown each tick reinstalls it and clicks report the latest text.
     */
    private void updateCatalogBannerContent(@NonNull final CatalogPageAsset catalogPageAsset, @NonNull final PurchaseReceiptAsset linkedPurchaseReceipt, @NonNull CharSequence content, @Nullable String action) {
        Debug.v();
        if (mCatalogBannerContainer != null) {
            // update the view
            TextView contentView = mCatalogBannerContainer.findViewById(R.id.text);
            contentView.setText(content);

            // update the action
            TextView actionView = mCatalogBannerContainer.findViewById(R.id.action_text);

            // underline the link
            actionView.setPaintFlags(actionView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

            // update the text
            actionView.setText(action);

            // set the on click listener
            mCatalogBannerContainer.setOnClickListener((v) -> {
                Debug.v();

                // variables used below to track user's interactions with the app. Separated here so it can be used in one place below
                // rather than duplicating in multiple places.
                HashMap<String, String> trackingProperties = new HashMap<>();
                // Source id, name and destination of the current navigation item are sent with
                // every banner click.
                trackingProperties.put(getString(R.string.property_source_id), String.valueOf(mNavigationItemAsset.getResourceId()));
                trackingProperties.put(getString(R.string.property_source_name), mNavigationItemAsset.getName());
                trackingProperties.put(getString(R.string.property_source_type), mNavigationItemAsset.getNavigationDestination());

                // check the state
                if (linkedPurchaseReceipt.isUnrealized()) {
                    // show the activation dialog
                    HashMap<String, String> copy = new HashMap<>(trackingProperties);
                    // The dialog gets a copy taken before property_text is added, so later puts
                    // into trackingProperties do not reach it.
                    CatalogHelper.displayActivatePurchaseReceiptDialog(mContext, linkedPurchaseReceipt, copy, activated -> {
                        // parseBoolean is true only for "true", ignoring case; any other value,
                        // including null, skips opening the dashboard.
                        if (Boolean.parseBoolean(activated)) {
                            // open the dashboard
                            CatalogHelper.openDashboard((Activity) mContext, mNavigationItemAsset.getResourceId());
                        }
                    });
                } else {
                    // create the deeplink URI
                    Uri deeplinkUri = Utils.createDeeplinkUri(CatalogHelper.openCatalogUpgradeScreen(mContext, catalogPageAsset, 1));

                    // time left on the receipt in seconds
                    long timeLeftOnReceipt = linkedPurchaseReceipt.getExpiresAt() - System.currentTimeMillis();
                    // Negative remaining time clamps to 0; otherwise toSeconds truncates, e.g.
                    // 90500 ms becomes 90.
                    long timeLeftOnBannerLong = timeLeftOnReceipt > 0 ? TimeUnit.MILLISECONDS.toSeconds(timeLeftOnReceipt) : 0L;
                    trackingProperties.put(getString(R.string.property_time_left_on_banner), String.valueOf(timeLeftOnBannerLong));
                    trackingProperties.put(getString(R.string.property_link_link_destination), deeplinkUri.toString());
                }

                // close out the tracking
                trackingProperties.put(getString(R.string.property_text), content.toString());
                // Fires for both branches after the branch-specific properties are in the map.
                Analytics.getInstance().trackEvent(R.string.event_selected_banner, trackingProperties);
            });

            // display it
            displayCatalogBanner(true);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dashboard_widget, container, false);

        // save view
        mView = view;

        // coordinator layout
        mCustomCoordinatorLayout = view.findViewById(R.id.floating_action_menu_view);

        // catalog banner
        mCatalogBannerContainer = view.findViewById(R.id.catalog_banner);

        // return view
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Debug.v();

        // make sure this is a fresh new view
        if (savedInstanceState == null) {
            // The loader runs only on a fresh creation; after a restore, the fragment manager
            // brings back the child fragments, and loading again would add them a second time.
            // forceLoad starts the load right away.
            mLoaderManager.initLoader(LOADER_DASHBOARD, getArguments(), this).forceLoad();
        }
    }

    @Override
    @NonNull
    public Loader onCreateLoader(int id, Bundle args) {
        Debug.v();
        switch (id) {
            case LOADER_DASHBOARD:
                return new DashboardWidgetLoader(mContext, args);
        }
        // Any other loader id is delegated to the superclass.
        return super.onCreateLoader(id, args);
    }

    @Override
    public void onLoadFinished(Loader loader, Object result) {
        int id = loader.getId();
        Debug.v(id);

        switch (id) {
            case LOADER_DASHBOARD:
                // returns dashboard widgets
                List<DashboardWidgetAsset> dashboardWidgets = (List<DashboardWidgetAsset>) result;
                createWidgets(dashboardWidgets);
                break;

            default:
                super.onLoadFinished(loader, result);
                break;
        }
    }

    @Override
    public void onResume() {
        // Banners are re-evaluated on each resume, so purchases or transitions that changed while
        // away are reflected.
        super.onResume();
        Debug.v();

        // reload the banners
        reloadBanners();

        // analytics
        HashMap<String, String> properties = new HashMap<>();
        properties.put(getString(R.string.property_nav_item_name), mNavigationItemAsset.getName());
        Analytics.getInstance().trackEvent(R.string.event_viewed_dashboard, properties);
    }

    @Override
    public void onPause() {
        super.onPause();

        // cancel the timer
        if (mCatalogBannerCountDownTimer != null) {
            mCatalogBannerCountDownTimer.cancel();
        }
    }

    @Override
    public void updateView(int containerResId) {
        // not utilized
        Debug.v();
    }

    @Override
    public void onClick(View v) {
        // not utilized
        Debug.v();
    }

    @Override
    public void sendMenuAnalytics(int eventResId) {
        // not utilized
        Debug.v();
    }

    @Override
    public void onMenuItemSelected(@NonNull NavigationItemAsset navigationItemAsset) {
        // not utilized
        Debug.v();
    }

    /**
     * Primary floating button click, enabled by setupSearchWidget, opens search.
     */
    @Override
    public void onButtonPrimaryClick() {
        Debug.v();
        Utils.openSearchViaWidget(mContext);
    }

    @Override
    public void onButtonSecondaryClick(@NonNull AssetAssociable hostAsset) {
        // not utilized
        Debug.v();
    }

    @Override
    public void onButtonAssetTrayClick() {
        // not utilized
        Debug.v();
    }

    /**
     * Adds the checklist only if its container is empty, so repeated checklist entries or repeated
     * loads add at most one.
     */
    private void setupChecklistWidget(@NonNull DashboardWidgetAsset dashboardWidgetAsset) {
        // Add the task checklist widget
        Debug.v();
        if (mChildFragmentManager.findFragmentById(R.id.dashboard_widget_onboarding_tasks) == null) {
            mChildFragmentManager
                    .beginTransaction()
                    .add(R.id.dashboard_widget_onboarding_tasks, WidgetChecklistFragment.newInstance(mNavigationItemAsset, dashboardWidgetAsset), null)
                    .commitAllowingStateLoss();
        }
    }

    private void setupSearchWidget() {
        // Enable the menu
        Debug.v();
        // Registers this fragment as the menu's ViewActions receiver so button clicks come back
        // here, then shows the search icon in the search widget color.
        if (mCustomCoordinatorLayout != null) {
            // enable the FAM
            mCustomCoordinatorLayout.setupMenu(CustomCoordinatorLayout.MenuType.FAB, null, this);

            // default to the search icon
            mCustomCoordinatorLayout.setFabIcon(R.drawable.icon_search, Utils.getSearchWidgetColor(mContext));
        }
    }
}
