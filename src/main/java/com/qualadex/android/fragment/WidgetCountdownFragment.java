/*
 * Shows a dashboard card with a countdown string produced by CountdownLoader, visible only when
 * that string is non-null. The loader is started in onCreate with the fragment's arguments, so its
 * result can arrive before or after the view exists. onCreateView inflates the card hidden and
 * makes a tap open the user account destination and log a widget-viewed event. onLoadFinished
 * writes the text and sets visibility.
 */
package com.qualadex.android.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.Loader;

import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.loader.CountdownLoader;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.HashMap;

public class WidgetCountdownFragment extends WidgetBaseFragment {

    /**
     * Id used to route this fragment's loader; other ids are passed to the base class.
     */
    private static final int LOADER_COUNTDOWN = 100;

    public static WidgetCountdownFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset, @NonNull DashboardWidgetAsset dashboardWidgetAsset) {
        Debug.v("dashboardWidgetAsset: %s", dashboardWidgetAsset);
        WidgetCountdownFragment widgetCountdownFragment = new WidgetCountdownFragment();
        setArguments(widgetCountdownFragment, navigationItemAsset, dashboardWidgetAsset);
        return widgetCountdownFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();
        // Started in onCreate, before any view exists, with the arguments bundle that newInstance
        // filled via setArguments.
        mLoaderManager.initLoader(LOADER_COUNTDOWN, getArguments(), this);
    }

    @NonNull
    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        Debug.v();
        switch (id) {
            case LOADER_COUNTDOWN:
                // The loader receives that arguments bundle unchanged.
                return new CountdownLoader(mContext, args);

            default:
                return super.onCreateLoader(id, args);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_widget_countdown, container, false);

        // Hidden until onLoadFinished delivers a non-null countdown.
        mView.setVisibility(View.GONE);

        mView.setOnClickListener(view -> {
            Debug.v();
            NavigationItemAsset destinationNavigationItemAsset = new NavigationItemAsset();
            destinationNavigationItemAsset.setNavigationDestination("user_account");

            // Navigation is triggered first; the analytics event follows in the same click.
            FragmentFactory.setFragment((Activity) mContext, destinationNavigationItemAsset);

            HashMap<String, String> eventProperties = new HashMap<>();

            eventProperties.put(mContext.getString(R.string.property_widget_id), String.valueOf(mDashboardWidgetAsset.getId()));
            eventProperties.put(mContext.getString(R.string.property_widget_type), mDashboardWidgetAsset.getWidgetType());
            eventProperties.put(mContext.getString(R.string.property_widget_title), mDashboardWidgetAsset.getName());

            Analytics analytics = Analytics.getInstance();

            analytics.trackEvent(R.string.event_viewed_widget, eventProperties);
        });

        setup(mDashboardWidgetAsset.getWidgetType());

        return mView;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        int loaderId = loader.getId();

        Debug.v(loaderId);

        switch (loaderId) {
            case LOADER_COUNTDOWN:
                // Because the loader starts in onCreate, a result can come before onCreateView; in
                // that case nothing is applied here.
                if (mView != null) {
                    String countdown = (String) data;

                    // A null countdown hides the card. The text view is still set, so it is
                    // cleared.
                    mView.setVisibility((countdown != null) ? View.VISIBLE : View.GONE);
                    ((TextView) mView.findViewById(R.id.test_date_info)).setText(countdown);
                }

                break;
            default:
                super.onLoadFinished(loader, data);
                break;
        }
    }
}
