/*
 * Shows a dashboard widget as a stack of horizontal carousels, one for each navigation item in the
 * widget's group. onCreateView keeps the container and the inflater, onCreateLoader always returns
 * a WidgetCarouselLoader, and onLoadFinished clears the container and inflates one carousel view
 * per item when the data asks for a refresh. Each carousel view gets a header that opens the item
 * or the upgrade screen, a horizontal card list snapped to the start, and a footer hook for
 * subclasses. On a configuration change every card adapter is told to update.
 */
package com.qualadex.android.fragment;

import android.app.Activity;
import android.content.res.Configuration;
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
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.adapter.WidgetCarouselCardsAdapter;
import com.qualadex.android.loader.WidgetCarouselLoader;
import com.qualadex.android.loader.WidgetLoader;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.squareup.picasso.Picasso;

/**
 * Dashboard widget carousel fragment.
 */
public class WidgetCarouselFragment extends WidgetBaseFragment
{
    /**
     * Container inflated in onCreateView; it holds one child per carousel, in the order the loader
     * returned the items.
     */
    ViewGroup mContainer;
    /**
     * Inflater saved in onCreateView so carousel views can be built later, when the loader
     * delivers data.
     */
    LayoutInflater mLayoutInflater;

    /**
     * Purchased items whose destination is a group or one of the listed content or category types
     * get view all, other purchased items get view, and unpurchased items get unlock; for example,
     * a purchased quizzes item yields view_all.
     */
    private int getViewTextResourceId(@NonNull NavigationItemAsset carouselNavigationItem)
    {
        int textResourceId;
        if (carouselNavigationItem.isPurchased())
        {
            switch (carouselNavigationItem.getNavigationDestination())
            {
                case "navigation_group":
                case "attachments":
                case "attachment_categories":
                case "flashcards":
                case "flashcard_categories":
                case "messages":
                case "terminology":
                case "term_categories":
                case "topics":
                case "topic_categories":
                case "quizzes":
                case "quiz_categories":
                {
                    textResourceId = R.string.view_all;

                    break;
                }
                default:
                {
                    textResourceId = R.string.view;

                    break;
                }
            }
        }
        else
        {
            textResourceId = R.string.unlock;
        }

        return textResourceId;
    }

    /**
     * Create a new instance of this fragment using the provided parameters.
     */
    public static WidgetCarouselFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset,
                                                     @NonNull DashboardWidgetAsset dashboardWidgetAsset)
    {
        // Builds the fragment through the base setArguments helper, so onCreate in the base class
        // finds the widget under ARGS_DASHBOARD_WIDGET.
        Debug.v("dashboard widget: %s; navigation group id: %s",
                dashboardWidgetAsset.getName(),
                dashboardWidgetAsset.getNavigationGroupId());

        // Instantiate the fragment
        WidgetCarouselFragment fragment = new WidgetCarouselFragment();

        // Setup the arguments
        setArguments(fragment,
                     navigationItemAsset,
                     dashboardWidgetAsset);

        // Return the fragment
        return fragment;
    }

    /**
     * Inflates one carousel view without attaching it, fills its header, card list and footer, and
     * then appends it to mContainer, so the views appear in the order the items are passed in.
     */
    private void setupCarouselItemView(@NonNull NavigationItemAsset carouselNavigationItem)
    {
        Debug.v("Carousel Item Name: %s",
                carouselNavigationItem.getName());

        // Inflate the view
        View view = mLayoutInflater.inflate(R.layout.fragment_widget_carousel_item,
                                            mContainer,
                                            false);

        setupHeader(view,
                    carouselNavigationItem);

        // Setup the content
        //
        // Carousel
        //
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        // Each card list is labelled with its item's name, which sets it apart from the other
        // carousels in the same widget.
        recyclerView.setContentDescription(carouselNavigationItem.getName());
        recyclerView.setHasFixedSize(true);
        // Cards scroll horizontally in a list whose adapter is built from this one navigation
        // item, and the GravitySnapHelper below snaps the first visible card to the start edge
        // after a scroll.
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext,
                                                              LinearLayoutManager.HORIZONTAL,
                                                              false));
        // add adapter to recyclerview
        recyclerView.setAdapter(new WidgetCarouselCardsAdapter(mContext,
                                                               mLayoutInflater,
                                                               carouselNavigationItem));
        // snap items to the start
        new GravitySnapHelper(Gravity.START).attachToRecyclerView(recyclerView);

        ViewGroup footerView = view.findViewById(R.id.footer);
        // The footer is filled by setupFooterView, which is empty here, so the footer stays as
        // inflated unless a subclass overrides it.
        setupFooterView(footerView,
                        carouselNavigationItem);

        // Add the view
        mContainer.addView(view);
    }

    /**
     * sets up header with provided text
     */
    private void setupHeader(@NonNull View view,
                             @NonNull NavigationItemAsset carouselNavigationItem)
    {
        Debug.v();

        View sectionHeader = view.findViewById(R.id.view_header);
        // The header's content description comes from the section_x format filled with the item's
        // name.
        sectionHeader.setContentDescription(mContext.getString(R.string.section_x, carouselNavigationItem.getName()));
        ImageView icon = view.findViewById(R.id.icon);
        TextView title = view.findViewById(R.id.text);
        TextView subTitle = view.findViewById(R.id.subtext);
        TextView viewTextView = view.findViewById(R.id.view_button);

        // The icon comes from the widget rather than the item, so every carousel in this widget
        // shows the same icon; with an empty url the icon keeps its layout visibility.
        if (!TextUtils.isEmpty(mDashboardWidgetAsset.getIconAttachmentUrl()))
        {
            icon.setVisibility(View.VISIBLE);
            Picasso.get().load(mDashboardWidgetAsset.getIconAttachmentUrl()).into(icon);
        }

        // The widget name takes priority over the item name, so a named widget shows the same
        // title on all of its carousels.
        title.setText(!TextUtils.isEmpty(mDashboardWidgetAsset.getName()) ? mDashboardWidgetAsset.getName() : carouselNavigationItem.getName());

        // The description is read from the item's extra bundle, and a missing extra_description
        // key leaves the subtitle with null text.
        subTitle.setText(carouselNavigationItem.getExtraBundle().getString("extra_description"));

        // The button label depends on purchase state and destination, as worked out in
        // getViewTextResourceId.
        viewTextView.setText(getViewTextResourceId(carouselNavigationItem));

        sectionHeader.setOnClickListener(v ->
                                         {
                                             Debug.v();

                                             // Bookmarks open even when not purchased; any other
                                             // unpurchased item goes to the upgrade screen, with a
                                             // source string built from the item id. The cast
                                             // requires mContext to be an Activity.
                                             if (carouselNavigationItem.isPurchased() || "bookmarks".equals(carouselNavigationItem.getNavigationDestination()))
                                             {
                                                 FragmentFactory.setFragment((Activity) mContext,
                                                                             carouselNavigationItem);
                                             }
                                             else
                                             {
                                                 FragmentFactory.showUpgradeScreen(mContext,
                                                                                   mContext.getString(R.string.property_upgrade_screen_source_home_screen_nav_item_header_x,
                                                                                          carouselNavigationItem.getId()),
                                                                                   null);
                                             }
                                         });
    }

    /**
     * Empty by default; subclasses can override it to fill the footer of each carousel view.
     */
    void setupFooterView(@NonNull ViewGroup parent,
                         @NonNull NavigationItemAsset carouselNavigationItem)
    {

    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        RecyclerView.Adapter adapter;
        // Every child of mContainer is expected to come from setupCarouselItemView and to contain
        // a recycler_view; the instanceof check also skips lists without an adapter.
        int childCount = mContainer.getChildCount();
        for (int i = 0; i < childCount; i++)
        {
            adapter = ((RecyclerView) mContainer.getChildAt(i)
                                                .findViewById(R.id.recycler_view)).getAdapter();
            if (adapter instanceof WidgetCarouselCardsAdapter)
            {
                ((WidgetCarouselCardsAdapter) adapter).updateAdapter();
            }
        }
    }

    /**
     * Ignores the id and never defers to the base class; the only loader this fragment starts is
     * the one with LOADER_WIDGET_ID, from onActivityCreated.
     */
    @Override
    @NonNull
    public Loader<?> onCreateLoader(int id,
                                    Bundle args)
    {
        // Create a carousel loader
        return new WidgetCarouselLoader(mContext,
                                        mDashboardWidgetAsset.getNavigationGroupId(),
                                        includeNavItemCounts());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup parent,
                             @Nullable Bundle savedInstanceState)
    {
        // Inflate the view
        mContainer = (ViewGroup) inflater.inflate(R.layout.fragment_widget_container,
                                                  parent,
                                                  false);
        // Returns the bare container, which stays empty until onLoadFinished adds the carousel
        // views.
        mLayoutInflater = inflater;

        // return view
        return mContainer;
    }

    /**
     * Replaces the base handling entirely and never uses the base adapter; each refresh rebuilds
     * every carousel view, and data with refreshViews false leaves the current views as they are.
     */
    @Override
    public void onLoadFinished(@NonNull Loader loader,
                               Object data)
    {
        if (data != null)
        {
            WidgetLoader.Data widgetData = (WidgetLoader.Data) data;
            Debug.v("navigation items: %s",
                    widgetData.navigationItemAssets);
            if (widgetData.refreshViews)
            {
                mContainer.removeAllViews();
                for (NavigationItemAsset navigationItemAsset : widgetData.navigationItemAssets)
                {
                    setupCarouselItemView(navigationItemAsset);
                }
            }
        }
    }

    /**
     * Passes false to the carousel loader, while the base widget loader receives true.
     */
    @Override
    boolean includeNavItemCounts()
    {
        return false;
    }
}
