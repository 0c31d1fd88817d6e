/*
 * Loads the decks attached to a dashboard widget and fills each deck with its cards, forcing a
 * fresh load on every start. An empty list is returned when no widget was passed.
 */
package com.qualadex.android.loader;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.DeckAsset;

import java.util.ArrayList;

public class DecksAndCardsLoader extends AsyncTaskLoader<ArrayList<DeckAsset>> {

    /**
     * Null without args or without the "args_dashboard_widget" entry, which gives the empty
     * result.
     */
    private DashboardWidgetAsset mDashboardWidgetAsset;

    public DecksAndCardsLoader(@NonNull Context context, @Nullable Bundle args) {
        super(context);
        Debug.v("args: %s", args);
        if (args != null) {
            mDashboardWidgetAsset = args.getParcelable("args_dashboard_widget");
        }
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    @Override
    public ArrayList<DeckAsset> loadInBackground() {
        Debug.v();

        ArrayList<DeckAsset> deckAssets = new ArrayList<>();
        if (mDashboardWidgetAsset != null) {
            Context context = getContext();

            deckAssets = AssetHelper.loadDashboardWidgetsDecks(context, mDashboardWidgetAsset.getId());

            //add flash cards for every deck
            for (DeckAsset deckAsset : deckAssets) {
                // One card query per deck, so N decks cost N + 1 queries; each deck's cards are
                // set from that query.
                deckAsset.setCards(AssetHelper.loadCardAssets(context, deckAsset.getId()));
            }

            Debug.v("deckAssets: %s", deckAssets);
        }
        return deckAssets;
    }
}
