/*
 * Gives a pager one SearchResultsFragment per navigation item held in BasePagerAdapter's asset
 * list. Each tab is titled with that item's name and drawn from a custom tab layout.
 */
package com.qualadex.android.adapter;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.fragment.SearchResultsFragment;
import com.qualadex.android.model.NavigationItemAsset;

public class SearchPagerAdapter extends BasePagerAdapter
{
	public SearchPagerAdapter(@NonNull Context context, @NonNull FragmentManager fragmentManager, @NonNull NavigationItemAsset navigationItemAsset)
	{
		super(context, fragmentManager, navigationItemAsset);
	}

	@Override
	public Fragment getItem(int position)
	{
		Debug.v(position);

		// Casts each asset to NavigationItemAsset, so a different type in the base list throws
		// ClassCastException; each call builds a new fragment.
		final NavigationItemAsset navigationItemAsset = (NavigationItemAsset) getAssets().get(position);
		final SearchResultsFragment fragment = SearchResultsFragment.newInstance(navigationItemAsset);

		Debug.v("fragment: %s", fragment);
		return fragment;
	}

	@Override
	public CharSequence getPageTitle(int position, boolean isSelected)
	{
		return ((NavigationItemAsset) this.getAssets().get(position)).getName();
	}

	@Override
	public int getTabCustomView()
	{
		// Layout resource inflated for every tab's custom view.
		return R.layout.tab_item_view;
	}
}
