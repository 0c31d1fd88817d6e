/*
 * Signs in a new user and walks the tour's tooltips in order alongside the "More" tab's list.
 * While the tour's earlier step is still unseen, the question bank's tooltip stays hidden. Opening
 * a discussion shows the tagging tooltip, which its close button dismisses, and after that the
 * question bank's tooltip appears. A second account posts a discussion first, so the Discussions
 * list has an entry to open.
 */
package com.qualadex.android;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.robolectric.annotation.Config;

/**
 * Job 45: a navigation group's list (the "More" tab) and the tour tooltips, shown step by step.
 */
@Config(qualifiers = "w400dp-h2000dp")
public class NavigationJobsTest extends AppTest {

    @Test
    public void moreTabListsItsGroupAndTheTourShowsItsStepsInOrder() throws Exception {
        AppHost.createUser("robin.tour@example.com", Screens.PASSWORD);
        // Posted under another account, with that account's token, so the signed-in user sees
        // someone else's discussion.
        AppHost.api("POST", "discussions", "{\"resource_type\":\"flashcard\",\"resource_id\":1003,\"message\":\"Why rinse last?\"}",
                "robin.tour@example.com", Screens.token("robin.tour@example.com"));
        AppHost.createUser("pat.tour@example.com", Screens.PASSWORD);
        AppHost host = new AppHost();
        Activity home = Screens.signIn(host, "pat.tour@example.com", false);

        // The question bank's second step waits for its first.
        Screens.click(home, "Flashcards");
        Activity screen = host.settle();
        // The question bank tooltip is absent on this first visit.
        assertFalse(AppHost.texts(screen).contains("Question Bank"));
        screen.onBackPressed();
        host.settle();

        Screens.tab(home, "More");
        host.settle();
        String texts = AppHost.texts(home);
        // startsWith fixes the exact order of the group; the tall screen qualifier lets every row
        // be laid out and shown.
        assertTrue(texts, texts.startsWith("More\nMessages\nDiscussions\nBookmarks\nAdd-ons\nExam Date\nOther Apps\nContact Us\nAbout\n"));
        Screens.click(home, "Discussions");
        host.settle();
        Screens.click(home, "Why rinse last?");
        screen = host.settle();
        texts = AppHost.texts(screen);
        assertTrue(texts, texts.contains("Tag Questions\nTag questions to sort them by how well you know them.\n"));
        // The close button is looked up inside the tooltip view, so another view with the same ID
        // elsewhere on the screen can't be hit.
        screen.findViewById(R.id.tooltip).findViewById(R.id.close).performClick();
        assertFalse(AppHost.texts(screen).contains("Tag Questions"));
        screen.onBackPressed();
        host.settle();

        Screens.tab(home, "Home");
        host.settle();
        Screens.click(home, "Flashcards");
        texts = AppHost.texts(host.settle());
        // On the second visit to Flashcards, after the tagging tooltip was closed, the question
        // bank tooltip is shown.
        assertTrue(texts, texts.contains("Question Bank\nPick a category to practice.\n"));
    }
}
