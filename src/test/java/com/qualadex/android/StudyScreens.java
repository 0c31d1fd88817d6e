package com.qualadex.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.qualadex.android.activity.BasePagerActivity;
import com.qualadex.android.activity.QuestionnaireOnboardingActivity;
import com.qualadex.android.model.UserAsset;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/**
 * What the study job tests do on screen: sign in, open a deep link, find and tap views by their
 * text, page through the card pager, and read what the stand-in now holds for the user.
 */
final class StudyScreens {

    private StudyScreens() {
    }

    /** Signs a new user in through the welcome screen and leaves the questionnaire shown over home. */
    static Activity signIn(AppHost host, String email) throws Exception {
        // Every user in these tests shares this password, which logIn types in.
        AppHost.createUser(email, "secret12");
        return logIn(host, email);
    }

    /** Signs a user of the stand-in in through the welcome screen, past the questionnaire. */
    static Activity logIn(AppHost host, String email) {
        Activity screen = host.startLauncher();
        screen.findViewById(R.id.log_in).performClick();
        screen = host.settle();
        ((TextView) screen.findViewById(R.id.email)).setText(email);
        ((TextView) screen.findViewById(R.id.password)).setText("secret12");
        screen.findViewById(R.id.log_in).performClick();
        // The questionnaire is closed only when it shows, so users who already answered it also
        // work.
        return skipQuestionnaire(host, host.settle());
    }

    private static Activity skipQuestionnaire(AppHost host, Activity screen) {
        if (screen instanceof QuestionnaireOnboardingActivity) {
            screen.onBackPressed();
            screen = host.settle();
        }
        return screen;
    }

    /** Taps the view showing the text (or its nearest clickable parent) and settles. */
    static Activity tap(AppHost host, View root, String text) {
        View view = find(root, text);
        if (view == null) {
            // The message lists the shown texts, so a failure shows what was on screen instead.
            throw new AssertionError("no \"" + text + "\" in\n" + AppHost.texts(root));
        }
        // Labels often sit inside a clickable row, so the tap goes to the nearest clickable
        // ancestor; if there is none, the topmost view gets the click.
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        return host.settle();
    }

    static Activity tap(AppHost host, Activity screen, String text) {
        return tap(host, screen.getWindow().getDecorView(), text);
    }

    /** The shown view whose text or content description is the given one. */
    static View find(View view, String text) {
        // A hidden view and its whole subtree are skipped, so text on a hidden page is never
        // matched.
        if (!view.isShown()) {
            return null;
        }
        // A null description becomes "null" and matches nothing else; only the TextView text is
        // trimmed. The first match in depth-first child order wins.
        if (text.equals(String.valueOf(view.getContentDescription()))
                || view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()).trim())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The fragment of the pager's current page. */
    static Fragment page(Activity screen) {
        int index = ((BasePagerActivity) screen).getCurrentIndex();
        // This is the tag FragmentPagerAdapter gives a page when its item id is the position; the
        // result is null if that page's fragment is not added.
        return ((FragmentActivity) screen).getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + index);
    }

    /** Long-presses a row of the list and drags it up onto another row, as a finger does. */
    static void drag(AppHost host, ViewGroup list, View from, View to) {
        long down = SystemClock.uptimeMillis();
        float x = from.getWidth() / 2f;
        float y = from.getTop() + from.getHeight() / 2f;
        // Past the top of the other row, so the dragged one takes its place (upwards).
        float target = to.getTop();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Idling past the long-press timeout, plus 50 ms, lets the long press fire and start the
        // drag before any move arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 50));
        for (int step = 1; step <= 10; step++) {
            // Ten equal steps from the row's centre to the other row's top; for example, y 150 and
            // target 50 give 140, 130 and so on down to 50.
            float at = y + (target - y) * step / 10;
            list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, at, 0));
            // The 20 ms between moves lets the list handle each move before the next one.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, target, 0));
        host.settle();
    }

    /** Taps a point of a view (down and up). */
    static void touch(View view, float x, float y) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up comes 50 ms after the down, well inside the long-press timeout, so it counts as a
        // tap.
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Sends states to the stand-in as an earlier install of the user would have. */
    static void upload(String email, String path, String body) throws Exception {
        String user = AppHost.api("POST", "user/session", "{\"user\":{\"email\":\"" + email + "\",\"password\":\"secret12\"}}", null, null);
        // Signing in on the API gives the token that the earlier install would have held.
        String token = new JsonParser().parse(user).getAsJsonObject().get("authentication_token").getAsString();
        AppHost.api("POST", path, body, email, token);
    }

    /** The signed-in user's rows the stand-in holds under a state path, by the given id field. */
    static Map<Integer, JsonObject> serverStates(String path, String idField) throws Exception {
        // The email and token are those of the user signed in on the device.
        UserAsset user = AssetHelper.loadUser(AppHost.app(), UserHelper.getActiveUser(AppHost.app()));
        JsonElement answer = new JsonParser().parse(AppHost.api("GET", path, null, user.getEmail(), user.getAuthenticationToken()));
        JsonArray rows = answer.getAsJsonObject().getAsJsonArray("data");
        Map<Integer, JsonObject> byId = new HashMap<>();
        for (JsonElement row : rows) {
            // A later row with the same id replaces an earlier one.
            byId.put(row.getAsJsonObject().get(idField).getAsInt(), row.getAsJsonObject());
        }
        return byId;
    }
}
