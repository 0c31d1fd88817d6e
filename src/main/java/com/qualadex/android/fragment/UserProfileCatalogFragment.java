/*
 * Shows the profile screen for one catalog page of one user. newInstance packs the navigation
 * item, catalog page and user into the arguments, onCreate reads the catalog and user back, and
 * onResume sets the toolbar title and calls updateView. updateView reloads the catalog page by
 * catalog and user id, clears the sections container and rebuilds it. The rebuilt screen has a
 * section with the expiration date and an add-ons link, a section with a customer-support email
 * item, and, when CatalogHelper allows, an action section with one item that either disables or
 * adds the catalog. A successful disable reloads the catalog and runs updateView again.
 */
package com.qualadex.android.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.CatalogHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.model.App;
import com.qualadex.android.model.CatalogPageAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.PurchaseReceiptAsset;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.ui.ProfileSection;
import com.qualadex.android.ui.ProfileSectionItem;

import java.util.HashMap;

/**
 * Catalog
 */
public class UserProfileCatalogFragment extends BaseFragment
{
    /**
     * Argument keys written by newInstance and read back in onCreate, so both sides must use these
     * same constants for the catalog and user to survive into the fragment.
     */
    public static final String KEY_CATALOG = "key_catalog";
    public static final String KEY_USER = "key_user";

    /**
     * Catalog page on screen; it starts as the copy from the arguments and is replaced by a fresh
     * load on every updateView and after a successful disable, and it must be non-null before
     * updateView because its id is read first.
     */
    private CatalogPageAsset mCatalogPageAsset;
    /**
     * User whose id is paired with the catalog id on every reload of the catalog page; it is set
     * once in onCreate and never reloaded.
     */
    private UserAsset mUserAsset;

    /**
     * Loads the purchase receipt for the catalog's purchase order id and formats its expiry as a
     * locale date with the year; returns null when no receipt is found or the expiry is not
     * positive, so the expiration item is shown without a description.
     */
    @Nullable
    private String getExpirationDate()
    {
        Debug.v();

        String expirationDate = null;

        PurchaseReceiptAsset purchaseReceiptAsset = AssetHelper.loadPurchaseReceiptCatalog(mContext,
                                                                                           mCatalogPageAsset.getPurchaseOrderId(),
                                                                                           false);
        Debug.v("purchaseReceiptAsset: %s",
                purchaseReceiptAsset);
        // DateUtils reads the expiry as milliseconds since the epoch, and zero or a negative value
        // is treated as having no expiration date at all.
        if (purchaseReceiptAsset != null && purchaseReceiptAsset.getExpiresAt() > 0)
        {
            expirationDate = DateUtils.formatDateTime(mContext,
                                                      purchaseReceiptAsset.getExpiresAt(),
                                                      DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
        }

        return expirationDate;
    }

    /**
     * Builds the fragment with its three inputs stored as parcelables; the navigation item goes
     * under a literal key rather than a constant of this class, while the catalog and user use
     * KEY_CATALOG and KEY_USER.
     */
    public static UserProfileCatalogFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset,
                                                         @NonNull CatalogPageAsset catalogPageAsset,
                                                         @NonNull UserAsset userAsset)
    {
        Debug.v();

        // Instantiate the fragment
        UserProfileCatalogFragment fragment = new UserProfileCatalogFragment();

        // Setup the arguments
        Bundle args = new Bundle();
        args.putParcelable("key_navigation_item_asset",
                           navigationItemAsset);
        args.putParcelable(KEY_CATALOG,
                           catalogPageAsset);
        args.putParcelable(KEY_USER,
                           userAsset);
        fragment.setArguments(args);

        // Return the fragment
        return fragment;
    }

    /**
     * Only logs; taps on this screen are handled by the ItemNotification callbacks set on each
     * section item in updateView.
     */
    @Override
    public void onClick(final View view)
    {
        Debug.v();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Debug.v();

        // Get the arguments
        Bundle args = getArguments();
        // With no arguments both fields stay null, and updateView needs both of them, so this
        // fragment has to be created through newInstance.
        if (args != null)
        {
            // Save the catalog
            mCatalogPageAsset = args.getParcelable(KEY_CATALOG);

            // Save the user
            mUserAsset = args.getParcelable(KEY_USER);
        }
    }

    /**
     * Clears the whole menu after the base class has filled it, so this screen shows no options
     * items.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu,
                                    MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu,
                                  inflater);

        Debug.v();

        // Remove the options
        menu.clear();
    }

    /**
     * Inflates the add-on profile layout without attaching it and keeps it in mView; updateView
     * looks up the ViewGroup with id sections inside it.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup parent,
                             @Nullable Bundle savedInstanceState)
    {
        Debug.v();

        // Inflate the view
        mView = inflater.inflate(R.layout.fragment_user_profile_child_add_on,
                                 parent,
                                 false);

        // Return the view
        return mView;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        Debug.v();
    }

    @Override
    public void onPause()
    {
        super.onPause();

        Debug.v();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // updateView runs on every resume, so returning from the upgrade screen, a dialog or the
        // email app rebuilds the sections with freshly loaded catalog data.
        Debug.v();

        // Set the toolbar title
        setToolbarTitle(getString(R.string.catalog_user_profile));

        // Update the view
        updateView(0);
    }

    /**
     * The phase argument is not used; each call reloads the catalog page and rebuilds every
     * section from scratch.
     */
    @Override
    public void updateView(int phase)
    {
        Debug.v();

        // Reload the catalog page asset
        mCatalogPageAsset = AssetHelper.loadCatalogPageAsset(mContext,
                                                             mCatalogPageAsset.getId(),
                                                             mUserAsset.getId(),
                                                             false);

        // Setup the sections
        ViewGroup sectionsContainer = mView.findViewById(R.id.sections);
        // Removing the old children first keeps repeated calls, from onResume or the disable
        // callback, from stacking duplicate sections.
        sectionsContainer.removeAllViews();

        // Setup the first section
        ProfileSection section1 = new ProfileSection(mContext);

        // Setup the section title
        section1.setTitle(mCatalogPageAsset.getTitle());

        // Setup the first profile section item
        ProfileSectionItem profileSectionItem = new ProfileSectionItem(mContext);
        profileSectionItem.setText(getString(R.string.user_profile_add_on_expiration_date));
        // Null when there is no receipt or no positive expiry, so the item then shows only its
        // label.
        profileSectionItem.setDescription(getExpirationDate());
        // This item's callbacks only log, and it passes false for all three trailing flags, while
        // the tappable items below pass true, true, false.
        profileSectionItem.setNotification(new UserProfileFragment.ItemNotification()
            {
                @Override
                public void onInfoSelected()
                {
                    Debug.v();
                }

                @Override
                public void onItemSelected(@NonNull ProfileSectionItem profileSectionItem)
                {
                    Debug.v();
                }
            },
                                            false,
                                            false,
                                            false);
        section1.addItem(profileSectionItem);

        profileSectionItem = new ProfileSectionItem(mContext);
        profileSectionItem.setText(getString(R.string.user_profile_add_on_add_ons));
        profileSectionItem.setNotification(new UserProfileFragment.ItemNotification()
                                            {
                                                @Override
                                                public void onInfoSelected()
                                                {
                                                    Debug.v();
                                                }

                                                @Override
                                                public void onItemSelected(@NonNull ProfileSectionItem profileSectionItem)
                                                {
                                                    // Opens the upgrade screen for the current catalog
                                                    // page, passing 0 as the last argument.
                                                    Debug.v();

                                                    // Show the add-on upgrade screen
                                                    CatalogHelper.openCatalogUpgradeScreen(mContext,
                                                                                           mCatalogPageAsset,
                                                                                           0);
                                                }
                                            },
                                           true,
                                           true,
                                           false);
        section1.addItem(profileSectionItem);

        // Add the first section
        sectionsContainer.addView(section1);

        // Setup the second section
        ProfileSection section2 = new ProfileSection(mContext);

        // Setup the first profile section item in the second section
        profileSectionItem = new ProfileSectionItem(mContext);
        profileSectionItem.setText(getString(R.string.user_profile_add_on_customer_support));
        profileSectionItem.setNotification(new UserProfileFragment.ItemNotification()
                                           {
                                               @Override
                                               public void onInfoSelected()
                                               {
                                                   Debug.v();
                                               }

                                               @Override
                                               public void onItemSelected(@NonNull ProfileSectionItem profileSectionItem)
                                               {
                                                   Debug.v();

                                                   // Send an email
                                                   Utils.SupportEmailIntentBuilder builder = new Utils.SupportEmailIntentBuilder((Activity) mContext);
                                                   // The cast requires mContext to be an Activity. The
                                                   // subject joins the app's product name and the
                                                   // catalog title with a dash, so a product named X
                                                   // and a catalog titled Y give "X - Y".
                                                   builder.setSubject(App.getInstance(mContext)
                                                                         .getProductName() + " - " + mCatalogPageAsset.getTitle())
                                                          .startIntent();
                                               }
                                           },
                                           true,
                                           true,
                                           false);
        section2.addItem(profileSectionItem);

        // Add the second section
        sectionsContainer.addView(section2);

        // Get the current date / time
        long dateNow = System.currentTimeMillis();

        // Check if the action button should be displayed or not (first)
        boolean displaySection = CatalogHelper.displayActionButton(mCatalogPageAsset,
                                                                   dateNow);

        // Check if the action button should be displayed as disabled button or not (second)
        boolean displayDisableButton = CatalogHelper.displayActionButtonAsDisableButton(mCatalogPageAsset,
                                                                                        dateNow);

        // Both checks use the same dateNow so they judge the catalog at one instant; the second
        // only matters when the first allows the action section, and it picks the disable button
        // over the enable/add button.
        Debug.v("displayActionButton: %b, displayActionButtonAsDisableButton: %b",
                displaySection,
                displayDisableButton);

        // sourceProperties is final so both click callbacks can capture it; the catalog id and
        // title fill both the add-on and the source entries, and the source type is the catalog
        // home page value.
        if (displaySection)
        {
            // Create a map with source properties
            final HashMap<String, String> sourceProperties = new HashMap<>();
            sourceProperties.put(mContext.getString(R.string.property_add_on_id),
                                 String.valueOf(mCatalogPageAsset.getId()));
            sourceProperties.put(mContext.getString(R.string.property_add_on_name),
                                 mCatalogPageAsset.getTitle());
            sourceProperties.put(mContext.getString(R.string.property_source_id),
                                 String.valueOf(mCatalogPageAsset.getId()));
            sourceProperties.put(mContext.getString(R.string.property_source_name),
                                 mCatalogPageAsset.getTitle());
            sourceProperties.put(mContext.getString(R.string.property_source_type),
                                 mContext.getString(R.string.value_catalog_home_page));

            // Create an action button section
            ProfileSection section = new ProfileSection(mContext);

            // Create an action button section item
            profileSectionItem = new ProfileSectionItem(mContext);

            // A catalog that can be disabled gets a disable label in the floater_text_two colour;
            // otherwise the item reads enable and uses the primary colour.
            if (displayDisableButton)
            {
                Debug.v("Button disable");

                profileSectionItem.setText(getString(R.string.catalog_button_disable));
                profileSectionItem.setCustomColor(R.color.floater_text_two);
                profileSectionItem.setNotification(new UserProfileFragment.ItemNotification()
                                                   {
                                                       @Override
                                                       public void onInfoSelected()
                                                       {
                                                           Debug.v();
                                                       }

                                                       @Override
                                                       public void onItemSelected(@NonNull ProfileSectionItem profileSectionItem)
                                                       {
                                                           Debug.v();

                                                           // Show the confirm disable dialog
                                                           CatalogHelper.displayDialogDisable(mContext,
                                                                                              mCatalogPageAsset,
                                                                                              sourceProperties,
                                                                                              success ->
                                                                                              {
                                                                                                  // On success the catalog page is reloaded and the
                                                                                                  // sections rebuilt, so the action button switches to
                                                                                                  // match the new state; on failure the screen is left
                                                                                                  // as it was.
                                                                                                  Debug.v("success: %b",
                                                                                                          success);

                                                                                                  // Check if success
                                                                                                  if (success)
                                                                                                  {
                                                                                                      // Reload the catalog page asset
                                                                                                      mCatalogPageAsset = AssetHelper.loadCatalogPageAsset(mContext,
                                                                                                                                                           mCatalogPageAsset.getId(),
                                                                                                                                                           mUserAsset.getId(),
                                                                                                                                                           false);

                                                                                                      // Update the view
                                                                                                      UserProfileCatalogFragment.this.updateView(0);
                                                                                                  }
                                                                                              });
                                                       }
                                                   },
                                                   true,
                                                   true,
                                                   false);
            }
            else
            {
                Debug.v("Button enable / add");

                // Unlike the disable path, no result callback is passed to the add dialog here;
                // the sections are rebuilt again on the next onResume.
                profileSectionItem.setText(getString(R.string.catalog_button_enable));
                profileSectionItem.setCustomColor(R.color.primary);
                profileSectionItem.setNotification(new UserProfileFragment.ItemNotification()
                                                   {
                                                       @Override
                                                       public void onInfoSelected()
                                                       {
                                                           Debug.v();
                                                       }

                                                       @Override
                                                       public void onItemSelected(@NonNull ProfileSectionItem profileSectionItem)
                                                       {
                                                           Debug.v();

                                                           // Show the add confirmation dialog
                                                           CatalogHelper.displayDialogAdd(mContext,
                                                                                          mCatalogPageAsset,
                                                                                          sourceProperties);
                                                       }
                                                   },
                                           true,
                                           true,
                                           false);
            }
            // The action section holds just this one item and is appended last, below the
            // customer-support section.
            section.addItem(profileSectionItem);

            // Add the action button section
            sectionsContainer.addView(section);
        }
    }
}
