/*
 * Shows one checklist's progress on the dashboard as a title, a "completed of total" line and a
 * percentage bar. onCreateView inflates the card and parses the widget's config. onActivityCreated
 * then starts the checklist loader, which is built with the config's checklist id priority.
 * onLoadFinished stores the loaded ChecklistAsset, and updateView draws it or hides the card when
 * nothing was loaded. Tapping the card opens that checklist and sends a widget-viewed event and a
 * checklist-accessed event.
 */
package com.qualadex.android.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.Loader;

import com.qualadex.android.AssetFactory;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.loader.ChecklistLoader;
import com.qualadex.android.model.ChecklistAsset;
import com.qualadex.android.model.ChecklistItemAsset;
import com.qualadex.android.model.ChecklistState;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.WidgetChecklistConfig;

import java.util.ArrayList;
import java.util.HashMap;

public class WidgetChecklistFragment extends WidgetBaseFragment {

    private TextView mTitle;

    private TextView mProgressText;

    private ProgressBar mProgressBar;

    /**
     * The most recent loader result; it drives updateView and is handed to the checklist
     * destination on click.
     */
    private ChecklistAsset mChecklistAsset;

    /**
     * Stays null if parsing in onCreateView throws, in which case the loader receives a null
     * priority.
     */
    private WidgetChecklistConfig mWidgetChecklistConfig;

    public static WidgetChecklistFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset, @NonNull DashboardWidgetAsset dashboardWidgetAsset) {
        WidgetChecklistFragment widgetChecklistFragment = new WidgetChecklistFragment();

        setArguments(widgetChecklistFragment, navigationItemAsset, dashboardWidgetAsset);

        return widgetChecklistFragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Because this runs after onCreateView, mWidgetChecklistConfig is already parsed when the
        // loader is built.
        mLoaderManager.initLoader(LOADER_WIDGET_ID, null, this);
    }

    @Override
    public void onClick(View view) {
        NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
        navigationItemAsset.setNavigationDestination("internal_checklist");
        navigationItemAsset.getExtraBundle().putParcelable("checklist_asset", mChecklistAsset);

        // Navigation happens first; both analytics events are sent afterwards in the same click.
        FragmentFactory.setFragment((Activity) mContext, navigationItemAsset);

        // Send widget viewed event.
        HashMap<String, String> eventProperties = new HashMap<>();

        // These widget properties describe the tapped dashboard widget: its id, widget type and
        // name.
        eventProperties.put(mContext.getString(R.string.property_widget_id), String.valueOf(mDashboardWidgetAsset.getId()));
        eventProperties.put(mContext.getString(R.string.property_widget_type), mDashboardWidgetAsset.getWidgetType());
        eventProperties.put(mContext.getString(R.string.property_widget_title), mDashboardWidgetAsset.getName());

        Analytics analytics = Analytics.getInstance();

        analytics.trackEvent(R.string.event_viewed_widget, eventProperties);

        // Send checklist accessed event.
        HashMap<String, String> checklistProperties = new HashMap<>();

        // The source id here is the navigation item's resource id, not the widget id used in the
        // previous event.
        checklistProperties.put(getString(R.string.property_source_id), String.valueOf(mNavigationItemAsset.getResourceId()));
        checklistProperties.put(getString(R.string.property_source_type), getString(R.string.value_dashboard));

        analytics.trackEvent(R.string.event_accessed_checklist, checklistProperties);
    }

    @NonNull
    @Override
    public Loader<?> onCreateLoader(int id, Bundle args) {
        // Uses the checklist_id_priority array from the config, or null when no config was parsed.
        int[] priority = (mWidgetChecklistConfig != null) ? mWidgetChecklistConfig.checklist_id_priority : null;

        // Only LOADER_WIDGET_ID builds a ChecklistLoader; any other id is passed to the base
        // class.
        return (id == LOADER_WIDGET_ID) ? new ChecklistLoader(mContext, false, priority) : super.onCreateLoader(id, args);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_widget_checklist, container, false);

        mTitle = mView.findViewById(R.id.title);
        mProgressText = mView.findViewById(R.id.progress_text);
        mProgressBar = mView.findViewById(R.id.progress_bar);

        // The whole card is the click target, which is handled by onClick.
        mView.setOnClickListener(this);

        try {
            // Any exception is logged and swallowed, leaving the config null rather than failing
            // view creation.
            mWidgetChecklistConfig = AssetFactory.createAssetFromResponse(WidgetChecklistConfig.class, mDashboardWidgetAsset.getConfig());
        } catch (Exception e) {
            Debug.w("Error deserializing Checklist widget config");
        }

        return mView;
    }

    @Override
    public void onLoadFinished(@NonNull Loader loader, Object data) {
        int loaderId = loader.getId();

        if (loaderId == LOADER_WIDGET_ID) {
            // A null result leaves mChecklistAsset null, so updateView hides the card.
            mChecklistAsset = (ChecklistAsset) data;

            updateView(loaderId);
        }
    }

    @Override
    public void updateView(int loaderId) {
        if (mChecklistAsset != null) {
            ChecklistState checklistState = mChecklistAsset.getChecklistState();
            ArrayList<ChecklistItemAsset> checklistItemAssets = mChecklistAsset.getChecklistItems();

            mView.setVisibility(View.VISIBLE);

            // Each list entry counts once, so an id listed twice counts twice toward both totals.
            final int totalCount = checklistItemAssets.size();
            int completedCount = 0;

            // Count progress.
            for (ChecklistItemAsset checklistItemAsset : checklistItemAssets) {
                // An item counts as done when its id appears in the state's completed ids.
                if (checklistState.getCompletedChecklistItemIds().contains(checklistItemAsset.getId())) {
                    completedCount++;
                }
            }

            mTitle.setText(mChecklistAsset.getDisplayName());
            mProgressText.setText(mContext.getString(R.string.progress_number_x_x, completedCount, totalCount));

            // Calculate percentage.
            int percentage = Math.round(100f * completedCount / totalCount);

            // The percentage is 100 × completed / total, rounded. For example, 3 of 8 gives 37.5,
            // which rounds to 38. With no items, 0f/0 is NaN, Math.round returns 0, and the bar
            // shows 0.
            mProgressBar.setProgress(percentage);
            // The accessibility description is the bare number, such as "38".
            mProgressBar.setContentDescription(String.valueOf(percentage));
        } else {
            // No checklist loaded means the card is hidden.
            mView.setVisibility(View.GONE);
        }
    }
}
