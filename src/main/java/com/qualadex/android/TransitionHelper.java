package com.qualadex.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PersistableBundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.preference.PreferenceManager;

import com.google.gson.Gson;
import com.qualadex.android.activity.SplashActivity;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.model.UserProfileStateEntry;
import com.qualadex.android.model.transitions.Banner;
import com.qualadex.android.model.transitions.Message;
import com.qualadex.android.model.transitions.Transition;
import com.qualadex.android.model.transitions.TransitionMessageConfig;
import com.qualadex.android.provider.DatabaseContract;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

/**
 * Helper class used to manage the transition messages.
 *
 */
@SuppressLint("ApplySharedPref")
public class TransitionHelper {

    // Used for substitution when send push notification
    public static final String SUBSTITUTE_FIRST_NAME = "first_name";

    // Hours added to the start time of a message to schedule its push notification
    private static final int NOTIFICATION_1_HOUR = 17;
    private static final int NOTIFICATION_2_HOUR = 9;
    private static final int NOTIFICATION_3_HOUR = 17;

    // Private keys used for JobScheduler
    private static final String KEY_PARAMS_JOB_ID = "key_job_id";
    private static final String KEY_PARAMS_USER_ID = "key_user_id";
    private static final String KEY_PARAMS_EVENT_TIME = "key_event_time";
    private static final String KEY_PARAMS_PUSH_NOTIFICATION_TITLE = "key_event_push_notification_title";
    private static final String KEY_PARAMS_PUSH_NOTIFICATION_TEXT = "key_event_push_notification_text";

    // Private key used to process with broadcast receiver the push notification
    private static final String KEY_INTENT_EXTRA_PREFS_KEY = "key";
    private static final String KEY_INTENT_EXTRA_EVENT_TIME = "event";
    private static final String KEY_INTENT_EXTRA_OPEN = "open";

    // Public name of the push notification action needed for the receiver
    public static final String PUSH_NOTIFICATION_TRANSITION_ACTION = "com.qualadex.nursing.transition_push_notification";

    // The static instance of the Helper
    private static TransitionHelper sInstance;

    // Context needed to work
    private final Context mContext;

    // The asset determining all possible transition
    private TransitionMessageConfig mTransitionMessageConfig;

    // The current loaded user
    private UserAsset mUserAsset;

    public @interface JobType {
        int timeInAppNotification_1_start = 1;
        int timeInAppNotification_1_end = 2;
        int timeInAppNotification_2_start = 3;
        int timeInAppNotification_2_end = 4;
        int timeInAppNotification_3_start = 5;
        int timeInAppNotification_3_end = 6;
        int timePushNotification_1 = 54001;
        int timePushNotification_2 = 54002;
        int timePushNotification_3 = 54003;
    }

    /**
     * Keys used by the Helper in the shared preferences.
     */
    static class SharedPrefs {

        /**
         * Boolean
         * Used to define if in app notification is displayed
         */
        static final String KEY_NOTIFICATION_1 = "transitions_key_notification_1";
        static final String KEY_NOTIFICATION_2 = "transitions_key_notification_2";
        static final String KEY_NOTIFICATION_3 = "transitions_key_notification_3";
        static final String KEY_NOTIFICATION_4 = "transitions_key_notification_4";

        /**
         * Long
         * Used to save a timestamp due to the display of one notification. (One key per notification)
         */
        static final String KEY_NOTIFICATION_DISPLAYED_1_USER_ID_X = "transitions_key_notification_1_user_%1$s";
        static final String KEY_NOTIFICATION_DISPLAYED_2_USER_ID_X = "transitions_key_notification_2_user_%1$s";
        static final String KEY_NOTIFICATION_DISPLAYED_3_USER_ID_X = "transitions_key_notification_3_user_%1$s";
        static final String KEY_NOTIFICATION_DISPLAYED_4_USER_ID_X = "transitions_key_notification_4_user_%1$s";

        /**
         * Long
         * Used to save a timestamp when the transition part really start
         */
        static final String KEY_NOTIFICATION_EVENT_TIME = "transitions_key_notification_event_time";

        /**
         * Long
         * Used to save a timestamp when push notification has been displayed
         */
        static final String KEY_PUSH_NOTIFICATION_DISPLAYED_1_USER_ID_X = "transitions_key_push_notification_1_user_%1$s";
        static final String KEY_PUSH_NOTIFICATION_DISPLAYED_2_USER_ID_X = "transitions_key_push_notification_2_user_%1$s";
        static final String KEY_PUSH_NOTIFICATION_DISPLAYED_3_USER_ID_X = "transitions_key_push_notification_3_user_%1$s";

        /**
         * String
         * Used to save the previous classification when the questionnaire is finalized, to find the last message.
         */
        static final String KEY_CLASSIFICATION = "transitions_key_classification";
    }

    /**
     * Private constructor
     *
     * @param context A valid context.
     */
    private TransitionHelper(@NonNull Context context) {
        Debug.v();
        mContext = context;

        // Obtain the productVar
        String jsonConfig = AssetHelper.loadProductVar(context, context.getString(R.string.transition_message_config), null);
        Debug.v("jsonConfig: %s", jsonConfig);

        // Obtain the asset
        mTransitionMessageConfig = new Gson().fromJson(jsonConfig, TransitionMessageConfig.class);
        Debug.v("transitionAsset: %s", mTransitionMessageConfig);

        // If no config, delete existing notifications
        if (mTransitionMessageConfig != null) {
            // Update the current userAsset
            updateUser();

            // Catch up when user change (change active)
            subscribeForUserUpdates();

            // Catch up when user profiles are saved.
            subscribeForUserProfileConfigUpdates();

            // Catch up when user save a receipt
            subscribeForPurchaseReceiptUpdates();
        } else {
            // Without a config, all jobs, notifications and stored user data are cleared.
            cancelNotifications(true);
        }
    }

    /**
     * Cancel all push notification displayed on the devices.
     */
    private void cancelPushNotifications() {
        Debug.v();
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(mContext);
        notificationManager.cancel(JobType.timePushNotification_1);
        notificationManager.cancel(JobType.timePushNotification_2);
        notificationManager.cancel(JobType.timePushNotification_3);
    }

    /**
     * Display a push notification when its scheduled job is processed.
     *
     * @param userId                            The specific userId for the push notification (message can change for one user to another, but the push notification displayed is unique per user)
     * @param jobId                             The specific jobId... to define from witch transition come.
     * @param eventTime                         The date save when transition really start.
     * @param pushNotificationTitle             The title for the push notification.
     * @param pushNotificationText              The text for the push notification.
     * @param sharedPrefsKeyInAppNotification   The key for the shared preference which define if in app notification is displayed for this element of the transition.
     * @param sharedPrefsKeyPushNotification    The key for the shared preference to control if push notification is displayed for this element of the transition.
     */
    private void checkPushNotification(int userId,
                                       int jobId,
                                       long eventTime,
                                       @Nullable String pushNotificationTitle,
                                       @Nullable String pushNotificationText,
                                       @NonNull String sharedPrefsKeyInAppNotification,
                                       @NonNull String sharedPrefsKeyPushNotification) {
        Debug.v("jobId: %d, userId: %d, sharedPrefsKeyInAppNotification: %s, sharedPrefsKeyPushNotification: %s, title: %s, text: %s", jobId, userId, sharedPrefsKeyInAppNotification, sharedPrefsKeyPushNotification, pushNotificationTitle, pushNotificationText);

        // Shared preferences which will be used to save value for all key used for the transition messages
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);

        // Define if inAppMessageHas already display the message
        boolean inAppMessageDisplayed = sharedPreferences.getLong(String.format(sharedPrefsKeyInAppNotification, userId), 0L) == eventTime;
        Debug.v("inAppMessageDisplayed: %b", inAppMessageDisplayed);

        if (!inAppMessageDisplayed) {

            // Define if Push Message has already been been display
            String keyPushNotification = String.format(sharedPrefsKeyPushNotification, userId);
            Debug.v("keyPushNotification: %s", keyPushNotification);

            // Opening or dismissing the notification stores the event time under this key through
            // pushNotificationAction, which prevents a second display for the same event.
            boolean pushMessageDisplayed = sharedPreferences.getLong(keyPushNotification, 0L) == eventTime;
            Debug.v("pushMessageDisplayed: %b", pushMessageDisplayed);

            if (!pushMessageDisplayed) {

                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(mContext, "hlt_notification_channel_transitions")
                        .setSmallIcon(R.drawable.ic_notification)
                        .setContentTitle(processTextSubstitutions(pushNotificationTitle))
                        .setContentText(processTextSubstitutions(pushNotificationText))
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(pushNotificationText))
                        .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                        .setAutoCancel(true)
                        .setContentIntent(createPushNotificationPendingIntent(keyPushNotification, eventTime, true))
                        .setDeleteIntent(createPushNotificationPendingIntent(keyPushNotification, eventTime, false));

                // The jobId doubles as the notification id, which lets cancelPushNotifications
                // remove it by the same JobType constants.
                NotificationManagerCompat.from(mContext).notify(jobId, notificationBuilder.build());
            }
        }
    }

    /**
     * Method used to create the JobInfo which will be used in JobScheduler
     *
     * @param timeOffset            The time to wait before run this JobScheduler.
     * @return The needed JobInfo.
     */
    @NonNull
    private JobInfo createJobInfo(int userId,
                                  int jobId,
                                  long timeOffset,
                                  long eventTime,
                                  @Nullable String pushNotificationTitle,
                                  @Nullable String pushNotificationText) {
        Debug.v("jobId: %d, timeOffset: %s", jobId, timeOffset);

        PersistableBundle persistableBundle = new PersistableBundle();
        persistableBundle.putInt(KEY_PARAMS_JOB_ID, jobId);
        persistableBundle.putInt(KEY_PARAMS_USER_ID, userId);
        persistableBundle.putLong(KEY_PARAMS_EVENT_TIME, eventTime);
        persistableBundle.putString(KEY_PARAMS_PUSH_NOTIFICATION_TITLE, pushNotificationTitle);
        persistableBundle.putString(KEY_PARAMS_PUSH_NOTIFICATION_TEXT, pushNotificationText);

        // The jobId is used as the scheduler job id, so scheduling a JobType again replaces any
        // pending job with that id.
        return new JobInfo.Builder(jobId, new ComponentName(mContext, JobSchedulerService.class))
                .setPersisted(true)
                .setExtras(persistableBundle)
                .setOverrideDeadline(timeOffset)
                .setMinimumLatency(timeOffset)
                .build();
    }

    /**
     * Control the realease or cancelation of all notifications needed by the transition.
     *
     * @param userId                    The concerned user id.
     * @param userProfileStateEntry     The user profile state entry to check.
     */
    private void createOrDeleteNotification(int userId, @NonNull UserProfileStateEntry userProfileStateEntry) {
        Debug.v("userProfileStateEntry: %s", userProfileStateEntry);

        JobScheduler jobScheduler = ((JobScheduler) mContext.getSystemService(Context.JOB_SCHEDULER_SERVICE));

        if (jobScheduler != null) {
            // Search the matching transition
            Transition matchingTransition = findMatchingTransition(mTransitionMessageConfig, userProfileStateEntry, "date", mUserAsset.getClassification());
            Debug.v("transition: %s", matchingTransition);

            if (matchingTransition != null) {
                // Clear existing notifications
                cancelNotifications(false);

                // Obtain the current time
                long currentTime = System.currentTimeMillis();

                // Obtain the date for the impacted constant
                long eventTime = userProfileStateEntry.getValueAsTime();
                Debug.v("currentTime: %s, eventTime: %s", currentTime, eventTime);

                // Nothing is scheduled without a positive event time, although notifications were
                // already cancelled above.
                if (eventTime > 0) {
                    UserProfileStateEntry statusEntry = AssetHelper.loadUserProfileStateEntry(mContext, matchingTransition.status_config_id);
                    Debug.v("statusEntry: %s", statusEntry);

                    // Once the linked status entry has a value, no messages are scheduled for this
                    // transition.
                    boolean statusNotSet = statusEntry == null || statusEntry.getValue() == null;
                    Debug.v("statusNotSet: %b", statusNotSet);

                    if (statusNotSet) {
                        // Save the relevant date
                        saveEventTime(eventTime);

                        // Jobs to schedule for all messages
                        ArrayList<JobInfo> jobInfoList = new ArrayList<>();
                        String pushNotificationTitle;
                        String pushNotificationText;

                        // -- Message 1

                        if (matchingTransition.message_1 != null) {
                            Long timePushNotification_1 = null;
                            pushNotificationTitle = null;
                            pushNotificationText = null;

                            long timeInAppNotification_1_start = eventTime + TimeUnit.DAYS.toMillis(matchingTransition.message_1.time_offset_days);
                            // An expires_days of 0 or less gives 0, meaning no end job. For
                            // example 7 days after a start at day 2 gives an end at day 9.
                            long timeInAppNotification_1_end = matchingTransition.message_1.expires_days > 0 ? timeInAppNotification_1_start + TimeUnit.DAYS.toMillis(matchingTransition.message_1.expires_days) : 0;
                            if (matchingTransition.message_1.push_notification != null) {
                                // The push is shown a fixed number of hours after the message
                                // start, so 17 gives start plus 61,200,000 ms.
                                timePushNotification_1 = timeInAppNotification_1_start + TimeUnit.HOURS.toMillis(NOTIFICATION_1_HOUR);
                                pushNotificationTitle = matchingTransition.message_1.push_notification.title;
                                pushNotificationText = matchingTransition.message_1.push_notification.text;
                            }

                            jobInfoList.addAll(checkForItemSchedule(
                                    userId,
                                    eventTime,
                                    currentTime,
                                    JobType.timeInAppNotification_1_start,
                                    timeInAppNotification_1_start,
                                    JobType.timeInAppNotification_1_end,
                                    timeInAppNotification_1_end,
                                    JobType.timePushNotification_1,
                                    timePushNotification_1,
                                    pushNotificationTitle,
                                    pushNotificationText));
                        }


                        // -- Message 2

                        if (matchingTransition.message_2 != null) {
                            Long timePushNotification_2 = null;
                            pushNotificationTitle = null;
                            pushNotificationText = null;

                            long timeInAppNotification_2_start = eventTime + TimeUnit.DAYS.toMillis(matchingTransition.message_2.time_offset_days);
                            long timeInAppNotification_2_end = matchingTransition.message_2.expires_days > 0 ? timeInAppNotification_2_start + TimeUnit.DAYS.toMillis(matchingTransition.message_2.expires_days) : 0;
                            if (matchingTransition.message_2.push_notification != null) {
                                timePushNotification_2 = timeInAppNotification_2_start + TimeUnit.HOURS.toMillis(NOTIFICATION_2_HOUR);
                                pushNotificationTitle = matchingTransition.message_2.push_notification.title;
                                pushNotificationText = matchingTransition.message_2.push_notification.text;
                            }

                            jobInfoList.addAll(checkForItemSchedule(
                                    userId,
                                    eventTime,
                                    currentTime,
                                    JobType.timeInAppNotification_2_start,
                                    timeInAppNotification_2_start,
                                    JobType.timeInAppNotification_2_end,
                                    timeInAppNotification_2_end,
                                    JobType.timePushNotification_2,
                                    timePushNotification_2,
                                    pushNotificationTitle,
                                    pushNotificationText));
                        }


                        // -- Message 3

                        if (matchingTransition.message_3 != null) {
                            Long timePushNotification_3 = null;
                            pushNotificationTitle = null;
                            pushNotificationText = null;

                            long timeInAppNotification_3_start = eventTime + TimeUnit.DAYS.toMillis(matchingTransition.message_3.time_offset_days);
                            long timeInAppNotification_3_end = matchingTransition.message_3.expires_days > 0 ? timeInAppNotification_3_start + TimeUnit.DAYS.toMillis(matchingTransition.message_3.expires_days) : 0;
                            if (matchingTransition.message_3.push_notification != null) {
                                timePushNotification_3 = timeInAppNotification_3_start + TimeUnit.HOURS.toMillis(NOTIFICATION_3_HOUR);
                                pushNotificationTitle = matchingTransition.message_3.push_notification.title;
                                pushNotificationText = matchingTransition.message_3.push_notification.text;
                            }

                            jobInfoList.addAll(checkForItemSchedule(
                                    userId,
                                    eventTime,
                                    currentTime,
                                    JobType.timeInAppNotification_3_start,
                                    timeInAppNotification_3_start,
                                    JobType.timeInAppNotification_3_end,
                                    timeInAppNotification_3_end,
                                    JobType.timePushNotification_3,
                                    timePushNotification_3,
                                    pushNotificationTitle,
                                    pushNotificationText));
                        }

                        // Process jobs without delay now, schedule the others
                        for (JobInfo jobInfo : jobInfoList) {

                            Debug.v("scheduling job (id: %s, timeOffset: %s)", jobInfo.getId(), jobInfo.getMaxExecutionDelayMillis());
                            // A job whose deadline is zero was built for a time already passed, so
                            // it is processed synchronously; only future jobs go through the
                            // scheduler.
                            if (jobInfo.getMaxExecutionDelayMillis() == 0) {
                                processJobScheduler(jobInfo.getExtras());
                            } else {
                                jobScheduler.schedule(jobInfo);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Create the correct PendingIntent for dismiss and open action and store the action.
     *
     * @param prefsKey  The key used in the prefs to store the action.
     * @param eventTime The eventTime used in the prefs to store the action.
     * @param open      True to open the app, false only to store the action.
     * @return A valid PendingIntent for the action.
     */
    private PendingIntent createPushNotificationPendingIntent(@NonNull String prefsKey, long eventTime, boolean open) {
        Debug.v("prefsKey: %s, eventTime: %s, open: %b", prefsKey, eventTime, open);

        Bundle bundle = new Bundle();
        bundle.putString(KEY_INTENT_EXTRA_PREFS_KEY, prefsKey);
        bundle.putLong(KEY_INTENT_EXTRA_EVENT_TIME, eventTime);
        bundle.putBoolean(KEY_INTENT_EXTRA_OPEN, open);

        Intent intent = new Intent(mContext, AppReceiver.class);
        intent.setAction(PUSH_NOTIFICATION_TRANSITION_ACTION);
        intent.putExtras(bundle);

        // Request codes 1 and 0 keep the open and dismiss intents distinct; with the same code
        // FLAG_UPDATE_CURRENT would make them one PendingIntent sharing the last extras.
        return PendingIntent.getBroadcast(mContext, open ? 1 : 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Destroy instance methods.
     */
    public static void destroy() {
        Debug.v();
        sInstance = null;
    }

    /**
     * Search in all user profile state entries for a matching transition.
     *
     * @param dataType               Type of the transition searched. (Date or status)
     * @param classification         Current classification of the user.
     * @return A matching Transition if found in all config, otherwise null.
     */
    private Transition findMatchingTransition(@NonNull String dataType, @Nullable String classification) {
        Debug.v("userClassification: %s, dataType: %s", classification, dataType);

        // Initiate the return
        Transition matchingTransition = null;

        // Loop in all user profile state entries searching for a matching transition
        for (UserProfileStateEntry userProfileStateEntry : AssetHelper.loadUserProfileStateEntries(mContext)) {

            matchingTransition = findMatchingTransition(mTransitionMessageConfig, userProfileStateEntry, dataType, classification);

            // If transition is found, stop searching
            if (matchingTransition != null) {
                break;
            }
        }
        Debug.v("transition: %s", matchingTransition);

        return matchingTransition;
    }

    /**
     * Method used to return the key used in Preferences to know if Message has been displayed
     *
     * @param messageIndex  The messageIndex.
     * @param userId        The userId needed.
     * @return A valid key as String.
     */
    private String getDisplayMessageKey(int messageIndex, int userId) {
        return getKeysNotificationsUserDisplayed(userId)[messageIndex];
    }

    /**
     * Obtain the time of the event saved which trig the message notification
     *
     * @return Time saved as long
     */
    private long getEventTime() {
        Debug.v();

        long eventTime = PreferenceManager.getDefaultSharedPreferences(mContext).getLong(SharedPrefs.KEY_NOTIFICATION_EVENT_TIME, 0L);
        Debug.v("eventTime: %s", eventTime);

        return eventTime;
    }

    /**
     * Obtain the singleton for TransitionHelper.
     *
     * @param context   A valid context.
     * @return Thread safe TransitionHelper singleton instance.
     */
    public static synchronized TransitionHelper getInstance(@NonNull Context context) {
        Debug.v();

        if (sInstance == null) {
            // The content observers' handlers need a looper on the calling thread
            if (Looper.myLooper() == null) {
                Looper.prepare();
            }

            // The application context is kept so the singleton does not hold an activity.
            sInstance = new TransitionHelper(context.getApplicationContext());
        }

        return sInstance;
    }

    /**
     * Return all keys needed to define if notification has already been display to the current user or not.
     *
     * @return Always the same array containing keys of the notification.
     */
    private String[] getKeysNotifications() {
        return new String[]{
                SharedPrefs.KEY_NOTIFICATION_1,
                SharedPrefs.KEY_NOTIFICATION_2,
                SharedPrefs.KEY_NOTIFICATION_3,
                SharedPrefs.KEY_NOTIFICATION_4
        };
    }

    /**
     * Return all keys needed to define if notification has already been display for the user.
     *
     * @param userId    The userId to integrate in key
     * @return A valid array
     */
    private String[] getKeysNotificationsUserDisplayed(int userId) {

        return new String[]{
                String.format(TransitionHelper.SharedPrefs.KEY_NOTIFICATION_DISPLAYED_1_USER_ID_X, userId),
                String.format(TransitionHelper.SharedPrefs.KEY_NOTIFICATION_DISPLAYED_2_USER_ID_X, userId),
                String.format(TransitionHelper.SharedPrefs.KEY_NOTIFICATION_DISPLAYED_3_USER_ID_X, userId),
                String.format(TransitionHelper.SharedPrefs.KEY_NOTIFICATION_DISPLAYED_4_USER_ID_X, userId)
        };
    }

    /**
     * Return the topicId to display to the user if he want to interact with the push/inApp notification.
     *
     * @return The topicId, otherwize 0.
     */
    private int getTopicId() {
        Debug.v();

        int topicId = 0;

        if (mTransitionMessageConfig != null && mUserAsset != null) {
            Transition transition = findMatchingTransition("date", mUserAsset.getClassification());
            Debug.v("transition: %s", transition);

            if (transition != null) {
                if (transition.message_1 != null) {
                    topicId = transition.message_1.topic_id;
                }
            }
        }
        Debug.v("topicId: %d", topicId);

        return topicId;
    }

    /**
     * Method called when there is a purchase saved in database.
     * Check if all message must still be enabled or not.
     */
    private void purchaseReceiptsUpdate() {
        Debug.v();

        if (mUserAsset != null && mUserAsset.getAuthenticationToken() != null) {
            // Check all user profile state entries for a matching transition
            boolean hasTransitions = false;

            for (UserProfileStateEntry userProfileStateEntry : AssetHelper.loadUserProfileStateEntries(mContext)) {
                Transition transition = findMatchingTransition(mTransitionMessageConfig, userProfileStateEntry, "date", mUserAsset.getClassification());
                Debug.v("transition: %s", transition);

                if (transition != null) {
                    hasTransitions = true;
                    break;
                }
            }
            Debug.v("hasTransitions: %b", hasTransitions);

            // When no transition matches anymore, for example after a new purchase now excluded,
            // scheduled messages are cancelled while user-specific values are kept.
            if (!hasTransitions) {
                cancelNotifications(false);
            }
        }
    }

    /**
     * Save the timestamp when necessary, allowing the creation of the inApp message.
     *
     * @param eventTime     The timestamp when event has been happened, which trig the creation of the inApp message.
     */
    private void saveEventTime(long eventTime) {
        Debug.v("eventTime: %s", eventTime);

        PreferenceManager.getDefaultSharedPreferences(mContext).edit().putLong(SharedPrefs.KEY_NOTIFICATION_EVENT_TIME, eventTime).commit();
    }

    /**
     * Save the enabled state of an inApp message for the given key.
     * This value is used to control if the inApp message must be displayed or not.
     * - True to enable
     * - False to disable
     *
     * @param sharedPrefsKey    The key which need to be saved.
     * @param enable            True to enable the inApp message, false to disable.
     */
    private void setInAppMessage(@NonNull String sharedPrefsKey, boolean enable) {
        Debug.v("sharedPrefsKey: %s, enable: %b", sharedPrefsKey, enable);

        PreferenceManager.getDefaultSharedPreferences(mContext).edit().putBoolean(sharedPrefsKey, enable).commit();
    }

    /**
     * Registers a content observer to stay updated with purchase receipts.
     */
    private void subscribeForPurchaseReceiptUpdates() {
        Debug.v();

        mContext.getContentResolver().registerContentObserver(DatabaseContract.PurchaseReceipts.CONTENT_URI, false, new ContentObserver(new Handler()) {

            @Override
            public void onChange(boolean selfChange, Uri uri) {
                Debug.v("Data changed (selfChange: %b, uri: %s)", selfChange, uri);

                purchaseReceiptsUpdate();
            }
        });
    }

    /**
     * Registers a content observer to stay updated with user profile state entries.
     */
    private void subscribeForUserProfileConfigUpdates() {
        Debug.v();

        mContext.getContentResolver().registerContentObserver(DatabaseContract.UserProfileStateEntries.CONTENT_URI, true, new ContentObserver(new Handler()) {

            @Override
            public void onChange(boolean selfChange, @Nullable Uri uri) {
                Debug.v("selfChange: %b, uri: %s", selfChange, uri);

                // Any failure, such as an id that does not parse from the uri, drops this change
                // notification.
                try {
                    int userProfileConfigurationId = Integer.parseInt(DatabaseContract.UserProfileConfigurations.getUserProfileConfigurationId(uri));
                    Debug.v("id: %d", userProfileConfigurationId);

                    final UserProfileStateEntry userProfileStateEntry = AssetHelper.loadUserProfileStateEntry(mContext, userProfileConfigurationId);

                    if (userProfileStateEntry != null) {
                        updateUserProfileConfig(new ArrayList<UserProfileStateEntry>() {
                            {
                                add(userProfileStateEntry);
                            }
                        });
                    }
                } catch (Exception e) {
                    // Silently ignore
                }
            }
        });
    }

    /**
     * Registers a content observer to stay updated with user data.
     */
    private void subscribeForUserUpdates() {
        Debug.v();

        mContext.getContentResolver().registerContentObserver(DatabaseContract.User.CONTENT_URI, true, new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                Debug.v("selfChange: %b, uri: %s", selfChange, uri);

                updateUser();
            }
        });
    }

    /**
     * Obtain the current user.
     * If user is valid, initiate the creation of all notifications possibly needed
     * Otherwize remove all existing notifications.
     */
    private void updateUser() {
        Debug.v();

        // Obtain the activeUser
        mUserAsset = AssetHelper.loadUser(mContext, UserHelper.getActiveUser(mContext));

        // Initiate propagation to update the notifications (no notifications if user is not valid)
        updateUserProfileConfig(AssetHelper.loadUserProfileStateEntries(mContext));
    }

    /**
     * If the current user is valid:
     * - Initiate the creation of all notifications possibly needed
     * otherwize
     * - Remove all existing notifications.
     *
     * @param userProfileStateEntries   The list of all userProfileStateEntries possibly impacted.
     */
    private void updateUserProfileConfig(@NonNull ArrayList<UserProfileStateEntry> userProfileStateEntries) {
        Debug.v("userAsset: %s, userProfileStateEntries: %s", mUserAsset, userProfileStateEntries);

        if (mUserAsset != null && mUserAsset.getAuthenticationToken() != null) {
            for (UserProfileStateEntry userProfileStateEntry : userProfileStateEntries) {
                createOrDeleteNotification(mUserAsset.getId(), userProfileStateEntry);
            }

        } else {
            // Without a logged-in user having a token, everything including user-specific values
            // is cleared.
            cancelNotifications(true);
        }
    }

    /**
     * Method used to remove all scheduled jobScheduler.
     *
     * @param resetUserData  Clear user saved data from devices if necessary
     */
    @VisibleForTesting
    public void cancelNotifications(boolean resetUserData) {
        Debug.v("resetUserData: %b", resetUserData);

        // Get the JobScheduler
        JobScheduler jobScheduler = (JobScheduler) mContext.getSystemService(Context.JOB_SCHEDULER_SERVICE);

        if (jobScheduler != null) {
            jobScheduler.cancel(JobType.timeInAppNotification_1_start);
            jobScheduler.cancel(JobType.timeInAppNotification_1_end);
            jobScheduler.cancel(JobType.timeInAppNotification_2_start);
            jobScheduler.cancel(JobType.timeInAppNotification_2_end);
            jobScheduler.cancel(JobType.timeInAppNotification_3_start);
            jobScheduler.cancel(JobType.timeInAppNotification_3_end);
            jobScheduler.cancel(JobType.timePushNotification_1);
            jobScheduler.cancel(JobType.timePushNotification_2);
            jobScheduler.cancel(JobType.timePushNotification_3);
        }

        // Remove pending push notifications
        cancelPushNotifications();

        // Shared preferences which will be used to save value for all key used for the transition messages
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);

        // Resetting all service control keys
        sharedPreferences.edit()
                .remove(SharedPrefs.KEY_NOTIFICATION_1)
                .remove(SharedPrefs.KEY_NOTIFICATION_2)
                .remove(SharedPrefs.KEY_NOTIFICATION_3)
                .commit();

        // Only delete user customized values
        if (mUserAsset != null && resetUserData) {
            Debug.v("Resetting user specific keys");

            int userId = mUserAsset.getId();

            // Reset the user specific values of the transition banners and messages
            sharedPreferences.edit()
                    .remove(SharedPrefs.KEY_NOTIFICATION_4)
                    .remove(SharedPrefs.KEY_NOTIFICATION_EVENT_TIME)
                    .remove(String.format(TransitionHelper.SharedPrefs.KEY_NOTIFICATION_DISPLAYED_1_USER_ID_X, userId))
                    .remove(String.format(TransitionHelper.SharedPrefs.KEY_NOTIFICATION_DISPLAYED_2_USER_ID_X, userId))
                    .remove(String.format(TransitionHelper.SharedPrefs.KEY_NOTIFICATION_DISPLAYED_3_USER_ID_X, userId))
                    .remove(String.format(TransitionHelper.SharedPrefs.KEY_NOTIFICATION_DISPLAYED_4_USER_ID_X, userId))
                    .remove(SharedPrefs.KEY_CLASSIFICATION)
                    .commit();
        }
    }

    /**
     * Create JobInfo if possible for all event time needed.
     *
     * @param userId                            The specific userId for this event.
     * @param eventTime                         The time when the transition really starts.
     * @param currentTime                       The current time.
     * @param timeInAppNotification_start_id    The jobId used to create the start notification of the inApp message.
     * @param timeInAppNotification_start       The date when inApp message should appear.
     * @param timeInAppNotification_end_id      The jobId used to create the end notification of the inApp message.
     * @param timeInAppNotification_end         The date when inApp message should be removed (if necessary).
     * @param timePushNotification_id           The jobId used to create the push notification
     * @param timePushNotification              The date when the push notification should appear, Can be null;
     * @return A valid JobInfoList.
     */
    @NonNull
    @VisibleForTesting
    public ArrayList<JobInfo> checkForItemSchedule(
            int userId,
            long eventTime,
            long currentTime,
            int timeInAppNotification_start_id,
            long timeInAppNotification_start,
            int timeInAppNotification_end_id,
            long timeInAppNotification_end,
            int timePushNotification_id,
            Long timePushNotification,
            @Nullable String pushNotificationTitle,
            @Nullable String pushNotificationText) {
        ArrayList<JobInfo> jobInfoList = new ArrayList<>();


        // No message will be displayed once its expiration date has passed
        if (currentTime < timeInAppNotification_end || timeInAppNotification_end == 0L) {
            jobInfoList.add(createJobInfo(
                    userId,
                    timeInAppNotification_start_id,
                    currentTime > timeInAppNotification_start ? 0 : timeInAppNotification_start - currentTime,
                    eventTime,
                    pushNotificationTitle,
                    pushNotificationText));

            if (timeInAppNotification_end != 0L) {
                jobInfoList.add(createJobInfo(
                        userId,
                        timeInAppNotification_end_id,
                        timeInAppNotification_end - currentTime,
                        eventTime,
                        pushNotificationTitle,
                        pushNotificationText));
            }

            if (timePushNotification != null) {
                jobInfoList.add(createJobInfo(
                        userId,
                        timePushNotification_id,
                        currentTime > timePushNotification ? 0 : timePushNotification - currentTime,
                        eventTime,
                        pushNotificationTitle,
                        pushNotificationText));
            }
        }

        return jobInfoList;
    }

    /**
     * Open the InAppMessage screen if possible.
     *
     * @param activity A valid activity to process the screen.
     * @return True if the last message is displayed and the content should be reloaded, otherwise false.
     */
    public boolean checkForMessage(@NonNull Activity activity) {
        Debug.v();

        boolean reloadContent = false;

        if (mUserAsset != null && mTransitionMessageConfig != null) {
            int messageIndex = getDisplayMessageNumber();
            Debug.v("messageIndex: %d", messageIndex);

            Message message = null;

            // Define the correct message
            switch (messageIndex) {
                case 1:
                    Transition transition = findMatchingTransition("date", mUserAsset.getClassification());

                    if (transition != null) {
                        message = transition.message_1;
                    }
                    break;

                case 2:
                    transition = findMatchingTransition("date", mUserAsset.getClassification());

                    if (transition != null) {
                        message = transition.message_2;
                    }
                    break;

                case 3:
                    transition = findMatchingTransition("date", mUserAsset.getClassification());

                    if (transition != null) {
                        message = transition.message_3;
                    }
                    break;

                case 4:
                    // Message 4 is looked up with the classification saved by
                    // finalizeQuestionnaire, because the user's classification has already changed
                    // at that point.
                    String classification = PreferenceManager.getDefaultSharedPreferences(mContext).getString(SharedPrefs.KEY_CLASSIFICATION, null);
                    Debug.v("classification: %s", classification);

                    transition = findMatchingTransition("date", classification);

                    if (transition != null) {
                        message = transition.message_4;
                    }
                    break;
            }

            // Open the message screen
            if (message != null) {
                NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
                navigationItemAsset.setNavigationDestination("internal_transitions_message");
                navigationItemAsset.getExtraBundle().putInt("args_message_index", messageIndex);
                navigationItemAsset.getExtraBundle().putParcelable("args_message", message);
                FragmentFactory.setFragment(activity, navigationItemAsset);

                PreferenceManager.getDefaultSharedPreferences(mContext).edit()
                        .putLong(getDisplayMessageKey(messageIndex - 1, mUserAsset.getId()), getEventTime())
                        .commit();

                // Remove all notifications
                cancelPushNotifications();

                // The last message requires the content to be reloaded
                if (messageIndex == 4) {
                    reloadContent = true;
                }
            }
        }
        Debug.v("reloadContent: %b", reloadContent);

        return reloadContent;
    }

    /**
     * Define if a transition banner is enabled or not.
     *
     * @return True if banner is enabled, false if not.
     */
    public boolean checkForTransitionBanner() {
        Debug.v();

        boolean displayMessage = PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean(SharedPrefs.KEY_NOTIFICATION_3, false);
        Debug.v("displayMessage: %b", displayMessage);

        return displayMessage;
    }

    /**
     * Called when the questionnaire of a transition is finalized.
     * If the transition matching the previous classification has a last message,
     * saves that classification and enables the last inApp message.
     * See: com.qualadex.android.TransitionHelper#checkForMessage -> KEY_NOTIFICATION_4
     *
     * @param previousClassification the old classification of the user
     */
    public void finalizeQuestionnaire(@Nullable String previousClassification) {
        Debug.v("previousClassification: %s", previousClassification);

        // Clears scheduled messages first; the final message flag below is set after that and is
        // not removed by this cancel.
        cancelNotifications(false);

        if (mTransitionMessageConfig != null && mUserAsset != null) {
            Transition transition = findMatchingTransition("date", previousClassification);
            Debug.v("transition: %s", transition);

            if (transition != null) {
                if (transition.message_4 != null) {
                    PreferenceManager.getDefaultSharedPreferences(mContext).edit()
                            .putString(SharedPrefs.KEY_CLASSIFICATION, previousClassification)
                            .commit();

                    setInAppMessage(SharedPrefs.KEY_NOTIFICATION_4, true);
                }
            }
        }
    }

    /**
     * Return the current message number to display.
     * The current messageIndex of the inApp message to display.
     *
     * @return messageIndex as int, or 0 if inApp message should not be display.
     */
    @VisibleForTesting
    public int getDisplayMessageNumber() {
        int messageNumber = 0;

        // No messages to display if there is no userAsset
        if (mUserAsset != null) {
            String[] keysNotifications = getKeysNotifications();

            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);

            for (int messageIndex = 0; messageIndex < keysNotifications.length; messageIndex++) {
                String key = keysNotifications[messageIndex];
                boolean enabled = sharedPreferences.getBoolean(key, false);
                Debug.v("key: %s, enabled: %b", key, enabled);

                // check if service has enable this notification
                if (enabled) {
                    // return 0 or the needed number wrap with index offset
                    long messageSeenEventTime = sharedPreferences.getLong(getDisplayMessageKey(messageIndex, mUserAsset.getId()), 0);
                    long eventTime = getEventTime();
                    Debug.v("messageSeenEventTime: %s, eventTime: %s", messageSeenEventTime, eventTime);

                    // Only the first enabled key is considered; it yields its 1-based number
                    // unless the message was already seen for the current event time, in which
                    // case 0 is returned without checking later keys.
                    messageNumber = messageSeenEventTime != eventTime ? messageIndex + 1 : 0;
                    break;
                }
            }
        }

        return messageNumber;
    }

    /**
     * Return the banner of the transition for the current user.
     *
     * @return A valid banner or null.
     */
    @Nullable
    public Banner getTransitionBanner() {
        Debug.v();

        Banner banner = null;

        if (mTransitionMessageConfig != null && mUserAsset != null) {
            Transition transition = findMatchingTransition("date", mUserAsset.getClassification());
            Debug.v("transition: %s", transition);

            if (transition != null) {
                if (transition.message_3 != null) {
                    banner = transition.message_3.banner;
                }
            }
        }
        Debug.v("banner: %s", banner);

        return banner;
    }

    /**
     * This function retrieves a matching TransitionMessageConfig.Transition object and checks to see
     * if there is an associated statusConfig that is currently selectable.
     *
     * @param userProfileStateEntry The user profile state entry
     * @param stateConfigType       The type of transition.  i.e status or date
     * @return boolean specifies rather or not current state is selectable.
     */
    public boolean isFieldEnabled(@NonNull UserProfileStateEntry userProfileStateEntry, @NonNull String stateConfigType, @Nullable String classification) {
        Debug.v();

        boolean enabled = true;

        Transition transition = findMatchingTransition(mTransitionMessageConfig, userProfileStateEntry, stateConfigType, classification);
        Debug.v("transition: %s", transition);

        switch (stateConfigType) {
            // A status field is selectable only while the message 3 flag is set; without a
            // matching transition it is locked.
            case "status":
                if (transition != null) {
                    // Status is selectable only while the transition banner is enabled.
                    enabled = checkForTransitionBanner();
                } else {
                    enabled = false;
                }
                break;

            case "date":
                if (transition != null) {
                    UserProfileStateEntry statusStateEntry = AssetHelper.loadUserProfileStateEntry(mContext, transition.status_config_id);

                    // Lock date type if status type satisfied.
                    enabled = statusStateEntry == null || statusStateEntry.isValueStatus() && !statusStateEntry.getStatusIsTrue();
                } else {
                    enabled = true;
                }
                break;

            // Any type other than "status" or "date" disables the field.
            default:
                enabled = false;
        }
        Debug.v("enabled: %b", enabled);

        return enabled;
    }

    /**
     * Open a specifiq dashboard for the caller.
     *
     * @param activity                  A valid activity to display the dashboard.
     * @param transitionDashboardId     The specific dashboard to display.
     */
    public void openDashboard(@NonNull Activity activity, int transitionDashboardId) {
        Debug.v("transitionDashboardId: %d", transitionDashboardId);

        NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
        navigationItemAsset.setNavigationDestination("dashboard");
        navigationItemAsset.setResourceId(transitionDashboardId);

        FragmentFactory.setFragment(activity, navigationItemAsset);
    }

    /**
     * Open the topic for the caller.
     *
     * @param activity  A valid activity to display the topic.
     */
    public void openTopic(@NonNull Activity activity) {
        Debug.v();

        NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
        navigationItemAsset.setNavigationDestination("topic");
        navigationItemAsset.setResourceId(getTopicId());

        FragmentFactory.setFragment(activity, navigationItemAsset);
    }

    /**
     * Method used by jobScheduler to enable or disable the inApp messages (KEY_NOTIFICATION_X) or display the push notification.
     *
     * @param persistableBundle     The persistable bundle containing values which should be processed to set the correct value true or false and create the push notification if correctly configured.
     */
    public void processJobScheduler(@NonNull PersistableBundle persistableBundle) {
        Debug.v();

        int jobId = persistableBundle.getInt(KEY_PARAMS_JOB_ID);
        int userId = persistableBundle.getInt(KEY_PARAMS_USER_ID);
        long eventTime = persistableBundle.getLong(KEY_PARAMS_EVENT_TIME);
        String pushNotificationTitle = persistableBundle.getString(KEY_PARAMS_PUSH_NOTIFICATION_TITLE);
        String pushNotificationText = persistableBundle.getString(KEY_PARAMS_PUSH_NOTIFICATION_TEXT);

        Debug.v("jobId: %d, userId: %d, eventTime: %s", jobId, userId, eventTime);

        switch (jobId) {
            case JobType.timeInAppNotification_1_start:
                setInAppMessage(SharedPrefs.KEY_NOTIFICATION_1, true);
                break;

            case JobType.timeInAppNotification_1_end:
                setInAppMessage(SharedPrefs.KEY_NOTIFICATION_1, false);
                break;

            case JobType.timeInAppNotification_2_start:
                setInAppMessage(SharedPrefs.KEY_NOTIFICATION_2, true);
                break;

            case JobType.timeInAppNotification_2_end:
                setInAppMessage(SharedPrefs.KEY_NOTIFICATION_2, false);
                break;

            case JobType.timeInAppNotification_3_start:
                setInAppMessage(SharedPrefs.KEY_NOTIFICATION_3, true);
                break;

            case JobType.timeInAppNotification_3_end:
                setInAppMessage(SharedPrefs.KEY_NOTIFICATION_3, false);
                break;

            case JobType.timePushNotification_1:
                checkPushNotification(
                        userId,
                        jobId,
                        eventTime,
                        pushNotificationTitle,
                        pushNotificationText,
                        SharedPrefs.KEY_NOTIFICATION_DISPLAYED_1_USER_ID_X,
                        SharedPrefs.KEY_PUSH_NOTIFICATION_DISPLAYED_1_USER_ID_X);
                break;

            case JobType.timePushNotification_2:
                checkPushNotification(
                        userId,
                        jobId,
                        eventTime,
                        pushNotificationTitle,
                        pushNotificationText,
                        SharedPrefs.KEY_NOTIFICATION_DISPLAYED_2_USER_ID_X,
                        SharedPrefs.KEY_PUSH_NOTIFICATION_DISPLAYED_2_USER_ID_X);
                break;

            case JobType.timePushNotification_3:
                checkPushNotification(
                        userId,
                        jobId,
                        eventTime,
                        pushNotificationTitle,
                        pushNotificationText,
                        SharedPrefs.KEY_NOTIFICATION_DISPLAYED_3_USER_ID_X,
                        SharedPrefs.KEY_PUSH_NOTIFICATION_DISPLAYED_3_USER_ID_X);
                break;
        }
    }

    /**
     * Replace the substitution names in the text with the user's values.
     *
     * @param value String with eventual name to replace.
     * @return The valid value.
     */
    public String processTextSubstitutions(@Nullable String value) {
        Debug.v();

        return Utils.processTextSubstitutions(value, new HashMap<String, String>() {
            {
                put(SUBSTITUTE_FIRST_NAME, mUserAsset != null ? mUserAsset.getFirstName() : null);
            }
        });
    }

    /**
     * Store the action of the push notification and if needed, open the app.
     *
     * @param intent                The intent contains all the action parameters.
     */
    public void pushNotificationAction(@NonNull Intent intent) {
        Debug.v();

        final Bundle bundle = intent.getExtras();

        if (bundle != null) {
            final String prefsKey = bundle.getString(KEY_INTENT_EXTRA_PREFS_KEY);
            final long eventTime = bundle.getLong(KEY_INTENT_EXTRA_EVENT_TIME, 0);
            final boolean open = bundle.getBoolean(KEY_INTENT_EXTRA_OPEN, false);

            Debug.v("prefsKey: %s, eventTime: %s, open: %b", prefsKey, eventTime, open);

            // The event time is stored under the push key whatever the action, marking this push
            // as handled for that event.
            PreferenceManager.getDefaultSharedPreferences(mContext).edit().putLong(prefsKey, eventTime).commit();

            if (open) {
                Intent startIntent = new Intent(mContext, SplashActivity.class);
                // CLEAR_TASK with NEW_TASK restarts the app from the splash screen with a fresh
                // task, and NEW_TASK is required when starting from a non-activity context.
                startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                mContext.startActivity(startIntent);
            }
        }
    }

    /**
     * Open the questionnaire screen for the questionnaire associated to the transition for the current user.
     *
     * @param activity a valid activity to open a screen.
     * @return The created NavigationItemAsset for the questionnaire, or null.
     */
    @Nullable
    public NavigationItemAsset startQuestionnaire(@NonNull Activity activity) {
        Debug.v();

        NavigationItemAsset navigationItemAsset = null;

        if (mTransitionMessageConfig != null && mUserAsset != null) {
            Transition transition = findMatchingTransition("date", mUserAsset.getClassification());
            Debug.v("transition: %s", transition);

            if (transition != null) {
                if (transition.questionnaire_id > 0) {
                    Debug.v("Starting questionnaire: %d", transition.questionnaire_id);

                    navigationItemAsset = new NavigationItemAsset();
                    navigationItemAsset.setNavigationDestination("questionnaire");
                    navigationItemAsset.setResourceId(transition.questionnaire_id);
                    navigationItemAsset.getExtraBundle().putString("key_type", "Transition");
                    navigationItemAsset.getExtraBundle().putParcelable("key_extra_bundle_asset", transition);
                    FragmentFactory.setFragment(activity, navigationItemAsset);
                }
            }
        }
        
        return navigationItemAsset; 
    }

    /**
     * Search in a transitionMessageConfig for a valid transition matching the given user profile state entry.
     * If several transitions match, the last one is returned.
     *
     * @param transitionMessageConfig   TransitionMessageConfig to search to get the transition.
     * @param userProfileStateEntry     The user profile state entry to match.
     * @param dataType                  The specific data type needed for the search ("date" or "status").
     * @param classification            The classification of the user. (can be null)
     * @return A valid transition or null.
     */
    @VisibleForTesting
    public Transition findMatchingTransition(@Nullable TransitionMessageConfig transitionMessageConfig, @NonNull UserProfileStateEntry userProfileStateEntry, @NonNull String dataType, @Nullable String classification) {

        Debug.v("classification: %s, userProfileStateEntry: %s, transitionAsset: %s",classification, userProfileStateEntry, transitionMessageConfig);

        Transition transition = null;

        if (transitionMessageConfig != null && transitionMessageConfig.transitions != null) {
            // Check if userProfileStateEntry linked classification is the valid one before
            if (Objects.equals(classification, userProfileStateEntry.getClassificationName())) {
                for (Transition transitionTemp : transitionMessageConfig.transitions) {

                    boolean matches = transitionTemp.classification_ids != null && transitionTemp.classification_ids.contains(userProfileStateEntry.getClassificationId());
                    Debug.v("matches: %b", matches);

                    if (matches) {
                        // Transition can define purchase codes which will never do a transition
                        boolean excludedFromTransition = !Collections.disjoint(transitionTemp.purchase_order_exclusion_ids, PurchaseOrderHelper.getInstance(mContext).getPurchaseData().activeAndExpiredPurchasedOrderIds);
                        Debug.v("excludedFromTransition: %b", excludedFromTransition);

                        if (!excludedFromTransition) {
                            // No break on a match, so when several transitions match, the last one
                            // in the config wins.
                            switch (dataType) {
                                case "date":
                                    if (Objects.equals(transitionTemp.date_config_id, userProfileStateEntry.getUserProfileStateConfigurationId())) {
                                        // Transition for a date is catch
                                        transition = transitionTemp;
                                    }
                                    break;

                                case "status":
                                    if (Objects.equals(transitionTemp.status_config_id, userProfileStateEntry.getUserProfileStateConfigurationId())) {
                                        // Transition for a status is catch
                                        transition = transitionTemp;

                                    }
                                    break;
                            }
                        }
                    }
                }
            }
        }
        Debug.v("transition: %s", transition);

        return transition;
    }
}
