/*
 * Base for pagers that keep a list of assets and show each as a state-saving fragment page, with
 * getItem left to subclasses. Because getItemPosition returns POSITION_NONE, setAssets and
 * refreshAdapter rebuild every page instead of reusing existing ones. The tab methods supply no
 * icon, no title and no custom tab view.
 */
package com.qualadex.android.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.qualadex.android.Debug;
import com.qualadex.android.model.Asset;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;

/**
 * A generic FragmentStatePagerAdapter which takes a simple collection of assets.
 */
public abstract class BasePagerAdapter extends FragmentStatePagerAdapter implements NavigationAdapter {

    protected FragmentManager mFragmentManager;
    protected Context         mContext;

    protected NavigationItemAsset mNavigationItemAsset;

    private ArrayList<? extends Asset> mAssets = new ArrayList<>();

    public BasePagerAdapter(@NonNull Context context,
                            @NonNull FragmentManager fragmentManager,
                            @NonNull NavigationItemAsset navigationItemAsset) {
        // Only the page on screen is resumed; the other pages the pager keeps are started but not
        // resumed.
        super(fragmentManager, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        mFragmentManager = fragmentManager;
        mContext = context;
        mNavigationItemAsset = navigationItemAsset;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Every notifyDataSetChanged removes and recreates all current pages, so a new asset list
        // shows at once, but the fragments are rebuilt each time.
        return POSITION_NONE;
    }

    @NonNull
    @Override
    public ArrayList<? extends Asset> getAssets() {
        return mAssets;
    }

    public int getCount() {
        return mAssets.size();
    }

    public boolean hasNext(int total, int position) {

        Debug.v();

        // Example: with 3 pages, position 1 has a next page and position 2 does not.
        return (position + 1) < total;
    }

    public boolean hasPrevious(int position) {

        Debug.v();

        return (position > 0);
    }

    /**
     * Rebuilds all pages from the current list without replacing it.
     */
    public void refreshAdapter() {
        notifyDataSetChanged();
    }

    public void setAssets(@NonNull ArrayList<? extends Asset> assets) {
        this.mAssets = assets;
        notifyDataSetChanged();
    }

    @Nullable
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
