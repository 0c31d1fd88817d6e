/*
 * Loads a list of decks and builds one row per deck that has cards. onActivityCreated starts the
 * loader with the fragment's arguments, and onLoadFinished passes the resulting deck list to
 * createDecksAndCards. That method rebuilds mDecksContainer, which onCreateView must already have
 * set. Each row has a header with an optional icon and a title, and a horizontally snapping card
 * list backed by its own CardsAdapter. Tapping a header opens the deck and reports an analytics
 * event. The widget type decides whether headers show.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.rubensousa.gravitysnaphelper.GravitySnapHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.adapter.CardsAdapter;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.loader.DecksAndCardsLoader;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.DeckAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

public class WidgetDeckFragment extends WidgetBaseFragment {

    /**
     * onCreateLoader and onLoadFinished both switch on this id; any other id falls through to the
     * base class.
     */
    private static final int LOADER_DECKS_AND_CARDS = 100;

    /**
     * Set in onCreateView. onActivityCreated, which starts the load, runs after onCreateView, so
     * the container exists when results are delivered.
     */
    private ViewGroup mDecksContainer;

    /**
     * Clearing the container first means a repeated load replaces the rows instead of appending to
     * them. Decks with no cards produce no row: for three decks where the middle one is empty, two
     * rows are added in list order.
     */
    private void createDecksAndCards(@NonNull ArrayList<DeckAsset> deckAssets) {
        Debug.v();

        mDecksContainer.removeAllViews();

        for (final DeckAsset deckAsset : deckAssets) {
            Debug.v("deckAsset: %s", deckAsset);

            if (deckAsset.getCards().size() > 0) {
                // Inflated without a parent so the row can be filled in before it is attached by
                // the addView at the end of the loop.
                View view = LayoutInflater.from(mContext).inflate(R.layout.widget_deck_view, null, false);

                ViewGroup header = (ViewGroup) view.findViewById(R.id.header);

                // "showcase" hides the header and "block" shows it. Any other widget type leaves
                // the visibility the layout declares.
                switch (mDashboardWidgetAsset.getWidgetType()) {
                case "showcase":
                    header.setVisibility(View.GONE);
                    break;
                case "block":
                    header.setVisibility(View.VISIBLE);
                    break;
                }

                ImageView iconView = (ImageView) view.findViewById(R.id.icon);
                // Starts the icon empty, so nothing shows until Picasso delivers the image or the
                // view is hidden below.
                iconView.setImageDrawable(null);

                if (!TextUtils.isEmpty(deckAsset.getLargeContentUrl())) {
                    iconView.setVisibility(View.VISIBLE);

                    String imageUrl = Utils.getImagePathWithUrlAsDefault(mContext, deckAsset.getLargeContentUrl());

                    Debug.v("imageUrl: %s", imageUrl);
                    Picasso.get().load(imageUrl).into(iconView);
                } else {
                    iconView.setVisibility(View.GONE);
                }

                TextView titleView = (TextView) view.findViewById(R.id.title);
                titleView.setText(deckAsset.getTitle());

                // The lambda captures this iteration's final deckAsset, so each header opens its
                // own deck. The analytics properties are read when the tap happens, so they carry
                // the asset values current at that moment.
                header.setOnClickListener((View v) -> {
                    Debug.v();

                    Utils.openDeckAsset(mContext, deckAsset);

                    HashMap<String, String> properties = new HashMap<>();
                    properties.put(mContext.getString(R.string.property_dashboard_id), String.valueOf(mNavigationItemAsset.getId()));
                    properties.put(mContext.getString(R.string.property_dashboard_title), mNavigationItemAsset.getName());
                    properties.put(mContext.getString(R.string.property_widget_id), String.valueOf(mDashboardWidgetAsset.getId()));
                    properties.put(mContext.getString(R.string.property_widget_type), mDashboardWidgetAsset.getWidgetType());
                    properties.put(mContext.getString(R.string.property_widget_title), mDashboardWidgetAsset.getName());
                    properties.put(mContext.getString(R.string.property_deck_id), String.valueOf(deckAsset.getId()));
                    properties.put(mContext.getString(R.string.property_deck_title), deckAsset.getTitle());
                    properties.put(mContext.getString(R.string.property_deck_type), deckAsset.getDeckType());
                    Analytics.getInstance().trackEvent(R.string.event_viewed_widget, properties);
                });

                RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
                recyclerView.setContentDescription(deckAsset.getTitle());
                // The list is horizontal and not reversed. The snap helper aligns the nearest card
                // to the start edge when scrolling stops.
                recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
                new GravitySnapHelper(Gravity.START).attachToRecyclerView(recyclerView);

                // Each deck gets its own adapter, so the rows do not share card state.
                CardsAdapter adapter = new CardsAdapter(mContext, mNavigationItemAsset, deckAsset, mDashboardWidgetAsset);
                recyclerView.setAdapter(adapter);

                mDecksContainer.addView(view);
            }
        }
    }

    public static WidgetDeckFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset, @NonNull DashboardWidgetAsset dashboardWidgetAsset) {
        Debug.v("dashboardWidgetAsset: %s", dashboardWidgetAsset);

        WidgetDeckFragment fragment = new WidgetDeckFragment();

        setArguments(fragment, navigationItemAsset, dashboardWidgetAsset);

        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // initLoader reuses an existing loader with this id instead of creating a new one. If that
        // loader already holds a result, the result is delivered again to onLoadFinished.
        mLoaderManager.initLoader(LOADER_DECKS_AND_CARDS, getArguments(), this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Debug.v();
    }

    @NonNull
    @Override
    public Loader<?> onCreateLoader(int id, Bundle args) {
        Debug.v();

        switch (id) {
        case LOADER_DECKS_AND_CARDS:
            // The loader receives the arguments bundle that initLoader passed in, which holds the
            // navigation item and widget set by newInstance.
            return new DecksAndCardsLoader(mContext, args);
        }

        return super.onCreateLoader(id, args);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_widget_deck, container, false);

        // setup runs before the container lookup and is given the widget type taken from the
        // arguments.
        setup(mDashboardWidgetAsset.getWidgetType());

        mDecksContainer=(ViewGroup)mView.findViewById(R.id.decks_container);

        return mView;
    }

    @Override
    public void onLoadFinished(@NonNull Loader loader, Object data) {
        int id = loader.getId();

        Debug.v(id);

        switch (id) {
        case LOADER_DECKS_AND_CARDS:
            // The result is cast to a list of decks. This is the only path into
            // createDecksAndCards.
            createDecksAndCards((ArrayList<DeckAsset>) data);
            break;
        default:
            super.onLoadFinished(loader, data);
            break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
