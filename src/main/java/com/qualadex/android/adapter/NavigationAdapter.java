package com.qualadex.android.adapter;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.model.Asset;

import java.util.ArrayList;

/**
 * A pager adapter that also describes the tabs of its pages.
 */
public interface NavigationAdapter {

    @NonNull
    ArrayList<? extends Asset> getAssets();

    /**
     * Lets a tab draw differently when selected. Null means no icon.
     */
    @Nullable
    Drawable getPageDrawable(int position, boolean isCurrentTab);

    /**
     * Null means the tab has no title.
     */
    @Nullable
    CharSequence getPageTitle(int position, boolean isCurrentTab);

    /**
     * @return The layout of a tab, or 0 for the default tab.
     */
    int getTabCustomView();

}
