/*
 * Builds an upgrade-plan picker dialog from a list of catalog page assets and an optional
 * base-plan flag, which newInstance stores as fragment arguments and onCreate reads back before
 * onCreateDialog runs. onCreateDialog inflates the dialog, adds a base-plan section with the app
 * icon and name when the flag is set, then adds a section with one row per asset in list order.
 * createItem and setupItem build each row, loading remote icons with Picasso. Tapping a row passes
 * its asset, or null for the base-plan row, to the listener given through
 * setOnItemSelectedNotification, then dismisses the dialog; the close button only dismisses.
 */
package com.qualadex.android.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.model.CatalogPageAsset;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class UpgradePlanSectionDialogFragment extends SuperDialogFragment implements View.OnClickListener {
    // ********* CONSTANTS *********
    private static final String ARGS_CATALOG_PAGES = "args_catalog_pages";
    private static final String ARGS_BASE_PLAN = "args_base_plan";

    // ********* INTERFACE *********
    public interface ItemSelectedNotification {
        /**
         * Receives null when the base-plan row is tapped, because that row carries no asset.
         */
        void onItemSelected(@Nullable CatalogPageAsset catalogPageAsset);
    }

    // ********* MEMBERS *********
    private ArrayList<CatalogPageAsset> mCatalogPageAssets;
    /**
     * When true, onCreateDialog adds a base-plan section above the asset section.
     */
    private boolean mBasePlan;
    /**
     * Held only in this field and not in the arguments; while it is null, tapping a row just
     * dismisses the dialog.
     */
    private @Nullable ItemSelectedNotification mItemSelectedNotification;

    // ********* FRAGMENT OVERRIDES *********
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments both fields keep their defaults: a null list and false.
        Bundle arguments = getArguments();
        if (arguments != null) {
            mCatalogPageAssets = arguments.getParcelableArrayList(ARGS_CATALOG_PAGES);
            mBasePlan = arguments.getBoolean(ARGS_BASE_PLAN);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Debug.v();

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        // Inflated with no parent because the builder attaches it through setView below.
        mDialogLayout = layoutInflater.inflate(R.layout.dialog_upgrade_plan_selection, null);

        mDialogLayout.findViewById(R.id.btn_close).setOnClickListener(this);

        ViewGroup upgradeOptionsHolder = (ViewGroup) mDialogLayout.findViewById(R.id.upgrade_options_holder);

        if (mBasePlan) {
            // Passing attachToRoot false lets the section be filled before addView, so the base
            // section lands first in the holder.
            ViewGroup basePlanSectionView = (ViewGroup) layoutInflater.inflate(R.layout.dialog_upgrade_plan_section, upgradeOptionsHolder, false);
            ((TextView) basePlanSectionView.findViewById(R.id.section_title)).setText(R.string.catalog_plan_selection_base_plan);
            LinearLayout linearLayout = (LinearLayout) basePlanSectionView.findViewById(R.id.section_holder);
            // The drawable overload passes a null asset to setupItem, which is why this row
            // reports null on tap.
            createItem(mContext, linearLayout, R.mipmap.ic_launcher, getString(R.string.app_name));
            upgradeOptionsHolder.addView(basePlanSectionView);
        }

        ViewGroup upgradeSectionView = (ViewGroup) layoutInflater.inflate(R.layout.dialog_upgrade_plan_section, upgradeOptionsHolder, false);
        ((TextView) upgradeSectionView.findViewById(R.id.section_title)).setText(R.string.catalog_user_profile);
        LinearLayout linearLayout = (LinearLayout) upgradeSectionView.findViewById(R.id.section_holder);

        // Rows follow list order; an empty list leaves the section showing only its title.
        for (CatalogPageAsset catalogPageAsset : mCatalogPageAssets) {
            createItem(mContext, linearLayout, catalogPageAsset.getIconUrl(), catalogPageAsset.getTitle(), catalogPageAsset.getShortDescription(), catalogPageAsset);
        }

        upgradeOptionsHolder.addView(upgradeSectionView);

        builder.setView(mDialogLayout);
        return builder.create();
    }

    // ********* PUBLIC METHODS *********
    public static UpgradePlanSectionDialogFragment newInstance(@NonNull ArrayList<CatalogPageAsset> catalogPageAssets, boolean basePlan) {
        Debug.v();

        Bundle args = new Bundle();
        args.putParcelableArrayList(ARGS_CATALOG_PAGES, catalogPageAssets);
        args.putBoolean(ARGS_BASE_PLAN, basePlan);
        UpgradePlanSectionDialogFragment upgradePlanSectionDialogFragment = new UpgradePlanSectionDialogFragment();
        upgradePlanSectionDialogFragment.setArguments(args);
        return upgradePlanSectionDialogFragment;
    }

    // ********* MY METHODS *********
    @Override
    public void onClick(View view) {
        Debug.v();

        // Only the close button is registered here; each row gets its own listener in setupItem.
        if (view.getId() == R.id.btn_close) {
            close();
        }
    }

    public void setOnItemSelectedNotification(@NonNull ItemSelectedNotification itemSelectedNotification) {
        Debug.v();

        mItemSelectedNotification = itemSelectedNotification;
    }

    private void close() {
        Debug.v();

        // Allowing state loss avoids the exception a plain dismiss throws after the host's state
        // has been saved.
        dismissAllowingStateLoss();
    }

    /**
     * Base-plan row: a local drawable and a title, with no description and no asset.
     */
    private void createItem(@NonNull Context context, @NonNull ViewGroup sectionHolder, @DrawableRes int resId, @Nullable String title) {
        Debug.v();

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View itemView = layoutInflater.inflate(R.layout.dialog_upgrade_plan_item, sectionHolder, false);
        ((ImageView) itemView.findViewById(R.id.icon)).setImageResource(resId);

        setupItem(sectionHolder, itemView, title, null, null);
    }

    private void createItem(@NonNull Context context, @NonNull ViewGroup sectionHolder, @Nullable String url, @Nullable String title, @Nullable String shortDescription, @NonNull CatalogPageAsset catalogPageAsset) {
        Debug.v();

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View itemView = layoutInflater.inflate(R.layout.dialog_upgrade_plan_item, sectionHolder, false);
        ImageView icon = (ImageView) itemView.findViewById(R.id.icon);

        // A null or empty URL leaves the icon as inflated instead of starting a Picasso load.
        if (!TextUtils.isEmpty(url)) {
            Picasso.get().load(url).into(icon);
        }

        setupItem(sectionHolder, itemView, title, shortDescription, catalogPageAsset);
    }

    private void setupItem(@NonNull ViewGroup sectionHolder, @NonNull View itemView, @Nullable final String title, @Nullable String description, @Nullable final CatalogPageAsset catalogPageAsset) {
        Debug.v();

        TextView titleTextView = (TextView) itemView.findViewById(R.id.title);
        titleTextView.setText(title);

        TextView descriptionTextView = (TextView) itemView.findViewById(R.id.description);
        // A null description becomes an empty string; flag 0 is the legacy HTML mode.
        descriptionTextView.setText(Html.fromHtml(description == null ? "" : description, 0));

        // The listener runs before close, so the receiver gets the selection while the dialog is
        // still showing.
        itemView.setOnClickListener(v -> {
            Debug.v();

            if (mItemSelectedNotification != null) {
                mItemSelectedNotification.onItemSelected(catalogPageAsset);
            }

            close();
        });

        // Rows are appended in the order createItem is called.
        sectionHolder.addView(itemView);
    }
}
