package com.qualadex.android.fragment;

import android.app.Activity;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.TransitionHelper;
import com.qualadex.android.Utils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.transitions.Message;
import com.qualadex.android.ui.ContentWebView;
import com.squareup.picasso.Picasso;

import java.util.HashMap;

/**
 * TransitionMessageFragment shows a transition message with optional action buttons.
 */
public class TransitionMessageFragment extends BaseFragment {

    public static final String ARGS_MESSAGE = "args_message";

    public static final String ARGS_MESSAGE_INDEX = "args_message_index";

    // Index of the message being shown
    private int mMessageIndex;

    // Message Object saved to the NavigationItemAsset
    private Message mMessage;

    /**
     * Create a new instance of TransitionMessageFragment.
     *
     * @param navigationItemAsset the navigation item holding the message in its extra bundle.
     * @return a new instance of TransitionMessageFragment
     */
    public static TransitionMessageFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();

        TransitionMessageFragment fragment = new TransitionMessageFragment();

        // Supply the navigation item as an argument.
        Bundle bundle = new Bundle();
        bundle.putParcelable("key_navigation_item_asset", navigationItemAsset);
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * Determines the text color for this view.
     *
     * @return System text color for the current message index.
     */
    @ColorInt
    private int getTextColor() {
        int colorId = R.color.text_tertiary;
        switch (mMessageIndex) {
            default:
                colorId = R.color.text_tertiary;
                break;
            // Index 4 is the only index with its own text color; every other index, including
            // unknown ones, falls back to the tertiary text color.
            case 4:
                colorId = R.color.floater_text_one;
                break;
        }
        return ContextCompat.getColor(mContext, colorId);
    }

    /**
     * Determines the background color for this view.
     *
     * @return System background color for the current message index.
     */
    @ColorInt
    private int getBackgroundColor() {
        int colorId;
        switch (mMessageIndex) {
            default:
                colorId = R.color.background_default;
                break;
            // Index 4 pairs a colored background with the light text color chosen in getTextColor,
            // so both switches must change together.
            case 4:
                colorId = R.color.nav_item_5;
                break;
        }
        return ContextCompat.getColor(mContext, colorId);
    }

    /**
     * Determines the current tangram graphic's visibility for this view.
     *
     * @return View.VISIBLE if graphic should be visible, View.GONE otherwise.
     */
    private int getTangramGraphicVisibility() {
        // Index 4 always hides the tangram graphic and skips the product variable lookup, so the
        // variable only matters for the other indexes.
        boolean isFuse = (mMessageIndex == 4);
        boolean hideGraphic = !isFuse && AssetHelper.loadProductVar(mContext, getString(R.string.hide_tangram_graphic), false);
        return (isFuse || hideGraphic) ? View.GONE : View.VISIBLE;
    }

    /**
     * Gets the default graphic for use if an icon URL cannot be found.
     *
     * @return Returns the default message graphic by index.
     */
    @Nullable
    private Drawable getDefaultGraphic() {
        Debug.v();
        Drawable drawable;
        // Indexes without a case here return null, which leaves the graphic view empty when no
        // attachment URL is found.
        switch (mMessageIndex) {
            default:
                drawable = null;
                break;
            case 1:
                drawable = ContextCompat.getDrawable(mContext, R.drawable.graphic_message_1);
                break;
            case 2:
                drawable = ContextCompat.getDrawable(mContext, R.drawable.graphic_message_2);
                break;
            case 3:
                drawable = ContextCompat.getDrawable(mContext, R.drawable.graphic_message_3);
                break;
            case 4:
                drawable = ContextCompat.getDrawable(mContext, R.drawable.graphic_message_4);
                break;
        }
        return drawable;
    }

    /**
     * Gets the primary button background drawable.
     *
     * @return Returns the primary button drawable by index.
     */
    @Nullable
    private Drawable getButtonPrimaryDrawable() {
        Debug.v();
        Drawable drawable;
        // The primary button drawable follows the same split as the colors: index 4 gets its own
        // drawable, all others share one.
        switch (mMessageIndex) {
            default:
                drawable = ContextCompat.getDrawable(mContext, R.drawable.btn_nav_item_4);
                break;
            case 4:
                drawable = ContextCompat.getDrawable(mContext, R.drawable.btn_transition_primary);
                break;
        }
        return drawable;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Debug.v();

        // Unpackage arguments.
        mMessageIndex = mNavigationItemAsset.getExtraBundle().getInt(ARGS_MESSAGE_INDEX);
        mMessage = mNavigationItemAsset.getExtraBundle().getParcelable(ARGS_MESSAGE);

        Debug.v("mMessageIndex: %d, mMessage: %s", mMessageIndex, mMessage);

        // Build analytic properties for identifying which type of message was shown.
        HashMap<String, String> properties = new HashMap<>();
        // This dereferences mMessage without a null check, so the extra bundle must hold a Message
        // under ARGS_MESSAGE.
        properties.put(getString(R.string.property_prompt_name), mMessage.prompt_name);

        // Track analytics event.
        Analytics.getInstance().trackEvent(R.string.event_viewed_transition_message, properties);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Debug.v();

        // Inflate the layout for this fragment.
        mView = inflater.inflate(R.layout.fragment_transition_message, container, false);

        // Background color depends on the message index.
        mView.setBackgroundColor(getBackgroundColor());

        // Resolve and set common colors.
        int textColor = getTextColor();

        // Buttons and universal components
        ImageView closeView = (ImageView) mView.findViewById(R.id.close);
        closeView.setColorFilter(new PorterDuffColorFilter(textColor, PorterDuff.Mode.SRC_ATOP));
        closeView.setOnClickListener(this);

        // Tangram graphic
        View graphicTangramView = mView.findViewById(R.id.graphic_tangram);
        graphicTangramView.setVisibility(getTangramGraphicVisibility());

        // Main graphic
        ImageView graphicView = (ImageView) mView.findViewById(R.id.graphic);
        String iconUrl = null;
        // An attachment id of zero or less means no attachment, so the lookup is skipped and the
        // default graphic is used.
        if (mMessage.attachment_id > 0) {
            AttachmentAsset attachment = AssetHelper.loadAttachment(mContext, mMessage.attachment_id);
            Debug.v("attachment: %s", attachment);

            if (attachment != null) {
                iconUrl = Utils.getImagePreviewUrl(mContext, attachment, 1);
            }
        }
        // An empty URL counts as no URL, covering both a missing attachment and one without a
        // preview URL.
        if (!TextUtils.isEmpty(iconUrl)) {
            Picasso.get()
                    .load(iconUrl)
                    .into(graphicView);
        } else {
            graphicView.setImageDrawable(getDefaultGraphic());
        }

        // Message content
        ContentWebView contentView = (ContentWebView) mView.findViewById(R.id.webview);
        String content = TransitionHelper.getInstance(mContext).processTextSubstitutions(mMessage.text_html);
        contentView.disableCmsCss(true);
        // The mask drops the alpha byte so the web view gets a six digit RGB color; for example
        // 0xFF336699 becomes "#336699".
        contentView.setTextColor(String.format("#%06X", (0xFFFFFF & textColor)));
        contentView.setContent(null, content);

        // Buttons
        Button primaryButton = (Button) mView.findViewById(R.id.button_primary);
        // A button is shown only when its text is non-empty, so a message can show one, two or no
        // buttons.
        if (!TextUtils.isEmpty(mMessage.primary_button_text)) {
            primaryButton.setBackground(getButtonPrimaryDrawable());
            primaryButton.setText(mMessage.primary_button_text);
            primaryButton.setOnClickListener(this);
        } else {
            primaryButton.setVisibility(View.GONE);
        }
        TextView secondaryButton = (TextView) mView.findViewById(R.id.button_secondary);
        if (!TextUtils.isEmpty(mMessage.secondary_button_text)) {
            // Underline the text
            secondaryButton.setPaintFlags(secondaryButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            secondaryButton.setText(mMessage.secondary_button_text);
            secondaryButton.setOnClickListener(this);
        } else {
            secondaryButton.setVisibility(View.GONE);
        }

        return mView;
    }

    @Override
    public void updateView(int position) {
        Debug.v();
        // Nothing to do here.
    }

    /**
     * Handles the action performed when the primary button on this view is clicked. Behavior for
     * this button will depend on the index of the current message.
     *
     * @param activity Activity to use when performing the action.
     */
    private void primaryButtonClick(@NonNull Activity activity) {
        Debug.v();
        // Perform an action based on the message index.
        switch (mMessageIndex) {
            // Message 1 takes the user back to the topic.
            case 1:
                TransitionHelper.getInstance(mContext).openTopic(activity);
                break;
            // Message 3 starts the questionnaire.
            case 3:
                TransitionHelper.getInstance(mContext).startQuestionnaire(activity);
                break;
        }
    }

    @Override
    public void onClick(View view) {
        Debug.v();
        switch (view.getId()) {
            case R.id.button_primary:
                Debug.v("Clicked primary button");
                // mContext is cast to Activity here and below, so this fragment must be hosted
                // directly by an Activity.
                primaryButtonClick((Activity) mContext);
                break;
            case R.id.button_secondary:
                Debug.v("Clicked secondary button");
                // no action
                break;
            case R.id.close:
                Debug.v("Clicked close button");
                // no action
                break;
        }

        // Any action on this screen means we should dismiss this activity.
        Activity activity = (Activity) mContext;
        activity.finish();
    }
}
