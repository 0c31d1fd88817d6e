/*
 * Starts the app from its launcher under Robolectric and checks where each kind of user lands: the
 * welcome screen, home after sign-in, and the upgrade screen on a free user's second start. It
 * also checks the bottom navigation, including how a synced paid receipt changes the
 * BottomNavigationLoader's items. The first two tests print the screen's texts and write a
 * screenshot under target. GraphicsMode NATIVE makes views draw real pixels, so screenshots have
 * content.
 */
package com.qualadex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import com.qualadex.android.activity.HomeWidgetActivity;
import com.qualadex.android.activity.QuestionnaireOnboardingActivity;
import com.qualadex.android.activity.UpgradeActivity;
import com.qualadex.android.activity.UserAccountActivity;
import com.qualadex.android.loader.BottomNavigationLoader;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The app's start (job 1): the launcher opens the splash, which routes the user on; the home
 * screen's bottom navigation (job 2). Run alone, it
 * is the README's start command: it prints the texts of the screen that shows and writes
 * target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppTest {

    @Test
    public void newUserLandsOnWelcomeScreen() throws Exception {
        AppHost host = new AppHost();
        // Without an account, the launcher's splash passes on to the account screen.
        Activity screen = host.startLauncher();

        String texts = AppHost.texts(screen);
        System.out.println("== " + screen.getClass().getSimpleName() + "\n" + texts);
        // Writing the picture needs the target directory to exist relative to the working
        // directory.
        AppHost.screenshot(screen, new File("target/start.png"));

        assertEquals(UserAccountActivity.class, screen.getClass());
        assertTrue(texts, texts.contains("I have an account"));
    }

    @Test
    public void signedInUserLandsOnHomeWithSyncedNavigationAndDashboard() throws Exception {
        // The account is made through AppHost so that the sign-in form has someone to accept.
        AppHost.createUser("start@example.com", "secret12");
        AppHost host = new AppHost();
        Activity screen = host.startLauncher();
        screen.findViewById(R.id.log_in).performClick();
        screen = host.settle();
        ((TextView) screen.findViewById(R.id.email)).setText("start@example.com");
        ((TextView) screen.findViewById(R.id.password)).setText("secret12");
        screen.findViewById(R.id.log_in).performClick();
        screen = host.settle();
        // The onboarding questionnaire opens over the home screen until the user answers it.
        assertEquals(QuestionnaireOnboardingActivity.class, screen.getClass());
        // Back closes the questionnaire without answering it and uncovers home.
        screen.onBackPressed();
        screen = host.settle();

        String texts = AppHost.texts(screen);
        System.out.println("== " + screen.getClass().getSimpleName() + "\n" + texts);
        AppHost.screenshot(screen, new File("target/home.png"));
        assertEquals(HomeWidgetActivity.class, screen.getClass());
        // The bottom navigation: the dashboard_nav items the free plan unlocks, each with its icon.
        BottomNavigationView navigation = screen.findViewById(R.id.bottom_navigation);
        StringBuilder tabs = new StringBuilder();
        for (int i = 0; i < navigation.getMenu().size(); i++) {
            MenuItem item = navigation.getMenu().getItem(i);
            // Passes the item's title as the failure message, so a missing icon names its tab.
            assertNotNull(item.getTitle().toString(), item.getIcon());
            tabs.append(item.getTitle()).append(' ');
        }
        // The trailing space comes from appending one after every title, the last included.
        assertEquals("Home Library Search Progress More ", tabs.toString());
        // The item id 11 is selected, set by the launch with no tab tapped.
        assertEquals(11, navigation.getSelectedItemId());
        // The Home tab shows the synced dashboard with its widgets.
        ViewGroup widgets = screen.findViewById(R.id.dashboard_widgets_holder);
        // Over five widgets shows the dashboard came from sync rather than an empty layout.
        assertTrue(texts, widgets.getChildCount() > 5);
        assertTrue(texts, texts.contains("Possibility of Passing") && texts.contains("Featured") && texts.contains("Study Plan"));
    }

    @Test
    public void secondStartOfAFreeUserShowsTheUpgradePopup() throws Exception {
        // Prepares an account that has already started the app once.
        MessagingJobsTest.returningUser("second@example.com");
        AppHost host = new AppHost();
        // This first start goes through sign-in and lands home, with the questionnaire closed.
        assertEquals(HomeWidgetActivity.class, Screens.signIn(host, "second@example.com", false).getClass());
        // The second launch of a free user opens the upgrade screen instead of home.
        Activity screen = host.startLauncher();
        assertEquals(UpgradeActivity.class, screen.getClass());
        assertTrue(AppHost.texts(screen).startsWith("Become a Member\n"));
    }

    @Test
    public void upgradeTabIsLeftOutForPaidUsers() throws Exception {
        AppHost host = new AppHost();
        Activity screen = AccountJobsTest.signIn(host, "paid@example.com");
        // loadInBackground is called directly on the test thread. For a free user its map includes
        // the item keyed 16.
        assertTrue(new BottomNavigationLoader(screen, null).loadInBackground().containsKey(16));
        // Premium bought on the web; the next sync brings the receipt.
        AppHost.api("POST", "purchase_receipts", "{\"purchase_receipts\":[{\"purchase_order_id\":2,\"platform\":\"web_app\",\"payment_method\":\"card\"}]}",
                "paid@example.com", AccountJobsTest.activeUser().getAuthenticationToken());
        // The account screen holds the "Sync Progress" action that pulls the new receipt.
        shadowOf(screen).clickMenuItem(R.id.user_account);
        screen = host.settle();
        AccountJobsTest.tap(screen, "Sync Progress");
        host.settle();
        // After sync the keys are exactly 11 to 15 in order, with 16 gone. Listing the keySet
        // checks both content and order.
        assertEquals(Arrays.asList(11, 12, 13, 14, 15), new ArrayList<>(new BottomNavigationLoader(screen, null).loadInBackground().keySet()));
    }
}
