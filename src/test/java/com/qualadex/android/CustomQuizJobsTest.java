/*
 * Drives two custom-quiz flows through the app's screens against the test server. The first builds
 * a quiz from home: it picks a category, names the quiz, sizes it with the seek bar, answers every
 * card, and then reads the saved quiz and its category state back from the server. The second
 * seeds two quizzes before start-up, deletes one from the list's menu and takes the other. Each
 * click is followed by host.settle(), so pending work finishes before the next screen is read. The
 * seekBar helper finds the SeekBar inside whatever view carries the header id.
 */
package com.qualadex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.qualadex.android.activity.HomeWidgetActivity;
import com.qualadex.android.activity.ViewPagerActivity;
import com.qualadex.android.model.FlashcardAsset;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.Map;

/**
 * Jobs 30 and 31: build a custom quiz from the home screen, and list, take and delete custom
 * quizzes.
 */
@Config(qualifiers = "w411dp-h1400dp")
public class CustomQuizJobsTest extends AppTest {

    @Test
    public void buildACustomQuizAndTakeIt() throws Exception {
        AppHost host = new AppHost();
        Activity screen = StudyScreens.signIn(host, "builder@example.com");
        screen.findViewById(R.id.btn_create_quiz).performClick();
        screen = host.settle();
        // The build button stays disabled until a category is picked.
        assertFalse(screen.findViewById(R.id.lbl_flip).isEnabled());
        screen = StudyScreens.tap(host, screen, "Fundamentals");

        // Without a name nothing is built: the builder asks for one.
        screen.findViewById(R.id.lbl_flip).performClick();
        // Idling only the main looper runs the click's posted work, so the prompt is drawn before
        // the window is searched for it.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(StudyScreens.find(screen.getWindow().getDecorView(), "Enter a name for your quiz."));
        // No quiz reached the server, so the empty name blocked the save.
        assertTrue(StudyScreens.serverStates("user_quizzes", "id").isEmpty());

        ((TextView) screen.findViewById(R.id.quiz_name)).setText("Mixed review");
        // Progress 2 shows three questions, as the next assertion checks, so the count shown is
        // the progress plus one.
        seekBar(screen.findViewById(R.id.header_seek_bar)).setProgress(2);
        assertTrue(AppHost.texts(screen).contains("Number of questions: 3"));
        screen.findViewById(R.id.lbl_flip).performClick();
        screen = host.settle();
        assertEquals(ViewPagerActivity.class, screen.getClass());
        // Each pass answers the current page and flips to the next. The condition card < 2 makes
        // the first two answers right and the third wrong. After the third card the quiz returns
        // home.
        for (int card = 0; card < 3; card++) {
            Fragment page = StudyScreens.page(screen);
            // The card id comes from the page fragment's parcelable argument under "key_id" and is
            // passed to the answer helper with whether to answer it right.
            FlashcardJobsTest.answer(host, page.requireView(), ((FlashcardAsset) page.requireArguments().getParcelable("key_id")).getId(), card < 2);
            page.requireView().findViewById(R.id.lbl_flip).performClick();
            screen = host.settle();
        }
        assertEquals(HomeWidgetActivity.class, screen.getClass());

        // Only one quiz exists on the server, so the first value is the quiz just built.
        JsonObject quiz = StudyScreens.serverStates("user_quizzes", "id").values().iterator().next();
        assertEquals("Mixed review", quiz.get("quiz_name").getAsString());
        assertEquals(3, quiz.getAsJsonArray("flashcard_ids").size());
        // The quiz's category_id is the key into the category states map.
        JsonObject state = StudyScreens.serverStates("category_states", "category_id").get(quiz.get("category_id").getAsInt());
        assertEquals(3, state.get("category_status_id").getAsInt());
        assertEquals(3, state.get("number").getAsInt());
        // Two right then one wrong: the quiz, moved to the server's category, keeps its streak.
        assertEquals(2, state.get("longest_streak").getAsInt());
    }

    @Test
    public void listTakeAndDeleteCustomQuizzes() throws Exception {
        AppHost.createUser("customs@example.com", "secret12");
        // The quizzes are uploaded before the app starts, so both are listed as not started on
        // first sync.
        StudyScreens.upload("customs@example.com", "user_quizzes", "{\"user_quizzes\":["
                + "{\"quiz_name\":\"Cardiac review\",\"flashcard_ids\":[1001,1009],\"review_after_finish\":true},"
                + "{\"quiz_name\":\"Dosage drill\",\"flashcard_ids\":[1004,1005],\"review_after_finish\":false}]}");
        AppHost host = new AppHost();
        Activity screen = StudyScreens.tap(host, StudyScreens.logIn(host, "customs@example.com"), "Custom Quiz");
        String texts = AppHost.texts(screen);
        assertTrue(texts, texts.contains("Cardiac review\nNot Started") && texts.contains("Dosage drill\nNot Started"));

        // Delete: select the quiz, then done; the stand-in drops it.
        shadowOf(screen).clickMenuItem(R.id.delete);
        StudyScreens.tap(host, screen, "Cardiac review");
        // The second click on the same menu item confirms the selection; settling lets the
        // deletion reach the server before its states are read.
        shadowOf(screen).clickMenuItem(R.id.delete);
        screen = host.settle();
        assertFalse(AppHost.texts(screen).contains("Cardiac review"));
        Map<Integer, JsonObject> quizzes = StudyScreens.serverStates("user_quizzes", "id");
        // Exactly one quiz remains, and it must be the one not selected.
        assertEquals(1, quizzes.size());
        assertEquals("Dosage drill", quizzes.values().iterator().next().get("quiz_name").getAsString());

        // The other quiz shows each answer after its question.
        screen = StudyScreens.tap(host, screen, "Dosage drill");
        // Each card takes two flips: the first shows the result view, the second moves on. The
        // screen is reassigned only after the second flip.
        for (int card = 0; card < 2; card++) {
            Fragment page = StudyScreens.page(screen);
            FlashcardJobsTest.answer(host, page.requireView(), ((FlashcardAsset) page.requireArguments().getParcelable("key_id")).getId(), true);
            page.requireView().findViewById(R.id.lbl_flip).performClick();
            host.settle();
            texts = AppHost.texts(page.requireView());
            assertTrue(texts, texts.contains("Correct\nView Question\nYour Answer"));
            page.requireView().findViewById(R.id.lbl_flip).performClick();
            screen = host.settle();
        }
        // Both answers were right, so the list shows a full score.
        assertTrue(AppHost.texts(screen), AppHost.texts(screen).contains("Dosage drill\nSCORE - 100%"));
    }

    /**
     * Depth-first search that returns the first SeekBar at or under the view, or null when there
     * is none. The loop condition checks for ViewGroup on each pass, so a plain view skips the
     * loop.
     */
    private static SeekBar seekBar(View view) {
        if (view instanceof SeekBar) {
            return (SeekBar) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            SeekBar found = seekBar(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
