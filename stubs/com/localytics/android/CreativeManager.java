// Stand-in for the Localytics SDK (com.localytics.android:library): downloads and stores creatives.
package com.localytics.android;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Downloads on its handler's thread; callbacks run on the main thread.
 */
class CreativeManager {
    private final LocalyticsDelegate mLocalytics;
    private final Handler mHandler;
    private final MarketingLogger mLogger;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    CreativeManager(@NonNull LocalyticsDelegate localytics, @NonNull Handler handler, @NonNull MarketingLogger logger) {
        mLocalytics = localytics;
        mHandler = handler;
        mLogger = logger;
    }

    boolean inAppTestModeCreativeExists(int campaignId, @NonNull String creativeId) {
        return new File(CreativeFileUtils.getInAppTestModeLocalHtmlLocation(campaignId, creativeId, mLocalytics)).exists();
    }

    /**
     * Downloads the creatives ahead of other queued work. Each stored creative runs its completion
     * callback; when all are stored, the batch's callback runs too.
     */
    void priorityDownloadCreatives(@NonNull List<Creative> creatives, @NonNull Runnable batchCallback) {
        mHandler.postAtFrontOfQueue(() -> {
            boolean allStored = true;
            for (Creative creative : creatives) {
                if (download(creative)) {
                    if (creative.getCompletionCallback() != null) {
                        mMainHandler.post(creative.getCompletionCallback());
                    }
                } else {
                    allStored = false;
                }
            }
            if (allStored) {
                mMainHandler.post(batchCallback);
            }
        });
    }

    private boolean download(@NonNull Creative creative) {
        File localFile = new File(creative.getLocalPath());
        localFile.getParentFile().mkdirs();
        try (InputStream in = new URL(creative.getDownloadUrl()).openStream();
             OutputStream out = new FileOutputStream(localFile)) {
            in.transferTo(out);
        } catch (IOException e) {
            mLogger.log(Logger.LogLevel.ERROR, "Failed to download creative " + creative.getId(), e);
            return false;
        }
        if (creative.isZip()) {
            try {
                unzip(localFile, new File(creative.getUnzipDirPath()));
            } catch (IOException e) {
                mLogger.log(Logger.LogLevel.ERROR, "Failed to unzip creative " + creative.getId(), e);
                return false;
            }
        }
        return true;
    }

    private static void unzip(@NonNull File zipFile, @NonNull File dir) throws IOException {
        String dirPath = dir.getCanonicalPath() + File.separator;
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zipFile))) {
            for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
                File file = new File(dir, entry.getName());
                if (!file.getCanonicalPath().startsWith(dirPath)) {
                    throw new IOException("Zip entry outside the folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                } else {
                    file.getParentFile().mkdirs();
                    try (OutputStream out = new FileOutputStream(file)) {
                        in.transferTo(out);
                    }
                }
            }
        }
    }
}
