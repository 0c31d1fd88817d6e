package com.qualadex.android.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.android.billingclient.api.SkuDetails;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.ui.ContentWebView;
import com.squareup.picasso.Picasso;

import java.util.HashMap;

/**
 * Fragment that is used to display a single option for upgrade.
 */
public class UpgradeOptionFragment extends BaseUpgradeFragment {

    /** Position marking the purchase order the user already owns. */
    public static final int PURCHASE_ORDER_POSITION_OWNED = 0;

    /** Position for a standalone purchase order. */
    public static final int PURCHASE_ORDER_POSITION_STANDALONE = -1;

    /** Identifier for storing the current position inside the saved bundle. */
    private static final String KEY_POSITION = "key_position";

    /** Position of this purchase order asset in a list of upgrade options for this user. */
    private int mPosition;

    /** Content web view for description content. */
    private ContentWebView mDescriptionHtml;

    /** Buy button. */
    private Button mBuyButton;

    /** Image view for upgrade image. */
    private ImageView mUpgradeImageView;

    /** Content web view for tagline content. */
    private ContentWebView mTaglineHtml;

    /** Purchase order asset associated with this view. */
    private PurchaseOrderAsset mPurchaseOrderAsset;

    public UpgradeOptionFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of this fragment.
     *
     * @param purchaseOrderAsset Purchase order asset shown by this fragment.
     * @param position Integer position of this purchase order asset inside a list of options.
     * @return A new instance of fragment UpgradeOptionFragment.
     */
    public static UpgradeOptionFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset,
                                                    @NonNull PurchaseOrderAsset purchaseOrderAsset,
                                                    int position) {
        Debug.v(purchaseOrderAsset);
        // Initialize the UpgradeOptionFragment.
        UpgradeOptionFragment fragment = new UpgradeOptionFragment();

        // Initialize data bundle.
        Bundle args = new Bundle();
        // The purchase order is stored under "key_id", and onCreate reads it back with the same
        // key.
        args.putParcelable("key_id", purchaseOrderAsset);
        args.putParcelable("key_navigation_item_asset", navigationItemAsset);
        args.putInt(KEY_POSITION, position);
        fragment.setArguments(args);

        // Return the UpgradeOptionFragment.
        return fragment;
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        Debug.v("id: %d", viewId);

        // Resolve which click event occurred.
        switch (viewId) {
            case R.id.buy_button:
                // Buy button clicked.
                onBuyButtonClick(mPurchaseOrderAsset);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        if (arguments != null) {
            // The position from the arguments is overwritten by the saved state when the fragment
            // is restored.
            mPosition = arguments.getInt(KEY_POSITION);
            mPurchaseOrderAsset = arguments.getParcelable("key_id");
            // The purchase order is also added to the shared list in the base class, presumably so
            // that SKU details fetched there apply to it; this runs again on each onCreate.
            mPurchaseOrderAssets.add(mPurchaseOrderAsset);
        }
        if (savedInstanceState != null) {
            mPosition = savedInstanceState.getInt(KEY_POSITION);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Debug.v();
        mView = inflater.inflate(R.layout.fragment_upgrade_option, container, false);

        // Initialize references.
        mUpgradeImageView = mView.findViewById(R.id.upgrade_image);
        // The image stays hidden unless updateView finds an upgrade image URL.
        mUpgradeImageView.setVisibility(View.GONE);
        mDescriptionHtml = mView.findViewById(R.id.description_html);
        mTaglineHtml = mView.findViewById(R.id.tagline_html);
        mBuyButton = mView.findViewById(R.id.buy_button);
        mBuyButton.setOnClickListener(this);

        // Update view.
        updateView(0);

        // If the BillingClient is already initialized, proceed to getting SKU info.
        if (mBillingClient.isReady()) {
            // Get product SKU info from Google Play.
            getProductInfos();
        }

        return mView;
    }

    @Override
    protected void onPurchaseInfoReady() {
        Debug.v();
        // Update buttons.
        updateButtonState();
    }


    @Override
    public void onResume() {
        super.onResume();
        if (mPurchaseOrderAsset != null) {
            // Prepare tracking properties.
            HashMap<String, String> properties = new HashMap<>();
            properties.put(getString(R.string.property_purchase_order_id), String.valueOf(mPurchaseOrderAsset.getId()));
            properties.put(getString(R.string.property_purchase_order_name), mPurchaseOrderAsset.getName());
            // Add all items from the nav asset bundle to the properties.
            Bundle extras = mNavigationItemAsset.getExtraBundle();
            if (extras != null) {
                // Every non-null extra from the navigation item is added as a property; a key
                // matching a name above replaces that value.
                for (String param : extras.keySet()) {
                    Object value = extras.get(param);
                    if (value != null) {
                        properties.put(param, value.toString());
                    }
                }
            }

            // Track analytic event.
            Analytics.getInstance().trackEvent(R.string.event_viewed_upgrade_screen, properties);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Debug.v();
        outState.putInt(KEY_POSITION, mPosition);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void updateView(int position) {
        Debug.v(position);

        // This can run before the view exists or after the fragment is detached, so it returns
        // early in those cases.
        if (!isAdded() || mPurchaseOrderAsset == null || mView == null) {
            return;
        }

        // Update navigation item view and their properties.
        String name = mPurchaseOrderAsset.getName();
        mView.setContentDescription(name);

        // Set image.
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        String url = mPurchaseOrderAsset.getUpgradeImageUrl();
        if (!TextUtils.isEmpty(url)) {
            String path = Utils.getImagePathWithUrlAsDefault(mContext, url);
            Debug.v("Loading image: %s", path);
            mUpgradeImageView.setVisibility(View.VISIBLE);
            mUpgradeImageView.setContentDescription(url);
            Picasso.get()
                    .load(path)
                    .resize(displayMetrics.widthPixels, 0)
                    .into(mUpgradeImageView);
        }

        // Update description.
        mDescriptionHtml.setContent(mPurchaseOrderAsset, mPurchaseOrderAsset.getDescriptionHtml());

        // Update tagline
        String tagline = mPurchaseOrderAsset.getTaglineHtml();
        // The owned option hides the buy button and replaces its tagline with the current version
        // text.
        if (mPosition == PURCHASE_ORDER_POSITION_OWNED) {
            mBuyButton.setVisibility(View.GONE);

            Resources resources = mContext.getResources();
            int dims = resources.getDimensionPixelSize(R.dimen.text_copy);
            // The pixel size is divided by scaledDensity to get scaled pixels; for example 42 px
            // at a scaledDensity of 3.0 gives 14.
            mTaglineHtml.setTextSize((int) (dims / displayMetrics.scaledDensity));
            tagline = getString(R.string.current_version_html);
        }
        int foregroundColor = ContextCompat.getColor(mContext, R.color.text_primary);
        mTaglineHtml.setTextColor(String.format("#%06X", (0xFFFFFF & foregroundColor)));
        mTaglineHtml.setContent(mPurchaseOrderAsset, tagline);

        // Update buttons.
        updateButtonState();
    }

    /**
     * Updates the button state to show the price, a loading text while SKU details are absent,
     * or not available if Google Play is not able to provide a price.
     */
    private void updateButtonState() {
        // Check for a valid fragment state.
        if (isAdded()) {
            // Resolve SKU details.
            SkuDetails skuDetails = mPurchaseOrderAsset.getSkuDetails();

            // Check for non-null SKU details.
            if (skuDetails == null) {
                mBuyButton.setText(getString(R.string.loading));
                mBuyButton.setEnabled(false);
            } else {
                // Check for empty package price.
                String price = skuDetails.getPrice();
                // An empty price means Google Play returned no product, so buying stays disabled.
                if (TextUtils.isEmpty(price)) {
                    // Product not returned.
                    mBuyButton.setText(getString(R.string.not_available));
                    mBuyButton.setEnabled(false);
                } else {
                    // Display the price from Google Play.
                    mBuyButton.setText(skuDetails.getPrice());
                    mBuyButton.setEnabled(true);
                }
            }
        }
    }

    @Override
    protected String getPurchaseOrderTypeName() {
        return "Tiered Pricing";
    }
}
