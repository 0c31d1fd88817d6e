/*
 * Loads the library screen's data on a background thread: the primary tags and their names, which
 * primary tag is selected, and the secondary tags with their assets for that selected tag. The
 * constructor reads the preferred primary tag id from the arguments. Each start forces a fresh
 * load, and nothing is kept between loads. When there are no primary tags, the result is null.
 */
package com.qualadex.android.loader;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.model.TagAsset;

import java.util.ArrayList;

public class LibraryLoader extends AsyncTaskLoader<LibraryLoader.Data> {
    /**
     * Read with getInt, so a missing key gives id 0. If no tag has that id, the first tag stays
     * selected.
     */
    public static final String KEY_PRIMARY_TAG_ID = "key_primary_tag_id";

    /*
     * Private data.
     */
    private int mPrimaryTagId;

    /*
     ***********
     * Classes *
     ***********
     */
    public static class Data {
        public ArrayList<TagAsset> primaryTagAssets = new ArrayList<>();
        public ArrayList<TagAsset> secondaryTagAssets = new ArrayList<>();
        public ArrayList<String> primaryTagNames = new ArrayList<>();
        /**
         * Index shared by primaryTagAssets and primaryTagNames. It stays 0, the first tag, unless
         * a tag's id matches the requested one.
         */
        public int selectedPrimaryTagIndex;
    }

    /*
     ******************
     * Public methods *
     ******************
     */

    public LibraryLoader(@NonNull Context context, @Nullable Bundle args) {
        super(context);

        if (args != null) {
            // Get primary tag to load by default.
            mPrimaryTagId = args.getInt(KEY_PRIMARY_TAG_ID);
        }
    }

    /*
     ********************
     * Lifecycle events *
     ********************
     */

    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    @Override
    public @Nullable Data loadInBackground() {
        final Context context = getContext();
        final Data data = new Data();

        // Load primary tags.
        data.primaryTagAssets = AssetHelper.loadPrimaryLibraryTags(context);
        // With no tags, the get(selectedPrimaryTagIndex) call below would throw
        // IndexOutOfBoundsException, so null is returned first.
        if (data.primaryTagAssets.size() == 0) {
            return null;
        }
        for (TagAsset tagAsset : data.primaryTagAssets) {
            // Populate the tag names.
            data.primaryTagNames.add(tagAsset.getName());

            // Determine which tag should be selected.
            if (tagAsset.getId() == mPrimaryTagId) {
                // This runs for each match, so if several tags share the id, the last one checked
                // sets the index.
                data.selectedPrimaryTagIndex = data.primaryTagAssets.indexOf(tagAsset);
            }
        }

        // Load the secondary tags for the selected primary tag.
        final TagAsset primaryTagAsset = data.primaryTagAssets.get(data.selectedPrimaryTagIndex);
        // The secondary tags depend on the selection, so they can only be loaded after the loop
        // has chosen the index.
        data.secondaryTagAssets = AssetHelper.loadSecondaryLibraryTagsWithAssets(context, primaryTagAsset);

        return data;
    }
}
