/*
 * Displays a single content source: a featured image, an optional preview image, a name and an
 * HTML description. onCreate sets the toolbar title from the navigation asset and forces a load of
 * the source by the asset's resource id. onCreateView only looks up the views; onLoadFinished
 * stores the result and calls updateView to fill them. Images load through Picasso, and each image
 * block is hidden when its URL is empty.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.Loader;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.loader.ContentSourceLoader;
import com.qualadex.android.model.ContentSourceAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.ui.ContentWebView;
import com.squareup.picasso.Picasso;

public class ContentSourceFragment extends BaseFragment {

    /**
     * Loader id matched in both onCreateLoader and onLoadFinished.
     */
    private static final int LOADER_CONTENT_SOURCE = 101;

    private ContentSourceAsset mContentSourceAsset;

    private ImageView mFeaturedAttachmentView;
    private ImageView mPreviewAttachmentView;
    private View mPreviewAttachmentHolderView;
    private TextView mNameView;
    private ContentWebView mDescriptionHtmlView;

    public static ContentSourceFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {

        Debug.v("navigationItemAsset: %s", navigationItemAsset);

        Bundle bundle = new Bundle();
        bundle.putParcelable("key_navigation_item_asset", navigationItemAsset);
        ContentSourceFragment fragment = new ContentSourceFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Debug.v();

        setToolbarTitle(mNavigationItemAsset.getName());

        // forceLoad starts a load even when initLoader returned an existing loader, so every
        // onCreate requests the data again.
        mLoaderManager.initLoader(LOADER_CONTENT_SOURCE, null, this).forceLoad();
    }

    @Override
    @NonNull
    public Loader onCreateLoader(int id, @Nullable Bundle args) {

        Debug.v();

        switch (id) {
            case LOADER_CONTENT_SOURCE:
                // The source is looked up by the navigation asset's resource id.
                return new ContentSourceLoader(mContext, mNavigationItemAsset.getResourceId());

            default:
                return super.onCreateLoader(id, args);
        }
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {

        Debug.v();

        // Removes every item from the options menu passed in, so this screen shows no menu
        // actions.
        menu.clear();
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        Debug.v();

        mView = inflater.inflate(R.layout.fragment_content_source, container, false);

        mFeaturedAttachmentView = mView.findViewById(R.id.featured_attachment);
        mPreviewAttachmentView = mView.findViewById(R.id.preview_attachment);
        mPreviewAttachmentHolderView = mView.findViewById(R.id.preview_attachment_holder);
        mNameView = mView.findViewById(R.id.name);
        mDescriptionHtmlView = mView.findViewById(R.id.description_html);

        return mView;
    }

    @Override
    public void onLoadFinished(@NonNull Loader loader, Object data) {

        Debug.v(loader);

        int id = loader.getId();
        switch (id) {
            case LOADER_CONTENT_SOURCE:
                // Results that are not a ContentSourceAsset, null included, are dropped, and
                // whatever was shown before stays on screen.
                if (data instanceof ContentSourceAsset) {
                    mContentSourceAsset = (ContentSourceAsset) data;
                    updateView(id);
                }
                break;
        }
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void updateView(int id) {

        Debug.v("contentSource: %s", mContentSourceAsset);

        // Until a source has loaded, this does nothing.
        if (mContentSourceAsset != null) {
            if (!TextUtils.isEmpty(mContentSourceAsset.getFeaturedAttachmentUrl())) {
                mFeaturedAttachmentView.setVisibility(View.VISIBLE);
                mFeaturedAttachmentView.setImageResource(0); // Make sure that image was fully updated
                // Picasso loads the image asynchronously and places it into the view once it is
                // ready.
                Picasso.get().load(mContentSourceAsset.getFeaturedAttachmentUrl()).into(mFeaturedAttachmentView);
            } else {
                mFeaturedAttachmentView.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(mContentSourceAsset.getPreviewAttachmentUrl())) {
                // The holder is toggled rather than the image alone, so everything inside the
                // holder shows or hides with the preview.
                mPreviewAttachmentHolderView.setVisibility(View.VISIBLE);
                mPreviewAttachmentView.setImageResource(0); // Make sure that image was fully updated
                Picasso.get().load(mContentSourceAsset.getPreviewAttachmentUrl()).into(mPreviewAttachmentView);
            } else {
                mPreviewAttachmentHolderView.setVisibility(View.GONE);
            }

            mNameView.setText(mContentSourceAsset.getName());
            // Only the description HTML is supplied; the first argument of setContent is passed as
            // null.
            mDescriptionHtmlView.setContent(null, mContentSourceAsset.getDescriptionHtml());
        }
    }
}
