package com.qualadex.android.loader;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationItemAsset;

/**
 * CategoryAssetLoader
 */
public class CategoryAssetLoader extends AsyncTaskLoader<CategoryAsset> {

    /**
     * The {@link NavigationItemAsset} passed in to the constructor.
     */
    private NavigationItemAsset mNavigationItemAsset;

    /**
     * Whether data should be joined for type.
     */
    private boolean mJoinType;

    /**
     * Whether data should be joined for state.
     */
    private boolean mJoinState;

    /**
     * The category ID passed in to the constructor.
     */
    private int mCategoryId;

    /**
     * The saved instance of the {@link CategoryAsset}.
     */
    private CategoryAsset mCategoryAsset;

    /**
     * @param context             The {@link Context} to use to pass to the loader.
     * @param navigationItemAsset The {@link NavigationItemAsset} that was selected.
     * @param categoryId          The category ID used to load the category asset model.
     * @param joinType            Whether data should be joined for type.
     * @param joinState           Whether data should be joined for state.
     */
    public CategoryAssetLoader(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset, int categoryId, boolean joinType, boolean joinState) {
        super(context);
        Debug.v("categoryId: %s, joinType: %b, joinState: %b", categoryId, joinType, joinState);

        mNavigationItemAsset = navigationItemAsset;
        mCategoryId = categoryId;
        mJoinType = joinType;
        mJoinState = joinState;
    }

    /**
     * Handles a request to start the Loader. Loads only if no result has been loaded yet.
     */
    @Override
    protected void onStartLoading() {
        // The held asset is returned without reloading; it is set on every load, so a later start
        // never queries again.
        if (mCategoryAsset == null) {
            forceLoad();
        }
    }

    /**
     * Loads the category asset in the background.
     *
     * @return The loaded {@link CategoryAsset}.
     */
    @Override
    public CategoryAsset loadInBackground() {
        Debug.v();

        //For a user quiz, build the asset from the category id and the navigation item's name.
        if (NavigationDestination.isUserQuiz(mNavigationItemAsset.getNavigationDestination())) {
            Debug.v("Custom quiz");

            mCategoryAsset = new CategoryAsset();
            mCategoryAsset.setId(mCategoryId);
            mCategoryAsset.setName(mNavigationItemAsset.getName());
        } else {
            // Whether this can return null depends on AssetHelper; the result is kept as is, and
            // onStartLoading reloads while it is null.
            mCategoryAsset = AssetHelper.loadCategory(getContext().getContentResolver(), mCategoryId, mJoinType, mJoinState);
        }

        Debug.v("categoryAsset: %s", mCategoryAsset);
        return mCategoryAsset;
    }
}
