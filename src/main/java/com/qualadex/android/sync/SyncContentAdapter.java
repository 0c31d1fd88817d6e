/*
 * Syncs downloaded content from the API into the local content provider. onPerformSync first
 * checks whether a sync may run, then syncs the app record (twice if a forced content reset is
 * detected). It then walks the sync history items built from sAssets, downloading each asset type
 * in syncContent and writing it as a single batch of provider operations. Afterwards it fills in
 * missing MathML image content, refreshes shortcuts, optionally checks that image files are
 * downloaded over Wi-Fi, clears the forced-sync preference flags and broadcasts completion. The
 * instance fields are set once in initialize, while the static helpers take a Context or
 * ContentResolver so they can be called without an adapter.
 */
package com.qualadex.android.sync;

import android.accounts.Account;
import android.annotation.SuppressLint;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SyncResult;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;

import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.ShortcutsHelper;
import com.qualadex.android.UserHelper;
import com.qualadex.android.Utils;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.mathml.MathmlImage;
import com.qualadex.android.mathml.MathmlUtils;
import com.qualadex.android.model.AnnotationAsset;
import com.qualadex.android.model.AnswerAsset;
import com.qualadex.android.model.AppAsset;
import com.qualadex.android.model.AppDashboardAsset;
import com.qualadex.android.model.Asset;
import com.qualadex.android.model.AssetAssociation;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.CardAsset;
import com.qualadex.android.model.CatalogAsset;
import com.qualadex.android.model.CatalogPageAsset;
import com.qualadex.android.model.CatalogPageCatalogSectionAsset;
import com.qualadex.android.model.CatalogPageMarqueeAsset;
import com.qualadex.android.model.CatalogPageReviewAsset;
import com.qualadex.android.model.CatalogRecommendedPageAsset;
import com.qualadex.android.model.CatalogSectionAsset;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.CategoryStatusAsset;
import com.qualadex.android.model.CategoryTypeAsset;
import com.qualadex.android.model.ChecklistAsset;
import com.qualadex.android.model.ClassificationAsset;
import com.qualadex.android.model.ContentSourceAsset;
import com.qualadex.android.model.CrossSellAsset;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.DashboardWidgetsDeckAsset;
import com.qualadex.android.model.DeckAsset;
import com.qualadex.android.model.DifficultyLevelAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardStatusAsset;
import com.qualadex.android.model.GroupingAsset;
import com.qualadex.android.model.HotspotAsset;
import com.qualadex.android.model.LearningModuleAsset;
import com.qualadex.android.model.LibraryTaggingAsset;
import com.qualadex.android.model.ModuleSectionAsset;
import com.qualadex.android.model.NavigationGroupAsset;
import com.qualadex.android.model.NavigationIconAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.ProductAssociation;
import com.qualadex.android.model.ProductVarAsset;
import com.qualadex.android.model.ProductVarTypeAsset;
import com.qualadex.android.model.PurchasableAppDashboard;
import com.qualadex.android.model.PurchasableAttachment;
import com.qualadex.android.model.PurchasableCategory;
import com.qualadex.android.model.PurchasableLearningModule;
import com.qualadex.android.model.PurchasableNavigationItem;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.model.PurchaseOrderTypeAsset;
import com.qualadex.android.model.SyncHistoryItem;
import com.qualadex.android.model.Syncable;
import com.qualadex.android.model.TagAsset;
import com.qualadex.android.model.ThemeAsset;
import com.qualadex.android.model.TopicAsset;
import com.qualadex.android.model.UserProfileConfigurationAsset;
import com.qualadex.android.network.AssetData;
import com.qualadex.android.network.Response;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;
import java.util.Map;

/**
 * SyncAdapter implementation for syncing content from the API.
 */
@SuppressLint("AndroidLintCommitPrefEdits")
public class SyncContentAdapter extends AbstractThreadedSyncAdapter {

    /**
     * Shared-preferences key that sendSyncCompleted removes. Its name is also passed to
     * sendUpgradeBroadcast whenever a non-priority sync history item is reached.
     */
    public static final String SYNC_PRIORITY_ASSETS = "SYNC_PRIORITY_ASSETS";
    /**
     * Prefix for log lines written when a database write or asset processing fails, so these
     * failures can be told apart from routine verbose logging.
     */
    public static final String CONTENT_SYNC_ERROR = "content_sync_error";

    // Set of assets to sync, in sync order
    public static final ArrayList<Class<? extends Syncable>> sAssets;

    static {
        // Each class's simple name is what setLastUpdatedAt stores as asset_uri, and syncContent
        // turns that name back into a class with Class.forName in Asset's package. Every entry
        // must therefore live in that package and have a public no-arg constructor. AppAsset is
        // not listed because syncAppAsset handles it separately.
        sAssets = new ArrayList<>();
        sAssets.add(NavigationIconAsset.class);
        sAssets.add(NavigationGroupAsset.class);
        sAssets.add(NavigationItemAsset.class);
        sAssets.add(ClassificationAsset.class);
        sAssets.add(UserProfileConfigurationAsset.class);
        sAssets.add(AppDashboardAsset.class);
        sAssets.add(DashboardWidgetAsset.class);
        sAssets.add(DashboardWidgetsDeckAsset.class);
        sAssets.add(CardAsset.class);
        sAssets.add(DeckAsset.class);
        sAssets.add(ProductAssociation.class);
        sAssets.add(AssetAssociation.class);
        sAssets.add(ChecklistAsset.class);
        sAssets.add(PurchaseOrderTypeAsset.class);
        sAssets.add(PurchaseOrderAsset.class);
        sAssets.add(PurchasableCategory.class);
        sAssets.add(PurchasableNavigationItem.class);
        sAssets.add(PurchasableAttachment.class);
        sAssets.add(PurchasableLearningModule.class);
        sAssets.add(PurchasableAppDashboard.class);
        sAssets.add(ProductVarTypeAsset.class);
        sAssets.add(ProductVarAsset.class);
        sAssets.add(ThemeAsset.class);
        sAssets.add(TagAsset.class);
        sAssets.add(LibraryTaggingAsset.class);
        sAssets.add(AttachmentAsset.class);
        sAssets.add(TopicAsset.class);
        sAssets.add(AnswerAsset.class);
        sAssets.add(FlashcardStatusAsset.class);
        sAssets.add(FlashcardAsset.class);
        sAssets.add(GroupingAsset.class);
        sAssets.add(LearningModuleAsset.class);
        sAssets.add(ModuleSectionAsset.class);
        sAssets.add(CategoryStatusAsset.class);
        sAssets.add(CategoryTypeAsset.class);
        sAssets.add(CategoryAsset.class);
        sAssets.add(HotspotAsset.class);
        sAssets.add(AnnotationAsset.class);
        sAssets.add(CatalogAsset.class);
        sAssets.add(CatalogPageAsset.class);
        sAssets.add(CatalogPageCatalogSectionAsset.class);
        sAssets.add(CatalogPageMarqueeAsset.class);
        sAssets.add(CatalogPageReviewAsset.class);
        sAssets.add(CatalogSectionAsset.class);
        sAssets.add(CatalogRecommendedPageAsset.class);
        sAssets.add(DifficultyLevelAsset.class);
        sAssets.add(ContentSourceAsset.class);
    }

    /**
     * Set only by initialize and used by the instance methods.
     */
    private SharedPreferences mSharedPreferences;
    private Context mContext;
    private ContentResolver mContentResolver;

    /**
     * Both constructors call initialize right after super, so the fields are set before the
     * framework can call onPerformSync.
     */
    public SyncContentAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
        initialize(context);
    }

    public SyncContentAdapter(Context context, boolean autoInitialize, boolean allowParallelSyncs) {
        super(context, autoInitialize, allowParallelSyncs);
        initialize(context);
    }

    /**
     * Make sure all the mathml images are saved.
     */
    private void checkMathml() {
        // Runs after all assets are synced: it finds MathML rows whose rendered content is still
        // missing, fetches each one from the MathML server and stores the result.
        Debug.v();
        // Create list of mathml images that we need to download
        final ArrayList<MathmlImage> mathmlImages = new ArrayList<>();
        // Rows inserted by saveMathml carry only name and url_content, so they match content IS
        // NULL until this method fills them in.
        final Cursor cursor = mContentResolver.query(DatabaseContract.MathmlImages.CONTENT_URI, new String[]{"id", "url_content"}, "content" + " IS NULL", null, null);

        if (cursor != null) {
            while (cursor.moveToNext()) {
                MathmlImage mathmlImage = new MathmlImage();

                mathmlImage.id = cursor.getInt(cursor.getColumnIndex("id"));
                mathmlImage.url_content = cursor.getString(cursor.getColumnIndex("url_content"));

                mathmlImages.add(mathmlImage);
            }
            cursor.close();
        }

        // All rows are collected and the cursor is closed before any network call, so no cursor
        // stays open during the downloads.
        for (MathmlImage mathmlImage : mathmlImages) {
            // url_content is appended to the production MathML server URL as the content query
            // parameter exactly as stored.
            final String url = MathmlUtils.getMathmlServerUrl("production") + "?content=" + mathmlImage.url_content;
            final Response response = SyncUtils.downloadFromApi(mContext, null, url, 0L);
            Debug.v("Response: %s", response);

            final ContentValues values = new ContentValues();
            values.put("content", response.content);

            final Uri uri = DatabaseContract.MathmlImages.CONTENT_URI;
            final String selection = "id" + "=?";
            final String[] selectionArgs = {String.valueOf(mathmlImage.id)};
            // Updates by id. Once content is non-null, the row no longer matches the query on
            // later runs.
            mContentResolver.update(uri, values, selection, selectionArgs);
        }
    }

    /**
     * Run some shared instance variable setup logic.
     */
    private void initialize(final Context context) {
        Debug.v();

        // The context is kept for broadcasts, preferences and downloads in later calls.
        mContext = context;
        mContentResolver = context.getContentResolver();
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
    }

    /**
     * Process and save mathml into local database.
     */
    private static void saveMathml(@NonNull final Context context, @NonNull final Uri uri, @Nullable final ArrayList<MathmlImage> mathmlImages) {
        // A null list means the asset had no MathML, so nothing is written.
        if (mathmlImages != null) {
            for (MathmlImage image : mathmlImages) {
                boolean isNew = true;

                // Verify that the mathml image exists in the local database. If it does we don't need to add it.
                final Uri mathmlImageUri = DatabaseContract.MathmlImages.buildMathmlImageUri(image.name);
                // Looks the image up by name. Only exactly one matching row counts as already
                // stored; a null cursor or any other count leaves isNew true and inserts a row.
                final Cursor cursor = context.getContentResolver().query(mathmlImageUri, null, null, null, null);

                if (cursor != null) {
                    if (cursor.getCount() == 1) {
                        isNew = false;
                    }

                    cursor.close();
                }

                // If new...persist to database
                if (isNew) {
                    // Only name and url_content are inserted; the content column is left empty for
                    // checkMathml to download later.
                    final ContentValues values = new ContentValues();
                    values.put("name", image.name);
                    values.put("url_content", image.url_content);

                    context.getContentResolver().insert(uri, values);
                }
            }
        }
    }

    /**
     * Send broadcast that sync content is completed.
     */
    @SuppressLint("ApplySharedPref")
    private void sendSyncCompleted() {
        Debug.v();

        // Clear the forced sync flag
        mSharedPreferences
                .edit()
                .remove(SYNC_PRIORITY_ASSETS)
                .remove("SYNC_FORCED_CONTENT_UPDATE")
                .commit();

        // Send broadcast
        final Intent intent = new Intent("com.qualadex.nursing.SYNC_CONTENT_COMPLETED");
        // The preference keys are cleared with commit, which writes synchronously, before the
        // in-app broadcast. Receivers therefore read the cleared flags.
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    /**
     * Update the last updated at time of the given Asset in the database.
     */
    public static <T extends Asset> void setLastUpdatedAt(@NonNull final ContentResolver contentResolver, @NonNull final Class<T> clazz, final long lastUpdatedAt) {
        // The simple class name, for example "TopicAsset", is the key syncContent later resolves
        // back into a class.
        final String assetUri = clazz.getSimpleName();

        Debug.v("Updating sync history record: %s, time: %d", assetUri, lastUpdatedAt);

        // Use special uri for sync history that does not reset sync history table
        final Uri uri = DatabaseContractHelper.setUriAsCalledFromSyncAdapter(DatabaseContract.SyncHistory.buildSyncHistoryAssetUri(assetUri));
        // Each update records priority 0 together with the new time.
        final ContentValues values = new ContentValues();
        values.put("asset_uri", assetUri);
        values.put("updated_at", lastUpdatedAt);
        values.put("priority", 0);

        contentResolver.insert(uri, values);
    }

    /**
     * Sync the app asset content and return the loaded asset
     *
     * @return {AppAsset, null} app asset or null if asset was not able to be loaded
     */
    public static AppAsset syncAppAsset(@NonNull final Context context) {
        // Always requests the full app record: a since-time of 0L and true for the only-active
        // flag, in the same argument positions syncContent uses for its since-time and only-active
        // values.
        Debug.v();

        AppAsset appAsset = null;
        final AssetData assetData = SyncUtils.downloadContentFromApi(context, null, AppAsset.class, 0L, true);
        // Needs a successful response with at least one asset, and only the first asset is used.
        // The sync time is stored before the database write runs.
        if (assetData.successful && assetData.assets.size() > 0) {
            // Set last updated date
            setLastUpdatedAt(context.getContentResolver(), AppAsset.class, assetData.lastUpdatedAt);

            // Get app asset object
            appAsset = (AppAsset) assetData.assets.get(0);
            // Any exception from building or applying the batch is only logged, and the downloaded
            // appAsset is still returned to the caller.
            try {
                final ArrayList<ContentProviderOperation> operations = new ArrayList<>();
                final Uri uri = appAsset.getDatabaseUri();

                // Determine if assets should be deleted and inserted or just upserted.
                final boolean deltas = AppAsset.class.getAnnotation(Api.class).deltas();
                Debug.v("deltas: %b", deltas);
                if (!deltas) {
                    // Non-delta assets need to be deleted completely before inserting.
                    operations.add(ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(uri)).build());
                }
                // Add all operations
                operations.addAll(appAsset.createInsertDatabaseOperations());
                // The optional delete and all inserts go in one applyBatch call, so the delete is
                // applied before the new rows.
                context.getContentResolver().applyBatch("com.qualadex.nursing.provider.DatabaseProvider", operations);
            } catch (final Exception e) {
                Debug.v(e);
                Debug.v(CONTENT_SYNC_ERROR + " Error writing to database");
            }
        }

        Debug.v("appAsset: %s", appAsset);
        return appAsset;
    }

    /**
     * Sync the given asset by downloading the assets from the api and saving them to the local database.
     *
     * @return {boolean} true if the sync was successful, else false
     */
    public static boolean syncContent(@NonNull final Context context, @NonNull final SyncHistoryItem syncHistoryItem) {
        // Returns true only when the download succeeds and the batch and sync-history write
        // complete without an exception; API failures and exceptions both return false.
        Debug.v(syncHistoryItem.asset_uri);

        try {
            // Get class for asset
            final Class clazz = Class.forName(Asset.class.getPackage().getName() + "." + syncHistoryItem.asset_uri);
            // The instance is used only to find the table URI.
            final BaseAsset asset = (BaseAsset) clazz.newInstance();

            // Get table uri for asset
            final Uri uri = asset.getDatabaseUri();
            Debug.v("uri: %s", uri);

            // Check if table is empty an need to sync only active assets
            boolean onlyActive = false;
            // Example: a table with 0 rows sets onlyActive to true, so only active assets are
            // requested; a table with 5 rows leaves it false.
            Cursor cursor = context.getContentResolver().query(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(uri), new String[]{"count(*) AS count"}, null, null, null);
            if (cursor != null) {
                // Default cursor to first row
                if (cursor.moveToFirst()) {
                    if (cursor.getInt(0) == 0) {
                        onlyActive = true;
                    }
                }
                cursor.close();
            }
            Debug.v("onlyActive: %b", onlyActive);

            // Get delta sync annotation.
            final boolean deltas = ((Api) clazz.getAnnotation(Api.class)).deltas();
            Debug.v("deltas: %b", deltas);

            // Example: with deltas and updated_at 1000 the since-time is 1000; without deltas it
            // is null, so everything is requested.
            final AssetData assetData = SyncUtils.downloadContentFromApi(context, null, clazz, deltas ? Long.valueOf(syncHistoryItem.updated_at) : null, onlyActive);

            if (assetData.successful) {
                // Populate a list of operations to perform to database
                final ArrayList<ContentProviderOperation> operations = new ArrayList<>();

                // The table-wide delete is added first so that the inserts that follow in the
                // batch land after it.
                if (!deltas) {
                    // Non-delta assets need to be deleted completely before inserting.
                    operations.add(ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(uri)).build());
                }

                // Setup variables
                BaseAsset syncedAsset;
                ArrayList<MathmlImage> mathmlImages;
                int numOfInserts = 0;

                // Each downloaded asset adds either its delete operations or its insert
                // operations. numOfInserts counts only the inserted ones.
                for (Object o : assetData.assets) {
                    syncedAsset = (BaseAsset) o;

                    // Determine if we should do a delete or insert entry
                    if (syncedAsset.isDeleted()) {
                        operations.addAll(syncedAsset.createDeleteDatabaseOperations());
                    } else {
                        operations.addAll(syncedAsset.createInsertDatabaseOperations());
                        numOfInserts++;

                        // Since the asset has been marked as not deleted then verify the mathml image resources
                        try {
                            // A new list per asset, so each saveMathml call handles only this
                            // asset's images.
                            mathmlImages = new ArrayList<>();

                            // Create a list of the mathml images
                            final ContentValues cv = syncedAsset.getContentValues();
                            // Every column value is passed to the extractor, which adds any MathML
                            // it finds to the list.
                            for (Map.Entry<String, Object> entry : cv.valueSet()) {
                                MathmlUtils.extractMathmlIntoList(entry, mathmlImages);
                            }

                            // Save the list of mathml images to the local database
                            saveMathml(context, DatabaseContract.MathmlImages.CONTENT_URI, mathmlImages);
                        } catch (Exception e) {
                            Debug.v("Error processing MathML: %s", e);
                            // Set that last update time back to previous because we had an error
                            assetData.lastUpdatedAt = syncHistoryItem.updated_at;
                        }
                    }
                }

                // Apply batch operations to database
                context.getContentResolver().applyBatch("com.qualadex.nursing.provider.DatabaseProvider", operations);

                Debug.v("numOfInserts: %s", numOfInserts);
                // Writes the count onto the caller's SyncHistoryItem object.
                syncHistoryItem.numOfInserts = numOfInserts;

                Debug.v("lastUpdatedAt: %s", assetData.lastUpdatedAt);

                // Save last updated date
                setLastUpdatedAt(context.getContentResolver(), clazz, assetData.lastUpdatedAt);
            } else {
                Debug.v("API Error. Not able to get content for %s", syncHistoryItem.asset_uri);
                // The sync history is left unchanged, so the next run requests the same range
                // again.
                return false;
            }

            return true;
        } catch (final Exception e) {
            // Covers an unknown class name, instantiation failure and batch errors; all of them
            // end with false.
            Debug.v(CONTENT_SYNC_ERROR + " Error processing asset %s, Exception: %s", syncHistoryItem.asset_uri, e);
        }

        return false;
    }

    @Override
    @SuppressLint("ApplySharedPref")
    public void onPerformSync(final Account account, final Bundle bundle, final String authority, final ContentProviderClient contentProviderClient, final SyncResult syncResult) {
        // Every branch ends by rescheduling through updateSyncLogic, whether or not content was
        // synced.
        Debug.v("account: %s, bundle: %s, authority: %s", account, bundle, authority);

        // The trace is stopped near the end of the method on both branches.
        final Trace trace = FirebasePerformance.startTrace("SyncContentAdapter");
        final long begin = System.currentTimeMillis();

        // Verify that the sync waiting time has elapsed
        final boolean shouldContinueSyncContent = SyncUtils.shouldContinueSyncContent(mContext, bundle);
        Debug.v("Should continue with sync: %b", shouldContinueSyncContent);
        if (shouldContinueSyncContent) {
            // Counts only the runs that pass the wait check.
            trace.incrementMetric("onPerformSyncContent", 1);

            // Load the current app information
            AppAsset appAsset = null;

            // Check for "forced reset content" in app
            final AppAsset appAssetLocal = AssetHelper.loadAppAsset(mContentResolver, 82);
            // Read before syncAppAsset overwrites the local app record, so the old reset time can
            // be compared with the server's. It is 0 when no local record exists.
            final long lastForcedMobileDataResetAt = appAssetLocal != null ? appAssetLocal.getLastForcedMobileDataResetAt() : 0;

            // Make sure to always get server app asset values first
            appAsset = syncAppAsset(mContext);
            // A failed app sync marks the result but does not stop the asset loop.
            if (appAsset == null) {
                syncResult.tooManyRetries = true;
            }

            // Check for "forced reset content"
            if (appAsset != null) {
                // Compares the previously stored reset time with the server's. When a reset
                // applies, the app record is synced again.
                final boolean forcedResetContent = SyncUtils.checkForForcedResetContent(mContext, AssetHelper.loadUser(mContext, UserHelper.getActiveUser(mContext)), lastForcedMobileDataResetAt, appAsset.getLastForcedMobileDataResetAt());
                Debug.v("forcedResetContent: %b", forcedResetContent);

                // Sync the app asset again
                if (forcedResetContent) {
                    appAsset = syncAppAsset(mContext);
                    if (appAsset == null) {
                        syncResult.tooManyRetries = true;
                    }
                }
            }

            // Loop through assets and sync them
            for (SyncHistoryItem syncHistoryItem : AssetHelper.loadSyncHistoryItems(mContentResolver, sAssets)) {
                // The broadcast is sent for every non-priority item, not only the first.
                if (!syncHistoryItem.priority) {
                    SyncUtils.sendUpgradeBroadcast(mContext, SYNC_PRIORITY_ASSETS, false);
                }

                // Sync the asset and update results if necessary
                if (!syncContent(mContext, syncHistoryItem)) {
                    // One failing asset type marks the result, and the loop goes on with the
                    // remaining types.
                    syncResult.tooManyRetries = true;
                }
            }

            // Check for "forced reset content" and if data restore is complete
            SyncUtils.checkForForcedResetContentDataRestore(mContext);

            // Set sync content has updated
            SyncUtils.sendUpgradeBroadcast(mContext, "SYNC_FORCED_CONTENT_UPDATE", false);

            // Update application links
            Debug.v("Update app links");
            // Shortcuts are rebuilt after all content is written, so they reflect the new data.
            ShortcutsHelper.updateShortcuts(mContext);

            Debug.v("Check for mathml");
            // Runs after the asset loop, so MathML rows inserted by saveMathml during this run get
            // their content in the same sync.
            checkMathml();

            // Download images if using wifi connect
            if (Utils.canWriteToExternalStorage() && Utils.isWifiConnected(mContext)) {

                // Check product var to see if we should auto-sync images of attachments
                boolean syncImages = AssetHelper.loadProductVar(mContext, mContext.getString(R.string.sync_images), false);
                // Images are checked only when external storage is writable, Wi-Fi is connected
                // and the product var is true; the product var defaults to false when missing.
                if (syncImages) {
                    // Check attachments for images that are downloaded
                    Debug.v("Verify image attachments");
                    ArrayList<AttachmentAsset> attachments = AssetHelper.loadAttachments(mContentResolver);
                    // Four image URLs are checked for each attachment.
                    for (final AttachmentAsset attachment : attachments) {
                        Utils.verifyImageDownloaded(mContext, attachment.getSmallContentUrl());
                        Utils.verifyImageDownloaded(mContext, attachment.getLargeContentUrl());
                        Utils.verifyImageDownloaded(mContext, attachment.getSmallPreservedRatioUrl());
                        Utils.verifyImageDownloaded(mContext, attachment.getLargeCustomPreviewUrl());
                    }

                    // Verify cross-sell images
                    Debug.v("Verify Cross Sell images");
                    // Cross-sell images come from the server app record, so they are skipped when
                    // both app syncs failed.
                    if (appAsset != null) {
                        for (CrossSellAsset crossSellAsset : appAsset.getCrossSells()) {
                            Utils.verifyImageDownloaded(mContext, crossSellAsset.getAppIconUrl());
                            Utils.verifyImageDownloaded(mContext, crossSellAsset.getAppPromotionalImageUrl());
                        }
                    }

                    // Verify category images
                    Debug.v("Verify Category images");
                    ArrayList<CategoryAsset> categories = AssetHelper.loadCategories(mContentResolver);
                    for (CategoryAsset categoryAsset : categories) {
                        Utils.verifyImageDownloaded(mContext, categoryAsset.getLargeImageUrl());
                        Utils.verifyImageDownloaded(mContext, categoryAsset.getSmallImageUrl());
                    }

                    // Verify purchase order images
                    Debug.v("Verify Purchase Order images");
                    ArrayList<PurchaseOrderAsset> purchaseOrderAssets = AssetHelper.loadPurchaseOrders(mContentResolver);
                    for (PurchaseOrderAsset purchaseOrderAsset : purchaseOrderAssets) {
                        Utils.verifyImageDownloaded(mContext, purchaseOrderAsset.getUpgradeImageUrl());
                    }
                }
            }

            // Clear the forced update
            sendSyncCompleted();
        } else {
            // A skipped run leaves the preference flags unchanged and sends no completion
            // broadcast.
            Debug.v("Sync requested withing sync period wait time. Skipping sync request.");
        }

        // Update the next content sync logic
        SyncUtils.updateSyncLogic(mContext, AssetHelper.loadUser(mContext, UserHelper.getActiveUser(mContext)));

        // Ends the performance trace started at the top of this method.
        trace.stop();

        final long end = System.currentTimeMillis();
        // Wall-clock duration of the whole call, including a skipped run.
        Debug.v("Sync time: %dms", end - begin);
    }

    @Override
    public void onSyncCanceled() {
        // Keeps the default cancellation behavior and only logs the call.
        super.onSyncCanceled();
        Debug.v();
    }
}
