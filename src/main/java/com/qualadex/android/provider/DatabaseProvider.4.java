package com.qualadex.android.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import com.qualadex.android.model.CategoryState;
import com.qualadex.android.model.FlashcardState;
import com.qualadex.android.model.PurchaseOrderAsset;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Main database provider, which exposes {@link Uri} endpoints that
 * can be used to CRUD (create, read, update, delete) rows in a database.
 */
public class DatabaseProvider extends ContentProvider {

    /**
     * Maps incoming URIs to DatabaseUriEnum values; query dispatches on the result.
     */
    private DatabaseProviderUriMatcher mUriMatcher;

    /**
     * Source of the readable and writable database handles used by query and update.
     */
    private DatabaseHelper mOpenHelper;

    @Override
    public Cursor query(@NonNull final Uri uri, String[] projection, final String selection, final String[] selectionArgs, final String sortOrder) {
        final SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        final DatabaseUriEnum match = mUriMatcher.matchUri(uri);

        switch (match) {
            case CATEGORIES_CATEGORIES_BY_PARENT_ID: {
                final String parentId = DatabaseContract.Categories.getCategoryStatsIdUri(uri);
                final String userId = getCurrentUserId(uri);

                // IS is used instead of = so the root match also holds when both sides are NULL.
                // UNION ALL does no duplicate removal, so the parent chain must be acyclic or the
                // recursion never ends.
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

                // The caller's selection is joined with AND after the published-or-previewer
                // check. Any ? it contains is bound after the three fixed arguments.
                if (!TextUtils.isEmpty(selection)) {
                    sql += " AND " + selection;
                }

                // ORDER BY is added last, so the caller's selection may only contain WHERE-clause
                // terms.
                sql += " ORDER BY " + Qualified.CATEGORIES_NUMBER + " ASC";

                // Bind order must follow the placeholders as they appear: the root parent id, then
                // the user id for the category_states join, then the user id in the previewer
                // check, and only then the caller's selectionArgs, because the selection is
                // appended after all fixed placeholders.
                return db.rawQuery(sql, ArrayUtils.addAll(new String[] {
                        parentId,
                        userId,
                        userId
                }, selectionArgs));
            }

            // Conditions in WHERE on product_associations drop categories that have no association
            // of the requested type, even though the join is an outer join.
            case CATEGORIES_ASSETS: {
                final String parentId = DatabaseContract.Categories.getCategoryTypeRecursiveAssetsIdUri(uri);
                final String type = DatabaseContract.Categories.getCategoryTypeRecursiveAssetsTypeUri(uri);
                final String userId = getCurrentUserId(uri);

                // Roots here are the categories of the given type whose parent_category_id is 0,
                // not NULL. Every category below them is included.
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

                // The first argument fills the category type placeholder of the root query. Next
                // come the user id for the category check, the user id for the product association
                // check, and the asset type last, matching the order of the ? marks.
                return db.rawQuery(sql, new String[] {
                        parentId,
                        userId,
                        userId,
                        String.valueOf(type) });
            }

            // Flashcards join only on associations typed 'V3Flashcard'. The final IS NOT NULL
            // removes rows for other asset types and categories without flashcards, so each result
            // row is one flashcard together with the category holding it.
            case CATEGORIES_FLASHCARDS: {
                final String parentId = DatabaseContract.Categories.getCategoryRecursiveFlashcardsIdUri(uri);
                final String userId = getCurrentUserId(uri);

                // Unlike the other category queries, the root row here is the category with the
                // given id itself, so its own flashcards are included along with those of all
                // descendants.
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

                // Arguments fill, in order: the root category id, the user id for the published
                // check, and the user id for the visibility check.
                return db.rawQuery(sql, new String[] {
                        parentId,
                        userId,
                        userId });
            }

            // A leaf is a category that no other row names as parent. The IS NOT NULL filter in
            // the first subquery matters: a single NULL in a NOT IN list would make the test
            // unknown and drop every row. Only rows with a NULL parent count as roots here; rows
            // whose parent is 0 are kept.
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

                return db.rawQuery(sql, new String[] {
                        categoryTypeId });
            }

            // Every topic below the root, the root included, is outer-joined to its 'viewed',
            // non-deleted state for the user. The conditions sit in the ON clause so topics
            // without such a state still appear, with a NULL timestamp. SQLite orders NULL last
            // under DESC, so LIMIT 1 yields the most recently viewed topic when one exists.
            // Otherwise it yields some unviewed topic with a NULL timestamp.
            case TOPICS_LATEST_VIEWED: {
                final String rootTopicId = DatabaseContract.Topics.getRootTopicId(uri);
                final String userId = getCurrentUserId(uri);

                // The topics CTE carries path and topic_type along, so the outer query can return
                // them without joining topics again.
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

                // Arguments fill the root topic placeholder first, then the user id in the
                // topic_states join.
                return db.rawQuery(sql, new String[] {
                        rootTopicId,
                        userId });
            }

            // Only this branch registers a notification URI. The raw queries above return cursors
            // that are not refreshed by notifyChange.
            default: {
                // Most cases are handled with simple SelectionBuilder.
                final SelectionBuilder builder = buildExpandedSelection(uri, match.code);
                final boolean distinct = DatabaseContractHelper.isQueryDistinct(uri);
                // A projection supplied by the caller always wins. These defaults apply only when
                // it is null, so the multi-table joins get a column list that fits the model
                // class.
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

                final Cursor cursor = builder.
                        where(selection, selectionArgs).
                        query(db, distinct, projection, sortOrder, null);
                final Context context = getContext();
                // getContext() can return null before the provider is attached, so the
                // notification URI is then skipped and the cursor is still returned.
                if (null != context) {
                    cursor.setNotificationUri(context.getContentResolver(), uri);
                }
                return cursor;
            }
        }
    }

    @Override
    public int update(@NonNull final Uri uri, final ContentValues values, final String selection, final String[] selectionArgs) {
        // Updates go through the simple, non-expanded selection for the URI, not the joined one
        // used by query.
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        final int retVal = buildSimpleSelection(uri).
                where(selection, selectionArgs).
                update(db, values);
        // Observers of the URI are notified after every update, including one that changed zero
        // rows.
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
         * Table-qualified names are spliced directly into raw SQL, so the named table or an alias
         * of it must be present in the FROM clause of the statement using them.
         */
        String APP_DASHBOARDS_DASHBOARD_WIDGETS_HIDDEN = "app_dashboards_dashboard_widgets.hidden";
        String APP_DASHBOARDS_USER_CLASSIFICATION = "app_dashboards.user_classification";
        String APP_DASHBOARD_ID = "app_dashboards.id";
        String APP_DASHBOARD_PLATFORM = "app_dashboards.platform";
        String ATTACHMENTS_ID = "attachments.id";
        String BOOKMARKS_ID = "bookmarks._id";
        /**
         * Used in the category CTE queries after joining categories back onto the CTE ids, where
         * it refers to the joined categories table.
         */
        String CATEGORIES_ID = "categories.id";
        String CATEGORIES_NAME = "categories.name";
        String CATEGORIES_NUMBER = "categories.number";
        String CATEGORY_STATES_CATEGORY_ID = "category_states.category_id";
        String CATEGORY_STATES_CATEGORY_STATUS_ID = "category_states.category_status_id";
        String CATEGORY_STATES_LONGEST_STREAK = "category_states.longest_streak";
        String CATEGORY_STATES_NUMBER = "category_states.number";
        String CATEGORY_STATES_USER_ID = "category_states.user_id";
        String CATEGORIES_CATEGORY_TYPE_ID = "categories.category_type_id";
        /**
         * Parent ids are compared with IS in root queries and with = in the recursive step, so
         * NULL parents never match during recursion.
         */
        String CATEGORIES_PARENT_CATEGORY_ID = "categories.parent_category_id";
        /**
         * Each published-or-previewer check compares with IS 1, so a NULL flag, or a user id with
         * no user row, counts as not published and not a previewer. Each such check adds one ?
         * that needs the user id.
         */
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
        String PRODUCT_ASSOCIATIONS_ASSET_TYPE = "product_associations.asset_type";
        String PRODUCT_ASSOCIATIONS_CATEGORY_ID = "product_associations.category_id";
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
        /**
         * Classification checks wrap this in IFNULL(..., ''), so a missing user classification
         * matches only rows whose own classification is NULL or empty.
         */
        String USER_CLASSIFICATION = "user.classification";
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
         * In the latest-viewed query the CTE is aliased as topics, so these names resolve to CTE
         * columns there.
         */
        String TOPICS_PARENT_ID = "topics.parent_id";
        String TOPICS_PATH = "topics.path";
        String TOPICS_TOPIC_TYPE = "topics.topic_type";
        String TOPIC_STATES_USER_ID = "topic_states.user_id";
        String TOPIC_STATES_TOPIC_ID = "topic_states.topic_id";
        String TOPIC_STATES_STATUS = "topic_states.status";
        String TOPIC_STATES_DELETED = "topic_states.deleted";
        /**
         * Read from the outer-joined topic_states row, so it is NULL for topics with no matching
         * viewed state.
         */
        String TOPIC_STATES_MOBILE_CREATED_AT = "topic_states.mobile_created_at";
    }
}
