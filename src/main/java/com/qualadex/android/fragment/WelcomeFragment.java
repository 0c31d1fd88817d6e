package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.NavigationItemAsset;

/**
 * First screen for signed-out users, offering log in or sign up and logging its views and taps to
 * analytics.
 */
public class WelcomeFragment extends BaseUserAccountFragment
{
    /**
     * Create a new instance of this fragment with the provided parameters.
     *
     * @return A new instance of fragment {@link WelcomeFragment}
     */
    public static WelcomeFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset)
    {
        Debug.v();

        // Instantiate the fragment
        WelcomeFragment fragment = new WelcomeFragment();

        // Setup the arguments
        Bundle args = new Bundle();
        args.putParcelable("key_navigation_item_asset",
                           navigationItemAsset);
        fragment.setArguments(args);

        // Return the fragment
        return fragment;
    }

    /**
     * Both buttons open a copy of this screen's navigation item with a different extra int, so the
     * original item stays unchanged.
     */
    @Override
    public void onClick(final View view)
    {
        Debug.v();

        // Act on a selected item
        switch (view.getId())
        {
            case R.id.log_in:
            {
                // Send an event
                Analytics.getInstance()
                         .trackEvent(R.string.event_tapped_i_have_account_from_welcome);

                // Open the login screen
                NavigationItemAsset navigationItemAsset = new NavigationItemAsset(mNavigationItemAsset);
                // Extra 100 selects the login screen; sign up uses 101.
                navigationItemAsset.setExtraInt(100);
                setFragment(navigationItemAsset);

                break;
            }
            case R.id.sign_up:
            {
                // Send an event
                Analytics.getInstance()
                         .trackEvent(R.string.event_tapped_sign_up_from_welcome);

                // Open the sign up screen
                NavigationItemAsset navigationItemAsset = new NavigationItemAsset(mNavigationItemAsset);
                navigationItemAsset.setExtraInt(101);
                setFragment(navigationItemAsset);

                break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Counted once per fragment creation, so recreation after a configuration change logs the
        // view again.
        Analytics.getInstance()
                 .trackEvent(R.string.event_viewed_welcome_screen);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup parent,
                             @Nullable Bundle savedInstanceState)
    {
        // Inflate the view
        mView = inflater.inflate(R.layout.fragment_welcome,
                                 parent,
                                 false);

        // Get the title
        String title = AssetHelper.loadProductVar(mContext,
                                                  getString(R.string.welcome_screen_prepare_text_line_1),
                                                  getString(R.string.improve_outcomes_through_lifelong_learning));

        // Get the subtitle
        String subTitle = AssetHelper.loadProductVar(mContext,
                                                     getString(R.string.welcome_screen_prepare_text_line_2),
                                                     null);
        // The second line is optional; with no product value only the first line shows.
        if (subTitle != null)
        {
            // Append the subtitle
            title += "\n" + subTitle;
        }

        // Set the title
        TextView titleTextView = mView.findViewById(R.id.title);
        titleTextView.setText(title);

        // Update the action button
        setupActionButton(R.id.sign_up);

        // Listen for events
        mView.findViewById(R.id.log_in)
             .setOnClickListener(this);

        // Hide tangram graphic, if product var says to
        if (AssetHelper.loadProductVar(mContext,
                                       getString(R.string.hide_tangram_graphic),
                                       false))
        {
            mView.findViewById(R.id.graphic_tangram)
                 .setVisibility(View.GONE);
        }

        // Return the view
        return mView;
    }
}
