/*
 * Drives the app's upgrade paths end to end through AppHost. Each test signs a user in, opens a
 * screen from a deep link or a tap, clicks views by their visible text, and then checks the
 * screen's text, the latest toast, whether the user owns the Pharmacology content and which
 * receipts the server holds. BillingClient keeps its sku details and purchases in static maps that
 * tests fill. Any purchase flow the app launches comes back as cancelled by the user. A sale is
 * therefore imitated by giving the store the purchase after the buy click and before settling the
 * host.
 */
package com.qualadex.android;

import static com.qualadex.android.CatalogJobsTest.PHARMACOLOGY;
import static com.qualadex.android.CatalogJobsTest.click;
import static com.qualadex.android.CatalogJobsTest.deeplink;
import static com.qualadex.android.CatalogJobsTest.dialog;
import static com.qualadex.android.CatalogJobsTest.find;
import static com.qualadex.android.CatalogJobsTest.owns;
import static com.qualadex.android.CatalogJobsTest.purchase;
import static com.qualadex.android.CatalogJobsTest.signIn;
import static com.qualadex.android.CatalogJobsTest.texts;
import static com.qualadex.android.CatalogJobsTest.token;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;
import com.qualadex.android.activity.TiersUpgradeActivity;
import com.qualadex.android.activity.UpgradeActivity;
import com.qualadex.android.model.App;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The ways to upgrade (jobs 16 to 19 and 23): from a locked item or a deep link to the add-on
 * page, the subscription screens or the tiers, buying there, and the store's purchases and trial
 * at start. The stand-in's app sells the Premium subscription (order 2, "premium_monthly").
 */
@Config(qualifiers = "h1600dp")
public class UpgradeJobsTest extends AppTest {

    /**
     * Registers the monthly subscription sku with a $9.99 price (9,990,000 micros, which is 9.99 ×
     * 1,000,000), a one-month period and a seven-day trial. The screens turn these into text such
     * as "7 days free, then $9.99/mo." The details are keyed by sku, so calling this again
     * replaces the same entry.
     */
    static void addPremiumSku() throws Exception {
        BillingClient.setSkuDetailsForTest(new SkuDetails("{\"productId\":\"premium_monthly\",\"type\":\"subs\",\"price\":\"$9.99\","
                + "\"price_amount_micros\":9990000,\"subscriptionPeriod\":\"P1M\",\"freeTrialPeriod\":\"P7D\"}"));
    }

    /**
     * Returns the server's receipt list for the user as raw JSON text, so tests can search it for
     * fragments such as "\"purchase_order_id\":2".
     */
    static String receipts(String email) throws Exception {
        return AppHost.api("GET", "purchase_receipts", null, email, token(email));
    }

    @Test
    public void lockedCategoryOffersTheBasePlanAndTheAddOnThatUnlockIt() throws Exception {
        // The sku must be registered before the upgrade screen is opened, or the price and trial
        // text below has nothing to come from.
        addPremiumSku();
        AppHost.createUser("locked@example.com", "secret12");
        AppHost host = new AppHost();
        signIn(host, "locked@example.com");

        Activity categories = host.start(deeplink("flashcard_categories"));
        click(host, categories.getWindow().getDecorView(), "Pharmacology");
        // The chooser shows two sections: the base plan, which sells the app itself, and upgrades,
        // which hold the pack. Every visible text is joined with a newline.
        assertEquals("Base Plan\nQualadex\nUpgrades\nPharmacology Pack\nMaster your meds\n", texts(dialog()));
        Activity screen = click(host, dialog(), "Pharmacology Pack");
        assertEquals(UpgradeActivity.class, screen.getClass());
        assertTrue(AppHost.texts(screen).contains("Pharmacology Pack\nClose\n"));
        assertTrue(AppHost.texts(screen).contains("365-day access\n"));

        // Going back returns to the categories screen, and settle hands back whichever activity is
        // now in front, so the same locked category can be tried again for the other offer.
        screen.onBackPressed();
        screen = host.settle();
        click(host, screen.getWindow().getDecorView(), "Pharmacology");
        screen = click(host, dialog(), "Qualadex");
        assertEquals(UpgradeActivity.class, screen.getClass());
        // The trial and price come straight from the registered sku: P7D becomes "7 days free" and
        // $9.99 with P1M becomes "$9.99/mo.".
        assertTrue(AppHost.texts(screen).contains("7 days free, then $9.99/mo."));
    }

    @Test
    public void subscriptionOptionsShowTheStoreTermsAndACancelledPurchaseUnlocksNothing() throws Exception {
        addPremiumSku();
        AppHost.createUser("options@example.com", "secret12");
        AppHost host = new AppHost();
        signIn(host, "options@example.com");

        Activity screen = host.start(deeplink("upgrade_subscription"));
        screen = click(host, screen.getWindow().getDecorView(), "More Options");
        String texts = AppHost.texts(screen);
        // The same sku gives the longer form of the terms here: the P1M period becomes "billed
        // monthly".
        assertTrue(texts, texts.contains("$9.99 billed monthly\n7 days free, then $9.99/month\n"));
        // A row for each plan the store sells, none for the free plan.
        assertEquals(1, ((ViewGroup) screen.findViewById(R.id.options_holder)).getChildCount());

        click(host, screen.getWindow().getDecorView(), "Terms & Conditions");
        assertTrue(texts(dialog()).contains("https://links.example/terms"));

        // The user leaves the store's flow without paying.
        screen.findViewById(R.id.start_btn).performClick();
        // Settling delivers the posted USER_CANCELED callback. The app stays on UpgradeActivity,
        // shows no toast, and neither ownership nor a receipt for order 2 appears.
        screen = host.settle();
        assertEquals(UpgradeActivity.class, screen.getClass());
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(owns(PHARMACOLOGY));
        assertFalse(receipts("options@example.com").contains("\"purchase_order_id\":2"));
    }

    @Test
    public void preferredOfferShowsTheStorePriceAndTrialAndSellsTheSubscription() throws Exception {
        AppHost.createUser("preferred@example.com", "secret12");
        AppHost host = new AppHost();
        signIn(host, "preferred@example.com");

        // Without the store's price there is nothing to buy.
        Activity screen = host.start(deeplink("upgrade"));
        assertEquals(UpgradeActivity.class, screen.getClass());
        // find looks the view up by its text. Without sku details the start button reads "Not
        // Available" and is disabled.
        assertFalse(find(screen.getWindow().getDecorView(), "Not Available").isEnabled());

        addPremiumSku();
        // The deep link is opened again so that a fresh screen is built after the sku exists.
        screen = host.start(deeplink("upgrade"));
        String texts = AppHost.texts(screen);
        assertTrue(texts, texts.contains("Become a Member\nExperience the benefits of membership\n"));
        assertTrue(texts, texts.contains("7 days free, then $9.99/mo.\nBecome a Member\n"));

        screen.findViewById(R.id.start_btn).performClick();
        // The purchase is set only after the click on purpose. launchBillingFlow returns
        // ITEM_ALREADY_OWNED when the store already holds that sku, so setting it earlier would
        // stop the flow from starting.
        BillingClient.setPurchasesForTest(BillingClient.SkuType.SUBS, purchase("premium_monthly"));
        screen = host.settle();

        assertEquals("Purchase completed", ShadowToast.getTextOfLatestToast());
        assertTrue(owns(PHARMACOLOGY));
        // The receipt for order 2 carries the store purchase's JSON as an escaped string, which is
        // why its platform_receipt begins with an escaped orderId.
        assertTrue(receipts("preferred@example.com").contains("\"purchase_order_id\":2,\"platform\":\"android\",\"platform_receipt\":\"{\\\"orderId\\\""));
    }

    @Test
    public void tieredAppShowsItsTiersAndSellsTheNextOne() throws Exception {
        // The product sold in tiers instead of by subscription.
        String app = new String(Files.readAllBytes(Paths.get("stubs/com/qualadex/stub/data/app.json")));
        // The server's app record switches its purchase order type id from 1 to 4, so the upgrade
        // link opens the tiers screen. The finally block puts the original back even if an
        // assertion fails, so later tests see the unchanged app.
        AppHost.server().putContent("app", app.replace("\"purchase_order_type_id\":1", "\"purchase_order_type_id\":4"));
        try {
            // The tier is an in-app sku, not a subscription. getSkuDetails only returns details
            // whose type matches the query.
            BillingClient.setSkuDetailsForTest(new SkuDetails("{\"productId\":\"pro_tier\",\"type\":\"inapp\",\"price\":\"$49.99\",\"price_amount_micros\":49990000}"));
            AppHost.createUser("tiers@example.com", "secret12");
            // The user starts with a receipt for order 7, which gives the "Basic" row above "Pro"
            // but not the Pharmacology content. The sale below is expected to add order 8.
            CatalogJobsTest.postReceipt("tiers@example.com", "{\"purchase_order_id\":7,\"platform\":\"android\",\"payment_method\":\"unknown\",\"platform_receipt\":\"basic-1\"}");
            AppHost host = new AppHost();
            signIn(host, "tiers@example.com");

            Activity screen = host.start(deeplink("upgrade"));
            assertEquals(TiersUpgradeActivity.class, screen.getClass());
            assertEquals("Basic\nPro\n$49.99\n", AppHost.texts(screen));
            assertFalse(owns(PHARMACOLOGY));
            screen = click(host, screen.getWindow().getDecorView(), "Pro");
            find(screen.getWindow().getDecorView(), "$49.99").performClick();
            // As in the subscription test, the store gets the purchase only after the price is
            // clicked.
            BillingClient.setPurchasesForTest(BillingClient.SkuType.INAPP, purchase("pro_tier"));
            host.settle();

            assertEquals("Purchase completed", ShadowToast.getTextOfLatestToast());
            assertTrue(owns(PHARMACOLOGY));
            assertTrue(receipts("tiers@example.com").contains("\"purchase_order_id\":8,"));
        } finally {
            AppHost.server().putContent("app", app);
        }
    }

    @Test
    public void startTurnsAStorePurchaseIntoAReceiptAndGivesTheTrialOnlyToNewSubscribers() throws Exception {
        addPremiumSku();
        AppHost.createUser("restore@example.com", "secret12");
        AppHost host = new AppHost();
        signIn(host, "restore@example.com");
        assertFalse(owns(PHARMACOLOGY));
        // A user without a subscription is offered the sku's seven-day trial.
        assertEquals(7, App.getInstance(AppHost.app()).getSubscriptionTrialPeriod());

        // Bought on another device: the store reports the subscription at the next start.
        BillingClient.setPurchasesForTest(BillingClient.SkuType.SUBS, purchase("premium_monthly"));
        // Relaunching has the app read the store's subscription on its own: it records an android
        // receipt for order 2, grants the content and drops the trial period to 0.
        host.startLauncher();

        assertTrue(owns(PHARMACOLOGY));
        assertTrue(receipts("restore@example.com").contains("\"purchase_order_id\":2,\"platform\":\"android\",\"platform_receipt\":\"{\\\"orderId\\\""));
        assertEquals(0, App.getInstance(AppHost.app()).getSubscriptionTrialPeriod());
    }
}
