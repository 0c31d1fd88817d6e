/*
 * Category list screen built on CategoriesFragment that swaps in a header-aware adapter, decides
 * whether a parent-category header should show, and raises guided tooltips on resume. The factory
 * works out the header flag from the destination type, the asset's extra int and the top-view
 * flag, then passes everything to the parent's setupInstance. setupAdapter later hands the
 * inherited state to CategoriesHeaderAdapter. onResume reads an onboarding flag from the asset's
 * extra bundle and uses it to choose between a two-step onboarding tour and a single question bank
 * tooltip.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.ChecklistHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.TourHelper;
import com.qualadex.android.adapter.CategoriesHeaderAdapter;
import com.qualadex.android.adapter.CategoriesItemAdapter;
import com.qualadex.android.model.FilterState;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationItemAsset;

public class CategoriesHeaderFragment extends CategoriesFragment {

    /**
     * Shortcut for a top-level view: no filter state, the asset's own name as text, and isTopView
     * true. Tracing newInstance with these values, every branch leaves the header flag false.
     */
    public static CategoriesHeaderFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        return newInstance(navigationItemAsset, null, navigationItemAsset.getName(), true);
    }

    @Override
    public void onResume() {

        super.onResume();

        Debug.v();

        Bundle extraBundle = mNavigationItemAsset.getExtraBundle();
        // Bundle.getBoolean returns false when the key is absent, so assets that never set the
        // flag take the question bank branch.
        boolean onboardingFlow = extraBundle.getBoolean("key_onboarding_flow");
        if (onboardingFlow) {
            // Requests step 3 of the onboarding tour and hands TourHelper the lambda as a
            // callback. That callback queues step 4, whose action item points to the home
            // destination, and then marks the tooltips checklist action complete.
            TourHelper.checkForTour(mContext, () -> {
                Debug.v();
                NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
                navigationItemAsset.setName(mContext.getString(R.string.tour_category_onboarding_4_action));
                navigationItemAsset.setNavigationDestination("home");
                TourHelper.checkForTour(mContext, "category_onboarding", mContext.getString(R.string.tour_category_onboarding_4_title), mContext.getString(R.string.tour_category_onboarding_4_text), navigationItemAsset, null, true, 4);
                ChecklistHelper.completedChecklistAction(mContext, "Complete Tooltips Tour");
            }, "category_onboarding", mContext.getString(R.string.tour_category_onboarding_3_title), mContext.getString(R.string.tour_category_onboarding_3_text), null, "tag_category_filters_dont_know", true, 3);
        } else {
            // Outside onboarding, only step 1 of the question bank tour is requested, anchored on
            // the same tag as onboarding step 3.
            TourHelper.checkForTour(mContext, "question_bank", mContext.getString(R.string.tour_question_bank_1_title), mContext.getString(R.string.tour_question_bank_1_text), null, "tag_category_filters_dont_know", true, 1);
        }
    }

    @Override
    protected CategoriesItemAdapter setupAdapter() {
        // The adapter receives the filter state and the header flag inherited from
        // CategoriesFragment, so the choice made in newInstance reaches the list.
        return new CategoriesHeaderAdapter(mContext, mFragmentManager, mNavigationItemAsset, mFilterState, mDisplayParentCategory);
    }

    public static CategoriesHeaderFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset, @Nullable FilterState filterState, @NonNull String text, boolean isTopView) {
        Debug.v();

        CategoriesHeaderFragment fragment = new CategoriesHeaderFragment();

        // Quiz and user-quiz destinations never show the header; only other destinations go on to
        // the checks below.
        boolean displayParentCategory = !NavigationDestination.isQuiz(navigationItemAsset.getNavigationDestination()) && !NavigationDestination.isUserQuiz(navigationItemAsset.getNavigationDestination());
        if (displayParentCategory) {
            // No parent category info (maybe quiz object doesn't have an associated category)
            // No need to display parent category header if we don't have one
            if (navigationItemAsset.getExtraInt() == 0) {
                // For example, an asset with extra int 0 loses the header here, whatever isTopView
                // is.
                displayParentCategory = false;
            } else {
                // We are view a top/parent category
                // No need to display parent category header at top level
                if (isTopView) {
                    // For example, an asset with extra int 12 keeps the header when opened with
                    // isTopView false, but loses it when opened with isTopView true.
                    displayParentCategory = false;
                }
            }
        }

        // The parent's setupInstance receives the final flag together with the asset, filter state
        // and text.
        CategoriesFragment.setupInstance(navigationItemAsset, fragment, filterState, text, displayParentCategory);

        return fragment;
    }
}
