/*
 * Shows the user's discussions in a vertical RecyclerView, or a blank-state panel when there is
 * nothing to show. The adapter is created once in onCreate and attached to each newly inflated
 * list. Every resume sets the toolbar title and then either restarts the discussions loader when
 * the network is available, or shows the offline blank state. A non-empty loader result fills the
 * adapter and hides the blank state; a null or empty one shows the empty message.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.adapter.DiscussionsAdapter;
import com.qualadex.android.loader.DiscussionsLoader;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.ui.RecyclerViewListDivider;

import java.util.ArrayList;

public class DiscussionsListFragment extends BaseFragment {

    /**
     * Loader id matched in onCreateLoader and onLoadFinished against ids handled by the
     * superclass.
     */
    private static final int LOADER_DISCUSSIONS = 560;

    private DiscussionsAdapter mDiscussionsAdapter;
    private View mBlankStateHolder;
    private TextView mBlankStateTitle;
    private TextView mBlankStateSubtitle;

    public static DiscussionsListFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        // arguments
        Bundle args = new Bundle();
        args.putParcelable("key_navigation_item_asset", navigationItemAsset);

        // create fragment
        DiscussionsListFragment discussionsListFragment = new DiscussionsListFragment();
        discussionsListFragment.setArguments(args);

        return discussionsListFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate rather than onCreateView, so a recreated view gets the same adapter
        // and its data.
        mDiscussionsAdapter = new DiscussionsAdapter(mContext);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_discussions_list, container, false);

        // setup views
        RecyclerView recyclerView = mView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(new RecyclerViewListDivider(mContext));
        // Tells RecyclerView its size does not depend on adapter contents, so data changes need
        // not trigger a full relayout.
        recyclerView.setHasFixedSize(true);

        // set adapter
        recyclerView.setAdapter(mDiscussionsAdapter);

        // get views
        mBlankStateHolder = mView.findViewById(R.id.blank_state_holder);
        mBlankStateTitle = mView.findViewById(R.id.blank_state_title);
        mBlankStateSubtitle = mView.findViewById(R.id.blank_state_subtitle);

        return mView;
    }

    @NonNull
    @Override
    public Loader<?> onCreateLoader(int id, Bundle args) {
        switch (id) {
            case LOADER_DISCUSSIONS:
                // The args Bundle is not used; onResume passes null anyway.
                return new DiscussionsLoader(mContext);
        }
        return super.onCreateLoader(id, args);
    }

    @Override
    public void onLoadFinished(@NonNull Loader loader, Object result) {
        int id = loader.getId();
        switch (id) {
            case LOADER_DISCUSSIONS:
                // Raw cast: the loader's result is taken to be a list of discussion items.
                ArrayList discussionTypeAssets = (ArrayList) result;
                // Both null and empty results fall through to the empty-state message.
                if (discussionTypeAssets != null && discussionTypeAssets.size() != 0) {
                    mDiscussionsAdapter.updateData(discussionTypeAssets);
                    // hide the blank state
                    mBlankStateHolder.setVisibility(View.GONE);
                } else {
                    setBlankStateHolder(mContext.getString(R.string.pretty_quiet_in_here), mContext.getString(R.string.answer_a_question_to_see_discussions));
                }
                break;

            default:
                super.onLoadFinished(loader, result);
                break;
        }
    }

    /**
     * Shows the blank-state panel with the given texts.
     */
    private void setBlankStateHolder(@NonNull String title, @NonNull String subtitle) {
        mBlankStateTitle.setText(title);
        mBlankStateSubtitle.setText(subtitle);
        mBlankStateHolder.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();

        // lets set the title
        setToolbarTitle(mContext.getString(R.string.discussions));

        // check if we are online so correct BlankState can be displayed
        if (Utils.isNetworkAvailable(mContext)) {
            // when resumed we need to either start/restart the already existing loaders
            mLoaderManager.restartLoader(LOADER_DISCUSSIONS, null, this);
        } else {
            // Offline, the loader is not restarted, so the list keeps whatever it held while the
            // offline panel shows.
            setBlankStateHolder(getString(R.string.discussion_offline_dialog_title), getString(R.string.discussion_offline_dialog_text));
        }
    }

    /**
     * Required by BaseFragment; no behavior here.
     */
    @Override
    public void updateView(int containerResId) {
        // not utilized
    }

    @Override
    public void onClick(View v) {
        // not utilized
    }
}
