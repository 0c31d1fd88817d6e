/*
 * Tests discussions on flashcards. otherMemberComments makes a second member through the API,
 * names them and posts a comment on a card. openComment goes from the More tab to Discussions to
 * that comment, landing on the card pager. send fills the DiscussionDialogFragment and presses
 * send, so it needs the dialog already open. The first test posts, replies, collapses, edits and
 * deletes, then reads the thread back from the server. The second checks that another member's
 * comment can only be reported, that an empty comment cannot be sent, and that the list shows an
 * offline message.
 */
package com.qualadex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.qualadex.android.activity.ViewPagerActivity;
import com.qualadex.android.dialog.DiscussionDialogFragment;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 43: the discussions on flashcards, from the "More" tab's list to a card's comments.
 */
@Config(qualifiers = "w400dp-h2000dp")
public class DiscussionJobsTest extends AppTest {

    /**
     * Another member (Robin Lee) comments on the flashcard.
     */
    private static void otherMemberComments(String email, int flashcardId, String message) throws Exception {
        AppHost.createUser(email, Screens.PASSWORD);
        String token = Screens.token(email);
        // Setting a first and last name makes the comment show the first name and the last
        // initial.
        AppHost.api("PUT", "user", "{\"user\":{\"first_name\":\"Robin\",\"last_name\":\"Lee\"}}", email, token);
        // The comment is posted straight to the server, so the signed-in member first sees it
        // through sync.
        AppHost.api("POST", "discussions", "{\"resource_type\":\"flashcard\",\"resource_id\":" + flashcardId + ",\"message\":\"" + message + "\"}", email, token);
    }

    private static Activity openComment(AppHost host, Activity home, String message) {
        Screens.tab(home, "More");
        Activity screen = host.settle();
        Screens.click(screen, "Discussions");
        screen = host.settle();
        Screens.click(screen, message);
        return host.settle();
    }

    private static Activity send(AppHost host, Activity screen, String message) {
        DialogFragment dialog = Screens.dialog(screen, DiscussionDialogFragment.class);
        ((TextView) dialog.getDialog().findViewById(R.id.comment)).setText(message);
        dialog.getDialog().findViewById(R.id.button_send).performClick();
        return host.settle();
    }

    @Test
    public void memberReadsPostsRepliesEditsAndDeletesComments() throws Exception {
        otherMemberComments("robin.discussion@example.com", 1001, "Why not raise the head?");
        AppHost.createUser("pat.discussion@example.com", Screens.PASSWORD);
        AppHost host = new AppHost();
        Activity screen = openComment(host, Screens.signIn(host, "pat.discussion@example.com", false), "Why not raise the head?");
        assertEquals(ViewPagerActivity.class, screen.getClass());
        String texts = AppHost.texts(screen);
        // Only the other member's comment exists when the thread opens.
        assertTrue(texts, texts.contains("1 comment\nAdd a comment\nRobin L\n• just now\nWhy not raise the head?"));

        screen.findViewById(R.id.add_comment).performClick();
        screen = send(host, host.settle(), "Legs up helps too");
        assertTrue(AppHost.texts(screen).contains("2 comments\nAdd a comment\nPat\n• just now\nLegs up helps too"));

        // The reply button is looked up in the row holding that comment, so the reply attaches to
        // it.
        Screens.row(screen, "Why not raise the head?").findViewById(R.id.reply).performClick();
        screen = host.settle();
        assertTrue(Screens.texts(Screens.dialog(screen, DiscussionDialogFragment.class)).startsWith("Replying to Robin L\nWhy not raise the head?"));
        screen = send(host, screen, "It lowers perfusion");
        assertTrue(AppHost.texts(screen).contains("Why not raise the head?\nReply\n1 reply\nPat\n• just now\nIt lowers perfusion"));
        // Tapping the comment hides its replies.
        Screens.row(screen, "Why not raise the head?").performClick();
        screen = host.settle();
        assertFalse(AppHost.texts(screen).contains("It lowers perfusion"));

        // pick opens the row's overflow menu and chooses edit. The dialog that opens is prefilled
        // with the comment's text.
        Screens.pick(Screens.row(screen, "Legs up helps too").findViewById(R.id.more_options), R.id.edit);
        screen = host.settle();
        assertEquals("Legs up helps too", ((TextView) Screens.dialog(screen, DiscussionDialogFragment.class).getDialog().findViewById(R.id.comment)).getText().toString());
        screen = send(host, screen, "Legs up helps most");
        assertTrue(AppHost.texts(screen).contains("Legs up helps most"));

        Screens.pick(Screens.row(screen, "Legs up helps most").findViewById(R.id.more_options), R.id.delete);
        screen = host.settle();
        assertEquals("Comment deleted", ShadowToast.getTextOfLatestToast());
        // Deleting the member's own comment leaves one comment counted.
        assertTrue(AppHost.texts(screen).contains("1 comment\n"));

        // The stand-in holds the thread: the question and the reply to it.
        JsonArray thread = JsonParser.parseString(AppHost.api("GET", "discussions?resource_type=flashcard&resource_id=1001", null,
                "pat.discussion@example.com", Screens.token("pat.discussion@example.com"))).getAsJsonObject().getAsJsonArray("data");
        // The deleted comment is gone, leaving the question and the reply. The reply's parent_id
        // must equal the question's id.
        assertEquals(2, thread.size());
        JsonObject question = thread.get(0).getAsJsonObject();
        JsonObject reply = thread.get(1).getAsJsonObject();
        assertEquals("It lowers perfusion", reply.get("message").getAsString());
        assertEquals(question.get("id"), reply.get("parent_id"));
    }

    @Test
    public void onlyAuthorsChangeCommentsEmptyOnesAreNotSentAndOfflineListIsTold() throws Exception {
        otherMemberComments("robin.rules@example.com", 1002, "Is 70 the cut-off?");
        AppHost.createUser("pat.rules@example.com", Screens.PASSWORD);
        AppHost host = new AppHost();
        Activity screen = openComment(host, Screens.signIn(host, "pat.rules@example.com", false), "Is 70 the cut-off?");

        // Another member's comment can be reported, not edited or deleted.
        PopupMenu menu = Screens.pick(Screens.row(screen, "Is 70 the cut-off?").findViewById(R.id.more_options), 0);
        assertFalse(menu.getMenu().findItem(R.id.edit).isVisible());
        assertFalse(menu.getMenu().findItem(R.id.delete).isVisible());
        Screens.pick(Screens.row(screen, "Is 70 the cut-off?").findViewById(R.id.more_options), R.id.report);
        screen = host.settle();
        // The newest external intent wraps the email in EXTRA_INTENT, so the send-to intent is
        // read from that extra.
        Intent email = host.externalIntents().get(host.externalIntents().size() - 1).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertTrue(email.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("\"Is 70 the cut-off?\""));

        screen.findViewById(R.id.add_comment).performClick();
        screen = host.settle();
        DialogFragment dialog = Screens.dialog(screen, DiscussionDialogFragment.class);
        // Send stays disabled while the comment field is empty.
        assertFalse(dialog.getDialog().findViewById(R.id.button_send).isEnabled());

        dialog.getDialog().findViewById(R.id.close).performClick();
        screen = host.settle();

        // Back on the list while offline, the list tells so instead of loading.
        ConnectivityManager connectivity = AppHost.app().getSystemService(ConnectivityManager.class);
        // Each network gets empty capabilities, so the app sees no internet before the list
        // reloads.
        for (android.net.Network network : connectivity.getAllNetworks()) {
            shadowOf(connectivity).setNetworkCapabilities(network, ShadowNetworkCapabilities.newInstance());
        }
        screen.onBackPressed();
        screen = host.settle();
        String texts = AppHost.texts(screen);
        assertTrue(texts, texts.contains("You are offline\nDiscussions need an internet connection."));
    }
}
