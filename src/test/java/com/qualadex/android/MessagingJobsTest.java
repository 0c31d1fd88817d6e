/*
 * Runs the app under Robolectric as a returning student and checks its messaging features against
 * the stub server: the inbox with swipe-to-delete and undo, full-screen reading, an important
 * message opening by itself, push-tap deep links, post-graduation transition messages and their
 * reminders, in-app messages, and recovery after a failed device registration. Every test first
 * builds the account on the API with returningUser and then goes through the real login screens
 * with signIn. Messages are seeded with addMessage into the stub messaging stream, keyed by the
 * device ID the app has cached. The view helpers find views by their shown text and read web-view
 * HTML through Robolectric shadows, so assertions check what a user would see.
 */
package com.qualadex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.qualadex.android.activity.HomeWidgetActivity;
import com.qualadex.android.activity.TransitionActivity;
import com.qualadex.android.activity.UpgradeActivity;
import com.qualadex.android.activity.ViewActivity;
import com.qualadex.stub.StubServer;
import com.sailthru.mobile.sdk.MessageActivity;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import app.device.payload.Device;
import app.device.payload.SailthruEngine;

/**
 * Messages and notifications (jobs 55-60): the message inbox, one message, important messages and
 * the marquee, push taps, transition messages with their reminders, and in-app notifications,
 * for a returning student signed in through the app's screens.
 */
public class MessagingJobsTest extends AppTest {

    /**
     * Shared by returningUser, which creates the account and opens an API session with it, and
     * signIn, which types it into the form, so both steps must use this same value.
     */
    private static final String PASSWORD = "secret12";
    /**
     * Bottom-navigation item ID that openInbox and the transition test select to reach the list
     * holding the "Messages" entry.
     */
    private static final int NAV_MORE = 15;

    @Test
    public void inboxListsSupportedMessagesAndSwipingOneAwayDeletesIt() throws Exception {
        AppHost host = new AppHost();
        returningUser("inbox@example.com");
        Activity screen = signIn(host, "inbox@example.com");
        // Seeded after signIn because addMessage keys the stream by the cached device ID that
        // deviceId reads.
        addMessage(message("Exam tips", "text_message"));
        addMessage(message("Take our survey", "survey_message"));

        screen = openInbox(host, screen);
        String texts = AppHost.texts(screen);
        // A row is the title, then html_text with its markup dropped ("Sleep <b>well</b>" becomes
        // "Sleep well"), then the relative time; AppHost.texts joins the shown texts with
        // newlines.
        assertTrue(texts, texts.contains("Exam tips\nSleep well\njust now"));
        // Only the text_message row is listed, so the survey_message is absent even though it sits
        // in the same stream.
        assertFalse(texts, texts.contains("Take our survey"));
        // The indicator is visible because neither message has been opened yet.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.unread_indicator_view).getVisibility());

        // Swiped away: undone while the snackbar shows, deleted once it goes.
        swipeFirst(screen);
        // Draining the main looper lays out the snackbar; find skips views that are not shown, so
        // without this step "Undo" could not be found.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        click(screen, "Undo");
        screen = host.settle();
        assertTrue(AppHost.texts(screen).contains("Exam tips"));
        swipeFirst(screen);
        // Two messages were seeded and only the listed one was swiped, so once the five seconds
        // pass the server keeps one, the survey.
        screen = host.advance(Duration.ofSeconds(5));
        assertEquals(1, AppHost.server().getMessaging().getMessages(deviceId()).size());
        // The blank state appears because the survey message left on the server is never listed.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.blank_state_holder).getVisibility());
    }

    @Test
    public void openingAMessageShowsItFullScreenAndMarksItRead() throws Exception {
        AppHost host = new AppHost();
        returningUser("open@example.com");
        Activity screen = signIn(host, "open@example.com");
        addMessage(message("Exam tips", "text_message"));

        // click finds the title text and climbs to the clickable row around it.
        click(openInbox(host, screen), "Exam tips");
        screen = host.settle();

        assertEquals(ViewActivity.class, screen.getClass());
        // The full view loads the "text" field as HTML, not the shorter html_text used in the list
        // row.
        assertTrue(webText(screen), webText(screen).contains("Sleep well the night before"));
        // The read flag is checked on the stub server, so the app must have reported the open
        // there.
        assertTrue(AppHost.server().getMessaging().getMessages(deviceId()).get(0).get("is_read").getAsBoolean());
    }

    @Test
    public void importantMessageOpensByItselfAndTheMarqueeShowsTheMessages() throws Exception {
        AppHost host = new AppHost();
        returningUser("important@example.com");
        host.startLauncher();
        JsonObject important = message("New exam format", "text_message");
        JsonObject attributes = new JsonObject();
        // The flag is sent as the string "true", not a JSON boolean.
        attributes.addProperty("important", "true");
        important.add("attributes", attributes);
        addMessage(important);

        Activity screen = signIn(host, "important@example.com");
        // The free user's second launch: the upgrade popup and the message both open, the later one
        // over the other (the message waits for the messaging API); the user closes both.
        Set<Class<?>> shown = new HashSet<>();
        // The loop accepts the two screens in either order and stops at the first screen that is
        // neither; the set then proves both appeared.
        while (screen instanceof UpgradeActivity || screen instanceof ViewActivity) {
            shown.add(screen.getClass());
            if (screen instanceof ViewActivity) {
                assertTrue(webText(screen).contains("Sleep well the night before"));
            }
            // Back closes the top screen, and settle returns the one now in front.
            screen.onBackPressed();
            screen = host.settle();
        }
        assertEquals(Set.of(UpgradeActivity.class, ViewActivity.class), shown);
        assertEquals(HomeWidgetActivity.class, screen.getClass());
        ViewPager2 marquee = screen.findViewById(R.id.view_pager);
        assertTrue(marquee.isShown());
        // One page, because the important message is the only one seeded.
        assertEquals(1, marquee.getAdapter().getItemCount());
        // A message without an image shows the default graphic.
        ImageView graphic = marquee.findViewById(R.id.message_graphic);
        // The Robolectric drawable shadow reports the resource the image was built from.
        assertEquals(R.drawable.graphic_message_1, shadowOf(graphic.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void pushNotificationTapOpensTheAppWhereItPoints() throws Exception {
        AppHost host = new AppHost();
        returningUser("push@example.com");
        signIn(host, "push@example.com");
        addMessage(message("Exam tips", "text_message"));

        Bundle push = new Bundle();
        push.putString("deep_link", "https://links.example/deeplinks/82/messages");
        push.putString("notification_id", "n1");
        // The pending intent is built by the SDK's own notification intent factory from the push
        // extras, the same path a real tap goes through.
        PendingIntent tap = SailthruEngine.getInstance().getNotificationIntentFactory().createPendingIntent(AppHost.app(), push);
        Intent[] intents = shadowOf(tap).getSavedIntents();
        // For a multi-intent PendingIntent the last intent is the one shown on top, so it is the
        // screen to start.
        Activity screen = host.start(intents[intents.length - 1]);

        assertEquals(ViewActivity.class, screen.getClass());
        assertTrue(AppHost.texts(screen).contains("Exam tips"));
        // The SDK's session tracker recorded the tap.
        assertEquals("n1", SailthruEngine.getInstance().eventListener.notificationId);
        assertEquals("notification_tapped", SailthruEngine.getInstance().eventListener.getActionKey());
    }

    @Test
    public void transitionMessagesShowAfterGraduationAndTheirRemindersComeFromScheduledJobs() throws Exception {
        AppHost host = new AppHost();
        JsonObject user = returningUser("graduate@example.com");
        // Now minus 86,400,000 ms, one day, formatted as yyyy-MM-dd; Locale.US keeps ASCII digits
        // in the date the API receives.
        String yesterday = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(System.currentTimeMillis() - 86_400_000L));
        // The graduation date is set on the API with the session token before the app signs in, so
        // the first sync already sees a graduated user.
        AppHost.api("PUT", "user_profile", "{\"user_profile\":{\"grad_date\":\"" + yesterday + "\"}}", "graduate@example.com",
                user.get("authentication_token").getAsString());

        // Message 1 is due since graduation.
        Activity screen = signIn(host, "graduate@example.com");
        assertEquals(TransitionActivity.class, screen.getClass());
        assertTrue(webText(screen), webText(screen).contains("Congratulations, Pat!"));
        // Dismisses the transition screen without acting on it.
        click(screen, "Not now");
        screen = host.settle();

        // Two weeks on, the banner of message 3 is on the dashboard.
        host.runScheduledJob(5);
        BottomNavigationView navigation = screen.findViewById(R.id.bottom_navigation);
        // Moving to NAV_MORE first makes the next call a change of item; setting the item that is
        // already selected is reported as a reselection instead.
        navigation.setSelectedItemId(NAV_MORE);
        navigation.setSelectedItemId(11);
        screen = host.settle();
        // The banner shows as three lines: title, text and button label.
        assertTrue(AppHost.texts(screen), AppHost.texts(screen).contains("Did you pass?\nTell us how your exam went.\nUpdate my status"));

        // The reminder of message 2, once; a tap opens the app.
        host.runScheduledJob(54002);
        NotificationManager notifications = AppHost.app().getSystemService(NotificationManager.class);
        // The reminder is looked up under the same number the scheduled job was run with.
        Notification reminder = shadowOf(notifications).getNotification(54002);
        assertEquals("Keep going", reminder.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // Sending the content intent stands in for the user tapping the notification.
        reminder.contentIntent.send();
        screen = host.settle();
        assertEquals(HomeWidgetActivity.class, screen.getClass());
        // After the tap the reminder is no longer posted.
        assertNull(shadowOf(notifications).getNotification(54002));
    }

    @Test
    public void inAppMessageShowsOverTheCurrentScreen() throws Exception {
        AppHost host = new AppHost();
        returningUser("inapp@example.com");
        signIn(host, "inapp@example.com");
        JsonObject inApp = message("Dosage drills", "text_message");
        inApp.addProperty("text", "New questions on dosage calculation");
        // in_app marks it for display over the current screen; the custom text replaces the
        // default body from message.
        inApp.addProperty("in_app", true);
        addMessage(inApp);

        // The in-app message comes up after the app returns to the foreground; awaitText gives
        // back the screen once the title is shown.
        host.leaveAndReturn();
        Activity screen = host.awaitText("Dosage drills");

        assertEquals(HomeWidgetActivity.class, screen.getClass());
        // endsWith holds because the in-app card is laid out last, over the home screen.
        assertTrue(AppHost.texts(screen).endsWith("Dosage drills\nNew questions on dosage calculation\n"));
        click(screen, "Dosage drills");
        screen = host.settle();
        // Tapping the card opens the messaging SDK's MessageActivity and reports the read to the
        // server.
        assertEquals(MessageActivity.class, screen.getClass());
        assertTrue(AppHost.server().getMessaging().getMessages(deviceId()).get(0).get("is_read").getAsBoolean());
    }

    @Test
    public void inboxShowsMessagesOnceTheMessagingApiIsBackAfterARegistrationFailed() throws Exception {
        AppHost host = new AppHost();
        returningUser("outage@example.com");
        Activity home = signIn(host, "outage@example.com");
        // The device must register again (its ID is gone) while the messaging API is down.
        AtomicBoolean down = new AtomicBoolean(true);
        // While the flag is set, device registration gets a 503 with an empty body; afterwards the
        // call goes to the stub messaging API as normal.
        AppHost.server().handle("/v7/devices.json", exchange -> {
            if (down.get()) {
                StubServer.send(exchange, 503, new JsonObject());
            } else {
                AppHost.server().getMessaging().handle(exchange);
            }
        });
        // The stored device ID lives under this key plus the SDK key; commit writes it out
        // synchronously, so the key is gone before the inbox opens.
        AppHost.app().getSharedPreferences("CorePushPrefs", Context.MODE_PRIVATE).edit()
                .remove("CARNIVAL_KEY_DEVICE_ID" + SailthruEngine.getInstance().sdkKey).commit();
        // The in-memory copy is cleared too, otherwise Device.fromCache would still return the old
        // ID.
        Device.cachedDevice = null;
        // This visit happens during the outage; the test only needs it to return home without
        // failing.
        openInbox(host, home).onBackPressed();
        home = host.settle();

        // The API is back: the next visit registers the device and shows its messages.
        down.set(false);
        openInbox(host, home).onBackPressed();
        home = host.settle();
        // A non-null ID shows that registration succeeded once the API was back.
        assertNotNull(deviceId());
        // Added only now, because the stream is keyed by the newly registered ID.
        addMessage(message("Exam tips", "text_message"));
        assertTrue(AppHost.texts(openInbox(host, home)).contains("Exam tips"));
    }

    /** A student who used the app on another device: signed up, onboarding answered. */
    static JsonObject returningUser(String email) throws Exception {
        // The account is created, then a session is opened to get its numeric id and
        // authentication token.
        AppHost.createUser(email, PASSWORD);
        JsonObject user = JsonParser.parseString(AppHost.api("POST", "user/session",
                "{\"user\":{\"email\":\"" + email + "\",\"password\":\"" + PASSWORD + "\"}}", null, null)).getAsJsonObject();
        int id = user.get("id").getAsInt();
        // Each string is one question-to-answer member spliced into the response object, posted as
        // its own questionnaire response with the user's id in both id fields.
        for (String answer : new String[]{"\"9001\":\"Nursing student\"", "\"9002\":\"1\"", "\"9003\":\"1\""}) {
            AppHost.api("POST", "questionnaires", "{\"id\":1,\"user_id\":" + id + ",\"hlt_user_id\":" + id + ",\"response\":{" + answer + "}}", null, null);
        }
        return user;
    }

    static Activity signIn(AppHost host, String email) {
        // The launcher's log_in opens the login form, and the form's button shares the same ID, so
        // the same lookup is tapped twice.
        Activity screen = host.startLauncher();
        screen.findViewById(R.id.log_in).performClick();
        screen = host.settle();
        ((TextView) screen.findViewById(R.id.email)).setText(email);
        ((TextView) screen.findViewById(R.id.password)).setText(PASSWORD);
        screen.findViewById(R.id.log_in).performClick();
        return host.settle();
    }

    static JsonObject message(String title, String type) {
        JsonObject message = new JsonObject();
        message.addProperty("title", title);
        message.addProperty("type", type);
        // "text" is the HTML for the full view; "html_text" is the short body used in list rows.
        message.addProperty("text", "<p>Sleep well the night before</p>");
        message.addProperty("html_text", "Sleep <b>well</b>");
        return message;
    }

    /** Puts the message into this device's stream on the messaging API. */
    static void addMessage(JsonObject message) {
        AppHost.server().getMessaging().addMessage(deviceId(), message);
    }

    static String deviceId() {
        return Device.fromCache().getDeviceId();
    }

    private static Activity openInbox(AppHost host, Activity home) {
        ((BottomNavigationView) home.findViewById(R.id.bottom_navigation)).setSelectedItemId(NAV_MORE);
        click(host.settle(), "Messages");
        return host.settle();
    }

    /** Swipes the first message of the list, as the list's touch helper reports it. */
    private static void swipeFirst(Activity screen) throws Exception {
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        // ItemTouchHelper keeps its callback in a private field with no getter, so reflection
        // reaches it to fire onSwiped directly.
        java.lang.reflect.Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
        callback.setAccessible(true);
        ((ItemTouchHelper.Callback) callback.get(list.getItemDecorationAt(0)))
                .onSwiped(list.findViewHolderForAdapterPosition(0), ItemTouchHelper.START);
    }

    /** Taps the shown view with the text (or the clickable view around it). */
    static void click(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        // Text views are often not clickable themselves, so the search climbs to the nearest
        // clickable ancestor.
        while (view != null && !view.isClickable()) {
            view = (View) view.getParent();
        }
        assertNotNull("nothing to tap: " + text, view);
        view.performClick();
    }

    private static View find(View view, String text) {
        // Hidden subtrees are skipped, so copies of the text on screens or pages not shown can't
        // be tapped.
        if (!view.isShown()) {
            return null;
        }
        // contentEquals compares the whole CharSequence, so a partial match doesn't count.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            // Depth-first in child order; the first match wins when the text appears more than
            // once.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The HTML the web views of the screen were given. */
    static String webText(Activity activity) {
        StringBuilder out = new StringBuilder();
        collectWeb(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collectWeb(View view, StringBuilder out) {
        // The shadow records only loadDataWithBaseURL calls, so web views given content another
        // way add nothing; HTML from several views is joined without a separator.
        if (view instanceof WebView && shadowOf((WebView) view).getLastLoadDataWithBaseURL() != null) {
            out.append(shadowOf((WebView) view).getLastLoadDataWithBaseURL().data);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectWeb(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
