/*
 * Shows a media library widget as a horizontally snapping list plus a status line. onCreateView
 * runs the base setup with the type "media_library" and attaches a start-gravity snap helper to
 * mRecyclerView. onLoadFinished first lets the base class handle the loaded data. It then sums
 * purchased and total asset counts across every loaded navigation item to fill or hide the status
 * text.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.Loader;

import com.github.rubensousa.gravitysnaphelper.GravitySnapHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.loader.WidgetLoader;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.NavigationItemAsset;

public class WidgetLibraryFragment extends WidgetBaseFragment {

    /**
     * Found in onCreateView. It is written only in onLoadFinished, which assumes the view already
     * exists.
     */
    private TextView mStatus;

    public static WidgetLibraryFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset, @NonNull DashboardWidgetAsset dashboardWidgetAsset) {
        Debug.v("dashboard widget: %s; navigation group id: %s", dashboardWidgetAsset.getName(), dashboardWidgetAsset.getNavigationGroupId());

        WidgetLibraryFragment fragment = new WidgetLibraryFragment();

        setArguments(fragment, navigationItemAsset, dashboardWidgetAsset);

        return fragment;
    }

    /**
     * Required public no-argument constructor for fragment re-creation.
     */
    public WidgetLibraryFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_widget_library, container, false);

        setup("media_library");

        mStatus = (TextView) mView.findViewById(R.id.status);

        GravitySnapHelper snapHelper = new GravitySnapHelper(Gravity.START);
        snapHelper.attachToRecyclerView(mRecyclerView);

        return mView;
    }

    @Override
    public void onLoadFinished(@NonNull Loader loader, Object data) {
        // Calling super first lets the base class handle the loaded data before the status is
        // computed from the same result.
        super.onLoadFinished(loader, data);

        if (data != null) {
            WidgetLoader.Data widgetData = (WidgetLoader.Data) data;

            // Example: two items counting 1 of 3 and 2 of 5 purchased give 3 and 8, which are
            // passed to getStatusText with the singular and plural item labels.
            int purchasedAssetsCount = 0;
            int totalAssetsCount = 0;

            for (NavigationItemAsset navigationItemAsset : widgetData.navigationItemAssets) {
                purchasedAssetsCount += navigationItemAsset.getPurchasedAssetsCount();
                totalAssetsCount += navigationItemAsset.getTotalAssetsCount();
            }

            // A zero total hides the status. Null data skips this block and leaves the status as
            // it was.
            if (totalAssetsCount == 0) {
                mStatus.setVisibility(View.GONE);
            } else {
                mStatus.setVisibility(View.VISIBLE);
                mStatus.setText(Utils.getStatusText(mContext, mContext.getString(R.string.item), mContext.getString(R.string.items), purchasedAssetsCount, totalAssetsCount));
            }
        }
    }
}
