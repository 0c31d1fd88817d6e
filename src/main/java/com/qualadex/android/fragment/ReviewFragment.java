/*
 * Quiz results screen with a header showing the quiz category and title, a performance section,
 * and a list of the reviewed flashcards. The navigation destination decides which loaders start in
 * onActivityCreated. Each finished load stores its data in fields and calls updateView with its
 * loader id, which refreshes the adapter, the header or the performance figures. Plain quiz
 * reviews load category info and flashcards separately, custom quiz reviews get both in one
 * result, and grouping reviews load only flashcards and compute their own score and average time.
 * An analytics event records the review when the fragment is destroyed.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.adapter.ReviewAdapter;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.loader.CategoriesLoader;
import com.qualadex.android.loader.CustomQuizReviewLoader;
import com.qualadex.android.loader.FlashcardAssetsLoader;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.CategoryInfoHolder;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.ui.RecyclerViewListDivider;

import java.util.ArrayList;
import java.util.HashMap;

public class ReviewFragment extends BaseProgressFragment {

    /**
     * Loader ids handled by this screen; any other id is passed to the base class for creation and
     * delivery.
     */
    public static final int LOADER_CATEGORY = 101;
    public static final int LOADER_FLASHCARDS = 102;
    public static final int LOADER_CUSTOM_QUIZ_REVIEW = 103;

    private TextView mQuizCategory;
    private TextView mQuizTitle;

    private ArrayList<FlashcardAsset> mFlashcards;
    /**
     * Created in onCreate, so the same adapter and its flashcards are reattached when the view is
     * rebuilt.
     */
    private ReviewAdapter mAdapter;

    /**
     * Instantiate new fragment.
     *
     * @param navigationItemAsset NavigationItemAsset
     *
     * @return ReviewFragment
     */
    public static ReviewFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v("navigationItemAsset: %s", navigationItemAsset);

        Bundle args = new Bundle();
        args.putParcelable("key_navigation_item_asset", navigationItemAsset);

        ReviewFragment fragment = new ReviewFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();

        mAdapter = new ReviewAdapter(mContext, mNavigationItemAsset);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_review, container, false);

        // Inflate views
        View quizReview = ((ViewStub) mView.findViewById(R.id.quiz_review)).inflate();

        // Find views
        mQuizCategory = quizReview.findViewById(R.id.lbl_quiz_category);
        mQuizTitle = quizReview.findViewById(R.id.lbl_quiz_title);

        // The stub's own performance block is hidden, and the performance section is then set up
        // through the base class.
        quizReview.findViewById(R.id.my_performance).setVisibility(View.GONE);
        setUpPerformanceSection();

        mRecyclerView = mView.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mRecyclerView.addItemDecoration(new RecyclerViewListDivider(mContext));
        mRecyclerView.setAdapter(mAdapter);

        // Grouping reviews load no category header, so the navigation item's name becomes the
        // title and the longest-streak value and its label are hidden.
        if ("internal_quiz_grouping_review".equals(mNavigationItemAsset.getNavigationDestination())) {
            mQuizTitle.setText(mNavigationItemAsset.getName());
            mLongestStreak.setVisibility(View.GONE);
            mView.findViewById(R.id.lbl_longest_streak).setVisibility(View.GONE);
        }

        return mView;
    }

    @CallSuper
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        String destination = mNavigationItemAsset.getNavigationDestination();
        // The destination must be non-null, since switching on a null String throws; a destination
        // not listed here starts no loader.
        switch (destination) {
            case "internal_custom_quiz_review":
                mLoaderManager.initLoader(LOADER_CUSTOM_QUIZ_REVIEW, null, this);
                break;
            case "internal_quiz_review":
                // There is no break here: a quiz review starts the category loader and then falls
                // into the flashcards case, so both loads run.
                mLoaderManager.initLoader(LOADER_CATEGORY, null, this);
            case "internal_quiz_grouping_review":
                mLoaderManager.initLoader(LOADER_FLASHCARDS, null, this);
                break;
        }
    }

    @Override
    @NonNull
    public Loader<?> onCreateLoader(int id, Bundle args) {
        Debug.v();

        switch (id) {
            case LOADER_CATEGORY:
                // Convert incoming category asset into a quiz category id
                NavigationItemAsset navigationItemAsset = new NavigationItemAsset(mNavigationItemAsset);
                navigationItemAsset.setExtraInt(mNavigationItemAsset.getResourceId());
                return new CategoriesLoader(mContext, navigationItemAsset, null, false);
            case LOADER_FLASHCARDS:
                return new FlashcardAssetsLoader(mContext, mNavigationItemAsset);
            case LOADER_CUSTOM_QUIZ_REVIEW:
                return new CustomQuizReviewLoader(mContext, mNavigationItemAsset);
        }

        // Reached for any id not listed above.
        return super.onCreateLoader(id, args); // Forward call to base-class
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onLoadFinished(Loader loader, Object data) {
        int loaderId = loader.getId();
        Debug.v("loaderId: %d, data: %s", loaderId, data);

        // Null results are dropped without touching the view, so the previous content stays on
        // screen.
        if (data != null) {
            switch (loaderId) {
                case LOADER_CATEGORY:
                    mCategoryInfoHolder = (CategoryInfoHolder) data;
                    this.updateView(LOADER_CATEGORY);
                    break;
                case LOADER_FLASHCARDS:
                    mFlashcards = (ArrayList<FlashcardAsset>) data;
                    this.updateView(LOADER_FLASHCARDS);
                    break;
                case LOADER_CUSTOM_QUIZ_REVIEW:
                    // One result carries both category info and flashcards, so both fields are set
                    // before the single update.
                    CustomQuizReviewLoader.LoaderData loaderData = (CustomQuizReviewLoader.LoaderData) data;
                    mCategoryInfoHolder = loaderData.categoryInfoHolder;
                    mFlashcards = loaderData.flashcardAssets;
                    this.updateView(LOADER_CUSTOM_QUIZ_REVIEW);
                    break;
                default:
                    super.onLoadFinished(loader, data); // Forward call to base-class
                    break;
            }
        }
    }

    @Override
    public void onDestroy() {
        HashMap<String, String> properties = new HashMap<>();
        // Grouping reviews send the event with no properties; every other destination includes the
        // navigation item's resource id as the quiz category id.
        if (!"internal_quiz_grouping_review".equals(mNavigationItemAsset.getNavigationDestination())) {
            properties.put(getString(R.string.property_quiz_category_id), String.valueOf(mNavigationItemAsset.getResourceId()));
        }
        // Track the quiz reviewed event
        Analytics.getInstance().trackEvent(R.string.event_reviewed_quiz, properties);

        super.onDestroy();
    }

    /**
     * Update the view with the provided loader id.
     *
     * @param loaderId The loader id.
     */
    @Override
    public void updateView(int loaderId) {
        Debug.v();

        if (mAdapter != null) {
            switch (loaderId) {
                case LOADER_CUSTOM_QUIZ_REVIEW:
                    // There is no break here: after the list is filled, control falls into the
                    // category case, so the header and performance section are also updated from
                    // the same result.
                    mAdapter.updateFlashcards(mFlashcards);
                case LOADER_CATEGORY:
                    // Update last quiz section data
                    updateQuizTitle();

                    // Update my performance section data
                    updatePerformanceSection();
                    break;
                case LOADER_FLASHCARDS:
                    mAdapter.updateFlashcards(mFlashcards);
                    // The item count is exposed as the list's content description for
                    // accessibility.
                    mRecyclerView.setContentDescription("List length: " + mAdapter.getItemCount());

                    if ("internal_quiz_grouping_review".equals(mNavigationItemAsset.getNavigationDestination())) {
                        int totalQuestionCount = mFlashcards.size();

                        int correctQuestionCount = 0;
                        int totalTime = 0;
                        for (FlashcardAsset flashcardAsset : mFlashcards) {
                            // A null correctness flag counts as incorrect.
                            if (Boolean.TRUE.equals(flashcardAsset.getCorrect())) {
                                correctQuestionCount ++;
                            }
                            totalTime += flashcardAsset.getTimeInSeconds();
                        }
                        // Integer division rounds down: 3 cards taking 10, 10 and 11 seconds give
                        // 31 / 3 = 10. With no cards, the average is 0 instead of a division by
                        // zero.
                        int averageTime = totalQuestionCount != 0 ? totalTime / totalQuestionCount : 0;
                        // For example, 4 cards with 3 correct pass 3 and 4 together with the
                        // average time.
                        startPerformanceSectionAnimations(correctQuestionCount, totalQuestionCount, averageTime, null);
                    }

                    break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set on every resume, not only once.
        setToolbarTitle(getString(R.string.quiz_results));
    }

    private void updateQuizTitle() {
        // Needs mCategoryInfoHolder to have been set by a finished load. Only the first category
        // info is used, and an empty list leaves the header unchanged.
        if (mCategoryInfoHolder.categoryInfoList.size() != 0) {
            mParentCategoryInfo = mCategoryInfoHolder.categoryInfoList.get(0);
            if (mParentCategoryInfo != null) {
                CategoryAsset rootCategory = getRootCategory(mParentCategoryInfo);

                boolean rootCategoryMatchesParentCategory = rootCategory.getName() != null && rootCategory.getName().equals(mParentCategoryInfo.getName());
                mQuizTitle.setText(mParentCategoryInfo.getName());
                // When the root category is the quiz's own category, the category line would
                // repeat the title, so it is hidden; otherwise it shows the root's name.
                if (rootCategoryMatchesParentCategory) {
                    mQuizCategory.setVisibility(View.GONE);
                } else {
                    mQuizCategory.setText(rootCategory.getName());
                }
            }
        }
    }

    /**
     * Walks up the category tree recursively, querying the content resolver at each step, and
     * stops at a parent id of 0 or at a parent that cannot be loaded. For example, a category
     * whose parent is 3, where 3 has parent 0, returns category 3; if 3 fails to load, the
     * starting category is returned.
     */
    private CategoryAsset getRootCategory(@NonNull CategoryAsset categoryAsset) {
        CategoryAsset rootCategory = categoryAsset;
        int parentCategoryId = categoryAsset.getParentCategoryId();
        if (parentCategoryId != 0) {
            CategoryAsset parentCategory = AssetHelper.loadCategory(mContext.getContentResolver(), parentCategoryId, false, false);
            if (parentCategory != null) {
                rootCategory = getRootCategory(parentCategory);
            }
        }
        return rootCategory;
    }
}
