/*
 * Builds the countdown text for a dashboard widget. Its config string is parsed for a user profile
 * config id, that config gives a profile column name, and the stored profile entry for that column
 * is read as a date. Only a date still in the future yields a string combining the widget name,
 * the formatted date, a day count and "day" or "days". Every missing or failing step along that
 * chain leaves the result null. The load is forced on each start, so the day count is recomputed
 * each time.
 */
package com.qualadex.android.loader;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetFactory;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.UserProfileConfigurationAsset;
import com.qualadex.android.model.UserProfileStateEntry;
import com.qualadex.android.model.WidgetCountdownConfig;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class CountdownLoader extends AsyncTaskLoader<String> {

    /**
     * Stays null without args or without the "args_dashboard_widget" entry, which makes the result
     * null.
     */
    private DashboardWidgetAsset mDashboardWidgetAsset;

    public CountdownLoader(@NonNull Context context, @Nullable Bundle args) {
        super(context);
        Debug.v("args: %s", args);
        if (args != null) {
            mDashboardWidgetAsset = args.getParcelable("args_dashboard_widget");
        }
    }

    @Override
    protected void onStartLoading() {
        super.onStartLoading();
        Debug.v();
        // No cached result is kept, so each start runs a fresh calculation.
        forceLoad();
    }

    @Override
    public String loadInBackground() {
        Debug.v();

        Context context = getContext();
        String string = null;

        if (mDashboardWidgetAsset != null && !TextUtils.isEmpty(mDashboardWidgetAsset.getConfig())) {
            // Zero means no profile config; it stays zero when parsing throws or returns null.
            int userProfileConfigId = 0;

            // Any exception while parsing is swallowed, so a malformed config behaves like one
            // without a profile config id.
            try {
                WidgetCountdownConfig widgetCountdownConfig = AssetFactory.createAssetFromResponse(WidgetCountdownConfig.class, mDashboardWidgetAsset.getConfig());
                userProfileConfigId = (widgetCountdownConfig != null) ? widgetCountdownConfig.user_profile_config : 0;
            } catch (Exception e) {
                //unparsable config, no user profile config
            }

            Debug.v("userProfileConfigId: %d", userProfileConfigId);
            // Only positive ids lead to a lookup.
            if (userProfileConfigId > 0) {
                UserProfileConfigurationAsset userProfileConfigurationAsset =
                        AssetHelper.loadUserProfileConfigurationAsset(context, userProfileConfigId);
                Debug.v("userProfileConfigurationAsset: %s", userProfileConfigurationAsset);

                if (userProfileConfigurationAsset != null) {
                    UserProfileStateEntry userProfileStateEntry =
                            AssetHelper.loadUserProfileStateEntry(context, userProfileConfigurationAsset.getUserProfileColumnName());
                    Debug.v("userProfileStateEntry: %s", userProfileStateEntry);

                    if (userProfileStateEntry != null) {
                        Date valueAsDate = userProfileStateEntry.getValueAsDate();
                        if (valueAsDate != null) {
                            Date nowDate = new Date();
                            nowDate.setTime(System.currentTimeMillis());

                            // A date equal to or before now gives no countdown and a null result.
                            boolean isTestDateUpcoming = nowDate.before(valueAsDate);
                            Debug.v("isTestDateUpcoming: %b", isTestDateUpcoming);

                            if (isTestDateUpcoming) {
                                // The field order is fixed as month/day/year; only the
                                // locale-dependent rendering comes from the default locale.
                                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
                                String dateString = simpleDateFormat.format(valueAsDate);

                                long diffMilliSeconds = valueAsDate.getTime() - nowDate.getTime();
                                // convert truncates toward zero before one is added, so the count
                                // is never below 1. Example: 36 hours ahead gives 1 + 1 = 2 days;
                                // 5 hours ahead gives 0 + 1 = 1 day.
                                long days = TimeUnit.DAYS.convert(diffMilliSeconds, TimeUnit.MILLISECONDS) + 1;

                                Debug.v("days: %s, dateString: %s", days, dateString);

                                // The plural word is chosen from the same count, so "1 day" but "2
                                // days".
                                string = context.getString(R.string.addon_widget_test_date,
                                        mDashboardWidgetAsset.getName(),
                                        dateString,
                                        days,
                                        context.getString((days == 1) ? R.string.day : R.string.days)
                                );
                            }
                        }
                    }
                }
            }
        }

        Debug.v("string: %s", string);

        return string;
    }
}
