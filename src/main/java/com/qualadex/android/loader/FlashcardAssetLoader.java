/*
 * Loads one flashcard from the local store, choosing the category rules from the navigation
 * destination. loadInBackground derives three flags from the destination. For a user quiz it swaps
 * in that quiz's category before calling AssetHelper.loadFlashcard. A non-null result is kept and
 * reused on restart.
 */
package com.qualadex.android.loader;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.UserQuizAsset;

public class FlashcardAssetLoader extends AsyncTaskLoader<FlashcardAsset> {

    private int mCategoryId;
    private int mFlashcardId;
    private boolean mJoinState;
    private FlashcardAsset mFlashcardAsset;
    private NavigationItemAsset mNavigationItemAsset;

    public FlashcardAssetLoader(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset,
                                int flashcardId, int categoryId, boolean joinState) {
        super(context);

        Debug.v("flashcardId: %s, categoryId: %s, joinState: %b", flashcardId, categoryId, joinState);

        mNavigationItemAsset = navigationItemAsset;
        mFlashcardId = flashcardId;
        mCategoryId = categoryId;
        mJoinState = joinState;
    }

    @Override
    protected void onStartLoading() {
        if (mFlashcardAsset == null) {
            forceLoad();
        }
    }

    @Override
    public FlashcardAsset loadInBackground() {
        Debug.v();

        Context context = getContext();
        String destination = mNavigationItemAsset.getNavigationDestination();
        // Starts as the given category; only the user-quiz branch below can change it.
        int categoryId = mCategoryId;
        boolean isUserQuiz = NavigationDestination.isUserQuiz(destination);
        // User quizzes and discussion flashcards are looked up regardless of category; learning
        // module assets and quiz groupings are looked up with no category.
        boolean isCategoryIndifferentFlashcard = isUserQuiz || "internal_discussion_flashcard".equals(destination);
        boolean isNoCategoryFlashcard = "internal_learning_module_asset".equals(destination) || NavigationDestination.isQuizGrouping(destination);

        Debug.v("isUserQuiz: %b; isCategoryIndifferentFlashcard: %b; isNoCategoryFlashcard: %b",
                isUserQuiz, isCategoryIndifferentFlashcard, isNoCategoryFlashcard);

        if (isUserQuiz) {
            // mCategoryId is the key passed to loadUserQuiz here; if no quiz comes back,
            // categoryId stays as given.
            UserQuizAsset userQuizAsset = AssetHelper.loadUserQuiz(context.getContentResolver(), mCategoryId);
            if (userQuizAsset != null) {
                categoryId = userQuizAsset.getCategoryId();
            }
        }

        mFlashcardAsset = AssetHelper.loadFlashcard(context, mFlashcardId, categoryId, mJoinState,
                isCategoryIndifferentFlashcard, isNoCategoryFlashcard);

        return mFlashcardAsset;
    }
}
