/*
 * Keeps per-user app state and derives a user's purchase standing. Flags and recent searches live
 * in the default SharedPreferences under a prefix plus the active user id, so the id saved by
 * setActiveUser picks which user's values are read and written. Custom quizzes are created and
 * soft-deleted through the content resolver, with new ids counting down from Integer.MAX_VALUE.
 * getUpgradeStatus scans the owned purchase orders into an UpgradeStatus, then chooses a Status
 * from the app's pricing type and the orders on offer, and isSubscriptionUser builds on that
 * result.
 */
package com.qualadex.android;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.provider.BaseColumns;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qualadex.android.model.App;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.model.PurchaseReceiptAsset;
import com.qualadex.android.model.SavedSearch;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.model.UserQuizAsset;
import com.qualadex.android.provider.DatabaseContract;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class UserHelper {

    /**
     * Each prefix ends in an underscore and gets a user id appended, e.g. "prefs_recent_searches_"
     * with user 7 gives "prefs_recent_searches_7"; the active-user key itself has no suffix.
     */
    private static final String PREFS_UPGRADE_POPUP_VIEWED_ = "prefs_upgrade_popup_viewed_";
    private static final String PREFS_ASKED_FOR_IMPORTANT_DATES = "prefs_asked_for_important_dates_";
    private static final String PREFS_RECENT_SEARCHES = "prefs_recent_searches_";
    public static final String ACTIVE_USER = "prefs_active_user";

    /**
     * Cap on the stored recent-search list, enforced in addRecentSearch by dropping the oldest
     * entry.
     */
    private static final int RECENT_SEARCHES_COUNT = 10;

    /**
     * Result of getUpgradeStatus: the pricing type, the chosen status, and the notable owned
     * orders found while scanning, each left null when no order qualifies.
     */
    public static class UpgradeStatus {

        public enum Status {
            TRIAL_ACTIVE,
            TRIAL_EXPIRED,
            UPGRADE_AVAILABLE,
            NO_UPGRADE_AVAILABLE,
            NOT_UPGRADEABLE_APP,
        }

        public String type;
        /**
         * Kept when no branch of getUpgradeStatus sets a status, e.g. a pricing type other than
         * "Tiered Pricing" or "Subscription".
         */
        public Status status = Status.NO_UPGRADE_AVAILABLE;
        public PurchaseOrderAsset firstPurchaseOrder;
        public PurchaseOrderAsset highestTrialActivePurchaseOrder;
        public PurchaseOrderAsset latestTrialExpiredPurchaseOrder;
        public PurchaseOrderAsset highestNonTrialActivePurchaseOrder;
        public PurchaseOrderAsset highestNonTrialExpiresAtPurchaseOrder;

        @Override
        public String toString() {
            // Serializes all public fields, which is what the debug logs in getUpgradeStatus
            // print.
            return new Gson().toJson(this);
        }

    }

    /**
     * Newest first: a search not already in the list (by equals) is put at index 0, and when the
     * list holds exactly 10 the entry at index 9 is dropped first, so the size stays 10; a search
     * already present is neither added nor moved.
     */
    public static void addRecentSearch(@NonNull Context context, @NonNull SavedSearch savedSearch) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        if (sharedPreferences != null) {
            // Ownership checks are skipped because the owned flags are not needed for storage.
            ArrayList<SavedSearch> recentSearches = getRecentSearches(context, false);
            if (!recentSearches.contains(savedSearch)) {
                if (recentSearches.size() == RECENT_SEARCHES_COUNT) {
                    recentSearches.remove(RECENT_SEARCHES_COUNT - 1);
                }

                recentSearches.add(0, savedSearch);
            }

            // The list is written back even when it did not change, keyed by the current active
            // user.
            sharedPreferences.edit()
                    .putString(PREFS_RECENT_SEARCHES + getActiveUser(context), new Gson().toJson(recentSearches))
                    .apply();
        }
    }

    /**
     * Removes only the active user's list; other users' stored searches stay.
     */
    public static void clearRecentSearches(@NonNull Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        if (sharedPreferences != null) {
            sharedPreferences.edit()
                    .remove(PREFS_RECENT_SEARCHES + getActiveUser(context))
                    .apply();
        }
    }

    /**
     * The new id doubles as the quiz's category id; the quiz is saved before the checklist action
     * is recorded, and the saved asset is returned.
     */
    @NonNull
    public static UserQuizAsset createUserQuiz(@NonNull Context context, @NonNull String quizName, @NonNull int[] flashcardIds, boolean reviewAfterFinish) {
        Debug.v();

        UserQuizAsset userQuizAsset = new UserQuizAsset();
        int userQuizId = createUserQuizId(context);

        userQuizAsset.setId(userQuizId);
        userQuizAsset.setCategoryId(userQuizId);
        userQuizAsset.setQuizName(quizName);
        userQuizAsset.setFlashcardIds(flashcardIds);
        userQuizAsset.setReviewAfterFinish(reviewAfterFinish);
        AssetHelper.saveState(context, userQuizAsset);

        ChecklistHelper.completedChecklistAction(context, "Create Custom Quiz");

        return userQuizAsset;
    }

    /**
     * Ids are handed out below the smallest existing one, e.g. a smallest id of 2147483640 gives
     * 2147483639, so custom quizzes never collide with each other.
     */
    public static int createUserQuizId(@NonNull Context context) {
        Debug.v();

        // User quiz ids count down from the top of the int range
        int id = Integer.MAX_VALUE;

        // Aggregate query returning one row whose single column is the lowest user quiz id.
        Cursor minUserQuizIdCursor = context.getContentResolver().query(
                DatabaseContract.UserQuiz.buildUserQuizzesAllUri(),
                new String[] { "MIN(" + BaseColumns._ID + ")" },
                null,
                null,
                null
        );

        if (minUserQuizIdCursor != null) {
            if (minUserQuizIdCursor.moveToFirst()) {
                int minUserQuizId = minUserQuizIdCursor.getInt(0);
                // A 0 result, as for a table with no quizzes, leaves the id at Integer.MAX_VALUE.
                if (minUserQuizId != 0) {
                    id = minUserQuizId - 1;
                }
            }

            minUserQuizIdCursor.close();
        }

        Debug.v("id: %d", id);

        return id;
    }

    /**
     * Marks the quiz as deleted through the provider instead of removing the row.
     */
    public static void deleteUserQuiz(@NonNull Context context, final int userQuizId) {
        Debug.v("id: %d", userQuizId);

        ContentValues values = new ContentValues();
        values.put("deleted", "1");

        context.getContentResolver().update(
                DatabaseContract.UserQuiz.buildUserQuizUri(String.valueOf(userQuizId)),
                values,
                null,
                null
        );
    }

    /**
     * Returns 0 when the context is null, preferences can't be opened, or no user was ever set; 0
     * is then used as the key suffix like any other id.
     */
    public static int getActiveUser(Context context) {
        int userId = 0;
        if (context != null) {
            SharedPreferences prefs = getSharedPreferences(context);
            if (prefs != null) userId = prefs.getInt(ACTIVE_USER, 0);
        }
        return userId;
    }

    @NonNull
    public static String getOwnedPackagesString(@NonNull Context context, @NonNull UserAsset userAsset) {
        final StringBuilder sb = new StringBuilder();

        final ArrayList<PurchaseOrderAsset> purchaseOrderAssets = AssetHelper.loadPurchaseOrdersOwned(
                context.getContentResolver(),
                userAsset,
                null,
                false,
                false,
                false,
                false,
                false
        );

        Debug.v("Owned orders: %s", purchaseOrderAssets);

        // Build orders string, e.g.:
        // AM (120), AM (20)
        for (PurchaseOrderAsset purchaseOrderAsset : purchaseOrderAssets) {
            // A separator goes before every entry except the first.
            if (sb.length() > 0) sb.append(", ");
            String name = purchaseOrderAsset.getName();
            // A null name yields just the id part, such as " (5)"; names of two letters or fewer
            // are kept whole.
            if (name == null) name = "";
            else if (name.length() > 2) name = name.substring(0, 2);
            sb.append(name);
            sb.append(" (");
            sb.append(purchaseOrderAsset.getId());
            sb.append(")");
        }

        Debug.v(sb);

        return sb.toString();
    }

    @NonNull
    public static ArrayList<SavedSearch> getRecentSearches(@NonNull Context context, boolean checkOwned) {
        ArrayList<SavedSearch> savedSearches = new ArrayList<>();

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        if (sharedPreferences != null) {
            // The "[]" default makes a user with no saved list parse to an empty list.
            String json = sharedPreferences.getString(PREFS_RECENT_SEARCHES + getActiveUser(context), "[]");
            // The TypeToken keeps the element type so Gson builds SavedSearch objects instead of
            // generic maps.
            Type type = new TypeToken<ArrayList<SavedSearch>>(){}.getType();
            savedSearches = new Gson().fromJson(json, type);
            if (checkOwned) {
                for (SavedSearch savedSearch : savedSearches) {
                    // Attachments, flashcards, terms and topics are matched by their own id, while
                    // topics lists, quizzes and topic categories are matched by category id; other
                    // destinations keep their stored flag.
                    switch (savedSearch.assetDestination) {
                        case "attachment":
                            savedSearch.owned = PurchaseOrderHelper.getInstance(context).getPurchaseData().purchasedAttachmentsIds.contains(savedSearch.id);
                            break;

                        case "flashcard":
                        case "term":
                            savedSearch.owned = PurchaseOrderHelper.getInstance(context).getPurchaseData().purchasedFlashcardIds.contains(savedSearch.id);
                            break;

                        case "topic":
                            savedSearch.owned = PurchaseOrderHelper.getInstance(context).getPurchaseData().purchasedTopicIds.contains(savedSearch.id);
                            break;

                        case "topics":
                        case "quiz":
                        case "topic_categories":
                            savedSearch.owned = PurchaseOrderHelper.getInstance(context).getPurchaseData().purchasedCategoryIds.contains(savedSearch.categoryId);
                            break;
                    }
                }
            }
        }

        return savedSearches;
    }

    /**
     * Swallows any exception and returns null, which is why every caller null-checks the result.
     */
    private static SharedPreferences getSharedPreferences(final Context context) {
        SharedPreferences prefs = null;
        try {
            prefs = PreferenceManager.getDefaultSharedPreferences(context);
        } catch (Exception e) {
            // nop
        }
        return prefs;
    }

    @NonNull
    @VisibleForTesting
    public static UpgradeStatus getUpgradeStatus(@NonNull Context context, @Nullable UserAsset user) {
        Debug.v();

        final UpgradeStatus upgradeStatus = new UpgradeStatus();

        // One timestamp is used for every activity check so all receipts are judged at the same
        // instant.
        long currentTime = System.currentTimeMillis();

        upgradeStatus.type = App.getInstance(context).getPurchaseOrderTypeName();
        Debug.v("Type: %s", upgradeStatus.type);

        final ArrayList<PurchaseOrderAsset> ownedPurchaseOrders = AssetHelper.loadPurchaseOrdersOwned(
                context.getContentResolver(),
                user,
                null,
                true,
                true,
                false,
                false,
                false
        );

        Debug.v("Total owned orders: %d", ownedPurchaseOrders.size());

        // Loop through user's orders
        for (PurchaseOrderAsset ownedPurchaseOrder : ownedPurchaseOrders) {
            // Orders without a receipt are skipped entirely, including for the first-purchase
            // search.
            PurchaseReceiptAsset ownedPurchaseOrderReceipt = ownedPurchaseOrder.getPurchaseReceipt();
            if (ownedPurchaseOrderReceipt != null) {
                if (ownedPurchaseOrderReceipt.isTrialMode()) {
                    if (isPurchaseReceiptActive(ownedPurchaseOrderReceipt, currentTime)) {
                        // Among active trials the one expiring latest is kept.
                        if ((upgradeStatus.highestTrialActivePurchaseOrder == null) || upgradeStatus.highestTrialActivePurchaseOrder.getPurchaseReceipt().getExpiresAt() < ownedPurchaseOrderReceipt.getExpiresAt()) {
                            upgradeStatus.highestTrialActivePurchaseOrder = ownedPurchaseOrder;
                        }
                    } else {
                        // Among expired trials the one that expired most recently is kept.
                        if ((upgradeStatus.latestTrialExpiredPurchaseOrder == null) || upgradeStatus.latestTrialExpiredPurchaseOrder.getPurchaseReceipt().getExpiresAt() < ownedPurchaseOrderReceipt.getExpiresAt()) {
                            upgradeStatus.latestTrialExpiredPurchaseOrder = ownedPurchaseOrder;
                        }
                    }
                } else {
                    if (isPurchaseReceiptActive(ownedPurchaseOrderReceipt, currentTime)) {
                        // No expiry comparison here: the last active non-trial order in load order
                        // is kept.
                        upgradeStatus.highestNonTrialActivePurchaseOrder = ownedPurchaseOrder;
                    }
                    // Replaced when unset, when this receipt's expiry is 0, or when it expires
                    // later than the current pick's.
                    if (upgradeStatus.highestNonTrialExpiresAtPurchaseOrder == null || ownedPurchaseOrderReceipt.getExpiresAt() == 0 || ownedPurchaseOrderReceipt.getExpiresAt() > upgradeStatus.highestNonTrialExpiresAtPurchaseOrder.getPurchaseReceipt().getExpiresAt()) {
                        upgradeStatus.highestNonTrialExpiresAtPurchaseOrder = ownedPurchaseOrder;
                    }
                }

                // Also find the very first NON-FREE purchase order regardless of purchase state
                if (!ownedPurchaseOrder.isFree() && !ownedPurchaseOrderReceipt.isTrialMode()) {
                    // The current pick's purchase time starts at Long.MAX_VALUE so any candidate
                    // beats an empty slot.
                    long purchasedAtTime = Long.MAX_VALUE;

                    if (upgradeStatus.firstPurchaseOrder != null) {
                        if (upgradeStatus.firstPurchaseOrder.getPurchaseReceipt() != null) {
                            purchasedAtTime = upgradeStatus.firstPurchaseOrder.getPurchaseReceipt().getPurchasedAt();
                            // A pick whose purchase time is 0 counts as unknown, so the next
                            // candidate replaces it, e.g. picks with times 0 then 500 end on the
                            // 500 order.
                            if (purchasedAtTime == 0) {
                                purchasedAtTime = Long.MAX_VALUE;
                            }
                        }
                    }

                    if (ownedPurchaseOrderReceipt.getPurchasedAt() < purchasedAtTime) {
                        upgradeStatus.firstPurchaseOrder = ownedPurchaseOrder;
                    }
                }
            }
        }

        // Every order of the app's pricing type, owned or not, used only to see whether there is
        // anything to upgrade to.
        final ArrayList<PurchaseOrderAsset> purchaseOrderAssets = AssetHelper.loadAllPurchaseOrders(
                context.getContentResolver(),
                upgradeStatus.type
        );

        // No purchase orders, or only a single free one: nothing to upgrade to
        if (
            purchaseOrderAssets.size() == 0 ||
            (purchaseOrderAssets.size() == 1 && purchaseOrderAssets.get(0).isFree())
        ) {
            upgradeStatus.status = com.qualadex.android.UserHelper.UpgradeStatus.Status.NOT_UPGRADEABLE_APP;
            Debug.v("upgradeStatus: %s", upgradeStatus);
            return upgradeStatus;
        }

        switch (upgradeStatus.type) {
            case "Tiered Pricing":
                // An upgrade needs an active paid-tier order and a non-empty list of available
                // orders loaded relative to it; without both, the status stays
                // NO_UPGRADE_AVAILABLE.
                boolean upgrade = (upgradeStatus.highestNonTrialActivePurchaseOrder != null && AssetHelper.loadPurchaseOrdersAvailable(context.getContentResolver(), user, "Tiered Pricing", upgradeStatus.highestNonTrialActivePurchaseOrder, false, false).size() > 0);
                if (upgrade) {
                    // An active trial takes precedence; an expired trial counts only when the
                    // active order is free, otherwise the user is offered the upgrade.
                    if (upgradeStatus.highestTrialActivePurchaseOrder != null) {
                        upgradeStatus.status = com.qualadex.android.UserHelper.UpgradeStatus.Status.TRIAL_ACTIVE;
                    } else if (upgradeStatus.latestTrialExpiredPurchaseOrder != null) {
                        if (upgradeStatus.highestNonTrialActivePurchaseOrder != null && upgradeStatus.highestNonTrialActivePurchaseOrder.isFree()) {
                            upgradeStatus.status = com.qualadex.android.UserHelper.UpgradeStatus.Status.TRIAL_EXPIRED;
                        } else {
                            upgradeStatus.status = com.qualadex.android.UserHelper.UpgradeStatus.Status.UPGRADE_AVAILABLE;
                        }
                    } else {
                        upgradeStatus.status = com.qualadex.android.UserHelper.UpgradeStatus.Status.UPGRADE_AVAILABLE;
                    }
                }
                break;
            case "Subscription":
                // Only users whose active non-trial order is free are considered; anyone else
                // keeps NO_UPGRADE_AVAILABLE. Here an expired trial always gives TRIAL_EXPIRED.
                if (upgradeStatus.highestNonTrialActivePurchaseOrder != null && upgradeStatus.highestNonTrialActivePurchaseOrder.isFree()) {
                    if (upgradeStatus.highestTrialActivePurchaseOrder != null) {
                        upgradeStatus.status = com.qualadex.android.UserHelper.UpgradeStatus.Status.TRIAL_ACTIVE;
                    } else if (upgradeStatus.latestTrialExpiredPurchaseOrder != null) {
                        upgradeStatus.status = com.qualadex.android.UserHelper.UpgradeStatus.Status.TRIAL_EXPIRED;
                    } else {
                        upgradeStatus.status = com.qualadex.android.UserHelper.UpgradeStatus.Status.UPGRADE_AVAILABLE;
                    }
                }
                break;
        }

        Debug.v("upgradeStatus: %s, data: %s", upgradeStatus.status, upgradeStatus);

        return upgradeStatus;
    }

    /**
     * False when preferences can't be opened or the flag was never set for the active user.
     */
    public static boolean hasViewedUpgradeScreenPopup(@NonNull Context context) {
        SharedPreferences sharedPreferences = getSharedPreferences(context);
        return sharedPreferences != null && sharedPreferences.getBoolean(PREFS_UPGRADE_POPUP_VIEWED_ + getActiveUser(context), false);
    }

    /**
     * Reads the cached purchase data and stops at the first non-free order whose receipt exists
     * and is not a trial.
     */
    public static boolean isPaidUser(@NonNull Context context) {
        Debug.v();

        for (PurchaseOrderAsset purchaseOrderAsset : PurchaseOrderHelper.getInstance(context).getPurchaseData().purchasedOrderAssets) {
            if (!purchaseOrderAsset.isFree() && purchaseOrderAsset.getPurchaseReceipt() != null && !purchaseOrderAsset.getPurchaseReceipt().isTrialMode()) {
                return true;
            }
        }

        return false;
    }

    public static boolean isPurchaseReceiptActive(@NonNull PurchaseReceiptAsset purchaseReceiptAsset, long time) {
        // time: the time to be used in calculation
        Debug.v("time: %d, receipt: %s", time, purchaseReceiptAsset);
        // The start must be strictly before the given time, and an expiry of 0 means no end, e.g.
        // starts at 100 with expiry 0 is active at 150 but not at 100.
        return purchaseReceiptAsset.getStartsAt() < time && (purchaseReceiptAsset.getExpiresAt() > time || purchaseReceiptAsset.getExpiresAt() == 0);
    }

    /**
     * The type is taken from an active trial order if there is one, from the app itself when the
     * user has no active paid order or only a free one, and otherwise from the active paid order;
     * the match is case-insensitive.
     */
    public static boolean isSubscriptionUser(@NonNull Context context) {
        Debug.v();

        String userType;

        UpgradeStatus upgradeStatus = getUpgradeStatus(context);

        if (upgradeStatus.highestTrialActivePurchaseOrder != null) {
            Debug.v("User is in trial");
            userType = upgradeStatus.highestTrialActivePurchaseOrder.getPurchaseOrderTypeName();
        } else if (upgradeStatus.highestNonTrialActivePurchaseOrder == null || upgradeStatus.highestNonTrialActivePurchaseOrder.isFree()) {
            Debug.v("User is free");
            userType = App.getInstance(context).getPurchaseOrderTypeName();
        } else {
            Debug.v("User is premium or subscribed");
            userType = upgradeStatus.highestNonTrialActivePurchaseOrder.getPurchaseOrderTypeName();
        }

        Debug.v("userType: %s", userType);

        return "Subscription".equalsIgnoreCase(userType);
    }

    @SuppressLint("ApplySharedPref")
    public static void setActiveUser(Context context, int userId) {
        Debug.v("userId: %d", userId);
        if (context != null) {
            SharedPreferences prefs = getSharedPreferences(context);
            if (prefs != null) {
                prefs.edit()
                    .putInt(ACTIVE_USER, userId)
                    .commit();
            }
        }
    }

    /**
     * Stored under the active user's id, as the flag read in shouldAskForImportantDates.
     */
    public static void setAskedForImportantDates(@NonNull Context context) {
        SharedPreferences sharedPreferences = getSharedPreferences(context);
        if (sharedPreferences != null) {
            sharedPreferences.edit()
                    .putBoolean(PREFS_ASKED_FOR_IMPORTANT_DATES + getActiveUser(context), true)
                    .apply();
        }
    }

    /**
     * Marks the upgrade popup as seen for the active user, read by hasViewedUpgradeScreenPopup.
     */
    public static void setViewedUpgradeScreenPopup(@NonNull Context context) {
        SharedPreferences sharedPreferences = getSharedPreferences(context);
        if (sharedPreferences != null) {
            sharedPreferences.edit()
                    .putBoolean(PREFS_UPGRADE_POPUP_VIEWED_ + getActiveUser(context), true)
                    .apply();
        }
    }

    /**
     * Reads the asked flag under the given user's id; a date of 0 counts as not set.
     */
    public static boolean shouldAskForImportantDates(@NonNull Context context, @NonNull UserAsset userAsset) {
        SharedPreferences sharedPreferences = getSharedPreferences(context);

        // Ask only if not asked before and neither date has been set
        return sharedPreferences != null &&
                !sharedPreferences.getBoolean(PREFS_ASKED_FOR_IMPORTANT_DATES + userAsset.getId(), false) &&
                userAsset.getEstimatedTestDate() == 0 &&
                userAsset.getExpectedGraduationDate() == 0;
    }

    @NonNull
    public static UpgradeStatus getUpgradeStatus(@NonNull Context context) {
        return getUpgradeStatus(context, null);
    }

}
