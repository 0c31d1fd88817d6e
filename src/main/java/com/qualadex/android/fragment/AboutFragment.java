/*
 * Shows the About screen with rate, Twitter and Facebook buttons. onCreateView wires the buttons
 * to this fragment, reads the two social links from App and hides any button whose link is empty.
 * onClick logs an analytics event for the tapped button, then opens either the rate intent from
 * Utils or a view intent for the stored link.
 */
package com.qualadex.android.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.App;
import com.qualadex.android.model.NavigationItemAsset;

public class AboutFragment extends NavigationFragment {
    // ********* MEMBERS *********
    private String mFacebookLink;
    private String mTwitterLink;

    // ********* PUBLIC METHODS *********
    public static AboutFragment newInstance(NavigationItemAsset navigationItemAsset, int navigationGroupId) {
        Debug.v();

        AboutFragment fragment = new AboutFragment();
        // setupBundle receives the navigation item and group id.
        NavigationFragment.setupBundle(fragment, navigationItemAsset, navigationGroupId);
        return fragment;
    }

    // ********* NAVIGATION FRAGMENT OVERRIDES *********
    @Override
    public void onClick(View v) {
        Debug.v();

        int id = v.getId();
        // Each branch logs its analytics event before starting the activity.
        if (id == R.id.rate) {
            Analytics.getInstance().trackEvent(R.string.event_tapped_on_rate_this_app);
            Intent rateIntent = Utils.getRateIntent(mContext);
            startActivity(rateIntent);
        } else if (id == R.id.twitter) {
            Analytics.getInstance().trackEvent(R.string.event_tapped_on_follow_us_on_twitter);
            Intent twitterIntent = new Intent(Intent.ACTION_VIEW);
            twitterIntent.setData(Uri.parse(mTwitterLink));
            startActivity(twitterIntent);
        } else if (id == R.id.facebook) {
            Analytics.getInstance().trackEvent(R.string.event_tapped_on_like_us_on_facebook);
            Intent facebookIntent = new Intent(Intent.ACTION_VIEW);
            facebookIntent.setData(Uri.parse(mFacebookLink));
            startActivity(facebookIntent);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Debug.v();

        // The base class supplies the view; it must contain the facebook, twitter and rate ids
        // used below.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        view.findViewById(R.id.facebook).setOnClickListener(this);
        view.findViewById(R.id.twitter).setOnClickListener(this);
        view.findViewById(R.id.rate).setOnClickListener(this);

        mFacebookLink = App.getInstance(mContext).getFacebookLink();

        // Hiding the button keeps an empty link from ever reaching Uri.parse in onClick.
        if (TextUtils.isEmpty(mFacebookLink)) {
            ((Button) view.findViewById(R.id.facebook)).setVisibility(View.GONE);
        }

        mTwitterLink = App.getInstance(mContext).getTwitterLink();

        if (TextUtils.isEmpty(mTwitterLink)) {
            ((Button) view.findViewById(R.id.twitter)).setVisibility(View.GONE);
        }

        return view;
    }

    // ********* CUSTOM METHODS *********
    @Override
    protected int getLayoutViewId() {
        // The layout this screen returns must hold the three button ids bound in onCreateView.
        return R.layout.fragment_about;
    }
}
