/*
 * Checks the onboarding "Getting Started" checklist by running the app under Robolectric. Tests
 * create a user, sometimes seed checklist progress or practice answers on the backend as if from
 * another install, sign in through the screens, then read the home widget's count and the
 * checklist screen. Progress is asserted as the count on the widget, e.g. 1/7 after onboarding,
 * when only account creation is done, and 2/7 after one more item. Screen helpers come from
 * Screens, StudyScreens and the other job tests.
 */
package com.qualadex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.qualadex.android.activity.HomeWidgetActivity;
import com.qualadex.android.activity.SearchActivity;
import com.qualadex.android.activity.ViewActivity;
import com.qualadex.android.model.FlashcardAsset;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Job 44: the "Getting Started" checklist of the onboarding, on its dashboard widget and screen.
 */
@Config(qualifiers = "w400dp-h2000dp")
public class ChecklistJobsTest extends AppTest {

    /**
     * From the checklist, the user searches for a topic and goes back home.
     */
    private static Activity searchForTopicAndGoHome(AppHost host, Activity checklist) {
        Screens.click(checklist, "Search for a topic");
        Activity screen = host.settle();
        assertEquals(SearchActivity.class, screen.getClass());
        MenuItem search = ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search);
        // The search view is expanded first so the query goes in as it would from the open toolbar
        // search.
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("heart", true);
        screen = host.settle();
        assertTrue(AppHost.texts(screen).contains("Heart Failure"));
        // The two backs return from the search through the checklist to home, which callers then
        // assert.
        screen.onBackPressed();
        screen = host.settle();
        screen.onBackPressed();
        return host.settle();
    }

    @Test
    public void onboardingCreatesTheChecklistAndTheUsersActionsTickItOff() throws Exception {
        AppHost.createUser("pat.checklist@example.com", Screens.PASSWORD);
        AppHost host = new AppHost();
        Activity screen = Screens.signIn(host, "pat.checklist@example.com", true);
        // The onboarding questionnaire: welcome, graduation status, exam date, focus, summary.
        screen.findViewById(R.id.begin_button).performClick();
        screen = host.settle();
        Screens.click(screen, "Nursing student");
        screen = host.settle();
        screen.findViewById(R.id.date_input).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        screen.findViewById(R.id.button_submit).performClick();
        screen = host.settle();
        Screens.click(screen, "Topics");
        screen.findViewById(R.id.btn_next).performClick();
        screen = host.settle();
        screen.findViewById(R.id.begin_button).performClick();
        screen = host.settle();

        // Onboarding creates the checklist with only account creation done: 1/7.
        assertEquals(HomeWidgetActivity.class, screen.getClass());
        assertTrue(AppHost.texts(screen).contains("Getting Started\n1/7\n"));
        Screens.click(screen, "Getting Started");
        screen = host.settle();
        assertEquals(ViewActivity.class, screen.getClass());
        assertEquals("Getting Started\nCreate your account\nAnswer 10 practice questions\nSet a daily goal\nBookmark a topic\n"
                + "Search for a topic\nBuild a custom quiz\nUnlock Premium\n", AppHost.texts(screen));
        // A done item shows by its status view being selected.
        assertTrue(Screens.row(screen, "Create your account").findViewById(R.id.status).isSelected());
        assertFalse(Screens.row(screen, "Search for a topic").findViewById(R.id.status).isSelected());

        // Searching ticks off its item, taking the widget from 1/7 to 2/7.
        screen = searchForTopicAndGoHome(host, screen);
        assertEquals(HomeWidgetActivity.class, screen.getClass());
        assertTrue(AppHost.texts(screen).contains("Getting Started\n2/7\n"));
    }

    @Test
    public void theTenthAnswerTicksOffThePracticeQuestions() throws Exception {
        String email = "pat.checklist.answers@example.com";
        AppHost.createUser(email, Screens.PASSWORD);
        // Item 1 (account) is seeded as done, so the tenth answer alone moves the count to 2/7.
        AppHost.api("POST", "checklist_states", "{\"checklist_state\":{\"checklist_id\":1,\"completed_checklist_item_ids\":[1],"
                + "\"completed\":false}}", email, Screens.token(email));
        // Nine answers from another install of the app.
        DashboardJobsTest.answer(email, Screens.token(email), 101, 1001, 9, 9);
        AppHost host = new AppHost();
        Activity screen = StudyScreens.tap(host, StudyScreens.tap(host, Screens.signIn(host, email, false), "Flashcards"), "Fundamentals");

        Fragment page = StudyScreens.page(screen);
        // One answer on the device is the tenth in all, counted together with the nine already on
        // the backend.
        FlashcardJobsTest.answer(host, page.requireView(), ((FlashcardAsset) page.requireArguments().getParcelable("key_id")).getId(), true);
        page.requireView().findViewById(R.id.lbl_flip).performClick();
        host.settle();
        screen.onBackPressed();
        // Two backs return from the flashcards through the category list to home.
        host.settle().onBackPressed();
        screen = host.settle();
        assertEquals(HomeWidgetActivity.class, screen.getClass());
        assertTrue(AppHost.texts(screen), AppHost.texts(screen).contains("Getting Started\n2/7\n"));
    }

    @Test
    public void aDownloadedChecklistKeepsItsProgressDoneItemsStayShutAndACompletedOneLeavesHome() throws Exception {
        String email = "pat.checklist.rules@example.com";
        AppHost.createUser(email, Screens.PASSWORD);
        // Another install of the app ticked off all but the search.
        AppHost.api("POST", "checklist_states", "{\"checklist_state\":{\"checklist_id\":1,\"completed_checklist_item_ids\":[1,2,3,4,6,7],"
                + "\"completed\":false}}", email, Screens.token(email));
        AppHost host = new AppHost();
        Activity screen = Screens.signIn(host, email, false);
        // Progress downloaded at sign-in shows at once: six of seven.
        assertTrue(AppHost.texts(screen).contains("Getting Started\n6/7\n"));
        Screens.click(screen, "Getting Started");
        Activity checklist = host.settle();

        // A done item opens nothing, so the checklist stays in front.
        Screens.click(checklist, "Create your account");
        assertEquals(checklist, host.settle());

        // Searching completes the last item, and a completed checklist leaves the home screen.
        screen = searchForTopicAndGoHome(host, checklist);
        assertEquals(HomeWidgetActivity.class, screen.getClass());
        assertFalse(AppHost.texts(screen).contains("Getting Started"));
    }
}
