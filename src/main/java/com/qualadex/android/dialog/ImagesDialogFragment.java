/*
 * Shows an overlay of attachment images. newInstance stores the attachment list under
 * "key_assets". onCreateView inflates the overlay, makes this fragment the close button's click
 * listener, and fills the inherited mMainImage and mAttachmentAssets before calling the base
 * class's displayContent.
 */
package com.qualadex.android.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.model.AttachmentAsset;

import java.util.ArrayList;

/**
 * Displays dialog for main images with multiple images.
 */
public class ImagesDialogFragment extends BaseDialogFragment {

    public static ImagesDialogFragment newInstance(ArrayList<AttachmentAsset> assets) {
        Debug.v("attachmentAssets: %s", assets);
        ImagesDialogFragment fragment = new ImagesDialogFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("key_assets", assets);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Debug.v("ImagesDialogFragment setup");
        mDialogLayout = inflater.inflate(R.layout.fragment_image_overlay, container, false);
        View fabBack = mDialogLayout.findViewById(R.id.btn_close);
        // Passing this compiles only because the base class is a View.OnClickListener, so clicks
        // go to its onClick.
        fabBack.setOnClickListener(this);
        mMainImage = mDialogLayout.findViewById(R.id.main_image);
        Bundle args = getArguments();
        if (null != args) {
            mAttachmentAssets = args.getParcelableArrayList("key_assets");
        }
        // Called after both inherited fields are assigned. If there are no arguments,
        // mAttachmentAssets keeps whatever value it already had.
        displayContent();
        return mDialogLayout;
    }
}
