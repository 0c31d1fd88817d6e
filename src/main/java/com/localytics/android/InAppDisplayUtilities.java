/*
 * Builds a background CreativeManager and shows an in-app campaign dialog, downloading the
 * creative first when no test-mode copy is on disk. displayCampaign derives the remote URL, local
 * file, zip name, HTML folder and unpack folder from the campaign and creative ids. It fills
 * template parameters with those paths and the display size and builds the campaign from them. One
 * runnable shows the dialog: it runs at once if the creative exists, or goes to the
 * CreativeManager with a one-item download list. Errors in either path are logged rather than
 * thrown.
 */
package com.localytics.android;

import android.app.FragmentManager;
import android.graphics.Point;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

class InAppDisplayUtilities
{
    /**
     * Creates a new CreativeManager and starts its thread.
     *
     * @param name Name that will be assigned to the new thread.
     * @return The newly constructed CreativeManager
     */
    @NonNull
    static CreativeManager createCreativeManager(@NonNull final String name)
    {
        final HandlerThread thread = new HandlerThread(name,
                Process.THREAD_PRIORITY_BACKGROUND);
        // The thread must be started before getLooper is called, since an unstarted HandlerThread
        // has no looper to return; the Handler then posts its work onto this background thread.
        thread.start();

        final Handler handler = new Handler(thread.getLooper());

        return new CreativeManager(LocalyticsManager.getInstance(),
                handler,
                MarketingLogger.get(LocalyticsManager.getInstance()));
    }

    /**
     * Display in-app inCreative.
     *
     * @param inAppCreative                  New in-app inCreative to display.
     * @param creativeManager                Manages downloading of Creatives and persistence of the Creative cache.
     * @param getFragmentManager             the {@link FragmentManager} to use for showing the in-app dialog.
     *                                       Use a class that implements {@link Callable} to use the desired {@link FragmentManager}s in the activity.
     * @param backgroundCompletionCallback   {@link InAppDialogCallback} set on the in-app dialog; may be null.
     */
    static void displayCampaign(@NonNull final InAppCreativeJson inAppCreative,
                                @NonNull final CreativeManager creativeManager,
                                @NonNull final Callable<FragmentManager> getFragmentManager,
                                @Nullable final InAppDialogCallback backgroundCompletionCallback)
    {
        final LocalyticsDelegate localytics = LocalyticsManager.getInstance();

        final MarketingLogger logger = MarketingLogger.get(localytics);

        try
        {
            final int campaignId = inAppCreative.getCampaignId();
            // The id is kept as a string for the file-path helpers and parsed back when the
            // Creative is built, e.g. 42 becomes "42" and then 42 again.
            final String creativeId = Integer.toString(inAppCreative.getCreativeId());
            final String remoteUrl = InAppManager.getInAppRemoteFileURL(inAppCreative.getDevices(), inAppCreative);

            // Whether the remote URL ends in .zip is passed as a flag, so the local file URL
            // depends on it.
            final String localUrl = CreativeFileUtils.getInAppTestModeLocalFileURL(campaignId,
                    creativeId,
                    remoteUrl.endsWith(".zip"),
                    localytics);
            final String zipFileName = CreativeFileUtils.getInAppTestModeZipName(campaignId, creativeId);

            String htmlFolderPath = CreativeFileUtils.getInAppTestModeLocalHtmlLocation(campaignId,
                    creativeId,
                    localytics);
            htmlFolderPath = "file://" + htmlFolderPath;

            final String unpackFolderPath = CreativeFileUtils.getInAppTestModeUnzipFileDirPath(campaignId,
                    creativeId, localytics);

            // Width and height go into the template as decimal strings, e.g. a 320 by 480 size
            // gives display_width "320" and display_height "480".
            final Point size = inAppCreative.getInAppSize();
            final Map<String, String> templateParams = new HashMap<>();
            templateParams.put("html_url", htmlFolderPath);
            templateParams.put("base_path", unpackFolderPath);
            templateParams.put("display_width", Integer.toString(size.x));
            templateParams.put("display_height", Integer.toString(size.y));

            final InAppCampaign campaign = inAppCreative.getCampaign(htmlFolderPath,
                    templateParams,
                    localytics.getInAppDismissButtonLocation(),
                    localytics.isInAppDismissButtonHidden());

            // Runnable that shows the in-app dialog
            final Runnable showDialogRunnable = new Runnable()
            {
                @Override
                public void run()
                {
                    // The runnable catches its own exceptions because it may run from the download
                    // path, outside the surrounding try.
                    try
                    {
                        final InAppConfiguration configuration = new InAppConfiguration(campaign,
                                localytics.getInAppDismissButtonImage(),
                                logger);
                        // The dialog gets the configuration returned by the broker, not the
                        // original one, so a listener can change display settings before the
                        // message is shown.
                        final InAppConfiguration configurationWithOverrides = MessagingListenerBroker.getInstance()
                                .localyticsWillDisplayInAppMessage(campaign, configuration);

                        // Pass the configuration to the dialog
                        final InAppDialogFragment dialogFragment = InAppDialogFragment.newInstance(campaign,
                                configurationWithOverrides);
                        dialogFragment.setDialogCallback(backgroundCompletionCallback);
                        // The FragmentManager is fetched when the dialog is about to be shown, not
                        // when displayCampaign is called, so the Callable picks whichever manager
                        // is current at that moment.
                        final FragmentManager fragmentManager = getFragmentManager.call();
                        // The fixed tag "marketing_dialog" names the dialog inside the
                        // FragmentManager.
                        dialogFragment.show(fragmentManager, "marketing_dialog");
                    }
                    catch (Exception ex)
                    {
                        logger.log(Logger.LogLevel.ERROR, "Exception while displaying in app", ex);
                    }
                }
            };

            // An existing test-mode copy is shown synchronously on the calling thread, with no
            // download.
            if (creativeManager.inAppTestModeCreativeExists(campaignId, creativeId))
            {
                // Show the test creative
                showDialogRunnable.run();
            }
            else
            {
                // The toast is shown only in test mode, telling the user a download is under way.
                if (Constants.isTestModeEnabled())
                {
                    Toast.makeText(localytics.getAppContext(),
                            "Downloading the campaign...\nIt'll be shown in a few seconds.",
                            Toast.LENGTH_SHORT).show();
                }

                final List<Creative> creativesToDownload = new ArrayList<>(1);

                final Creative inAppCreativeFile = new Creative(Integer.valueOf(creativeId),
                        remoteUrl,
                        localUrl,
                            remoteUrl,
                        unpackFolderPath,
                        zipFileName);
                // The same runnable is set as the creative's completion callback and also passed
                // to priorityDownloadCreatives below.
                inAppCreativeFile.setCompletionCallback(showDialogRunnable);

                creativesToDownload.add(inAppCreativeFile);

                creativeManager.priorityDownloadCreatives(creativesToDownload, showDialogRunnable);
            }
        }
        catch (Exception ex)
        {
            // Any exception while deriving paths, building the campaign or starting the download
            // is logged here and not rethrown.
            logger.log(Logger.LogLevel.ERROR, "Exception while displaying in app", ex);
        }
    }
}
