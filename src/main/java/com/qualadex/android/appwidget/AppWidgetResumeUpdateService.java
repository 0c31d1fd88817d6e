/*
 * Queues and performs the resume widget's redraws on a background job. enqueueWork packs the
 * widget ids and an optional options bundle into an intent under one fixed job id. onHandleWork
 * then builds fresh RemoteViews for each id: it computes the size in cells from the minimum width
 * and height, picks a one-line or multi-line title and a horizontal or vertical progress holder,
 * and fills them from AppWidgetResumeHelper.getResumeData when an authenticated user exists.
 * Otherwise it shows a get-started empty state. Each widget gets a click intent that deep-links to
 * the resumed category, or to "upgrade" when the category is locked. A resize analytics event is
 * sent only for work that carried an options bundle.
 */
package com.qualadex.android.appwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.JobIntentService;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.UserHelper;
import com.qualadex.android.Utils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.UserAsset;

import java.util.HashMap;

public class AppWidgetResumeUpdateService extends JobIntentService {
    /**
     * JobIntentService needs a single job id per service class, and every enqueue here uses this
     * one.
     */
    private static final int JOB_ID = 1000;

    /**
     * Integer division turns a size into whole cells: 40 gives (40+30)/70 = 1, 110 gives 2, 250
     * gives 4, and anything below 40 gives 0.
     */
    private int calculateSize(int size) {
        Debug.v("minSize: %d", size);

        int numOfCells = (size + 30) / 70;

        Debug.v("numOfCells: %d", numOfCells);

        return numOfCells;
    }

    /**
     * The provider passes null options from onUpdate and the new options from
     * onAppWidgetOptionsChanged. That nullness later decides whether a resize event is tracked.
     * Null or empty ids make the queued work do nothing.
     */
    public static void enqueueWork(@NonNull Context context, int[] appWidgetIds, @Nullable Bundle newOptions) {
        Debug.v();

        Intent work = new Intent();
        work.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
        // The key must match the one read in onHandleWork to detect option-change work.
        work.putExtra("customExtras", newOptions);

        JobIntentService.enqueueWork(context, AppWidgetResumeUpdateService.class, JOB_ID, work);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Debug.v("Work completed");
    }

    /**
     * Runs on JobIntentService's worker thread, which satisfies the WorkerThread requirement of
     * getResumeData. Each widget id is handled on its own: build views, push them, then track
     * analytics.
     */
    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        Debug.v("intent: %s", intent);

        Context context = getApplicationContext();

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

        // If there are no instances, don't bother updating
        int[] appWidgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);

        // Null or empty ids end the job without updating anything.
        if (appWidgetIds != null && appWidgetIds.length > 0) {
            for (int appWidgetId : appWidgetIds) {
                // A new RemoteViews per widget keeps one widget's layout choices from leaking into
                // the next.
                RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.appwidget_resume);

                // Reset everything before layout
                views.setViewVisibility(R.id.category, View.GONE);
                views.setViewVisibility(R.id.empty_state, View.GONE);
                views.setViewVisibility(R.id.lock_icon, View.GONE);
                views.setViewVisibility(R.id.empty_state, View.GONE);
                // Clears the holders so that only the title and progress views added below remain
                // as their children.
                views.removeAllViews(R.id.progress_holder_vertical);
                views.removeAllViews(R.id.progress_holder_horizontal);
                views.setViewVisibility(R.id.progress_holder_vertical, View.GONE);
                views.setViewVisibility(R.id.progress_holder_horizontal, View.GONE);
                views.removeAllViews(R.id.title_holder);

                // Create an intent to call the app.
                Intent appWidgetClickIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                // The launch intent is used without a null check, so it assumes the app has a
                // launcher activity.
                appWidgetClickIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                appWidgetClickIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // Together with NEW_TASK, CLEAR_TASK replaces any existing task of the app, so a
                // click always starts the launcher activity fresh with the deep link.
                appWidgetClickIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                // A missing size key reads as 0, which calculateSize turns into 0 cells, giving
                // the one-line title and the short header.
                Bundle extras = appWidgetManager.getAppWidgetOptions(appWidgetId);

                int minWidth = extras.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
                int maxWidth = extras.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH);
                int minHeight = extras.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
                int maxHeight = extras.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);

                Debug.v("minWidth: %d, maxWidth: %d, minHeight: %d, maxHeight: %d", minWidth, maxWidth, minHeight, maxHeight);

                // Only the minimum dimensions decide the layout; the maximums are just logged.
                int widthInCells = calculateSize(minWidth);
                int heightInCells = calculateSize(minHeight);

                Debug.v("widthInCells: %d, heightInCells: %d", widthInCells, heightInCells);

                // The same map rides on the click intent and is sent with the resize event.
                HashMap<String, String> params = new HashMap<String, String>();
                params.put(context.getString(R.string.property_widget_type), context.getString(R.string.value_resume));
                params.put(context.getString(R.string.property_width_in_cells), String.valueOf(widthInCells));
                params.put(context.getString(R.string.property_height_in_cells), String.valueOf(heightInCells));

                appWidgetClickIntent.putExtra(AppWidgetResumeHelper.BUNDLE_EXTRAS_ANALYTICS_RESUME_APP_WIDGET_CLICK, params);

                // User check
                UserAsset activeUser = AssetHelper.loadUser(context, UserHelper.getActiveUser(context));

                // With no active user or no authentication token, the else branch shows the
                // get-started empty state.
                if (activeUser != null && activeUser.getAuthenticationToken() != null) {
                    AppWidgetResumeHelper.ResumeData resumeData = AppWidgetResumeHelper.getResumeData(context);

                    Debug.v("Category: %s",resumeData.categoryAsset);

                    if (resumeData.categoryAsset == null) {
                        views.setViewVisibility(R.id.empty_state, View.VISIBLE);
                        views.setTextViewText(R.id.header, getString(R.string.appwidget_header_get_started));
                    }
                    else {
                        views.setViewVisibility(R.id.category, View.VISIBLE);

                        // More than one cell of height picks the multi-line title and the vertical
                        // holder. For example, minHeight 110 gives 2 cells (multi-line), while 40
                        // gives 1 (one line).
                        RemoteViews titleRemoteViews = new RemoteViews(context.getPackageName(), heightInCells > 1 ? R.layout.appwidget_resume_title_multi_line : R.layout.appwidget_resume_title_one_line);
                        views.addView(R.id.title_holder, titleRemoteViews);
                        titleRemoteViews.setTextViewText(R.id.title, resumeData.title);

                        RemoteViews holderRemoteViews = new RemoteViews(context.getPackageName(), R.layout.appwidget_resume_progress_holder);

                        if (heightInCells > 1) {
                            views.addView(R.id.progress_holder_vertical, holderRemoteViews);
                            views.setViewVisibility(R.id.progress_holder_vertical, View.VISIBLE);
                        }
                        else {
                            views.addView(R.id.progress_holder_horizontal, holderRemoteViews);
                            views.setViewVisibility(R.id.progress_holder_horizontal, View.VISIBLE);
                        }

                        // More than three cells of width gets the long header: minWidth 250 gives
                        // 4 cells (long), while 180 gives 3 (short).
                        views.setTextViewText(R.id.header, getString(widthInCells > 3 ? R.string.appwidget_header_long : R.string.appwidget_header_short));

                        String navigationDestination = resumeData.categoryAsset.getNavigationDestination();
                        // Stays 0 for destinations other than the two handled below, and then no
                        // progress bar is configured.
                        int navigationDestinationResourceId = 0;

                        Debug.v("navigationDestination: %s", navigationDestination);

                        // Quiz categories show one bar of answered cards out of total, and the
                        // deep link targets the category itself.
                        if ("quiz_categories".equals(navigationDestination)) {
                            navigationDestinationResourceId = resumeData.categoryAsset.getId();

                            holderRemoteViews.setProgressBar(R.id.progress_bar, resumeData.total, resumeData.totalAnswered, false);
                            holderRemoteViews.setViewVisibility(R.id.progress_bar, View.VISIBLE);
                            holderRemoteViews.setViewVisibility(R.id.progress_bar_red, View.GONE);
                            holderRemoteViews.setViewVisibility(R.id.progress_bar_yellow, View.GONE);
                            holderRemoteViews.setViewVisibility(R.id.progress_bar_green, View.GONE);
                        }
                        else if ("flashcard_categories".equals(navigationDestination)) {
                            navigationDestinationResourceId = resumeData.categoryAsset.getCategoryTypeId();

                            // The bar values are cumulative. With total 10, red 2, yellow 3 and
                            // green 1, the bars read 2, 5 and 6 out of 10, so each colour's bar
                            // ends where the next colour's share begins.
                            holderRemoteViews.setProgressBar(R.id.progress_bar_red, resumeData.total, resumeData.red, false);
                            holderRemoteViews.setProgressBar(R.id.progress_bar_yellow, resumeData.total, resumeData.red + resumeData.yellow, false);
                            holderRemoteViews.setProgressBar(R.id.progress_bar_green, resumeData.total, resumeData.red + resumeData.yellow + resumeData.green, false);
                            holderRemoteViews.setViewVisibility(R.id.progress_bar, View.GONE);
                            holderRemoteViews.setViewVisibility(R.id.progress_bar_red, View.VISIBLE);
                            holderRemoteViews.setViewVisibility(R.id.progress_bar_yellow, View.VISIBLE);
                            holderRemoteViews.setViewVisibility(R.id.progress_bar_green, View.VISIBLE);
                        }

                        // The answered-of-total text is set for every destination, including ones
                        // that show no bar.
                        holderRemoteViews.setTextViewText(R.id.progress_text, getString(R.string.progress_number_x_x, resumeData.totalAnswered, resumeData.total));

                        views.setViewVisibility(R.id.lock_icon, resumeData.locked ? View.VISIBLE : View.GONE);

                        // Deep link the click to the resumed category.
                        NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
                        navigationItemAsset.setName(resumeData.categoryAsset.getName());
                        navigationItemAsset.setNavigationDestination(navigationDestination);
                        navigationItemAsset.setResourceId(navigationDestinationResourceId);
                        // The category itself rides in the deep link's extra bundle.
                        navigationItemAsset.getExtraBundle().putParcelable("key_extra_bundle_asset", resumeData.categoryAsset);

                        // This runs after the name and resource id are set, so a locked category
                        // still carries them but routes to "upgrade".
                        if (resumeData.locked) {
                            navigationItemAsset.setNavigationDestination("upgrade");
                        }

                        // Set as the intent's data. The pending intent below uses the widget id as
                        // its request code with FLAG_CANCEL_CURRENT, so each widget keeps its own
                        // current deep link.
                        appWidgetClickIntent.setData(Utils.createDeeplinkUri(navigationItemAsset));
                    }
                }
                else {
                    views.setViewVisibility(R.id.empty_state, View.VISIBLE);
                    views.setTextViewText(R.id.header, getString(R.string.appwidget_header_get_started));
                }

                // Open the app when the widget is clicked
                views.setOnClickPendingIntent(R.id.appwidget_resume, PendingIntent.getActivity(context, appWidgetId, appWidgetClickIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE));

                // Update the widget instance
                appWidgetManager.updateAppWidget(appWidgetId, views);

                // Only work queued from an options change carries this bundle, so plain updates
                // send no resize event. The event is tracked once per widget id, with that
                // widget's cell counts.
                if (intent.getBundleExtra("customExtras") != null) {
                    Analytics.getInstance().trackEvent(R.string.event_resized_widget_on_home_screen, params);
                }
            }
        }
    }
}
