// Stand-in for the Localytics SDK (com.localytics.android:library): where creatives are stored.
package com.localytics.android;

import androidx.annotation.NonNull;

import java.io.File;

/**
 * Test-mode creatives live under files/localytics/test_mode: "{campaign}_{creative}.zip" and the
 * folder "{campaign}_{creative}" with the creative's index.html.
 */
final class CreativeFileUtils {
    private CreativeFileUtils() {
    }

    @NonNull
    private static File getTestModeDir(@NonNull LocalyticsDelegate localytics) {
        return new File(localytics.getAppContext().getFilesDir(), "localytics/test_mode");
    }

    @NonNull
    static String getInAppTestModeZipName(int campaignId, @NonNull String creativeId) {
        return campaignId + "_" + creativeId + ".zip";
    }

    @NonNull
    static String getInAppTestModeUnzipFileDirPath(int campaignId, @NonNull String creativeId,
                                                   @NonNull LocalyticsDelegate localytics) {
        return new File(getTestModeDir(localytics), campaignId + "_" + creativeId).getPath();
    }

    @NonNull
    static String getInAppTestModeLocalHtmlLocation(int campaignId, @NonNull String creativeId,
                                                    @NonNull LocalyticsDelegate localytics) {
        return new File(getInAppTestModeUnzipFileDirPath(campaignId, creativeId, localytics), "index.html").getPath();
    }

    /** Where the download goes: the zip archive, or the HTML file itself. */
    @NonNull
    static String getInAppTestModeLocalFileURL(int campaignId, @NonNull String creativeId, boolean isZip,
                                               @NonNull LocalyticsDelegate localytics) {
        return isZip
                ? new File(getTestModeDir(localytics), getInAppTestModeZipName(campaignId, creativeId)).getPath()
                : getInAppTestModeLocalHtmlLocation(campaignId, creativeId, localytics);
    }
}
