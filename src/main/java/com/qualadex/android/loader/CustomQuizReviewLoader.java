/*
 * Loads one custom quiz with its flashcards, looked up by the navigation item's id, and summarises
 * it for review. It counts correct answers, treats the remaining cards as incorrect, totals the
 * seconds spent, and records one category entry with the item's name and longest streak. The
 * result is kept in mLoaderData so a restart after a load does not reload.
 */
package com.qualadex.android.loader;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.model.CategoryInfo;
import com.qualadex.android.model.CategoryInfoHolder;
import com.qualadex.android.model.CategoryState;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardState;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.UserQuizAsset;

import java.util.ArrayList;

public class CustomQuizReviewLoader extends AsyncTaskLoader<CustomQuizReviewLoader.LoaderData> {

	/**
	 * Non-static, so each instance holds a reference to its loader; both fields start empty, so an
	 * unknown quiz yields empty data rather than null fields.
	 */
	public class LoaderData {
		public CategoryInfoHolder categoryInfoHolder = new CategoryInfoHolder();
		public ArrayList<FlashcardAsset> flashcardAssets = new ArrayList<>();
	}

	/**
	 * Assigned at the start of every load, so it is non-null even when the quiz is not found.
	 */
	private LoaderData mLoaderData;
	private NavigationItemAsset mNavigationItemAsset;

	public CustomQuizReviewLoader(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset) {
		super(context);
		Debug.v("navigationItemAsset: %s", navigationItemAsset);

		mNavigationItemAsset = navigationItemAsset;
	}

	@Override
	protected void onStartLoading() {
		if (mLoaderData == null) {
			forceLoad();
		}
	}

	@Override
	public LoaderData loadInBackground() {
		Debug.v();

		Context context = getContext();
		mLoaderData = new LoaderData();

		UserQuizAsset userQuizAsset = AssetHelper.loadUserQuizWithFlashcards(context, mNavigationItemAsset.getId(), true);
		if (userQuizAsset != null) {
			//determine values
			int allCorrectTotal = 0;
			int allTimeTotal = 0;
			for (FlashcardAsset flashcardAsset : userQuizAsset.getFlashcardAssets()) {
				FlashcardState flashcardState = flashcardAsset.getFlashcardState();
				if (flashcardState != null) {
					// A null correct value counts as not correct.
					if (flashcardState.getCorrect() != null && flashcardState.getCorrect()) {
						allCorrectTotal++;
					}
					// Time is added for every card with a state, answered correctly or not.
					allTimeTotal += flashcardState.getTimeInSeconds();
				}
			}

			mLoaderData.flashcardAssets = userQuizAsset.getFlashcardAssets();

			CategoryState categoryState = AssetHelper.loadCategoryState(context.getContentResolver(), userQuizAsset.getCategoryId());
			int longestStreak = 0;

			CategoryInfo categoryInfo = new CategoryInfo();
			categoryInfo.setName(mNavigationItemAsset.getName());
			// Falls back to 0 when the category has no stored state.
			categoryInfo.longestStreak = (categoryState != null) ? categoryState.getLongestStreak() : longestStreak;

			mLoaderData.categoryInfoHolder.categoryInfoList.add(categoryInfo);
			mLoaderData.categoryInfoHolder.allCorrectTotal = allCorrectTotal;
			// Incorrect is the remainder, so cards without a state count as incorrect. Example: 10
			// cards, 6 correct, 1 without state gives 4 incorrect.
			mLoaderData.categoryInfoHolder.allIncorrectTotal = mLoaderData.flashcardAssets.size() - allCorrectTotal;
			mLoaderData.categoryInfoHolder.allTime = allTimeTotal;
		}

		return mLoaderData;
	}
}
