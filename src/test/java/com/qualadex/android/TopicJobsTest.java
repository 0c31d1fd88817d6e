package com.qualadex.android;

import static com.qualadex.android.StudySteps.click;
import static com.qualadex.android.StudySteps.find;
import static com.qualadex.android.StudySteps.link;
import static com.qualadex.android.StudySteps.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.database.Cursor;
import android.net.Uri;
import android.text.Selection;
import android.text.Spannable;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.qualadex.android.activity.InteractiveCaseStudyActivity;
import com.qualadex.android.activity.ViewActivity;
import com.qualadex.android.activity.ViewPagerActivity;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.qualadex.android.ui.ContentWebView;
import com.qualadex.android.ui.HighlightableTextView;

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
        // Opening the case study records exactly one viewed topic, 4007, for the user.
        assertEquals(List.of(4007), viewedTopicIds());

        // Back on the list, the case study is done: all its topics were read.
        screen.onBackPressed();
        screen = host.settle();
        // The icon sits in the same row as the title, so it is looked up from the title text
        // view's parent.
        ImageView icon = (ImageView) ((View) StudySteps.findText(screen.getWindow().getDecorView(), "Chest Pain").getParent()).findViewById(R.id.icon);
        assertEquals(R.drawable.ic_target_correct, shadowOf(icon.getDrawable()).getCreatedFromResId());

        click(screen, "Vital Signs Quiz");
        screen = host.settle();
        assertEquals(ViewPagerActivity.class, screen.getClass());
        // The grouping opens as a pager with two pages.
        assertEquals(2, find(screen.getWindow().getDecorView(), ViewPager.class).getAdapter().getCount());

        // Its question shows and an answer's state reaches the backend.
        Fragment page = StudyScreens.page(screen);
        // The first page's arguments carry the card under "key_id"; it is card 1001, which the
        // answer below targets.
        assertEquals(1001, ((FlashcardAsset) page.requireArguments().getParcelable("key_id")).getId());
        FlashcardJobsTest.answer(host, page.requireView(), 1001, true);
        page.requireView().findViewById(R.id.lbl_flip).performClick();
        host.settle();
        assertTrue(StudyScreens.serverStates("flashcard_states", "flashcard_id").get(1001).get("correct").getAsBoolean());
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
        // The loop does not break, so it keeps the last web view whose content contains the text.
        for (ContentWebView view : webViews(screen.getWindow().getDecorView(), new ArrayList<>())) {
            if (view.getContent() != null && view.getContent().contains("Check both arms.")) {
                webView = view;
            }
        }
        // The HTML handed to the web view holds the topic link as an app link, the section marker
        // and the highlighter script.
        String html = shadowOf(webView).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("<a href=\"https://links.example/deeplinks/82/topic/4001\">heart failure</a>")
                && html.contains("data-highlightable-id=\"content\"") && html.contains("highlighter/highlighter.js"));
        // Calls the client's override hook directly with a request shaped like a user tap, as the
        // web view would report a tap on the link.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, request("https://links.example/deeplinks/82/topic/4001"));
        screen = host.settle();
        assertTrue(AppHost.texts(screen).contains("Heart failure is the inability"));
        // Besides 4001 and 4004, the sub-topic opened in place is recorded as viewed, so its id
        // 4010 is in the list.
        assertTrue(viewedTopicIds().containsAll(List.of(4001, 4004, 4010)));
    }

    @Test
    public void bookmarksNotesAndHighlightsAreKeptAndUploaded() throws Exception {
        AppHost host = new AppHost();
        signIn(host, "notes18@example.com");
        Activity screen = link(host, "topic/4001");

        // A note: the dialog saves only some text.
        click(screen, "Add a note");
        screen = host.settle();
        Dialog note = StudySteps.dialog();
        Button save = note.findViewById(R.id.button_submit);
        // Save stays disabled while the note field is empty and turns on once it has text.
        assertFalse(save.isEnabled());
        ((EditText) note.findViewById(R.id.text_input)).setText("Ask about orthopnea");
        assertTrue(save.isEnabled());
        save.performClick();
        screen = host.settle();

        click(screen, "Bookmark");
        screen = host.settle();

        // A highlight of a phrase the user selected in the topic's text.
        HighlightableTextView content = textView(screen.getWindow().getDecorView(), "pump enough blood");
        // Offsets come from indexOf on the shown text, so the selection covers exactly the phrase.
        int start = content.getText().toString().indexOf("pump enough blood");
        Selection.setSelection((Spannable) content.getText(), start, start + "pump enough blood".length());
        // Starting a floating mode on the selected text shows the view's own selection menu; its
        // first item is expected to be "Highlight".
        ActionMode selection = content.startActionMode(new SelectionCallback(), ActionMode.TYPE_FLOATING);
        assertEquals("Highlight", selection.getMenu().getItem(0).getTitle().toString());
        selection.getMenu().performIdentifierAction(selection.getMenu().getItem(0).getItemId(), 0);
        screen = host.settle();

        String email = "notes18@example.com";
        // Each state path must hold exactly one row for the user: the bookmark, the note and the
        // highlight, all on topic 4001.
        JsonObject bookmark = only(StudySteps.serverStates(email, "bookmarks"));
        assertEquals(4001, bookmark.get("bookmarkable_id").getAsInt());
        assertEquals("Topic", bookmark.get("bookmarkable_type").getAsString());
        JsonObject savedNote = only(StudySteps.serverStates(email, "notes"));
        assertEquals("Ask about orthopnea", savedNote.get("content").getAsString());
        assertEquals(4001, savedNote.get("notable_id").getAsInt());
        JsonObject highlight = only(StudySteps.serverStates(email, "highlights"));
        assertEquals("pump enough blood", highlight.get("highlight_text").getAsString());
        assertEquals("content", highlight.get("section_id").getAsString());
        assertEquals(4001, highlight.get("resource_id").getAsInt());
        // Reading the topic also uploaded one topic state.
        assertEquals(4001, only(StudySteps.serverStates(email, "topic_states")).get("topic_id").getAsInt());

        // The bookmarks list holds the topic until the bookmark is taken off again.
        screen = link(host, "bookmarks");
        assertTrue(AppHost.texts(screen).contains("Heart Failure"));
        screen = link(host, "topic/4001");
        click(screen, "Bookmark");
        screen = host.settle();
        assertTrue(only(StudySteps.serverStates(email, "bookmarks")).get("deleted").getAsBoolean());
        screen = link(host, "bookmarks");
        assertFalse(AppHost.texts(screen).contains("Heart Failure"));
    }

    @Test
    public void highlightsInRichContentGoThroughTheHighlighterScript() throws Exception {
        AppHost host = new AppHost();
        signIn(host, "highlights18@example.com");
        Activity screen = link(host, "topic/4004");
        // Registered before the sub-topic opens, so the wrapped callback is in place for the rest
        // of this screen.
        List<ActionMode> modes = watchActionModes(screen);
        click(screen, "Blood pressure readings");
        screen = host.settle();
        ContentWebView webView = webView(screen, "Check both arms.");

        // The script answers a selection over two sections with an error: nothing is kept.
        ActionMode selection = webView.startActionMode(new SelectionCallback(), ActionMode.TYPE_FLOATING);
        selection.getMenu().performIdentifierAction(selection.getMenu().getItem(0).getItemId(), 0);
        // The menu action asks the script to create a highlight; the reply is fed to the recorded
        // callback by hand.
        assertEquals(ContentWebView.JS_CREATE_HIGHLIGHT, shadowOf(webView).getLastEvaluatedJavascript());
        // Error code 100 is answered with a toast about a selection over several sections, and no
        // highlight is kept.
        shadowOf(webView).getLastEvaluatedJavascriptCallback().onReceiveValue("{\"js_error_code\":100}");
        host.settle();
        assertEquals(AppHost.app().getString(R.string.cannot_highlight_multiple_sections), StudySteps.latestToast());

        // What the script highlighted is saved and uploaded.
        selection = webView.startActionMode(new SelectionCallback(), ActionMode.TYPE_FLOATING);
        selection.getMenu().performIdentifierAction(selection.getMenu().getItem(0).getItemId(), 0);
        // A reply with section, text, occurrence 0 and error code 0 is saved as a highlight and
        // uploaded.
        shadowOf(webView).getLastEvaluatedJavascriptCallback().onReceiveValue(
                "{\"section_id\":\"content\",\"highlight_text\":\"Check both arms.\",\"occurrence\":0,\"js_error_code\":0}");
        screen = host.settle();
        JsonObject highlight = only(StudySteps.serverStates("highlights18@example.com", "highlights"));
        assertEquals(4010, highlight.get("resource_id").getAsInt());
        assertEquals("Check both arms.", highlight.get("highlight_text").getAsString());

        // Shown again, the page hands the saved highlight to the script, which reports taps on it.
        screen = link(host, "topic/4004");
        // The link opens a new screen, so its window callback is wrapped again.
        modes = watchActionModes(screen);
        click(screen, "Blood pressure readings");
        screen = host.settle();
        webView = webView(screen, "Check both arms.");
        String html = shadowOf(webView).getLastLoadDataWithBaseURL().data;
        // The saved highlight is embedded as entity-escaped JSON in the section's data-highlights
        // attribute, and the page calls Highlighter.init.
        assertTrue(html, html.contains("data-highlightable-id=\"content\" data-highlights=\"[{")
                && html.contains("&quot;highlight_text&quot;:&quot;Check both arms.&quot;,&quot;occurrence&quot;:0")
                && html.contains("Highlighter.init("));
        ((ContentWebView.WebInterface) shadowOf(webView).getJavascriptInterface("Android")).onClickElement("highlight", "h0", "");
        host.settle();
        // The most recently started mode is the remove toolbar.
        ActionMode remove = modes.get(modes.size() - 1);
        assertEquals(AppHost.app().getString(R.string.remove_highlight), remove.getMenu().getItem(0).getTitle().toString());
        remove.getMenu().performIdentifierAction(remove.getMenu().getItem(0).getItemId(), 0);
        // Removing formats the remove script with the tapped highlight's id, "h0".
        assertEquals(String.format(ContentWebView.JS_REMOVE_HIGHLIGHT, "h0"), shadowOf(webView).getLastEvaluatedJavascript());
        shadowOf(webView).getLastEvaluatedJavascriptCallback().onReceiveValue(
                "{\"section_id\":\"content\",\"highlight_text\":\"Check both arms.\",\"occurrence\":0,\"js_error_code\":0}");
        host.settle();
        // The removal is uploaded as the same row marked deleted.
        assertTrue(only(StudySteps.serverStates("highlights18@example.com", "highlights")).get("deleted").getAsBoolean());
    }

    static ContentWebView webView(Activity screen, String text) {
        // Returns the first web view, in depth-first order, whose content contains the text;
        // failing with the text in the message shows what was missing.
        for (ContentWebView view : webViews(screen.getWindow().getDecorView(), new ArrayList<>())) {
            if (view.getContent() != null && view.getContent().contains(text)) {
                return view;
            }
        }
        throw new AssertionError("no web view shows " + text);
    }

    /** The action modes the window starts (the floating toolbars shown over it). */
    static List<ActionMode> watchActionModes(Activity screen) {
        List<ActionMode> modes = new ArrayList<>();
        android.view.Window.Callback callback = screen.getWindow().getCallback();
        // The proxy records the mode passed to onActionModeStarted, then forwards every
        // Window.Callback call to the original callback, so the window keeps its normal touch, key
        // and menu handling.
        screen.getWindow().setCallback((android.view.Window.Callback) java.lang.reflect.Proxy.newProxyInstance(
                AppHost.class.getClassLoader(), new Class<?>[]{android.view.Window.Callback.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onActionModeStarted")) {
                        modes.add((ActionMode) args[0]);
                    }
                    return method.invoke(callback, args);
                }));
        // The returned list is live: it fills as modes start after this call.
        return modes;
    }

    static JsonObject only(JsonArray rows) {
        assertEquals(rows.toString(), 1, rows.size());
        return rows.get(0).getAsJsonObject();
    }

    static HighlightableTextView textView(View view, String text) {
        // Depth-first; unlike StudySteps.findText it matches text that contains the phrase and
        // ignores whether the view is shown.
        if (view instanceof HighlightableTextView && ((HighlightableTextView) view).getText().toString().contains(text)) {
            return (HighlightableTextView) view;
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                HighlightableTextView found = textView(((android.view.ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The text selection's own callback, as the platform starts it. */
    static final class SelectionCallback implements ActionMode.Callback {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
        }
    }

    static List<Integer> viewedTopicIds() {
        // Scoping the uri with the active user's id reads only that user's topic states.
        Uri uri = DatabaseContractHelper.addOverrideUserId(DatabaseContract.TopicStates.CONTENT_URI, String.valueOf(UserHelper.getActiveUser(AppHost.app())));
        List<Integer> ids = new ArrayList<>();
        try (Cursor cursor = AppHost.app().getContentResolver().query(uri, new String[]{"topic_id", "status"}, null, null, null)) {
            while (cursor.moveToNext()) {
                // Every row for the user must have the status "viewed".
                assertEquals("viewed", cursor.getString(1));
                // A topic viewed more than once is listed once, and the list is sorted ascending,
                // so it compares against fixed lists.
                if (!ids.contains(cursor.getInt(0))) {
                    ids.add(cursor.getInt(0));
                }
            }
        }
        Collections.sort(ids);
        return ids;
    }

    static List<ContentWebView> webViews(View view, List<ContentWebView> found) {
        // A ContentWebView is collected without looking inside it; any other ViewGroup is searched
        // depth-first, and all matches go into the list passed in.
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
        // Main frame, with a user gesture, no redirect, GET, no headers: the shape of a request
        // for a user's tap on a link.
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
