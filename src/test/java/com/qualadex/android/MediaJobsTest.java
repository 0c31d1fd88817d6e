package com.qualadex.android;

import static com.qualadex.android.StudySteps.click;
import static com.qualadex.android.StudySteps.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.exoplayer2.ui.PlayerView;
import com.qualadex.android.activity.AssetDescriptionActivity;
import com.qualadex.android.activity.HomeWidgetActivity;
import com.qualadex.android.activity.UpgradeActivity;
import com.qualadex.android.activity.ViewActivity;

import org.junit.Test;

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

        // Listed by the content type, what the user's plan lacks comes under the plan that has it.
        screen = StudySteps.link(host, "attachments/5");
        texts = AppHost.texts(screen);
        assertTrue(texts, texts.contains("Heart sounds\n00:01\nPremium\nThe heart in 3D"));
        click(screen, "The heart in 3D");
        screen = host.settle();
        assertEquals(UpgradeActivity.class, screen.getClass());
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
