/*
 * Tests the resume-studying home-screen widget. placeWidget binds widget id 1 to
 * AppWidgetResumeProvider, sends it an update broadcast, settles the host and returns the view
 * Robolectric built from the provider's RemoteViews. Tests seed study progress either on the
 * server before sign-in or through a local answer after it. They then read the widget's texts and
 * lock icon and tap it to see which activity opens. The second test places a second widget and
 * checks that the first one's tap still works afterwards.
 */
package com.qualadex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonParser;
import com.qualadex.android.activity.QuestionnaireOnboardingActivity;
import com.qualadex.android.activity.UserAccountActivity;
import com.qualadex.android.activity.ViewPagerActivity;
import com.qualadex.android.appwidget.AppWidgetResumeProvider;
import com.qualadex.android.dialog.UpgradePlanSectionDialogFragment;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardStatus;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/**
 * The "resume studying" home-screen widget (job 61).
 */
public class WidgetJobsTest extends AppTest {

    /**
     * The id of the first widget. The second test binds WIDGET_ID + 1 next to it.
     */
    private static final int WIDGET_ID = 1;

    /** Places the widget on the home screen as the launcher does: binds it, then updates it. */
    private static View placeWidget(AppHost host) {
        AppWidgetManager manager = AppWidgetManager.getInstance(AppHost.app());
        ComponentName provider = new ComponentName(AppHost.app(), AppWidgetResumeProvider.class);
        Bundle options = new Bundle();
        // A minimum width of 250 and a minimum height of 40, given as bind options like those a
        // launcher supplies.
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 250);
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, 40);
        manager.bindAppWidgetIdIfAllowed(WIDGET_ID, provider, options);
        // The update is aimed at the provider's component and lists only this id, so only this
        // widget is drawn.
        AppHost.app().sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(provider)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{WIDGET_ID}));
        host.settle();
        return shadowOf(manager).getViewFor(WIDGET_ID);
    }

    private static String text(View widget, int id) {
        // Fails with a ClassCastException if the view with that id is not a TextView.
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    @Test
    public void widgetShowsTheLastCategoryStudiedAndResumesItsUnansweredCards() throws Exception {
        String email = "widget61@example.com";
        AppHost.createUser(email, "secret12");
        // Signs in on the server directly to get the authentication token needed to post study
        // states before the app has a session.
        String token = JsonParser.parseString(AppHost.api("POST", "user/session", "{\"user\":{\"email\":\"" + email + "\",\"password\":\"secret12\"}}", null, null))
                .getAsJsonObject().get("authentication_token").getAsString();
        long now = System.currentTimeMillis();
        // Two answered cards in category 101, stamped two seconds and one second ago. After
        // sign-in the widget counts them as "2/10", and the tap below leaves 10 − 2 = 8 unanswered
        // cards.
        AppHost.api("POST", "flashcard_states", "{\"flashcard_states\":[{\"flashcard_id\":1001,\"category_id\":101,\"correct\":true,\"flashcard_status_id\":2,\"mobile_created_at\":"
                + (now - 2000) + "},{\"flashcard_id\":1002,\"category_id\":101,\"correct\":false,\"flashcard_status_id\":4,\"mobile_created_at\":" + (now - 1000) + "}]}", email, token);
        AppHost host = new AppHost();
        SyncJobsTest.signIn(host, email, "secret12");

        View widget = placeWidget(host);
        assertEquals("Continue where you left off", text(widget, R.id.header));
        assertEquals("Fundamentals", text(widget, R.id.title));
        assertEquals("2/10", text(widget, R.id.progress_text));
        // The lock stays hidden for this category. The second test shows it for a category the
        // user has not bought.
        assertEquals(View.GONE, widget.findViewById(R.id.lock_icon).getVisibility());

        // A tap opens the category's cards that are not answered yet.
        widget.findViewById(R.id.appwidget_resume).performClick();
        Activity screen = host.settle();
        assertEquals(ViewPagerActivity.class, screen.getClass());
        // The cards are read from the launching intent's bundle under the keys FragmentFactory
        // defines.
        ArrayList<?> cards = screen.getIntent().getBundleExtra(FragmentFactory.KEY_INTENT_EXTRA).getParcelableArrayList(FragmentFactory.KEY_ASSETS);
        assertEquals(8, cards.size());
        assertTrue(AppHost.texts(screen), AppHost.texts(screen).contains("Fundamentals"));
    }

    @Test
    public void widgetAsksToGetStartedWhenSignedOutAndLocksAnUnpurchasedCategory() throws Exception {
        String email = "widget61b@example.com";
        AppHost.createUser(email, "secret12");
        AppHost host = new AppHost();
        // The widget is placed before anyone signs in, so it shows the empty state instead of a
        // category.
        View widget = placeWidget(host);
        assertEquals("Get started", text(widget, R.id.header));
        assertEquals(View.VISIBLE, widget.findViewById(R.id.empty_state).getVisibility());
        assertEquals(View.GONE, widget.findViewById(R.id.category).getVisibility());
        // A second widget placed after it leaves the first one's tap working.
        ComponentName provider = new ComponentName(AppHost.app(), AppWidgetResumeProvider.class);
        // The second widget is bound without size options.
        AppWidgetManager.getInstance(AppHost.app()).bindAppWidgetIdIfAllowed(WIDGET_ID + 1, provider, new Bundle());
        AppHost.app().sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(provider)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{WIDGET_ID + 1}));
        host.settle();
        // Without a user the tap just opens the app.
        widget.findViewById(R.id.appwidget_resume).performClick();
        // The first widget's view is tapped after the second update, so this checks that its click
        // target survived.
        assertEquals(UserAccountActivity.class, host.settle().getClass());

        // Studying a category the user has not bought refreshes the widget with the lock.
        SyncJobsTest.signIn(host, email, "secret12");
        Context context = AppHost.app();
        // Loads the flashcards of category 102 and answers the first one, which goes through the
        // same path as studying in the app. The widget view is then read again for the refreshed
        // state.
        FlashcardAsset card = AssetHelper.loadFlashcards(context, 102, true).get(0);
        SyncJobsTest.answer(context, card, FlashcardStatus.getInstance(context).yellow, true);
        host.settle();
        widget = shadowOf(AppWidgetManager.getInstance(context)).getViewFor(WIDGET_ID);
        assertEquals("Pharmacology", text(widget, R.id.title));
        // One of the category's two cards has been answered.
        assertEquals("1/2", text(widget, R.id.progress_text));
        assertEquals(View.VISIBLE, widget.findViewById(R.id.lock_icon).getVisibility());
        widget.findViewById(R.id.appwidget_resume).performClick();
        // A tap on a locked category offers what unlocks it: the base plan or the pack (under
        // the questionnaire the app opens until it is answered).
        Activity screen = host.settle();
        assertEquals(QuestionnaireOnboardingActivity.class, screen.getClass());
        // Going back closes the questionnaire and uncovers the screen holding the upgrade chooser,
        // which is found by its class's simple name used as the fragment tag.
        screen.onBackPressed();
        screen = host.settle();
        DialogFragment chooser = (DialogFragment) ((FragmentActivity) screen).getSupportFragmentManager()
                .findFragmentByTag(UpgradePlanSectionDialogFragment.class.getSimpleName());
        ViewGroup sections = chooser.getDialog().findViewById(R.id.upgrade_options_holder);
        List<String> offered = new ArrayList<>();
        // Flattens the chooser into the titles of its items, section by section, in display order.
        for (int i = 0; i < sections.getChildCount(); i++) {
            ViewGroup items = sections.getChildAt(i).findViewById(R.id.section_holder);
            for (int k = 0; k < items.getChildCount(); k++) {
                offered.add(text(items.getChildAt(k), R.id.title));
            }
        }
        // The base plan, which carries the app's name, comes before the pack.
        assertEquals(List.of(context.getString(R.string.app_name), "Pharmacology Pack"), offered);
    }
}
