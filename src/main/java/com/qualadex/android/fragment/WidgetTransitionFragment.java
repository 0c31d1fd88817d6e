/*
 * Shows a dashboard banner with an optional HTML-formatted title, text and call to action, and
 * starts a questionnaire transition when the action view is tapped. newInstance stores the Banner
 * in the arguments and onCreate reads it back. onCreateView fills each non-empty text view and
 * makes it visible. onClick handles the action view and records an analytics event when the
 * transition returns a navigation item.
 */
package com.qualadex.android.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.TransitionHelper;
import com.qualadex.android.Utils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.transitions.Banner;

import java.util.HashMap;

public class WidgetTransitionFragment extends BaseFragment {

    /**
     * Key under which newInstance stores the Banner and onCreate reads it back.
     */
    public static final String ARGS_BANNER = "args_banner";

    /**
     * onCreateView and onClick read its fields without a null check, so the fragment must be
     * created through newInstance.
     */
    private Banner mBanner;

    /**
     * Creates a new {@link WidgetTransitionFragment} instance with the provided {@link Banner}.
     */
    public static WidgetTransitionFragment newInstance(@NonNull Banner banner) {
        Debug.v();

        WidgetTransitionFragment transitionFragment = new WidgetTransitionFragment();

        // Setup arguments bundle for the fragment
        Bundle arguments = new Bundle();
        arguments.putParcelable(ARGS_BANNER, banner);
        transitionFragment.setArguments(arguments);

        return transitionFragment;
    }

    @Override
    public void updateView(final int pUpdateType) {
        Debug.v();
    }

    @Override
    public void onClick(View v) {
        Debug.v();

        // onCreateView registers this listener only on the action view.
        if (v.getId() == R.id.action_view) {
            // Start the transition
            NavigationItemAsset navigationItemAsset = TransitionHelper.getInstance(mContext).startQuestionnaire((Activity)mContext);

            // Track this event
            if (navigationItemAsset != null) {
                // Tracked only when startQuestionnaire returns a navigation item. The properties
                // are the item's deeplink and the raw title and text joined by a newline, e.g.
                // "Hi" and "Go" become "Hi\nGo".
                HashMap eventProps = new HashMap<>();
                eventProps.put(getString(R.string.property_link_destination), Utils.createDeeplinkUri(navigationItemAsset).toString());
                eventProps.put(getString(R.string.property_text), mBanner.title + "\n" + mBanner.text);

                Analytics.getInstance().trackEvent(R.string.event_selected_banner, eventProps);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();

        if (getArguments() != null) {
            mBanner = getArguments().getParcelable(ARGS_BANNER);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_widget_transition, container, false);

        TextView title = mView.findViewById(R.id.title);
        // Each of the three views is made visible only when its string is non-empty; its text is
        // parsed as HTML before display.
        if (!TextUtils.isEmpty(mBanner.title)) {
            title.setText(Html.fromHtml(mBanner.title, Html.FROM_HTML_MODE_LEGACY));
            title.setVisibility(View.VISIBLE);
        }

        TextView text = mView.findViewById(R.id.text);
        if (!TextUtils.isEmpty(mBanner.text)) {
            text.setText(Html.fromHtml(mBanner.text, Html.FROM_HTML_MODE_LEGACY));
            text.setVisibility(View.VISIBLE);
        }

        TextView cta = mView.findViewById(R.id.cta);
        if (!TextUtils.isEmpty(mBanner.cta)) {
            cta.setText(Html.fromHtml(mBanner.cta, Html.FROM_HTML_MODE_LEGACY));
            cta.setVisibility(View.VISIBLE);
        }

        // Setup event listener for the action button
        mView.findViewById(R.id.action_view).setOnClickListener(this);

        return mView;
    }
}
