/*
 * Tests the home dashboard widgets against data seeded on the test server. Helpers create a user
 * and sign it in through the API, post answer histories as another device would, sign in through
 * the welcome and onboarding screens, and find a widget by a content description of the form
 * id(name). Each test seeds the server before the app starts, so home shows the synced result. It
 * then reads widget text or taps through find and tap, and checks the screen or dialog that opens
 * and sometimes the profile on the server. find and tap match exact visible text and then climb to
 * the view that handles the click.
 */
package com.qualadex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonParser;
import com.qualadex.android.activity.HomeWidgetActivity;
import com.qualadex.android.activity.QuestionnaireOnboardingActivity;
import com.qualadex.android.activity.SearchActivity;
import com.qualadex.android.activity.UpgradeActivity;
import com.qualadex.android.activity.UserAccountActivity;
import com.qualadex.android.activity.ViewPagerActivity;
import com.qualadex.android.model.FlashcardAsset;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * The dashboard and its widgets (jobs 46-51): a signed-in user's home shows the synced dashboard,
 * each widget computed from the user's data on the backend stand-in.
 */
public class DashboardJobsTest extends AppTest {

    /**
     * One password shared by newUser and signIn, so any user made here can sign in through the
     * screens.
     */
    static final String PASSWORD = "secret12";

    /** Makes a user on the stand-in (a student with the free plan) and returns its token. */
    static String newUser(String email) throws Exception {
        AppHost.createUser(email, PASSWORD);
        // The request body is built by string concatenation, so the email must contain no quote
        // characters.
        String session = AppHost.api("POST", "user/session", "{\"user\":{\"email\":\"" + email + "\",\"password\":\"" + PASSWORD + "\"}}", null, null);
        // The session response's authentication_token is what later API calls need alongside the
        // email.
        return JsonParser.parseString(session).getAsJsonObject().get("authentication_token").getAsString();
    }

    /**
     * Posts answers to the first flashcards of a category, as the user's other device would have:
     * the first {@code correct} right, the rest wrong, the last one the most recent.
     */
    static void answer(String email, String token, int categoryId, int firstFlashcardId, int correct, int total) throws Exception {
        StringBuilder states = new StringBuilder();
        long now = System.currentTimeMillis();
        // Example: correct 4 and total 6 from flashcard 1001 posts ids 1001 to 1006. The first
        // four have status 2 and correct true, and 1005 and 1006 have status 4 and correct false.
        // Their times run from now minus 6000 ms up to now minus 1000 ms, so the last card is the
        // newest.
        for (int i = 0; i < total; i++) {
            boolean right = i < correct;
            // A comma is written only before entries after the first, which keeps the array valid.
            states.append(i == 0 ? "" : ",").append("{\"flashcard_id\":").append(firstFlashcardId + i).append(",\"category_id\":").append(categoryId)
                    .append(",\"flashcard_status_id\":").append(right ? 2 : 4).append(",\"correct\":").append(right)
                    .append(",\"mobile_created_at\":").append(now - (total - i) * 1000L).append('}');
        }
        // The states are posted under this email and token, so they belong to that user when the
        // app syncs.
        AppHost.api("POST", "flashcard_states", "{\"flashcard_states\":[" + states + "]}", email, token);
    }

    /** Signs in through the welcome screen, leaves the onboarding questionnaire and lands on home. */
    static Activity signIn(AppHost host, String email) {
        // The path runs launcher, log-in form, onboarding questionnaire, then back to home. Each
        // click is followed by settle so the next screen is the one read.
        Activity screen = host.startLauncher();
        screen.findViewById(R.id.log_in).performClick();
        screen = host.settle();
        ((TextView) screen.findViewById(R.id.email)).setText(email);
        ((TextView) screen.findViewById(R.id.password)).setText(PASSWORD);
        screen.findViewById(R.id.log_in).performClick();
        screen = host.settle();
        assertEquals(QuestionnaireOnboardingActivity.class, screen.getClass());
        // Pressing back leaves the questionnaire without answering it, which the assertion after
        // it relies on.
        screen.onBackPressed();
        screen = host.settle();
        assertEquals(HomeWidgetActivity.class, screen.getClass());
        return screen;
    }

    /** The root view of the dashboard widget with this id and name, or null when it is not shown. */
    static View widget(Activity screen, int id, String name) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText with the content-description flag matches descriptions that contain
        // the text, ignoring case. The first match is returned.
        screen.getWindow().getDecorView().findViewsWithText(found, id + "(" + name + ")", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        return found.isEmpty() ? null : found.get(0);
    }

    /** The shown view under root whose text is this, or null. */
    static View find(View root, String text) {
        // Only a shown TextView whose trimmed text equals the text exactly counts. Children are
        // searched depth-first in order, so the first match in layout order wins.
        if (root.isShown() && root instanceof TextView && text.equals(((TextView) root).getText().toString().trim())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View view = find(((ViewGroup) root).getChildAt(i), text);
                if (view != null) {
                    return view;
                }
            }
        }
        return null;
    }

    /** A locked item offers the base plan beside the add-on's catalog page: picks one. */
    static Activity choosePlan(AppHost host, String plan) {
        host.settle();
        // The plan choice is read from the newest dialog's window, which is the one just opened by
        // the locked item.
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), plan);
        return host.settle();
    }

    /** Taps the text under root as a finger would: on the view (or row) that handles the click. */
    static void tap(View root, String text) {
        View view = find(root, text);
        assertNotNull(text + " not shown in\n" + AppHost.texts(root), view);
        // Climbs to the nearest ancestor with a click listener, such as a list row, because the
        // label itself often handles no clicks.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** Taps the text in the widget (or anywhere on home when id is 0) and returns what opens. */
    private static Activity open(AppHost host, Activity home, int id, String name, String text) {
        // Id 0 searches the whole home window, which is how the carousel is reached, since it has
        // no widget id here.
        tap(id == 0 ? home.getWindow().getDecorView() : widget(home, id, name), text);
        return host.settle();
    }

    private static Activity back(AppHost host, Activity screen) {
        screen.onBackPressed();
        Activity home = host.settle();
        assertEquals(HomeWidgetActivity.class, home.getClass());
        return home;
    }

    @Test
    public void homeShowsTheSyncedDashboardWidgetsInOrder() throws Exception {
        newUser("dashboard@example.com");
        AppHost host = new AppHost();
        Activity home = signIn(host, "dashboard@example.com");

        String texts = AppHost.texts(home);
        // The widget titles must appear in this order. Each search starts just after the previous
        // match, and the surrounding newlines require the title to be a whole line. A title that
        // is missing or out of order leaves next at -1 or before at, which fails the assertion.
        String[] titles = {"Today", "Possibility of Passing", "Study", "Featured", "Study Plan", "Community", "Add-ons", "Test Prep", "Reference", "More", "Library"};
        int at = -1;
        for (String title : titles) {
            int next = texts.indexOf("\n" + title + "\n", at + 1);
            assertTrue(title + " after position " + at + " in\n" + texts, next > at);
            at = next;
        }
        // Before the first ten answers the possibility of passing counts towards them.
        assertTrue(AppHost.texts(widget(home, 3, "Possibility of Passing")).endsWith("\n0 of 10 questions answered\n"));
        // Widgets with nothing to show stay hidden: no category to resume, no exam date.
        assertNull(widget(home, 2, "Pick up where you left off"));
        assertNull(widget(home, 6, "Exam countdown"));
    }

    @Test
    public void todayWidgetCountsTodaysAnswersAndSetsTheDailyGoal() throws Exception {
        String token = newUser("goal@example.com");
        // Six answers are posted for today in category 101, four of them right. The Today widget
        // later shows this count padded to two digits.
        answer("goal@example.com", token, 101, 1001, 4, 6);
        AppHost host = new AppHost();
        Activity home = signIn(host, "goal@example.com");

        // "Later" sets no goal.
        View today = widget(home, 1, "Today");
        tap(today, "Set your daily goal now");
        host.settle();
        ShadowDialog.getLatestDialog().findViewById(R.id.later).performClick();
        home = host.settle();
        // After Later, the profile must hold no string value for study_goal.
        assertFalse(AppHost.api("GET", "user_profile", null, "goal@example.com", token).contains("\"study_goal\":\""));

        today = widget(home, 1, "Today");
        tap(today, "Set your daily goal now");
        host.settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Picks the goal option labelled 25 in the dialog before saving it.
        tap(dialog.getWindow().getDecorView(), "25");
        dialog.findViewById(R.id.save).performClick();
        home = host.settle();

        today = widget(home, 1, "Today");
        assertEquals("06", ((TextView) today.findViewById(R.id.progress_number)).getText().toString());
        assertEquals("Answer 25 questions", ((TextView) today.findViewById(R.id.detail_description)).getText().toString());
        String profile = AppHost.api("GET", "user_profile", null, "goal@example.com", token);
        assertTrue(profile, profile.contains("\"study_goal\":\"25\""));
    }

    @Test
    public void theAnswerThatReachesTheDailyGoalShowsItReached() throws Exception {
        String token = newUser("goal-reached@example.com");
        // Nine answers are posted and the goal is set to 10, so the single answer given in the app
        // is the tenth and reaches the goal.
        answer("goal-reached@example.com", token, 101, 1001, 9, 9);
        AppHost.api("PUT", "user_profile", "{\"user_profile\":{\"study_goal\":\"10\"}}", "goal-reached@example.com", token);
        AppHost host = new AppHost();
        // From home the test opens Flashcards, then the Fundamentals category.
        Activity screen = StudyScreens.tap(host, StudyScreens.tap(host, signIn(host, "goal-reached@example.com"), "Flashcards"), "Fundamentals");

        Fragment page = StudyScreens.page(screen);
        FlashcardJobsTest.answer(host, page.requireView(), ((FlashcardAsset) page.requireArguments().getParcelable("key_id")).getId(), true);
        page.requireView().findViewById(R.id.lbl_flip).performClick();
        host.settle();
        String dialog = AppHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(dialog, dialog.contains("Boom!\nYou reached your daily goal.\n"));
    }

    @Test
    public void resumeWidgetReopensTheLastCategoryStudied() throws Exception {
        String token = newUser("resume@example.com");
        // Four answers in the category show as 4/10, and the pager then holds the six cards still
        // unanswered.
        answer("resume@example.com", token, 101, 1001, 3, 4);
        AppHost host = new AppHost();
        Activity home = signIn(host, "resume@example.com");

        View resume = widget(home, 2, "Pick up where you left off");
        assertEquals("Fundamentals\n4/10\n", AppHost.texts(resume).substring(AppHost.texts(resume).indexOf("Fundamentals")));
        tap(resume, "Fundamentals");
        // The category's cards not answered yet, to study on.
        Activity screen = host.settle();
        assertEquals(ViewPagerActivity.class, screen.getClass());
        assertTrue(AppHost.texts(screen).startsWith("Fundamentals\n"));
        assertEquals(6, ((ViewPager) screen.findViewById(R.id.view_pager)).getAdapter().getCount());
    }

    @Test
    public void resumeOfALockedCategoryLeadsToUpgrade() throws Exception {
        String token = newUser("resume-locked@example.com");
        answer("resume-locked@example.com", token, 101, 1001, 1, 1);
        // Category 102 is posted second, so its answers carry the later times and it becomes the
        // last category studied.
        answer("resume-locked@example.com", token, 102, 1011, 2, 2);
        AppHost host = new AppHost();
        Activity home = signIn(host, "resume-locked@example.com");

        View resume = widget(home, 2, "Pick up where you left off");
        assertTrue(AppHost.texts(resume), AppHost.texts(resume).contains("Pharmacology"));
        // The free plan leaves this category locked, so the lock icon shows and the tap below
        // opens the plan choice.
        assertEquals(View.VISIBLE, resume.findViewById(R.id.lock_icon).getVisibility());
        tap(resume, "Pharmacology");
        assertEquals(UpgradeActivity.class, choosePlan(host, "Qualadex").getClass());
    }

    @Test
    public void countdownShowsTheDaysToTheExamAndOpensTheImportantDates() throws Exception {
        String token = newUser("countdown@example.com");
        Calendar exam = Calendar.getInstance();
        // The exam is set 30 days ahead. It is stored as yyyy-MM-dd and shown as MM/dd/yyyy, and
        // Locale.US keeps both formats in ASCII digits.
        exam.add(Calendar.DAY_OF_MONTH, 30);
        String date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(exam.getTime());
        AppHost.api("PUT", "user_profile", "{\"user_profile\":{\"exam_date\":\"" + date + "\"}}", "countdown@example.com", token);
        AppHost host = new AppHost();
        Activity home = signIn(host, "countdown@example.com");

        View countdown = widget(home, 6, "Exam countdown");
        String shown = new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(exam.getTime());
        assertEquals("Exam countdown: " + shown + ", 30 days to go", ((TextView) countdown.findViewById(R.id.test_date_info)).getText().toString());
        countdown.performClick();
        Activity screen = host.settle();
        assertEquals(UserAccountActivity.class, screen.getClass());
        String texts = AppHost.texts(screen);
        assertTrue(texts, texts.contains("Exam date"));
    }

    @Test
    public void possibilityOfPassingIsComputedFromTheAnswers() throws Exception {
        String token = newUser("pop@example.com");
        // Seven right out of ten lands in the 50% to 74% band. The stats dialog opened from the
        // first dialog's positive button lists the ten answers.
        answer("pop@example.com", token, 101, 1001, 7, 10);
        AppHost host = new AppHost();
        Activity home = signIn(host, "pop@example.com");

        View pop = widget(home, 3, "Possibility of Passing");
        assertTrue(AppHost.texts(pop), AppHost.texts(pop).contains("50% - 74%"));
        pop.performClick();
        host.settle();
        ShadowDialog.getLatestDialog().findViewById(R.id.pop_button_positive).performClick();
        host.settle();
        String stats = AppHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(stats, stats.contains("Getting there. Focus on your weak areas."));
        assertTrue(stats, stats.contains("\n10\n"));
    }

    @Test
    public void widgetsOpenTheContentTheyShow() throws Exception {
        newUser("widgets@example.com");
        AppHost host = new AppHost();
        Activity home = signIn(host, "widgets@example.com");

        // Carousel: a category card opens its cards.
        Activity screen = open(host, home, 0, null, "Fundamentals");
        assertEquals(ViewPagerActivity.class, screen.getClass());
        // All ten cards of the category are in the pager because the user has answered none.
        assertEquals(10, ((ViewPager) screen.findViewById(R.id.view_pager)).getAdapter().getCount());
        home = back(host, screen);
        // Deck: a topic of the study plan.
        screen = open(host, home, 8, "Study Plan", "Heart Failure");
        assertTrue(AppHost.texts(screen).contains("Heart failure is the inability of the heart to pump enough blood"));
        home = back(host, screen);
        // Tiles, test prep, directory and library open their navigation items.
        assertTrue(AppHost.texts(open(host, home, 4, "Study", "Quizzes")).contains("0 of 2 quizzes completed"));
        // open returns the screen it opened, but here it is not kept, so host.top() supplies it
        // for back.
        home = back(host, host.top());
        assertEquals(ViewPagerActivity.class, open(host, home, 4, "Study", "Quick Start").getClass());
        home = back(host, host.top());
        assertTrue(AppHost.texts(open(host, home, 15, "Test Prep", "View Performance")).startsWith("My Progress\n"));
        home = back(host, host.top());
        assertEquals(SearchActivity.class, open(host, home, 17, "More", "Bookmarks").getClass());
        home = back(host, host.top());
        // The Library widget's header reports the free share of its items, 20 of 25.
        assertTrue(AppHost.texts(widget(home, 18, "Library")).startsWith("Library\n20 free of 25 items\n"));
        assertTrue(AppHost.texts(open(host, home, 18, "Library", "Terms")).contains("Quick Start: 3 Terms"));
        home = back(host, host.top());
        // Catalog: the add-on's page.
        assertTrue(AppHost.texts(open(host, home, 11, "Add-ons", "Pharmacology Pack")).contains("Drug classes, antidotes and dosage calculation."));
    }

    @Test
    public void lockedWidgetItemsLeadToUpgrade() throws Exception {
        newUser("widgets-locked@example.com");
        AppHost host = new AppHost();
        Activity home = signIn(host, "widgets-locked@example.com");

        View reference = widget(home, 16, "Reference");
        // Each item's lock view sits in the row that is the parent of its label, so the row is
        // searched, not the label.
        assertEquals(View.GONE, ((View) find(reference, "Terms").getParent()).findViewById(R.id.lock).getVisibility());
        assertEquals(View.VISIBLE, ((View) find(reference, "Case Studies").getParent()).findViewById(R.id.lock).getVisibility());
        Activity screen = open(host, home, 16, "Reference", "Case Studies");
        assertEquals(UpgradeActivity.class, screen.getClass());
        home = back(host, screen);
        // Tapping the locked add-on category in the carousel opens the plan dialog, and choosing
        // the add-on leads to its upgrade page.
        open(host, home, 0, null, "Pharmacology");
        screen = choosePlan(host, "Pharmacology Pack");
        assertEquals(UpgradeActivity.class, screen.getClass());
        assertTrue(AppHost.texts(screen).startsWith("Pharmacology Pack\n"));
    }
}
