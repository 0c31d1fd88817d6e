/*
 * Abstract base fragment for upgrade screens, built on the Play Billing client. In onCreate it
 * opens a billing connection, and a successful setup starts getProductInfos. That method merges
 * SKU details, and for subscriptions the purchase history, into mPurchaseOrderAssets, then calls
 * onPurchaseInfoReady for the subclass. A buy click launches the billing flow, and Play reports
 * the outcome in onPurchasesUpdated, which hands each purchase to PurchaseHelper and finishes the
 * activity once one is accepted. Subclasses must fill mPurchaseOrderAssets before setup completes,
 * because getProductInfos returns early on an empty list. Analytics events are sent at each step.
 */
package com.qualadex.android.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.ChecklistHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.PurchaseHelper;
import com.qualadex.android.R;
import com.qualadex.android.UserUtils;
import com.qualadex.android.activity.BaseActivity;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.dialog.CustomDialogFragment;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.model.PurchaseReceiptAsset;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

/**
 * Acts as its own connection listener and purchase listener. Setup results arrive in
 * onBillingSetupFinished, and every flow result arrives in onPurchasesUpdated.
 */
public abstract class BaseUpgradeFragment extends BaseFragment implements BillingClientStateListener,
        PurchasesUpdatedListener {
    static final String ARGS_PURCHASE_ORDER = "args_purchase_order";

    /**
     * Built and connected in onCreate and closed in onDestroy. Every billing call below assumes it
     * has been built.
     */
    BillingClient mBillingClient;
    /**
     * Shared by SKU loading, the subscription check and purchase processing. Entries are changed
     * in place: SKU details, the receipt and the hide-intro flag are set on the same objects the
     * subclass renders.
     */
    ArrayList<PurchaseOrderAsset> mPurchaseOrderAssets = new ArrayList<>();
    /**
     * Counts connection retries made through reconnectClient. Nothing in this class resets it, so
     * a fragment instance makes at most two reconnects in total, shared between the disconnect
     * callback and the purchase retry.
     */
    private int mReconnectCount = 0;

    /**
     * Passed to PurchaseHelper.getBillingType to get the SKU type. A null type stops product
     * loading, and the user-canceled recovery passes that type to queryPurchases.
     */
    abstract protected String getPurchaseOrderTypeName();
    /**
     * Runs inside the billing callback after SKU details, and for subscriptions the purchase
     * history, have been written onto mPurchaseOrderAssets.
     */
    abstract protected void onPurchaseInfoReady();

    /**
     * A null mContext means the fragment is no longer attached, so neither the toast nor the
     * finish happens.
     */
    private void onPurchaseCompleted() {
        if (mContext != null) {
            Toast.makeText(mContext, R.string.purchase_completed, Toast.LENGTH_LONG).show();
            ((BaseActivity) mContext).finish();
        }
    }

    /**
     * isFirstTry limits the retry after a lost connection to one extra launch. oldPurchaseOrder,
     * when present, turns the launch into a replacement of an existing subscription.
     */
    private void purchaseItem(@NonNull final Activity activity,
                              @NonNull final PurchaseOrderAsset purchaseOrderAsset,
                              @Nullable final PurchaseOrderAsset oldPurchaseOrder,
                              final boolean isFirstTry) {
        final SkuDetails skuDetails = purchaseOrderAsset.getSkuDetails();
        Debug.v("skuDetails: %s, purchaseOrderAsset: %s", skuDetails, purchaseOrderAsset);
        // Without SkuDetails carrying both a SKU and a type, nothing is launched and no analytics
        // event is sent.
        if (skuDetails != null && !TextUtils.isEmpty(skuDetails.getSku()) && !TextUtils.isEmpty(skuDetails.getType())) {
            String oldSkuString = null;
            String oldPurchaseToken = null;
            // The old order's product id and the subscription data stored on its receipt become
            // the old SKU and purchase token. Either stays null when missing.
            if (oldPurchaseOrder != null) {
                oldSkuString = oldPurchaseOrder.getGoogleProductId();
                final PurchaseReceiptAsset purchaseReceiptAsset = oldPurchaseOrder.getPurchaseReceipt();
                if (purchaseReceiptAsset != null) {
                    oldPurchaseToken = purchaseReceiptAsset.getSubscriptionData();
                }
            }
            // With no old order, both setOldSku arguments are null.
            BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(skuDetails)
                    .setOldSku(oldSkuString, oldPurchaseToken)
                    .build();
            BillingResult resultCode = mBillingClient.launchBillingFlow(activity, flowParams);
            Debug.v("Launch billing response: %d", resultCode.getResponseCode());
            switch (resultCode.getResponseCode()) {
                case BillingClient.BillingResponseCode.OK:
                    // Skip this case because ok has no extra info.
                    break;
                // The item is already owned, so the activity is reset instead of showing an error.
                case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                    Debug.v("Attempted to purchase owned item. Resetting activity...");
                    UserUtils.resetActivity(activity, false);
                    break;
                case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                    // The first attempt comes from onBuyButtonClick with true, and the retry
                    // passes false, so a second disconnect does not loop. reconnectClient may also
                    // skip the reconnect once two retries have been used.
                    if (isFirstTry) {
                        reconnectClient(new BillingClientStateListener() {
                            @Override
                            public void onBillingSetupFinished(@NonNull final BillingResult billingResult) {
                                // The launch is repeated only on a successful reconnect. Any other
                                // setup result drops the purchase silently.
                                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                    purchaseItem(activity, purchaseOrderAsset, oldPurchaseOrder, false);
                                }
                            }

                            @Override
                            public void onBillingServiceDisconnected() {

                            }
                        });
                    }
                    break;
            }
            //Track for all cases
            HashMap<String, String> params = new HashMap<>();
            // Runs for every response code, including a retried launch, so each launch attempt
            // logs one event.
            params.put(mContext.getString(R.string.property_billing_service_purchase_response_code),
                    String.valueOf(resultCode.getResponseCode()));
            params.put(mContext.getString(R.string.property_product_id), skuDetails.getSku());
            Analytics.getInstance().trackEvent(R.string.event_billing_service_launch_purchase_flow_response, params);
        }
    }

    /**
     * Starts a new connection with the given listener only while fewer than two retries have been
     * made. The counter rises only when a connection is actually started.
     */
    private void reconnectClient(@NonNull final BillingClientStateListener billingClientStateListener) {
        if (mReconnectCount < 2) {
            mBillingClient.startConnection(billingClientStateListener);
            mReconnectCount++;
        }
    }

    /**
     * Synchronous query of owned subscriptions. Each matching asset gets an empty
     * PurchaseReceiptAsset so it reads as owned. The break means a purchase marks only the first
     * asset with its product id.
     */
    void checkActiveSubscriptions() {
        Purchase.PurchasesResult purchases = mBillingClient.queryPurchases(BillingClient.SkuType.SUBS);
        if (purchases.getResponseCode() == BillingClient.BillingResponseCode.OK
                && purchases.getPurchasesList() != null) {
            for (Purchase purchase : purchases.getPurchasesList()) {
                for (PurchaseOrderAsset orderAsset : mPurchaseOrderAssets) {
                    if (orderAsset.getGoogleProductId().equals(purchase.getSku())) {
                        //Create a dummy purchase receipt.
                        orderAsset.setPurchaseReceipt(new PurchaseReceiptAsset());
                        break;
                    }
                }
            }
        }
    }

    /**
     * Asynchronous. onPurchaseInfoReady fires from the callback, except on the early return below,
     * where it never fires.
     */
    void getProductInfos() {
        Debug.v("purchaseOrders: %s", mPurchaseOrderAssets);
        String billingType = PurchaseHelper.getBillingType(getPurchaseOrderTypeName());
        // With an unknown type or no assets, nothing is queried and the subclass gets no ready
        // signal.
        if (billingType == null || mPurchaseOrderAssets.size() == 0) {
            return;
        }
        ArrayList<String> skuList = new ArrayList<> ();
        for (PurchaseOrderAsset orderAsset : mPurchaseOrderAssets) {
            String productId = orderAsset.getGoogleProductId();
            // Assets with an empty product id are left out of the query. They still get fallback
            // details below.
            if (!TextUtils.isEmpty(productId)) {
                skuList.add(productId);
            }
        }
        SkuDetailsParams skuDetailsParams = SkuDetailsParams.newBuilder()
                .setSkusList(skuList)
                .setType(billingType)
                .build();

        mBillingClient.querySkuDetailsAsync(skuDetailsParams, (billingResult, skuDetailsList) -> {
                    int responseCode = billingResult.getResponseCode();
                    Debug.v("Response code: %d", responseCode);
                    StringBuilder builder = new StringBuilder();
                    if (responseCode == BillingClient.BillingResponseCode.OK
                            && skuDetailsList != null) {
                        // builder collects every returned SkuDetails for the raw-data analytics
                        // property. Each returned SKU is attached to the first asset whose product
                        // id matches.
                        for (SkuDetails skuDetails : skuDetailsList) {
                            builder.append(skuDetails.toString());
                            builder.append("; ");
                            //Add skuDetails to the associated productID
                            for (PurchaseOrderAsset orderAsset: mPurchaseOrderAssets) {
                                if (skuDetails.getSku().equals(orderAsset.getGoogleProductId())) {
                                    orderAsset.setSkuDetails(skuDetails);
                                    break;
                                }
                            }
                        }
                    }
                    // Fill in anyway so the purchase can occur in case
                    // querySkuDetailsAsync fails.
                    for (PurchaseOrderAsset orderAsset: mPurchaseOrderAssets) {
                        // Any asset still without details gets a SkuDetails built from its product
                        // id and the billing type, so purchaseItem can still launch after the
                        // query fails. A JSONException leaves the details null, and purchaseItem
                        // then does nothing for that asset.
                        if (orderAsset.getSkuDetails() == null) {
                            try {
                                orderAsset.setSkuDetails(new SkuDetails("{\"productId\": "
                                        + orderAsset.getGoogleProductId() +
                                        ", \"type\": " + billingType + "}"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // The code is appended after the details, giving text like "...; Response
                    // code: 0".
                    builder.append("Response code: ").append(responseCode);
                    HashMap<String, String> map = new HashMap<>();
                    map.put(mContext.getString(R.string.property_billing_raw_data), builder.toString());
                    Analytics.getInstance().trackEvent(R.string.event_billing_service_info_response, map);
                    // Only subscriptions query purchase history. onPurchaseInfoReady is called
                    // after that second callback, whatever its result.
                    if (billingType.equals(BillingClient.SkuType.SUBS)) {
                        // Hide intro pricing for products the user has purchased before.
                        mBillingClient.queryPurchaseHistoryAsync(billingType, (purchaseBillingResult, purchaseHistoryList) -> {
                            if (purchaseBillingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                                    && purchaseHistoryList.size() != 0) {
                                for (PurchaseHistoryRecord purchaseHistoryRecord : purchaseHistoryList) {
                                    for (PurchaseOrderAsset purchaseOrderAsset : mPurchaseOrderAssets) {
                                        // Any product bought before, even if it has lapsed, gets
                                        // its intro pricing hidden. Only the first matching asset
                                        // is marked.
                                        if (purchaseHistoryRecord.getSku().equals(purchaseOrderAsset.getGoogleProductId())) {
                                            purchaseOrderAsset.setHideIntroPricing(true);
                                            break;
                                        }
                                    }
                                }
                            }
                            onPurchaseInfoReady();
                        });
                    } else {
                        onPurchaseInfoReady();
                    }
        });
    }

    @Override
    public void onBillingServiceDisconnected() {
        // Passing this means a successful reconnect runs onBillingSetupFinished again, which
        // reloads product info.
        reconnectClient(this);
    }

    @Override
    public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
        // A failed setup loads nothing, so onPurchaseInfoReady is not called.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            getProductInfos();
        }
    }

    public void onBuyButtonClick(@NonNull PurchaseOrderAsset purchaseOrderAsset) {
        Debug.v("purchaseOrderAsset: %s", purchaseOrderAsset);
        // A plain purchase, with no old subscription to replace.
        onBuyButtonClick(purchaseOrderAsset, null);
    }

    @Override
    public void onClick(View v) {
        Debug.v(v.getId());
        if (v.getId() == R.id.btn_close) {
            ((BaseActivity) mContext).onBackPressed();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();
        // Pending purchases must be enabled before build. The listener routes flow results to
        // onPurchasesUpdated, and startConnection reports back to onBillingSetupFinished.
        mBillingClient = BillingClient.newBuilder(mContext).enablePendingPurchases().setListener(this).build();
        mBillingClient.startConnection(this);
        mTitle = mNavigationItemAsset.getName();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the billing connection that onCreate opened.
        mBillingClient.endConnection();
    }

    @Override
    public void onPurchasesUpdated(@NonNull final BillingResult billingResult, @Nullable final List<Purchase> purchases) {
        final int responseCode = billingResult.getResponseCode();
        Debug.v("responseCode: %d", responseCode);
        // Logs the raw response first, before any processing.
        HashMap<String, String> map = new HashMap<>();
        map.put(mContext.getString(R.string.property_billing_service_purchase_response_code),
                String.valueOf(responseCode));
        map.put(mContext.getString(R.string.property_billing_raw_data),
                purchases != null ? purchases.toString() : "");
        Analytics.getInstance().trackEvent(R.string.event_billing_service_raw_purchase_response, map);
        HashMap<String, String> params = new HashMap<>();
        boolean isPurchased = false;
        // The valid-purchase property starts as false and is set to true only when PurchaseHelper
        // accepts a purchase.
        params.put(mContext.getString(R.string.property_billing_service_valid_purchase_data),
                String.valueOf(false));
        params.put(mContext.getString(R.string.property_billing_service_purchase_response_code),
                String.valueOf(responseCode));
        switch (responseCode) {
            case BillingClient.BillingResponseCode.OK:
                // Each purchase overwrites the raw data, product and order keys, so with several
                // purchases the event carries the last one.
                if (purchases != null) {
                    for (Purchase purchase : purchases) {
                        params.put(mContext.getString(R.string.property_billing_raw_data),
                                purchase.toString());
                        params.put(mContext.getString(R.string.property_product_id),
                                purchase.getSku());
                        params.put(mContext.getString(R.string.property_order_id),
                                purchase.getOrderId());
                        // A true result marks the purchase as valid, records the checklist action
                        // and lets the activity finish after tracking.
                        if (PurchaseHelper.processPurchase(mContext, mBillingClient, purchase,
                                mPurchaseOrderAssets, mNavigationItemAsset.getExtraBundle(),
                                false)) {
                            params.put(mContext.getString(R.string.property_billing_service_valid_purchase_data),
                                    String.valueOf(true));
                            ChecklistHelper.completedChecklistAction(mContext, "Unlock Membership");
                            isPurchased = true;
                        }
                    }
                }
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                Debug.v("Purchase Canceled");
                // Google may return a user canceled even if the purchase was successful.
                // Assume a false user canceled transaction has occurred when this exception
                // was caught recently.
                String productType = PurchaseHelper.getBillingType(getPurchaseOrderTypeName());
                // Synchronous query of owned purchases of the same SKU type. Only recent ones are
                // treated as the real result of the canceled flow.
                Purchase.PurchasesResult purchasesResult = mBillingClient.queryPurchases(productType);
                if (purchasesResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    for (Purchase purchase : purchasesResult.getPurchasesList()) {
                        // 300000 ms is five minutes. A purchase made 120000 ms ago passes, while
                        // one made 400000 ms ago is ignored.
                        if ((System.currentTimeMillis() - purchase.getPurchaseTime()) < 300000L) {
                            if (PurchaseHelper.processPurchase(mContext, mBillingClient, purchase, mPurchaseOrderAssets, mNavigationItemAsset.getExtraBundle(), false)) {
                                params.put(mContext.getString(R.string.property_billing_service_valid_purchase_data),
                                        String.valueOf(true));
                                params.put(mContext.getString(R.string.property_product_id),
                                        purchase.getSku());
                                params.put(mContext.getString(R.string.property_order_id),
                                        purchase.getOrderId());
                                // Marks the event as a canceled response that turned out to be a
                                // completed purchase.
                                params.put(getString(R.string.property_caught_google_play_response_bug),
                                        String.valueOf(true));
                                isPurchased = true;
                            }
                        }
                    }
                }
                break;
        }
        // One summary event is sent for every response code. Codes other than OK and USER_CANCELED
        // are logged with valid set to false and change nothing else.
        Analytics.getInstance().trackEvent(R.string.event_billing_service_purchase_response, params);
        // Finishes only when at least one purchase was accepted, after the summary event has been
        // sent.
        if (isPurchased) {
            onPurchaseCompleted();
        }
    }

    /**
     * Needs mView. Each legal link becomes visible only when its product variable loads as
     * non-empty, and a tap shows that text in a dialog.
     */
    void setupLegalViews() {
        Debug.v();
        View privacyPolicyView = mView.findViewById(R.id.privacy_policy);
        if (privacyPolicyView != null) {
            final String privacyPolicy = AssetHelper.loadProductVar(mContext, getString(R.string.privacy_policy), null);
            if (!TextUtils.isEmpty(privacyPolicy)) {
                privacyPolicyView.setVisibility(View.VISIBLE);
                privacyPolicyView.setOnClickListener(v1 -> new CustomDialogFragment.Builder(mContext)
                        .setTitle(R.string.privacy_policy_title)
                        .setSubTitle(privacyPolicy)
                        .create()
                        .show());
            }
        }
        View termsConditionView = mView.findViewById(R.id.terms_conditions);
        if (termsConditionView != null) {
            final String termsConditions = AssetHelper.loadProductVar(mContext, getString(R.string.terms_and_conditions), null);
            if (!TextUtils.isEmpty(termsConditions)) {
                termsConditionView.setVisibility(View.VISIBLE);
                termsConditionView.setOnClickListener(v1 -> new CustomDialogFragment.Builder(mContext)
                        .setTitle(R.string.terms_conditions)
                        .setSubTitle(termsConditions)
                        .create()
                        .show());
            }
        }
    }

    /**
     * Bundle extras are added after the id and name, so an extra whose key equals one of those
     * property names replaces it. Null extra values are skipped.
     */
    void trackSelectedPurchaseOrder(@NonNull PurchaseOrderAsset purchaseOrderAsset) {
        Debug.v();
        HashMap<String, String> map = new HashMap<>();
        map.put(getString(R.string.property_purchase_order_id), String.valueOf(purchaseOrderAsset.getId()));
        map.put(getString(R.string.property_purchase_order_name), purchaseOrderAsset.getName());

        // Pass along the extra bundle values for tracking.
        Bundle extraBundle = mNavigationItemAsset.getExtraBundle();
        if (extraBundle != null) {
            for (String key : extraBundle.keySet()) {
                Object valueObject = extraBundle.get(key);
                if (valueObject != null) {
                    String value = valueObject.toString();
                    map.put(key, value);
                }
            }
        }
        Analytics.getInstance().trackEvent(R.string.event_selected_subscription_type, map);
    }

    public void onBuyButtonClick(@NonNull PurchaseOrderAsset purchaseOrderAsset,
                                 @Nullable PurchaseOrderAsset oldPurchaseOrderAsset) {
        Debug.v(purchaseOrderAsset);
        // Tracking below runs whatever the launch result, including when purchaseItem launched
        // nothing.
        purchaseItem(getActivity(), purchaseOrderAsset, oldPurchaseOrderAsset, true);

        // The properties added for tracking below are included in
        // started_purchase_transaction and upgrade_button_pressed.
        HashMap<String, String> map = new HashMap<>();
        map.put(mContext.getString(R.string.property_purchase_order_id), String.valueOf(purchaseOrderAsset.getId()));
        Analytics.getInstance().trackEvent(R.string.event_started_purchase_transaction, map);

        // Distinct event fired to track upgrade button pressed.
        Analytics.getInstance().trackEvent(R.string.event_upgrade_button_pressed, map);
    }

    /**
     * Empty, so view-flag updates have no effect on this fragment.
     */
    @Override
    public void updateView(int viewFlags) {
    }
}
