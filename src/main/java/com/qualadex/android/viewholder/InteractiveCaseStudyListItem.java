package com.qualadex.android.viewholder;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.model.GroupingAsset;

public class InteractiveCaseStudyListItem extends BaseViewHolder {

    private final TextView mContent;
    private final ImageView mIcon;
    private final TextView mIconText;

    public InteractiveCaseStudyListItem(@NonNull Context context, @NonNull ViewGroup parent) {
        this(LayoutInflater.from(context).inflate(R.layout.interactive_case_study_list_item, parent, false));
    }

    @Override
    public <T> void bindAsset(@NonNull Context context, @NonNull T asset) {
        Debug.v();

        final GroupingAsset groupingAsset = (GroupingAsset) asset;

        mContent.setText(Html.fromHtml(groupingAsset.getName(), Html.FROM_HTML_MODE_LEGACY));
        // Reset on every bind because only state 2 shows the label and the view may be recycled.
        mIconText.setVisibility(View.GONE);

        if (groupingAsset.isPurchased()) {
            // States other than 1, 2 and 4 set no icon, so a recycled view keeps whatever icon it
            // showed before.
            switch (groupingAsset.getState()) {
                case 1:
                    mIcon.setImageResource(R.drawable.ic_card_arrow);
                    break;
                case 2:
                    mIconText.setText(R.string.continue_button);
                    mIconText.setVisibility(View.VISIBLE);
                    mIcon.setImageResource(R.drawable.ic_card_arrow);
                    break;
                case 4:
                    mIcon.setImageResource(R.drawable.ic_target_correct);
                    break;
            }
        } else {
            mIcon.setImageResource(R.drawable.icon_lock_library);
            // This is the only branch that sets a content description, and purchased items do not
            // clear it, so a recycled view can keep "lock".
            mIcon.setContentDescription("lock");
        }

        itemView.setOnClickListener(view -> {
            if (groupingAsset.isPurchased()) {
                Utils.openGrouping(context, groupingAsset);
            } else {
                // Unpurchased items open the upgrade screen instead of the grouping.
                FragmentFactory.showUpgradeScreen(context, null, null);
            }
        });
    }

    private InteractiveCaseStudyListItem(@NonNull View itemView) {
        super(itemView);

        Debug.v();

        mContent = itemView.findViewById(R.id.content);
        mIcon = itemView.findViewById(R.id.icon);
        mIconText = itemView.findViewById(R.id.icon_text);
    }
}
