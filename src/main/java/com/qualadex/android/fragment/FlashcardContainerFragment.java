package com.qualadex.android.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.loader.content.Loader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.ShareHelper;
import com.qualadex.android.Utils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.loader.BookmarkStateLoader;
import com.qualadex.android.loader.CategoryAssetLoader;
import com.qualadex.android.loader.FlashcardAssetLoader;
import com.qualadex.android.model.BookmarkState;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardShareData;
import com.qualadex.android.model.FlashcardStatus;
import com.qualadex.android.model.NavigationDestination;

import java.util.Locale;

/**
 * The base fragment class for containers that load and display flashcards.
 *
 * A flashcard container uses a {@link #mLoaderManager} to load the current {@link FlashcardAsset},
 * its category and its bookmark state, and passes loaded data on to the child
 * {@link SuperFlashcardFragment}. It also handles the flashcard options menu (bookmarking,
 * sharing and contacting support) and updating the flashcard status.
 */
public abstract class FlashcardContainerFragment extends BasePagerLoaderFragment {
    public static final int LOADER_FLASHCARD = 101;
    public static final int LOADER_CATEGORY = 102;
    public static final int LOADER_BOOKMARK = 103;

    public static final long TIP_DELAY_SHOW_TIME = 2000;
    public static final long TIP_DELAY_HIDE_TIME = 5500;
    public static final String KEY_FLASHCARD_SHARE_DATA = "key_flaschard_share_data";

    /**
     * The result from the bookmark state loader.
     */
    protected BookmarkState mBookmarkState;

    /**
     * The category asset loaded by this container.
     */
    protected CategoryAsset mCategoryAsset;

    /**
     * The flashcard status helper instance to update flashcard status.
     */
    protected FlashcardStatus mFlashcardStatus;

    /**
     * The flashcard share data to pass into share helper.
     */
    protected FlashcardShareData mFlashcardShareData;

    /**
     * Whether or not the currently displayed flashcard in this UI is flipped.
     */
    protected boolean mFlipped;

    /**
     * Handler to set runnables to.
     */
    protected Handler mHandler;

    /**
     * Handler runnables.
     */
    protected Runnable mRunnableShowTip = this::showTip;
    protected Runnable mRunnableHideTip = this::hideTip;

    /**
     * Resets the user state on a FlashcardAsset to its defaults.
     *
     * @param flashcardAsset The asset to reset.
     * @param save           If true then the state will be reset and saved. If false then it
     *                       will be reset but not saved.
     */
    static void resetFlashcard(@NonNull Context context, @NonNull FlashcardAsset flashcardAsset,
                               boolean save) {
        Debug.v("save: %b", save);
        // The third argument is always false here; only the save flag is passed on from the
        // caller.
        AssetHelper.resetFlashcardState(context, flashcardAsset, false, save);
    }

    /**
     * Sets the title and icon to a menu item based on favorite state.
     *
     * @param favorite True to show favorite, false otherwise.
     */
    private void setFavoriteMenuItem(MenuItem menuItem, boolean favorite) {
        Debug.v("menuItem: %s, favorite: %b", menuItem, favorite);
        if (menuItem != null) {
            int iconResourceId;

            if (favorite) {
                menuItem.setTitle(R.string.mark_unimportant);
                iconResourceId = R.drawable.ic_action_important;
            } else {
                menuItem.setTitle(R.string.mark_important);
                iconResourceId = R.drawable.ic_action_not_important;
            }

            Drawable drawable = ContextCompat.getDrawable(mContext, iconResourceId);
            if (drawable != null) {
                menuItem.setIcon(drawable);
            }
        }
    }

    /**
     * Sets the flashcard as a favorite by restarting the bookmark state loader.
     *
     * @param favorite  True if the flashcards should be set as a favorite, otherwise false.
     */
    private void setFlashcardFavorite(boolean favorite) {
        Debug.v(favorite);

        if (mAsset != null) {
            // Flashcard
            Bundle args = new Bundle();
            args.putInt("args_flashcard_id", mAsset.getId());
            args.putInt("args_category_id", ((FlashcardAsset) mAsset).getCategoryId());
            args.putBoolean("args_bookmarked", favorite);
            // restartLoader is used rather than initLoader so a new BookmarkStateLoader is built
            // with the changed "args_bookmarked" value; initLoader would reuse the loader created
            // in onActivityCreated and ignore these args.
            mLoaderManager.restartLoader(LOADER_BOOKMARK, args, this);

            if (favorite) {
                // Track analytics event bookmarked from question screen
                Analytics.getInstance().trackEvent(R.string.event_bookmarked_practice_question, mAnalyticsProperties);
            }
        }
    }

    /**
     * Sends an email with relevant flashcard data to support for improvements to the asset.
     */
    private void showTalkToAnExpert() {
        Debug.v();

        String body = null;

        if (mAsset != null) {
            // Please Improve
            String categoryLabel = Utils.generateCategoryPathString(mContext, mCategoryAsset);
            String questionLabel = getString(R.string.question);
            String flashcardIdLabel = getString(R.string.flashcard_id);
            String rationaleLabel = getString(R.string.rationale);

            // Builds an HTML body of the form category path followed by three <p> label/value
            // pairs, for example "<p>Question: ...</p><p>Flashcard ID: 42</p><p>Rationale:
            // ...</p>". If mAsset is null, body stays null and is passed as null to the
            // email_intro format.
            body = String.format(Locale.getDefault(),
                    "%s<p>%s: %s</p><p>%s: %s</p><p>%s: %s</p>",
                    categoryLabel,
                    questionLabel, ((FlashcardAsset) mAsset).getQuestion(),
                    flashcardIdLabel, mAsset.getId(),
                    rationaleLabel, ((FlashcardAsset) mAsset).getRationale());
        }

        // mContext is cast to Activity here and in the share action, so this fragment must be
        // attached to an Activity context.
        new Utils.SupportEmailIntentBuilder((Activity) mContext)
                .setBody(getString(R.string.email_intro, body) + Utils.getAppAndDeviceInfo(mContext))
                .startIntent();
    }

    /**
     * Toggles the favorite state menu item from favorite to non-favorite, or vice versa.
     *
     */
    private void toggleFavoriteMenuItem(MenuItem menuItem) {
        Debug.v();

        if (menuItem != null) {
            // Change mark important icon and favorite status
            boolean favorite = !((String) menuItem.getTitle()).equals(getString(R.string.mark_unimportant));
            // The menu item is updated before the loader runs, so the icon and title change at
            // once; mBookmarkState only catches up when the restarted loader delivers in
            // onLoadFinished.
            setFavoriteMenuItem(menuItem, favorite);
            setFlashcardFavorite(favorite);
        }
    }

    /**
     * Updates the favorite state menu item to match the favorite state of the question.
     *
     * @param menuItem The menu item to apply the favorite state to.
     */
    private void updateFavoriteMenuItem(MenuItem menuItem) {
        Debug.v();

        if (mBookmarkState != null) {
            // A bookmark state that is marked deleted counts as not a favorite. While
            // mBookmarkState is still null (before the first load) the menu item keeps whatever
            // title and icon it was inflated with.
            boolean favorite = !mBookmarkState.isDeleted();
            setFavoriteMenuItem(menuItem, favorite);
        }
    }

    /****************************************************************************
     * `BasePagerLoaderFragment`
     ****************************************************************************/

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Initialize loaders
        mLoaderManager.initLoader(LOADER_FLASHCARD, null, this);

        // Quiz groupings never load a category, so mCategoryAsset stays null for them;
        // updateActionBar uses the navigation item name in that case and does not rely on the
        // category.
        if (!NavigationDestination.isQuizGrouping(mNavigationItemAsset.getNavigationDestination())) {
            mLoaderManager.initLoader(LOADER_CATEGORY, null, this);
        }

        // These args carry no "args_bookmarked" value, so this first bookmark load only reads the
        // current state; the key is added only when the loader is restarted from
        // setFlashcardFavorite.
        Bundle args = new Bundle();
        // mAsset is dereferenced without a null check here and in onCreateLoader, so it must be
        // set before onActivityCreated runs.
        args.putInt("args_flashcard_id", mAsset.getId());
        args.putInt("args_category_id", ((FlashcardAsset) mAsset).getCategoryId());
        mLoaderManager.initLoader(LOADER_BOOKMARK, args, this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();

        mHandler = new Handler();
        mFlashcardStatus = FlashcardStatus.getInstance(mContext);
        // A null result means no share data was passed with the navigation item, and
        // onCreateOptionsMenu then hides the share action.
        mFlashcardShareData = mNavigationItemAsset.getExtraBundle().getParcelable(KEY_FLASHCARD_SHARE_DATA);
    }

    @Override
    @NonNull
    public Loader onCreateLoader(int id, Bundle args) {
        Debug.v("index: %d, loader: %d", mIndex, id);

        switch (id) {
            case LOADER_FLASHCARD: {
                return new FlashcardAssetLoader(mContext,
                        mNavigationItemAsset,
                        mAsset.getId(),
                        ((FlashcardAsset) mAsset).getCategoryId(),
                        true
                );
            }
            case LOADER_CATEGORY: {
                return new CategoryAssetLoader(mContext,
                        mNavigationItemAsset,
                        ((FlashcardAsset) mAsset).getCategoryId(),
                        false,
                        false
                );
            }
            case LOADER_BOOKMARK: {
                return new BookmarkStateLoader(mContext, args);
            }
            default: {
                return super.onCreateLoader(id, args);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, final MenuInflater inflater) {
        Debug.v();

        // With the product variable hide_overflow_menu set to true, no flashcard menu is inflated,
        // so the importance, share and talk-to-an-expert actions never appear; the action bar is
        // still updated below.
        if (!AssetHelper.loadProductVar(mContext, getString(R.string.hide_overflow_menu), false)) {
            inflater.inflate(R.menu.menu_flashcard, menu);

            // Update importance menu item
            final MenuItem markImportance = menu.findItem(R.id.action_mark_importance);
            if (markImportance != null) {
                updateFavoriteMenuItem(markImportance);
            }

            // If Flashcard Share is not enabled then hide the menu.
            final MenuItem share = menu.findItem(R.id.action_share);
            if (share != null) {
                if (mFlashcardShareData == null) {
                    share.setVisible(false);
                }
            }
        }

        // updateActionBar only changes the title while the fragment is resumed, so the call is
        // repeated each time the options menu is built.
        updateActionBar();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        int loaderId = loader.getId();
        Debug.v("loader: %d, data: %s", loaderId, data);

        switch (loaderId) {
            // Only the bookmark result is stored here; flashcard and category results go to the
            // parent class, which is expected to update mAsset or mCategoryAsset and call
            // updateView with the loader id.
            case LOADER_BOOKMARK: {
                mBookmarkState = (BookmarkState) data;
                break;
            }
            default: {
                super.onLoadFinished(loader, data);
                break;
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Debug.v(item);

        switch (item.getItemId()) {
            case R.id.action_mark_importance: {
                toggleFavoriteMenuItem(item);
                return true;
            }
            case R.id.action_share: {
                // add source to analytics
                addAnalyticsProperty(R.string.property_source, mContext.getString(R.string.value_question));
                ShareHelper.shareFlashcard((Activity) mContext, mFlashcardShareData, mAsset.getId(), mAnalyticsProperties);
                return true;
            }
            case R.id.action_talk_to_an_expert: {
                showTalkToAnExpert();
                // Track analytics event pressed "Talk to an expert"
                Analytics.getInstance().trackEvent(R.string.event_improved_asset, mAnalyticsProperties);
                return true;
            }
            default: {
                return super.onOptionsItemSelected(item);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Debug.v();
    }

    /**
     * Updates the action bar to reflect the navigation item and category.
     */
    void updateActionBar() {
        Debug.v("visible: %b, flashcard: %s, category: %s", isResumed(), mAsset,
                mCategoryAsset == null ? "null" : mCategoryAsset.getName());
        if (isResumed()) {
            // User quizzes and quiz groupings use the navigation item name as the title; other
            // destinations use the category name once it has loaded, and otherwise keep the
            // current title.
            if (NavigationDestination.isUserQuiz(mNavigationItemAsset.getNavigationDestination())
                    || NavigationDestination.isQuizGrouping(mNavigationItemAsset.getNavigationDestination())) {
                setToolbarTitle(mNavigationItemAsset.getName());
            } else if (mCategoryAsset != null) {
                setToolbarTitle(mCategoryAsset.getName());
            }
        }
    }

    /**
     * Updates the flashcard marked status.
     *
     * @param status The flashcard marked status.
     */
    void updateFlashcardStatus(int status) {
        Debug.v(status);

        // A status of 0 is treated as "no status" and is neither saved nor added to analytics.
        if (mAsset != null && (status != 0)) {
            AssetHelper.updateFlashcardState(mContext,
                    (FlashcardAsset) mAsset,
                    status,
                    null,
                    null,
                    null,
                    null);

            // Track as property to be logged whenever answer shown event is logged
            addAnalyticsProperty(R.string.property_asset_marked_as, mFlashcardStatus.getStatusString(status));
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void updateView(int id) {
        Debug.v("index: %d, id: %d", mIndex, id);

        if (mChildFragmentManager != null) {
            // The child in R.id.container is cast to SuperFlashcardFragment, so any container
            // subclass must place that fragment type there.
            Fragment fragment = mChildFragmentManager.findFragmentById(R.id.container);
            Debug.v("fragment: %s", fragment);

            if (fragment != null) {
                switch (id) {
                    case LOADER_FLASHCARD: {
                        Debug.v("Updating flashcards");
                        ((SuperFlashcardFragment) fragment).setQuestion((FlashcardAsset) mAsset);
                        break;
                    }
                    case LOADER_CATEGORY: {
                        Debug.v("Updating category");
                        ((SuperFlashcardFragment) fragment).setCategory(mCategoryAsset);
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
        }
    }

    /**
     * Empty by default; subclasses override these to show or hide tips, scheduled with mHandler
     * using TIP_DELAY_SHOW_TIME and TIP_DELAY_HIDE_TIME.
     */
    protected void hideTip() {
    };

    protected void showTip() {
    };
}
