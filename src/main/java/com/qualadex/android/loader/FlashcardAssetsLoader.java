/*
 * Loads the flashcard list for a navigation item from the local store, keyed by the item's
 * resource id. Quiz grouping review destinations use loadQuizGroupingFlashcards. Every other
 * destination uses loadFlashcards with false as its third argument. A non-null list is kept so
 * restarts skip the load.
 */
package com.qualadex.android.loader;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;

public class FlashcardAssetsLoader extends AsyncTaskLoader<ArrayList<FlashcardAsset>> {

    private final NavigationItemAsset mNavigationItemAsset;
    private ArrayList<FlashcardAsset> mFlashcardAssets;

    public FlashcardAssetsLoader(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset) {
        super(context);

        Debug.v("navigation item: %s", navigationItemAsset);

        mNavigationItemAsset = navigationItemAsset;
    }

    @Override
    protected void onStartLoading() {
        if (mFlashcardAssets == null) {
            forceLoad();
        }
    }

    @Override
    public ArrayList<FlashcardAsset> loadInBackground() {
        Debug.v();

        ArrayList<FlashcardAsset> flashcardAssets;

        if ("internal_quiz_grouping_review".equals(mNavigationItemAsset.getNavigationDestination())) {
            flashcardAssets = AssetHelper.loadQuizGroupingFlashcards(getContext(), mNavigationItemAsset.getResourceId());
        } else {
            flashcardAssets = AssetHelper.loadFlashcards(getContext(), mNavigationItemAsset.getResourceId(), false);
        }

        // Cached for onStartLoading; a null result leaves the field null, so the next start loads
        // again.
        mFlashcardAssets = flashcardAssets;

        return mFlashcardAssets;
    }
}
