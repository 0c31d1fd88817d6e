/*
 * Base for flashcard screens. It holds the flashcard and category read from the arguments and
 * turns later changes to either into updateView events that subclasses handle. Subclasses call
 * renderTagButtons once their view is inflated, to route the three tag buttons to their onClick.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.FlashcardAsset;

public abstract class SuperFlashcardFragment extends BaseFragment {

    protected static final String KEY_FLASHCARD = "key_flashcard";
    protected static final String KEY_CATEGORY = "key_category";

    protected FlashcardAsset mFlashcardAsset;
    protected CategoryAsset mCategoryAsset;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();

        // These screens add no options menu items.
        setHasOptionsMenu(false);

        Bundle args = getArguments();
        if (args != null) {
            // Either value stays null if the arguments lack it; subclasses must handle that until
            // a setter supplies one.
            mFlashcardAsset = args.getParcelable(KEY_FLASHCARD);
            mCategoryAsset = args.getParcelable(KEY_CATEGORY);
        }

        Debug.v("Flashcard asset: %s", mFlashcardAsset);
        Debug.v("Category asset: %s", mCategoryAsset);
    }

    /**
     * Requires mView to be inflated and to contain all three button ids.
     */
    protected void renderTagButtons() {
        Debug.v();
        mView.findViewById(R.id.btn_green).setOnClickListener(this);
        mView.findViewById(R.id.btn_yellow).setOnClickListener(this);
        mView.findViewById(R.id.btn_red).setOnClickListener(this);
    }

    /**
     * Updates the category and raises the category update so the subclass refreshes its view.
     */
    public void setCategory(CategoryAsset category) {
        Debug.v(category);
        mCategoryAsset = category;
        // Category update event
        updateView(FlashcardContainerFragment.LOADER_CATEGORY);
    }

    /**
     * Updates the flashcard and raises the flashcard update so the subclass refreshes its view.
     */
    public void setQuestion(FlashcardAsset flashcard) {
        Debug.v();
        this.mFlashcardAsset = flashcard;
        // Flashcard update event
        updateView(FlashcardContainerFragment.LOADER_FLASHCARD);
    }

}
