/*
 * Creates the local SQLite schema through SQLiteOpenHelper and lets callers wipe it. The helper
 * opens the file lazily. The first open of a missing file runs onCreate, which executes each
 * SCHEMA statement in array order: plain tables, then expression-based unique indexes on some of
 * those tables, then fts4 tables that draw their text from content tables. The version is fixed at
 * 1 and onUpgrade has no steps, so tables take their shape from SCHEMA only when a file is
 * created. deleteDatabase removes the file by the same name the constructor uses, so a later open
 * starts again from onCreate.
 */
package com.qualadex.android.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The schema of {@link DatabaseProvider}. Content tables are keyed by the server's id; the user
 * state tables by a local _id, with a unique key per user that an insert replaces. The _fts tables
 * read their text from the content tables.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Shared by the constructor and deleteDatabase. Both must name the same file, or
     * deleteDatabase would remove a different file than the one the helper opens.
     */
    private static final String DATABASE_NAME = "qualadex.db";
    /**
     * SQLiteOpenHelper compares this with the version stored in the file. A new file (stored 0)
     * goes to onCreate, a lower stored number goes to onUpgrade, and a higher one goes to
     * onDowngrade, whose default implementation throws. Raising this to 2, for example, would send
     * every existing version-1 file through the empty onUpgrade. New SCHEMA entries would then
     * reach only newly created files.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * Each content table uses id INTEGER PRIMARY KEY, which SQLite makes an alias of the rowid, so
     * the server id is also the rowid the fts4 tables link to. Link tables such as
     * flashcards_attachments have no key column and rely on a UNIQUE pair instead, so flashcard 3
     * with attachment 8 can appear only once. In per-user tables a table-level UNIQUE builds an
     * implicit index. flashcard_states allows one row for user 7, flashcard 42, category 3, while
     * a row with category 4 is separate. Columns declared synced INTEGER DEFAULT 0 read 0 when an
     * insert leaves them out.
     */
    private static final String[] SCHEMA = {
            "CREATE TABLE annotations (id INTEGER PRIMARY KEY, body TEXT)",
            "CREATE TABLE answers (id INTEGER PRIMARY KEY, content TEXT, correct INTEGER, correct_order INTEGER, flashcard_id INTEGER, matrix_grid_correct TEXT, navigation_item_id INTEGER, rationale TEXT, sort_order INTEGER, text TEXT)",
            "CREATE TABLE app (id INTEGER PRIMARY KEY, facebook_link TEXT, last_forced_mobile_data_reset_at INTEGER, product_email TEXT, product_name TEXT, purchase_order_type_id INTEGER, theme_id INTEGER, twitter_link TEXT)",
            "CREATE TABLE app_dashboards (id INTEGER PRIMARY KEY, hidden_show_on_purchase INTEGER, platform TEXT, user_classification TEXT)",
            "CREATE TABLE app_dashboards_dashboard_widgets (app_dashboard_id INTEGER, dashboard_widget_id INTEGER, hidden INTEGER, sort_order INTEGER, UNIQUE (app_dashboard_id, dashboard_widget_id))",
            "CREATE TABLE asset_association_states (_id INTEGER PRIMARY KEY, asset_association_id INTEGER, mobile_created_at INTEGER, state TEXT, synced INTEGER DEFAULT 0, timestamp INTEGER, user_id INTEGER, UNIQUE (user_id, asset_association_id))",
            "CREATE TABLE asset_associations (id INTEGER PRIMARY KEY, asset_a_context TEXT, asset_a_id INTEGER, asset_a_type TEXT, asset_b_context TEXT, asset_b_id INTEGER, asset_b_type TEXT, button_text TEXT, display_type TEXT, sort_order INTEGER)",
            "CREATE TABLE attachment_states (_id INTEGER PRIMARY KEY, attachment_id INTEGER, current_timestamp INTEGER, elapsed_seconds INTEGER, mobile_created_at INTEGER, synced INTEGER DEFAULT 0, total_time INTEGER, user_id INTEGER, UNIQUE (user_id, attachment_id))",
            "CREATE TABLE attachments (id INTEGER PRIMARY KEY, content_content_type TEXT, content_file_name TEXT, content_file_size INTEGER, content_meta TEXT, content_source_id INTEGER, content_updated_at TEXT, created_at INTEGER, difficulty_lower_bound INTEGER, difficulty_upper_bound INTEGER, display_attachment_id INTEGER, display_description TEXT, display_title TEXT, large_content_url TEXT, large_custom_preview_url TEXT, name TEXT, small_content_url TEXT, small_preserved_ratio_url TEXT, updated_at INTEGER, url TEXT)",
            "CREATE TABLE bookmarks (_id INTEGER PRIMARY KEY, bookmarkable_id INTEGER, bookmarkable_type TEXT, context_id INTEGER, context_type TEXT, deleted INTEGER DEFAULT 0, mobile_created_at INTEGER, synced INTEGER DEFAULT 0, user_id INTEGER)",
            "CREATE TABLE cards (id INTEGER PRIMARY KEY, asset_id INTEGER, asset_type TEXT, deck_id INTEGER, description TEXT, featured_image_id INTEGER, sort_order INTEGER, title TEXT)",
            "CREATE TABLE catalog_page_marquees (id INTEGER PRIMARY KEY, catalog_page_id INTEGER, description TEXT, icon_id INTEGER, image_id INTEGER, sort_order INTEGER, title TEXT)",
            "CREATE TABLE catalog_page_reviews (id INTEGER PRIMARY KEY, by_line TEXT, catalog_page_id INTEGER, review_date TEXT, review_text TEXT, sort_order INTEGER, title TEXT)",
            "CREATE TABLE catalog_pages (id INTEGER PRIMARY KEY, add_affirmative_button_text TEXT, add_description TEXT, add_icon_id INTEGER, add_negative_button_text TEXT, add_title TEXT, description TEXT, hero_image_id INTEGER, icon_id INTEGER, purchase_enabled INTEGER, purchase_order_id INTEGER, questionnaire_id TEXT, rating REAL, remove_affirmative_button_text TEXT, remove_description TEXT, remove_icon_id INTEGER, remove_negative_button_text TEXT, remove_title TEXT, short_description TEXT, title TEXT, visibility INTEGER)",
            "CREATE TABLE catalog_pages_catalog_sections (id INTEGER PRIMARY KEY, catalog_page_id INTEGER, catalog_section_id INTEGER, sort_order INTEGER)",
            "CREATE TABLE catalog_recommended_pages (id INTEGER PRIMARY KEY, catalog_id INTEGER, catalog_page_id INTEGER, classification_id INTEGER, sort_order INTEGER)",
            "CREATE TABLE catalog_sections (id INTEGER PRIMARY KEY, catalog_id INTEGER, sort_order INTEGER, title TEXT)",
            "CREATE TABLE catalogs (id INTEGER PRIMARY KEY, is_active INTEGER)",
            "CREATE TABLE categories (id INTEGER PRIMARY KEY, category_type_id INTEGER, large_image_url TEXT, name TEXT, number INTEGER, parent_category_id INTEGER, published INTEGER, small_image_url TEXT)",
            "CREATE TABLE category_states (_id INTEGER PRIMARY KEY, category_id INTEGER, category_status_id INTEGER, longest_streak INTEGER, mobile_created_at INTEGER, number INTEGER, synced INTEGER DEFAULT 0, user_id INTEGER, UNIQUE (user_id, category_id))",
            "CREATE TABLE category_statuses (id INTEGER PRIMARY KEY, name TEXT)",
            "CREATE TABLE category_types (id INTEGER PRIMARY KEY, display_name_plural TEXT, display_name_singular TEXT)",
            "CREATE TABLE checklist_items (id INTEGER PRIMARY KEY, action TEXT, checklist_id INTEGER, display_name TEXT, navigation_item_id INTEGER, sort_order INTEGER, value INTEGER)",
            "CREATE TABLE checklist_states (_id INTEGER PRIMARY KEY, checklist_id INTEGER, completed INTEGER, completed_checklist_item_ids TEXT, created_at INTEGER, mobile_created_at INTEGER, synced INTEGER DEFAULT 0, updated_at INTEGER, user_id INTEGER, UNIQUE (user_id, checklist_id))",
            "CREATE TABLE checklists (id INTEGER PRIMARY KEY, classification_id INTEGER, context TEXT, display_name TEXT)",
            "CREATE TABLE classifications (id INTEGER PRIMARY KEY, display_name TEXT, name TEXT, preferred_purchase_order_id INTEGER)",
            "CREATE TABLE content_sources (id INTEGER PRIMARY KEY, description_html TEXT, featured_attachment_id INTEGER, name TEXT, preview_attachment_id INTEGER, visibility INTEGER)",
            "CREATE TABLE cross_sells (_id INTEGER PRIMARY KEY, app_icon_url TEXT, app_promotional_image_url TEXT, cta_link TEXT)",
            "CREATE TABLE dashboard_widgets (id INTEGER PRIMARY KEY, config TEXT, icon_attachment_id INTEGER, name TEXT, navigation_group_id INTEGER, question_id INTEGER, widget_type TEXT)",
            "CREATE TABLE dashboard_widgets_decks (id INTEGER PRIMARY KEY, dashboard_widget_id INTEGER, deck_id INTEGER, sort_order INTEGER)",
            "CREATE TABLE decks (id INTEGER PRIMARY KEY, content_source_id INTEGER, created_at INTEGER, deck_type TEXT, difficulty_lower_bound INTEGER, difficulty_upper_bound INTEGER, display_attachment_id INTEGER, display_description TEXT, display_title TEXT, icon_id INTEGER, title TEXT, updated_at INTEGER)",
            "CREATE TABLE difficulty_levels (id INTEGER PRIMARY KEY, difficulty_level INTEGER, label TEXT)",
            "CREATE TABLE flashcard_states (_id INTEGER PRIMARY KEY, category_id INTEGER, correct INTEGER, flashcard_id INTEGER, flashcard_status_id INTEGER, last_reset_at INTEGER, mobile_created_at INTEGER, raw_answer_data TEXT, synced INTEGER DEFAULT 0, time_in_seconds INTEGER, user_id INTEGER, UNIQUE (user_id, flashcard_id, category_id))",
            "CREATE TABLE flashcard_states_answers (answer_id INTEGER, flashcard_state_id INTEGER, UNIQUE (flashcard_state_id, answer_id))",
            "CREATE TABLE flashcard_statuses (id INTEGER PRIMARY KEY, name TEXT)",
            "CREATE TABLE flashcards (id INTEGER PRIMARY KEY, blank_text_columns INTEGER, matrix_grid_column_headers TEXT, question TEXT, question_type TEXT, rationale TEXT, seconds_per_question_delta INTEGER, v2_flashcard_id INTEGER)",
            "CREATE TABLE flashcards_attachments (attachment_id INTEGER, flashcard_id INTEGER, UNIQUE (flashcard_id, attachment_id))",
            "CREATE TABLE groupings (id INTEGER PRIMARY KEY, completion_time INTEGER, created_at INTEGER, grouping_type TEXT, name TEXT, updated_at INTEGER)",
            "CREATE TABLE highlights (_id INTEGER PRIMARY KEY, deleted INTEGER DEFAULT 0, highlight_text TEXT, mobile_created_at INTEGER, occurrence INTEGER, resource_id INTEGER, resource_type TEXT, section_id TEXT, synced INTEGER DEFAULT 0, user_id INTEGER)",
            "CREATE TABLE hotspots (id INTEGER PRIMARY KEY, attachment_id INTEGER, v3_flashcard_id INTEGER, width INTEGER, x1 INTEGER, x2 INTEGER, y1 INTEGER, y2 INTEGER)",
            "CREATE TABLE learning_modules (id INTEGER PRIMARY KEY, additional_information_html TEXT, completion_page_html TEXT, completion_time INTEGER, description TEXT, featured_attachment_id INTEGER, title TEXT)",
            "CREATE TABLE library_taggings (id INTEGER PRIMARY KEY, parent_id INTEGER, sort_order INTEGER, tag_id INTEGER)",
            "CREATE TABLE mathml_images (id INTEGER PRIMARY KEY, content TEXT, name TEXT, url_content TEXT, UNIQUE (name))",
            "CREATE TABLE module_sections (id INTEGER PRIMARY KEY, completion_page_html TEXT, created_at INTEGER, description TEXT, learning_module_id INTEGER, sort_order INTEGER, title TEXT, updated_at INTEGER)",
            "CREATE TABLE navigation_groups (id INTEGER PRIMARY KEY, created_at INTEGER, name TEXT, updated_at INTEGER)",
            "CREATE TABLE navigation_icons (id INTEGER PRIMARY KEY)",
            "CREATE TABLE navigation_items (id INTEGER PRIMARY KEY, active_name TEXT, active_navigation_icon_id INTEGER, name TEXT, navigation_destination TEXT, navigation_group_id INTEGER, navigation_icon_id INTEGER, resource_id INTEGER, sort_order INTEGER, theme_color_key TEXT)",
            "CREATE TABLE notes (_id INTEGER PRIMARY KEY, content TEXT, context_id INTEGER, context_type TEXT, created_at INTEGER, deleted INTEGER DEFAULT 0, mobile_created_at INTEGER, notable_id INTEGER, notable_type TEXT, synced INTEGER DEFAULT 0, updated_at INTEGER, user_id INTEGER)",
            "CREATE TABLE possibility_of_passing (_id INTEGER PRIMARY KEY, calculated_at INTEGER, confidence INTEGER, mobile_created_at INTEGER, next_adjustment INTEGER, possibility_of_passing INTEGER, questions_answered INTEGER, questions_considered INTEGER, segments TEXT, synced INTEGER DEFAULT 0, total_adjustments INTEGER, user_id INTEGER, UNIQUE (user_id))",
            "CREATE TABLE product_associations (id INTEGER PRIMARY KEY, asset_id INTEGER, asset_type TEXT, category_id INTEGER, created_at INTEGER, sort_order INTEGER, updated_at INTEGER, visibility INTEGER)",
            "CREATE TABLE product_var_types (id INTEGER PRIMARY KEY, key TEXT)",
            "CREATE TABLE product_vars (id INTEGER PRIMARY KEY, product_var_type_id INTEGER, value TEXT)",
            "CREATE TABLE purchase_order_types (id INTEGER PRIMARY KEY, name TEXT)",
            "CREATE TABLE purchase_orders (id INTEGER PRIMARY KEY, days_until_expiration INTEGER, description_html TEXT, expired_banner_action_text TEXT, expired_banner_text_template TEXT, extend_banner_action_text TEXT, extend_banner_show_days INTEGER, extend_banner_text_template TEXT, google_product_id TEXT, is_free INTEGER, name TEXT, parent_id INTEGER, purchase_order_type_id INTEGER, show_on_mobile INTEGER, sort_order INTEGER, tagline_html TEXT, upgrade_image_url TEXT, user_classification TEXT)",
            "CREATE TABLE purchase_orders_app_dashboards (app_dashboard_id INTEGER, purchase_order_id INTEGER, UNIQUE (purchase_order_id, app_dashboard_id))",
            "CREATE TABLE purchase_orders_attachments (attachment_id INTEGER, purchase_order_id INTEGER, UNIQUE (purchase_order_id, attachment_id))",
            "CREATE TABLE purchase_orders_categories (category_id INTEGER, purchase_order_id INTEGER, UNIQUE (purchase_order_id, category_id))",
            "CREATE TABLE purchase_orders_features (feature TEXT, purchase_order_id INTEGER, UNIQUE (purchase_order_id, feature))",
            "CREATE TABLE purchase_orders_learning_modules (learning_module_id INTEGER, purchase_order_id INTEGER, UNIQUE (purchase_order_id, learning_module_id))",
            "CREATE TABLE purchase_orders_navigation_items (navigation_item_id INTEGER, purchase_order_id INTEGER, UNIQUE (purchase_order_id, navigation_item_id))",
            "CREATE TABLE purchase_receipts (_id INTEGER PRIMARY KEY, auto_renew INTEGER, expires_at INTEGER, mobile_created_at INTEGER, payment_method TEXT, platform TEXT, platform_receipt TEXT, purchase_order_id INTEGER, purchased_at INTEGER, starts_at INTEGER, subscription_data TEXT, synced INTEGER DEFAULT 0, trial_mode INTEGER, unrealized INTEGER, user_id INTEGER)",
            "CREATE TABLE questionnaire_state (_id INTEGER PRIMARY KEY, hlt_user_id INTEGER, question_id INTEGER, questionnaire_id TEXT, response TEXT, timestamp INTEGER, UNIQUE (hlt_user_id, questionnaire_id, question_id))",
            "CREATE TABLE questions_answered_count_states (_id INTEGER PRIMARY KEY, count INTEGER, date TEXT, mobile_created_at INTEGER, synced INTEGER DEFAULT 0, user_id INTEGER, UNIQUE (user_id, date))",
            "CREATE TABLE rating_states (_id INTEGER PRIMARY KEY, mobile_created_at INTEGER, rateable_id INTEGER, rateable_type TEXT, rating INTEGER, rating_type TEXT, synced INTEGER DEFAULT 0, user_id INTEGER, UNIQUE (user_id, rateable_id, rateable_type, rating_type))",
            "CREATE TABLE sync_history (asset_uri TEXT, priority INTEGER, updated_at INTEGER, UNIQUE (asset_uri))",
            "CREATE TABLE sync_user_history (asset_uri TEXT, updated_at INTEGER, user_id INTEGER, UNIQUE (user_id, asset_uri))",
            "CREATE TABLE tags (id INTEGER PRIMARY KEY, name TEXT, visibility INTEGER)",
            "CREATE TABLE tags_assets (asset_id INTEGER, asset_last_updated_at INTEGER, asset_title TEXT, asset_type TEXT, tag_id INTEGER, UNIQUE (tag_id, asset_id, asset_type))",
            "CREATE TABLE themes (id INTEGER PRIMARY KEY, content_css TEXT)",
            "CREATE TABLE topic_states (_id INTEGER PRIMARY KEY, deleted INTEGER DEFAULT 0, mobile_created_at INTEGER, status TEXT, synced INTEGER DEFAULT 0, topic_id INTEGER, user_id INTEGER, UNIQUE (user_id, topic_id, status))",
            "CREATE TABLE topics (id INTEGER PRIMARY KEY, content TEXT, content_source_id INTEGER, created_at INTEGER, difficulty_lower_bound INTEGER, difficulty_upper_bound INTEGER, display_attachment_id INTEGER, display_description TEXT, display_title TEXT, featured_attachment_id INTEGER, parent_id INTEGER, path TEXT, sort_order INTEGER, title TEXT, topic_type TEXT, updated_at INTEGER)",
            "CREATE TABLE user (id INTEGER PRIMARY KEY, ab_test_opt_out INTEGER, account_type TEXT, authentication_token TEXT, banned_from_discussions INTEGER, catalog_pricing_enabled INTEGER, classification TEXT, email TEXT, estimated_test_date INTEGER, expected_graduation_date INTEGER, facebook_authentication_token TEXT, first_name TEXT, institution TEXT, last_forced_mobile_data_reset_at INTEGER, last_name TEXT, last_reset_at INTEGER, last_shown_share_message INTEGER, longest_streak INTEGER, phone TEXT, previewer INTEGER, reset_password_token TEXT, sign_in_count INTEGER, tester INTEGER, zip_code TEXT)",
            "CREATE TABLE user_profile_configuration (id INTEGER PRIMARY KEY, classification_id INTEGER, data_type TEXT, display_name TEXT, sort_order INTEGER, user_profile_column_name TEXT)",
            "CREATE TABLE user_profile_states (_id INTEGER PRIMARY KEY, key TEXT, mobile_created_at INTEGER, synced INTEGER DEFAULT 0, user_id INTEGER, value TEXT, UNIQUE (user_id, key))",
            "CREATE TABLE user_quizzes (_id INTEGER PRIMARY KEY, category_id INTEGER, deleted INTEGER DEFAULT 0, mobile_created_at INTEGER, quiz_id INTEGER, quiz_name TEXT, review_after_finish INTEGER, synced INTEGER DEFAULT 0, user_id INTEGER)",
            "CREATE TABLE user_quizzes_flashcards (flashcard_id INTEGER, user_quiz_id INTEGER, UNIQUE (user_quiz_id, flashcard_id))",
            "CREATE TABLE user_states (_id INTEGER PRIMARY KEY, longest_streak INTEGER, mobile_created_at INTEGER, synced INTEGER DEFAULT 0, user_id INTEGER, UNIQUE (user_id))",
            "CREATE UNIQUE INDEX bookmarks_unique ON bookmarks (user_id, bookmarkable_id, bookmarkable_type, context_id, IFNULL(context_type, ''))",
            "CREATE UNIQUE INDEX notes_unique ON notes (user_id, notable_id, notable_type, context_id, IFNULL(context_type, ''))",
            "CREATE UNIQUE INDEX highlights_unique ON highlights (user_id, resource_id, resource_type, IFNULL(section_id, ''), occurrence, IFNULL(highlight_text, ''))",
            "CREATE UNIQUE INDEX purchase_receipts_unique ON purchase_receipts (user_id, purchase_order_id, IFNULL(platform_receipt, ''))",
            "CREATE VIRTUAL TABLE attachments_fts USING fts4(content=\"attachments\", name)",
            "CREATE VIRTUAL TABLE categories_fts USING fts4(content=\"categories\", name)",
            "CREATE VIRTUAL TABLE flashcards_fts USING fts4(content=\"flashcards\", question, rationale)",
            "CREATE VIRTUAL TABLE topics_fts USING fts4(content=\"topics\", title, content)"
    };

    /**
     * Opens nothing yet. SQLiteOpenHelper creates or opens the file on the first
     * getWritableDatabase or getReadableDatabase call, and only then can onCreate run.
     */
    public DatabaseHelper(Context context) {
        // The null factory gives the platform's default cursors. The name resolves to a file in
        // the app's private database directory, and after onCreate the file is stamped with
        // DATABASE_VERSION.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Static, so it can run without a helper instance. A new helper that opens the database
     * afterwards finds no file and runs onCreate again, which gives empty tables that must be
     * filled again.
     */
    public static void deleteDatabase(Context context) {
        // Context.deleteDatabase reports whether a file was removed. The result is dropped here,
        // so calling this when no database exists simply does nothing.
        context.deleteDatabase(DATABASE_NAME);
    }

    /**
     * SQLiteOpenHelper calls this inside a transaction and stores the version only after it
     * returns. If any statement throws, the whole schema rolls back and the next open tries
     * onCreate again from the start, rather than leaving a half-built file stamped as version 1.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Order matters. Each CREATE UNIQUE INDEX names a table created earlier in the array, so
        // moving one above its table would fail with no such table. Those indexes wrap nullable
        // columns in IFNULL because SQLite treats NULLs as distinct in unique keys. Without it,
        // two bookmarks for user 5, item 9, context 3 with a NULL context_type would both be
        // accepted. With the NULL folded into one fixed value, the second insert collides with the
        // first.
        for (String statement : SCHEMA) {
            // execSQL runs a single statement per call, which is why SCHEMA is an array rather
            // than one script. The fts4 tables declared with content= are external-content tables:
            // SQLite keeps no copy of the text, and this schema adds no triggers. Their index
            // therefore changes only when rows are written to the _fts table itself, matched to
            // the content row by rowid.
            db.execSQL(statement);
        }
    }

    /**
     * SQLiteOpenHelper calls this only when the stored version is below DATABASE_VERSION. It runs
     * inside a transaction and records newVersion once the method returns. With this empty body,
     * an older file would be marked current while keeping its old tables.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only version 1 exists.
    }
}
