/*
 * Shows a screen of community statistics with a share button. onCreate reads a SocialProofAsset
 * with the counts and a WidgetSocialProofConfig with the texts and image URL from the navigation
 * item's extra bundle. onCreateView and onResume depend on those fields, so they must be read
 * before the view is built. onCreateView loads the background with Picasso, sets the title and
 * description, fills four label/value rows, and wires the share button to this fragment's onClick.
 */
package com.qualadex.android.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.qualadex.android.R;
import com.qualadex.android.ShareHelper;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.SocialProofAsset;
import com.qualadex.android.model.WidgetSocialProofConfig;
import com.squareup.picasso.Picasso;

import java.text.NumberFormat;

public class SocialProofDetailsFragment extends BaseFragment {

	public static final String KEY_SOCIAL_PROOF_DATA = "key_social_proof_data";
	public static final String KEY_SOCIAL_PROOF_CONFIG = "key_social_proof_config";

	/**
	 * Supplies the four counts. It is set in onCreate and read only in onCreateView.
	 */
	private SocialProofAsset mSocialProofData;
	/**
	 * Supplies the image URL, the texts and the toolbar header, and is also passed on when
	 * sharing.
	 */
	private WidgetSocialProofConfig mSocialProofConfig;

	public static SocialProofDetailsFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
		Bundle args = new Bundle();
		args.putParcelable("key_navigation_item_asset", navigationItemAsset);
		SocialProofDetailsFragment fragment = new SocialProofDetailsFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Inflate layout
		mView = inflater.inflate(R.layout.fragment_social_proof_details, container, false);

		// Load background image
		ImageView bgImage = (ImageView) mView.findViewById(R.id.bg_image);
		// Picasso loads the image off the main thread and sets it on the view when it arrives.
		Picasso.get().load(mSocialProofConfig.bgImageUrl).into(bgImage);

		// Setup texts
		TextView titleView = (TextView) mView.findViewById(R.id.title);
		titleView.setText(mSocialProofConfig.social_proof_title);

		TextView descriptionView = (TextView) mView.findViewById(R.id.description);
		descriptionView.setText(mSocialProofConfig.social_proof_description);

		// Setup detail holders
		setupDetailHolder(mView.findViewById(R.id.members_studying), R.string.social_proof_members_studying_now, mSocialProofData.total_active_users_1h, true);
		setupDetailHolder(mView.findViewById(R.id.total_members), R.string.social_proof_total_members, mSocialProofData.total_active_users, false);
		setupDetailHolder(mView.findViewById(R.id.total_answers), R.string.social_proof_total_questions_answered, mSocialProofData.total_questions_answered, false);
		setupDetailHolder(mView.findViewById(R.id.answers_today), R.string.social_proof_questions_answered_today, mSocialProofData.total_questions_answered_24h, false);

		// Setup share button
		TextView shareText = (TextView) mView.findViewById(R.id.share_button_text);
		shareText.setText(mSocialProofConfig.social_proof_share_text);

		View shareButton = mView.findViewById(R.id.share_button);
		shareButton.setOnClickListener(this);

		return mView;
	}

	/**
	 * Fills one row with a string resource label and a number. The row is found as a child view,
	 * so every holder must contain views with ids label and value.
	 */
	private void setupDetailHolder(@NonNull View detailHolder, @StringRes int labelId, long value, boolean showDivider) {
		((TextView) detailHolder.findViewById(R.id.label)).setText(labelId);
		((TextView) detailHolder.findViewById(R.id.value)).setText(NumberFormat.getNumberInstance().format(value));

		if (showDivider) {
			// The divider is looked up from the fragment's root view, not from inside
			// detailHolder.
			mView.findViewById(R.id.upper_divider).setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void updateView(int loaderId) {
		// Not using
	}

	@Override
	public void onClick(View view) {
		// Only the share button is handled here. Other clicks do nothing.
		if (view.getId() == R.id.share_button) {
			ShareHelper.showSocialProofShareMessage((Activity) mContext, mSocialProofConfig);
		}
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set passed arguments
		Bundle args = mNavigationItemAsset.getExtraBundle();
		// These keys must match the ones used when the extra bundle was filled. A missing key
		// leaves the field null.
		mSocialProofData = args.getParcelable(KEY_SOCIAL_PROOF_DATA);
		mSocialProofConfig = args.getParcelable(KEY_SOCIAL_PROOF_CONFIG);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Set on each resume so the title comes back after returning to this screen.
		setToolbarTitle(mSocialProofConfig.social_proof_header);
	}
}
