package com.qualadex.android.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.qualadex.android.Debug;
import com.qualadex.android.R;

public class TipsDialog extends DialogFragment implements View.OnClickListener {
    
    private static final String ARGS_DRAWABLE_ID = "args_drawable_id";
    private static final String ARGS_STRING_ID = "args_string_id";

    private Context mContext;
    
    private int mDrawableResourceId;
    private int mStringResourceId;

    /**
     * Create a new instance showing the given tip graphic and text.
     * 
     * @return A new instance of fragment TipsDialog.
     */
    public static TipsDialog newInstance(final int drawableResourceId, final int stringResourceId) {
        Debug.v();
        TipsDialog dialog = new TipsDialog();
        Bundle args = new Bundle();
        args.putInt(ARGS_DRAWABLE_ID, drawableResourceId);
        args.putInt(ARGS_STRING_ID, stringResourceId);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Dismiss the dialog when the tip is clicked.
     *
     * @param view The view that was clicked.
     */
    @Override
    public void onClick(View view) {
        Debug.v();
        dismissAllowingStateLoss();
    }

    /**
     * Pull in arguments to figure out what needs to be rendered.
     *
     * @param savedInstanceState If the fragment is being re-created from a previous saved state, this is the state.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();
        
        // The activity context is used for inflation and drawables; it is null until this call.
        mContext = getActivity();
        
        Bundle args= getArguments();
        if (args != null) {
            // If the arguments are missing, both ids stay 0, which the resource lookups below
            // would not resolve.
            mDrawableResourceId = args.getInt(ARGS_DRAWABLE_ID);
            mStringResourceId = args.getInt(ARGS_STRING_ID);
        }
    }

    /**
     * Setup the fragment's layout.
     * 
     * @param inflater The standard inflater used to programmatically render contained views.
     * @param container The optional root view to attach any newly instantiated children to.
     * @param savedInstanceState If the fragment is being re-created from a previous saved state, this is the state.
     * 
     * @return The top level inflated view to be displayed within this fragment.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        Debug.v();
        
        LayoutInflater localInflater = LayoutInflater.from(mContext);
        // The view is inflated with no parent because DialogFragment places it in its own window,
        // so layout params on the root are ignored.
        View layout = localInflater.inflate(R.layout.tips, null);

        ImageView tipGraphic = (ImageView) layout.findViewById(R.id.tip_graphic);
        tipGraphic.setImageDrawable(ContextCompat.getDrawable(mContext, mDrawableResourceId));

        TextView tipText = (TextView) layout.findViewById(R.id.tip_text);
        tipText.setText(mStringResourceId);

        // Tapping anywhere on the tip closes it.
        layout.setOnClickListener(this);

        return layout;
    }
}
