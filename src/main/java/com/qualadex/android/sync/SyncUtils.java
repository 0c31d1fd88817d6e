package com.qualadex.android.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.text.format.DateUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.qualadex.android.ApptimizeHelper;
import com.qualadex.android.AssetFactory;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Callback;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.UserHelper;
import com.qualadex.android.UserUtils;
import com.qualadex.android.Utils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.model.AppAsset;
import com.qualadex.android.model.Asset;
import com.qualadex.android.model.AssetAssociationState;
import com.qualadex.android.model.AttachmentState;
import com.qualadex.android.model.BaseState;
import com.qualadex.android.model.BookmarkState;
import com.qualadex.android.model.CategoryState;
import com.qualadex.android.model.ChecklistState;
import com.qualadex.android.model.FlashcardState;
import com.qualadex.android.model.HighlightState;
import com.qualadex.android.model.NoteState;
import com.qualadex.android.model.PurchaseReceiptAsset;
import com.qualadex.android.model.QuestionsAnsweredCountState;
import com.qualadex.android.model.RatingState;
import com.qualadex.android.model.ResponseData;
import com.qualadex.android.model.SerializationExclusionStrategy;
import com.qualadex.android.model.StatesHolder;
import com.qualadex.android.model.SyncHistoryItem;
import com.qualadex.android.model.ThemeAsset;
import com.qualadex.android.model.TopicState;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.model.UserDatum;
import com.qualadex.android.model.UserProfileState;
import com.qualadex.android.model.UserProfileStateEntry;
import com.qualadex.android.model.UserQuizAsset;
import com.qualadex.android.model.UserState;
import com.qualadex.android.model.UserStats;
import com.qualadex.android.network.AssetData;
import com.qualadex.android.network.NetworkClient;
import com.qualadex.android.network.Response;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;
import com.localytics.android.Localytics;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.time.DateFormatUtils;

public class SyncUtils {

    /*
     * Intent keys
     */

    /**
     * Broadcast action sent when the user's authentication token expired and the user has to log in again.
     */
    public static final String SYNC_AUTHENTICATE = "com.qualadex.nursing.SYNC_AUTHENTICATE";
    /**
     * Broadcast action for a completed content sync.
     */
    public static final String SYNC_CONTENT_COMPLETED = "com.qualadex.nursing.SYNC_CONTENT_COMPLETED";
    /**
     * Broadcast action and preference key used when a forced content reset/upgrade is performed.
     */
    public static final String SYNC_FORCED_CONTENT_UPDATE = "SYNC_FORCED_CONTENT_UPDATE";
    /**
     * Broadcast action for a processed sync update.
     */
    public static final String SYNC_UPDATE = "com.qualadex.nursing.SYNC_UPDATE";
    /**
     * Sync frequency in seconds
     * 86400 = 24 hours
     */
    public static final long SYNC_FREQUENCY = 24L * 60 * 60;
    /**
     * Inactivity period in days. After this period, if the user is inactive, the app will
     * disable automatic syncing
     */
    public static final int SUSPEND_SYNC_AFTER_INACTIVITY_DAYS = 30;

    /**
     * Will cause the user to re-authenticate
     *
     * @param context The context
     * @param user    The user asset
     */
    public static void authenticate(@NonNull Context context, @NonNull UserAsset user) {
        Debug.v("User token expired. Re authenticate.");
        // The token is cleared and saved first, so requests made after the broadcast already go
        // out without it.
        user.setAuthenticationToken(null);
        AssetHelper.saveUser(context, user);
        Intent intent = new Intent(SYNC_AUTHENTICATE);
        intent.putExtra("user_action", 100);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Cancels previously running sync method, if it is present.
     *
     * @param account the account of the provider to sync
     */
    public static void cancelSync(@NonNull Account account) {
        Debug.v();
        // cancel the previous sync if one has been set
        boolean pending = ContentResolver.isSyncPending(account, "com.qualadex.nursing.provider.DatabaseProvider");
        if (pending) {
            Debug.v("Previous sync is pending.");
        }
        boolean active = ContentResolver.isSyncActive(account, "com.qualadex.nursing.provider.DatabaseProvider");
        if (active) {
            Debug.v("Previous sync is active. ");
        }
        if (pending || active) {
            Debug.v("Canceling previous sync.");
            ContentResolver.cancelSync(account, "com.qualadex.nursing.provider.DatabaseProvider");
        }
    }

    /**
     * Checks if a reset content is required.
     * If the check passes, all content that can be reset is reset.
     *
     * @param context                   The context
     * @param userAsset                 The user asset
     * @param previousForceResetTime    The previous force reset time
     * @param lastForcedMobileDataReset The last forced mobile data reset
     * @return `true` if a reset was performed. `false` otherwise
     */
    @WorkerThread
    public static boolean checkForForcedResetContent(@NonNull Context context, @Nullable UserAsset userAsset, long previousForceResetTime, long lastForcedMobileDataReset) {
        Debug.v();
        long appInstallTime = Utils.getAppInstallTime(context);
        boolean forcedResetContent = false;
        // A reset runs only when the server's reset time is later than both the install time and
        // the last reset this device already handled. A fresh install, or a reset that was already
        // applied, therefore never triggers another wipe.
        if (lastForcedMobileDataReset > appInstallTime && lastForcedMobileDataReset > previousForceResetTime) {
            forcedResetContent = true;
        }
        Debug.v("forcedResetContent: %b, appInstallTime: %s, previousForceResetTime: %s, newForceResetTime: %s", forcedResetContent, appInstallTime, previousForceResetTime, lastForcedMobileDataReset);
        if (forcedResetContent) {
            // forced content reset, show friendly upgrading notification
            sendUpgradeBroadcast(context, SyncUtils.SYNC_FORCED_CONTENT_UPDATE, true);
            // forced content reset, attempt to save user progress.
            if (userAsset != null && userAsset.getAuthenticationToken() != null) {
                // we have a valid authentication token, save the user progress locally and upload the states.
                UserUtils.saveUserDataForAppReset(context, userAsset);
                uploadStatesNetworkRequest(context, userAsset);
            }
            Debug.v("Resetting all content");
            // Deleting the base URI removes all provider content, not only user states.
            context.getContentResolver().delete(DatabaseContract.BASE_CONTENT_URI, null, null);
        }
        return forcedResetContent;
    }

    /**
     * Method to restore the user's data that was saved before a forced content reset.
     *
     * @param context The context
     */
    @WorkerThread
    public static void checkForForcedResetContentDataRestore(@NonNull Context context) {
        Debug.v();
        UserUtils.restoreUserForAppReset(context);
    }

    /**
     * Check if sync should continue based on the data downloaded earlier.
     * If the response was authentication error, the method will send intent to log in again.
     *
     * @param context   The context.
     * @param assetData The AssetData instance with the download response info.
     * @param user      The current user.
     * @return `true` if the sync should continue. `false` otherwise
     */
    public static boolean continueWithSync(@NonNull Context context, @NonNull AssetData assetData, @NonNull UserAsset user) {
        Debug.v(assetData.successful);
        // A 401 stops the sync. Only the currently active user is sent to re-authenticate, so a
        // background sync for another user id cannot log out the active one.
        if (!assetData.successful && assetData.status == HttpURLConnection.HTTP_UNAUTHORIZED) {
            //stop the sync if request was not authorized, this is an indication that
            //the user authentication token expired or has been invalidated by server in some other way
            int activeUser = UserHelper.getActiveUser(context);
            if (activeUser > 0 && activeUser == user.getId()) {
                authenticate(context, user);
            }
            return false;
        }
        // Any other failure also stops the sync, but leaves the token in place.
        return assetData.successful;
    }

    /**
     * Check if sync should continue based on the response of an upload.
     * If the response was authentication error, the method will send intent to log in again.
     *
     * @param context  The context.
     * @param response The upload response.
     * @param user     The current user.
     * @return `true` if the sync should continue. `false` otherwise
     */
    public static boolean continueWithSync(@NonNull Context context, @NonNull Response response, @NonNull UserAsset user) {
        Debug.v(response.successful);
        // This follows the same 401 rule as the download variant above.
        if (!response.successful && response.status == HttpURLConnection.HTTP_UNAUTHORIZED) {
            int activeUser = UserHelper.getActiveUser(context);
            if (activeUser > 0 && activeUser == user.getId()) {
                authenticate(context, user);
            }
            return false;
        }
        return response.successful;
    }

    /**
     * Remove user records
     *
     * @param context      The context
     * @param userId       The user id
     * @param resetDate_MS Limit reset action to records created before this date. If `0`
     *                     is sent, everything is reset. Otherwise, if a timestamp is provided,
     *                     the states will be reset starting from that measure point in time (and earlier)
     *                     for the given user.
     */
    public static void deleteStates(@NonNull final Context context, final String userId, final long resetDate_MS) {
        Debug.v(userId);
        final ContentResolver contentResolver = context.getContentResolver();
        HashMap<Uri, String> contentUriMap = new HashMap<>();
        // Most tables are limited by `mobile_created_at`. Notes and checklists use `created_at`,
        // and asset associations use `timestamp`. The argument is the reset time in milliseconds.
        String selection = "mobile_created_at<=?";
        contentUriMap.put(DatabaseContract.FlashcardStates.CONTENT_URI_RESET, selection);
        contentUriMap.put(DatabaseContract.CategoryStates.CONTENT_URI_RESET, selection);
        contentUriMap.put(DatabaseContract.UserStates.CONTENT_URI_RESET, selection);
        contentUriMap.put(DatabaseContract.Bookmarks.CONTENT_URI_RESET, selection);
        contentUriMap.put(DatabaseContract.Notes.CONTENT_URI_RESET, "created_at<=?");
        contentUriMap.put(DatabaseContract.TopicStates.CONTENT_URI_RESET, selection);
        contentUriMap.put(DatabaseContract.AssetAssociationStates.CONTENT_URI_RESET, "timestamp<=?");
        contentUriMap.put(DatabaseContract.AttachmentStates.CONTENT_URI_RESET, selection);
        contentUriMap.put(DatabaseContract.RatingStates.CONTENT_URI_RESET, selection);
        contentUriMap.put(DatabaseContract.ChecklistStates.CONTENT_URI_RESET, "created_at<=?");

        // Deletes are pushed off the main thread there. On a worker thread they run inline, so the
        // rows are gone before this method returns.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Debug.v("Running on main thread, will create async handler.");
            // The executor runs this single task and shuts itself down at the end, so no thread is
            // left behind.
            final ExecutorService service = Executors.newSingleThreadExecutor();
            service.execute(() -> {
                String deleteSelection = null;
                String deleteSelectionArgs[] = null;
                for (Map.Entry<Uri, String> entry : contentUriMap.entrySet()) {
                    // With a reset date of 0 the selection stays null, and every row of the user
                    // is deleted from each table.
                    if (resetDate_MS > 0) {
                        deleteSelection = entry.getValue();
                        deleteSelectionArgs = new String[]{String.valueOf(resetDate_MS)};
                    }
                    // The user id override scopes the delete to that user's rows.
                    contentResolver.delete(DatabaseContractHelper.addOverrideUserId(entry.getKey(), userId), deleteSelection, deleteSelectionArgs);
                }
                service.shutdown();
            });
        } else {
            Debug.v("Non ui thread.");
            String deleteSelection = null;
            String deleteSelectionArgs[] = null;
            for (Map.Entry<Uri, String> entry : contentUriMap.entrySet()) {
                if (resetDate_MS > 0) {
                    deleteSelection = entry.getValue();
                    deleteSelectionArgs = new String[]{String.valueOf(resetDate_MS)};
                }
                contentResolver.delete(DatabaseContractHelper.addOverrideUserId(entry.getKey(), userId), deleteSelection, deleteSelectionArgs);
            }
        }
    }

    /**
     * Gets data from static content endpoint
     *
     * @param context     The context
     * @param userAsset   The user asset
     * @param type        The data class type to download
     * @param lastUpdated The last time the update was performed
     * @param onlyActive  `true` if the request should return only active assets.
     * @param <T>         The data class type
     * @return The downloaded asset data
     */
    @WorkerThread
    public static <T extends Asset> AssetData<T> downloadContentFromApi(@NonNull Context context, @Nullable UserAsset userAsset, @NonNull Class<T> type, @Nullable Long lastUpdated, boolean onlyActive) {
        Debug.v("tClass: %s", type);
        AssetData<T> assetData = new AssetData<>();
        // This holds the incoming timestamp. A null timestamp is treated as 0.
        assetData.lastUpdatedAt = lastUpdated != null ? lastUpdated : 0;

        try {
            Api apiAssetData = type.getAnnotation(Api.class);
            String path = apiAssetData.path();
            String params = apiAssetData.params();
            int limit = apiAssetData.limit();
            Debug.v("path: %s, params: %s, limit: %d", path, params, limit);
            // Themes are not listed. One theme is fetched by the id held in the app asset.
            if (type.equals(ThemeAsset.class)) { // themes are requested by the app's theme id
                Debug.v("downloading themes");
                AppAsset appAsset = AssetHelper.loadAppAsset(context.getContentResolver(), 82);
                if (appAsset != null && appAsset.getThemeId() > 0) {
                    path += "/" + appAsset.getThemeId();
                } else {
                    // Without a theme id the download is skipped. The catch below returns the
                    // empty, unsuccessful data.
                    throw new Exception("Not a valid theme id, skipping.");
                }
            }
            //download all pages of this asset
            int totalRecords;
            int downloadedRecords;
            int offset = 0;
            // Pages are fetched until a page fails, a page comes back empty, or the offset reaches
            // the total. For example, with 250 records and a limit of 100, requests go out at
            // offsets 0, 100 and 200.
            do {
                String baseUrl = "https://web-service.example/api/v3";
                Uri.Builder builder = Uri.parse(baseUrl).buildUpon().appendEncodedPath(path);
                if (!TextUtils.isEmpty(params)) {
                    // Each `&`-separated param is expected in `key=value` form.
                    String[] keyValueStrings = params.split("&");
                    for (String keyValueString : keyValueStrings) {
                        String[] keyValue = keyValueString.split("=");
                        builder.appendQueryParameter(keyValue[0], keyValue[1]);
                    }
                }
                if (limit > 0) {
                    builder.appendQueryParameter("limit", String.valueOf(limit));
                }
                if (offset > 0) {
                    builder.appendQueryParameter("offset", String.valueOf(offset));
                }
                String url = builder.build().toString();
                Debug.v("url: %s", url);

                Response response = downloadFromApi(context, userAsset, url, lastUpdated, onlyActive);
                if (response.successful) {
                    ResponseData<T> responseData = AssetFactory.createAssetsFromResponse(type, response.content);
                    totalRecords = responseData.totalRecords;
                    downloadedRecords = responseData.assets.size();
                    offset += downloadedRecords;
                    Debug.v("Total items: %d, assets: %d, path: %s.", totalRecords, responseData.assets.size(), path);
                    // collect all assets in this page
                    assetData.assets.addAll(responseData.assets);
                    // Only the first successful page moves `lastUpdatedAt` off its starting value.
                    // Later pages keep the time of that first response, so the timestamp stored
                    // for this sync is the server time at the start of paging.
                    if (assetData.lastUpdatedAt == (lastUpdated != null ? lastUpdated : 0)) {
                        assetData.lastUpdatedAt = response.time;
                    }
                } else {
                    // stop paging when a page request fails
                    totalRecords = 0;
                    downloadedRecords = 0;
                }
                //re-set request status to the last page
                assetData.status = response.status;
                assetData.successful = response.successful;

                Debug.v("Total assets: %d", assetData.assets.size());
            } while (totalRecords > 0 && downloadedRecords > 0 && totalRecords > offset);

            return assetData;

        } catch (Exception e) {
            Debug.v(e);
            assetData.successful = false;
            return assetData;
        }
    }

    /**
     * Performs a get request
     *
     * @param context       The context
     * @param user          The user
     * @param url           The url
     * @param updateAtTimeS The last update timestamp
     * @return The downloaded response
     */
    @NonNull
    @WorkerThread
    public static Response downloadFromApi(@NonNull Context context, @Nullable UserAsset user, @NonNull String url, long updateAtTimeS) {
        // This overload always requests all assets, not only active ones.
        return downloadFromApi(context, user, url, updateAtTimeS, false);
    }

    @WorkerThread
    public static <T extends Asset> void downloadStates(@NonNull Context context, @NonNull UserAsset user) {
        Debug.v();
        // The download order matters. The user asset comes early, because processing it can reset
        // states or content before the later types are saved.
        ArrayList<Class<? extends Asset>> statesToDownload = new ArrayList<>();
        statesToDownload.add(UserQuizAsset.class);
        statesToDownload.add(UserAsset.class); // download user details for the active user
        statesToDownload.add(PurchaseReceiptAsset.class);
        statesToDownload.add(FlashcardState.class); // download flashcard progress for user
        statesToDownload.add(CategoryState.class); // download category progress for user
        statesToDownload.add(BookmarkState.class); // downloading bookmarks for user
        statesToDownload.add(HighlightState.class); // downloading highlights for user
        statesToDownload.add(NoteState.class); // downloading notes for user
        statesToDownload.add(TopicState.class); // downloading topics
        statesToDownload.add(AssetAssociationState.class);
        statesToDownload.add(AttachmentState.class);
        statesToDownload.add(RatingState.class);
        statesToDownload.add(ChecklistState.class);
        statesToDownload.add(UserStats.class);
        statesToDownload.add(UserProfileState.class); // Download user profile
        for (Class<? extends Asset> c : statesToDownload) {
            AssetData assetData = downloadStates(context, user, c);
            // The loop stops at the first failed or unauthorized type. Later types are not fetched
            // in this run.
            if (!continueWithSync(context, assetData, user)) {
                break;
            }
        }
    }

    private static void enablePeriodicSync(boolean periodicSyncEnabled, long seconds) {
        Debug.v("enable: %b", periodicSyncEnabled);
        Account account = getContentAccount();
        if (periodicSyncEnabled) {
            // The period is in seconds. It must match the same empty extras bundle for
            // `removePeriodicSync` to find it.
            ContentResolver.addPeriodicSync(account, "com.qualadex.nursing.provider.DatabaseProvider", Bundle.EMPTY, seconds);
        } else {
            ContentResolver.removePeriodicSync(account, "com.qualadex.nursing.provider.DatabaseProvider", Bundle.EMPTY);
        }
        ContentResolver.setSyncAutomatically(account, "com.qualadex.nursing.provider.DatabaseProvider", periodicSyncEnabled);
    }

    /**
     * Get the content account
     *
     * @return The content account
     */
    public static Account getContentAccount() {
        // The same name and type are used everywhere, so this new instance refers to the one
        // account added in `setupSyncAccount`.
        return new Account("Content Updater", "com.qualadex.nursing.sync.content");
    }

    /**
     * Get the last update timestamp for a state
     *
     * @param context The context
     * @param user    The user asset
     * @param type    The class type
     * @return The last update timestamp
     */
    public static long getLastUpdateAtForUserStates(@NonNull Context context, @NonNull UserAsset user, @NonNull Class<?> type) {
        Debug.v("user: %s, class: %s", user, type);
        // This returns 0 when the type has no `@Api` annotation or no history row exists. Callers
        // then download everything.
        long lastUpdateAtS = 0;
        Api assetData = type.getAnnotation(Api.class);
        if (assetData != null) {
            Uri syncHistoryUri = DatabaseContractHelper.addOverrideUserId(DatabaseContract.SyncUserHistory.buildSyncUserHistoryAssetUri(assetData.path()), String.valueOf(user.getId()));
            Cursor c = context.getContentResolver().query(syncHistoryUri, null, null, null, null);
            if (c != null) {
                if (c.moveToFirst()) {
                    // The stored value is in seconds. Callers multiply by 1000 for milliseconds.
                    lastUpdateAtS = c.getLong(c.getColumnIndex("updated_at"));
                }
                c.close();
            }
            Debug.v("lastUpdateAt: %s", lastUpdateAtS);
        }
        return lastUpdateAtS;
    }

    /**
     * Check whether content is force synced
     *
     * @param extras The extras
     * @return `true` if the content is forced synced. `false` otherwise
     */
    private static boolean isForcedOrExpedited(@Nullable Bundle extras) {
        boolean forcedSync = false;
        boolean expedited = false;
        if (extras != null) {
            // A manual or an expedited request bypasses the 24 hour rule in
            // `shouldContinueSyncContent`.
            forcedSync = extras.getBoolean(ContentResolver.SYNC_EXTRAS_MANUAL);
            expedited = extras.getBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED);
        }
        Debug.v("force: %b, expedited: %b", forcedSync, expedited);
        return forcedSync || expedited;
    }

    /**
     * Checks whether a sync is running, i.e. active or pending.
     *
     * @return `true` if a sync is running. `false` otherwise
     */
    public static boolean isSyncRunning() {
        Debug.v();
        Account account = getContentAccount();
        boolean active = ContentResolver.isSyncActive(account, "com.qualadex.nursing.provider.DatabaseProvider");
        boolean pending = ContentResolver.isSyncPending(account, "com.qualadex.nursing.provider.DatabaseProvider");
        boolean isSyncRunning = active || pending;
        Debug.v("running: %b, active: %b, pending: %b", isSyncRunning, active, pending);
        return isSyncRunning;
    }

    /**
     * Saves the downloaded purchase receipts and removes the local ones that are marked as deleted.
     *
     * @param context   The context
     * @param assetData The downloaded assets
     * @param <T>       The asset type
     */
    private static <T extends Asset> void processPurchaseReceiptAssetState(@NonNull Context context, @NonNull AssetData<T> assetData) {
        for (T model : assetData.assets) {
            PurchaseReceiptAsset purchaseReceipt = (PurchaseReceiptAsset) model;
            Debug.v("Purchase receipt: %s", purchaseReceipt);
            // A receipt the server marks as deleted is removed locally by its platform receipt,
            // not by local id.
            if (purchaseReceipt.isDeleted()) {
                int refundedRows = context.getContentResolver().delete(DatabaseContract.PurchaseReceipts.CONTENT_URI, "platform_receipt=?", new String[]{purchaseReceipt.getPlatformReceipt()});
                Debug.v("Rows deleted: %d", refundedRows);
            } else {
                setupSyncedState(purchaseReceipt);
                AssetHelper.saveState(context, purchaseReceipt);
            }
        }
    }

    /**
     * Process the state by setting the synced flag and saving it to the local db.
     *
     * @param context   The context instance.
     * @param assetData Data from the download response.
     * @param <T>       The asset type
     */
    private static <T extends Asset> void processState(@NonNull Context context, @NonNull AssetData<T> assetData) {
        Debug.v("Downloaded states: %d", assetData.assets.size());
        for (T model : assetData.assets) {
            // Every type routed here must extend `BaseState`, or the cast fails.
            BaseState state = (BaseState) model;
            setupSyncedState(state);
            AssetHelper.saveState(context, state);
        }
    }

    /**
     * Processes the user state by saving it, resetting the states and forcing a content reset if needed.
     *
     * @param context   The context
     * @param assetData Data from the download response
     * @param user      The user asset
     * @param <T>       The asset type
     */
    private static <T extends Asset> void processUserAssetState(@NonNull Context context, @NonNull AssetData<T> assetData, @NonNull UserAsset user) {
        // An empty response leaves the local user untouched.
        if (assetData.assets.size() > 0) {
            long currentLastResetAt = user.getLastResetAt();
            UserAsset downloadedUserAsset = (UserAsset) assetData.assets.get(0);
            Debug.v("Downloaded user state: %s", downloadedUserAsset);
            // update the local longest streak if the downloaded one is longer.
            int currentLongestStreak = AssetHelper.getLongestStreak(context, downloadedUserAsset);
            if (downloadedUserAsset.getLongestStreak() > currentLongestStreak) {
                ContentValues cv = new ContentValues();
                cv.put("synced", 1);
                cv.put("longest_streak", downloadedUserAsset.getLongestStreak());
                context.getContentResolver().insert(DatabaseContractHelper.addOverrideUserId(DatabaseContract.UserStates.CONTENT_URI, String.valueOf(downloadedUserAsset.getId())), cv);
            }
            long downloadedUserAssetLastResetAt = downloadedUserAsset.getLastResetAt();
            Debug.v("currentLastResetAt: %d", currentLastResetAt);
            Debug.v("updatedLastResetAt: %d", downloadedUserAssetLastResetAt);
            // Server reset time is in seconds. For example, 1700000000 becomes 1700000000000 ms
            // for the `mobile_created_at` comparison. Only states created at or before that time
            // are removed.
            if (downloadedUserAssetLastResetAt > currentLastResetAt) {
                // Reset states for this user that were created prior to the last reset time
                Debug.v("Resetting user data.");
                deleteStates(context, String.valueOf(downloadedUserAsset.getId()), downloadedUserAssetLastResetAt * 1000);
            }

            // The downloaded copy replaces the local user, so the local Facebook token is carried
            // over before saving.
            downloadedUserAsset.setFacebookAuthenticationToken(user.getFacebookAuthenticationToken());
            AssetHelper.saveUser(context, downloadedUserAsset);

            // The previous value comes from the user held before this download. The new value
            // comes from the server.
            boolean forcedResetContent = checkForForcedResetContent(context, downloadedUserAsset, user.getLastForcedMobileDataResetAt(), downloadedUserAsset.getLastForcedMobileDataResetAt());
            Debug.v("forcedResetContent: %b", forcedResetContent);
            if (forcedResetContent) {
                // After a forced reset, the running sync is cancelled and the content is
                // downloaded again inline. Saved progress is then restored and states are
                // downloaded again. The upgrade flag is only cleared once all of this is done.
                cancelSync(getContentAccount());
                SyncContentAdapter.syncAppAsset(context);
                for (SyncHistoryItem syncHistoryItem : AssetHelper.loadSyncHistoryItems(context.getContentResolver(), SyncContentAdapter.sAssets)) {
                    SyncContentAdapter.syncContent(context, syncHistoryItem);
                }
                checkForForcedResetContentDataRestore(context);
                downloadStates(context, downloadedUserAsset);
                sendUpgradeBroadcast(context, SyncUtils.SYNC_FORCED_CONTENT_UPDATE, false);
                UserUtils.resetActivity(context, false);
            }
        }
    }

    /**
     * Processes the user profile by setting the synced flag, deleting entries and adding them to the local db.
     *
     * @param context   The context
     * @param assetData Data from the download response
     * @param user      The user asset
     * @param <T>       The asset type
     */
    private static <T extends Asset> void processUserProfileState(@NonNull Context context, @NonNull AssetData<T> assetData, @NonNull UserAsset user) {
        Debug.v();
        if (assetData.assets.size() > 0) {
            UserProfileState downloadedUserProfileState = (UserProfileState) assetData.assets.get(0);
            Debug.v("Downloaded user profile states counts: %d", downloadedUserProfileState.user_profile != null ? downloadedUserProfileState.user_profile.size() : 0);
            // A null map leaves local entries alone. An empty map deletes them all.
            if (downloadedUserProfileState.user_profile != null) {
                // Local entries are replaced wholesale, so local-only keys disappear.
                context.getContentResolver().delete(DatabaseContractHelper.addOverrideUserId(DatabaseContract.UserProfileStateEntries.CONTENT_URI, String.valueOf(user.getId())), null, null);
                for (Map.Entry<String, String> entry : downloadedUserProfileState.user_profile.entrySet()) {
                    UserProfileStateEntry downloadedProfile = new UserProfileStateEntry();
                    downloadedProfile.setKey(entry.getKey());
                    downloadedProfile.setValue(entry.getValue());
                    downloadedProfile.setSynced(true);
                    AssetHelper.saveState(context, user, downloadedProfile);
                }
            }
        }
    }

    /**
     * Local quizzes are brought in line with the server by quiz id. Local ones missing on the
     * server are deleted. Server ones missing locally are inserted with a newly created local id.
     */
    private static <T extends Asset> void processUserQuizAssetState(@NonNull Context context, @NonNull AssetData<T> assetData) {
        // Delete and create local quizes to match downloaded quizzes.
        ArrayList<Integer> downloadedQuizes = new ArrayList<>();
        for (T asset : assetData.assets) {
            downloadedQuizes.add(((UserQuizAsset) asset).getQuizId());
        }

        // Load local quizzes.
        ArrayList<UserQuizAsset> localQuizes = AssetHelper.loadUserQuizzesWithStates(context, false);
        ArrayList<Integer> localSyncedQuizIdNotInDeletedStateList = new ArrayList<>();
        for (UserQuizAsset asset : localQuizes) {
            localSyncedQuizIdNotInDeletedStateList.add(asset.getQuizId());
        }

        // Find all quizes that exist local and not exist on server.
        for (UserQuizAsset asset : localQuizes) {
            if (!downloadedQuizes.contains(asset.getQuizId())) {
                // Delete local db.
                context.getContentResolver().delete(DatabaseContract.UserQuiz.buildUserQuizUri(String.valueOf(asset.getId())), null, null);
            }
        }

        // Create local quizes. Skip existing.
        for (T asset : assetData.assets) {
            UserQuizAsset downloadedQuizAsset = (UserQuizAsset) asset;
            if (!localSyncedQuizIdNotInDeletedStateList.contains(downloadedQuizAsset.getQuizId())) {
                // The server object's id is replaced with a local id. The server's identity lives
                // in the quiz id.
                int userQuizId = UserHelper.createUserQuizId(context);
                downloadedQuizAsset.setId(userQuizId);
                downloadedQuizAsset.setSynced(true);
                AssetHelper.saveState(context, downloadedQuizAsset);
            }
        }
    }

    /**
     * Processes user stats
     *
     * @param context   The context
     * @param assetData The downloaded assets
     * @param <T>       The asset type
     */
    private static <T extends Asset> void processUserStatsState(@NonNull Context context, @NonNull AssetData<T> assetData) {
        if (assetData.assets.size() > 0) {
            UserStats downloadedUserStats = (UserStats) assetData.assets.get(0);
            Debug.v("Downloaded questions answered counts: %d", downloadedUserStats.questionsAnsweredCountStates != null ? downloadedUserStats.questionsAnsweredCountStates.size() : 0);
            // update local user states.
            if (downloadedUserStats.questionsAnsweredCountStates != null && downloadedUserStats.questionsAnsweredCountStates.size() > 0) {
                for (QuestionsAnsweredCountState state : downloadedUserStats.questionsAnsweredCountStates) {
                    AssetHelper.saveState(context, state);
                }
            }
        }
    }

    /**
     * Perform a delete request
     *
     * @param context The context
     * @param user    The user asset
     * @param path    The url path
     * @return The response
     */
    @NonNull
    @WorkerThread
    private static Response pushDeleteToApi(@NonNull Context context, @NonNull UserAsset user, @NonNull String path) {
        Debug.v();
        return new NetworkClient.Builder(context)
                .setUrl("https://web-service.example/api/v3/" + path)
                .setMethod(NetworkClient.Method.DELETE)
                .setUserAsset(user)
                .buildAndRunSynchronously();
    }

    /**
     * Creates a json string from the passed state and pushes it up to the backend.
     *
     * @param context      The context.
     * @param userAsset    The current user instance
     * @param stateHolder  The state object that needs to be pushed to backend.
     * @param networkClientMethod  The http call type
     * @param webServicePath    The path to this service.
     * @return The response
     */
    @NonNull
    @WorkerThread
    private static Response pushStatesToApi(@NonNull Context context, @NonNull UserAsset userAsset, @NonNull StatesHolder stateHolder, @NonNull NetworkClient.Method networkClientMethod, @NonNull String webServicePath) {
        Gson gson = new GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation()
                .addSerializationExclusionStrategy(new SerializationExclusionStrategy())
                .create();
        String jsonString = gson.toJson(stateHolder);
        return pushStatesToApi(context, userAsset, jsonString, networkClientMethod, webServicePath);
    }

    /**
     * Update the shared preferences with update information
     *
     * @param context           The context
     * @param intentAction      The intent action
     * @param showUpgradeDialog Whether the upgrade dialog should be shown
     */
    @SuppressLint("ApplySharedPref")
    public static void sendUpgradeBroadcast(@NonNull Context context, @NonNull String intentAction, boolean showUpgradeDialog) {
        Debug.v("sendUpgradeBroadcast: action: %s, showUpgradeDialog: %b", intentAction, showUpgradeDialog);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        if (showUpgradeDialog) {
            // `commit` writes synchronously, so the flag is on disk before receivers read it.
            sp.edit().putBoolean(intentAction, true).commit();
        } else {
            sp.edit().remove(intentAction).commit();
        }
        Intent i = new Intent(intentAction);
        LocalBroadcastManager.getInstance(context).sendBroadcast(i);
    }

    /**
     * Set last state update time
     *
     * @param context       The context
     * @param user          The user asset
     * @param classType     The state type
     * @param lastUpdatedAt The last update time
     */
    @VisibleForTesting
    public static void setLastUpdatedAtForUserStates(@NonNull Context context, @NonNull UserAsset user, @NonNull Class<?> classType, long lastUpdatedAt) {
        Debug.v("user: %s, class: %s, lastUpdatedAt: %s", user, classType, lastUpdatedAt);
        Api apiAssetData = classType.getAnnotation(Api.class);
        if (apiAssetData != null) {
            String assetUri = apiAssetData.path();
            // The history row is written through the sync-adapter URI, scoped to this user.
            Uri uri = DatabaseContractHelper.setUriAsCalledFromSyncAdapter(DatabaseContractHelper.addOverrideUserId(DatabaseContract.SyncUserHistory.buildSyncUserHistoryAssetUri(assetUri), String.valueOf(user.getId())));
            ContentValues contentValues = new ContentValues();
            contentValues.put("user_id", user.getId());
            contentValues.put("asset_uri", assetUri);
            // The value is stored in seconds, as read by `getLastUpdateAtForUserStates`.
            contentValues.put("updated_at", String.valueOf(lastUpdatedAt));
            context.getContentResolver().insert(uri, contentValues);
        }
    }

    /**
     * If the sync account has not been added, add it and make it syncable.
     *
     * @param context The context
     */
    public static void setupSyncAccount(@NonNull Context context) {
        Debug.v();
        // Create account, if it's missing. (Either first run, or user has deleted account.)
        AccountManager accountManager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
        Account account = getContentAccount();
        // `addAccountExplicitly` returns false when the account already exists. Syncability is
        // only set when it is added.
        if (accountManager.addAccountExplicitly(account, null, null)) {
            ContentResolver.setIsSyncable(account, "com.qualadex.nursing.provider.DatabaseProvider", 1);
        }
    }

    private static void setupSyncedState(@NonNull BaseState state) {
        state.setSynced(true);
    }

    /**
     * Time period settings to check if sync should continue.
     * It should continue if the forced boolean is set or if the minimum update period has passed.
     *
     * @param context The context.
     * @param extras  Bundle of extras that will specify whether it is forced sync.
     * @return `true` if sync can proceed. `false` otherwise
     */
    public static boolean shouldContinueSyncContent(@Nullable Context context, @Nullable Bundle extras) {
        Debug.v("extras: %s", extras);
        boolean allowSync = isForcedOrExpedited(extras);
        if (!allowSync && context != null) {
            Debug.v("Regular sync, checking time period settings.");
            // compare the (now - some period) with the last updated_at time.
            SyncHistoryItem item = AssetHelper.loadSyncHistoryItem(context.getContentResolver(), AppAsset.class);
            Debug.v("last updated time: %d", item.updated_at);
            // The history time (server seconds) is compared in milliseconds. A sync is allowed once
            // more than 24 h, or 86400000 ms, have passed since the last content update.
            allowSync = 1000L * (item.updated_at + SYNC_FREQUENCY) < System.currentTimeMillis();
        }
        Debug.v(allowSync);
        return allowSync;
    }

    /**
     * Cancels a running sync and requests a new forced and expedited content sync.
     */
    public static void syncContent() {
        Debug.v();
        if (isSyncRunning()) {
            Account account = getContentAccount();
            SyncUtils.cancelSync(account);
        }
        Debug.v("Requesting new sync.");
        Bundle forcedSyncRequest = new Bundle();
        forcedSyncRequest.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        forcedSyncRequest.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        Account account = getContentAccount();
        ContentResolver.requestSync(account, "com.qualadex.nursing.provider.DatabaseProvider", forcedSyncRequest);
    }

    /**
     * Enables or disables periodic automatic sync based on user inactivity.
     *
     * @param context The context instance.
     * @param user    The current user, or `null` if none is logged in.
     */
    public static void updateSyncLogic(@NonNull Context context, @Nullable UserAsset user) {
        Debug.v();
        if (user != null) {
            long nowMs = System.currentTimeMillis();
            long lastPerformedSyncS = getLastUpdateAtForUserStates(context, user, UserAsset.class);
            // If no user sync was ever recorded, the value is 0. The inactivity period then comes
            // out huge, and periodic sync is turned off.
            long lastPerformedSyncMs = lastPerformedSyncS * 1000;
            long inactivityThresholdMs = TimeUnit.DAYS.toMillis(SUSPEND_SYNC_AFTER_INACTIVITY_DAYS);
            //The periodic sync period grows with the user's inactivity, using a second order polynomial:
            //newPeriodInDays = 1 + a * (inactivePeriodInDays) + b * (inactivePeriodInDays)^2
            //Make sure you modify the SUSPEND_SYNC_AFTER_INACTIVITY_DAYS according to the "a" and "b" coefficients set here.

            double a = 1.75;
            double b = 0.25;

            // Whole days are counted, rounded down.
            long inactivePeriodInDays = TimeUnit.DAYS.convert(nowMs - lastPerformedSyncMs, TimeUnit.MILLISECONDS);
            // For example, 0 inactive days gives 1 day. 5 days gives 1 + 8.75 + 6.25 = 16 days. 6
            // days gives 20 days. 7 days gives 25 days.
            long newPeriodInDays = (long) (1 + a * inactivePeriodInDays + b * Math.pow(inactivePeriodInDays, 2));
            long newPeriodInSeconds = newPeriodInDays * 24 * 60 * 60; //convert days to seconds

            // The next sync must fall within 30 days of the last one. At 6 inactive days, 6 + 20 =
            // 26 fits. At 7 days, 7 + 25 = 32 does not, so auto sync turns off after about a week
            // of inactivity.
            if (nowMs + 1000 * newPeriodInSeconds <= lastPerformedSyncMs + inactivityThresholdMs) {
                //Make sure the next expected sync still fits within the inactivity limit.
                Debug.v("Enabling periodic sync schedule: %s days", TimeUnit.SECONDS.toDays(newPeriodInSeconds));
                enablePeriodicSync(true, newPeriodInSeconds);
            } else {
                Debug.v("App is inactive for too long. Disabling auto sync.");
                enablePeriodicSync(false, 0);
            }
        } else {
            Debug.v("No user logged in or seed build. Disabling auto sync.");
            enablePeriodicSync(false, 0);
        }
    }

    /**
     * Method for uploading asset association states
     *
     * @param context  The instance of the context from which data is uploaded
     * @param userAsset  The instance of the user
     * @return The Response
     */
    @NonNull
    @WorkerThread
    public static Response uploadAssetAssociationStates(@NonNull Context context, @NonNull UserAsset userAsset) {
        Debug.v();
        Response response = new Response();
        ContentValues cv = new ContentValues();
        cv.put("synced", 1);

        ArrayList<AssetAssociationState> assetAssociationStates = AssetHelper.loadAssetAssociationStates(context.getContentResolver(), userAsset, true);
        int count = assetAssociationStates.size();
        Debug.v("Asset association states to sync: %d, states: %s", count, assetAssociationStates);
        if (count > 0) {
            StatesHolder stateHolder = new StatesHolder();
            stateHolder.asset_association_states = assetAssociationStates;
            Api apiAssetData = AssetAssociationState.class.getAnnotation(Api.class);
            response = pushStatesToApi(context, userAsset, stateHolder, NetworkClient.Method.POST, apiAssetData.path());
            if (response.successful) {
                for (AssetAssociationState assetAssociationState : assetAssociationStates) {
                    // The match includes the timestamp loaded at upload time. A row changed after
                    // loading keeps `synced` at 0 and is sent again next time.
                    int rows = context.getContentResolver().update(DatabaseContract.AssetAssociationStates.CONTENT_URI, cv, "_id=" + assetAssociationState.getId() + " AND timestamp=" + assetAssociationState.getTimestamp(), null);
                    Debug.v("Asset Association States sync column rows updated: %d", rows);
                }
            }
        } else {
            response.successful = true;
        }
        return response;
    }

    /**
     * Method for uploading attachment states
     *
     * @param context  The instance of the context from which data is uploaded
     * @param userAsset  The instance of the user
     * @return The Response
     */
    @NonNull
    @WorkerThread
    public static Response uploadAttachmentStates(@NonNull Context context, @NonNull UserAsset userAsset) {
        Debug.v();
        Response response = new Response();
        ContentValues cv = new ContentValues();
        // Elapsed seconds are zeroed once uploaded, so the same time is not sent twice.
        cv.put("elapsed_seconds", 0);
        cv.put("synced", 1);

        ArrayList<AttachmentState> attachmentStates = AssetHelper.loadAttachmentStates(context.getContentResolver(), userAsset, true);
        int count = attachmentStates.size();
        Debug.v("Attachment states to sync: %d, states: %s", count, attachmentStates);
        if (count > 0) {
            StatesHolder stateHolder = new StatesHolder();
            stateHolder.attachment_states = attachmentStates;
            Api apiAssetData = AttachmentState.class.getAnnotation(Api.class);
            response = pushStatesToApi(context, userAsset, stateHolder, NetworkClient.Method.POST, apiAssetData.path());
            if (response.successful) {
                for (AttachmentState attachmentState : attachmentStates) {
                    // A row edited since loading keeps its unsynced state, because
                    // `mobile_created_at` no longer matches.
                    int rows = context.getContentResolver().update(DatabaseContract.AttachmentStates.CONTENT_URI, cv, "_id=" + attachmentState.getId() + " AND mobile_created_at=" + attachmentState.getMobileCreatedAt(), null);
                    Debug.v("Attachment States sync column rows updated: %d", rows);
                }
            }
        } else {
            response.successful = true;
        }
        return response;
    }

    /**
     * Upload the user's new, deleted or modified bookmarks to API
     *
     * @param context   The instance of the context from which data is uploaded
     * @param userAsset The instance of the user
     * @return The Response
     */
    @NonNull
    @WorkerThread
    static Response uploadBookmarks(@NonNull Context context, @NonNull UserAsset userAsset) {
        Debug.v();
        Response response = new Response();
        ContentValues cv = new ContentValues();
        cv.put("synced", 1);

        // Upload new, modified or deleted BookmarkState(s) to server and update sync column to 1 upon successfully response
        ArrayList<BookmarkState> bookmarkStates = AssetHelper.loadBookmarkStates(context.getContentResolver(), userAsset, true);
        int count = bookmarkStates.size();
        Debug.v("Bookmark states to sync: %d, states: %s", count, bookmarkStates);
        if (count > 0) {
            for (BookmarkState bookmarkState : bookmarkStates) {
                StatesHolder stateHolder = new StatesHolder();
                stateHolder.bookmark = bookmarkState;
                // Deleted bookmarks are sent one at a time with DELETE, the rest with POST. The
                // first failure stops the loop and is returned.
                NetworkClient.Method method = bookmarkState.isDeleted() ? NetworkClient.Method.DELETE : NetworkClient.Method.POST;
                Api apiAssetData = BookmarkState.class.getAnnotation(Api.class);
                response = pushStatesToApi(context, userAsset, stateHolder, method, apiAssetData.path());
                if (response.successful) {
                    int rows = context.getContentResolver().update(DatabaseContract.Bookmarks.CONTENT_URI, cv, "_id=" + bookmarkState.getId() + " AND mobile_created_at=" + bookmarkState.getMobileCreatedAt(), null);
                    Debug.v("Bookmark States sync column rows updated: %d", rows);
                } else {
                    break;
                }
            }
        } else {
            // An empty set reports success, so the upload chain continues.
            response.successful = true;
        }
        return response;
    }

    /**
     * Method for uploading category states
     *
     * @param context  The instance of the context from which data is uploaded
     * @param userAsset  The instance of the user
     * @return The Response
     */
    @NonNull
    @WorkerThread
    static Response uploadCategoryStates(@NonNull Context context, @NonNull UserAsset userAsset) {
        Debug.v();
        Response response = new Response();
        ContentValues cv = new ContentValues();
        cv.put("synced", 1);

        ArrayList<CategoryState> categoryStates = AssetHelper.loadCategoryStates(context.getContentResolver(), userAsset, true);
        int count = categoryStates.size();
        Debug.v("Category states to sync: %d, states: %s", count, categoryStates);
        if (count > 0) {
            StatesHolder stateHolder = new StatesHolder();
            stateHolder.category_states = categoryStates;
            Api apiAssetData = CategoryState.class.getAnnotation(Api.class);
            response = pushStatesToApi(context, userAsset, stateHolder, NetworkClient.Method.POST, apiAssetData.path());
            if (response.successful) {
                for (CategoryState categoryState : categoryStates) {
                    int rows = context.getContentResolver().update(DatabaseContract.CategoryStates.CONTENT_URI, cv, "_id=" + categoryState.getId() + " AND mobile_created_at=" + categoryState.getMobileCreatedAt(), null);
                    Debug.v("Category States sync column rows updated: %d", rows);
                }
            }
        } else {
            response.successful = true;
        }
        return response;
    }

    /**
     * Method for uploading checklist states
     *
     * @param context  The instance of the context from which data is uploaded
     * @param userAsset  The instance of the user
     * @return The Response
     */
    @NonNull
    @WorkerThread
    public static Response uploadChecklistStates(@NonNull Context context, @NonNull UserAsset userAsset) {
        Debug.v();
        Response response = new Response();
        ContentValues values = new ContentValues();
        values.put("synced", 1);

        ArrayList<ChecklistState> checklistStates = AssetHelper.loadChecklistStates(context.getContentResolver(), userAsset, true);
        int count = checklistStates.size();

        Debug.v("Checklist states to sync: %d, states: %s", count, checklistStates);
        if (count > 0) { //Sync checklist states that are not synced
            int rows = 0;
            for (ChecklistState checklistState : checklistStates) {
                // The user id is set on each checklist before sending.
                checklistState.setUserId(userAsset.getId());
                StatesHolder stateHolder = new StatesHolder();
                stateHolder.checklist_state = checklistState;
                Api apiAssetData = ChecklistState.class.getAnnotation(Api.class);
                response = pushStatesToApi(context, userAsset, stateHolder, NetworkClient.Method.POST, apiAssetData.path());
                if (response.successful) {
                    rows += context.getContentResolver().update(
                            DatabaseContract.ChecklistStates.CONTENT_URI,
                            values,
                            "_id=" + checklistState.getId() + " AND updated_at=" + checklistState.getUpdatedAt(),
                            null);
                    Debug.v("Checklist States sync column rows updated: %d", rows);
                } else {
                    break;
                }
            }
        } else {
            response.successful = true;
        }
        return response;
    }

    /**
     * Uploads the user's flashcard progress to server.
     *
     * @param context  The instance of the context from which data is uploaded
     * @param userAsset  The instance of the user
     * @return The Response
     */
    @NonNull
    @WorkerThread
    public static Response uploadFlashcardStates(@NonNull Context context, @NonNull UserAsset userAsset) {
        Debug.v();
        Response response = new Response();
        ContentValues cv = new ContentValues();
        cv.put("synced", 1);

        ArrayList<FlashcardState> flashcardStates = AssetHelper.loadFlashcardStates(context.getContentResolver(), userAsset, true);
        int count = flashcardStates.size();
        Debug.v("Flashcard states to sync: %d", count);
        if (count > 0) {
            StatesHolder stateHolder = new StatesHolder();
            stateHolder.flashcard_states = flashcardStates;
            Api apiAssetData = FlashcardState.class.getAnnotation(Api.class);
            response = pushStatesToApi(context, userAsset, stateHolder, NetworkClient.Method.POST, apiAssetData.path());
            if (response.successful) {
                for (FlashcardState flashcardState : flashcardStates) {
                    int rows = context.getContentResolver().update(DatabaseContract.FlashcardStates.CONTENT_URI, cv, "_id=" + flashcardState.getId() + " AND mobile_created_at=" + flashcardState.getMobileCreatedAt(), null);
                    Debug.v("Flashcard States sync column rows updated: %d", rows);
                }
            }
        } else {
            response.successful = true;
        }
        return response;
    }

    /**
     * Upload the user's new, deleted or modified highlights to API
     *
     * @param context   The instance of the context from which data is uploaded
     * @param userAsset The instance of the user
     * @return The Response
     */
    @NonNull
    @WorkerThread
    private static Response uploadHighlights(@NonNull Context context, @NonNull UserAsset userAsset) {
        Debug.v("Uploading highlights");
        Response response = new Response();
        ContentValues values = new ContentValues();
        values.put("synced", 1);

        // Upload new, modified or deleted highlights to server and update sync record to 1 upon successfully response
        ArrayList<HighlightState> highlightStates = AssetHelper.loadHighlightStates(context.getContentResolver(), userAsset, true);
        int count = highlightStates.size();
        Debug.v("Highlight states to sync: %d", count);
        if (count > 0) {
            for (HighlightState highlightState : highlightStates) {
                StatesHolder stateHolder = new StatesHolder();
                stateHolder.highlight = highlightState;
                NetworkClient.Method method = highlightState.isDeleted() ? NetworkClient.Method.DELETE : NetworkClient.Method.POST;
                Api apiAssetData = HighlightState.class.getAnnotation(Api.class);
                response = pushStatesToApi(context, userAsset, stateHolder, method, apiAssetData.path());
                if (response.successful) {
                    String where = "_id=? AND mobile_created_at=?";
                    // Unlike the other tables, this update uses bound arguments.
                    int rows = context.getContentResolver().update(DatabaseContract.Highlights.CONTENT_URI, values, where, new String[]{String.valueOf(highlightState.getId()), String.valueOf(highlightState.getMobileCreatedAt())});
                    Debug.v("Highlight States sync column row updated: %d", rows);
                } else {
                    break;
                }
            }
        } else {
            response.successful = true;
        }
        return response;
    }

    /**
     * Upload the user's new, deleted or modified notes to API
     *
     * @param context   The instance of the context from which data is uploaded
     * @param userAsset The instance of the user
     * @return The Response
     */
    @NonNull
    @WorkerThread
    private static Response uploadNotes(@NonNull Context context, @NonNull UserAsset userAsset) {
        Debug.v();
        Response response = new Response();
        ContentValues values = new ContentValues();
        values.put("synced", 1);

        // Upload new, modified or deleted NoteState(s) to server and update sync record to 1 upon successfully response
        ArrayList<NoteState> noteStates = AssetHelper.loadNoteStates(context.getContentResolver(), userAsset, true);
        int count = noteStates.size();
        Debug.v("Note states to sync: %d, states: %s", count, noteStates);
        if (count > 0) {
            for (NoteState noteState : noteStates) {
                StatesHolder stateHolder = new StatesHolder();
                stateHolder.note = noteState;
                NetworkClient.Method method = noteState.isDeleted() ? NetworkClient.Method.DELETE : NetworkClient.Method.POST;
                Api apiAssetData = NoteState.class.getAnnotation(Api.class);
                response = pushStatesToApi(context, userAsset, stateHolder, method, apiAssetData.path());
                Debug.v("response: %s", response);
                if (response.successful) {
                    // The match is on `updated_at`, not `mobile_created_at`, so an edited note is
                    // sent again.
                    int rows = context.getContentResolver().update(DatabaseContract.Notes.CONTENT_URI, values, "_id=" + noteState.getId() + " AND updated_at=" + noteState.getUpdatedAt(), null);
                    Debug.v("Note States sync column rows updated: %d", rows);
                } else {
                    break;
                }
            }
        } else {
            response.successful = true;
        }
        return response;
    }

    /**
     * Method for uploading purchase receipts on a background thread.
     *
     * @param context The context.
     */
    public static void uploadPurchaseReceipts(@NonNull final Context context) {
        Debug.v();
        final ExecutorService service = Executors.newSingleThreadExecutor();
        service.execute(() -> {
            // The active user is loaded on the worker thread. When no user is loaded, nothing is
            // sent.
            UserAsset user = AssetHelper.loadUser(context, UserHelper.getActiveUser(context));
            if (user != null) {
                Debug.v("User id: %d; email: %s", user.getId(), user.getEmail());
                boolean uploaded = uploadPurchaseReceipts(context, user).successful;
                Debug.v("Uploading user states was %s", uploaded ? "successful" : "not successful");
            }
            service.shutdown();
        });
    }

    /**
     * Method for uploading rating states
     *
     * @param context  The instance of the context from which data is uploaded
     * @param userAsset  The instance of the user
     * @return The Response
     */
    @NonNull
    @WorkerThread
    public static Response uploadRatingStates(@NonNull Context context, @NonNull UserAsset userAsset) {
        Debug.v();
        Response response = new Response();
        ContentValues cv = new ContentValues();
        cv.put("synced", 1);

        ArrayList<RatingState> ratingStates = AssetHelper.loadRatingStates(context.getContentResolver(), userAsset, true);
        int count = ratingStates.size();
        Debug.v("Rating states to sync: %d, states: %s", count, ratingStates);
        if (count > 0) {
            StatesHolder stateHolder = new StatesHolder();
            stateHolder.ratings = ratingStates;
            Api apiAssetData = RatingState.class.getAnnotation(Api.class);
            response = pushStatesToApi(context, userAsset, stateHolder, NetworkClient.Method.POST, apiAssetData.path());
            if (response.successful) {
                for (RatingState ratingState : ratingStates) {
                    int rows = context.getContentResolver().update(DatabaseContract.RatingStates.CONTENT_URI, cv, "_id=" + ratingState.getId() + " AND mobile_created_at=" + ratingState.getMobileCreatedAt(), null);
                    Debug.v("Rating States sync column rows updated: %d", rows);
                }
            }
        } else {
            response.successful = true;
        }
        return response;
    }

    /**
     * Method for uploading user states
     *
     * @param context  The instance of the context from which data is uploaded
     * @param userAsset  The instance of the user
     * @param download   `true` indicates we want to download the states and replace what local db has.
     * @param callback   The callback instance.
     */
    public static void uploadStates(@NonNull final Context context, @NonNull UserAsset userAsset, boolean download, @Nullable final Callback callback) {
        Debug.v("User id: %d; email: %s, download: %b", userAsset.getId(), userAsset.getEmail(), download);
        final ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();
        singleThreadExecutor.execute(() -> {
            // The handler is bound to the main looper, so the callback runs on the UI thread even
            // though it is created here.
            Handler handler = new Handler(Looper.getMainLooper());
            boolean uploaded = uploadStatesNetworkRequest(context, userAsset);
            Debug.v("Uploading user states was %s", uploaded ? "successful" : "not successful");
            // States are downloaded only after every upload succeeded. Local unsynced changes are
            // never overwritten by a download.
            if (uploaded && download) {
                Debug.v("Starting state download");
                downloadStates(context, userAsset);
            }
            if (callback != null) {
                handler.post(() -> {
                    // report the result on the main thread.
                    callback.onCompleted(uploaded);
                });
            }
            singleThreadExecutor.shutdown();
        });
    }

    /**
     * Performs serial requests to api. So make sure this must run on a non ui thread.
     *
     * @param context  The context instance.
     * @param user     The current logged in user.
     * @return Whether or not the request was successful.
     */
    @WorkerThread
    public static boolean uploadStatesNetworkRequest(@NonNull Context context, @NonNull UserAsset user) {
        Debug.v("Uploading states for user: %s", user);
        Response response;
        // Uploads run in this fixed order. Receipts and quizzes go first, because quiz uploads
        // rewrite the category ids used by the later states. The first failure, or a 401, stops
        // the chain.
        response = uploadPurchaseReceipts(context, user);
        if (!continueWithSync(context, response, user)) {
            return false;
        }
        response = uploadUserQuizzes(context, user);
        if (!continueWithSync(context, response, user)) {
            return false;
        }
        response = uploadFlashcardStates(context, user);
        if (!continueWithSync(context, response, user)) {
            return false;
        }
        response = uploadCategoryStates(context, user);
        if (!continueWithSync(context, response, user)) {
            return false;
        }
        response = uploadUser(context, user);
        if (!continueWithSync(context, response, user)) {
            return false;
        }
        response = uploadUserStates(context, user);
        if (!continueWithSync(context, response, user)) {
            return false;
        }
        response = uploadBookmarks(context, user);
        if (!continueWithSync(context, response, user)) {
            return false;
        }
        response = uploadHighlights(context, user);
        if (!continueWithSync(context, response, user)) {
            return false;
        }
        response = uploadNotes(context, user);
        if (!continueWithSync(context, response, user)) {
            return false;
        }
        response = uploadTopicStates(context, user);
        if (!continueWithSync(context, response, user)) {
            return false;
        }
        response = uploadAssetAssociationStates(context, user);
        if (!continueWithSync(context, response, user)) {
            return false;
        }
        response = uploadAttachmentStates(context, user);
        if (!continueWithSync(context, response, user)) {
            return false;
        }
        response = uploadRatingStates(context, user);
        if (!continueWithSync(context, response, user)) {
            return false;
        }
        response = uploadChecklistStates(context, user);
        if (!continueWithSync(context, response, user)) {
            return false;
        }
        response = uploadUserDatums(context, user);
        if (!continueWithSync(context, response, user)) {
            return false;
        }
        response = uploadUserProfileStates(context, user);
        if (!continueWithSync(context, response, user)) {
            return false;
        }

        // Reaching this point means every step passed, so this is the profile upload result.
        return response.successful;
    }

    /**
     * Method for uploading topic states
     *
     * @param context  The instance of the context from which data is uploaded
     * @param userAsset  The instance of the user
     * @return The Response
     */
    @NonNull
    @WorkerThread
    public static Response uploadTopicStates(@NonNull Context context, @NonNull UserAsset userAsset) {
        Debug.v();
        Response response = new Response();
        ContentValues cv = new ContentValues();
        cv.put("synced", 1);

        ArrayList<TopicState> topicStates = AssetHelper.loadTopicStates(context.getContentResolver(), userAsset, true);
        int count = topicStates.size();
        Debug.v("Topic states to sync: %d, states: %s", count, topicStates);
        if (count > 0) {
            StatesHolder stateHolder = new StatesHolder();
            stateHolder.topic_states = topicStates;
            Api apiAssetData = TopicState.class.getAnnotation(Api.class);
            response = pushStatesToApi(context, userAsset, stateHolder, NetworkClient.Method.POST, apiAssetData.path());
            if (response.successful) {
                for (TopicState topicState : topicStates) {
                    int rows = context.getContentResolver().update(DatabaseContract.TopicStates.CONTENT_URI, cv, "_id=" + topicState.getId() + " AND mobile_created_at=" + topicState.getMobileCreatedAt(), null);
                    Debug.v("Topic States sync column rows updated: %d", rows);
                }
            }
        } else {
            response.successful = true;
        }
        return response;
    }

    /**
     * Uploads the current user.
     *
     * @param context  The instance of the context from which data is uploaded
     * @param userAsset  The instance of the user
     * @return The Response
     */
    @NonNull
    @WorkerThread
    static Response uploadUser(@NonNull Context context, @NonNull UserAsset userAsset) {
        Debug.v();
        Response response = new Response();
        StatesHolder stateHolder = new StatesHolder();
        stateHolder.user = userAsset;
        Api apiAssetData = UserAsset.class.getAnnotation(Api.class);
        // The user is always sent with PUT, even when nothing changed.
        response = pushStatesToApi(context, userAsset, stateHolder, NetworkClient.Method.PUT, apiAssetData.path());
        if (response.successful) {
            Debug.v("User synced");
        }
        return response;
    }

    /**
     * Upload user specific information like device info, test date and experiment variants.
     *
     * @param context  The context instance.
     * @param userAsset  The current user instance.
     * @return The Response
     */
    @NonNull
    @WorkerThread
    private static Response uploadUserDatums(@NonNull Context context, @NonNull UserAsset userAsset) {
        Debug.v();
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        UserDatum datum = new UserDatum();
        Map<String, String> dataMap = new HashMap<>();

        Map<String, String> apptimizeVariants = ApptimizeHelper.getAllApptimizeValues(context);
        String apptimizeVariantsString = gson.toJson(apptimizeVariants);
        dataMap.put(context.getString(R.string.user_datum_apptimize_variants), apptimizeVariantsString);

        // mobile information
        Map<String, String> mobileInfo = new HashMap<>();
        mobileInfo.put(context.getString(R.string.user_datum_android_version), String.valueOf(Build.VERSION.SDK_INT));
        mobileInfo.put(context.getString(R.string.user_datum_device), Utils.getDeviceName());
        long lastSyncedTime = getLastUpdateAtForUserStates(context, userAsset, UserAsset.class);
        if (lastSyncedTime > 0) {
            // The history value is in seconds, and the formatter wants milliseconds.
            lastSyncedTime = lastSyncedTime * 1000;
            mobileInfo.put(context.getString(R.string.user_datum_last_synced_at), DateUtils.formatDateTime(context, lastSyncedTime, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR));
        }
        mobileInfo.put(context.getString(R.string.user_datum_app_version), "7.06.5409");
        String mobileInfoString = gson.toJson(mobileInfo);
        dataMap.put(context.getString(R.string.user_datum_mobile_info), mobileInfoString);

        // number of app launches
        if (Analytics.getInstance().isLocalyticsInitialized()) {
            String localyticsAppLaunchCount = Localytics.getCustomDimension(9);
            dataMap.put(context.getString(R.string.user_datum_number_of_sessions), localyticsAppLaunchCount);
        }

        long testDate = userAsset.getEstimatedTestDate();
        String testDateString;
        // A test date of 0 means none was set, and the not-scheduled text is sent instead.
        if (testDate == 0) {
            testDateString = context.getString(R.string.not_scheduled_yet);
        } else {
            testDateString = DateFormatUtils.format(testDate, "MMMM dd, yyyy");
        }
        dataMap.put(context.getString(R.string.user_datum_test_date), testDateString);

        datum.data = dataMap;

        String jsonString = gson.toJson(datum);
        Debug.v("jsonString: %s", jsonString);
        // This is sent as prebuilt JSON, without the `StatesHolder` exclusion strategy.
        return pushStatesToApi(context, userAsset, jsonString, NetworkClient.Method.POST, UserDatum.class.getAnnotation(Api.class).path());
    }

    /**
     * Uploads the active user's profile states on a background thread.
     *
     * @param context  The instance of the context from which data is uploaded
     */
    public static void uploadUserProfileStates(@NonNull final Context context) {
        Debug.v();
        final ExecutorService service = Executors.newSingleThreadExecutor();
        service.execute(() -> {
            UserAsset user = AssetHelper.loadUser(context, UserHelper.getActiveUser(context));
            Debug.v("user: %s", user);
            if (user != null) {
                boolean uploaded = uploadUserProfileStates(context, user).successful;
                Debug.v("Uploading user profile states was %s", uploaded ? "successful" : "not successful");
            }
            service.shutdown();
        });
    }

    /**
     * Uploads unsynced user quizzes and deletes the ones marked as deleted.
     *
     * @param context  The instance of the context from which data is uploaded
     * @param userAsset  The instance of the user
     * @return The Response
     */
    @NonNull
    @WorkerThread
    static Response uploadUserQuizzes(@NonNull Context context, @NonNull UserAsset userAsset) {
        Debug.v();
        // The same path is used for POST, and with `/quizId` appended for DELETE.
        String url = UserQuizAsset.class.getAnnotation(Api.class).path();

        Response response = new Response();
        // This starts as successful, so with nothing to upload the delete pass below still runs.
        response.successful = true;

        ArrayList<UserQuizAsset> unsyncedQuizzes = AssetHelper.loadUnsyncedUserQuizzes(context.getContentResolver(), userAsset);
        int count = unsyncedQuizzes.size();
        Debug.v("User Quizzes to sync: %d", count);
        if (count > 0) {
            StatesHolder stateHolder = new StatesHolder();
            for (UserQuizAsset unsyncedQuizAsset : unsyncedQuizzes) {
                Debug.v("unsyncedQuizAsset: %s", unsyncedQuizAsset);
                stateHolder.user_quiz_asset = unsyncedQuizAsset;
                response = pushStatesToApi(context, userAsset, stateHolder, NetworkClient.Method.POST, url);
                if (response.successful) {
                    // on successful POST response, update local category specific states records relying on local quiz id, with server's returned values
                    ResponseData<UserQuizAsset> responseData = AssetFactory.createAssetsFromResponse(UserQuizAsset.class, response.content);
                    if (responseData.assets.size() > 0) {
                        for (UserQuizAsset syncedQuiz : responseData.assets) {
                            try {
                                ArrayList<ContentProviderOperation> operations = new ArrayList<>();

                                // update user quiz with new info(changed id, name, etc)
                                syncedQuiz.setSynced(true);
                                syncedQuiz.setDeleted(unsyncedQuizAsset.isDeleted());
                                operations.add(
                                        ContentProviderOperation.newUpdate(DatabaseContract.UserQuiz.buildUserQuizUri(String.valueOf(unsyncedQuizAsset.getId())))
                                        .withValues(syncedQuiz.getContentValues())
                                        .build());

                                // update category_state category_id
                                ContentValues categoryStateValues = new ContentValues();
                                categoryStateValues.put("category_id", syncedQuiz.getCategoryId());
                                operations.add(
                                        ContentProviderOperation.newUpdate(DatabaseContract.CategoryStates.buildCategoryStateCategoryIdUri(String.valueOf(unsyncedQuizAsset.getCategoryId())))
                                        .withValues(categoryStateValues)
                                        .build());

                                // update flashcard_state category_id
                                ContentValues flashcardStateValues = new ContentValues();
                                flashcardStateValues.put("category_id", syncedQuiz.getCategoryId());
                                operations.add(
                                        ContentProviderOperation.newUpdate(DatabaseContract.FlashcardStates.CONTENT_URI)
                                        .withValues(flashcardStateValues)
                                        .withSelection("category_id=? AND user_id=?", new String[]{String.valueOf(unsyncedQuizAsset.getCategoryId()), String.valueOf(userAsset.getId())})
                                        .build());

                                // do the above updates in one batch.
                                context.getContentResolver().applyBatch("com.qualadex.nursing.provider.DatabaseProvider", operations);
                            } catch (Exception e) {
                                Debug.e(e);
                            }
                        }
                    }
                } else {
                    break;
                }
            }
        }

        // Deletes run only if every POST succeeded. A failed delete marks the result as failed,
        // but the remaining deletes are still tried.
        if (response.successful) {
            ArrayList<UserQuizAsset> deletedQuizzes = AssetHelper.loadDeletedUserQuizzes(context.getContentResolver(), userAsset);
            count = deletedQuizzes.size();
            Debug.v("User Quizzes to delete: %d", count);
            if (count > 0) {
                for (UserQuizAsset deletedQuizAsset : deletedQuizzes) {
                    // The server is addressed by quiz id, while the local row is removed by its
                    // local id.
                    Response resp = pushDeleteToApi(context, userAsset, url + "/" + deletedQuizAsset.getQuizId());
                    Debug.v("response: %s", resp);
                    if (resp.successful) {
                        context.getContentResolver().delete(DatabaseContract.UserQuiz.buildUserQuizUri(String.valueOf(deletedQuizAsset.getId())), null, null);
                    } else {
                        response.successful = false;
                    }
                }
            }
        }

        return response;
    }

    /**
     * Method for uploading user states
     *
     * @param context  The instance of the context from which data is uploaded
     * @param userAsset  The instance of the user
     * @return The Response
     */
    @NonNull
    @WorkerThread
    static Response uploadUserStates(@NonNull Context context, @NonNull UserAsset userAsset) {
        Debug.v();
        Response response = new Response();
        ContentValues cv = new ContentValues();
        cv.put("synced", 1);

        ArrayList<UserState> userStates = AssetHelper.loadUserStates(context.getContentResolver(), userAsset, true);
        int count = userStates.size();
        Debug.v("User states to sync: %d", count);
        if (count > 0) {
            StatesHolder stateHolder = new StatesHolder();
            stateHolder.user_states = userStates;
            Api apiAssetData = UserState.class.getAnnotation(Api.class);
            response = pushStatesToApi(context, userAsset, stateHolder, NetworkClient.Method.POST, apiAssetData.path());
            if (response.successful) {
                for (UserState userState : userStates) {
                    int rows = context.getContentResolver().update(DatabaseContract.UserStates.CONTENT_URI, cv, "_id=" + userState.getId() + " AND mobile_created_at=" + userState.getMobileCreatedAt(), null);
                    Debug.v("User States sync column rows updated: %d", rows);
                }
            }
        } else {
            response.successful = true;
        }
        return response;
    }

    /**
     * Performs a get request
     *
     * @param context        The context
     * @param user           The user
     * @param url            The url
     * @param updateAtTimeS  The last update timestamp
     * @param onlyTransactional Whether only active assets should be requested.
     * @return The downloaded response
     */
    @NonNull
    @WorkerThread
    public static Response downloadFromApi(@NonNull Context context, @Nullable UserAsset user, @NonNull String url, @Nullable Long updateAtTimeS, boolean onlyTransactional) {
        Debug.v("url: %s, lastUpdateAd: %s, user: %s, ", url, updateAtTimeS, user);
        Response response = new NetworkClient.Builder(context)
                .setUrl(url)
                .setUserAsset(user)
                .setLastUpdatedAt(updateAtTimeS)
                .setOnlyActive(onlyTransactional)
                .buildAndRunSynchronously();
        if (!response.successful) {
            Debug.w(context.getString(R.string.api_could_not_authenticate_user, response.content, response.status));
        }
        Debug.v(response);
        return response;
    }

    /**
     * Uploads unsynced purchase receipts.
     *
     * @param context  The instance of the context from which data is uploaded
     * @param userAsset  The instance of the user
     * @return The Response
     */
    @NonNull
    @WorkerThread
    public static Response uploadPurchaseReceipts(@NonNull Context context, @NonNull UserAsset userAsset) {
        Debug.v();
        Response response = new Response();
        ContentValues values = new ContentValues();
        values.put("synced", 1);

        ArrayList<PurchaseReceiptAsset> unsyncedReceipts = AssetHelper.loadPurchaseReceipts(context.getContentResolver(), userAsset, true);
        Debug.v("Purchase receipts to sync: %s", unsyncedReceipts);
        if (unsyncedReceipts.size() > 0) {
            StatesHolder stateHolder = new StatesHolder();
            stateHolder.purchase_receipts = unsyncedReceipts;
            response = pushStatesToApi(context, userAsset, stateHolder, NetworkClient.Method.POST, PurchaseReceiptAsset.class.getAnnotation(Api.class).path());
            Debug.v("response: %s", response);
            if (response.successful) {
                for (PurchaseReceiptAsset purchaseReceipt : unsyncedReceipts) {
                    // Receipts are matched by id alone, so a receipt changed during the upload is
                    // still marked synced.
                    int rows = context.getContentResolver().update(DatabaseContract.PurchaseReceipts.CONTENT_URI, values, "_id=" + purchaseReceipt.getId(), null);
                    Debug.v("Purchase receipt sync column rows updated: %d", rows);
                }
            }
        } else {
            response.successful = true;
        }
        return response;
    }

    /**
     * Uploads the unsynced user profile entries of the given user.
     *
     * @param context  The instance of the context from which data is uploaded
     * @param userAsset  The instance of the user
     * @return The response
     */
    @NonNull
    @WorkerThread
    private static Response uploadUserProfileStates(@NonNull Context context, @NonNull UserAsset userAsset) {
        Debug.v();
        Response response = new Response();
        ArrayList<UserProfileStateEntry> userProfileStateEntries = AssetHelper.loadUserProfileStateEntries(context, userAsset, true);
        int count = userProfileStateEntries.size();
        Debug.v("User Profile states to sync: %d, states: %s", count, userProfileStateEntries);
        if (count > 0) {
            HashMap<String, String> profileEntryMap = new HashMap<>();
            for (UserProfileStateEntry stateEntry : userProfileStateEntries) {
                // Keys are unique in the payload. With duplicate keys, the later entry wins.
                profileEntryMap.put(stateEntry.getKey(), stateEntry.getValue());
            }
            StatesHolder stateHolder = new StatesHolder();
            stateHolder.user_profile = profileEntryMap;
            Api apiAssetData = UserProfileState.class.getAnnotation(Api.class);
            response = pushStatesToApi(context, userAsset, stateHolder, NetworkClient.Method.PUT, apiAssetData.path());
            if (response.successful) {
                ContentValues cv = new ContentValues();
                cv.put("synced", 1);
                for (UserProfileStateEntry stateEntry : userProfileStateEntries) {
                    // All loaded entries are marked synced, including any whose key was dropped as
                    // a duplicate.
                    int rows = context.getContentResolver().update(DatabaseContract.UserProfileStateEntries.CONTENT_URI, cv, "_id=" + stateEntry.getId(), null);
                    Debug.v("User Profile sync column rows updated: %d", rows);
                }
            }
        } else {
            response.successful = true;
        }
        return response;
    }

    /**
     * Sends the given json string as request body to the api.
     *
     * @param context       The context.
     * @param userAsset     The current user instance
     * @param jsonString    The json string that is sent as requestBody.
     * @param networkClientMethod      The http call type
     * @param webServicePath        The path to this service.
     * @return The response
     */
    @NonNull
    @WorkerThread
    private static Response pushStatesToApi(@NonNull Context context, @NonNull UserAsset userAsset, @NonNull String jsonString, @NonNull NetworkClient.Method networkClientMethod, @NonNull String webServicePath) {
        Debug.v("type: %s, method: %s", webServicePath, networkClientMethod);
        Response response = new Response();
        // Any exception yields a default `Response`. Callers treat it as a failure that is not a
        // 401.
        try {
            Debug.v(jsonString);
            response = new NetworkClient.Builder(context)
                    .setUrl("https://web-service.example/api/v3/" + webServicePath)
                    .setMethod(networkClientMethod)
                    .setRequestBody(jsonString)
                    .setUserAsset(userAsset)
                    .buildAndRunSynchronously();
        } catch (Exception e) {
            Debug.e(e);
        }
        Debug.v(response);
        return response;
    }

    /**
     * Method for downloading states from an endpoint and persist changes into CP.
     *
     * @param context The context
     * @param userAsset The user to download for
     * @param type The type of data
     * @param <T> The data type
     * @return The downloaded asset data
     */
    @NonNull
    @WorkerThread
    public static <T extends Asset> AssetData<T> downloadStates(@NonNull Context context, @NonNull UserAsset userAsset, @NonNull Class<T> type) {
        Debug.v("Downloading states: %s", type);
        // This is an incremental download, from the last time stored for this user and type.
        AssetData<T> assetData = downloadContentFromApi(context, userAsset, type, getLastUpdateAtForUserStates(context, userAsset, type), false);
        if (assetData.successful) {
            if (UserAsset.class.equals(type)) {
                processUserAssetState(context, assetData, userAsset);
            } else if (UserQuizAsset.class.equals(type)) {
                processUserQuizAssetState(context, assetData);
            } else if (PurchaseReceiptAsset.class.equals(type)) {
                processPurchaseReceiptAssetState(context, assetData);
            } else if (UserStats.class.equals(type)) {
                processUserStatsState(context, assetData);
            } else if (UserProfileState.class.equals(type)) {
                processUserProfileState(context, assetData, userAsset);
            } else {
                processState(context, assetData);
            }
            // The timestamp only moves forward on success. A failed download is retried from the
            // same point.
            setLastUpdatedAtForUserStates(context, userAsset, type, assetData.lastUpdatedAt);
        }
        return assetData;
    }
}
