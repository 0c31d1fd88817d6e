/*
 * Shows up to MESSAGES_LIMIT supported messages as pages in a ViewPager2 with a tab-dot indicator.
 * The messages are reloaded on every onResume. The whole widget starts hidden, and the load
 * callback decides whether to show it based on the message count and the days_until_disappear
 * value parsed from the widget config. The adapter is created in onCreate and outlives each view,
 * which is why onDestroyView unhooks it. A "view all" control appears only when more messages
 * exist than the carousel shows.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.qualadex.android.AssetFactory;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.SailthruHelper;
import com.qualadex.android.adapter.WidgetMessagesMarqueeAdapter;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.WidgetMessagesMarqueeConfig;

import java.util.ArrayList;

public class WidgetMessagesMarqueeFragment extends WidgetBaseFragment {

    /**
     * Caps the number of pages, decides when "view all" appears, and is passed to openMessages.
     */
    private static final int MESSAGES_LIMIT = 4;

    /**
     * Created in onCreate, so the same adapter serves every view this fragment creates.
     */
    private WidgetMessagesMarqueeAdapter mWidgetMessagesMarqueeAdapter;

    private TabLayout mTabLayout;
    private ViewPager2 mViewPager;
    private TabLayoutMediator mTabLayoutMediator;
    private View mViewAll;

    public static WidgetMessagesMarqueeFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset, @NonNull DashboardWidgetAsset dashboardWidgetAsset) {
        Debug.v("dashboardWidgetAsset: %s", dashboardWidgetAsset);

        WidgetMessagesMarqueeFragment fragment = new WidgetMessagesMarqueeFragment();

        setArguments(fragment, navigationItemAsset, dashboardWidgetAsset);

        return fragment;
    }

    private void reloadMessages() {
        Debug.v();

        SailthruHelper.loadSupportedMessages(mContext, true,
                (messages, hasUnreadMessages, daysSinceLastMessage) -> {
                    Debug.v("Messages loaded: %d, hasUnreadMessages: %b, daysSinceLastMessage: %s", messages.size(), hasUnreadMessages, daysSinceLastMessage);

                    WidgetMessagesMarqueeConfig widgetMessagesMarqueeConfig = null;

                    try {
                        // A config that fails to parse is logged and treated as absent, which
                        // leaves no age limit.
                        widgetMessagesMarqueeConfig = AssetFactory.createAssetFromResponse(WidgetMessagesMarqueeConfig.class, mDashboardWidgetAsset.getConfig());

                        Debug.v("widgetMessagesMarqueeConfig: %s", widgetMessagesMarqueeConfig);
                    } catch (Exception e) {
                        Debug.w(e);
                    }

                    // Long.MAX_VALUE means no age limit. Only a positive configured value replaces
                    // it, so zero or negative values are ignored.
                    long daysUntilDisappear = Long.MAX_VALUE;

                    if (widgetMessagesMarqueeConfig != null && widgetMessagesMarqueeConfig.days_until_disappear > 0) {
                        daysUntilDisappear = widgetMessagesMarqueeConfig.days_until_disappear;
                    }

                    // Example: with days_until_disappear 7 and two messages, a last message 3 days
                    // old shows the widget. One 7 days old hides it, because the comparison is
                    // strict. With no messages the widget is always hidden.
                    boolean displayMessages = (messages.size() > 0 && daysSinceLastMessage < daysUntilDisappear);

                    Debug.v("displayMessages: %b", displayMessages);

                    mView.setVisibility(displayMessages ? View.VISIBLE : View.GONE);
                    // Example: 6 messages show "view all" and 4 pages. Exactly 4 messages show 4
                    // pages and no "view all".
                    mViewAll.setVisibility(messages.size() > MESSAGES_LIMIT ? View.VISIBLE : View.GONE);
                    // The dot indicator appears only when there are at least two pages to switch
                    // between.
                    mTabLayout.setVisibility(messages.size() > 1 ? View.VISIBLE : View.GONE);

                    // Above the limit, the first four messages are copied into a new list rather
                    // than passing the subList view. At or below the limit, the loaded list is
                    // passed as is.
                    ArrayList messagesCopy = messages.size() > MESSAGES_LIMIT ? new ArrayList<>(messages.subList(0, MESSAGES_LIMIT)) : messages;

                    mWidgetMessagesMarqueeAdapter.refreshMessages(messagesCopy);
                });
    }

    public WidgetMessagesMarqueeFragment() {
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mWidgetMessagesMarqueeAdapter = new WidgetMessagesMarqueeAdapter(mContext);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_widget_messages_marquee, container, false);

        // Hidden until the first reloadMessages callback decides whether there is anything to
        // show.
        mView.setVisibility(View.GONE);

        mViewAll = mView.findViewById(R.id.view_all);
        mViewAll.setOnClickListener(view -> SailthruHelper.openMessages(mContext, MESSAGES_LIMIT));

        mViewPager = (ViewPager2) mView.findViewById(R.id.view_pager);
        mViewPager.setAdapter(mWidgetMessagesMarqueeAdapter);
        // Keeps one page on each side of the current page built and ready.
        mViewPager.setOffscreenPageLimit(1);

        mTabLayout = (TabLayout) mView.findViewById(R.id.page_indicator);
        // The tab configurator does nothing, so the tabs carry no text and act only as position
        // dots.
        mTabLayoutMediator = new TabLayoutMediator(mTabLayout, mViewPager, (tab, position) -> {});
        mTabLayoutMediator.attach();

        return mView;
    }

    @Override
    public void onDestroyView() {
        // The adapter lives as long as the fragment, so the old view's observers are taken off it.
        mTabLayoutMediator.detach();
        mTabLayoutMediator = null;
        mViewPager.setAdapter(null);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloading on every resume re-evaluates the message list, visibility and page cap each
        // time the fragment returns to the foreground.
        reloadMessages();
    }

    @Override
    public void updateView(int position) {
    }
}
