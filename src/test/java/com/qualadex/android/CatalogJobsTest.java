/*
 * Drives the app under Robolectric to check the add-on catalog end to end. Each test creates a
 * user on the backend through AppHost, signs in through the real screens, then opens the catalog,
 * pricing or cross-sell screens by deep link and clicks views found by their visible text. Store
 * purchases are simulated by loading SKU details and purchases into BillingClient's test hooks,
 * and earlier purchases are seeded by posting receipts under a fresh session token. Results are
 * checked on screen text, on the category ids PurchaseOrderHelper holds on the device, and on the
 * receipts the backend stores.
 */
package com.qualadex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.qualadex.android.activity.QuestionnaireCatalogActivity;
import com.qualadex.android.activity.QuestionnaireOnboardingActivity;
import com.qualadex.android.activity.UpgradeActivity;
import com.qualadex.android.activity.ViewActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * The catalog of add-ons (jobs 14, 15, 20, 21, 22 and 24): browsing it, buying an add-on or
 * taking its free preview, disabling and activating one, its expiry banner and the cross-sells.
 * The catalog page of the stand-in's data sells the Pharmacology Pack (order 3), which unlocks
 * the Pharmacology categories (102, 202) through its add-on (4), extension (5) and free preview
 * (6).
 */
@Config(qualifiers = "h1600dp")
public class CatalogJobsTest extends AppTest {

    /**
     * Category id whose presence among the device's purchased ids marks the Pharmacology add-on as
     * unlocked in every test here.
     */
    static final int PHARMACOLOGY = 102;

    /** Signs in through the app's screens (as in StartTest) and leaves the onboarding unanswered. */
    static Activity signIn(AppHost host, String email) throws Exception {
        Activity screen = host.startLauncher();
        screen.findViewById(R.id.log_in).performClick();
        screen = host.settle();
        ((TextView) screen.findViewById(R.id.email)).setText(email);
        ((TextView) screen.findViewById(R.id.password)).setText("secret12");
        screen.findViewById(R.id.log_in).performClick();
        screen = host.settle();
        // A freshly created user always lands on the onboarding questionnaire after signing in, so
        // the flow fails early here if sign-in ends anywhere else.
        assertEquals(QuestionnaireOnboardingActivity.class, screen.getClass());
        // Backing out leaves the onboarding unanswered, and the screen reached after settling is
        // what callers start from, e.g. the dashboard with its banner.
        screen.onBackPressed();
        return host.settle();
    }

    static String token(String email) throws Exception {
        // Logs in straight against the API with the same fixed password the tests pass to
        // createUser, so the session belongs to that user.
        String user = AppHost.api("POST", "user/session", "{\"user\":{\"email\":\"" + email + "\",\"password\":\"secret12\"}}", null, null);
        // Reads authentication_token from the session reply; if the field is absent, get returns
        // null and getAsString throws.
        return new com.google.gson.JsonParser().parse(user).getAsJsonObject().get("authentication_token").getAsString();
    }

    /** Posts a receipt to the stand-in as the backend holds it after an earlier purchase. */
    static void postReceipt(String email, String receipt) throws Exception {
        // Fetches a new token on each call and posts the receipt as a one-element array,
        // authenticated by email and token like the app's own requests.
        AppHost.api("POST", "purchase_receipts", "{\"purchase_receipts\":[" + receipt + "]}", email, token(email));
    }

    static Intent deeplink(String path) {
        // The path after the fixed prefix picks the screen, e.g. purchase_order/4 opens the
        // pricing screen of order 4 and catalog_page/1 the catalog page.
        return new Intent(Intent.ACTION_VIEW, Uri.parse("https://links.example/deeplinks/82/" + path));
    }

    static Purchase purchase(String sku) throws Exception {
        // A purchased (purchaseState 1) Play receipt for the SKU, stamped with the current time;
        // orderId GPA.0001 is what the receipt check later looks for on the backend.
        return new Purchase("{\"orderId\":\"GPA.0001\",\"productId\":\"" + sku + "\",\"purchaseTime\":" + System.currentTimeMillis()
                + ",\"purchaseToken\":\"token-" + sku + "\",\"purchaseState\":1}", "signature");
    }

    static void addPharmacologySkus() throws Exception {
        // Registers both store products with the billing test hook so the pricing cards can show
        // $19.99 and $4.99; tests reading prices call this before starting the app.
        BillingClient.setSkuDetailsForTest(
                new SkuDetails("{\"productId\":\"pharmacology_pack_365\",\"type\":\"inapp\",\"price\":\"$19.99\",\"price_amount_micros\":19990000}"),
                new SkuDetails("{\"productId\":\"pharmacology_extension_90\",\"type\":\"inapp\",\"price\":\"$4.99\",\"price_amount_micros\":4990000}"));
    }

    static boolean owns(int categoryId) {
        // Reads the device's purchase state, not the backend's, so it shows what the app itself
        // unlocked.
        return PurchaseOrderHelper.getInstance(AppHost.app()).getPurchaseData().purchasedCategoryIds.contains(categoryId);
    }

    /** The shown view whose text or content description is the given one. */
    static View find(View view, String text) {
        // isShown is false when the view or any ancestor is hidden, so the search stops at a
        // hidden subtree.
        if (!view.isShown()) {
            return null;
        }
        // Matches a TextView by trimmed text, or any view by its content description;
        // String.valueOf spares a null check for views without one.
        if ((view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())) || text.equals(String.valueOf(view.getContentDescription()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            // Depth-first in child order, so when a text appears twice (Add on the catalog page,
            // Add in its dialog) the first in layout order wins.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the shown text (or the nearest of its parents that takes clicks) and settles. */
    static Activity click(AppHost host, View root, String text) {
        View view = find(root, text);
        assertNotNull(text + " not shown", view);
        // The matched view is often a label inside a clickable row or card, so the click goes to
        // the nearest ancestor that handles clicks.
        while (!view.hasOnClickListeners() && !view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        return host.settle();
    }

    static String texts(View view) {
        StringBuilder out = new StringBuilder();
        // Collects shown, non-blank texts, trimmed, one per line in depth-first order; the tests
        // match runs of this string, so layout order matters.
        if (view.isShown() && view instanceof TextView && ((TextView) view).getText().toString().trim().length() > 0) {
            out.append(((TextView) view).getText().toString().trim()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }

    static View dialog() {
        // Only the latest dialog is checked, so a call right after a click sees the dialog that
        // click opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("no dialog shown", dialog != null && dialog.isShowing());
        return dialog.getWindow().getDecorView();
    }

    /** The add-on card of the pricing screen that shows the name. */
    static View card(Activity screen, String name) {
        // Climbs from the card's label to the nearest ancestor holding a view with id button,
        // which is that card's own buy button; the label must be shown or find returns null.
        View view = find(screen.getWindow().getDecorView(), name);
        while (view.findViewById(R.id.button) == null) {
            view = (View) view.getParent();
        }
        return view.findViewById(R.id.button);
    }

    @Test
    public void catalogListsItsSectionsAndOpensAPageWithItsReviewsAndSocialProof() throws Exception {
        AppHost.createUser("catalog@example.com", "secret12");
        AppHost host = new AppHost();
        signIn(host, "catalog@example.com");

        Activity screen = host.start(deeplink("catalog"));
        String texts = AppHost.texts(screen);
        assertEquals(ViewActivity.class, screen.getClass());
        assertTrue(texts, texts.startsWith("Recommended Add-ons\nPharmacology Pack\nMaster your meds\nAdd\n"));
        assertTrue(texts, texts.contains("Add-ons\nPharmacology Pack\n"));

        // Tapping the add-on's tagline opens its page with description, members, rating and
        // reviews.
        screen = click(host, screen.getWindow().getDecorView(), "Master your meds");
        texts = AppHost.texts(screen);
        assertTrue(texts, texts.contains("Drug classes, antidotes and dosage calculation.\n200 drug cards\nFlashcards for every common class.\n"));
        assertTrue(texts, texts.contains("\nMembers\n"));
        assertTrue(texts, texts.contains("\nRating\n4.7\nFinally get it\nThe antidote cards saved me on exam day.\nNursing student\n"));
    }

    @Test
    public void addOnBoughtInTheStoreUnlocksItsCategoriesAndItsExtensions() throws Exception {
        addPharmacologySkus();
        AppHost.createUser("addon@example.com", "secret12");
        AppHost host = new AppHost();
        signIn(host, "addon@example.com");

        Activity screen = host.start(deeplink("purchase_order/4"));
        String texts = AppHost.texts(screen);
        assertEquals(UpgradeActivity.class, screen.getClass());
        assertTrue(texts, texts.contains("Packages\nExtensions\n365-day access\n$19.99\nAdd\nRequires the Pharmacology Pack add-on.\n90-day extension\n$4.99\n"));
        // An extension needs the add-on first.
        assertFalse(card(screen, "90-day extension").isEnabled());
        assertFalse(owns(PHARMACOLOGY));

        card(screen, "365-day access").performClick();
        // The user pays in the store's flow (the stand-in reports it as cancelled; the app then
        // finds the fresh purchase in the store).
        BillingClient.setPurchasesForTest(BillingClient.SkuType.INAPP, purchase("pharmacology_pack_365"));
        // Settling lets the app pick up the store purchase, post its receipt, confirm with a toast
        // and leave the pricing screen.
        screen = host.settle();

        assertEquals("Purchase completed", ShadowToast.getTextOfLatestToast());
        assertFalse(screen instanceof UpgradeActivity);
        assertTrue(owns(PHARMACOLOGY));
        String receipts = AppHost.api("GET", "purchase_receipts", null, "addon@example.com", token("addon@example.com"));
        // The backend keeps the whole Play purchase JSON as a string in platform_receipt, tied to
        // order 4, hence the escaped quotes.
        assertTrue(receipts, receipts.contains("\"purchase_order_id\":4,\"platform\":\"android\",\"platform_receipt\":\"{\\\"orderId\\\":\\\"GPA.0001\\\""));

        // Reopening the pricing screen once the add-on is owned enables the extension and drops
        // its requirement note.
        screen = host.start(deeplink("purchase_order/4"));
        assertTrue(card(screen, "90-day extension").isEnabled());
        assertFalse(AppHost.texts(screen).contains("Requires the Pharmacology Pack add-on."));
    }

    @Test
    public void freeAddOnIsAddedThroughTheCatalogQuestionnaire() throws Exception {
        AppHost.createUser("preview@example.com", "secret12");
        AppHost host = new AppHost();
        signIn(host, "preview@example.com");

        Activity screen = host.start(deeplink("catalog_page/1"));
        // The first Add in layout order is clicked; it asks for confirmation in a dialog before
        // adding anything.
        click(host, screen.getWindow().getDecorView(), "Add");
        assertTrue(texts(dialog()).contains("Add Pharmacology?\nPharmacology joins your library.\n"));
        screen = click(host, dialog(), "Add");
        assertEquals(QuestionnaireCatalogActivity.class, screen.getClass());
        assertFalse(owns(PHARMACOLOGY));

        // Answering the questionnaire is what unlocks the add-on; the backend records it as a
        // receipt for the free preview, order 6.
        screen = click(host, screen.getWindow().getDecorView(), "Antibiotics");

        assertEquals(ViewActivity.class, screen.getClass());
        assertTrue(owns(PHARMACOLOGY));
        String receipts = AppHost.api("GET", "purchase_receipts", null, "preview@example.com", token("preview@example.com"));
        assertTrue(receipts, receipts.contains("\"purchase_order_id\":6,\"platform\":\"android\""));
        // The page now offers to disable the running preview.
        screen = host.start(deeplink("catalog_page/1"));
        assertNotNull(find(screen.getWindow().getDecorView(), "Disable"));
    }

    @Test
    public void addOnIsDisabledAndADelayedPurchaseIsActivated() throws Exception {
        AppHost.createUser("delayed@example.com", "secret12");
        // Seeds a free-preview receipt (order 6), so the user owns Pharmacology as soon as sign-in
        // syncs purchases.
        postReceipt("delayed@example.com", "{\"purchase_order_id\":6,\"platform\":\"android\",\"payment_method\":\"unknown\",\"platform_receipt\":\"preview-1\"}");
        AppHost host = new AppHost();
        signIn(host, "delayed@example.com");
        assertTrue(owns(PHARMACOLOGY));

        // Disabling ends the free preview on the device.
        Activity screen = host.start(deeplink("catalog"));
        click(host, screen.getWindow().getDecorView(), "Disable");
        assertTrue(texts(dialog()).contains("Remove Pharmacology?\n"));
        screen = click(host, dialog(), "Remove");
        assertFalse(owns(PHARMACOLOGY));

        // A bought add-on whose access starts later (in 30 days) is started now.
        long later = System.currentTimeMillis() + Duration.ofDays(30).toMillis();
        // unrealized with starts_at 30 days ahead marks a bought add-on whose access has not
        // begun; expires_at lies 365 days after that start.
        postReceipt("delayed@example.com", "{\"purchase_order_id\":4,\"platform\":\"android\",\"payment_method\":\"google_play\",\"platform_receipt\":\"delayed-1\",\"unrealized\":true,\"starts_at\":"
                + later + ",\"expires_at\":" + (later + Duration.ofDays(365).toMillis()) + "}");
        screen = host.start(deeplink("purchase_order/4"));
        // Opening the order shows the activation prompt without unlocking anything until the user
        // confirms.
        assertFalse(owns(PHARMACOLOGY));
        assertTrue(texts(dialog()).contains("Is it go time?\nActivate now to start your 365 days of access.\n"));
        screen = click(host, dialog(), "Ready to activate");

        assertTrue(owns(PHARMACOLOGY));
        String receipts = AppHost.api("GET", "purchase_receipts", null, "delayed@example.com", token("delayed@example.com"));
        // Activation is written back to the backend by flipping unrealized to false on the same
        // receipt.
        assertTrue(receipts, receipts.contains("\"platform_receipt\":\"delayed-1\",\"unrealized\":false"));
    }

    @Test
    public void expiringAddOnShowsACountdownBannerThatOpensItsExtensions() throws Exception {
        addPharmacologySkus();
        AppHost.createUser("banner@example.com", "secret12");
        // An expiry three hours out makes the banner read 02:59 and some seconds just after
        // sign-in; matching the prefix 02:5 tolerates the seconds the sign-in takes.
        long expiresAt = System.currentTimeMillis() + Duration.ofHours(3).toMillis();
        postReceipt("banner@example.com", "{\"purchase_order_id\":4,\"platform\":\"android\",\"payment_method\":\"google_play\",\"platform_receipt\":\"bought-1\",\"expires_at\":" + expiresAt + "}");
        AppHost host = new AppHost();
        Activity screen = signIn(host, "banner@example.com");

        String banner = AppHost.texts(screen);
        assertTrue(banner, banner.contains("Pharmacology Pack ends in 02:5"));
        assertTrue(banner, banner.contains("\nExtend\n"));
        // The countdown runs by the second.
        screen = host.advance(Duration.ofMinutes(1));
        assertFalse(AppHost.texts(screen).equals(banner));
        assertTrue(AppHost.texts(screen).contains("Pharmacology Pack ends in 02:5"));

        screen = click(host, screen.getWindow().getDecorView(), "Extend");
        assertEquals(UpgradeActivity.class, screen.getClass());
        // The extension is enabled because the seeded receipt already gives the user the add-on.
        assertTrue(card(screen, "90-day extension").isEnabled());
    }

    @Test
    public void crossSellOpensTheOtherAppsPageOutsideTheApp() throws Exception {
        AppHost.createUser("cross@example.com", "secret12");
        AppHost host = new AppHost();
        signIn(host, "cross@example.com");

        Activity screen = host.start(deeplink("cross_sells"));
        assertTrue(AppHost.texts(screen).contains("Apps for You"));
        click(host, screen.getWindow().getDecorView(), "Install Now");

        // Install Now leaves the app, so its intent is taken from the host's record of outgoing
        // intents, the last entry being this click's.
        Intent sent = host.externalIntents().get(host.externalIntents().size() - 1);
        assertEquals("https://links.example/apps/pharmacology", String.valueOf(sent.getData()));
    }
}
