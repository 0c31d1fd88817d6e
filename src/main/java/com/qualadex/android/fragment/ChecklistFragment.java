/*
 * Shows one checklist's items in a vertical list with dividers and titles the toolbar with the
 * checklist's display name. onCreate takes a ChecklistAsset from the navigation asset's extra
 * bundle and creates the adapter. onCreateView then binds that adapter to the list, and
 * onActivityCreated starts a loader keyed by the checklist's id. When the loader returns, the
 * loaded asset replaces the one from the bundle, goes into the adapter, and the title is
 * refreshed.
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

import com.qualadex.android.R;
import com.qualadex.android.adapter.ChecklistAdapter;
import com.qualadex.android.loader.ChecklistLoader;
import com.qualadex.android.model.ChecklistAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.ui.RecyclerViewListDivider;

public class ChecklistFragment extends BaseFragment {

    /**
     * Loader id that routes both onCreateLoader and onLoadFinished to the checklist case.
     */
    public static final int LOADER_CHECKLIST_ID = 375;

    /**
     * Key for reading the checklist asset from the navigation asset's extra bundle.
     */
    public static final String KEY_CHECKLIST_ASSET = "checklist_asset";

    private ChecklistAsset mChecklistAsset;
    private ChecklistAdapter mAdapter;

    public static ChecklistFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        ChecklistFragment checklistFragment = new ChecklistFragment();
        Bundle args = new Bundle();
        // Only the navigation asset is stored in the arguments. The checklist itself travels
        // inside that asset's extra bundle under KEY_CHECKLIST_ASSET.
        args.putParcelable("key_navigation_item_asset", navigationItemAsset);
        checklistFragment.setArguments(args);
        return checklistFragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // initLoader reuses an existing loader with this id instead of creating a new one, so
        // re-creating the activity does not restart the checklist load.
        mLoaderManager.initLoader(LOADER_CHECKLIST_ID, null, this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extraBundle = mNavigationItemAsset.getExtraBundle();
        mChecklistAsset = extraBundle.getParcelable(KEY_CHECKLIST_ASSET);

        // The adapter is created in onCreate, before any view exists. onCreateView attaches this
        // same instance, and onLoadFinished fills it.
        mAdapter = new ChecklistAdapter(mContext);
    }

    @Override
    @NonNull
    public Loader<?> onCreateLoader(int id, Bundle args) {

        // Falls back to id 0 when the bundle held no checklist asset.
        int checklistId = 0;
        if (mChecklistAsset != null) {
            checklistId = mChecklistAsset.getId();
        }

        switch (id) {
            case LOADER_CHECKLIST_ID:
                return new ChecklistLoader(mContext, true, checklistId);

            default:
                return super.onCreateLoader(id, args);
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        mView = inflater.inflate(R.layout.fragment_recycler_view, container, false);

        RecyclerView recyclerView = mView.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        RecyclerViewListDivider itemDecoration = new RecyclerViewListDivider(mContext);
        recyclerView.addItemDecoration(itemDecoration);

        recyclerView.setAdapter(mAdapter);

        return mView;
    }

    @Override
    public void onLoadFinished(@NonNull Loader loader, Object data) {

        switch (loader.getId()) {
            case LOADER_CHECKLIST_ID:
                // A null result leaves mChecklistAsset null, so updateView then leaves the title
                // untouched.
                mChecklistAsset = (ChecklistAsset) data;
                mAdapter.setChecklistAsset(mChecklistAsset);
                updateView(LOADER_CHECKLIST_ID);
                break;

            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reapplies the title on each resume. Before the load finishes, this uses the asset from
        // the bundle, if there was one.
        updateView(LOADER_CHECKLIST_ID);
    }

    /**
     * The id argument is not used. Only the toolbar title is refreshed, and only while an asset is
     * present.
     */
    @Override
    public void updateView(int id) {

        if (mChecklistAsset != null) {
            setToolbarTitle(mChecklistAsset.getDisplayName());
        }
    }
}
