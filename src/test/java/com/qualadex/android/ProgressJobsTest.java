package com.qualadex.android;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;

/**
 * The progress screen (job 52): answers per day in a chart, lifetime totals and each category's
 * progress, computed from the user's flashcard states.
 */
public class ProgressJobsTest extends AppTest {

    @Test
    public void progressScreenShowsTheAnswersAndEachCategorysProgress() throws Exception {
        String token = DashboardJobsTest.newUser("progress@example.com");
        // These are the user's only answers, so the chart, the total and the score below all come
        // from them.
        DashboardJobsTest.answer("progress@example.com", token, 101, 1001, 7, 10);
        AppHost host = new AppHost();
        Activity home = DashboardJobsTest.signIn(host, "progress@example.com");

        // The Progress tab of the bottom navigation.
        home.findViewById(14).performClick();
        Activity screen = host.settle();
        String texts = AppHost.texts(screen);
        // The newline on each side anchors whole lines, so "10" cannot match inside a longer
        // number.
        assertTrue(texts, texts.contains("\n10 answered this week\n10\nTotal questions answered\n"));
        assertTrue(texts, texts.contains("\nScore\n70%\n7/10 correct\n"));
        // Only Fundamentals was answered, so it is strongest and Pharmacology stays at 0%.
        assertTrue(texts, texts.contains("\nFundamentals\n70%\nStrongest\nPharmacology\n0%\n"));
        // The chart moves by weeks: nothing was answered the week before.
        screen.findViewById(R.id.btn_previous).performClick();
        texts = AppHost.texts(host.settle());
        assertTrue(texts, texts.contains("\n0 answered this week\n"));
    }
}
