package com.qualadex.android.activity;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.qualadex.android.fragment.CatalogPricingFragment;

/**
 * Shows the catalog and subscription upgrade screens ({@code internal_upgrade_fragment_*}).
 */
public class UpgradeActivity extends BaseActivity {

    /**
     * A card chosen on the add-on pricing screen is bought through that screen's billing client.
     */
    @Override
    public void onAttachFragment(@NonNull Fragment fragment) {
        super.onAttachFragment(fragment);
        if (fragment instanceof CatalogPricingFragment) {
            CatalogPricingFragment catalogPricingFragment = (CatalogPricingFragment) fragment;
            // The listener points back at the same fragment, so its own billing client makes the
            // purchase.
            catalogPricingFragment.setOnPurchaseSelectedListener(catalogPricingFragment::onBuyButtonClick);
        }
    }
}
