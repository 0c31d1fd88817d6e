/*
 * Shows a list of navigation items in a RecyclerView that snaps to the start edge, plus a
 * performance button. When a load finishes, any "progress" item is taken out of the list and the
 * button is shown in its place. The resource ids of flashcard items are collected into a set. The
 * button opens the progress screen and passes that set along, so the ids it sends are whatever the
 * loads so far have gathered.
 */
package com.qualadex.android.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.Loader;

import com.github.rubensousa.gravitysnaphelper.GravitySnapHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.loader.WidgetLoader;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.HashSet;

public class WidgetTestPrepFragment extends WidgetBaseFragment {

    private Button mPerformanceButton;
    /**
     * Flashcard resource ids from every finished load. The HashSet drops duplicates and, being
     * Serializable, can go into the bundle as is.
     */
    private final HashSet<Integer> mWidgetCategoryTypeIds = new HashSet<>();

    public static WidgetTestPrepFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset, @NonNull DashboardWidgetAsset dashboardWidgetAsset) {
        Debug.v("dashboard widget: %s; navigation group id: %s", dashboardWidgetAsset.getName(), dashboardWidgetAsset.getNavigationGroupId());
        WidgetTestPrepFragment fragment = new WidgetTestPrepFragment();
        WidgetBaseFragment.setArguments(fragment, navigationItemAsset, dashboardWidgetAsset);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_widget_test_prep, container, false);
        setup("test_prep");

        // The snap helper is attached after setup so it acts on the inherited mRecyclerView.
        GravitySnapHelper snapHelper = new GravitySnapHelper(Gravity.START);
        snapHelper.attachToRecyclerView(mRecyclerView);

        mPerformanceButton = (Button) mView.findViewById(R.id.button);
        mPerformanceButton.setOnClickListener(v -> {
            NavigationItemAsset item = new NavigationItemAsset();
            item.setNavigationDestination("progress");
            // The set object itself is placed in the extras when the button is tapped, so the ids
            // it holds at that moment are sent.
            item.getExtraBundle().putSerializable("key_category_type_ids", mWidgetCategoryTypeIds);
            FragmentFactory.setFragment((Activity) mContext, item);
        });

        return mView;
    }

    @Override
    public void onLoadFinished(@NonNull Loader loader, Object data) {
        // A null result is ignored and the list is left as it was.
        if (data != null) {
            WidgetLoader.Data widgetData = (WidgetLoader.Data) data;
            Debug.v("navigation items: %s", widgetData.navigationItemAssets);
            NavigationItemAsset hiddenNavigationItem = null;
            for (NavigationItemAsset navigationItem : widgetData.navigationItemAssets) {
                final String destination = navigationItem.getNavigationDestination();
                if ("progress".equals(destination)) {
                    // The button is made visible only when a "progress" item exists; otherwise it
                    // keeps its layout visibility.
                    mPerformanceButton.setVisibility(View.VISIBLE);
                    // If several "progress" items appear, only the last one found is removed
                    // below.
                    hiddenNavigationItem = navigationItem;
                } else if (NavigationDestination.isFlashcard(destination)) {
                    mWidgetCategoryTypeIds.add(navigationItem.getResourceId());
                }
            }
            // The progress item is dropped before the base class renders the list, so it shows
            // only as the button.
            widgetData.navigationItemAssets.remove(hiddenNavigationItem);
            super.onLoadFinished(loader, widgetData);
        }
    }
}
