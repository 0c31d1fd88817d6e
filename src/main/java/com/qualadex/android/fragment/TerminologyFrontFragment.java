/*
 * Front face of a terminology flashcard: it inflates a layout with only the question view, sets
 * the density-scaled camera distance used during the flip animation, and routes taps on the
 * question area to the inherited click handler. It has no answer view and no tag buttons.
 * newInstance stores the flashcard and category under the same keys as the back face.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.ui.ContentSmartView;

public class TerminologyFrontFragment extends BaseTerminologyFragment {

	/* Callbacks */

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Debug.v();
		mView = inflater.inflate(R.layout.fragment_terminology_front, container, false);

		DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
		float scale = metrics.density;
		// Must match the back face's camera distance, or the two halves of the flip would show
		// different perspective.
		mView.setCameraDistance(TerminologyContainerFragment.CAMERA_DISTANCE * scale);

		mQuestionContainer = mView.findViewById(R.id.question_container);
		mQuestionView = (ContentSmartView) mView.findViewById(R.id.question);

		mQuestionContainer.setOnClickListener(this);

		// Called after the views are bound, so the sizing applies to the inflated layout.
		setMinimumCardHeight();

		return mView;
	}

	@Override
	public void onResume() {
		super.onResume();
		Debug.v();

		// Refreshes only the flashcard view; the front has no answer view to update.
		updateView(FlashcardContainerFragment.LOADER_FLASHCARD);
	}

	@Override
	public void updateView(int id) {
		super.updateView(id);
		Debug.v(id);
	}

	/* Constructors */

	public TerminologyFrontFragment() {

	}

	/* Static */

	public static TerminologyFrontFragment newInstance(FlashcardAsset flashcardAsset, CategoryAsset category) {
		// The container creates a new front fragment on every flip back, so the arguments are the
		// only state passed in.
		Debug.v(flashcardAsset);
		TerminologyFrontFragment fragment = new TerminologyFrontFragment();

		Bundle args = new Bundle();
		args.putParcelable("key_flashcard", flashcardAsset);
		args.putParcelable("key_category", category);
		fragment.setArguments(args);

		return fragment;
	}
}
