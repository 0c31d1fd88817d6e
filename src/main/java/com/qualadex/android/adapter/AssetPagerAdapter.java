/*
 * Supplies a view pager with one fragment per asset, choosing the fragment type from the asset's
 * class and from the navigation item's destination. setAssets replaces the list and signals the
 * pager, getCount reports its size, and getItem builds the fragment for a position. Each fragment
 * is told whether earlier and later pages exist, using hasPrevious and hasNext. The navigation
 * item given to the constructor is shared by every fragment created. The tab methods supply no
 * icon, no title and no custom tab view.
 */
package com.qualadex.android.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.qualadex.android.Debug;
import com.qualadex.android.fragment.QuestionContainerFragment;
import com.qualadex.android.fragment.TerminologyContainerFragment;
import com.qualadex.android.fragment.TopicFragment;
import com.qualadex.android.model.Asset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.TopicAsset;

import java.util.ArrayList;

/**
 * A generic FragmentPagerAdapter which takes a collection of assets. The types
 * of assets interpreted by this class are limited to flash cards and topics.
 */
public class AssetPagerAdapter extends FragmentPagerAdapter implements NavigationAdapter {

    public static final String KEY_NAV_PREVIOUS = "key_nav_previous";
    public static final String KEY_NAV_NEXT = "key_nav_next";
    public static final String KEY_INDEX = "key_index";

    protected NavigationItemAsset mNavigationItemAsset;

    /**
     * Starts empty, so getCount returns 0 until setAssets is called; setAssets keeps the caller's
     * list by reference rather than copying it.
     */
    private ArrayList<? extends Asset> mAssets = new ArrayList<>();

    public AssetPagerAdapter(@NonNull Context context, @NonNull FragmentManager fragmentManager, @NonNull NavigationItemAsset navigationItemAsset) {
        // Only the page on screen is moved to the resumed state; the neighbouring pages the pager
        // keeps are started but not resumed.
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);

        Debug.v();

        mNavigationItemAsset = navigationItemAsset;
    }

    @NonNull
    @Override
    public ArrayList<? extends Asset> getAssets() {
        return mAssets;
    }

    public int getCount() {
        return mAssets.size();
    }

    @NonNull
    public Fragment getItem(int position) {
        Debug.v(position);

        // Should have a fragment to show, with this as fall-back.
        Fragment fragment = new Fragment();

        // Setup the launch parameters as defined by the navigation item.
        Asset asset = getAssets().get(position);
        // Flash cards open in the terminology container when the destination is a terminology one,
        // and in the question container otherwise; topics get a topic page. Any other asset type
        // keeps the blank fall-back fragment.
        if (asset instanceof FlashcardAsset) {
            fragment = NavigationDestination.isTerminology(mNavigationItemAsset.getNavigationDestination()) ?
                    TerminologyContainerFragment.newInstance(position, mNavigationItemAsset, (FlashcardAsset) asset, hasPrevious(position), hasNext(getCount(), position)) :
                        QuestionContainerFragment.newInstance(position, mNavigationItemAsset, (FlashcardAsset) asset, hasPrevious(position), hasNext(getCount(), position));
        } else if (asset instanceof TopicAsset) {
            fragment = TopicFragment.newInstance(mNavigationItemAsset, (TopicAsset) asset, hasPrevious(position), hasNext(getCount(), position), position);
        }

        return fragment;
    }

    public boolean hasNext(int total, int position) {
        Debug.v();

        // Example: with 5 pages, position 3 has a next page because 4 < 5, but position 4 does not
        // because 5 < 5 is false.
        return (position + 1) < total;
    }

    public boolean hasPrevious(int position) {
        Debug.v();

        return position > 0;
    }

    public void setAssets(@NonNull ArrayList<? extends Asset> assets) {
        mAssets = assets;

        // getItemPosition is not overridden, so the pager treats existing pages as unchanged and
        // keeps any fragment it already created for a position.
        notifyDataSetChanged();
    }

    @Override
    public Drawable getPageDrawable(int position, boolean isCurrentTab) {
        return null;
    }

    @Override
    public CharSequence getPageTitle(int position, boolean isCurrentTab) {
        return null;
    }

    @Override
    public int getTabCustomView() {
        return 0;
    }
}
