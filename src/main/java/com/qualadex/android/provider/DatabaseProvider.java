/*
 * Serves the app's local SQLite data through content URIs. Each request URI is matched by
 * DatabaseProviderUriMatcher to a DatabaseUriEnum entry, and that entry decides how the SQL is
 * built. Reads go through buildExpandedSelection, which adds joins, per-user filters and
 * visibility rules; four recursive category and topic reads in query are hand-written SQL instead.
 * Updates and deletes go through buildSimpleSelection, which mostly targets one table, and inserts
 * write to the entry's table and return a URI for the new row. Per-user filters take their id from
 * getCurrentUserId, and writes notify observers unless the URI marks a sync-adapter call; onCreate
 * must run first.
 */
package com.qualadex.android.provider;

import android.content.ContentProvider;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import com.qualadex.android.model.Taggable;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.sqlite.SQLiteDatabase;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.qualadex.android.Debug;
import com.qualadex.android.UserHelper;
import java.util.ArrayList;
import android.database.Cursor;
import android.text.TextUtils;
import com.qualadex.android.model.CategoryState;
import com.qualadex.android.model.FlashcardState;
import com.qualadex.android.model.PurchaseOrderAsset;
import org.apache.commons.lang3.ArrayUtils;

/**
 * Android may call query, insert, update, delete and applyBatch from several binder threads at
 * once. The two fields below are set in onCreate, and mOpenHelper is replaced only by
 * deleteDatabase, so every method fetches its database from the helper on each call rather than
 * keeping one.
 */
public class DatabaseProvider extends ContentProvider {

  /**
   * Source of the readable and writable database. deleteDatabase swaps in a new instance after the
   * file is removed, so later calls reach the recreated database.
   */
  private DatabaseHelper mOpenHelper;

  /**
   * Turns a URI into its DatabaseUriEnum entry through matchUri, and a numeric code back into an
   * entry through matchCode; the entry carries the table name, content type and code used
   * throughout this class.
   */
  private DatabaseProviderUriMatcher mUriMatcher;

  /**
   * Builds the read-side selection for one matched URI code: it picks a table or join expression,
   * binds ids parsed from the URI, and adds per-user, visibility and classification filters. query
   * adds the caller's own selection afterwards. Codes that map to no entry, and entries without a
   * case here, end in UnsupportedOperationException.
   */
  private SelectionBuilder buildExpandedSelection(Uri uri, int match) {
    final SelectionBuilder builder = new SelectionBuilder();
    // query passes the entry's code, and matchCode turns it back into the entry. A null result
    // means the code belongs to no entry, which is reported as an unknown URI before the switch is
    // reached.
    DatabaseUriEnum uriEnum = mUriMatcher.matchCode(match);
    if (uriEnum == null) {
      throw new UnsupportedOperationException("Unknown uri: " + uri);
    }

    switch (uriEnum) {
      // The user's category states, each joined to its category and to any quiz on the same
      // category. The second clause keeps a row when the category is published, when the user's
      // previewer flag is 1, or when the joined quiz has deleted 0. Example: an unpublished
      // category with a live quiz is kept for a non-previewer; with no quiz, user_quizzes.deleted
      // is NULL and the row is dropped. A category with two quizzes yields two rows.
      case CATEGORY_STATES: {
        final String userId = getCurrentUserId(uri);
        // mapToTable points the bare column name number at category_states, since the joined
        // categories table has a number column of its own.
        return builder.table("category_states LEFT OUTER JOIN categories ON category_states.category_id=categories.id LEFT OUTER JOIN user_quizzes ON category_states.category_id=user_quizzes.category_id")
                      .mapToTable("number", "category_states")
                      .where("category_states.user_id=?", userId)
                      .where("(categories.published IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1) OR user_quizzes.deleted=?", userId, "0");
      }
      // Every read of flashcard states is limited to the current user here, while the
      // FLASHCARD_STATES case in buildSimpleSelection has no user filter.
      case FLASHCARD_STATES: {
        final String userId = getCurrentUserId(uri);
        return builder.table("flashcard_states")
            .where("user_id=?", userId);
      }
      // One flashcard's state within one category for the current user. The last_reset_at clause
      // hides states recorded before the latest reset: last_reset_at 200 with mobile_created_at
      // 150 is hidden, with mobile_created_at 250 it is kept, and a row never reset (NULL) is
      // kept.
      case FLASHCARD_STATE_FLASHCARD_ID_CATEGORY_ID: {
        final String userId = getCurrentUserId(uri);
        final String flashcardId = DatabaseContract.FlashcardStates.getFlashcardId(uri);
        final String categoryId = DatabaseContract.FlashcardStates.getCategoryId(uri);
        return builder.table("flashcard_states")
            .where("flashcard_id=? AND category_id=?", flashcardId, categoryId)
            .where("(last_reset_at IS NULL OR last_reset_at < mobile_created_at)")
            .where("user_id=?", userId);
      }
      // Purchase orders with their type and receipts, limited to orders whose user_classification
      // matches the user's classification. IFNULL turns NULL into an empty string on both sides,
      // so an order with no classification matches a user with none. If no user row exists the
      // subquery gives NULL and no order matches. The receipt join has no user condition, so an
      // order appears once per receipt row.
      case PURCHASE_ORDERS: {
        final String userId = getCurrentUserId(uri);
        return builder.table("purchase_orders LEFT OUTER JOIN purchase_order_types ON purchase_orders.purchase_order_type_id=purchase_order_types.id LEFT OUTER JOIN purchase_receipts ON purchase_orders.id=purchase_receipts.purchase_order_id")
                      .where("(IFNULL(purchase_orders.user_classification, '') IS (SELECT IFNULL(user.classification, '') FROM user WHERE user.id=?))", userId);
      }
      // One order by id, with no classification or ownership check. The mapTo calls expose the
      // type's name and id as purchase_order_type_name and purchase_order_type_id, so the type id
      // does not clash with purchase_orders.id in the projection.
      case PURCHASE_ORDER_ID: {
        final String purchaseOrderId = DatabaseContract.PurchaseOrders.getPurchaseOrderId(uri);
        return builder.table("purchase_orders LEFT OUTER JOIN purchase_order_types ON purchase_orders.purchase_order_type_id=purchase_order_types.id LEFT OUTER JOIN purchase_receipts ON purchase_orders.id=purchase_receipts.purchase_order_id")
                      .where("purchase_orders.id=?", purchaseOrderId)
                      .mapTo("purchase_order_types", "name", "purchase_order_type_name")
                      .mapTo("purchase_order_types", "id", "purchase_order_type_id");
      }
      // Orders linked to one navigation item through purchase_orders_navigation_items, with their
      // type; there is no receipt or ownership test, so orders the user does not hold are returned
      // too.
      case NAVIGATION_ITEMS_ID_PURCHASE_ORDERS: {
        final String navigationItemId = DatabaseContract.NavigationItems.getNavigationItemId(uri);
        return builder.table("purchase_orders_navigation_items LEFT OUTER JOIN purchase_orders ON purchase_orders_navigation_items.purchase_order_id=purchase_orders.id LEFT OUTER JOIN purchase_order_types ON purchase_orders.purchase_order_type_id=purchase_order_types.id")
                      .where("purchase_orders_navigation_items.navigation_item_id=?", navigationItemId)
                      .mapTo("purchase_order_types", "name", "purchase_order_type_name")
                      .mapTo("purchase_order_types", "id", "purchase_order_type_id");
      }
      // Orders the current user holds an active receipt for. Active means starts_at is at or
      // before now and expires_at is either 0, meaning no expiry, or later than now. Example with
      // now 1000: receipts with starts_at 500 and expires_at 0 or 1500 qualify; expires_at 900 or
      // starts_at 1200 do not.
      case PURCHASE_ORDERS_OWNED: {
        final String userId = getCurrentUserId(uri);
        // Now in epoch milliseconds, taken once so both comparisons in the date clause use the
        // same instant; it is bound as a string like the other arguments.
        final String nowString = String.valueOf(System.currentTimeMillis());
        return builder.table("purchase_receipts LEFT OUTER JOIN purchase_orders ON purchase_receipts.purchase_order_id=purchase_orders.id LEFT OUTER JOIN purchase_order_types ON purchase_orders.purchase_order_type_id=purchase_order_types.id")
                      .mapToTable("purchase_order_id", "purchase_orders")
                      .where("purchase_receipts.starts_at<=? AND (purchase_receipts.expires_at=? OR purchase_receipts.expires_at>?)", nowString, "0", nowString)
                      .where("purchase_receipts.user_id=?", userId)
                      .mapTo("purchase_order_types", "name", "purchase_order_type_name")
                      .mapTo("purchase_order_types", "id", "purchase_order_type_id");
      }
      // Like PURCHASE_ORDERS_OWNED, but the order's classification must also match the user's, and
      // only receipts with trial_mode 0 are kept, so trial receipts drop out. This case has no
      // mapTo calls, so the type's columns keep their own names.
      case PURCHASE_ORDERS_OWNED_EXCLUDE_TRIAL: {
        final String userId = getCurrentUserId(uri);
        final String nowString = String.valueOf(System.currentTimeMillis());
        return builder.table("purchase_receipts LEFT OUTER JOIN purchase_orders ON purchase_receipts.purchase_order_id=purchase_orders.id LEFT OUTER JOIN purchase_order_types ON purchase_orders.purchase_order_type_id=purchase_order_types.id")
                      .where("(IFNULL(purchase_orders.user_classification, '') IS (SELECT IFNULL(user.classification, '') FROM user WHERE user.id=?))", userId)
                      .where("purchase_receipts.starts_at<=? AND (purchase_receipts.expires_at=? OR purchase_receipts.expires_at>?)", nowString, "0", nowString)
                      .where("purchase_receipts.trial_mode=?", "0")
                      .where("purchase_receipts.user_id=?", userId);
      }
      // All of the user's receipts with their order and type, with no date test, so expired and
      // not-yet-started receipts are included; purchase_order_id is resolved against
      // purchase_orders.
      case PURCHASE_ORDERS_OWNED_INCLUDE_EXPIRED: {
        final String userId = getCurrentUserId(uri);
        return builder.table("purchase_receipts LEFT OUTER JOIN purchase_orders ON purchase_receipts.purchase_order_id=purchase_orders.id LEFT OUTER JOIN purchase_order_types ON purchase_orders.purchase_order_type_id=purchase_order_types.id")
                      .mapToTable("purchase_order_id", "purchase_orders")
                      .where("purchase_receipts.user_id=?", userId)
                      .mapTo("purchase_order_types", "name", "purchase_order_type_name")
                      .mapTo("purchase_order_types", "id", "purchase_order_type_id");
      }
      // Orders linked to one navigation item that the user holds an active receipt for. The
      // receipt join has no user condition, so the user and date tests sit in WHERE; an order
      // without any receipt is dropped because its NULL starts_at fails the date test.
      case NAVIGATION_ITEMS_ID_PURCHASE_ORDERS_OWNED: {
        final String nowString = String.valueOf(System.currentTimeMillis());
        final String userId = getCurrentUserId(uri);
        final String navigationItemId = DatabaseContract.NavigationItems.getNavigationItemId(uri);
        return builder.table("purchase_orders_navigation_items LEFT OUTER JOIN purchase_orders ON purchase_orders_navigation_items.purchase_order_id=purchase_orders.id LEFT OUTER JOIN purchase_order_types ON purchase_orders.purchase_order_type_id=purchase_order_types.id LEFT OUTER JOIN purchase_receipts ON purchase_orders.id=purchase_receipts.purchase_order_id")
            .where("purchase_orders_navigation_items.navigation_item_id=?", navigationItemId)
            .where("purchase_receipts.starts_at<=? AND (purchase_receipts.expires_at=? OR purchase_receipts.expires_at>?)", nowString, "0", nowString)
            .where("purchase_receipts.user_id=?", userId)
            .mapTo("purchase_order_types", "name", "purchase_order_type_name")
            .mapTo("purchase_order_types", "id", "purchase_order_type_id");
      }
      // Entries that read a whole table with no filter of their own; the table name comes from the
      // enum entry, so an entry added to this list must carry its table name. Only the caller's
      // selection narrows these reads.
      case FLASHCARDS:
      case CATEGORY_TYPES:
      case ANSWERS:
      case MATHML_IMAGES:
      case SYNC_HISTORY:
      case SYNC_USER_HISTORY:
      case PRODUCT_VAR_TYPES:
      case PRODUCT_VARS:
      case PURCHASE_ORDERS_CATEGORIES:
      case PURCHASE_ORDERS_NAVIGATION_ITEMS:
      case PURCHASE_ORDERS_ATTACHMENTS:
      case PURCHASE_ORDERS_LEARNING_MODULES:
      case PURCHASE_ORDERS_APP_DASHBOARDS:
      case PURCHASE_ORDER_TYPES:
      case CATEGORY_STATUSES:
      case FLASHCARD_STATUSES:
      case USER:
      case NAVIGATION_ICONS:
      case NAVIGATION_GROUPS:
      case NAVIGATION_ITEMS:
      case ATTACHMENTS:
      case CROSS_SELLS:
      case HOTSPOTS:
      case THEMES:
      case ANNOTATIONS:
      case TOPICS:
      case ASSET_ASSOCIATIONS:
      case PRODUCT_ASSOCIATIONS:
      case APP_DASHBOARDS:
      case DASHBOARD_WIDGETS:
      case GROUPINGS:
      case CLASSIFICATIONS:
      case USER_PROFILE_CONFIGURATIONS:
      case LEARNING_MODULES:
      case MODULE_SECTIONS:
      case DASHBOARD_WIDGETS_DECKS:
      case CHECKLISTS:
      case TAGS:
      case CATALOGS:
      case CATALOG_SECTIONS:
      case CATALOG_PAGES:
      case CATALOG_PAGES_CATALOG_SECTIONS:
      case CATALOG_RECOMMENDED_PAGES:
      case CATALOG_PAGE_MARQUEES:
      case CATALOG_PAGE_REVIEWS:
      case DIFFICULTY_LEVELS:
      case CONTENT_SOURCES:
      case CATEGORY_TYPES_NAVIGATION_DESTINATION: {
        // plain single-table access
        return builder.table(uriEnum.table);
      }
      // Attachments of one flashcard through the flashcards_attachments link table. attachment_id
      // is resolved against attachments, since both joined tables hold a column by that name.
      case FLASHCARDS_ID_ATTACHMENTS: {
        final String flashcardId = DatabaseContract.Flashcards.getFlashcardId(uri);
        return builder.table("flashcards_attachments LEFT OUTER JOIN attachments ON flashcards_attachments.attachment_id=attachments.id")
                      .mapToTable("attachment_id", "attachments")
                      .where("flashcards_attachments.flashcard_id=?", flashcardId);
      }
      // Categories the user may see: published ones, or all of them when the user's previewer flag
      // is 1. With no user row the subquery is NULL, so only published categories pass.
      case CATEGORIES: {
        final String userId = getCurrentUserId(uri);
        return builder.table("categories")
            .where("(categories.published IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
      }
      // Sync records for one asset URI, not filtered by user, unlike SYNC_USER_HISTORY_ASSET_URI
      // below.
      case SYNC_HISTORY_ASSET_URI: {
        final String assetUri = DatabaseContract.SyncHistory.getAssetUri(uri);
        return builder.table("sync_history")
            .where("asset_uri=?", assetUri);
      }
      // The current user's sync record for one asset URI; both the asset URI and the user must
      // match.
      case SYNC_USER_HISTORY_ASSET_URI: {
        final String userId = getCurrentUserId(uri);
        final String assetUri = DatabaseContract.SyncUserHistory.getAssetUri(uri);
        return builder.table("sync_user_history")
            .where("asset_uri=?", assetUri)
            .where("user_id=?", userId);
      }
      // Values of one variable type, looked up by the type's key. The IS NOT NULL test drops a
      // type that has no values, which the LEFT JOIN would otherwise return as one row with NULL
      // value columns.
      case PRODUCT_VAR_TYPES_KEY_PRODUCT_VARS: {
        final String productVarTypeKey = DatabaseContract.ProductVarTypes.getProductVarTypeKey(uri);
        return builder.table("product_var_types LEFT OUTER JOIN product_vars ON product_var_types.id=product_vars.product_var_type_id")
            .where("product_vars.id IS NOT NULL")
            .where("product_var_types.key=?", productVarTypeKey);
      }
      // The app row with its theme and its purchase order type joined; there is no filter, so the
      // caller's selection decides which rows return.
      case APP: {
        return builder.table("app LEFT OUTER JOIN themes ON app.theme_id=themes.id LEFT OUTER JOIN purchase_order_types ON app.purchase_order_type_id=purchase_order_types.id");
      }
      // Features granted by one purchase order, taken from the id in the URI.
      case PURCHASE_ORDER_ID_FEATURES: {
        final String purchaseOrderId = DatabaseContract.PurchaseOrders.getPurchaseOrderId(uri);
        return builder.table("purchase_orders_features")
            .where("purchase_orders_features.purchase_order_id=?", purchaseOrderId);
      }
      // A user row by the id in the URI path; getCurrentUserId is not used, so any user's row can
      // be read through this entry.
      case USER_ID: {
        final String userId = DatabaseContract.User.getUserId(uri);
        return builder.table("user")
            .where("id=?", userId);
      }
      // Only the current user's receipts; getCurrentUserId uses an override user id from the URI
      // when one is present.
      case PURCHASE_RECEIPTS: {
        final String userId = getCurrentUserId(uri);
        return builder.table("purchase_receipts")
                      .where("user_id=?", userId);
      }
      // Only the current user's rows of user_states.
      case USER_STATES: {
        final String userId = getCurrentUserId(uri);
        return builder.table("user_states")
            .where("user_id=?", userId);
      }
      // Only the current user's bookmarks, including ones whose deleted flag is set, since no
      // deleted test is added here.
      case BOOKMARKS: {
        final String userId = getCurrentUserId(uri);
        return builder.table("bookmarks")
            .where("user_id=?", userId);
      }
      // Only the current user's highlights.
      case HIGHLIGHTS: {
        final String userId = getCurrentUserId(uri);
        return builder.table("highlights")
            .where("user_id=?", userId);
      }
      // Only the current user's notes.
      case NOTES: {
        final String userId = getCurrentUserId(uri);
        return builder.table("notes")
            .where("user_id=?", userId);
      }
      // Only the current user's topic states, of every status.
      case TOPIC_STATES: {
        final String userId = getCurrentUserId(uri);
        return builder.table("topic_states")
            .where("user_id=?", userId);
      }
      // Only the current user's asset association states.
      case ASSET_ASSOCIATION_STATES: {
        final String userId = getCurrentUserId(uri);
        return builder.table("asset_association_states")
            .where("user_id=?", userId);
      }
      // Only the current user's answered-count rows, one per date as written by
      // QUESTIONS_ANSWERED_COUNT_STATES_INCREMENT in insert.
      case QUESTIONS_ANSWERED_COUNT_STATES: {
        final String userId = getCurrentUserId(uri);
        return builder.table("questions_answered_count_states")
            .where("user_id=?", userId);
      }
      // Only the current user's attachment states.
      case ATTACHMENT_STATES: {
        final String userId = getCurrentUserId(uri);
        return builder.table("attachment_states")
            .where("user_id=?", userId);
      }
      // Only the current user's rating states.
      case RATING_STATES: {
        final String userId = getCurrentUserId(uri);
        return builder.table("rating_states")
            .where("user_id=?", userId);
      }
      // Only the current user's checklist states.
      case CHECKLIST_STATES: {
        final String userId = getCurrentUserId(uri);
        return builder.table("checklist_states")
            .where("user_id=?", userId);
      }
      // All answer rows of all flashcard states with no user filter;
      // FLASHCARD_STATES_ANSWERS_FLASHCARD_STATE_ID narrows to one state.
      case FLASHCARD_STATES_ANSWERS: {
        return builder.table("flashcard_states_answers");
      }
      // One navigation icon by the id in the URI.
      case NAVIGATION_ICONS_ID: {
        final String navigationIconId = DatabaseContract.NavigationIcons.getNavigationIconId(uri);
        return builder.table("navigation_icons")
            .where("id=?", navigationIconId);
      }
      // One navigation group by the id in the URI.
      case NAVIGATION_GROUPS_ID: {
        final String navigationGroupId = DatabaseContract.NavigationGroups.getNavigationGroupId(uri);
        return builder.table("navigation_groups")
            .where("id=?", navigationGroupId);
      }
      // One navigation item by the id in the URI.
      case NAVIGATION_ITEMS_ID: {
        final String navigationItemId = DatabaseContract.NavigationItems.getNavigationItemId(uri);
        return builder.table("navigation_items")
            .where("id=?", navigationItemId);
      }
      // One attachment with the user's state joined. The user id fills the ? inside the join
      // condition, so an attachment with no state still returns, with NULL state columns, instead
      // of being dropped.
      case ATTACHMENTS_ID: {
        final String userId = getCurrentUserId(uri);
        final String attachmentId = DatabaseContract.Attachments.getAttachmentId(uri);
        return builder.table("attachments LEFT OUTER JOIN attachment_states ON attachments.id=attachment_states.attachment_id AND attachment_states.user_id=?", userId)
            .where("id=?", attachmentId);
      }
      // The current user's quizzes; the column is qualified with the table name in this case.
      case USER_QUIZZES: {
        final String userId = getCurrentUserId(uri);
        return builder.table("user_quizzes")
            .where("user_quizzes.user_id=?", userId);
      }
      // The whole quiz-to-flashcard link table with no user or quiz filter.
      case USER_QUIZZES_FLASHCARDS: {
        return builder.table("user_quizzes_flashcards");
      }
      // One theme by the id in the URI.
      case THEMES_ID: {
        final String themeId = DatabaseContract.Themes.getThemeId(uri);
        return builder.table("themes")
            .where("id=?", themeId);
      }
      // Questionnaire answers for one questionnaire, keyed by the hlt user id read from the URI,
      // not by getCurrentUserId.
      case QUESTIONNAIRE_STATES_HLT_USER_ID_QUESTIONNAIRE_ID: {
        final String hltUserId = DatabaseContract.QuestionnaireState.getHltUserId(uri);
        final String questionnaireId = DatabaseContract.QuestionnaireState.getQuestionnaireId(uri);
        return builder.table("questionnaire_state")
            .where("hlt_user_id=?", hltUserId)
            .where("questionnaire_id=?", questionnaireId);
      }
      // The current user's profile entries, each joined to the configuration whose
      // user_profile_column_name equals the entry's key, and to that configuration's
      // classification.
      case USER_PROFILE_STATE: {
        final String userId = getCurrentUserId(uri);
        return builder.table("user_profile_states LEFT OUTER JOIN user_profile_configuration ON user_profile_states.key=user_profile_configuration.user_profile_column_name LEFT OUTER JOIN classifications ON user_profile_configuration.classification_id=classifications.id")
            .where("user_id=?", userId);
      }
      // One profile entry by its local _id, with the same joins as USER_PROFILE_STATE but no user
      // test.
      case USER_PROFILE_STATE_ID: {
        final String userProfileStateId = DatabaseContract.UserProfileStateEntries.getUserProfileStateEntryId(uri);
        return builder.table("user_profile_states LEFT OUTER JOIN user_profile_configuration ON user_profile_states.key=user_profile_configuration.user_profile_column_name LEFT OUTER JOIN classifications ON user_profile_configuration.classification_id=classifications.id")
            .where("_id=?", userProfileStateId);
      }
      // Cards joined to the table their asset_type names; each join carries its own asset_type
      // test, so a card of type Topic fills only the topics columns and the other joined columns
      // stay NULL. The one ? in the attachment_states join takes the current user id.
      case CARDS: {
        return builder.table("cards LEFT OUTER JOIN attachments ON cards.asset_id=attachments.id AND asset_type='Attachment' LEFT OUTER JOIN attachment_states ON attachments.id=attachment_states.attachment_id AND attachment_states.user_id=? LEFT OUTER JOIN topics ON cards.asset_id=topics.id AND asset_type='Topic' LEFT OUTER JOIN decks ON cards.asset_id=decks.id AND asset_type='Deck' LEFT OUTER JOIN groupings ON cards.asset_id=groupings.id AND asset_type='Grouping' LEFT OUTER JOIN learning_modules ON cards.asset_id=learning_modules.id AND asset_type='LearningModule'",
            getCurrentUserId(uri));
      }
      // Decks with their icon attachment joined; a deck without an icon returns NULL attachment
      // columns.
      case DECKS: {
        return builder.table("decks LEFT OUTER JOIN attachments ON decks.icon_id=attachments.id");
      }
      // Only the current user's possibility-of-passing rows.
      case POSSIBILITY_OF_PASSING: {
        final String userId = getCurrentUserId(uri);
        return builder.table("possibility_of_passing")
            .where("user_id=?", userId);
      }
      // Checklist items with their linked navigation item, if any.
      case CHECKLIST_ITEMS: {
        return builder.table("checklist_items LEFT OUTER JOIN navigation_items ON checklist_items.navigation_item_id=navigation_items.id");
      }
      // Taggings whose tag is visible. The visibility test lives in the join, so a hidden or
      // missing tag leaves tags.id NULL and the IS NOT NULL test then drops the tagging.
      case LIBRARY_TAGGINGS: {
        return builder.table("library_taggings LEFT OUTER JOIN tags ON library_taggings.tag_id=tags.id AND tags.visibility=1")
            .where("tags.id IS NOT NULL");
      }
      // One flashcard through its product association. The category_id IS 0 test in the flashcards
      // join means only the category-free association fills the flashcard columns; the
      // flashcards.id filter drops association rows for other assets, and the visibility rule
      // applies to that association.
      case FLASHCARDS_ID: {
        final String userId = getCurrentUserId(uri);
        final String flashcardId = DatabaseContract.Flashcards.getFlashcardId(uri);
        return builder.table("product_associations LEFT OUTER JOIN categories ON product_associations.category_id=categories.id LEFT OUTER JOIN flashcards ON product_associations.asset_id=flashcards.id AND product_associations.asset_type='V3Flashcard' AND product_associations.category_id IS 0")
                      .where("flashcards.id=?", flashcardId)
                      .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
      }
      // One category by id, without the published test used by CATEGORIES.
      case CATEGORIES_ID: {
        final String categoryId = DatabaseContract.Categories.getCategoryId(uri);
        return builder.table("categories")
            .where("id=?", categoryId);
      }
      // One category type by the id in the URI.
      case CATEGORY_TYPES_ID: {
        final String categoryTypeId = DatabaseContract.CategoryTypes.getCategoryTypeId(uri);
        return builder.table("category_types")
            .where("id=?", categoryTypeId);
      }
      // One answer by the id in the URI.
      case ANSWERS_ID: {
        final String answerId = DatabaseContract.Answers.getAnswerId(uri);
        return builder.table("answers")
            .where("id=?", answerId);
      }
      // One MathML image looked up by name rather than by id.
      case MATHML_IMAGES_NAME: {
        final String mathmlImageName = DatabaseContract.MathmlImages.getMathmlImageName(uri);
        return builder.table("mathml_images")
            .where("name=?", mathmlImageName);
      }
      // One variable type by id; PRODUCT_VAR_TYPES_KEY_PRODUCT_VARS looks types up by key instead.
      case PRODUCT_VAR_TYPES_ID: {
        final String productVarTypeId = DatabaseContract.ProductVarTypes.getProductVarTypeId(uri);
        return builder.table("product_var_types")
            .where("id=?", productVarTypeId);
      }
      // One variable value by the id in the URI.
      case PRODUCT_VARS_ID: {
        final String productVarId = DatabaseContract.ProductVars.getProductVarId(uri);
        return builder.table("product_vars")
            .where("id=?", productVarId);
      }
      // One purchase order type by the id in the URI.
      case PURCHASE_ORDER_TYPES_ID: {
        final String purchaseOrderTypeId = DatabaseContract.PurchaseOrderTypes.getPurchaseOrderTypeId(uri);
        return builder.table("purchase_order_types")
            .where("id=?", purchaseOrderTypeId);
      }
      // One receipt by its local _id, with no user test.
      case PURCHASE_RECEIPT_ID: {
        final String purchaseReceiptId = DatabaseContract.PurchaseReceipts.getPurchaseReceiptId(uri);
        return builder.table("purchase_receipts")
            .where("_id=?", purchaseReceiptId);
      }
      // One flashcard state by local _id, still limited to the current user, so another user's row
      // id returns nothing.
      case FLASHCARD_STATE_ID: {
        final String userId = getCurrentUserId(uri);
        final String flashcardStateId = DatabaseContract.FlashcardStates.getFlashcardStateId(uri);
        return builder.table("flashcard_states")
            .where("_id=?", flashcardStateId)
            .where("user_id=?", userId);
      }
      // Answer rows of one flashcard state, keyed by flashcard_state_id.
      case FLASHCARD_STATES_ANSWERS_FLASHCARD_STATE_ID: {
        final String flashcardStateId = DatabaseContract.FlashcardStatesAnswers.getFlashcardStateId(uri);
        return builder.table("flashcard_states_answers")
            .where("flashcard_state_id=?", flashcardStateId);
      }
      // One category state by local _id, limited to the current user.
      case CATEGORY_STATE_ID: {
        final String userId = getCurrentUserId(uri);
        final String categoryStateId = DatabaseContract.CategoryStates.getCategoryStateId(uri);
        return builder.table("category_states")
            .where("_id=?", categoryStateId)
            .where("user_id=?", userId);
      }
      // The current user's state for one category, keyed by category_id rather than _id.
      case CATEGORY_STATE_CATEGORY_ID: {
        final String userId = getCurrentUserId(uri);
        final String categoryStateCategoryId = DatabaseContract.CategoryStates.getCategoryStateCategoryId(uri);
        return builder.table("category_states")
            .where("category_id=?", categoryStateCategoryId)
            .where("user_id=?", userId);
      }
      // One user state by local _id, limited to the current user.
      case USER_STATE_ID: {
        final String userId = getCurrentUserId(uri);
        final String id = DatabaseContract.UserStates.getUserStateId(uri);
        return builder.table("user_states")
            .where("_id=?", id)
            .where("user_id=?", userId);
      }
      // One hotspot by the id in the URI.
      case HOTSPOTS_ID: {
        final String hotspotId = DatabaseContract.Hotspots.getHotspotId(uri);
        return builder.table("hotspots")
            .where("id=?", hotspotId);
      }
      // Every quiz of every user; USER_QUIZZES is the per-user form.
      case USER_QUIZZES_ALL: {
        return builder.table("user_quizzes");
      }
      // One quiz by its local _id with no user test.
      case USER_QUIZZES_ID: {
        final String userQuizId = DatabaseContract.UserQuiz.getUserQuizId(uri);
        return builder.table("user_quizzes")
            .where("user_quizzes._id=?", userQuizId);
      }
      // One bookmark by local _id, with no user or deleted test.
      case BOOKMARK_ID: {
        final String bookmarkId = DatabaseContract.Bookmarks.getBookmarkId(uri);
        return builder.table("bookmarks")
            .where("_id=?", bookmarkId);
      }
      // Reads the same rows as BOOKMARKS, all of the current user's bookmarks; the entry differs
      // on the write side, where buildSimpleSelection gives it a user filter that BOOKMARKS lacks.
      case BOOKMARKS_RESET: {
        final String userId = getCurrentUserId(uri);
        return builder.table("bookmarks")
            .where("user_id=?", userId);
      }
      // One highlight by local _id, with no user test.
      case HIGHLIGHT_ID: {
        final String highlightId = DatabaseContract.Highlights.getHighlightId(uri);
        return builder.table("highlights")
            .where("_id=?", highlightId);
      }
      // One note by local _id, with no user test.
      case NOTE_ID: {
        final String noteId = DatabaseContract.Notes.getNoteId(uri);
        return builder.table("notes")
            .where("_id=?", noteId);
      }
      // All of the current user's notes, as NOTES reads them.
      case NOTES_RESET: {
        final String userId = getCurrentUserId(uri);
        return builder.table("notes")
            .where("user_id=?", userId);
      }
      // One topic state by local _id, with no user test.
      case TOPIC_STATE_ID: {
        final String topicStateId = DatabaseContract.TopicStates.getTopicStateId(uri);
        return builder.table("topic_states")
            .where("_id=?", topicStateId);
      }
      // All of the current user's topic states, as TOPIC_STATES reads them.
      case TOPIC_STATES_RESET: {
        final String userId = getCurrentUserId(uri);
        return builder.table("topic_states")
            .where("user_id=?", userId);
      }
      // All of the current user's asset association states.
      case ASSET_ASSOCIATION_STATES_RESET: {
        final String userId = getCurrentUserId(uri);
        return builder.table("asset_association_states")
            .where("user_id=?", userId);
      }
      // One asset association state by local _id, with no user test.
      case ASSET_ASSOCIATION_STATE_ID: {
        final String assetAssociationStateId = DatabaseContract.AssetAssociationStates.getAssetAssociationStateId(uri);
        return builder.table("asset_association_states")
            .where("_id=?", assetAssociationStateId);
      }
      // All of the current user's attachment states.
      case ATTACHMENT_STATES_RESET: {
        final String userId = getCurrentUserId(uri);
        return builder.table("attachment_states")
            .where("user_id=?", userId);
      }
      // One attachment state by local _id, with no user test.
      case ATTACHMENT_STATES_ID: {
        final String attachmentStateId = DatabaseContract.AttachmentStates.getAttachmentStateId(uri);
        return builder.table("attachment_states")
            .where("_id=?", attachmentStateId);
      }
      // All of the current user's rating states.
      case RATING_STATES_RESET: {
        final String userId = getCurrentUserId(uri);
        return builder.table("rating_states")
            .where("user_id=?", userId);
      }
      // One rating state by local _id, with no user test.
      case RATING_STATES_ID: {
        final String ratingStateId = DatabaseContract.RatingStates.getRatingStateId(uri);
        return builder.table("rating_states")
            .where("_id=?", ratingStateId);
      }
      // All of the current user's checklist states.
      case CHECKLIST_STATES_RESET: {
        final String userId = getCurrentUserId(uri);
        return builder.table("checklist_states")
            .where("user_id=?", userId);
      }
      // One checklist state by local _id, with no user test.
      case CHECKLIST_STATES_ID: {
        final String checklistStateId = DatabaseContract.ChecklistStates.getChecklistStateId(uri);
        return builder.table("checklist_states")
            .where("_id=?", checklistStateId);
      }
      // One annotation by the id in the URI.
      case ANNOTATIONS_ID: {
        final String annotationId = DatabaseContract.Annotations.getAnnotationId(uri);
        return builder.table("annotations")
            .where("id=?", annotationId);
      }
      // One topic with the user's viewed state. The join only matches topic_states rows with
      // status viewed and deleted 0, so an unviewed topic still returns, with NULL state columns.
      case TOPICS_ID: {
        final String userId = getCurrentUserId(uri);
        final String topicsId = DatabaseContract.Topics.getTopicId(uri);
        return builder.table("topics LEFT OUTER JOIN topic_states ON topics.id=topic_states.topic_id AND topic_states.user_id=? AND topic_states.status='viewed' AND topic_states.deleted=0", userId)
            .where("id=?", topicsId);
      }
      // One app dashboard by the id in the URI.
      case APP_DASHBOARDS_ID: {
        final String appDashboardId = DatabaseContract.AppDashboards.getAppDashboardId(uri);
        return builder.table("app_dashboards")
            .where("id=?", appDashboardId);
      }
      // One answer in a questionnaire. questionnaire_id is compared with LIKE, so % and _ in the
      // URI value act as wildcards and, under SQLite's default LIKE, ASCII letters match
      // regardless of case.
      case QUESTIONNAIRE_STATES_HLT_USER_ID_QUESTIONNAIRE_ID_QUESTION_ID: {
        final String hltUserId = DatabaseContract.QuestionnaireState.getHltUserId(uri);
        final String questionnaireId = DatabaseContract.QuestionnaireState.getQuestionnaireId(uri);
        final String questionId = DatabaseContract.QuestionnaireState.getQuestionId(uri);
        return builder.table("questionnaire_state")
            .where("hlt_user_id=?", hltUserId)
            .where("questionnaire_id LIKE ?", questionnaireId)
            .where("question_id=?", questionId);
      }
      // One grouping by the id in the URI.
      case GROUPINGS_ID: {
        final String groupingId = DatabaseContract.Groupings.getGroupingId(uri);
        return builder.table("groupings")
            .where("id=?", groupingId);
      }
      // One classification by the id in the URI.
      case CLASSIFICATIONS_ID: {
        final String classificationId = DatabaseContract.Classifications.getClassificationId(uri);
        return builder.table("classifications")
            .where("id=?", classificationId);
      }
      // One profile configuration by the id in the URI.
      case USER_PROFILE_CONFIGURATIONS_ID: {
        final String userProfileConfigurationId = DatabaseContract.UserProfileConfigurations.getUserProfileConfigurationId(uri);
        return builder.table("user_profile_configuration")
            .where("id=?", userProfileConfigurationId);
      }
      // One learning module by the id in the URI.
      case LEARNING_MODULE_ID: {
        final String learningModuleId = DatabaseContract.LearningModules.getLearningModuleId(uri);
        return builder.table("learning_modules")
            .where("id=?", learningModuleId);
      }
      // One module section by the id in the URI.
      case MODULE_SECTION_ID: {
        final String moduleSectionId = DatabaseContract.ModuleSections.getModuleSectionId(uri);
        return builder.table("module_sections")
            .where("id=?", moduleSectionId);
      }
      // One card by id, as a plain row without the asset joins used by CARDS.
      case CARDS_ID: {
        final String cardId = DatabaseContract.Cards.getCardId(uri);
        return builder.table("cards")
            .where("cards.id=?", cardId);
      }
      // One deck by id with its icon attachment; the id column is qualified because attachments
      // also has one.
      case DECKS_ID: {
        final String deckId = DatabaseContract.Decks.getDeckId(uri);
        return builder.table("decks LEFT OUTER JOIN attachments ON decks.icon_id=attachments.id")
            .where("decks.id=?", deckId);
      }
      // One widget-to-deck link row by its id.
      case DASHBOARD_WIDGETS_DECKS_ID: {
        final String dashboardWidgetDeckId = DatabaseContract.DashboardWidgetsDecks.getDashboardWidgetsDeckId(uri);
        return builder.table("dashboard_widgets_decks")
            .where("dashboard_widgets_decks.id=?", dashboardWidgetDeckId);
      }
      // One checklist by id, without the classification test of CHECKLISTS_ID_CLASSIFICATION.
      case CHECKLISTS_ID: {
        final String checklistId = DatabaseContract.Checklists.getChecklistId(uri);
        return builder.table("checklists")
            .where("id=?", checklistId);
      }
      // One checklist item by the id in the URI.
      case CHECKLIST_ITEMS_ID: {
        final String checklistItemId = DatabaseContract.ChecklistItems.getChecklistItemId(uri);
        return builder.table("checklist_items")
            .where("id=?", checklistItemId);
      }
      // One tag by id; its visibility is not tested here.
      case TAGS_ID: {
        final String tagId = DatabaseContract.Tags.getTagId(uri);
        return builder.table("tags")
            .where("id=?", tagId);
      }
      // One library tagging by id, without the tag visibility join of LIBRARY_TAGGINGS.
      case LIBRARY_TAGGINGS_ID: {
        final String libraryTaggingId = DatabaseContract.LibraryTaggings.getLibraryTaggingId(uri);
        return builder.table("library_taggings")
            .where("id=?", libraryTaggingId);
      }
      // One catalog by the id in the URI.
      case CATALOG_ID: {
        final String catalogId = DatabaseContract.Catalogs.getCatalogId(uri);
        return builder.table("catalogs").where("id=?", catalogId);
      }
      // One catalog section by the id in the URI.
      case CATALOG_SECTION_ID: {
        final String catalogSectionId = DatabaseContract.CatalogSections.getCatalogSectionId(uri);
        return builder.table("catalog_sections").where("id=?", catalogSectionId);
      }
      // One catalog page, returned only when it is visible or the user is a previewer; otherwise
      // the cursor is empty.
      case CATALOG_PAGE_ID: {
        final String userId = getCurrentUserId(uri);
        final String catalogPageId = DatabaseContract.CatalogPages.getCatalogPageId(uri);
        return builder.table("catalog_pages")
            .where("id=?", catalogPageId)
            .where("(catalog_pages.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
      }
      // One recommended page, kept when the catalog page it points to is visible or the user is a
      // previewer. The correlated subquery reads the linked page's visibility; a missing page
      // gives NULL, so only previewers see the row.
      case CATALOG_RECOMMENDED_PAGE_ID: {
        final String userId = getCurrentUserId(uri);
        final String catalogRecommendedPageId = DatabaseContract.CatalogRecommendedPages.getCatalogRecommendedPageId(uri);
        return builder.table("catalog_recommended_pages")
                      .where("id=?", catalogRecommendedPageId)
                      .where("((SELECT catalog_pages.visibility FROM catalog_pages WHERE catalog_pages.id=catalog_recommended_pages.catalog_page_id) IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
      }
      // One catalog page marquee by the id in the URI.
      case CATALOG_PAGE_MARQUEE_ID: {
        final String catalogPageMarqueeId = DatabaseContract.CatalogPageMarquees.getCatalogPageMarqueeId(uri);
        return builder.table("catalog_page_marquees").where("id=?", catalogPageMarqueeId);
      }
      // One catalog page review by the id in the URI.
      case CATALOG_PAGE_REVIEW_ID: {
        final String catalogPageReviewId = DatabaseContract.CatalogPageReviews.getCatalogPageReviewId(uri);
        return builder.table("catalog_page_reviews").where("id=?", catalogPageReviewId);
      }
      // One difficulty level by the id in the URI.
      case DIFFICULTY_LEVEL_ID: {
        final String difficultyLevelId = DatabaseContract.DifficultyLevels.getDifficultyLevelId(uri);
        return builder.table("difficulty_levels").where("id=?", difficultyLevelId);
      }
      // One content source, returned only when it is visible or the user is a previewer.
      case CONTENT_SOURCE_ID: {
        final String userId = getCurrentUserId(uri);
        final String contentSourceId = DatabaseContract.ContentSource.getContentSourceId(uri);
        return builder.table("content_sources")
            .where("id=?", contentSourceId)
            .where("(content_sources.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
      }
      // Every purchase order with its type; the caller's selection does any narrowing, and there
      // is no classification or receipt test.
      case PURCHASE_ORDERS_ADDON: {
        return builder.table("purchase_orders LEFT OUTER JOIN purchase_order_types ON purchase_orders.purchase_order_type_id=purchase_order_types.id");
      }
      // Category ids unlocked by the user's active receipts. Each receipt fans out to one row per
      // linked category, and receipts linked to no category are dropped by the IS NOT NULL test; a
      // category in two owned orders yields two rows.
      case PURCHASE_ORDERS_OWNED_CATEGORY_IDS: {
        final String userId = getCurrentUserId(uri);
        final String nowString = String.valueOf(System.currentTimeMillis());
        return builder.table("purchase_receipts LEFT OUTER JOIN purchase_orders_categories ON purchase_receipts.purchase_order_id=purchase_orders_categories.purchase_order_id")
                      .where("purchase_orders_categories.category_id IS NOT NULL")
                      .where("purchase_receipts.starts_at<=? AND (purchase_receipts.expires_at=? OR purchase_receipts.expires_at>?)", nowString, "0", nowString)
                      .where("purchase_receipts.user_id=?", userId);
      }
      // Navigation item ids unlocked by the user's active receipts, one row per receipt and linked
      // item; receipts without items drop out.
      case PURCHASE_ORDERS_OWNED_NAVIGATION_ITEM_IDS: {
        final String userId = getCurrentUserId(uri);
        final String nowString = String.valueOf(System.currentTimeMillis());
        return builder.table("purchase_receipts LEFT OUTER JOIN purchase_orders_navigation_items ON purchase_receipts.purchase_order_id=purchase_orders_navigation_items.purchase_order_id")
                      .where("purchase_orders_navigation_items.navigation_item_id IS NOT NULL")
                      .where("purchase_receipts.starts_at<=? AND (purchase_receipts.expires_at=? OR purchase_receipts.expires_at>?)", nowString, "0", nowString)
                      .where("purchase_receipts.user_id=?", userId);
      }
      // Attachment ids unlocked by the user's active receipts, one row per receipt and linked
      // attachment.
      case PURCHASE_ORDERS_OWNED_ATTACHMENT_IDS: {
        final String userId = getCurrentUserId(uri);
        final String nowString = String.valueOf(System.currentTimeMillis());
        return builder.table("purchase_receipts LEFT OUTER JOIN purchase_orders_attachments ON purchase_receipts.purchase_order_id=purchase_orders_attachments.purchase_order_id")
                      .where("purchase_orders_attachments.attachment_id IS NOT NULL")
                      .where("purchase_receipts.starts_at<=? AND (purchase_receipts.expires_at=? OR purchase_receipts.expires_at>?)", nowString, "0", nowString)
                      .where("purchase_receipts.user_id=?", userId);
      }
      // Features granted by the user's active receipts; receipts whose order grants no feature are
      // dropped.
      case PURCHASE_ORDERS_OWNED_FEATURES: {
        final String userId = getCurrentUserId(uri);
        final String nowString = String.valueOf(System.currentTimeMillis());
        return builder.table("purchase_receipts LEFT OUTER JOIN purchase_orders_features ON purchase_receipts.purchase_order_id=purchase_orders_features.purchase_order_id")
                      .where("purchase_orders_features.feature IS NOT NULL")
                      .where("purchase_receipts.starts_at<=? AND (purchase_receipts.expires_at=? OR purchase_receipts.expires_at>?)", nowString, "0", nowString)
                      .where("purchase_receipts.user_id=?", userId);
      }
      // Topic ids reachable from the user's active orders: receipt to the order's categories to
      // the Topic associations in those categories, with the association visibility rule applied.
      // A topic in two owned categories yields two rows.
      case PURCHASE_ORDERS_OWNED_TOPIC_IDS: {
        final String userId = getCurrentUserId(uri);
        final String nowString = String.valueOf(System.currentTimeMillis());
        return builder.table("purchase_receipts LEFT OUTER JOIN purchase_orders_categories ON purchase_receipts.purchase_order_id=purchase_orders_categories.purchase_order_id LEFT OUTER JOIN product_associations ON purchase_orders_categories.category_id=product_associations.category_id AND product_associations.asset_type='Topic'")
                      .where("product_associations.asset_id IS NOT NULL")
                      .where("purchase_receipts.starts_at<=? AND (purchase_receipts.expires_at=? OR purchase_receipts.expires_at>?)", nowString, "0", nowString)
                      .where("purchase_receipts.user_id=?", userId)
                      .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
      }
      // Flashcard ids reachable from the user's active orders through their categories'
      // V3Flashcard associations, with the association visibility rule.
      case PURCHASE_ORDERS_OWNED_FLASHCARD_IDS: {
        final String userId = getCurrentUserId(uri);
        final String nowString = String.valueOf(System.currentTimeMillis());
        return builder.table("purchase_receipts LEFT OUTER JOIN purchase_orders_categories ON purchase_receipts.purchase_order_id=purchase_orders_categories.purchase_order_id LEFT OUTER JOIN product_associations ON purchase_orders_categories.category_id=product_associations.category_id AND product_associations.asset_type='V3Flashcard'")
                      .where("product_associations.asset_id IS NOT NULL")
                      .where("purchase_receipts.starts_at<=? AND (purchase_receipts.expires_at=? OR purchase_receipts.expires_at>?)", nowString, "0", nowString)
                      .where("purchase_receipts.user_id=?", userId)
                      .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
      }
      // Learning module ids unlocked by the user's active receipts.
      case PURCHASE_ORDERS_OWNED_LEARNING_MODULE_IDS: {
        final String userId = getCurrentUserId(uri);
        final String nowString = String.valueOf(System.currentTimeMillis());
        return builder.table("purchase_receipts LEFT OUTER JOIN purchase_orders_learning_modules ON purchase_receipts.purchase_order_id=purchase_orders_learning_modules.purchase_order_id")
            .where("purchase_orders_learning_modules.learning_module_id IS NOT NULL")
            .where("purchase_receipts.starts_at<=? AND (purchase_receipts.expires_at=? OR purchase_receipts.expires_at>?)", nowString, "0", nowString)
            .where("purchase_receipts.user_id=?", userId);
      }
      // App dashboard ids unlocked by the user's active receipts.
      case PURCHASE_ORDERS_OWNED_APP_DASHBOARDS_IDS: {
        final String userId = getCurrentUserId(uri);
        final String nowString = String.valueOf(System.currentTimeMillis());
        return builder.table("purchase_receipts LEFT OUTER JOIN purchase_orders_app_dashboards ON purchase_receipts.purchase_order_id=purchase_orders_app_dashboards.purchase_order_id")
            .where("purchase_orders_app_dashboards.app_dashboard_id IS NOT NULL")
            .where("purchase_receipts.starts_at<=? AND (purchase_receipts.expires_at=? OR purchase_receipts.expires_at>?)", nowString, "0", nowString)
            .where("purchase_receipts.user_id=?", userId);
      }
      // Orders joined with receipts and kept only when a receipt belongs to the current user; an
      // order with no receipt fails the user test because the joined user_id is NULL. No date test
      // is applied.
      case PURCHASE_RECEIPT_ADDON: {
        final String userId = getCurrentUserId(uri);
        return builder.table("purchase_orders LEFT OUTER JOIN purchase_order_types ON purchase_orders.purchase_order_type_id=purchase_order_types.id LEFT OUTER JOIN purchase_receipts ON purchase_orders.id=purchase_receipts.purchase_order_id")
                      .where("purchase_receipts.user_id=?", userId);
      }
      // Visible flashcards in a category whose state for the user has the status id from the URI.
      // A card with no state row has a NULL status and fails the test, so it is left out;
      // CATEGORIES_ID_FLASHCARDS_FLASHCARD_STATE_UNANSWERED keeps such cards.
      case CATEGORIES_ID_FLASHCARDS_FLASHCARD_STATUS_ID: {
        final String userId = getCurrentUserId(uri);
        final String categoryId = DatabaseContract.Categories.getCategoryId(uri);
        final String flashcardStatusId = DatabaseContract.Categories.getFlashcardStatusId(uri);
        // The join runs association to category to V3Flashcard card, then the user's state for
        // that card in that category, the user's category state, and the user's live bookmark of
        // the card in that category. The three ? in the joins take the user id, in that order.
        SelectionBuilder selectionBuilder = builder.table("product_associations LEFT OUTER JOIN categories ON product_associations.category_id=categories.id LEFT OUTER JOIN flashcards ON product_associations.asset_id=flashcards.id AND product_associations.asset_type='V3Flashcard' LEFT OUTER JOIN flashcard_states ON flashcards.id=flashcard_states.flashcard_id AND categories.id=flashcard_states.category_id AND flashcard_states.user_id=? LEFT OUTER JOIN category_states ON categories.id=category_states.category_id AND category_states.user_id=? LEFT OUTER JOIN bookmarks ON bookmarks.bookmarkable_id=flashcards.id AND bookmarks.bookmarkable_type='Flashcard' AND bookmarks.context_id=categories.id AND bookmarks.context_type='Category' AND bookmarks.user_id=? AND bookmarks.deleted=0",
                userId, userId, userId)
                .where("flashcards.id IS NOT NULL")
                .where("flashcard_states.flashcard_status_id=?", flashcardStatusId)
                .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId)
                .where("(categories.published IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
        // category id 0 selects across all categories
        if (!categoryId.equals("0")) {
          // Added only for a real category id, so the other filters stay the same in both forms.
          selectionBuilder.where("categories.id=?", categoryId);
        }
        return selectionBuilder;
      }
      // Saved cards: kept only when the user has a live bookmark (deleted 0) on the card in that
      // category, since the bookmark join leaves bookmarks._id NULL otherwise.
      case CATEGORIES_ID_FLASHCARDS_FLASHCARD_SAVED_STATUS: {
        final String userId = getCurrentUserId(uri);
        final String categoryId = DatabaseContract.Categories.getCategoryId(uri);
        SelectionBuilder selectionBuilder = builder.table("product_associations LEFT OUTER JOIN categories ON product_associations.category_id=categories.id LEFT OUTER JOIN flashcards ON product_associations.asset_id=flashcards.id AND product_associations.asset_type='V3Flashcard' LEFT OUTER JOIN flashcard_states ON flashcards.id=flashcard_states.flashcard_id AND categories.id=flashcard_states.category_id AND flashcard_states.user_id=? LEFT OUTER JOIN category_states ON categories.id=category_states.category_id AND category_states.user_id=? LEFT OUTER JOIN bookmarks ON bookmarks.bookmarkable_id=flashcards.id AND bookmarks.bookmarkable_type='Flashcard' AND bookmarks.context_id=categories.id AND bookmarks.context_type='Category' AND bookmarks.user_id=? AND bookmarks.deleted=0",
                userId, userId, userId)
                .where("flashcards.id IS NOT NULL")
                .where("bookmarks._id IS NOT NULL")
                .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId)
                .where("(categories.published IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
        // As in the status case, category id 0 leaves the result spanning all categories the user
        // may see.
        if (!categoryId.equals("0")) {
          selectionBuilder.where("categories.id=?", categoryId);
        }
        return selectionBuilder;
      }
      // Cards whose state for the user has the correct value from the URI; cards without a state
      // row have NULL correct and are left out.
      case CATEGORIES_ID_FLASHCARDS_FLASHCARD_STATE_CORRECT: {
        final String userId = getCurrentUserId(uri);
        final String categoryId = DatabaseContract.Categories.getCategoryId(uri);
        final String flashcardStateCorrect = DatabaseContract.Categories.getFlashcardStateCorrect(uri);
        SelectionBuilder selectionBuilder = builder.table("product_associations LEFT OUTER JOIN categories ON product_associations.category_id=categories.id LEFT OUTER JOIN flashcards ON product_associations.asset_id=flashcards.id AND product_associations.asset_type='V3Flashcard' LEFT OUTER JOIN flashcard_states ON flashcards.id=flashcard_states.flashcard_id AND categories.id=flashcard_states.category_id AND flashcard_states.user_id=? LEFT OUTER JOIN category_states ON categories.id=category_states.category_id AND category_states.user_id=? LEFT OUTER JOIN bookmarks ON bookmarks.bookmarkable_id=flashcards.id AND bookmarks.bookmarkable_type='Flashcard' AND bookmarks.context_id=categories.id AND bookmarks.context_type='Category' AND bookmarks.user_id=? AND bookmarks.deleted=0",
                userId, userId, userId)
                .where("flashcards.id IS NOT NULL")
                .where("flashcard_states.correct=?", flashcardStateCorrect)
                .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId)
                .where("(categories.published IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
        // Same category-id rule as the cases above.
        if (!categoryId.equals("0")) {
          selectionBuilder.where("categories.id=?", categoryId);
        }
        return selectionBuilder;
      }
      // Unanswered cards: those with no state for the user, where the LEFT JOIN leaves
      // flashcard_states.flashcard_id NULL, plus those whose state has the status id from the URI.
      case CATEGORIES_ID_FLASHCARDS_FLASHCARD_STATE_UNANSWERED: {
        final String userId = getCurrentUserId(uri);
        final String categoryId = DatabaseContract.Categories.getCategoryId(uri);
        final String flashcardStatusId = DatabaseContract.Categories.getFlashcardStatusId(uri);
        SelectionBuilder selectionBuilder = builder.table("product_associations LEFT OUTER JOIN categories ON product_associations.category_id=categories.id LEFT OUTER JOIN flashcards ON product_associations.asset_id=flashcards.id AND product_associations.asset_type='V3Flashcard' LEFT OUTER JOIN flashcard_states ON flashcards.id=flashcard_states.flashcard_id AND categories.id=flashcard_states.category_id AND flashcard_states.user_id=? LEFT OUTER JOIN category_states ON categories.id=category_states.category_id AND category_states.user_id=? LEFT OUTER JOIN bookmarks ON bookmarks.bookmarkable_id=flashcards.id AND bookmarks.bookmarkable_type='Flashcard' AND bookmarks.context_id=categories.id AND bookmarks.context_type='Category' AND bookmarks.user_id=? AND bookmarks.deleted=0",
                userId, userId, userId)
                .where("flashcards.id IS NOT NULL")
                .where("flashcard_states.flashcard_id IS NULL OR flashcard_states.flashcard_status_id=?", flashcardStatusId)
                .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId)
                .where("(categories.published IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
        // Same category-id rule as the cases above.
        if (!categoryId.equals("0")) {
          selectionBuilder.where("categories.id=?", categoryId);
        }
        return selectionBuilder;
      }
      // Categories joined with their child categories. groupBy collapses the child rows so each
      // parent appears once; without it a category with three children would return three rows. A
      // projection can then aggregate over categories_child.
      case CATEGORIES_SUBCATEGORIES: {
        final String userId = getCurrentUserId(uri);
        return builder.table("categories LEFT OUTER JOIN categories AS categories_child ON categories.id=categories_child.parent_category_id")
                .where("(categories.published IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId)
                .groupBy("categories.id");
      }
      // Answers of one flashcard, keyed by flashcard_id.
      case FLASHCARDS_ID_ANSWERS: {
        final String flashcardId = DatabaseContract.Flashcards.getFlashcardId(uri);
        return builder.table("answers")
                      .where("answers.flashcard_id=?", flashcardId);
      }
      // Category links of one purchase order.
      case PURCHASE_ORDER_ID_CATEGORIES: {
        final String purchaseOrderIdCategoriesId = DatabaseContract.PurchaseOrders.getPurchaseOrderId(uri);
        return builder.table("purchase_orders_categories")
                      .where("purchase_orders_categories.purchase_order_id=?", purchaseOrderIdCategoriesId);
      }
      // Navigation items linked to one purchase order, with the item's own columns joined.
      case PURCHASE_ORDER_ID_NAVIGATION_ITEMS: {
        final String purchaseOrderIdNavigationItemsId = DatabaseContract.PurchaseOrders.getPurchaseOrderId(uri);
        return builder.table("purchase_orders_navigation_items LEFT OUTER JOIN navigation_items ON purchase_orders_navigation_items.navigation_item_id=navigation_items.id")
            .where("purchase_orders_navigation_items.purchase_order_id=?", purchaseOrderIdNavigationItemsId);
      }
      // Attachment links of one purchase order.
      case PURCHASE_ORDER_ID_ATTACHMENTS: {
        final String purchaseOrderIdAttachmentsId = DatabaseContract.PurchaseOrders.getPurchaseOrderId(uri);
        return builder.table("purchase_orders_attachments")
            .where("purchase_orders_attachments.purchase_order_id=?", purchaseOrderIdAttachmentsId);
      }
      // Learning module links of one purchase order.
      case PURCHASE_ORDER_ID_LEARNING_MODULES: {
        final String purchaseOrderIdLearningModulesId = DatabaseContract.PurchaseOrders.getPurchaseOrderId(uri);
        return builder.table("purchase_orders_learning_modules")
            .where("purchase_orders_learning_modules.purchase_order_id=?", purchaseOrderIdLearningModulesId);
      }
      // App dashboard links of one purchase order.
      case PURCHASE_ORDER_ID_APP_DASHBOARDS: {
        final String purchaseOrderIdAppDashboardsId = DatabaseContract.PurchaseOrders.getPurchaseOrderId(uri);
        return builder.table("purchase_orders_app_dashboards")
            .where("purchase_orders_app_dashboards.purchase_order_id=?", purchaseOrderIdAppDashboardsId);
      }
      // The user's quizzes that are not deleted, joined with the category states of the quiz's
      // category; the category_states join carries no user condition.
      case USER_QUIZZES_CATEGORY_STATES: {
        final String userId = getCurrentUserId(uri);
        return builder.table("user_quizzes LEFT OUTER JOIN category_states ON user_quizzes.category_id=category_states.category_id")
                       .where("user_quizzes.user_id=?", userId)
                       .where("deleted=?", "0");
      }
      // The user's quizzes not yet marked as synced.
      case USER_QUIZZES_UNSYNCED: {
        final String userId = getCurrentUserId(uri);
        return builder.table("user_quizzes")
            .where("user_id=?", userId)
            .where("synced=?", "0"); // 0 is equivalent to false in a BOOLEAN column type
      }
      // The user's quizzes marked as deleted, with no synced test.
      case USER_QUIZZES_DELETED: {
        final String userId = getCurrentUserId(uri);
        return builder.table("user_quizzes")
            .where("user_id=?", userId)
            .where("deleted=?", "1"); // 1 is equivalent to true in a BOOLEAN column type
      }
      // Flashcards of one quiz with the user's state for each card in the quiz's category.
      // flashcard_id is resolved to flashcards because the link table and flashcard_states also
      // hold that column.
      case USER_QUIZZES_ID_FLASHCARDS: {
        final String userId = getCurrentUserId(uri);
        final String userQuizId = DatabaseContract.UserQuiz.getUserQuizId(uri);
        return builder.table("user_quizzes LEFT OUTER JOIN user_quizzes_flashcards ON user_quizzes._id=user_quizzes_flashcards.user_quiz_id LEFT OUTER JOIN flashcards ON user_quizzes_flashcards.flashcard_id=flashcards.id LEFT OUTER JOIN flashcard_states ON flashcards.id=flashcard_states.flashcard_id AND flashcard_states.category_id=user_quizzes.category_id AND flashcard_states.user_id=?",
                userId)
                      .mapToTable("flashcard_id", "flashcards")
                      .where("user_quizzes_flashcards.user_quiz_id=?", userQuizId);
      }
      // Text search over flashcards. A subquery selects docid from flashcards_fts where the
      // question or rationale contains the text, and the outer selection keeps visible cards whose
      // id is in that set. The text is placed in the SQL as a LIKE literal, not bound, so
      // sanitizeQuery doubles single quotes; % and _ typed by the user still act as wildcards.
      case FLASHCARDS_FTS: {
        final String userId = getCurrentUserId(uri);
        String queryString = DatabaseContract.FlashcardsFts.getSearchText(uri);
        queryString = sanitizeQuery(queryString);
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables("flashcards_fts");
        // Example: the text don't becomes LIKE '%don''t%'. The docid values are compared with
        // flashcards.id, so the search table's docid must equal the flashcard id.
        String query = queryBuilder.buildQuery(new String[]{"docid"}, "question LIKE '%" + queryString + "%' OR rationale LIKE '%" + queryString + "%'", null, null, null, null);
        // A card in several visible categories matches once per category, since each association
        // row is kept.
        return builder.table("product_associations LEFT OUTER JOIN categories ON product_associations.category_id=categories.id LEFT OUTER JOIN flashcards ON product_associations.asset_id=flashcards.id AND product_associations.asset_type='V3Flashcard' LEFT OUTER JOIN flashcard_states ON flashcards.id=flashcard_states.flashcard_id AND categories.id=flashcard_states.category_id AND flashcard_states.user_id=? LEFT OUTER JOIN category_states ON categories.id=category_states.category_id AND category_states.user_id=? LEFT OUTER JOIN bookmarks ON bookmarks.bookmarkable_id=flashcards.id AND bookmarks.bookmarkable_type='Flashcard' AND bookmarks.context_id=categories.id AND bookmarks.context_type='Category' AND bookmarks.user_id=? AND bookmarks.deleted=0",
                userId, userId, userId)
                      .where("flashcards.id IS NOT NULL")
                      .where("(categories.published IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId)
                      .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId)
                      .where("flashcards.id IN (" + query + ")");
      }
      // Text search over attachment names, built the same way as the flashcard search and matched
      // through attachments_fts docid.
      case ATTACHMENT_FTS: {
        final String userId = getCurrentUserId(uri);
        String queryString = DatabaseContract.AttachmentsFts.getSearchText(uri);
        queryString = sanitizeQuery(queryString);
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables("attachments_fts");
        // Only the name column is searched.
        String query = queryBuilder.buildQuery(new String[]{"docid"}, "name LIKE '%" + queryString + "%'", null, null, null, null);
        return builder.table("product_associations LEFT OUTER JOIN categories ON product_associations.category_id=categories.id LEFT OUTER JOIN attachments ON product_associations.asset_id=attachments.id AND product_associations.asset_type='Attachment' LEFT OUTER JOIN attachment_states ON attachments.id=attachment_states.attachment_id AND attachment_states.user_id=?",
                userId)
                      .where("attachments.id IS NOT NULL")
                      .where("(categories.published IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId)
                      .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId)
                      .where("attachments.id IN (" + query + ")");
      }
      // Text search over topic titles and content. Each topic is joined to its root through
      // root_id, and the root's Topic association supplies visibility and category, so sub-topics
      // follow their root's publish and visibility rules.
      case TOPICS_FTS: {
        final String userId = getCurrentUserId(uri);
        String queryString = DatabaseContract.TopicsFts.getSearchText(uri);
        queryString = sanitizeQuery(queryString);
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables("topics_fts");
        String query = queryBuilder.buildQuery(new String[]{"docid"}, "title LIKE '%" + queryString + "%' OR content LIKE '%" + queryString + "%'", null, null, null, null);
        return builder.table("topics LEFT OUTER JOIN topics AS topics_root ON root_id=topics_root.id LEFT OUTER JOIN product_associations ON root_id=product_associations.asset_id AND product_associations.asset_type='Topic' LEFT OUTER JOIN categories ON product_associations.category_id=categories.id LEFT OUTER JOIN topic_states ON topics.id=topic_states.topic_id AND topic_states.user_id=? AND topic_states.status='viewed' AND topic_states.deleted=0",
                userId)
            .where("topics.id IS NOT NULL")
            .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId)
            .where("(categories.published IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId)
            .where("topics.id IN (" + query + ")");
      }
      // Text search over category names, with one row per matching category thanks to groupBy; the
      // child join lets a projection count subcategories.
      case CATEGORIES_FTS: {
        final String userId = getCurrentUserId(uri);
        String queryString = DatabaseContract.CategoriesFts.getSearchText(uri);
        queryString = sanitizeQuery(queryString);
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables("categories_fts");
        String query = queryBuilder.buildQuery(new String[]{"docid"}, "name LIKE '%" + queryString + "%'", null, null, null, null);
        return builder.table("categories LEFT OUTER JOIN categories AS categories_child ON categories.id=categories_child.parent_category_id")
                .where("categories.id IS NOT NULL")
                .where("(categories.published IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId)
                .where("categories.id IN (" + query + ")")
                .groupBy("categories.id");
      }
      // Bookmarked topics whose text matches the search. The topics join itself carries the user
      // id and deleted 0, so bookmarks of other users or removed ones leave topics NULL and are
      // dropped by the IS NOT NULL test.
      case BOOKMARKS_BOOKMARKABLE_TYPE_TOPIC: {
        final String userId = getCurrentUserId(uri);
        String bookmarkableQuery = DatabaseContract.Bookmarks.getBookmarkableSearchQuery(uri);
        bookmarkableQuery = sanitizeQuery(bookmarkableQuery);
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables("topics_fts");
        // Same docid subquery over topics_fts as TOPICS_FTS.
        String query = queryBuilder.buildQuery(new String[]{"docid"},
                "title LIKE '%" + bookmarkableQuery + "%' OR content LIKE '%" + bookmarkableQuery + "%'", null, null, null, null);
        return builder.table("bookmarks LEFT OUTER JOIN topics ON bookmarks.bookmarkable_id=topics.id AND bookmarks.bookmarkable_type='Topic' AND bookmarks.user_id=? AND bookmarks.deleted=0 LEFT OUTER JOIN product_associations ON topics.id=product_associations.asset_id AND product_associations.asset_type='Topic' LEFT OUTER JOIN topic_states ON topics.id=topic_states.topic_id AND topic_states.user_id=? AND topic_states.status='viewed' AND topic_states.deleted=0",
                userId, userId)
            .where("topics.id IS NOT NULL")
            .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId)
            .where("topics.id IN (" + query + ")");
      }
      // Bookmarked topics or attachments matching the search. Each asset kind has its own
      // product_associations alias, pt for topics and pa for attachments, so visibility is read
      // from the right association. The four join ? and the two WHERE ? all take the user id.
      case BOOKMARKS_BOOKMARKABLE_ASSET: {
        final String userId = getCurrentUserId(uri);
        String bookmarkableQuery = DatabaseContract.Bookmarks.getBookmarkableSearchQuery(uri);
        bookmarkableQuery = sanitizeQuery(bookmarkableQuery);
        // Two subqueries are built, one per searchable table, and a row passes when either its
        // topic or its attachment id is in its list.
        SQLiteQueryBuilder topicQueryBuilder = new SQLiteQueryBuilder();
        topicQueryBuilder.setTables("topics_fts");
        String topicQuery = topicQueryBuilder.buildQuery(new String[]{"docid"},
                "title LIKE '%" + bookmarkableQuery + "%' OR content LIKE '%" + bookmarkableQuery + "%'", null, null, null, null);
        SQLiteQueryBuilder attachmentQueryBuilder = new SQLiteQueryBuilder();
        attachmentQueryBuilder.setTables("attachments_fts");
        String attachmentQuery = attachmentQueryBuilder.buildQuery(new String[]{"docid"}, "name LIKE '%" + bookmarkableQuery + "%'", null, null, null, null);
        return builder.table("bookmarks LEFT OUTER JOIN topics ON bookmarks.bookmarkable_id=topics.id AND bookmarks.bookmarkable_type='Topic' AND bookmarks.user_id=? AND bookmarks.deleted=0 LEFT OUTER JOIN product_associations AS pt ON topics.id=pt.asset_id AND pt.asset_type='Topic' LEFT OUTER JOIN topic_states ON topics.id=topic_states.topic_id AND topic_states.user_id=? AND topic_states.status='viewed' AND topic_states.deleted=0 LEFT OUTER JOIN attachments ON bookmarks.bookmarkable_id=attachments.id AND bookmarks.bookmarkable_type='Attachment' AND bookmarks.user_id=? AND bookmarks.deleted=0 LEFT OUTER JOIN product_associations AS pa ON attachments.id=pa.asset_id AND pa.asset_type='Attachment' LEFT OUTER JOIN attachment_states ON attachments.id=attachment_states.attachment_id AND attachment_states.user_id=?",
                userId, userId, userId, userId)
            .where("topics.id IS NOT NULL OR attachments.id IS NOT NULL")
            .where("(pa.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1) OR (pt.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId, userId)
            .where("topics.id IN (" + topicQuery + ") OR attachments.id IN (" + attachmentQuery + ")");
      }
      // Top-level topics (parent_id 0) with any association, plus the user's viewed state; there
      // is no category publish test, unlike the category-type and category variants below.
      case PRODUCT_ASSOCIATIONS_TYPE_TOPIC: {
        final String userId = getCurrentUserId(uri);
        return builder.table("product_associations LEFT OUTER JOIN categories ON product_associations.category_id=categories.id LEFT OUTER JOIN topics ON product_associations.asset_id=topics.id AND product_associations.asset_type='Topic' LEFT OUTER JOIN topic_states ON topics.id=topic_states.topic_id AND topic_states.user_id=? AND topic_states.status='viewed' AND topic_states.deleted=0",
                userId)
                      .where("topics.id IS NOT NULL")
                      .where("topics.parent_id IS 0")
                      .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
      }
      // Top-level topics associated with categories of one category type, with both the
      // association and category visibility rules.
      case PRODUCT_ASSOCIATIONS_TYPE_TOPIC_CATEGORY_TYPES_TOPICS: {
        final String userId = getCurrentUserId(uri);
        final String categoryTypeId = DatabaseContract.ProductAssociations.getCategoryTypeId(uri);
        return builder.table("product_associations LEFT OUTER JOIN categories ON product_associations.category_id=categories.id LEFT OUTER JOIN topics ON product_associations.asset_id=topics.id AND product_associations.asset_type='Topic' LEFT OUTER JOIN topic_states ON topics.id=topic_states.topic_id AND topic_states.user_id=? AND topic_states.status='viewed' AND topic_states.deleted=0",
                userId)
            .where("topics.id IS NOT NULL")
            .where("topics.parent_id IS 0")
            .where("categories.category_type_id=?", categoryTypeId)
            .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId)
            .where("(categories.published IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
      }
      // Top-level topics associated with one category, with both visibility rules.
      case PRODUCT_ASSOCIATIONS_TYPE_TOPIC_CATEGORIES_TOPICS: {
        final String userId = getCurrentUserId(uri);
        final String categoryId = DatabaseContract.ProductAssociations.getCategoryId(uri);
        return builder.table("product_associations LEFT OUTER JOIN categories ON product_associations.category_id=categories.id LEFT OUTER JOIN topics ON product_associations.asset_id=topics.id AND product_associations.asset_type='Topic' LEFT OUTER JOIN topic_states ON topics.id=topic_states.topic_id AND topic_states.user_id=? AND topic_states.status='viewed' AND topic_states.deleted=0",
                userId)
            .where("topics.id IS NOT NULL")
            .where("topics.parent_id IS 0")
            .where("categories.id=?", categoryId)
            .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId)
            .where("(categories.published IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
      }
      // Attachments with any association and the user's state; no category publish test.
      case PRODUCT_ASSOCIATIONS_TYPE_ATTACHMENT: {
        final String userId = getCurrentUserId(uri);
        return builder.table("product_associations LEFT OUTER JOIN categories ON product_associations.category_id=categories.id LEFT OUTER JOIN attachments ON product_associations.asset_id=attachments.id AND product_associations.asset_type='Attachment' LEFT OUTER JOIN attachment_states ON attachments.id=attachment_states.attachment_id AND attachment_states.user_id=?",
                userId)
                      .where("attachments.id IS NOT NULL")
                      .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
      }
      // Attachments associated with categories of one category type, with both visibility rules.
      case PRODUCT_ASSOCIATIONS_TYPE_ATTACHMENT_CATEGORY_TYPES_ATTACHMENTS: {
        final String userId = getCurrentUserId(uri);
        final String categoryTypeId = DatabaseContract.ProductAssociations.getCategoryTypeId(uri);
        return builder.table("product_associations LEFT OUTER JOIN categories ON product_associations.category_id=categories.id LEFT OUTER JOIN attachments ON product_associations.asset_id=attachments.id AND product_associations.asset_type='Attachment' LEFT OUTER JOIN attachment_states ON attachments.id=attachment_states.attachment_id AND attachment_states.user_id=?",
                userId)
                      .where("attachments.id IS NOT NULL")
                      .where("categories.category_type_id=?", categoryTypeId)
                      .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId)
                      .where("(categories.published IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
      }
      // Attachments associated with one category, with both visibility rules.
      case PRODUCT_ASSOCIATIONS_TYPE_ATTACHMENT_CATEGORIES_ATTACHMENTS: {
        final String userId = getCurrentUserId(uri);
        final String categoryId = DatabaseContract.ProductAssociations.getCategoryId(uri);
        return builder.table("product_associations LEFT OUTER JOIN categories ON product_associations.category_id=categories.id LEFT OUTER JOIN attachments ON product_associations.asset_id=attachments.id AND product_associations.asset_type='Attachment' LEFT OUTER JOIN attachment_states ON attachments.id=attachment_states.attachment_id AND attachment_states.user_id=?",
                userId)
                      .where("attachments.id IS NOT NULL")
                      .where("categories.id=?", categoryId)
                      .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId)
                      .where("(categories.published IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
      }
      // All visible flashcards with the user's state, category state and bookmark per category; a
      // card in two categories yields two rows.
      case PRODUCT_ASSOCIATIONS_TYPE_FLASHCARD: {
        final String userId = getCurrentUserId(uri);
        return builder.table("product_associations LEFT OUTER JOIN categories ON product_associations.category_id=categories.id LEFT OUTER JOIN flashcards ON product_associations.asset_id=flashcards.id AND product_associations.asset_type='V3Flashcard' LEFT OUTER JOIN flashcard_states ON flashcards.id=flashcard_states.flashcard_id AND categories.id=flashcard_states.category_id AND flashcard_states.user_id=? LEFT OUTER JOIN category_states ON categories.id=category_states.category_id AND category_states.user_id=? LEFT OUTER JOIN bookmarks ON bookmarks.bookmarkable_id=flashcards.id AND bookmarks.bookmarkable_type='Flashcard' AND bookmarks.context_id=categories.id AND bookmarks.context_type='Category' AND bookmarks.user_id=? AND bookmarks.deleted=0",
                userId, userId, userId)
                      .where("flashcards.id IS NOT NULL")
                      .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId)
                      .where("(categories.published IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
      }
      // Visible flashcards of one category with the same per-user joins.
      case PRODUCT_ASSOCIATIONS_TYPE_FLASHCARD_CATEGORIES_FLASHCARDS: {
        final String userId = getCurrentUserId(uri);
        final String categoryId = DatabaseContract.ProductAssociations.getCategoryId(uri);
        return builder.table("product_associations LEFT OUTER JOIN categories ON product_associations.category_id=categories.id LEFT OUTER JOIN flashcards ON product_associations.asset_id=flashcards.id AND product_associations.asset_type='V3Flashcard' LEFT OUTER JOIN flashcard_states ON flashcards.id=flashcard_states.flashcard_id AND categories.id=flashcard_states.category_id AND flashcard_states.user_id=? LEFT OUTER JOIN category_states ON categories.id=category_states.category_id AND category_states.user_id=? LEFT OUTER JOIN bookmarks ON bookmarks.bookmarkable_id=flashcards.id AND bookmarks.bookmarkable_type='Flashcard' AND bookmarks.context_id=categories.id AND bookmarks.context_type='Category' AND bookmarks.user_id=? AND bookmarks.deleted=0",
                userId, userId, userId)
                      .where("categories.id=?", categoryId)
                      .where("flashcards.id IS NOT NULL")
                      .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId)
                      .where("(categories.published IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
      }
      // One flashcard within one category, with the user's state and bookmark for that pairing.
      case PRODUCT_ASSOCIATIONS_TYPE_FLASHCARD_FLASHCARD_ID_CATEGORY_ID: {
        final String userId = getCurrentUserId(uri);
        final String flashcardCategoryFlashcardId = DatabaseContract.ProductAssociations.getFlashcardCategoryFlashcardId(uri);
        final String flashcardCategoryCategoryId = DatabaseContract.ProductAssociations.getFlashcardCategoryCategoryId(uri);
        return builder.table("product_associations LEFT OUTER JOIN categories ON product_associations.category_id=categories.id LEFT OUTER JOIN flashcards ON product_associations.asset_id=flashcards.id AND product_associations.asset_type='V3Flashcard' LEFT OUTER JOIN flashcard_states ON flashcards.id=flashcard_states.flashcard_id AND categories.id=flashcard_states.category_id AND flashcard_states.user_id=? LEFT OUTER JOIN category_states ON categories.id=category_states.category_id AND category_states.user_id=? LEFT OUTER JOIN bookmarks ON bookmarks.bookmarkable_id=flashcards.id AND bookmarks.bookmarkable_type='Flashcard' AND bookmarks.context_id=categories.id AND bookmarks.context_type='Category' AND bookmarks.user_id=? AND bookmarks.deleted=0",
                userId, userId, userId)
                      .where("categories.id=?", flashcardCategoryCategoryId)
                      .where("flashcards.id=?", flashcardCategoryFlashcardId)
                      .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId)
                      .where("(categories.published IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
      }
      // Learning modules associated with published categories, with the association visibility
      // rule.
      case PRODUCT_ASSOCIATIONS_TYPE_LEARNING_MODULE: {
        final String userId = getCurrentUserId(uri);
        return builder.table("product_associations LEFT OUTER JOIN categories ON product_associations.category_id=categories.id LEFT OUTER JOIN learning_modules ON product_associations.asset_id=learning_modules.id AND product_associations.asset_type='LearningModule'")
            .where("learning_modules.id IS NOT NULL")
            .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId)
            .where("(categories.published IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
      }
      // Learning modules with progress data: their sections, each section's asset associations,
      // and, for associations pointing at a Grouping, a second hop to the grouping's flashcard or
      // topic associations. The user's states for either hop are joined, and groupBy collapses
      // this fan-out to one row per module, so projection aggregates count across all sections.
      case PRODUCT_ASSOCIATIONS_TYPE_LEARNING_MODULE_STATES: {
        final String userId = getCurrentUserId(uri);
        return builder.table("product_associations LEFT OUTER JOIN categories ON product_associations.category_id=categories.id LEFT OUTER JOIN learning_modules ON product_associations.asset_id=learning_modules.id AND product_associations.asset_type='LearningModule' LEFT OUTER JOIN module_sections ON learning_modules.id=module_sections.learning_module_id LEFT OUTER JOIN asset_associations ON module_sections.id=asset_associations.asset_a_id AND asset_associations.asset_a_type='ModuleSection' LEFT OUTER JOIN asset_associations AS grouping_asset_associations ON asset_associations.asset_b_id=grouping_asset_associations.asset_a_id AND asset_associations.asset_b_type='Grouping' AND (grouping_asset_associations.asset_b_type='V3Flashcard' OR grouping_asset_associations.asset_b_type='Topic') LEFT OUTER JOIN asset_association_states ON (asset_associations.id=asset_association_states.asset_association_id OR grouping_asset_associations.id=asset_association_states.asset_association_id) AND asset_association_states.user_id=?",
                userId)
                      .where("learning_modules.id IS NOT NULL")
                      .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId)
                      .where("(categories.published IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId)
                      .groupBy("learning_modules.id");
      }
      // As PRODUCT_ASSOCIATIONS_TYPE_LEARNING_MODULE_STATES, limited to categories of one category
      // type.
      case PRODUCT_ASSOCIATIONS_TYPE_LEARNING_MODULE_CATEGORY_TYPES_LEARNING_MODULES: {
        final String userId = getCurrentUserId(uri);
        final String categoryTypeId = DatabaseContract.ProductAssociations.getCategoryTypeId(uri);
        return builder.table("product_associations LEFT OUTER JOIN categories ON product_associations.category_id=categories.id LEFT OUTER JOIN learning_modules ON product_associations.asset_id=learning_modules.id AND product_associations.asset_type='LearningModule' LEFT OUTER JOIN module_sections ON learning_modules.id=module_sections.learning_module_id LEFT OUTER JOIN asset_associations ON module_sections.id=asset_associations.asset_a_id AND asset_associations.asset_a_type='ModuleSection' LEFT OUTER JOIN asset_associations AS grouping_asset_associations ON asset_associations.asset_b_id=grouping_asset_associations.asset_a_id AND asset_associations.asset_b_type='Grouping' AND (grouping_asset_associations.asset_b_type='V3Flashcard' OR grouping_asset_associations.asset_b_type='Topic') LEFT OUTER JOIN asset_association_states ON (asset_associations.id=asset_association_states.asset_association_id OR grouping_asset_associations.id=asset_association_states.asset_association_id) AND asset_association_states.user_id=?",
                userId)
                      .where("learning_modules.id IS NOT NULL")
                      .where("categories.category_type_id=?", categoryTypeId)
                      .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId)
                      .where("(categories.published IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId)
                      .groupBy("learning_modules.id");
      }
      // Groupings associated with categories of one category type, with the category type joined
      // and both visibility rules.
      case PRODUCT_ASSOCIATIONS_TYPE_GROUPINGS: {
        final String userId = getCurrentUserId(uri);
        final String categoryTypeId = DatabaseContract.ProductAssociations.getCategoryTypeId(uri);
        return builder.table("product_associations LEFT OUTER JOIN categories ON product_associations.category_id=categories.id LEFT OUTER JOIN category_types ON categories.category_type_id=category_types.id LEFT OUTER JOIN groupings ON product_associations.asset_id=groupings.id AND product_associations.asset_type='Grouping'")
                      .where("groupings.id IS NOT NULL")
                      .where("categories.category_type_id=?", categoryTypeId)
                      .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId)
                      .where("(categories.published IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
      }
      // One topic with its category-free association (category_id 0). A topic without that
      // association has NULL visibility, which is not 1, so it returns only to previewers.
      case PRODUCT_ASSOCIATIONS_TYPE_TOPIC_TOPIC_ID: {
        final String userId = getCurrentUserId(uri);
        final String topicId = DatabaseContract.ProductAssociations.getTopicIdUri(uri);
        return builder.table("topics LEFT OUTER JOIN product_associations ON topics.id=product_associations.asset_id AND product_associations.asset_type='Topic' AND product_associations.category_id IS 0")
            .where("topics.id=?", topicId)
            .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
      }
      // One attachment with its category-free association, under the same visibility rule.
      case PRODUCT_ASSOCIATIONS_TYPE_ATTACHMENT_ATTACHMENT_ID: {
        final String userId = getCurrentUserId(uri);
        final String attachmentId = DatabaseContract.ProductAssociations.getAttachmentIdUri(uri);
        return builder.table("attachments LEFT OUTER JOIN product_associations ON attachments.id=product_associations.asset_id AND product_associations.asset_type='Attachment' AND product_associations.category_id IS 0")
            .where("attachments.id=?", attachmentId)
            .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
      }
      // One flashcard with its category-free association, under the same visibility rule.
      case PRODUCT_ASSOCIATIONS_TYPE_FLASHCARD_FLASHCARD_ID_CATEGORY_NULL: {
        final String userId = getCurrentUserId(uri);
        final String flashcardIdCategoryNull = DatabaseContract.ProductAssociations.getFlashcardIdUri(uri);
        return builder.table("flashcards LEFT OUTER JOIN product_associations ON flashcards.id=product_associations.asset_id AND product_associations.asset_type='V3Flashcard' AND product_associations.category_id IS 0")
                      .where("flashcards.id=?", flashcardIdCategoryNull)
                      .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
      }
      // One flashcard with its associations in any category; a card in three categories yields
      // three rows, each tested for visibility.
      case PRODUCT_ASSOCIATIONS_TYPE_FLASHCARD_FLASHCARD_ID: {
        final String userId = getCurrentUserId(uri);
        final String flashcardId = DatabaseContract.ProductAssociations.getFlashcardIdUri(uri);
        return builder.table("flashcards LEFT OUTER JOIN product_associations ON flashcards.id=product_associations.asset_id AND product_associations.asset_type='V3Flashcard'")
                      .where("flashcards.id=?", flashcardId)
                      .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
      }
      // Attachments linked to a flashcard's question. The context test uses COLLATE NOCASE, so
      // Question also matches. The attachments join has no type test of its own; the type check
      // sits in the flashcards join, and the flashcards.id filter drops rows where it failed.
      // Visibility comes from the attachment's category-free association.
      case ASSET_ASSOCIATIONS_TYPE_FLASHCARD_CONTEXT_QUESTION_TYPE_ATTACHMENT: {
        final String userId = getCurrentUserId(uri);
        final String flashcardIdContextQuestionAttachment = DatabaseContract.AssetAssociations.getFlashcardId(uri);
        return builder.table("asset_associations LEFT OUTER JOIN flashcards ON asset_associations.asset_a_id=flashcards.id AND asset_associations.asset_a_type='V3Flashcard' AND asset_associations.asset_a_context='question' COLLATE NOCASE AND asset_associations.asset_b_type='Attachment' LEFT OUTER JOIN attachments ON asset_associations.asset_b_id=attachments.id LEFT OUTER JOIN product_associations ON attachments.id=product_associations.asset_id AND product_associations.asset_type='Attachment' AND product_associations.category_id IS 0")
            .where("flashcards.id=?", flashcardIdContextQuestionAttachment)
            .where("attachments.id IS NOT NULL")
            .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
      }
      // Attachments linked to a flashcard's rationale, built like the question case.
      case ASSET_ASSOCIATIONS_TYPE_FLASHCARD_CONTEXT_RATIONALE_TYPE_ATTACHMENT: {
        final String userId = getCurrentUserId(uri);
        final String flashcardIdContextRationaleAttachment = DatabaseContract.AssetAssociations.getFlashcardId(uri);
        return builder.table("asset_associations LEFT OUTER JOIN flashcards ON asset_associations.asset_a_id=flashcards.id AND asset_associations.asset_a_type='V3Flashcard' AND asset_associations.asset_a_context='rationale' COLLATE NOCASE AND asset_associations.asset_b_type='Attachment' LEFT OUTER JOIN attachments ON asset_associations.asset_b_id=attachments.id LEFT OUTER JOIN product_associations ON attachments.id=product_associations.asset_id AND product_associations.asset_type='Attachment' AND product_associations.category_id IS 0")
            .where("flashcards.id=?", flashcardIdContextRationaleAttachment)
            .where("attachments.id IS NOT NULL")
            .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
      }
      // Topics linked to a flashcard's question; visibility comes from the topic's category-free
      // association.
      case ASSET_ASSOCIATIONS_TYPE_FLASHCARD_CONTEXT_QUESTION_TYPE_TOPIC: {
        final String userId = getCurrentUserId(uri);
        final String flashcardIdContextQuestionTopic = DatabaseContract.AssetAssociations.getFlashcardId(uri);
        return builder.table("asset_associations LEFT OUTER JOIN flashcards ON asset_associations.asset_a_id=flashcards.id AND asset_associations.asset_a_type='V3Flashcard' AND asset_associations.asset_a_context='question' COLLATE NOCASE AND asset_associations.asset_b_type='Topic' LEFT OUTER JOIN topics ON asset_associations.asset_b_id=topics.id LEFT OUTER JOIN product_associations ON topics.id=product_associations.asset_id AND product_associations.asset_type='Topic' AND product_associations.category_id IS 0")
            .where("flashcards.id=?", flashcardIdContextQuestionTopic)
            .where("topics.id IS NOT NULL")
            .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
      }
      // Topics linked to a flashcard's rationale.
      case ASSET_ASSOCIATIONS_TYPE_FLASHCARD_CONTEXT_RATIONALE_TYPE_TOPIC: {
        final String userId = getCurrentUserId(uri);
        final String flashcardIdContextRationaleTopic = DatabaseContract.AssetAssociations.getFlashcardId(uri);
        return builder.table("asset_associations LEFT OUTER JOIN flashcards ON asset_associations.asset_a_id=flashcards.id AND asset_associations.asset_a_type='V3Flashcard' AND asset_associations.asset_a_context='rationale' COLLATE NOCASE AND asset_associations.asset_b_type='Topic' LEFT OUTER JOIN topics ON asset_associations.asset_b_id=topics.id LEFT OUTER JOIN product_associations ON topics.id=product_associations.asset_id AND product_associations.asset_type='Topic' AND product_associations.category_id IS 0")
            .where("flashcards.id=?", flashcardIdContextRationaleTopic)
            .where("topics.id IS NOT NULL")
            .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
      }
      // Flashcards linked from a flashcard's question. Here the joined flashcards are the b side,
      // so the source card is matched through asset_a_id in WHERE rather than through
      // flashcards.id.
      case ASSET_ASSOCIATIONS_TYPE_FLASHCARD_CONTEXT_QUESTION_TYPE_FLASHCARD: {
        final String userId = getCurrentUserId(uri);
        final String flashcardIdContextQuestion = DatabaseContract.AssetAssociations.getFlashcardId(uri);
        return builder.table("asset_associations LEFT OUTER JOIN flashcards ON asset_associations.asset_b_id=flashcards.id AND asset_associations.asset_b_type='V3Flashcard' AND asset_associations.asset_a_type='V3Flashcard' AND asset_associations.asset_a_context='question' COLLATE NOCASE LEFT OUTER JOIN product_associations ON flashcards.id=product_associations.asset_id AND product_associations.asset_type='V3Flashcard' AND product_associations.category_id IS 0")
            .where("asset_associations.asset_a_id =?", flashcardIdContextQuestion)
            .where("flashcards.id IS NOT NULL")
            .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
      }
      // Flashcards linked from a flashcard's rationale, with the source card matched through
      // asset_a_id.
      case ASSET_ASSOCIATIONS_TYPE_FLASHCARD_CONTEXT_RATIONALE_TYPE_FLASHCARD: {
        final String userId = getCurrentUserId(uri);
        final String flashcardIdContextRationale = DatabaseContract.AssetAssociations.getFlashcardId(uri);
        return builder.table("asset_associations LEFT OUTER JOIN flashcards ON asset_associations.asset_b_id=flashcards.id AND asset_associations.asset_b_type='V3Flashcard' AND asset_associations.asset_a_type='V3Flashcard' AND asset_associations.asset_a_context='rationale' COLLATE NOCASE LEFT OUTER JOIN product_associations ON flashcards.id=product_associations.asset_id AND product_associations.asset_type='V3Flashcard' AND product_associations.category_id IS 0")
            .where("asset_associations.asset_a_id =?", flashcardIdContextRationale)
            .where("flashcards.id IS NOT NULL")
            .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
      }
      // Associations of a topic whose context is NULL or primary action, in any letter case; no
      // visibility test is applied.
      case ASSET_ASSOCIATIONS_TYPE_TOPIC_PRIMARY_ACTION: {
        final String topicIdPrimaryAction = DatabaseContract.AssetAssociations.getTopicId(uri);
        return builder.table("asset_associations LEFT OUTER JOIN topics ON asset_associations.asset_a_id=topics.id AND asset_associations.asset_a_type='Topic' AND (asset_associations.asset_a_context IS NULL OR asset_associations.asset_a_context='primary action' COLLATE NOCASE)")
            .where("topics.id=?", topicIdPrimaryAction);
      }
      // Associations of a topic with context asset tray, in any letter case.
      case ASSET_ASSOCIATIONS_TYPE_TOPIC_ASSET_TRAY: {
        final String topicIdAssetTray = DatabaseContract.AssetAssociations.getTopicId(uri);
        return builder.table("asset_associations LEFT OUTER JOIN topics ON asset_associations.asset_a_id=topics.id AND asset_associations.asset_a_type='Topic' AND asset_associations.asset_a_context='asset tray' COLLATE NOCASE")
            .where("topics.id=?", topicIdAssetTray);
      }
      // Attachments in a topic's content, with the attachment's visibility rule.
      case ASSET_ASSOCIATIONS_TYPE_TOPIC_CONTEXT_CONTENT_TYPE_ATTACHMENT: {
        final String userId = getCurrentUserId(uri);
        final String topicIdContextContentAttachment = DatabaseContract.AssetAssociations.getTopicId(uri);
        return builder.table("asset_associations LEFT OUTER JOIN topics ON asset_associations.asset_a_id=topics.id AND asset_associations.asset_a_type='Topic' AND asset_associations.asset_a_context='content' COLLATE NOCASE AND asset_associations.asset_b_type='Attachment' LEFT OUTER JOIN attachments ON asset_associations.asset_b_id=attachments.id LEFT OUTER JOIN product_associations ON attachments.id=product_associations.asset_id AND product_associations.asset_type='Attachment' AND product_associations.category_id IS 0")
            .where("topics.id=?", topicIdContextContentAttachment)
            .where("attachments.id IS NOT NULL")
            .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
      }
      // Flashcards in a topic's content, with the card's visibility rule.
      case ASSET_ASSOCIATIONS_TYPE_TOPIC_CONTEXT_CONTENT_TYPE_FLASHCARD: {
        final String userId = getCurrentUserId(uri);
        final String topicIdContextContentFlashcard = DatabaseContract.AssetAssociations.getTopicId(uri);
        return builder.table("asset_associations LEFT OUTER JOIN topics ON asset_associations.asset_a_id=topics.id AND asset_associations.asset_a_type='Topic' AND asset_associations.asset_a_context='content' COLLATE NOCASE AND asset_associations.asset_b_type='V3Flashcard' LEFT OUTER JOIN flashcards ON asset_associations.asset_b_id=flashcards.id LEFT OUTER JOIN product_associations ON flashcards.id=product_associations.asset_id AND product_associations.asset_type='V3Flashcard' AND product_associations.category_id IS 0")
            .where("topics.id=?", topicIdContextContentFlashcard)
            .where("flashcards.id IS NOT NULL")
            .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
      }
      // Topics in a topic's content; the source topic is matched through asset_a_id and the joined
      // topics are the b side.
      case ASSET_ASSOCIATIONS_TYPE_TOPIC_CONTEXT_CONTENT_TYPE_TOPIC: {
        final String userId = getCurrentUserId(uri);
        final String topicIdContextContentTopic = DatabaseContract.AssetAssociations.getTopicId(uri);
        return builder.table("asset_associations LEFT OUTER JOIN topics ON asset_associations.asset_b_id=topics.id AND asset_associations.asset_b_type='Topic' AND asset_associations.asset_a_type='Topic' AND asset_associations.asset_a_context='content' COLLATE NOCASE LEFT OUTER JOIN product_associations ON topics.id=product_associations.asset_id AND product_associations.asset_type='Topic' AND product_associations.category_id IS 0")
            .where("asset_associations.asset_a_id =?", topicIdContextContentTopic)
            .where("topics.id IS NOT NULL")
            .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
      }
      // Exhibit groupings on a flashcard's question: only groupings whose grouping_type is Exhibit
      // and whose category-free association passes the visibility rule.
      case ASSET_ASSOCIATIONS_TYPE_EXHIBIT_GROUPING: {
        final String userId = getCurrentUserId(uri);
        final String exhibitFlashcardId = DatabaseContract.AssetAssociations.getExhibitFlashcardId(uri);
        return builder.table("asset_associations LEFT OUTER JOIN flashcards ON asset_associations.asset_a_id=flashcards.id AND asset_associations.asset_a_type='V3Flashcard' AND asset_associations.asset_a_context='question' COLLATE NOCASE AND asset_associations.asset_b_type='Grouping' LEFT OUTER JOIN groupings ON asset_associations.asset_b_id=groupings.id LEFT OUTER JOIN product_associations ON groupings.id=product_associations.asset_id AND product_associations.asset_type='Grouping' AND product_associations.category_id IS 0")
            .where("flashcards.id=?", exhibitFlashcardId)
            .where("groupings.id IS NOT NULL")
            .where("groupings.grouping_type=?", "Exhibit")
            .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
      }
      // Topics in one grouping whose association has no context; visibility comes from the
      // grouping's association, not the topics'.
      case ASSET_ASSOCIATIONS_TYPE_GROUPING_TOPICS: {
        final String userId = getCurrentUserId(uri);
        final String groupingIdTopics = DatabaseContract.AssetAssociations.getGroupingId(uri);
        return builder.table("asset_associations LEFT OUTER JOIN groupings ON asset_associations.asset_a_id=groupings.id AND asset_associations.asset_a_type='Grouping' AND asset_associations.asset_a_context IS NULL AND asset_associations.asset_b_type='Topic' LEFT OUTER JOIN topics ON asset_associations.asset_b_id=topics.id LEFT OUTER JOIN product_associations ON groupings.id=product_associations.asset_id AND product_associations.asset_type='Grouping' AND product_associations.category_id IS 0")
            .where("groupings.id=?", groupingIdTopics)
            .where("topics.id IS NOT NULL")
            .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
      }
      // Associations of one module section with the user's state for each. The type and context
      // tests sit in the state join, so associations failing them still return, with NULL state
      // columns.
      case ASSET_ASSOCIATIONS_TYPE_MODULE_SECTION_ASSET_ASSOCIATION: {
        final String userId = getCurrentUserId(uri);
        final String moduleSectionId = DatabaseContract.AssetAssociations.getModuleSectionId(uri);
        return builder.table("asset_associations LEFT OUTER JOIN asset_association_states ON asset_associations.id=asset_association_states.asset_association_id AND asset_associations.asset_a_type='ModuleSection' AND asset_associations.asset_a_context IS NULL AND asset_association_states.user_id=?",
                userId)
            .where("asset_associations.asset_a_id=?", moduleSectionId)
            .where("asset_associations.id IS NOT NULL");
      }
      // Associations of one grouping with the user's state, built like the module section case.
      case ASSET_ASSOCIATIONS_TYPE_GROUPING_ASSET_ASSOCIATION: {
        final String userId = getCurrentUserId(uri);
        final String groupingId = DatabaseContract.AssetAssociations.getGroupingId(uri);
        return builder.table("asset_associations LEFT OUTER JOIN asset_association_states ON asset_associations.id=asset_association_states.asset_association_id AND asset_associations.asset_a_type='Grouping' AND asset_associations.asset_a_context IS NULL AND asset_association_states.user_id=?",
                userId)
            .where("asset_associations.asset_a_id=?", groupingId)
            .where("asset_associations.id IS NOT NULL");
      }
      // Flashcards of one grouping with the user's state, where the state join compares
      // flashcard_states.category_id with the association id rather than with a category.
      case ASSET_ASSOCIATIONS_TYPE_GROUPING_FLASHCARDS: {
        final String userId = getCurrentUserId(uri);
        final String flashcardGroupingId = DatabaseContract.AssetAssociations.getGroupingId(uri);
        return builder.table("asset_associations LEFT OUTER JOIN flashcards ON asset_associations.asset_b_id=flashcards.id AND asset_associations.asset_a_type='Grouping' AND asset_associations.asset_a_context IS NULL AND asset_associations.asset_b_type='V3Flashcard' LEFT OUTER JOIN flashcard_states ON flashcards.id=flashcard_states.flashcard_id AND flashcard_states.category_id=asset_associations.id AND flashcard_states.user_id=?",
                userId)
            .where("flashcards.id IS NOT NULL")
            .where("asset_associations.asset_a_id=?", flashcardGroupingId)
            .where("asset_associations.id IS NOT NULL");
      }
      // Standard groupings holding context-free flashcard associations, with a visible
      // category-free association; the three IS NOT NULL tests turn the LEFT JOINs into required
      // matches.
      case ASSET_ASSOCIATIONS_TYPE_GROUPING_ASSET_ASSOCIATION_TYPE_FLASHCARD: {
        final String userId = getCurrentUserId(uri);
        return builder.table("asset_associations LEFT OUTER JOIN groupings ON asset_associations.asset_a_id=groupings.id AND asset_associations.asset_a_type='Grouping' AND asset_associations.asset_a_context IS NULL AND asset_associations.asset_b_type='V3Flashcard' AND asset_associations.asset_b_context IS NULL AND groupings.grouping_type='Standard' LEFT OUTER JOIN product_associations ON product_associations.asset_id=groupings.id AND product_associations.asset_type='Grouping' AND product_associations.category_id IS 0")
            .where("groupings.id IS NOT NULL")
            .where("asset_associations.id IS NOT NULL")
            .where("product_associations.id IS NOT NULL")
            .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
      }
      // Widgets of every mobile dashboard whose classification matches the user's; widgets with
      // hidden set show only to previewers.
      case APP_DASHBOARDS_ALL_DASHBOARD_WIDGETS: {
        final String userId = getCurrentUserId(uri);
        return builder.table("app_dashboards LEFT OUTER JOIN app_dashboards_dashboard_widgets ON app_dashboards.id=app_dashboards_dashboard_widgets.app_dashboard_id LEFT OUTER JOIN dashboard_widgets ON app_dashboards_dashboard_widgets.dashboard_widget_id=dashboard_widgets.id")
                      .where("app_dashboards.platform=?", "mobile")
                      .where("(IFNULL(app_dashboards.user_classification, '') IS (SELECT IFNULL(user.classification, '') FROM user WHERE user.id=?))", userId)
                      .where("(app_dashboards_dashboard_widgets.hidden IS 0 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
      }
      // Widgets of one mobile dashboard, with the hidden rule but no classification test.
      case APP_DASHBOARD_ID_DASHBOARD_WIDGETS: {
        final String userId = getCurrentUserId(uri);
        final String appDashboardId = DatabaseContract.AppDashboards.getAppDashboardId(uri);
        return builder.table("app_dashboards LEFT OUTER JOIN app_dashboards_dashboard_widgets ON app_dashboards.id=app_dashboards_dashboard_widgets.app_dashboard_id LEFT OUTER JOIN dashboard_widgets ON app_dashboards_dashboard_widgets.dashboard_widget_id=dashboard_widgets.id")
                      .where("app_dashboards.id=?", appDashboardId)
                      .where("app_dashboards.platform=?", "mobile")
                      .where("(app_dashboards_dashboard_widgets.hidden IS 0 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
      }
      // Profile configurations for one column name whose classification name matches the user's
      // classification, treating NULL and empty as equal.
      case USER_PROFILE_CONFIGURATIONS_USER_PROFILE_COLUMN_NAME: {
        final String userProfileColumnName = DatabaseContract.UserProfileConfigurations.getUserProfileConfigurationUserProfileColumnName(uri);
        final String userId = getCurrentUserId(uri);
        return builder.table("user_profile_configuration LEFT OUTER JOIN classifications ON user_profile_configuration.classification_id=classifications.id")
            .where("user_profile_column_name=?", userProfileColumnName)
            .where("(IFNULL(classifications.name, '') IS (SELECT IFNULL(user.classification, '') FROM user WHERE user.id=?))", userId);
      }
      // Decks of one dashboard widget with their icons; links to missing decks are dropped.
      case DASHBOARD_WIDGETS_DECKS_DECKS: {
        final String dashboardWidgetId = DatabaseContract.DashboardWidgetsDecks.getDashboardWidgetId(uri);
        return builder.table("dashboard_widgets_decks LEFT OUTER JOIN decks ON dashboard_widgets_decks.deck_id=decks.id LEFT OUTER JOIN attachments ON decks.icon_id=attachments.id")
            .where("decks.id IS NOT NULL")
            .where("dashboard_widgets_decks.dashboard_widget_id=?", dashboardWidgetId);
      }
      // Categories the user has flashcard states in, reached through navigation items whose
      // resource_id is the category type and whose destination is flashcard_categories or
      // quiz_categories. The flashcard_states join has no user condition, so the user test in
      // WHERE does that filtering.
      case CATEGORIES_RESUME: {
        final String userId = getCurrentUserId(uri);
        return builder.table("categories LEFT OUTER JOIN flashcard_states ON categories.id=flashcard_states.category_id LEFT OUTER JOIN navigation_items ON categories.category_type_id=navigation_items.resource_id LEFT OUTER JOIN product_associations ON categories.id=product_associations.category_id AND product_associations.asset_type='V3Flashcard' AND flashcard_states.flashcard_id=product_associations.asset_id")
                .where("categories.id IS NOT NULL")
                .where("flashcard_states.user_id=?", userId)
                .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId)
                .where("(categories.published IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId)
                .where("navigation_items.navigation_destination=? OR navigation_items.navigation_destination=?", "flashcard_categories", "quiz_categories");
      }
      // One checklist with the user's state, returned when it has no classification or its
      // classification id is the one whose name equals the user's classification. IFNULL(…,'') IS
      // '' treats NULL and empty as no classification.
      case CHECKLISTS_ID_CLASSIFICATION: {
        final String checklistId = DatabaseContract.Checklists.getChecklistId(uri);
        final String userId = getCurrentUserId(uri);
        return builder.table("checklists LEFT OUTER JOIN checklist_states ON checklists.id=checklist_states.checklist_id AND checklist_states.user_id=?", userId)
            .where("id=?", checklistId)
            .where("(IFNULL(checklists.classification_id, '') IS '' OR checklists.classification_id IS (SELECT classifications.id FROM user LEFT OUTER JOIN classifications ON user.classification=classifications.name WHERE user.id=?))", userId);
      }
      // Checklists for one context, under the same classification rule.
      case CHECKLISTS_CHECKLIST_CONTEXT: {
        final String checklistContext = DatabaseContract.Checklists.getChecklistContext(uri);
        final String userId = getCurrentUserId(uri);
        return builder.table("checklists LEFT OUTER JOIN checklist_states ON checklists.id=checklist_states.checklist_id AND checklist_states.user_id=?", userId)
            .where("checklists.context=?", checklistContext)
            .where("(IFNULL(checklists.classification_id, '') IS '' OR checklists.classification_id IS (SELECT classifications.id FROM user LEFT OUTER JOIN classifications ON user.classification=classifications.name WHERE user.id=?))", userId);
      }
      // Checklist items for one action whose value is at or below the completed count. Example
      // with count 5: items with value 3 and 5 return, 6 does not. The user's checklist state is
      // joined per item's checklist.
      case CHECKLIST_ITEMS_ACTION_ACTION_COMPLETED_COUNT: {
        final String checklistItemAction = DatabaseContract.ChecklistItems.getChecklistItemAction(uri);
        final String actionCompletedCount = DatabaseContract.ChecklistItems.getActionCompletedCount(uri);
        return builder.table("checklist_items LEFT OUTER JOIN checklists ON checklist_items.checklist_id=checklists.id LEFT OUTER JOIN checklist_states ON checklists.id=checklist_states.checklist_id AND checklist_states.user_id=?",
                getCurrentUserId(uri))
            .where("action=?", checklistItemAction)
            .where("value<=?", actionCompletedCount);
      }
      // Assets carrying both tags from the URI, optionally the newest ones up to a limit. The SQL
      // is built as a complete nested query and handed to the builder as its table.
      case TAGS_ASSETS_PRIMARY_TAG_SECONDARY_TAG: {
        final String primaryTagId = DatabaseContract.TagsAssets.getPrimaryTagId(uri);
        final String secondaryTagId = DatabaseContract.TagsAssets.getSecondaryTagId(uri);
        final String limit = DatabaseContract.TagsAssets.getAssetLimit(uri);
        final String userId = getCurrentUserId(uri);

        SQLiteQueryBuilder assetQueryBuilder = new SQLiteQueryBuilder();
        // the user id is bound to the join conditions of the subquery
        assetQueryBuilder.setTables("tags_assets LEFT OUTER JOIN attachments ON tags_assets.asset_id=attachments.id AND tags_assets.asset_type='Attachment' LEFT OUTER JOIN attachment_states ON attachments.id=attachment_states.attachment_id AND attachment_states.user_id=? LEFT OUTER JOIN topics ON tags_assets.asset_id=topics.id AND tags_assets.asset_type='Topic' LEFT OUTER JOIN topic_states ON topics.id=topic_states.topic_id AND topic_states.user_id=? LEFT OUTER JOIN product_associations ON tags_assets.asset_id=product_associations.asset_id AND tags_assets.asset_type=product_associations.asset_type");
        // DISTINCT stays set on this builder, so the second buildQuery below also emits SELECT
        // DISTINCT.
        assetQueryBuilder.setDistinct(true);
        // Inner query: the distinct asset id and type pairs tagged with the tag bound to its ?.
        String query = assetQueryBuilder.buildQuery(new String[]{"tags_assets.asset_id", "tags_assets.asset_type"},
            "tags_assets.tag_id=?",
            null, null, null, null);

        // Newest-first order is applied only when a limit is given, so a limited read returns the
        // most recently updated assets; without one the row order is left to SQLite.
        String order = null;
        if (limit != null) {
          order = "tags_assets.asset_last_updated_at DESC";
        }
        // Outer query: assets tagged with the primary tag whose pair is also in the inner set,
        // which means assets carrying both tags, kept only when their association is visible or
        // the user is a previewer.
        query = assetQueryBuilder.buildQuery(Taggable.getProjection(userId), "tags_assets.tag_id=? AND (tags_assets.asset_id, tags_assets.asset_type) IN (" + query + ") AND (product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", null, null, order, limit);
        // The seven arguments follow the ? in textual order: two user ids for the outer joins, the
        // primary tag, two user ids for the inner joins, the secondary tag, and the user id in the
        // visibility test.
        return builder.table("(" + query + ")", userId, userId, primaryTagId, userId, userId, secondaryTagId, userId);
      }
      // Recommended pages of one catalog whose classification matches the user's and whose target
      // page is visible.
      case CATALOG_PAGES_RECOMMENDED: {
        final String userId = getCurrentUserId(uri);
        final String catalogId = DatabaseContract.CatalogPages.getCatalogRecommendedPagesCatalogId(uri);
        return builder.table("catalog_recommended_pages LEFT OUTER JOIN catalog_pages ON catalog_recommended_pages.catalog_page_id=catalog_pages.id LEFT OUTER JOIN classifications ON catalog_recommended_pages.classification_id=classifications.id")
                      .where("catalog_recommended_pages.catalog_id=?", catalogId)
                      .where("(IFNULL(classifications.name, '') IS (SELECT IFNULL(user.classification, '') FROM user WHERE user.id=?))", userId)
                      .where("(catalog_pages.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
      }
      // Catalog pages in one section, with the visibility rule; pages not in the section are
      // dropped by the section id test.
      case CATALOG_PAGES_CATALOG_SECTION_ID: {
        final String userId = getCurrentUserId(uri);
        final String catalogSectionId = DatabaseContract.CatalogPagesCatalogSections.getCatalogSectionId(uri);
        return builder.table("catalog_pages LEFT OUTER JOIN catalog_pages_catalog_sections ON catalog_pages.id=catalog_pages_catalog_sections.catalog_page_id LEFT OUTER JOIN catalog_sections ON catalog_sections.id=catalog_pages_catalog_sections.catalog_section_id")
                      .where("catalog_pages.id IS NOT NULL")
                      .where("catalog_sections.id=?", catalogSectionId)
                      .where("(catalog_pages.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
      }
      // Add-on orders sold through catalog pages of one catalog: order to page to section to
      // catalog. The id from the URI is compared with catalogs.id, and the page must allow
      // purchase and the order must show on mobile.
      case PURCHASE_ORDERS_CATALOG_PAGES: {
        final String userId = getCurrentUserId(uri);
        final String purchaseOrderId = DatabaseContract.PurchaseOrders.getCatalogPageActivePurchaseOrderId(uri);
        return builder.table("purchase_orders LEFT OUTER JOIN purchase_order_types ON purchase_orders.purchase_order_type_id=purchase_order_types.id LEFT OUTER JOIN catalog_pages ON purchase_orders.id=catalog_pages.purchase_order_id LEFT OUTER JOIN catalog_pages_catalog_sections ON catalog_pages.id=catalog_pages_catalog_sections.catalog_page_id LEFT OUTER JOIN catalog_sections ON catalog_sections.id=catalog_pages_catalog_sections.catalog_section_id LEFT OUTER JOIN catalogs ON catalogs.id=catalog_sections.catalog_id")
                      .where("catalogs.id=?", purchaseOrderId)
                      .where("catalog_pages.purchase_enabled=?", "1")
                      .where("purchase_order_types.name=?", "Add On")
                      .where("purchase_orders.show_on_mobile=?", "1")
                      .where("purchase_orders.id IS NOT NULL")
                      .where("(catalog_pages.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
      }
      // Purchasable add-on catalog pages whose order unlocks the given category. The chain page,
      // section, order, type, order categories, category is walked with LEFT JOINs, and the WHERE
      // tests make each hop required.
      case CATALOG_PAGES_ASSET_TYPE_CATEGORY: {
        final String userId = getCurrentUserId(uri);
        final String assetId = DatabaseContract.CatalogPages.getAssetId(uri);
        return builder.table("catalog_pages LEFT OUTER JOIN catalog_pages_catalog_sections ON catalog_pages.id=catalog_pages_catalog_sections.catalog_page_id LEFT OUTER JOIN catalog_sections ON catalog_sections.id=catalog_pages_catalog_sections.catalog_section_id LEFT OUTER JOIN purchase_orders ON catalog_pages.purchase_order_id=purchase_orders.id LEFT OUTER JOIN purchase_order_types ON purchase_orders.purchase_order_type_id=purchase_order_types.id LEFT OUTER JOIN purchase_orders_categories ON purchase_orders.id=purchase_orders_categories.purchase_order_id LEFT OUTER JOIN categories ON purchase_orders_categories.category_id=categories.id")
                      .where("categories.id=?", assetId)
                      .where("catalog_pages.id IS NOT NULL")
                      .where("catalog_pages.purchase_enabled=?", "1")
                      .where("purchase_order_types.name=?", "Add On")
                      .where("purchase_orders.show_on_mobile=?", "1")
                      .where("(catalog_pages.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
      }
      // Purchasable add-on pages whose order unlocks the given learning module.
      case CATALOG_PAGES_ASSET_TYPE_LEARNING_MODULE: {
        final String userId = getCurrentUserId(uri);
        final String assetId = DatabaseContract.CatalogPages.getAssetId(uri);
        return builder.table("catalog_pages LEFT OUTER JOIN catalog_pages_catalog_sections ON catalog_pages.id=catalog_pages_catalog_sections.catalog_page_id LEFT OUTER JOIN catalog_sections ON catalog_sections.id=catalog_pages_catalog_sections.catalog_section_id LEFT OUTER JOIN purchase_orders ON catalog_pages.purchase_order_id=purchase_orders.id LEFT OUTER JOIN purchase_order_types ON purchase_orders.purchase_order_type_id=purchase_order_types.id LEFT OUTER JOIN purchase_orders_learning_modules ON purchase_orders.id=purchase_orders_learning_modules.purchase_order_id LEFT OUTER JOIN learning_modules ON purchase_orders_learning_modules.learning_module_id=learning_modules.id")
                      .where("learning_modules.id=?", assetId)
                      .where("catalog_pages.id IS NOT NULL")
                      .where("catalog_pages.purchase_enabled=?", "1")
                      .where("purchase_order_types.name=?", "Add On")
                      .where("purchase_orders.show_on_mobile=?", "1")
                      .where("(catalog_pages.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
      }
      // Purchasable add-on pages whose order unlocks the given navigation item.
      case CATALOG_PAGES_ASSET_TYPE_NAVIGATION_ITEM: {
        final String userId = getCurrentUserId(uri);
        final String assetId = DatabaseContract.CatalogPages.getAssetId(uri);
        return builder.table("catalog_pages LEFT OUTER JOIN catalog_pages_catalog_sections ON catalog_pages.id=catalog_pages_catalog_sections.catalog_page_id LEFT OUTER JOIN catalog_sections ON catalog_sections.id=catalog_pages_catalog_sections.catalog_section_id LEFT OUTER JOIN purchase_orders ON catalog_pages.purchase_order_id=purchase_orders.id LEFT OUTER JOIN purchase_order_types ON purchase_orders.purchase_order_type_id=purchase_order_types.id LEFT OUTER JOIN purchase_orders_navigation_items ON purchase_orders.id=purchase_orders_navigation_items.purchase_order_id LEFT OUTER JOIN navigation_items ON purchase_orders_navigation_items.navigation_item_id=navigation_items.id")
                      .where("navigation_items.id=?", assetId)
                      .where("catalog_pages.id IS NOT NULL")
                      .where("catalog_pages.purchase_enabled=?", "1")
                      .where("purchase_order_types.name=?", "Add On")
                      .where("purchase_orders.show_on_mobile=?", "1")
                      .where("(catalog_pages.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
      }
      // Purchasable add-on pages whose order unlocks the given attachment.
      case CATALOG_PAGES_ASSET_TYPE_ATTACHMENT: {
        final String userId = getCurrentUserId(uri);
        final String assetId = DatabaseContract.CatalogPages.getAssetId(uri);
        return builder.table("catalog_pages LEFT OUTER JOIN catalog_pages_catalog_sections ON catalog_pages.id=catalog_pages_catalog_sections.catalog_page_id LEFT OUTER JOIN catalog_sections ON catalog_sections.id=catalog_pages_catalog_sections.catalog_section_id LEFT OUTER JOIN purchase_orders ON catalog_pages.purchase_order_id=purchase_orders.id LEFT OUTER JOIN purchase_order_types ON purchase_orders.purchase_order_type_id=purchase_order_types.id LEFT OUTER JOIN purchase_orders_attachments ON purchase_orders.id=purchase_orders_attachments.purchase_order_id LEFT OUTER JOIN attachments ON purchase_orders_attachments.attachment_id=attachments.id")
                      .where("attachments.id=?", assetId)
                      .where("catalog_pages.id IS NOT NULL")
                      .where("catalog_pages.purchase_enabled=?", "1")
                      .where("purchase_order_types.name=?", "Add On")
                      .where("purchase_orders.show_on_mobile=?", "1")
                      .where("(catalog_pages.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
      }
      // Purchasable add-on pages whose order unlocks a category holding the given topic, with the
      // association, page and category visibility rules.
      case CATALOG_PAGES_ASSET_TYPE_TOPIC: {
        final String userId = getCurrentUserId(uri);
        final String assetId = DatabaseContract.CatalogPages.getAssetId(uri);
        return builder.table("catalog_pages LEFT OUTER JOIN catalog_pages_catalog_sections ON catalog_pages.id=catalog_pages_catalog_sections.catalog_page_id LEFT OUTER JOIN catalog_sections ON catalog_sections.id=catalog_pages_catalog_sections.catalog_section_id LEFT OUTER JOIN purchase_orders ON catalog_pages.purchase_order_id=purchase_orders.id LEFT OUTER JOIN purchase_order_types ON purchase_orders.purchase_order_type_id=purchase_order_types.id LEFT OUTER JOIN purchase_orders_categories ON purchase_orders.id=purchase_orders_categories.purchase_order_id LEFT OUTER JOIN categories ON purchase_orders_categories.category_id=categories.id LEFT OUTER JOIN product_associations ON product_associations.category_id=categories.id AND product_associations.asset_type='Topic' LEFT OUTER JOIN topics ON product_associations.asset_id=topics.id")
                      .where("topics.id=?", assetId)
                      .where("catalog_pages.id IS NOT NULL")
                      .where("catalog_pages.purchase_enabled=?", "1")
                      .where("purchase_order_types.name=?", "Add On")
                      .where("purchase_orders.show_on_mobile=?", "1")
                      .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId)
                      .where("(catalog_pages.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId)
                      .where("(categories.published IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
      }
      // Purchasable add-on pages whose order unlocks a category holding the given flashcard, with
      // the same three visibility rules.
      case CATALOG_PAGES_ASSET_TYPE_FLASHCARD: {
        final String userId = getCurrentUserId(uri);
        final String assetId = DatabaseContract.CatalogPages.getAssetId(uri);
        return builder.table("catalog_pages LEFT OUTER JOIN catalog_pages_catalog_sections ON catalog_pages.id=catalog_pages_catalog_sections.catalog_page_id LEFT OUTER JOIN catalog_sections ON catalog_sections.id=catalog_pages_catalog_sections.catalog_section_id LEFT OUTER JOIN purchase_orders ON catalog_pages.purchase_order_id=purchase_orders.id LEFT OUTER JOIN purchase_order_types ON purchase_orders.purchase_order_type_id=purchase_order_types.id LEFT OUTER JOIN purchase_orders_categories ON purchase_orders.id=purchase_orders_categories.purchase_order_id LEFT OUTER JOIN categories ON purchase_orders_categories.category_id=categories.id LEFT OUTER JOIN product_associations ON product_associations.category_id=categories.id AND product_associations.asset_type='V3Flashcard' LEFT OUTER JOIN flashcards ON product_associations.asset_id=flashcards.id")
                      .where("flashcards.id=?", assetId)
                      .where("catalog_pages.id IS NOT NULL")
                      .where("catalog_pages.purchase_enabled=?", "1")
                      .where("purchase_order_types.name=?", "Add On")
                      .where("purchase_orders.show_on_mobile=?", "1")
                      .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId)
                      .where("(catalog_pages.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId)
                      .where("(categories.published IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
      }
      // Mobile dashboards unlocked by the order behind one catalog page; pages whose order has no
      // dashboard return nothing.
      case CATALOG_PAGES_APP_DASHBOARD: {
        final String catalogPageAppDashboardId = DatabaseContract.CatalogPages.getCatalogPageAppDashboardId(uri);
        return builder.table("catalog_pages LEFT OUTER JOIN purchase_orders_app_dashboards ON catalog_pages.purchase_order_id=purchase_orders_app_dashboards.purchase_order_id LEFT OUTER JOIN app_dashboards ON purchase_orders_app_dashboards.app_dashboard_id=app_dashboards.id")
                      .where("catalog_pages.id=?", catalogPageAppDashboardId)
                      .where("app_dashboards.id IS NOT NULL")
                      .where("app_dashboards.platform=?", "mobile");
      }
      // Mobile-visible orders that unlock the given category, of any order type.
      case PURCHASE_ORDERS_ASSET_TYPE_CATEGORY: {
        final String assetId = DatabaseContract.PurchaseOrders.getAssetId(uri);
        return builder.table("purchase_orders LEFT OUTER JOIN purchase_order_types ON purchase_orders.purchase_order_type_id=purchase_order_types.id LEFT OUTER JOIN purchase_orders_categories ON purchase_orders.id=purchase_orders_categories.purchase_order_id LEFT OUTER JOIN categories ON purchase_orders_categories.category_id=categories.id")
                      .where("categories.id=?", assetId)
                      .where("purchase_orders.show_on_mobile=?", "1");
      }
      // Mobile-visible orders that unlock the given learning module.
      case PURCHASE_ORDERS_ASSET_TYPE_LEARNING_MODULE: {
        final String assetId = DatabaseContract.PurchaseOrders.getAssetId(uri);
        return builder.table("purchase_orders LEFT OUTER JOIN purchase_order_types ON purchase_orders.purchase_order_type_id=purchase_order_types.id LEFT OUTER JOIN purchase_orders_learning_modules ON purchase_orders.id=purchase_orders_learning_modules.purchase_order_id LEFT OUTER JOIN learning_modules ON purchase_orders_learning_modules.learning_module_id=learning_modules.id")
            .where("learning_modules.id=?", assetId)
            .where("purchase_orders.show_on_mobile=?", "1");
      }
      // Mobile-visible orders that unlock the given navigation item.
      case PURCHASE_ORDERS_ASSET_TYPE_NAVIGATION_ITEM: {
        final String assetId = DatabaseContract.PurchaseOrders.getAssetId(uri);
        return builder.table("purchase_orders LEFT OUTER JOIN purchase_order_types ON purchase_orders.purchase_order_type_id=purchase_order_types.id LEFT OUTER JOIN purchase_orders_navigation_items ON purchase_orders.id=purchase_orders_navigation_items.purchase_order_id LEFT OUTER JOIN navigation_items ON purchase_orders_navigation_items.navigation_item_id=navigation_items.id")
            .where("navigation_items.id=?", assetId)
            .where("purchase_orders.show_on_mobile=?", "1");
      }
      // Mobile-visible orders that unlock the given attachment.
      case PURCHASE_ORDERS_ASSET_TYPE_ATTACHMENT: {
        final String assetId = DatabaseContract.PurchaseOrders.getAssetId(uri);
        return builder.table("purchase_orders LEFT OUTER JOIN purchase_order_types ON purchase_orders.purchase_order_type_id=purchase_order_types.id LEFT OUTER JOIN purchase_orders_attachments ON purchase_orders.id=purchase_orders_attachments.purchase_order_id LEFT OUTER JOIN attachments ON purchase_orders_attachments.attachment_id=attachments.id")
            .where("attachments.id=?", assetId)
            .where("purchase_orders.show_on_mobile=?", "1");
      }
      // Mobile-visible orders whose categories hold the given topic, with the association and
      // category visibility rules.
      case PURCHASE_ORDERS_ASSET_TYPE_TOPIC: {
        final String userId = getCurrentUserId(uri);
        final String assetId = DatabaseContract.PurchaseOrders.getAssetId(uri);
        return builder.table("purchase_orders LEFT OUTER JOIN purchase_order_types ON purchase_orders.purchase_order_type_id=purchase_order_types.id LEFT OUTER JOIN purchase_orders_categories ON purchase_orders.id=purchase_orders_categories.purchase_order_id LEFT OUTER JOIN categories ON purchase_orders_categories.category_id=categories.id LEFT OUTER JOIN product_associations ON product_associations.category_id=categories.id AND product_associations.asset_type='Topic' LEFT OUTER JOIN topics ON product_associations.asset_id=topics.id")
                      .where("topics.id=?", assetId)
                      .where("purchase_orders.show_on_mobile=?", "1")
                      .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId)
                      .where("(categories.published IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
      }
      // Mobile-visible orders whose categories hold the given flashcard, with the same visibility
      // rules.
      case PURCHASE_ORDERS_ASSET_TYPE_FLASHCARD: {
        final String userId = getCurrentUserId(uri);
        final String assetId = DatabaseContract.PurchaseOrders.getAssetId(uri);
        return builder.table("purchase_orders LEFT OUTER JOIN purchase_order_types ON purchase_orders.purchase_order_type_id=purchase_order_types.id LEFT OUTER JOIN purchase_orders_categories ON purchase_orders.id=purchase_orders_categories.purchase_order_id LEFT OUTER JOIN categories ON purchase_orders_categories.category_id=categories.id LEFT OUTER JOIN product_associations ON product_associations.category_id=categories.id AND product_associations.asset_type='V3Flashcard' LEFT OUTER JOIN flashcards ON product_associations.asset_id=flashcards.id")
            .where("flashcards.id=?", assetId)
            .where("purchase_orders.show_on_mobile=?", "1")
            .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId)
            .where("(categories.published IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
      }
      // Entries with no case above, such as the ones query handles with raw SQL, end here.
      default: {
        throw new UnsupportedOperationException("Unknown uri: " + uri);
      }
    }
  }


	/**
	 * Build a simple {@link SelectionBuilder} to match the requested {@link Uri}.
	 */
	private SelectionBuilder buildSimpleSelection(Uri uri) {
		final SelectionBuilder builder = new SelectionBuilder();
        // Used by delete and update, so nearly every case names one table: SQLite's UPDATE and
        // DELETE act on a single table. Entries such as FLASHCARD_STATES, BOOKMARKS or
        // CATEGORY_STATES carry no user filter here, so a write through them reaches every user's
        // rows unless the caller's selection narrows it; the RESET entries add the user filter.
        final DatabaseUriEnum due = mUriMatcher.matchUri(uri);

        switch (due) {
            // The order row itself, by id, without the joins used for reads.
            case PURCHASE_ORDER_ID: {
                final String purchaseOrderId = DatabaseContract.PurchaseOrders.getPurchaseOrderId(uri);
                return builder.table("purchase_orders")
                        .where("id=?", purchaseOrderId);
            }

            // Same association and visibility expression as the read case for FLASHCARDS_ID.
            case FLASHCARDS_ID: {
                String currentUserId = getCurrentUserId(uri);
                String flashcardId = DatabaseContract.Flashcards.getFlashcardId(uri);
                return builder.table("product_associations LEFT OUTER JOIN categories ON product_associations.category_id=categories.id LEFT OUTER JOIN flashcards ON product_associations.asset_id=flashcards.id AND product_associations.asset_type='V3Flashcard' AND product_associations.category_id IS 0")
                        .where("flashcards.id=?", flashcardId)
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", currentUserId);
            }

            // No user filter, so the caller's selection alone limits which states are written or
            // removed.
            case FLASHCARD_STATES: {
                return builder.table("flashcard_states");
            }

            // Same filters as the read case, so a write reaches only this user's state recorded
            // after the last reset.
            case FLASHCARD_STATE_FLASHCARD_ID_CATEGORY_ID: {
                String currentUserId = getCurrentUserId(uri);
                String flashcardId = DatabaseContract.FlashcardStates.getFlashcardId(uri);
                String categoryId = DatabaseContract.FlashcardStates.getCategoryId(uri);
                return builder.table("flashcard_states")
                        .where("flashcard_id=? AND category_id=?", flashcardId, categoryId)
                        .where("(last_reset_at IS NULL OR last_reset_at < mobile_created_at)")
                        .where("user_id=?", currentUserId);
            }

            // Every flashcard state of the current user; a delete here clears the user's progress
            // on all cards.
            case FLASHCARD_STATES_RESET: {
                String currentUserId = getCurrentUserId(uri);
                return builder.table("flashcard_states")
                        .where("user_id=?", currentUserId);
            }

            // Every quiz row of every user.
            case USER_QUIZZES_ALL: {
                return builder.table("user_quizzes");
            }

            // One quiz by local _id; unlike the read case the column is not table-qualified, which
            // makes no difference on a single table.
            case USER_QUIZZES_ID: {
                final String userQuizId = DatabaseContract.UserQuiz.getUserQuizId(uri);
                return builder.table("user_quizzes")
                        .where("_id=?", userQuizId);
            }

            // All bookmarks of all users; BOOKMARKS_RESET is the per-user form.
            case BOOKMARKS: {
                return builder.table("bookmarks");
            }

            // One bookmark by local _id.
            case BOOKMARK_ID: {
                final String bookmarkId = DatabaseContract.Bookmarks.getBookmarkId(uri);
                return builder.table("bookmarks")
                        .where("_id=?", bookmarkId);
            }

            // Every bookmark of the current user.
            case BOOKMARKS_RESET: {
                final String currentUserId = getCurrentUserId(uri);
                return builder.table("bookmarks")
                        .where("user_id=?", currentUserId);
            }

            // All highlights of all users.
            case HIGHLIGHTS: {
                return builder.table("highlights");
            }

            // One highlight by local _id.
            case HIGHLIGHT_ID: {
                final String highlightId = DatabaseContract.Highlights.getHighlightId(uri);
                return builder.table("highlights")
                        .where("_id=?", highlightId);
            }

            // All notes of all users.
            case NOTES: {
                return builder.table("notes");
            }

            // One note by local _id.
            case NOTE_ID: {
                final String noteId = DatabaseContract.Notes.getNoteId(uri);
                return builder.table("notes")
                        .where("_id=?", noteId);
            }

            // Every note of the current user.
            case NOTES_RESET: {
                final String currentUserId = getCurrentUserId(uri);
                return builder.table("notes")
                        .where("user_id=?", currentUserId);
            }

            // All topic states of all users.
            case TOPIC_STATES: {
                return builder.table("topic_states");
            }

            // One topic state by local _id.
            case TOPIC_STATE_ID: {
                final String topicStateId = DatabaseContract.TopicStates.getTopicStateId(uri);
                return builder.table("topic_states")
                        .where("_id=?", topicStateId);
            }

            // Every topic state of the current user.
            case TOPIC_STATES_RESET: {
                String currentUserId = getCurrentUserId(uri);
                return builder.table("topic_states")
                        .where("user_id=?", currentUserId);
            }

            // All asset association states of all users.
            case ASSET_ASSOCIATION_STATES: {
                return builder.table("asset_association_states");
            }

            // Every asset association state of the current user.
            case ASSET_ASSOCIATION_STATES_RESET: {
                String currentUserId = getCurrentUserId(uri);
                return builder.table("asset_association_states")
                        .where("user_id=?", currentUserId);
            }

            // One asset association state by local _id.
            case ASSET_ASSOCIATION_STATE_ID: {
                final String assetAssociationStateId = DatabaseContract.AssetAssociationStates.getAssetAssociationStateId(uri);
                return builder.table("asset_association_states")
                        .where("_id=?", assetAssociationStateId);
            }

            // All answered-count rows of all users.
            case QUESTIONS_ANSWERED_COUNT_STATES: {
                return builder.table("questions_answered_count_states");
            }

            // All attachment states of all users.
            case ATTACHMENT_STATES: {
                return builder.table("attachment_states");
            }

            // Every attachment state of the current user.
            case ATTACHMENT_STATES_RESET: {
                String currentUserId = getCurrentUserId(uri);
                return builder.table("attachment_states")
                        .where("user_id=?", currentUserId);
            }

            // One attachment state by local _id.
            case ATTACHMENT_STATES_ID: {
                final String attachmentStateId = DatabaseContract.AttachmentStates.getAttachmentStateId(uri);
                return builder.table("attachment_states")
                        .where("_id=?", attachmentStateId);
            }

            // All rating states of all users.
            case RATING_STATES: {
                return builder.table("rating_states");
            }

            // Every rating state of the current user.
            case RATING_STATES_RESET: {
                String currentUserId = getCurrentUserId(uri);
                return builder.table("rating_states")
                        .where("user_id=?", currentUserId);
            }

            // One rating state by local _id.
            case RATING_STATES_ID: {
                final String ratingStateId = DatabaseContract.RatingStates.getRatingStateId(uri);
                return builder.table("rating_states")
                        .where("_id=?", ratingStateId);
            }

            // All checklist states of all users.
            case CHECKLIST_STATES: {
                return builder.table("checklist_states");
            }

            // Every checklist state of the current user.
            case CHECKLIST_STATES_RESET: {
                final String currentUserId = getCurrentUserId(uri);
                return builder.table("checklist_states")
                        .where("user_id=?", currentUserId);
            }

            // One checklist state by local _id.
            case CHECKLIST_STATES_ID: {
                final String checklistStateId = DatabaseContract.ChecklistStates.getChecklistStateId(uri);
                return builder.table("checklist_states")
                        .where("_id=?", checklistStateId);
            }

            case ANNOTATIONS_ID: {
                final String annotationId = DatabaseContract.Annotations.getAnnotationId(uri);
                return builder.table("annotations")
                        .where("id=?", annotationId);
            }

            // The topic row itself, without the state join used for reads.
            case TOPICS_ID: {
                final String topicId = DatabaseContract.Topics.getTopicId(uri);
                return builder.table("topics")
                        .where("id=?", topicId);
            }

            case APP_DASHBOARDS_ID: {
                final String appDashboardId = DatabaseContract.AppDashboards.getAppDashboardId(uri);
                return builder.table("app_dashboards")
                        .where("id=?", appDashboardId);
            }

            // One dashboard widget by id; this entry has no read case in buildExpandedSelection.
            case DASHBOARD_WIDGETS_ID: {
                final String dashboardWidgetId = DatabaseContract.DashboardWidgets.getDashboardWidgetId(uri);
                return builder.table("dashboard_widgets")
                        .where("id=?", dashboardWidgetId);
            }

            // Exact match on questionnaire_id here, so a write reaches only that questionnaire and
            // question.
            case QUESTIONNAIRE_STATES_HLT_USER_ID_QUESTIONNAIRE_ID_QUESTION_ID: {
                final String hltUserId = DatabaseContract.QuestionnaireState.getHltUserId(uri);
                final String questionnaireId = DatabaseContract.QuestionnaireState.getQuestionnaireId(uri);
                final String questionId = DatabaseContract.QuestionnaireState.getQuestionId(uri);
                return builder.table("questionnaire_state")
                        .where("hlt_user_id=?", hltUserId)
                        .where("questionnaire_id=?", questionnaireId)
                        .where("question_id=?", questionId);
            }

            case GROUPINGS_ID: {
                String groupingId = DatabaseContract.Groupings.getGroupingId(uri);
                return builder.table("groupings")
                        .where("id=?", groupingId);
            }

            case CLASSIFICATIONS_ID: {
                String classificationId = DatabaseContract.Classifications.getClassificationId(uri);
                return builder.table("classifications")
                        .where("id=?", classificationId);
            }

            case USER_PROFILE_CONFIGURATIONS_ID: {
                String userProfileConfigurationId = DatabaseContract.UserProfileConfigurations.getUserProfileConfigurationId(uri);
                return builder.table("user_profile_configuration")
                        .where("id=?", userProfileConfigurationId);
            }

            case LEARNING_MODULE_ID: {
                String learningModuleId = DatabaseContract.LearningModules.getLearningModuleId(uri);
                return builder.table("learning_modules")
                        .where("id=?", learningModuleId);
            }

            case MODULE_SECTION_ID: {
                String moduleSectionId = DatabaseContract.ModuleSections.getModuleSectionId(uri);
                return builder.table("module_sections")
                        .where("id=?", moduleSectionId);
            }

            case CARDS_ID: {
                String cardId = DatabaseContract.Cards.getCardId(uri);
                return builder.table("cards")
                        .where("id=?", cardId);
            }

            case DECKS_ID: {
                String deckId = DatabaseContract.Decks.getDeckId(uri);
                return builder.table("decks")
                        .where("id=?", deckId);
            }

            case DASHBOARD_WIDGETS_DECKS_ID: {
                String dashboardWidgetsDeckId = DatabaseContract.DashboardWidgetsDecks.getDashboardWidgetsDeckId(uri);
                return builder.table("dashboard_widgets_decks")
                        .where("id=?", dashboardWidgetsDeckId);
            }

            case CHECKLISTS_ID: {
                String checklistId = DatabaseContract.Checklists.getChecklistId(uri);
                return builder.table("checklists")
                        .where("id=?", checklistId);
            }

            case CHECKLIST_ITEMS_ID: {
                String checklistItemId = DatabaseContract.ChecklistItems.getChecklistItemId(uri);
                return builder.table("checklist_items")
                        .where("id=?", checklistItemId);
            }

            case TAGS_ID: {
                String tagId = DatabaseContract.Tags.getTagId(uri);
                return builder.table("tags")
                        .where("id=?", tagId);
            }

            case LIBRARY_TAGGINGS_ID: {
                String libraryTaggingId = DatabaseContract.LibraryTaggings.getLibraryTaggingId(uri);
                return builder.table("library_taggings")
                        .where("id=?", libraryTaggingId);
            }

            case CATALOG_ID: {
                String catalogId = DatabaseContract.Catalogs.getCatalogId(uri);
                return builder.table("catalogs")
                        .where("id=?", catalogId);
            }

            case CATALOG_SECTION_ID: {
                String catalogSectionId = DatabaseContract.CatalogSections.getCatalogSectionId(uri);
                return builder.table("catalog_sections")
                        .where("id=?", catalogSectionId);
            }

            case CATALOG_PAGE_ID: {
                String catalogPageId = DatabaseContract.CatalogPages.getCatalogPageId(uri);
                return builder.table("catalog_pages")
                        .where("id=?", catalogPageId);
            }

            case CATALOG_RECOMMENDED_PAGE_ID: {
                String catalogRecommendedPageId = DatabaseContract.CatalogRecommendedPages.getCatalogRecommendedPageId(uri);
                return builder.table("catalog_recommended_pages")
                        .where("id=?", catalogRecommendedPageId);
            }

            case CATALOG_PAGE_MARQUEE_ID: {
                String catalogPageMarqueeId = DatabaseContract.CatalogPageMarquees.getCatalogPageMarqueeId(uri);
                return builder.table("catalog_page_marquees")
                        .where("id=?", catalogPageMarqueeId);
            }

            case CATALOG_PAGE_REVIEW_ID: {
                String catalogPageReviewId = DatabaseContract.CatalogPageReviews.getCatalogPageReviewId(uri);
                return builder.table("catalog_page_reviews")
                        .where("id=?", catalogPageReviewId);
            }

            case DIFFICULTY_LEVEL_ID: {
                String difficultyLevelId = DatabaseContract.DifficultyLevels.getDifficultyLevelId(uri);
                return builder.table("difficulty_levels")
                        .where("id=?", difficultyLevelId);
            }

            // The visibility rule is kept for writes too, so through this URI a hidden content
            // source is changed only when the user is a previewer.
            case CONTENT_SOURCE_ID: {
                String currentUserId = getCurrentUserId(uri);
                String contentSourceId = DatabaseContract.ContentSource.getContentSourceId(uri);
                return builder.table("content_sources")
                        .where("id=?", contentSourceId)
                        .where("(content_sources.visibility IS 1" +
                                " OR (SELECT previewer FROM user" +
                                " WHERE user.id=?) IS 1)", currentUserId);
            }

            // One user's answers to one questionnaire, keyed by the hlt user id from the URI.
            case QUESTIONNAIRE_STATES_HLT_USER_ID_QUESTIONNAIRE_ID: {
				final String hltUserId = DatabaseContract.QuestionnaireState.getHltUserId(uri);
				final String questionnaireId = DatabaseContract.QuestionnaireState.getQuestionnaireId(uri);
				return builder.table("questionnaire_state")
						.where("hlt_user_id=?", hltUserId)
						.where("questionnaire_id=?", questionnaireId);
			}

			// Every profile entry of the current user, without the configuration joins used for
			// reads.
			case USER_PROFILE_STATE: {
				final String currentUserId = getCurrentUserId(uri);
				return builder.table("user_profile_states")
						.where("user_id=?", currentUserId);
			}

			// One profile entry by local _id.
			case USER_PROFILE_STATE_ID: {
				final String userProfileStateEntryId = DatabaseContract.UserProfileStateEntries.getUserProfileStateEntryId(uri);
				return builder.table("user_profile_states")
						.where("_id=?", userProfileStateEntryId);
			}

			// The current user's possibility-of-passing rows.
			case POSSIBILITY_OF_PASSING: {
				final String currentUserId = getCurrentUserId(uri);
				return builder.table("possibility_of_passing")
						.where("user_id=?", currentUserId);
			}

            case CATEGORIES_ID: {
                final String categoryId = DatabaseContract.Categories.getCategoryId(uri);
                return builder.table("categories")
                        .where("id=?", categoryId);
            }

            case CATEGORY_TYPES_ID: {
                final String categoryTypeId = DatabaseContract.CategoryTypes.getCategoryTypeId(uri);
                return builder.table("category_types")
                        .where("id=?", categoryTypeId);
            }

            case ANSWERS_ID: {
                final String answerId = DatabaseContract.Answers.getAnswerId(uri);
                return builder.table("answers")
                        .where("id=?", answerId);
            }

            case MATHML_IMAGES_NAME: {
                final String mathmlImageName = DatabaseContract.MathmlImages.getMathmlImageName(uri);
                return builder.table("mathml_images")
                        .where("name=?", mathmlImageName);
            }

            case PRODUCT_VAR_TYPES_ID: {
                final String productVarTypeId = DatabaseContract.ProductVarTypes.getProductVarTypeId(uri);
                return builder.table("product_var_types")
                        .where("id=?", productVarTypeId);
            }

            case PRODUCT_VARS_ID: {
                final String productVarId = DatabaseContract.ProductVars.getProductVarId(uri);
                return builder.table("product_vars")
                        .where("id=?", productVarId);
            }

            case PURCHASE_ORDER_TYPES_ID: {
                final String purchaseOrderTypeId = DatabaseContract.PurchaseOrderTypes.getPurchaseOrderTypeId(uri);
                return builder.table("purchase_order_types")
                        .where("id=?", purchaseOrderTypeId);
            }

            case PURCHASE_RECEIPTS: {
                return builder.table("purchase_receipts");
            }

            case PURCHASE_RECEIPT_ID: {
                final String purchaseReceiptId = DatabaseContract.PurchaseReceipts.getPurchaseReceiptId(uri);
                return builder.table("purchase_receipts")
                        .where("_id=?", purchaseReceiptId);
            }

            // One flashcard state by local _id, without the user test used for reads.
            case FLASHCARD_STATE_ID: {
                final String flashcardStateId = DatabaseContract.FlashcardStates.getFlashcardStateId(uri);
                return builder.table("flashcard_states")
                        .where("_id=?", flashcardStateId);
            }

            case FLASHCARD_STATES_ANSWERS: {
                return builder.table("flashcard_states_answers");
            }

            case FLASHCARD_STATES_ANSWERS_FLASHCARD_STATE_ID: {
                final String flashcardStateAnswerId = DatabaseContract.FlashcardStatesAnswers.getFlashcardStateId(uri);
                return builder.table("flashcard_states_answers")
                        .where("flashcard_state_id=?", flashcardStateAnswerId);
            }

            // One category state by local _id, without the user test used for reads.
            case CATEGORY_STATE_ID: {
                final String categoryStateId = DatabaseContract.CategoryStates.getCategoryStateId(uri);
                return builder.table("category_states")
                        .where("_id=?", categoryStateId);
            }

            // All category states of all users; CATEGORY_STATES_RESET is the per-user form.
            case CATEGORY_STATES: {
                return builder.table("category_states");
            }

            // This matches on category_id, restricted to the current user's rows like
            // CATEGORY_STATES_RESET.
            case CATEGORY_STATE_CATEGORY_ID: {
                final String currentUserId = getCurrentUserId(uri);
                final String categoryStateCategoryId = DatabaseContract.CategoryStates.getCategoryStateCategoryId(uri);
                return builder.table("category_states")
						.where("category_id=?", categoryStateCategoryId)
						.where("user_id=?", currentUserId);
            }

            // Every category state of the current user.
            case CATEGORY_STATES_RESET: {
                final String currentUserId = getCurrentUserId(uri);
                return builder.table("category_states")
                        .where("user_id=?", currentUserId);
            }

            // All user states of all users.
            case USER_STATES: {
                return builder.table("user_states");
            }

            // One user state by local _id, without the user test used for reads.
            case USER_STATE_ID: {
                final String userStateId = DatabaseContract.UserStates.getUserStateId(uri);
                return builder.table("user_states")
                        .where("_id=?", userStateId);
            }

            // Every user state of the current user.
            case USER_STATES_RESET: {
                final String currentUserId = getCurrentUserId(uri);
                return builder.table("user_states")
                        .where("user_id=?", currentUserId);
            }

            case HOTSPOTS_ID: {
                final String hotspotId = DatabaseContract.Hotspots.getHotspotId(uri);
                return builder.table("hotspots")
                        .where("id=?", hotspotId);
            }

            // The attachments table alone, without the state join used for reads.
            case ATTACHMENTS_ID: {
				final String attachmentId = DatabaseContract.Attachments.getAttachmentId(uri);
				return builder.table("attachments")
						.where("id=?", attachmentId);
			}

			// The current user's quizzes.
			case USER_QUIZZES: {
				final String currentUserId = getCurrentUserId(uri);
				return builder.table("user_quizzes")
						.where("user_quizzes.user_id=?", currentUserId);
			}

			case USER_QUIZZES_FLASHCARDS: {
				return builder.table("user_quizzes_flashcards");
			}

			case USER_ID: {
				final String userId = DatabaseContract.User.getUserId(uri);
				return builder.table("user")
						.where("id=?", userId);
			}

			case NAVIGATION_ICONS_ID: {
				final String navigationIconId = DatabaseContract.NavigationIcons.getNavigationIconId(uri);
				return builder.table("navigation_icons")
						.where("id=?", navigationIconId);
			}

			case NAVIGATION_GROUPS_ID: {
				final String navigationGroupId = DatabaseContract.NavigationGroups.getNavigationGroupId(uri);
				return builder.table("navigation_groups")
						.where("id=?", navigationGroupId);
			}

			case NAVIGATION_ITEMS_ID: {
				final String navigationItemId = DatabaseContract.NavigationItems.getNavigationItemId(uri);
				return builder.table("navigation_items")
						.where("id=?", navigationItemId);
			}

			// Link rows of one flashcard; a delete here removes the links, not the attachments
			// they point to.
			case FLASHCARDS_ID_ATTACHMENTS: {
				final String flashcardId = DatabaseContract.Flashcards.getFlashcardId(uri);
				return builder.table("flashcards_attachments")
						.where("flashcard_id=?", flashcardId);
			}

			// Sync records for one asset URI, shared by all users.
			case SYNC_HISTORY_ASSET_URI: {
				final String assetUri = DatabaseContract.SyncHistory.getAssetUri(uri);
				return builder.table("sync_history")
						.where("asset_uri=?", assetUri);
			}

			// The current user's sync record for one asset URI.
			case SYNC_USER_HISTORY_ASSET_URI: {
				final String currentUserId = getCurrentUserId(uri);
				final String assetUri = DatabaseContract.SyncUserHistory.getAssetUri(uri);
				return builder.table("sync_user_history")
						.where("asset_uri=?", assetUri)
						.where("user_id=?", currentUserId);
			}

            // Plain tables: the matched entry carries its own table name
            case PURCHASE_ORDERS:
            case FLASHCARDS:
            case CATEGORIES:
            case CATEGORY_TYPES:
            case ANSWERS:
            case MATHML_IMAGES:
            case PRODUCT_VAR_TYPES:
            case PRODUCT_VARS:
            case APP:
            case PURCHASE_ORDERS_CATEGORIES:
            case PURCHASE_ORDERS_NAVIGATION_ITEMS:
            case PURCHASE_ORDERS_ATTACHMENTS:
            case PURCHASE_ORDERS_LEARNING_MODULES:
            case PURCHASE_ORDERS_APP_DASHBOARDS:
            case PURCHASE_ORDER_TYPES:
            case CATEGORY_STATUSES:
            case FLASHCARD_STATUSES:
            case USER:
            case NAVIGATION_ICONS:
            case NAVIGATION_GROUPS:
            case NAVIGATION_ITEMS:
            case ATTACHMENTS:
            case CROSS_SELLS:
            case HOTSPOTS:
            case THEMES:
            case ANNOTATIONS:
            case TOPICS:
            case ASSET_ASSOCIATIONS:
            case PRODUCT_ASSOCIATIONS:
            case APP_DASHBOARDS:
            case DASHBOARD_WIDGETS:
            case APP_DASHBOARDS_DASHBOARD_WIDGETS:
            case GROUPINGS:
            case CLASSIFICATIONS:
            case USER_PROFILE_CONFIGURATIONS:
            case LEARNING_MODULES:
            case MODULE_SECTIONS:
            case CARDS:
            case DECKS:
            case DASHBOARD_WIDGETS_DECKS:
            case CHECKLISTS:
            case CHECKLIST_ITEMS:
            case TAGS:
            case LIBRARY_TAGGINGS:
            case TAGS_ASSETS:
            case CATALOGS:
            case CATALOG_SECTIONS:
            case CATALOG_PAGES:
            case CATALOG_PAGES_CATALOG_SECTIONS:
            case CATALOG_RECOMMENDED_PAGES:
            case CATALOG_PAGE_MARQUEES:
            case CATALOG_PAGE_REVIEWS:
            case DIFFICULTY_LEVELS:
            case CONTENT_SOURCES:
            case PURCHASE_ORDERS_FEATURES:
            case FLASHCARDS_ATTACHMENTS:
            case QUESTIONNAIRE_STATES: {
                // These entries accept writes across the whole table, narrowed only by the
                // caller's selection.
                return builder.table(due.table);
			}

            case THEMES_ID: {
                final String themeId = DatabaseContract.Themes.getThemeId(uri);
                return builder.table("themes")
                        .where("id=?", themeId);
            }

			// Entries with no case here, including every read-only join entry, cannot be updated
			// or deleted.
			default: {
				throw new UnsupportedOperationException("Unknown uri for " + uri);
			}
		}
	}




    /**
     * Builds the helper and matcher that every other method reads; returning true reports the
     * provider as ready.
     */
    @Override
    public boolean onCreate() {
        mOpenHelper = new DatabaseHelper(getContext());
        mUriMatcher = new DatabaseProviderUriMatcher();
        return true;
    }

    /**
     * Runs the whole batch inside one transaction, so its writes commit together or not at all,
     * and returns one result per operation in the same order.
     */
    @NonNull
    @Override
    public ContentProviderResult[] applyBatch(
        @NonNull ArrayList<ContentProviderOperation> operations
    ) throws OperationApplicationException {
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        // Each operation calls back into this provider's insert, update or delete on the same
        // thread, and those fetch the database from the same helper, so they run inside this
        // transaction.
        db.beginTransaction();

        final ContentProviderResult[] results;
        try {
            final int operationSize = operations.size();
            // Sized up front so operations can read earlier entries by index while later ones are
            // still null.
            results = new ContentProviderResult[operationSize];
            for (int i = 0; i < operationSize; i++) {
                final ContentProviderOperation operation = operations.get(i);
                // apply gets the results so far, so an operation can take a value from an earlier
                // result by back-reference, for example use the URI or id returned by operation 0
                // in operation 2.
                results[i] = operation.apply(this, results, i);
            }
            // Reached only when every operation returned; an exception skips it, and
            // endTransaction then rolls the whole batch back.
            db.setTransactionSuccessful();
        } finally {
            // Runs on every path, committing when marked successful and rolling back otherwise;
            // notifications sent by the individual calls are not part of the transaction.
            db.endTransaction();
        }

        return results;
    }

    /**
     * Closes the helper first so no open connection holds the file, deletes the database through
     * DatabaseHelper.deleteDatabase, and installs a fresh helper so later calls work on the
     * recreated database.
     */
    private void deleteDatabase() {
        Debug.v("Deleting and recreating database.");
        mOpenHelper.close();
        DatabaseHelper.deleteDatabase(getContext());
        mOpenHelper = new DatabaseHelper(getContext());
    }

    /**
     * Returns the user id given in the uri, or the active user's id if the uri has none.
     */
    private String getCurrentUserId(Uri uri) {
        // A user id carried in the URI takes precedence, letting a caller act on another user's
        // rows; without one the active user is read on each call.
        String overrideUserId = DatabaseContractHelper.getOverrideUserId(uri);
        // String.valueOf turns whatever getActiveUser returns into the text bound wherever user_id
        // is compared.
        return overrideUserId == null ? String.valueOf(UserHelper.getActiveUser(getContext())) : overrideUserId;
    }

    /**
     * Notifies observers of the uri, unless the call came from the sync adapter.
     */
    private void notifyChange(Uri uri) {
        // Writes made by the sync adapter do not notify; every other write notifies observers of
        // the URI, with no observer excluded.
        if (!DatabaseContractHelper.isUriCalledFromSyncAdapter(uri)) {
            Context context = getContext();
            // getContext can be null before the provider is attached, and the notification is then
            // skipped.
            if (context != null) {
                context.getContentResolver().notifyChange(uri, null);
            }
        }
    }

    /**
     * Escapes single quotes for use inside an SQL string literal.
     */
    private String sanitizeQuery(@Nullable String string) {
        // Example: O'Neil becomes O''Neil, which stays inside a quoted literal. A null input stays
        // null, and when concatenated into a LIKE pattern it becomes the text null.
        return string != null ? string.replace("'", "''") : null;
    }

    /**
     * Deletes rows through the single-table selection for the URI plus the caller's selection,
     * then notifies, and returns the count.
     */
    @Override
    public int delete(
        @NonNull Uri uri,
        String selection,
        String[] selectionArgs
    ) {
        // The base URI wipes and recreates the whole database, and the method reports 1 no matter
        // how many rows existed.
        if (uri.equals(DatabaseContract.BASE_CONTENT_URI)) {
            deleteDatabase();
            notifyChange(uri);
            return 1;
        }

        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        // buildSimpleSelection throws UnsupportedOperationException for entries it does not
        // handle, before anything is removed.
        final SelectionBuilder builder = buildSimpleSelection(uri);

        // The caller's selection is added to the URI's own filters; with both empty every row of
        // the table is deleted.
        final int rowsDeleted = builder.where(selection, selectionArgs).delete(db);

        // Observers of the request URI are notified even when zero rows were deleted.
        notifyChange(uri);

        return rowsDeleted;
    }

    /**
     * Returns the MIME type stored on the matched enum entry.
     */
    @Override
    public String getType(@NonNull Uri uri) {
        final DatabaseUriEnum databaseUri = mUriMatcher.matchUri(uri);
        return databaseUri.contentType;
    }

    /**
     * Direct access to the database instance.
     * <p>
     * NOTE: Use this sparingly - prefer the use of transactions through query, insert, delete, update, etc.
     * methods on content resolver or provider.
     *
     * @return The writable database instance.
     */
    public SQLiteDatabase getWritableDatabase() {
        return mOpenHelper.getWritableDatabase();
    }

    /**
     * Writes a row and returns a URI naming it. Entries that carry a table get a generic write
     * first; the switch then builds the return URI, and for per-user tables writes the row with
     * user_id added. Entries with no case end in UnsupportedOperationException.
     */
    @Override
    public Uri insert(
        @NonNull Uri uri,
        ContentValues values
    ) {
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        final DatabaseUriEnum databaseUri = mUriMatcher.matchUri(uri);

        // The entry's table, if it has one, receives the values unchanged.
        final String tableName = databaseUri.table;
        if (tableName != null) {
            // CONFLICT_REPLACE deletes any row that conflicts on a unique or primary key and
            // writes the new values in its place, so resending a row replaces it instead of
            // failing.
            db.insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_REPLACE);

            notifyChange(uri);
        }

        // The cases below mostly build a return URI from a column of the values; the per-user
        // cases also write the row themselves.
        switch (databaseUri) {
            case CATEGORY_STATES:
                // put changes the caller's own ContentValues, so user_id is still present in it
                // after this call returns.
                values.put("user_id", getCurrentUserId(uri));

                // insertWithOnConflict returns the new rowid, or -1 when the write fails; that
                // number becomes the last segment of the returned URI.
                long categoryStateId = db.insertWithOnConflict(
                    "category_states",
                    null,
                    values,
                    SQLiteDatabase.CONFLICT_REPLACE);

                notifyChange(uri);

                // The URI names the row by its local id, so it matches CATEGORY_STATE_ID.
                return DatabaseContract.CategoryStates.buildCategoryStateUri(
                    String.valueOf(categoryStateId));

            case FLASHCARD_STATES:
                // The state is written for the current user or the override user id from the URI.
                values.put("user_id", getCurrentUserId(uri));

                long flashcardStateId = db.insertWithOnConflict(
                    "flashcard_states",
                    null,
                    values,
                    SQLiteDatabase.CONFLICT_REPLACE);

                notifyChange(uri);

                // The URI names the row by its local id, so it matches FLASHCARD_STATE_ID.
                return DatabaseContract.FlashcardStates.buildFlashcardStateUri(
                    String.valueOf(flashcardStateId));

            case PURCHASE_ORDERS:
                // Returns the directory URI, not one for the new row.
                return DatabaseContract.PurchaseOrders.CONTENT_URI;

            case NAVIGATION_ITEMS_ID_PURCHASE_ORDERS:
                // Built from the id in the values; a missing id makes getAsString return null.
                return DatabaseContract.NavigationItems.buildPurchaseOrderDirUri(values.getAsString("id"));

            case FLASHCARDS:
                // Built from the flashcard id in the values.
                return DatabaseContract.Flashcards.buildFlashcardUri(values.getAsString("id"));

            case FLASHCARDS_ID_ATTACHMENTS:
                // Returns the attachment's URI built from attachment_id, not one for the link row.
                return DatabaseContract.Attachments.buildAttachmentUri(values.getAsString("attachment_id"));

            case CATEGORIES:
                return DatabaseContract.Categories.buildCategoryUri(values.getAsString("id"));

            case CATEGORY_TYPES:
                return DatabaseContract.CategoryTypes.buildCategoryTypeUri(values.getAsString("id"));

            case ANSWERS:
                return DatabaseContract.Answers.buildAnswerUri(values.getAsString("id"));

            case MATHML_IMAGES:
                return DatabaseContract.MathmlImages.buildMathmlImageUri(values.getAsString("name"));

            // Both sync entries return a URI built from the values' id.
            case SYNC_HISTORY_ASSET_URI:
            case SYNC_HISTORY:
                return DatabaseContract.SyncHistory.buildSyncHistoryUri(values.getAsString("id"));

            // Both per-user sync entries return a URI built from the values' id.
            case SYNC_USER_HISTORY_ASSET_URI:
            case SYNC_USER_HISTORY:
                return DatabaseContract.SyncUserHistory.buildSyncUserHistoryUri(values.getAsString("id"));

            case PRODUCT_VAR_TYPES:
                // Built from key rather than id.
                return DatabaseContract.ProductVarTypes.buildProductVarTypeUri(values.getAsString("key"));

            case PRODUCT_VARS:
                return DatabaseContract.ProductVars.buildProductVarUri(values.getAsString("id"));

            case PRODUCT_VAR_TYPES_ID:
                // Also built from key, as a directory URI.
                return DatabaseContract.ProductVarTypes.buildProductVarDirUri(values.getAsString("key"));

            case APP:
                // Returns the fixed app URI.
                return DatabaseContract.App.CONTENT_URI;

            case PURCHASE_ORDERS_CATEGORIES:
                // Built from the linked category id, not from the order id.
                return DatabaseContract.PurchaseOrders.buildCategoriesDirUri(
                    values.getAsString("category_id"));

            case PURCHASE_ORDERS_NAVIGATION_ITEMS:
                // Built from the linked navigation item id.
                return DatabaseContract.PurchaseOrders.buildNavigationItemsDirUri(
                    values.getAsString("navigation_item_id"));

            case PURCHASE_ORDERS_ATTACHMENTS:
                // Built from the linked attachment id.
                return DatabaseContract.PurchaseOrders.buildAttachmentsDirUri(
                    values.getAsString("attachment_id"));

            case PURCHASE_ORDERS_FEATURES:
                // Built from the feature value.
                return DatabaseContract.PurchaseOrders.buildFeaturesDirUri(values.getAsString("feature"));

            case PURCHASE_ORDERS_LEARNING_MODULES:
                // Built from the linked learning module id.
                return DatabaseContract.PurchaseOrders.buildLearningModulesDirUri(
                    values.getAsString("learning_module_id"));

            case PURCHASE_ORDERS_APP_DASHBOARDS:
                // Built from the linked app dashboard id.
                return DatabaseContract.PurchaseOrders.buildAppDashboardsDirUri(
                    values.getAsString("app_dashboard_id"));

            case PURCHASE_ORDER_TYPES:
                return DatabaseContract.PurchaseOrderTypes.buildPurchaseOrderTypeUri(values.getAsString("id"));

            case CATEGORY_STATUSES:
                // Returns the directory URI for statuses.
                return DatabaseContract.CategoryStatuses.CONTENT_URI;

            case FLASHCARD_STATUSES:
                return DatabaseContract.FlashcardStatuses.CONTENT_URI;

            case USER:
            // Both user entries return the fixed user URI.
            case USER_ID:
                return DatabaseContract.User.CONTENT_URI;

            case PURCHASE_RECEIPTS:
                // The receipt is recorded for the current user or the override user id.
                values.put("user_id", getCurrentUserId(uri));

                long purchaseReceiptId = db.insertWithOnConflict(
                    "purchase_receipts",
                    null,
                    values,
                    SQLiteDatabase.CONFLICT_REPLACE);

                notifyChange(uri);

                // The URI carries the new local rowid, matching PURCHASE_RECEIPT_ID.
                return DatabaseContract.PurchaseReceipts.buildPurchaseReceiptUri(
                    String.valueOf(purchaseReceiptId));

            case USER_STATES:
                // The row is written for the current user.
                values.put("user_id", getCurrentUserId(uri));

                long userStateId = db.insertWithOnConflict(
                    "user_states",
                    null,
                    values,
                    SQLiteDatabase.CONFLICT_REPLACE);

                notifyChange(uri);

                return DatabaseContract.UserStates.buildUserStateUri(String.valueOf(userStateId));

            case BOOKMARKS:
                // The bookmark is written for the current user, so it shows up in that user's
                // bookmark reads.
                values.put("user_id", getCurrentUserId(uri));

                long bookmarkId = db.insertWithOnConflict(
                    "bookmarks",
                    null,
                    values,
                    SQLiteDatabase.CONFLICT_REPLACE);

                notifyChange(uri);

                // The URI carries the new rowid, matching BOOKMARK_ID.
                return DatabaseContract.Bookmarks.buildBookmarksUri(String.valueOf(bookmarkId));

            case HIGHLIGHTS:
                // The highlight is written for the current user.
                values.put("user_id", getCurrentUserId(uri));

                long highlightId = db.insertWithOnConflict(
                    "highlights",
                    null,
                    values,
                    SQLiteDatabase.CONFLICT_REPLACE);

                notifyChange(uri);

                return DatabaseContract.Highlights.buildHighlightsUri(String.valueOf(highlightId));

            case NOTES:
                // The note is written for the current user.
                values.put("user_id", getCurrentUserId(uri));

                long noteId = db.insertWithOnConflict(
                    "notes",
                    null,
                    values,
                    SQLiteDatabase.CONFLICT_REPLACE);

                notifyChange(uri);

                return DatabaseContract.Notes.buildNoteUri(String.valueOf(noteId));

            case TOPIC_STATES:
                // The topic state is written for the current user.
                values.put("user_id", getCurrentUserId(uri));

                long topicStateId = db.insertWithOnConflict(
                    "topic_states",
                    null,
                    values,
                    SQLiteDatabase.CONFLICT_REPLACE);

                notifyChange(uri);

                return DatabaseContract.TopicStates.buildTopicStateUri(String.valueOf(topicStateId));

            case ASSET_ASSOCIATION_STATES:
                // The asset association state is written for the current user.
                values.put("user_id", getCurrentUserId(uri));

                long assetAssociationStateId = db.insertWithOnConflict(
                    "asset_association_states",
                    null,
                    values,
                    SQLiteDatabase.CONFLICT_REPLACE);

                notifyChange(uri);

                return DatabaseContract.AssetAssociationStates.buildAssetAssociationStateUri(
                    String.valueOf(assetAssociationStateId));

            case QUESTIONS_ANSWERED_COUNT_STATES:
                // The row is written for the current user;
                // QUESTIONS_ANSWERED_COUNT_STATES_INCREMENT is the form that adds one to an
                // existing count.
                values.put("user_id", getCurrentUserId(uri));

                long questionsAnsweredCountStateId = db.insertWithOnConflict(
                    "questions_answered_count_states",
                    null,
                    values,
                    SQLiteDatabase.CONFLICT_REPLACE);

                notifyChange(uri);

                return DatabaseContract.QuestionsAnsweredCountStates.buildQuestionsAnsweredCountStateUri(
                    String.valueOf(questionsAnsweredCountStateId));

            case QUESTIONS_ANSWERED_COUNT_STATES_INCREMENT:
                // Raises the user's answered count for one date by one in a single statement. The
                // count subquery reads the existing row: none gives IFNULL(NULL, 0) + 1 = 1, an
                // existing count of 4 gives 5. OR REPLACE swaps in the new row when it conflicts
                // with an existing one. The four arguments are date and user for VALUES, then date
                // and user for the subquery; the values passed to insert are not used.
                String userId = getCurrentUserId(uri);
                String incrementDate = DatabaseContract.QuestionsAnsweredCountStates.getQuestionsAnsweredCountStateDate(uri);
                //@formatter:off
                String rawQuery =
                        "INSERT OR REPLACE INTO questions_answered_count_states (date, user_id, count) " +
                        "VALUES(?, ?, IFNULL((SELECT count FROM questions_answered_count_states WHERE date=? AND user_id=?), 0) + 1)";
                //@formatter:on
                db.execSQL(rawQuery, new String[]{ incrementDate, userId, incrementDate, userId });

                // Notifies the increment URI itself.
                notifyChange(uri);

                // Returns the request URI, since no row id is read back.
                return uri;

            case ATTACHMENT_STATES:
                // The attachment state is written for the current user.
                values.put("user_id", getCurrentUserId(uri));

                long attachmentStateId = db.insertWithOnConflict(
                    "attachment_states",
                    null,
                    values,
                    SQLiteDatabase.CONFLICT_REPLACE);

                notifyChange(uri);

                return DatabaseContract.AttachmentStates.buildAttachmentStateUri(
                    String.valueOf(attachmentStateId));

            case RATING_STATES:
                // The rating state is written for the current user.
                values.put("user_id", getCurrentUserId(uri));

                long ratingStateId = db.insertWithOnConflict(
                    "rating_states",
                    null,
                    values,
                    SQLiteDatabase.CONFLICT_REPLACE);

                notifyChange(uri);

                return DatabaseContract.RatingStates.buildRatingStateUri(String.valueOf(ratingStateId));

            case CHECKLIST_STATES:
                // The checklist state is written for the current user.
                values.put("user_id", getCurrentUserId(uri));

                long checklistStateId = db.insertWithOnConflict(
                    "checklist_states",
                    null,
                    values,
                    SQLiteDatabase.CONFLICT_REPLACE);

                notifyChange(uri);

                return DatabaseContract.ChecklistStates.buildChecklistStateUri(
                    String.valueOf(checklistStateId));

            case FLASHCARD_STATES_ANSWERS:
                // String.valueOf keeps a missing flashcard_state_id as the text null instead of a
                // null reference.
                return DatabaseContract.FlashcardStatesAnswers.buildFlashcardStateDirUri(
                    String.valueOf(values.getAsString("flashcard_state_id")));

            case NAVIGATION_ICONS:
                // Returns the directory URI for icons.
                return DatabaseContract.NavigationIcons.CONTENT_URI;

            case NAVIGATION_ICONS_ID:
                return DatabaseContract.NavigationIcons.buildNavigationIconUri(values.getAsString("id"));

            case NAVIGATION_GROUPS:
                return DatabaseContract.NavigationGroups.CONTENT_URI;

            case NAVIGATION_GROUPS_ID:
                return DatabaseContract.NavigationGroups.buildNavigationGroupUri(values.getAsString("id"));

            case NAVIGATION_ITEMS:
                return DatabaseContract.NavigationItems.CONTENT_URI;

            case NAVIGATION_ITEMS_ID:
                return DatabaseContract.NavigationItems.buildNavigationItemUri(values.getAsString("id"));

            case ATTACHMENTS:
                return DatabaseContract.Attachments.CONTENT_URI;

            case ATTACHMENTS_ID:
                return DatabaseContract.Attachments.buildAttachmentUri(values.getAsString("id"));

            case CROSS_SELLS:
                // Built from the values' _id, not id.
                return DatabaseContract.CrossSells.buildCrossSellUri(values.getAsString("_id"));

            case HOTSPOTS:
                return DatabaseContract.Hotspots.buildHotspotUri(values.getAsString("id"));

            case USER_QUIZZES:
                // The quiz is written for the current user.
                values.put("user_id", getCurrentUserId(uri));

                // CONFLICT_IGNORE keeps an existing row and drops the new one; the result is not
                // read, so the returned URI comes from the caller's _id instead of a rowid.
                db.insertWithOnConflict(
                    "user_quizzes",
                    null,
                    values,
                    SQLiteDatabase.CONFLICT_IGNORE);

                notifyChange(uri);

                // getAsString gives null when the values hold no _id.
                return DatabaseContract.UserQuiz.buildUserQuizUri(values.getAsString("_id"));

            case USER_QUIZZES_FLASHCARDS:
                // Built from the quiz id of the link row.
                return DatabaseContract.UserQuizzesFlashcards.buildUserQuizUri(
                    values.getAsString("user_quiz_id"));

            case THEMES:
                return DatabaseContract.Themes.CONTENT_URI;

            case THEMES_ID:
                return DatabaseContract.Themes.buildThemeUri(values.getAsString("id"));

            case ANNOTATIONS:
                return DatabaseContract.Annotations.buildAnnotationUri(values.getAsString("id"));

            case TOPICS:
                return DatabaseContract.Topics.buildTopicUri(values.getAsString("id"));

            case ASSET_ASSOCIATIONS:
                return DatabaseContract.AssetAssociations.buildAssetAssociationUri(values.getAsString("id"));

            case PRODUCT_ASSOCIATIONS:
                return DatabaseContract.ProductAssociations.buildProductAssociationUri(values.getAsString("id"));

            case APP_DASHBOARDS:
                return DatabaseContract.AppDashboards.buildAppDashboardUri(values.getAsString("id"));

            case DASHBOARD_WIDGETS:
                return DatabaseContract.DashboardWidgets.buildDashboardWidgetUri(values.getAsString("id"));

            case APP_DASHBOARDS_DASHBOARD_WIDGETS:
                // Built from the dashboard id of the link row.
                return DatabaseContract.AppDashboardsDashboardWidgets.buildAppDashboardUri(
                    values.getAsString("app_dashboard_id"));

            case QUESTIONNAIRE_STATES_HLT_USER_ID_QUESTIONNAIRE_ID:
                // Returns the fixed questionnaire URI.
                return DatabaseContract.QuestionnaireState.CONTENT_URI;

            case GROUPINGS:
                return DatabaseContract.Groupings.buildGroupingUri(values.getAsString("id"));

            case USER_PROFILE_STATE:
            case USER_PROFILE_STATE_ID:
                // Both profile entries write a new row for the current user and notify the new
                // entry's own URI instead of the request URI.
                values.put("user_id", getCurrentUserId(uri));

                long userProfileStateId = db.insertWithOnConflict(
                    "user_profile_states",
                    null,
                    values,
                    SQLiteDatabase.CONFLICT_REPLACE);

                final Uri userProfileStateEntryUri =
                    DatabaseContract.UserProfileStateEntries.buildUserProfileStateEntryUri(
                        String.valueOf(userProfileStateId));

                // Observers of the request URI are not notified here, only those of the entry URI
                // or its ancestors that watch descendants.
                notifyChange(userProfileStateEntryUri);

                return userProfileStateEntryUri;

            case CLASSIFICATIONS:
                return DatabaseContract.Classifications.buildClassificationUri(values.getAsString("id"));

            case USER_PROFILE_CONFIGURATIONS:
                return DatabaseContract.UserProfileConfigurations.buildUserProfileConfigurationUri(
                    values.getAsString("id"));

            case LEARNING_MODULES:
                return DatabaseContract.LearningModules.buildLearningModuleUri(values.getAsString("id"));

            case MODULE_SECTIONS:
                return DatabaseContract.ModuleSections.buildModuleSectionUri(values.getAsString("id"));

            case CARDS:
                return DatabaseContract.Cards.buildCardUri(values.getAsString("id"));

            case DECKS:
                return DatabaseContract.Decks.buildDeckUri(values.getAsString("id"));

            case DASHBOARD_WIDGETS_DECKS:
                return DatabaseContract.DashboardWidgetsDecks.buildDashboardWidgetsDeckUri(
                    values.getAsString("id"));

            case POSSIBILITY_OF_PASSING:
                // The row is written for the current user.
                values.put("user_id", getCurrentUserId(uri));

                long possibilityOfPassingStateId = db.insertWithOnConflict(
                    "possibility_of_passing",
                    null,
                    values,
                    SQLiteDatabase.CONFLICT_REPLACE);

                notifyChange(uri);

                return DatabaseContract.PossibilityOfPassingState.buildPossibilityOfPassingUri(
                    String.valueOf(possibilityOfPassingStateId));

            case CHECKLISTS:
                return DatabaseContract.Checklists.buildChecklistUri(values.getAsString("id"));

            case CHECKLIST_ITEMS:
                return DatabaseContract.ChecklistItems.buildChecklistItemUri(values.getAsString("id"));

            case TAGS:
                return DatabaseContract.Tags.buildTagUri(values.getAsString("id"));

            case LIBRARY_TAGGINGS:
                return DatabaseContract.LibraryTaggings.buildLibraryTaggingUri(values.getAsString("id"));

            case TAGS_ASSETS:
                // Built from the tag id of the link row.
                return DatabaseContract.TagsAssets.buildTagUri(values.getAsString("tag_id"));

            case CATALOGS:
                return DatabaseContract.Catalogs.buildCatalogUri(values.getAsString("id"));

            case CATALOG_SECTIONS:
                return DatabaseContract.CatalogSections.buildCatalogSectionUri(values.getAsString("id"));

            case CATALOG_PAGES:
                return DatabaseContract.CatalogPages.buildCatalogPageUri(values.getAsString("id"));

            case CATALOG_PAGES_CATALOG_SECTIONS:
                return DatabaseContract.CatalogPagesCatalogSections.buildCatalogPagesCatalogSectionsUri(
                    values.getAsString("id"));

            case CATALOG_RECOMMENDED_PAGES:
                return DatabaseContract.CatalogRecommendedPages.buildCatalogRecommendedPageUri(
                    values.getAsString("id"));

            case CATALOG_PAGE_MARQUEES:
                return DatabaseContract.CatalogPageMarquees.buildCatalogPageMarqueeUri(values.getAsString("id"));

            case CATALOG_PAGE_REVIEWS:
                return DatabaseContract.CatalogPageReviews.buildCatalogPageReviewUri(values.getAsString("id"));

            case DIFFICULTY_LEVELS:
                return DatabaseContract.DifficultyLevels.buildDifficultyLevelUri(values.getAsString("id"));

            case CONTENT_SOURCES:
                return DatabaseContract.ContentSource.buildContentSourceUri(values.getAsString("id"));
        }
        // Any entry not listed above ends here. If the enum entry named a table, the row was
        // already written before this exception is thrown.
        throw new UnsupportedOperationException("Unknown insert uri: " + uri);
    }




    /**
     * Answers reads. Four entries run hand-written recursive or leaf SQL through rawQuery, and
     * their cursors get no notification URI. Every other entry goes through
     * buildExpandedSelection, gets the caller's selection and sort order, and returns a cursor
     * watching the request URI.
     */
    @Override
    public Cursor query(@NonNull final Uri uri, String[] projection, final String selection, final String[] selectionArgs, final String sortOrder) {
        // Reads use the readable database; no transaction is opened.
        final SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        final DatabaseUriEnum match = mUriMatcher.matchUri(uri);

        switch (match) {
            // Every descendant of a parent category, at any depth, with the user's category state.
            // Example: parent 5 with children 7 and 8, and 9 under 8, gives 7, 8 and 9, not 5
            // itself. UNION ALL does not stop on repeats, so the parent links must form a tree for
            // the recursion to end.
            case CATEGORIES_CATEGORIES_BY_PARENT_ID: {
                final String parentId = DatabaseContract.Categories.getCategoryStatsIdUri(uri);
                final String userId = getCurrentUserId(uri);

                // The SQL holds three ?: the parent id in the anchor, the user id in the
                // category_states join, and the user id inside
                // SELECT_CATEGORIES_PUBLISHED_OR_PREVIEWER_USER_ID.
                String sql =
                        "WITH RECURSIVE categoriesCTE(id) AS ( " +

                                // Query original root categories.
                                "SELECT " + Qualified.CATEGORIES_ID + " " +
                                "FROM categories " +
                                "WHERE " + Qualified.CATEGORIES_PARENT_CATEGORY_ID + " IS ?" + " " +

                                "UNION ALL" + " " +

                                // Recurse through all children and their children (and so forth).
                                "SELECT " + Qualified.CATEGORIES_ID + " " +
                                "FROM categories, categoriesCTE " +
                                "WHERE " + Qualified.CATEGORIES_PARENT_CATEGORY_ID + "=categoriesCTE.id " +
                        ")" + " " +

                        // Select categories from CTE together with their state for the current user.
                        "SELECT " +
                        Qualified.CATEGORIES_ID + ", " +
                        Qualified.CATEGORIES_PARENT_CATEGORY_ID + ", " +
                        Qualified.CATEGORIES_NAME + ", " +
                        Qualified.CATEGORIES_NUMBER + ", " +
                        Qualified.CATEGORIES_CATEGORY_TYPE_ID + ", " +
                        "category_states.category_status_id AS category_state_status_id, " +
                        "category_states.number AS category_state_number, " +
                        "category_states.longest_streak AS category_state_longest_streak " +
                        "FROM categoriesCTE " +
                        "LEFT OUTER JOIN categories ON categoriesCTE.id=" + Qualified.CATEGORIES_ID + " " +
                        "LEFT OUTER JOIN category_states ON " + Qualified.CATEGORIES_ID + "=" + Qualified.CATEGORY_STATES_CATEGORY_ID + " AND " + Qualified.CATEGORY_STATES_USER_ID + "=? " +
                        "WHERE " + SelectExtendedModelQuery.SELECT_CATEGORIES_PUBLISHED_OR_PREVIEWER_USER_ID;

                // The caller's selection is appended after AND without parentheses; since AND
                // binds tighter than OR, a selection using OR must bring its own parentheses to
                // stay inside the published test.
                if (!TextUtils.isEmpty(selection)) {
                    sql += " AND " + selection;
                }

                // Sorted by the category's number, ascending; the caller's sortOrder is not used
                // in this case.
                sql += " ORDER BY " + Qualified.CATEGORIES_NUMBER + " ASC";

                // ArrayUtils.addAll puts selectionArgs after the three fixed arguments, matching
                // the order their ? appear; a null selectionArgs leaves just the three.
                return db.rawQuery(sql, ArrayUtils.addAll(new String[] {
                        parentId,
                        userId,
                        userId
                }, selectionArgs));
            }

            case CATEGORIES_ASSETS: {
                // Categories under root categories of one type that hold associations of a given
                // asset type. Roots here are categories of that type whose parent_category_id is
                // 0, and the CTE walks down from them.
                final String parentId = DatabaseContract.Categories.getCategoryTypeRecursiveAssetsIdUri(uri);
                final String type = DatabaseContract.Categories.getCategoryTypeRecursiveAssetsTypeUri(uri);
                final String userId = getCurrentUserId(uri);

                // No DISTINCT is used, so a category holding several matching associations returns
                // once per association.
                final String sql =
                        "WITH RECURSIVE categoriesCTE(id) AS ( " +

                                // Query original root categories.
                                "SELECT " + Qualified.CATEGORIES_ID + " " +
                                "FROM categories " +
                                "WHERE " + Qualified.CATEGORIES_CATEGORY_TYPE_ID + " IS ?" + " " +
                                "AND " + Qualified.CATEGORIES_PARENT_CATEGORY_ID + " IS 0" + " " +

                                "UNION ALL" + " " +

                                // Recurse through all children and their children (and so forth).
                                "SELECT " + Qualified.CATEGORIES_ID + " " +
                                "FROM categories, categoriesCTE " +
                                "WHERE " + Qualified.CATEGORIES_PARENT_CATEGORY_ID + "=categoriesCTE.id " +
                        ")" + " " +

                        // Select the categories holding assets of the given type.
                        "SELECT " +
                        Qualified.CATEGORIES_ID + " AS category_id " +
                        "FROM categoriesCTE " +
                        "LEFT OUTER JOIN categories ON categoriesCTE.id=" + Qualified.CATEGORIES_ID + " " +
                        "LEFT OUTER JOIN product_associations ON " + Qualified.CATEGORIES_ID + "=" + Qualified.PRODUCT_ASSOCIATIONS_CATEGORY_ID + " " +
                        "WHERE " + SelectExtendedModelQuery.SELECT_CATEGORIES_PUBLISHED_OR_PREVIEWER_USER_ID + " " +
                        "AND " + SelectExtendedModelQuery.SELECT_PRODUCT_ASSOCIATIONS_VISIBLE_OR_PREVIEWER_USER_ID + " " +
                        "AND " + Qualified.PRODUCT_ASSOCIATIONS_ASSET_TYPE + "=?";

                // Four arguments in ? order: the first (parentId) fills the category type test in
                // the anchor, then the user id for the publish test, the user id for the
                // visibility test, and the asset type, where String.valueOf turns a null type into
                // the text null.
                return db.rawQuery(sql, new String[] {
                        parentId,
                        userId,
                        userId,
                        String.valueOf(type) });
            }

            case CATEGORIES_FLASHCARDS: {
                // Flashcards in a category and all its descendants. The anchor is the category
                // itself, so its own cards are included.
                final String parentId = DatabaseContract.Categories.getCategoryRecursiveFlashcardsIdUri(uri);
                final String userId = getCurrentUserId(uri);

                // Three ?: the starting category id, then the user id for the publish test and the
                // user id for the visibility test.
                final String sql =
                        "WITH RECURSIVE categoriesCTE(id) AS ( " +

                                // Query original root categories.
                                "SELECT " + Qualified.CATEGORIES_ID + " " +
                                "FROM categories " +
                                "WHERE " + Qualified.CATEGORIES_ID + " IS ?" + " " +

                                "UNION ALL" + " " +

                                // Recurse through all children and their children (and so forth).
                                "SELECT " + Qualified.CATEGORIES_ID + " " +
                                "FROM categories, categoriesCTE " +
                                "WHERE " + Qualified.CATEGORIES_PARENT_CATEGORY_ID + "=categoriesCTE.id " +
                        ")" + " " +

                        // Select flashcards from those categories.
                        "SELECT " +
                        Qualified.FLASHCARDS_ID + " AS id" + ", " +
                        Qualified.CATEGORIES_ID + " AS category_id " +
                        "FROM categoriesCTE " +
                        "LEFT OUTER JOIN categories ON categoriesCTE.id=" + Qualified.CATEGORIES_ID + " " +
                        "LEFT OUTER JOIN product_associations ON " + Qualified.CATEGORIES_ID + "=" + Qualified.PRODUCT_ASSOCIATIONS_CATEGORY_ID + " " +
                        "LEFT OUTER JOIN flashcards ON " + Qualified.PRODUCT_ASSOCIATIONS_ASSET_ID + "=" + Qualified.FLASHCARDS_ID + " AND " + Qualified.PRODUCT_ASSOCIATIONS_ASSET_TYPE + "='V3Flashcard' " +
                        "WHERE " + SelectExtendedModelQuery.SELECT_CATEGORIES_PUBLISHED_OR_PREVIEWER_USER_ID + " " +
                        "AND " + SelectExtendedModelQuery.SELECT_PRODUCT_ASSOCIATIONS_VISIBLE_OR_PREVIEWER_USER_ID + " " +
                        "AND " + Qualified.FLASHCARDS_ID + " IS NOT NULL";

                // The IS NOT NULL test drops associations of other asset types, whose flashcard
                // join stays NULL; a card in two of the walked categories returns twice, once per
                // category_id.
                return db.rawQuery(sql, new String[] {
                        parentId,
                        userId,
                        userId });
            }

            // Leaf categories of one type that are not roots, with the publish rule.
            case CATEGORIES_QUIZZES: {
                final String categoryTypeId = DatabaseContract.Categories.getQuizzesCategoryTypeId(uri);

                // Leaf categories of the given type that are not roots.
                final String sql =
                        "SELECT * " +
                        "FROM categories " +
                        "WHERE id NOT IN (" +
                            "SELECT parent_category_id " +
                            "FROM categories " +
                            "WHERE parent_category_id IS NOT NULL" +
                        ")" + " " +
                        "AND id NOT IN (" +
                            "SELECT id " +
                            "FROM categories " +
                            "WHERE parent_category_id IS NULL" +
                        ")" + " " +
                        "AND category_type_id = ? " +
                        "AND " + SelectExtendedModelQuery.SELECT_CATEGORIES_PUBLISHED_OR_PREVIEWER_USER_ID;

                // NOT IN over a list containing NULL matches nothing, which is why the first
                // subquery skips NULL parent ids; the second drops roots, here defined by a NULL
                // parent. The two arguments fill the type id and the user id in the publish test.
                return db.rawQuery(sql, new String[] {
                        categoryTypeId,
                        getCurrentUserId(uri) });
            }

            // The most recently viewed topic under a root topic, root included, for the current
            // user.
            case TOPICS_LATEST_VIEWED: {
                final String rootTopicId = DatabaseContract.Topics.getRootTopicId(uri);
                final String userId = getCurrentUserId(uri);

                // The CTE walks down from the root through parent_id and carries path and
                // topic_type. The outer select joins only the user's viewed, non-deleted states,
                // orders by their creation time descending and keeps one row. SQLite sorts NULL
                // below any value, so unviewed topics come last; if none was viewed, an arbitrary
                // topic with NULL time returns.
                String sql =
                        "WITH RECURSIVE topicsCTE(" +
                        "id, " +
                        "parent_id, " +
                        "path, " +
                        "topic_type) AS ( " +

                        // Query original root topics.
                        "SELECT " +
                        Qualified.TOPICS_ID + ", " +
                        Qualified.TOPICS_PARENT_ID + ", " +
                        Qualified.TOPICS_PATH + ", " +
                        Qualified.TOPICS_TOPIC_TYPE + " " +
                        "FROM topics " +
                        "WHERE " + Qualified.TOPICS_ID + " IS ?" + " " +

                        "UNION ALL" + " " +

                        // Recurse through all children and their children (and so forth).
                        "SELECT " +
                        Qualified.TOPICS_ID + ", " +
                        Qualified.TOPICS_PARENT_ID + ", " +
                        Qualified.TOPICS_PATH + ", " +
                        Qualified.TOPICS_TOPIC_TYPE + " " +
                        "FROM topics, topicsCTE " +
                        "WHERE " + Qualified.TOPICS_PARENT_ID + "=topicsCTE.id" + " " +
                        ")" + " " +

                        // Query recursive children and return latest viewed.
                        "SELECT " +
                        Qualified.TOPICS_ID + ", " +
                        Qualified.TOPICS_PATH + ", " +
                        Qualified.TOPICS_TOPIC_TYPE + ", " +
                        Qualified.TOPIC_STATES_MOBILE_CREATED_AT + " " +
                        "FROM topicsCTE AS topics" + " " +
                        "LEFT OUTER JOIN topic_states ON " +
                        Qualified.TOPICS_ID + "=" + Qualified.TOPIC_STATES_TOPIC_ID + " " + "AND " +
                        Qualified.TOPIC_STATES_USER_ID + "=?" + " " + "AND " +
                        Qualified.TOPIC_STATES_STATUS + "='viewed'" + " " + "AND " +
                        Qualified.TOPIC_STATES_DELETED + "=0" + " " +
                        "ORDER BY " + Qualified.TOPIC_STATES_MOBILE_CREATED_AT + " DESC" + " " +
                        "LIMIT 1";

                // Two arguments: the root topic id for the anchor and the user id for the state
                // join.
                return db.rawQuery(sql, new String[] {
                        rootTopicId,
                        userId });
            }

            default: {
                // Most cases are handled with simple SelectionBuilder.
                final SelectionBuilder builder = buildExpandedSelection(uri, match.code);
                // isQueryDistinct reads a flag from the URI; when set the SELECT becomes DISTINCT,
                // which removes the duplicate rows that fan-out joins produce.
                final boolean distinct = DatabaseContractHelper.isQueryDistinct(uri);
                // Supplies a default projection for these entries when the caller passes null; a
                // caller's projection is used unchanged.
                switch (match) {
                    case CATEGORIES_CATEGORY_STATES:
                        if (projection == null) {
                            projection = CategoryState.PROJECTION;
                        }
                        break;

                    case FLASHCARD_STATES_FLASHCARD_STATUSES_CORRECT_AND_INCORRECT:
                    case FLASHCARD_STATES_FLASHCARD_STATUSES_BY_CATEGORY:
                        if (projection == null) {
                            projection = FlashcardState.PROJECTION;
                        }
                        break;

                    case AVAILABLE_V3_FLASHCARDS:
                    case AVAILABLE_V3_FLASHCARDS_ASSET:
                    case AVAILABLE_V3_FLASHCARDS_ASSET_TYPE:
                        if (projection == null) {
                            projection = PurchaseOrderAsset.PROJECTION;
                        }
                        break;

                    case SEARCH_PRODUCT_ASSETS:
                    case SEARCH_PRODUCT_ASSETS_ASSET:
                    case SEARCH_PRODUCT_ASSETS_ASSET_TYPE:
                    case SEARCH_PRODUCT_ASSETS_TYPE:
                        if (projection == null) {
                            projection = PurchaseOrderAsset.PROJECTION_JOIN_RECEIPT;
                        }
                        break;
                }

                // The caller's selection and its arguments are added to the URI's filters; the
                // last argument, the limit, is null.
                final Cursor cursor = builder.
                        where(selection, selectionArgs).
                        query(db, distinct, projection, sortOrder, null);
                final Context context = getContext();
                if (null != context) {
                    // Registers the request URI on the cursor, so a notifyChange on that URI or
                    // one below it tells the cursor's observers to reload.
                    cursor.setNotificationUri(context.getContentResolver(), uri);
                }
                return cursor;
            }
        }
    }

    /**
     * Updates rows through the single-table selection for the URI plus the caller's selection,
     * notifies observers even when nothing changed unless the URI marks a sync-adapter call, and
     * returns the count.
     */
    @Override
    public int update(@NonNull final Uri uri, final ContentValues values, final String selection, final String[] selectionArgs) {
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        // buildSimpleSelection throws for entries it does not handle, before any row is touched.
        final int retVal = buildSimpleSelection(uri).
                where(selection, selectionArgs).
                update(db, values);
        notifyChange(uri);
        return retVal;
    }

    // Internal constants.
    private interface SelectExtendedModelQuery {
        /**
         * True if the catalog page is visible or the user is a previewer.
         */
        String SELECT_CATALOG_PAGE_VISIBLE_OR_PREVIEWER_USER_ID = "(" + Qualified.CATALOG_PAGES_VISIBILITY + " IS 1 OR " + "(SELECT previewer FROM user WHERE " + Qualified.USER_ID + "=?) IS 1)";

        /**
         * True if the classification name matches the user's classification.
         */
        String SELECT_CLASSIFICATION_NAME_EQUALS_USER_CLASSIFICATION_USER_ID_X = "(IFNULL(" + Qualified.CLASSIFICATIONS_NAME + ", '') IS " + "(SELECT IFNULL(" + Qualified.USER_CLASSIFICATION + ", '') FROM user WHERE " + Qualified.USER_ID + "=?))";

        /**
         * True if the purchase order's user classification matches the user's classification.
         */
        String SELECT_PURCHASE_ORDER_CLASSIFICATION_EQUALS_USER_CLASSIFICATION_USER_ID_X = "(IFNULL(" + Qualified.PURCHASE_ORDERS_USER_CLASSIFICATION + ", '') IS " + "(SELECT IFNULL(" + Qualified.USER_CLASSIFICATION + ", '') FROM user WHERE " + Qualified.USER_ID + "=?))";

        /**
         * True if the app dashboard's user classification matches the user's classification.
         */
        String SELECT_APP_DASHBOARD_CLASSIFICATION_EQUALS_USER_CLASSIFICATION_USER_ID_X = "(IFNULL(" + Qualified.APP_DASHBOARDS_USER_CLASSIFICATION + ", '') IS " + "(SELECT IFNULL(" + Qualified.USER_CLASSIFICATION + ", '') FROM user WHERE " + Qualified.USER_ID + "=?))";

        /**
         * True if the dashboard widget is not hidden or if the user is a previewer.
         */
        String SELECT_DASHBOARD_WIDGETS_VISIBLE_OR_PREVIEWER_USER_ID = "(" + Qualified.APP_DASHBOARDS_DASHBOARD_WIDGETS_HIDDEN + " IS 0 OR " + "(SELECT previewer FROM user WHERE " + Qualified.USER_ID + "=?) IS 1)";

        /**
         * True if the flashcard state was never reset or was created after the last reset.
         */
        String SELECT_FLASHCARD_STATE_NOT_RESET = "(last_reset_at IS NULL OR last_reset_at < mobile_created_at)";

        /**
         * True if the product association is visible, or if the user is a previewer.
         */
        String SELECT_PRODUCT_ASSOCIATIONS_VISIBLE_OR_PREVIEWER_USER_ID = "(" + Qualified.PRODUCT_ASSOCIATIONS_VISIBILITY + " IS 1 OR " + "(SELECT previewer FROM user WHERE " + Qualified.USER_ID + "=?) IS 1)";

        /**
         * True if the category is published, or if the user is a previewer.
         */
        String SELECT_CATEGORIES_PUBLISHED_OR_PREVIEWER_USER_ID = "(" + Qualified.CATEGORIES_PUBLISHED + " IS 1 OR " + "(SELECT previewer FROM user WHERE " + Qualified.USER_ID + "=?) IS 1)";

        /**
         * True if the checklist has no classification, or its classification is the user's one.
         */
        String SELECT_CHECKLIST_CLASSIFICATION_ID_NULL_OR_EQUALS_USER_CLASSIFICATION_ID_USER_ID_X = "(IFNULL(" + Qualified.CHECKLISTS_CLASSIFICATION_ID + ", '') IS '' " + "OR " + Qualified.CHECKLISTS_CLASSIFICATION_ID + " " + "IS " + "(SELECT " + Qualified.CLASSIFICATIONS_ID + " FROM user " + "LEFT OUTER JOIN classifications ON " + Qualified.USER_CLASSIFICATION + "=" + Qualified.CLASSIFICATIONS_NAME + " " + "WHERE " + Qualified.USER_ID + "=?))";

        /**
         * True if the content source is visible, or if the user is a previewer.
         */
        String SELECT_CONTENT_SOURCES_VISIBLE_OR_PREVIEWER_USER_ID = "(" + Qualified.CONTENT_SOURCES_VISIBILITY + " IS 1 " + "OR " + "(SELECT previewer FROM user WHERE " + Qualified.USER_ID + "=?) IS 1)";
    }

    // Internal interfaces.
    private interface Qualified {
        // Table-qualified column names.
        String ANSWERS_FLASHCARD_ID = "answers.flashcard_id";
        /**
         * Table-qualified names keep a column unambiguous when joined tables share a name, such as
         * id or user_id.
         */
        String APP_DASHBOARDS_DASHBOARD_WIDGETS_HIDDEN = "app_dashboards_dashboard_widgets.hidden";
        String APP_DASHBOARDS_USER_CLASSIFICATION = "app_dashboards.user_classification";
        String APP_DASHBOARD_ID = "app_dashboards.id";
        String APP_DASHBOARD_PLATFORM = "app_dashboards.platform";
        String ATTACHMENTS_ID = "attachments.id";
        String BOOKMARKS_ID = "bookmarks._id";
        /**
         * Used throughout the recursive category queries in query, where categories is joined to
         * the CTE of the same name's ids.
         */
        String CATEGORIES_ID = "categories.id";
        String CATEGORIES_NAME = "categories.name";
        String CATEGORIES_NUMBER = "categories.number";
        String CATEGORY_STATES_CATEGORY_ID = "category_states.category_id";
        String CATEGORY_STATES_CATEGORY_STATUS_ID = "category_states.category_status_id";
        String CATEGORY_STATES_LONGEST_STREAK = "category_states.longest_streak";
        String CATEGORY_STATES_NUMBER = "category_states.number";
        /**
         * Compared with the user id inside the category_states join of
         * CATEGORIES_CATEGORIES_BY_PARENT_ID.
         */
        String CATEGORY_STATES_USER_ID = "category_states.user_id";
        String CATEGORIES_CATEGORY_TYPE_ID = "categories.category_type_id";
        /**
         * The parent link that the recursive category CTEs follow downward.
         */
        String CATEGORIES_PARENT_CATEGORY_ID = "categories.parent_category_id";
        String CATEGORIES_PUBLISHED = "categories.published";
        String CATALOGS_ID = "catalogs.id";
        String CATALOG_PAGES_ID = "catalog_pages.id";
        String CATALOG_PAGES_PURCHASE_ENABLED = "catalog_pages.purchase_enabled";
        String CATALOG_PAGES_VISIBILITY = "catalog_pages.visibility";
        String CATALOG_RECOMMENDED_PAGES_CATALOG_ID = "catalog_recommended_pages.catalog_id";
        String CATALOG_SECTIONS_ID = "catalog_sections.id";
        String CHECKLISTS_CLASSIFICATION_ID = "checklists.classification_id";
        String CHECKLISTS_CONTEXT = "checklists.context";
        String CLASSIFICATIONS_ID = "classifications.id";
        String CLASSIFICATIONS_NAME = "classifications.name";
        String CONTENT_SOURCES_VISIBILITY = "content_sources.visibility";
        String FLASHCARDS_ATTACHMENTS_FLASHCARD_ID = "flashcards_attachments.flashcard_id";
        String FLASHCARDS_ID = "flashcards.id";
        String FLASHCARDS_STATES_CORRECT = "flashcard_states.correct";
        String FLASHCARDS_STATES_FLASHCARD_ID = "flashcard_states.flashcard_id";
        String FLASHCARD_STATES_USER_ID = "flashcard_states.user_id";
        String GROUPINGS_ID = "groupings.id";
        String GROUPINGS_GROUPING_TYPE = "groupings.grouping_type";
        String LEARNING_MODULES_ID = "learning_modules.id";
        String NAVIGATION_ITEMS_ID = "navigation_items.id";
        String NAVIGATION_ITEMS_NAVIGATION_DESTINATION = "navigation_items.navigation_destination";
        String PRODUCT_ASSOCIATIONS_ID = "product_associations.id";
        String PRODUCT_ASSOCIATIONS_ASSET_ID = "product_associations.asset_id";
        /**
         * Compared with the asset type argument in CATEGORIES_ASSETS and with V3Flashcard in
         * CATEGORIES_FLASHCARDS.
         */
        String PRODUCT_ASSOCIATIONS_ASSET_TYPE = "product_associations.asset_type";
        String PRODUCT_ASSOCIATIONS_CATEGORY_ID = "product_associations.category_id";
        /**
         * Tested in SELECT_PRODUCT_ASSOCIATIONS_VISIBLE_OR_PREVIEWER_USER_ID, where 1 means
         * visible.
         */
        String PRODUCT_ASSOCIATIONS_VISIBILITY = "product_associations.visibility";
        String PRODUCT_VARS_ID = "product_vars.id";
        String PRODUCT_VAR_TYPES_KEY = "product_var_types.key";
        String PURCHASE_ORDERS_APP_DASHBOARDS_APP_DASHBOARD_ID = "purchase_orders_app_dashboards.app_dashboard_id";
        String PURCHASE_ORDERS_APP_DASHBOARDS_PURCHASE_ORDER_ID = "purchase_orders_app_dashboards.purchase_order_id";
        String PURCHASE_ORDERS_ATTACHMENTS_ATTACHMENT_ID = "purchase_orders_attachments.attachment_id";
        String PURCHASE_ORDERS_ATTACHMENTS_PURCHASE_ORDER_ID = "purchase_orders_attachments.purchase_order_id";
        String PURCHASE_ORDERS_CATEGORIES_CATEGORY_ID = "purchase_orders_categories.category_id";
        String PURCHASE_ORDERS_CATEGORIES_PURCHASE_ORDER_ID = "purchase_orders_categories.purchase_order_id";
        String PURCHASE_ORDERS_FEATURES_FEATURE = "purchase_orders_features.feature";
        String PURCHASE_ORDERS_FEATURES_PURCHASE_ORDER_ID = "purchase_orders_features.purchase_order_id";
        String PURCHASE_ORDERS_ID = "purchase_orders.id";
        String PURCHASE_ORDERS_LEARNING_MODULES_LEARNING_MODULE_ID = "purchase_orders_learning_modules.learning_module_id";
        String PURCHASE_ORDERS_LEARNING_MODULES_PURCHASE_ORDER_ID = "purchase_orders_learning_modules.purchase_order_id";
        String PURCHASE_ORDERS_NAVIGATION_ITEMS_NAVIGATION_ITEM_ID = "purchase_orders_navigation_items.navigation_item_id";
        String PURCHASE_ORDERS_NAVIGATION_ITEMS_PURCHASE_ORDER_ID = "purchase_orders_navigation_items.purchase_order_id";
        String PURCHASE_ORDERS_PARENT_ID = "purchase_orders.parent_id";
        String PURCHASE_ORDERS_SHOW_ON_MOBILE = "purchase_orders.show_on_mobile";
        String PURCHASE_ORDERS_USER_CLASSIFICATION = "purchase_orders.user_classification";
        String PURCHASE_ORDER_TYPES_NAME = "purchase_order_types.name";
        String PURCHASE_RECEIPT_USER_ID = "purchase_receipts.user_id";
        String PURCHASE_RECEIPT_STARTS_AT = "purchase_receipts.starts_at";
        String PURCHASE_RECEIPT_EXPIRES_AT = "purchase_receipts.expires_at";
        String PURCHASE_RECEIPT_TRIAL_MODE = "purchase_receipts.trial_mode";
        String USER_CLASSIFICATION = "user.classification";
        /**
         * The key of every previewer and classification subquery in SelectExtendedModelQuery; each
         * such subquery adds one ? for the user id.
         */
        String USER_ID = "user.id";
        String USER_QUIZZES_ID = "user_quizzes._id";
        String USER_QUIZZES_DELETED = "user_quizzes.deleted";
        String USER_QUIZZES_FLASHCARDS_USER_QUIZ_ID = "user_quizzes_flashcards.user_quiz_id";
        String USER_QUIZZES_USER_ID = "user_quizzes.user_id";
        String ASSET_ASSOCIATIONS_ID = "asset_associations.id";
        String ASSET_ASSOCIATIONS_ASSET_A_ID = "asset_associations.asset_a_id";
        String FLASHCARDS_STATES_FLASHCARD_STATUS_ID = "flashcard_states.flashcard_status_id";
        String TAGS_ID = "tags.id";
        String TAGS_ASSETS_TAG_ID = "tags_assets.tag_id";
        String TAGS_ASSETS_ASSET_ID = "tags_assets.asset_id";
        String TAGS_ASSETS_ASSET_LAST_UPDATED_AT = "tags_assets.asset_last_updated_at";
        String TAGS_ASSETS_ASSET_TYPE = "tags_assets.asset_type";

        // Topic-related qualified columns.
        String TOPICS_ID = "topics.id";
        /**
         * The parent link the TOPICS_LATEST_VIEWED CTE follows downward from the root topic.
         */
        String TOPICS_PARENT_ID = "topics.parent_id";
        String TOPICS_PATH = "topics.path";
        String TOPICS_TOPIC_TYPE = "topics.topic_type";
        String TOPIC_STATES_USER_ID = "topic_states.user_id";
        String TOPIC_STATES_TOPIC_ID = "topic_states.topic_id";
        /**
         * Compared with viewed in the state join, so other statuses do not count as views.
         */
        String TOPIC_STATES_STATUS = "topic_states.status";
        String TOPIC_STATES_DELETED = "topic_states.deleted";
        /**
         * Sort key of TOPICS_LATEST_VIEWED; the newest value comes first and the query keeps one
         * row.
         */
        String TOPIC_STATES_MOBILE_CREATED_AT = "topic_states.mobile_created_at";
    }
}
