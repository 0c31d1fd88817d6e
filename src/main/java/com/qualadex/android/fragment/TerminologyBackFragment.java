/*
 * Back face of a terminology flashcard: it inflates the layout with question and answer views,
 * sets a density-scaled camera distance for the 3D flip, and wires the question area and the tag
 * buttons to click handling. A green, yellow or red button click hands that tag's status to flip
 * with animation off. Other clicks go to the inherited handler. newInstance packs the flashcard
 * and category into the arguments.
 */
package com.qualadex.android.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardStatus;
import com.qualadex.android.ui.ContentSmartView;

public class TerminologyBackFragment extends BaseTerminologyFragment {

	/* Callbacks */

	@Override
	public void onClick(View v) {
		Debug.v();

		// The tag buttons are expected to get this fragment as their click listener through
		// renderTagButtons, since only the question container is wired here.
		switch (v.getId()) {
			case R.id.btn_green: {

				Debug.v("Click Green");

				// Each colour reads its status value from the FlashcardStatus singleton, so the
				// int passed to flip always matches what the container compares against.
				flip(false, FlashcardStatus.getInstance(mContext).green);

				break;
			}
			case R.id.btn_yellow: {

				Debug.v("Click Yellow");

				flip(false, FlashcardStatus.getInstance(mContext).yellow);

				break;
			}
			case R.id.btn_red: {

				Debug.v("Click Red");

				flip(false, FlashcardStatus.getInstance(mContext).red);

				break;
			}
			default: {
				super.onClick(v);
				break;
			}
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Debug.v();
		// attachToRoot is false because the returned view is attached by the fragment framework,
		// not here.
		mView = inflater.inflate(R.layout.fragment_terminology_back, container, false);

		DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
		float scale = metrics.density;
		// Camera distance is set in pixels, so the constant is multiplied by density. For example,
		// at density 2.0 the distance is 4000 × 2.0 = 8000, which keeps the flip perspective the
		// same across screens.
		mView.setCameraDistance(TerminologyContainerFragment.CAMERA_DISTANCE * scale);

		mQuestionContainer = mView.findViewById(R.id.question_container);
		mQuestionView = (ContentSmartView) mView.findViewById(R.id.question);
		mQuestionView.setTextTypeFace(Typeface.BOLD);
		mAnswerView = (ContentSmartView) mView.findViewById(R.id.answer);

		mQuestionContainer.setOnClickListener(this);

		// Unlike the front, the back renders tag buttons, which the user presses to leave the back
		// face.
		renderTagButtons();
		setMinimumCardHeight();

		return mView;
	}

	@Override
	public void onResume() {
		super.onResume();
		Debug.v();

		// The flashcard update, then 0 as a second refresh, so the back draws both question
		// and answer once resumed.
		updateView(FlashcardContainerFragment.LOADER_FLASHCARD);
		updateView(0);
	}

	@Override
	public void updateView(int id) {
		super.updateView(id);
		Debug.v(id);
	}

	/* Constructors */

	public TerminologyBackFragment() {

	}

	/* Static */

	public static TerminologyBackFragment newInstance(FlashcardAsset flashcardAsset, CategoryAsset category) {
		// The argument keys match those used by TerminologyFrontFragment.newInstance, so both
		// faces read the same flashcard and category.
		Debug.v(flashcardAsset);
		TerminologyBackFragment fragment = new TerminologyBackFragment();

		Bundle args = new Bundle();
		args.putParcelable("key_flashcard", flashcardAsset);
		args.putParcelable("key_category", category);
		fragment.setArguments(args);

		return fragment;
	}
}
