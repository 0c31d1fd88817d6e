/*
 * Lists the learning modules for one navigation item in a vertical RecyclerView. The adapter is
 * created in onCreate, so it exists before onCreateView attaches it. onActivityCreated then starts
 * the loader, and onCreateLoader builds a LearningModuleListLoader for the inherited navigation
 * item. onLoadFinished hands the resulting list to the adapter, and onResume sets the toolbar
 * title from the item's name.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.R;
import com.qualadex.android.adapter.LearningModulesAdapter;
import com.qualadex.android.loader.LearningModuleListLoader;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.ui.RecyclerViewListDivider;

import java.util.ArrayList;

public class LearningModulesListFragment extends BaseFragment {

    /**
     * This id identifies the fragment's loader. onCreateLoader and onLoadFinished both switch on
     * it, and any other id falls through to the base class.
     */
    private static final int LOADER_MODULES = 185;

    private LearningModulesAdapter mLearningModulesAdapter;

    public static LearningModulesListFragment newInstance(
            @NonNull NavigationItemAsset navigationItemAsset) {
        LearningModulesListFragment fragment = new LearningModulesListFragment();
        Bundle bundle = new Bundle();
        // The item is stored under a literal key, but this class never reads it back; later
        // methods use the inherited mNavigationItemAsset.
        bundle.putParcelable("key_navigation_item_asset", navigationItemAsset);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // initLoader reuses a live loader with this id, such as one kept across a configuration
        // change, and calls onCreateLoader only when none exists. The null args are not passed on
        // to the loader built here.
        mLoaderManager.initLoader(LOADER_MODULES, null, this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLearningModulesAdapter = new LearningModulesAdapter(mContext);
    }

    @NonNull
    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        switch (id) {
            case LOADER_MODULES: {
                return new LearningModuleListLoader(mContext, mNavigationItemAsset);
            }

            default:
                return super.onCreateLoader(id, args);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        mView = inflater.inflate(R.layout.fragment_recycler_view, container, false);

        RecyclerView recyclerView = (RecyclerView) mView.findViewById(R.id.recycler_view);
        // A fixed size tells RecyclerView that adapter changes do not alter its own dimensions, so
        // it can skip a full relayout for them.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(new RecyclerViewListDivider(mContext));
        recyclerView.setAdapter(mLearningModulesAdapter);

        return mView;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        int id = loader.getId();

        switch (id) {
            case LOADER_MODULES: {
                // The result arrives as a raw ArrayList, and any other type would fail at this
                // cast.
                mLearningModulesAdapter.updateData((ArrayList) data);
                break;
            }

            default:
                super.onLoadFinished(loader, data);
                break;
        }
    }

    @Override
    public void onClick(View v) { }

    @Override
    public void updateView(int viewFlags) { }

    @Override
    public void onResume() {
        super.onResume();

        String title;
        // TextUtils.isEmpty treats a null name and an empty name alike, so either one falls back
        // to the generic learning modules string.
        if (!TextUtils.isEmpty(mNavigationItemAsset.getName())) {
            title = mNavigationItemAsset.getName();
        } else {
            title = getString(R.string.learning_modules);
        }
        setToolbarTitle(title);
    }
}
