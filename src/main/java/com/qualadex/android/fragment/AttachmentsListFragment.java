/*
 * Shows a vertical list of attachments for the navigation item passed in through newInstance. The
 * item is stored under the argument key that BaseFragment.onCreate reads back into
 * mNavigationItemAsset, and the loader, adapter and toolbar title all build on that field.
 * onCreate logs an analytics event, onCreateView builds the RecyclerView with an empty adapter,
 * and onActivityCreated starts the loader. When the loader delivers its list, onLoadFinished
 * stores it and calls updateView, which passes it to the adapter.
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
import com.qualadex.android.adapter.AttachmentsAdapter;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.loader.AttachmentsListLoader;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.ui.RecyclerViewListDivider;

import java.util.ArrayList;

public class AttachmentsListFragment extends BaseFragment {

    /**
     * Loader id shared by onCreateLoader, onLoadFinished and updateView to recognise this
     * fragment's attachment load; any other id falls through to BaseFragment.
     */
    private static final int LOADER_ATTACHMENTS = 100;

    /**
     * Latest loader result; it starts empty and each load replaces it wholesale rather than
     * merging into it.
     */
    private ArrayList<AttachmentsAdapter.AttachmentHolder> mAttachmentHolders = new ArrayList<>();
    private AttachmentsAdapter mAdapter;

    public static AttachmentsListFragment newInstance(@NonNull NavigationItemAsset navigationItem) {

        Debug.v("navigationItem: %s", navigationItem);

        Bundle args = new Bundle();
        // This key must match the one BaseFragment.onCreate reads, or mNavigationItemAsset stays
        // null and onResume calls getName on null.
        args.putParcelable("key_navigation_item_asset", navigationItem);
        final AttachmentsListFragment fragment = new AttachmentsListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreate has set mLoaderManager and onCreateView has built mAdapter, which
        // updateView needs; initLoader reuses a surviving loader with this id and redelivers its
        // last result.
        mLoaderManager.initLoader(LOADER_ATTACHMENTS, null, this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();
        Analytics.getInstance().trackEvent(R.string.event_viewed_attachments);
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        Debug.v();
        switch (id) {
            case LOADER_ATTACHMENTS:
                // The loader gets the same navigation item whose attachments are listed.
                return new AttachmentsListLoader(mContext, mNavigationItemAsset);

            default:
                return super.onCreateLoader(id, args);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout holding the RecyclerView
        mView = inflater.inflate(R.layout.fragment_recycler_view, container, false);

        // The adapter starts with no rows until updateView hands it loaded data.
        mAdapter = new AttachmentsAdapter(mContext, mNavigationItemAsset);
        final RecyclerView recyclerView = mView.findViewById(R.id.recycler_view);
        // The RecyclerView's own size does not depend on its contents, so adapter changes need not
        // relayout the RecyclerView itself.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
        recyclerView.addItemDecoration(new RecyclerViewListDivider(mContext));
        recyclerView.setAdapter(mAdapter);

        return mView;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        Debug.v();
        switch (loader.getId()) {
            case LOADER_ATTACHMENTS:
                // The cast relies on AttachmentsListLoader delivering a list of AttachmentHolder.
                mAttachmentHolders = (ArrayList<AttachmentsAdapter.AttachmentHolder>) data;

                updateView(loader.getId());
                break;

            default:
                super.onLoadFinished(loader, data);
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
        setToolbarTitle(mNavigationItemAsset.getName());
    }

    @Override
    public void updateView(int id) {
        Debug.v("id: %d", id);

        // Only the attachments id refreshes the adapter; any other id is ignored.
        if (id == LOADER_ATTACHMENTS) {
            mAdapter.updateData(mAttachmentHolders);
        }
    }

    @Override
    public void onClick(View v) {
        // Unused
    }
}
