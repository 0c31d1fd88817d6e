/*
 * Checks that a study-plan deck lists its cards in order and that those cards open their content.
 * The first test goes from home into the deck and into a learning module, backs out, then walks
 * the media screens to a source page whose description loads into a WebView. The second test edits
 * the server's content JSON from the stub files: it blanks a source's preview URL and appends a
 * card whose asset id is 0. It checks the deck still lists the same cards, and its finally block
 * restores the content so later tests see the original data.
 */
package com.qualadex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.qualadex.android.activity.LearningModuleActivity;
import com.qualadex.android.activity.ViewActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Jobs 42 and 45: a deck's cards open their content, and a media item's content source shows its page.
 */
@Config(qualifiers = "w400dp-h2000dp")
public class DeckJobsTest extends AppTest {

    @Test
    public void deckCardsOpenTheirContentAndASourceShowsItsPage() throws Exception {
        AppHost.createUser("pat.deck@example.com", Screens.PASSWORD);
        AppHost host = new AppHost();
        Activity home = Screens.signIn(host, "pat.deck@example.com", false);
        Screens.click(home, "Week 1 Study Plan");
        Activity deck = host.settle();
        assertEquals(ViewActivity.class, deck.getClass());
        // The deck text is compared in full, so order, titles, authors and durations all count.
        assertEquals("Week 1 Study Plan\nHeart Failure\nQualadex Editorial\nHand hygiene steps\nQualadex Editorial\n"
                + "Module: Prioritization\nABCs and Maslow\nApprox. 20 mins\nQuiz: Vital Signs\nFive questions\nApprox. 5 mins\n", AppHost.texts(deck));

        Screens.click(deck, "Module: Prioritization");
        Activity module = host.settle();
        assertEquals(LearningModuleActivity.class, module.getClass());
        assertTrue(AppHost.texts(module).startsWith("Prioritization Basics\n"));
        // Two backs, each followed by settle, return to home so the same home activity can be
        // clicked again.
        module.onBackPressed();
        host.settle().onBackPressed();
        host.settle();

        // A media item's source opens the source's page.
        Screens.click(home, "Media");
        Screens.click(host.settle(), "Skills Images");
        Screens.click(host.settle(), "The heart in 3D");
        Screens.click(host.settle(), "Qualadex Editorial");
        Activity source = host.settle();
        assertEquals("Qualadex Editorial\nQualadex Editorial\n", AppHost.texts(source));
        WebView description = source.findViewById(R.id.description_html);
        // Robolectric's WebView shadow records the data of the last loadDataWithBaseURL call,
        // which holds the description HTML.
        assertTrue(shadowOf(description).getLastLoadDataWithBaseURL().data.contains("Written and reviewed by practicing nurses."));
    }

    @Test
    public void aDeckStillShowsWithASourceWithoutPreviewAndACardWithoutAsset() throws Exception {
        // The server sends an empty preview address for the source, and a card saved before its asset.
        String attachments = new String(Files.readAllBytes(Paths.get("stubs/com/qualadex/stub/data/attachments.json")));
        String cards = new String(Files.readAllBytes(Paths.get("stubs/com/qualadex/stub/data/cards.json")));
        // String.replace swaps the exact preview URL text for an empty string, and leaves the
        // content unchanged if that text is absent.
        AppHost.server().putContent("attachments", attachments.replace(
                "\"small_preserved_ratio_url\":\"https://web-service.example/images/attachment_5001.png\"", "\"small_preserved_ratio_url\":\"\""));
        // The extra card is spliced in before the array's closing bracket, so the JSON stays a
        // single valid array.
        AppHost.server().putContent("cards", cards.substring(0, cards.lastIndexOf(']'))
                + ",{\"id\":8199,\"deck_id\":8001,\"order\":9,\"title\":\"Coming soon\",\"description\":\"No content yet\",\"asset_id\":0}]");
        try {
            AppHost.createUser("pat.deck.partial@example.com", Screens.PASSWORD);
            AppHost host = new AppHost();
            Screens.click(Screens.signIn(host, "pat.deck.partial@example.com", false), "Week 1 Study Plan");
            Activity deck = host.settle();
            assertEquals(ViewActivity.class, deck.getClass());
            // The text is the same as in the first test, so the card without an asset does not
            // appear in the list.
            assertEquals("Week 1 Study Plan\nHeart Failure\nQualadex Editorial\nHand hygiene steps\nQualadex Editorial\n"
                    + "Module: Prioritization\nABCs and Maslow\nApprox. 20 mins\nQuiz: Vital Signs\nFive questions\nApprox. 5 mins\n", AppHost.texts(deck));
        } finally {
            // The original content is restored even when an assertion fails, so the edits stay
            // within this test.
            AppHost.server().putContent("attachments", attachments);
            AppHost.server().putContent("cards", cards);
        }
    }
}
