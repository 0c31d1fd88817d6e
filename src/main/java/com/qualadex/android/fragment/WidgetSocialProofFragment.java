/*
 * Shows community activity counts over a background image, and a tap opens a details screen.
 * onCreateView inflates the layout hidden and calls the overridden setup. setup parses the widget
 * config, loads the background and sets the click listener only when the config parsed.
 * onLoadFinished fills the four counts from a SocialProofAsset and only then makes the view
 * visible. The tap passes the latest data and the config, including the resolved background URL,
 * to the details screen.
 */
package com.qualadex.android.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.Loader;

import com.qualadex.android.AssetFactory;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.loader.SocialProofLoader;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.SocialProofAsset;
import com.qualadex.android.model.WidgetSocialProofConfig;
import com.squareup.picasso.Picasso;

import java.text.NumberFormat;
import java.util.HashMap;

public class WidgetSocialProofFragment extends WidgetBaseFragment {

    private TextView mToday;
    private TextView mAnswers;
    private TextView mMembers;
    private TextView mMembersStudyingNow;
    private ImageView mBgImageView;
    /**
     * This stays null when parsing fails, and in that case no background or click listener is set.
     */
    private WidgetSocialProofConfig mWidgetSocialProofConfig;
    /**
     * The latest loader result is kept so the click listener can parcel it for the details screen.
     */
    private SocialProofAsset mSocialProofData;


    public static WidgetSocialProofFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset, @NonNull DashboardWidgetAsset dashboardWidgetAsset) {
        Debug.v("dashboardWidgetAsset: %s", dashboardWidgetAsset);
        WidgetSocialProofFragment fragment = new WidgetSocialProofFragment();
        WidgetBaseFragment.setArguments(fragment, navigationItemAsset, dashboardWidgetAsset);
        return fragment;
    }

    @NonNull
    @Override
    public Loader<?> onCreateLoader(int id, Bundle args) {
        // The id and args are ignored, so every loader this fragment creates is a
        // SocialProofLoader.
        return new SocialProofLoader(mContext);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_widget_social_proof, container, false);
        mBgImageView = (ImageView) mView.findViewById(R.id.bg_image);
        mMembersStudyingNow = (TextView) mView.findViewById(R.id.members_studying);
        mMembers = (TextView) mView.findViewById(R.id.members);
        mAnswers = (TextView) mView.findViewById(R.id.answers);
        mToday = (TextView) mView.findViewById(R.id.today);

        setup("social_proof");

        // The view is hidden after setup has run, so it appears only once onLoadFinished gets a
        // SocialProofAsset.
        mView.setVisibility(View.GONE);
        return mView;
    }

    @Override
    public void onLoadFinished(@NonNull Loader loader, Object data) {
        // The instanceof check also skips null and any other type, which leaves the view
        // unchanged.
        if (data instanceof SocialProofAsset) {
            mSocialProofData = (SocialProofAsset) data;
            // The one-hour count is printed in full with locale grouping, for example 12345 as
            // "12,345" in a US locale. The other three counts use the shorter suffix format.
            mMembersStudyingNow.setText(NumberFormat.getNumberInstance().format(mSocialProofData.total_active_users_1h));
            mMembers.setText(Utils.formatLongWithSuffix(mSocialProofData.total_active_users));
            mAnswers.setText(Utils.formatLongWithSuffix(mSocialProofData.total_questions_answered));
            mToday.setText(Utils.formatLongWithSuffix(mSocialProofData.total_questions_answered_24h));
            mView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    /*package*/ void setup(final String widgetType) {
        super.setup(widgetType);

        try {
            mWidgetSocialProofConfig = AssetFactory.createAssetFromResponse(WidgetSocialProofConfig.class, mDashboardWidgetAsset.getConfig());
        } catch (Exception e) {
            Debug.w("Error deserializing Social Proof widget config");
        }

        if(mWidgetSocialProofConfig!=null) {
            AttachmentAsset asset = AssetHelper.loadAttachment(mContext, mWidgetSocialProofConfig.social_proof_attachment_id);
            if (asset != null) {
                // The URL is stored on the config object, so it reaches the details screen when
                // the config is parcelled in the click listener.
                mWidgetSocialProofConfig.bgImageUrl = Utils.getImagePreviewUrl(mContext, asset, 1);
                Picasso.get()
                        .load(mWidgetSocialProofConfig.bgImageUrl)
                        .into(mBgImageView);

            }

            // The listener sits on the whole widget view. It opens internal_social_proof_details
            // with the data and config in the item's extra bundle, then records an event that
            // carries only the widget type.
            mView.setOnClickListener(v -> {
                NavigationItemAsset item = new NavigationItemAsset();
                item.setNavigationDestination("internal_social_proof_details");
                Bundle bundle = item.getExtraBundle();
                bundle.putParcelable("key_social_proof_data", mSocialProofData);
                bundle.putParcelable("key_social_proof_config", mWidgetSocialProofConfig);
                FragmentFactory.setFragment((Activity) mContext, item);

                HashMap<String, String> params = new HashMap<String, String>();
                params.put(mContext.getString(R.string.property_widget_type), widgetType);
                Analytics.getInstance().trackEvent(R.string.event_viewed_widget, params);
            });
        }
    }
}
