/*
 * Shows the navigation items of one group as a vertical list. The group id comes from the fragment
 * arguments, which newInstance and setupBundle fill. onCreate reads that id and builds the adapter
 * before onCreateView attaches the adapter to the RecyclerView. onActivityCreated then starts the
 * loader. onLoadFinished passes the loaded items to the same adapter, so the list fills in after
 * loading finishes. onResume sets the toolbar title on each resume.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.adapter.NavigationItemAdapter;
import com.qualadex.android.loader.NavigationItemLoader;
import com.qualadex.android.model.NavigationItemAsset;

public class NavigationFragment extends BaseFragment {

    /**
     * Identifies this fragment's loader in onCreateLoader and onLoadFinished; other ids are passed
     * to the superclass.
     */
    private static final int LOADER_NAVIGATION_ITEMS = 345;

    // ############################################################################################
    //
    //   VARS
    //
    // ############################################################################################

    private static final String ARGS_NAVIGATION_GROUP_ID = "args_navigation_group_id";

    /**
     * Stays 0 when there are no arguments or the key is absent, because Bundle.getInt defaults to
     * 0.
     */
    private int mNavigationGroupId;

    /**
     * Created once in onCreate and shared by onCreateView, which displays it, and onLoadFinished,
     * which refills it.
     */
    protected NavigationItemAdapter mAdapter;

    // ############################################################################################
    //
    //   INSTANCE METHODS OVERRIDDEN
    //
    // ############################################################################################

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after onCreate has set mNavigationGroupId, so the loader built in onCreateLoader
        // queries the right group.
        mLoaderManager.initLoader(LOADER_NAVIGATION_ITEMS, null, this);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reads back the id that setupBundle stored under ARGS_NAVIGATION_GROUP_ID.
        Bundle args = getArguments();

        if (args != null) {
            mNavigationGroupId = args.getInt(ARGS_NAVIGATION_GROUP_ID);
        }

        Debug.v("Navigation Group Id: %s", mNavigationGroupId);

        // initialize the adapter
        mAdapter = new NavigationItemAdapter(mContext, mFragmentManager);
    }

    @NonNull
    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        Debug.v();
        // Only LOADER_NAVIGATION_ITEMS is built here; any other id goes to the superclass.
        switch (id) {
            case LOADER_NAVIGATION_ITEMS:
                // create the navigation item loader
                return new NavigationItemLoader(mContext, mNavigationGroupId);

            default:
                return super.onCreateLoader(id, args);
        }
    }

    /**
     * Override this method to inflate the views for the fragment
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Debug.v();
        // Subclasses can supply another layout through getLayoutViewId, but it must still contain
        // R.id.recycler_view.
        mView = inflater.inflate(getLayoutViewId(), container, false);

        // setup recyclerview
        RecyclerView recyclerView = mView.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        // The final false keeps items in normal order, with the first item at the top.
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(mAdapter);

        return mView;
    }

    @Override
    public void onLoadFinished(@NonNull Loader loader, Object data) {
        switch (loader.getId()) {
            case LOADER_NAVIGATION_ITEMS:
                if (data != null) {
                    // The loader for this id is a NavigationItemLoader, so the cast matches what
                    // it returns; a null result leaves the list as it is.
                    NavigationItemLoader.Data loaderData = (NavigationItemLoader.Data) data;

                    // check to see if data was refreshed
                    if (loaderData.refreshViews) {

                        // update adapter
                        mAdapter.refreshAdapter(loaderData.navigationItemAssets);
                    }
                }
                break;

            default:
                super.onLoadFinished(loader, data);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title is set on every resume, so it is shown again when the fragment returns to the
        // front.
        Debug.v();

        // update toolbar title
        setToolbarTitle(getToolbarTitle());
    }

    @Override
    public void updateView(int type) {

    }

    // ############################################################################################
    //
    //   INSTANCE METHODS INTERNAL/PRIVATE
    //
    // ############################################################################################

    protected int getLayoutViewId() {
        // Default layout, which holds the RecyclerView looked up in onCreateView.
        return R.layout.fragment_recycler_view;
    }

    @Nullable
    @Override
    public String getToolbarTitle() {
        Debug.v();
        return mNavigationItemAsset.getName();
    }

    protected static void setupBundle(Fragment fragment, NavigationItemAsset navigationItemAsset, int navigationItemId) {

        Bundle args = new Bundle();
        // The asset is stored under a literal key; only the group id uses the ARGS constant that
        // onCreate reads.
        args.putParcelable("key_navigation_item_asset", navigationItemAsset);
        args.putInt(ARGS_NAVIGATION_GROUP_ID, navigationItemId);
        fragment.setArguments(args);
    }

    /**
     * Pass the group id whose items should be loaded, for example 3, to make NavigationItemLoader
     * query group 3.
     */
    public static NavigationFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset, int navigationGroupId) {
        Debug.v();

        NavigationFragment fragment = new NavigationFragment();
        setupBundle(fragment, navigationItemAsset, navigationGroupId);
        return fragment;
    }
}
