package com.qualadex.android.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.loader.app.LoaderManager;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.model.NavigationItemAsset;

/**
 * This class should be extended by all fragments which wish to be rendered in a dialog.
 */
public abstract class SuperDialogFragment extends DialogFragment {

    protected Context mContext;
    
    protected View mDialogLayout;
    protected LoaderManager mLoaderManager;
    protected NavigationItemAsset mNavigationItemAsset;

    private String mDismissResult;

    protected static final String KEY_NAVIGATION_ITEM = "key_navigation_item";
    
    private OnDismissListener mOnDismissListener;

    /**
     * Dismiss the dialog and send a callback with the result to the listener.
     */
    public void dismissWithResult(@NonNull String result) {
        // The result is stored before dismissing because onDismiss reads it; a plain dismiss
        // leaves it null.
        mDismissResult = result;
        dismissAllowingStateLoss();
    }

    /**
     * Set up the context, the loader manager and the dialog style.
     *
     * @param savedInstanceState If the fragment is being re-created from a previous saved state, this is the state.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();
        // The activity context is captured here and is null until onCreate runs, so subclasses
        // should use mContext only after this point.
        mContext = getActivity();
        mLoaderManager = LoaderManager.getInstance(this);
        int themeResId = R.style.HLT_NoActionBar;
        // No frame is drawn, and the full-screen no-action-bar theme applies to every subclass.
        setStyle(STYLE_NO_FRAME, themeResId);
    }

    /**
     * Fire the dismiss listener and return the result of the dialog.
     *
     * @param dialog The dialog that was dismissed.
     */
    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (mOnDismissListener != null) {
            // This fires for every dismissal, so a result of null means the dialog closed without
            // dismissWithResult.
            mOnDismissListener.onDismiss(mDismissResult);
        }
    }

    /**
     * Callback method that is fired after the dialog is dismissed for any reason
     * and an optional state is returned so the consuming class can do something
     * (like refresh).
     *
     * @param onDismissListener The callback method to fire.
     */
    public void setOnDismissListener(@Nullable OnDismissListener onDismissListener) {
        mOnDismissListener = onDismissListener;
    }

    public interface OnDismissListener {
        void onDismiss(String result);
    }
}
