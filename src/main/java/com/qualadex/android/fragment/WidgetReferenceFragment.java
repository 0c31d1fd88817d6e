/*
 * Shows a dashboard widget with the reference layout. Apart from its factory and view inflation it
 * adds no behaviour of its own and leaves loading and rendering to WidgetBaseFragment.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.NavigationItemAsset;

public class WidgetReferenceFragment extends WidgetBaseFragment {

    /**
     * Logs the widget's name and group, then stores both assets on the new instance through the
     * base-class argument helper, so it needs no custom constructor.
     */
    public static WidgetReferenceFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset, @NonNull DashboardWidgetAsset dashboardWidgetAsset) {
        Debug.v("dashboard widget: %s; navigation group id: %s", dashboardWidgetAsset.getName(), dashboardWidgetAsset.getNavigationGroupId());
        WidgetReferenceFragment fragment = new WidgetReferenceFragment();
        WidgetBaseFragment.setArguments(fragment, navigationItemAsset, dashboardWidgetAsset);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated without attaching it to the container, because the returned view
        // is added by the fragment framework. mView is assigned before setup runs with the fixed
        // type "reference".
        mView = inflater.inflate(R.layout.fragment_widget_reference, container, false);
        setup("reference");
        return mView;
    }
}
