/*
 * Shows one search tab as a vertical list. newInstance stores the navigation asset in the fragment
 * arguments, onCreate builds the adapter from that asset, and onCreateView attaches the adapter to
 * a recycler view with a custom divider and tinted background. Each onResume logs a tab-selected
 * event carrying the tab name, then branches on the asset's navigation destination to refresh the
 * list and log a screen-specific event. onCreate must run before onCreateView, because the view
 * setup uses the adapter created there.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.ChecklistHelper;
import com.qualadex.android.R;
import com.qualadex.android.adapter.SearchResultsFragmentAdapter;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.ui.RecyclerViewListDivider;

import java.util.HashMap;
import java.util.Map;

/**
 * Fragment used for search results.
 */
public class SearchResultsFragment extends BaseFragment {

    private RecyclerView mRecyclerView;
    private SearchResultsFragmentAdapter mAdapter;

    /**
     * Creates a new instance of this fragment.
     *
     * @param navigationItemAsset where the values for the new fragment is from.
     * @return new SearchResultsFragment instance.
     */
    public static SearchResultsFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        SearchResultsFragment fragment = new SearchResultsFragment();
        Bundle args = new Bundle();
        args.putParcelable("key_navigation_item_asset", navigationItemAsset);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Building the adapter here rather than in onCreateView keeps one adapter for the fragment
        // instance, so it is reused when only the view is torn down and recreated.
        mAdapter = new SearchResultsFragmentAdapter(mContext, mNavigationItemAsset);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {

        mView = inflater.inflate(R.layout.plain_recycler_view, container, false);
        mRecyclerView = mView.findViewById(R.id.recycler_view);

        // Tells RecyclerView that adapter content changes do not alter its own size, so item
        // updates skip a full re-measure of the list.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL,
                false));
        // Divider subclass that singles out the suggest-topic holder row by view id; every other
        // view id returns false.
        mRecyclerView.addItemDecoration(new RecyclerViewListDivider(mContext) {

            @Override
            protected boolean isIgnoreViewId(int viewId) {
                return viewId == R.id.suggest_topic_holder;
            }
        });
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.accent_one_10_transparent));

        return mView;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void updateView(int dataSetType) {

    }

    @Override
    public void onResume() {
        super.onResume();

        Map<String, String> properties = new HashMap<>();
        properties.put(getString(R.string.property_title), mNavigationItemAsset.getName());
        Analytics.getInstance().trackEvent(R.string.event_selected_search_tab, properties);

        // Only three destinations do extra work: topics and bookmarks re-bind the list,
        // topic_categories only logs. Any other destination gets just the tab event above.
        switch (mNavigationItemAsset.getNavigationDestination()) {

            case "topics":
                // Re-binds every row on each resume, so the list reflects data that may have
                // changed while this tab was not shown.
                mAdapter.notifyDataSetChanged();
                Analytics.getInstance().trackEvent(R.string.event_viewed_topics_screen);
                break;
            case "topic_categories":
                Analytics.getInstance().trackEvent(R.string.event_viewed_topic_category_screen);
                break;
            case "bookmarks":
                mAdapter.notifyDataSetChanged();
                Analytics.getInstance().trackEvent(R.string.event_viewed_bookmarks_screen);
                // Recorded every time the bookmarks tab resumes, not only the first time.
                ChecklistHelper.completedChecklistAction(mContext, "View Bookmarks");
                break;
        }
    }
}
