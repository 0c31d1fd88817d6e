/*
 * Shows one learning module either as its normal page or as its completion page, chosen by two
 * values packed into the fragment arguments. newInstance stores the module and the completion flag
 * in a Bundle, and onCreate reads them back into fields. onCreateView runs after onCreate and uses
 * those fields to decide which views to hide and what content to show. The title is filled in the
 * same way on both pages.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.LearningModuleAsset;
import com.qualadex.android.ui.ContentSmartView;
import com.squareup.picasso.Picasso;

public class LearningModuleFragment extends BaseFragment {

    /**
     * newInstance and onCreate both use these keys, so changing one side alone leaves the field
     * unset.
     */
    private static final String KEY_LEARNING_MODULE = "key_learning_module";
    private static final String KEY_COMPLETION_PAGE = "key_completion_page";

    private LearningModuleAsset mLearningModuleAsset;
    /**
     * This is false when there are no arguments or the key is missing, because getBoolean defaults
     * to false.
     */
    private boolean bIsCompletionPage;

    public static LearningModuleFragment newInstance(@NonNull LearningModuleAsset learningModuleAsset,
            boolean completionPage) {
        LearningModuleFragment fragment = new LearningModuleFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_LEARNING_MODULE, learningModuleAsset);
        bundle.putBoolean(KEY_COMPLETION_PAGE, completionPage);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        if (arguments != null) {
            mLearningModuleAsset = arguments.getParcelable(KEY_LEARNING_MODULE);
            bIsCompletionPage = arguments.getBoolean(KEY_COMPLETION_PAGE);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {

        mView = inflater.inflate(R.layout.fragment_learning_module, container, false);

        View complete = mView.findViewById(R.id.complete);
        ImageView featuredImage = (ImageView) mView.findViewById(R.id.featured_image);
        TextView title = (TextView) mView.findViewById(R.id.title);
        View divider = mView.findViewById(R.id.divider);
        ContentSmartView description = (ContentSmartView) mView.findViewById(R.id.description);
        ContentSmartView additionalInformation = (ContentSmartView) mView.findViewById(R.id.additional_information);

        // The completion page shows the completion HTML in the description view and hides the
        // image and the extra information. The complete view and the divider keep whatever
        // visibility the layout gives them.
        if (bIsCompletionPage) {
            featuredImage.setVisibility(View.GONE);
            additionalInformation.setVisibility(View.GONE);
            description.setContent(null, mLearningModuleAsset.getCompletionPageHtml())
            ;
        } else {
            // On the normal page the complete view stays only for modules already marked
            // completed, and the divider is always hidden.
            if (!mLearningModuleAsset.isCompleted()) {
                complete.setVisibility(View.GONE);
            }
            divider.setVisibility(View.GONE);

            AttachmentAsset attachmentAsset = mLearningModuleAsset.getFeaturedImage();
            if (attachmentAsset != null) {
                String imageUrl = Utils.getImagePreviewUrl(
                        mContext,
                        attachmentAsset,
                        1);
                // No load starts for a null or empty URL, so the image view keeps whatever the
                // layout shows.
                if (!TextUtils.isEmpty(imageUrl)) {
                    // A height of 0 lets Picasso scale by width while keeping the aspect ratio.
                    // For example, a 1080 px wide screen with 32 px start and end padding gives a
                    // 1016 px wide image.
                    Picasso.get()
                            .load(imageUrl)
                            .resize((getResources().getDisplayMetrics().widthPixels
                                    - mView.getPaddingStart() - mView.getPaddingEnd()), 0)
                            .into(featuredImage);
                }
            }

            description.setContent(null, mLearningModuleAsset.getDescription());
            additionalInformation.setContent(null, mLearningModuleAsset.getAdditionalInformationHtml());
        }

        // The title is parsed as HTML on both pages, so markup in it becomes styling rather than
        // literal text.
        title.setText(Html.fromHtml(mLearningModuleAsset.getTitle(), Html.FROM_HTML_MODE_LEGACY));

        return mView;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void updateView(int viewFlags) {

    }
}
