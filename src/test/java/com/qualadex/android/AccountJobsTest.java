/*
 * Drives the app's account screens through AppHost and checks each account job both on screen and
 * directly against the account API: signing up, signing in, resetting a forgotten password by
 * mail, signing in with a mailed admin code, and signing in again after a session ends elsewhere.
 * Each test makes its users on the API, starts the launcher or a link intent, presses views by ID
 * or by text, and calls host.settle() after each step to get the screen then on top. Mailed codes
 * are read by capturing System.out around the request that prints them. The static helpers are
 * package-visible, so other tests can sign in, type, tap and wait the same way.
 */
package com.qualadex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.qualadex.android.activity.HomeWidgetActivity;
import com.qualadex.android.activity.QuestionnaireOnboardingActivity;
import com.qualadex.android.activity.UserAccountActivity;
import com.qualadex.android.fragment.SignInFragment;
import com.qualadex.android.model.UserAsset;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The account jobs from the welcome screen: sign up (jobs 3, 5), sign in (4), the password reset
 * e-mail (6), the admin login link (4) and an expired session sending the user back to sign in (7).
 */
public class AccountJobsTest extends AppTest {

    @Test
    public void newUserSignsUpFromWelcomeScreen() throws Exception {
        // The e-mail is taken before the app starts so the sign-up form can reach the
        // duplicate-e-mail error.
        AppHost.createUser("taken@example.com", "secret12");
        AppHost host = new AppHost();
        Activity screen = host.startLauncher();
        assertTrue(AppHost.texts(screen).contains("Sign Up"));
        screen.findViewById(R.id.sign_up).performClick();
        screen = host.settle();
        type(screen, R.id.first_name, "Ada");
        type(screen, R.id.email, "taken@example.com");
        // "short" has 5 characters, under the 8-character minimum.
        type(screen, R.id.password, "short");
        // A password under 8 characters is refused before anything is sent.
        screen.findViewById(R.id.create_account).performClick();
        screen = host.settle();
        assertTrue(AppHost.texts(screen), AppHost.texts(screen).contains("Must be at least 8 characters"));
        // The api refuses an e-mail that already has an account, and the screen says why.
        type(screen, R.id.password, "adasecret");
        screen.findViewById(R.id.create_account).performClick();
        // The duplicate error comes back from the API asynchronously, so the test polls for the
        // text; the check after it shows the form stayed open.
        awaitText(screen, "Email has already been taken");
        assertEquals(UserAccountActivity.class, host.settle().getClass());

        type(screen, R.id.email, "ada@example.com");
        screen.findViewById(R.id.create_account).performClick();
        screen = host.settle();
        // A finished sign-up opens the onboarding questionnaire over the home screen, and back
        // closes it.
        assertEquals(QuestionnaireOnboardingActivity.class, screen.getClass());
        screen.onBackPressed();
        assertEquals(HomeWidgetActivity.class, host.settle().getClass());
        // The new account is the active user, and its password works on the api.
        UserAsset user = activeUser();
        assertEquals("ada@example.com", user.getEmail());
        // Signing in on the API with the chosen password proves the account was made with it; the
        // session's id must match the stored user's.
        JsonObject session = signInOnApi("ada@example.com", "adasecret");
        assertEquals("Ada", session.get("first_name").getAsString());
        assertEquals(user.getId(), session.get("id").getAsInt());
    }

    @Test
    public void userSignsInWithEmailAndPassword() throws Exception {
        AppHost.createUser("signin@example.com", "secret12");
        AppHost host = new AppHost();
        Activity screen = host.startLauncher();
        screen.findViewById(R.id.log_in).performClick();
        screen = host.settle();
        // An empty password keeps the log in button off.
        type(screen, R.id.email, "signin@example.com");
        // Only the e-mail is filled, so the button must be disabled.
        assertFalse(screen.findViewById(R.id.log_in).isEnabled());
        // A wrong password: the api's answer shows and the user stays signed out.
        type(screen, R.id.password, "wrongpass");
        screen.findViewById(R.id.log_in).performClick();
        awaitText(screen, "Invalid email or password");
        assertEquals(UserAccountActivity.class, host.settle().getClass());
        assertNull(activeUser());

        type(screen, R.id.password, "secret12");
        screen.findViewById(R.id.log_in).performClick();
        screen = host.settle();
        screen.onBackPressed();
        assertEquals(HomeWidgetActivity.class, host.settle().getClass());
        // The session the api gave is kept, and the user's states and content came down.
        assertEquals(signInOnApi("signin@example.com", "secret12").get("authentication_token").getAsString(), activeUser().getAuthenticationToken());
        assertTrue(AppHost.texts(host.top()).contains("Possibility of Passing"));
    }

    @Test
    public void forgottenPasswordIsResetByEmail() throws Exception {
        AppHost.createUser("forgot@example.com", "secret12");
        AppHost host = new AppHost();
        Activity screen = host.startLauncher();
        screen.findViewById(R.id.log_in).performClick();
        screen = host.settle();
        screen.findViewById(R.id.forgot_password).performClick();
        screen = host.settle();
        type(screen, R.id.email, "forgot@example.com");
        // The stand-in's mail goes to the console.
        PrintStream console = System.out;
        ByteArrayOutputStream mail = new ByteArrayOutputStream();
        System.setOut(new PrintStream(mail, true));
        try {
            screen.findViewById(R.id.action_button).performClick();
            awaitText(screen, "Check your email for instructions to reset your password.");
        } finally {
            System.setOut(console);
        }
        // After the mail is sent, the screen goes back to the sign-in form.
        assertTrue(currentFragment(host.settle()) instanceof SignInFragment);
        // The mailed token sets a new password.
        Matcher token = Pattern.compile("Password reset token for forgot@example.com: (\\w+)").matcher(mail.toString());
        assertTrue(mail.toString(), token.find());
        // The token and a new password go straight to the API, without the app's screens.
        AppHost.api("PUT", "user/password", "{\"user\":{\"reset_password_token\":\"" + token.group(1)
                + "\",\"password\":\"newsecret1\",\"password_confirmation\":\"newsecret1\"}}", null, null);
        // The new password is then used to sign in on the API.
        signInOnApi("forgot@example.com", "newsecret1");
    }

    @Test
    public void adminLoginLinkSignsInOnceWithTheMailedCode() throws Exception {
        AppHost.createUser("admin-link@example.com", "secret12");
        // The stand-in's mail goes to the console.
        PrintStream console = System.out;
        ByteArrayOutputStream mail = new ByteArrayOutputStream();
        System.setOut(new PrintStream(mail, true));
        try {
            // The code is requested from the API directly, with no user session.
            AppHost.api("POST", "user/otp", "{\"user\":{\"email\":\"admin-link@example.com\"}}", null, null);
        } finally {
            System.setOut(console);
        }
        Matcher code = Pattern.compile("Admin login code for admin-link@example.com: (\\w+)").matcher(mail.toString());
        assertTrue(mail.toString(), code.find());
        // The link carries the e-mail and the code as query parameters.
        String link = "https://links.example/deeplinks/82/login?email=admin-link@example.com&otp=" + code.group(1);

        AppHost host = new AppHost();
        // An ACTION_VIEW intent for the link lets the app's link handling sign in; back then
        // closes the screen above home.
        Activity screen = host.start(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        screen.onBackPressed();
        assertEquals(HomeWidgetActivity.class, host.settle().getClass());
        assertEquals("admin-link@example.com", activeUser().getEmail());
        // The code is spent: the link again stays on the sign-in screen.
        assertEquals(UserAccountActivity.class, host.start(new Intent(Intent.ACTION_VIEW, Uri.parse(link))).getClass());
    }

    @Test
    public void expiredSessionSendsUserBackToSignIn() throws Exception {
        AppHost host = new AppHost();
        Activity screen = signIn(host, "expired@example.com");
        // The session ends elsewhere; the next sync gets a 401.
        AppHost.api("DELETE", "user/session", null, "expired@example.com", activeUser().getAuthenticationToken());
        // The sync entry on the account screen starts a sync with the ended token.
        shadowOf(screen).clickMenuItem(R.id.user_account);
        screen = host.settle();
        tap(screen, "Sync Progress");
        screen = host.settle();

        assertEquals(UserAccountActivity.class, screen.getClass());
        assertTrue(currentFragment(screen) instanceof SignInFragment);
        assertTrue(AppHost.texts(screen), AppHost.texts(screen).contains("Welcome back, Pat!"));
        assertEquals("expired@example.com", ((TextView) screen.findViewById(R.id.email)).getText().toString());
        // Only the token is cleared; the user stays stored, so the e-mail can be filled in.
        assertNull(activeUser().getAuthenticationToken());
        // Signing in again opens the home screen with a new session.
        type(screen, R.id.password, "secret12");
        screen.findViewById(R.id.log_in).performClick();
        screen = host.settle();
        // The onboarding questionnaire may open after signing in again; it is closed if it does.
        if (screen instanceof QuestionnaireOnboardingActivity) {
            screen.onBackPressed();
            screen = host.settle();
        }
        assertEquals(HomeWidgetActivity.class, screen.getClass());
        assertEquals(signInOnApi("expired@example.com", "secret12").get("authentication_token").getAsString(), activeUser().getAuthenticationToken());
    }

    /**
     * Makes the user (password "secret12") and signs in through the app's screens; returns the
     * home screen once the onboarding questionnaire on top of it is closed.
     */
    static Activity signIn(AppHost host, String email) throws Exception {
        AppHost.createUser(email, "secret12");
        Activity screen = host.startLauncher();
        screen.findViewById(R.id.log_in).performClick();
        screen = host.settle();
        type(screen, R.id.email, email);
        type(screen, R.id.password, "secret12");
        screen.findViewById(R.id.log_in).performClick();
        screen = host.settle();
        // Back closes the onboarding questionnaire shown after sign-in.
        screen.onBackPressed();
        screen = host.settle();
        assertEquals(HomeWidgetActivity.class, screen.getClass());
        return screen;
    }

    /**
     * Waits (without moving the clock, so a snackbar stays) until the screen shows the text.
     */
    static void awaitText(Activity screen, String text) throws InterruptedException {
        // The limit is 30 seconds of wall-clock time.
        long deadline = System.currentTimeMillis() + 30_000;
        while (!AppHost.texts(screen).contains(text) && System.currentTimeMillis() < deadline) {
            // Runs the main looper's work that is already due, without moving the clock; the sleep
            // gives background threads, such as API replies, time to finish.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // When time runs out, fails with the screen's text as the message.
        assertTrue(AppHost.texts(screen), AppHost.texts(screen).contains(text));
    }

    static JsonObject signInOnApi(String email, String password) throws Exception {
        // Posts the credentials to the session endpoint with no e-mail or token headers and parses
        // the reply as a JSON object.
        return JsonParser.parseString(AppHost.api("POST", "user/session",
                "{\"user\":{\"email\":\"" + email + "\",\"password\":\"" + password + "\"}}", null, null)).getAsJsonObject();
    }

    static UserAsset activeUser() {
        // Loads the stored user record for the app's active user.
        return AssetHelper.loadUser(AppHost.app(), UserHelper.getActiveUser(AppHost.app()));
    }

    /**
     * setText runs the field's text watchers, which is how the button states that depend on the
     * fields get updated.
     */
    static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    static androidx.fragment.app.Fragment currentFragment(Activity screen) {
        // The fragment now in R.id.container; the screen must be a FragmentActivity.
        return ((androidx.fragment.app.FragmentActivity) screen).getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Taps the shown view with the text (or the nearest parent that takes clicks).
     */
    static void tap(Activity screen, String text) {
        View view = find(screen.getWindow().getDecorView(), text);
        assertTrue(text + " not in\n" + AppHost.texts(screen), view != null);
        // Climbs from the text view to the nearest ancestor with a click listener, stopping at the
        // root; a label inside a clickable row, for example, taps the row.
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private static View find(View view, String text) {
        // Matches only shown TextViews, buttons included, whose trimmed text equals the whole
        // string.
        if (view.isShown() && view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            // Searches depth-first in child order, so the first match in layout order wins.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
