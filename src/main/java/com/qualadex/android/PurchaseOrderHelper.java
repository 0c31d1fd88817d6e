package com.qualadex.android;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.qualadex.android.model.App;
import com.qualadex.android.model.CatalogAsset;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.sync.SyncUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * What the active user owns, built from the purchase orders and the user's purchase receipts in
 * the database: every locked item is checked against {@link Data}. The data is rebuilt on the
 * next {@link #getPurchaseData()} after any database change or content sync.
 */
public class PurchaseOrderHelper {

    /**
     * The purchase data of the active user. The id sets are never null.
     */
    public static class Data {

        public HashSet<Integer> purchasedCategoryIds;
        public HashSet<Integer> purchasedTopicIds;
        public HashSet<Integer> purchasedFlashcardIds;
        public HashSet<Integer> purchasedNavigationItemIds;
        public HashSet<Integer> purchasedAttachmentsIds;
        public HashSet<Integer> purchasedLearningModuleIds;
        public HashSet<Integer> purchasedDashboardsIds;
        public HashSet<String> purchasedFeatures;

        /**
         * The owned orders (expired ones left out) with their receipts.
         */
        public ArrayList<PurchaseOrderAsset> purchasedOrderAssets;

        /**
         * The ids of every order the user has a receipt for, expired or not.
         */
        public HashSet<Integer> activeAndExpiredPurchasedOrderIds = new HashSet<>();

        /**
         * The upgrades of the app's order type the user can buy: the children of the highest
         * non-trial order owned, or the root orders when none is owned.
         */
        public ArrayList<PurchaseOrderAsset> availableOrderAssets = new ArrayList<>();

        /**
         * The add-on orders of the active catalog, with their category, attachment and dashboard
         * ids.
         */
        public ArrayList<PurchaseOrderAsset> catalogPurchaseOrderAssets = new ArrayList<>();

        /**
         * Categories and attachments not owned that an available or catalog order unlocks.
         */
        public HashSet<Integer> availableCategoryIds = new HashSet<>();
        public HashSet<Integer> availableAttachmentsIds = new HashSet<>();

        /**
         * The catalog, or null when there is none or it is not active.
         */
        public CatalogAsset catalogAsset;

        /**
         * The purchase order type the app sells (e.g. "Subscription", "Tiered Pricing").
         */
        public String purchaseOrderTypeName;
    }

    private static PurchaseOrderHelper sInstance;

    private final Context mContext;

    /**
     * Volatile because invalidate() clears it from observer threads without taking this helper's
     * lock.
     */
    private volatile Data mData;

    /**
     * Counts the changes seen; invalidating takes no lock, since a provider write notifies from
     * inside its transaction while a reader may hold this helper's lock waiting for the database.
     */
    private final AtomicInteger mChanges = new AtomicInteger();

    private PurchaseOrderHelper(@NonNull Context context) {
        // The application context, since this singleton and its observers outlive any activity.
        mContext = context.getApplicationContext();
        // Receipts, orders and users all live in the provider; sync adapter writes notify nobody,
        // so the end of a content sync also invalidates.
        mContext.getContentResolver().registerContentObserver(DatabaseContract.BASE_CONTENT_URI, true, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                // With a null handler this runs on the thread that delivers the change, not the
                // main thread, so invalidating takes no lock.
                invalidate();
            }
        });
        LocalBroadcastManager.getInstance(mContext).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                invalidate();
            }
        }, new IntentFilter(SyncUtils.SYNC_CONTENT_COMPLETED));
    }

    /**
     * Synchronized so only one instance registers the observer and receiver; neither is ever
     * unregistered.
     */
    public static synchronized PurchaseOrderHelper getInstance(@NonNull Context context) {
        if (sInstance == null) {
            sInstance = new PurchaseOrderHelper(context);
        }
        return sInstance;
    }

    @NonNull
    public synchronized Data getPurchaseData() {
        // Read once into a local, so an invalidate() between the check and the return cannot make
        // this return null.
        Data data = mData;
        if (data == null) {
            // The count is taken before building, so any change during the build makes the later
            // comparison fail.
            int changes = mChanges.get();
            data = createData();
            // Data built while a change came in is built again on the next call.
            if (changes == mChanges.get()) {
                // A stale build is still returned to this caller but is not cached.
                mData = data;
            }
        }
        return data;
    }

    /**
     * Rebuilds the data at once, e.g. after the active user changed.
     */
    public synchronized void recreateNow() {
        Debug.v();
        mData = createData();
    }

    private void invalidate() {
        // The count must rise before the cache is cleared. If the order were reversed, a reader
        // comparing counts between the two steps would see no change and cache stale data after
        // the null.
        mChanges.incrementAndGet();
        mData = null;
    }

    @NonNull
    private Data createData() {
        ContentResolver contentResolver = mContext.getContentResolver();
        UserAsset user = AssetHelper.loadUser(mContext, UserHelper.getActiveUser(mContext));
        Data data = new Data();
        data.purchaseOrderTypeName = App.getInstance(mContext).getPurchaseOrderTypeName();
        data.purchasedCategoryIds = AssetHelper.loadPurchaseOrderCategoriesOwned(contentResolver, user);
        data.purchasedTopicIds = AssetHelper.loadPurchaseOrderTopicsOwned(contentResolver, user);
        data.purchasedFlashcardIds = AssetHelper.loadPurchaseOrderFlashcardsOwned(contentResolver, user);
        data.purchasedNavigationItemIds = AssetHelper.loadPurchaseOrderNavigationItemsOwned(contentResolver, user);
        data.purchasedAttachmentsIds = AssetHelper.loadPurchaseOrderAttachmentsOwned(contentResolver, user);
        data.purchasedLearningModuleIds = AssetHelper.loadPurchaseOrderLearningModulesOwned(contentResolver, user);
        data.purchasedDashboardsIds = AssetHelper.loadPurchaseOrderAppDashboardsOwned(contentResolver, user);
        data.purchasedFeatures = AssetHelper.loadPurchaseOrderFeaturesOwned(contentResolver, user);
        data.purchasedOrderAssets = AssetHelper.loadPurchaseOrdersOwned(contentResolver, user, null, false, true, false, false, false);
        // Expired orders are included here, and only their ids are kept.
        for (PurchaseOrderAsset purchaseOrderAsset : AssetHelper.loadPurchaseOrdersOwned(contentResolver, user, null, true, false, false, false, false)) {
            data.activeAndExpiredPurchasedOrderIds.add(purchaseOrderAsset.getId());
        }

        // With no order type, availableOrderAssets stays empty and only catalog orders feed the
        // available ids.
        if (data.purchaseOrderTypeName != null) {
            // Without an owned order, the root orders (parent id 0) are the ones to buy.
            PurchaseOrderAsset highestOwned = AssetHelper.loadPurchaseOrderHighestOwned(contentResolver, user, data.purchaseOrderTypeName);
            data.availableOrderAssets = AssetHelper.loadPurchaseOrdersAvailable(contentResolver, user, data.purchaseOrderTypeName,
                    highestOwned != null ? highestOwned : new PurchaseOrderAsset(), true, true);
        }
        CatalogAsset catalogAsset = AssetHelper.loadCatalog(mContext);
        // For an inactive catalog, catalogAsset stays null and catalogPurchaseOrderAssets stays
        // empty.
        if (catalogAsset != null && catalogAsset.isActive()) {
            data.catalogAsset = catalogAsset;
            data.catalogPurchaseOrderAssets = AssetHelper.loadCatalogPurchaseOrders(mContext, catalogAsset.getId());
        }

        // Both lists feed the same sets, so an id unlocked by an upgrade and by a catalog order is
        // counted once.
        ArrayList<PurchaseOrderAsset> orders = new ArrayList<>(data.availableOrderAssets);
        orders.addAll(data.catalogPurchaseOrderAssets);
        for (PurchaseOrderAsset purchaseOrderAsset : orders) {
            addNotOwned(data.availableCategoryIds, purchaseOrderAsset.getCategoryIds(), data.purchasedCategoryIds);
            addNotOwned(data.availableAttachmentsIds, purchaseOrderAsset.getAttachmentIds(), data.purchasedAttachmentsIds);
        }
        Debug.v("user: %s, categories: %s, available categories: %s", user, data.purchasedCategoryIds, data.availableCategoryIds);
        return data;
    }

    /**
     * Null ids add nothing, and owned ids are skipped, so available never overlaps owned.
     */
    private static void addNotOwned(@NonNull HashSet<Integer> available, int[] ids, @NonNull HashSet<Integer> owned) {
        if (ids != null) {
            for (int id : ids) {
                if (!owned.contains(id)) {
                    available.add(id);
                }
            }
        }
    }
}
