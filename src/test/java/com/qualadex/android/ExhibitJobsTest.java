/*
 * Signs in, opens the Fundamentals deck, moves the pager to the question with id 1007, taps
 * "Client chart" and checks the exhibit screen's tab titles and the HTML its web view was given.
 * The question is looked up by id in the pager's adapter, so the deck's order does not matter.
 * webContents walks the whole window to collect that HTML.
 */
package com.qualadex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.viewpager.widget.ViewPager;

import com.qualadex.android.activity.ExhibitTabActivity;
import com.qualadex.android.adapter.AssetPagerAdapter;
import com.qualadex.android.model.Asset;
import com.qualadex.android.model.FlashcardAsset;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * Job 41: a question's exhibits (the client's chart) open in tabs.
 */
@Config(qualifiers = "w400dp-h2000dp")
public class ExhibitJobsTest extends AppTest {

    @Test
    public void questionShowsItsChartInTabs() throws Exception {
        AppHost.createUser("pat.exhibit@example.com", Screens.PASSWORD);
        AppHost host = new AppHost();
        Screens.click(Screens.signIn(host, "pat.exhibit@example.com", false), "Fundamentals");
        Activity screen = host.settle();
        // The deck is shuffled: the user swipes to the question about the catheterization.
        ViewPager pager = screen.findViewById(R.id.view_pager);
        // Both casts fail the test with a ClassCastException if the adapter is not an
        // AssetPagerAdapter or a card is not a FlashcardAsset.
        List<? extends Asset> cards = ((AssetPagerAdapter) pager.getAdapter()).getAssets();
        // The loop does not stop at a match. If the id is missing, the pager stays where it was
        // and the later click on "Client chart" is what fails.
        for (int i = 0; i < cards.size(); i++) {
            if (((FlashcardAsset) cards.get(i)).getId() == 1007) {
                pager.setCurrentItem(i);
            }
        }
        // Settling after setCurrentItem builds the selected page before its views are searched.
        screen = host.settle();

        Screens.click(screen, "Client chart");
        screen = host.settle();
        assertEquals(ExhibitTabActivity.class, screen.getClass());
        // This is an exact match: the screen shows only these two tab labels, each ending in a
        // newline.
        assertEquals("Nurses' Notes\nVital Signs\n", AppHost.texts(screen));
        // The tabs show the chart's topics.
        assertTrue(webContents(screen.getWindow().getDecorView()).contains("0800: Client anxious, diaphoretic. Pain 8/10."));
    }

    /**
     * Goes depth first, joining in child order the data each WebView last got through
     * loadDataWithBaseURL, as recorded by Robolectric's shadow. Any other leaf view adds an empty
     * string.
     */
    private static String webContents(View view) {
        if (view instanceof WebView) {
            return shadowOf((WebView) view).getLastLoadDataWithBaseURL().data;
        }
        StringBuilder contents = new StringBuilder();
        // The instanceof check sits in the loop condition, so a view that is not a group runs no
        // iterations and returns "".
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            contents.append(webContents(((ViewGroup) view).getChildAt(i)));
        }
        return contents.toString();
    }
}
