/*
 * Loads a deck and its cards for the navigation item passed in the bundle. It returns null when no
 * item was given or no deck matches, and each start forces a fresh load.
 */
package com.qualadex.android.loader;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.model.DeckAsset;
import com.qualadex.android.model.NavigationItemAsset;

public class CardsLoader extends AsyncTaskLoader<DeckAsset> {

    private NavigationItemAsset mNavigationItemAsset;

    public CardsLoader(@NonNull Context context, @Nullable Bundle bundle) {
        super(context);
        Debug.v("args: %s", bundle);

        if (bundle != null) {
            // A missing bundle or key leaves this null, and the load then returns null.
            mNavigationItemAsset = bundle.getParcelable("key_navigation_item_asset");
        }
    }

    @Override
    protected void onStartLoading() {
        Debug.v();

        forceLoad();
    }

    @Override
    public DeckAsset loadInBackground() {
        Debug.v();

        DeckAsset deckAsset = null;

        if (mNavigationItemAsset != null) {
            deckAsset = AssetHelper.loadDeckAsset(getContext(), mNavigationItemAsset.getResourceId());

            Debug.v("deckAsset: %s", deckAsset);
            if (deckAsset != null) {
                // Cards are looked up by the deck's own id, not the navigation resource id, and
                // attached to the deck before it is returned.
                deckAsset.setCards(AssetHelper.loadCardAssets(getContext(), deckAsset.getId()));
            }
        }

        return deckAsset;
    }
}
