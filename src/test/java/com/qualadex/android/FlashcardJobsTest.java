/*
 * Three Robolectric tests sign in, open study areas from the home screen's tiles and check the
 * text on screen. Two of them also read what the test server stored to confirm the uploads. rating
 * maps each card id to one of three status ids by id mod 3, and that value picks the button
 * pressed and the status expected on the server. answer enters a right or wrong answer for each of
 * the ten Fundamentals cards by kind. The row helpers find a list row by its text.
 */
package com.qualadex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.qualadex.android.activity.UpgradeActivity;
import com.qualadex.android.activity.ViewActivity;
import com.qualadex.android.activity.ViewPagerActivity;
import com.qualadex.android.model.FlashcardAsset;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.Map;

/**
 * Jobs 25, 26 and 29: browse the categories from the home screen's study tiles, study a deck
 * with a card of every answer kind, flip and tag terms.
 */
@Config(qualifiers = "w411dp-h1400dp")
public class FlashcardJobsTest extends AppTest {

    /**
     * These three values are the flashcard_status_id values the server is expected to keep: green
     * stores KNOW, yellow SOMEWHAT_KNOW and red DONT_KNOW.
     */
    private static final int KNOW = 2;
    private static final int SOMEWHAT_KNOW = 3;
    private static final int DONT_KNOW = 4;

    @Test
    public void browseCategoriesWhereALockedOneLeadsToTheUpgrade() throws Exception {
        AppHost host = new AppHost();
        Activity home = StudyScreens.signIn(host, "categories@example.com");

        Activity screen = StudyScreens.tap(host, home, "Flashcards");
        String texts = AppHost.texts(screen);
        assertEquals(ViewActivity.class, screen.getClass());
        // Passing texts as the message prints the whole screen when the check fails.
        assertTrue(texts, texts.contains("Fundamentals\n10 Flashcards\nPremium\nPharmacology\n2 Flashcards"));
        // The free plan lacks it: its category is locked and opens the upgrade screen.
        assertEquals(View.VISIBLE, row(screen, "Pharmacology").findViewById(R.id.btn_lock).getVisibility());
        // Only the category outside the free plan shows its lock. Fundamentals keeps the lock
        // hidden with GONE.
        assertEquals(View.GONE, row(screen, "Fundamentals").findViewById(R.id.btn_lock).getVisibility());
        // The pack's page and the base plan are offered; the pack's page opens on the upgrade screen.
        screen = StudyScreens.tap(host, screen, "Pharmacology");
        // The chooser is found by its fragment tag. If tapping Pharmacology did not show it, the
        // result is null and getDialog throws.
        DialogFragment chooser = (DialogFragment) ((FragmentActivity) screen).getSupportFragmentManager().findFragmentByTag("UpgradePlanSectionDialogFragment");
        screen = StudyScreens.tap(host, chooser.getDialog().getWindow().getDecorView(), "Pharmacology Pack");
        assertEquals(UpgradeActivity.class, screen.getClass());
        assertTrue(AppHost.texts(screen), AppHost.texts(screen).contains("Pharmacology Pack"));

        // Two back presses leave the upgrade screen and then the categories list, which brings the
        // home tiles back for the Quizzes tile.
        screen.onBackPressed();
        host.settle().onBackPressed();
        screen = StudyScreens.tap(host, host.settle(), "Quizzes");
        texts = AppHost.texts(screen);
        assertTrue(texts, texts.contains("0 of 2 quizzes completed\nFundamentals Quiz\nNot Started\nPremium\nPharmacology Quiz"));

        screen.onBackPressed();
        screen = StudyScreens.tap(host, host.settle(), "Terms");
        texts = AppHost.texts(screen);
        assertTrue(texts, texts.contains("Medical Terms\n3 Terms"));
    }

    @Test
    public void studyFlashcardsOfEveryAnswerKindAndUploadTheRatings() throws Exception {
        AppHost host = new AppHost();
        Activity screen = StudyScreens.tap(host, StudyScreens.signIn(host, "flashcards@example.com"), "Flashcards");
        screen = StudyScreens.tap(host, screen, "Fundamentals");
        assertEquals(ViewPagerActivity.class, screen.getClass());

        // There are ten passes because the deck has ten cards. Each pass reads the id of the page
        // now shown from its key_id argument, so the test follows whatever order the pager
        // presents.
        for (int card = 0; card < 10; card++) {
            Fragment page = StudyScreens.page(screen);
            int id = ((FlashcardAsset) page.requireArguments().getParcelable("key_id")).getId();
            // Every card is answered right except 1010, which is answered wrong. That is why its
            // back shows "Incorrect" and its state has correct false.
            answer(host, page.requireView(), id, id != 1010);
            page.requireView().findViewById(R.id.lbl_flip).performClick();
            host.settle();
            // The back tells the result and shows the rationale, locked on the free plan.
            String back = AppHost.texts(page.requireView());
            assertTrue(back, back.contains(id == 1010 ? "Incorrect" : "Correct"));
            assertTrue(back, back.contains("Rationale\n") && back.contains("Explanation Locked"));
            // The nested ternary turns the rating into a button. For example, 1003 % 3 is 1, which
            // gives KNOW and the green button.
            page.requireView().findViewById(rating(id) == KNOW ? R.id.btn_green : rating(id) == SOMEWHAT_KNOW ? R.id.btn_yellow : R.id.btn_red).performClick();
            screen = host.settle();
        }

        // The states are keyed by flashcard_id, so a card with no upload gives null and the next
        // line throws.
        Map<Integer, JsonObject> states = StudyScreens.serverStates("flashcard_states", "flashcard_id");
        for (int id = 1001; id <= 1010; id++) {
            assertEquals(String.valueOf(states.get(id)), id != 1010, states.get(id).get("correct").getAsBoolean());
            assertEquals(rating(id), states.get(id).get("flashcard_status_id").getAsInt());
        }
        // For the ordering card, the order stored is the one left after the drags in answer. The
        // fraction card keeps its numerator and denominator as strings.
        assertEquals("{\"ordered_answer_ids\":[10032,10034,10035,10031,10033]}", states.get(1003).get("raw_answer_data").getAsString());
        assertEquals("{\"numerator\":\"1\",\"denominator\":\"2\"}", states.get(1005).get("raw_answer_data").getAsString());
        assertEquals("[10061,10063]", states.get(1006).get("answer_ids").toString());

        // The category's counts now come from the ratings.
        screen.onBackPressed();
        String texts = AppHost.texts(host.settle());
        // These counts follow from rating over 1001 to 1010. Ids 1002, 1005 and 1008 are Don't
        // Know (3), ids 1001, 1004, 1007 and 1010 are Somewhat Know (4), and ids 1003, 1006 and
        // 1009 are Know (3). No card is left unanswered.
        assertTrue(texts, texts.contains("0\nUnanswered\n3\nDon't Know\n4\nSomewhat Know\n3\nKnow"));
    }

    @Test
    public void flipAndTagTerms() throws Exception {
        AppHost host = new AppHost();
        Activity screen = StudyScreens.tap(host, StudyScreens.signIn(host, "terms@example.com"), "Terms");
        screen = StudyScreens.tap(host, screen, "Medical Terms");
        Map<Integer, String> definitions = Map.of(3001, "A heart rate above 100 beats per minute",
                3002, "Difficult or labored breathing", 3003, "Swelling from fluid in the tissues");

        for (int card = 0; card < 3; card++) {
            Fragment page = StudyScreens.page(screen);
            int id = ((FlashcardAsset) page.requireArguments().getParcelable("key_id")).getId();
            // The definition must be hidden until the question container is tapped, and shown
            // after that tap.
            assertTrue(!AppHost.texts(page.requireView()).contains(definitions.get(id)));
            page.requireView().findViewById(R.id.question_container).performClick();
            host.settle();
            assertTrue(AppHost.texts(page.requireView()).contains(definitions.get(id)));
            page.requireView().findViewById(rating(id) == KNOW ? R.id.btn_green : rating(id) == SOMEWHAT_KNOW ? R.id.btn_yellow : R.id.btn_red).performClick();
            screen = host.settle();
        }

        Map<Integer, JsonObject> states = StudyScreens.serverStates("flashcard_states", "flashcard_id");
        for (int id = 3001; id <= 3003; id++) {
            assertEquals(rating(id), states.get(id).get("flashcard_status_id").getAsInt());
        }
    }

    /** The tag given to each card. */
    private static int rating(int id) {
        // For example, 3001 % 3 is 1, giving KNOW. 3002 gives SOMEWHAT_KNOW and 3003 gives
        // DONT_KNOW.
        return id % 3 == 0 ? DONT_KNOW : id % 3 == 1 ? KNOW : SOMEWHAT_KNOW;
    }

    /** Answers a card on its front as its kind asks, right or wrong. */
    static void answer(AppHost host, View front, int id, boolean right) {
        // An id with no case here is left unanswered, because the switch has no default.
        switch (id) {
            case 1001:
                StudyScreens.tap(host, front, right ? "Lower the head of the bed and raise the legs" : "Document the finding");
                break;
            case 1002:
                StudyScreens.tap(host, front, "Diaphoresis");
                if (right) {
                    StudyScreens.tap(host, front, "Tremor");
                    StudyScreens.tap(host, front, "Confusion");
                }
                break;
            case 1003: {
                // Long press and drag each step up above the rinse (wrong: only the first).
                RecyclerView list = front.findViewById(R.id.recycler_view);
                // A right answer moves each of the three steps above the rinse row one after
                // another. A wrong answer moves only the first.
                for (String step : right ? new String[]{"Wet hands and apply soap", "Lather all surfaces", "Scrub for at least 20 seconds"} : new String[]{"Wet hands and apply soap"}) {
                    StudyScreens.drag(host, list, row(list, step), row(list, "Rinse hands under running water"));
                }
                break;
            }
            // The text is set directly on the field, with no key events: "125" counts as right and
            // "100" as wrong.
            case 1004:
                ((TextView) front.findViewById(R.id.user_answer).findViewById(R.id.numeric)).setText(right ? "125" : "100");
                break;
            case 1005:
                ((TextView) front.findViewById(R.id.user_answer).findViewById(R.id.numerator)).setText("1");
                ((TextView) front.findViewById(R.id.user_answer).findViewById(R.id.denominator)).setText(right ? "2" : "3");
                break;
            case 1006:
                StudyScreens.tap(host, front, "deep vein thrombosis");
                StudyScreens.tap(host, front, right ? "venous stasis" : "dehydration");
                break;
            case 1007: {
                // Each finding opens its row of columns (the first is open); one column is picked.
                String[] picks = {right ? "0:0" : "0:1", "1:1", "2:1"};
                for (int finding = 0; finding < 3; finding++) {
                    // A pick is "finding:column". When that column is not on screen, the finding's
                    // header is clicked to open its row and the screen settles before the tap. The
                    // right answer differs from the wrong one only in the first finding's column.
                    if (StudyScreens.find(front, "Answer/Option Index: " + picks[finding]) == null) {
                        StudyScreens.find(front, "Answer Index: " + finding).findViewById(R.id.header_holder).performClick();
                        host.settle();
                    }
                    StudyScreens.tap(host, front, "Answer/Option Index: " + picks[finding]);
                }
                break;
            }
            case 1008: {
                // The apex lies in the hotspot's rectangle (20..36, 24..40 of its 64 pixels).
                View image = front.findViewById(R.id.hotspot_image);
                // Hotspot coordinates are in a 64-pixel space scaled to the view's width. For a
                // 256-pixel-wide view the scale is 4, so the right touch lands at (112, 128),
                // inside 80..144 by 96..160, and the wrong one at (16, 16), outside it.
                float scale = image.getWidth() / 64f;
                StudyScreens.touch(image, (right ? 28 : 4) * scale, (right ? 32 : 4) * scale);
                host.settle();
                break;
            }
            case 1009:
                StudyScreens.tap(host, front, right ? "Client with stridor" : "Client due for discharge");
                break;
            case 1010:
                StudyScreens.tap(host, front, right ? "50" : "25");
                break;
        }
    }

    /** The row of a list showing the text. */
    static View row(RecyclerView list, String text) {
        // Only rows currently attached to the list are scanned, so a row scrolled out of view is
        // not found. If no row matches, an AssertionError naming the text is thrown.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (StudyScreens.find(list.getChildAt(i), text) != null) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(text);
    }

    /**
     * Looks the row up in the screen's category list, to check a category's lock.
     */
    private static View row(Activity screen, String text) {
        return row((RecyclerView) screen.findViewById(R.id.category_list), text);
    }
}
