/*
 * Takes a quiz through the card pager and reviews a past one, checking both the screens and the
 * category and flashcard states the app syncs. The first test answers questions one by one with
 * the answer helper, leaves and resumes through the continue-or-restart dialog, finishes, then
 * restarts. After these steps it reads the server's rows with StudyScreens.serverStates. The
 * second test uploads a finished quiz's states before the app is installed, so the list and
 * results screens show only what sync brought down.
 */
package com.qualadex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.qualadex.android.activity.BasePagerActivity;
import com.qualadex.android.activity.ViewActivity;
import com.qualadex.android.activity.ViewPagerActivity;
import com.qualadex.android.model.FlashcardAsset;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Jobs 27 and 28: take a quiz (start, continue, restart) and review the results of one.
 */
@Config(qualifiers = "w411dp-h1400dp")
public class QuizJobsTest extends AppTest {

    /**
     * StudyScreens.signIn creates the account and signs in through logIn, which closes the
     * questionnaire, so the next tap lands on the home screen's "Quizzes".
     */
    @Test
    public void startContinueFinishAndRestartAQuiz() throws Exception {
        AppHost host = new AppHost();
        Activity quizzes = StudyScreens.tap(host, StudyScreens.signIn(host, "quiz@example.com"), "Quizzes");
        Activity screen = StudyScreens.tap(host, quizzes, "Fundamentals Quiz");
        assertEquals(ViewPagerActivity.class, screen.getClass());

        // Two questions, then away; the quiz is in progress where it was left.
        List<Integer> answered = new ArrayList<>();
        // Each call returns the answered card's id, kept to prove later that resuming gives a new
        // question.
        answered.add(answer(host, screen, true));
        answered.add(answer(host, screen, true));
        screen.onBackPressed();
        screen = host.settle();
        // Back from the pager shows the quiz list, whose row reports progress saved so far.
        assertTrue(AppHost.texts(screen).contains("Fundamentals Quiz\nIn Progress - 2 of 5 completed"));

        screen = StudyScreens.tap(host, screen, "Fundamentals Quiz");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(AppHost.texts(dialog.getWindow().getDecorView()).contains("Do you want to continue this quiz or start over?"));
        // The positive button continues rather than starting over.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        screen = host.settle();
        // Index 2 is zero-based: the third question, right after the two answered.
        assertEquals(2, ((BasePagerActivity) screen).getCurrentIndex());
        // One wrong answer, then two right: 4 of 5 right, at most 2 in a row.
        assertFalse(answered.contains(answer(host, screen, false)));
        answer(host, screen, true);
        answer(host, screen, true);
        // The last answer ends the quiz, and settle brings up the result screen.
        screen = host.settle();
        assertEquals(ViewActivity.class, screen.getClass());
        assertTrue(AppHost.texts(screen).contains("Fundamentals Quiz\nSCORE - 80%"));

        Map<Integer, JsonObject> categoryStates = StudyScreens.serverStates("category_states", "category_id");
        // Category status 3 follows a finished quiz, against 2 after the restart below.
        assertEquals(3, categoryStates.get(201).get("category_status_id").getAsInt());
        assertEquals(5, categoryStates.get(201).get("number").getAsInt());
        // The answers ran right, right, wrong, right, right, so the longest streak is 2.
        assertEquals(2, categoryStates.get(201).get("longest_streak").getAsInt());
        int right = 0;
        for (JsonObject state : StudyScreens.serverStates("flashcard_states", "flashcard_id").values()) {
            // Counts the correct flashcard states of category 201 only, since the server may hold
            // rows of other categories.
            right += state.get("category_id").getAsInt() == 201 && state.get("correct").getAsBoolean() ? 1 : 0;
        }
        assertEquals(4, right);

        // A completed quiz starts over from the first question, its answers cleared.
        screen = StudyScreens.tap(host, screen, "Fundamentals Quiz");
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(AppHost.texts(dialog.getWindow().getDecorView()).contains("Start over? Your answers in this quiz will be cleared."));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        screen = host.settle();
        // Starting over returns to the first question at index 0.
        assertEquals(0, ((BasePagerActivity) screen).getCurrentIndex());
        screen.onBackPressed();
        screen = host.settle();
        assertTrue(AppHost.texts(screen).contains("Fundamentals Quiz\nIn Progress - 0 of 5 completed"));
        assertEquals(2, StudyScreens.serverStates("category_states", "category_id").get(201).get("category_status_id").getAsInt());
    }

    @Test
    public void reviewTheResultsOfAQuizTakenEarlier() throws Exception {
        // The account and its states are made through the API before the app starts. The app's
        // first sync is the only way they reach the screens.
        AppHost.createUser("review@example.com", "secret12");
        StudyScreens.upload("review@example.com", "category_states",
                "{\"category_states\":[{\"category_id\":201,\"category_status_id\":3,\"number\":5,\"longest_streak\":3,\"mobile_created_at\":1700000000000}]}");
        StringBuilder states = new StringBuilder();
        // Rows of flashcard id, correct flag (1 or 0) and seconds. Four of five are right, which
        // gives 80%. The times 20+40+30+10+50 make 150 s, shown as "2m 30s", and average 30 s,
        // shown as "0:30".
        int[][] answers = {{1001, 1, 20}, {1002, 0, 40}, {1004, 1, 30}, {1009, 1, 10}, {1010, 1, 50}};
        for (int[] answer : answers) {
            // A comma goes before every row but the first. mobile_created_at is offset by the card
            // id so each row gets its own time.
            states.append(states.length() == 0 ? "" : ",").append("{\"flashcard_id\":").append(answer[0]).append(",\"category_id\":201,\"flashcard_status_id\":1,\"correct\":")
                    .append(answer[1] == 1).append(",\"time_in_seconds\":").append(answer[2]).append(",\"mobile_created_at\":").append(1700000000000L + answer[0]).append('}');
        }
        StudyScreens.upload("review@example.com", "flashcard_states", "{\"flashcard_states\":[" + states + "]}");

        AppHost host = new AppHost();
        Activity screen = StudyScreens.tap(host, StudyScreens.logIn(host, "review@example.com"), "Quizzes");
        assertTrue(AppHost.texts(screen), AppHost.texts(screen).contains("Fundamentals Quiz\nSCORE - 80%   TIME - 2m 30s"));
        screen = StudyScreens.tap(host, screen, "Fundamentals Quiz");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The neutral button of the quiz dialog opens the results instead of continuing or
        // restarting.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        screen = host.settle();

        String texts = AppHost.texts(screen);
        assertTrue(texts, texts.contains("Quiz Results\nFundamentals Quiz\nScore\n80%\n4/5 correct\nAverage time per question\n0:30\nLongest streak\n3 questions"));
        // A question of the results opens on its answer side.
        screen = StudyScreens.tap(host, screen, "Which findings are signs of hypoglycemia? Select all that apply.");
        Fragment page = StudyScreens.page(screen);
        // The tapped question opens card 1002, the one answered wrong.
        assertEquals(1002, ((FlashcardAsset) page.requireArguments().getParcelable("key_id")).getId());
        texts = AppHost.texts(page.requireView());
        assertTrue(texts, texts.contains("Incorrect") && texts.contains("Rationale"));
    }

    /** Answers the quiz's current question; returns its flashcard id. */
    private static int answer(AppHost host, Activity screen, boolean right) {
        // The pager's current page fragment holds its card in the "key_id" argument.
        Fragment page = StudyScreens.page(screen);
        int id = ((FlashcardAsset) page.requireArguments().getParcelable("key_id")).getId();
        FlashcardJobsTest.answer(host, page.requireView(), id, right);
        // After the answer is chosen, lbl_flip is clicked and the pager settles, so the next call
        // finds the next question.
        page.requireView().findViewById(R.id.lbl_flip).performClick();
        host.settle();
        return id;
    }
}
