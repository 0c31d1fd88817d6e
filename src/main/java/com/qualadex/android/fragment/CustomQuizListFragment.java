/*
 * Lists the user's custom quizzes, which CustomQuizLoader loads into a CustomQuizAdapter. The
 * adapter is created in onCreate, attached to the recycler view in onCreateView, and filled by
 * setData when the loader finishes. One toolbar item toggles mEditMode. The first tap puts the
 * adapter in edit mode and relabels the item as done. The next tap deletes the selected quizzes,
 * enqueues a user sync and leaves edit mode. The title comes from the navigation item's name, with
 * a generic fallback.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.R;
import com.qualadex.android.adapter.CustomQuizAdapter;
import com.qualadex.android.loader.CustomQuizLoader;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.sync.SyncUserService;
import com.qualadex.android.ui.RecyclerViewListDivider;

import java.util.ArrayList;

/**
 * Lists the user's custom quizzes. The toolbar's delete action turns on selection; done deletes
 * the selected quizzes and uploads the deletions.
 */
public class CustomQuizListFragment extends BaseFragment {

    /**
     * Identifies this fragment's loader; other ids fall through to the base class.
     */
    private static final int LOADER_CUSTOM_QUIZZES = 186;

    private CustomQuizAdapter mCustomQuizAdapter;
    /**
     * False at creation and flipped on each tap; it decides the menu label and whether a tap
     * deletes.
     */
    private boolean mEditMode;

    public static CustomQuizListFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        CustomQuizListFragment fragment = new CustomQuizListFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("key_navigation_item_asset", navigationItemAsset);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once per fragment rather than once per view, so a recreated view reattaches the
        // same adapter and its data.
        mCustomQuizAdapter = new CustomQuizAdapter(mContext, mNavigationItemAsset);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initLoader reuses a loader that already exists under this id, delivering its result
        // again instead of starting a new one.
        mLoaderManager.initLoader(LOADER_CUSTOM_QUIZZES, null, this);
    }

    @NonNull
    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        if (id == LOADER_CUSTOM_QUIZZES) {
            return new CustomQuizLoader(mContext, mNavigationItemAsset);
        }
        return super.onCreateLoader(id, args);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The label names what the next tap does: delete enters selection, done applies it.
        menu.add(Menu.NONE, R.id.delete, Menu.NONE, mEditMode ? R.string.done : R.string.delete)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.delete) {
            // Deleting happens only when leaving edit mode; the sync is enqueued after the adapter
            // deletes, so it uploads those deletions.
            if (mEditMode) {
                mCustomQuizAdapter.deleteQuizzes();
                SyncUserService.enqueueWork(mContext);
            }
            mEditMode = !mEditMode;
            mCustomQuizAdapter.setEditMode(mEditMode);
            // Rebuilds the menu so the item shows its new label.
            requireActivity().invalidateOptionsMenu();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_recycler_view, container, false);
        RecyclerView recyclerView = mView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(new RecyclerViewListDivider(mContext));
        recyclerView.setAdapter(mCustomQuizAdapter);
        return mView;
    }

    @Override
    public void onLoadFinished(@NonNull Loader loader, Object data) {
        if (loader.getId() == LOADER_CUSTOM_QUIZZES) {
            // Unchecked cast; this loader id always comes from CustomQuizLoader.
            mCustomQuizAdapter.setData((ArrayList<NavigationItemAsset>) data);
        } else {
            super.onLoadFinished(loader, data);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // An empty or null item name falls back to the generic quizzes title.
        setToolbarTitle(!TextUtils.isEmpty(mNavigationItemAsset.getName()) ? mNavigationItemAsset.getName() : getString(R.string.quizzes));
    }

    /**
     * Left empty: this screen handles no view clicks of its own.
     */
    @Override
    public void onClick(View v) {
    }

    /**
     * Left empty: no view flags change this list.
     */
    @Override
    public void updateView(int viewFlags) {
    }
}
