package com.qualadex.android;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonParser;
import com.qualadex.android.activity.QuestionnaireOnboardingActivity;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowPopupMenu;

/**
 * What a user does on the screens, for the job tests: sign in, tap a shown text, pick a menu item.
 */
final class Screens {

    /**
     * Sign-in and token both send this, so the users must have been created with it.
     */
    static final String PASSWORD = "secret12";

    private Screens() {
    }

    /**
     * Signs in a user of the stand-in through the welcome and sign-in screens; leaves the
     * onboarding questionnaire open when asked to, else closes it.
     */
    static Activity signIn(AppHost host, String email, boolean keepQuestionnaire) {
        Activity screen = host.startLauncher();
        screen.findViewById(R.id.log_in).performClick();
        screen = host.settle();
        ((TextView) screen.findViewById(R.id.email)).setText(email);
        ((TextView) screen.findViewById(R.id.password)).setText(PASSWORD);
        screen.findViewById(R.id.log_in).performClick();
        screen = host.settle();
        // Backs out only if the questionnaire actually opened. Any other screen is returned as it
        // came up.
        if (!keepQuestionnaire && screen instanceof QuestionnaireOnboardingActivity) {
            screen.onBackPressed();
            screen = host.settle();
        }
        return screen;
    }

    /**
     * @return The authentication token of a user of the stand-in, as its sign-in answers.
     */
    static String token(String email) throws Exception {
        // Signs in through the API on each call and returns the token that session answers with.
        String user = AppHost.api("POST", "user/session", "{\"user\":{\"email\":\"" + email + "\",\"password\":\"" + PASSWORD + "\"}}", null, null);
        return JsonParser.parseString(user).getAsJsonObject().get("authentication_token").getAsString();
    }

    /**
     * Taps the shown view with this text (the nearest clickable view holding it).
     */
    static void click(Activity screen, String text) {
        // Only shown views match, and only by their whole trimmed text.
        View view = find(screen.getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("\"" + text + "\" is not shown on " + screen.getClass().getSimpleName() + ":\n" + AppHost.texts(screen));
        }
        // Some ancestor must be clickable. Above the decor view the parent is no longer a View.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /**
     * Taps the tab of the home screen's bottom navigation that has this title.
     */
    static void tab(Activity screen, String title) {
        BottomNavigationView navigation = screen.findViewById(R.id.bottom_navigation);
        for (int i = 0; i < navigation.getMenu().size(); i++) {
            // Titles are CharSequences, hence contentEquals.
            if (title.contentEquals(navigation.getMenu().getItem(i).getTitle())) {
                // The view of each tab carries its menu item's id.
                navigation.findViewById(navigation.getMenu().getItem(i).getItemId()).performClick();
                return;
            }
        }
        throw new AssertionError("no tab " + title);
    }

    /**
     * @return The list row that shows this text.
     */
    static View row(Activity screen, String text) {
        View view = find(screen.getWindow().getDecorView(), text);
        // The text must be shown and inside a RecyclerView, or the climb fails.
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /**
     * Opens the popup menu of the button and picks the item.
     */
    static PopupMenu pick(View menuButton, int itemId) {
        menuButton.performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // An itemId of 0 only opens the popup and returns it. Otherwise the listener is called
        // directly, as a click on the item would.
        if (itemId != 0) {
            Shadows.shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
        }
        return popup;
    }

    /**
     * @return The dialog the screen shows under its class name.
     */
    static DialogFragment dialog(Activity screen, Class<? extends DialogFragment> type) {
        // Dialogs are looked up by the tag of their class's simple name. The result is null if
        // none is shown under it.
        return (DialogFragment) ((FragmentActivity) screen).getSupportFragmentManager().findFragmentByTag(type.getSimpleName());
    }

    /**
     * @return The shown texts of the dialog.
     */
    static String texts(DialogFragment dialog) {
        StringBuilder out = new StringBuilder();
        collect(dialog.getDialog().getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // A view that is not visible is skipped along with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out, and each text takes one line.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static View find(View view, String text) {
        // isShown also checks the ancestors. The first match in depth-first order wins.
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())) {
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
}
