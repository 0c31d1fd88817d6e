/*
 * Shows one topic in a vertical list. The topic is loaded asynchronously by a TopicLoader under
 * LOADER_TOPICS and then handed to a TopicAdapter. The factory methods pack the navigation item,
 * topic, pager index and previous/next flags into the fragment arguments. onCreate reads the
 * nesting level and embedded flag from the navigation item, starts the loader and builds the
 * adapter, which onCreateView attaches to the RecyclerView. When the load finishes, updateView
 * expands subtopics on the topic's subtopic path, fills the header, picks a floating menu by topic
 * type, opens the next nested level, stores a "viewed" state and sends analytics. Menu, button and
 * subtopic callbacks feed back into the same state and analytics helpers.
 */
package com.qualadex.android.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.ChecklistHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.MediaHelper;
import com.qualadex.android.R;
import com.qualadex.android.TourHelper;
import com.qualadex.android.Utils;
import com.qualadex.android.activity.BaseActivity;
import com.qualadex.android.activity.InteractiveCaseStudyActivity;
import com.qualadex.android.adapter.TopicAdapter;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.loader.TopicLoader;
import com.qualadex.android.model.AssetAssociable;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.TopicAsset;
import com.qualadex.android.model.TopicState;
import com.qualadex.android.ui.ContentWebView;
import com.qualadex.android.ui.CustomCoordinatorLayout;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Represents a topic fragment screen within the application.
 */
public class TopicFragment extends BasePagerLoaderFragment implements CustomCoordinatorLayout.ViewActions,
        TopicAdapter.UiUpdate {
    // region Keys

    public static final String KEY_EMBEDDED =  "key_embedded";
    /**
     * Keys read from the navigation item's extra bundle in sendAnalytics; a parcelable stored
     * under either key adds source asset or source category properties to every topic event.
     */
    public static final String KEY_SOURCE_ASSET = "key_source_asset";
    public static final String KEY_SOURCE_CATEGORY = "key_source_category";

    // endregion Keys

    // region Constants

    private static final int LOADER_TOPICS = 100;

    // endregion Constants

    // region Fields

    private CustomCoordinatorLayout mCustomCoordinatorLayout;
    /**
     * Nesting depth taken from the navigation item's extra int. 0 uses the top-level layout and
     * keeps the toolbar. 1 uses the nested layout with global_padding and no nested tab. 2 or more
     * use global_padding_xlarge with the nested tab visible.
     */
    private int mLevels;
    /**
     * Optional header views, looked up in whichever layout was inflated; both are null-checked
     * before use because a layout may lack them.
     */
    private ContentWebView mHeaderTitle;
    private View mHeaderClose;
    private RecyclerView mRecyclerView;
    private TopicAdapter mAdapter;
    /**
     * Stays null until the loader delivers, so updateView and updateActionBar skip all
     * topic-specific work before then.
     */
    private TopicAsset mTopicAsset;
    /**
     * When true, no floating menu is set up, the toolbar title is left alone and the list gets
     * extra bottom padding.
     */
    private boolean mIsEmbedded;

    // endregion Fields

    // region Factory Methods

    public static TopicFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();

        // Reuses a TopicAsset carried as the extra parcelable. Otherwise it builds a minimal one
        // from the resource id. The category is taken only when the extra ints hold exactly one
        // value: {42} gives category 42, while null or {1, 2} gives 0.
        TopicAsset topicAsset;
        if (navigationItemAsset.getExtraParcelable() instanceof TopicAsset) {
            topicAsset = (TopicAsset) navigationItemAsset.getExtraParcelable();
        }
        else {
            topicAsset = new TopicAsset();
            topicAsset.setId(navigationItemAsset.getResourceId());
            int categoryId = 0;
            if (navigationItemAsset.getExtraInts() != null && navigationItemAsset.getExtraInts().length == 1) {
                categoryId = navigationItemAsset.getExtraInts()[0];
            }
            topicAsset.setCategoryId(categoryId);
        }
        // Single-item entry point: no previous/next navigation and pager index 0.
        return newInstance(navigationItemAsset, topicAsset, false, false, 0);
    }

    /**
     * Factory method for creating a new TopicFragment.
     *
     * @param navigationItemAsset    The navigation item asset.
     * @param TopicAsset             The TopicAsset.
     * @param pagerIndex             The pager index.
     * @return A new instance of TopicFragment.
     */
    public static TopicFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset, @NonNull TopicAsset TopicAsset,
            boolean bNavPrevious, boolean bNavNext, int pagerIndex) {
        // The topic is stored under "key_id", next to the navigation item, pager index and the two
        // navigation flags.
        Debug.v("navigationItem: %s", navigationItemAsset);

        TopicFragment TopicFragment = new TopicFragment();

        // Store topic information.
        Bundle args = new Bundle();
        args.putParcelable("key_navigation_item_asset", navigationItemAsset);
        args.putParcelable("key_id", TopicAsset);
        args.putInt("key_index", pagerIndex);
        args.putBoolean("key_nav_previous", bNavPrevious);
        args.putBoolean("key_nav_next", bNavNext);
        TopicFragment.setArguments(args);

        return TopicFragment;
    }

    // endregion Factory Methods

    // region Lifecycle Methods

    // region Lifecycle Methods - Basic

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // mContext, mAsset, mNavigationItemAsset and mLoaderManager are not declared here, so they
        // come from the base class and must be ready once super.onCreate returns.
        super.onCreate(savedInstanceState);
        Debug.v();

        // An interactive case study host is told the asset id right away, before any topic content
        // has loaded.
        if (mContext instanceof InteractiveCaseStudyActivity) {
            ((InteractiveCaseStudyActivity) mContext).updateUI(mAsset.getId());
        }

        // Grab the number of levels.
        mLevels = mNavigationItemAsset.getExtraInt();
        Debug.v("levels: %d", mLevels);

        // Bundle.getBoolean gives false when the key is absent, so fragments built by the
        // factories above are not embedded unless the caller set the flag. The loader is started
        // and the adapter is created here, in onCreate, so both outlive view recreation.
        mIsEmbedded = mNavigationItemAsset.getExtraBundle().getBoolean(KEY_EMBEDDED);

        // Grab loader manager and init loaders.
        mLoaderManager.initLoader(LOADER_TOPICS, null, this);

        // Set the adapter.
        mAdapter = new TopicAdapter(mContext, mNavigationItemAsset, this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Debug.v();
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Layout choice follows mLevels: 0 gives fragment_topic, any other value gives
        // fragment_topic_nested.
        Debug.v();

        // Inflate the layout matching the nesting level.
        mView = inflater.inflate(mLevels == 0 ? R.layout.fragment_topic : R.layout.fragment_topic_nested, container, false);
        mCustomCoordinatorLayout = (CustomCoordinatorLayout) mView.findViewById(R.id.floating_action_menu_view);

        // Nested offset, traced: mLevels 1 sets the main tab's top margin to global_padding and
        // hides nested_tab; mLevels 3 uses global_padding_xlarge and shows it.
        if (mLevels > 0) {
            // Offset the main tab for nested topics.
            View mainTab = mView.findViewById(R.id.main_tab);
            // The cast expects main_tab to sit in a FrameLayout; a different parent would throw
            // ClassCastException here.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mainTab.getLayoutParams();
            layoutParams.topMargin = mContext.getResources().getDimensionPixelSize(mLevels == 1 ? R.dimen.global_padding : R.dimen.global_padding_xlarge);
            mainTab.setLayoutParams(layoutParams);
            mView.findViewById(R.id.nested_tab).setVisibility(mLevels == 1 ? View.GONE : View.VISIBLE);
        }

        mHeaderTitle = (ContentWebView) mView.findViewById(R.id.header_title);
        mHeaderClose = mView.findViewById(R.id.header_close);
        // Clicks on the close view reach onClick below, which treats them as a back press.
        if (mHeaderClose != null) {
            mHeaderClose.setOnClickListener(this);
        }

        mRecyclerView = (RecyclerView) mView.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        // Embedded lists get bottom padding of global_padding_large; the other sides are set to
        // zero.
        if (mIsEmbedded) {
            mRecyclerView.setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.global_padding_large));
        }
        // The adapter built in onCreate is reattached to each new view, and onDestroyView detaches
        // it again.
        mRecyclerView.setAdapter(mAdapter);

        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loader id 0 refreshes the header, menu and action bar only. Adapter data, opening nested
        // levels and view analytics run only for LOADER_TOPICS.
        Debug.v();

        // Update the view.
        updateView(0);

        // Hide the toolbar if we are a sub-topic.
        ((BaseActivity) mContext).hideToolbar(mLevels > 0);

        // Optional search query.
        setSearchViewQuery(mNavigationItemAsset.getExtraString());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (mRecyclerView != null) {
            // Detaching the adapter drops the link between the retained adapter and the destroyed
            // view hierarchy.
            mRecyclerView.setAdapter(null);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Debug.v();
    }

    // endregion Lifecycle Methods - Basic

    // region Lifecycle Methods - Action Bar

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The action bar refresh here also stores a "viewed" state whenever the fragment is
        // resumed and a topic is loaded.
        Debug.v();

        // Update the action bar.
        updateActionBar();

        // The product variable defaults to false. When true, the toolbar content is turned off and
        // the action_items group is shown, but its search item is hidden.
        if (AssetHelper.loadProductVar(mContext, mContext.getString(R.string.hide_topic_search_icon), false)) {
            ((BaseActivity) mContext).updateToolbarContent(false);
            menu.setGroupVisible(R.id.action_items, true);

            // Find menu item and disable.
            MenuItem menuItem = menu.findItem(R.id.action_search);
            if (menuItem != null) {
                menuItem.setVisible(false);
            }
        }
    }

    // endregion Lifecycle Methods - Action Bar

    // endregion Lifecycle Methods

    // region Loader Callbacks

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // Only LOADER_TOPICS is handled here; every other id goes to the base class.
        int id = loader.getId();
        Debug.v(id);

        switch (id) {
            // The result is kept in mTopicAsset and the loader is destroyed after its first
            // delivery, so later restarts do not deliver the topic again.
            case LOADER_TOPICS: {
                // Update the topic.
                mTopicAsset = (TopicAsset) data;

                // Update the view.
                updateView(LOADER_TOPICS);

                // Destroy loader.
                mLoaderManager.destroyLoader(LOADER_TOPICS);

                break;
            }

            default: {
                super.onLoadFinished(loader, data);
                break;
            }
        }
    }

    @Override
    @NonNull
    public Loader onCreateLoader(int id, Bundle bundle) {
        Debug.v();

        switch (id) {
            case LOADER_TOPICS: {
                // mAsset is cast to TopicAsset; the loader receives that asset as its starting
                // point.
                return new TopicLoader(mContext, (TopicAsset) mAsset);
            }

            default: {
                return super.onCreateLoader(id, bundle);
            }
        }
    }

    // endregion Loader Callbacks

    // region Methods

    /**
     * Update our current view.
     */
    @Override
    public void updateView(int loaderId) {
        Debug.v();

        // Auto-expand, traced with path [10, 20, 30] and current topic 10. The index is 0, below
        // 2, so the first subtopic whose id is in the list (20) is expanded and reported. For
        // topic 30 the index is 2, so nothing happens. An id missing from the list gives -1, which
        // still passes the check.
        if (mTopicAsset != null) {
            // Check if the current topic has subtopics.
            String subTopicPath = mTopicAsset.getSubTopicPath();
            ArrayList<Integer> subTopicList = TopicAsset.getPathAsList(subTopicPath);
            int subTopicListSize = subTopicList.size();

            if (subTopicListSize != 0) {
                int topicIndex = subTopicList.indexOf(mTopicAsset.getId());
                if (topicIndex < (subTopicListSize - 1)) {
                    // Automatically expand the subtopic.
                    for (TopicAsset subTopic : mTopicAsset.getSubTopics()) {
                        if (subTopicList.contains(subTopic.getId())) {
                            subTopic.setExpanded(true);
                            // The parent's full path is copied so the expanded subtopic keeps the
                            // same route.
                            subTopic.setSubTopicPath(mTopicAsset.getSubTopicPath());

                            onSubtopicExpand(subTopic);

                            // Only the first matching subtopic is expanded.
                            break;
                        }
                    }
                }
            }

            if (mHeaderTitle != null) {
                String title = mTopicAsset.getTitle();

                // Only display if a title exists.
                if (TextUtils.isEmpty(title)) {
                    mHeaderTitle.setVisibility(View.GONE);
                }
                else {
                    mHeaderTitle.setVisibility(View.VISIBLE);
                    mHeaderTitle.setContent(null, title, null, true);
                    // The header renders HTML, so the accessibility description uses the title
                    // with its markup stripped by Html.fromHtml.
                    mHeaderTitle.setContentDescription(String.valueOf(Html.fromHtml(title, 0)));
                }
            }

            // Set the appropriate menu.
            if (mCustomCoordinatorLayout != null && !mIsEmbedded && !"internal_learning_module_asset".equals(mNavigationItemAsset.getNavigationDestination())) {
                // Menu choice is a case-sensitive match on topic type. Reference gets a FAB menu
                // without navigation. Case Study gets a navigation menu with the secondary action.
                // Standard gets both. Any other type leaves the menu untouched. The menu is
                // skipped when embedded or when the destination is a learning module asset.
                switch (mTopicAsset.getTopicType()) {
                    case "Reference":
                        setupMenu(CustomCoordinatorLayout.MenuType.FAB_MENU, "menu_topic_reference", false, false);
                        break;

                    case "Case Study":
                        setupMenu(CustomCoordinatorLayout.MenuType.NAVIGATION, "menu_topic_case_study", false, true);
                        break;

                    case "Standard":
                        setupMenu(CustomCoordinatorLayout.MenuType.NAVIGATION, "menu_topic_standard", true, true);
                        break;
                }
            }

            // Update adapter.
            if (LOADER_TOPICS == loaderId) {
                // Adapter data is replaced only when the loader delivers, never on resume
                // refreshes.
                mAdapter.updateData(mTopicAsset);

                // Opening the next level, traced with path [10, 20, 30] and current topic 10.
                // Subtopic 20 sits at index 1, below 2, so a new asset with id 30 is built. Index
                // 1 equals size minus 2, so topic 30 is the leaf and is loaded first. The loop
                // does not break, so every subtopic found on the path may open a level.
                if (subTopicListSize != 0) {
                    for (TopicAsset subTopic : mTopicAsset.getSubTopics()) {
                        int topicIndex = subTopicList.indexOf(subTopic.getId());
                        if (topicIndex != -1 && topicIndex < (subTopicListSize - 1)) {
                            // Create instance so we can expand the parent.
                            TopicAsset subTopicAsset = new TopicAsset();
                            subTopicAsset.setId(subTopicList.get(topicIndex + 1));
                            subTopicAsset.setCategoryId(mTopicAsset.getCategoryId());
                            subTopicAsset.setSubTopicPath(mTopicAsset.getSubTopicPath());

                            // Stop if the leaf sub topic is missing or has no content.
                            if (topicIndex == (subTopicListSize - 2)) {
                                // We are at the leaf.
                                TopicAsset at = AssetHelper.loadTopicAsset(mContext, subTopicAsset.getId());
                                // Returning here also skips the view analytics, the case study
                                // update, the tour check and the action bar refresh that follow.
                                if (at == null || TextUtils.isEmpty(at.getContent())) {
                                    // Not found or empty. Leave.
                                    return;
                                }
                            }

                            // Begin the next level if we have a sub topic path available.
                            TopicAdapter.openTopic(mContext, subTopicAsset, mTopicAsset.getCategoryId(), mNavigationItemAsset.getExtraInt());
                        }
                    }
                }

                // Send analytics.
                int eventResId = mTopicAsset.getParentId() == 0 ? R.string.event_viewed_topic : R.string.event_viewed_subtopic;
                // A parent id of 0 marks a top-level topic; any other value is reported as a
                // subtopic view.
                sendAnalytics(eventResId, mTopicAsset);
            }

            // The case study host receives the topic on every refresh, including resume refreshes.
            if (mContext instanceof InteractiveCaseStudyActivity) {
                ((InteractiveCaseStudyActivity) mContext).setCurrentTopic(mTopicAsset);
            }

            // Unlike the menu switch, this type check ignores case, and the tour only runs while
            // resumed.
            if (isResumed() && ("Standard".equalsIgnoreCase(mTopicAsset.getTopicType()))) {
                TourHelper.checkForTour(mContext, "topic_bookmarks", mContext.getString(R.string.tour_topic_bookmarks_0_title), mContext.getString(R.string.tour_topic_bookmarks_0_text), null, "create_bookmark", false, 0);
            }
        }

        // Update the action bar.
        updateActionBar();
    }

    /**
     * Updates the action bar.
     */
    private void updateActionBar() {
        // Runs only while resumed. Each run with a loaded topic saves a new "viewed" state, so one
        // visit can save several.
        Debug.v();

        boolean bVisible = isResumed();
        Debug.v("visible: %b, topic: %s", bVisible, mTopicAsset);

        if (bVisible) {
            // Get title.
            String title = null;
            TopicAsset topicAsset = mTopicAsset;
            if (topicAsset != null) {
                // Update topic state.
                updateTopicState(mContext, topicAsset);

                // Get the correct title.
                if (("Case Study").equals(mTopicAsset.getTopicType())) {
                    // Case Study topics show the generic case studies title instead of their own
                    // title.
                    title = getString(R.string.case_studies);
                }
                else {
                    title = mTopicAsset.getTitle();
                }
            }

            // Embedded fragments leave the host toolbar title as it is. A null title can still be
            // passed when no topic has loaded yet.
            if (!mIsEmbedded) {
                // Update title.
                setToolbarTitle(title);
            }
        }
    }

    private void updateTopicState(@NonNull Context context, @NonNull TopicAsset topicAsset) {
        Debug.v("topicAsset: %s", topicAsset.getTitle());

        // Set mobile state for this topic.
        TopicState TopicState = new TopicState();
        // Each call builds a fresh state stamped with the current wall-clock time and status
        // "viewed"; nothing is reused between calls.
        TopicState.setMobileCreatedAt(System.currentTimeMillis());
        TopicState.setTopicId(topicAsset.getId());
        TopicState.setStatus("viewed");
        AssetHelper.saveState(context, TopicState);
    }

    /**
     * Sends topic analytics.
     *
     * @param resId      The string resource describing the event triggered.
     * @param topicAsset The topic that the event occurred.
     */
    private void sendAnalytics(@StringRes int resId, TopicAsset topicAsset) {
        Debug.v();

        // Requires a resumed fragment, so an event raised by a load that finishes while paused is
        // dropped.
        if (mContext != null && topicAsset != null && isResumed()) {
            // Map used to store additional event properties and their values.
            HashMap<String, String> properties = new HashMap<>();

            // Add topic properties
            properties.put(mContext.getString(R.string.property_asset_id), String.valueOf(topicAsset.getId()));
            properties.put(mContext.getString(R.string.property_asset_type), topicAsset.getType());
            properties.put(mContext.getString(R.string.property_asset_title), topicAsset.getTitle());

            int categoryId = topicAsset.getCategoryId();
            // Category id is sent only when it is positive, and the category name only when it is
            // also non-empty.
            if (categoryId > 0) {
                properties.put(mContext.getString(R.string.property_category_id), String.valueOf(categoryId));
                String categoryName = topicAsset.getCategoryName();
                if (!TextUtils.isEmpty(categoryName)) {
                    properties.put(mContext.getString(R.string.property_category_name), categoryName);
                }
            }

            // Add parent properties.
            int parentId = topicAsset.getParentId();
            // Parent, path and root properties are added for subtopics only. Parent and root
            // titles are loaded synchronously through AssetHelper and left out when not found.
            if (parentId != 0 ) {
                properties.put(mContext.getString(R.string.property_parent_asset_id), String.valueOf(parentId));

                // Load the parent topic and send the name with the analytics.
                TopicAsset parentTopic = AssetHelper.loadTopicAsset(mContext, parentId);
                if (parentTopic != null) {
                    properties.put(mContext.getString(R.string.property_parent_asset_title), String.valueOf(parentTopic.getTitle()));
                }

                // Add asset path to properties.
                String assetPath = topicAsset.getPath();
                properties.put(mContext.getString(R.string.property_asset_path), assetPath);

                // Add root asset.
                ArrayList<Integer> assetPathList = TopicAsset.getPathAsList(assetPath);
                // The root is the first entry of the topic's own path: path list [5, 9] reports
                // root asset 5.
                if (assetPathList.size() != 0) {
                    int rootAssetId = assetPathList.get(0);
                    properties.put(mContext.getString(R.string.property_root_asset_id), String.valueOf(rootAssetId));

                    // Load the root topic and send the name with the analytics.
                    TopicAsset rootTopic = AssetHelper.loadTopicAsset(mContext, rootAssetId);
                    if (rootTopic != null) {
                        properties.put(mContext.getString(R.string.property_root_asset_title), String.valueOf(rootTopic.getTitle()));
                    }
                }
            }

            // Learning Module Property
            NavigationItemAsset navigationItemAsset = mNavigationItemAsset;
            // Uses the same key as the parent id above, so for learning modules the extra source
            // replaces the parent topic id already in the map.
            if (NavigationDestination.isLearningModule(navigationItemAsset.getNavigationDestination())) {
                properties.put(mContext.getString(R.string.property_parent_asset_type), "LearningModule");
                properties.put(mContext.getString(R.string.property_parent_asset_id), navigationItemAsset.getExtraSource());
            }

            // Add bundle asset properties.
            Bundle bundle = navigationItemAsset.getExtraBundle();
            // The extra bundle is read without a null check, here and in onCreate.
            BaseAsset baseAsset = bundle.getParcelable(KEY_SOURCE_ASSET);
            if (baseAsset != null) {
                properties.put(mContext.getString(R.string.property_source_id), String.valueOf(baseAsset.getId()));
                properties.put(mContext.getString(R.string.property_source_type), baseAsset.getType());
            }

            // Add bundle category properties.
            CategoryAsset categoryAsset = bundle.getParcelable(KEY_SOURCE_CATEGORY);
            if (categoryAsset != null) {
                properties.put(mContext.getString(R.string.property_source_category_id), String.valueOf(categoryAsset.getId()));
                properties.put(mContext.getString(R.string.property_source_category), categoryAsset.getName());
            }

            Analytics.getInstance().trackEvent(resId, properties);
        }
    }

    /**
     * Sets up the floating action menu for the current topic.
     *
     * @param menuType The FAM type.
     * @param menuKey  The FAM menu key.
     */
    private void setupMenu(int menuType, String menuKey, boolean bShowNavigation, boolean bSetPrimaryAction) {
        // Builds the menu first, then binds the topic and navigation item, then adjusts the two
        // buttons, which depend on that menu.
        Debug.v("MenuType: %s, MenuGroupName: %s, setupNavigation: %s, setupPrimaryAction: %s", menuType, menuKey, bShowNavigation, bSetPrimaryAction);

        // Setup menu.
        mCustomCoordinatorLayout.setupMenu(menuType, menuKey, this);

        // Update syncable asset.
        mCustomCoordinatorLayout.setSyncableAsset(mTopicAsset, mNavigationItemAsset, null);

        // Update primary button.
        if (bShowNavigation && (mPagerNavigationCallbacks != null)) {
            // The primary button shows "next" while another page follows and "done" on the last
            // one. It changes only when pager callbacks exist.
            mCustomCoordinatorLayout.updateButtonPrimary(bHasNext ? R.drawable.ic_menu_next : R.drawable.ic_menu_done, true);
        }

        // Update secondary button.
        if (bSetPrimaryAction) {
            // The secondary button receives the topic's primary associable, which may open a
            // topic, attachment or other asset in onButtonSecondaryClick.
            AssetAssociable associable = mTopicAsset.getAssetAssociablePrimary();
            mCustomCoordinatorLayout.updateButtonSecondary(associable);
        }
    }

    // endregion Methods

    // region CustomCoordinatorLayout.ViewActions Methods

    @Override
    public void onViewReady(@NonNull String key, @Nullable View view) {
        Debug.v("navigationDestination: %s, view: %s", key, view);

        if (mCustomCoordinatorLayout != null) {
            // Lets the coordinator layout bind its own state to the view that became ready for
            // this key.
            mCustomCoordinatorLayout.syncUi(key, view);
        }
    }

    @Override
    public void onButtonPrimaryClick() {
        Debug.v();

        // Advancing is left to nextModel, the paging step the primary button stands for.
        nextModel();
    }

    @Override
    public void onButtonSecondaryClick(@NonNull AssetAssociable assetAssociable) {
        Debug.v();

        // Add attachment media type to properties.
        if (assetAssociable instanceof AttachmentAsset) {
            // For audio or video attachments, the resource id and association type are put into
            // the map from getSourceProperties before the asset is opened.
            AttachmentAsset attachmentAsset = (AttachmentAsset) assetAssociable;
            if (MediaHelper.isAttachmentMediaTypeAudioVideo(attachmentAsset)) {
                HashMap<String, String> properties = attachmentAsset.getSourceProperties();
                properties.put(mContext.getString(R.string.property_av_resource_id), String.valueOf(mTopicAsset.getId()));
                properties.put(mContext.getString(R.string.property_av_resource_type), mContext.getString(R.string.value_asset_association));
            }
        }

        // Open the asset.
        Utils.openAssetAssociation(mContext, assetAssociable);

        // Track Interactive Case Study progress.
        if (mContext instanceof InteractiveCaseStudyActivity) {
            // Stays 0 unless the associable opened is itself a topic; that value goes to the case
            // study tracker as the next topic.
            int nextTopicId = 0;
            if (assetAssociable instanceof TopicAsset) {
                nextTopicId = ((TopicAsset) assetAssociable).getId();
            }
            ((InteractiveCaseStudyActivity) mContext).trackInteractiveCaseStudyEvent(mAsset.getId(), nextTopicId);
        }
    }

    @Override
    public void onMenuItemSelected(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v("navigationItemAsset: %s", navigationItemAsset);

        // Bookmarking counts toward the checklist. For Standard topics it also tries tour step 1,
        // which offers a "home" action.
        if ("create_bookmark".equalsIgnoreCase(navigationItemAsset.getNavigationDestination())) {
            if (mTopicAsset != null) {
                ChecklistHelper.completedChecklistAction(mContext, "Bookmark a Topic");

                // Check tour tip.
                if ("Standard".equalsIgnoreCase(mTopicAsset.getTopicType())) {
                    NavigationItemAsset navigationItemAsset1 = new NavigationItemAsset();
                    navigationItemAsset1.setName(mContext.getString(R.string.tour_topic_bookmarks_1_action));
                    navigationItemAsset1.setNavigationDestination("home");
                    TourHelper.checkForTour(mContext, "topic_bookmarks", mContext.getString(R.string.tour_topic_bookmarks_1_title), mContext.getString(R.string.tour_topic_bookmarks_1_text), navigationItemAsset1, null, false, 1);
                }
            }
        }

        // Send menu analytics.
        HashMap<String, String> properties = new HashMap<>();
        // Menu analytics are sent for every selected item, bookmark or not, without the resumed
        // check used by sendAnalytics.
        properties.put(mContext.getString(R.string.property_nav_group), navigationItemAsset.getExtraBundle().getString("key_menu_name"));
        properties.put(mContext.getString(R.string.property_title), navigationItemAsset.getName());
        properties.put(mContext.getString(R.string.property_destination), navigationItemAsset.getNavigationDestination());
        properties.put(mContext.getString(R.string.property_resource), String.valueOf(navigationItemAsset.getResourceId()));
        Analytics.getInstance().trackEvent(R.string.event_selected_menu_item, properties);
    }

    @Override
    public void onButtonAssetTrayClick() {
        // Tray clicks are accepted but do nothing here.
        Debug.v();
    }

    @Override
    public void sendMenuAnalytics(@StringRes int resId) {
        Debug.v();
        // Menu-driven events use the same property set as topic views and are dropped until a
        // topic has loaded.
        sendAnalytics(resId, mTopicAsset);
    }

    // endregion CustomCoordinatorLayout.ViewActions Methods

    // region TopicAdapter.UiUpdate Methods

    /**
     * Handles when a subtopic is expanded.
     *
     * @param subTopic The subtopic to expand.
     */
    @Override
    public void onSubtopicExpand(@NonNull TopicAsset subTopic) {
        // Called both by the adapter and by updateView's auto-expand; each call saves a state and
        // sends a subtopic view event.
        Debug.v("subtopic: %s", subTopic);

        // Update topic state.
        updateTopicState(mContext, subTopic);

        // Send analytics.
        sendAnalytics(R.string.event_viewed_subtopic, subTopic);
    }

    // endregion TopicAdapter.UiUpdate Methods

    // region View.OnClickListener Methods

    /**
     * Handles the view click.
     *
     * @param v The view that was clicked.
     */
    @Override
    public void onClick(View v) {
        Debug.v();

        // The close header acts as a back press; any other id goes to the base class handler.
        int viewId = v.getId();

        switch (viewId) {
            case R.id.header_close: {
                ((BaseActivity) mContext).onBackPressed();
                break;
            }

            default: {
                super.onClick(v);
                break;
            }
        }
    }

    // endregion View.OnClickListener Methods
}
