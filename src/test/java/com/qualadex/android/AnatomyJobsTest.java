package com.qualadex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.qualadex.android.activity.AssetDescriptionActivity;
import com.qualadex.android.activity.HKActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;

/**
 * Job 39: the 3D anatomy screen of a media item. The app has no keys for the 3D SDK, so the screen
 * tells the model can't be shown; its bookmark still works.
 */
@Config(qualifiers = "w400dp-h2000dp")
public class AnatomyJobsTest extends AppTest {

    @Test
    public void anatomyScreenOpensAndTellsTheModelCannotLoadWithoutSdkKeys() throws Exception {
        String email = "pat.anatomy@example.com";
        AppHost.createUser(email, Screens.PASSWORD);
        AppHost host = new AppHost();
        Screens.click(Screens.signIn(host, email, false), "Media");
        Activity screen = host.settle();
        Screens.click(screen, "Skills Images");
        screen = host.settle();
        Screens.click(screen, "The heart in 3D");
        screen = host.settle();
        assertEquals(AssetDescriptionActivity.class, screen.getClass());
        assertTrue(AppHost.texts(screen).startsWith("3D Model\nThe heart in 3D\n"));

        screen.findViewById(R.id.button_open).performClick();
        screen = host.settle();
        assertEquals(HKActivity.class, screen.getClass());
        assertEquals("Something went wrong. Please try again.\n", AppHost.texts(screen));
        assertFalse(HKHelper.getInstance().isHKAvailable());

        screen.findViewById(R.id.image_bookmark_holder).performClick();
        host.settle();
        String bookmarks = AppHost.api("GET", "bookmarks", null, email, Screens.token(email));
        assertTrue(bookmarks, bookmarks.contains("\"bookmarkable_id\":5003,\"bookmarkable_type\":\"Attachment\""));
    }
}
