package com.qualadex.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import org.robolectric.shadows.ShadowDialog;

/**
 * What a user does in the study content tests: signs in, follows links, taps texts; and what the
 * backend stand-in then holds for the user.
 */
final class StudySteps {

    private StudySteps() {
    }

    /**
     * Signs a new user in through the account screens and closes the onboarding questionnaire.
     */
    static Activity signIn(AppHost host, String email) throws Exception {
        AppHost.createUser(email, "secret12");
        Activity screen = host.startLauncher();
        screen.findViewById(R.id.log_in).performClick();
        screen = host.settle();
        ((TextView) screen.findViewById(R.id.email)).setText(email);
        ((TextView) screen.findViewById(R.id.password)).setText("secret12");
        screen.findViewById(R.id.log_in).performClick();
        screen = host.settle();
        // Back closes the questionnaire that a new user sees after sign-in.
        screen.onBackPressed();
        return host.settle();
    }

    /**
     * The store holds a Premium subscription of this device's account (restored at start).
     */
    static void buyPremium() throws Exception {
        BillingClient.setPurchasesForTest(BillingClient.SkuType.SUBS, new Purchase("{\"productId\":\"premium_monthly\",\"orderId\":\"GPA.18-1\","
                + "\"purchaseToken\":\"token-18\",\"purchaseTime\":1700000000000,\"autoRenewing\":true}", "signature"));
    }

    /** Opens an app link, as a tap on it in another app does. */
    static Activity link(AppHost host, String path) {
        // The given path is appended under the deep link prefix as it is.
        return host.start(new Intent(Intent.ACTION_VIEW, Uri.parse("https://links.example/deeplinks/82/" + path)));
    }

    /** Taps the middle of the shown text in the window. */
    static void click(View window, String text) {
        View view = findText(window, text);
        if (view == null) {
            throw new AssertionError("not shown: " + text);
        }
        tap(window, view);
    }

    /** Taps the middle of the view. */
    static void tap(View window, View view) {
        // Scrolled into sight first, as the user would.
        view.requestRectangleOnScreen(new android.graphics.Rect(0, 0, view.getWidth(), view.getHeight()), true);
        // The scroll and layout have to finish before the position is read, or the tap lands where
        // the view used to be.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        int[] at = new int[2];
        // Window coordinates are used because the events go to the window's root view.
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = android.os.SystemClock.uptimeMillis();
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        // The up comes 50 ms after the down, inside the long-press timeout, so it is a tap.
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
    }

    static void click(Activity screen, String text) {
        click(screen.getWindow().getDecorView(), text);
    }

    /** The dialog shown last, or null. */
    static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dismissed dialog can still be the latest one, so it counts only while it is showing.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    static View findText(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        // Only TextViews match, by their trimmed text; hidden subtrees are skipped and the first
        // match in depth-first order wins.
        if (view instanceof TextView && ((TextView) view).getText().toString().trim().equals(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static <T> T find(View view, Class<T> type) {
        // Unlike findText, this ignores visibility; the root itself is checked before its
        // children.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The rows of a state path the stand-in keeps for the signed-in user. */
    static JsonArray serverStates(String email, String path) throws Exception {
        String token = AssetHelper.loadUser(AppHost.app(), UserHelper.getActiveUser(AppHost.app())).getAuthenticationToken();
        return JsonParser.parseString(AppHost.api("GET", path, null, email, token)).getAsJsonObject().getAsJsonArray("data");
    }

    static String latestToast() {
        return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
    }

    static Intent nextStarted(Activity screen) {
        return shadowOf(screen).peekNextStartedActivity();
    }
}
