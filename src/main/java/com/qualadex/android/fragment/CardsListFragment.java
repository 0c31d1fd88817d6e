/*
 * Shows the cards of one deck in a vertical list. newInstance stores a NavigationItemAsset in the
 * arguments, and onActivityCreated passes that same arguments bundle to a CardsLoader. When the
 * load finishes, onLoadFinished pushes the DeckAsset into the adapter that onCreate built. The
 * deck title from the load is written back into the shared navigation asset. updateTitle reads
 * that name after each load and on every resume, so the toolbar shows the asset's starting name
 * until the first load completes.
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
import com.qualadex.android.adapter.CardsAdapter;
import com.qualadex.android.loader.CardsLoader;
import com.qualadex.android.model.DeckAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.ui.RecyclerViewListDivider;

/**
 * Fragment for displaying cards of a deck.
 */
public class CardsListFragment extends BaseFragment {

    /**
     * Loader id that onCreateLoader and onLoadFinished handle here. Any other id is passed to the
     * base class, so this value must not clash with an id the base class handles.
     */
    private static final int LOADER_CARDS = 100;

    private CardsAdapter mCardsAdapter;

    /**
     * Create a new "CardsListFragment" and return it.
     *
     * @param navigationItemAsset {@link NavigationItemAsset} instance used to get loader, data, and title.
     *
     * @return a new "CardsListFragment".
     */
    public static CardsListFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v("navigationItemAsset: %s", navigationItemAsset);

        CardsListFragment fragment = new CardsListFragment();

        Bundle args = new Bundle();
        // The asset is stored under this key, and the whole arguments bundle is later handed
        // unchanged to the CardsLoader. Anything reading the asset back must use the same key.
        args.putParcelable("key_navigation_item_asset", navigationItemAsset);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Update the title of the fragment.
     */
    private void updateTitle() {
        Debug.v();

        setToolbarTitle(mNavigationItemAsset.getName());
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Debug.v();

        // Passing getArguments() rather than null is what gives the CardsLoader the navigation
        // asset it loads from.
        mLoaderManager.initLoader(LOADER_CARDS, getArguments(), this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();

        // Start with empty adapter data.
        mCardsAdapter = new CardsAdapter(mContext, null, null, null);
    }

    @NonNull
    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        Debug.v();

        Loader loader = null;

        if (id == LOADER_CARDS) {
            loader = new CardsLoader(mContext, args);
        } else {
            loader = super.onCreateLoader(id, args);
        }

        return loader;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Debug.v();

        mView = inflater.inflate(R.layout.fragment_recycler_view, container, false);

        // Find the recycler view and set properties.
        RecyclerView mRecyclerView = mView.findViewById(R.id.recycler_view);
        // Fixed size lets the RecyclerView skip measuring itself again when only the adapter
        // contents change.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
        mRecyclerView.addItemDecoration(new RecyclerViewListDivider(mContext));

        // Finally, set the adapter.
        mRecyclerView.setAdapter(mCardsAdapter);

        return mView;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        Debug.v();

        // Only a DeckAsset result is used. Any other type, or null data for this loader, leaves
        // the adapter and the title as they were.
        if (loader.getId() == LOADER_CARDS) {
            // Check the data type, update the adapter, and update the title.
            if (data instanceof DeckAsset) {
                DeckAsset deckAsset = (DeckAsset) data;
                // The name is set before updateTitle runs because updateTitle reads it from the
                // navigation asset. In the other order the toolbar would keep the previous name
                // until the next resume.
                mNavigationItemAsset.setName(deckAsset.getTitle());
                mCardsAdapter.updateData(deckAsset);
                updateTitle();
            }
        } else {
            // Defer to super method.
            super.onLoadFinished(loader, data);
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

        // Prepare toolbar for fragment.
        updateTitle();
    }

    @Override
    public void updateView(int id) {

    }

}
