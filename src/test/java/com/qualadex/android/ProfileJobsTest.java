/*
 * Drives the signed-in account screens and checks each change both on screen and where it is
 * stored: the stub API or the local flashcard-state provider. Sign-in, typing, tapping and API
 * sign-in come from AccountJobsTest's static helpers, which share its active user. apiList and
 * apiUser read the "data" array of authenticated API GETs, and localFlashcardStates counts rows in
 * the local flashcard-state table. Tests that compare server data capture the token they need
 * before a step, such as sign-out, ends the session.
 */
package com.qualadex.android;

import static com.qualadex.android.AccountJobsTest.activeUser;
import static com.qualadex.android.AccountJobsTest.signIn;
import static com.qualadex.android.AccountJobsTest.signInOnApi;
import static com.qualadex.android.AccountJobsTest.tap;
import static com.qualadex.android.AccountJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.qualadex.android.activity.UserAccountActivity;
import com.qualadex.android.dialog.DatePickerDialog;
import com.qualadex.android.provider.DatabaseContract;

import org.apache.commons.lang3.time.DateFormatUtils;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.util.Calendar;
import java.util.List;

/**
 * The signed-in user's account jobs: profile and settings (8), phone number (9), password change
 * (6), sync now, reset progress and sign out (10), important dates (11), contact support (12) and
 * about (13). A tall screen lays out the whole "More" list.
 */
@Config(qualifiers = "w360dp-h1400dp")
public class ProfileJobsTest extends AppTest {

    @Test
    public void profileShowsAccountAndChangesPhoneNumberAndPassword() throws Exception {
        AppHost host = new AppHost();
        Activity screen = signIn(host, "profile@example.com");
        shadowOf(screen).clickMenuItem(R.id.user_account);
        screen = host.settle();
        assertEquals(UserAccountActivity.class, screen.getClass());
        String texts = AppHost.texts(screen);
        // Each value is asserted on its own, with the full screen text as the failure message.
        for (String shown : new String[]{"Pat", "profile@example.com", "Nursing Student", "Sync Progress", "Reset Progress", "Version 7.06.5409"}) {
            assertTrue(texts, texts.contains(shown));
        }

        tap(screen, "Phone:");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // A number that can't be dialled can't be submitted.
        ((TextView) dialog.findViewById(R.id.phone)).setText("12");
        assertFalse(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        ((TextView) dialog.findViewById(R.id.phone)).setText("2025550123");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        screen = host.settle();
        // "2025550123" is shown as "+1 202-555-0123" and stored on the API as "+12025550123", the
        // country code added to the ten digits.
        assertTrue(AppHost.texts(screen).contains("Phone: +1 202-555-0123"));
        assertEquals("+12025550123", apiUser("profile@example.com").get("phone").getAsString());

        tap(screen, "Password");
        screen = host.settle();
        type(screen, R.id.password, "newsecret1");
        screen.findViewById(R.id.action_button).performClick();
        screen = host.settle();
        // "Sync Progress" shows that saving returned to the account screen.
        assertTrue(AppHost.texts(screen).contains("Sync Progress"));
        signInOnApi("profile@example.com", "newsecret1");
        try {
            // signInOnApi throws IllegalStateException on a refused login, and its message carries
            // the status, here 401.
            signInOnApi("profile@example.com", "secret12");
            throw new AssertionError("the old password still works");
        } catch (IllegalStateException refused) {
            assertTrue(refused.getMessage(), refused.getMessage().contains("401"));
        }
    }

    @Test
    public void userSyncsResetsProgressAndSignsOut() throws Exception {
        AppHost host = new AppHost();
        Activity screen = signIn(host, "settings@example.com");
        // An answer given on another device.
        AppHost.api("POST", "flashcard_states", "{\"flashcard_states\":[{\"flashcard_id\":1001,\"category_id\":101,\"flashcard_status_id\":2,"
                + "\"correct\":true,\"mobile_created_at\":" + (System.currentTimeMillis() - 60_000) + "}]}", "settings@example.com", activeUser().getAuthenticationToken());
        shadowOf(screen).clickMenuItem(R.id.user_account);
        screen = host.settle();
        tap(screen, "Sync Progress");
        screen = host.settle();
        // One row locally, the state posted above.
        assertEquals(1, localFlashcardStates());

        tap(screen, "Reset Progress");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        screen = host.settle();
        assertEquals(0, localFlashcardStates());
        // Read before sign-out, which clears the active user, so the same token can be tried on
        // the API afterwards.
        String token = activeUser().getAuthenticationToken();
        assertEquals(0, apiList("flashcard_states", "settings@example.com", token).size());
        // A positive last_reset_at shows the reset was recorded on the server, not only applied
        // locally.
        assertTrue(apiUser("settings@example.com").get("last_reset_at").getAsLong() > 0);

        tap(screen, "Sign Out");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        screen = host.settle();
        // Sign-out keeps the account screen but shows its signed-out entry.
        assertEquals(UserAccountActivity.class, screen.getClass());
        assertTrue(AppHost.texts(screen).contains("I have an account"));
        assertNull(activeUser());
        // The session is over on the api too.
        try {
            apiList("flashcard_states", "settings@example.com", token);
            throw new AssertionError("the session still works");
        } catch (IllegalStateException refused) {
            assertTrue(refused.getMessage(), refused.getMessage().contains("401"));
        }
    }

    @Test
    public void userSetsExamDate() throws Exception {
        AppHost host = new AppHost();
        Activity screen = signIn(host, "dates@example.com");
        ((BottomNavigationView) screen.findViewById(R.id.bottom_navigation)).setSelectedItemId(15);
        screen = host.settle();
        // The date screen opens inside the "More" tab.
        tap(screen, "Exam Date");
        screen = host.settle();
        screen.findViewById(R.id.date_input).performClick();
        Calendar examDate = Calendar.getInstance();
        // Six months ahead; the day is set to 1 on the picker, and Calendar's zero-based month is
        // what updateDate expects.
        examDate.add(Calendar.MONTH, 6);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(examDate.get(Calendar.YEAR), examDate.get(Calendar.MONTH), 1);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        screen = host.settle();
        // The field shows only month and year, so the chosen day doesn't appear in it.
        String month = DateFormatUtils.format(examDate, "MMMM yyyy");
        assertEquals(month, ((TextView) screen.findViewById(R.id.date_input)).getText().toString());
        screen.findViewById(R.id.action_button).performClick();
        screen = host.settle();
        // "Contact Us" is in the "More" list, so saving returned there.
        assertTrue(AppHost.texts(screen).contains("Contact Us"));
        long saved = activeUser().getEstimatedTestDate();
        assertEquals(month, DateFormatUtils.format(saved, "MMMM yyyy"));

        // The next upload gives it to the api.
        shadowOf(screen).clickMenuItem(R.id.user_account);
        screen = host.settle();
        tap(screen, "Sync Progress");
        screen = host.settle();
        // The API holds the date in seconds and the app in milliseconds, hence saved / 1000.
        assertEquals(saved / 1000, apiUser("dates@example.com").get("estimated_test_date").getAsLong());

        // The profile's journey keeps the dates of the user's profile, saved and uploaded at once.
        tap(screen, "Exam date");
        picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(examDate.get(Calendar.YEAR), examDate.get(Calendar.MONTH), 15);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        screen = host.settle();
        assertTrue(AppHost.texts(screen).contains(DateFormatUtils.format(examDate, "MMMM 15, yyyy")));
        JsonObject profile = JsonParser.parseString(AppHost.api("GET", "user_profile", null, "dates@example.com", activeUser().getAuthenticationToken()))
                .getAsJsonObject().getAsJsonArray("data").get(0).getAsJsonObject().getAsJsonObject("user_profile");
        // The profile stores the date as a yyyy-MM-dd string with the chosen day 15.
        assertEquals(DateFormatUtils.format(examDate, "yyyy-MM-15"), profile.get("exam_date").getAsString());
    }

    @Test
    public void userContactsSupportAndOpensAbout() throws Exception {
        AppHost host = new AppHost();
        Activity screen = signIn(host, "support@example.com");
        ((BottomNavigationView) screen.findViewById(R.id.bottom_navigation)).setSelectedItemId(15);
        screen = host.settle();
        tap(screen, "Contact Us");
        screen = host.settle();
        // The first external intent is a chooser, and the mail draft it offers is the
        // Intent.EXTRA_INTENT extra.
        Intent draft = host.externalIntents().get(0).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.parse("mailto:support@qualadex.example"), draft.getData());
        assertEquals("Qualadex Nursing feedback", draft.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = draft.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
        assertTrue(body, body.contains("App: Qualadex Nursing 7.06.5409") && body.contains("Account: support@example.com"));
        // The mail app reads the screenshot of the screen through the app's cache provider.
        // (Left open: closing a descriptor needs a JVM flag the build doesn't set.)
        InputStream screenshot = AppHost.app().getContentResolver().openInputStream(draft.getParcelableExtra(Intent.EXTRA_STREAM));
        // The attached screenshot is as wide as the screen's decor view, so the whole screen was
        // captured.
        assertEquals(screen.getWindow().getDecorView().getWidth(), BitmapFactory.decodeStream(screenshot).getWidth());

        // Cleared so that only the About screen's links are collected below.
        host.externalIntents().clear();
        tap(screen, "About");
        screen = host.settle();
        tap(screen, "Rate App");
        tap(screen, "Twitter");
        tap(screen, "Facebook");
        host.settle();
        StringBuilder opened = new StringBuilder();
        // Every opened link must be a VIEW intent; their URIs are joined with spaces, so one check
        // covers all three.
        for (Intent intent : host.externalIntents()) {
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            opened.append(intent.getData()).append(' ');
        }
        String links = opened.toString();
        assertTrue(links, links.contains("market://details?id=com.qualadex.android") && links.contains("https://links.example/twitter")
                && links.contains("https://links.example/facebook"));
    }

    private static int localFlashcardStates() {
        // try-with-resources closes the cursor; a null cursor fails the assertion instead of
        // throwing.
        try (Cursor cursor = AppHost.app().getContentResolver().query(DatabaseContract.FlashcardStates.CONTENT_URI, null, null, null, null)) {
            assertNotNull(cursor);
            return cursor.getCount();
        }
    }

    private static JsonObject apiUser(String email) throws Exception {
        // The user endpoint returns a list; its first entry is the account, read with the active
        // user's token.
        return apiList("user", email, activeUser().getAuthenticationToken()).get(0).getAsJsonObject();
    }

    private static List<com.google.gson.JsonElement> apiList(String path, String email, String token) throws Exception {
        // The data array of the GET reply, turned into a List for size checks and get.
        return JsonParser.parseString(AppHost.api("GET", path, null, email, token)).getAsJsonObject().getAsJsonArray("data").asList();
    }
}
