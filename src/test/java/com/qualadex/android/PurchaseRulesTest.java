/*
 * Checks the pure rules behind the catalog and upgrade screens by calling CatalogHelper and
 * SubscriptionHelper directly on built inputs, with no screen involved. The catalog cases set the
 * free and paid receipt expiries of a page against one fixed clock. The banner cases run
 * placeholder substitution on a template. The subscription cases parse store JSON into SkuDetails
 * and read back the price and period phrases.
 */
package com.qualadex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.MatrixCursor;

import com.android.billingclient.api.SkuDetails;
import com.qualadex.android.model.CatalogPageAsset;

import org.junit.Test;

/**
 * The rules the catalog and upgrade screens decide by: when a catalog page offers Add or Disable
 * (by its free and paid receipts' expiry, 0 never expiring), the banner's text template, and the
 * subscription terms built from the store's details.
 */
public class PurchaseRulesTest extends AppTest {

    /**
     * A fixed clock for the expiry checks: 1_000 is already past, while 3_000 and 5_000 are still
     * to come.
     */
    private static final long NOW = 2_000L;

    /**
     * Builds a one-row cursor in the column layout CatalogPageAsset reads. A null expiry leaves
     * that column null, meaning no receipt of that kind. moveToFirst is needed because a new
     * cursor sits before its first row.
     */
    private static CatalogPageAsset page(boolean purchaseEnabled, Long expiresAtFree, Long expiresAtPaid) {
        MatrixCursor cursor = new MatrixCursor(new String[]{"id", "title", "purchase_enabled", "purchase_receipt_expires_at_free", "purchase_receipt_expires_at_paid"});
        cursor.addRow(new Object[]{1, "Pharmacology Pack", purchaseEnabled ? 1 : 0, expiresAtFree, expiresAtPaid});
        cursor.moveToFirst();
        return new CatalogPageAsset(cursor);
    }

    @Test
    public void catalogPageOffersAddUntilAPaidReceiptRunsAndDisableWhileAFreeOneRuns() {
        assertTrue(CatalogHelper.displayActionButton(page(true, null, null), NOW));
        assertFalse(CatalogHelper.displayActionButton(page(false, null, null), NOW));
        // An expiry of 0 never ends, so this paid receipt counts as running and the Add button is
        // hidden.
        assertFalse(CatalogHelper.displayActionButton(page(true, null, 0L), NOW));
        assertFalse(CatalogHelper.displayActionButton(page(true, null, 3_000L), NOW));
        // The paid receipt ended at 1_000, before NOW, so Add is offered again.
        assertTrue(CatalogHelper.displayActionButton(page(true, null, 1_000L), NOW));

        assertTrue(CatalogHelper.displayActionButtonAsDisableButton(page(true, 0L, null), NOW));
        assertTrue(CatalogHelper.displayActionButtonAsDisableButton(page(true, 5_000L, null), NOW));
        assertFalse(CatalogHelper.displayActionButtonAsDisableButton(page(true, 1_000L, null), NOW));
        // A running free receipt alone shows Disable, but a never-ending paid receipt on the same
        // page overrides it.
        assertFalse(CatalogHelper.displayActionButtonAsDisableButton(page(true, 5_000L, 0L), NOW));
    }

    @Test
    public void bannerTemplateTakesTheProductNameAndTheTimeLeft() {
        CatalogPageAsset page = page(true, null, 5_000L);
        assertEquals("Pharmacology Pack ends in 3 days", CatalogHelper.getCatalogSubstitutedString(page, "{{product_name}} ends in {{remain_time}}", "3 days").toString());
        // A placeholder the page cannot fill uses the default after the pipe ("soon"). One with no
        // default, {{other}}, is left as written.
        assertEquals("Ends soon, {{other}}", CatalogHelper.getCatalogSubstitutedString(page, "Ends {{missing|soon}}, {{other}}", "3 days").toString());
    }

    @Test
    public void subscriptionTermsComeFromTheStorePeriodsAndTrial() throws Exception {
        // SkuDetails parses its JSON in the constructor, hence the throws clause. Periods are ISO
        // 8601 durations: P3M is three months and P3D is three days.
        SkuDetails quarterly = new SkuDetails("{\"productId\":\"q\",\"type\":\"subs\",\"price\":\"$24.99\",\"subscriptionPeriod\":\"P3M\",\"freeTrialPeriod\":\"P3D\"}");
        assertEquals("$24.99 billed every 3 months", SubscriptionHelper.getSubscriptionPeriodText(AppHost.app(), quarterly));
        assertEquals("3 days free, then $24.99/3 months", SubscriptionHelper.getSubscriptionTrialPeriodText(AppHost.app(), quarterly));

        SkuDetails yearly = new SkuDetails("{\"productId\":\"y\",\"type\":\"subs\",\"price\":\"$79.99\",\"subscriptionPeriod\":\"P1Y\"}");
        assertEquals("$79.99 billed yearly", SubscriptionHelper.getSubscriptionPeriodText(AppHost.app(), yearly));
        // With no freeTrialPeriod in the JSON, the trial text is null rather than an empty phrase.
        assertNull(SubscriptionHelper.getSubscriptionTrialPeriodText(AppHost.app(), yearly));
    }
}
