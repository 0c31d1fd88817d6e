package com.qualadex.android.activity;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.qualadex.android.FragmentFactory;
import com.qualadex.android.adapter.ExhibitsPagerAdapter;

/**
 * Shows a question's exhibits (topics), one tab each.
 */
public class ExhibitTabActivity extends BasePagerActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExhibitsPagerAdapter adapter = new ExhibitsPagerAdapter(this, getSupportFragmentManager(), mNavigationItemAsset);
        adapter.setAssets(getIntentBundle().getParcelableArrayList(FragmentFactory.KEY_ASSETS));
        setAdapter(adapter);
    }
}
