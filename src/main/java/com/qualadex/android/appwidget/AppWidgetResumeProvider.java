package com.qualadex.android.appwidget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.analytics.Analytics;

import java.util.HashMap;

/**
 * Implementation of App Widget support.
 */
public class AppWidgetResumeProvider extends AppWidgetProvider {

    /**
     * Resizes go through the same job with the new options attached; the job uses them only to
     * trigger the resize analytics event.
     */
    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        Debug.v();
        AppWidgetResumeUpdateService.enqueueWork(context, new int[] {appWidgetId}, newOptions);
    }

    /**
     * Called once when the last instance is removed, so this event marks full removal, not each
     * instance.
     */
    @Override
    public void onDisabled(Context context) {
        // The last 'AppWidgetResumeProvider' instance has been evicted from the device (last appwidget has been removed from the home screen)
        Debug.v();

        HashMap<String, String> params = new HashMap<String, String>();
        params.put(context.getString(R.string.property_widget_type), context.getString(R.string.value_resume));

        Analytics.getInstance().trackEvent(R.string.event_removed_widget_from_home_screen, params);
    }

    /**
     * Called only for the first instance, so adding more instances sends no further events.
     */
    @Override
    public void onEnabled(Context context) {
        // An instance of the 'AppWidgetResumeProvider' appwidget has been created the first time ever. If a user adds multiple instances then this is only called for the first one
        Debug.v();

        HashMap<String, String> params = new HashMap<String, String>();
        params.put(context.getString(R.string.property_widget_type), context.getString(R.string.value_resume));

        Analytics.getInstance().trackEvent(R.string.event_added_widget_to_home_screen, params);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The super call dispatches to onUpdate, onEnabled and the other callbacks; the log line
        // after it is only for tracing.
        super.onReceive(context, intent);

        Debug.v("intent: %s", intent);
    }

    /**
     * Rendering is handed to a background job because it loads data from storage.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Debug.v();
        AppWidgetResumeUpdateService.enqueueWork(context, appWidgetIds, null);
    }
}
