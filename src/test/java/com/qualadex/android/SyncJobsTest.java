package com.qualadex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.PeriodicSync;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.qualadex.android.activity.UserAccountActivity;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardStatus;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.sync.SyncUserService;
import com.qualadex.android.sync.SyncUtils;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The content sync through the sync adapter and the upload and download of the user's states
 * (jobs 62-66).
 */
public class SyncJobsTest extends AppTest {

    /**
     * The authority under which the content account's sync settings are registered; every
     * ContentResolver sync query in these tests passes it together with the account from
     * SyncUtils.getContentAccount().
     */
    private static final String AUTHORITY = "com.qualadex.nursing.provider.DatabaseProvider";

    /** Signs the user in through the welcome and sign-in screens and closes the questionnaire. */
    static Activity signIn(AppHost host, String email, String password) {
        Activity screen = host.startLauncher();
        screen.findViewById(R.id.log_in).performClick();
        screen = host.settle();
        ((TextView) screen.findViewById(R.id.email)).setText(email);
        ((TextView) screen.findViewById(R.id.password)).setText(password);
        screen.findViewById(R.id.log_in).performClick();
        screen = host.settle();
        // Sign-in ends on the onboarding questionnaire; the back press closes it, so the screen
        // returned is the one underneath.
        screen.onBackPressed();
        return host.settle();
    }

    /** The values of one column of the rows the provider gives for the uri, sorted. */
    static List<String> column(Uri uri, String column) {
        List<String> values = new ArrayList<>();
        // The column string is used both as the projection and as the sort order, so it may be an
        // SQL expression such as "flashcard_id || ':' || correct". Values are read as strings and
        // sorted as text, which is why results compare against fixed lists such as "0" before "1".
        try (Cursor cursor = AppHost.app().getContentResolver().query(uri, new String[]{column}, null, null, column)) {
            while (cursor.moveToNext()) {
                values.add(cursor.getString(0));
            }
        }
        return values;
    }

    /** Answers the card as the question screen does: a fresh state when it shows, then the answer. */
    static void answer(Context context, FlashcardAsset card, int statusId, boolean correct) {
        // Resetting first gives the card a fresh state row, as the question screen does when it
        // shows; only then is the status and correctness written by the update.
        AssetHelper.resetFlashcardState(context, card, false, false);
        AssetHelper.updateFlashcardState(context, card, statusId, correct, null, null, 10);
    }

    static UserAsset activeUser() {
        // The user row is reloaded on every call, so a token cleared after a 401 shows up as null
        // here.
        return AssetHelper.loadUser(AppHost.app(), UserHelper.getActiveUser(AppHost.app()));
    }

    /** The rows the stand-in holds for the user under the state path. */
    private static List<String> serverStates(String path, String field, String email, String token) throws Exception {
        List<String> values = new ArrayList<>();
        JsonParser.parseString(AppHost.api("GET", path, null, email, token)).getAsJsonObject().getAsJsonArray("data")
                .forEach(row -> values.add(row.getAsJsonObject().get(field).getAsString()));
        return values;
    }

    private static JsonObject topic(int id) {
        JsonObject topic = AppHost.server().content("topics").get(0).deepCopy();
        topic.addProperty("id", id);
        topic.addProperty("title", "New topic " + id);
        // updated_at is in seconds, for example 1,700,000,000 for a current time of
        // 1,700,000,000,000 ms.
        topic.addProperty("updated_at", TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()));
        return topic;
    }

    @Test
    public void contentSyncWritesTheBackendContentAndItsLaterChanges() throws Exception {
        AppHost.createUser("sync62@example.com", "secret12");
        AppHost host = new AppHost();
        signIn(host, "sync62@example.com", "secret12");
        Uri topics = DatabaseContract.Topics.CONTENT_URI;
        // The first sync asks for the active topics only: the deleted one never arrives.
        assertEquals(List.of("4001", "4002", "4003", "4004", "4005", "4006", "4007", "4008", "4009", "4010"), column(topics, "id"));

        JsonObject added = topic(4011);
        List<JsonObject> served = AppHost.server().content("topics");
        served.add(added);
        // The served topics list is shared for the whole run, so the finally block removes the
        // added topic even when an assertion fails.
        try {
            SyncUtils.syncContent();
            host.settle();
            assertTrue(column(topics, "title").contains("New topic 4011"));

            // A topic deleted on the backend since the last sync is deleted here.
            added.addProperty("deleted", true);
            // The updated_at is renewed together with the deleted flag, so the topic reads as
            // changed since the previous sync.
            added.addProperty("updated_at", TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()));
            SyncUtils.syncContent();
            host.settle();
            assertFalse(column(topics, "id").contains("4011"));
            // Only 4011 goes away; the ten topics from the first sync stay.
            assertEquals(10, column(topics, "id").size());
        } finally {
            served.remove(added);
        }
    }

    @Test
    public void periodicSyncFollowsTheUsersActivityAndRunsOnceADayUnlessForced() throws Exception {
        AppHost.createUser("sync63@example.com", "secret12");
        AppHost host = new AppHost();
        signIn(host, "sync63@example.com", "secret12");
        Account account = SyncUtils.getContentAccount();
        // After sign-in the account is syncable (1), syncs automatically and has exactly one
        // periodic sync of one day, 86,400 seconds.
        assertEquals(1, ContentResolver.getIsSyncable(account, AUTHORITY));
        assertTrue(ContentResolver.getSyncAutomatically(account, AUTHORITY));
        List<PeriodicSync> periodicSyncs = ContentResolver.getPeriodicSyncs(account, AUTHORITY);
        assertEquals(1, periodicSyncs.size());
        assertEquals(TimeUnit.DAYS.toSeconds(1), periodicSyncs.get(0).period);

        JsonObject added = topic(4011);
        List<JsonObject> served = AppHost.server().content("topics");
        served.add(added);
        try {
            // The system's periodic run within a day of the last sync is skipped; a manual one runs.
            ContentResolver.requestSync(account, AUTHORITY, new Bundle());
            host.settle();
            assertFalse(column(DatabaseContract.Topics.CONTENT_URI, "id").contains("4011"));
            SyncUtils.syncContent();
            host.settle();
            assertTrue(column(DatabaseContract.Topics.CONTENT_URI, "id").contains("4011"));
        } finally {
            served.remove(added);
        }

        // The period grows with the days since the user's states were last downloaded; after a
        // week the periodic sync stops, as it does without a user.
        Context context = AppHost.app();
        UserAsset user = activeUser();
        long now = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
        // Six days since the last download gives a period of 20 days, that is 1,728,000 seconds.
        SyncUtils.setLastUpdatedAtForUserStates(context, user, UserAsset.class, now - TimeUnit.DAYS.toSeconds(6));
        SyncUtils.updateSyncLogic(context, user);
        assertEquals(TimeUnit.DAYS.toSeconds(20), ContentResolver.getPeriodicSyncs(account, AUTHORITY).get(0).period);
        // At seven days the periodic sync is removed and automatic sync is switched off.
        SyncUtils.setLastUpdatedAtForUserStates(context, user, UserAsset.class, now - TimeUnit.DAYS.toSeconds(7));
        SyncUtils.updateSyncLogic(context, user);
        assertTrue(ContentResolver.getPeriodicSyncs(account, AUTHORITY).isEmpty());
        assertFalse(ContentResolver.getSyncAutomatically(account, AUTHORITY));
        // A download stamp of now brings back one periodic sync; a null user then removes it
        // again.
        SyncUtils.setLastUpdatedAtForUserStates(context, user, UserAsset.class, now);
        SyncUtils.updateSyncLogic(context, user);
        assertEquals(1, ContentResolver.getPeriodicSyncs(account, AUTHORITY).size());
        SyncUtils.updateSyncLogic(context, null);
        assertTrue(ContentResolver.getPeriodicSyncs(account, AUTHORITY).isEmpty());
    }

    @Test
    public void uploadSendsNewStatesAndStopsAtTheFirstFailureOrAnExpiredSession() throws Exception {
        String email = "sync64@example.com";
        AppHost.createUser(email, "secret12");
        AppHost host = new AppHost();
        signIn(host, email, "secret12");
        Context context = AppHost.app();
        String token = activeUser().getAuthenticationToken();
        FlashcardStatus status = FlashcardStatus.getInstance(context);
        // Loads the flashcards of category 101, from which the test takes its first two cards.
        List<FlashcardAsset> cards = AssetHelper.loadFlashcards(context, 101, true);

        // Each answer is saved, then the upload service sends what is not synced yet.
        answer(context, cards.get(0), status.green, true);
        // settle() runs the upload that saving the answer queued; afterwards the local row is
        // flagged synced ("1").
        host.settle();
        assertEquals(List.of(String.valueOf(cards.get(0).getId())), serverStates("flashcard_states", "flashcard_id", email, token));
        assertEquals(List.of("1"), column(DatabaseContract.FlashcardStates.CONTENT_URI, "synced"));

        // A failed flashcard upload stops the chain before the bookmarks, which come later.
        AppHost.server().failRequests("flashcard_states", 500);
        try {
            answer(context, cards.get(1), status.red, false);
            // The bookmark is saved after the failing answer, so it belongs to the same upload run
            // that stops at the flashcard states.
            AssetHelper.updateBookmarkState(context, cards.get(1), null, null, null, false);
            host.settle();
        } finally {
            AppHost.server().failRequests("flashcard_states", 0);
        }
        assertEquals(1, serverStates("flashcard_states", "flashcard_id", email, token).size());
        assertEquals(List.of(), serverStates("bookmarks", "bookmarkable_id", email, token));
        // Sorted, the flags are the failed answer's "0" and the first answer's "1".
        assertEquals(List.of("0", "1"), column(DatabaseContract.FlashcardStates.CONTENT_URI, "synced"));
        assertEquals(List.of("0"), column(DatabaseContract.Bookmarks.CONTENT_URI, "synced"));

        // The session ended elsewhere: the upload stops at the 401 and the user signs in again.
        AppHost.api("DELETE", "user/session", null, email, token);
        SyncUserService.enqueueWork(context);
        Activity screen = host.settle();
        // The local token is cleared, the sign-in screen is shown, and the bookmark stays unsynced
        // on the device.
        assertNull(activeUser().getAuthenticationToken());
        assertEquals(UserAccountActivity.class, screen.getClass());
        assertEquals(List.of("0"), column(DatabaseContract.Bookmarks.CONTENT_URI, "synced"));
    }

    @Test
    public void signInDownloadsTheStatesMadeElsewhereAndAppliesAResetMadeThere() throws Exception {
        String email = "sync65@example.com";
        AppHost.createUser(email, "secret12");
        String token = JsonParser.parseString(AppHost.api("POST", "user/session", "{\"user\":{\"email\":\"" + email + "\",\"password\":\"secret12\"}}", null, null))
                .getAsJsonObject().get("authentication_token").getAsString();
        long now = System.currentTimeMillis();
        // Two states with mobile_created_at in milliseconds, 2 s and 1 s before now; the first is
        // correct and the second is not.
        AppHost.api("POST", "flashcard_states", "{\"flashcard_states\":[{\"flashcard_id\":1001,\"category_id\":101,\"correct\":true,\"flashcard_status_id\":2,\"mobile_created_at\":"
                + (now - 2000) + "},{\"flashcard_id\":1002,\"category_id\":101,\"correct\":false,\"flashcard_status_id\":4,\"mobile_created_at\":" + (now - 1000) + "}]}", email, token);
        AppHost.api("POST", "bookmarks", "{\"bookmark\":{\"bookmarkable_id\":1003,\"bookmarkable_type\":\"V3Flashcard\",\"mobile_created_at\":" + now + "}}", email, token);
        AppHost.api("PUT", "user_profile", "{\"user_profile\":{\"exam_date\":\"2027-05-01\"}}", email, token);

        AppHost host = new AppHost();
        signIn(host, email, "secret12");
        // Each value reads "flashcard_id:correct:synced", so downloaded rows arrive already
        // flagged as synced: "1001:1:1" and "1002:0:1".
        assertEquals(List.of("1001:1:1", "1002:0:1"), column(DatabaseContract.FlashcardStates.CONTENT_URI, "flashcard_id || ':' || correct || ':' || synced"));
        assertEquals(List.of("1003"), column(DatabaseContract.Bookmarks.CONTENT_URI, "bookmarkable_id"));
        assertTrue(column(DatabaseContract.UserProfileStateEntries.CONTENT_URI, "key || '=' || value").contains("exam_date=2027-05-01"));

        // The progress was reset on another device: the next start drops the older states here.
        AppHost.api("PUT", "user", "{\"user\":{\"last_reset_at\":" + (TimeUnit.MILLISECONDS.toSeconds(now) + 1) + "}}", email, token);
        // The user is still signed in, so the launcher start alone runs the download that applies
        // the reset.
        host.startLauncher();
        assertEquals(List.of(), column(DatabaseContract.FlashcardStates.CONTENT_URI, "flashcard_id"));
        assertEquals(List.of(), column(DatabaseContract.Bookmarks.CONTENT_URI, "bookmarkable_id"));
    }

    @Test
    public void forcedContentResetKeepsTheUserAndBringsTheProgressBack() throws Exception {
        String email = "sync66@example.com";
        AppHost.createUser(email, "secret12");
        AppHost host = new AppHost();
        signIn(host, email, "secret12");
        Context context = AppHost.app();
        int userId = UserHelper.getActiveUser(context);
        String token = activeUser().getAuthenticationToken();
        // An answer the backend could not take yet stays on the device.
        FlashcardAsset card = AssetHelper.loadFlashcards(context, 101, true).get(0);
        AppHost.server().failRequests("flashcard_states", 500);
        try {
            answer(context, card, FlashcardStatus.getInstance(context).green, true);
            host.settle();
        } finally {
            AppHost.server().failRequests("flashcard_states", 0);
        }
        assertEquals(List.of("0"), column(DatabaseContract.FlashcardStates.CONTENT_URI, "synced"));

        // The backend asks every device to reset its content.
        JsonObject app = AppHost.server().content("app").get(0);
        long resetAt = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
        app.addProperty("last_forced_mobile_data_reset_at", resetAt);
        try {
            SyncUtils.syncContent();
            host.settle();
        } finally {
            app.remove("last_forced_mobile_data_reset_at");
        }
        // The answer went up before the wipe; the user stays signed in; the content came again.
        assertEquals(List.of(String.valueOf(card.getId())), serverStates("flashcard_states", "flashcard_id", email, token));
        // Same user id and token: the reset leaves the session alone, yet it refetches ten topics
        // and clears the local states.
        assertEquals(userId, UserHelper.getActiveUser(context));
        assertEquals(token, activeUser().getAuthenticationToken());
        assertEquals(10, column(DatabaseContract.Topics.CONTENT_URI, "id").size());
        assertEquals(List.of(), column(DatabaseContract.FlashcardStates.CONTENT_URI, "flashcard_id"));
        // The app row stores the reset time it applied, in seconds.
        assertEquals(List.of(String.valueOf(resetAt)), column(DatabaseContract.App.CONTENT_URI, "last_forced_mobile_data_reset_at"));

        // The next start downloads the progress again.
        host.startLauncher();
        assertEquals(List.of(card.getId() + ":1"), column(DatabaseContract.FlashcardStates.CONTENT_URI, "flashcard_id || ':' || correct"));
    }
}
