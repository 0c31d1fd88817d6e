/*
 * Shows a vertical list of groupings for one navigation item. The adapter is made in onCreate from
 * the navigation item and is attached when the view is built. In onActivityCreated, a
 * GroupingLoader is started with the fragment arguments, which hold that navigation item. When the
 * load finishes, the result replaces the adapter's data.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.adapter.GroupingAdapter;
import com.qualadex.android.loader.GroupingLoader;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.ui.RecyclerViewListDivider;

import java.util.ArrayList;

public class GroupingListFragment extends BaseFragment {
    /**
     * Id of the groupings loader; onCreateLoader and onLoadFinished pass any other id to the
     * parent class.
     */
    private static final int LOADER_GROUPS = 100;

    private GroupingAdapter mGroupingAdapter;

    public static GroupingListFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v("navigationItemAsset: %s", navigationItemAsset);

        final GroupingListFragment fragment = new GroupingListFragment();

        Bundle args = new Bundle();
        args.putParcelable("key_navigation_item_asset", navigationItemAsset);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Debug.v();

        // initLoader reuses a loader that already has this id, so a recreated fragment gets the
        // last result again instead of starting a new load. The arguments bundle is passed on to
        // the GroupingLoader.
        mLoaderManager.initLoader(LOADER_GROUPS, getArguments(), this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();

        // The adapter exists before onCreateView attaches it, and it starts with no data until the
        // loader delivers some.
        mGroupingAdapter = new GroupingAdapter(mContext, mNavigationItemAsset);
    }

    @NonNull
    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        Debug.v();

        switch (id) {
            case LOADER_GROUPS:
                return new GroupingLoader(mContext, args);
        }

        return super.onCreateLoader(id, args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Debug.v();

        mView = inflater.inflate(R.layout.fragment_recycler_view, container, false);

        final RecyclerView recyclerView = mView.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
        recyclerView.addItemDecoration(new RecyclerViewListDivider(mContext));
        recyclerView.setAdapter(mGroupingAdapter);

        return mView;
    }

    @Override
    public void onLoadFinished(Loader loader, Object object) {
        Debug.v();

        switch (loader.getId()) {
            case LOADER_GROUPS:
                // The result is used as an unchecked ArrayList and replaces whatever the adapter
                // held before.
                mGroupingAdapter.updateData((ArrayList) object);
                break;
            default:
                super.onLoadFinished(loader, object);
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Debug.v();
    }

    @Override
    public void onResume() {
        super.onResume();
        Debug.v();
    }

    // not implemented

    @Override
    public void onClick(View v) {
    }

    /**
     * The list has no question number to show, so this does nothing.
     */
    @Override
    public void updateView(int questionNum) {
    }
}
