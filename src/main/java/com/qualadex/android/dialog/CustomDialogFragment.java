/*
 * Builds a configurable alert dialog as a fragment, with a header, an icon from a URL or a
 * resource, an inflated graphic layout, a title, a subtitle and up to three buttons, each shown
 * only when configured. Builder collects the options. Its create method packs the plain values
 * into the fragment's arguments Bundle and assigns the listeners, dismiss listener and context
 * directly to fields. onCreate reads the Bundle back, onCreateDialog turns those fields into
 * views, and onClick routes button taps to the listeners and then dismisses unless auto-dismiss is
 * disabled. show adds the fragment to the activity behind the context.
 */
package com.qualadex.android.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.DimenRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.ui.ContentSmartView;
import com.squareup.picasso.Picasso;

public class CustomDialogFragment extends SuperDialogFragment implements View.OnClickListener, DialogInterface {

    /**
     * Keys for the arguments Bundle. Builder.create writes each one and onCreate reads it back, so
     * a new option needs a key, a put and a get.
     */
    private static final String ARGS_HEADER_TITLE = "args_header_title";
    private static final String ARGS_ICON = "args_icon";
    private static final String ARGS_ICON_SIZE_DIMEN = "args_icon_size_dimen";
    private static final String ARGS_ICON_URL = "args_icon_url";
    private static final String ARGS_GRAPHIC_LAYOUT = "args_graphic_layout";
    private static final String ARGS_TITLE = "args_title";
    private static final String ARGS_TITLE_SIZE_DIMEN = "args_title_size_dimen";
    private static final String ARGS_SUB_TITLE = "args_sub_title";
    private static final String ARGS_SUB_TITLE_LINE_HEIGHT_MULTIPLIER = "args_sub_title_line_height_multiplier";
    private static final String ARGS_POSITIVE_BUTTON_TEXT = "args_positive_button_text";
    private static final String ARGS_NEGATIVE_BUTTON_TEXT = "args_negative_button_text";
    private static final String ARGS_NEUTRAL_BUTTON_TEXT = "args_neutral_button_text";
    private static final String ARGS_CANCELABLE = "args_cancelable";
    private static final String ARGS_POSITIVE_BUTTON_BACKGROUND_RESOURCE_ID = "args_positive_button_background_resource_id";
    private static final String ARGS_POSITIVE_BUTTON_ALL_CAPS  = "args_positive_button_all_caps";
    private static final String ARGS_DISABLE_AUTO_DISMISS = "args_disable_auto_dismiss";

    /**
     * Values restored from the arguments. For int and float options, 0 means not set, which is
     * also what Bundle returns for a missing key.
     */
    private CharSequence mHeaderTitle;
    /**
     * Button listeners live only in these fields, set by Builder.create. Any of them may be null,
     * in which case a tap on that button only dismisses the dialog, unless auto-dismiss is
     * disabled.
     */
    private DialogInterface.OnClickListener mPositiveButtonListener;
    private DialogInterface.OnClickListener mNegativeButtonListener;
    private DialogInterface.OnClickListener mNeutralButtonListener;
    private int mIcon;
    private int mIconSizeDimen;
    private String mIconUrl;
    private int mGraphicLayout;
    private CharSequence mTitle;
    private int mTitleSizeDimen;
    private CharSequence mSubTitle;
    private float mSubTitleLineHeightMultiplier;
    private CharSequence mPositiveButtonText;
    private CharSequence mNegativeButtonText;
    private CharSequence mNeutralButtonText;
    private boolean mCancelable;
    private int mPositiveButtonBackgroundResourceId;
    private boolean mPositiveButtonAllCaps;
    private boolean mDisableAutoDismiss;

    /**
     * The fragment implements DialogInterface so it can be passed as the dialog to button
     * listeners. cancel only logs and closes nothing.
     */
    @Override
    public void cancel() {
        Debug.v();
    }

    @Override
    public void onClick(View v) {
        // Every listener receives 0 as its which argument, so a listener shared by several buttons
        // cannot tell them apart from that argument.
        switch (v.getId()) {
            case R.id.button_positive:
                if (mPositiveButtonListener != null) {
                    mPositiveButtonListener.onClick(this, 0);
                }
                break;
            case R.id.button_negative:
                if (mNegativeButtonListener != null) {
                    mNegativeButtonListener.onClick(this, 0);
                }
                break;
            case R.id.button_neutral:
                if (mNeutralButtonListener != null) {
                    mNeutralButtonListener.onClick(this, 0);
                }
                break;
        }

        // Dismissal runs after the listener has returned. With auto-dismiss disabled, the dialog
        // stays open until other code dismisses it.
        if (!mDisableAutoDismiss) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();

        // Builder.create sets the listeners as fields, which are not saved. A dialog restored after
        // its activity was recreated would have buttons that only close it, so it closes at once.
        if (savedInstanceState != null) {
            dismissAllowingStateLoss();
        }

        // The arguments are read even after a restore has asked for dismissal above, so the fields
        // are filled either way.
        Bundle args = getArguments();
        if (args != null) {
            mHeaderTitle = args.getCharSequence(ARGS_HEADER_TITLE);
            mIcon = args.getInt(ARGS_ICON);
            mIconSizeDimen = args.getInt(ARGS_ICON_SIZE_DIMEN);
            mIconUrl = args.getString(ARGS_ICON_URL);
            mGraphicLayout = args.getInt(ARGS_GRAPHIC_LAYOUT);
            mTitle = args.getCharSequence(ARGS_TITLE);
            mTitleSizeDimen = args.getInt(ARGS_TITLE_SIZE_DIMEN);
            mSubTitle = args.getCharSequence(ARGS_SUB_TITLE);
            mSubTitleLineHeightMultiplier = args.getFloat(ARGS_SUB_TITLE_LINE_HEIGHT_MULTIPLIER);
            mPositiveButtonText = args.getCharSequence(ARGS_POSITIVE_BUTTON_TEXT);
            mNegativeButtonText = args.getCharSequence(ARGS_NEGATIVE_BUTTON_TEXT);
            mNeutralButtonText = args.getCharSequence(ARGS_NEUTRAL_BUTTON_TEXT);
            mCancelable = args.getBoolean(ARGS_CANCELABLE);
            mPositiveButtonBackgroundResourceId = args.getInt(ARGS_POSITIVE_BUTTON_BACKGROUND_RESOURCE_ID);
            mPositiveButtonAllCaps = args.getBoolean(ARGS_POSITIVE_BUTTON_ALL_CAPS);
            mDisableAutoDismiss = args.getBoolean(ARGS_DISABLE_AUTO_DISMISS);
        }
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Debug.v();

        // mContext is assigned by Builder.create and must be set before inflation here.
        final LayoutInflater inflater = LayoutInflater.from(mContext);
        final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

        final ViewGroup customView = (ViewGroup) inflater.inflate(R.layout.dialog_custom_view, null);
        // Each section below stays hidden in the layout unless its value is set, meaning non-null
        // for text and non-zero for resource ids.
        builder.setView(customView);

        // Header.
        if (mHeaderTitle != null) {
            // Display background layout.
            customView.findViewById(R.id.view_header).setVisibility(View.VISIBLE);

            ContentSmartView headerTitle = customView.findViewById(R.id.title_header);

            // Display the header title.
            headerTitle.setVisibility(View.VISIBLE);
            // An empty header title still reveals the header background, since only null hides it.
            headerTitle.setContent(null, mHeaderTitle.toString());
        }

        // Icon.
        if (!TextUtils.isEmpty(mIconUrl) || mIcon != 0) {
            // A non-empty URL takes priority over the drawable resource when both are given. The
            // URL image loads asynchronously through Picasso.
            final ImageView iconImageView = customView.findViewById(R.id.icon);
            iconImageView.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(mIconUrl)) {
                Picasso.get().load(mIconUrl).into(iconImageView);
            } else {
                iconImageView.setImageDrawable(ContextCompat.getDrawable(mContext, mIcon));
            }

            if (mIconSizeDimen != 0) {
                final ViewGroup.LayoutParams params = iconImageView.getLayoutParams();
                // Width and height get the same pixel size, so a set icon size always gives a
                // square box. Example: a 48dp dimen on a screen with density 2 gives 96 by 96
                // pixels.
                params.width = params.height = getResources().getDimensionPixelSize(mIconSizeDimen);
            }
        }

        // Content Layout.
        if (mGraphicLayout != 0) {
            final FrameLayout graphicLayout = customView.findViewById(R.id.graphic_layout);
            graphicLayout.setVisibility(View.VISIBLE);

            // The graphic layout is inflated with no parent and then added to the frame, which
            // supplies its layout params.
            final View contentLayout = inflater.inflate(mGraphicLayout, null);
            graphicLayout.addView(contentLayout);
        }

        // Title.
        if (mTitle != null) {
            final ContentSmartView title = customView.findViewById(R.id.title);
            title.setVisibility(View.VISIBLE);
            // The title is always bold, and a set size dimen is converted to pixels before it is
            // passed on.
            title.setTextTypeFace(Typeface.BOLD);
            if (mTitleSizeDimen != 0) {
                title.setTextSize(getResources().getDimensionPixelSize(mTitleSizeDimen));
            }
            title.setContent(null, mTitle.toString());
        }

        // Subtitle.
        if (mSubTitle != null) {
            final ContentSmartView subtitle = customView.findViewById(R.id.subtitle);
            subtitle.setVisibility(View.VISIBLE);
            // A multiplier of 0 leaves the subtitle's own line height in place.
            if (mSubTitleLineHeightMultiplier != 0) {
                subtitle.setLineHeightMultiplier(mSubTitleLineHeightMultiplier);
            }
            subtitle.setContent(null, mSubTitle.toString());
        }

        // Positive Button.
        if (mPositiveButtonText != null) {
            final Button positiveButton = customView.findViewById(R.id.button_positive);
            positiveButton.setVisibility(View.VISIBLE);
            positiveButton.setText(mPositiveButtonText);
            positiveButton.setOnClickListener(this);
            // A custom background overrides allCaps. With a background resource set, the text is
            // forced to capitals even when allCaps was false.
            positiveButton.setAllCaps(mPositiveButtonAllCaps);
            if(mPositiveButtonBackgroundResourceId != 0) {
                positiveButton.setBackgroundResource(mPositiveButtonBackgroundResourceId);
                positiveButton.setAllCaps(true);
            }
        }

        // Negative Button.
        if (mNegativeButtonText != null) {
            final Button negativeButton = customView.findViewById(R.id.button_negative);
            negativeButton.setVisibility(View.VISIBLE);
            negativeButton.setText(mNegativeButtonText);
            // The negative and neutral buttons take only text and a listener, and they share
            // onClick with the positive button.
            negativeButton.setOnClickListener(this);
        }

        // Neutral Button.
        if (mNeutralButtonText != null) {
            final Button neutralButton = customView.findViewById(R.id.button_neutral);
            neutralButton.setVisibility(View.VISIBLE);
            neutralButton.setText(mNeutralButtonText);
            neutralButton.setOnClickListener(this);
        }

        // Create dialog.
        Dialog dialog = builder.create();
        // One cancelable flag drives the back key, outside touches and the fragment's own setting.
        // Builder defaults it to true.
        dialog.setCancelable(mCancelable);
        dialog.setCanceledOnTouchOutside(mCancelable);
        setCancelable(mCancelable);

        return dialog;
    }

    /**
     * The context is cast to FragmentActivity, so the builder must have been given one. A
     * finishing activity gets no dialog. commitAllowingStateLoss lets the add go through even
     * after the activity has saved its state. Every instance uses the same tag, the class's simple
     * name.
     */
    public void show() {
        Debug.v();

        FragmentActivity activity = (FragmentActivity) mContext;
        if (activity != null) {
            if (!activity.isFinishing()) {
                activity.getSupportFragmentManager().beginTransaction()
                        .add(this, CustomDialogFragment.class.getSimpleName())
                        .commitAllowingStateLoss();
            }
        }
    }


    /**
     * Setters return the builder for chaining. The string-resource overloads turn the id into text
     * immediately, using the constructor's context.
     */
    public static class Builder {

        private Context mContext;
        private CharSequence mHeaderTitle;
        private int mIcon;
        private int mIconSizeDimen;
        private String mIconUrl;
        private int mGraphicLayout;
        private CharSequence mTitle;
        private int mTitleSizeDimen;
        private CharSequence mSubTitle;
        private float mSubTitleLineHeightMultiplier;
        private CharSequence mPositiveButtonText;
        private DialogInterface.OnClickListener mPositiveButtonListener;
        private CharSequence mNegativeButtonText;
        private DialogInterface.OnClickListener mNegativeButtonListener;
        private CharSequence mNeutralButtonText;
        private DialogInterface.OnClickListener mNeutralButtonListener;
        /**
         * The dialog is cancelable by default. Every other option starts as null, 0 or false,
         * which the dialog treats as not shown or not set.
         */
        private boolean mCancelable = true;
        private SuperDialogFragment.OnDismissListener mOnDismissListener;
        private int mPositiveButtonBackgroundResourceId;
        private boolean mPositiveButtonAllCaps;
        private boolean mDisableAutoDismiss;

        public Builder(Context context) {
            mContext = context;
        }

        /**
         * Each call makes a new fragment. The listeners and the context bypass the Bundle, so only
         * the plain options survive recreation, and onCreate closes a restored dialog for that
         * reason.
         */
        public CustomDialogFragment create() {
            final CustomDialogFragment dialog = new CustomDialogFragment();

            final Bundle args = new Bundle();
            args.putCharSequence(ARGS_HEADER_TITLE, mHeaderTitle);
            args.putInt(ARGS_ICON, mIcon);
            args.putInt(ARGS_ICON_SIZE_DIMEN, mIconSizeDimen);
            args.putString(ARGS_ICON_URL, mIconUrl);
            args.putInt(ARGS_GRAPHIC_LAYOUT, mGraphicLayout);
            args.putCharSequence(ARGS_TITLE, mTitle);
            args.putInt(ARGS_TITLE_SIZE_DIMEN, mTitleSizeDimen);
            args.putCharSequence(ARGS_SUB_TITLE, mSubTitle);
            args.putFloat(ARGS_SUB_TITLE_LINE_HEIGHT_MULTIPLIER, mSubTitleLineHeightMultiplier);
            args.putCharSequence(ARGS_POSITIVE_BUTTON_TEXT, mPositiveButtonText);
            args.putCharSequence(ARGS_NEGATIVE_BUTTON_TEXT, mNegativeButtonText);
            args.putCharSequence(ARGS_NEUTRAL_BUTTON_TEXT, mNeutralButtonText);
            args.putBoolean(ARGS_CANCELABLE, mCancelable);
            args.putInt(ARGS_POSITIVE_BUTTON_BACKGROUND_RESOURCE_ID,
                mPositiveButtonBackgroundResourceId);
            args.putBoolean(ARGS_POSITIVE_BUTTON_ALL_CAPS,
                mPositiveButtonAllCaps);
            args.putBoolean(ARGS_DISABLE_AUTO_DISMISS,
                mDisableAutoDismiss);
            dialog.setArguments(args);

            dialog.setOnDismissListener(mOnDismissListener);

            dialog.mPositiveButtonListener = mPositiveButtonListener;
            dialog.mNegativeButtonListener = mNegativeButtonListener;
            dialog.mNeutralButtonListener = mNeutralButtonListener;

            // The fragment uses this context for inflation and for show.
            dialog.mContext = mContext;

            return dialog;
        }

        public Builder setCancelable(boolean cancelable) {
            mCancelable = cancelable;
            return this;
        }


        public Builder setHeaderTitle(CharSequence headerTitle) {
            mHeaderTitle = headerTitle;
            return this;
        }

        public Builder setHeaderTitle(@StringRes int headerTitleId) {
            return setHeaderTitle(mContext.getText(headerTitleId));
        }

        /**
         * Passing true keeps the dialog open after any button tap, so some other code must dismiss
         * it.
         */
        public Builder setDisableAutoDismiss(boolean disableAutoDismiss) {
            mDisableAutoDismiss = disableAutoDismiss;
            return this;
        }

        public Builder setIcon(@DrawableRes int iconResourceId) {
            mIcon = iconResourceId;
            return this;
        }

        /**
         * Takes a dimen resource id, not pixels. It is converted when the dialog is built.
         */
        public Builder setIconSize(@DimenRes int iconSizeDimenId) {
            mIconSizeDimen = iconSizeDimenId;
            return this;
        }

        public Builder setIconUrl(String url) {
            mIconUrl = url;
            return this;
        }

        public Builder setGraphicLayout(@LayoutRes int graphicLayoutResourceId) {
            mGraphicLayout = graphicLayoutResourceId;
            return this;
        }

        public Builder setTitle(CharSequence title) {
            mTitle = title;
            return this;
        }

        public Builder setTitle(@StringRes int titleId) {
            return setTitle(mContext.getText(titleId));
        }

        public Builder setTitleSize(@DimenRes int titleSizeDimenId) {
            mTitleSizeDimen = titleSizeDimenId;
            return this;
        }

        public Builder setSubTitle(CharSequence subTitle) {
            mSubTitle = subTitle;
            return this;
        }

        public Builder setSubTitle(@StringRes int subTitleId) {
            return setSubTitle(mContext.getText(subTitleId));
        }

        public Builder setSubTitleLineHeightMultiplier(float multiplier) {
            mSubTitleLineHeightMultiplier = multiplier;
            return this;
        }

        public Builder setPositiveButton(CharSequence text, boolean allCaps, @DrawableRes int backgroundResourceId, DialogInterface.OnClickListener listener) {
            mPositiveButtonText = text;
            mPositiveButtonBackgroundResourceId = backgroundResourceId;
            mPositiveButtonAllCaps = allCaps;
            mPositiveButtonListener = listener;
            return this;
        }

        /**
         * Any background and caps values already set by the four-argument overload stay unchanged.
         */
        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            mPositiveButtonText = text;
            mPositiveButtonListener = listener;
            return this;
        }

        public Builder setPositiveButton(@StringRes int textId, DialogInterface.OnClickListener listener) {
            return setPositiveButton(mContext.getText(textId), listener);
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            mNegativeButtonText = text;
            mNegativeButtonListener = listener;
            return this;
        }

        public Builder setNegativeButton(@StringRes int textId, DialogInterface.OnClickListener listener) {
            return setNegativeButton(mContext.getText(textId), listener);
        }

        public Builder setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {
            mNeutralButtonText = text;
            mNeutralButtonListener = listener;
            return this;
        }

        public Builder setNeutralButton(@StringRes int textId, DialogInterface.OnClickListener listener) {
            return setNeutralButton(mContext.getText(textId), listener);
        }

        public Builder setOnDismissListener(SuperDialogFragment.OnDismissListener listener) {
            mOnDismissListener = listener;
            return this;
        }

    }
}
