package com.qualadex.android;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.model.CategoriesSection;
import com.qualadex.android.model.CategoryInfo;
import com.qualadex.android.model.ParentCategoryInfo;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.model.PurchaseReceiptAsset;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.network.NetworkClient;
import com.qualadex.android.network.Response;
import com.qualadex.android.sync.SyncUserService;
import com.qualadex.android.sync.SyncUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Turns store purchases into purchase receipts and orders categories by ownership.
 */
public class PurchaseHelper {

    /**
     * Asks the api to start the access of a delayed (unrealized) receipt now, then downloads the
     * user's receipts so the activated one is in the database before the callback runs.
     * <p>
     * {@code PUT purchase_receipts/activate} with {@code {"purchase_receipt": {"platform_receipt": ...}}}.
     */
    public static void activatePurchaseReceipt(@NonNull Context context, @NonNull PurchaseReceiptAsset purchaseReceiptAsset, @NonNull NetworkClient.Callback callback) {
        Debug.v(purchaseReceiptAsset);
        // With no active user the request still goes out, but a success downloads nothing.
        UserAsset user = AssetHelper.loadUser(context, UserHelper.getActiveUser(context));
        HashMap<String, String> receipt = new HashMap<>();
        receipt.put("platform_receipt", purchaseReceiptAsset.getPlatformReceipt());
        HashMap<String, Object> body = new HashMap<>();
        body.put("purchase_receipt", receipt);
        new NetworkClient.Builder(context)
                .setMethod(NetworkClient.Method.PUT)
                .setUrl("https://web-service.example/api/v3/" + PurchaseReceiptAsset.class.getAnnotation(Api.class).path() + "/activate")
                .setRequestBody(AssetFactory.createJsonFromAsset(body))
                .setUserAsset(user)
                .setPostExecuteTask(new NetworkClient.PostExecuteTask() {
                    @Override
                    public void failed(Response response) {
                        // A failed activation is only logged here; nothing is downloaded.
                        Debug.v(response.status);
                    }

                    @Override
                    public void success(Response response) {
                        if (user != null) {
                            SyncUtils.downloadStates(context, user, PurchaseReceiptAsset.class);
                        }
                    }
                })
                .setCallback(callback)
                .buildAndExecute();
    }

    /**
     * @return The store product type of a purchase order type, or null when it is not sold
     * through the store.
     */
    @Nullable
    public static String getBillingType(@Nullable String purchaseOrderTypeName) {
        // Names must match exactly. Any other type, or null, gives null.
        if ("Subscription".equals(purchaseOrderTypeName)) {
            return BillingClient.SkuType.SUBS;
        } else if ("Tiered Pricing".equals(purchaseOrderTypeName)) {
            return BillingClient.SkuType.INAPP;
        }
        return null;
    }

    /**
     * Records a completed store purchase of one of the given orders as a receipt of the active
     * user, queues its upload (the api verifies it with the store) Pending
     * purchases, unknown products and a signed-out user give nothing.
     *
     * @param extras  Tracking properties of the screen that sold the order.
     * @param restore True for purchases found at start-up, which are not tracked again.
     * @return Whether the purchase is valid and its receipt is saved.
     */
    public static boolean processPurchase(@NonNull Context context, @NonNull BillingClient billingClient, @NonNull Purchase purchase,
                                          @NonNull ArrayList<PurchaseOrderAsset> purchaseOrderAssets, @Nullable Bundle extras, boolean restore) {
        Debug.v("purchase: %s, restore: %b", purchase, restore);
        // Pending and unspecified purchases return false and save nothing.
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
            return false;
        }
        PurchaseOrderAsset purchaseOrderAsset = null;
        for (PurchaseOrderAsset orderAsset : purchaseOrderAssets) {
            // The first order with the same Google product id is used.
            if (purchase.getSku().equals(orderAsset.getGoogleProductId())) {
                purchaseOrderAsset = orderAsset;
                break;
            }
        }
        UserAsset user = AssetHelper.loadUser(context, UserHelper.getActiveUser(context));
        // Both the order and the user must be found; otherwise nothing is saved.
        if (purchaseOrderAsset == null || user == null) {
            return false;
        }

        // The signed purchase data is the platform receipt, so a purchase is recorded once.
        for (PurchaseReceiptAsset receipt : AssetHelper.loadPurchaseReceipts(context.getContentResolver(), user, false)) {
            if (purchase.getOriginalJson().equals(receipt.getPlatformReceipt())) {
                // A duplicate returns true without saving a second receipt or tracking again.
                return true;
            }
        }
        PurchaseReceiptAsset receipt = new PurchaseReceiptAsset();
        receipt.setPurchaseOrderId(purchaseOrderAsset.getId());
        receipt.setPlatformReceipt(purchase.getOriginalJson());
        receipt.setPlatform(context.getString(R.string.api_purchase_receipt_platform_android));
        receipt.setPaymentMethod(context.getString(R.string.api_purchase_receipt_payment_method_google_play));
        receipt.setPurchasedAt(purchase.getPurchaseTime());
        // The receipt is saved before the upload is queued, so the sync finds it.
        AssetHelper.saveState(context, user, receipt);
        SyncUserService.enqueueWork(context, SyncUserService.WorkType.UPLOAD_PURCHASE_RECEIPTS);

        // Restored purchases are not tracked, so a purchase is counted once.
        if (!restore) {
            HashMap<String, String> properties = new HashMap<>();
            if (extras != null) {
                for (String key : extras.keySet()) {
                    // Each extra is turned into a string; a null value becomes "null".
                    properties.put(key, String.valueOf(extras.get(key)));
                }
            }
            // These are put after the extras, so these two keys override extras of the same name.
            properties.put(context.getString(R.string.property_purchase_order_id), String.valueOf(purchaseOrderAsset.getId()));
            properties.put(context.getString(R.string.property_product_id), purchase.getSku());
            Analytics.getInstance().trackEvent(R.string.event_completed_purchase, properties);
        }
        return true;
    }

    /**
     * Marks each category purchased or not, gives the locked ones the first order that unlocks
     * them, and sorts: owned first, then the locked ones grouped by that order, each group under
     * a {@link CategoriesSection} titled with the order's name, then the locked ones no order
     * unlocks. Relative order is kept inside each group.
     *
     * @param includeParentCategory The list starts with a {@link ParentCategoryInfo}, which stays
     *                              first.
     * @param includeSubcategories  Also marks and sorts the subcategories (without sections).
     */
    public static void sortCategoryInfos(@NonNull ArrayList<CategoryInfo> categoryInfos, @NonNull PurchaseOrderHelper.Data data,
                                         boolean includeParentCategory, boolean includeSubcategories) {
        // Available orders come before catalog orders. When both unlock a category, the available
        // order is the one given to it.
        ArrayList<PurchaseOrderAsset> orders = new ArrayList<>(data.availableOrderAssets);
        orders.addAll(data.catalogPurchaseOrderAssets);
        sortCategoryInfos(categoryInfos, data, orders, includeParentCategory, includeSubcategories, true);
    }

    private static void sortCategoryInfos(@NonNull ArrayList<CategoryInfo> categoryInfos, @NonNull PurchaseOrderHelper.Data data,
                                          @NonNull ArrayList<PurchaseOrderAsset> orders, boolean includeParentCategory,
                                          boolean includeSubcategories, boolean addSections) {
        ArrayList<CategoryInfo> sorted = new ArrayList<>();
        ArrayList<CategoryInfo> unlockable = new ArrayList<>();
        ArrayList<CategoryInfo> locked = new ArrayList<>();
        for (CategoryInfo categoryInfo : categoryInfos) {
            // The parent stays first only if it comes first in the input, because it is added when
            // it is met.
            if (includeParentCategory && categoryInfo instanceof ParentCategoryInfo) {
                sorted.add(categoryInfo);
                continue;
            }
            if (includeSubcategories) {
                // Subcategories are sorted in place first, without sections or a parent, whether
                // or not this category is owned.
                sortCategoryInfos(categoryInfo.subcategoryInfos, data, orders, false, true, false);
            }
            // This is set on every call, so a purchased flag from an earlier sort is overwritten.
            categoryInfo.setPurchased(data.purchasedCategoryIds.contains(categoryInfo.getId()));
            if (categoryInfo.isPurchased()) {
                sorted.add(categoryInfo);
                continue;
            }
            // The first order in orders that holds the category's id is used.
            for (PurchaseOrderAsset order : orders) {
                if (ArrayUtils.contains(order.getCategoryIds(), categoryInfo.getId())) {
                    categoryInfo.setPurchaseOrder(order);
                    break;
                }
            }
            (categoryInfo.getPurchaseOrder() != null ? unlockable : locked).add(categoryInfo);
        }
        // Groups follow the order of orders, not of the categories. With orders [A, B], section A
        // and its categories come before section B, even when B's categories were met first.
        for (PurchaseOrderAsset order : orders) {
            // This starts true when sections are off, so no header is added. Otherwise a header
            // appears only for an order that unlocks at least one category.
            boolean hasSection = !addSections;
            for (CategoryInfo categoryInfo : unlockable) {
                // Compared by identity with the order object set above, taken from this same list.
                if (categoryInfo.getPurchaseOrder() == order) {
                    if (!hasSection) {
                        sorted.add(new CategoriesSection(order.getName()));
                        hasSection = true;
                    }
                    sorted.add(categoryInfo);
                }
            }
        }
        // Categories that no order unlocks go last, in their input order.
        sorted.addAll(locked);
        // The list is rebuilt in place, so callers holding it see the new order.
        categoryInfos.clear();
        categoryInfos.addAll(sorted);
    }
}
