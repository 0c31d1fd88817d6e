// Stand-in for the Localytics SDK (com.localytics.android:library): the in-app messaging part.
package com.localytics.android;

import android.app.Activity;

import androidx.annotation.NonNull;

/**
 * Campaigns reach the device only in test mode here (no campaign service): a test-mode campaign is
 * shown through InAppDisplayUtilities.
 */
final class InAppManager {
    private static CreativeManager sTestModeCreativeManager;

    private InAppManager() {
    }

    /** The creative's URL for the devices it is made for: the tablet one for "tablet", else the phone one. */
    @NonNull
    static String getInAppRemoteFileURL(@NonNull String devices, @NonNull InAppCreativeJson creative) {
        return creative.getLocation("tablet".equals(devices));
    }

    /**
     * Shows a campaign opened in test mode over the activity, downloading its creative first when
     * it is not stored yet.
     */
    static synchronized void displayTestModeCampaign(@NonNull InAppCreativeJson creative, @NonNull Activity activity) {
        if (sTestModeCreativeManager == null) {
            sTestModeCreativeManager = InAppDisplayUtilities.createCreativeManager("LocalyticsTestModeCreatives");
        }
        InAppDisplayUtilities.displayCampaign(creative, sTestModeCreativeManager, activity::getFragmentManager, null);
    }
}
