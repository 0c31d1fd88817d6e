package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.SailthruHelper;
import com.qualadex.android.activity.BaseActivity;
import com.qualadex.android.adapter.SailthruMessageStreamAdapter;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;

/**
 * Fragment used to display a stream of Sailthru messages.
 */
public class SailthruMessageStreamFragment extends BaseFragment {

    /**
     * An integer extra used to represent a starting index to load messages from.
     */
    public static final String KEY_STARTING_INDEX = "key_starting_index";

    /**
     * The {@link RecyclerView} to display messages in.
     */
    private RecyclerView mRecyclerView;

    /**
     * The {@link SailthruMessageStreamAdapter} for loading message items.
     */
    private SailthruMessageStreamAdapter mAdapter;

    /**
     * The blank state holder.
     */
    private View mBlankStateHolder;

    /**
     * The adapter data observer.
     */
    private RecyclerView.AdapterDataObserver mAdapterDataObserver;

    /**
     * Creates a new instance of this fragment.
     *
     * @param navigationItemAsset where the values for the new fragment are from.
     * @return new {@link SailthruMessageStreamFragment} instance.
     */
    public static SailthruMessageStreamFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();
        SailthruMessageStreamFragment fragment = new SailthruMessageStreamFragment();
        Bundle args = new Bundle();
        args.putParcelable("key_navigation_item_asset", navigationItemAsset);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Reload Sailthru messages.
     */
    private void reloadMessages() {
        Debug.v();

        // Messages reload on every resume, so a message read elsewhere shows its new state when
        // the user returns.
        SailthruHelper.loadSupportedMessages(mContext, true, (messages, fromNetwork, expiredDate) -> {
            Debug.v();

            ArrayList messageList = new ArrayList<>();
            // The callback may run after the adapter is gone, so the update is skipped, but the
            // broadcast below is still sent.
            if (mAdapter != null) {

                // Update adapter.
                int startingIndex = mNavigationItemAsset.getExtraBundle().getInt(KEY_STARTING_INDEX);
                // The guard keeps subList from throwing when the starting index is past the end;
                // in that case the adapter gets an empty list. For example, index 3 with 5
                // messages shows messages 3 and 4, and index 5 shows none.
                if (startingIndex < messages.size()) {
                    messageList.addAll(messages.subList(startingIndex, messages.size()));
                }
                mAdapter.updateMessages(messageList);
            }

            // Notify that the message status changed.
            SailthruHelper.sendBroadcastForMessageStatusChanged(mContext);
        });
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();

        // Create the message stream adapter.
        mAdapter = new SailthruMessageStreamAdapter(mContext);
    }

    /**
     * {@inheritDoc}
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Debug.v();

        // Inflate the UI.
        mView = inflater.inflate(R.layout.fragment_message_stream, container, false);

        // The view when nothing exists.
        mBlankStateHolder = mView.findViewById(R.id.blank_state_holder);

        // Create the adapter data observer to handle blank state changes.
        mAdapterDataObserver = new RecyclerView.AdapterDataObserver() {

            /**
             * Sets the blank state holder visibility based on if there are any messages.
             */
            private void setBlankStateVisibility() {
                // Visibility is worked out again from the adapter on every insert, remove or full
                // change, so the blank state shows exactly when the list is empty.
                mBlankStateHolder.setVisibility(
                        mAdapter.hasMessages() ? View.GONE : View.VISIBLE
                );
            }

            @Override
            public void onChanged() {
                setBlankStateVisibility();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                setBlankStateVisibility();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                setBlankStateVisibility();
            }
        };

        // Get the recycler view.
        mRecyclerView = mView.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext,
                RecyclerView.VERTICAL, false));
        mRecyclerView.setAdapter(mAdapter);

        // Attach the item touch helper.
        ItemTouchHelper.Callback callback = new ItemTouchHelper.Callback() {

            @Override
            public boolean isLongPressDragEnabled() {
                return false;
            }

            @Override
            public boolean isItemViewSwipeEnabled() {
                return true;
            }

            @Override
            public int getMovementFlags(@NonNull RecyclerView recyclerView,
                                        @NonNull RecyclerView.ViewHolder viewHolder) {
                // Passing 0 as the drag flags turns off reordering; swipes in either horizontal
                // direction dismiss an item.
                return ItemTouchHelper.Callback.makeMovementFlags(0,
                        ItemTouchHelper.START | ItemTouchHelper.END);
            }

            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView,
                                  @NonNull RecyclerView.ViewHolder viewHolder,
                                  @NonNull RecyclerView.ViewHolder target) {
                Debug.v();
                // Returning false means a move is never accepted, which matches the drag being
                // turned off above.
                return false;
            }

            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
                Debug.v();
                // The coordinator layout is taken from the hosting BaseActivity, so this fragment
                // must live in a BaseActivity or the cast throws.
                mAdapter.onItemDismiss(viewHolder.getAdapterPosition(), mRecyclerView, ((BaseActivity) mContext).getCoordinatorLayout());
            }
        };
        ItemTouchHelper helper = new ItemTouchHelper(callback);
        helper.attachToRecyclerView(mRecyclerView);

        // Return the inflated view.
        return mView;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onPause() {
        super.onPause();
        // The observer is removed in onPause so it matches the register in onResume; registering
        // it twice would throw.
        mAdapter.unregisterAdapterDataObserver(mAdapterDataObserver);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onClick(View v) {

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void updateView(int dataSetType) {

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onResume() {
        super.onResume();
        Debug.v();

        // Set the action bar title.
        setToolbarTitle(mContext.getString(R.string.notifications));
        // The observer is registered before reloadMessages so the first update after resume sets
        // the blank state.
        mAdapter.registerAdapterDataObserver(mAdapterDataObserver);

        // Reload sailthru messages.
        reloadMessages();

        // Analytics.
        Analytics.getInstance().trackEvent(R.string.event_viewed_sailthru_message_stream);
    }
}
