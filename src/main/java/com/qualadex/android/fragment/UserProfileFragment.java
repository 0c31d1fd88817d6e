/*
 * Builds the user profile screen as a vertical stack of ProfileSection views, which updateView
 * rebuilds from scratch each time the catalog loader finishes, the fragment resumes, a content
 * sync completes or the content observer sees user or profile-state changes. Each create method
 * returns one section view, or null when it has nothing to show, and updateView appends them in a
 * fixed order before filling the sign-out link and the version and content labels. Rows react
 * through ItemNotification handlers that open dialogs, start network calls or syncs, or navigate.
 * mCatalogSectionAssets, mUserAsset and bIsSyncing are the state shared across rebuilds, and the
 * observer is registered in onResume and removed in onPause.
 */
package com.qualadex.android.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.ContentObserver;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.content.Loader;

import com.apptimize.Apptimize;
import com.google.android.material.snackbar.Snackbar;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.StudyGoalHelper;
import com.qualadex.android.SubscriptionHelper;
import com.qualadex.android.TransitionHelper;
import com.qualadex.android.UserHelper;
import com.qualadex.android.UserUtils;
import com.qualadex.android.Utils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.dialog.CustomDialogFragment;
import com.qualadex.android.dialog.DatePickerDialog;
import com.qualadex.android.dialog.PhoneNumberDialog;
import com.qualadex.android.loader.CatalogSectionsLoader;
import com.qualadex.android.model.App;
import com.qualadex.android.model.AppAsset;
import com.qualadex.android.model.CatalogPageAsset;
import com.qualadex.android.model.CatalogSectionAsset;
import com.qualadex.android.model.ClassificationAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.model.PurchaseReceiptAsset;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.model.UserProfileConfigurationAsset;
import com.qualadex.android.model.UserProfileStateEntry;
import com.qualadex.android.model.user.BaseSerializer;
import com.qualadex.android.model.user.UserPhone;
import com.qualadex.android.network.NetworkClient;
import com.qualadex.android.network.Response;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.sync.SyncUtils;
import com.qualadex.android.ui.ProfileSection;
import com.qualadex.android.ui.ProfileSectionItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.text.WordUtils;

/**
 * User profile fragment.
 */
public class UserProfileFragment extends BaseFragment {

    /**
     * Loader id for the catalog sections loader; onCreateLoader and onLoadFinished handle only
     * this id themselves and hand every other id to the base class.
     */
    private static final int LOADER_CATALOGS = 100;

    /**
     * Asset of the active user, reloaded at the start of every updateView; row handlers read this
     * field when tapped, so they see whatever the most recent rebuild loaded.
     */
    private UserAsset mUserAsset;

    /**
     * Sync flag that decides whether the sync row shows its progress bar on each rebuild; seeded
     * in onCreate, set true by syncProgress and cleared by syncContentCompleted.
     */
    private boolean bIsSyncing;

    /**
     * Result of the catalog loader; it stays null until onLoadFinished runs, and while null
     * createCatalogSection returns null, so no catalog section is shown.
     */
    private ArrayList<CatalogSectionAsset> mCatalogSectionAssets;

    /**
     * The Handler is created on the thread that constructs the fragment, so onChange is delivered
     * on that thread and may rebuild views directly.
     */
    private ContentObserver mContentObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            Debug.v("User data changed (selfChange: %b, uri: %s)", selfChange, uri);
            // updateView does not read its argument, so 0 is passed; every change rebuilds the
            // whole screen.
            updateView(0);
        }
    };

    /**
     * Constructor to create a new instance of the fragment and set the fragment arguments.
     *
     * @param navigationItemAsset The {@link NavigationItemAsset} that determines which fragment to
     *                            create.
     * @return The new instance.
     */
    public static UserProfileFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();
        // Arguments are kept by the framework when the fragment is re-created, which is why the
        // navigation item travels in the Bundle instead of a field.
        UserProfileFragment fragment = new UserProfileFragment();
        Bundle args = new Bundle();
        args.putParcelable("key_navigation_item_asset", navigationItemAsset);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Required by the base class; this screen handles taps through ItemNotification handlers, so
     * this only logs.
     */
    @Override
    public void onClick(View v) {
        Debug.v();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();
        // Seeds the flag so that, if a sync was already running when the screen opened, the first
        // rebuilds already show the sync row's progress bar.
        bIsSyncing = SyncUtils.isSyncRunning();
        Debug.v("isSyncing: %b", bIsSyncing);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Debug.v();
        // forceLoad starts the catalog load immediately; the list arrives in onLoadFinished, which
        // stores it and triggers another rebuild.
        mLoaderManager.initLoader(LOADER_CATALOGS, null, this).forceLoad();
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,@Nullable Bundle savedInstanceState) {
        Debug.v();
        // attachToRoot is false because the fragment returns the view and the framework attaches
        // it.
        mView = inflater.inflate(R.layout.fragment_user_profile, container, false);

        // First build of the sections; mCatalogSectionAssets is usually still null here, so the
        // catalog section appears only after the loader delivers.
        updateView(0);

        return mView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu items come from the base class inflation; each is looked up and null-checked
        // because the menu might not contain it.
        super.onCreateOptionsMenu(menu, inflater);

        // Hide the user account and search options on this screen.
        MenuItem item = menu.findItem(R.id.user_account);
        if (item != null) {
            item.setVisible(false);
            item.setEnabled(false);
        }

        item = menu.findItem(R.id.action_search);
        if (item != null) {
            item.setVisible(false);
            item.setEnabled(false);
        }
    }

    @NonNull
    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        Debug.v();

        // Only LOADER_CATALOGS is built here; any other id falls through to the base class.
        switch (id) {
            case LOADER_CATALOGS: {
                return new CatalogSectionsLoader(mContext);
            }
            default:
                return super.onCreateLoader(id, args);
        }
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        int id = loader.getId();
        Debug.v(id);

        switch (id) {
            case LOADER_CATALOGS: {
                // Unchecked cast: for this id the data is the list produced by
                // CatalogSectionsLoader.
                mCatalogSectionAssets = (ArrayList<CatalogSectionAsset>) data;
                // Rebuild so the catalog section, which createCatalogSection could not build
                // without data, now appears.
                updateView(0);
                break;
            }
            default:
                super.onLoadFinished(loader, data);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Debug.v();
    }

    /**
     * Runs on every return to the screen, so the title is reset and the observer re-registered
     * each time.
     */
    @Override
    public void onResume() {
        super.onResume();
        Debug.v();

        setToolbarTitle(getString(R.string.user_profile));

        // notifyForDescendants is true, so a change to any URI under either path fires the same
        // observer object and causes a full rebuild.
        mContext.getContentResolver().registerContentObserver(
                DatabaseContract.UserProfileStateEntries.CONTENT_URI,
                true,
                mContentObserver);
        mContext.getContentResolver().registerContentObserver(
                DatabaseContract.User.CONTENT_URI,
                true,
                mContentObserver);

        // Rebuild on resume because the observer is unregistered while paused, so changes made
        // elsewhere in that time were not seen.
        updateView(0);
    }

    @Override
    public void onPause() {
        super.onPause();
        Debug.v();

        // One call removes the observer from both URIs, since the same object was registered for
        // each.
        mContext.getContentResolver().unregisterContentObserver(mContentObserver);
    }

    @Override
    public void syncContentCompleted() {
        Debug.v();

        // The flag is cleared before rebuilding so the new sync row is created without its
        // progress bar.
        bIsSyncing = false;
        updateView(0);
    }

    /**
     * Rebuild order: account, catalog, discussion, study goal, plan, A/B testing, journey and
     * settings sections, then the sign-out link and app info labels outside the sections
     * container.
     */
    @Override
    public void updateView(int assetId) {
        Debug.v();

        // Load the UserAsset of the active user.
        mUserAsset = AssetHelper.loadUser(mContext, UserHelper.getActiveUser(mContext));

        // Make sure we have dependencies and that view has been created.
        if (mContext == null || mView == null || mUserAsset == null) {
            // Leaves without touching views when the fragment has no context or view yet, or there
            // is no active user asset; nothing is cleared, so any earlier rows stay as they were.
            return;
        }

        // Add the sign out section.
        setupSignOutSection();

        // Find the container for all of the sections.
        ViewGroup sections = mView.findViewById(R.id.sections);
        // Every rebuild starts from an empty container, so no row state survives; anything a row
        // must keep, such as the sync progress bar, is recreated from fields like bIsSyncing.
        sections.removeAllViews();

        // Add the account section.
        View accountSection = createAccountSection();
        sections.addView(accountSection);

        // Add the catalog section so the users can view each individual catalog.
        View catalogSection = createCatalogSection();
        // Null when the loader has not delivered yet or no catalog page counts as purchased.
        if (catalogSection != null) {
            sections.addView(catalogSection);
        }

        // Add the discussion section if applicable
        if (Utils.isDiscussionEnabled(mContext)) {
            View discussionSection = createDiscussionSection();
            sections.addView(discussionSection);
        }

        // Add the study goal section.
        View studyGoalSection = createStudyGoalSection();
        if (studyGoalSection != null) {
            sections.addView(studyGoalSection);
        }

        // Add the plan section.
        View planSection = createPlanSection();
        if (planSection != null) {
            sections.addView(planSection);
        }

        // Add the A/B Testing section.
        if (mUserAsset.isTester()) {
            View abTestingSection = createABTestingSection();
            sections.addView(abTestingSection);
        }

        // Add the journey section(s) if applicable.
        if (!TextUtils.isEmpty(mUserAsset.getClassification())) {
            // Add the classification section.
            View classificationSection = createJourneySectionClassification();
            // Null when no ClassificationAsset loads for the user; the date and status builder is
            // told so it can move the journey title onto its first section.
            if (classificationSection != null) {
                sections.addView(classificationSection);
            }

            // Add the date and status sections.
            ArrayList<View> datesAndStatusSections = createJourneySectionDatesAndStatuses(classificationSection);
            // The returned list may be empty; sections are added in classification order, current
            // classification first.
            for (View datesAndStatusSection : datesAndStatusSections) {
                sections.addView(datesAndStatusSection);
            }
        }

        // Add the settings section.
        View settingsSection = createSettingsSection();
        sections.addView(settingsSection);

        // Setup the app info section.
        setupAppInfoSection();
    }

    /**
     * Create the A/B Testing section.
     */
    @NonNull
    private View createABTestingSection() {
        // Builds one row per variant returned by Apptimize.getVariants, each opening a dialog to
        // force or clear that variant, followed by a row that clears all forced variants.
        Debug.v();

        // Create the section.
        ProfileSection section = new ProfileSection(mContext);
        section.setTitle(getString(R.string.user_profile_ab_testing));

        // Add all tests.
        Map<Long, Map<String, Object>> variants = Apptimize.getVariants();
        // When getVariants returns null the section keeps its title but gets no rows, not even the
        // clear-all row.
        if (variants != null) {
            for (Map.Entry<Long, Map<String, Object>> variant : variants.entrySet()) {
                Map<String, Object> variantMap = variant.getValue();
                // The key and text are final so the dialog button handlers created later can use
                // them after the loop moves on.
                final Long key = variant.getKey();

                // Format the test string.
                final String text = getString(
                        R.string.ab_testing_test_entry,
                        variantMap.get("experimentName"),
                        variantMap.get("variantName"));

                // Add a test item row.
                ProfileSectionItem item = new ProfileSectionItem(mContext);
                // The same formatted text serves as the row label, the dialog title and the
                // argument of both confirmation toasts.
                item.setText(text);
                item.setNotification(new ItemNotification() {
                    @Override
                    public void onItemSelected(@NonNull ProfileSectionItem item) {
                        Debug.v();

                        // Ask if the user wants to force or clear it.
                        CustomDialogFragment dialogFragment = new CustomDialogFragment.Builder(mContext)
                                .setTitle(text)
                                .setPositiveButton(R.string.ab_testing_button_force, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Debug.v("Force test");

                                        // Force the test.
                                        Apptimize.forceVariant(key);

                                        // Show a toast that the test has been forced.
                                        Toast.makeText(mContext, getString(R.string.ab_testing_test_done_force, text), Toast.LENGTH_SHORT).show();
                                    }
                                })
                                .setNegativeButton(R.string.ab_testing_button_clear, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Debug.v("Clear test");

                                        // Clear the test.
                                        Apptimize.clearForcedVariant(key);

                                        // Show a toast that the test has been cleared.
                                        Toast.makeText(mContext, getString(R.string.ab_testing_test_done_clear, text), Toast.LENGTH_SHORT).show();
                                    }
                                })
                                .create();
                        // The cast means the hosting context must be a FragmentActivity for the
                        // dialog to be shown.
                        dialogFragment.show(((FragmentActivity) mContext).getSupportFragmentManager(), CustomDialogFragment.class.getSimpleName());
                    }

                    @Override
                    public void onInfoSelected() {
                        Debug.v();
                    }
                }, true, true, false);
                // Rows follow the iteration order of the map Apptimize returns.
                section.addItem(item);
            }

            // Add an item to clear all forced tests.
            ProfileSectionItem item = new ProfileSectionItem(mContext);
            item.setText(getString(R.string.ab_testing_button_clear_all));
            // Distinct color for the clear-all row, the same one the reset progress row uses.
            item.setCustomColor(R.color.floater_text_two);
            item.setNotification(new ItemNotification() {
                @Override
                public void onItemSelected(@NonNull ProfileSectionItem item) {
                    Debug.v();

                    // Clear all of the forced tests.
                    Apptimize.clearAllForcedVariants();

                    // Show a toast that all the forced tests have been cleared.
                    Toast.makeText(mContext, getString(R.string.ab_testing_test_done_clear_all), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onInfoSelected() {
                    Debug.v();
                }
            }, true, true, false);
            // Appended after every variant row, so it is always last in the section.
            section.addItem(item);
        }

        return section;
    }

    /**
     * Create the account section.
     */
    @NonNull
    private View createAccountSection() {
        // Builds the account rows: an optional first name, the email with an info dialog, the
        // password change row, and a phone row when the product variable enables it.
        Debug.v();

        ProfileSection section = new ProfileSection(mContext);
        section.setTitle(getString(R.string.user_profile_account));

        String name = mUserAsset.getFirstName();
        // The first name row is left out when the name is null or empty; it has no handler
        // attached.
        if (!TextUtils.isEmpty(name)) {
            // Create the first name row.
            ProfileSectionItem firstNameItem = new ProfileSectionItem(mContext);
            firstNameItem.setText(name);
            section.addItem(firstNameItem);
        }

        // Create the email row.
        ProfileSectionItem emailItem = new ProfileSectionItem(mContext);
        // The email row only responds through onInfoSelected, which shows an explanatory dialog;
        // selecting the row itself only logs.
        emailItem.setText(mUserAsset.getEmail());
        emailItem.setCustomColor(R.color.text_tertiary_70_transparent);
        emailItem.setNotification(new ItemNotification() {
            @Override
            public void onItemSelected(@NonNull ProfileSectionItem item) {
                Debug.v();
            }

            @Override
            public void onInfoSelected() {
                Debug.v();

                // Show an alert about the user's email.
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle(R.string.user_profile_account_email_dialog_title)
                        .setMessage(R.string.user_profile_account_email_dialog_message)
                        .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                            dialog.dismiss();
                        });
                builder.show();
            }
        }, false, false, true);
        section.addItem(emailItem);

        // Create the password row.
        ProfileSectionItem passwordItem = new ProfileSectionItem(mContext);
        passwordItem.setText(getString(R.string.user_profile_password));
        passwordItem.setNotification(new ItemNotification() {
            @Override
            public void onItemSelected(@NonNull ProfileSectionItem item) {
                Debug.v();
                // Starts the password change flow; the result is handled by the callback inside
                // changePassword.
                changePassword();
            }

            @Override
            public void onInfoSelected() {
                Debug.v();
            }
        }, true, true, false);
        section.addItem(passwordItem);

        // Create the phone number row if enabled by the content.
        boolean showPhoneNumber = AssetHelper.loadProductVar(mContext, mContext.getString(R.string.show_phone_number), false);
        // Defaults to false, so without the product variable the phone row is not shown.
        Debug.v("showPhoneNumber: %b", showPhoneNumber);

        if (showPhoneNumber) {
            ProfileSectionItem phoneItem = new ProfileSectionItem(mContext);
            // Shows an empty phone when none is stored, otherwise the number formatted for the
            // country of the device's default locale; with a locale country of US, for example,
            // "US" is the region passed to formatNumber.
            phoneItem.setText(
                    getString(
                            R.string.user_profile_phone,
                            TextUtils.isEmpty(mUserAsset.getPhone()) ? "" : PhoneNumberUtils.formatNumber(mUserAsset.getPhone(), Locale.getDefault().getCountry())));
            phoneItem.setNotification(new ItemNotification() {
                @Override
                public void onItemSelected(@NonNull ProfileSectionItem item) {
                    Debug.v();
                    // Opens the phone dialog; a changed number is sent to the server and saved
                    // locally.
                    updatePhoneNumber();
                }

                @Override
                public void onInfoSelected() {
                    Debug.v();

                    // Show an alert about the phone number.
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setTitle(R.string.user_profile_account_phone_dialog_title)
                            .setMessage(R.string.user_profile_account_phone_dialog_message)
                            .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                                dialog.dismiss();
                            });
                    builder.show();
                }
            }, true, false, true);
            section.addItem(phoneItem);
        }

        return section;
    }

    /**
     * Creates the catalog section and content rows.
     *
     * @return The new catalog section.
     */
    @Nullable
    private View createCatalogSection() {
        // Walks every page of every loaded catalog section, keeps those that count as purchased,
        // and makes one row per kept page that opens UserProfileCatalogFragment.
        Debug.v();

        ProfileSection profileSection = null;
        // Read once so every page is compared against the same instant during this build.
        final long now = System.currentTimeMillis();

        if (mCatalogSectionAssets != null) {
            // Create the catalog section
            final ProfileSection catalogSection = new ProfileSection(mContext);
            catalogSection.setTitle(getString(R.string.catalog_user_profile));
            catalogSection.setContentDescription(getString(R.string.catalog_user_profile));

            // Get all the user's purchased products
            ArrayList<CatalogPageAsset> purchasedCatalogPageAssets = new ArrayList<>();
            for (CatalogSectionAsset catalogSectionAsset : mCatalogSectionAssets) {
                // Pages are gathered across all catalog sections into one flat list.
                List<CatalogPageAsset> catalogPageAssets = catalogSectionAsset.getCatalogPageAssets();
                for (CatalogPageAsset catalogPageAsset : catalogPageAssets) {

                    Debug.v("sectionId: %d catalogPageId: %d, purchaseEnabled: %b, paid: %s, free: %s, title: %s",
                            catalogSectionAsset.getId(),
                            catalogPageAsset.getId(),
                            catalogPageAsset.getPurchaseEnabled(),
                            catalogPageAsset.getPurchaseReceiptExpiresAtPaid(),
                            catalogPageAsset.getPurchaseReceiptExpiresAtFree(),
                            catalogPageAsset.getTitle());

                    // contains relies on CatalogPageAsset.equals, so a page already kept from an
                    // earlier section is not added again.
                    if (!purchasedCatalogPageAssets.contains(catalogPageAsset)) {
                        if (catalogPageAsset.getPurchaseEnabled()) {
                            // A purchase-enabled page counts when it has any paid expiry, or a
                            // free expiry that is 0 or later than now; for example a free expiry
                            // of 0 counts, while a free expiry of now minus 1000 with no paid
                            // expiry does not.
                            if (catalogPageAsset.getPurchaseReceiptExpiresAtPaid() != null
                                    || (catalogPageAsset.getPurchaseReceiptExpiresAtFree() != null
                                        && (catalogPageAsset.getPurchaseReceiptExpiresAtFree() == 0L
                                            || catalogPageAsset.getPurchaseReceiptExpiresAtFree() > now))) {
                                purchasedCatalogPageAssets.add(catalogPageAsset);
                            }
                        }
                    }
                }
            }

            // Create a row per product
            for (final CatalogPageAsset catalogPageAsset : purchasedCatalogPageAssets) {
                ProfileSectionItem catalogItem = new ProfileSectionItem(mContext);
                catalogItem.setText(catalogPageAsset.getTitle());
                catalogItem.setNotification(new ItemNotification() {
                    @Override
                    public void onItemSelected(@NonNull ProfileSectionItem item) {
                        Debug.v();

                        // Open the user profile catalog page screen.
                        final String fragTag = UserProfileCatalogFragment.class.getSimpleName();
                        // The catalog page screen replaces the shared container and goes on the
                        // back stack under its class name, so Back returns to this profile;
                        // commitAllowingStateLoss lets the commit proceed after state has been
                        // saved.
                        mFragmentManager.beginTransaction()
                                .replace(R.id.container, UserProfileCatalogFragment.newInstance(
                                        mNavigationItemAsset,
                                        catalogPageAsset,
                                        mUserAsset), fragTag)
                                .addToBackStack(fragTag)
                                .commitAllowingStateLoss();
                    }

                    @Override
                    public void onInfoSelected() {
                        Debug.v();
                    }
                }, true, true, false);
                catalogSection.addItem(catalogItem);
            }

            // Store the catalog section
            if (catalogSection.hasItems()) {
                profileSection = catalogSection;
            }
        }

        return profileSection;
    }

    /**
     * Builds a single untitled row that navigates to the discussions destination; updateView only
     * calls this when discussions are enabled.
     */
    @NonNull
    private View createDiscussionSection() {
        Debug.v("discussions section");
        // Create the discussions section.
        ProfileSection section = new ProfileSection(mContext);
        ProfileSectionItem discussionsItem = new ProfileSectionItem(mContext);
        discussionsItem.setText(getString(R.string.discussions));
        discussionsItem.setNotification(new ItemNotification() {

            @Override
            public void onItemSelected(@NonNull ProfileSectionItem item) {
                // A fresh navigation item carries only the destination name and is handed to
                // FragmentFactory with the host activity.
                NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
                navigationItemAsset.setNavigationDestination("discussions");
                FragmentFactory.setFragment(getActivity(), navigationItemAsset);
            }

            @Override
            public void onInfoSelected() {

            }
        }, true, true, false);
        section.addItem(discussionsItem);
        return section;
    }

    /**
     * Creates the rows that house a date for a specific key based on what content defined.
     *
     * @param currentClassification True if current classification, false if previous.
     * @param userProfileStateEntry The entry to be used to create item.
     * @return The item.
     */
    private ProfileSectionItem createJourneyItem(
            @NonNull UserProfileStateEntry userProfileStateEntry,
            boolean currentClassification) {
        // Builds a row for one profile-state entry: label from the display name or key,
        // description from a date or status value, and a tap handler only for the current
        // classification when TransitionHelper enables the field.
        Debug.v("currentClassification: %b, userProfileStateEntry: %s", currentClassification, userProfileStateEntry);

        // Create the item.
        ProfileSectionItem item = new ProfileSectionItem(mContext);

        // Get the display name for this property.
        String displayName = userProfileStateEntry.getDisplayName();
        Debug.v("displayName: %s", displayName);
        // Fallback label from the key: underscores become spaces and WordUtils capitalizes each
        // word, so "due_date" becomes "Due Date"; a null key leaves the label null.
        if (TextUtils.isEmpty(displayName)) {
            // Fall back to the key.
            String key = userProfileStateEntry.getKey();
            Debug.v("key: %s", key);
            displayName = key;
            if (key != null) {
                // Format the key as a display name.
                displayName = key.replaceAll("_", " ");
                displayName = WordUtils.capitalize(displayName);
            }
        }

        item.setText(displayName);

        // Date rows always show the formatted date; only current-classification rows whose "date"
        // field is enabled for the user's classification get a handler.
        if (userProfileStateEntry.isValueDate()) {
            Debug.v("Value is date");

            // Get the date and set it as the description on the item.
            String dateStr = userProfileStateEntry.getFormattedDateValueForUserDisplay();
            item.setDescription(dateStr);

            // Allow editing the date if the field is enabled for the current classification.
            if (currentClassification) {
                TransitionHelper transitionHelper = TransitionHelper.getInstance(mContext);
                boolean enabled = transitionHelper.isFieldEnabled(userProfileStateEntry, "date", mUserAsset.getClassification());
                Debug.v("enabled: %b", enabled);
                if (enabled) {
                    item.setNotification(new ItemNotification() {
                        @Override
                        public void onItemSelected(@NonNull ProfileSectionItem item) {
                            Debug.v();

                            // Create and show the date picker dialog.
                            final DatePickerDialog datePickerDialog = new DatePickerDialog(mContext);

                            // Update the date picker with the current user's value.
                            Calendar calendarDate = userProfileStateEntry.getValueAsCalendarDate();
                            datePickerDialog.updateDate(
                                    calendarDate.get(Calendar.YEAR),
                                    calendarDate.get(Calendar.MONTH),
                                    calendarDate.get(Calendar.DAY_OF_MONTH));

                            datePickerDialog.setOnSubmitListener(new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Debug.v();

                                    // Format the date to a format that the API will accept.
                                    Calendar calendar = Calendar.getInstance();
                                    calendar.set(datePickerDialog.getYear(), datePickerDialog.getMonth(), datePickerDialog.getDayOfMonth());
                                    String apiDate = userProfileStateEntry.getFormattedDateForApi(calendar);
                                    Debug.v("apiDate: %s", apiDate);

                                    // Update the database and sync it.
                                    userProfileStateEntry.setValue(apiDate);
                                    userProfileStateEntry.setSynced(false);
                                    AssetHelper.saveState(mContext, userProfileStateEntry);
                                    SyncUtils.uploadUserProfileStates(mContext);

                                    // Track the date state change.
                                    HashMap<String, String> properties = new HashMap<>();
                                    properties.put(getString(R.string.property_date), apiDate);
                                    // The key is converted to camel case using '_' as the
                                    // separator before being sent as the date type property.
                                    properties.put(getString(R.string.property_date_type), Utils.convertToCamelcase(userProfileStateEntry.getKey(), '_'));
                                    Analytics.getInstance().trackEvent(R.string.event_updated_journey_date, properties);
                                }
                            });
                            datePickerDialog.show();
                        }

                        @Override
                        public void onInfoSelected() {
                            Debug.v();
                        }
                    }, true, false, false);
                }
            }
        } else if (userProfileStateEntry.isValueStatus()) {
            Debug.v("Value is status");

            // For the current classification, the enabled flag both picks the status description
            // format and decides whether the row opens the questionnaire.
            if (currentClassification) {
                TransitionHelper transitionHelper = TransitionHelper.getInstance(mContext);
                boolean enabled = transitionHelper.isFieldEnabled(userProfileStateEntry, "status", mUserAsset.getClassification());
                Debug.v("enabled: %b", enabled);
                String descriptionText = userProfileStateEntry.getFormattedStatusValueForUserDisplay(mContext, enabled);
                item.setDescription(descriptionText);
                if (enabled) {
                    item.setNotification(new ItemNotification() {
                        @Override
                        public void onItemSelected(@NonNull ProfileSectionItem item) {
                            Debug.v();

                            // Show the questionnaire.
                            TransitionHelper transitionHelper = TransitionHelper.getInstance(mContext);
                            // The cast requires mContext to be an Activity.
                            transitionHelper.startQuestionnaire((Activity) mContext);
                        }

                        @Override
                        public void onInfoSelected() {
                        }
                    }, true, false, false);
                }
            } else {
                // Rows of earlier classifications always show the status formatted as not enabled
                // and never get a handler.
                String descriptionText = userProfileStateEntry.getFormattedStatusValueForUserDisplay(mContext, false);
                item.setDescription(descriptionText);
            }
        }

        return item;
    }

    /**
     * Builds the journey section headed by one row with the user's classification name and an info
     * dialog; returns null when no ClassificationAsset loads.
     */
    @Nullable
    private View createJourneySectionClassification() {
        // Create the journey section.
        ProfileSection section = null;

        // Create and add the classification section and item.
        ClassificationAsset classificationAsset = AssetHelper.loadClassification(mContext, mUserAsset);
        Debug.v("classificationAsset: %s", classificationAsset);
        if (classificationAsset != null) {
            section = new ProfileSection(mContext);
            section.setTitle(getString(R.string.user_profile_journey));

            // Create the item and set it's text to the formatted classification name.
            ProfileSectionItem item = new ProfileSectionItem(mContext);
            String classificationName = classificationAsset.getDisplayName();
            if (TextUtils.isEmpty(classificationName)) {
                // Same fallback as for entry keys: underscores become spaces and each word is
                // capitalized; here the name is used without a null check.
                classificationName = classificationAsset.getName().replaceAll("_", " ");
                classificationName = WordUtils.capitalize(classificationName);
            }
            item.setText(classificationName);

            // Set the item's notification behavior and add the item to the section.
            item.setNotification(new ItemNotification() {
                @Override
                public void onItemSelected(@NonNull ProfileSectionItem item) {
                }

                @Override
                public void onInfoSelected() {
                    Debug.v();

                    // Show an alert explaining the journey section.
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setTitle(R.string.user_profile_journey_dialog_title)
                            .setMessage(R.string.user_profile_journey_dialog_message)
                            .setNegativeButton(android.R.string.ok, (dialog, which) -> {
                                dialog.dismiss();
                            });
                    builder.show();
                }
            }, false, false, true);
            // Selecting the row does nothing; only its info action responds.
            section.addItem(item);
        }

        return section;
    }

    /**
     * Create the journey sections that house the dates and statuses.
     */
    @NonNull
    private ArrayList<View> createJourneySectionDatesAndStatuses(@Nullable View classificationSection) {
        // Groups all stored profile-state entries by classification, current one first, and builds
        // one section per group, showing each key only once across all sections.
        Debug.v();

        ArrayList<View> dateAndStatusSections = new ArrayList<>();

        // Get the active classification name.
        final String activeClassificationName = mUserAsset.getClassification();

        // Load all of the user profile states.
        ArrayList<UserProfileStateEntry> userProfileStateEntries = AssetHelper.loadUserProfileStateEntries(mContext);

        // Organize the profile states by classification name.
        Map<String, ArrayList<UserProfileStateEntry>> profileStatesByClassificationName = new LinkedHashMap<>();
        ArrayList<UserProfileStateEntry> currentClassificationEntries = new ArrayList<>();
        // The current classification goes into the LinkedHashMap first, so its section is built
        // first and claims shared keys before any older classification can.
        profileStatesByClassificationName.put(activeClassificationName, currentClassificationEntries);
        Debug.v("classification: %s", activeClassificationName);
        for (UserProfileStateEntry userProfileStateEntry : userProfileStateEntries) {
            Debug.v("userProfileStateEntry: %s", userProfileStateEntry);
            // Objects.equals also matches entries whose classification name is null when the
            // user's is null.
            if (Objects.equals(activeClassificationName, userProfileStateEntry.getClassificationName())) {
                currentClassificationEntries.add(userProfileStateEntry);
            } else {
                // Entries from other classifications are kept only when they have a non-empty
                // value, while current entries are kept regardless; other groups follow in the
                // order they first appear.
                if (!TextUtils.isEmpty(userProfileStateEntry.getValue())) {
                    ArrayList<UserProfileStateEntry> classificationEntries = profileStatesByClassificationName.get(userProfileStateEntry.getClassificationName());
                    if (classificationEntries == null) {
                        // Add a new list.
                        classificationEntries = new ArrayList<>();
                        profileStatesByClassificationName.put(userProfileStateEntry.getClassificationName(), classificationEntries);
                    }
                    classificationEntries.add(userProfileStateEntry);
                }
            }
        }

        // Keep track of which items have already been added.
        ArrayList<String> uniqueKeys = new ArrayList<>();

        // The study goal key is never shown here.
        uniqueKeys.add("study_goal");

        // Create all of the sections.
        for (Map.Entry<String, ArrayList<UserProfileStateEntry>> keyValueEntry : profileStatesByClassificationName.entrySet()) {
            // Get all of the profile state entries for this classification name.
            ArrayList<UserProfileStateEntry> classificationEntries = keyValueEntry.getValue();
            String classificationName = keyValueEntry.getKey();

            // Create the section.
            ProfileSection section = new ProfileSection(mContext);
            boolean isCurrentClassification = Objects.equals(activeClassificationName, classificationName);
            // The classification name becomes the content description, so sections without a title
            // still carry a label.
            section.setContentDescription(classificationName);
            // Only the current classification's section can take the journey title, and only when
            // there is no classification section to carry it.
            if (isCurrentClassification && classificationSection == null) {
                // If this is the current classification and the classification section does not
                // exist set its title.
                section.setTitle(getString(R.string.user_profile_journey));
            }

            // Add all of the unique items for this classification name.
            boolean hasEntries = addUniqueSectionItems(section, classificationEntries, uniqueKeys, isCurrentClassification);
            // Sections that added no new key are dropped, so a classification whose keys were all
            // shown earlier produces no section.
            if (hasEntries) {
                // Add the new section to be used later.
                dateAndStatusSections.add(section);
            }
        }

        return dateAndStatusSections;
    }

    /**
     * Create the plan section.
     */
    @Nullable
    private View createPlanSection() {
        // Picks a title, subtitle and action row from the purchase order type and the user's
        // upgrade status; returns null when none of the three is set.
        Debug.v();

        // Create the section.
        ProfileSection planSection = new ProfileSection(mContext);

        // Set defaults.
        String title = null, subtitle = null, actionText = null;
        ItemNotification actionItemNotification = null;

        // Get purchase order info.
        String purchaseOrderType = App.getInstance(mContext).getPurchaseOrderTypeName();
        // Default type comes from the App; it may be replaced below by the active paid order's own
        // type.
        Debug.v("purchaseOrderType: %s", purchaseOrderType);

        UserHelper.UpgradeStatus upgradeStatus = UserHelper.getUpgradeStatus(mContext);
        Debug.v("upgradeStatus: %s", upgradeStatus);

        PurchaseOrderAsset highestNonTrialActivePurchaseOrder = upgradeStatus.highestNonTrialActivePurchaseOrder;
        // Free or absent active orders leave the default App type in place.
        if (highestNonTrialActivePurchaseOrder != null && !highestNonTrialActivePurchaseOrder.isFree()) {
            // Use the type of the active paid purchase order.
            purchaseOrderType = upgradeStatus.highestNonTrialActivePurchaseOrder.getPurchaseOrderTypeName();
            Debug.v("original purchaseOrderType: %s", purchaseOrderType);
        }

        if (purchaseOrderType != null) {
            // Only "Subscription" and "Tiered Pricing" produce rows; any other type, or a null
            // type, leads to a null section.
            switch (purchaseOrderType) {
                case "Subscription": {
                    Debug.v();

                    PurchaseOrderAsset highestNonTrialExpiresAtPurchaseOrder = upgradeStatus.highestNonTrialExpiresAtPurchaseOrder;
                    // Subscribed means the highest non-trial order by expiry exists and is not
                    // free; otherwise the user is offered the membership screen.
                    if (highestNonTrialExpiresAtPurchaseOrder != null && !highestNonTrialExpiresAtPurchaseOrder.isFree()) {
                        Debug.v("subscribed");

                        PurchaseReceiptAsset purchaseReceiptAsset = upgradeStatus.highestNonTrialExpiresAtPurchaseOrder.getPurchaseReceipt();
                        // Without a receipt there is no manage action and no expiry subtitle,
                        // though the member-since title can still appear.
                        if (purchaseReceiptAsset != null) {
                            // Check if we need to hide the manage subscription.
                            boolean hideProfileManageSubscription = AssetHelper.loadProductVar(this.mContext, mContext.getString(R.string.hide_profile_manage_subscription), false);
                            Debug.v("hideProfileManageSubscription: %b", hideProfileManageSubscription);

                            // Hiding manage subscription also suppresses the expiry subtitle,
                            // since both sit inside this block.
                            if (!hideProfileManageSubscription) {
                                String platform = purchaseReceiptAsset.getPlatform();
                                Debug.v("platform: %s", platform);
                                // Platform names are compared without regard to case; Android
                                // receipts manage through SubscriptionHelper with the Google
                                // product id, web receipts through a URL product variable, and
                                // other platforms get no action but still get the subtitle.
                                if (getString(R.string.api_purchase_receipt_platform_android).equalsIgnoreCase(platform)) {
                                    // Manage subscription through Google.
                                    actionText = getString(R.string.user_profile_manage_subscription);
                                    actionItemNotification = new ItemNotification() {
                                        @Override
                                        public void onItemSelected(@NonNull ProfileSectionItem item) {
                                            Debug.v();
                                            SubscriptionHelper.openManageSubscriptionScreen(mContext, upgradeStatus.highestNonTrialExpiresAtPurchaseOrder.getGoogleProductId());
                                        }

                                        @Override
                                        public void onInfoSelected() {
                                            Debug.v();
                                        }
                                    };
                                } else if (getString(R.string.api_purchase_receipt_platform_web_app).equalsIgnoreCase(platform)) {
                                    // Manage subscription through the manage subscription url.
                                    final String manageSubscriptionUrl = AssetHelper.loadProductVar(this.mContext, getString(R.string.manage_subscription_url), null);
                                    // When the URL product variable is missing, no manage action
                                    // is offered.
                                    if (manageSubscriptionUrl != null) {
                                        actionText = getString(R.string.user_profile_manage_subscription);
                                        actionItemNotification = new ItemNotification() {
                                            @Override
                                            public void onItemSelected(@NonNull ProfileSectionItem item) {
                                                Debug.v();
                                                Utils.openUrlInCustomTabs(mContext, manageSubscriptionUrl, getString(R.string.value_profile));
                                            }

                                            @Override
                                            public void onInfoSelected() {
                                                Debug.v();
                                            }
                                        };
                                    }
                                }
                                // Expiry subtitle, set for any platform as long as manage
                                // subscription is not hidden.
                                subtitle = SubscriptionHelper.getExpiresAtString(this.mContext, purchaseReceiptAsset);
                            }
                        }

                        // Show "Member since..." if we have the first date time. Otherwise, show nothing.
                        PurchaseOrderAsset firstPurchaseOrder = upgradeStatus.firstPurchaseOrder;
                        // Member since requires the first purchase order and its receipt; the
                        // purchase time is formatted with FORMAT_NO_MONTH_DAY and
                        // FORMAT_SHOW_YEAR, so the row shows month and year without the day.
                        if (firstPurchaseOrder != null && firstPurchaseOrder.getPurchaseReceipt() != null) {
                            // Check if we need to hide member since.
                            boolean hideMemberSince = AssetHelper.loadProductVar(this.mContext, mContext.getString(R.string.hide_profile_member_since), false);
                            Debug.v("hideMemberSince: %b", hideMemberSince);

                            if (!hideMemberSince) {
                                title = mContext.getString(R.string.user_profile_member_since_x,
                                        DateUtils.formatDateTime(mContext,
                                                upgradeStatus.firstPurchaseOrder.getPurchaseReceipt().getPurchasedAt(),
                                                DateUtils.FORMAT_NO_MONTH_DAY | DateUtils.FORMAT_SHOW_YEAR));
                            }
                        }
                    } else {
                        // Not subscribed: offer the become-a-member action unless the
                        // hide_profile_upgrade variable says otherwise.
                        Debug.v("start membership");

                        // Check if we need to hide the upgrade.
                        boolean hideProfileUpgrade = AssetHelper.loadProductVar(this.mContext, mContext.getString(R.string.hide_profile_upgrade), false);
                        Debug.v("hideProfileUpgrade: %b", hideProfileUpgrade);

                        if (!hideProfileUpgrade) {
                            actionText = getString(R.string.user_profile_become_a_member);
                            actionItemNotification = new ItemNotification() {
                                @Override
                                public void onItemSelected(@NonNull ProfileSectionItem item) {
                                    Debug.v();
                                    FragmentFactory.showUpgradeScreen(mContext, getString(R.string.property_upgrade_screen_source_profile_screen), null);
                                }

                                @Override
                                public void onInfoSelected() {
                                    Debug.v();
                                }
                            };
                        }
                    }
                    break;
                }
                case "Tiered Pricing": {
                    Debug.v();

                    // If we have an active non-trial, use it for the name
                    PurchaseOrderAsset nonTrialOrder = upgradeStatus.highestNonTrialActivePurchaseOrder;
                    // Subtitle is the active non-trial order's name, replaced by the trial label
                    // when a trial is also active; a trial alone gives no subtitle.
                    if (nonTrialOrder != null) {
                        subtitle = nonTrialOrder.getName();

                        // If we also have an active trial, use it for the name instead
                        PurchaseOrderAsset trialOrder = upgradeStatus.highestTrialActivePurchaseOrder;
                        if (trialOrder != null) {
                            subtitle = mContext.getString(R.string.x_trial, trialOrder.getName());
                        }
                    }

                    // If the unlock action is available, add button regardless if we have a non-trial to unlock
                    if (UserHelper.UpgradeStatus.Status.UPGRADE_AVAILABLE.equals(upgradeStatus.status)) {
                        actionText = getString(R.string.user_profile_unlock);
                        actionItemNotification = new ItemNotification() {
                            @Override
                            public void onItemSelected(@NonNull ProfileSectionItem item) {
                                Debug.v();
                                FragmentFactory.showUpgradeScreen(mContext, getString(R.string.property_upgrade_screen_source_profile_screen), null);
                            }

                            @Override
                            public void onInfoSelected() {
                                Debug.v();
                            }
                        };
                    }
                    break;
                }
                default: {
                    break;
                }
            }
        }

        // Title and subtitle rows use the tertiary color and get no handler; they come before the
        // action row.
        if (title != null) {
            // Create the title row.
            ProfileSectionItem titleItem = new ProfileSectionItem(mContext);
            titleItem.setText(title);
            titleItem.setCustomColor(R.color.text_tertiary_70_transparent);
            planSection.addItem(titleItem);
        }

        if (subtitle != null) {
            // Create the subtitle row.
            ProfileSectionItem subtitleItem = new ProfileSectionItem(mContext);
            subtitleItem.setText(subtitle);
            subtitleItem.setCustomColor(R.color.text_tertiary_70_transparent);
            planSection.addItem(subtitleItem);
        }

        if (actionText != null) {
            // Create the action row.
            ProfileSectionItem actionItem = new ProfileSectionItem(mContext);
            actionItem.setText(actionText);
            // actionText and actionItemNotification are always assigned together above, so the
            // action row never has text without a handler.
            actionItem.setNotification(actionItemNotification, true, true, false);
            planSection.addItem(actionItem);
        }

        // Returning null keeps updateView from adding an empty section.
        if (planSection.hasItems()) {
            return planSection;
        } else {
            return null;
        }
    }

    /**
     * Create the settings section.
     */
    @NonNull
    private View createSettingsSection() {
        // Builds the settings rows: sync progress, whose bar reflects bIsSyncing, and reset
        // progress when the product allows it.
        Debug.v();

        // Create the section.
        ProfileSection profileSection = new ProfileSection(mContext);
        profileSection.setTitle(getString(R.string.user_profile_settings));

        // Add the sync progress button.
        ProfileSectionItem syncProgressItem = new ProfileSectionItem(mContext);
        // Row label comes from a product variable, falling back to the app's own sync progress
        // string.
        syncProgressItem.setText(AssetHelper.loadProductVar(mContext, getString(R.string.profile_progress_title), getString(R.string.user_profile_sync_progress)));
        // Because sections are rebuilt from scratch, the bar comes back only through bIsSyncing,
        // which stays true until syncContentCompleted.
        syncProgressItem.setProgressbar(bIsSyncing);
        syncProgressItem.setNotification(new ItemNotification() {
            @Override
            public void onItemSelected(@NonNull ProfileSectionItem item) {
                Debug.v();
                syncProgress(item);
            }

            @Override
            public void onInfoSelected() {
                Debug.v();
            }
        }, true, true, false);
        profileSection.addItem(syncProgressItem);

        // Defaults to true, so the reset row appears unless the product variable turns it off.
        boolean resettableProgress = AssetHelper.loadProductVar(mContext, getString(R.string.resettable_progress), true);

        Debug.v("resettableProgress: %b", resettableProgress);

        if (resettableProgress) {
            // Add the reset progress button.
            ProfileSectionItem resetProgressItem = new ProfileSectionItem(mContext);
            resetProgressItem.setText(getString(R.string.user_profile_reset_progress));
            resetProgressItem.setCustomColor(R.color.floater_text_two);
            resetProgressItem.setNotification(new ItemNotification() {
                @Override
                public void onItemSelected(@NonNull ProfileSectionItem item) {
                    Debug.v();
                    // Passes the tapped row so its progress bar can be shown once the user
                    // confirms.
                    resetProgress(item);

                }

                @Override
                public void onInfoSelected() {
                    Debug.v();

                }
            }, true, true, false);
            profileSection.addItem(resetProgressItem);
        }

        return profileSection;
    }

    /**
     * Creates the study goal section.
     *
     * @return The new study goal section.
     */
    @Nullable
    private View createStudyGoalSection() {
        // Builds an untitled study goal row showing the display name and the stored goal, which
        // opens a number dialog; returns null when there is no study goal configuration.
        Debug.v();

        // Create the section if we have the study goal asset.
        ProfileSection section = null;
        UserProfileConfigurationAsset userProfileConfigurationAsset = StudyGoalHelper.getStudyGoalConfig(mContext);

        if (userProfileConfigurationAsset != null) {
            section = new ProfileSection(mContext);

            // Create and add an item.
            ProfileSectionItem item = new ProfileSectionItem(mContext);
            int storedStudyGoal = StudyGoalHelper.getUserStudyGoal(mContext);
            // Row text is the configuration display name, a colon and the stored goal, for example
            // "Goal: 20" for a display name of "Goal" and a goal of 20.
            item.setText(userProfileConfigurationAsset.getDisplayName() + ": " + storedStudyGoal);
            item.setNotification(new ItemNotification() {
                @Override
                public void onItemSelected(@NonNull ProfileSectionItem item) {
                    Debug.v();

                    // Create the number dialog.
                    View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_number, null);
                    final EditText numberEditText = view.findViewById(R.id.number);
                    AlertDialog alertDialog = new AlertDialog.Builder(mContext)
                            .setView(view)
                            .setPositiveButton(R.string.submit, (dialog, whichButton) -> {
                                // parseInt throws on empty, non-numeric or out-of-range input such
                                // as "abc" or "99999999999"; the exception is logged, the goal
                                // stays unchanged and the dialog is still dismissed.
                                try {
                                    // Get the value.
                                    int studyGoal = Integer.parseInt(numberEditText.getText().toString());

                                    // Update the study goal.
                                    StudyGoalHelper.setUserStudyGoal(mContext, studyGoal, getString(R.string.value_profile_screen));
                                } catch (Exception exception) {
                                    Debug.e(exception);
                                }

                                dialog.dismiss();
                            })
                            .create();

                    // Focus the text field.
                    numberEditText.requestFocus();

                    // Show the keyboard.
                    Window window = alertDialog.getWindow();
                    if (window != null) {
                        // Asks for the keyboard to be shown when the dialog window takes focus; it
                        // is set before show so it applies on first display.
                        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                    }

                    // Show the dialog.
                    alertDialog.show();

                }

                @Override
                public void onInfoSelected() {
                    Debug.v();

                }
            }, true, false, false);
            section.addItem(item);
        }

        return section;
    }

    /**
     * Changes the user's password.
     */
    private void changePassword() {
        // Tracks the event, then delegates to UserUtils.changePassword with a callback that shows
        // the server message on failure and navigates to the user account destination on success.
        Debug.v();

        // Track the change password option.
        Analytics.getInstance().trackEvent(R.string.event_change_password);

        // Setup form and execute.
        NetworkClient.Callback networkClientCallback = new NetworkClient.Callback() {

            @Override
            public void failed(Response response) {
                Debug.v(response.status);

                // Make sure we have a context and that its not finishing.
                if (mContext == null || ((Activity) mContext).isFinishing()) {
                    return;
                }

                // Show a snackbar with the message from the server, if there is one.
                if (!TextUtils.isEmpty(response.message)) {
                    Snackbar snackbar = Snackbar.make(mView, response.message, Snackbar.LENGTH_LONG);
                    snackbar.show();
                }
            }

            @Override
            public void success(Response response) {
                Debug.v();

                // Make sure we have a context and that its not finishing.
                if (mContext == null || ((Activity) mContext).isFinishing()) {
                    return;
                }

                // Navigate back to the User Account screen.
                NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
                // Navigation goes through a fresh navigation item for the user_account destination
                // with an extra int value, passed to the base class setFragment.
                navigationItemAsset.setNavigationDestination("user_account");
                navigationItemAsset.setExtraInt(104);
                setFragment(navigationItemAsset);
            }
        };
        UserUtils.changePassword(mContext, mUserAsset, networkClientCallback);
    }

    /**
     * Asks the user to confirm and then clears their progress.
     *
     * @param item The item whose progress bar is shown while clearing.
     */
    private void resetProgress(@NonNull final ProfileSectionItem item) {
        // Only the Yes button triggers the reset; No and dismissing the dialog change nothing.
        Debug.v();

        // Show an alert asking the user if they want to reset their progress.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(R.string.reset_confirm)
                .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                    Debug.v();

                    // Show progress.
                    item.setProgressbar(true);

                    // Reset the progress.
                    UserUtils.clearProgress(mContext, mView, mUserAsset);
                })
                .setNegativeButton(android.R.string.no, (dialog, which) -> {
                    dialog.dismiss();
                });
        builder.show();
    }

    /**
     * Sets up the app info section. Sets the version string and the content string.
     */
    private void setupAppInfoSection() {
        // Fills the version and content labels that sit outside the sections container, so they
        // are set directly on each rebuild.
        Debug.v();

        // Set the version text.
        TextView versionTextView = mView.findViewById(R.id.version);
        // The version text is formatted into the version string resource.
        versionTextView.setText(String.format(getString(R.string.version), "7.06.5409"));

        // Set the content text from the latest sync history item for the App asset.
        TextView contentTextView = mView.findViewById(R.id.content);
        // updated_at is multiplied by 1000L, so the arithmetic is done in long and produces the
        // milliseconds formatDateTime expects; an updated_at of 1,000,000 becomes 1,000,000,000
        // ms.
        String date = DateUtils.formatDateTime(mContext,
                AssetHelper.loadSyncHistoryItem(mContext.getContentResolver(), AppAsset.class).updated_at * 1000L,
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
        contentTextView.setText(getString(R.string.content, date));
    }

    /**
     * Sets up the sign out button.
     */
    private void setupSignOutSection() {
        // The sign-out view sits outside the sections container, so it is set up here on each
        // rebuild rather than recreated.
        Debug.v();

        // Add the sign out button.
        TextView signout = mView.findViewById(R.id.signout);
        // ORing in the underline flag keeps the existing paint flags, and repeating it on later
        // rebuilds changes nothing.
        signout.setPaintFlags(signout.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        // Each rebuild sets a new listener, which replaces the previous one.
        signout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                signOut();
            }
        });
    }

    /**
     * Signs out user after asking to confirm the action via a dialog.
     */
    private void signOut() {
        // Logout happens only through the sign-out button; Cancel dismisses without any other
        // effect.
        Debug.v();

        // Show an alert asking the user if they want to sign out.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(R.string.ua_sign_out_message)
                .setPositiveButton(R.string.ua_signout, (dialog, which) -> {
                    // Log the user out.
                    UserUtils.logout(mContext);

                })
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                    dialog.dismiss();
                });
        builder.show();
    }

    /**
     * Syncs the progress and starting progress bar.
     */
    private void syncProgress(@NonNull final ProfileSectionItem item) {
        // Starts a sync only when the network is available, and tracks the tap event either way.
        Debug.v();

        // Offline, only a snackbar is shown; the flag and the progress bar stay unchanged.
        if (!Utils.isNetworkAvailable(mContext)) {
            Snackbar snackbar = Snackbar.make(mView, getString(R.string.offline_message), Snackbar.LENGTH_LONG);
            snackbar.show();
        } else {
            Debug.v();
            // Set before the async work so any rebuild during the sync keeps the bar, until
            // syncContentCompleted clears it.
            bIsSyncing = true;
            item.setProgressbar(true);

            // Upload the states, then start the content sync.
            SyncUtils.uploadStates(mContext, mUserAsset, true, success -> {
                Debug.v("Staring content sync");
                // Start the content sync.
                SyncUtils.syncContent();
            });
        }

        // Track the sync tap.
        Analytics.getInstance().trackEvent(R.string.event_tapped_on_sync_button);
    }

    /**
     * Presents the phone number dialog and updates the user's phone number.
     */
    private void updatePhoneNumber() {
        // Shows PhoneNumberDialog pre-filled with the stored number, and on submit sends a changed
        // number to the server and saves it locally.
        Debug.v();

        // Create the phone number dialog.
        android.content.DialogInterface.OnClickListener onClickListener = new android.content.DialogInterface.OnClickListener() {

            @Override
            public void onClick(android.content.DialogInterface dialogInterface, int which) {
                Debug.v();

                // Grab the phone value after it has been validated.
                PhoneNumberDialog dialog = ((PhoneNumberDialog) dialogInterface);
                // A null phone from the dialog means nothing is sent or saved.
                String phone = dialog.getPhone();
                Debug.v("phone: %s", phone);
                if (phone != null) {
                    // Get the users original phone number.
                    String originalNumber = mUserAsset.getPhone();

                    // Only update the users phone if they changed it.
                    if (!Objects.equals(originalNumber, phone)) {
                        // Update the users phone number.
                        Debug.v("phone is updated");
                        // The request body is the serializer's toString output, and the same
                        // string is logged just above.
                        BaseSerializer userPhone = new UserPhone(phone);
                        Debug.v("userPhone: %s", userPhone.toString());

                        // Send the phone number update to the back end.
                        new NetworkClient.Builder(mContext)
                                .setMethod(NetworkClient.Method.PUT)
                                .setRequestBody(userPhone.toString())
                                .setUserAsset(mUserAsset)
                                .setUrl("https://backend.example/api/v3/" + UserAsset.class.getAnnotation(Api.class).path())
                                .buildAndExecute();

                        // Update the in-memory and on-disk copies of the phone number string.
                        mUserAsset.setPhone(phone);
                        AssetHelper.saveUser(mContext, mUserAsset);
                    }
                }
            }
        };
        // The dialog gets the current phone so it opens pre-filled; the listener above runs when
        // it is submitted.
        PhoneNumberDialog dialog = new PhoneNumberDialog(mContext, onClickListener, mUserAsset.getPhone());
        dialog.show();
    }

    /**
     * Callback every row handler on this screen implements: onItemSelected receives the tapped
     * row, and onInfoSelected handles the row's info action.
     */
    public interface ItemNotification {
        void onItemSelected(@NonNull ProfileSectionItem item);

        void onInfoSelected();
    }

    /**
     * Creates a section and adds unique items to each section for state entries.
     *
     * @param section                      The section to be added.
     * @param userProfileStateEntries      The profile sections that will be added.
     * @param keysInUse                    The keys that were already added to other sections.
     * @param currentClassificationSection True if current classification, false if not.
     * @return True if we added entries, false if we didn't add entries.
     */
    private boolean addUniqueSectionItems(@NonNull ProfileSection section,
                                          @NonNull ArrayList<UserProfileStateEntry> userProfileStateEntries,
                                          @NonNull ArrayList<String> keysInUse,
                                          boolean currentClassificationSection) {
        // Adds a row for each entry whose key is non-null and not yet in keysInUse, and appends
        // each added key to that list, so the caller's list grows across sections.
        boolean addedEntries = false;
        for (final UserProfileStateEntry userProfileStateEntry : userProfileStateEntries) {
            // Check if the entry key has already been added to an existing section.
            String key = userProfileStateEntry.getKey();
            // For keysInUse ["study_goal"] and entries keyed "study_goal" and "due_date", only the
            // due_date row is added, the list becomes ["study_goal", "due_date"], and true is
            // returned.
            if (key != null && !keysInUse.contains(key)) {
                // Create the section item.
                ProfileSectionItem item = createJourneyItem(userProfileStateEntry, currentClassificationSection);
                section.addItem(item);

                keysInUse.add(key);
                addedEntries = true;
            }
        }
        // False when every entry was skipped, which tells the caller to drop the section.
        return addedEntries;
    }
}
