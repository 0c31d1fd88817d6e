/*
 * Shows an alert dialog where the user types a phone number, and enables the optional submit
 * button only while the text can be formatted as an E.164 number for the device's default country.
 * The text watcher set up in onCreate calls validate on every edit. Validate asks getPhone for the
 * formatted number, and the caller's click listener can call getPhone to read the result.
 */
package com.qualadex.android.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.Debug;
import com.qualadex.android.R;

import java.util.Locale;

public class PhoneNumberDialog extends AlertDialog {

    /**
     * Number put into the field in onCreate; it may be null.
     */
    private String mCurrentNumber;
    private EditText mEditText;

    public PhoneNumberDialog(@NonNull Context context,
                             @Nullable DialogInterface.OnClickListener clickListener,
                             @Nullable String currentNumber) {
        super(context);
        Debug.v();

        mCurrentNumber = currentNumber;

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View contentView = layoutInflater.inflate(R.layout.dialog_phone, null);
        setView(contentView);

        // With no listener, no positive button is added, so getButton later returns null and
        // enableSubmitButton does nothing.
        if (clickListener != null) {
            setButton(BUTTON_POSITIVE, getContext().getString(R.string.submit), clickListener);
        }
    }

    /**
     * Enable or disable the submit button.
     *
     * @param enable "true" to enable the button, or "false" to disable it.
     */
    private void enableSubmitButton(boolean enable) {
        Debug.v("enable: %b", enable);
        Button submitButton = getButton(BUTTON_POSITIVE);
        if (submitButton != null) {
            submitButton.setEnabled(enable);
        }
    }

    private void validate() {
        Debug.v();
        // Submit is enabled only when getPhone returns a formatted number. For example, with
        // default country US, "650 555 1234" formats to "+16505551234" and enables it, while text
        // that cannot be formatted gives null and disables it.
        enableSubmitButton(getPhone() != null);
    }

    public String getPhone() {
        Debug.v();
        String phone = null;
        // mEditText is assigned only in onCreate, so before the dialog is created this returns
        // null.
        if (mEditText != null) {
            phone = PhoneNumberUtils.formatNumberToE164(mEditText.getText().toString(),
                    Locale.getDefault().getCountry());
        }
        Debug.v("phone: %s", phone);
        return phone;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();

        mEditText = findViewById(R.id.phone);
        // The watcher is added before the starting text is set, so the setText call below runs
        // validate and the button state matches the prefilled number.
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                validate();
            }
        });
        mEditText.setText(mCurrentNumber);
        mEditText.requestFocus();

        Window window = getWindow();
        if (window != null) {
            // Asks for the soft keyboard to be shown with the dialog, since the field has just
            // taken focus.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
    }
}
