package com.qualadex.android;

import static com.qualadex.android.StudySteps.click;
import static com.qualadex.android.StudySteps.find;
import static com.qualadex.android.StudySteps.link;
import static com.qualadex.android.StudySteps.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.qualadex.android.activity.InteractiveCaseStudyActivity;
import com.qualadex.android.activity.ViewActivity;
import com.qualadex.android.activity.ViewPagerActivity;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;
import com.qualadex.android.ui.ContentWebView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Topics (jobs 32 and 33): quiz groupings and interactive case studies, reading a topic.
 */
public class TopicJobsTest extends AppTest {

    @Test
    public void caseStudiesAndQuizGroupingsOpenFromTheirList() throws Exception {
        StudySteps.buyPremium();
        AppHost host = new AppHost();
        signIn(host, "groupings18@example.com");

        Activity screen = link(host, "grouping_categories/7");
        String texts = AppHost.texts(screen);
        assertTrue(texts, texts.contains("Vital Signs Quiz") && texts.contains("Chest Pain"));

        click(screen, "Chest Pain");
        screen = host.settle();
        texts = AppHost.texts(screen);
        assertEquals(InteractiveCaseStudyActivity.class, screen.getClass());
        assertTrue(texts, texts.contains("1 of 1") && texts.contains("A 58-year-old client reports crushing chest pain"));
        assertEquals(List.of(4007), viewedTopicIds());

        // Back on the list, the case study is done: all its topics were read.
        screen.onBackPressed();
        screen = host.settle();
        ImageView icon = (ImageView) ((View) StudySteps.findText(screen.getWindow().getDecorView(), "Chest Pain").getParent()).findViewById(R.id.icon);
        assertEquals(R.drawable.ic_target_correct, shadowOf(icon.getDrawable()).getCreatedFromResId());

        click(screen, "Vital Signs Quiz");
        screen = host.settle();
        assertEquals(ViewPagerActivity.class, screen.getClass());
        assertEquals(2, find(screen.getWindow().getDecorView(), ViewPager.class).getAdapter().getCount());
    }

    @Test
    public void readingATopicShowsItsContentSubtopicsTrayAndLinks() throws Exception {
        AppHost host = new AppHost();
        signIn(host, "topic18@example.com");

        Activity screen = link(host, "topic/4001");
        String texts = AppHost.texts(screen);
        assertEquals(ViewActivity.class, screen.getClass());
        assertTrue(texts, texts.contains("Heart failure is the inability of the heart to pump enough blood")
                && texts.contains("Left-sided heart failure") && texts.contains("Right-sided heart failure")
                && texts.contains("Bookmark") && texts.contains("Add a note"));
        assertEquals(List.of(4001), viewedTopicIds());

        // The asset tray holds a related topic, shown over this one.
        assertTrue(screen.findViewById(R.id.button_asset_tray).isShown());
        screen.findViewById(R.id.button_asset_tray).performClick();
        click(screen, "Blood pressure");
        screen = host.settle();
        assertTrue(AppHost.texts(screen).contains("Blood pressure at or above 130/80 mmHg"));

        // A sub-topic opens in place; its rich content goes to the web view, whose links open in
        // the app.
        screen = link(host, "topic/4004");
        click(screen, "Blood pressure readings");
        screen = host.settle();
        ContentWebView webView = null;
        for (ContentWebView view : webViews(screen.getWindow().getDecorView(), new ArrayList<>())) {
            if (view.getContent() != null && view.getContent().contains("Check both arms.")) {
                webView = view;
            }
        }
        String html = shadowOf(webView).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("<a href=\"https://links.example/deeplinks/82/topic/4001\">heart failure</a>")
                && html.contains("data-highlightable-id=\"content\"") && html.contains("highlighter/highlighter.js"));
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, request("https://links.example/deeplinks/82/topic/4001"));
        screen = host.settle();
        assertTrue(AppHost.texts(screen).contains("Heart failure is the inability"));
        assertTrue(viewedTopicIds().containsAll(List.of(4001, 4004, 4010)));
    }

    static List<Integer> viewedTopicIds() {
        Uri uri = DatabaseContractHelper.addOverrideUserId(DatabaseContract.TopicStates.CONTENT_URI, String.valueOf(UserHelper.getActiveUser(AppHost.app())));
        List<Integer> ids = new ArrayList<>();
        try (Cursor cursor = AppHost.app().getContentResolver().query(uri, new String[]{"topic_id", "status"}, null, null, null)) {
            while (cursor.moveToNext()) {
                assertEquals("viewed", cursor.getString(1));
                if (!ids.contains(cursor.getInt(0))) {
                    ids.add(cursor.getInt(0));
                }
            }
        }
        Collections.sort(ids);
        return ids;
    }

    static List<ContentWebView> webViews(View view, List<ContentWebView> found) {
        if (view instanceof ContentWebView) {
            found.add((ContentWebView) view);
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                webViews(((android.view.ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }

    /** A tap on a link, as the web view reports it. */
    static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            @Override
            public Uri getUrl() {
                return Uri.parse(url);
            }

            @Override
            public boolean isForMainFrame() {
                return true;
            }

            @Override
            public boolean isRedirect() {
                return false;
            }

            @Override
            public boolean hasGesture() {
                return true;
            }

            @Override
            public String getMethod() {
                return "GET";
            }

            @Override
            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        };
    }
}
