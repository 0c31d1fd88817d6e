package com.qualadex.android.provider;

import android.content.ContentResolver;

import java.util.Locale;

/**
 * The URI kinds {@link DatabaseProvider} serves. Each entry's path is registered under the provider
 * authority, with its ordinal as the match code. {@code insert()} switches on the ordinal, so the
 * entries marked with a number must keep that position.
 */
public enum DatabaseUriEnum {
    /**
     * The trailing numbers are the ordinals insert() relies on. Adding, removing or moving any
     * entry above a numbered one shifts it. For example, dropping ANNOTATIONS_ID would turn
     * CATEGORIES from 4 into 3, and its inserts would reach a different case. New entries
     * therefore go after USER_STATE_ID.
     */
    FLASHCARDS("flashcards", "flashcards"), // 0
    ANNOTATIONS_ID("annotations/id/*"),
    /**
     * The wildcard sits mid-path, and only a trailing "*" makes an item type. This entry therefore
     * gets vnd.android.cursor.dir/vnd.qualadex.flashcards_id_attachments.
     */
    FLASHCARDS_ID_ATTACHMENTS("flashcards/id/*/attachments", "flashcards_attachments"), // 2
    ANSWERS_ID("answers/id/*"),
    CATEGORIES("categories", "categories"), // 4
    APP_DASHBOARDS_ID("app_dashboards/id/*"),
    APP_DASHBOARD_ID_DASHBOARD_WIDGETS("app_dashboards/id/*/dashboard_widgets"),
    APP_DASHBOARDS_ALL_DASHBOARD_WIDGETS("app_dashboards/dashboard_widgets"),
    ASSET_ASSOCIATION_STATES_RESET("asset_association_states/reset"),
    ASSET_ASSOCIATION_STATE_ID("asset_association_states/id/*"),
    ASSET_ASSOCIATIONS_TYPE_EXHIBIT_GROUPING("asset_associations/flashcard/*/exhibit_grouping"),
    ASSET_ASSOCIATIONS_TYPE_FLASHCARD_CONTEXT_QUESTION_TYPE_ATTACHMENT("asset_associations/flashcard/*/question/attachments"),
    ASSET_ASSOCIATIONS_TYPE_FLASHCARD_CONTEXT_QUESTION_TYPE_FLASHCARD("asset_associations/flashcard/*/question/flashcards"),
    ASSET_ASSOCIATIONS_TYPE_FLASHCARD_CONTEXT_QUESTION_TYPE_TOPIC("asset_associations/flashcard/*/question/topics"),
    ASSET_ASSOCIATIONS_TYPE_FLASHCARD_CONTEXT_RATIONALE_TYPE_ATTACHMENT("asset_associations/flashcard/*/rationale/attachments"),
    ASSET_ASSOCIATIONS_TYPE_FLASHCARD_CONTEXT_RATIONALE_TYPE_FLASHCARD("asset_associations/flashcard/*/rationale/flashcards"),
    ANSWERS("answers", "answers"), // 16
    ASSET_ASSOCIATIONS_TYPE_FLASHCARD_CONTEXT_RATIONALE_TYPE_TOPIC("asset_associations/flashcard/*/rationale/topics"),
    SYNC_HISTORY("sync_history", "sync_history"), // 18
    /**
     * Shares sync_history with SYNC_HISTORY, so a plain selection on either reads the same table.
     * Only the match code tells the two apart.
     */
    SYNC_HISTORY_ASSET_URI("sync_history/asset/*", "sync_history"), // 19
    PRODUCT_VAR_TYPES("product_var_types", "product_var_types"), // 20
    PRODUCT_VAR_TYPES_ID("product_var_types/id/*", "product_var_types"), // 21
    ASSET_ASSOCIATIONS_TYPE_GROUPING_ASSET_ASSOCIATION_TYPE_FLASHCARD("asset_associations/groupings/flashcards"),
    PRODUCT_VARS("product_vars", "product_vars"), // 23
    ASSET_ASSOCIATIONS_TYPE_GROUPING_ASSET_ASSOCIATION("asset_associations/grouping/*/asset_associations"),
    APP("app", "app"), // 25
    CATEGORY_TYPES("category_types", "category_types"), // 26
    ASSET_ASSOCIATIONS_TYPE_GROUPING_TOPICS("asset_associations/grouping/*/topics"),
    ASSET_ASSOCIATIONS_TYPE_GROUPING_FLASHCARDS("asset_associations/grouping/*/flashcards"),
    PURCHASE_ORDERS("purchase_orders", "purchase_orders"), // 29
    ASSET_ASSOCIATIONS_TYPE_MODULE_SECTION_ASSET_ASSOCIATION("asset_associations/module_section/*/asset_associations"),
    ASSET_ASSOCIATIONS_TYPE_TOPIC_ASSET_TRAY("asset_associations/topic/*/asset_tray"),
    ASSET_ASSOCIATIONS_TYPE_TOPIC_CONTEXT_CONTENT_TYPE_ATTACHMENT("asset_associations/topic/*/content/attachments"),
    ASSET_ASSOCIATIONS_TYPE_TOPIC_CONTEXT_CONTENT_TYPE_FLASHCARD("asset_associations/topic/*/content/flashcards"),
    ASSET_ASSOCIATIONS_TYPE_TOPIC_CONTEXT_CONTENT_TYPE_TOPIC("asset_associations/topic/*/content/topics"),
    ASSET_ASSOCIATIONS_TYPE_TOPIC_PRIMARY_ACTION("asset_associations/topic/*/primary_action"),
    ATTACHMENT_STATES_RESET("attachment_states/reset"),
    ATTACHMENT_STATES_ID("attachment_states/id/*"),
    /**
     * Ends in "*", so this search URI is typed as an item:
     * vnd.android.cursor.item/vnd.qualadex.attachment_fts.
     */
    ATTACHMENT_FTS("attachments_fts/*"),
    AVAILABLE_V3_FLASHCARDS("available_flashcards"),
    AVAILABLE_V3_FLASHCARDS_ASSET("available_flashcards/asset/*"),
    AVAILABLE_V3_FLASHCARDS_ASSET_TYPE("available_flashcards/asset_type/*"),
    BOOKMARKS_RESET("bookmarks/reset"),
    BOOKMARK_ID("bookmarks/id/*"),
    BOOKMARKS_BOOKMARKABLE_ASSET("bookmarks/search/*"),
    BOOKMARKS_BOOKMARKABLE_TYPE_TOPIC("bookmarks/search_topics/*"),
    CARDS_ID("cards/id/*"),
    CATALOG_PAGE_MARQUEE_ID("catalog_page_marquees/id/*"),
    CATALOG_PAGE_REVIEW_ID("catalog_page_reviews/id/*"),
    CATALOG_PAGE_ID("catalog_pages/id/*"),
    CATALOG_PAGES_APP_DASHBOARD("catalog_pages/id/*/app_dashboards"),
    CATALOG_PAGES_ASSET_TYPE_ATTACHMENT("catalog_pages/attachment/*"),
    PURCHASE_ORDERS_FEATURES("purchase_orders_features", "purchase_orders_features"), // 52
    CATALOG_PAGES_ASSET_TYPE_CATEGORY("catalog_pages/category/*"),
    CATALOG_PAGES_ASSET_TYPE_FLASHCARD("catalog_pages/flashcard/*"),
    CATALOG_PAGES_ASSET_TYPE_LEARNING_MODULE("catalog_pages/learning_module/*"),
    PURCHASE_ORDER_TYPES("purchase_order_types", "purchase_order_types"), // 56
    CATALOG_PAGES_ASSET_TYPE_NAVIGATION_ITEM("catalog_pages/navigation_item/*"),
    CATEGORY_STATUSES("category_statuses", "category_statuses"), // 58
    FLASHCARD_STATUSES("flashcard_statuses", "flashcard_statuses"), // 59
    MATHML_IMAGES("mathml_images", "mathml_images"), // 60
    CATALOG_PAGES_ASSET_TYPE_TOPIC("catalog_pages/topic/*"),
    USER("user", "user"), // 62
    USER_ID("user/id/*", "user"), // 63
    NAVIGATION_ICONS("navigation_icons", "navigation_icons"), // 64
    NAVIGATION_ICONS_ID("navigation_icons/id/*", "navigation_icons"), // 65
    NAVIGATION_ITEMS("navigation_items", "navigation_items"), // 66
    NAVIGATION_ITEMS_ID_PURCHASE_ORDERS("navigation_items/id/*/purchase_orders", "navigation_items"), // 67
    CATALOG_PAGES_RECOMMENDED("catalog_pages/recommended/*"),
    NAVIGATION_ITEMS_ID("navigation_items/id/*", "navigation_items"), // 69
    NAVIGATION_GROUPS("navigation_groups", "navigation_groups"), // 70
    NAVIGATION_GROUPS_ID("navigation_groups/id/*", "navigation_groups"), // 71
    SYNC_USER_HISTORY("sync_user_history", "sync_user_history"), // 72
    SYNC_USER_HISTORY_ASSET_URI("sync_user_history/asset/*", "sync_user_history"), // 73
    ATTACHMENTS("attachments", "attachments"), // 74
    CATALOG_PAGES_CATALOG_SECTION_ID("catalog_pages_catalog_sections/catalog_section/*"),
    ATTACHMENTS_ID("attachments/id/*", "attachments"), // 76
    CROSS_SELLS("cross_sells", "cross_sells"), // 77
    CATALOG_RECOMMENDED_PAGE_ID("catalog_recommended_pages/id/*"),
    HOTSPOTS("hotspots", "hotspots"), // 79
    /**
     * Numbered but with no table. As the table field notes, insert has to write such rows itself
     * rather than through a table value.
     */
    USER_QUIZZES("user_quizzes"), // 80
    CATALOG_SECTION_ID("catalog_sections/id/*"),
    CATALOG_ID("catalogs/id/*"),
    CATEGORIES_ID("categories/id/*"),
    CATEGORIES_RESUME("categories/resume"),
    CATEGORIES_SUBCATEGORIES("categories/subcategories"),
    CATEGORIES_CATEGORY_STATES("categories/category_states"),
    THEMES("themes", "themes"), // 87
    THEMES_ID("themes/id/*", "themes"), // 88
    CATEGORIES_CATEGORIES_BY_PARENT_ID("categories/stats/*"),
    ANNOTATIONS("annotations", "annotations"), // 90
    CATEGORIES_ASSETS("categories/category_type/*/assets/*"),
    CATEGORIES_FLASHCARDS("categories/recursive/*/flashcards"),
    TOPICS("topics", "topics"), // 93
    APP_DASHBOARDS("app_dashboards", "app_dashboards"), // 94
    CATEGORIES_QUIZZES("categories/quizzes/*"),
    CATEGORIES_ID_FLASHCARDS_FLASHCARD_STATUS_ID("categories/id/*/flashcards/status/*"),
    CATEGORIES_ID_FLASHCARDS_FLASHCARD_STATE_UNANSWERED("categories/id/*/flashcards/unanswered/*"),
    DASHBOARD_WIDGETS("dashboard_widgets", "dashboard_widgets"), // 98
    CATEGORIES_ID_FLASHCARDS_FLASHCARD_STATE_CORRECT("categories/id/*/flashcards/correct/*"),
    CATEGORIES_ID_FLASHCARDS_FLASHCARD_SAVED_STATUS("categories/id/*/flashcards/saved"),
    /**
     * One wildcard per segment. A URI with a third segment does not match here; it reaches the
     * three-wildcard entry instead. The trailing "*" makes this an item type.
     */
    QUESTIONNAIRE_STATES_HLT_USER_ID_QUESTIONNAIRE_ID("questionnaire_state/*/*", "questionnaire_state"), // 101
    CATEGORIES_FTS("categories_fts/*"),
    CATEGORY_STATES_RESET("category_states/reset"),
    GROUPINGS("groupings", "groupings"), // 104
    CATEGORY_STATE_ID("category_states/id/*"),
    CLASSIFICATIONS("classifications", "classifications"), // 106
    CATEGORY_STATE_CATEGORY_ID("category_states/category/*"),
    CATEGORY_TYPES_ID("category_types/id/*"),
    USER_PROFILE_CONFIGURATIONS("user_profile_configurations", "user_profile_configuration"), // 109
    LEARNING_MODULES("learning_modules", "learning_modules"), // 110
    /**
     * The table is a join, used as the FROM clause as it stands. With a null projection,
     * SelectionBuilder selects *, navigation_items.*, category_types.*. A column both tables have,
     * such as id, then reads the category_types value. Being a LEFT OUTER JOIN, a category type
     * with no matching navigation item still appears, with its navigation_items columns null.
     */
    CATEGORY_TYPES_NAVIGATION_DESTINATION("category_types/navigation_destination", "category_types LEFT OUTER JOIN navigation_items ON category_types.id=navigation_items.resource_id"),
    MODULE_SECTIONS("module_sections", "module_sections"), // 112
    CHECKLIST_ITEMS_ID("checklist_items/id/*"),
    DECKS("decks", "decks"), // 114
    CHECKLIST_ITEMS_ACTION_ACTION_COMPLETED_COUNT("checklist_items/action/*/*"),
    CARDS("cards", "cards"), // 116
    CHECKLIST_STATES_RESET("checklist_states/reset"),
    DASHBOARD_WIDGETS_DECKS("dashboard_widgets_decks", "dashboard_widgets_decks"), // 118
    CHECKLIST_STATES_ID("checklist_states/id/*"),
    CHECKLISTS_ID("checklists/id/*"),
    CHECKLISTS("checklists", "checklists"), // 121
    CHECKLISTS_ID_CLASSIFICATION("checklists/id/*/classification"),
    CHECKLISTS_CHECKLIST_CONTEXT("checklists/context/*"),
    CLASSIFICATIONS_ID("classifications/id/*"),
    CHECKLIST_ITEMS("checklist_items", "checklist_items"), // 125
    CONTENT_SOURCE_ID("content_sources/id/*"),
    DASHBOARD_WIDGETS_ID("dashboard_widgets/id/*"),
    TAGS("tags", "tags"), // 128
    DASHBOARD_WIDGETS_DECKS_ID("dashboard_widgets_decks/id/*"),
    DASHBOARD_WIDGETS_DECKS_DECKS("dashboard_widgets_decks/dashboard_widget/*/decks"),
    LIBRARY_TAGGINGS("library_taggings", "library_taggings"), // 131
    DECKS_ID("decks/id/*"),
    CATALOGS("catalogs", "catalogs"), // 133
    DIFFICULTY_LEVEL_ID("difficulty_levels/id/*"),
    CATALOG_SECTIONS("catalog_sections", "catalog_sections"), // 135
    FLASHCARD_STATES_RESET("flashcard_states/reset"),
    CATALOG_PAGES("catalog_pages", "catalog_pages"), // 137
    FLASHCARD_STATE_ID("flashcard_states/id/*"),
    FLASHCARD_STATE_FLASHCARD_ID_CATEGORY_ID("flashcard_states/flashcard/*/category/*"),
    FLASHCARD_STATES_FLASHCARD_STATUSES_CORRECT_AND_INCORRECT("flashcard_states/statuses/correct_and_incorrect"),
    FLASHCARD_STATES_FLASHCARD_STATUSES_BY_CATEGORY("flashcard_states/statuses/by_category"),
    FLASHCARD_STATES_ANSWERS_FLASHCARD_STATE_ID("flashcard_states_answers/flashcard_state/*"),
    FLASHCARDS_ID("flashcards/id/*"),
    FLASHCARDS_ID_ANSWERS("flashcards/id/*/answers"),
    FLASHCARDS_ATTACHMENTS("flashcards_attachments", "flashcards_attachments"),
    FLASHCARDS_FTS("flashcards_fts/*"),
    CATALOG_PAGES_CATALOG_SECTIONS("catalog_pages_catalog_sections", "catalog_pages_catalog_sections"), // 147
    CATALOG_RECOMMENDED_PAGES("catalog_recommended_pages", "catalog_recommended_pages"), // 148
    GROUPINGS_ID("groupings/id/*"),
    CATALOG_PAGE_MARQUEES("catalog_page_marquees", "catalog_page_marquees"), // 150
    HIGHLIGHT_ID("highlights/id/*"),
    CATALOG_PAGE_REVIEWS("catalog_page_reviews", "catalog_page_reviews"), // 152
    HOTSPOTS_ID("hotspots/id/*"),
    DIFFICULTY_LEVELS("difficulty_levels", "difficulty_levels"), // 154
    LEARNING_MODULE_ID("learning_modules/id/*"),
    CONTENT_SOURCES("content_sources", "content_sources"), // 156
    LIBRARY_TAGGINGS_ID("library_taggings/id/*"),
    MATHML_IMAGES_NAME("mathml_images/name/*"),
    PURCHASE_ORDERS_CATEGORIES("purchase_orders_categories", "purchase_orders_categories"), // 159
    PURCHASE_ORDERS_NAVIGATION_ITEMS("purchase_orders_navigation_items", "purchase_orders_navigation_items"), // 160
    PURCHASE_ORDERS_ATTACHMENTS("purchase_orders_attachments", "purchase_orders_attachments"), // 161
    MODULE_SECTION_ID("module_sections/id/*"),
    PURCHASE_ORDERS_LEARNING_MODULES("purchase_orders_learning_modules", "purchase_orders_learning_modules"), // 163
    PURCHASE_ORDERS_APP_DASHBOARDS("purchase_orders_app_dashboards", "purchase_orders_app_dashboards"), // 164
    USER_QUIZZES_FLASHCARDS("user_quizzes_flashcards", "user_quizzes_flashcards"), // 165
    NAVIGATION_ITEMS_ID_PURCHASE_ORDERS_OWNED("navigation_items/id/*/purchase_orders/owned"),
    NOTES_RESET("notes/reset"),
    NOTE_ID("notes/id/*"),
    PRODUCT_ASSOCIATIONS_TYPE_ATTACHMENT("product_associations/attachments"),
    PRODUCT_ASSOCIATIONS_TYPE_ATTACHMENT_ATTACHMENT_ID("product_associations/attachments/id/*"),
    PRODUCT_ASSOCIATIONS_TYPE_ATTACHMENT_CATEGORIES_ATTACHMENTS("product_associations/attachments/category/*"),
    PRODUCT_ASSOCIATIONS_TYPE_ATTACHMENT_CATEGORY_TYPES_ATTACHMENTS("product_associations/attachments/category_type/*"),
    PRODUCT_ASSOCIATIONS_TYPE_FLASHCARD("product_associations/flashcards"),
    PRODUCT_ASSOCIATIONS_TYPE_FLASHCARD_FLASHCARD_ID("product_associations/flashcards/id/*"),
    PRODUCT_ASSOCIATIONS_TYPE_FLASHCARD_FLASHCARD_ID_CATEGORY_ID("product_associations/flashcards/id/*/category/*"),
    PRODUCT_ASSOCIATIONS_TYPE_FLASHCARD_FLASHCARD_ID_CATEGORY_NULL("product_associations/flashcards/id/*/no_category"),
    PRODUCT_ASSOCIATIONS_TYPE_FLASHCARD_CATEGORIES_FLASHCARDS("product_associations/flashcards/category/*"),
    PRODUCT_ASSOCIATIONS_TYPE_GROUPINGS("product_associations/groupings/category_type/*"),
    PRODUCT_ASSOCIATIONS_TYPE_LEARNING_MODULE("product_associations/learning_modules"),
    PRODUCT_ASSOCIATIONS_TYPE_LEARNING_MODULE_CATEGORY_TYPES_LEARNING_MODULES("product_associations/learning_modules/category_type/*"),
    PRODUCT_ASSOCIATIONS_TYPE_LEARNING_MODULE_STATES("product_associations/learning_module_states"),
    PRODUCT_ASSOCIATIONS_TYPE_TOPIC("product_associations/topics"),
    PRODUCT_ASSOCIATIONS_TYPE_TOPIC_TOPIC_ID("product_associations/topics/id/*"),
    PRODUCT_ASSOCIATIONS_TYPE_TOPIC_CATEGORIES_TOPICS("product_associations/topics/category/*"),
    PRODUCT_ASSOCIATIONS_TYPE_TOPIC_CATEGORY_TYPES_TOPICS("product_associations/topics/category_type/*"),
    PRODUCT_VAR_TYPES_KEY_PRODUCT_VARS("product_var_types/key/*/product_vars"),
    ASSET_ASSOCIATIONS("asset_associations", "asset_associations"), // 187
    PRODUCT_ASSOCIATIONS("product_associations", "product_associations"), // 188
    APP_DASHBOARDS_DASHBOARD_WIDGETS("app_dashboards_dashboard_widgets/*", "app_dashboards_dashboard_widgets"), // 189
    PRODUCT_VARS_ID("product_vars/id/*"),
    TAGS_ASSETS("tags_assets", "tags_assets"), // 191
    PURCHASE_ORDER_TYPES_ID("purchase_order_types/id/*"),
    PURCHASE_ORDERS_ADDON("purchase_orders/addon"),
    PURCHASE_ORDERS_OWNED("purchase_orders/owned"),
    PURCHASE_ORDERS_OWNED_APP_DASHBOARDS_IDS("purchase_orders/owned/app_dashboard_ids"),
    PURCHASE_ORDERS_OWNED_ATTACHMENT_IDS("purchase_orders/owned/attachment_ids"),
    PURCHASE_ORDERS_OWNED_CATEGORY_IDS("purchase_orders/owned/category_ids"),
    PURCHASE_ORDERS_OWNED_EXCLUDE_TRIAL("purchase_orders/owned/exclude_trial"),
    PURCHASE_ORDERS_OWNED_FEATURES("purchase_orders/owned/features"),
    PURCHASE_ORDERS_OWNED_FLASHCARD_IDS("purchase_orders/owned/flashcard_ids"),
    PURCHASE_ORDERS_OWNED_INCLUDE_EXPIRED("purchase_orders/owned/include_expired"),
    PURCHASE_ORDERS_OWNED_LEARNING_MODULE_IDS("purchase_orders/owned/learning_module_ids"),
    PURCHASE_ORDERS_OWNED_NAVIGATION_ITEM_IDS("purchase_orders/owned/navigation_item_ids"),
    PURCHASE_ORDERS_OWNED_TOPIC_IDS("purchase_orders/owned/topic_ids"),
    PURCHASE_ORDER_ID("purchase_orders/id/*"),
    PURCHASE_ORDER_ID_APP_DASHBOARDS("purchase_orders/id/*/app_dashboards"),
    PURCHASE_ORDER_ID_ATTACHMENTS("purchase_orders/id/*/attachments"),
    PURCHASE_ORDER_ID_CATEGORIES("purchase_orders/id/*/categories"),
    PURCHASE_ORDER_ID_FEATURES("purchase_orders/id/*/features"),
    PURCHASE_ORDER_ID_LEARNING_MODULES("purchase_orders/id/*/learning_modules"),
    PURCHASE_ORDER_ID_NAVIGATION_ITEMS("purchase_orders/id/*/navigation_items"),
    PURCHASE_ORDERS_ASSET_TYPE_ATTACHMENT("purchase_orders/attachment/*"),
    FLASHCARD_STATES("flashcard_states"), // 213
    PURCHASE_ORDERS_ASSET_TYPE_CATEGORY("purchase_orders/category/*"),
    PURCHASE_ORDERS_ASSET_TYPE_FLASHCARD("purchase_orders/flashcard/*"),
    PURCHASE_ORDERS_ASSET_TYPE_LEARNING_MODULE("purchase_orders/learning_module/*"),
    FLASHCARD_STATES_ANSWERS("flashcard_states_answers", "flashcard_states_answers"), // 217
    PURCHASE_ORDERS_ASSET_TYPE_NAVIGATION_ITEM("purchase_orders/navigation_item/*"),
    CATEGORY_STATES("category_states"), // 219
    PURCHASE_ORDERS_ASSET_TYPE_TOPIC("purchase_orders/topic/*"),
    PURCHASE_ORDERS_CATALOG_PAGES("purchase_orders/catalog_page/*"),
    PURCHASE_RECEIPT_ADDON("purchase_receipts/addon"),
    USER_STATES("user_states"), // 223
    PURCHASE_RECEIPT_ID("purchase_receipts/id/*"),
    QUESTIONNAIRE_STATES("questionnaire_state", "questionnaire_state"),
    PURCHASE_RECEIPTS("purchase_receipts"), // 226
    QUESTIONNAIRE_STATES_HLT_USER_ID_QUESTIONNAIRE_ID_QUESTION_ID("questionnaire_state/*/*/*"),
    BOOKMARKS("bookmarks"), // 228
    RATING_STATES_RESET("rating_states/reset"),
    RATING_STATES_ID("rating_states/id/*"),
    SEARCH_PRODUCT_ASSETS("search_product_assets"),
    SEARCH_PRODUCT_ASSETS_ASSET("search_product_assets/asset/*"),
    HIGHLIGHTS("highlights"), // 233
    SEARCH_PRODUCT_ASSETS_ASSET_TYPE("search_product_assets/asset_type/*"),
    NOTES("notes"), // 235
    SEARCH_PRODUCT_ASSETS_TYPE("search_product_assets/type/*"),
    TAGS_ID("tags/id/*"),
    TAGS_ASSETS_PRIMARY_TAG_SECONDARY_TAG("tags_assets/tags/*/*"),
    TOPIC_STATES("topic_states"), // 239
    TOPIC_STATES_RESET("topic_states/reset"),
    TOPIC_STATE_ID("topic_states/id/*"),
    ASSET_ASSOCIATION_STATES("asset_association_states"), // 242
    TOPICS_ID("topics/id/*"),
    TOPICS_LATEST_VIEWED("topics/latest_viewed/*"),
    QUESTIONS_ANSWERED_COUNT_STATES("questions_answered_count_states"), // 245
    QUESTIONS_ANSWERED_COUNT_STATES_INCREMENT("questions_answered_count_states/increment/*"), // 246
    USER_PROFILE_STATE("user_profile_states"), // 247
    USER_PROFILE_STATE_ID("user_profile_states/id/*"), // 248
    ATTACHMENT_STATES("attachment_states"), // 249
    TOPICS_FTS("topics_fts/*"),
    USER_PROFILE_CONFIGURATIONS_ID("user_profile_configurations/id/*"),
    RATING_STATES("rating_states"), // 252
    USER_PROFILE_CONFIGURATIONS_USER_PROFILE_COLUMN_NAME("user_profile_configurations/column/*"),
    USER_QUIZZES_ALL("user_quizzes/all"),
    POSSIBILITY_OF_PASSING("possibility_of_passing"), // 255
    CHECKLIST_STATES("checklist_states"), // 256
    USER_QUIZZES_ID("user_quizzes/id/*"),
    USER_QUIZZES_ID_FLASHCARDS("user_quizzes/id/*/flashcards"),
    USER_QUIZZES_DELETED("user_quizzes/deleted"),
    USER_QUIZZES_UNSYNCED("user_quizzes/unsynced"),
    USER_QUIZZES_CATEGORY_STATES("user_quizzes/category_states"),
    USER_STATES_RESET("user_states/reset"),
    USER_STATE_ID("user_states/id/*");

    /**
     * Equals ordinal(), so it changes whenever an entry before this one is added, removed or
     * moved.
     */
    public final int code;
    public final String path;
    /**
     * The table that a plain selection reads and that insert writes the values to; null where
     * insert writes the row itself (the user state tables) or the URI is only read.
     */
    public final String table;
    /**
     * MIME type: the item base type when the path's last character is "*", the dir base type
     * otherwise, followed by the lower-cased constant name.
     */
    public final String contentType;

    /**
     * Leaves table null, so the URI has no table for a plain selection or for a table-based
     * insert.
     */
    DatabaseUriEnum(String path) {
        this(path, null);
    }

    DatabaseUriEnum(String path, String table) {
        // ordinal() is already set when the constructor body runs, so no separate numbering is
        // needed.
        this.code = ordinal();
        this.path = path;
        this.table = table;
        this.contentType = (path.endsWith("*") ? ContentResolver.CURSOR_ITEM_BASE_TYPE : ContentResolver.CURSOR_DIR_BASE_TYPE)
                + "/vnd.qualadex." + name().toLowerCase(Locale.US);
    }
}
