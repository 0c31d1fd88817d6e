/*
 * Builds a change-password screen that reuses the reset-password layout with one password field
 * and an action button. The button is enabled once the inherited password state is not empty; a
 * click sends the field text to the hosting UserAccountActivity only when that state is valid, and
 * otherwise sets an error on the field's holder.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.activity.UserAccountActivity;
import com.qualadex.android.model.NavigationItemAsset;

public class UpdatePasswordFragment extends BaseUserAccountFragment {

    public UpdatePasswordFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of this fragment.
     *
     * @return A new instance of fragment UpdatePasswordFragment.
     */
    public static UpdatePasswordFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();
        UpdatePasswordFragment fragment = new UpdatePasswordFragment();
        Bundle args = new Bundle();
        // The navigation item goes into the arguments under the same key the other fragments use,
        // so it survives recreation through the empty constructor.
        args.putParcelable("key_navigation_item_asset", navigationItemAsset);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    void onActionButtonClick() {
        // Check for valid password.
        if (mPasswordState == InputFieldState.VALID) {
            // The base handling runs first; the cast below throws ClassCastException unless the
            // host is a UserAccountActivity.
            super.onActionButtonClick();

            // Update the password.
            ((UserAccountActivity) mContext).updatePassword(getFieldText(mPasswordInput));
        } else {
            // Password input is invalid.
            setFieldError(mPasswordInputHolder, mErrorPasswordInvalid);
        }
    }

    @Override
    public void onClick(View view) {
        Debug.v();
        switch (view.getId()) {
            case R.id.action_button:
                onActionButtonClick();
                break;
            default:
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The reset-password layout is reused, so its title and button text are overwritten for
        // this screen.
        mView = inflater.inflate(R.layout.fragment_reset_password, container, false);

        TextView titleLabel = mView.findViewById(R.id.title);
        titleLabel.setText(R.string.enter_new_password);

        setupPasswordInput();

        setupActionButton(R.id.action_button);
        mActionButton.setText(R.string.change_password);

        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();

        setToolbarTitle(getString(R.string.change_password));
    }

    @Override
    void updateActionButtonState() {
        // Any non-empty state enables the button, so an invalid password can still be clicked and
        // reaches the error branch in onActionButtonClick.
        setActionButtonEnabled(mPasswordState != InputFieldState.EMPTY);
    }
}
