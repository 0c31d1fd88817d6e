package com.qualadex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.net.Uri;

import com.qualadex.android.activity.HomeWidgetActivity;
import com.qualadex.android.activity.QuestionnaireOnboardingActivity;
import com.qualadex.android.activity.SearchActivity;
import com.qualadex.android.activity.UpgradeActivity;
import com.qualadex.android.activity.ViewActivity;
import com.qualadex.android.activity.ViewPagerActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * App shortcuts and deep links (jobs 68 and 71).
 */
public class LinkJobsTest extends AppTest {

    /** Opens the link as a browser or another app would. */
    private static Activity open(AppHost host, String link) {
        // Starting a view intent is how a browser or another app hands a link over.
        Activity screen = host.start(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        // The onboarding questionnaire opens over the home screen until the user answers it.
        if (screen instanceof QuestionnaireOnboardingActivity) {
            // Backing out closes the questionnaire; settle returns the screen then in front.
            screen.onBackPressed();
            screen = host.settle();
        }
        return screen;
    }

    @Test
    public void shortcutsComeFromTheSyncedGroupAndOpenTheirDestination() throws Exception {
        AppHost.createUser("link68@example.com", "secret12");
        AppHost host = new AppHost();
        SyncJobsTest.signIn(host, "link68@example.com", "secret12");
        // The shortcuts are published while signing in, from the synced group.
        List<ShortcutInfo> shortcuts = AppHost.app().getSystemService(ShortcutManager.class).getDynamicShortcuts();
        List<String> published = new ArrayList<>();
        for (ShortcutInfo shortcut : shortcuts) {
            // Label, action and link are joined, so one assertion checks all three, in publishing
            // order.
            published.add(shortcut.getShortLabel() + " " + shortcut.getIntent().getAction() + " " + shortcut.getIntent().getData());
        }
        assertEquals(List.of("Quick Start com.qualadex.nursing.shortcuts https://links.example/deeplinks/82/flashcard_quickstart/1",
                "Search com.qualadex.nursing.shortcuts https://links.example/deeplinks/82/search"), published);

        // The launcher starts the shortcut's intent.
        assertEquals(SearchActivity.class, host.start(shortcuts.get(1).getIntent()).getClass());
        // Index 0 is Quick Start, as the list above asserts.
        assertEquals(ViewPagerActivity.class, host.start(shortcuts.get(0).getIntent()).getClass());
    }

    @Test
    public void deepLinkOpensTheLinkedTopic() throws Exception {
        AppHost.createUser("link71@example.com", "secret12");
        AppHost host = new AppHost();
        SyncJobsTest.signIn(host, "link71@example.com", "secret12");
        Activity screen = open(host, "https://links.example/deeplinks/82/topic/4001?name=Heart%20Failure");
        assertEquals(ViewActivity.class, screen.getClass());
        // The screen's text is the failure message, to show what opened instead.
        assertTrue(AppHost.texts(screen), AppHost.texts(screen).contains("Heart failure is the inability of the heart"));
    }

    @Test
    public void deepLinksCheckThePurchaseTheTopicAndTheDestination() throws Exception {
        AppHost.createUser("link71b@example.com", "secret12");
        AppHost host = new AppHost();
        SyncJobsTest.signIn(host, "link71b@example.com", "secret12");
        // A topic of a category the user has not bought (the link names the app by its package).
        assertEquals(UpgradeActivity.class, open(host, "https://links.example/deeplinks/com.qualadex.nursing/topic/4005").getClass());
        // A topic that does not exist is told in a toast.
        open(host, "https://links.example/deeplinks/82/topic/4999");
        // The returned screen is not checked; only the toast is.
        assertEquals("Topic 4999 does not exist.", ShadowToast.getTextOfLatestToast());
        // A destination the app does not know opens the home screen.
        assertEquals(HomeWidgetActivity.class, open(host, "https://links.example/deeplinks/82/nowhere/1").getClass());
        // A bundle id that is not a number is left out; the topic still opens.
        assertEquals(ViewActivity.class,
                open(host, "https://links.example/deeplinks/82/topic/4001?bundle_asset_type=Category&bundle_asset_id=cardiac").getClass());
        // A link of another site is not the app's.
        Intent other = new Intent(Intent.ACTION_VIEW, Uri.parse("https://other.example/deeplinks/82/topic/4001"));
        // Only links of the app's own host are handled; another host's link must be passed on.
        host.start(other);
        // The link is handed to the system instead of being opened by the app.
        assertTrue(host.externalIntents().contains(other));
    }
}
