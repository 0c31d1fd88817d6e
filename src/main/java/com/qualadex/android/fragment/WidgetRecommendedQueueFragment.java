/*
 * Shows a recommended-queue widget as a horizontally snapping list. The loader is built from the
 * widget's question id and the base class's includeNavItemCounts(). onCreateView puts the active
 * user's first name into the widget title before setup runs. After each load the whole widget is
 * hidden when no navigation items were returned.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.Loader;

import com.github.rubensousa.gravitysnaphelper.GravitySnapHelper;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.UserHelper;
import com.qualadex.android.loader.WidgetLoader;
import com.qualadex.android.loader.WidgetRecommendedQueueLoader;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.UserAsset;

import java.util.regex.Matcher;

public class WidgetRecommendedQueueFragment extends WidgetBaseFragment {

    public static WidgetRecommendedQueueFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset,
                                                             @NonNull DashboardWidgetAsset dashboardWidgetAsset) {
        Debug.v("dashboard widget: %s; navigation group id: %s", dashboardWidgetAsset.getName(), dashboardWidgetAsset.getNavigationGroupId());

        WidgetRecommendedQueueFragment fragment = new WidgetRecommendedQueueFragment();

        setArguments(fragment, navigationItemAsset, dashboardWidgetAsset);

        return fragment;
    }

    @NonNull
    @Override
    public Loader<?> onCreateLoader(int id, Bundle args) {
        // The loader id and args are ignored, so every id creates this same loader type.
        return new WidgetRecommendedQueueLoader(mContext, mDashboardWidgetAsset.getQuestionId(), includeNavItemCounts());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_widget_recommend_queue, container, false);

        // The user asset is null or has an empty first name when no active user data is found. The
        // title is then left unchanged.
        UserAsset userAsset = AssetHelper.loadUser(mContext, UserHelper.getActiveUser(mContext));

        if (userAsset != null && !TextUtils.isEmpty(userAsset.getFirstName())) {
            // Replaces only the first case-insensitive "You" in the name; the regex also matches
            // "you" inside longer words. The name is quoted, so a "$" or "\" in it stays literal
            // text. The name is changed on the shared asset before setup reads it.
            mDashboardWidgetAsset.setName(mDashboardWidgetAsset.getName()
                    .replaceFirst("(?i)You", Matcher.quoteReplacement(userAsset.getFirstName())));
        }

        // Runs after the title change, so setup sees the personalised name.
        setup("recommended_queue");

        GravitySnapHelper snapHelper = new GravitySnapHelper(Gravity.START);
        snapHelper.attachToRecyclerView(mRecyclerView);

        return mView;
    }

    @Override
    public void onLoadFinished(@NonNull Loader loader, Object data) {
        // Super runs first, so the base class handles the result before visibility is decided.
        super.onLoadFinished(loader, data);

        if (data != null) {
            WidgetLoader.Data widgetData = (WidgetLoader.Data) data;

            // Example: an empty item list hides the widget, and any item shows it. Null data
            // leaves the visibility as it was.
            mView.setVisibility(widgetData.navigationItemAssets.size() == 0 ? View.GONE : View.VISIBLE);
        }
    }
}
