/*
 * Binds a grouping row: its name rendered from HTML, and an icon chosen by purchase status and the
 * grouping's state value. A tap opens the grouping when it is purchased and shows the upgrade
 * screen otherwise. The purchase flag is read again when the row is tapped.
 */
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

        // Legacy mode separates block-level HTML elements with blank lines.
        mContent.setText(Html.fromHtml(groupingAsset.getName(), Html.FROM_HTML_MODE_LEGACY));
        // Hidden on every bind and shown again only for state 2 with the continue label, so a
        // recycled row never keeps it.
        mIconText.setVisibility(View.GONE);

        if (groupingAsset.isPurchased()) {
            // Cleared because a recycled locked row would keep "lock".
            mIcon.setContentDescription(null);
            // States other than 2 and 4 (0 is a grouping with no topics) show the arrow, as a
            // fresh row does.
            switch (groupingAsset.getState()) {
                // State 1 shows the same arrow as the default branch.
                case 1:
                    mIcon.setImageResource(R.drawable.ic_card_arrow);
                    break;
                case 2:
                    mIconText.setText(R.string.continue_button);
                    mIconText.setVisibility(View.VISIBLE);
                    mIcon.setImageResource(R.drawable.ic_card_arrow);
                    break;
                // State 4 replaces the arrow with the correct-target icon.
                case 4:
                    mIcon.setImageResource(R.drawable.ic_target_correct);
                    break;
                default:
                    mIcon.setImageResource(R.drawable.ic_card_arrow);
                    break;
            }
        } else {
            // An unpurchased row shows the lock whatever its state value.
            mIcon.setImageResource(R.drawable.icon_lock_library);
            // The purchased branch clears this description again.
            mIcon.setContentDescription("lock");
        }

        itemView.setOnClickListener(view -> {
            // Checked when tapped, so the choice follows the asset's purchase flag at that moment
            // rather than at bind time.
            if (groupingAsset.isPurchased()) {
                Utils.openGrouping(context, groupingAsset);
            } else {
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
