/*
 * Loads, on a background thread, the library assets that carry both a primary and a secondary tag,
 * and sorts them into six tabs: all, video, audio, articles, anatomy and images. loadInBackground
 * builds the tabs in a fixed order and puts the full asset list in the first tab. It then routes
 * each asset into tabs 1 to 5 by list index, using its type and content type. Finally it appends
 * each tab's count to its title. onStartLoading forces a new load every time the loader starts.
 */
package com.qualadex.android.model;

import android.content.Context;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.MediaHelper;
import com.qualadex.android.R;

import java.util.ArrayList;
import java.util.Locale;

public class LibraryListLoader extends AsyncTaskLoader<ArrayList<LibraryListLoader.TabData>>
{
    /**
     * Both tags feed the asset query by id, and each TabData keeps references to the same two
     * objects.
     */
    private final TagAsset mPrimaryTagAsset;
    private final TagAsset mSecondaryTagAsset;

    public LibraryListLoader(@NonNull Context context, @NonNull TagAsset primaryTagAsset, @NonNull TagAsset secondaryTagAsset)
    {
        super(context);

        mPrimaryTagAsset = primaryTagAsset;
        mSecondaryTagAsset = secondaryTagAsset;
    }

    /**
     * Appends each tab's asset count to its title, so "Video" with 3 assets becomes "Video (3)".
     * Locale.US keeps the digits the same on any device locale. It must run after the tabs are
     * filled, and a second call would append a second count.
     */
    private void setupTabTexts(@NonNull ArrayList<TabData> tabs)
    {
        final String fmt = "%s (%d)";
        for (TabData tab : tabs)
        {
            tab.tabText = String.format(Locale.US, fmt, tab.tabText, tab.assets.size());
        }
    }

    @Override
    protected void onStartLoading()
    {
        // Starts a background load on every start; no check for an earlier result is made here.
        forceLoad();
    }

    @Nullable
    @Override
    public ArrayList<TabData> loadInBackground()
    {
        Context context = getContext();

        ArrayList<TabData> tabs = new ArrayList<>();
        // The order of these adds fixes the indices the switch below relies on: 0 all, 1 video, 2
        // audio, 3 articles, 4 anatomy, 5 images. The first tab passes 0 as its icon.
        tabs.add(new TabData(context.getString(R.string.all), 0, mPrimaryTagAsset, mSecondaryTagAsset));
        tabs.add(new TabData(context.getString(R.string.video), R.drawable.ic_deck_watch, mPrimaryTagAsset, mSecondaryTagAsset));
        tabs.add(new TabData(context.getString(R.string.audio), R.drawable.ic_deck_listen, mPrimaryTagAsset, mSecondaryTagAsset));
        tabs.add(new TabData(context.getString(R.string.articles), R.drawable.ic_deck_article, mPrimaryTagAsset, mSecondaryTagAsset));
        tabs.add(new TabData(context.getString(R.string.anatomy), R.drawable.ic_deck_anatomy, mPrimaryTagAsset, mSecondaryTagAsset));
        tabs.add(new TabData(context.getString(R.string.images), R.drawable.ic_deck_image, mPrimaryTagAsset, mSecondaryTagAsset));

        // Get All assets.
        ArrayList<Taggable> assets = AssetHelper.loadLibraryTaggableAssets(context, mPrimaryTagAsset.getId(), mSecondaryTagAsset.getId(), null);
        // The first tab takes the query's list object itself, replacing its empty list, so its
        // count includes assets that fit no other tab.
        tabs.get(0).assets = assets;

        // Time to determine what kind of assets we have. Since we have all of the assets associated with the tags,
        // we just have to read them and add them into the appropriate tabs if applicable.
        for (Taggable asset : assets)
        {
            String assetType = asset.getType();
            // A switch on a String throws NullPointerException if getType returns null. Types
            // other than "Attachment" and "Topic" appear only in the first tab.
            switch (assetType)
            {
                case "Attachment":
                {
                    // The checks run video, audio, anatomy, image, and the first match wins, so an
                    // attachment joins at most one of tabs 1, 2, 4 or 5. One matching none stays
                    // only in the first tab. The cast assumes every "Attachment" is an
                    // AttachmentAsset.
                    boolean isVideo = MediaHelper.isMediaTypeVideo(((AttachmentAsset)asset).getContentContentType());
                    if (isVideo)
                    {
                        tabs.get(1).assets.add(asset);
                    }
                    else
                    {
                        boolean isAudio = MediaHelper.isMediaTypeAudio(((AttachmentAsset)asset).getContentContentType());
                        if (isAudio)
                        {
                            tabs.get(2).assets.add(asset);
                        }
                        else
                        {
                            if (MediaHelper.isMediaTypeHumankit(((AttachmentAsset)asset).getContentContentType()))
                            {
                                tabs.get(4).assets.add(asset);
                            }
                            else
                            {
                                boolean isImage = MediaHelper.isMediaTypeImage(((AttachmentAsset)asset).getContentContentType());
                                if (isImage)
                                {
                                    tabs.get(5).assets.add(asset);
                                }
                            }
                        }
                    }

                    break;
                }
                case "Topic":
                {
                    // Topics are listed under the articles tab at index 3.
                    tabs.get(3).assets.add(asset);
                    break;
                }
            }
        }

        // Set tab texts.
        setupTabTexts(tabs);

        return tabs;
    }

    /**
     * A mutable holder for one tab; assets starts as an empty list so the loader can add to any
     * tab by index.
     */
    public static class TabData
    {
        public  String         tabText;
        @DrawableRes
        public  int            tabIcon;
        public  ArrayList<Taggable> assets = new ArrayList<>();
        public TagAsset primaryTagAsset;
        public TagAsset secondaryTagAsset;

        public TabData(@NonNull String tabText, @DrawableRes int tabIcon, @NonNull TagAsset primaryTagAsset, @NonNull TagAsset secondaryTagAsset)
        {
            this.tabText = tabText;
            this.tabIcon = tabIcon;
            this.primaryTagAsset = primaryTagAsset;
            this.secondaryTagAsset = secondaryTagAsset;
        }
    }
}
