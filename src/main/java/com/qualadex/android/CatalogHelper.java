/*
 * Decides when a catalog page's purchase action button appears and whether it acts as a disable
 * button, and builds the dialogs behind that button: add, disable, and activate a delayed
 * purchase. It also looks up catalog pages and base-plan purchase orders linked to an asset
 * through the content resolver. It fills catalog text templates and opens the upgrade screen or a
 * dashboard. All members are static and keep no state of their own. Each dialog is built with
 * CustomDialogFragment.Builder and shown at once. Button taps then record analytics, change
 * purchase receipts or start navigation.
 */
package com.qualadex.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.Html;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.activity.HomeWidgetActivity;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.dialog.CustomDialogFragment;
import com.qualadex.android.dialog.SuperDialogFragment;
import com.qualadex.android.model.CatalogPageAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.model.PurchaseReceiptAsset;
import com.qualadex.android.network.NetworkClient;
import com.qualadex.android.network.Response;
import com.qualadex.android.provider.DatabaseContract;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.text.StringSubstitutor;

public class CatalogHelper {

    /**
     * Bundle key for the tab index that openCatalogUpgradeScreen writes into the navigation item's
     * extra bundle. Whatever reads that bundle must use the same key.
     */
    public static final String EXTRA_BUNDLE_ADD_ON_PURCHASE_TAB_INDEX = "extra_bundle_add_on_tab_index";

    /**
     * Returns a listener that builds nothing until it is clicked. Each click opens a fresh add
     * dialog using the context, page and properties captured here, so later changes to the
     * properties map are seen at click time.
     */
    public static View.OnClickListener createActionButtonOnClickListenerAdd(@NonNull final Context context,
                                                                            @NonNull final CatalogPageAsset catalogPageAsset,
                                                                            @NonNull final HashMap<String, String> sourceProperties) {
        Debug.v();
        return view -> displayDialogAdd(context, catalogPageAsset, sourceProperties);
    }

    /**
     * Like the add listener, but it opens the disable dialog. The nullable callback is passed
     * through unchanged and is only invoked if the disable step finds a receipt to expire.
     */
    public static View.OnClickListener createActionButtonOnClickListenerDisable(@NonNull final Context context,
                                                                                @NonNull final CatalogPageAsset catalogPageAsset,
                                                                                @NonNull final HashMap<String, String> sourceProperties,
                                                                                @Nullable final Callback callback) {
        Debug.v();
        return view -> displayDialogDisable(context, catalogPageAsset, sourceProperties, callback);
    }

    /**
     * The button shows only when purchasing is enabled and no paid receipt is still running. A
     * null paid expiry, or one at or before timeNow, counts as not running. For example, with
     * timeNow 2000, a paid expiry of 1000 shows the button and 3000 hides it. A paid expiry of 0
     * also hides it, because the 0 check comes first.
     */
    public static boolean displayActionButton(@NonNull CatalogPageAsset catalogPageAsset, long timeNow) {
        Debug.v("purchaseEnabled: %b, expiresAtFree: %s, expiresAtPaid: %s, timeNow: %s", catalogPageAsset.getPurchaseEnabled(), catalogPageAsset.getPurchaseReceiptExpiresAtFree(), catalogPageAsset.getPurchaseReceiptExpiresAtPaid(), timeNow);
        boolean isDisplayActionButton = false;
        if (catalogPageAsset.getPurchaseEnabled() && (catalogPageAsset.getPurchaseReceiptExpiresAtPaid() == null ||
                (catalogPageAsset.getPurchaseReceiptExpiresAtPaid() != 0 && catalogPageAsset.getPurchaseReceiptExpiresAtPaid() <= timeNow))) {
            isDisplayActionButton = true;
        }
        Debug.v("displayActionButton: %b", isDisplayActionButton);
        return isDisplayActionButton;
    }

    public static boolean displayActionButtonAsDisableButton(@NonNull CatalogPageAsset catalogPageAsset, long timeNow) {
        Debug.v("expiresAtFree: %s, expiresAtPaid: %s, timeNow: %s", catalogPageAsset.getPurchaseReceiptExpiresAtFree(), catalogPageAsset.getPurchaseReceiptExpiresAtPaid(), timeNow);
        boolean isDisplayActionButtonAsDisableButton = false;
        // Builds on displayActionButton, so a hidden button can never be a disable button. It then
        // needs a free receipt whose expiry is 0 or later than timeNow. With timeNow 2000, a free
        // expiry of 3000 or 0 returns true, while 1500 or null returns false.
        if (displayActionButton(catalogPageAsset, timeNow) && catalogPageAsset.getPurchaseReceiptExpiresAtFree() != null &&
                (catalogPageAsset.getPurchaseReceiptExpiresAtFree() == 0 || catalogPageAsset.getPurchaseReceiptExpiresAtFree() > timeNow)) {
            isDisplayActionButtonAsDisableButton = true;
        }
        Debug.v("displayActionButtonAsDisableButton: %b", isDisplayActionButtonAsDisableButton);
        return isDisplayActionButtonAsDisableButton;
    }

    /**
     * Shows the delayed-purchase activation prompt only when the receipt's purchase order can be
     * loaded. If the order is missing, nothing is shown and no event is tracked. The caller's
     * analyticsProperties map is changed in place: the order id and name are added and stay in the
     * map after this returns.
     */
    public static void displayActivatePurchaseReceiptDialog(@NonNull final Context context,
                                                            @NonNull final PurchaseReceiptAsset purchaseReceiptAsset,
                                                            @NonNull final HashMap<String, String> analyticsProperties,
                                                            @Nullable final SuperDialogFragment.OnDismissListener onDismissListener) {
        Debug.v();
        PurchaseOrderAsset purchaseOrderAsset = AssetHelper.loadPurchaseOrder(context.getContentResolver(),
                purchaseReceiptAsset.getPurchaseOrderId());
        if (purchaseOrderAsset != null) {
            analyticsProperties.put(context.getString(R.string.property_unrealized_purchase_order_id), String.valueOf(purchaseOrderAsset.getId()));
            analyticsProperties.put(context.getString(R.string.property_unrealized_purchase_order_name), purchaseOrderAsset.getName());
            Analytics.getInstance().trackEvent(R.string.event_viewed_delayed_purchase_modal, analyticsProperties);
            // Auto-dismiss is turned off, so tapping the positive button does not close the
            // dialog. The dialog stays open with a spinner until the network callback dismisses it
            // with a result.
            new CustomDialogFragment.Builder(context)
                    .setIcon(R.drawable.ic_calendar_countdown)
                    .setIconSize(R.dimen.catalog_dialog_icon_size)
                    .setTitle(context.getString(R.string.catalog_is_it_go_time))
                    .setTitleSize(R.dimen.text_size_26)
                    .setSubTitle(context.getString(R.string.catalog_activate_add_on, purchaseOrderAsset.getDaysUntilExpiration()))
                    .setSubTitleLineHeightMultiplier(1.5f)
                    .setDisableAutoDismiss(true)
                    .setOnDismissListener(onDismissListener)
                    .setPositiveButton(context.getString(R.string.catalog_ready_to_activate), true, R.drawable.btn_nav_item_4, (dialogInterface, which) -> {
                        // Change dialog's layout view once button is pushed
                        final CustomDialogFragment dialogFragment = ((CustomDialogFragment) dialogInterface);
                        // The dialog is locked before the request starts. It cannot be cancelled,
                        // both buttons are disabled and the loading indicator shows. This stops a
                        // second activation or an early dismiss while the request is in flight.
                        Dialog dialog = dialogFragment.getDialog();
                        dialog.setCancelable(false);
                        dialog.findViewById(R.id.button_positive).setEnabled(false);
                        dialog.findViewById(R.id.button_neutral).setEnabled(false);
                        dialog.findViewById(R.id.loading_indicator).setVisibility(View.VISIBLE);
                        // The result is reported as the string form of a Boolean, "true" or
                        // "false", through dismissWithResult. The onDismissListener set above
                        // should read it that way.
                        PurchaseHelper.activatePurchaseReceipt(context, purchaseReceiptAsset, new NetworkClient.Callback() {
                            @Override
                            public void success(Response response) {
                                // The activation event is tracked only on success, with the same
                                // properties map that now holds the order id and name.
                                Analytics.getInstance().trackEvent(R.string.event_activated_delayed_purchase, analyticsProperties);
                                dialogFragment.dismissWithResult(Boolean.TRUE.toString());
                            }

                            @Override
                            public void failed(Response response) {
                                // On failure the dialog is dismissed with "false" before the
                                // toast, so the user sees the error after the prompt has closed.
                                dialogFragment.dismissWithResult(Boolean.FALSE.toString());
                                Toast.makeText(context, R.string.catalog_failed_to_activate, Toast.LENGTH_LONG).show();
                            }
                        });
                    })
                    .setNeutralButton(R.string.catalog_not_yet, (dialogInterface, which) -> {
                        // Choosing "not yet" records its own event and dismisses with "false", the
                        // same result as a failed activation.
                        Analytics.getInstance().trackEvent(R.string.event_selected_later_on_delayed_purchase, analyticsProperties);
                        ((CustomDialogFragment) dialogInterface).dismissWithResult(Boolean.FALSE.toString());
                    }).create().show();
        }
    }

    /**
     * Tracks the add-on selection as soon as the dialog opens, before the user picks a button. A
     * null description becomes an empty string so Html.fromHtml always gets text.
     */
    public static void displayDialogAdd(@NonNull final Context context,
                                        @NonNull final CatalogPageAsset catalogPageAsset,
                                        @NonNull final HashMap<String, String> sourceProperties) {
        Debug.v();
        Analytics.getInstance().trackEvent(R.string.event_selected_add_on, sourceProperties);
        new CustomDialogFragment.Builder(context)
                .setIconUrl(catalogPageAsset.getAddIconUrl())
                .setIconSize(R.dimen.catalog_card_item_icon_size)
                .setTitle(catalogPageAsset.getAddTitle())
                .setTitleSize(R.dimen.text_size_26)
                .setSubTitle(Html.fromHtml(catalogPageAsset.getAddDescription() == null ? "" : catalogPageAsset.getAddDescription(), Html.FROM_HTML_MODE_LEGACY))
                .setPositiveButton(catalogPageAsset.getAddAffirmativeButtonText(), true, R.drawable.btn_floater_two, (dialog, which) -> {
                    Debug.v();
                    // The context is cast to Activity here, so this dialog must be opened from an
                    // Activity context. The questionnaire is started before the prompt event is
                    // tracked.
                    FragmentFactory.startCatalogQuestionnaireForResults((Activity) context, catalogPageAsset, sourceProperties);
                    Analytics.getInstance().trackEvent(R.string.event_viewed_add_on_prompt, sourceProperties);
                })
                .setNeutralButton(catalogPageAsset.getAddNegativeButtonText(), null).create().show();
    }

    /**
     * Shows the disable confirmation for a page. The positive button ends the page's purchase
     * receipt on the device by setting its expiry to the current time.
     */
    public static void displayDialogDisable(@NonNull final Context context,
                                            @NonNull final CatalogPageAsset catalogPageAsset,
                                            @NonNull final HashMap<String, String> sourceProperties,
                                            @Nullable final Callback callback) {
        Debug.v();
        new CustomDialogFragment.Builder(context)
                .setIconUrl(catalogPageAsset.getRemoveIconUrl())
                .setIconSize(R.dimen.catalog_card_item_icon_size)
                .setTitle(catalogPageAsset.getRemoveTitle())
                .setTitleSize(R.dimen.text_size_26)
                .setSubTitle(Html.fromHtml(catalogPageAsset.getRemoveDescription() == null ? "" : catalogPageAsset.getRemoveDescription(), Html.FROM_HTML_MODE_LEGACY))
                .setPositiveButton(catalogPageAsset.getRemoveAffirmativeButtonText(), true, R.drawable.btn_accent_two, (dialog, which) -> {
                    Debug.v();
                    // The receipt is looked up by the page's purchase order id, with the flag set
                    // to true. If no receipt is found, nothing is changed and the callback is not
                    // called.
                    PurchaseReceiptAsset purchaseReceiptAsset = AssetHelper.loadPurchaseReceiptCatalog(context,
                            catalogPageAsset.getPurchaseOrderId(), true);
                    Debug.v("purchaseReceiptAsset: %s", purchaseReceiptAsset);
                    if (purchaseReceiptAsset != null) {
                        // One timestamp is used for both fields, so expiresAt and mobileCreatedAt
                        // match exactly. The expiry being now means a later
                        // displayActionButtonAsDisableButton check with a later timeNow no longer
                        // sees a running free receipt.
                        long timeNow = System.currentTimeMillis();
                        purchaseReceiptAsset.setExpiresAt(timeNow);
                        purchaseReceiptAsset.setMobileCreatedAt(timeNow);
                        // The receipt is saved before the callback runs, so the caller can reload
                        // state inside onCompleted and see the expired receipt.
                        AssetHelper.saveState(context, purchaseReceiptAsset);
                        if (callback != null) {
                            callback.onCompleted(true);
                        }
                    }

                    // The disable event is tracked even when no receipt was found and nothing was
                    // saved.
                    Analytics.getInstance().trackEvent(R.string.event_disabled_add_on, sourceProperties);
                })
                .setNeutralButton(catalogPageAsset.getRemoveNegativeButtonText(), null).create().show();
    }

    @Nullable
    public static CatalogPageAsset getCatalogPageForAssetTypePurchaseOrder(@NonNull final Context context,
                                                                           @NonNull final PurchaseOrderAsset purchaseOrderAsset) {
        Debug.v();
        // A purchase order with a parent id above 0 is resolved through its parent's catalog page;
        // otherwise its own id is used. For example, an order with id 12 and parent 5 loads the
        // page for 5, and an order with id 12 and parent 0 loads the page for 12.
        return AssetHelper.loadCatalogPageAssetByPurchaseOrder(context, purchaseOrderAsset.getParentId() > 0 ?
                purchaseOrderAsset.getParentId() : purchaseOrderAsset.getId());
    }

    /**
     * Returns the catalog pages linked to an attachment, ordered by section sort order. If the
     * query returns no cursor, the list is empty, never null.
     */
    @NonNull
    public static ArrayList<CatalogPageAsset> getCatalogPagesForAssetTypeAttachment(@NonNull Context context, int attachmentId, int userId) {
        Debug.v();
        ArrayList<CatalogPageAsset> catalogPageAssets = new ArrayList<>();
        Cursor cursorCatalogPage = context.getContentResolver().query(
                DatabaseContract.CatalogPages.buildCatalogPagesAssetTypeAttachmentUri(String.valueOf(attachmentId)),
                CatalogPageAsset.getProjectionCatalogSection(userId), null, null,
                "catalog_pages_catalog_sections.sort_order");
        if (cursorCatalogPage != null) {
            while (cursorCatalogPage.moveToNext()) {
                CatalogPageAsset catalogPageAsset = new CatalogPageAsset(cursorCatalogPage);
                // A page can come back once per section it belongs to. contains relies on
                // CatalogPageAsset equality, so only the first row for each page is kept, which is
                // the one with the lowest sort order. The check scans the list for every row.
                if (!catalogPageAssets.contains(catalogPageAsset)) {
                    catalogPageAssets.add(catalogPageAsset);
                }
            }
            // The cursor is closed only after all rows are read, because each CatalogPageAsset is
            // built from the cursor's current row.
            cursorCatalogPage.close();
        }
        return catalogPageAssets;
    }

    /**
     * Same query, ordering and duplicate removal as the attachment version, but it uses the
     * category URI.
     */
    @NonNull
    public static ArrayList<CatalogPageAsset> getCatalogPagesForAssetTypeCategory(@NonNull Context context,
                                                                                  int categoryId, int userId) {
        Debug.v();
        ArrayList<CatalogPageAsset> catalogPageAssets = new ArrayList<>();
        Cursor cursorCatalogPage = context.getContentResolver().query(
                DatabaseContract.CatalogPages.buildCatalogPagesAssetTypeCategoryUri(String.valueOf(categoryId)),
                CatalogPageAsset.getProjectionCatalogSection(userId), null, null,
                "catalog_pages_catalog_sections.sort_order");
        if (cursorCatalogPage != null) {
            while (cursorCatalogPage.moveToNext()) {
                CatalogPageAsset catalogPageAsset = new CatalogPageAsset(cursorCatalogPage);
                if (!catalogPageAssets.contains(catalogPageAsset)) {
                    catalogPageAssets.add(catalogPageAsset);
                }
            }
            cursorCatalogPage.close();
        }
        return catalogPageAssets;
    }

    /**
     * Same query, ordering and duplicate removal as the attachment version, but it uses the
     * flashcard URI.
     */
    @NonNull
    public static ArrayList<CatalogPageAsset> getCatalogPagesForAssetTypeFlashcard(@NonNull Context context, int flashcardId, int userId) {
        Debug.v();
        ArrayList<CatalogPageAsset> catalogPageAssets = new ArrayList<>();
        Cursor cursorCatalogPage = context.getContentResolver().query(
                DatabaseContract.CatalogPages.buildCatalogPagesAssetTypeFlashcardUri(String.valueOf(flashcardId)),
                CatalogPageAsset.getProjectionCatalogSection(userId), null, null,
                "catalog_pages_catalog_sections.sort_order");
        if (cursorCatalogPage != null) {
            while (cursorCatalogPage.moveToNext()) {
                CatalogPageAsset catalogPageAsset = new CatalogPageAsset(cursorCatalogPage);
                if (!catalogPageAssets.contains(catalogPageAsset)) {
                    catalogPageAssets.add(catalogPageAsset);
                }
            }
            cursorCatalogPage.close();
        }
        return catalogPageAssets;
    }

    /**
     * Same query, ordering and duplicate removal as the attachment version, but it uses the
     * learning module URI.
     */
    @NonNull
    public static ArrayList<CatalogPageAsset> getCatalogPagesForAssetTypeLearningModule(@NonNull Context context,
                                                                                        int learningModuleId, int userId) {
        Debug.v();
        ArrayList<CatalogPageAsset> catalogPageAssets = new ArrayList<>();
        Cursor cursorCatalogPage = context.getContentResolver().query(
                DatabaseContract.CatalogPages.buildCatalogPagesAssetTypeLearningModuleUri(String.valueOf(learningModuleId)),
                CatalogPageAsset.getProjectionCatalogSection(userId), null, null,
                "catalog_pages_catalog_sections.sort_order");
        if (cursorCatalogPage != null) {
            while (cursorCatalogPage.moveToNext()) {
                CatalogPageAsset catalogPageAsset = new CatalogPageAsset(cursorCatalogPage);
                if (!catalogPageAssets.contains(catalogPageAsset)) {
                    catalogPageAssets.add(catalogPageAsset);
                }
            }
            cursorCatalogPage.close();
        }
        return catalogPageAssets;
    }

    /**
     * Same query, ordering and duplicate removal as the attachment version, but it uses the
     * navigation item URI.
     */
    @NonNull
    public static ArrayList<CatalogPageAsset> getCatalogPagesForAssetTypeNavigationItem(@NonNull Context context, int navigationItemId, int userId) {
        Debug.v();
        ArrayList<CatalogPageAsset> catalogPageAssets = new ArrayList<>();
        Cursor cursorCatalogPage = context.getContentResolver().query(
                DatabaseContract.CatalogPages.buildCatalogPagesAssetTypeNavigationItemUri(String.valueOf(navigationItemId)),
                CatalogPageAsset.getProjectionCatalogSection(userId), null, null,
                "catalog_pages_catalog_sections.sort_order");
        if (cursorCatalogPage != null) {
            while (cursorCatalogPage.moveToNext()) {
                CatalogPageAsset catalogPageAsset = new CatalogPageAsset(cursorCatalogPage);
                if (!catalogPageAssets.contains(catalogPageAsset)) {
                    catalogPageAssets.add(catalogPageAsset);
                }
            }
            cursorCatalogPage.close();
        }
        return catalogPageAssets;
    }

    /**
     * Same query, ordering and duplicate removal as the attachment version, but it uses the topic
     * URI.
     */
    @NonNull
    public static ArrayList<CatalogPageAsset> getCatalogPagesForAssetTypeTopic(@NonNull Context context, int topicId, int userId) {
        Debug.v();
        ArrayList<CatalogPageAsset> catalogPageAssets = new ArrayList<>();
        Cursor cursorCatalogPage = context.getContentResolver().query(
                DatabaseContract.CatalogPages.buildCatalogPagesAssetTypeTopicUri(String.valueOf(topicId)),
                CatalogPageAsset.getProjectionCatalogSection(userId), null, null,
                "catalog_pages_catalog_sections.sort_order");
        if (cursorCatalogPage != null) {
            while (cursorCatalogPage.moveToNext()) {
                CatalogPageAsset catalogPageAsset = new CatalogPageAsset(cursorCatalogPage);
                if (!catalogPageAssets.contains(catalogPageAsset)) {
                    catalogPageAssets.add(catalogPageAsset);
                }
            }
            cursorCatalogPage.close();
        }
        return catalogPageAssets;
    }

    /**
     * Fills the {{remain_time}} and {{product_name}} placeholders in text, then parses the result
     * as HTML. With title "Pro" and time "3 days", "{{product_name}} ends in {{remain_time}}"
     * becomes "Pro ends in 3 days".
     */
    @NonNull
    public static CharSequence getCatalogSubstitutedString(@NonNull CatalogPageAsset catalogPageAsset,
                                                           @NonNull String text,
                                                           @NonNull String time) {
        Debug.v();
        Map map = new HashMap();
        map.put("remain_time", time);
        map.put("product_name", catalogPageAsset.getTitle());
        // '$' is the escape character, so "${{remain_time}}" stays as the literal
        // "{{remain_time}}". "|" separates a default value, so "{{other|none}}" becomes "none". An
        // unknown placeholder with no default is left unchanged.
        StringSubstitutor substitutor = new StringSubstitutor(map, "{{", "}}", '$', "|");
        // Substitution happens before HTML parsing. Any markup inside the product title or time
        // string is therefore read as HTML, not shown as text.
        return Html.fromHtml(substitutor.replace(text), Html.FROM_HTML_MODE_LEGACY);
    }

    /**
     * Returns true when at least one purchase order linked to the attachment, with the given order
     * type name and user classification, is also in the helper's available order assets. An empty
     * query result or a null cursor gives false.
     */
    public static boolean isBasePlanAssetTypeAttachment(Context context, int attachmentId, @NonNull String purchaseOrderTypeName, @NonNull String userClassificationName) {
        Debug.v("attachmentId: %d, purchaseOrderTypeName: %s, userClassificationName: %s", attachmentId, purchaseOrderTypeName, userClassificationName);
        ArrayList<PurchaseOrderAsset> purchaseOrderAssets = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(
                DatabaseContract.PurchaseOrders.buildAssetTypeAttachmentUri(String.valueOf(attachmentId)),
                PurchaseOrderAsset.PROJECTION,
                "purchase_order_types.name=? AND purchase_orders.user_classification=?",
                new String[]{purchaseOrderTypeName, userClassificationName},
                null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                purchaseOrderAssets.add(new PurchaseOrderAsset(cursor));
            }
            cursor.close();
        }
        // Collections.disjoint compares with equals, so an order counts as available when it
        // equals an element of availableOrderAssets.
        return !Collections.disjoint(PurchaseOrderHelper.getInstance(context).getPurchaseData().availableOrderAssets, purchaseOrderAssets);
    }

    /**
     * Same check as the attachment version, but it uses the category URI.
     */
    public static boolean isBasePlanAssetTypeCategory(Context context, int categoryId, @NonNull String purchaseOrderTypeName, @NonNull String userClassificationName) {
        Debug.v("categoryId: %d, purchaseOrderTypeName: %s, userClassificationName: %s", categoryId, purchaseOrderTypeName, userClassificationName);
        ArrayList<PurchaseOrderAsset> purchaseOrderAssets = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(
                DatabaseContract.PurchaseOrders.buildAssetTypeCategoryUri(String.valueOf(categoryId)),
                PurchaseOrderAsset.PROJECTION,
                "purchase_order_types.name=? AND purchase_orders.user_classification=?",
                new String[]{purchaseOrderTypeName, userClassificationName},
                null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                purchaseOrderAssets.add(new PurchaseOrderAsset(cursor));
            }
            cursor.close();
        }
        return !Collections.disjoint(PurchaseOrderHelper.getInstance(context).getPurchaseData().availableOrderAssets, purchaseOrderAssets);
    }

    /**
     * Same check as the attachment version, but it uses the flashcard URI.
     */
    public static boolean isBasePlanAssetTypeFlashcard(Context context, int flashcardId, @NonNull String purchaseOrderTypeName, @NonNull String userClassificationName) {
        Debug.v("flashcardId: %d, purchaseOrderTypeName: %s, userClassificationName: %s", flashcardId, purchaseOrderTypeName, userClassificationName);
        ArrayList<PurchaseOrderAsset> purchaseOrderAssets = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(
                DatabaseContract.PurchaseOrders.buildAssetTypeFlashcardUri(String.valueOf(flashcardId)),
                PurchaseOrderAsset.PROJECTION,
                "purchase_order_types.name=? AND purchase_orders.user_classification=?",
                new String[]{purchaseOrderTypeName, userClassificationName},
                null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                purchaseOrderAssets.add(new PurchaseOrderAsset(cursor));
            }
            cursor.close();
        }
        return !Collections.disjoint(PurchaseOrderHelper.getInstance(context).getPurchaseData().availableOrderAssets, purchaseOrderAssets);
    }

    /**
     * Same check as the attachment version, but it uses the learning module URI.
     */
    public static boolean isBasePlanAssetTypeLearningModule(Context context, int learningModuleId, @NonNull String purchaseOrderTypeName, @NonNull String userClassificationName) {
        Debug.v("learningModuleId: %d, purchaseOrderTypeName: %s, userClassificationName: %s", learningModuleId, purchaseOrderTypeName, userClassificationName);
        ArrayList<PurchaseOrderAsset> purchaseOrderAssets = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(
                DatabaseContract.PurchaseOrders.buildAssetTypeLearningModuleUri(String.valueOf(learningModuleId)),
                PurchaseOrderAsset.PROJECTION,
                "purchase_order_types.name=? AND purchase_orders.user_classification=?",
                new String[]{purchaseOrderTypeName, userClassificationName},
                null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                purchaseOrderAssets.add(new PurchaseOrderAsset(cursor));
            }
            cursor.close();
        }
        return !Collections.disjoint(PurchaseOrderHelper.getInstance(context).getPurchaseData().availableOrderAssets, purchaseOrderAssets);
    }

    /**
     * Same check as the attachment version, but it uses the navigation item URI.
     */
    public static boolean isBasePlanAssetTypeNavigationItem(Context context, int navigationItemId, @NonNull String purchaseOrderTypeName, @NonNull String userClassificationName) {
        Debug.v("navigationItemId: %d, purchaseOrderTypeName: %s, userClassificationName: %s", navigationItemId, purchaseOrderTypeName, userClassificationName);
        ArrayList<PurchaseOrderAsset> purchaseOrderAssets = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(
                DatabaseContract.PurchaseOrders.buildAssetTypeNavigationItemUri(String.valueOf(navigationItemId)),
                PurchaseOrderAsset.PROJECTION,
                "purchase_order_types.name=? AND purchase_orders.user_classification=?",
                new String[]{purchaseOrderTypeName, userClassificationName},
                null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                purchaseOrderAssets.add(new PurchaseOrderAsset(cursor));
            }
            cursor.close();
        }
        return !Collections.disjoint(PurchaseOrderHelper.getInstance(context).getPurchaseData().availableOrderAssets, purchaseOrderAssets);
    }

    /**
     * Same check as the attachment version, but it uses the topic URI.
     */
    public static boolean isBasePlanAssetTypeTopic(Context context, int topicId, @NonNull String purchaseOrderTypeName, @NonNull String userClassificationName) {
        Debug.v("topicId: %d, purchaseOrderTypeName: %s, userClassificationName: %s", topicId, purchaseOrderTypeName, userClassificationName);
        ArrayList<PurchaseOrderAsset> purchaseOrderAssets = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(
                DatabaseContract.PurchaseOrders.buildAssetTypeTopicUri(String.valueOf(topicId)),
                PurchaseOrderAsset.PROJECTION,
                "purchase_order_types.name=? AND purchase_orders.user_classification=?",
                new String[]{purchaseOrderTypeName, userClassificationName},
                null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                purchaseOrderAssets.add(new PurchaseOrderAsset(cursor));
            }
            cursor.close();
        }
        return !Collections.disjoint(PurchaseOrderHelper.getInstance(context).getPurchaseData().availableOrderAssets, purchaseOrderAssets);
    }

    /**
     * Navigates to the purchase order screen for the page's purchase order, passing the tab to
     * open and the page itself in the extra bundle. It returns the navigation item it built. The
     * context is cast to Activity, so it must be one.
     */
    @NonNull
    public static NavigationItemAsset openCatalogUpgradeScreen(@NonNull final Context context,
                                                               @NonNull final CatalogPageAsset catalogPageAsset,
                                                               final int tabIndex) {
        Debug.v();
        NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
        navigationItemAsset.setNavigationDestination("purchase_order");
        navigationItemAsset.setResourceId(catalogPageAsset.getPurchaseOrderId());
        // The tab index uses EXTRA_BUNDLE_ADD_ON_PURCHASE_TAB_INDEX. The page is stored as a
        // Parcelable under "key_extra_bundle_asset", so whatever reads it must use that exact key.
        navigationItemAsset.getExtraBundle().putInt(EXTRA_BUNDLE_ADD_ON_PURCHASE_TAB_INDEX, tabIndex);
        navigationItemAsset.getExtraBundle().putParcelable("key_extra_bundle_asset", catalogPageAsset);
        // Both extras are put into the bundle before setFragment is called, so the target gets
        // them at the moment it is created.
        FragmentFactory.setFragment((Activity) context, navigationItemAsset);
        return navigationItemAsset;
    }

    /**
     * Opens the dashboard by encoding a "dashboard" navigation item as a deep link URI on an
     * Intent for HomeWidgetActivity. Unlike openCatalogUpgradeScreen, it starts the home activity
     * and does not swap a fragment.
     */
    public static void openDashboard(@NonNull final Activity activity, final int dashboardId) {
        NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
        navigationItemAsset.setNavigationDestination("dashboard");
        navigationItemAsset.setResourceId(dashboardId);
        Intent intent = new Intent(activity, HomeWidgetActivity.class);
        intent.setData(Utils.createDeeplinkUri(navigationItemAsset));
        FragmentFactory.startHomeActivity(activity, intent, null);
    }
}
