/*
 * Shows the back of a flashcard, its answers and rationales, in a RecyclerView fed by a
 * FlashcardBackAdapter, and lets the user either tag the card or move to the next one. onCreate
 * records in the parent QuestionContainerFragment's analytics map that the rationale was viewed
 * and builds the adapter. onCreateView then builds the list, picks between tag buttons and
 * next/previous navigation, and calls updateView. updateView starts the discussion loader, shows
 * onboarding tours and, when stats are purchased, fetches answer statistics and animates them. The
 * locked-rationale state is worked out from purchase data and navigation extras when the view is
 * created and again on each resume.
 */
package com.qualadex.android.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.ApptimizeHelper;
import com.qualadex.android.AssetFactory;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.PurchaseOrderHelper;
import com.qualadex.android.R;
import com.qualadex.android.TourHelper;
import com.qualadex.android.Utils;
import com.qualadex.android.adapter.FlashcardBackAdapter;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.loader.DiscussionLoader;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardMetaDataAsset;
import com.qualadex.android.model.FlashcardShareData;
import com.qualadex.android.model.FlashcardStatus;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.network.NetworkClient;
import com.qualadex.android.network.Response;

public class FlashcardBackFragment extends BaseFlashcardFragment {

    /**
     * Navigation-extras key; when true, rationales are unlocked whatever the purchase state.
     */
    public static final String KEY_UNLOCK_RATIONALE = "key_unlock_rationale";
    public static final String SHARED_PREF_FLASHCARD_TAG_TIP_DISPLAYED = "shared_pref_flashcard_tag_tip_displayed";

    /**
     * Loader id for discussions; onCreateLoader and onLoadFinished route on it and pass every
     * other id to the base class.
     */
    private static final int LOADER_DISCUSSION = 957;

    private View mRationalesLockedBanner;

    private Button mNext;
    private ImageButton mPrevious;

    private View mKnowButtons;

    /**
     * Purchase snapshot refreshed by updateFeatureData; it must be set before
     * updateLockedRationales or updateView read purchasedFeatures.
     */
    private PurchaseOrderHelper.Data mFeatureData;
    /**
     * Starts false, so the first updateLockedRationales changes the banner and adapter only when
     * the result is locked.
     */
    private boolean bLockRationale;

    /**
     * True when the product variable hides tags or the destination is a quiz review, a user quiz
     * or a learning module.
     */
    boolean bHideTags;
    private boolean mShowSimpleFilters;

    /**
     * Pager position from the arguments; it picks which tour step updateView shows.
     */
    private int mIndex;

    /**
     * Create a flashcard fragment instance.
     *
     * @param flashcardAsset        The flashcard asset to display.
     * @param categoryAsset         The category asset.
     * @param navigationItemAsset   The navigation item asset.
     * @param index                 The position index of the fragment in the view pager.
     * @param hasPrevious           True if the view pager has previous items, false otherwise.
     * @param hasNext               True if the view pager has next items, false otherwise.
     *
     * @return A new instance of the fragment.
     */
    public static FlashcardBackFragment newInstance(FlashcardAsset flashcardAsset,
                                                    CategoryAsset categoryAsset,
                                                    NavigationItemAsset navigationItemAsset,
                                                    int index,
                                                    boolean hasPrevious,
                                                    boolean hasNext) {
        Debug.v(flashcardAsset);
        FlashcardBackFragment flashcardFragment = new FlashcardBackFragment();

        // Create arguments
        Bundle args = new Bundle();
        args.putInt("key_index", index);
        args.putBoolean("key_nav_previous", hasPrevious);
        args.putBoolean("key_nav_next", hasNext);
        args.putParcelable("key_flashcard", flashcardAsset);
        args.putParcelable("key_category", categoryAsset);
        args.putParcelable("key_navigation_item_asset", navigationItemAsset);
        flashcardFragment.setArguments(args);

        return flashcardFragment;
    }

    @Override
    public void onClick(View view) {
        Debug.v();
        int id = view.getId();
        QuestionContainerFragment parent;
        switch (id) {
            case R.id.lbl_flip :
                Debug.v("Click Next");
                String navigationDestination = mNavigationItemAsset.getNavigationDestination();
                // Quiz review moves the parent to the next model. When tags are hidden or simple
                // filters are off, the parent unflips the card as reviewed. Otherwise, with simple
                // filters on and tags shown, Next records the card as green.
                if (NavigationDestination.isQuizReview(navigationDestination)) {
                    parent = (QuestionContainerFragment) getParentFragment();
                    parent.nextModel();
                } else if (bHideTags || !mShowSimpleFilters) {
                    parent = (QuestionContainerFragment) getParentFragment();
                    parent.unflipReviewedFlashcard(mCategoryAsset);
                } else {
                    unflip(FlashcardStatus.getInstance(mContext).green);
                }
                break;
            case R.id.btn_green:
                Debug.v("Click Green");
                unflip(FlashcardStatus.getInstance(mContext).green);
                break;
            case R.id.btn_yellow:
                Debug.v("Click Yellow");
                unflip(FlashcardStatus.getInstance(mContext).yellow);
                break;
            case R.id.btn_red:
                Debug.v("Click Red");
                unflip(FlashcardStatus.getInstance(mContext).red);
                break;
            default :
                // Any other id is handled by the base fragment.
                super.onClick(view);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();

        Bundle bundle = getArguments();
        if (bundle != null) {
            mIndex = bundle.getInt("key_index");
        }

        // The parent must be a QuestionContainerFragment, because the cast here is unchecked. Its
        // analytics map gets the rationale-viewed flag as the string "true" and is also handed to
        // the adapter.
        QuestionContainerFragment questionContainerFragment = (QuestionContainerFragment) getParentFragment();
        questionContainerFragment.mAnalyticsProperties.put(getString(R.string.property_rationale_viewed), String.valueOf(true));

        // The adapter is built here, before onCreateView attaches it to the RecyclerView.
        mFlashcardAdapter = new FlashcardBackAdapter(mContext,
                (FlashcardShareData) mNavigationItemAsset.getExtraBundle().getParcelable("key_flaschard_share_data"),
                questionContainerFragment.mAnalyticsProperties);
    }

    @NonNull
    @Override
    public Loader<?> onCreateLoader(int id, Bundle args) {
        Loader<?> ret;
        if (id == LOADER_DISCUSSION) {
            ret = new DiscussionLoader(mContext, mFlashcardAsset);
        } else {
            ret = super.onCreateLoader(id, args);
        }
        return ret;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Debug.v();


        // Get layout
        mView = inflater.inflate(R.layout.fragment_flashcard_back, container, false);

        // Get locked rationales banner
        mRationalesLockedBanner = mView.findViewById(R.id.explanations_locked);

        // Update locked state
        updateFeatureData();
        // updateFeatureData must run first because this reads mFeatureData.purchasedFeatures.
        updateLockedRationales();

        // Use a linear layout manager
        mLinearLayoutManager = new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false);

        // Use a dynamic sized recycler view
        mRecyclerView = mView.findViewById(R.id.recycler_view);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        mRecyclerView.addItemDecoration(new RecyclerViewListDividerFlashcard(mContext));

        // Associate recycler view with adapter
        mRecyclerView.setAdapter(mFlashcardAdapter);

        mKnowButtons = mView.findViewById(R.id.know_buttons);
        // The tag is the anchor that the "tag_know_tags" tour step in updateView points at.
        mKnowButtons.setTag("tag_know_tags");

        mShowSimpleFilters = ApptimizeHelper.getShowSimpleFilters(mContext);
        Debug.v("showSimpleFilters: %b", mShowSimpleFilters);

        String navigationDestination = mNavigationItemAsset.getNavigationDestination();
        boolean hideTags = AssetHelper.loadProductVar(mContext, getString(R.string.hide_tags), false);
        // For example, a learning-module destination hides tags even when the product variable is
        // false.
        bHideTags = hideTags || NavigationDestination.isQuizReview(navigationDestination) || NavigationDestination.isUserQuiz(navigationDestination) || NavigationDestination.isLearningModule(navigationDestination);

        // Tag buttons replace the navigation view only when simple filters are off and tags are
        // not hidden. In every other case the know buttons are removed and lbl_flip becomes the
        // Next button.
        if (!mShowSimpleFilters && !bHideTags) {
            mView.findViewById(R.id.navigation_view).setVisibility(View.GONE);
            renderTagButtons();
        } else {
            mKnowButtons.setVisibility(View.GONE);
            // INVISIBLE rather than GONE keeps the button's space in the layout.
            mView.findViewById(R.id.btn_next).setVisibility(View.INVISIBLE);
            mNext = mView.findViewById(R.id.lbl_flip);
            mNext.setText(R.string.next);
            mNext.setOnClickListener(this);
            mPrevious = mView.findViewById(R.id.btn_previous);
            mPrevious.setOnClickListener(this);
            // On the last card the label becomes Done, except in the internal learning-module
            // destination, where it stays Next.
            if (!bHasNext && !"internal_learning_module_asset".equals(navigationDestination)) {
                mNext.setText(R.string.done);
            }
            if (!bHasPrevious) {
                // The button is both hidden and disabled, so it cannot take clicks while there is
                // no previous card.
                mPrevious.setVisibility(View.INVISIBLE);
                mPrevious.setEnabled(false);
            }
        }

        // Update view from asset
        updateView(FlashcardContainerFragment.LOADER_FLASHCARD);
        // Both ids are passed to the base update. Discussion loading and the stats fetch react
        // only to the flashcard id.
        updateView(FlashcardContainerFragment.LOADER_CATEGORY);

        return mView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Debug.v();
    }

    @Override
    public void onLoadFinished(@NonNull Loader loader, Object data) {
        if (loader.getId() == LOADER_DISCUSSION) {
            ((FlashcardBackAdapter) mFlashcardAdapter).updateDiscussions((DiscussionLoader.DiscussionData) data, result -> {
                if (Boolean.parseBoolean(result)) {
                    updateDiscussion();
                }
            });
        } else {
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

        // Re-reads purchases on every resume so a purchase made elsewhere unlocks rationales on
        // return. updateLockedRationales touches the UI only if the state changed.
        updateFeatureData();
        updateLockedRationales();
    }

    private void fetchMetaData(int loaderId) {
        String questionType = mFlashcardAsset.getQuestionType();

        // Stats are fetched only for these two question types, only for the flashcard loader id,
        // and only in flashcard destinations that are not user quizzes.
        switch(questionType) {
            case "Multiple Choice" :
            case "Single Correct SATA" :
                if (loaderId == FlashcardContainerFragment.LOADER_FLASHCARD) {
                    if (NavigationDestination.isFlashcard(mNavigationItemAsset.getNavigationDestination())
                            && !NavigationDestination.isUserQuiz(mNavigationItemAsset.getNavigationDestination())) {
                        // The request start time is kept so the stats animation starts no earlier
                        // than the configured delay after the request was sent.
                        final long start = System.currentTimeMillis();

                        // The request path is the FlashcardMetaDataAsset Api annotation's path
                        // followed by the flashcard id, appended to the service base.
                        new NetworkClient.Builder(mContext)
                                .setUrl(Uri.parse("https://webservice.example/api/v3")
                                        .buildUpon()
                                        .appendEncodedPath(FlashcardMetaDataAsset.class.getAnnotation(Api.class).path())
                                        .appendEncodedPath(String.valueOf(mFlashcardAsset.getId()))
                                        .toString())
                                .setCallback(new NetworkClient.Callback() {
                                    @Override
                                    public void failed(Response response) {
                                        // On failure the error is only logged and no stats are
                                        // shown.
                                        Debug.v("Failed to fetch flashcard answer stats: %s", response);
                                    }

                                    @Override
                                    public void success(Response response) {
                                        Debug.v("Flashcard meta data response: %s", response);
                                        final FlashcardMetaDataAsset flashcardMetaDataAsset = AssetFactory.createAssetFromResponse(FlashcardMetaDataAsset.class, response.content);

                                        // Skips the animation when there is no list view or the
                                        // response did not parse into an asset.
                                        if (mRecyclerView != null && flashcardMetaDataAsset != null) {
                                            long animationDelay = mContext.getResources().getInteger(R.integer.answer_status_animation_delay);
                                            long difference = System.currentTimeMillis() - start;
                                            long delay = 0L;
                                            // For example, with a 500 ms delay and a reply after
                                            // 200 ms, the animation waits 300 ms; a reply after
                                            // 700 ms animates at once.
                                            if (difference < animationDelay) {
                                                delay = animationDelay - difference;
                                            }

                                            // Posting through the RecyclerView runs the animation
                                            // on its UI thread after the computed delay.
                                            mRecyclerView.postDelayed(() ->
                                                    ((FlashcardBackAdapter) mFlashcardAdapter).startStatsAnimations(mRecyclerView, flashcardMetaDataAsset), delay);
                                        }
                                    }
                                }).buildAndExecute();
                    }
                }

                break;

            default :
                break;
        }
    }

    private void updateDiscussion() {
        // Does nothing when discussions are disabled. When offline, it gives the adapter null data
        // and no callback instead of loading.
        if (Utils.isDiscussionEnabled(mContext)) {
            if (Utils.isNetworkAvailable(mContext)) {
                // Each call restarts the loader under the same id, so a fresh load replaces any
                // earlier result.
                mLoaderManager.restartLoader(LOADER_DISCUSSION, null, this);
            } else {
                ((FlashcardBackAdapter) mFlashcardAdapter).updateDiscussions(null, null);
            }
        }
    }

    private void updateFeatureData() {
        mFeatureData = PurchaseOrderHelper.getInstance(mContext).getPurchaseData();
    }

    private void updateLockedRationales() {
        Debug.v();
        boolean oldLockRationales = bLockRationale;

        Bundle extraBundle = mNavigationItemAsset.getExtraBundle();
        boolean unlockRationale = extraBundle.getBoolean(KEY_UNLOCK_RATIONALE, false);
        boolean onboardingFlow = extraBundle.getBoolean("key_onboarding_flow", false);
        boolean isMobileMiniSim = extraBundle.getBoolean("Complete Mobile Mini Sim");

        // Rationales are locked unless one of these holds: the unlock extra, the onboarding flow,
        // the mini-sim extra, or a purchase of "Paid Rationales". For example, with no extras and
        // no such purchase, bLockRationale becomes true.
        bLockRationale = !(unlockRationale || onboardingFlow || isMobileMiniSim
                || mFeatureData.purchasedFeatures.contains("Paid Rationales"));

        Debug.v("lockRationale: %b", bLockRationale);

        // The banner and adapter are updated only when the locked state flips; the click listener
        // is reattached on every flip, including when the banner is hidden.
        if (oldLockRationales != bLockRationale) {
            Debug.v("Update locked rationales");

            // Toggle visibility of the locked banner
            mRationalesLockedBanner.setVisibility(bLockRationale ? View.VISIBLE : View.GONE);

            // A tap opens the upgrade screen with the locked-banner source and the flashcard id.
            mRationalesLockedBanner.setOnClickListener((v) ->
                FragmentFactory.showUpgradeScreen(mContext, mCategoryAsset, mContext.getString(R.string.property_upgrade_screen_source_explanations_locked_banner), String.valueOf(mFlashcardAsset.getId())));

            // Update locked state
            ((FlashcardBackAdapter) mFlashcardAdapter).updateLockedRationales(bLockRationale);
        }
    }

    @Override
    public void updateView(int loaderId) {
        super.updateView(loaderId);

        Debug.v();
        if (loaderId == FlashcardContainerFragment.LOADER_FLASHCARD) {
            // Discussions are loaded only on the flashcard update and only for cards with at least
            // one answer.
            if (mFlashcardAsset.getAnswers().size() != 0) {
                updateDiscussion();
            }
        }

        Bundle extraBundle = mNavigationItemAsset.getExtraBundle();
        boolean onboarding = extraBundle.getBoolean("key_onboarding_flow", false);
        // In onboarding, index 0 anchors its tour on the know buttons and index 1 on the question
        // status; other indexes get no tour. Outside onboarding, only the first card shows the
        // question-bank tour.
        if (onboarding) {
            switch (mIndex) {
                case 0 :
                    TourHelper.checkForTour(mContext, "category_onboarding", mContext.getString(R.string.tour_category_onboarding_0_title),
                            mContext.getString(R.string.tour_category_onboarding_0_text), null, "tag_know_tags", true, 0);
                    break;
                case 1 :
                    TourHelper.checkForTour(mContext, "category_onboarding", mContext.getString(R.string.tour_category_onboarding_1_title),
                            mContext.getString(R.string.tour_category_onboarding_1_text), null, "tag_question_status", true, 1);
                    break;
            }
        } else if (mIndex == 0) {
            TourHelper.checkForTour(mContext, "question_bank", mContext.getString(R.string.tour_question_bank_0_title),
                    mContext.getString(R.string.tour_question_bank_0_text), null, "tag_know_tags", true, 0);
        }

        // Statistics are requested only when "Advanced Flashcard Stats" has been purchased. This
        // runs on every update, so each flashcard update sends a new request.
        if (mFeatureData.purchasedFeatures.contains("Advanced Flashcard Stats")) {
            fetchMetaData(loaderId);
        }
    }

    private void unflip(int status) {
        Debug.v();

        Fragment fragment = getParentFragment();
        // Unlike the other parent casts, this one is checked, so the call does nothing when the
        // parent is not a QuestionContainerFragment.
        if (fragment instanceof QuestionContainerFragment) {
            ((QuestionContainerFragment) fragment).unflipTaggedFlashcard(status);
        }
    }

}
