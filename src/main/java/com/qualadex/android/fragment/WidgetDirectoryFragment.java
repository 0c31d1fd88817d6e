/*
 * Shows a directory-style widget. newInstance stores the navigation item and widget as arguments
 * through the base class. onCreateView inflates the directory layout, calls the base setup with
 * the fixed type "directory", and then adds a divider to mRecyclerView. The divider line
 * dereferences mRecyclerView, so that field must be non-null once setup returns.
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
import com.qualadex.android.ui.RecyclerViewListDivider;

public class WidgetDirectoryFragment extends WidgetBaseFragment {

    public static WidgetDirectoryFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset, @NonNull DashboardWidgetAsset dashboardWidgetAsset) {
        Debug.v("dashboard widget: %s; navigation group id: %s", dashboardWidgetAsset.getName(), dashboardWidgetAsset.getNavigationGroupId());

        WidgetDirectoryFragment fragment = new WidgetDirectoryFragment();

        setArguments(fragment, navigationItemAsset, dashboardWidgetAsset);

        return fragment;
    }

    /**
     * Android re-creates fragments through a public no-argument constructor, so this must stay.
     * State comes back only through the arguments bundle.
     */
    public WidgetDirectoryFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_widget_directory, container, false);

        setup("directory");

        mRecyclerView.addItemDecoration(new RecyclerViewListDivider(mContext));

        return mView;
    }
}
