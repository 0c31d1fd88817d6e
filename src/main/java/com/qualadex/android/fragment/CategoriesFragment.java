/*
 * Lists the categories for a navigation item in a vertical RecyclerView. The arguments carry the
 * navigation item, an optional FilterState, a title and a flag for showing the parent category.
 * The filter state is taken from saved state when present, otherwise from the arguments, otherwise
 * created fresh, and the adapter is built from it in onCreate. Each onStart discards and restarts
 * the categories loader, and updateView pushes its CategoryInfoHolder result into the adapter.
 * onResume sets the toolbar title, falling back to one chosen from the navigation destination.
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
import com.qualadex.android.adapter.CategoriesItemAdapter;
import com.qualadex.android.loader.CategoriesLoader;
import com.qualadex.android.model.CategoryInfoHolder;
import com.qualadex.android.model.FilterState;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.ui.RecyclerViewListDivider;

public class CategoriesFragment extends BaseFragment {

  /**
   * Uses the item's name as the title, with no filter and no parent category shown.
   */
  public static CategoriesFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
    return newInstance(navigationItemAsset, navigationItemAsset.getName(), false);
  }

  public static CategoriesFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset,
                                               @NonNull String title,
                                               boolean displayParentCategory) {
    Debug.v();

    CategoriesFragment fragment = new CategoriesFragment();
    setupInstance(navigationItemAsset, fragment, null, title, displayParentCategory);
    return fragment;
  }

  /**
   * Package-visible so other code in this package can fill the arguments of any CategoriesFragment
   * instance; a null filterState is replaced with a new one in onCreate.
   */
  static void setupInstance(@NonNull NavigationItemAsset navigationItemAsset,
                            @NonNull CategoriesFragment fragment,
                            @Nullable FilterState filterState,
                            @NonNull String title,
                            boolean displayParentCategory) {
    Debug.v();

    Bundle bundle = new Bundle();
    // Same key CatalogPricingFragment uses for its navigation item.
    bundle.putParcelable("key_navigation_item_asset", navigationItemAsset);
    bundle.putParcelable(ARGS_FILTER_STATE, filterState);
    bundle.putString(ARGS_CATEGORY_TITLE, title);
    bundle.putBoolean(ARGS_DISPLAY_PARENT_CATEGORY, displayParentCategory);
    fragment.setArguments(bundle);
  }

  // Loaders
  private static final int LOADER_CATEGORIES = 100;

  // Arguments
  private static final String ARGS_FILTER_STATE = "args_filter_state";
  private static final String ARGS_CATEGORY_TITLE = "args_category_title";
  private static final String ARGS_DISPLAY_PARENT_CATEGORY = "args_display_parent_category";

  // A filter info that might be passed in.
  FilterState mFilterState;

  // The title of the screen.
  String mTitle;

  // Whether or not the parent category should be displayed.
  boolean mDisplayParentCategory;

  // Loaded category info.
  CategoryInfoHolder mCategoryInfoHolder = new CategoryInfoHolder();

  // Adapter
  CategoriesItemAdapter mAdapter;

  // Views
  RecyclerView mRecyclerView;
  LinearLayoutManager mLinearLayoutManager;

  public CategoriesFragment() {
    // Required empty public constructor
  }

  @Override
  public void onClick(View v) {
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Debug.v();

    Bundle bundle = getArguments();
    if (bundle != null) {
      Debug.v("bundle");
      mFilterState = bundle.getParcelable(ARGS_FILTER_STATE);
      mTitle = bundle.getString(ARGS_CATEGORY_TITLE);
      mDisplayParentCategory = bundle.getBoolean(ARGS_DISPLAY_PARENT_CATEGORY);
    }

    if (savedInstanceState != null) {
      Debug.v("savedInstanceState");
      // Saved state takes priority over the argument filter; only the filter is saved, while the
      // title and flag always come from the arguments.
      mFilterState = savedInstanceState.getParcelable(ARGS_FILTER_STATE);
    }

    if (mFilterState == null) {
      // Ensures the adapter never receives a null filter.
      mFilterState = new FilterState(mContext);
    }

    // Created here rather than with the view, so it has to follow the filter resolution above;
    // onCreateView only attaches it.
    mAdapter = setupAdapter();
  }

  @NonNull
  @Override
  public Loader onCreateLoader(final int loaderId, Bundle args) {
    Debug.v();

    if (loaderId == LOADER_CATEGORIES) {
      // Any other loader id falls through to the base class.
      return new CategoriesLoader(mContext, mNavigationItemAsset, mDisplayParentCategory);
    } else {
      return super.onCreateLoader(loaderId, args);
    }
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup contentFrame, Bundle savedInstanceState) {
    Debug.v();

    // Setup view
    mView = inflater.inflate(R.layout.fragment_categories, contentFrame, false);

    // Setup LinearLayoutManager
    mLinearLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);

    // Setup Recycler View
    mRecyclerView = mView.findViewById(R.id.category_list);
    mRecyclerView.setLayoutManager(mLinearLayoutManager);
    // Adds dividers between rows.
    mRecyclerView.addItemDecoration(new RecyclerViewListDivider(mContext));
    mRecyclerView.setAdapter(mAdapter);

    return mView;
  }

  @Override
  public void onLoadFinished(Loader loader, Object loaderData) {
    Debug.v();

    int loaderId = loader.getId();
    if (loaderId == LOADER_CATEGORIES) {
      // A result of any other type is ignored and the previous holder stays in place.
      if (loaderData instanceof CategoryInfoHolder) {
        mCategoryInfoHolder = (CategoryInfoHolder) loaderData;
        updateView(loader.getId());
      }
    } else {
      super.onLoadFinished(loader, loaderData);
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

    if (mTitle == null) {
      // Falls back only when no title was stored in the arguments.
      mTitle = getDefaultScreenTitle();
    }

    setToolbarTitle(mTitle);
    // Pushes the current holder; before the first load finishes this is the empty holder from the
    // field initializer.
    updateView(LOADER_CATEGORIES);
  }

  @Override
  public void onSaveInstanceState(@NonNull Bundle savedInstanceState) {
    super.onSaveInstanceState(savedInstanceState);

    Debug.v();
    savedInstanceState.putParcelable(ARGS_FILTER_STATE, mFilterState);
  }

  @Override
  public void onStart() {
    super.onStart();

    // Destroying before restarting makes every start reload the categories instead of reusing a
    // cached result.
    mLoaderManager.destroyLoader(LOADER_CATEGORIES);
    mLoaderManager.restartLoader(LOADER_CATEGORIES, null, this);
  }

  protected CategoriesItemAdapter setupAdapter() {
    return new CategoriesItemAdapter(mContext, mFragmentManager, mNavigationItemAsset, mFilterState);
  }

  @Override
  public void updateView(int loaderId) {
    Debug.v();

    // Skips the update while the fragment has no activity or its activity is finishing.
    if (getActivity() == null || getActivity().isFinishing()) return;

    if (mAdapter != null) {
      mAdapter.setCategoryInfo(mCategoryInfoHolder);
    }
  }

  /**
   * Maps the destination type to a title: flashcards give practice questions, both quiz kinds give
   * quizzes, and an unmatched destination gives the empty_value string.
   */
  private String getDefaultScreenTitle() {
    String navigationDestination = mNavigationItemAsset.getNavigationDestination();
    int resourceId;
    if (NavigationDestination.isFlashcard(navigationDestination)) {
      resourceId = R.string.practice_questions;
    } else if (NavigationDestination.isTerminology(navigationDestination)) {
      resourceId = R.string.terminology;
    } else if (NavigationDestination.isQuiz(navigationDestination) || NavigationDestination.isUserQuiz(navigationDestination)) {
      resourceId = R.string.quizzes;
    } else if (NavigationDestination.isLearningModule(navigationDestination)) {
      resourceId = R.string.learning_modules;
    } else {
      resourceId = R.string.empty_value;
    }
    return mContext.getString(resourceId);
  }
}
