/*
 * Shows a purchase screen for one catalog page: a marquee pager on top and two tabs that list
 * add-on packages and extensions as priced cards. The arguments supply the page asset. A
 * CatalogPageDataLoader started in onActivityCreated delivers the add-ons, extensions and any
 * purchase receipt to onLoadFinished. That method refills the inherited purchase order list and
 * requests product infos when the billing client is ready, and updateView then builds the marquee
 * and the packages pager. Each AddOnItemsFragment page renders one card per order asset. A
 * purchase listener set on this fragment is handed to each AddOnItemsFragment as it attaches, so
 * card button clicks reach whoever set it.
 */
package com.qualadex.android.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.loader.content.Loader;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager2.widget.ViewPager2;

import com.android.billingclient.api.SkuDetails;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.CatalogHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.adapter.CatalogMarqueeAdapter;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.loader.CatalogPageDataLoader;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.CatalogPageAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.model.PurchaseReceiptAsset;

import java.util.ArrayList;
import java.util.HashMap;

import org.jetbrains.annotations.NotNull;

public class CatalogPricingFragment extends BaseUpgradeFragment {
  /**
   * Argument key for the catalog page; the navigation item goes under the literal
   * "key_navigation_item_asset", the same key CategoriesFragment uses.
   */
  private static final String KEY_CATALOG_PAGE = "key_catalog_page";

  /**
   * Puts both assets in the arguments bundle so they are restored with the fragment; onCreate
   * reads the catalog page back from it.
   */
  public static CatalogPricingFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset,
                                                   @NonNull CatalogPageAsset catalogPageAsset) {
    Debug.v();
    Bundle bundle = new Bundle();
    bundle.putParcelable("key_navigation_item_asset", navigationItemAsset);
    bundle.putParcelable(KEY_CATALOG_PAGE, catalogPageAsset);
    CatalogPricingFragment catalogPricingFragment = new CatalogPricingFragment();
    catalogPricingFragment.setArguments(bundle);
    return catalogPricingFragment;
  }

  // Loaded Data Assets
  private CatalogPageAsset mCatalogPageAsset;
  /**
   * Loader result; updateView and the delayed receipt dialog read it, so both depend on
   * onLoadFinished having run.
   */
  private CatalogPageDataLoader.CatalogPageData mCatalogPageData;

  // Callback for AddOnItemsFragment to notify CatalogPricingFragment a purchase was selected.
  private AddOnItemsFragment.OnPurchaseSelectedListener mOnPurchaseSelectedListener;

  private int mTabIndex = 0; // Passed in from the extras bundle.
  /**
   * Filled from the navigation item's extras in onCreate and sent with the viewed-upgrade-screen
   * event.
   */
  private HashMap<String, String> mAnalyticsProperties = new HashMap<>();

  // Track the active tab so we know we don't resend a tab viewed event if the active tab hasn't changed.
  private int mActiveTabIndex = -1;

  public CatalogPricingFragment() {
    // Required empty public constructor
  }

  @Override
  public void onClick(View v) {
    Debug.v();

    super.onClick(v);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Debug.v();

    Bundle bundle = getArguments();
    if (bundle != null) {
      mCatalogPageAsset = bundle.getParcelable(KEY_CATALOG_PAGE);
    }

    // Bundle.getInt yields 0 when the key is absent, so the add-ons tab is the default selection.
    mTabIndex = mNavigationItemAsset.getExtraBundle().getInt("extra_bundle_add_on_tab_index");

    Debug.v("mTabIndex: %d, mCatalogPageAsset: %s", mTabIndex, mCatalogPageAsset);

    Utils.addBundleExtras(mNavigationItemAsset, mAnalyticsProperties);
  }

  @NonNull
  @Override
  public Loader onCreateLoader(int id, Bundle bundle) {
    Debug.v();
    // The id is not checked because this fragment only starts loader 0; the page asset must
    // already be read in onCreate.
    return new CatalogPageDataLoader(mContext, mCatalogPageAsset);
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                           @Nullable Bundle savedInstanceState) {
    Debug.v();

    mView = inflater.inflate(R.layout.fragment_addon_pricing, container, false);
    final Button closeButton = mView.findViewById(R.id.btn_close);
    closeButton.setOnClickListener(this);

    // Set the product name
    TextView productName = mView.findViewById(R.id.product_name);
    // The title is shown as-is, with no fallback for null.
    productName.setText(mCatalogPageAsset.getTitle());

    return mView;
  }

  @Override
  public void onLoadFinished(@NotNull Loader loader, Object data) {
    Debug.v();
    mCatalogPageData = (CatalogPageDataLoader.CatalogPageData) data;

    // Update purchase order assets
    mPurchaseOrderAssets.clear();
    // The list was cleared first so repeated load results don't pile up; add-ons are placed ahead
    // of extensions.
    mPurchaseOrderAssets.addAll(mCatalogPageData.addOns);
    mPurchaseOrderAssets.addAll(mCatalogPageData.extensions);

    // Only get product infos if the billing client is ready
    if (mBillingClient.isReady()) {
      // When the client isn't ready this is skipped, but the view is still drawn below; cards
      // whose assets lack SkuDetails then show dimmed, disabled buttons.
      getProductInfos();
    }

    // 0 matches the id passed to initLoader.
    updateView(0);
  }

  @Override
  protected void onPurchaseInfoReady() {
    Debug.v();

    // Only perform the remaining onPurchaseInfoReady tasks when Fragment is attached.
    if (!isAdded()) return;

    // Redrawn because purchase info has changed; updateView uses getResources and getString, which
    // need the fragment attached, hence the guard above.
    updateView(0);

    // Sent on every purchase-info callback that finds the fragment attached, carrying the extras
    // copied in onCreate.
    Analytics.getInstance().trackEvent(R.string.event_viewed_upgrade_screen, mAnalyticsProperties);
  }

  @Override
  public void onResume() {
    super.onResume();

    Debug.v();
  }

  public void setOnPurchaseSelectedListener(@Nullable AddOnItemsFragment.OnPurchaseSelectedListener onPurchaseSelectedListener) {
    Debug.v();
    // Only stored here; AddOnItemsFragment pages receive it in onAttachFragment, so pages already
    // attached keep the listener they had.
    mOnPurchaseSelectedListener = onPurchaseSelectedListener;
  }

  @Override
  public void updateView(int loaderId) {
    Debug.v();

    // Until at least one add-on or extension is known, nothing is built and the layout stays as
    // inflated.
    if (mPurchaseOrderAssets == null || mPurchaseOrderAssets.size() <= 0) return;

    // Setup the marquee.
    ViewPager2 marqueeViewPager = mView.findViewById(R.id.marquee);
    CatalogMarqueeAdapter marqueeAdapter = new CatalogMarqueeAdapter(mContext, mCatalogPageAsset.getMarqueeAssets());
    final TabLayout marqueePageIndicator = mView.findViewById(R.id.marquee_page_indicator);
    marqueeViewPager.setAdapter(marqueeAdapter);
    // The empty configure callback gives each marquee page an indicator tab with no text, so the
    // TabLayout acts as page dots.
    TabLayoutMediator tabLayoutMediator = new TabLayoutMediator(marqueePageIndicator, marqueeViewPager, (tab, position) -> {
    });
    tabLayoutMediator.attach();

    // Setup the tabs for AddOns and Extension Assets.
    final TabLayout tabs = mView.findViewById(R.id.tabs);
    final ViewPager packagesViewPager = mView.findViewById(R.id.packages);
    // A new adapter is built on each call, so the pages are recreated from the current page data
    // every time updateView runs.
    PackagesAdapter packagesAdapter = new PackagesAdapter(mContext, mChildFragmentManager, mCatalogPageAsset,
        mCatalogPageData);
    packagesViewPager.setAdapter(packagesAdapter);
    // Tab labels come from PackagesAdapter.getPageTitle.
    tabs.setupWithViewPager(packagesViewPager);

    // Select the tab passed in through the extras bundle.
    TabLayout.Tab tabAt = tabs.getTabAt(mTabIndex);
    // getTabAt returns null for an index outside the two tabs, which leaves the pager's default
    // selection.
    if (tabAt != null) {
      tabAt.select();
    }

    // Added after the preselection above, so that initial select() is not reported; only later tab
    // changes reach trackTabSelected.
    tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
      @Override
      public void onTabSelected(TabLayout.Tab tab) {
        Debug.v();
        trackTabSelected(tab);
      }

      @Override
      public void onTabUnselected(TabLayout.Tab tab) {
      }

      @Override
      public void onTabReselected(TabLayout.Tab tab) {
      }
    });

    // Offer to activate an unrealized purchase receipt after a delay.
    PurchaseReceiptAsset purchaseReceiptAsset = mCatalogPageData.purchaseReceiptAsset;
    // The offer is made only when a receipt exists and reports itself unrealized.
    if (purchaseReceiptAsset != null && purchaseReceiptAsset.isUnrealized()) {
      mHandler.postDelayed(() -> {
        String value = getString(R.string.value_add_on_upgrade_screen);
        HashMap<String, String> extraProperties = new HashMap<>();
        extraProperties.put(getString(R.string.property_source_name), value);
        extraProperties.put(getString(R.string.property_source_type), value);

        CatalogHelper.displayActivatePurchaseReceiptDialog(mContext, mCatalogPageData.purchaseReceiptAsset, extraProperties,
            (result) -> {
              boolean startApp;
              // parseBoolean is true only for "true" in any case; null or any other text counts as
              // declined.
              if (Boolean.parseBoolean(result)) {
                // On acceptance, the dashboard for this page's id is opened if one is found and
                // the activity stays; with no dashboard, or on decline, the activity is finished.
                BaseAsset baseAsset = AssetHelper.loadCatalogAppDashboardAsset(mContext, mCatalogPageAsset.getId());
                if (baseAsset != null) {
                  CatalogHelper.openDashboard((Activity) mContext, baseAsset.getId());
                  startApp = false;
                } else {
                  startApp = true;
                }
              } else {
                startApp = true;
              }

              if (startApp) {
                ((Activity) mContext).finish();
              }
            });
      }, getResources().getInteger(R.integer.upgrade_activate_purchase_delay));
    }
  }

  /**
   * Sends a tab-viewed event only when the selected position differs from the last one tracked,
   * and records which purchase screen is showing in the navigation item's extras.
   */
  private void trackTabSelected(@NonNull TabLayout.Tab tab) {
    Debug.v();

    int position = tab.getPosition();
    // mActiveTabIndex starts at -1, so the first selection always counts; for example, selecting
    // tab 1 twice in a row sends one event.
    if (mActiveTabIndex == position) return;
    mActiveTabIndex = position;

    int eventId = 0;

    switch (position) {
      case 0:
        eventId = R.string.event_viewed_add_on_tab;
        // Writing into the shared extras means later analytics that copy these extras also carry
        // the purchase screen value.
        mNavigationItemAsset.getExtraBundle().putString(getString(R.string.property_purchase_screen), getString(R.string.value_add_on));
        break;
      case 1:
        eventId = R.string.event_viewed_extensions_tab;
        mNavigationItemAsset.getExtraBundle().putString(getString(R.string.property_purchase_screen), getString(R.string.value_extension));
        break;
    }

    // Positions other than 0 and 1 leave eventId at 0 and send nothing.
    if (eventId == 0) return;

    HashMap<String, String> properties = new HashMap<>();
    Utils.addBundleExtras(mNavigationItemAsset, properties);
    Analytics.getInstance().trackEvent(eventId, properties);
  }

  @Override
  public void onActivityCreated(@Nullable Bundle bundle) {
    super.onActivityCreated(bundle);
    // Starts loader 0 with this fragment as callbacks; results arrive in onLoadFinished.
    mLoaderManager.initLoader(0, null, this);
  }

  @Override
  public void onAttachFragment(@NonNull Fragment childFragment) {
    super.onAttachFragment(childFragment);

    Debug.v("childFragment: %s", childFragment);

    // Pass the purchase selected listener on to the child fragment.
    if (childFragment instanceof AddOnItemsFragment) {
      AddOnItemsFragment addOnItemsFragment = (AddOnItemsFragment) childFragment;
      addOnItemsFragment.setOnPurchaseSelectedListener(mOnPurchaseSelectedListener);
    }
  }

  @Override
  protected String getPurchaseOrderTypeName() {
    return "Tiered Pricing";
  }

  /**
   * Pager adapter with exactly two pages: position 0 lists add-ons and position 1 lists
   * extensions, each as an AddOnItemsFragment built from the same page data.
   */
  private static class PackagesAdapter extends FragmentStatePagerAdapter {
    CatalogPageAsset mCatalogPageAsset;
    Context mContext;
    CatalogPageDataLoader.CatalogPageData mCatalogPageData;

    public PackagesAdapter(@NonNull Context context, @NonNull FragmentManager fragmentManager,
                           @NonNull CatalogPageAsset catalogPageAsset,
                           @NonNull CatalogPageDataLoader.CatalogPageData catalogPageData) {
      // With this behavior only the page on screen is moved to the resumed state.
      super(fragmentManager, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
      mContext = context;
      mCatalogPageAsset = catalogPageAsset;
      mCatalogPageData = catalogPageData;
    }

    @NotNull
    @Override
    public Fragment getItem(int position) {
      // The position becomes the page's mode, choosing which list it renders.
      return AddOnItemsFragment.newInstance(position, mCatalogPageAsset, mCatalogPageData);
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
      switch (position) {
        case 0:
          return mContext.getString(R.string.addon_packages);
        case 1:
          return mContext.getString(R.string.addon_extensions);
      }
      // No title for positions beyond the two pages.
      return null;
    }

    @Override
    public int getCount() {
      return 2;
    }
  }

  /**
   * One tab page: inflates a card per add-on or extension with its day count, price and a buy
   * button that reports the chosen asset to the listener.
   */
  public static class AddOnItemsFragment extends Fragment {
    private static final String ARGS_POSITION = "args_position";
    private static final String ARGS_CATALOG_PAGE_DATA = "args_catalog_page_data";
    private static final String ARGS_CATALOG_PAGE = "args_catalog_page";

    // Callback for a "child" item indicating a purchase was selected.
    private OnPurchaseSelectedListener mOnPurchaseSelectedListener;

    /**
     * 0 means add-ons and 1 means extensions; it selects the list, the card label and the
     * extension-only enable rule.
     */
    private int mPosition;
    private CatalogPageAsset mCatalogPageAsset;
    private CatalogPageDataLoader.CatalogPageData mCatalogPageData;

    /**
     * All inputs travel in the arguments bundle so the page can be recreated by the pager.
     */
    public static AddOnItemsFragment newInstance(int position,
                                                 @NonNull CatalogPageAsset catalogPageAsset,
                                                 @NonNull CatalogPageDataLoader.CatalogPageData catalogPageData) {
      Debug.v();

      Bundle args = new Bundle();
      args.putInt(ARGS_POSITION, position);
      args.putParcelable(ARGS_CATALOG_PAGE_DATA, catalogPageData);
      args.putParcelable(ARGS_CATALOG_PAGE, catalogPageAsset);

      AddOnItemsFragment fragment = new AddOnItemsFragment();
      fragment.setArguments(args);

      return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
      Debug.v();

      super.onCreate(savedInstanceState);

      Bundle bundle = getArguments();
      if (bundle != null) {
        mPosition = bundle.getInt(ARGS_POSITION);
        mCatalogPageAsset = bundle.getParcelable(ARGS_CATALOG_PAGE);
        mCatalogPageData = bundle.getParcelable(ARGS_CATALOG_PAGE_DATA);
      }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
      Debug.v();

      View view = inflater.inflate(R.layout.fragment_addon_items, container, false);

      // Display a "requires" message for extensions if no add-on has been purchased yet.
      switch (mPosition) {
        case 1: { // Extensions
          PurchaseReceiptAsset purchaseReceiptAsset = mCatalogPageData.purchaseReceiptAsset;
          // The info text is set only without a receipt; with one, the view keeps whatever the
          // layout defines.
          if (purchaseReceiptAsset == null) {
            // A null title becomes an empty string before being formatted into the HTML message.
            String title = mCatalogPageAsset.getTitle() == null ? "" : mCatalogPageAsset.getTitle();
            TextView textView = view.findViewById(R.id.info);
            textView.setText(Html.fromHtml(getString(R.string.addon_requires_addon_purchase, title),
                Html.FROM_HTML_MODE_LEGACY));
          }
          break;
        }
      }

      // Dynamically display each card based on the addon/extension assets.
      // Hookup click events for the cards.
      ViewGroup cardsHolder = view.findViewById(R.id.cards_holder);
      // The empty default means a position other than 0 or 1 renders no cards.
      ArrayList<PurchaseOrderAsset> purchaseOrderAssets = new ArrayList<>();
      switch (mPosition) {
        case 0:
          purchaseOrderAssets = mCatalogPageData.addOns;
          break;
        case 1:
          purchaseOrderAssets = mCatalogPageData.extensions;
          break;
      }

      for (PurchaseOrderAsset purchaseOrderAsset : purchaseOrderAssets) {
        PurchaseOrderAsset asset = purchaseOrderAsset;

        View card = inflater.inflate(R.layout.item_addon_card, cardsHolder, false);

        TextView name = card.findViewById(R.id.name);
        switch (mPosition) {
          case 0:
            // The asset's day count is formatted into the card name.
            name.setText(getString(R.string.addon_x_day_access, asset.getDaysUntilExpiration()));
            break;
          case 1:
            name.setText(getString(R.string.addon_x_day_extension, asset.getDaysUntilExpiration()));
            break;
        }

        SkuDetails skuDetails = asset.getSkuDetails();
        Debug.v("skuDetails: %s", skuDetails);
        // Without SkuDetails the price view keeps its layout text.
        if (skuDetails != null) {
          TextView price = card.findViewById(R.id.price);
          price.setText(skuDetails.getPrice());
        }

        Button button = card.findViewById(R.id.button);

        // Enables and disables the button.
        boolean enabled = true;
        // A card is enabled only with a positive price in micros, for example 990000; missing
        // details or 0 disable it, and on the extensions tab a missing receipt disables it
        // regardless of price.
        if (skuDetails == null || skuDetails.getPriceAmountMicros() <= 0) {
          enabled = false;
        } else if (mCatalogPageData.purchaseReceiptAsset == null && mPosition == 1) {
          enabled = false;
        }

        if (enabled) {
          button.setEnabled(true);
          button.setAlpha(1.0f);
        } else {
          button.setEnabled(false);
          // Disabled buttons are dimmed to 30% opacity as well as made unclickable.
          button.setAlpha(0.3f);
        }

        button.setOnClickListener(v -> {
          Debug.v("onPurchaseSelectedListener: %s", mOnPurchaseSelectedListener);
          // Clicks are ignored while no listener has been set.
          if (mOnPurchaseSelectedListener != null) {
            mOnPurchaseSelectedListener.onPurchaseSelected(asset);
          }
        });

        cardsHolder.addView(card);
      }

      return view;
    }

    public void setOnPurchaseSelectedListener(@Nullable OnPurchaseSelectedListener onPurchaseSelectedListener) {
      Debug.v();
      mOnPurchaseSelectedListener = onPurchaseSelectedListener;
    }

    /**
     * Implemented by whoever handles a buy click; receives the asset of the card pressed.
     */
    public interface OnPurchaseSelectedListener {
      void onPurchaseSelected(@NonNull PurchaseOrderAsset purchaseOrderAsset);
    }
  }
}
