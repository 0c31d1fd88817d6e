package com.qualadex.android.activity;

import androidx.annotation.Nullable;

import com.qualadex.android.FragmentFactory;
import com.qualadex.android.model.CatalogPageAsset;

/**
 * The questionnaire of a catalog page's free add-on: no welcome page and no summary.
 */
public class QuestionnaireCatalogActivity extends QuestionnaireOnboardingActivity {

    @Override
    protected boolean hasWelcomePage() {
        return false;
    }

    @Nullable
    @Override
    protected CatalogPageAsset getCatalogPage() {
        // Read from the navigation item's extra bundle and handed to the loader with every
        // request.
        return mNavigationItemAsset.getExtraBundle().getParcelable(FragmentFactory.KEY_EXTRA_BUNDLE_ASSET);
    }
}
