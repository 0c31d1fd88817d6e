/*
 * Builds a flat, ordered list of pages from one loaded learning module and shows it in the pager.
 * The loader started in onCreate delivers the module to onLoadFinished. That method walks the
 * sections and their associations in order, appends each page through addPage and notes the page
 * that matches the module's current asset. It then installs an adapter whose getItem defers to
 * createPage. mPages and mCompletionPages share positions, so one asset can fill two pages, once
 * as itself and once as a completion page.
 */
package com.qualadex.android.activity;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.fragment.LearningModuleFragment;
import com.qualadex.android.fragment.ModuleSectionFragment;
import com.qualadex.android.fragment.QuestionContainerFragment;
import com.qualadex.android.fragment.TopicFragment;
import com.qualadex.android.loader.LearningModuleLoader;
import com.qualadex.android.model.AssetAssociation;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.GroupingAssetAssociation;
import com.qualadex.android.model.LearningModuleAsset;
import com.qualadex.android.model.ModuleSectionAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.TopicAsset;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Pages through a learning module: its page, then each section's page, topics and questions and
 * completion page, then the module's completion page. It opens on the asset viewed last and marks
 * each asset viewed.
 */
public class LearningModuleActivity extends BasePagerActivity implements LoaderManager.LoaderCallbacks<LearningModuleAsset> {

    /**
     * Pages in display order, filled once in onLoadFinished and then read by position from the
     * adapter and from onPageSelected.
     */
    private final ArrayList<BaseAsset> mPages = new ArrayList<>();
    /**
     * Positions of the completion pages.
     */
    private final HashSet<Integer> mCompletionPages = new HashSet<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LoaderManager.getInstance(this).initLoader(0, null, this);
    }

    private void addPage(@NonNull BaseAsset asset, boolean completionPage) {
        // The completion flag is recorded before the append because mPages.size() is the index the
        // asset is about to take: with 5 pages already present, the asset lands at 5 and 5 is
        // recorded.
        if (completionPage) {
            mCompletionPages.add(mPages.size());
        }
        mPages.add(asset);
    }

    @NonNull
    private Fragment createPage(int position) {
        // Module and section assets get their own fragment, told whether this position is their
        // completion page; anything else in mPages is an association, since onLoadFinished adds
        // nothing else.
        BaseAsset asset = mPages.get(position);
        boolean completionPage = mCompletionPages.contains(position);
        if (asset instanceof LearningModuleAsset) {
            return LearningModuleFragment.newInstance((LearningModuleAsset) asset, completionPage);
        } else if (asset instanceof ModuleSectionAsset) {
            return ModuleSectionFragment.newInstance((ModuleSectionAsset) asset, completionPage);
        }
        AssetAssociation assetAssociation = (AssetAssociation) asset;
        // The topic or question fragment receives only ids: a navigation item and an asset that
        // carry just the association's asset B id.
        NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
        navigationItemAsset.setNavigationDestination("internal_learning_module_asset");
        navigationItemAsset.setResourceId(assetAssociation.getAssetBId());
        // position > 0 and hasNext tell the fragment whether a previous or next page exists; with
        // 4 pages, position 0 has no previous and position 3 has no next.
        boolean hasNext = position + 1 < mPages.size();
        if ("Topic".equals(assetAssociation.getAssetBType())) {
            TopicAsset topicAsset = new TopicAsset();
            topicAsset.setId(assetAssociation.getAssetBId());
            return TopicFragment.newInstance(navigationItemAsset, topicAsset, position > 0, hasNext, position);
        }
        // Any association that is not a Topic is treated as a question, since onLoadFinished
        // admits only Topic and V3Flashcard types.
        FlashcardAsset flashcardAsset = new FlashcardAsset();
        flashcardAsset.setId(assetAssociation.getAssetBId());
        return QuestionContainerFragment.newInstance(position, navigationItemAsset, flashcardAsset, position > 0, hasNext);
    }

    @Override
    protected void onPageSelected(int position) {
        super.onPageSelected(position);
        // Only association pages are saved as viewed, under the association's id; module and
        // section pages are skipped.
        if (mPages.get(position) instanceof AssetAssociation) {
            AssetHelper.saveAssetAssociationState(this, mPages.get(position).getId(), false);
        }
    }

    @NonNull
    @Override
    public Loader<LearningModuleAsset> onCreateLoader(int id, @Nullable Bundle args) {
        // Loads the module whose id is the navigation item's resource id.
        return new LearningModuleLoader(this, mNavigationItemAsset.getResourceId());
    }

    @Override
    public void onLoadFinished(@NonNull Loader<LearningModuleAsset> loader, LearningModuleAsset learningModuleAsset) {
        // A null result is ignored, and a non-empty mPages means the pages were already built, so
        // a repeated delivery does not add them twice.
        if (learningModuleAsset == null || !mPages.isEmpty()) {
            return;
        }
        setToolbarTitle(learningModuleAsset.getTitle());
        LearningModuleAsset.CurrentAsset currentAsset = learningModuleAsset.getCurrentAsset();
        // currentPosition stays 0, the module page, unless an association matches the saved
        // current asset.
        int currentPosition = 0;
        addPage(learningModuleAsset, false);
        ArrayList<ModuleSectionAsset> moduleSectionAssets = learningModuleAsset.getModuleSectionAssets();
        for (int sectionIndex = 0; sectionIndex < moduleSectionAssets.size(); sectionIndex++) {
            ModuleSectionAsset moduleSectionAsset = moduleSectionAssets.get(sectionIndex);
            addPage(moduleSectionAsset, false);
            ArrayList<AssetAssociation> sectionAssets = moduleSectionAsset.getSectionAssets();
            for (int assetIndex = 0; assetIndex < sectionAssets.size(); assetIndex++) {
                AssetAssociation sectionAsset = sectionAssets.get(assetIndex);
                // A grouping association is expanded into its children, each with a page of its
                // own; a plain association becomes a one-element list.
                boolean grouping = sectionAsset instanceof GroupingAssetAssociation;
                ArrayList<AssetAssociation> assets = new ArrayList<>();
                if (grouping) {
                    assets.addAll(((GroupingAssetAssociation) sectionAsset).getGroupingAssetAssociations());
                } else {
                    assets.add(sectionAsset);
                }
                for (int groupingIndex = 0; groupingIndex < assets.size(); groupingIndex++) {
                    AssetAssociation assetAssociation = assets.get(groupingIndex);
                    // Only topics and questions have a page here.
                    if ("Topic".equals(assetAssociation.getAssetBType()) || "V3Flashcard".equals(assetAssociation.getAssetBType())) {
                        // The current asset is matched by section index, section asset index and
                        // grouping index, where -1 means it sits outside a grouping; for example,
                        // section 1, asset 2 and grouping -1 match the plain third association of
                        // the second section. Its position is mPages.size() taken before the add.
                        if (sectionIndex == currentAsset.getModuleSectionIndex() && assetIndex == currentAsset.getSectionAssetIndex()
                                && (grouping ? groupingIndex : -1) == currentAsset.getGroupingAssetIndex()) {
                            currentPosition = mPages.size();
                        }
                        addPage(assetAssociation, false);
                    }
                }
            }
            // A section gets a completion page only when it has completion HTML, and that page
            // reuses the section asset with the completion flag set.
            if (!TextUtils.isEmpty(moduleSectionAsset.getCompletionPageHtml())) {
                addPage(moduleSectionAsset, true);
            }
        }
        if (!TextUtils.isEmpty(learningModuleAsset.getCompletionPageHtml())) {
            addPage(learningModuleAsset, true);
        }
        // The adapter is set only once mPages is complete, and only the visible fragment is
        // resumed.
        setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                return createPage(position);
            }

            @Override
            public int getCount() {
                return mPages.size();
            }
        });
        // Jumps straight to the saved asset without animating.
        mViewPager.setCurrentItem(currentPosition, false);
    }

    @Override
    public void onLoaderReset(@NonNull Loader<LearningModuleAsset> loader) {
    }
}
