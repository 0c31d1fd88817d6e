/*
 * Turns Play Billing SkuDetails and locally stored purchase assets into display text and lookups
 * for subscription screens. The text helpers read the ISO 8601 period strings that SkuDetails
 * reports, such as P3M, either directly in switches or through TimePeriod. Every label comes from
 * string resources through the given Context, so the output follows the device locale. The asset
 * lookups go through AssetHelper to pick the active paid subscription or the preferred purchase
 * order for the active user's classification. Details gathers the derived price, trial and
 * intro-offer values for one SKU in a single constructor pass.
 */
package com.qualadex.android;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.android.billingclient.api.SkuDetails;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.ClassificationAsset;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.model.PurchaseReceiptAsset;
import com.qualadex.android.model.UserAsset;

import org.apache.commons.lang3.time.DateFormatUtils;

import java.util.List;
import java.util.Map;

public class SubscriptionHelper {

    /**
     * Deep-link template for the Play subscriptions page. openManageSubscriptionScreen fills the
     * %1$s slot with the SKU, while the package query value stays fixed.
     */
    private static final String GOOGLE_PLAY_MANAGE_SUBSCRIPTION_DEEPLINK_SKU = "https://play.google.com/store/account/subscriptions?package=com.qualadex.nursing&sku=%1$s";

    /**
     * Builds the period text (e.g. 6 months) for a given time period.
     *
     * @param context the context
     * @param months the number of months
     * @return the period text
     */
    private static String getPeriod(@NonNull Context context, int months) {
        // Only a count of exactly 1 takes the singular label; 0 and every other count use the
        // plural.
        String label = context.getString((months == 1) ? R.string.month : R.string.months);
        return context.getString(R.string.subscription_period, months, label);
    }

    /**
     * Builds the period text for the given time period.
     *
     * @param context the context
     * @param timePeriod the time period
     * @return the period text
     */
    @VisibleForTesting
    public static String getPricePeriod(@NonNull Context context, @NonNull TimePeriod timePeriod) {
        // Days are checked first, so any nonzero day count is shown in days and the months are
        // ignored. For a period of 3 months and no days the result is "3 " followed by
        // months_abbrev. A total of 12 months gives year_abbrev.
        int numberOfDays = timePeriod.getDays();
        int numberOfMonths = timePeriod.toTotalMonths();
        Debug.v("numberOfDays: %d; numberOfMonths: %d", numberOfDays, numberOfMonths);
        if (numberOfDays == 1) {
            return context.getString(R.string.day);
        } else if (numberOfDays != 0) {
            return numberOfDays + " " + context.getString(R.string.days);
        } else {
            if (numberOfMonths == 1) {
                return context.getString(R.string.month_abbrev);
            } else if (numberOfMonths == 12) {
                return context.getString(R.string.year_abbrev);
            } else {
                return numberOfMonths + " " + context.getString(R.string.months_abbrev);
            }
        }
    }

    /**
     * The output is the localized price, the billed label, then a cadence phrase. Periods other
     * than the five listed leave the text ending in "billed " with nothing after it.
     */
    @NonNull
    public static String getSubscriptionPeriodText(@NonNull Context context, @NonNull SkuDetails skuDetails) {
        Debug.v();
        StringBuilder stringBuilder = new StringBuilder();

        // Format: 2.99 billed every 3 months
        stringBuilder.append(skuDetails.getPrice());
        stringBuilder.append(" ");
        stringBuilder.append(context.getString(R.string.billed));
        stringBuilder.append(" ");
        switch (skuDetails.getSubscriptionPeriod()) {
            case "P1W":
                stringBuilder.append(context.getString(R.string.weekly));
                break;
            case "P1M":
                stringBuilder.append(context.getString(R.string.monthly));
                break;
            case "P3M":
                stringBuilder.append(context.getString(R.string.every_x_months, 3));
                break;
            case "P6M":
                stringBuilder.append(context.getString(R.string.every_x_months, 6));
                break;
            case "P1Y":
                stringBuilder.append(context.getString(R.string.yearly));
                break;
        }
        return stringBuilder.toString();
    }

    @Nullable
    public static String getSubscriptionTrialPeriodText(@NonNull Context context, @NonNull SkuDetails skuDetails) {
        Debug.v();
        TimePeriod timePeriod = TimePeriod.parse(skuDetails.getFreeTrialPeriod());
        int numberOfDays = timePeriod.getDays();
        // A zero day count means there is no trial to show, so null is returned and callers can
        // hide the trial line. Otherwise the day count, the price and the per-period phrase fill
        // x_days_free_then_x_x.
        if (numberOfDays == 0) {
            return null;
        }
        // Stays empty for periods outside the five cases, so the format call still gets a third
        // argument.
        String pricePer = "";
        switch (skuDetails.getSubscriptionPeriod()) {
            case "P1W":
                pricePer = context.getString(R.string.price_per_week);
                break;
            case "P1M":
                pricePer = context.getString(R.string.price_per_month);
                break;
            case "P3M":
                pricePer = context.getString(R.string.price_per_x_months, 3);
                break;
            case "P6M":
                pricePer = context.getString(R.string.price_per_x_months, 6);
                break;
            case "P1Y":
                pricePer = context.getString(R.string.price_per_year);
                break;

        }
        return context.getString(R.string.x_days_free_then_x_x,
                numberOfDays,
                skuDetails.getPrice(),
                pricePer
        );
    }

    @Nullable
    public static PurchaseOrderAsset getCurrentlySubscribedPurchaseOrder(@NonNull Context context) {
        PurchaseOrderAsset currentlySubscribedPurchaseOrderAsset = null;
        List<PurchaseOrderAsset> ownedSubscriptionPurchaseOrders =
                AssetHelper.loadPurchaseOrdersOwned(
                        context.getContentResolver(),
                        "Subscription",
                        false,
                        true,
                        false,
                        false,
                        false
                );
        // Free orders and orders without a receipt are skipped. Among the rest, the order whose
        // receipt expires last wins, and on equal expiry the earlier one in list order is kept.
        // With no qualifying order, null is returned.
        for (PurchaseOrderAsset ownedSubscriptionPurchaseOrderAsset : ownedSubscriptionPurchaseOrders) {
            if (!ownedSubscriptionPurchaseOrderAsset.isFree()) {
                PurchaseReceiptAsset purchaseReceiptAsset = ownedSubscriptionPurchaseOrderAsset.getPurchaseReceipt();
                if (purchaseReceiptAsset != null) {
                    if (currentlySubscribedPurchaseOrderAsset == null) {
                        currentlySubscribedPurchaseOrderAsset = ownedSubscriptionPurchaseOrderAsset;
                    } else {
                        // If the one we currently have saved expires before the new one, use the new one
                        if (currentlySubscribedPurchaseOrderAsset.getPurchaseReceipt().getExpiresAt() < purchaseReceiptAsset.getExpiresAt()) {
                            currentlySubscribedPurchaseOrderAsset = ownedSubscriptionPurchaseOrderAsset;
                        }
                    }
                }
            }
        }
        return currentlySubscribedPurchaseOrderAsset;
    }

    @Nullable
    public static String getExpiresAtString(@NonNull Context context, @Nullable PurchaseReceiptAsset purchaseReceiptAsset) {
        // Delegates with a month/day/two-digit-year pattern.
        return getExpiresAtString(context, purchaseReceiptAsset, "MM/dd/yy");
    }

    @Nullable
    public static String getExpiresAtString(@NonNull Context context, @Nullable PurchaseReceiptAsset purchaseReceiptAsset, @NonNull String dateFormatPattern) {
        Debug.v("purchaseReceiptAsset: %s", purchaseReceiptAsset);
        String ExpiresAtString = null;

        if (purchaseReceiptAsset != null) {
            long expiresAt = purchaseReceiptAsset.getExpiresAt();
            // An expiry of 0 is treated as no date, so null is returned. DateFormatUtils formats
            // the epoch milliseconds in the default time zone.
            if (expiresAt != 0L) {
                String dateString = DateFormatUtils.format(expiresAt, dateFormatPattern);
                // Auto-renewing receipts read as a renewal date, and all others as an expiry date.
                ExpiresAtString = context.getString(purchaseReceiptAsset.isAutoRenew() ? R.string.renews_x : R.string.expires_x, dateString);
            }
        }

        return ExpiresAtString;
    }

    /**
     * Gets the preferredPurchaseOrderAsset for classification that is active
     *
     * @param context the context
     * @return the preferred purchase order of the active user
     */
    @Nullable
    public static PurchaseOrderAsset getPreferredPurchaseOrderAsset(@NonNull Context context) {
        PurchaseOrderAsset preferredPurchaseOrderAsset = null;
        Integer preferredPurchaseOrderId = null;
        // When this product var disables the preferred screen, the id stays null, no order is
        // loaded and null is returned.
        if (!AssetHelper.loadProductVar(context, context.getString(R.string.disable_preferred_subs_screen), false)) {
            // Otherwise the id starts at 0, so without an active user or classification the load
            // still runs with id 0.
            preferredPurchaseOrderId = 0;
            UserAsset userAsset = AssetHelper.loadUser(context, UserHelper.getActiveUser(context));
            if (userAsset != null) {
                ClassificationAsset classificationAsset = AssetHelper.loadClassification(context, userAsset);
                if (classificationAsset != null) {
                    preferredPurchaseOrderId = classificationAsset.getPreferredPurchaseOrderId();
                    // The classification's own preferred id is passed in under the classification
                    // id key, and the value found under that key in the returned map replaces it.
                    // A missing key yields null, which skips the load below.
                    Map<String, Integer> preferredPOIds = ApptimizeHelper.getPreferredPOIds(
                            context,
                            String.valueOf(classificationAsset.getId()),
                            preferredPurchaseOrderId);
                    preferredPurchaseOrderId = preferredPOIds.get(String.valueOf(classificationAsset.getId()));
                }
            }
        }
        if (preferredPurchaseOrderId != null) {
            preferredPurchaseOrderAsset = AssetHelper.loadPurchaseOrder(context.getContentResolver(), preferredPurchaseOrderId);
        }
        return preferredPurchaseOrderAsset;
    }

    /**
     * Open the google play directly to the subscription management screen for this subscription.
     * @param context the context
     * @param sku the sku of the subscription
     */
    public static void openManageSubscriptionScreen(@NonNull Context context, @NonNull String sku) {
        Debug.v();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        String deepLink = String.format(GOOGLE_PLAY_MANAGE_SUBSCRIPTION_DEEPLINK_SKU, sku);
        intent.setData(Uri.parse(deepLink));
        // Starting the activity only when one resolves the intent avoids ActivityNotFoundException
        // on devices without a handler. The analytics event below is tracked either way.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        }
        Analytics.getInstance().trackEvent(R.string.event_selected_manage_subscriptions);
    }

    /**
     * A facade to gather all the variable details from the details provided by SkuDetails
     */
    public static class Details {
        /**
         * The display text of the period that the subscription is active
         */
        public String subscriptionPeriod;
        /**
         * The frequency the subscription is charged
         */
        public String subscriptionPricePeriod;
        /**
         * The number of days available for the FTUX. zero if none
         */
        public int trialPeriod;
        /**
         * The SKU Details
         */
        public SkuDetails skuDetails;
        /**
         * The period, or frequency, that the introductory price applies
         */
        public String introPricePeriod;
        /**
         * The number of times the introductory price applies
         */
        public int introPriceCycles;
        /**
         * The amount of time the introductory price lasts
         */
        public String introDuration;
        /**
         * The amount, as a percentage, that the intro price is less than the regular price
         */
        public int percentDiscount;

        /**
         * Fills all fields in one pass from the SKU. Fields for features the SKU lacks keep their
         * Java defaults, null or 0.
         */
        public Details(@NonNull Context context, @NonNull SkuDetails skuDetails) {
            this.skuDetails = skuDetails;
            TimePeriod timePeriod = TimePeriod.parse(skuDetails.getSubscriptionPeriod());
            // Built from the period's total months only, through getPeriod.
            subscriptionPeriod = getPeriod(context, timePeriod.toTotalMonths());
            Debug.v("subscriptionPeriod: %s", subscriptionPeriod);

            com.qualadex.android.model.App app = com.qualadex.android.model.App.getInstance(context);
            // The trial length is read from the SKU only when the app-level trial setting is
            // nonzero; otherwise trialPeriod stays 0.
            if (app.getSubscriptionTrialPeriod() != 0) {
                trialPeriod = TimePeriod.parse(skuDetails.getFreeTrialPeriod()).getDays();
            }
            Debug.v("trialPeriod: %s", trialPeriod);

            // Intro Price details
            if (!TextUtils.isEmpty(skuDetails.getIntroductoryPrice())) {
                TimePeriod introPriceTimePeriod = TimePeriod.parse(skuDetails.getIntroductoryPricePeriod());
                introPricePeriod = getPricePeriod(context, introPriceTimePeriod);
                introPriceCycles = skuDetails.getIntroductoryPriceCycles();
                // The total intro duration multiplies the period's months by the cycle count and
                // keeps its days. A one-month intro price over 3 cycles gives 3 months, shown as
                // "3 " plus months_abbrev.
                TimePeriod introDurationPeriod = TimePeriod.create(
                        0,
                        introPriceTimePeriod.toTotalMonths() * introPriceCycles,
                        introPriceTimePeriod.getDays());
                introDuration = getPricePeriod(context, introDurationPeriod);
                Debug.v("introPricePeriod: %s; introPriceCycles: %d; introDuration: %s",
                        introPricePeriod, introPriceCycles, introDuration);

                subscriptionPricePeriod = getPricePeriod(context, timePeriod);

                // The discount is one minus the ratio of intro to regular micros, rounded. For
                // 990000 against 2990000 this is (1 - 0.3311) * 100 = 66.89, stored as 67.
                percentDiscount = (int) Math.round(
                        (1 - (double) skuDetails.getIntroductoryPriceAmountMicros() / skuDetails.getPriceAmountMicros()) * 100
                );
            } else {
                subscriptionPricePeriod = getPricePeriod(context, timePeriod);
            }
            Debug.v("subscriptionPricePeriod: %s", subscriptionPricePeriod);
        }
    }
}
