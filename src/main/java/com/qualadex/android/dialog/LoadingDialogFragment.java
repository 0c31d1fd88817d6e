/*
 * Shows a progress dialog with a single line of text that the user cannot dismiss. newInstance
 * stores the text, onCreate reads it, and onCreateDialog builds a non-cancelable AlertDialog
 * around it. show(Context) adds the fragment through a state-loss-tolerant transaction. The dialog
 * closes only through cancel(), which also tolerates state loss.
 */
package com.qualadex.android.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.qualadex.android.Debug;
import com.qualadex.android.R;

/**
 * Displays a progress dialog.
 */
public class LoadingDialogFragment extends DialogFragment {

    private static final String ARGS_TEXT = "args_text";

    private String mText;

    /**
     * @param text The text to show below dialog.
     */
    public static LoadingDialogFragment newInstance(@NonNull String text) {
        Debug.v();
        LoadingDialogFragment fragment = new LoadingDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARGS_TEXT, text);
        fragment.setArguments(args);
        return fragment;
    }

    public void cancel() {
        Debug.v();
        dismissAllowingStateLoss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();
        Bundle args = getArguments();
        if (null != args) {
            mText = args.getString(ARGS_TEXT);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Debug.v();
        FragmentActivity activity = getActivity();
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        // Inflated with a null root because the AlertDialog supplies the parent through setView.
        @SuppressLint("InflateParams")
        ViewGroup dialogLayout = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.dialog_loading_view, null);

        TextView textView = dialogLayout.findViewById(R.id.text);
        textView.setText(mText);

        dialogBuilder.setView(dialogLayout);
        AlertDialog dialog = dialogBuilder.create();
        // Set properties.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        setCancelable(false);
        return dialog;
    }

    /**
     * Shows dialog with appropriate fragment transitions. Called in place of {@link #show(FragmentManager, String)}.
     * @param context the context used to access the fragment manager.
     */
    public void show(@NonNull Context context) {
        Debug.v();
        // The context must be a FragmentActivity, or the cast throws ClassCastException.
        FragmentTransaction transaction = ((FragmentActivity) context).getSupportFragmentManager().beginTransaction();
        transaction.add(this, LoadingDialogFragment.class.getSimpleName());
        // commitAllowingStateLoss lets the dialog be shown even after the activity has saved its
        // state. The transaction runs asynchronously, so the dialog is not visible yet when this
        // returns.
        transaction.commitAllowingStateLoss();
    }
}
