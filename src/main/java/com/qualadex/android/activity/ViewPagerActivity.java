package com.qualadex.android.activity;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.ShareHelper;
import com.qualadex.android.Utils;
import com.qualadex.android.adapter.AssetPagerAdapter;
import com.qualadex.android.fragment.FlashcardContainerFragment;
import com.qualadex.android.model.Asset;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.ProgressMeterData;
import com.qualadex.android.ui.ProgressMeter;

import java.util.ArrayList;

/**
 * Pages through the flashcards, terms or topics it is started with. With a
 * {@link ProgressMeterData} (the first extra) it opens on its index and shows the progress.
 */
public class ViewPagerActivity extends BasePagerActivity {

    private ProgressMeter mProgressMeter;
    private ProgressMeterData mProgressMeterData;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntentBundle();
        ArrayList<Asset> assets = bundle.getParcelableArrayList(FragmentFactory.KEY_ASSETS);
        // The cards offer sharing when the product var gives a share message.
        mNavigationItemAsset.getExtraBundle().putParcelable(FlashcardContainerFragment.KEY_FLASHCARD_SHARE_DATA, ShareHelper.getFlashcardShareData(this));
        AssetPagerAdapter adapter = new AssetPagerAdapter(this, getSupportFragmentManager(), mNavigationItemAsset);
        adapter.setAssets(assets != null ? assets : new ArrayList<>());
        setAdapter(adapter);

        mProgressMeterData = bundle.getParcelable(FragmentFactory.KEY_EXTRAS + 0);
        if (mProgressMeterData != null) {
            mProgressMeter = findViewById(R.id.progress_meter);
            mProgressMeter.setVisibility(View.VISIBLE);
            if (isQuiz()) {
                mProgressMeter.setColors(this, R.color.accent_four, R.color.accent_two);
            } else {
                mProgressMeter.setColors(this, R.color.accent_two, R.color.accent_three, R.color.accent_four);
            }
            if (savedInstanceState == null) {
                mViewPager.setCurrentItem(mProgressMeterData.getIndex(), false);
            }
            updateProgressMeter(false);
        }
    }

    /**
     * The item is the context of the pages, not a screen of its own.
     */
    @Override
    protected void showNavigationItem(@NonNull NavigationItemAsset navigationItemAsset) {
    }

    private boolean isQuiz() {
        return NavigationDestination.isQuiz(mNavigationItemAsset.getNavigationDestination());
    }

    private void updateProgressMeter(boolean animate) {
        if (mProgressMeterData != null) {
            int total = mViewPager.getAdapter().getCount();
            if (isQuiz()) {
                mProgressMeter.updateProgressBar(animate, total, mProgressMeterData.getCorrect(), mProgressMeterData.getIncorrect());
            } else {
                mProgressMeter.updateProgressBar(animate, total, mProgressMeterData.getRed(), mProgressMeterData.getYellow(), mProgressMeterData.getGreen());
            }
            mProgressMeter.updateProgressNumber(getCurrentIndex() + 1, total);
        }
    }

    @Override
    protected void onPageSelected(int position) {
        super.onPageSelected(position);
        updateProgressMeter(true);
    }

    @Override
    public void flashcardColor(int index, int status) {
        if (mProgressMeterData != null) {
            mProgressMeterData.setStatus(this, index, status);
            updateProgressMeter(true);
        }
        super.flashcardColor(index, status);
    }

    @Override
    public void flashcardFlip(int index, FlashcardAsset flashcardAsset, @Nullable CategoryAsset categoryAsset) {
        if (mProgressMeterData != null) {
            mProgressMeterData.setCorrect(index, Utils.isAnsweredCorrectly(this, flashcardAsset));
            updateProgressMeter(true);
        }
    }
}
