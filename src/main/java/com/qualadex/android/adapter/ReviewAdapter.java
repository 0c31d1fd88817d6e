/*
 * Shows a list of flashcards for review, one row per card with its question content and a correct
 * or incorrect icon. The list starts empty and is replaced in full by updateFlashcards, which
 * redraws every row. Tapping a row builds progress-meter data whose index is that row's position,
 * then passes it with the whole list to FragmentFactory to open the flashcard screen. The click
 * handler casts the context to Activity, so the adapter must be built with an Activity context.
 */
package com.qualadex.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardStatus;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.ProgressMeterData;
import com.qualadex.android.ui.ContentSmartView;

import java.util.ArrayList;

public class ReviewAdapter extends RecyclerView.Adapter<ReviewAdapter.FlashcardHolder>
{
	private Context mContext;
	private NavigationItemAsset mNavigationItemAsset;
	private LayoutInflater mLayoutInflater;

	/**
	 * Starts empty, so getItemCount returns 0 until updateFlashcards is called.
	 */
	private ArrayList<FlashcardAsset> mFlashcards = new ArrayList<>();

	public ReviewAdapter(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset)
	{
		Debug.v();
		this.mContext = context;
		this.mNavigationItemAsset = navigationItemAsset;
		this.mLayoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getItemCount()
	{
		return this.mFlashcards.size();
	}

	public void updateFlashcards(@NonNull ArrayList<FlashcardAsset> flashcards)
	{
		// Keeps the caller's list by reference, so later changes the caller makes to it reach the
		// adapter without any notify call.
		this.mFlashcards = flashcards;
		notifyDataSetChanged();
	}

	@Override
	public void onBindViewHolder(ReviewAdapter.FlashcardHolder holder, int position)
	{
		holder.bind(position);
	}

	@Override
	public ReviewAdapter.FlashcardHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		return new FlashcardHolder(this.mLayoutInflater.inflate(R.layout.simple_flashcard_row, parent,false));
	}

	class FlashcardHolder extends RecyclerView.ViewHolder
	{
		ContentSmartView question;
		ImageView correctIncorrect;
		View flashcardRow;

		FlashcardHolder(View itemView)
		{
			super(itemView);
			this.flashcardRow = itemView.findViewById(R.id.flashcard_row);

			this.question = itemView.findViewById(R.id.question);
			this.question.setClickable(false);

			this.correctIncorrect = itemView.findViewById(R.id.ic_correct_incorrect);
			// Stays hidden until bind picks the right drawable.
			this.correctIncorrect.setVisibility(View.INVISIBLE);
		}

		private void bind(int position)
		{
			Debug.v("Holder position %s", position);

			final FlashcardAsset flashcard = mFlashcards.get(position);

			this.question.setContent(flashcard, flashcard.getQuestion());

			// The row's accessibility text is just its index as a string, for example "3" for the
			// fourth row.
			final String description = String.valueOf(position);
			this.flashcardRow.setContentDescription(description);

			// Show green check or red x based on correct or not.
			final int drawableResource;
			final String accessibilityLabel;

			// Only an explicit true counts as correct; false and null both fall to the incorrect
			// branch.
			if (Boolean.TRUE.equals(flashcard.getCorrect()))
			{
				drawableResource = R.drawable.icon_radio_correct;
				accessibilityLabel = "correct";
			}
			else
			{
				drawableResource = R.drawable.icon_radio_incorrect;
				accessibilityLabel = "incorrect";
			}

			this.correctIncorrect.setImageDrawable(ContextCompat.getDrawable(mContext, drawableResource));
			this.correctIncorrect.setContentDescription(accessibilityLabel);
			this.correctIncorrect.setVisibility(View.VISIBLE);

			// create fragment to display flashcard
			this.flashcardRow.setOnClickListener((view) -> {
				Debug.v();

				// The total is the list size, for example 10 for ten cards; every other count is 0
				// and the status is unanswered.
				ProgressMeterData progressMeterData = new ProgressMeterData(mContext, mFlashcards.size(), 0,0,0,0,0,false,
					FlashcardStatus.getInstance(mContext).unanswered, null);

				// Uses the position captured when the row was bound, not one looked up at click
				// time.
				progressMeterData.setIndex(position);

				// Throws ClassCastException if the adapter was created with a Context that is not
				// an Activity.
				FragmentFactory.setFragment((Activity) mContext, new NavigationItemAsset(mNavigationItemAsset), mFlashcards, progressMeterData);
			});
		}
	}
}
