/*
 * Builds the sign-up screen and submits its values to the hosting activity. onCreateView inflates
 * the layout, adds a first-name field that is checked on every keystroke, and sets up the email,
 * password, action and Facebook controls. It also adds a terms sentence whose phrases open dialogs
 * with text loaded per product. mFirstNameState and the inherited email and password states feed
 * updateActionButtonState, which enables the create button. A tap then signs up through
 * UserAccountActivity only when the password is VALID. Both the sign-up and Facebook paths cast
 * mContext to UserAccountActivity, so the fragment must be hosted by that activity.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.activity.UserAccountActivity;
import com.qualadex.android.dialog.CustomDialogFragment;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;

public class SignUpFragment extends BaseUserAccountFragment {

	private TextInputEditText mFirstNameInput;
	/**
	 * Starts as EMPTY so the create button stays disabled until a name is typed. It is rewritten
	 * on each text change and read by the focus listener and updateActionButtonState.
	 */
	private InputFieldState mFirstNameState = InputFieldState.EMPTY;

	/**
	 * Puts the navigation item into the arguments bundle under "key_navigation_item_asset".
	 * Android restores that bundle when it recreates the fragment.
	 */
	public static SignUpFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
		Debug.v();
		SignUpFragment fragment = new SignUpFragment();
		Bundle args = new Bundle();
		args.putParcelable("key_navigation_item_asset", navigationItemAsset);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Collects one phrase for each legal text that is configured, joins them into one sentence,
	 * and makes each phrase a link that shows the matching text in a dialog. A phrase is added
	 * only when its product var is non-null, so the sentence lists only texts that can be opened.
	 */
	private void setupTermsOfUse() {
		Debug.v();

		final String[] agreementTexts = new String[]{
				getString(R.string.agree_to_conditions),
				getString(R.string.agree_to_terms_of_use),
				getString(R.string.privacy_policy_link)};

		ArrayList<String> agreements = new ArrayList<>();

		// Passing null as the default means an absent var comes back null, which leaves its phrase
		// out.
		final String conditionsOfUseProductVar = AssetHelper.loadProductVar(mContext, getString(R.string.conditions_of_use), null);
		if (conditionsOfUseProductVar != null) {
			agreements.add(agreementTexts[0]);
		}

		final String termsAndConditionsVar = AssetHelper.loadProductVar(mContext, getString(R.string.terms_and_conditions), null);
		if (termsAndConditionsVar != null) {
			agreements.add(agreementTexts[1]);
		}

		final String privacyPolicyVar = AssetHelper.loadProductVar(mContext, getString(R.string.privacy_policy), null);
		if (privacyPolicyVar != null) {
			agreements.add(agreementTexts[2]);
		}

		final int numTerms = agreements.size();
		// The terms view keeps whatever visibility the layout gives it, since the code that shows
		// it is skipped.
		if (numTerms == 0) { // Nothing to do
			return;
		}

		StringBuilder textToShow = new StringBuilder(getString(R.string.by_continuing_you_agree_to_the));
		// "and" goes only before the last item when there are at least two. With three terms A, B,
		// C the result is "<lead> A B and C", with two it is "<lead> A and B", and with one it is
		// "<lead> A".
		for (int i = 0; i < numTerms; i++) {
			if (i != 0 && i == numTerms - 1) {
				textToShow.append(" ");
				textToShow.append(getString(R.string.and));
			}
			textToShow.append(" ");
			textToShow.append(agreements.get(i));
		}

		String text = textToShow.toString();
		final SpannableString spannableText = new SpannableString(text);
		if (conditionsOfUseProductVar != null) {
			// Make the matching text open its dialog when tapped
			ClickableSpan conditions = new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					new CustomDialogFragment.Builder(mContext)
							.setTitle(R.string.conditions_of_use_popup)
							.setSubTitle(conditionsOfUseProductVar)
							.create()
							.show();
				}
			};

			// indexOf finds the first place the phrase occurs in the whole sentence, lead-in
			// included, and the span covers that many characters from there.
			int start = text.indexOf(agreementTexts[0]);
			int end = start + agreementTexts[0].length();
			spannableText.setSpan(conditions, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		if (termsAndConditionsVar != null) {
			ClickableSpan termsUse = new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					new CustomDialogFragment.Builder(mContext)
							.setTitle(R.string.terms_conditions)
							.setSubTitle(termsAndConditionsVar)
							.create()
							.show();
				}
			};

			int start = text.indexOf(agreementTexts[1]);
			int end = start + agreementTexts[1].length();
			spannableText.setSpan(termsUse, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		if (privacyPolicyVar != null) {
			ClickableSpan privacyPolicy = new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					new CustomDialogFragment.Builder(mContext)
							.setTitle(R.string.privacy_policy_title)
							.setSubTitle(privacyPolicyVar)
							.create()
							.show();
				}
			};

			int start = text.indexOf(agreementTexts[2]);
			int end = start + agreementTexts[2].length();
			spannableText.setSpan(privacyPolicy, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		TextView termsOfUse = (TextView) mView.findViewById(R.id.terms_of_use);
		// ClickableSpan only gets taps when the TextView uses LinkMovementMethod.
		termsOfUse.setMovementMethod(LinkMovementMethod.getInstance());
		termsOfUse.setText(spannableText);
		termsOfUse.setVisibility(View.VISIBLE);
	}

	@Override
	void onActionButtonClick() {
		// The button is enabled for any non-empty password, INVALID included, so this check is the
		// one that stops a sign-up with a bad password.
		if (mPasswordState == InputFieldState.VALID) {
			super.onActionButtonClick();
			((UserAccountActivity) mContext).signUp(
					getFieldText(mFirstNameInput),
					getFieldText(mEmailInput),
					getFieldText(mPasswordInput));
		} else {
			// Prompt user to create valid password
			setFieldError(mPasswordInputHolder, mErrorPasswordInvalid);
		}
	}

	@Override
	public void onClick(View view) {
		Debug.v();
		switch (view.getId()) {
			// Ids not listed here are ignored.
			case R.id.create_account:
				onActionButtonClick();
				break;

			case R.id.facebook_button:
				((UserAccountActivity) mContext).startFacebookLogin();
				break;
		}
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Inflate layout
		mView = inflater.inflate(R.layout.fragment_sign_up, container, false);

		// Setup first name input
		ViewStub stub = (ViewStub) mView.findViewById(R.id.first_name_holder);
		// A ViewStub can be inflated only once. This works because each onCreateView call inflates
		// a fresh layout with a new stub.
		final TextInputLayout firstNameHolder = (TextInputLayout) stub.inflate();
		mFirstNameInput = (TextInputEditText) firstNameHolder.findViewById(R.id.first_name);
		mFirstNameInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		mFirstNameInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// Not using
			}

			// The existing rule, traced: "Mary-Ann" and "O'Neil Jr." are VALID, "José" and "Ann2"
			// are INVALID, and an empty field is EMPTY. A string of spaces matches \s, so it
			// counts as VALID.
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Validate text
				// Currently rules are upper and lower case, space, period, comma
				// single quote, hyphen
				mFirstNameState =
						TextUtils.isEmpty(s) ? InputFieldState.EMPTY :
								s.toString().matches("^[A-Za-z\\s.,'-]+$") ? InputFieldState.VALID : InputFieldState.INVALID;
				// Runs after each edit so the button follows the new name state at once.
				updateActionButtonState();
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Not using
			}
		});
		// An error is shown only when focus leaves an EMPTY or INVALID field. Gaining focus, or
		// leaving a VALID field, goes to setFieldFocused with the current focus flag.
		mFirstNameInput.setOnFocusChangeListener((v, hasFocus) -> {
			if (!hasFocus && mFirstNameState == InputFieldState.EMPTY) {
				// Show error
				setFieldError(firstNameHolder, mErrorFieldRequired);
			} else if (!hasFocus && mFirstNameState == InputFieldState.INVALID) {
				setFieldError(firstNameHolder, mErrorFirstNameInvalid);
			} else {
				setFieldFocused(firstNameHolder, mFirstNameInput, hasFocus);
			}
		});

		// Setup email address input and password input
		setupEmailInput(EditorInfo.IME_ACTION_NEXT);
		setupPasswordInput();

		// Set password hint
		mPasswordInputHolder.setHint(getString(R.string.password_8_characters));

		// Setup primary button
		setupActionButton(R.id.create_account);

		// Setup facebook login button
		setupFacebookButton(R.string.sign_up_with_facebook);

		// Setup terms of use
		setupTermsOfUse();

		// Check if we should hide the Tangram graphic
		if (AssetHelper.loadProductVar(mContext, getString(R.string.hide_tangram_graphic), false)) {
			// The default is false, so the graphic stays unless the product var turns it off.
			mView.findViewById(R.id.graphic_tangram).setVisibility(View.GONE);
		}

		return mView;
	}

	/**
	 * All three checks must pass. First name and email must be VALID, but the password only needs
	 * to be non-EMPTY, because its validity is enforced when the button is tapped.
	 */
	@Override
	void updateActionButtonState() {
		// Check first name, email address and password states to determine if enable the button
		setActionButtonEnabled(mFirstNameState == InputFieldState.VALID && mEmailState == InputFieldState.VALID && mPasswordState != InputFieldState.EMPTY);
	}
}
