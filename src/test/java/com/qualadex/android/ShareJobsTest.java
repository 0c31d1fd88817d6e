/*
 * Checks sharing through a flashcard's share menu item and through the home screen's prompt to
 * share the app. Each test first adds a product var to the backend with productVar, a var type
 * holding the key plus a var holding a JSON value, and installs a messaging app that takes shared
 * plain text, so the share chooser has a target. The shared text is read back from the last
 * external intent the host recorded. removeProductVar runs after each test and takes the same two
 * entries out of the server content again, so they do not reach other tests.
 */
package com.qualadex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.qualadex.android.activity.HomeWidgetActivity;
import com.qualadex.android.adapter.AssetPagerAdapter;
import com.qualadex.android.dialog.CustomDialogFragment;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.ui.ContentSmartView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Sharing a flashcard and sharing the app (jobs 69 and 70).
 */
public class ShareJobsTest extends AppTest {

    /**
     * Kept so removeProductVar can remove these exact objects after the test.
     */
    private JsonObject mVarType;
    private JsonObject mVar;

    /** The backend gets a product var, as its editors would set one. */
    private void productVar(String key, String value) {
        // Both updated_at values are the current time in seconds since the epoch.
        long now = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
        mVarType = new JsonObject();
        // Type and var both use id 90, and the var points to its type through product_var_type_id
        // 90.
        mVarType.addProperty("id", 90);
        mVarType.addProperty("key", key);
        mVarType.addProperty("updated_at", now);
        mVar = new JsonObject();
        mVar.addProperty("id", 90);
        mVar.addProperty("product_var_type_id", 90);
        mVar.addProperty("value", value);
        mVar.addProperty("updated_at", now);
        // Both entries go into the server's content before the test creates and signs in its user.
        AppHost.server().content("product_var_types").add(mVarType);
        AppHost.server().content("product_vars").add(mVar);
    }

    @After
    public void removeProductVar() {
        AppHost.server().content("product_var_types").remove(mVarType);
        AppHost.server().content("product_vars").remove(mVar);
    }

    /** A messaging app on the device that takes shared text. */
    private static void installMessagingApp() throws Exception {
        // Robolectric's package manager shadow registers an activity with a DEFAULT-category
        // ACTION_SEND filter for text/plain, so sharing plain text resolves to it.
        ShadowPackageManager packageManager = shadowOf(AppHost.app().getPackageManager());
        ComponentName messenger = new ComponentName("com.example.messenger", "com.example.messenger.ShareActivity");
        packageManager.addActivityIfNotPresent(messenger);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("text/plain");
        packageManager.addIntentFilterForActivity(messenger, filter);
    }

    /** The text of the share chooser the app sent out. */
    private static String sharedText(AppHost host) {
        List<Intent> sent = host.externalIntents();
        // The latest external intent must be a chooser; the shared text sits in EXTRA_TEXT of the
        // intent it wraps under EXTRA_INTENT.
        Intent chooser = sent.get(sent.size() - 1);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void flashcardIsSharedWithItsLink() throws Exception {
        // The var supplies the message, the link and an sc value; the expected text joins message
        // and link with ": " and appends sc and the card's id as fid.
        productVar("flashcard_share_message", "{\"message_text\":\"Can you answer this?\",\"url\":\"https://links.example/share\",\"sc\":\"card\"}");
        installMessagingApp();
        AppHost.createUser("share69@example.com", "secret12");
        AppHost host = new AppHost();
        SyncJobsTest.signIn(host, "share69@example.com", "secret12");
        Activity screen = host.start(new Intent(Intent.ACTION_VIEW, Uri.parse("https://links.example/deeplinks/82/flashcard_categories/1?bundle_asset_type=Category&bundle_asset_id=101")));
        ViewPager pager = screen.findViewById(R.id.view_pager);
        // The card id is read from the pager's current item, so the expected link matches
        // whichever card the deep link shows first.
        int cardId = ((FlashcardAsset) ((AssetPagerAdapter) pager.getAdapter()).getAssets().get(pager.getCurrentItem())).getId();

        assertTrue(shadowOf(screen).getOptionsMenu().findItem(R.id.action_share).isVisible());
        shadowOf(screen).clickMenuItem(R.id.action_share);
        host.settle();
        // For a card with id 7, the text would end in "?sc=card&fid=7".
        assertEquals("Can you answer this?: https://links.example/share?sc=card&fid=" + cardId, sharedText(host));
    }

    @Test
    public void homeAsksOnceToShareTheApp() throws Exception {
        // Besides the message and link, the home var carries the prompt's title, text and button
        // label, with message_delay and message_interval both 0.
        productVar("home_share_message", "{\"title\":\"Studying with friends?\",\"text\":\"Tell them about the app\",\"button_text\":\"Share\","
                + "\"message_text\":\"I study with this\",\"url\":\"https://links.example/app\",\"sc\":\"home\",\"message_delay\":0,\"message_interval\":0}");
        installMessagingApp();
        AppHost.createUser("share70@example.com", "secret12");
        AppHost host = new AppHost();
        Activity screen = SyncJobsTest.signIn(host, "share70@example.com", "secret12");
        assertEquals(HomeWidgetActivity.class, screen.getClass());
        DialogFragment prompt = (DialogFragment) ((FragmentActivity) screen).getSupportFragmentManager().findFragmentByTag(CustomDialogFragment.class.getSimpleName());
        // The prompt is looked up by the fragment tag equal to CustomDialogFragment's simple name.
        assertEquals("Studying with friends?", ((ContentSmartView) prompt.getDialog().findViewById(R.id.title)).getText());

        // The device turns while the prompt shows: the prompt, whose buttons lost their actions, closes.
        screen = host.recreate();
        assertNull(((FragmentActivity) screen).getSupportFragmentManager().findFragmentByTag(CustomDialogFragment.class.getSimpleName()));

        // The user opens the app again, leaves the questionnaire, and the prompt comes back.
        host.startLauncher().onBackPressed();
        screen = host.settle();
        prompt = (DialogFragment) ((FragmentActivity) screen).getSupportFragmentManager().findFragmentByTag(CustomDialogFragment.class.getSimpleName());
        assertEquals("Studying with friends?", ((ContentSmartView) prompt.getDialog().findViewById(R.id.title)).getText());
        prompt.getDialog().findViewById(R.id.button_positive).performClick();
        host.settle();
        // Unlike the flashcard text, the home text joins message and link with ":" and no space,
        // and its link carries only sc.
        assertEquals("I study with this:https://links.example/app?sc=home", sharedText(host));

        // Once shared, the next start asks no more.
        screen = host.startLauncher();
        // After the positive button was tapped once, a fresh launcher start shows no prompt
        // fragment.
        assertNull(((FragmentActivity) screen).getSupportFragmentManager().findFragmentByTag(CustomDialogFragment.class.getSimpleName()));
    }
}
