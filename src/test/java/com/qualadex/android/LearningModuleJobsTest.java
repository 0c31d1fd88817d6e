/*
 * Tests reading learning modules. openModules creates an account, signs in and opens the Clinical
 * Judgment category's module list. The first test opens a module, pages forward and goes back,
 * checking that the list's status moves from Not Started to 50% completed and then to completed
 * once the question page is reached. The second test shows that a module outside the plan opens
 * the upgrade screen.
 */
package com.qualadex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.viewpager.widget.ViewPager;

import com.qualadex.android.activity.LearningModuleActivity;
import com.qualadex.android.activity.UpgradeActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;

/**
 * Job 40: the learning modules of a category, read page by page with the progress kept.
 */
@Config(qualifiers = "w400dp-h2000dp")
public class LearningModuleJobsTest extends AppTest {

    /**
     * This creates the account each time, so every test passes its own email.
     */
    private static Activity openModules(AppHost host, String email) throws Exception {
        AppHost.createUser(email, Screens.PASSWORD);
        Activity screen = Screens.signIn(host, email, false);
        Screens.click(screen, "Learning Modules");
        screen = host.settle();
        Screens.click(screen, "Clinical Judgment");
        return host.settle();
    }

    @Test
    public void memberReadsAModuleAndItsProgressShows() throws Exception {
        AppHost host = new AppHost();
        Activity list = openModules(host, "pat.modules@example.com");
        // This is an exact match, so any extra or reordered text on the list fails it.
        assertEquals("Learning Modules\nPrioritization Basics\nNot Started\nDelegation\nNot Started\n", AppHost.texts(list));

        Screens.click(list, "Prioritization Basics");
        Activity screen = host.settle();
        assertEquals(LearningModuleActivity.class, screen.getClass());
        assertTrue(AppHost.texts(screen).startsWith("Prioritization Basics\nPrioritization Basics\nDecide who to see first.\nAbout 20 minutes.\n"
                + "The ABCs\nAirway, breathing, circulation.\n"));
        // Past the module's and the section's pages to the section's first topic.
        ((ViewPager) screen.findViewById(R.id.view_pager)).setCurrentItem(2);
        // Settling after setCurrentItem(2) builds the topic page before its text is read.
        screen = host.settle();
        assertTrue(AppHost.texts(screen).contains("Heart failure is the inability of the heart to pump enough blood"));
        screen.onBackPressed();
        screen = host.settle();

        // Going back has to return the same list instance that openModules gave, not a new screen.
        assertEquals(list, screen);
        // Reaching the topic page alone gives 50%. The section's question page is still unread at
        // this point.
        assertEquals("Learning Modules\nPrioritization Basics\nIn Progress - 50% completed\nDelegation\nNot Started\n", AppHost.texts(screen));

        // The section's question, after its topic, shows its answers; with it every page is read.
        Screens.click(screen, "Prioritization Basics");
        screen = host.settle();
        ((ViewPager) screen.findViewById(R.id.view_pager)).setCurrentItem(3);
        // Index 3 is the question page, which follows the topic. Its answers show only after the
        // pager has settled.
        assertTrue(AppHost.texts(host.settle()).contains("Client with stridor"));
        screen.onBackPressed();
        assertEquals("Learning Modules\nPrioritization Basics\ncompleted\nDelegation\nNot Started\n", AppHost.texts(host.settle()));
    }

    @Test
    public void aModuleOutsideThePlanOffersTheUpgrade() throws Exception {
        AppHost host = new AppHost();
        // Delegation is the module the plan lacks, so tapping it opens the upgrade screen in place
        // of the module.
        Screens.click(openModules(host, "pat.modules.locked@example.com"), "Delegation");
        Activity screen = host.settle();
        assertEquals(UpgradeActivity.class, screen.getClass());
        assertTrue(AppHost.texts(screen).contains("Become a Member"));
    }
}
