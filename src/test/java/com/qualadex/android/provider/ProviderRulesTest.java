/*
 * Checks the content provider through ContentResolver alone. values builds ContentValues from
 * alternating column and value arguments, and rows reads chosen columns back in _id order as
 * comma-joined strings. The active user is set with UserHelper.setActiveUser, and
 * DatabaseContractHelper.addOverrideUserId points a URI at another user. The first test covers how
 * inserts and deletes follow that user. The second covers the category-state join and the
 * owned-purchase-order join.
 */
package com.qualadex.android.provider;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.qualadex.android.AppTest;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.UserHelper;
import com.qualadex.android.model.CategoryState;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.model.UserAsset;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The local content provider's rules (job 67): what is written and read through the
 * ContentResolver, the per-user scope of the state tables and the joins the provider builds.
 */
public class ProviderRulesTest extends AppTest {

    /**
     * Each test instance gets the Robolectric application and its resolver.
     */
    private final Context mContext = RuntimeEnvironment.getApplication();
    private final ContentResolver mResolver = mContext.getContentResolver();

    /**
     * The arguments must come in pairs, each led by a String key. An odd count throws
     * ArrayIndexOutOfBoundsException. Every value is stored as its String.valueOf form, so 1001
     * becomes "1001".
     */
    private static ContentValues values(Object... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            values.put((String) pairs[i], String.valueOf(pairs[i + 1]));
        }
        return values;
    }

    private List<String> rows(Uri uri, String... columns) {
        List<String> rows = new ArrayList<>();
        // Sorting by _id returns rows in insertion order. The try block closes the cursor.
        try (Cursor cursor = mResolver.query(uri, columns, null, null, "_id")) {
            while (cursor.moveToNext()) {
                StringBuilder row = new StringBuilder();
                for (int i = 0; i < columns.length; i++) {
                    // The first column has no leading comma, so user 7, card 1001 and correct 1
                    // read as "7,1001,1".
                    row.append(i > 0 ? "," : "").append(cursor.getString(i));
                }
                rows.add(row.toString());
            }
        }
        return rows;
    }

    /**
     * Saves a student user with the given previewer flag and returns it for the AssetHelper loads.
     */
    private UserAsset user(int id, boolean previewer) {
        UserAsset user = new UserAsset();
        user.setId(id);
        user.setPreviewer(previewer);
        user.setClassification("student");
        AssetHelper.saveUser(mContext, user);
        return user;
    }

    @Test
    public void statesBelongToTheActiveUserOrTheOverriddenOne() {
        UserHelper.setActiveUser(mContext, 7);
        Uri states = DatabaseContract.FlashcardStates.CONTENT_URI;
        Uri otherUsersStates = DatabaseContractHelper.addOverrideUserId(states, "8");
        // No user id is given. The provider fills it with 7 for the plain URI and 8 for the
        // override URI, as the rows below show.
        mResolver.insert(states, values("flashcard_id", 1001, "category_id", 101, "correct", 1, "mobile_created_at", 1000));
        mResolver.insert(otherUsersStates, values("flashcard_id", 1001, "category_id", 101, "correct", 0, "mobile_created_at", 1000));
        mResolver.insert(otherUsersStates, values("flashcard_id", 1002, "category_id", 101, "correct", 1, "mobile_created_at", 2000));

        assertEquals(List.of("7,1001,1"), rows(states, "user_id", "flashcard_id", "correct"));
        assertEquals(List.of("8,1001,0", "8,1002,1"), rows(otherUsersStates, "user_id", "flashcard_id", "correct"));

        // A new answer to the same card in the same category replaces the user's state.
        mResolver.insert(states, values("flashcard_id", 1001, "category_id", 101, "correct", 0, "mobile_created_at", 3000));
        // The row count stays at one, and the row now holds the later answer (correct 0, time
        // 3000).
        assertEquals(List.of("7,1001,0,3000"), rows(states, "user_id", "flashcard_id", "correct", "mobile_created_at"));

        // A reset of the other user's progress up to a time leaves the active user's states.
        mResolver.delete(DatabaseContractHelper.addOverrideUserId(DatabaseContract.FlashcardStates.CONTENT_URI_RESET, "8"), "mobile_created_at<=?", new String[]{"1500"});
        assertEquals(List.of("8,1002,1"), rows(otherUsersStates, "user_id", "flashcard_id", "correct"));
        assertEquals(1, rows(states, "flashcard_id").size());
    }

    @Test
    public void joinedQueriesKeepPublishedCategoriesAndCurrentReceipts() {
        UserHelper.setActiveUser(mContext, 7);
        UserAsset user = user(7, false);
        // Category 101 is published and 102 is not, and the loop gives each of them a category
        // state.
        mResolver.insert(DatabaseContract.Categories.CONTENT_URI, values("id", 101, "name", "Fundamentals", "published", 1));
        mResolver.insert(DatabaseContract.Categories.CONTENT_URI, values("id", 102, "name", "Draft", "published", 0));
        for (int categoryId : new int[]{101, 102}) {
            mResolver.insert(DatabaseContract.CategoryStates.CONTENT_URI, values("category_id", categoryId, "category_status_id", 1, "mobile_created_at", 1000));
        }

        // Category states join their categories: an unpublished one shows to previewers only.
        List<Integer> categoryIds = new ArrayList<>();
        // For a user who is not a previewer only 101 comes back. Saving the same id with the
        // previewer flag brings back 102 as well.
        for (CategoryState state : AssetHelper.loadCategoryStates(mResolver, user, false)) {
            categoryIds.add(state.getCategoryId());
        }
        assertEquals(List.of(101), categoryIds);
        categoryIds.clear();
        for (CategoryState state : AssetHelper.loadCategoryStates(mResolver, user(7, true), false)) {
            categoryIds.add(state.getCategoryId());
        }
        assertEquals(List.of(101, 102), categoryIds);

        // Purchase orders are owned through the user's receipts that have started and not expired.
        long now = System.currentTimeMillis();
        mResolver.insert(DatabaseContract.PurchaseOrderTypes.CONTENT_URI, values("id", 1, "name", "Subscription"));
        for (int id = 1; id <= 4; id++) {
            mResolver.insert(DatabaseContract.PurchaseOrders.CONTENT_URI, values("id", id, "name", "Order " + id, "purchase_order_type_id", 1, "sort_order", id));
        }
        Uri receipts = DatabaseContract.PurchaseReceipts.CONTENT_URI;
        // Order 1 starts at 0 and expires at 0, and still counts as owned. Order 2 expired a
        // minute ago and order 3 starts in a minute. Order 4 is held by user 8.
        mResolver.insert(receipts, values("purchase_order_id", 1, "starts_at", 0, "expires_at", 0));
        mResolver.insert(receipts, values("purchase_order_id", 2, "starts_at", 0, "expires_at", now - 60_000));
        mResolver.insert(receipts, values("purchase_order_id", 3, "starts_at", now + 60_000, "expires_at", 0));
        mResolver.insert(DatabaseContractHelper.addOverrideUserId(receipts, "8"), values("purchase_order_id", 4, "starts_at", 0, "expires_at", 0));

        List<String> owned = new ArrayList<>();
        // Only order 1 is owned by the active user now, joined to its type name "Subscription".
        for (PurchaseOrderAsset order : AssetHelper.loadPurchaseOrdersOwned(mResolver, user, null, false, true, false, false, false)) {
            owned.add(order.getName() + "/" + order.getPurchaseOrderTypeName());
        }
        assertEquals(List.of("Order 1/Subscription"), owned);
        assertEquals(List.of("Order 1/Subscription"), names(AssetHelper.loadPurchaseOrdersOwned(mResolver, user, "Subscription", false, true, false, false, false)));
        // No type called "Add-on" exists, so the filter leaves nothing.
        assertEquals(List.of(), names(AssetHelper.loadPurchaseOrdersOwned(mResolver, user, "Add-on", false, true, false, false, false)));
        // With the first boolean argument true, the expired and not-yet-started receipts count
        // too. User 8's order 4 is still left out.
        assertEquals(List.of("Order 1/Subscription", "Order 2/Subscription", "Order 3/Subscription"),
                names(AssetHelper.loadPurchaseOrdersOwned(mResolver, user, null, true, true, false, false, false)));
    }

    /**
     * Formats each order as name/type name for the comparisons above.
     */
    private static List<String> names(List<PurchaseOrderAsset> orders) {
        List<String> names = new ArrayList<>();
        for (PurchaseOrderAsset order : orders) {
            names.add(order.getName() + "/" + order.getPurchaseOrderTypeName());
        }
        return names;
    }
}
