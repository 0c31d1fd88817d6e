/*
 * Stores the user's daily study goal and reacts to it. The goal is kept as a user profile state
 * entry under the key "study_goal". setUserStudyGoal saves the goal, uploads profile states, marks
 * a checklist action and tracks an analytics event. checkStudyGoalCompletedForToday compares
 * today's answered-question count with the stored goal and shows a congratulation dialog.
 */
package com.qualadex.android;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.dialog.CustomDialogFragment;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.QuestionsAnsweredCountState;
import com.qualadex.android.model.UserProfileConfigurationAsset;
import com.qualadex.android.model.UserProfileStateEntry;
import com.qualadex.android.sync.SyncUtils;

import java.util.Calendar;
import java.util.HashMap;

public class StudyGoalHelper {

    public static final String USER_PROFILE_CONFIG_STUDY_GOAL = "study_goal";

    public static void checkStudyGoalCompletedForToday(@NonNull Context context) {
        int userStudyGoal = StudyGoalHelper.getUserStudyGoal(context);

        QuestionsAnsweredCountState questionsAnsweredCountState = AssetHelper.loadQuestionsAnsweredCountForDate(context.getContentResolver(), Calendar.getInstance(), null);
        // Equality means the dialog fires only when the count equals the goal exactly. With a goal
        // of 20 it appears at 20 answers but not at 21.
        if (questionsAnsweredCountState != null && questionsAnsweredCountState.getCount() == userStudyGoal) {
            // Show a dialog that lets the user know they've completed their daily goal!
            new CustomDialogFragment.Builder(context)
                    .setIcon(R.drawable.ic_boom)
                    .setIconSize(R.dimen.dialog_icon_size_large)
                    .setTitle(R.string.boom)
                    .setTitleSize(R.dimen.dialog_title_size_large)
                    .setSubTitle(R.string.daily_goal_achieved)
                    .setPositiveButton(R.string.keep_going, (dialog, which) -> {
                        dialog.dismiss();
                    })
                    .setNeutralButton(R.string.view_performance, (dialog, which) -> {
                        // The neutral button needs an Activity to switch fragments, so nothing
                        // happens if the context does not lead to one.
                        Activity activity = Utils.getActivity(context);
                        if (activity != null) {
                            // A throwaway navigation item with destination "progress" is enough
                            // for FragmentFactory to open the performance screen.
                            NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
                            navigationItemAsset.setNavigationDestination("progress");
                            FragmentFactory.setFragment(activity, navigationItemAsset);
                        }
                    })
                    .setCancelable(true)
                    .create()
                    .show();

            HashMap<String, String> properties = new HashMap<>();
            properties.put(context.getString(R.string.property_daily_goal), String.valueOf(userStudyGoal));
            Analytics.getInstance().trackEvent(R.string.event_completed_goal, properties);
        }
    }

    public static UserProfileConfigurationAsset getStudyGoalConfig(@NonNull Context context) {
        return AssetHelper.loadUserProfileConfigurationAsset(context, USER_PROFILE_CONFIG_STUDY_GOAL);
    }

    /**
     * Returns 0 when the user has never set a goal.
     */
    public static int getUserStudyGoal(@NonNull Context context) {
        UserProfileStateEntry entry = AssetHelper.loadUserProfileStateEntry(context, USER_PROFILE_CONFIG_STUDY_GOAL);

        if (entry != null) {
            return entry.getValueAsInt();
        }

        return 0;
    }

    public static void setUserStudyGoal(@NonNull Context context, int newStudyGoal, @Nullable String sourceDestination) {

        // Save the study goal the user has selected as a UserProfileStateEntry.
        UserProfileStateEntry entry = new UserProfileStateEntry();
        entry.setKey(USER_PROFILE_CONFIG_STUDY_GOAL);
        entry.setValue(String.valueOf(newStudyGoal));
        // The entry is saved before the upload is requested.
        AssetHelper.saveState(context, entry);

        // Sync the new value back to the server.
        SyncUtils.uploadUserProfileStates(context);

        // Set the Study Goal action as completed.
        ChecklistHelper.completedChecklistAction(context, "Set Study Goal");

        // Fire off the analytics event for the changed study goal.
        HashMap<String, String> properties = new HashMap<>();
        properties.put(context.getString(R.string.property_destination), sourceDestination);
        Analytics.getInstance().trackEvent(R.string.event_set_daily_goal, properties);
    }
}
