/*
 * Shows one topic asset's content in a web view inside a fragment. newInstance packs the
 * navigation item and the asset into the fragment's arguments, onCreate reads the asset back, and
 * onCreateView hands that asset and its content to a ContentWebView. Clicks and loader updates are
 * ignored.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.TopicAsset;
import com.qualadex.android.ui.ContentWebView;

public class ExhibitFragment extends BaseFragment {

    /**
     * Argument key that newInstance writes the asset under and onCreate reads it back from.
     */
    private static final String KEY_ASSET = "key_asset";

    private TopicAsset mTopicAsset;

    /**
     * Create a new instance of the fragment.
     *
     * @param navigationItemAsset A navigation item asset.
     * @param asset               The asset to show.
     *
     * @return A new instance of the fragment.
     */
    public static ExhibitFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset, @NonNull BaseAsset asset) {
        Debug.v();
        ExhibitFragment exhibitFragment = new ExhibitFragment();

        // Create arguments
        Bundle args = new Bundle();
        args.putParcelable("key_navigation_item_asset", navigationItemAsset);
        args.putParcelable(KEY_ASSET, asset);
        exhibitFragment.setArguments(args);

        return exhibitFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();

        // Get arguments
        Bundle bundle = getArguments();
        if (bundle != null) {
            // The stored value is assigned to a TopicAsset field, so the asset passed to
            // newInstance is expected to be a TopicAsset.
            mTopicAsset = bundle.getParcelable(KEY_ASSET);
        }

        Debug.v("asset: %s", mTopicAsset);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        Debug.v();

        // Inflate view
        mView = inflater.inflate(R.layout.fragment_exhibit, container, false);

        // Get content web view
        ContentWebView contentWebView = mView.findViewById(R.id.content_web_view);
        // Relies on onCreate having set mTopicAsset; with no arguments the field stays null.
        contentWebView.setContent(mTopicAsset, mTopicAsset.getContent());
        // Gives each exhibit view its own label from the asset id, for example id 42 yields
        // "exhibit_42".
        contentWebView.setContentDescription("exhibit_" + mTopicAsset.getId());

        return mView;
    }

    @Override
    public void onClick(View view) {
        // Do nothing
    }

    @Override
    public void updateView(int loaderId) {
        // Do nothing
    }

}
