/*
 * Reads or toggles the bookmark state of one flashcard within a category in the background. The
 * constructor takes the ids and an optional current bookmark flag from the bundle. When the flag
 * is present, the load writes the opposite state; otherwise it only reads. The produced state is
 * kept in a field, so onStartLoading starts a load only while no state exists yet.
 */
package com.qualadex.android.loader;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.model.BookmarkState;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.FlashcardAsset;

public class BookmarkStateLoader extends AsyncTaskLoader<BookmarkState> {

    public static final String ARGS_BOOKMARKED = "args_bookmarked";
    public static final String ARGS_FLASHCARD_ID = "args_flashcard_id";
    public static final String ARGS_CATEGORY_ID = "args_category_id";

    private int mFlashcardId;
    private int mCategoryId;
    /**
     * Boxed so a missing bundle entry (null) is distinct from false. Null means read without
     * changing anything.
     */
    private Boolean bBookmarked;
    private BookmarkState mBookmarkState;

    public BookmarkStateLoader(@NonNull Context context, @Nullable Bundle bundle) {
        super(context);
        Debug.v("args: %s", bundle);
        if (bundle != null) {
            mFlashcardId = bundle.getInt(ARGS_FLASHCARD_ID);
            // With no bundle both ids stay 0.
            mCategoryId = bundle.getInt(ARGS_CATEGORY_ID);
            if (bundle.containsKey(ARGS_BOOKMARKED)) {
                bBookmarked = bundle.getBoolean(ARGS_BOOKMARKED);
            }
        }
        Debug.v("flashcardId: %d, categoryId: %d, bookmarked: %s", mFlashcardId, mCategoryId, bBookmarked);
    }

    @Override
    protected void onStartLoading() {
        // A load that produced no state leaves this null, so the next start loads again.
        if (mBookmarkState == null) {
            forceLoad();
        }
    }

    @Override
    public BookmarkState loadInBackground() {
        Debug.v();
        Context context = getContext();
        FlashcardAsset flashcardAsset = AssetHelper.loadFlashcard(context, mFlashcardId, mCategoryId, false,
                false, false);
        CategoryAsset categoryAsset =
                AssetHelper.loadCategory(context.getContentResolver(), mCategoryId, false, false);
        // If the flashcard is not found, the state is not set, and the previous value is returned,
        // which is null on a first run.
        if (flashcardAsset != null) {
            if (bBookmarked == null) {
                mBookmarkState = AssetHelper.loadBookmarkState(context, flashcardAsset, categoryAsset);
            } else {
                // Passes the negated flag, so a card sent in as bookmarked (true) is written as
                // false. The same category asset fills all three category arguments.
                mBookmarkState = AssetHelper.updateBookmarkState(
                        context, flashcardAsset, categoryAsset, categoryAsset, categoryAsset, !bBookmarked);
            }
        }
        Debug.v("bookmarkState: %s", mBookmarkState);
        return mBookmarkState;
    }

}
