/*
 * Routes navigation items, each carrying a destination string, to the screen that shows them:
 * either a fragment swapped into the current activity's container or a new activity started with
 * the item packed into an intent bundle. The two-argument setFragment handles destinations that
 * need data loaded or a special flow, such as quizzes, attachments, flashcard decks, cards and
 * search tabs, and passes the rest to the four-argument setFragment. That method asks
 * getNewActivityClass for a host activity and then, when one is returned, either starts it or
 * builds a fragment through getFragment and commitFragment. Upgrade destinations loop back:
 * getNewActivityClass resolves catalog pages for the asset being bought,
 * setupNavigationUpgradeFragment rewrites the item's destination to an internal upgrade
 * destination, and setFragment is entered again with it. The navigation item is changed in place
 * along the way, so callers see its changed destination, extras and purchased flag afterwards.
 */
package com.qualadex.android;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.qualadex.android.activity.AssetDescriptionActivity;
import com.qualadex.android.activity.ExhibitTabActivity;
import com.qualadex.android.activity.HKActivity;
import com.qualadex.android.activity.HomeWidgetActivity;
import com.qualadex.android.activity.InteractiveCaseStudyActivity;
import com.qualadex.android.activity.LearningModuleActivity;
import com.qualadex.android.activity.QuestionnaireCatalogActivity;
import com.qualadex.android.activity.QuestionnaireOnboardingActivity;
import com.qualadex.android.activity.SearchActivity;
import com.qualadex.android.activity.TiersUpgradeActivity;
import com.qualadex.android.activity.TransitionActivity;
import com.qualadex.android.activity.UpgradeActivity;
import com.qualadex.android.activity.UserAccountActivity;
import com.qualadex.android.activity.ViewActivity;
import com.qualadex.android.activity.ViewPagerActivity;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.appwidget.AppWidgetResumeHelper;
import com.qualadex.android.dialog.UpgradePlanSectionDialogFragment;
import com.qualadex.android.fragment.AboutFragment;
import com.qualadex.android.fragment.AttachmentsListFragment;
import com.qualadex.android.fragment.BaseFragment;
import com.qualadex.android.fragment.CardsListFragment;
import com.qualadex.android.fragment.CatalogFragment;
import com.qualadex.android.fragment.CatalogPageFragment;
import com.qualadex.android.fragment.CatalogPricingFragment;
import com.qualadex.android.fragment.CategoriesFragment;
import com.qualadex.android.fragment.CategoriesHeaderFragment;
import com.qualadex.android.fragment.ChecklistFragment;
import com.qualadex.android.fragment.ContentSourceFragment;
import com.qualadex.android.fragment.CrossSellFragment;
import com.qualadex.android.fragment.CustomQuizBuilderFragment;
import com.qualadex.android.fragment.CustomQuizListFragment;
import com.qualadex.android.fragment.DashboardWidgetFragment;
import com.qualadex.android.fragment.DiscussionsListFragment;
import com.qualadex.android.fragment.GroupingListFragment;
import com.qualadex.android.fragment.HKFragment;
import com.qualadex.android.fragment.ImportantDatesFragment;
import com.qualadex.android.fragment.LearningModulesListFragment;
import com.qualadex.android.fragment.LibraryFragment;
import com.qualadex.android.fragment.LibraryListFragment;
import com.qualadex.android.fragment.NavigationFragment;
import com.qualadex.android.fragment.PlayerFragment;
import com.qualadex.android.fragment.ProgressFragment;
import com.qualadex.android.fragment.ResetPasswordFragment;
import com.qualadex.android.fragment.ReviewFragment;
import com.qualadex.android.fragment.SailthruMessageFragment;
import com.qualadex.android.fragment.SailthruMessageStreamFragment;
import com.qualadex.android.fragment.SignInFragment;
import com.qualadex.android.fragment.SignUpFragment;
import com.qualadex.android.fragment.SocialProofDetailsFragment;
import com.qualadex.android.fragment.SubscriptionOptionsFragment;
import com.qualadex.android.fragment.SubscriptionPreferredFragment;
import com.qualadex.android.fragment.TopicFragment;
import com.qualadex.android.fragment.TransitionMessageFragment;
import com.qualadex.android.fragment.UpdatePasswordFragment;
import com.qualadex.android.fragment.UserProfileFragment;
import com.qualadex.android.fragment.WelcomeFragment;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.CatalogPageAsset;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardStatus;
import com.qualadex.android.model.LearningModuleAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.ProgressMeterData;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.model.TopicAsset;
import com.qualadex.android.model.UserAsset;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Holds only static methods and bundle key constants with no instance state, so each call works
 * through its arguments, the activity and the helper singletons it reaches.
 */
public class FragmentFactory {

    /**
     * Every intent built in this class stores its navigation bundle under this one extra key.
     */
    public static final String KEY_INTENT_EXTRA = "key_intent_extra";
    public static final String KEY_NAVIGATION_ITEM_ASSET = "key_navigation_item_asset";
    /**
     * Prefix for the varargs extras; buildIntentBundle appends the position, so the first extra is
     * stored under key_extras0 and the second under key_extras1.
     */
    public static final String KEY_EXTRAS = "key_extras";
    public static final String KEY_ASSETS = "key_assets";
    /**
     * Key in a navigation item's own extra bundle for the asset tied to it: a catalog page or
     * purchase order for the internal upgrade screens, the asset being bought for the upgrade
     * destinations, and a category for deeplinked flashcard categories.
     */
    public static final String KEY_EXTRA_BUNDLE_ASSET = "key_extra_bundle_asset";

    /**
     * Packs the item, the optional asset list and each extra into one bundle. A null list is
     * stored as null under KEY_ASSETS; a null extras array adds no indexed keys, while a null
     * element inside the array is still stored under its indexed key. Example: two extras become
     * key_extras0 and key_extras1.
     */
    public static Bundle buildIntentBundle(@NonNull NavigationItemAsset navigationItemAsset,
                                           @Nullable ArrayList<? extends BaseAsset> assets,
                                           @Nullable Parcelable... extras) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_NAVIGATION_ITEM_ASSET, navigationItemAsset);
        bundle.putParcelableArrayList(KEY_ASSETS, assets);
        if (extras != null) {
            for (int pos = 0; pos < extras.length; pos++) {
                bundle.putParcelable(KEY_EXTRAS + pos, extras[pos]);
            }
        }
        return bundle;
    }

    /**
     * Chooses between a picker dialog and a direct upgrade screen from how many purchase options
     * exist. The base plan counts as one option, so two catalogs, or one catalog plus the base
     * plan, show the selection dialog; exactly one catalog without the base plan opens that
     * catalog directly; no catalogs go on with a null catalog page.
     */
    private static void checkCatalogOptionsAndStartSpecificUpgradeNavigation(@NonNull Activity activity,
                                                                             @NonNull NavigationItemAsset navigationItemAsset,
                                                                             @NonNull ArrayList<CatalogPageAsset> catalogPageAssets,
                                                                             boolean basePlan) {
        Debug.v();
        // Example: size 1 with basePlan true gives two options and takes this branch; size 1 with
        // basePlan false reaches the next branch; size 0 with basePlan true reaches the last one.
        if (catalogPageAssets.size() > 1 || (basePlan && catalogPageAssets.size() > 0)) {
            Debug.v("Multiple catalog options OR base plan + catalogs");
            displayUserSelectionUpgradeScreen(activity, navigationItemAsset, catalogPageAssets, basePlan);
        } else if (catalogPageAssets.size() == 1) {
            Debug.v("Only one catalog option, opening catalog upgrade screen");
            startSpecificUpgradeNavigation(activity, navigationItemAsset, catalogPageAssets.get(0));
        } else {
            Debug.v("No catalogs");
            // A null catalog page makes setupNavigationUpgradeFragment pick a tiers or
            // subscription destination instead of the catalog one.
            startSpecificUpgradeNavigation(activity, navigationItemAsset, null);
        }
    }

    /**
     * Replaces whatever is in R.id.container with the fragment and records it on the back stack,
     * using the class's simple name as both the fragment tag and the back-stack entry name, so
     * Back restores the previous fragment. A null fragment, which getFragment returns for
     * destinations it does not map, commits nothing.
     */
    public static void commitFragment(@NonNull FragmentManager fragmentManager, @Nullable Fragment fragment) {
        Debug.v(fragment);
        if (fragment != null) {
            String tag = fragment.getClass().getSimpleName();
            fragmentManager.beginTransaction()
                .replace(R.id.container, fragment, tag)
                .addToBackStack(tag)
                .commitAllowingStateLoss();
        } else {
            Debug.v("No fragment specified");
        }
    }

    /**
     * Casts to FragmentActivity, so the caller must be one; the four-argument setFragment reaches
     * this only when the current activity is already of the target class.
     */
    private static void commitFragment(@NonNull Activity activity, @NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();
        commitFragment(((FragmentActivity) activity).getSupportFragmentManager(), getFragment(activity, navigationItemAsset));
    }

    /**
     * Shows a cancelable dialog listing the catalog pages, with the base plan flag passed along;
     * the choice arrives later through the callback, which continues with
     * startSpecificUpgradeNavigation using the chosen page. This method returns as soon as the
     * dialog is shown.
     */
    private static void displayUserSelectionUpgradeScreen(@NonNull Activity activity,
                                                          @NonNull NavigationItemAsset navigationItemAsset,
                                                          @NonNull ArrayList<CatalogPageAsset> catalogPageAssets,
                                                          boolean basePlan) {
        Debug.v();
        UpgradePlanSectionDialogFragment dialogFragment = UpgradePlanSectionDialogFragment.newInstance(catalogPageAssets, basePlan);
        dialogFragment.setCancelable(true);
        // The lambda captures the activity and the item, so both must still be usable when the
        // user picks; the same item object is then rewritten by setupNavigationUpgradeFragment.
        dialogFragment.setOnItemSelectedNotification((CatalogPageAsset itemSelected) -> {
            Debug.v("itemSelected: %s", itemSelected);
            startSpecificUpgradeNavigation(activity, navigationItemAsset, itemSelected);
        });
        dialogFragment.show(((FragmentActivity) activity).getSupportFragmentManager(), UpgradePlanSectionDialogFragment.class.getSimpleName());
    }

    /**
     * Maps the item's destination string to a new fragment instance; destinations without a case
     * leave the result null, and commitFragment then commits nothing. The destination must not be
     * null, since switching on a null String throws NullPointerException. Some cases change the
     * item before building the fragment: grad_status sets an extra source and user_account fills
     * in a default action.
     */
    @Nullable
    public static Fragment getFragment(@NonNull Activity activity, @NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v("NavigationItem: %s", navigationItemAsset);
        BaseFragment fragment = null;
        String navigationDestination = navigationItemAsset.getNavigationDestination();
        switch (navigationDestination) {
            case "internal_upgrade_fragment_catalog":
                // The three internal upgrade destinations read the asset that
                // setupNavigationUpgradeFragment stored under KEY_EXTRA_BUNDLE_ASSET; that method
                // puts a catalog page for this destination and a purchase order for the two
                // subscription destinations, matching these casts.
                fragment = CatalogPricingFragment.newInstance(navigationItemAsset, (CatalogPageAsset) navigationItemAsset.getExtraBundle().getParcelable(KEY_EXTRA_BUNDLE_ASSET));
                break;
            case "internal_upgrade_fragment_subscription_options":
                // The purchase order read here may be null, because setupNavigationUpgradeFragment
                // stores the preferred order even when none was found.
                fragment = SubscriptionOptionsFragment.newInstance(navigationItemAsset, (PurchaseOrderAsset) navigationItemAsset.getExtraBundle().getParcelable(KEY_EXTRA_BUNDLE_ASSET));
                break;
            case "internal_upgrade_fragment_subscription_preferred":
                fragment = SubscriptionPreferredFragment.newInstance(navigationItemAsset, (PurchaseOrderAsset) navigationItemAsset.getExtraBundle().getParcelable(KEY_EXTRA_BUNDLE_ASSET));
                break;
            case "internal_content_source":
                fragment = ContentSourceFragment.newInstance(navigationItemAsset);
                break;
            case "internal_sailthru_message":
                fragment = SailthruMessageFragment.newInstance(navigationItemAsset);
                break;
            case "internal_social_proof_details":
                fragment = SocialProofDetailsFragment.newInstance(navigationItemAsset);
                break;
            case "internal_checklist":
                fragment = ChecklistFragment.newInstance(navigationItemAsset);
                break;
            case "messages":
                fragment = SailthruMessageStreamFragment.newInstance(navigationItemAsset);
                break;
            // Three destinations share the home widget fragment.
            case "home":
            case "dashboard":
            case "home_reference":
                fragment = DashboardWidgetFragment.newInstance(navigationItemAsset);
                break;
            case "catalog":
                fragment = CatalogFragment.newInstance(navigationItemAsset);
                break;
            case "cross_sells":
                fragment = CrossSellFragment.newInstance(navigationItemAsset);
                break;
            case "catalog_page":
                fragment = CatalogPageFragment.newInstance(navigationItemAsset);
                break;
            case "internal_transitions_message":
                fragment = TransitionMessageFragment.newInstance(navigationItemAsset);
                break;
            case "exam_date":
            case "grad_date":
                fragment = ImportantDatesFragment.newInstance(navigationItemAsset);
                break;
            // The only difference from exam_date and grad_date here is the extra source written
            // onto the item before the same dates fragment is built.
            case "grad_status":
                navigationItemAsset.setExtraSource("grad_status");
                fragment = ImportantDatesFragment.newInstance(navigationItemAsset);
                break;
            case "internal_humankit":
                fragment = HKFragment.newInstance(navigationItemAsset);
                break;
            case "flashcard_categories":
            case "quizzes":
            case "term_categories":
            case "quiz_categories":
                fragment = CategoriesHeaderFragment.newInstance(navigationItemAsset);
                break;
            case "navigation_group":
                // This case and about also pass the item's resource id as a separate argument.
                fragment = NavigationFragment.newInstance(navigationItemAsset, navigationItemAsset.getResourceId());
                break;
            case "internal_library_list":
                fragment = LibraryListFragment.newInstance(navigationItemAsset);
                break;
            case "library":
                fragment = LibraryFragment.newInstance(navigationItemAsset);
                break;
            case "attachments":
                fragment = AttachmentsListFragment.newInstance(navigationItemAsset);
                break;
            case "internal_player":
                fragment = PlayerFragment.newInstance(navigationItemAsset);
                break;
            case "deck":
                fragment = CardsListFragment.newInstance(navigationItemAsset);
                break;
            case "discussions":
                fragment = DiscussionsListFragment.newInstance(navigationItemAsset);
                break;
            case "about":
                fragment = AboutFragment.newInstance(navigationItemAsset, navigationItemAsset.getResourceId());
                break;
            case "topic":
            case "interactive_case_study":
                fragment = TopicFragment.newInstance(navigationItemAsset);
                break;
            case "progress":
                fragment = ProgressFragment.newInstance(navigationItemAsset, null);
                break;
            case "internal_quiz_grouping_review":
            case "internal_custom_quiz_review":
            case "internal_quiz_review":
                fragment = ReviewFragment.newInstance(navigationItemAsset);
                break;
            case "custom_quiz":
                fragment = CustomQuizListFragment.newInstance(navigationItemAsset);
                break;
            case "internal_user_quiz_builder":
                fragment = CustomQuizBuilderFragment.newInstance(navigationItemAsset);
                break;
            case "learning_modules":
                fragment = LearningModulesListFragment.newInstance(navigationItemAsset);
                break;
            case "interactive_case_studies":
            case "grouping_categories":
                fragment = GroupingListFragment.newInstance(navigationItemAsset);
                break;
            // The item's extra int selects the account screen. Zero is treated as no action and
            // replaced by 106. Example: 0 becomes 106 and gives UserProfileFragment, 101 gives
            // SignUpFragment, and any value without a case below leaves the fragment null.
            case "user_account":
                int action = navigationItemAsset.getExtraInt();
                // ensure default action
                if (action == 0) {
                    action = 106;
                    // Writing the default back means later reads of the item's extra int see 106,
                    // matching the fragment built from it.
                    navigationItemAsset.setExtraInt(action);
                }
                switch (action) {
                    case 106:
                        fragment = UserProfileFragment.newInstance(navigationItemAsset);
                        break;
                    case 100:
                        fragment = SignInFragment.newInstance(navigationItemAsset);
                        break;
                    case 101:
                        fragment = SignUpFragment.newInstance(navigationItemAsset);
                        break;
                    case 103:
                        fragment = ResetPasswordFragment.newInstance(navigationItemAsset);
                        break;
                    case 104:
                        fragment = UpdatePasswordFragment.newInstance(navigationItemAsset);
                        break;
                    case 105:
                        fragment = WelcomeFragment.newInstance(navigationItemAsset);
                        break;
                }
                break;
            case "learning_module_categories":
            case "attachment_categories":
                fragment = CategoriesFragment.newInstance(navigationItemAsset);
                break;
        }
        Debug.v(fragment);
        return fragment;
    }

    /**
     * Picks the activity class that should host the item, or returns null when no activity should
     * be started. A non-null asset list decides first: exhibits go to the tab activity and every
     * other destination to the pager. Without a list the destination chooses, and a null
     * destination returns null. The email and upgrade cases act directly instead and return null,
     * so the caller does nothing more.
     */
    public static Class<?> getNewActivityClass(@NonNull Activity activity,
                                               @NonNull NavigationItemAsset navigationItemAsset,
                                               @Nullable ArrayList<? extends BaseAsset> assets) {
        Debug.v(navigationItemAsset);
        Class activityClass = null;
        if (assets != null) {
            switch (navigationItemAsset.getNavigationDestination()) {
                case "internal_exhibit":
                    activityClass = ExhibitTabActivity.class;
                    break;
                default:
                    activityClass = ViewPagerActivity.class;
                    break;
            }
        } else if (navigationItemAsset.getNavigationDestination() != null) {
            switch (navigationItemAsset.getNavigationDestination()) {
                case "home_reference":
                case "home":
                case "dashboard":
                    activityClass = HomeWidgetActivity.class;
                    break;
                case "topic":
                    // Case Study topics open in the interactive case study screen
                    Parcelable extraParcelable = navigationItemAsset.getExtraParcelable();
                    // instanceof is false for null, so a topic without an extra parcelable, or
                    // with one of another type, goes to ViewActivity; only a TopicAsset whose type
                    // equals Case Study exactly, case included, opens the case study screen.
                    if (extraParcelable instanceof TopicAsset && "Case Study".equals(((TopicAsset) extraParcelable).getTopicType())) {
                        activityClass = InteractiveCaseStudyActivity.class;
                    } else {
                        activityClass = ViewActivity.class;
                    }
                    break;
                case "interactive_case_study":
                    activityClass = InteractiveCaseStudyActivity.class;
                    break;
                case "quiz":
                    activityClass = ViewPagerActivity.class;
                    break;
                case "grad_date":
                case "exam_date":
                case "grad_status":
                case "user_account":
                    activityClass = UserAccountActivity.class;
                    break;
                case "internal_asset_description":
                    activityClass = AssetDescriptionActivity.class;
                    break;
                case "email":
                    // The support-email intent is started here and activityClass stays null, so
                    // the caller starts no activity.
                    Utils.SupportEmailIntentBuilder emailIntentBuilder = new Utils.SupportEmailIntentBuilder(activity);
                    emailIntentBuilder.startIntent();
                    break;
                // These three destinations never return a class: every branch below ends in
                // startSpecificUpgradeNavigation or in the picker dialog, and activityClass stays
                // null so the calling setFragment stops. The upgrade flow instead rewrites the
                // item's destination and calls setFragment again, which lands in the
                // internal_upgrade_fragment_* cases further down.
                case "purchase_order":
                case "upgrade":
                case "upgrade_subscription":
                    // Without a loaded user, or without a catalog in the purchase data, the asset
                    // is never examined and the generic upgrade flow starts with no catalog page.
                    UserAsset userAsset = AssetHelper.loadUser(activity, UserHelper.getActiveUser(activity));
                    if (userAsset != null) {
                        PurchaseOrderHelper.Data purchaseData = PurchaseOrderHelper.getInstance(activity).getPurchaseData();
                        if (purchaseData.catalogAsset != null) {
                            // The extra bundle's asset is the thing the user tried to open; for
                            // purchase_order it is replaced by the purchase order loaded by the
                            // item's resource id. A missing asset is null, matches no instanceof
                            // test below and falls to the final branch.
                            BaseAsset baseAsset = (BaseAsset) navigationItemAsset.getExtraBundle().get(KEY_EXTRA_BUNDLE_ASSET);
                            Debug.v("baseAsset: %s", baseAsset);
                            BaseAsset purchaseOrderAsset = baseAsset;
                            if ("purchase_order".equals(navigationItemAsset.getNavigationDestination())) {
                                purchaseOrderAsset = AssetHelper.loadPurchaseOrder(activity.getContentResolver(), navigationItemAsset.getResourceId());
                            }
                            // A catalog page or purchase order leads straight to one catalog page;
                            // every other asset type collects the catalog pages that hold it for
                            // this user, plus whether the base plan covers it, and lets
                            // checkCatalogOptionsAndStartSpecificUpgradeNavigation choose.
                            if (purchaseOrderAsset instanceof CatalogPageAsset) {
                                Debug.v("CatalogPageAsset");
                                startSpecificUpgradeNavigation(activity, navigationItemAsset, (CatalogPageAsset) purchaseOrderAsset);
                                // Each break here leaves the whole switch, so no branch runs on
                                // into the learning_module case below.
                                break;
                            } else if (purchaseOrderAsset instanceof PurchaseOrderAsset) {
                                Debug.v("PurchaseOrderAsset");
                                // The catalog page is looked up from the purchase order; if the
                                // lookup returns null, setupNavigationUpgradeFragment treats it as
                                // no catalog page.
                                startSpecificUpgradeNavigation(activity, navigationItemAsset, CatalogHelper.getCatalogPageForAssetTypePurchaseOrder(activity, (PurchaseOrderAsset) purchaseOrderAsset));
                                break;
                            } else if (purchaseOrderAsset instanceof CategoryAsset) {
                                Debug.v("CategoryAsset");
                                checkCatalogOptionsAndStartSpecificUpgradeNavigation(activity, navigationItemAsset,
                                    CatalogHelper.getCatalogPagesForAssetTypeCategory(activity, purchaseOrderAsset.getId(), userAsset.getId()),
                                    CatalogHelper.isBasePlanAssetTypeCategory(activity, purchaseOrderAsset.getId(), purchaseData.purchaseOrderTypeName, userAsset.getClassification())
                                );
                                break;
                            } else if (purchaseOrderAsset instanceof LearningModuleAsset) {
                                Debug.v("LearningModuleAsset");
                                checkCatalogOptionsAndStartSpecificUpgradeNavigation(activity, navigationItemAsset,
                                    CatalogHelper.getCatalogPagesForAssetTypeLearningModule(activity, purchaseOrderAsset.getId(), userAsset.getId()),
                                    CatalogHelper.isBasePlanAssetTypeLearningModule(activity, purchaseOrderAsset.getId(), purchaseData.purchaseOrderTypeName, userAsset.getClassification())
                                );
                                break;
                            } else if (purchaseOrderAsset instanceof NavigationItemAsset) {
                                Debug.v("NavigationItemAsset");
                                checkCatalogOptionsAndStartSpecificUpgradeNavigation(activity, navigationItemAsset,
                                    CatalogHelper.getCatalogPagesForAssetTypeNavigationItem(activity, purchaseOrderAsset.getId(), userAsset.getId()),
                                    CatalogHelper.isBasePlanAssetTypeNavigationItem(activity, purchaseOrderAsset.getId(), purchaseData.purchaseOrderTypeName, userAsset.getClassification())
                                );
                                break;
                            } else if (purchaseOrderAsset instanceof AttachmentAsset) {
                                Debug.v("AttachmentAsset");
                                checkCatalogOptionsAndStartSpecificUpgradeNavigation(activity, navigationItemAsset,
                                    CatalogHelper.getCatalogPagesForAssetTypeAttachment(activity, purchaseOrderAsset.getId(), userAsset.getId()),
                                    CatalogHelper.isBasePlanAssetTypeAttachment(activity, purchaseOrderAsset.getId(), purchaseData.purchaseOrderTypeName, userAsset.getClassification())
                                );
                                break;
                            } else if (purchaseOrderAsset instanceof TopicAsset) {
                                Debug.v("TopicAsset");
                                // Same steps as the other asset types, kept in locals so the base
                                // plan result can be logged before the choice is made.
                                ArrayList<CatalogPageAsset> catalogPages = CatalogHelper.getCatalogPagesForAssetTypeTopic(activity, purchaseOrderAsset.getId(), userAsset.getId());
                                boolean basePlan = CatalogHelper.isBasePlanAssetTypeTopic(activity, purchaseOrderAsset.getId(), purchaseData.purchaseOrderTypeName, userAsset.getClassification());
                                Debug.v("basePlan: %b", basePlan);
                                checkCatalogOptionsAndStartSpecificUpgradeNavigation(activity, navigationItemAsset, catalogPages, basePlan);
                                break;
                            } else if (purchaseOrderAsset instanceof FlashcardAsset) {
                                Debug.v("FlashcardAsset");
                                checkCatalogOptionsAndStartSpecificUpgradeNavigation(activity, navigationItemAsset,
                                    CatalogHelper.getCatalogPagesForAssetTypeFlashcard(activity, purchaseOrderAsset.getId(), userAsset.getId()),
                                    CatalogHelper.isBasePlanAssetTypeFlashcard(activity, purchaseOrderAsset.getId(), purchaseData.purchaseOrderTypeName, userAsset.getClassification())
                                );
                                break;
                            } else {
                                Debug.v("Other");
                                // Any other asset type, or a null asset, starts the generic
                                // upgrade flow.
                                startSpecificUpgradeNavigation(activity, navigationItemAsset, null);
                                break;
                            }
                        } else {
                            // No catalog in the purchase data: the asset checks are skipped.
                            startSpecificUpgradeNavigation(activity, navigationItemAsset, null);
                            break;
                        }
                    } else {
                        startSpecificUpgradeNavigation(activity, navigationItemAsset, null);
                        break;
                    }
                case "learning_module":
                    activityClass = LearningModuleActivity.class;
                    break;
                case "internal_upgrade_fragment_tiers":
                    activityClass = TiersUpgradeActivity.class;
                    break;
                case "internal_transitions_message":
                    activityClass = TransitionActivity.class;
                    break;
                case "internal_humankit":
                    activityClass = HKActivity.class;
                    break;
                case "questionnaire":
                    activityClass = QuestionnaireOnboardingActivity.class;
                    break;
                case "internal_upgrade_fragment_catalog":
                case "internal_upgrade_fragment_subscription_options":
                case "internal_upgrade_fragment_subscription_preferred":
                    activityClass = UpgradeActivity.class;
                    break;
                case "topic_categories":
                case "topics":
                case "bookmarks":
                case "search":
                    activityClass = SearchActivity.class;
                    break;
                default:
                    activityClass = ViewActivity.class;
                    break;
            }
        }
        return activityClass;
    }

    /**
     * Returns a nonzero request code only for the questionnaire and quiz builder destinations,
     * which are then started for a result; zero means a plain start. A null item or a null
     * destination gives zero.
     */
    private static int getRequestCode(@Nullable NavigationItemAsset navigationItemAsset) {
        int requestCode = 0;
        if (navigationItemAsset != null && navigationItemAsset.getNavigationDestination() != null) {
            switch (navigationItemAsset.getNavigationDestination()) {
                case "questionnaire":
                    requestCode = 79;
                    break;
                case "internal_user_quiz_builder":
                    requestCode = 74;
                    break;
            }
        }
        return requestCode;
    }

    /**
     * Opens a navigation item. Destinations that need data loaded or a special flow are handled
     * here; every other destination goes to the four-argument setFragment with no asset list. A
     * null destination throws NullPointerException at the switch.
     */
    public static void setFragment(@NonNull Activity activity, @NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v(navigationItemAsset);
        switch (navigationItemAsset.getNavigationDestination()) {
            case "internal_user_quiz_item_quiz_style":
            case "internal_user_quiz_item_questions_style":
            case "quiz":
                // Quiz destinations are handed to the quiz helper with the item's resource id and
                // never reach getNewActivityClass from here.
                QuizUtils.checkForQuizStart(activity, navigationItemAsset, navigationItemAsset.getResourceId());
                break;
            case "attachment": {
                AttachmentAsset attachmentAsset = AssetHelper.loadAttachment(activity, navigationItemAsset.getResourceId());
                // An attachment id that loads nothing opens nothing and shows no message.
                if (attachmentAsset != null) {
                    MediaHelper.startMediaAttachments(activity, attachmentAsset, null);
                }
                break;
            }
            case "term":
            case "internal_discussion_flashcard":
            // A single flashcard opens as a one-card deck: the item's resource id becomes the card
            // id and its extra int the category id. Passing a non-null list makes
            // getNewActivityClass choose ViewPagerActivity.
            case "flashcard": {
                FlashcardAsset flashcardAsset = new FlashcardAsset();
                flashcardAsset.setId(navigationItemAsset.getResourceId());
                flashcardAsset.setCategoryId(navigationItemAsset.getExtraInt());
                ArrayList<FlashcardAsset> flashcardAssets = new ArrayList<>();
                flashcardAssets.add(flashcardAsset);
                // The meter starts with the deck size as its total, here 1, zero for each other
                // count, and the unanswered status; it travels as the first extra, key_extras0.
                ProgressMeterData progressMeterData = new ProgressMeterData(activity, flashcardAssets.size(), 0, 0, 0, 0, 0, false, FlashcardStatus.getInstance(activity).unanswered, null);
                setFragment(activity, navigationItemAsset, flashcardAssets, progressMeterData);
                break;
            }
            case "flashcard_quickstart":
            case "flashcard_category": {
                if (navigationItemAsset.getResourceId() == 0) {
                    // Nothing to open without a resource id
                    return;
                }
                // The two destinations read the resource id differently. Example with resource id
                // 5: flashcard_quickstart gives category id 0 with type filter 5, while
                // flashcard_category gives category id 5 with no type filter (0).
                CategoryAsset categoryAsset = new CategoryAsset();
                switch (navigationItemAsset.getNavigationDestination()) {
                    case "flashcard_quickstart":
                        categoryAsset.setId(0);
                        categoryAsset.setCategoryTypeId(navigationItemAsset.getResourceId());
                        break;
                    case "flashcard_category":
                        categoryAsset.setId(navigationItemAsset.getResourceId());
                        categoryAsset.setCategoryTypeId(0);
                        break;
                }
                Debug.v("categoryId: %d, categoryTypeId: %d", categoryAsset.getId(), categoryAsset.getCategoryTypeId());
                ArrayList<FlashcardAsset> randomizeFlashcardAssets = new ArrayList<>();
                // Subcategories are loaded starting from the chosen category id, which is 0 for
                // quickstart.
                ArrayList<CategoryAsset> categoryAssets = AssetHelper.loadCategorySubcategoriesRecursive(activity.getContentResolver(), categoryAsset.getId());
                // The chosen category is added to its own subcategory list only when it has a real
                // id; the quickstart placeholder with id 0 is left out.
                if (categoryAsset.getId() != 0) {
                    categoryAssets.add(categoryAsset);
                }
                PurchaseOrderHelper.Data purchaseData = PurchaseOrderHelper.getInstance(activity).getPurchaseData();
                for (CategoryAsset categoryAssetIterator : categoryAssets) {
                    // A category contributes its flashcards only if its id is purchased and, when
                    // the type filter is nonzero, its type matches. Example: filter 5 keeps
                    // purchased categories of type 5 and skips the rest; filter 0 keeps every
                    // purchased category.
                    if ((categoryAsset.getCategoryTypeId() == 0 || categoryAsset.getCategoryTypeId() == categoryAssetIterator.getCategoryTypeId()) && (purchaseData.purchasedCategoryIds.contains(categoryAssetIterator.getId()))) {
                        randomizeFlashcardAssets.addAll(AssetHelper.loadFlashcards(activity, categoryAssetIterator.getId(), false));
                    }
                }
                // An empty result means no purchased category matched or the matching ones held no
                // cards, so the upgrade screen opens instead of an empty deck.
                if (randomizeFlashcardAssets.size() > 0) {
                    if (TourHelper.isTourEnabled(activity, "category_onboarding", navigationItemAsset.getResourceId())) {
                        // The onboarding flag goes in the item's own extra bundle, so it travels
                        // with the item into the intent bundle.
                        navigationItemAsset.getExtraBundle().putBoolean("key_onboarding_flow", true);
                    }
                    // The total is taken from the list returned by the randomizer, after
                    // shuffling.
                    randomizeFlashcardAssets = Utils.randomizeFlashcards(activity, randomizeFlashcardAssets);
                    int total = randomizeFlashcardAssets.size();
                    ProgressMeterData progressMeterData = new ProgressMeterData(activity, total, 0, 0, 0, 0, 0, false, FlashcardStatus.getInstance(activity).unanswered, null);
                    setFragment(activity, navigationItemAsset, randomizeFlashcardAssets, progressMeterData);
                } else {
                    showUpgradeScreen(activity);
                }
                break;
            }
            case "card":
                // The card is loaded by the item's resource id and handed to the card opener.
                Utils.openCardAsset(activity, AssetHelper.loadCardAsset(activity, navigationItemAsset.getResourceId()));
                break;
            case "topics":
            case "topic_categories":
            case "bookmarks":
                // These destinations go straight to SearchActivity with no transition options.
                // getNewActivityClass maps them to the same class, but this path skips the
                // same-class check in the four-argument setFragment and always starts a new
                // activity.
                startSearchTabActivity(activity, null, navigationItemAsset);
                break;
            default: {
                setFragment(activity, navigationItemAsset, null);
                break;
            }
        }
    }

    /**
     * Rewrites the item's destination to one of the internal upgrade destinations and stores the
     * asset that screen reads; it starts nothing itself. Tiered Pricing comes first and leaves the
     * extra bundle unchanged. Otherwise a given catalog page picks the catalog screen. Without
     * one, the preferred-subscription screen is chosen only when an upgrade is available and a
     * preferred purchase order exists, else the subscription options screen; that purchase order,
     * possibly null, is stored either way.
     */
    @VisibleForTesting
    public static void setupNavigationUpgradeFragment(@NonNull Context context,
                                                      @NonNull NavigationItemAsset navigationItemAsset,
                                                      @Nullable CatalogPageAsset catalogPageAsset) {
        Debug.v();
        com.qualadex.android.model.App app = com.qualadex.android.model.App.getInstance(context);
        // The comparison is exact and case-sensitive, and a null type name fails it.
        if ("Tiered Pricing".equals(app.getPurchaseOrderTypeName())) {
            navigationItemAsset.setNavigationDestination("internal_upgrade_fragment_tiers");
            return;
        } else if (catalogPageAsset != null) {
            navigationItemAsset.setNavigationDestination("internal_upgrade_fragment_catalog");
            navigationItemAsset.getExtraBundle().putParcelable(KEY_EXTRA_BUNDLE_ASSET, catalogPageAsset);
        } else {
            UserHelper.UpgradeStatus upgradeStatus = UserHelper.getUpgradeStatus(context);
            PurchaseOrderAsset purchaseOrderAsset = SubscriptionHelper.getPreferredPurchaseOrderAsset(context);
            if (!UserHelper.UpgradeStatus.Status.NO_UPGRADE_AVAILABLE.equals(upgradeStatus.status) && purchaseOrderAsset != null) {
                navigationItemAsset.setNavigationDestination("internal_upgrade_fragment_subscription_preferred");
            } else {
                navigationItemAsset.setNavigationDestination("internal_upgrade_fragment_subscription_options");
            }
            navigationItemAsset.getExtraBundle().putParcelable(KEY_EXTRA_BUNDLE_ASSET, purchaseOrderAsset);
        }
    }

    /**
     * Opens the upgrade flow with no asset, source or resource id.
     */
    public static void showUpgradeScreen(@NonNull Context context) {
        showUpgradeScreen(context, null, null);
    }

    /**
     * Starts targetActivity with the bundle under KEY_INTENT_EXTRA. The home activity is started
     * as the root of a fresh task with the existing task cleared, so the screens opened before it
     * are not kept beneath it. The item only decides the request code; a null item, as
     * startHomeActivity passes, gives zero and a plain start.
     */
    private static void startActivity(@NonNull Activity activity,
                                      @NonNull Bundle intentBundle,
                                      @Nullable NavigationItemAsset navigationItemAsset,
                                      @NonNull Class<?> targetActivity) {
        Debug.v();
        Intent intent = new Intent(activity, targetActivity);
        intent.putExtra(KEY_INTENT_EXTRA, intentBundle);
        if (targetActivity == HomeWidgetActivity.class) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        int requestCode = getRequestCode(navigationItemAsset);
        // With a nonzero code the result comes back to this activity's onActivityResult under the
        // same code.
        if (requestCode != 0) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivity(intent);
        }
    }

    /**
     * Builds a one-off item for the catalog's questionnaire: the resource id is the page's
     * questionnaire id, and the page, a Catalog type marker and the analytics properties go in the
     * item's extra bundle. It skips setFragment and getNewActivityClass, which map questionnaire
     * to the onboarding activity, and opens the catalog questionnaire activity directly.
     */
    public static void startCatalogQuestionnaireForResults(@NonNull Activity activity,
                                                           @NonNull CatalogPageAsset catalogPageAsset,
                                                           @NonNull HashMap<String, String> analyticsProperties) {
        Debug.v();
        Bundle intentBundle = new Bundle();
        NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
        navigationItemAsset.setNavigationDestination("questionnaire");
        navigationItemAsset.setName(catalogPageAsset.getTitle());
        navigationItemAsset.setResourceId(catalogPageAsset.getQuestionnaireId());
        navigationItemAsset.getExtraBundle().putParcelable(KEY_EXTRA_BUNDLE_ASSET, catalogPageAsset);
        navigationItemAsset.getExtraBundle().putString("key_type", "Catalog");
        navigationItemAsset.getExtraBundle().putSerializable("bundle_extra_analytics_properties", analyticsProperties);
        intentBundle.putParcelable(KEY_NAVIGATION_ITEM_ASSET, navigationItemAsset);
        Intent intent = new Intent(activity, QuestionnaireCatalogActivity.class);
        intent.putExtra(KEY_INTENT_EXTRA, intentBundle);
        // The result arrives in the caller's onActivityResult.
        activity.startActivityForResult(intent, RequestCode.REQUEST_CATALOG_QUESTIONNAIRE);
    }

    /**
     * Opens an item that arrived by deeplink. It marks the item purchased when any stored item
     * with the same destination and resource id is in the purchased list, and records the resource
     * id as the source value. Upgrade destinations get a source type naming the deeplink that
     * opened them; category quizzes, stored flashcard categories, unknown topics and unpurchased
     * topics finish here; everything else continues to setFragment.
     */
    public static void startDeeplinkNavigationItem(@NonNull Activity activity, @NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v(navigationItemAsset);
        ArrayList<NavigationItemAsset> navigationItemAssets = AssetHelper.loadNavigationItems(activity, navigationItemAsset.getNavigationDestination(), navigationItemAsset.getResourceId());
        PurchaseOrderHelper.Data purchaseData = PurchaseOrderHelper.getInstance(activity).getPurchaseData();
        for (NavigationItemAsset navigationItemAssetIterator : navigationItemAssets) {
            if (purchaseData.purchasedNavigationItemIds.contains(navigationItemAssetIterator.getId())) {
                Debug.v("item is purchased");
                // The loop stops at the first purchased match; one is enough to mark the item.
                navigationItemAsset.setPurchased(true);
                break;
            }
        }
        // The key is read from a string resource at run time; the value stored is the resource id
        // as an int.
        navigationItemAsset.getExtraBundle().putInt(activity.getString(R.string.property_source_value), navigationItemAsset.getResourceId());
        switch (navigationItemAsset.getNavigationDestination()) {
            case "upgrade":
                navigationItemAsset.getExtraBundle().putString(activity.getString(R.string.property_source_type), activity.getString(R.string.property_upgrade_screen_source_upgrade_deeplink));
                break;
            case "upgrade_subscription":
                navigationItemAsset.getExtraBundle().putString(activity.getString(R.string.property_source_type), activity.getString(R.string.property_upgrade_screen_source_subscription_upgrade_deeplink));
                break;
            case "purchase_order":
                navigationItemAsset.getExtraBundle().putString(activity.getString(R.string.property_source_type), activity.getString(R.string.property_upgrade_screen_source_purchase_order_deeplink));
                break;
            case "quiz_categories":
                Debug.v("Quiz Category");
                // Category quizzes are handed to the quiz helper and return without reaching
                // setFragment.
                QuizUtils.checkForQuizStart(activity, navigationItemAsset, navigationItemAsset.getResourceId());
                return;
            case "flashcard_categories":
                Debug.v("Flashcard Category");
                // The category comes from the item's extra bundle, and the cast throws
                // ClassCastException if something else is stored there. With a stored category the
                // method returns below whether or not the reload finds it; without one it breaks
                // and goes on to setFragment.
                BaseAsset baseAsset = (CategoryAsset) navigationItemAsset.getExtraBundle().getParcelable(KEY_EXTRA_BUNDLE_ASSET);
                Debug.v("categoryAsset: %s", baseAsset);
                if (baseAsset != null) {
                    CategoryAsset categoryAsset = AssetHelper.loadCategory(activity.getContentResolver(), baseAsset.getId(), false, false);
                    if (categoryAsset != null) {
                        // Flashcards are loaded with true here, unlike the false used for the
                        // category decks in setFragment.
                        AppWidgetResumeHelper.startFlashcardCategories(activity, navigationItemAsset, categoryAsset, AssetHelper.loadFlashcards(activity, categoryAsset.getId(), true));
                    }
                    return;
                }
                break;
            case "topic":
                TopicAsset topicAsset = AssetHelper.loadTopicAsset(activity, navigationItemAsset.getResourceId());
                // An unknown topic id shows a long toast naming the id and stops.
                if (topicAsset == null) {
                    Toast.makeText(activity, activity.getString(R.string.topic_id_doesnt_exist, navigationItemAsset.getResourceId()), Toast.LENGTH_LONG).show();
                    return;
                }
                // An unpurchased topic opens the upgrade screen instead, tagged as an upgrade
                // deeplink with the topic id as the source value.
                if (!purchaseData.purchasedTopicIds.contains(navigationItemAsset.getResourceId())) {
                    showUpgradeScreen(activity, activity.getString(R.string.property_upgrade_screen_source_upgrade_deeplink), String.valueOf(navigationItemAsset.getResourceId()));
                    return;
                }
                break;
        }
        setFragment(activity, navigationItemAsset);
    }

    /**
     * Launches the home activity with the splash loader results and a navigation item taken from
     * the launch intent; without an item in the intent, a new item with destination
     * internal_landing is used. It goes through startActivity with a null item, so the home task
     * flags apply and no request code is used.
     */
    public static void startHomeActivity(@NonNull Activity activity,
                                         @NonNull Intent intent,
                                         @Nullable SplashLoaderResults splashLoaderResults) {
        Debug.v();
        Bundle intentBundle = new Bundle();
        intentBundle.putParcelable("args_splash_loader_results", splashLoaderResults);

        NavigationItemAsset navigationItemAsset = Utils.getNavigationItemAssetFromIntent(activity, intent);
        if (navigationItemAsset == null) {
            navigationItemAsset = new NavigationItemAsset();
            navigationItemAsset.setNavigationDestination("internal_landing");
        } else {
            // The message id extra is copied onto the item's extra string; when the intent lacks
            // it, getStringExtra returns null and the extra string becomes null.
            navigationItemAsset.setExtraString(intent.getStringExtra("com.sailthru.mobile.sdk.MESSAGE_ID"));
            // Launches with the app-shortcut action are tracked with the intent's data URI as a
            // property; calling equalsIgnoreCase on the constant works even when the intent has no
            // action.
            if ("com.qualadex.nursing.shortcuts".equalsIgnoreCase(intent.getAction())) {
                Debug.v("Opening app shortcut");
                HashMap<String, String> properties = new HashMap<>();
                properties.put(activity.getString(R.string.property_app_shortcut), String.valueOf(intent.getData()));
                Analytics analytics = Analytics.getInstance();
                analytics.trackEvent(R.string.event_opened_app_shortcut, properties);
            }
        }
        intentBundle.putParcelable(KEY_NAVIGATION_ITEM_ASSET, navigationItemAsset);
        startActivity(activity, intentBundle, null, HomeWidgetActivity.class);
    }

    /**
     * Starts the account activity for a result with a new item whose destination is the given
     * navigation type and whose extra source is the caller's value.
     */
    public static void startNewUserOnboardingForResults(@NonNull Activity activity, @NonNull String navigationType, @Nullable String source) {
        Debug.v();
        Bundle intentBundle = new Bundle();
        NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
        navigationItemAsset.setNavigationDestination(navigationType);
        navigationItemAsset.setExtraSource(source);
        // This fixed action value tells UserAccountActivity which flow to run.
        navigationItemAsset.setExtraInt(ImportantDatesFragment.NEW_USER_ONBOARDING_SOURCE);
        intentBundle.putParcelable(KEY_NAVIGATION_ITEM_ASSET, navigationItemAsset);
        Intent intent = new Intent(activity, UserAccountActivity.class);
        intent.putExtra(KEY_INTENT_EXTRA, intentBundle);
        activity.startActivityForResult(intent, RequestCode.REQUEST_NEW_USER_ONBOARDING);
    }

    /**
     * Opens SearchActivity with the source item in the bundle; given options become the start
     * bundle for transition animations, and null gives a default start.
     */
    public static void startSearchTabActivity(@NonNull Activity activity, @Nullable ActivityOptions options, @NonNull NavigationItemAsset sourceNavigationItemAsset) {
        Debug.v();
        Bundle intentBundle = new Bundle();
        intentBundle.putParcelable(KEY_NAVIGATION_ITEM_ASSET, sourceNavigationItemAsset);
        Intent intent = new Intent(activity, SearchActivity.class);
        intent.putExtra(KEY_INTENT_EXTRA, intentBundle);
        activity.startActivity(intent, options != null ? options.toBundle() : null);
    }

    /**
     * Turns an upgrade request into a concrete destination and opens it.
     * setupNavigationUpgradeFragment always writes an internal_upgrade_fragment_* destination,
     * which getNewActivityClass maps to TiersUpgradeActivity or UpgradeActivity, so this second
     * pass cannot re-enter the upgrade cases.
     */
    private static void startSpecificUpgradeNavigation(@NonNull Activity activity, @NonNull NavigationItemAsset navigationItemAsset, @Nullable CatalogPageAsset catalogPageAsset) {
        Debug.v();
        setupNavigationUpgradeFragment(activity, navigationItemAsset, catalogPageAsset);
        setFragment(activity, navigationItemAsset);
    }

    /**
     * Starts the account activity for a result, with the action as the item's extra int and the
     * resource name as its extra string. The caller's intent data and all its extras are copied
     * first, and KEY_INTENT_EXTRA is put last, so the new bundle replaces any value under that key
     * copied from the caller's intent.
     */
    public static void startUserAccountActivityForResults(@NonNull Activity activity,
                                                          @NonNull Intent intent,
                                                          @Nullable String navigationItemResourceName,
                                                          int action) {
        Debug.v();
        Bundle intentBundle = new Bundle();
        NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
        navigationItemAsset.setNavigationDestination("user_account");
        navigationItemAsset.setExtraInt(action);
        navigationItemAsset.setExtraString(navigationItemResourceName);
        intentBundle.putParcelable(KEY_NAVIGATION_ITEM_ASSET, navigationItemAsset);
        Intent activityIntent = new Intent(activity, UserAccountActivity.class);
        activityIntent.setData(intent.getData());
        activityIntent.putExtras(intent);
        activityIntent.putExtra(KEY_INTENT_EXTRA, intentBundle);
        activity.startActivityForResult(activityIntent, RequestCode.REQUEST_USER_ACCOUNT);
    }

    /**
     * Delegates with no asset, so no purchase order id is recorded.
     */
    public static void showUpgradeScreen(@NonNull Context context, @Nullable String source, @Nullable String resourceId) {
        showUpgradeScreen(context, null, source, resourceId);
    }

    /**
     * Builds an upgrade item, routes it through setFragment into the upgrade flow in
     * getNewActivityClass, then records a tapped-on-upgrade event. Only a PurchaseOrderAsset
     * supplies a purchase order id, which becomes the item's resource id and an analytics
     * property; any other asset, or null, leaves the id 0 and the properties empty. The context
     * must be an Activity, since it is cast for setFragment.
     */
    public static void showUpgradeScreen(@NonNull Context context,
                                         @Nullable BaseAsset baseAsset,
                                         @Nullable String source,
                                         @Nullable String resourceId) {
        Debug.v("baseAsset: %s", baseAsset);
        int purchaseOrderId = 0;
        HashMap<String, String> properties = new HashMap<>();
        if (baseAsset instanceof PurchaseOrderAsset) {
            purchaseOrderId = baseAsset.getId();
            properties.put(context.getString(R.string.property_purchase_order_id), String.valueOf(purchaseOrderId));
        }
        NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
        navigationItemAsset.setNavigationDestination("upgrade");
        // The upgrade branch of getNewActivityClass reads this asset back to find catalog pages; a
        // null asset ends in the upgrade flow with no catalog page.
        navigationItemAsset.getExtraBundle().putParcelable(KEY_EXTRA_BUNDLE_ASSET, baseAsset);
        navigationItemAsset.setResourceId(purchaseOrderId);
        navigationItemAsset.getExtraBundle().putString(context.getString(R.string.property_source_type), source);
        navigationItemAsset.getExtraBundle().putString(context.getString(R.string.property_source_value), resourceId);
        FragmentFactory.setFragment((Activity) context, navigationItemAsset);
        Analytics analytics = Analytics.getInstance();
        // The event is sent once navigation has been started, which includes the case where the
        // choice is still waiting in the picker dialog.
        analytics.trackEvent(R.string.event_tapped_on_upgrade, properties);
    }

    /**
     * Decides between a new activity and an in-place fragment swap. A new activity starts when the
     * current one is a ViewPagerActivity, when its class differs from the target, or when the
     * destination has a request code and the current activity was not started for a result.
     * Otherwise only the fragment is replaced. Example: catalog has no case in
     * getNewActivityClass, so it maps to ViewActivity; opened from a ViewActivity it commits a
     * CatalogFragment in place, from HomeWidgetActivity it starts a new ViewActivity.
     */
    public static void setFragment(@Nullable Activity activity,
                                   @Nullable NavigationItemAsset navigationItemAsset,
                                   @Nullable ArrayList<? extends BaseAsset> items,
                                   @Nullable Parcelable... extras) {
        Debug.v("Activity: %s, navigationItem: %s", activity, navigationItemAsset);

        if (activity == null || navigationItemAsset == null || "internal_undefined".equals(navigationItemAsset.getNavigationDestination())) {
            // If activity or navigation item is undefined, immediately quit.
            return;
        }

        // getNewActivityClass may itself start the email intent or the upgrade flow and return
        // null; the null check below then ends this call.
        Class<?> targetActivity = getNewActivityClass(activity, navigationItemAsset, items);

        Debug.v("class: %s, target: %s", activity.getClass(), targetActivity);
        if (targetActivity == null) {
            // In case target activity is undefined, stop here.
        } else if ((activity instanceof ViewPagerActivity) || (activity.getClass() != targetActivity) || (getRequestCode(navigationItemAsset) != 0 && activity.getCallingActivity() == null)) {
            // Open the target in a new activity.
            Bundle intentBundle = buildIntentBundle(navigationItemAsset, items, extras);
            // A ViewPagerActivity never gets a swapped fragment, so even a pager target opens a
            // new pager. getCallingActivity is null when the current activity was not started for
            // a result. The request code is derived again from the same item inside startActivity.
            startActivity(activity, intentBundle, navigationItemAsset, targetActivity);
        } else {
            // The current activity is already the target, so only swap its fragment.
            commitFragment(activity, navigationItemAsset);
        }
    }

}
