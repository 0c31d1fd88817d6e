/*
 * Loads one learning module from the local store, finds its latest viewed item, and marks the
 * module completed when that item is its final one. loadInBackground reads the module, runs
 * buildAssetIndexPath on it, and attaches the featured image loaded by its attachment id. The
 * indices are written into the module's CurrentAsset. A non-null module is kept so restarts reuse
 * it.
 */
package com.qualadex.android.loader;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.model.AssetAssociation;
import com.qualadex.android.model.GroupingAssetAssociation;
import com.qualadex.android.model.LearningModuleAsset;
import com.qualadex.android.model.ModuleSectionAsset;

import java.util.ArrayList;

public class LearningModuleLoader extends AsyncTaskLoader<LearningModuleAsset> {

    private int mLearningModuleId;
    private LearningModuleAsset mLearningModuleAsset;

    public LearningModuleLoader(@NonNull Context context, int learningModuleId) {
        super(context);

        mLearningModuleId = learningModuleId;
    }

    /**
     * Walks sections, then section assets, then the items inside grouping associations, and
     * records in CurrentAsset the indices of the last "viewed" entry in that order, with later
     * matches overwriting earlier ones. An entry inside a grouping records all three indices, and
     * a plain entry records two. If that entry is the last item of the last section, and of its
     * grouping when it sits in one, the module is marked completed.
     */
    private void buildAssetIndexPath(@NonNull LearningModuleAsset learningModuleAsset) {
        Debug.v();

        LearningModuleAsset.CurrentAsset currentAsset = learningModuleAsset.getCurrentAsset();
        // Reset first, so a module with no viewed entry points at the first section with no asset
        // index.
        currentAsset.setIndices(0, null, null);

        ArrayList<ModuleSectionAsset> moduleSectionAssets = learningModuleAsset.getModuleSectionAssets();
        ArrayList<AssetAssociation> groupingAssetAssociations;
        ArrayList<AssetAssociation> assetAssociations;
        AssetAssociation assetAssociation;
        int moduleSectionIndex;
        int sectionAssetIndex;
        int groupingAssetIndex;
        int size;

        // Scan through the module sections, and determine the current asset.
        for (ModuleSectionAsset moduleSectionAsset : moduleSectionAssets) {
            moduleSectionIndex = moduleSectionAssets.indexOf(moduleSectionAsset);

            // Scan through each section, and determine the current asset.
            assetAssociations = moduleSectionAsset.getSectionAssets();

            for (AssetAssociation sectionAssetAssociation : assetAssociations) {
                sectionAssetIndex = assetAssociations.indexOf(sectionAssetAssociation);

                // If our current section asset is a grouping, we must scan through it, in order to determine the current asset.
                if (sectionAssetAssociation instanceof GroupingAssetAssociation) {
                    groupingAssetAssociations = ((GroupingAssetAssociation) sectionAssetAssociation).getGroupingAssetAssociations();

                    for (AssetAssociation groupingAssetAssociation : groupingAssetAssociations) {
                        groupingAssetIndex = groupingAssetAssociations.indexOf(groupingAssetAssociation);

                        if ("viewed".equals(groupingAssetAssociation.getState())) {
                            currentAsset.setIndices(moduleSectionIndex, sectionAssetIndex, groupingAssetIndex);
                        }
                    }

                    // A grouping association is judged only by its inner items; its own state is
                    // not checked.
                    continue;
                }

                if ("viewed".equals(sectionAssetAssociation.getState())) {
                    currentAsset.setIndices(moduleSectionIndex, sectionAssetIndex, null);
                }
            }
        }

        // Check our current asset. If we're viewing our last available asset, nothing left to view, then mark as completed.
        moduleSectionIndex = currentAsset.getModuleSectionIndex();
        // Two sections, the second holding three assets with the third a plain viewed asset, give
        // indices 1 and 2 and completion. With no sections, size - 1 is -1 while the reset index
        // is 0, so nothing is completed.
        if (moduleSectionIndex == moduleSectionAssets.size() - 1 && moduleSectionIndex != -1) {
            assetAssociations = moduleSectionAssets.get(moduleSectionIndex).getSectionAssets();
            sectionAssetIndex = currentAsset.getSectionAssetIndex();
            if (sectionAssetIndex == assetAssociations.size() - 1 && sectionAssetIndex != -1) {
                assetAssociation = assetAssociations.get(sectionAssetIndex);

                if (assetAssociation instanceof GroupingAssetAssociation) {
                    groupingAssetAssociations = ((GroupingAssetAssociation) assetAssociation).getGroupingAssetAssociations();
                    groupingAssetIndex = currentAsset.getGroupingAssetIndex();
                    size = groupingAssetAssociations.size();

                    if (groupingAssetIndex == size - 1 && groupingAssetIndex != -1) {
                        learningModuleAsset.setCompleted(true);
                    }
                } else {
                    learningModuleAsset.setCompleted(true);
                }
            }
        }
    }

    @Override
    protected void onStartLoading() {
        if (mLearningModuleAsset == null) {
            forceLoad();
        }
    }

    @Override
    @Nullable
    public LearningModuleAsset loadInBackground() {
        Context context = getContext();
        LearningModuleAsset learningModuleAsset = AssetHelper.loadLearningModuleAsset(context.getContentResolver(), mLearningModuleId);

        if (learningModuleAsset != null) {
            buildAssetIndexPath(learningModuleAsset);
            learningModuleAsset.setFeaturedImage(AssetHelper.loadAttachment(context, learningModuleAsset.getFeaturedAttachmentId()));
        }

        mLearningModuleAsset = learningModuleAsset;

        return learningModuleAsset;
    }
}
