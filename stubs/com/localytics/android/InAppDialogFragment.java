// Stand-in for the Localytics SDK (com.localytics.android:library): the dialog that shows an in-app message.
package com.localytics.android;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Shows the campaign's HTML in a web view at the creative's display size, with the dismiss button
 * in its corner unless hidden. Kept across configuration changes, as the campaign is not saved.
 */
public class InAppDialogFragment extends DialogFragment {
    private InAppCampaign mCampaign;
    private InAppConfiguration mConfiguration;
    private InAppDialogCallback mDialogCallback;

    @NonNull
    static InAppDialogFragment newInstance(@NonNull InAppCampaign campaign, @NonNull InAppConfiguration configuration) {
        InAppDialogFragment fragment = new InAppDialogFragment();
        fragment.mCampaign = campaign;
        fragment.mConfiguration = configuration;
        fragment.setRetainInstance(true);
        return fragment;
    }

    void setDialogCallback(@Nullable InAppDialogCallback dialogCallback) {
        mDialogCallback = dialogCallback;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        FrameLayout frame = new FrameLayout(getActivity());
        WebView webView = new WebView(getActivity());
        webView.loadUrl(mCampaign.getHtmlUrl());
        frame.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        if (!mCampaign.isDismissButtonHidden()) {
            ImageButton dismissButton = new ImageButton(getActivity());
            Bitmap image = mConfiguration.getDismissButtonImage();
            if (image != null) {
                dismissButton.setImageBitmap(image);
            } else {
                dismissButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
            }
            dismissButton.setOnClickListener(v -> dismiss());
            int side = mCampaign.getDismissButtonLocation() == Localytics.InAppMessageDismissButtonLocation.LEFT
                    ? Gravity.LEFT : Gravity.RIGHT;
            frame.addView(dismissButton, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | side));
        }
        dialog.setContentView(frame, new ViewGroup.LayoutParams(getSize("display_width"), getSize("display_height")));
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (mDialogCallback != null) {
            mDialogCallback.onDismissed();
        }
    }

    /** A template size in dp as pixels; without one, the full screen. */
    private int getSize(@NonNull String key) {
        String value = mCampaign.getTemplateParams().get(key);
        int dp = value == null ? 0 : Integer.parseInt(value);
        return dp <= 0 ? ViewGroup.LayoutParams.MATCH_PARENT : (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
}
