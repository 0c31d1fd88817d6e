package com.qualadex.android;

import static com.qualadex.android.StudySteps.click;
import static com.qualadex.android.StudySteps.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.gson.JsonObject;
import com.qualadex.android.activity.AssetDescriptionActivity;
import com.qualadex.android.activity.HomeWidgetActivity;
import com.qualadex.android.activity.UpgradeActivity;
import com.qualadex.android.activity.ViewActivity;
import com.qualadex.stub.StubServer;

import org.junit.Test;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.CompletableFuture;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Library and media (jobs 36 to 38): the library and its filter, attachment lists, the player and
 * attachment details.
 */
public class MediaJobsTest extends AppTest {

    /** The home screen's bottom navigation item "Library" (navigation item 12). */
    private static final int LIBRARY_TAB = 12;

    @Test
    public void libraryShowsMediaByTagAndFiltersByCategory() throws Exception {
        AppHost host = new AppHost();
        Activity screen = signIn(host, "library18@example.com");
        StudySteps.tap(screen.getWindow().getDecorView(), screen.findViewById(LIBRARY_TAB));
        screen = host.settle();
        String texts = AppHost.texts(screen);
        assertEquals(HomeWidgetActivity.class, screen.getClass());
        assertTrue(texts, texts.contains("Clinical Skills\nCategories\nImages\n1 item\nView All\nHand hygiene steps"));

        click(screen, "Categories");
        host.settle();
        Dialog filter = StudySteps.dialog();
        assertEquals("Categories\nCategories\nClinical Skills\nCardiovascular\n", texts(filter.getWindow().getDecorView(), new StringBuilder()).toString());
        click(filter.getWindow().getDecorView(), "Cardiovascular");
        screen = host.settle();
        texts = AppHost.texts(screen);
        assertTrue(texts, texts.contains("Cardiovascular\nCategories\nAnatomy\n3 items\nView All\nHeart sounds"));

        click(screen, "View All");
        screen = host.settle();
        texts = AppHost.texts(screen);
        assertEquals(ViewActivity.class, screen.getClass());
        assertTrue(texts, texts.contains("Cardiovascular: Anatomy\nAll (3)\nVideo (0)\nAudio (1)\nArticles (0)\nAnatomy (1)\nImages (1)")
                && texts.contains("Heart sounds") && texts.contains("Normal sinus rhythm") && texts.contains("The heart in 3D"));
    }

    @Test
    public void attachmentsOpenByKindAndLockedOnesOfferTheUpgrade() throws Exception {
        AppHost host = new AppHost();
        signIn(host, "attachments18@example.com");
        Activity screen = StudySteps.link(host, "attachment_categories/5");
        click(screen, "Skills Images");
        screen = host.settle();
        String texts = AppHost.texts(screen);
        assertTrue(texts, texts.contains("Hand hygiene steps\nNormal sinus rhythm\nThe heart in 3D\nHeart sounds\n00:01"));

        // An image opens in the details screen, without the player.
        click(screen, "Hand hygiene steps");
        screen = host.settle();
        assertEquals(AssetDescriptionActivity.class, screen.getClass());
        assertTrue(AppHost.texts(screen).contains("Hand hygiene steps"));
        assertNull(StudySteps.find(screen.getWindow().getDecorView(), PlayerView.class));
        // Its picture shows; a tap opens it in the image viewer.
        assertTrue(screen.findViewById(R.id.preview_attachment_holder).isShown());
        screen.findViewById(R.id.preview_attachment_holder).performClick();
        host.settle();
        assertNotNull(StudySteps.dialog());

        // Listed by the content type, what the user's plan lacks comes under the plan that has it.
        screen = StudySteps.link(host, "attachments/5");
        texts = AppHost.texts(screen);
        assertTrue(texts, texts.contains("Heart sounds\n00:01\nPremium\nThe heart in 3D"));
        click(screen, "The heart in 3D");
        screen = host.settle();
        assertEquals(UpgradeActivity.class, screen.getClass());
    }

    @Test
    public void audioPlaysToItsEndAndTheVoteAndViewsAreKept() throws Exception {
        AppHost host = new AppHost();
        signIn(host, "player18@example.com");
        Activity screen = StudySteps.link(host, "attachments/5");
        click(screen, "Heart sounds");
        screen = host.settle();
        assertEquals(AssetDescriptionActivity.class, screen.getClass());
        int views = views(screen);

        // The stand-in's one second tone is fetched, decoded and played to its end.
        Player player = StudySteps.find(screen.getWindow().getDecorView(), PlayerView.class).getPlayer();
        playUntilStopped(host, player);
        assertNull(player.getPlayerError());
        assertEquals(1000, player.getDuration());
        assertEquals(1000, player.getCurrentPosition());

        View details = screen.findViewById(R.id.container);
        details.findViewById(R.id.upvote).performClick();
        screen = host.settle();
        assertTrue(details.findViewById(R.id.upvote).isSelected());
        details.findViewById(R.id.downvote).performClick();
        screen = host.settle();
        assertFalse(details.findViewById(R.id.upvote).isSelected());
        assertTrue(details.findViewById(R.id.downvote).isSelected());

        // A bookmark uploads the user's states, the listening and the vote with it.
        screen.findViewById(R.id.image_bookmark_holder).performClick();
        screen = host.settle();
        JsonObject listened = TopicJobsTest.only(StudySteps.serverStates("player18@example.com", "attachment_states"));
        assertEquals(5005, listened.get("attachment_id").getAsInt());
        assertEquals(1, listened.get("current_timestamp").getAsInt());
        JsonObject vote = TopicJobsTest.only(StudySteps.serverStates("player18@example.com", "ratings"));
        assertEquals(5005, vote.get("rateable_id").getAsInt());
        assertEquals(0, vote.get("rating").getAsInt());
        assertEquals(5005, TopicJobsTest.only(StudySteps.serverStates("player18@example.com", "bookmarks")).get("bookmarkable_id").getAsInt());

        // Each opening counts as a view.
        screen.onBackPressed();
        screen = host.settle();
        click(screen, "Heart sounds");
        screen = host.settle();
        assertEquals(views + 1, views(screen));
    }

    @Test
    public void aPausedAudioCountsOnlyTheTimeItPlayed() throws Exception {
        AppHost host = new AppHost();
        signIn(host, "pause18@example.com");
        click(StudySteps.link(host, "attachments/5"), "Heart sounds");
        AssetDescriptionActivity screen = (AssetDescriptionActivity) host.settle();
        Player player = StudySteps.find(screen.getWindow().getDecorView(), PlayerView.class).getPlayer();
        player.stop();
        host.settle();
        int listened = screen.getCurrentAsset().getAttachmentState().getElapsedSeconds();

        // The user plays the tone again from its start and pauses it at once, leaves it paused for
        // two seconds, then stops it from the player's notification: no time is added.
        player.seekTo(0);
        player.prepare();
        playUntil(player, Player.STATE_READY);
        player.pause();
        Thread.sleep(2000);
        player.stop();
        host.settle();
        assertEquals(listened, screen.getCurrentAsset().getAttachmentState().getElapsedSeconds());
    }

    @Test
    public void leavingThePlayerWhileItsArtworkLoadsGoesBackToTheList() throws Exception {
        // Heart sounds gets a cover picture at an address the stand-in does not serve (so no load
        // made while the sound is on its way caches it), and its sound comes when the test sends
        // it (so the track starts after the screen has settled).
        String attachments = new String(Files.readAllBytes(Paths.get("stubs/com/qualadex/stub/data/attachments.json")));
        AppHost.server().putContent("attachments", attachments.replace("\"id\":5005,", "\"id\":5005,\"display_attachment_id\":5004,")
                .replace("media/heart_sounds.wav", "sounds/heart_sounds.wav").replace("images/attachment_5004.png", "covers/heart_sounds.png"));
        byte[] sound;
        try (InputStream in = new URL("https://web-service.example/media/heart_sounds.wav").openStream()) {
            sound = in.readAllBytes();
        }
        CompletableFuture<Void> soundSent = new CompletableFuture<>();
        CompletableFuture<Void> left = new CompletableFuture<>();
        AppHost.server().handle("/sounds/", exchange -> soundSent.thenRun(() -> {
            try {
                StubServer.send(exchange, 200, sound, "audio/wav");
            } catch (IOException e) {
                // The player gave up waiting and asks again.
            }
        }));
        try {
            AppHost host = new AppHost();
            signIn(host, "artwork18@example.com");
            Activity list = StudySteps.link(host, "attachments/5");
            click(list, "Heart sounds");
            AssetDescriptionActivity screen = (AssetDescriptionActivity) host.settle();
            Player player = StudySteps.find(screen.getWindow().getDecorView(), PlayerView.class).getPlayer();
            // From now on the cover picture is answered (not found) once the player screen is
            // destroyed: the load's result can reach the main looper only after that.
            screen.getLifecycle().addObserver((LifecycleEventObserver) (owner, event) -> {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    left.complete(null);
                }
            });
            AppHost.server().handle("/covers/", exchange -> {
                left.join();
                StubServer.send(exchange, 404, new JsonObject());
            });

            // The sound arrives and starts, which loads its cover picture.
            soundSent.complete(null);
            playUntil(player, Player.STATE_READY);
            assertEquals(Player.STATE_READY, player.getPlaybackState());

            // The user leaves the player while the picture is still loading.
            screen.onBackPressed();
            assertSame(list, host.settle());
        } finally {
            left.complete(null);
            AppHost.server().putContent("attachments", attachments);
        }
    }

    /** Moves the clock in the player's 10 ms work steps until the player has stopped. */
    static void playUntilStopped(AppHost host, Player player) throws InterruptedException {
        playUntil(player, Player.STATE_IDLE);
        host.settle();
    }

    /** Moves the clock in the player's 10 ms work steps until the player is in the given state. */
    static void playUntil(Player player, int state) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 60_000;
        while (player.getPlaybackState() != state && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(5);
        }
    }

    /** The views count in the details' "… ago • N views" line. */
    static int views(Activity screen) {
        String line = ((TextView) screen.findViewById(R.id.asset_views)).getText().toString();
        Matcher matcher = Pattern.compile("(\\d+) views?").matcher(line);
        assertTrue(line, matcher.find());
        return Integer.parseInt(matcher.group(1));
    }

    static StringBuilder texts(View view, StringBuilder out) {
        if (view.isShown()) {
            if (view instanceof TextView && ((TextView) view).getText().toString().trim().length() > 0) {
                out.append(((TextView) view).getText().toString().trim()).append('\n');
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    texts(((ViewGroup) view).getChildAt(i), out);
                }
            }
        }
        return out;
    }
}
