/*
 * Drives the search screen through simulated user steps and checks what it shows: online results
 * and recent searches, a spelling suggestion bar and its action, the external suggestion page,
 * offline search of the device database, and topic counts for a category with many subcategories.
 * Each test signs in a fresh AppHost, reaches search by the bottom tab or a deep link, and submits
 * queries through search at the end, which returns the settled activity. Assertions read the
 * visible texts of that returned screen, so the screen variable is reassigned after every step
 * that can replace it.
 */
package com.qualadex.android;

import static com.qualadex.android.StudySteps.click;
import static com.qualadex.android.StudySteps.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.qualadex.android.activity.HomeWidgetActivity;
import com.qualadex.android.activity.SearchActivity;
import com.qualadex.android.activity.ViewActivity;
import com.qualadex.android.activity.ViewPagerActivity;
import com.qualadex.android.provider.DatabaseContract;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/**
 * Search (job 34): online and local search, recent searches, suggesting a topic.
 */
public class SearchJobsTest extends AppTest {

    /** The home screen's bottom navigation item "Search" (navigation item 13). */
    private static final int SEARCH_TAB = 13;

    @Test
    public void searchFindsTopicsOnlineAndRemembersWhatWasOpened() throws Exception {
        AppHost host = new AppHost();
        Activity screen = signIn(host, "search18@example.com");

        StudySteps.tap(screen.getWindow().getDecorView(), screen.findViewById(SEARCH_TAB));
        screen = host.settle();
        assertEquals(SearchActivity.class, screen.getClass());
        // A user who has opened no result yet starts with an empty recent-searches list.
        assertEquals(0, ((RecyclerView) screen.findViewById(R.id.recent_searches)).getAdapter().getItemCount());

        screen = search(host, screen, "heart");
        String texts = AppHost.texts(screen);
        assertTrue(texts, texts.contains("Topics (4)") && texts.contains("Left-sided heart failure")
                && texts.contains("Blood pressure readings") && texts.contains("Can't find a topic? Suggest one"));
        // The typed search and its results stay when the screen turns.
        screen = host.recreate();
        texts = AppHost.texts(screen);
        assertTrue(texts, texts.contains("Topics (4)") && texts.contains("Left-sided heart failure"));

        // Opened from the results, the topic lands in ViewPagerActivity; opened again from the
        // recent list below, it lands in ViewActivity.
        click(screen, "Heart Failure");
        screen = host.settle();
        assertEquals(ViewPagerActivity.class, screen.getClass());
        assertTrue(AppHost.texts(screen).contains("Heart failure is the inability of the heart"));

        // The opened result is a recent search the next time search opens.
        screen.onBackPressed();
        screen = host.settle();
        screen.onBackPressed();
        screen = host.settle();
        assertEquals(HomeWidgetActivity.class, screen.getClass());
        StudySteps.tap(screen.getWindow().getDecorView(), screen.findViewById(SEARCH_TAB));
        screen = host.settle();
        // One entry after one search and one opened result.
        assertEquals(1, ((RecyclerView) screen.findViewById(R.id.recent_searches)).getAdapter().getItemCount());
        click(screen, "Heart Failure");
        screen = host.settle();
        assertEquals(ViewActivity.class, screen.getClass());
        assertTrue(AppHost.texts(screen).contains("Heart failure is the inability of the heart"));
    }

    @Test
    public void misspelledSearchesGetASuggestionAndOfflineSearchesStayOnTheDevice() throws Exception {
        AppHost host = new AppHost();
        signIn(host, "suggest18@example.com");
        Activity screen = StudySteps.link(host, "search");

        // No topic is called "hart": the search service suggests the word it knows, in a bar
        // that goes after a few seconds.
        List<View> bars = new ArrayList<>();
        ((ViewGroup) screen.findViewById(R.id.coordinator_layout)).setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                // Every added child is recorded, and the test takes the first one as the snackbar,
                // so another view added to the coordinator before the bar would fail the cast
                // below.
                bars.add(child);
            }

            // Removals are ignored, so the bar stays in the list even after it goes away on its
            // own.
            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
        screen = search(host, screen, "hart");
        String texts = AppHost.texts(screen);
        // No "Topics (" header means the misspelled query found no topics.
        assertFalse(texts, texts.contains("Topics ("));
        Snackbar.SnackbarLayout bar = (Snackbar.SnackbarLayout) bars.get(0);
        assertEquals("Did you mean heart?", ((TextView) bar.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString());
        // Tapping the bar's action searches again with the suggested word and gives the same four
        // topics as the first test's "heart" query.
        bar.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        screen = host.settle();
        assertTrue(AppHost.texts(screen).contains("Topics (4)"));

        // The user may suggest a topic on the suggestion page.
        click(screen, "Can't find a topic? Suggest one");
        host.settle();
        // The suggestion page opens outside the app, so it is read from the intents the host
        // recorded as external, taking the latest.
        Intent suggest = host.externalIntents().get(host.externalIntents().size() - 1);
        assertEquals("https://links.example/suggest-topic", suggest.getDataString());

        // Without a network the device's own content is searched.
        shadowOf((ConnectivityManager) AppHost.app().getSystemService(Context.CONNECTIVITY_SERVICE)).clearAllNetworks();
        screen = search(host, screen, "hypertension");
        texts = AppHost.texts(screen);
        assertTrue(texts, texts.contains("Topics (1)") && texts.contains("Hypertension"));
    }

    @Test
    public void aCategoryFoundOnlineCountsTheTopicsOfAllItsSubcategories() throws Exception {
        AppHost host = new AppHost();
        signIn(host, "subcategories31@example.com");
        // The topic area Cardiovascular holds 71 subcategories on the device, each with the topic
        // Heart Failure, on top of its own 2 topics.
        ContentResolver resolver = AppHost.app().getContentResolver();
        // The three value sets are reused on every pass and only their id fields are overwritten,
        // so each subcategory gets the same parent 401, published flag, topic 4001 and purchase
        // order 1.
        ContentValues category = new ContentValues();
        category.put("parent_category_id", 401);
        category.put("published", 1);
        ContentValues association = new ContentValues();
        association.put("asset_id", 4001);
        association.put("asset_type", "Topic");
        association.put("visibility", 1);
        ContentValues purchasable = new ContentValues();
        purchasable.put("purchase_order_id", 1);
        // Ids 9001 to 9071 inclusive give 71 subcategories, each with a category row, a link to
        // topic 4001 and a purchase-order link.
        for (int id = 9001; id <= 9071; id++) {
            category.put("id", id);
            association.put("category_id", id);
            purchasable.put("category_id", id);
            resolver.insert(DatabaseContract.Categories.CONTENT_URI, category);
            resolver.insert(DatabaseContract.ProductAssociations.CONTENT_URI, association);
            resolver.insert(DatabaseContract.PurchaseOrdersCategories.CONTENT_URI, purchasable);
        }

        // The user searches for the topic area; its row counts the topics of all 71 subcategories.
        Activity screen = search(host, StudySteps.link(host, "search"), "cardiovascular");
        String texts = AppHost.texts(screen);
        // 73 is the category's own 2 topics plus 71, one per subcategory, so the same topic 4001
        // is counted once for each subcategory that holds it.
        assertTrue(texts, texts.contains("Cardiovascular") && texts.contains("73 Topics"));
    }

    /** Types the query in the toolbar's search field and submits it. */
    static Activity search(AppHost host, Activity screen, String query) {
        // The search field is the action view of the toolbar's search item and must be expanded
        // before its SearchView takes a query.
        MenuItem item = ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search);
        item.expandActionView();
        ((SearchView) item.getActionView()).setQuery(query, true);
        return host.settle();
    }
}
