package com.qualadex.android;

import androidx.annotation.NonNull;

import com.qualadex.android.model.NavigationItemAsset;

/**
 * Implemented by an activity that hosts a navigation item list, to hear of a selection before the
 * item's screen is shown.
 */
public interface NavigationItemsCallback {

    void onNavigationItemSelected(@NonNull NavigationItemAsset navigationItemAsset);

}
