/*
 * Base for dashboard widget fragments. setArguments stores the navigation item and the widget
 * asset, onCreate reads the widget back, and onActivityCreated starts the loader with
 * LOADER_WIDGET_ID. onCreateLoader builds a WidgetLoader for the widget's navigation group, and
 * onLoadFinished hands the loaded navigation items to the adapter that setup created. Subclasses
 * must call setup once mView exists, because results that arrive while there is no adapter are
 * dropped. includeNavItemCounts lets a subclass change the flag passed to the loader.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.adapter.WidgetAdapter;
import com.qualadex.android.loader.WidgetLoader;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

/**
 * Base fragment for Dashboard Widgets.
 */
public abstract class WidgetBaseFragment extends BaseFragment
{
    /**
     * Argument key under which setArguments stores the widget and onCreate reads it back.
     */
    public static final String ARGS_DASHBOARD_WIDGET = "args_dashboard_widget";

    /**
     * Loader id used by this class and its subclasses; onCreateLoader passes any other id to the
     * base class.
     */
    public static final int LOADER_WIDGET_ID = 505;

    /**
     * Widget being shown, read from the arguments in onCreate; the loader needs its navigation
     * group id and setup needs its id, name and icon url.
     */
    DashboardWidgetAsset mDashboardWidgetAsset;

    RecyclerView mRecyclerView;
    /**
     * Created by setup only when the layout has a recycler_view, and stays null otherwise, in
     * which case onLoadFinished ignores results.
     */
    private WidgetAdapter mWidgetAdapter;

    /**
     * Static helper for subclass factory methods; it fills the arguments bundle that onCreate
     * later reads.
     */
    static void setArguments(@NonNull WidgetBaseFragment fragment,
                             @NonNull NavigationItemAsset navigationItemAsset,
                             @NonNull DashboardWidgetAsset dashboardWidgetAsset)
    {
        Bundle args = new Bundle();
        args.putParcelable("key_navigation_item_asset",
                           navigationItemAsset);
        args.putParcelable(ARGS_DASHBOARD_WIDGET,
                           dashboardWidgetAsset);
        fragment.setArguments(args);
    }

    @Override
    public void updateView(int phase)
    {
    }

    @Override
    public void onClick(View view)
    {

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        // The loader starts here, after the activity exists; initLoader reuses an existing loader
        // with the same id, such as one kept across a configuration change.
        super.onActivityCreated(savedInstanceState);

        // Load the widget loader
        mLoaderManager.initLoader(LOADER_WIDGET_ID,
                                  null,
                                  this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Get the arguments
        Bundle args = getArguments();
        if (args != null)
        {
            // Get the dashboard widget asset
            mDashboardWidgetAsset = args.getParcelable(ARGS_DASHBOARD_WIDGET);
        }
    }

    @Override
    @NonNull
    public Loader<?> onCreateLoader(int id,
                                    Bundle args)
    {
        // The widget loader asks for the widget's navigation group and passes
        // includeNavItemCounts, so an override changes what every load requests.
        Loader<?> loader;

        // Check for specific loaders
        if (id == LOADER_WIDGET_ID)
        {
            // Create a widget loader
            loader = new WidgetLoader(mContext,
                                      mDashboardWidgetAsset.getNavigationGroupId(),
                                      includeNavItemCounts());
        }
        else
        {
            // Pass control to the base class
            loader = super.onCreateLoader(id,
                                          args);
        }

        // Return the loader
        return loader;
    }

    @Override
    public void onLoadFinished(@NonNull Loader loader,
                               Object data)
    {
        if (loader.getId() == LOADER_WIDGET_ID)
        {
            Debug.v("navigation items: %s",
                    data);
            // Null data, or data arriving before setup has made the adapter, is skipped; when
            // refreshViews is false the adapter also keeps its current items.
            if (mWidgetAdapter != null && data != null)
            {
                WidgetLoader.Data widgetData = (WidgetLoader.Data) data;
                if (widgetData.refreshViews)
                {
                    mWidgetAdapter.setNavigationItemAssets(widgetData.navigationItemAssets);
                }
            }
        }
    }

    void setup(String widgetType)
    {
        Debug.v("widgetType: %s",
                widgetType);

        // Content description is the widget id with its name in parentheses, so id 7 and name
        // "News" give "7(News)" and an empty name gives "7()".
        String contentDescription = mDashboardWidgetAsset.getId() + "(" + (TextUtils.isEmpty(mDashboardWidgetAsset.getName()) ? "" : mDashboardWidgetAsset.getName()) + ")";
        mView.setContentDescription(contentDescription);

        final ImageView icon = mView.findViewById(R.id.icon);
        if (icon != null)
        {
            // The icon starts hidden and is shown only from Picasso's success callback, so a
            // missing url or a failed load leaves it hidden.
            icon.setVisibility(View.GONE);
            String iconAttachmentUrl = mDashboardWidgetAsset.getIconAttachmentUrl();
            if (!TextUtils.isEmpty(iconAttachmentUrl))
            {
                Picasso.get()
                       .load(iconAttachmentUrl)
                       .into(icon,
                             new Callback()
                             {
                                 @Override
                                 public void onSuccess()
                                 {
                                     icon.setVisibility(View.VISIBLE);
                                 }

                                 @Override
                                 public void onError(Exception e)
                                 {
                                 }
                             });
            }
        }

        TextView title = mView.findViewById(R.id.title);
        if (title != null)
        {
            title.setText(mDashboardWidgetAsset.getName());
            // Hidden only when both the name and the icon url are empty; a widget with only an
            // icon still keeps the title view visible.
            title.setVisibility(TextUtils.isEmpty(mDashboardWidgetAsset.getName()) &&
                                TextUtils.isEmpty(mDashboardWidgetAsset.getIconAttachmentUrl()) ? View.GONE : View.VISIBLE);
        }

        mRecyclerView = mView.findViewById(R.id.recycler_view);
        if (mRecyclerView != null)
        {
            mWidgetAdapter = new WidgetAdapter(mContext,
                                               widgetType);
            mRecyclerView.setHasFixedSize(true);
            mRecyclerView.setAdapter(mWidgetAdapter);
        }
    }
    
    /**
     * Default for the loader's flag; WidgetCarouselFragment overrides it to return false.
     */
    boolean includeNavItemCounts()
    {
        return true;
    }
}
