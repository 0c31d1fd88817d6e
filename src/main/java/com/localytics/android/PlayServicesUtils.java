/*
 * Probes once, when the class loads, whether several optional Google and Android libraries are on
 * the classpath, and caches each answer in a static final flag that the is*Available methods
 * return. Scheduling and cancelling of GcmNetworkManager one-off tasks go ahead only when three
 * checks pass: the GCM flag is set and Play Services reports success on the device, the service
 * class or a subclass is declared in the manifest, and the Places background service is enabled in
 * the Localytics configuration. Install-referrer collection runs asynchronously and reports
 * through the caller's success or failure consumer.
 */
package com.localytics.android;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.UiThread;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.GcmTaskService;
import com.google.android.gms.gcm.OneoffTask;

class PlayServicesUtils
{
    private static final boolean GCM_IN_CLASSPATH;
    private static final boolean FCM_IN_CLASSPATH;
    private static final boolean LOCATION_IN_CLASSPATH;
    private static final boolean ADVERTISING_IN_CLASSPATH;
    private static final boolean ATTRIBUTION_IN_CLASSPATH;

    static
    {
        // Each probe resets the shared local to false before trying, so one library's result
        // cannot carry over into the next flag. Catching Throwable rather than only
        // ClassNotFoundException means linkage errors also leave the flag false instead of failing
        // class initialisation.
        boolean inClasspath = false;
        try
        {
            Class.forName("com.google.android.gms.gcm.GcmNetworkManager");

            inClasspath = true;
        }
        catch (Throwable t)
        {
            // Class doesn't exist, stay with false
        }
        GCM_IN_CLASSPATH = inClasspath;

        inClasspath = false;
        try
        {
            Class.forName("com.google.firebase.iid.FirebaseInstanceId");

            inClasspath = true;
        }
        catch (Throwable t)
        {
            // Class doesn't exist, stay with false
        }
        FCM_IN_CLASSPATH = inClasspath;

        inClasspath = false;
        try
        {
            Class.forName("com.google.android.gms.location.LocationServices");

            inClasspath = true;
        }
        catch (Throwable t)
        {
            // Class doesn't exist, stay with false
        }
        LOCATION_IN_CLASSPATH = inClasspath;

        inClasspath = false;
        try
        {
            Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");

            inClasspath = true;
        }
        catch (Throwable t)
        {
            // Class doesn't exist, stay with false
        }
        ADVERTISING_IN_CLASSPATH = inClasspath;

        inClasspath = false;
        try
        {
            Class.forName("com.android.installreferrer.api.InstallReferrerClient");

            inClasspath = true;
        }
        catch (Throwable t)
        {
            // Class doesn't exist, stay with false
        }
        ATTRIBUTION_IN_CLASSPATH = inClasspath;
    }

    /**
     * The classpath flag is checked first, so when GCM is absent the short-circuit skips the
     * device query entirely.
     */
    private static boolean canUseGCMNetworkManager(@NonNull final Context context)
    {
        return GCM_IN_CLASSPATH && isPlayServicesAvailableOnDevice(context);
    }

    /**
     * Checks the same three conditions as scheduleBackgroundTask, but when any of them fails it
     * silently does nothing and logs no reason.
     */
    static void cancelBackgroundTask(@NonNull final Context context, final String tag, @NonNull final Class<? extends GcmTaskService> service, final Logger logger)
    {
        final boolean backgroundServicesEnabled = LocalyticsConfiguration.getInstance().isPlacesBackgroundServiceEnabled();
        if (canUseGCMNetworkManager(context) && isServiceInManifest(context, service, logger) && backgroundServicesEnabled)
        {
            GcmNetworkManager.getInstance(context).cancelTask(tag, service);
        }
    }

    /**
     * Queries the InstallReferrer service for the install referrer. On success the referrer is passed to
     * onSuccess; on a failed setup onFailure receives whether the failure was a disconnected or unavailable service.
     */
    @UiThread
    static void collectAttributionId(final Context context, final Logger logger, final LocalyticsConsumer<String> onSuccess, final LocalyticsConsumer<Boolean> onFailure)
    {
        // Returning here means neither onSuccess nor onFailure is ever called, so callers must not
        // wait on a callback when the library is missing.
        if (!isAttributionAvailable())
        {
            logger.log(Logger.LogLevel.DEBUG, "The Android InstallReferrer library is unavailable, suppressing check for Attribution ID");

            return;
        }

        final InstallReferrerClient referrerClient = InstallReferrerClient.newBuilder(context).build();
        // startConnection returns at once, and the result arrives later through this listener, so
        // this method itself never produces the referrer.
        referrerClient.startConnection(new InstallReferrerStateListener()
        {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode)
            {
                if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK)
                {
                    try
                    {
                        final ReferrerDetails details = referrerClient.getInstallReferrer();

                        // If getInstallReferrer or the consumer throws, the error is only logged
                        // and onFailure is not called, but endConnection below still runs.
                        onSuccess.consume(details.getInstallReferrer());
                    }
                    catch (final Throwable throwable)
                    {
                        logger.log(Logger.LogLevel.ERROR, "Failed to collect attribution id with error", throwable);
                    }
                }
                else
                {
                    logger.log(Logger.LogLevel.DEBUG, "Failed to collect attribution id");

                    // Only a disconnected or unavailable service yields true. Any other non-OK
                    // code, for example a feature that is not supported, passes false to
                    // onFailure.
                    final boolean retry = responseCode == InstallReferrerClient.InstallReferrerResponse.SERVICE_DISCONNECTED
                            || responseCode == InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE;
                    onFailure.consume(retry);
                }

                // This runs after both the success and failure branches, so the client is released
                // exactly once per setup result.
                referrerClient.endConnection();
            }

            // A disconnect after setup has finished is ignored, and no callback is fired for it.
            @Override
            public void onInstallReferrerServiceDisconnected()
            {

            }
        });
    }

    static boolean isAdvertisingAvailable()
    {
        return ADVERTISING_IN_CLASSPATH;
    }

    static boolean isAttributionAvailable()
    {
        return ATTRIBUTION_IN_CLASSPATH;
    }

    static boolean isFCMAvailable()
    {
        return FCM_IN_CLASSPATH;
    }

    static boolean isGCMAvailable()
    {
        return GCM_IN_CLASSPATH;
    }

    static boolean isLocationAvailable()
    {
        return LOCATION_IN_CLASSPATH;
    }

    private static boolean isPlayServicesAvailableOnDevice(final Context context)
    {
        // Any status other than SUCCESS, such as missing, disabled or needing an update, counts as
        // unavailable.
        return GoogleApiAvailability.getInstance()
                .isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }

    /**
     * A service counts as present if either this exact class or a subclass of it is declared in
     * the manifest.
     */
    private static boolean isServiceInManifest(@NonNull final Context context, @NonNull final Class service, final Logger logger)
    {
        final String className = service.getCanonicalName();
        return ManifestUtil.isServiceInManifest(context, className, logger) || ManifestUtil.isServiceSubclassedInManifest(context, className, logger);
    }

    static void scheduleBackgroundTask(@NonNull
                                        final Context context, @NonNull final Class<? extends GcmTaskService> service, final String tag,
                                       final int networkType, final Bundle extras, final Logger logger)
    {
        final boolean gcmAvailable = canUseGCMNetworkManager(context);
        final boolean backgroundServicesEnabled = LocalyticsConfiguration.getInstance().isPlacesBackgroundServiceEnabled();

        // The reason is chosen in a different order from the checks. GCM is reported first, then
        // the configuration, then the manifest, so with GCM usable, the service missing and
        // background services disabled, the log names the configuration.
        if (!gcmAvailable || !isServiceInManifest(context, service, logger) || !backgroundServicesEnabled)
        {
            String reason;
            if (!gcmAvailable)
            {
                reason = "GCM not imported or unavailable on this device.";
            }
            else if (!backgroundServicesEnabled)
            {
                reason = "BackgroundService not enabled in localytics.xml";
            }
            else
            {
                reason = "Service not found in manifest";
            }

            logger.log(Logger.LogLevel.ERROR, String.format("Unable to schedule task %s. Task failed due to %s", tag, reason));

            return;
        }

        // The execution window is 0 to 30 seconds, and setUpdateCurrent(true) replaces any pending
        // task with the same tag instead of queuing a second one.
        final OneoffTask task = new OneoffTask.Builder()
                    .setService(service)
                    .setExecutionWindow(0, 30)
                    .setTag(tag)
                    .setUpdateCurrent(true)
                    .setRequiredNetwork(networkType)
                    .setRequiresCharging(false)
                    .setExtras(extras)
                    .build();

        GcmNetworkManager.getInstance(context).schedule(task);
    }
}
