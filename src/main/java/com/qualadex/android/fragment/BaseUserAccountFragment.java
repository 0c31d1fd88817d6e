/*
 * Abstract base for account forms with an email field and a password field, whose holders are
 * inflated from ViewStubs in mView. Text watchers classify each field as EMPTY, INVALID or VALID,
 * and focus loss turns that state into an error message. Each change calls
 * updateActionButtonState, which is empty here and is where subclasses decide the action button's
 * state. Error strings load in onCreate, so the setup methods must run after it. Action and
 * Facebook button clicks go to the fragment's onClick.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.ViewStub;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.activity.UserAccountActivity;

/**
 * Subclasses pick which inputs and buttons to set up. Fields that are never set up stay null.
 */
public abstract class BaseUserAccountFragment extends BaseFragment {
    /**
     * EMPTY and INVALID map to different error messages in the focus handlers.
     */
    enum InputFieldState {
        EMPTY,
        INVALID,
        VALID
    }

    Button mActionButton;
    TextInputEditText mEmailInput;
    TextInputLayout mEmailInputHolder;
    TextInputEditText mPasswordInput;
    TextInputLayout mPasswordInputHolder;
    /**
     * Stays null when Facebook login is disabled or the layout has no stub, hence the null checks.
     */
    Button mFacebookButton;

    // Error messages
    String mErrorFieldRequired;
    String mErrorFirstNameInvalid;
    String mErrorEmailInvalid;
    String mErrorPasswordInvalid;
    /**
     * Both fields start EMPTY, so leaving an untouched field shows the required error.
     */
    InputFieldState mEmailState = InputFieldState.EMPTY;
    InputFieldState mPasswordState = InputFieldState.EMPTY;

    /**
     * Enables/disables all the buttons in this view for interaction.
     *
     * @param isEnabled whether views should be enabled.
     */
    public void enableAllButtons(boolean isEnabled) {
        // Enabling asks updateActionButtonState, so the action button follows the current field
        // states instead of being forced on.
        if (isEnabled) {
            updateActionButtonState();
        } else {
            setActionButtonEnabled(false);
        }
        if (mFacebookButton != null) {
            mFacebookButton.setEnabled(isEnabled);
        }
    }

    String getFieldText(@NonNull final TextInputEditText inputText) {
        Editable editable = inputText.getText();
        String text = editable != null ? editable.toString() : "";
        if (inputText.equals(mEmailInput)) {
            // Make all email values lower case.
            text = text.toLowerCase().trim();
        }
        return text;
    }

    /**
     * Disables every button at submit time. Subclasses that extend this must enable them again.
     */
    void onActionButtonClick() {
        Utils.hideKeyboard(mContext, mActionButton);
        enableAllButtons(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mErrorFieldRequired = getString(R.string.ua_required);
        mErrorFirstNameInvalid = getString(R.string.ua_invalid_characters_found);
        mErrorEmailInvalid = getString(R.string.ua_sorry_email_invalid);
        mErrorPasswordInvalid = getString(R.string.ua_must_be_at_least_8_characters);
    }

    void onEmailInputFocusChanged(boolean hasFocus) {
        // Errors show only when focus leaves an empty or invalid field. Gaining focus, or leaving
        // a valid field, clears the error.
        if (!hasFocus && mEmailState == InputFieldState.EMPTY) {
            setFieldError(mEmailInputHolder, mErrorFieldRequired);
        } else if (!hasFocus && mEmailState == InputFieldState.INVALID) {
            setFieldError(mEmailInputHolder, mErrorEmailInvalid);
        } else {
            setFieldFocused(mEmailInputHolder, mEmailInput, hasFocus);
        }
    }

    void onPasswordInputFocusChanged(boolean hasFocus) {
        if (!hasFocus && mPasswordState == InputFieldState.EMPTY) {
            setFieldError(mPasswordInputHolder, mErrorFieldRequired);
        } else if (!hasFocus && mPasswordState == InputFieldState.INVALID) {
            setFieldError(mPasswordInputHolder, mErrorPasswordInvalid);
        } else {
            setFieldFocused(mPasswordInputHolder, mPasswordInput, hasFocus);
        }
    }

    void setActionButtonEnabled(boolean isEnabled) {
        if (mActionButton != null) {
            mActionButton.setEnabled(isEnabled);
        }
    }

    void setEmailInputValue(@NonNull String value) {
        // post delays setText to a later pass through the view's message queue. The resulting text
        // change runs the watcher, which updates mEmailState.
        mEmailInput.post(() -> mEmailInput.setText(value));
    }

    void setFieldError(@NonNull TextInputLayout textInputLayout, @NonNull String errorText) {
        textInputLayout.setError(errorText);
    }

    void setFieldFocused(@NonNull TextInputLayout holder, @NonNull TextInputEditText input, boolean hasFocus) {
        // Clears any earlier error. The keyboard opens only when the field gains focus.
        holder.setError(null);
        if (hasFocus) {
            Utils.showKeyboard(mContext, input);
        }
    }

    void setupActionButton(@IdRes int viewId) {
        mActionButton = mView.findViewById(viewId);
        // Selected state lets a marquee-ellipsized label scroll.
        mActionButton.setSelected(true); // ellipsize selected
        mActionButton.setOnClickListener(this);
    }

    void setupEmailInput(int keyboardAction) {
        // A ViewStub can be inflated only once, so this setup must run once per view.
        mEmailInputHolder = (TextInputLayout) ((ViewStub) mView.findViewById(R.id.email_holder)).inflate();
        mEmailInput = mEmailInputHolder.findViewById(R.id.email);
        mEmailInput.setImeOptions(keyboardAction);
        mEmailInput.setOnFocusChangeListener((view, hasFocus) -> onEmailInputFocusChanged(hasFocus));
        mEmailInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // unused
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mEmailState = TextUtils.isEmpty(s) ? InputFieldState.EMPTY : Patterns.EMAIL_ADDRESS.matcher(s).matches() ? InputFieldState.VALID : InputFieldState.INVALID;
                updateActionButtonState();
            }

            @Override
            public void afterTextChanged(Editable s) {
                // unused
            }
        });
        // Update email if it was passed here from launching fragment.
        if (!TextUtils.isEmpty(mNavigationItemAsset.getExtraString())) {
            setEmailInputValue(mNavigationItemAsset.getExtraString());
        }
    }

    /**
     * Sets up and enables Facebook button.
     *
     * @param textResId Resource id for text on button.
     */
    void setupFacebookButton(@StringRes int textResId) {
        // Returns before inflating, which leaves mFacebookButton null.
        if (!((UserAccountActivity) mContext).isFacebookLoginEnabled()) {
            return;
        }
        ViewStub stub = mView.findViewById(R.id.facebook_holder);
        if (stub != null) {
            stub.inflate();
            mFacebookButton = mView.findViewById(R.id.facebook_button);
            mFacebookButton.setText(textResId);
            mFacebookButton.setOnClickListener(this);
        }
    }

    void setupPasswordInput() {
        mPasswordInputHolder = (TextInputLayout) ((ViewStub) mView.findViewById(R.id.password_holder)).inflate();
        mPasswordInput = mPasswordInputHolder.findViewById(R.id.password);
        // Sets the keyboard's GO key, which the editor listener below handles.
        mPasswordInput.setImeOptions(EditorInfo.IME_ACTION_GO);
        mPasswordInput.setOnFocusChangeListener((view, hasFocus) -> onPasswordInputFocusChanged(hasFocus));
        mPasswordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // unused
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                final InputFieldState currentState = mPasswordState;
                // Fewer than 8 characters is INVALID, so "abc1234" is INVALID and "abc12345" is
                // VALID.
                mPasswordState = TextUtils.isEmpty(s) ? InputFieldState.EMPTY : s.length() < 8 ? InputFieldState.INVALID : InputFieldState.VALID;
                // Only the change into VALID clears an error shown earlier on focus loss. The
                // keyboard is requested again only if the field still has focus.
                if (mPasswordState == InputFieldState.VALID && currentState != mPasswordState) {
                    setFieldFocused(mPasswordInputHolder, mPasswordInput, mPasswordInput.hasFocus());
                }
                updateActionButtonState();
            }

            @Override
            public void afterTextChanged(Editable s) {
                // unused
            }
        });
        mPasswordInput.setOnEditorActionListener((textView, actionId, event) -> {
            // GO submits as a tap on the action button would. Returning true consumes the key.
            if (actionId == EditorInfo.IME_ACTION_GO) {
                onActionButtonClick();
                return true;
            }
            return false;
        });
    }

    /**
     * Updates state (enabled / disabled) of action button
     */
    void updateActionButtonState() {
    }

    /**
     * Empty, so view-flag updates have no effect on this fragment.
     */
    @Override
    public void updateView(int viewFlags) {
    }
}
