/*
 * Email-and-password sign-in screen built on the shared user-account fragment base. onCreateView
 * wires the inputs and log-in button, then either shows a product-configured title (sign-up
 * disabled) or a welcome-back greeting with a prefilled email, a Facebook button and a sign-up
 * button. Field states drive updateActionButtonState and the password error display, and the
 * log-in path ends in the host activity's signIn. The forgot-password and sign-up clicks navigate
 * by handing setFragment a new asset built from the current one with a different extra int. The
 * host must be a UserAccountActivity, since several paths cast mContext to it.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.UserHelper;
import com.qualadex.android.activity.UserAccountActivity;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.UserAsset;

/**
 * Fragment used to sign in with email and password.
 */
public class SignInFragment extends BaseUserAccountFragment {

    /**
     * Assigned only when sign-up is not disabled, so it can stay null; mForgotPassword is always
     * assigned in onCreateView.
     */
    private Button mSignUpButton;
    private TextView mForgotPassword;

    /**
     * Creates a new instance of this view.
     *
     * @param navigationItemAsset where the values for the new fragment are from.
     * @return new {@link SignInFragment} instance.
     */
    public static SignInFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();
        SignInFragment fragment = new SignInFragment();
        Bundle args = new Bundle();
        args.putParcelable("key_navigation_item_asset", navigationItemAsset);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void enableAllButtons(boolean enabled) {
        super.enableAllButtons(enabled);

        // Null check is needed because the sign-up button exists only on the sign-up-enabled
        // branch; mForgotPassword below relies on onCreateView having run.
        if (mSignUpButton != null) {
            mSignUpButton.setEnabled(enabled);
        }
        mForgotPassword.setEnabled(enabled);
    }

    @Override
    void onActionButtonClick() {
        super.onActionButtonClick();

        // Field text is read after the base handling and passed to the host activity's signIn with
        // two null trailing arguments.
        String email = getFieldText(mEmailInput);
        String password = getFieldText(mPasswordInput);

        ((UserAccountActivity) mContext).signIn(email, password, null, null);
    }

    @Override
    public void onClick(View view) {
        Debug.v();

        switch (view.getId()) {
            case R.id.forgot_password:
                // A new asset built from the current one gets extra int 103 and is passed to
                // setFragment; the current asset itself is not modified.
                NavigationItemAsset forgotPasswordNavigationItemAsset = new NavigationItemAsset(mNavigationItemAsset);
                forgotPasswordNavigationItemAsset.setExtraInt(103);
                setFragment(forgotPasswordNavigationItemAsset);
                Analytics.getInstance().trackEvent(R.string.event_clicked_on_forgot_password);
                break;
            case R.id.sign_up:
                NavigationItemAsset signUpNavigationItemAsset = new NavigationItemAsset(mNavigationItemAsset);
                signUpNavigationItemAsset.setExtraInt(101);
                setFragment(signUpNavigationItemAsset);
                break;
            case R.id.log_in:
                // The log-in button goes through the same path as the keyboard or action-button
                // submit.
                onActionButtonClick();
                break;
            case R.id.facebook_button:
                ((UserAccountActivity) mContext).startFacebookLogin();
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        mView = inflater.inflate(R.layout.fragment_sign_in, container, false);

        // IME_ACTION_NEXT makes the keyboard's action key on the email field move on rather than
        // submit.
        setupEmailInput(EditorInfo.IME_ACTION_NEXT);
        setupPasswordInput();
        setupActionButton(R.id.log_in);

        TextView title = mView.findViewById(R.id.title);
        // When the signup_disabled product var is true, the title comes from sign_in_screen_detail
        // (empty by default), and neither the Facebook nor the sign-up button is set up.
        if (AssetHelper.loadProductVar(mContext, getString(R.string.signup_disabled), false)) {
            title.setText(AssetHelper.loadProductVar(mContext, getString(R.string.sign_in_screen_detail), ""));
        } else {
            String welcomeBack = getString(R.string.welcome_back);
            // Greeting uses the stored first name when non-empty, else plain welcome_back. The
            // email is prefilled only when the user has an email and no Facebook token, so a
            // Facebook-linked user sees an empty email field.
            UserAsset userAsset = AssetHelper.loadUser(mContext, UserHelper.getActiveUser(mContext));
            if (userAsset != null) {
                if (!TextUtils.isEmpty(userAsset.getFirstName())) {
                    welcomeBack = getString(R.string.welcome_back_x, userAsset.getFirstName());
                }
                if (!TextUtils.isEmpty(userAsset.getEmail()) && TextUtils.isEmpty(userAsset.getFacebookAuthenticationToken())) {
                    setEmailInputValue(userAsset.getEmail());
                }
            }
            title.setText(welcomeBack);

            setupFacebookButton(R.string.log_in_with_facebook);

            mSignUpButton = mView.findViewById(R.id.sign_up);
            mSignUpButton.setOnClickListener(this);
            mSignUpButton.setVisibility(View.VISIBLE);
        }

        mForgotPassword = mView.findViewById(R.id.forgot_password);
        mForgotPassword.setOnClickListener(this);

        // The hide_tangram_graphic product var, false by default, removes the graphic from the
        // layout.
        if (AssetHelper.loadProductVar(mContext, getString(R.string.hide_tangram_graphic), false)) {
            mView.findViewById(R.id.graphic_tangram).setVisibility(View.GONE);
        }

        return mView;
    }

    @Override
    void updateActionButtonState() {
        // Enabled only when the email is VALID and the password is not EMPTY; the password is
        // checked just for emptiness, so a valid email with a one-character password enables the
        // button.
        boolean enabled = true;

        if (mEmailState != InputFieldState.VALID
                || mPasswordState == InputFieldState.EMPTY) {
            enabled = false;
        }
        setActionButtonEnabled(enabled);
    }

    @Override
    void onPasswordInputFocusChanged(boolean hasFocus) {
        // Leaving an empty password field shows the required-field error; gaining focus, or
        // leaving with any text, only updates the focused styling.
        if (!hasFocus && mPasswordState == InputFieldState.EMPTY) {
            setFieldError(mPasswordInputHolder, mErrorFieldRequired);
        } else {
            setFieldFocused(mPasswordInputHolder, mPasswordInput, hasFocus);
        }
    }
}
