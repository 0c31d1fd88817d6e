package com.qualadex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.qualadex.android.activity.AssetDescriptionActivity;
import com.qualadex.android.activity.HKActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;

/**
 * Job 39: the 3D anatomy screen of a media item: it shows the model (the 3D SDK's keys are in the
 * manifest); its bookmark works.
 */
@Config(qualifiers = "w400dp-h2000dp")
public class AnatomyJobsTest extends AppTest {

    @Test
    public void anatomyScreenOpensAndShowsTheModel() throws Exception {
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
        // Only the start is checked: the kind line and then the title.
        assertTrue(AppHost.texts(screen).startsWith("3D Model\nThe heart in 3D\n"));

        screen.findViewById(R.id.button_open).performClick();
        screen = host.settle();
        assertEquals(HKActivity.class, screen.getClass());
        assertTrue(HKHelper.getInstance().isHKAvailable());
        // The viewer, past its loading state; neither the error nor the offline message shows.
        assertEquals(View.GONE, screen.findViewById(R.id.loading_view).getVisibility());
        // An empty text dump means no error, offline or loading message is shown over the viewer.
        assertEquals("", AppHost.texts(screen));

        screen.findViewById(R.id.image_bookmark_holder).performClick();
        host.settle();
        // Checked on the API with the user's token, so the tap must have reached the server, not
        // only changed the icon.
        String bookmarks = AppHost.api("GET", "bookmarks", null, email, Screens.token(email));
        assertTrue(bookmarks, bookmarks.contains("\"bookmarkable_id\":5003,\"bookmarkable_type\":\"Attachment\""));
    }
}
