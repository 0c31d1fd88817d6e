/*
 * Drives the onboarding questionnaire end to end through the real screens after a sign-in. It then
 * reads the user's record and purchase receipts straight from the API that AppHost.api calls, to
 * see what was saved. signUp creates the account and keeps its token, and signInToQuestionnaire
 * brings the questionnaire up. The tap helper moves from page to page, settling after each tap.
 * One test answers every page and expects a classification, a receipt and dashboard
 * recommendations. The other backs out partway and expects the account unchanged.
 */
package com.qualadex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.qualadex.android.activity.HomeWidgetActivity;
import com.qualadex.android.activity.QuestionnaireOnboardingActivity;

import org.junit.Test;

/**
 * The onboarding questionnaire (job 53): it opens over home after sign-in until answered; the
 * answers give the user a classification and the free plan.
 */
public class QuestionnaireJobsTest extends AppTest {

    /** Signs up on the stand-in only (no classification, no plan yet) and returns the token. */
    private static String signUp(String email) throws Exception {
        // Registers through the API itself rather than the app, so the account starts with no
        // classification and no receipts. The token in the response is kept for the API reads at
        // the end of each test.
        String user = AppHost.api("POST", "user", "{\"user\":{\"first_name\":\"Pat\",\"email\":\"" + email + "\",\"password\":\"" + DashboardJobsTest.PASSWORD
                + "\",\"password_confirmation\":\"" + DashboardJobsTest.PASSWORD + "\"}}", null, null);
        return JsonParser.parseString(user).getAsJsonObject().get("authentication_token").getAsString();
    }

    /**
     * Goes from the launcher's welcome screen to the sign-in form, then submits. The assertion
     * fails here if anything other than the questionnaire opens after sign-in.
     */
    private static Activity signInToQuestionnaire(AppHost host, String email) {
        Activity screen = host.startLauncher();
        screen.findViewById(R.id.log_in).performClick();
        screen = host.settle();
        ((TextView) screen.findViewById(R.id.email)).setText(email);
        ((TextView) screen.findViewById(R.id.password)).setText(DashboardJobsTest.PASSWORD);
        screen.findViewById(R.id.log_in).performClick();
        screen = host.settle();
        assertEquals(QuestionnaireOnboardingActivity.class, screen.getClass());
        return screen;
    }

    /**
     * Tapping does not return the next screen, so settle runs pending work and returns the screen
     * now in front.
     */
    private static Activity tap(AppHost host, Activity screen, String text) {
        DashboardJobsTest.tap(screen.getWindow().getDecorView(), text);
        return host.settle();
    }

    @Test
    public void answeringTheQuestionnaireGivesAClassificationAndTheFreePlan() throws Exception {
        String token = signUp("onboarding@example.com");
        AppHost host = new AppHost();
        Activity screen = signInToQuestionnaire(host, "onboarding@example.com");
        assertTrue(AppHost.texts(screen).contains("We're glad you're here, Pat!"));

        // "Ready" leaves the welcome page, and the graduation choice leads to the exam-date
        // question.
        screen = tap(host, screen, "Ready");
        screen = tap(host, screen, "Nursing student");
        assertTrue(AppHost.texts(screen).contains("When is your exam?"));
        // Submits the exam page as it stands, without entering a date.
        screen.findViewById(R.id.button_submit).performClick();
        screen = host.settle();
        // Select all that apply: nothing chosen yet, nothing to send.
        assertFalse(screen.findViewById(R.id.btn_next).isEnabled());
        // These taps skip settle because choices on this page only toggle selections and stay on
        // the same screen. Two chosen enable btn_next.
        DashboardJobsTest.tap(screen.getWindow().getDecorView(), "Flashcards");
        DashboardJobsTest.tap(screen.getWindow().getDecorView(), "Topics");
        screen.findViewById(R.id.btn_next).performClick();
        screen = host.settle();
        assertTrue(AppHost.texts(screen).contains("Pat's Story"));
        screen.findViewById(R.id.begin_button).performClick();
        // The story page's begin button finishes the questionnaire and returns to home, which this
        // settle yields.
        Activity home = host.settle();

        assertEquals(HomeWidgetActivity.class, home.getClass());
        String user = AppHost.api("GET", "user", null, "onboarding@example.com", token);
        // The user's name and email are passed with the token, as the API read requires them.
        assertTrue(user, user.contains("\"classification\":\"student\""));
        String receipts = AppHost.api("GET", "purchase_receipts", null, "onboarding@example.com", token);
        // The receipt for purchase order 1 is the free plan that finishing the questionnaire
        // grants.
        assertTrue(receipts, receipts.contains("\"purchase_order_id\":1"));
        // The dashboard recommends what the user chose to focus on.
        assertTrue(AppHost.texts(DashboardJobsTest.widget(home, 14, "Recommended for Pat")).endsWith("Recommended for Pat\nFlashcards\nTopics\n"));
    }

    @Test
    public void leavingBeforeTheEndChangesNothing() throws Exception {
        String token = signUp("onboarding-later@example.com");
        AppHost host = new AppHost();
        Activity screen = signInToQuestionnaire(host, "onboarding-later@example.com");
        screen = tap(host, screen, "Ready");
        screen = tap(host, screen, "New graduate");
        assertTrue(AppHost.texts(screen).contains("When is your exam?"));

        // Back goes to the previous question, then to the welcome page, then out to home.
        screen.onBackPressed();
        screen = host.settle();
        assertTrue(AppHost.texts(screen).contains("What is your graduation status?"));
        screen.onBackPressed();
        screen = host.settle();
        assertTrue(AppHost.texts(screen).contains("We're glad you're here, Pat!"));
        screen.onBackPressed();
        // Leaving the welcome page with back closes the questionnaire onto home, not back to
        // sign-in.
        assertEquals(HomeWidgetActivity.class, host.settle().getClass());
        String user = AppHost.api("GET", "user", null, "onboarding-later@example.com", token);
        // Nothing was sent, so the user has no classification key at all.
        assertFalse(user, user.contains("classification"));
        // An empty receipt list comes back as zero records and an empty data array.
        assertEquals("{\"total_records\":0,\"data\":[]}", AppHost.api("GET", "purchase_receipts", null, "onboarding-later@example.com", token));
    }
}
