/*
 * Adds a custom-quiz footer to the carousel widget. When the carousel has no quiz cards, the
 * footer is an explanatory panel whose title and subtitle can be replaced by product variables.
 * Otherwise the footer is just a create button. The button's lock icon and action depend on
 * whether the carousel item is purchased. A purchased item under the quiz limit goes to the quiz
 * builder, and one at the limit gets a dialog. An unpurchased item opens the upgrade screen and
 * logs a locked-feature event. The limit is read once in onCreate.
 */
package com.qualadex.android.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.dialog.CustomDialogFragment;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;
import java.util.HashMap;

public class WidgetCustomQuizFragment extends WidgetCarouselFragment {

    /**
     * Maximum number of custom quizzes, read as a product variable in onCreate and compared with
     * the carousel's card count on click.
     */
    private int mQuizLimit;

    public static WidgetCustomQuizFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset, @NonNull DashboardWidgetAsset dashboardWidgetAsset) {
        Debug.v("dashboard widget: %s; navigation group id: %s", dashboardWidgetAsset.getName(), dashboardWidgetAsset.getNavigationGroupId());
        WidgetCustomQuizFragment widgetCustomQuizFragment = new WidgetCustomQuizFragment();
        setArguments(widgetCustomQuizFragment, navigationItemAsset, dashboardWidgetAsset);
        return widgetCustomQuizFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Debug.v();

        // 25 is passed as the fallback value for this product variable.
        mQuizLimit = AssetHelper.loadProductVar(mContext, mContext.getString(R.string.custom_quiz_limit), 25);
    }

    @Override
    void setupFooterView(@NonNull ViewGroup footerView, @NonNull NavigationItemAsset carouselNavigationItem) {
        View newView;
        // The card list comes from the carousel item's extras; a missing list is treated as zero
        // quizzes.
        ArrayList<Parcelable> cards = carouselNavigationItem.getExtraBundle().getParcelableArrayList("extra_cards");

        final int numberOfQuizzes = (cards != null) ? cards.size() : 0;

        Debug.v("numberOfQuizzes: %d", numberOfQuizzes);

        // Cleared first so that calling this again replaces the footer instead of stacking views.
        footerView.removeAllViews();

        if (numberOfQuizzes == 0) {
            // Both footer layouts must contain btn_create_quiz, since the button is looked up
            // below whichever layout was inflated.
            newView = mLayoutInflater.inflate(R.layout.custom_quiz_footer, footerView, false);
            TextView titleText = newView.findViewById(R.id.title);
            String headerTextOverride = AssetHelper.loadProductVar(mContext, mContext.getString(R.string.custom_quiz_header_text), null);

            // A null override keeps the text defined in the layout.
            if (headerTextOverride != null) {
                titleText.setText(headerTextOverride);
            }

            TextView subtitleText = newView.findViewById(R.id.subtitle);
            String detailTextOverride = AssetHelper.loadProductVar(mContext, mContext.getString(R.string.custom_quiz_detail_text), null);

            if (detailTextOverride != null) {
                subtitleText.setText(detailTextOverride);
            }
        } else {
            newView = mLayoutInflater.inflate(R.layout.view_custom_quiz_button, footerView, false);
        }

        // Captured as a final local so the click lambda sees the state at setup time.
        final boolean carouselNavigationItemPurchased = carouselNavigationItem.isPurchased();

        Debug.v("purchased: %b", carouselNavigationItemPurchased);
        
        Button customQuizBtn = newView.findViewById(R.id.btn_create_quiz);

        // The lock icon goes in the end (right) drawable slot only when not purchased; 0 means no
        // drawable.
        customQuizBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, carouselNavigationItemPurchased ? 0 : R.drawable.icon_lock_card, 0);
        customQuizBtn.setContentDescription((mContext.getString(carouselNavigationItemPurchased ? R.string.view : R.string.lock)));
        customQuizBtn.setOnClickListener(v -> {
            Debug.v();
            if (carouselNavigationItemPurchased) {
                // Confirm that there is room for another custom quiz. If not, we should show a message.
                if (mQuizLimit <= numberOfQuizzes) {
                    // No more custom quiz room. Show dialog message.
                    new CustomDialogFragment.Builder(mContext)
                            .setTitle(R.string.custom_quiz_limit_reached_title)
                            .setSubTitle(Html.fromHtml(mContext.getString(R.string.custom_quiz_limit_reached_subtitle), Html.FROM_HTML_MODE_LEGACY))
                            .setPositiveButton(R.string.got_it, (dialog, which) -> {
                                Debug.v();
                                // The dialog's button sends the user to the carousel item's own
                                // destination.
                                FragmentFactory.setFragment((Activity) mContext, carouselNavigationItem);
                            })
                            .create()
                            .show();
                } else {
                    // This branch runs only when the card count is below the limit. For example,
                    // 24 cards with a limit of 25 open the builder, while 25 cards show the
                    // dialog. The builder receives the carousel's resource id.
                    NavigationItemAsset destinationNavigationItemAsset = new NavigationItemAsset();
                    destinationNavigationItemAsset.setNavigationDestination("internal_user_quiz_builder");
                    destinationNavigationItemAsset.setResourceId(carouselNavigationItem.getResourceId());

                    FragmentFactory.setFragment((Activity) mContext, destinationNavigationItemAsset);
                    Analytics.getInstance().trackEvent(R.string.event_create_custom_quiz_from_home_screen);
                }
            } else {
                // The upgrade screen gets a source string naming this button, and null for its
                // third argument.
                FragmentFactory.showUpgradeScreen(
                        mContext, mContext.getString(R.string.property_upgrade_screen_source_home_screen_quiz_builder_button), null);

                // Selected locked feature.
                HashMap<String, String> eventProperties = new HashMap<>();
                // The locked-feature event identifies the carousel navigation item by id.
                eventProperties.put(mContext.getString(R.string.property_navigation_item_id), String.valueOf(carouselNavigationItem.getId()));
                Analytics.getInstance().trackEvent(R.string.event_selected_locked_feature, eventProperties);
            }
        });

        footerView.addView(newView);
        // The footer is made visible only after its new content has been added.
        footerView.setVisibility(View.VISIBLE);
    }
}
