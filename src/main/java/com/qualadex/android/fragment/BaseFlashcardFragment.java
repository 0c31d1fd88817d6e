package com.qualadex.android.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.adapter.FlashcardAdapter;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.ui.RecyclerViewListDivider;

/**
 * Flashcard screen built on a RecyclerView that scrolls to newly inserted rows so they end just
 * above the pinned bottom buttons.
 */
abstract
public class BaseFlashcardFragment extends SuperFlashcardFragment {
    protected boolean bHasNext;
    protected boolean bHasPrevious;

    protected FlashcardAdapter mFlashcardAdapter;
    protected LinearLayoutManager mLinearLayoutManager;
    protected RecyclerView mRecyclerView;
    private RecyclerView.AdapterDataObserver mAdapterObserver;

    /**
     * This selectively ignores the divider for the footer, explanation holder and ordered response answer rows.
     */
    class RecyclerViewListDividerFlashcard extends RecyclerViewListDivider {
        RecyclerViewListDividerFlashcard(@NonNull Context context) {
            super(context);
        }

        @Override
        protected boolean isIgnoreViewId(int viewId) {
            return viewId == R.id.footer ||
                    viewId == R.id.explanation_holder ||
                    viewId == R.id.ordered_response_answer_row;
        }

    }

    @Override
    public void onClick(View view) {
        Debug.v();
        Fragment fragment = getParentFragment();

        int id = view.getId();
        // The cast assumes a QuestionContainerFragment parent; without one, next and previous
        // throw ClassCastException, while flip only checks the type.
        if (id == R.id.btn_next) {
            Debug.v("Click Next");
            ((QuestionContainerFragment) fragment).nextModel();
        } else if (id == R.id.lbl_flip) {
            Debug.v("Flip");
            if (fragment instanceof QuestionContainerFragment) {
                ((QuestionContainerFragment) fragment).flip();
            }
            // The keyboard is hidden after a flip so it does not stay up over the other side of
            // the card.
            Utils.hideKeyboard(mContext, view);
        } else if (id == R.id.btn_previous) {
            Debug.v("Click Previous");
            ((QuestionContainerFragment) fragment).previousModel();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();

        // Retrieve the navigation flags to determine availability of next/previous buttons.
        Bundle args = getArguments();

        if (args != null) {
            // A missing key reads as false, so without arguments both the next and previous
            // buttons count as unavailable.
            bHasPrevious = args.getBoolean("key_nav_previous");
            bHasNext = args.getBoolean("key_nav_next");
        }

        // Register an observer to catch inserted items, so that this class manages scrolling to them.
        mAdapterObserver = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                // Only the first inserted row is checked; view types 4 and 7 trigger the scroll
                // and all others leave the list where it is.
                int itemViewType = mFlashcardAdapter.getItemViewType(positionStart);

                if (itemViewType == 4 || itemViewType == 7) {
                    scrollToPosition(positionStart);
                }
            }
        };
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Debug.v();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // unbind the RecyclerView from the adapter to free up resources
        if (mRecyclerView != null) {
            // Detaching the adapter frees the adapter's hold on the old views, since the fragment
            // can outlive its view.
            mRecyclerView.setAdapter(null);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Unregister to ensure we don't leak an implicit reference to this fragment.
        if (mAdapterObserver != null) {
            // Registration happens in onResume and removal here, so the observer is active only
            // while the fragment is resumed and is never registered twice.
            mFlashcardAdapter.unregisterAdapterDataObserver(mAdapterObserver);
        }
    }

    /**
     * Register the adapter observer again.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (mAdapterObserver != null) {
            mFlashcardAdapter.registerAdapterDataObserver(mAdapterObserver);
        }
    }

    /**
     * Forces the user to stop at bottom of each new model. Since the navigation bar is pinned to the bottom, this requires
     * capturing the navigation button y-coordinates to determine how far the user should scroll.
     *
     * @param position int
     */
    public void scrollToPosition(int position) {
        // Force scroll offset by injecting in the height of the navigation buttons.
        LinearSmoothScroller smoothScroller = new LinearSmoothScroller(mContext) {
            @Override
            public int calculateDyToMakeVisible(View view, int snapPreference) {
                // The base distance brings the view fully on screen; the offset then corrects for
                // the buttons pinned over the bottom of the list.
                int dy = super.calculateDyToMakeVisible(view, snapPreference);

                int offset = 0;
                View navigationButtons = mView.findViewById(R.id.navigation_buttons);
                View knowButtons = mView.findViewById(R.id.know_buttons);

                // Prefer knowButtons whenever they exist.
                if (knowButtons != null) {
                    // Only one button bar is measured; the know buttons win when both exist.
                    navigationButtons = knowButtons;
                }

                if (navigationButtons != null) {
                    if (dy < 0) {
                        // Scrolling up moves the distance one bar height further, so the view is
                        // not left under the buttons.
                        offset = -navigationButtons.getHeight();
                    } else {

                        // Measure how far the bottom of the view reaches below the buttons' top.
                        float content = view.getY();
                        float height = view.getHeight();

                        // Example: a view at y 800 that is 300 tall, with buttons at y 1000,
                        // reaches 100 pixels under them, so 100 is taken off dy.
                        float offscreen = (content + height) - navigationButtons.getY();

                        if (offscreen > 0) {
                            offset = -(int) offscreen;
                        }
                    }
                }

                return dy + offset;
            }

        };

        smoothScroller.setTargetPosition(position);
        mLinearLayoutManager.startSmoothScroll(smoothScroller);
    }

    @Override
    public void updateView(int id) {
        Debug.v(id);
        switch (id) {
            // A null asset leaves the adapter unchanged.
            case FlashcardContainerFragment.LOADER_FLASHCARD:
                Debug.v("Updating flashcard: %s", mFlashcardAsset);
                if (mFlashcardAsset != null) {
                    mFlashcardAdapter.updateFlashcard(mFlashcardAsset);
                }
                break;

            case FlashcardContainerFragment.LOADER_CATEGORY:
                Debug.v("Updating category: %s", mCategoryAsset);
                if (mCategoryAsset != null) {
                    mFlashcardAdapter.updateCategory(mCategoryAsset);
                }
                break;
        }
    }
}
