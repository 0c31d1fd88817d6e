/*
 * Password reset form with one email field and a send button, which stays enabled only while the
 * email state is VALID. Pressing the button runs the base class's action handling and then asks
 * the hosting activity to send reset instructions to the entered address. A product setting can
 * remove the decorative graphic.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.activity.UserAccountActivity;
import com.qualadex.android.model.NavigationItemAsset;

public class ResetPasswordFragment extends BaseUserAccountFragment {

    public static ResetPasswordFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();

        ResetPasswordFragment fragment = new ResetPasswordFragment();

        Bundle args = new Bundle();
        args.putParcelable("key_navigation_item_asset", navigationItemAsset);
        fragment.setArguments(args);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_reset_password, container, false);

        // Set up views
        TextView titleTextView = mView.findViewById(R.id.title);
        titleTextView.setText(R.string.well_email_instructions);

        // The base class wires up the email field and the action button; the send label is set
        // afterwards and replaces the button's text.
        setupEmailInput(2);
        setupActionButton(R.id.action_button);
        mActionButton.setText(R.string.send);

        // When this product variable is true, the graphic is taken out of the layout entirely with
        // GONE, not just made invisible.
        if (AssetHelper.loadProductVar(mContext, getString(R.string.hide_tangram_graphic), false)) {
            mView.findViewById(R.id.graphic_tangram).setVisibility(View.GONE);
        }

        return mView;
    }

    /* OnClickListener */

    @CallSuper
    @Override
    public void onClick(View view) {
        Debug.v();
        // Only the action button is handled here; clicks on other views do nothing.
        switch(view.getId()) {
            case R.id.action_button:
                onActionButtonClick();
                break;
        }
    }

    @Override
    void onActionButtonClick() {
        // The host must be a UserAccountActivity, because mContext is cast to it to pass on the
        // email field's text.
        super.onActionButtonClick();

        ((UserAccountActivity) mContext).resetPassword(getFieldText(mEmailInput));
    }

    @Override
    void updateActionButtonState() {
        // Any email state other than VALID keeps the send button disabled.
        setActionButtonEnabled(mEmailState == InputFieldState.VALID);
    }
}
