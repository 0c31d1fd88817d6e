/*
 * Runs searches for one navigation item and shows either recent searches or paged results. The
 * query comes from the navigation item's extra string or from saved state. Each new query goes
 * through search, which stores it in mQuery and then either fills the recent list or restarts
 * loader 0. onCreateLoader reads mQuery and, for the global search, builds the set of category
 * type ids for each result kind. onLoadFinished hands the results to the pager adapter and may
 * offer a suggested query.
 */
package com.qualadex.android.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.R;
import com.qualadex.android.UserHelper;
import com.qualadex.android.adapter.RecentSearchesAdapter;
import com.qualadex.android.adapter.SearchPagerAdapter;
import com.qualadex.android.loader.SearchLoader;
import com.qualadex.android.model.CategoryTypeAsset;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Shows the search results, a tab per kind of result. The global search ({@code search}) shows
 * the recent searches while no query is entered; topics, topic categories and bookmarks list their
 * items.
 */
public class SearchActivity extends BasePagerActivity implements LoaderManager.LoaderCallbacks<SearchLoader.SearchResults> {

    /**
     * The result kinds of the global search and the destinations whose category types they cover.
     */
    private static final String[][] SEARCH_DESTINATIONS = {
            {"flashcards", "flashcard_categories"},
            {"terminology", "term_categories"},
            {"attachments", "attachment_categories"},
            {"quizzes", "quiz_categories"},
            {"topics", "topic_categories"},
            {"internal_all_categories", "topic_categories"},
    };

    private SearchPagerAdapter mAdapter;
    private RecyclerView mRecentSearches;
    private RecentSearchesAdapter mRecentSearchesAdapter;
    /**
     * Current query, read by onCreateLoader whenever the loader restarts and saved across
     * recreation; it may be null or empty.
     */
    private String mQuery;

    private static final String STATE_QUERY = "query";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAdapter = new SearchPagerAdapter(this, getSupportFragmentManager(), mNavigationItemAsset);
        setAdapter(mAdapter);
        mRecentSearchesAdapter = new RecentSearchesAdapter(this);
        mRecentSearches = findViewById(R.id.recent_searches);
        mRecentSearches.setLayoutManager(new LinearLayoutManager(this));
        mRecentSearches.setAdapter(mRecentSearchesAdapter);
        String query = mNavigationItemAsset.getExtraString();
        // A saved query replaces the one from the navigation item, even when the saved value was
        // null.
        if (savedInstanceState != null && savedInstanceState.containsKey(STATE_QUERY)) {
            query = savedInstanceState.getString(STATE_QUERY);
        }
        setSearchViewQuery(query, false);
        search(query);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_QUERY, mQuery);
    }

    @Override
    protected void onSearch(@NonNull String query) {
        search(query);
    }

    private void search(@Nullable String query) {
        mQuery = query;
        // Only the global search with an empty query shows recent searches; every other case hides
        // that list and runs the loader, even when the query is empty.
        boolean recent = TextUtils.isEmpty(query) && "search".equals(mNavigationItemAsset.getNavigationDestination());
        mRecentSearches.setVisibility(recent ? View.VISIBLE : View.GONE);
        mViewPager.setVisibility(recent ? View.GONE : View.VISIBLE);
        if (recent) {
            mRecentSearchesAdapter.setRecentSearches(UserHelper.getRecentSearches(this, true));
        } else {
            // restartLoader builds a new loader, so the new mQuery is picked up.
            LoaderManager.getInstance(this).restartLoader(0, null, this);
        }
    }

    @NonNull
    @Override
    public Loader<SearchLoader.SearchResults> onCreateLoader(int id, @Nullable Bundle args) {
        HashMap<String, HashSet<Integer>> destinationResourceIds = new HashMap<>();
        // For example, if the flashcard categories have type ids 3 and 7, the map gets flashcards
        // mapped to {3, 7}; a destination with no category types is left out. Both topics and
        // internal_all_categories use the topic category types.
        if ("search".equals(mNavigationItemAsset.getNavigationDestination())) {
            for (String[] destinations : SEARCH_DESTINATIONS) {
                HashSet<Integer> categoryTypeIds = new HashSet<>();
                for (CategoryTypeAsset categoryTypeAsset : AssetHelper.loadCategoryTypes(getContentResolver(), destinations[1])) {
                    categoryTypeIds.add(categoryTypeAsset.getId());
                }
                if (!categoryTypeIds.isEmpty()) {
                    destinationResourceIds.put(destinations[0], categoryTypeIds);
                }
            }
        }
        return new SearchLoader(this, mNavigationItemAsset, destinationResourceIds, mQuery);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<SearchLoader.SearchResults> loader, SearchLoader.SearchResults data) {
        // Results replace the adapter's assets, and the tabs are rebuilt to match.
        mAdapter.setAssets(data.navigationItemAssets);
        updateTabs();
        if (!TextUtils.isEmpty(data.suggestion)) {
            // Tapping the action puts the suggested text into the search view.
            Snackbar.make(getCoordinatorLayout(), getString(R.string.activities_did_you_mean, data.suggestion), Snackbar.LENGTH_LONG)
                    .setAction(R.string.activities_search, view -> setSearchViewQuery(data.suggestion, true))
                    .show();
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<SearchLoader.SearchResults> loader) {
    }
}
