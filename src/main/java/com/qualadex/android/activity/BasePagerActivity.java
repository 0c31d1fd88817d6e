package com.qualadex.android.activity;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.qualadex.android.PagerNavigationCallbacks;
import com.qualadex.android.R;
import com.qualadex.android.adapter.NavigationAdapter;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.ui.CustomViewPager;

/**
 * Pages through its adapter's pages, which move it back and forth. An adapter with a tab layout
 * gets a tab for each page.
 */
public class BasePagerActivity extends BaseActivity implements PagerNavigationCallbacks {

    protected CustomViewPager mViewPager;
    protected TabLayout mTabLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_pager;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mViewPager = findViewById(R.id.view_pager);
        mTabLayout = findViewById(R.id.tab_layout);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                BasePagerActivity.this.onPageSelected(position);
            }
        });
    }

    /**
     * The pages show the item; it has no fragment of its own here.
     */
    @Override
    protected void showNavigationItem(@NonNull NavigationItemAsset navigationItemAsset) {
    }

    public int getCurrentIndex() {
        return mViewPager.getCurrentItem();
    }

    protected void setAdapter(@NonNull PagerAdapter adapter) {
        mViewPager.setAdapter(adapter);
        if (adapter instanceof NavigationAdapter && ((NavigationAdapter) adapter).getTabCustomView() != 0) {
            mTabLayout.setVisibility(View.VISIBLE);
            mTabLayout.setupWithViewPager(mViewPager);
            updateTabs();
        }
    }

    /**
     * Sets each tab's view, title and icon; needed again after the pages change.
     */
    protected void updateTabs() {
        NavigationAdapter adapter = (NavigationAdapter) mViewPager.getAdapter();
        for (int position = 0; position < mTabLayout.getTabCount(); position++) {
            TabLayout.Tab tab = mTabLayout.getTabAt(position);
            if (tab.getCustomView() == null) {
                tab.setCustomView(adapter.getTabCustomView());
            }
            boolean current = position == getCurrentIndex();
            tab.setText(adapter.getPageTitle(position, current));
            tab.setIcon(adapter.getPageDrawable(position, current));
        }
    }

    protected void onPageSelected(int position) {
        if (mTabLayout.getVisibility() == View.VISIBLE) {
            updateTabs();
        }
    }

    private boolean hasNextPage() {
        return getCurrentIndex() + 1 < mViewPager.getAdapter().getCount();
    }

    /* PagerNavigationCallbacks */

    @Override
    public void disableSwiping() {
        mViewPager.setPagingEnabled(false);
    }

    @Override
    public void enableSwiping() {
        mViewPager.setPagingEnabled(true);
    }

    @Override
    public void flashcardColor(int index, int status) {
        if (hasNextPage()) {
            modelNext();
        }
    }

    @Override
    public void flashcardFlip(int index, FlashcardAsset flashcardAsset, @Nullable CategoryAsset categoryAsset) {
    }

    /**
     * Done on the last card ends the screen.
     */
    @Override
    public void flashcardReviewed(@Nullable CategoryAsset categoryAsset) {
        modelNext();
    }

    /**
     * Next on the last page ends the screen.
     */
    @Override
    public void modelNext() {
        if (hasNextPage()) {
            mViewPager.setCurrentItem(getCurrentIndex() + 1);
        } else {
            finish();
        }
    }

    @Override
    public void modelPrevious() {
        mViewPager.setCurrentItem(getCurrentIndex() - 1);
    }
}
