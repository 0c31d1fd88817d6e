/*
 * Hosts one terminology flashcard in a pager page and swaps a front and a back child fragment in
 * R.id.container to simulate a card flip. The mFlipped flag records which face is showing. flip()
 * decides the next face, and when a coloured tag is chosen it also stores the status, reports it
 * to the pager and resets the card. Two loaders deliver the flashcard and its category. Each
 * stores analytics properties, and the "viewed terminology" event fires only once both are present
 * and the fragment is resumed. One-time tips are overlaid on R.id.card_view from delayed handler
 * callbacks and removed again after a delay.
 */
package com.qualadex.android.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.content.Loader;
import androidx.preference.PreferenceManager;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.dialog.TipsDialog;
import com.qualadex.android.model.App;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardStatus;
import com.qualadex.android.model.NavigationItemAsset;

public class TerminologyContainerFragment extends FlashcardContainerFragment {

	/* Constants */
	public static final double MIN_CARD_HEIGHT = 0.4;

    /**
     * Base camera distance for the card flip, scaled by display density in both face fragments.
     */
    public static final int CAMERA_DISTANCE = 4000;


	/* Callbacks */

	@Override
	protected void hideTip() {
		Debug.v();

		// commitAllowingStateLoss lets this run from a delayed handler callback even after
		// instance state has been saved, where a plain commit would throw.
		if (mChildFragmentManager != null) {
			Fragment dialog = mChildFragmentManager.findFragmentById(R.id.card_view);
			if (dialog instanceof TipsDialog) {
				mChildFragmentManager
						.beginTransaction()
						.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
						.remove(dialog)
						.commitAllowingStateLoss();
			}
		}
	}

	@Override
	public void onClick(View v) {
		Debug.v();

		switch (v.getId()) {
			case R.id.text_improve_terminology: {

				improveThisTerminology();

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
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Debug.v(savedInstanceState);

		mView = inflater.inflate(R.layout.fragment_terminology_container, container, false);

		mView.findViewById(R.id.text_improve_terminology).setOnClickListener(this);

		// flip(unanswered) shows the front when mFlipped is true and the back otherwise, so
		// inverting first keeps the current face. For example, a fresh fragment with false becomes
		// true and shows the front. A view recreated while the back showed (true) becomes false
		// and shows the back again.
		mFlipped = !mFlipped;
		flip(false, FlashcardStatus.getInstance(mContext).unanswered);

		return mView;
	}

	@Override
	public void onLoadFinished(Loader loader, Object data) {
		int loaderId = loader.getId();
		Debug.v("loader: %d, data: %s", loaderId, data);

		switch (loaderId) {
			// The two loaders can finish in either order; each calls checkTerminologyReady()
			// so the view event fires after whichever arrives last.
			case LOADER_FLASHCARD: {

				// Data of any other type is ignored, so the analytics properties and views stay as
				// they were.
				if (data instanceof FlashcardAsset) {
					mAsset = (FlashcardAsset) data;
					addAnalyticsProperty(R.string.property_asset_id, String.valueOf(mAsset.getId()));
					addAnalyticsProperty(R.string.property_asset_type, String.valueOf(mAsset.getType()));

					// The final false is passed through unchanged to resetFlashcard. Its meaning
					// is defined there.
					resetFlashcard(mContext, (FlashcardAsset) data, false);

					updateView(loaderId);
					checkTerminologyReady();
					((Activity) mContext).invalidateOptionsMenu();
				}

				break;
			}
			case LOADER_CATEGORY: {

				if (data instanceof CategoryAsset) {
					mCategoryAsset = (CategoryAsset) data;
					addAnalyticsProperty(R.string.property_category_id, String.valueOf(mCategoryAsset.getId()));
					addAnalyticsProperty(R.string.property_category_name, String.valueOf(mCategoryAsset.getName()));

					updateActionBar();
					updateView(loaderId);
					checkTerminologyReady();
					((Activity) mContext).invalidateOptionsMenu();
				}

				break;
			}
			default: {
				super.onLoadFinished(loader, data);
				break;
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Returning to a page re-fires the view event when both IDs were already loaded, because
		// checkTerminologyReady is gated on isResumed.
		checkTerminologyReady();

		if (mHandler != null) {
			mHandler.postDelayed(mRunnableShowTip, 2000);
		}
	}

	/* Public Methods */

	public void flip(boolean animate, int status) {
		Debug.v("flipped: %b, status: %d, animate: %b", mFlipped, status, animate);

		// A pending tip is cancelled so it cannot pop up over a card mid-flip. showBack schedules
		// it again.
		mHandler.removeCallbacks(mRunnableShowTip);

		if (mFlipped) {
			// If question is flipped back, go to front.
			if (FlashcardStatus.getInstance(mContext).unanswered == status || bHasNext) {
				showFront(animate);
			}

			if (FlashcardStatus.getInstance(mContext).unanswered == status) {
				checkTerminologyReady();
			}
		} else {
			// Showing the back counts as viewing the rationale, so this event is tracked each time
			// the front is flipped.
			showBack(animate);

			Analytics.getInstance().trackEvent(R.string.event_viewed_terminology_rationale, mAnalyticsProperties);
		}

		// If status is set, set status.
		if (FlashcardStatus.getInstance(mContext).unanswered != status) {
			updateFlashcardStatus(status);
			Analytics.getInstance().trackEvent(R.string.event_tagged_terminology, mAnalyticsProperties);

			// The pager is told the new colour for this page's index, so its indicator can reflect
			// the tag.
			mPagerNavigationCallbacks.flashcardColor(mIndex, status);

			// Requires mAsset to be a FlashcardAsset, as it is once LOADER_FLASHCARD has
			// delivered.
			resetFlashcard(mContext, (FlashcardAsset) mAsset, false);
		}
	}

	/* Protected Methods */

	@SuppressLint("ApplySharedPref")
	@Override
	protected void showTip() {
		Debug.v();

		// Delayed posts can arrive after the page is paused or detached, so the tip is shown only
		// while resumed.
		if (isResumed() && mChildFragmentManager != null) {
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);

			Fragment current = mChildFragmentManager.findFragmentById(R.id.container);
			if (current instanceof TerminologyFrontFragment) {
				Debug.v();
				// The face's class name is the preference key, defaulting to true, so each face's
				// tip shows once until preferences are cleared.
				String prefKey = TerminologyFrontFragment.class.getSimpleName();
				if (preferences.getBoolean(prefKey, true)) {

					// commit() writes synchronously, hence the lint suppression. The flag is
					// stored before the tip appears, so a second callback cannot show it twice.
					preferences.edit().putBoolean(prefKey, false).commit();

					showTip(R.drawable.ic_tips_hand_click, R.string.tips_tap_to_see_the_other_side);

					// The tip is removed 5.5 seconds later by the hide runnable, which calls
					// hideTip.
					mHandler.postDelayed(mRunnableHideTip, 5500);
				}
			} else if (current instanceof TerminologyBackFragment) {
				Debug.v();
				String prefKey = TerminologyBackFragment.class.getSimpleName();
				if (preferences.getBoolean(prefKey, true)) {

					preferences.edit().putBoolean(prefKey, false).commit();

					showTip(R.drawable.ic_tips_tag, R.string.tips_select_a_tag_to_continue);

					mHandler.postDelayed(mRunnableHideTip, 5500);
				}
			}
		}
	}

	/* Private Methods */

	private void checkTerminologyReady() {
		Debug.v();
		if (mContext != null) {
			// The keys are the ones added in onLoadFinished, so their presence means both the
			// flashcard and the category have loaded.
			boolean containsAssetId = mAnalyticsProperties.containsKey(mContext.getString(R.string.property_asset_id));
			boolean containsCategoryId = mAnalyticsProperties.containsKey(mContext.getString(R.string.property_category_id));
			if (isResumed() && containsAssetId && containsCategoryId) {
				Analytics.getInstance().trackEvent(R.string.event_viewed_terminology, mAnalyticsProperties);
			}
		}
	}

	private void showBack(boolean animate) {
		// The flag is set even when the transaction below is skipped for lack of a manager or
		// callbacks.
		mFlipped = true;
		if (mChildFragmentManager != null && mPagerNavigationCallbacks != null) {
			mPagerNavigationCallbacks.disableSwiping();
			FragmentTransaction transaction = mChildFragmentManager.beginTransaction();
			// The four animators are enter and exit for this replace, then popEnter and popExit
			// for when the back stack entry is popped, so going back runs the opposite flip.
			if (animate) {
				transaction.setCustomAnimations(
					R.animator.card_flip_left_in,
					R.animator.card_flip_left_out,
					R.animator.card_flip_right_in,
					R.animator.card_flip_right_out);
			}
			transaction.replace(R.id.container, TerminologyBackFragment.newInstance((FlashcardAsset) mAsset, mCategoryAsset), "back");
			// Each flip adds a back stack entry, so the system back action reverses the last flip.
			transaction.addToBackStack(null);
			transaction.commitAllowingStateLoss();

			if (mHandler != null) {
				mHandler.postDelayed(mRunnableShowTip, 2000);
			}
		}
	}

	private void showFront(boolean animate) {
		Debug.v();
		mFlipped = false;
		if (mChildFragmentManager != null && mPagerNavigationCallbacks != null) {
			// Swiping is allowed again only on the front. While the back is shown it stays
			// disabled, so the user must tag the card to move on.
			mPagerNavigationCallbacks.enableSwiping();
			FragmentTransaction transaction = mChildFragmentManager.beginTransaction();
			if (animate) {
				transaction.setCustomAnimations(
                        R.animator.card_flip_right_in,
					R.animator.card_flip_right_out,
					R.animator.card_flip_left_in,
					R.animator.card_flip_left_out);
			}
			transaction.replace(R.id.container, TerminologyFrontFragment.newInstance((FlashcardAsset) mAsset, mCategoryAsset), "front");
			transaction.addToBackStack(null);
			transaction.commitAllowingStateLoss();
		}
	}

	private void improveThisTerminology() {
		Debug.v();

		// Relies on mAsset being loaded, since its ID fills both the subject and the body.
		new Utils.SupportEmailIntentBuilder((Activity) mContext)
			.setSubject(mContext.getString(R.string.improve_this_terminology_subject, App.getInstance(mContext).getProductName(), mAsset.getId()))
			.setBody(mContext.getString(R.string.improve_this_terminology_body, mAsset.getId()))
			.startIntent();

		Analytics.getInstance().trackEvent(R.string.event_improved_asset, mAnalyticsProperties);
	}

	private void showTip(int iconResId, int descriptionResId) {
		Debug.v();

		// Overlay the tip on top of the card view.
		TipsDialog dialog = TipsDialog.newInstance(iconResId, descriptionResId);

		if (mChildFragmentManager != null) {
			FragmentTransaction transaction = mChildFragmentManager.beginTransaction();
			transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			// The dialog is added, not replaced, into card_view so it overlays the card. hideTip
			// finds it there by that ID.
			transaction.add(R.id.card_view, dialog)
					.addToBackStack(null)
					.commitAllowingStateLoss();
		}
	}

	/* Constructors */

	public TerminologyContainerFragment() {

	}

	/* Static */

	public static TerminologyContainerFragment newInstance(int position, NavigationItemAsset navigationItemAsset, FlashcardAsset flashcardAsset, boolean hasPrevious, boolean hasNext) {
		Debug.v("index: %d, hasNavPrevious: %b, hasNavNext: %b, flashcardAsset: %s", position, hasPrevious, hasNext, flashcardAsset);

		TerminologyContainerFragment fragment = new TerminologyContainerFragment();

		Bundle args = new Bundle();
		// The flashcard asset itself is stored under "key_id". The booleans say whether
		// neighbouring pages exist.
		args.putParcelable("key_id", flashcardAsset);
		args.putParcelable("key_navigation_item_asset", navigationItemAsset);
		args.putBoolean("key_nav_previous", hasPrevious);
		args.putBoolean("key_nav_next", hasNext);
		args.putInt("key_index", position);
		fragment.setArguments(args);

		return fragment;
	}
}
