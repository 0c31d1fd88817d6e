/*
 * Runs the splash-screen start-up work on a background thread and packs the outcome into a
 * SplashLoaderResults. loadInBackground resets the App and FlashcardStatus singletons, restores
 * the active user, may sync, and identifies the user to analytics. It then posts billing setup to
 * the main thread and blocks on a one-count latch until the billing callbacks finish or 20 seconds
 * pass. That billing chain passes active subscription purchases to PurchaseHelper. It also stores
 * the longest free trial among the app's subscription SKUs, unless a SKU the user bought before
 * already offered a trial. The finished result is kept in a field so a restarted loader does not
 * redo the work.
 */
package com.qualadex.android.loader;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.apptimize.Apptimize;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.HKHelper;
import com.qualadex.android.PurchaseHelper;
import com.qualadex.android.PurchaseOrderHelper;
import com.qualadex.android.QuestionnaireHelper;
import com.qualadex.android.R;
import com.qualadex.android.SplashLoaderResults;
import com.qualadex.android.TimePeriod;
import com.qualadex.android.UserHelper;
import com.qualadex.android.UserUtils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.App;
import com.qualadex.android.model.AppAsset;
import com.qualadex.android.model.FlashcardStatus;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.sync.SyncUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class SplashActivityLoader extends AsyncTaskLoader<SplashLoaderResults> {
  // Minimum time the splash screen is shown
  private static final long START_DELAY = 2000;

  /**
   * Launch extras, possibly null; every read is guarded, and absent keys read as false, 0 or null
   * through the Bundle defaults.
   */
  private Bundle         mArgs;
  /**
   * Set only at the end of a load that was not canceled; onStartLoading checks it to avoid a
   * second load.
   */
  private SplashLoaderResults mSplashLoaderResults;

  public SplashActivityLoader(@NonNull Context context, @Nullable Bundle args) {
    super(context);
    mArgs = args;
  }

  /**
   * Must run on the main thread, where loadInBackground posts it. Each branch of the callback
   * chain ends in releaseLatch, which lets the blocked background thread continue. A null
   * skuDetailsParams means there are no subscription SKUs to price, so the trial period is left
   * untouched.
   */
  private void startBillingClient(Context context, ArrayList<PurchaseOrderAsset> subsPurchaseOrders, SkuDetailsParams skuDetailsParams, AppAsset appAsset, CountDownLatch billingClientLatch) {
    Debug.v("Starting billing client");

    // The purchase-update listener does nothing; purchases are read only through the queries
    // below.
    BillingClient billingClient = BillingClient.newBuilder(context)
            .enablePendingPurchases().setListener((billingResult, purchases) -> {}).build();

    SkuDetailsParams finalSkuDetailsParams = skuDetailsParams;
    billingClient.startConnection(new BillingClientStateListener() {
      @Override
      public void onBillingServiceDisconnected() {
        // A lost connection still releases the latch, so loadInBackground does not wait the full
        // 20 seconds.
        releaseLatch();
      }

      @Override
      public void onBillingSetupFinished(BillingResult billingResult) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
          // Query ongoing purchases, such as subscriptions.
          Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
          if (purchasesResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            List<Purchase> purchasesList = purchasesResult.getPurchasesList();
            for (Purchase purchase : purchasesList) {
              // Each active subscription purchase is passed to PurchaseHelper together with the
              // live client and the app's subscription purchase orders.
              PurchaseHelper.processPurchase(context, billingClient, purchase, subsPurchaseOrders, null, true);
            }
          }

          // Check for previously purchased SKUs before setting the trial period
          billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.SUBS, (responseCode1, purchaseHistoryRecordList) -> {
            // A failed or empty history query falls through to setting the trial period from the
            // app's own subscription SKUs.
            if (responseCode1.getResponseCode() == BillingClient.BillingResponseCode.OK && purchaseHistoryRecordList.size() != 0) {
              ArrayList<String> skuList = new ArrayList<>();
              for (PurchaseHistoryRecord purchase : purchaseHistoryRecordList) {
                Debug.v("Previously purchased sku: %s", purchase);
                skuList.add(purchase.getSku());
              }
              // Queries details for the SKUs found in the purchase history so their free-trial
              // periods can be inspected.
              SkuDetailsParams skuDetailsLists = SkuDetailsParams.newBuilder()
                      .setType(BillingClient.SkuType.SUBS)
                      .setSkusList(skuList)
                      .build();
              billingClient.querySkuDetailsAsync(skuDetailsLists, (responseCode2, skuDetailsList) -> {
                if (responseCode2.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                  for (SkuDetails skuDetails : skuDetailsList) {
                    // One previously bought SKU with a non-empty free trial period is enough to
                    // stop the chain before any trial period is stored.
                    if (!TextUtils.isEmpty(skuDetails.getFreeTrialPeriod())) {
                      // A previously purchased sku has a free trial period, so don't set the trial period
                      releaseLatch();
                      return;
                    }
                  }
                }
                // Reached when the history details query fails or when no SKU from the history has
                // a trial.
                setSubscriptionTrialPeriod();
              });
            } else {
              setSubscriptionTrialPeriod();
            }
          });
        } else {
          releaseLatch();
        }
      }

      // Queries the app's subscription SKUs and stores their longest free trial, in days, on the
      // AppAsset.
      private void setSubscriptionTrialPeriod() {
        Debug.v();
        if (finalSkuDetailsParams != null) {
          billingClient.querySkuDetailsAsync(finalSkuDetailsParams, (responseCode, skuDetailsList) -> {
            if (responseCode.getResponseCode() == BillingClient.BillingResponseCode.OK) {
              // Keeps the maximum over all SKUs. For example, trials that parse to 3 and 7 days
              // store 7, and if none parse above 0, 0 is stored.
              int trialPeriod = 0;
              for (SkuDetails skuDetails : skuDetailsList) {
                int skuTrialPeriod = TimePeriod.parse(skuDetails.getFreeTrialPeriod()).getDays();
                if (trialPeriod < skuTrialPeriod) {
                  trialPeriod = skuTrialPeriod;
                }
              }
              Debug.v("Trial Period %s", trialPeriod);
              // Written only on an OK response; a failed query leaves the previous value on the
              // AppAsset.
              appAsset.setSubscriptionTrialPeriod(trialPeriod);
            }
            releaseLatch();
          });
        } else {
          // User has no subs purchase orders
          releaseLatch();
        }
      }

      private void releaseLatch() {
        // The connection is closed before the count-down, so it is already ended when the waiting
        // thread resumes.
        billingClient.endConnection();
        billingClientLatch.countDown();
      }
    });
  }

  @Override
  protected void onStartLoading() {
    // Only force load the first time
    if (mSplashLoaderResults == null) {
      forceLoad();
    }
  }

  @Override
  public SplashLoaderResults loadInBackground() {
    Debug.v();
    long startTimeMillis = System.currentTimeMillis();
    SplashLoaderResults splashLoaderResults = new SplashLoaderResults();
    Context context = getContext();
    // Each singleton is destroyed and immediately recreated with the current context, so the later
    // steps read fresh instances.
    App.destroy();
    App.getInstance(context);
    FlashcardStatus.destroy();
    FlashcardStatus.getInstance(context);
    // Create/restore sync account
    SyncUtils.setupSyncAccount(context);
    // Force purchase order helper to recreate now
    PurchaseOrderHelper.getInstance(context).recreateNow();
    // Needs to run before we get the active user below
    UserUtils.restoreUserForAppReset(context);
    // With no active user, sync, analytics, billing and the questionnaire lookup are all skipped.
    // HKHelper setup, the minimum delay and the upgrade check still run.
    UserAsset userAsset = AssetHelper.loadUser(context, UserHelper.getActiveUser(context));
    if (userAsset != null) {
      // Sync if testing or previewing
      boolean fromSailthruNotification = mArgs != null && mArgs.getBoolean("args_sailthru_notification");
      boolean forceSync = mArgs != null && mArgs.getBoolean("args_force_sync");
      Debug.v("pushNotificationTrigger: %b; forceSync: %b", fromSailthruNotification, forceSync);
      // Sync runs unless the launch came from a notification, and the force-sync flag overrides
      // that. For example, notification true with force false skips it, while both true runs it.
      if (!fromSailthruNotification || forceSync) {
        boolean shouldSync = userAsset.isTester() || userAsset.isPreviewer();
        Debug.v("shouldSyncOnStartup: %b", shouldSync);
        if (shouldSync) {
          Debug.v("Starting sync");
          SyncUtils.syncContent();
        }
        Debug.v("Starting state download");
        SyncUtils.downloadStates(context, userAsset);
        SyncUtils.updateSyncLogic(context, userAsset);
      }
      // Reload user since we possibly synced the changes needed
      userAsset = AssetHelper.loadUser(context, UserHelper.getActiveUser(context));
      if (userAsset != null) {
        HashMap<String, String> hashMap = new HashMap<>();
        if (mArgs != null) {
          // Pass the user account result code on to the results and to analytics
          String resultKey = context.getString(R.string.property_result_code);
          // getInt returns 0 for an absent key, so the code defaults to 0. The same value feeds
          // both the analytics map and the results.
          String resultCode = String.valueOf(mArgs.getInt(resultKey));
          hashMap.put(resultKey, resultCode);
          splashLoaderResults.userAccountResultCode = Integer.parseInt(resultCode);
        }
        String firstNameKey = context.getString(R.string.first_name);
        hashMap.put(firstNameKey, userAsset.getFirstName());
        Analytics.getInstance().identify(hashMap);
        if (userAsset.isABTestOptOut()) {
          Apptimize.disable();
        }
      }

      // Start Google Play initialization
      AppAsset app = App.getInstance(context);
      SkuDetailsParams skuDetailsParams = null;

      // SKU params are built only when the app's purchase order type is "Subscription" and at
      // least one such order exists; otherwise they stay null.
      if ("Subscription".equals(app.getPurchaseOrderTypeName())) {
        // Load the subscription purchase orders so their skus can be queried
        ArrayList<PurchaseOrderAsset> subscriptionPurchaseOrders = AssetHelper.loadAllPurchaseOrders(context.getContentResolver(), "Subscription");
        if (subscriptionPurchaseOrders.size() != 0) {
          ArrayList<String> subscriptionPurchaseOrderGoogleProductIds = new ArrayList<String>();
          for (PurchaseOrderAsset subscriptionPurchaseOrder : subscriptionPurchaseOrders) {
            subscriptionPurchaseOrderGoogleProductIds.add(subscriptionPurchaseOrder.getGoogleProductId());
          }
          skuDetailsParams = SkuDetailsParams.newBuilder()
                  .setType(BillingClient.SkuType.SUBS)
                  .setSkusList(subscriptionPurchaseOrderGoogleProductIds)
                  .build();
        }
      }

      // Loaded again here because the earlier list is scoped to the if block, and the billing
      // chain needs it in every case.
      ArrayList<PurchaseOrderAsset> subscriptionPurchaseOrders = AssetHelper.loadAllPurchaseOrders(context.getContentResolver(), "Subscription");
      SkuDetailsParams finalSkuDetailsParams = skuDetailsParams;
      try {
        CountDownLatch billingClientLatch = new CountDownLatch(1);
        // The billing client is built and connected on the main looper while this thread waits.
        // await returns false after 20 seconds rather than throwing, so a stalled connection only
        // delays start-up.
        new Handler(Looper.getMainLooper()).post(() -> startBillingClient(context, subscriptionPurchaseOrders, finalSkuDetailsParams, app, billingClientLatch));
        Debug.v("Waiting for billing client. Timeout 20 seconds");
        billingClientLatch.await(20, TimeUnit.SECONDS);
      } catch (Exception e) {
        e.printStackTrace();
      }
      // End Google Play initialization

      if (userAsset != null) {
        splashLoaderResults.questionnaireNavigationItem = QuestionnaireHelper.getQuestionnaireNavigationItem(context, userAsset);
      }
    }

    HKHelper hkHelper = HKHelper.getInstance();
    hkHelper.setup(context);

    // Pads the splash to START_DELAY. For example, 500 ms of work leads to a 1500 ms sleep, while
    // 2300 ms gives a negative delay and no sleep.
    long delay = START_DELAY - (System.currentTimeMillis() - startTimeMillis);
    if (delay > 0) {
      try {
        Thread.sleep(delay);
      } catch (InterruptedException ie) {
        Debug.v(ie);
      }
    }

    // Checked after the sleep, so a canceled load returns null and nothing is cached.
    if (isLoadInBackgroundCanceled()) {
      Debug.v("loading canceled");
      return null;
    }

    // Calculate how much time was spent
    long loadTime = System.currentTimeMillis() - startTimeMillis;
    Debug.v("time: %dms", loadTime);

    // Check if the user should be shown the upgrade popup
    if (!UserHelper.hasViewedUpgradeScreenPopup(context)
            && Analytics.getInstance().getLocalyticsDimensionAsInt(9) > 1) {
      // The popup is flagged only when it was never viewed, analytics dimension 9 is above 1, and
      // the highest non-trial active purchase order exists and is free.
      PurchaseOrderAsset purchaseOrderAsset = UserHelper.getUpgradeStatus(context).highestNonTrialActivePurchaseOrder;
      splashLoaderResults.showUpgrade = purchaseOrderAsset != null && purchaseOrderAsset.isFree();
    }

    if (mArgs != null) {
      splashLoaderResults.message = mArgs.getString("user_action");
    }

    mSplashLoaderResults = splashLoaderResults;
    return splashLoaderResults;
  }

}
