/*
 * Turns the user's saved custom quizzes into navigation items for a list on a background thread,
 * reloading on every start. Each item takes the quiz id and name. Its destination and payload
 * depend on whether the parent navigation item is purchased. Each item also carries a status text
 * built from two aggregate queries over the flashcard states of the quiz's category.
 */
package com.qualadex.android.loader;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.QuizUtils;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.UserQuizAsset;
import com.qualadex.android.provider.DatabaseContract;

import java.util.ArrayList;

public class CustomQuizLoader extends AsyncTaskLoader<ArrayList<NavigationItemAsset>> {

    /**
     * Only its purchased flag is read when loading.
     */
    private NavigationItemAsset mNavigationItemAsset;

    public CustomQuizLoader(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset) {
        super(context);
        Debug.v();

        mNavigationItemAsset = navigationItemAsset;
    }

    @Override
    protected void onStartLoading() {
        // There is no cache, so every start reruns all quiz and state queries.
        forceLoad();
    }

    @Override
    public ArrayList<NavigationItemAsset> loadInBackground() {
        Debug.v();

        Context context = getContext();

        ArrayList<NavigationItemAsset> navigationItemAssets = new ArrayList<>();

        // One flag from the parent decides purchased or upgrade for every quiz item alike.
        boolean bPurchased = mNavigationItemAsset.isPurchased();
        ArrayList<UserQuizAsset> userQuizAssets = AssetHelper.loadUserQuizzesWithStates(context, true);

        //adapt to navigation item assets
        for (UserQuizAsset userQuizAsset : userQuizAssets) {
            NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
            navigationItemAsset.setId(userQuizAsset.getId());
            navigationItemAsset.setName(userQuizAsset.getQuizName());

            if (bPurchased) {
                navigationItemAsset.setPurchased(true);
                // Quizzes set to review after finishing open in the quiz style; all others open in
                // the questions style.
                navigationItemAsset.setNavigationDestination(userQuizAsset.isReviewAfterFinish() ?
                        "internal_user_quiz_item_quiz_style" : "internal_user_quiz_item_questions_style");

                // Only purchased items get the category id as resource id and the flashcard ids as
                // extra ints.
                navigationItemAsset.setResourceId(userQuizAsset.getCategoryId());
                //moving flash cards ids extra
                navigationItemAsset.setExtraInts(userQuizAsset.getFlashcardIds());

            } else {
                navigationItemAsset.setPurchased(false);
                // Unpurchased items route to the upgrade screen and carry no resource id or
                // flashcard ids.
                navigationItemAsset.setNavigationDestination("upgrade");
            }

            //moving the labels to the custom item list
            int correctAnswerCount = getCorrectAnswerCount(userQuizAsset.getCategoryId());
            int totalTime = getTotalTime(userQuizAsset.getCategoryId());

            // The question total passed along is the number of flashcard ids on the quiz.
            String quizStatusText = QuizUtils.getQuizStatusText(context, userQuizAsset.getCategoryStateStatusId(), userQuizAsset.getCategoryStateNumber(), userQuizAsset.getFlashcardIds().length, correctAnswerCount, totalTime);
            navigationItemAsset.setExtraString(quizStatusText);

            navigationItemAssets.add(navigationItemAsset);
        }

        return navigationItemAssets;
    }

    /**
     * Counts rows of the category whose correct column equals "1"; returns 0 when the query gives
     * no cursor or no row.
     */
    private int getCorrectAnswerCount(int categoryId) {
        ContentResolver contentResolver = getContext().getContentResolver();

        int	count = 0;
        Cursor cursor = contentResolver.query(DatabaseContract.FlashcardStates.CONTENT_URI, new String[] {"count(*)"},
                "category_id=? AND correct=?",
                new String[] { String.valueOf(categoryId), "1" }, null);
        if (null != cursor) {
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
            // Closed on every path that got a cursor.
            cursor.close();
        }
        return count;
    }

    /**
     * Returns the summed time_in_seconds for the category in seconds, despite the variable name; 0
     * when there is no cursor or no row.
     */
    private int getTotalTime(int categoryId) {
        ContentResolver contentResolver = getContext().getContentResolver();

        int	count = 0;
        Cursor cursor = contentResolver.query(DatabaseContract.FlashcardStates.CONTENT_URI, new String[] {"sum(time_in_seconds)"},
                "category_id=?",
                new String[] { String.valueOf(categoryId) }, null);
        if (null != cursor) {
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
            cursor.close();
        }
        return count;
    }
}
