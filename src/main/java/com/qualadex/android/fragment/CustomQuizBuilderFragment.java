/*
 * Lets the user pick categories and subcategories for a custom quiz from a list and start the quiz
 * with one button. The loader returns the category list, which is stored and handed to the
 * adapter. The adapter reports selection changes through the SubmitButtonStateCallback this
 * fragment implements. updateSubmitButtonState enables the start button only while at least one
 * category or subcategory is selected. Tapping the button passes the view to the adapter's
 * createCustomQuiz, and the previous and next buttons of the shared layout are hidden.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.SubmitButtonStateCallback;
import com.qualadex.android.adapter.CustomQuizBuilderAdapter;
import com.qualadex.android.loader.CustomQuizBuilderLoader;
import com.qualadex.android.model.CategoryInfo;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.ui.RecyclerViewListDivider;

import java.util.ArrayList;

public class CustomQuizBuilderFragment extends BaseFragment implements SubmitButtonStateCallback {

    private static final int LOADER_CUSTOM_QUIZZES_BUILDER = 100;
    private CustomQuizBuilderAdapter mAdapter;
    /**
     * Starts empty, so updateSubmitButtonState can run before the loader finishes and simply
     * disables the button.
     */
    private ArrayList<CategoryInfo> mCategoryData = new ArrayList<>();
    private Button mStartQuizButton;

    public static CustomQuizBuilderFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();
        CustomQuizBuilderFragment fragment = new CustomQuizBuilderFragment();
        final Bundle bundle = new Bundle();
        bundle.putParcelable("key_navigation_item_asset", navigationItemAsset);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mLoaderManager.initLoader(LOADER_CUSTOM_QUIZZES_BUILDER, null, this);
    }

    @Override
    public void onClick(View view) {
        Debug.v();
        switch (view.getId()) {
            case R.id.lbl_flip:
                mAdapter.createCustomQuiz(view);
                break;

            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();
        setToolbarTitle(mContext.getString(R.string.custom_quiz_builder));
        mAdapter = new CustomQuizBuilderAdapter(mContext);
        // Registers this fragment as the adapter's callback, so selection changes in the list can
        // recompute the button state.
        mAdapter.setSubmitButtonStateCallback(this);
    }

    @Override
    @NonNull
    public Loader onCreateLoader(int id, Bundle args) {
        Debug.v();
        switch (id) {
            case LOADER_CUSTOM_QUIZZES_BUILDER:
                return new CustomQuizBuilderLoader(mContext, mNavigationItemAsset);

            default:
                return super.onCreateLoader(id, args);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        Debug.v();
        mView = inflater.inflate(R.layout.fragment_recycler_view_with_navigation, container, false);

        // Set up the recycler view using the adapter we created.
        RecyclerView recyclerView = (RecyclerView) mView.findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new RecyclerViewListDivider(mContext));
        recyclerView.setAdapter(mAdapter);

        // Set up the "Start Quiz" button.
        mStartQuizButton = (Button) mView.findViewById(R.id.lbl_flip);
        // setAllCaps(false) keeps the label in its own case, even under themes that capitalize
        // button text.
        mStartQuizButton.setText(R.string.start_your_quiz);
        mStartQuizButton.setAllCaps(false);
        mStartQuizButton.setOnClickListener(this);
        // Run right away, so the button starts disabled while mCategoryData has no selection.
        updateSubmitButtonState();

        // Hide navigation buttons since they don't apply here.
        View previousButton = mView.findViewById(R.id.btn_previous);
        previousButton.setVisibility(View.GONE);

        View nextButton = mView.findViewById(R.id.btn_next);
        nextButton.setVisibility(View.GONE);

        return mView;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        Debug.v();
        switch (loader.getId()) {
            case LOADER_CUSTOM_QUIZZES_BUILDER:
                // Unchecked cast. The loaded list replaces the previous data rather than merging
                // with it.
                mCategoryData = (ArrayList<CategoryInfo>) data;
                updateView(LOADER_CUSTOM_QUIZZES_BUILDER);
                break;

            default:
                super.onLoadFinished(loader, data);
                break;
        }
    }

    @Override
    public void updateSubmitButtonState() {
        // The search stops at the first selection found: each outer pass breaks once a selection
        // has been seen, and the inner loop breaks the same way. For example, with category A
        // unselected and holding subcategories (unselected, selected), followed by B: A gives
        // false, the first subcategory gives false, the second gives true, and the outer loop then
        // breaks before B is examined. A selected category breaks its inner loop at the first
        // iteration, so its subcategories cannot overwrite the true.
        boolean enableButton = false;
        for (CategoryInfo categoryInfo : mCategoryData) {

            if (enableButton)
                break;

            enableButton = categoryInfo.selected;
            for (CategoryInfo subcategoryInfo : categoryInfo.subcategoryInfos) {

                if (enableButton)
                    break;

                enableButton = subcategoryInfo.selected;
            }
        }
        mStartQuizButton.setEnabled(enableButton);
    }

    /**
     * The id is not used; the adapter receives the whole current list each time.
     */
    @Override
    public void updateView(int id) {
        Debug.v();
        if (mAdapter != null) {
            mAdapter.setData(mCategoryData);
        }
    }
}
