// Stand-in for the Localytics SDK (com.localytics.android:library): one creative file to download.
package com.localytics.android;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A creative's download: fetched from the download URL to the local path, and unpacked into the
 * unzip folder when its remote location is a zip archive (the archive is the local path).
 */
class Creative {
    private final int mId;
    private final String mRemoteLocation;
    private final String mLocalPath;
    private final String mDownloadUrl;
    private final String mUnzipDirPath;
    private Runnable mCompletionCallback;

    Creative(int id, @NonNull String remoteLocation, @NonNull String localPath, @NonNull String downloadUrl,
             @NonNull String unzipDirPath, @NonNull String zipFileName) {
        mId = id;
        mRemoteLocation = remoteLocation;
        mLocalPath = localPath;
        mDownloadUrl = downloadUrl;
        mUnzipDirPath = unzipDirPath;
    }

    int getId() {
        return mId;
    }

    boolean isZip() {
        return mRemoteLocation.endsWith(".zip");
    }

    @NonNull
    String getLocalPath() {
        return mLocalPath;
    }

    @NonNull
    String getDownloadUrl() {
        return mDownloadUrl;
    }

    @NonNull
    String getUnzipDirPath() {
        return mUnzipDirPath;
    }

    @Nullable
    Runnable getCompletionCallback() {
        return mCompletionCallback;
    }

    /** Runs on the main thread once this creative is stored. */
    void setCompletionCallback(@Nullable Runnable completionCallback) {
        mCompletionCallback = completionCallback;
    }
}
