/*
 * Builds and reads back the content URIs for the app's database provider, all under one content
 * authority, with one nested class per table or view. Three private helpers do the work. path
 * turns a fixed, already encoded path into a URI. append adds caller values as separate encoded
 * segments. segment reads a decoded path segment back by position, counting from the first segment
 * after the authority. Each build method and the get methods that read its URI must agree on that
 * layout, so inserting, removing or reordering a literal in a builder means moving the index in
 * every getter that reads that URI.
 */
package com.qualadex.android.provider;

import android.net.Uri;

import com.qualadex.android.model.QuestionsAnsweredCountState;

import java.util.Calendar;

/**
 * The content URIs of {@link DatabaseProvider}. Each URI's path matches one {@link DatabaseUriEnum}
 * path; the get methods read the path segments back out of a matched URI. Item URIs put a literal
 * segment ("id", "category", ...) before each key, so a key never competes with a literal path in
 * the matcher.
 */
public final class DatabaseContract {
    /**
     * The authority every URI here is built under; a content resolver routes a URI to the provider
     * registered under this exact string, so a URI built here only reaches a provider declared
     * with the same authority.
     */
    private static final String CONTENT_AUTHORITY = "com.qualadex.nursing.provider.DatabaseProvider";

    /**
     * Has no path of its own; every constant and builder below starts from it, so segment index 0
     * of each URI is the table name right after the authority, such as "annotations".
     */
    public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);

    /**
     * Private so the class, which holds only static members, is never instantiated.
     */
    private DatabaseContract() {
    }

    /**
     * appendEncodedPath takes the string as already encoded, so a '/' in it splits it into
     * segments: path("app_dashboards/dashboard_widgets") yields the segments [app_dashboards,
     * dashboard_widgets]. Only fixed literals are passed here; caller values go through append
     * instead.
     */
    private static Uri path(String path) {
        return BASE_CONTENT_URI.buildUpon().appendEncodedPath(path).build();
    }

    /**
     * Adds each value as its own segment, in the order given, after the base URI's segments.
     * appendPath encodes each value, so a '/', space or '%' inside an id or search text stays
     * within its segment; appending "a/b" to annotations/id gives annotations/id/a%2Fb, which
     * segment reads back as "a/b".
     */
    private static Uri append(Uri uri, String... segments) {
        Uri.Builder builder = uri.buildUpon();
        for (String segment : segments) {
            builder.appendPath(segment);
        }
        return builder.build();
    }

    private static String segment(Uri uri, int index) {
        return uri.getPathSegments().get(index);
    }

    /**
     * One annotation is addressed as annotations/id/<id>, with the literal "id" at index 1 and the
     * key at index 2; most tables below repeat this two-level layout.
     */
    public static class Annotations {
        public static final Uri CONTENT_URI = path("annotations");

        public static Uri buildAnnotationUri(String annotationId) {
            return append(CONTENT_URI, "id", annotationId);
        }

        public static String getAnnotationId(Uri uri) {
            return segment(uri, 2);
        }
    }

    /**
     * Same layout as Annotations: CONTENT_URI names the whole table, and answers/id/<id> names one
     * row with its id at index 2.
     */
    public static class Answers {
        public static final Uri CONTENT_URI = path("answers");

        public static Uri buildAnswerUri(String answerId) {
            return append(CONTENT_URI, "id", answerId);
        }

        public static String getAnswerId(Uri uri) {
            return segment(uri, 2);
        }
    }

    /**
     * Only the whole-table path; this class offers no item builder or getter.
     */
    public static class App {
        public static final Uri CONTENT_URI = path("app");
    }

    public static class AppDashboards {
        public static final Uri CONTENT_URI = path("app_dashboards");
        /**
         * Built with path, so it is two segments long, with the literal "dashboard_widgets" at
         * index 1 where item URIs put "id".
         */
        public static final Uri CONTENT_URI_ALL_DASHBOARD_WIDGETS = path("app_dashboards/dashboard_widgets");

        public static Uri buildAppDashboardUri(String appDashboardId) {
            return append(CONTENT_URI, "id", appDashboardId);
        }

        public static Uri buildAppDashboardDashboardWidgetsUri(String appDashboardId) {
            // Gives app_dashboards/id/<id>/dashboard_widgets, so getAppDashboardId still finds the
            // dashboard id at index 2 and one getter serves both this URI and the plain item URI.
            return append(CONTENT_URI, "id", appDashboardId, "dashboard_widgets");
        }

        public static String getAppDashboardId(Uri uri) {
            return segment(uri, 2);
        }
    }

    /**
     * The widget rows of one dashboard; the id in the URI only names the dashboard, the rows and
     * selections carry app_dashboard_id themselves.
     */
    public static class AppDashboardsDashboardWidgets {
        /**
         * Private, so callers reach this table only through buildAppDashboardUri.
         */
        private static final Uri CONTENT_URI = path("app_dashboards_dashboard_widgets");

        public static Uri buildAppDashboardUri(String appDashboardId) {
            // Unlike most item URIs, no literal comes before the id, giving
            // app_dashboards_dashboard_widgets/<id> with the id at index 1; no getter here reads
            // it back.
            return append(CONTENT_URI, appDashboardId);
        }
    }

    public static class AssetAssociationStates {
        public static final Uri CONTENT_URI = path("asset_association_states");
        /**
         * A fixed two-segment path; "reset" at index 1 stands where item URIs put the literal
         * "id", so the two forms differ in that segment.
         */
        public static final Uri CONTENT_URI_RESET = path("asset_association_states/reset");

        public static Uri buildAssetAssociationStateUri(String assetAssociationStateId) {
            return append(CONTENT_URI, "id", assetAssociationStateId);
        }

        public static String getAssetAssociationStateId(Uri uri) {
            return segment(uri, 2);
        }
    }

    /**
     * Besides the item URI, most relation URIs here have the form asset_associations/<owner
     * type>/<owner id>/..., with the owner type literal at index 1, the owner id at index 2, and
     * one or two trailing literals that pick the relation. The five getters all read index 2 and
     * differ only in name, so on any of these owner URIs each returns the owner id.
     */
    public static class AssetAssociations {
        public static final Uri CONTENT_URI = path("asset_associations");

        public static Uri buildAssetAssociationUri(String assetAssociationId) {
            return append(CONTENT_URI, "id", assetAssociationId);
        }

        public static Uri buildTypeExhibitGroupingUri(String flashcardId) {
            // Yields flashcard/<id>/exhibit_grouping, three segments after the table name, against
            // five for the question and rationale forms below.
            return append(CONTENT_URI, "flashcard", flashcardId, "exhibit_grouping");
        }

        public static Uri buildTypeFlashcardContextQuestionIdAttachmentsUri(String flashcardId) {
            // The context literal ("question" or "rationale") at index 3 and the kind
            // ("attachments", "flashcards" or "topics") at index 4 together pick one of six
            // flashcard URIs that share a prefix. For example, the rationale topics of flashcard 7
            // are asset_associations/flashcard/7/rationale/topics.
            return append(CONTENT_URI, "flashcard", flashcardId, "question", "attachments");
        }

        public static Uri buildTypeFlashcardContextQuestionIdFlashcardsUri(String flashcardId) {
            return append(CONTENT_URI, "flashcard", flashcardId, "question", "flashcards");
        }

        public static Uri buildTypeFlashcardContextQuestionIdTopicsUri(String flashcardId) {
            return append(CONTENT_URI, "flashcard", flashcardId, "question", "topics");
        }

        public static Uri buildTypeFlashcardContextRationaleIdAttachmentsUri(String flashcardId) {
            return append(CONTENT_URI, "flashcard", flashcardId, "rationale", "attachments");
        }

        public static Uri buildTypeFlashcardContextRationaleIdFlashcardsUri(String flashcardId) {
            return append(CONTENT_URI, "flashcard", flashcardId, "rationale", "flashcards");
        }

        public static Uri buildTypeFlashcardContextRationaleIdTopicsUri(String flashcardId) {
            return append(CONTENT_URI, "flashcard", flashcardId, "rationale", "topics");
        }

        /**
         * The standard groupings' flashcard associations of every grouping.
         */
        public static Uri buildTypeGroupingAssetAssociationTypeFlashcardUri() {
            // Uses the plural "groupings" and no id, so index 1 differs from the "grouping" of the
            // per-grouping URIs, and index 2 holds the literal "flashcards" rather than an id; the
            // getters below would return that literal.
            return append(CONTENT_URI, "groupings", "flashcards");
        }

        public static Uri buildTypeGroupingAssetAssociationUri(String groupingId) {
            return append(CONTENT_URI, "grouping", groupingId, "asset_associations");
        }

        public static Uri buildTypeGroupingTopicUri(String groupingId) {
            return append(CONTENT_URI, "grouping", groupingId, "topics");
        }

        public static Uri buildTypeModuleSectionAssetAssociationUri(String moduleSectionId) {
            return append(CONTENT_URI, "module_section", moduleSectionId, "asset_associations");
        }

        public static Uri buildTypeQuizGroupingFlashcardUri(String quizGroupingId) {
            // Has the same "grouping" prefix as buildTypeGroupingTopicUri and
            // buildTypeGroupingAssetAssociationUri; only the last segment ("flashcards", "topics"
            // or "asset_associations") tells the three apart, and getGroupingId reads the id from
            // any of them.
            return append(CONTENT_URI, "grouping", quizGroupingId, "flashcards");
        }

        public static Uri buildTypeTopicAssetTrayUri(String topicId) {
            // Topic URIs put "topic" at index 1 and the id at index 2. The asset_tray and
            // primary_action forms end after four segments, while the content forms run to five
            // like the flashcard context forms.
            return append(CONTENT_URI, "topic", topicId, "asset_tray");
        }

        public static Uri buildTypeTopicContextContentIdAttachmentsUri(String topicId) {
            return append(CONTENT_URI, "topic", topicId, "content", "attachments");
        }

        public static Uri buildTypeTopicContextContentIdFlashcardsUri(String topicId) {
            return append(CONTENT_URI, "topic", topicId, "content", "flashcards");
        }

        public static Uri buildTypeTopicContextContentIdTopicsUri(String topicId) {
            return append(CONTENT_URI, "topic", topicId, "content", "topics");
        }

        public static Uri buildTypeTopicPrimaryActionUri(String topicId) {
            return append(CONTENT_URI, "topic", topicId, "primary_action");
        }

        /**
         * Reads the owner id at index 2, the same segment getFlashcardId returns; the two names
         * exist for different callers, not different positions.
         */
        public static String getExhibitFlashcardId(Uri uri) {
            return segment(uri, 2);
        }

        public static String getFlashcardId(Uri uri) {
            return segment(uri, 2);
        }

        public static String getGroupingId(Uri uri) {
            return segment(uri, 2);
        }

        public static String getModuleSectionId(Uri uri) {
            return segment(uri, 2);
        }

        public static String getTopicId(Uri uri) {
            return segment(uri, 2);
        }
    }

    public static class AttachmentStates {
        public static final Uri CONTENT_URI = path("attachment_states");
        public static final Uri CONTENT_URI_RESET = path("attachment_states/reset");

        public static Uri buildAttachmentStateUri(String attachmentStateId) {
            return append(CONTENT_URI, "id", attachmentStateId);
        }

        public static String getAttachmentStateId(Uri uri) {
            return segment(uri, 2);
        }
    }

    public static class Attachments {
        public static final Uri CONTENT_URI = path("attachments");

        public static Uri buildAttachmentUri(String attachmentId) {
            return append(CONTENT_URI, "id", attachmentId);
        }

        public static String getAttachmentId(Uri uri) {
            return segment(uri, 2);
        }
    }

    /**
     * The search text is the only key and follows the table name directly: attachments_fts/<text>,
     * index 1. The base URI is private, so every URI of this class carries search text.
     */
    public static class AttachmentsFts {
        private static final Uri CONTENT_URI = path("attachments_fts");

        public static Uri buildAttachmentFts(String searchText) {
            // appendPath encodes the text, so spaces or slashes in a query stay in one segment.
            // Searching for "heart rate" gives attachments_fts/heart%20rate, and getSearchText
            // returns "heart rate".
            return append(CONTENT_URI, searchText);
        }

        public static String getSearchText(Uri uri) {
            return segment(uri, 1);
        }
    }

    public static class Bookmarks {
        public static final Uri CONTENT_URI = path("bookmarks");
        public static final Uri CONTENT_URI_RESET = path("bookmarks/reset");

        /**
         * Bookmarked topics and attachments whose text matches the search query.
         */
        public static Uri buildBookmarkableAsset(String searchQuery) {
            // Gives bookmarks/search/<query>; buildBookmarkableTypeTopic has the same shape with
            // "search_topics" at index 1, so one getter reads the query from either.
            return append(CONTENT_URI, "search", searchQuery);
        }

        public static Uri buildBookmarkableTypeTopic(String searchQuery) {
            return append(CONTENT_URI, "search_topics", searchQuery);
        }

        public static Uri buildBookmarksUri(String bookmarkId) {
            return append(CONTENT_URI, "id", bookmarkId);
        }

        /**
         * Index 2 holds the bookmark id for bookmarks/id/<id> and the query for both search forms,
         * so the caller must already know which kind of URI it holds.
         */
        public static String getBookmarkId(Uri uri) {
            return segment(uri, 2);
        }

        public static String getBookmarkableSearchQuery(Uri uri) {
            return segment(uri, 2);
        }
    }

    public static class Cards {
        public static final Uri CONTENT_URI = path("cards");

        public static Uri buildCardUri(String cardId) {
            return append(CONTENT_URI, "id", cardId);
        }

        public static String getCardId(Uri uri) {
            return segment(uri, 2);
        }
    }

    public static class CatalogPageMarquees {
        public static final Uri CONTENT_URI = path("catalog_page_marquees");

        public static Uri buildCatalogPageMarqueeUri(String catalogPageMarqueeId) {
            return append(CONTENT_URI, "id", catalogPageMarqueeId);
        }

        public static String getCatalogPageMarqueeId(Uri uri) {
            return segment(uri, 2);
        }
    }

    public static class CatalogPageReviews {
        public static final Uri CONTENT_URI = path("catalog_page_reviews");

        public static Uri buildCatalogPageReviewUri(String catalogPageReviewId) {
            return append(CONTENT_URI, "id", catalogPageReviewId);
        }

        public static String getCatalogPageReviewId(Uri uri) {
            return segment(uri, 2);
        }
    }

    /**
     * Asset URIs are catalog_pages/<asset type>/<asset id>, with a type literal such as
     * "attachment" or "topic" at index 1. Beside them sit catalog_pages/id/<id> and
     * catalog_pages/recommended/<catalog id>. The four getters all read index 2, so each returns
     * whichever key the URI carries.
     */
    public static class CatalogPages {
        public static final Uri CONTENT_URI = path("catalog_pages");

        public static Uri buildCatalogPageUri(String catalogPageId) {
            return append(CONTENT_URI, "id", catalogPageId);
        }

        public static Uri buildCatalogPageAppDashboardUri(String catalogPageId) {
            // Adds a fourth segment to the item URI; getCatalogPageAppDashboardId and
            // getCatalogPageId both read the page id at index 2.
            return append(CONTENT_URI, "id", catalogPageId, "app_dashboards");
        }

        public static Uri buildCatalogPagesAssetTypeAttachmentUri(String attachmentId) {
            return append(CONTENT_URI, "attachment", attachmentId);
        }

        public static Uri buildCatalogPagesAssetTypeCategoryUri(String categoryId) {
            return append(CONTENT_URI, "category", categoryId);
        }

        public static Uri buildCatalogPagesAssetTypeFlashcardUri(String flashcardId) {
            return append(CONTENT_URI, "flashcard", flashcardId);
        }

        public static Uri buildCatalogPagesAssetTypeLearningModuleUri(String learningModuleId) {
            return append(CONTENT_URI, "learning_module", learningModuleId);
        }

        public static Uri buildCatalogPagesAssetTypeNavigationItemUri(String navigationItemId) {
            return append(CONTENT_URI, "navigation_item", navigationItemId);
        }

        public static Uri buildCatalogPagesAssetTypeTopicUri(String topicId) {
            return append(CONTENT_URI, "topic", topicId);
        }

        public static Uri buildCatalogRecommendedPagesUri(String catalogId) {
            return append(CONTENT_URI, "recommended", catalogId);
        }

        public static String getAssetId(Uri uri) {
            return segment(uri, 2);
        }

        public static String getCatalogPageAppDashboardId(Uri uri) {
            return segment(uri, 2);
        }

        public static String getCatalogPageId(Uri uri) {
            return segment(uri, 2);
        }

        public static String getCatalogRecommendedPagesCatalogId(Uri uri) {
            return segment(uri, 2);
        }
    }

    public static class CatalogPagesCatalogSections {
        public static final Uri CONTENT_URI = path("catalog_pages_catalog_sections");

        public static Uri buildCatalogPagesCatalogSectionsUri(String catalogPagesCatalogSectionId) {
            return append(CONTENT_URI, "id", catalogPagesCatalogSectionId);
        }

        /**
         * The catalog pages of one catalog section.
         */
        public static Uri buildCatalogSectionUri(String catalogSectionId) {
            // getCatalogSectionId reads the section id at index 2, the same index the id form uses
            // for its own row id.
            return append(CONTENT_URI, "catalog_section", catalogSectionId);
        }

        public static String getCatalogSectionId(Uri uri) {
            return segment(uri, 2);
        }
    }

    public static class CatalogRecommendedPages {
        public static final Uri CONTENT_URI = path("catalog_recommended_pages");

        public static Uri buildCatalogRecommendedPageUri(String catalogRecommendedPageId) {
            return append(CONTENT_URI, "id", catalogRecommendedPageId);
        }

        public static String getCatalogRecommendedPageId(Uri uri) {
            return segment(uri, 2);
        }
    }

    public static class CatalogSections {
        public static final Uri CONTENT_URI = path("catalog_sections");

        public static Uri buildCatalogSectionUri(String catalogSectionId) {
            return append(CONTENT_URI, "id", catalogSectionId);
        }

        public static String getCatalogSectionId(Uri uri) {
            return segment(uri, 2);
        }
    }

    public static class Catalogs {
        public static final Uri CONTENT_URI = path("catalogs");

        public static Uri buildCatalogUri(String catalogId) {
            return append(CONTENT_URI, "id", catalogId);
        }

        public static String getCatalogId(Uri uri) {
            return segment(uri, 2);
        }
    }

    /**
     * Every builder puts a literal at index 1 (id, stats, category_type, recursive, quizzes) and
     * the main key at index 2, so most getters here read index 2. The flashcard list URIs extend
     * the id form with a filter literal at index 4 and, where present, a value at index 5.
     */
    public static class Categories {
        public static final Uri CONTENT_URI = path("categories");
        /**
         * Two fixed segments; "subcategories" at index 1 is distinct from every literal the
         * builders place there.
         */
        public static final Uri CATEGORIES_SUBCATEGORIES = path("categories/subcategories");
        /**
         * Categories holding flashcards the user has answered, for resuming study.
         */
        public static final Uri RESUME = path("categories/resume");

        public static Uri buildCategoryUri(String categoryId) {
            return append(CONTENT_URI, "id", categoryId);
        }

        /**
         * The category and all its descendants, each with the user's category state.
         */
        public static Uri buildCategoryStatsUri(String categoryId) {
            // Gives categories/stats/<id>; getCategoryStatsIdUri reads the id back at index 2.
            return append(CONTENT_URI, "stats", categoryId);
        }

        /**
         * The ids of the categories under the root categories of a type that hold assets of the
         * given asset type.
         */
        public static Uri buildCategoryTypeRecursiveAssetsUri(String categoryTypeId, String assetType) {
            // Five segments, for example categories/category_type/3/assets/topic: the category
            // type id is at index 2 and the asset type at index 4, where the two
            // getCategoryTypeRecursiveAssets getters read them.
            return append(CONTENT_URI, "category_type", categoryTypeId, "assets", assetType);
        }

        public static Uri buildCategoryRecursiveFlashcardsUri(String categoryId) {
            // The literal "flashcards" at index 3 ends the path, and
            // getCategoryRecursiveFlashcardsIdUri reads the category id at index 2.
            return append(CONTENT_URI, "recursive", categoryId, "flashcards");
        }

        /**
         * Leaf categories of a category type.
         */
        public static Uri buildQuizzesUri(String categoryTypeId) {
            return append(CONTENT_URI, "quizzes", categoryTypeId);
        }

        public static Uri buildFlashcardsDirCorrectUri(String categoryId, boolean correct) {
            // The boolean becomes "1" or "0" at index 5, so getFlashcardStateCorrect returns a
            // string, not a boolean. buildFlashcardsDirCorrectUri("12", true) gives
            // categories/id/12/flashcards/correct/1, and the getter returns "1".
            return append(CONTENT_URI, "id", categoryId, "flashcards", "correct", correct ? "1" : "0");
        }

        public static Uri buildFlashcardsDirSavedStatusUri(String categoryId) {
            // Ends with "saved" at index 4 and carries no value at index 5, so
            // getFlashcardStatusId and getFlashcardStateCorrect throw on this URI.
            return append(CONTENT_URI, "id", categoryId, "flashcards", "saved");
        }

        public static Uri buildFlashcardsDirStateUnansweredUri(String categoryId, String flashcardStatusId) {
            // The unanswered and status forms differ only in the literal at index 4; both put the
            // status id at index 5, where getFlashcardStatusId reads it.
            return append(CONTENT_URI, "id", categoryId, "flashcards", "unanswered", flashcardStatusId);
        }

        public static Uri buildFlashcardsDirStateUri(String categoryId, String flashcardStatusId) {
            return append(CONTENT_URI, "id", categoryId, "flashcards", "status", flashcardStatusId);
        }

        public static String getCategoryId(Uri uri) {
            return segment(uri, 2);
        }

        public static String getCategoryRecursiveFlashcardsIdUri(Uri uri) {
            return segment(uri, 2);
        }

        public static String getCategoryStatsIdUri(Uri uri) {
            return segment(uri, 2);
        }

        public static String getCategoryTypeRecursiveAssetsIdUri(Uri uri) {
            return segment(uri, 2);
        }

        public static String getCategoryTypeRecursiveAssetsTypeUri(Uri uri) {
            return segment(uri, 4);
        }

        /**
         * Index 5 holds "1" or "0" only on URIs from buildFlashcardsDirCorrectUri; on the status
         * and unanswered URIs the same index holds the status id.
         */
        public static String getFlashcardStateCorrect(Uri uri) {
            return segment(uri, 5);
        }

        public static String getFlashcardStatusId(Uri uri) {
            return segment(uri, 5);
        }

        public static String getQuizzesCategoryTypeId(Uri uri) {
            return segment(uri, 2);
        }
    }

    /**
     * Same single-key layout as AttachmentsFts: the encoded search text alone at index 1, with a
     * private base URI.
     */
    public static class CategoriesFts {
        private static final Uri CONTENT_URI = path("categories_fts");

        public static Uri buildCategoriesFts(String searchText) {
            return append(CONTENT_URI, searchText);
        }

        public static String getSearchText(Uri uri) {
            return segment(uri, 1);
        }
    }

    public static class CategoryStates {
        public static final Uri CONTENT_URI = path("category_states");
        public static final Uri CONTENT_URI_RESET = path("category_states/reset");

        public static Uri buildCategoryStateUri(String categoryStateId) {
            return append(CONTENT_URI, "id", categoryStateId);
        }

        public static Uri buildCategoryStateCategoryIdUri(String categoryId) {
            // Gives category_states/category/<category id>, which keys by category rather than by
            // state row. getCategoryStateCategoryId and getCategoryStateId both read index 2, so
            // the literal at index 1 decides which id the caller got.
            return append(CONTENT_URI, "category", categoryId);
        }

        public static String getCategoryStateCategoryId(Uri uri) {
            return segment(uri, 2);
        }

        public static String getCategoryStateId(Uri uri) {
            return segment(uri, 2);
        }
    }

    public static class CategoryStatuses {
        public static final Uri CONTENT_URI = path("category_statuses");
    }

    public static class CategoryTypes {
        public static final Uri CONTENT_URI = path("category_types");
        /**
         * Category types joined to the navigation items that open them.
         */
        public static final Uri CONTENT_NAVIGATION_DESTINATION_URI = path("category_types/navigation_destination");

        public static Uri buildCategoryTypeUri(String categoryTypeId) {
            return append(CONTENT_URI, "id", categoryTypeId);
        }

        public static String getCategoryTypeId(Uri uri) {
            return segment(uri, 2);
        }
    }

    public static class ChecklistItems {
        public static final Uri CONTENT_URI = path("checklist_items");

        public static Uri buildChecklistItemUri(String checklistItemId) {
            return append(CONTENT_URI, "id", checklistItemId);
        }

        public static Uri buildChecklistItemActionUri(String action, String actionCompletedCount) {
            // Gives checklist_items/action/<action>/<count>: both values stay strings, with the
            // action at index 2 and the completed count at index 3. A count passed as "3" reads
            // back as "3" and must be parsed by the caller.
            return append(CONTENT_URI, "action", action, actionCompletedCount);
        }

        public static String getActionCompletedCount(Uri uri) {
            return segment(uri, 3);
        }

        public static String getChecklistItemAction(Uri uri) {
            return segment(uri, 2);
        }

        /**
         * Reads the same index as getChecklistItemAction, so on an action URI it returns the
         * action, not an item id.
         */
        public static String getChecklistItemId(Uri uri) {
            return segment(uri, 2);
        }
    }

    public static class ChecklistStates {
        public static final Uri CONTENT_URI = path("checklist_states");
        public static final Uri CONTENT_URI_RESET = path("checklist_states/reset");

        public static Uri buildChecklistStateUri(String checklistStateId) {
            return append(CONTENT_URI, "id", checklistStateId);
        }

        public static String getChecklistStateId(Uri uri) {
            return segment(uri, 2);
        }
    }

    public static class Checklists {
        public static final Uri CONTENT_URI = path("checklists");

        public static Uri buildChecklistUri(String checklistId) {
            return append(CONTENT_URI, "id", checklistId);
        }

        /**
         * The checklist, if it applies to the user's classification.
         */
        public static Uri buildChecklistClassificationUri(String checklistId) {
            // Adds a fourth segment to the item URI, so getChecklistId still reads the checklist
            // id at index 2.
            return append(CONTENT_URI, "id", checklistId, "classification");
        }

        public static Uri buildChecklistContextUri(String checklistContext) {
            // Gives checklists/context/<context>; getChecklistContext reads index 2, the position
            // that holds the id in the other two forms.
            return append(CONTENT_URI, "context", checklistContext);
        }

        public static String getChecklistContext(Uri uri) {
            return segment(uri, 2);
        }

        public static String getChecklistId(Uri uri) {
            return segment(uri, 2);
        }
    }

    public static class Classifications {
        public static final Uri CONTENT_URI = path("classifications");

        public static Uri buildClassificationUri(String classificationId) {
            return append(CONTENT_URI, "id", classificationId);
        }

        public static String getClassificationId(Uri uri) {
            return segment(uri, 2);
        }
    }

    public static class ContentSource {
        public static final Uri CONTENT_URI = path("content_sources");

        public static Uri buildContentSourceUri(String contentSourceId) {
            return append(CONTENT_URI, "id", contentSourceId);
        }

        public static String getContentSourceId(Uri uri) {
            return segment(uri, 2);
        }
    }

    /**
     * Has an item builder but no getter in this class to read the id back.
     */
    public static class CrossSells {
        public static final Uri CONTENT_URI = path("cross_sells");

        public static Uri buildCrossSellUri(String crossSellId) {
            return append(CONTENT_URI, "id", crossSellId);
        }
    }

    public static class DashboardWidgets {
        public static final Uri CONTENT_URI = path("dashboard_widgets");

        public static Uri buildDashboardWidgetUri(String dashboardWidgetId) {
            return append(CONTENT_URI, "id", dashboardWidgetId);
        }

        public static String getDashboardWidgetId(Uri uri) {
            return segment(uri, 2);
        }
    }

    public static class DashboardWidgetsDecks {
        public static final Uri CONTENT_URI = path("dashboard_widgets_decks");

        public static Uri buildDashboardWidgetsDeckUri(String dashboardWidgetsDeckId) {
            return append(CONTENT_URI, "id", dashboardWidgetsDeckId);
        }

        /**
         * The decks of one dashboard widget.
         */
        public static Uri buildDashboardWidgetsDeckDecksUri(String dashboardWidgetId) {
            // Gives dashboard_widgets_decks/dashboard_widget/<widget id>/decks;
            // getDashboardWidgetId reads the widget id at index 2, where the id form keeps the
            // deck row id.
            return append(CONTENT_URI, "dashboard_widget", dashboardWidgetId, "decks");
        }

        public static String getDashboardWidgetId(Uri uri) {
            return segment(uri, 2);
        }

        public static String getDashboardWidgetsDeckId(Uri uri) {
            return segment(uri, 2);
        }
    }

    public static class Decks {
        public static final Uri CONTENT_URI = path("decks");

        public static Uri buildDeckUri(String deckId) {
            return append(CONTENT_URI, "id", deckId);
        }

        public static String getDeckId(Uri uri) {
            return segment(uri, 2);
        }
    }

    public static class DifficultyLevels {
        public static final Uri CONTENT_URI = path("difficulty_levels");

        public static Uri buildDifficultyLevelUri(String difficultyLevelId) {
            return append(CONTENT_URI, "id", difficultyLevelId);
        }

        public static String getDifficultyLevelId(Uri uri) {
            return segment(uri, 2);
        }
    }

    public static class FlashcardStates {
        public static final Uri CONTENT_URI = path("flashcard_states");
        public static final Uri CONTENT_URI_RESET = path("flashcard_states/reset");

        public static Uri buildFlashcardStateUri(String flashcardStateId) {
            return append(CONTENT_URI, "id", flashcardStateId);
        }

        /**
         * This overload keys a state by flashcard and category:
         * flashcard_states/flashcard/5/category/9 makes getFlashcardId return "5" from index 2 and
         * getCategoryId return "9" from index 4. On the one-argument form,
         * flashcard_states/id/<id>, getCategoryId throws because that URI has no index 4.
         */
        public static Uri buildFlashcardStateUri(String flashcardId, String categoryId) {
            return append(CONTENT_URI, "flashcard", flashcardId, "category", categoryId);
        }

        public static String getCategoryId(Uri uri) {
            return segment(uri, 4);
        }

        public static String getFlashcardId(Uri uri) {
            return segment(uri, 2);
        }

        public static String getFlashcardStateId(Uri uri) {
            return segment(uri, 2);
        }
    }

    public static class FlashcardStatesAnswers {
        public static final Uri CONTENT_URI = path("flashcard_states_answers");

        public static Uri buildFlashcardStateDirUri(String flashcardStateId) {
            // Keys by the flashcard state id, with "flashcard_state" at index 1 and the id at
            // index 2, where getFlashcardStateId reads it.
            return append(CONTENT_URI, "flashcard_state", flashcardStateId);
        }

        public static String getFlashcardStateId(Uri uri) {
            return segment(uri, 2);
        }
    }

    public static class FlashcardStatuses {
        public static final Uri CONTENT_URI = path("flashcard_statuses");
    }

    public static class Flashcards {
        public static final Uri CONTENT_URI = path("flashcards");

        public static Uri buildFlashcardUri(String flashcardId) {
            return append(CONTENT_URI, "id", flashcardId);
        }

        public static Uri buildAnswersDirUri(String flashcardId) {
            // The answers and attachments forms add a fourth segment to the item URI, so
            // getFlashcardId reads the flashcard id at index 2 from all three.
            return append(CONTENT_URI, "id", flashcardId, "answers");
        }

        public static Uri buildAttachmentsDirUri(String flashcardId) {
            return append(CONTENT_URI, "id", flashcardId, "attachments");
        }

        public static String getFlashcardId(Uri uri) {
            return segment(uri, 2);
        }
    }

    public static class FlashcardsAttachments {
        public static final Uri CONTENT_URI = path("flashcards_attachments");
    }

    /**
     * Same single-key layout as AttachmentsFts, with the search text at index 1.
     */
    public static class FlashcardsFts {
        private static final Uri CONTENT_URI = path("flashcards_fts");

        public static Uri buildFlashcardFts(String searchText) {
            return append(CONTENT_URI, searchText);
        }

        public static String getSearchText(Uri uri) {
            return segment(uri, 1);
        }
    }

    public static class Groupings {
        public static final Uri CONTENT_URI = path("groupings");

        public static Uri buildGroupingUri(String groupingId) {
            return append(CONTENT_URI, "id", groupingId);
        }

        public static String getGroupingId(Uri uri) {
            return segment(uri, 2);
        }
    }

    public static class Highlights {
        public static final Uri CONTENT_URI = path("highlights");

        public static Uri buildHighlightsUri(String highlightId) {
            return append(CONTENT_URI, "id", highlightId);
        }

        public static String getHighlightId(Uri uri) {
            return segment(uri, 2);
        }
    }

    public static class Hotspots {
        public static final Uri CONTENT_URI = path("hotspots");

        public static Uri buildHotspotUri(String hotspotId) {
            return append(CONTENT_URI, "id", hotspotId);
        }

        public static String getHotspotId(Uri uri) {
            return segment(uri, 2);
        }
    }

    public static class LearningModules {
        public static final Uri CONTENT_URI = path("learning_modules");

        public static Uri buildLearningModuleUri(String learningModuleId) {
            return append(CONTENT_URI, "id", learningModuleId);
        }

        public static String getLearningModuleId(Uri uri) {
            return segment(uri, 2);
        }
    }

    public static class LibraryTaggings {
        public static final Uri CONTENT_URI = path("library_taggings");

        public static Uri buildLibraryTaggingUri(String libraryTaggingId) {
            return append(CONTENT_URI, "id", libraryTaggingId);
        }

        public static String getLibraryTaggingId(Uri uri) {
            return segment(uri, 2);
        }
    }

    public static class MathmlImages {
        public static final Uri CONTENT_URI = path("mathml_images");

        public static Uri buildMathmlImageUri(String name) {
            // Keyed by name instead of id, with the literal "name" at index 1; appendPath encodes
            // the name, and getMathmlImageName returns it decoded.
            return append(CONTENT_URI, "name", name);
        }

        public static String getMathmlImageName(Uri uri) {
            return segment(uri, 2);
        }
    }

    public static class ModuleSections {
        public static final Uri CONTENT_URI = path("module_sections");

        public static Uri buildModuleSectionUri(String moduleSectionId) {
            return append(CONTENT_URI, "id", moduleSectionId);
        }

        public static String getModuleSectionId(Uri uri) {
            return segment(uri, 2);
        }
    }

    public static class NavigationGroups {
        public static final Uri CONTENT_URI = path("navigation_groups");

        public static Uri buildNavigationGroupUri(String navigationGroupId) {
            return append(CONTENT_URI, "id", navigationGroupId);
        }

        public static String getNavigationGroupId(Uri uri) {
            return segment(uri, 2);
        }
    }

    public static class NavigationIcons {
        public static final Uri CONTENT_URI = path("navigation_icons");

        public static Uri buildNavigationIconUri(String navigationIconId) {
            return append(CONTENT_URI, "id", navigationIconId);
        }

        public static String getNavigationIconId(Uri uri) {
            return segment(uri, 2);
        }
    }

    public static class NavigationItems {
        public static final Uri CONTENT_URI = path("navigation_items");

        public static Uri buildNavigationItemUri(String navigationItemId) {
            return append(CONTENT_URI, "id", navigationItemId);
        }

        /**
         * The purchase orders that include the navigation item.
         */
        public static Uri buildPurchaseOrderDirUri(String navigationItemId) {
            // Extends the item URI with one literal, so getNavigationItemId reads the item id at
            // index 2 from either form.
            return append(CONTENT_URI, "id", navigationItemId, "purchase_orders");
        }

        public static String getNavigationItemId(Uri uri) {
            return segment(uri, 2);
        }
    }

    public static class Notes {
        public static final Uri CONTENT_URI = path("notes");
        public static final Uri CONTENT_URI_RESET = path("notes/reset");

        public static Uri buildNoteUri(String noteId) {
            return append(CONTENT_URI, "id", noteId);
        }

        public static String getNoteId(Uri uri) {
            return segment(uri, 2);
        }
    }

    /**
     * The table path is "possibility_of_passing"; this class has an item builder but no getter.
     */
    public static class PossibilityOfPassingState {
        public static final Uri CONTENT_URI = path("possibility_of_passing");

        public static Uri buildPossibilityOfPassingUri(String possibilityOfPassingStateId) {
            return append(CONTENT_URI, "id", possibilityOfPassingStateId);
        }
    }

    /**
     * The type URIs are already two segments long, so their keys sit one place further right:
     * product_associations/topics/id/<id> puts the id at index 3. Every getter here except
     * getFlashcardCategoryCategoryId reads index 3. The plain item URI from
     * buildProductAssociationUri keeps its id at index 2, and no getter here reads that.
     */
    public static class ProductAssociations {
        public static final Uri CONTENT_URI = path("product_associations");
        public static final Uri CONTENT_URI_TYPE_ATTACHMENTS = path("product_associations/attachments");
        public static final Uri CONTENT_URI_TYPE_FLASHCARDS = path("product_associations/flashcards");
        public static final Uri CONTENT_URI_TYPE_LEARNING_MODULES = path("product_associations/learning_modules");
        /**
         * Learning modules joined to their sections' asset associations and the user's states.
         */
        public static final Uri CONTENT_URI_TYPE_LEARNING_MODULES_STATES = path("product_associations/learning_module_states");
        public static final Uri CONTENT_URI_TYPE_TOPICS = path("product_associations/topics");

        public static Uri buildProductAssociationUri(String productAssociationId) {
            return append(CONTENT_URI, "id", productAssociationId);
        }

        public static Uri buildAttachmentIdUri(String attachmentId) {
            return append(CONTENT_URI_TYPE_ATTACHMENTS, "id", attachmentId);
        }

        public static Uri buildAttachmentsCategoryIdUri(String categoryId) {
            // The literal at index 2 ("id", "category" or "category_type") separates these forms,
            // and the key is always at index 3, so getCategoryId and getCategoryTypeId work on any
            // type URI with that layout.
            return append(CONTENT_URI_TYPE_ATTACHMENTS, "category", categoryId);
        }

        public static Uri buildAttachmentsCategoryTypeIdUri(String categoryTypeId) {
            return append(CONTENT_URI_TYPE_ATTACHMENTS, "category_type", categoryTypeId);
        }

        public static Uri buildFlashcardIdCategoryIdUri(String flashcardId, String categoryId) {
            // Gives product_associations/flashcards/id/<f>/category/<c>. For ("4", "8"),
            // getFlashcardCategoryFlashcardId returns "4" from index 3 and
            // getFlashcardCategoryCategoryId returns "8" from index 5.
            return append(CONTENT_URI_TYPE_FLASHCARDS, "id", flashcardId, "category", categoryId);
        }

        /**
         * The flashcard with any of its product associations.
         */
        public static Uri buildFlashcardIdCategoryIndifferentUri(String flashcardId) {
            // Ends at index 3. The category and no_category forms add segments after it, and
            // getFlashcardIdUri reads the flashcard id at index 3 from all three.
            return append(CONTENT_URI_TYPE_FLASHCARDS, "id", flashcardId);
        }

        /**
         * The flashcard with its product association outside any category.
         */
        public static Uri buildFlashcardIdCategoryNullUri(String flashcardId) {
            return append(CONTENT_URI_TYPE_FLASHCARDS, "id", flashcardId, "no_category");
        }

        public static Uri buildFlashcardsCategoryIdUri(String categoryId) {
            return append(CONTENT_URI_TYPE_FLASHCARDS, "category", categoryId);
        }

        public static Uri buildGroupingCategoryTypeIdUri(String categoryTypeId) {
            // Starts from CONTENT_URI rather than a type URI, but the added "groupings" literal
            // still puts the category type id at index 3, where getCategoryTypeId reads it.
            return append(CONTENT_URI, "groupings", "category_type", categoryTypeId);
        }

        public static Uri buildLearningModulesCategoryTypeIdUri(String categoryTypeId) {
            return append(CONTENT_URI_TYPE_LEARNING_MODULES, "category_type", categoryTypeId);
        }

        public static Uri buildTopicIdUri(String topicId) {
            return append(CONTENT_URI_TYPE_TOPICS, "id", topicId);
        }

        public static Uri buildTopicsCategoryIdUri(String categoryId) {
            return append(CONTENT_URI_TYPE_TOPICS, "category", categoryId);
        }

        public static Uri buildTopicsCategoryTypeIdUri(String categoryTypeId) {
            return append(CONTENT_URI_TYPE_TOPICS, "category_type", categoryTypeId);
        }

        public static String getAttachmentIdUri(Uri uri) {
            return segment(uri, 3);
        }

        public static String getCategoryId(Uri uri) {
            return segment(uri, 3);
        }

        public static String getCategoryTypeId(Uri uri) {
            return segment(uri, 3);
        }

        public static String getFlashcardCategoryCategoryId(Uri uri) {
            return segment(uri, 5);
        }

        public static String getFlashcardCategoryFlashcardId(Uri uri) {
            return segment(uri, 3);
        }

        public static String getFlashcardIdUri(Uri uri) {
            return segment(uri, 3);
        }

        public static String getTopicIdUri(Uri uri) {
            return segment(uri, 3);
        }
    }

    public static class ProductVarTypes {
        public static final Uri CONTENT_URI = path("product_var_types");

        public static Uri buildProductVarTypeUri(String productVarTypeId) {
            return append(CONTENT_URI, "id", productVarTypeId);
        }

        /**
         * The product vars of the product var type with the given key.
         */
        public static Uri buildProductVarDirUri(String productVarTypeKey) {
            // Keyed by the type's key rather than its id:
            // product_var_types/key/<key>/product_vars. getProductVarTypeKey and
            // getProductVarTypeId both read index 2, so the literal at index 1 says which value
            // the URI holds.
            return append(CONTENT_URI, "key", productVarTypeKey, "product_vars");
        }

        public static String getProductVarTypeId(Uri uri) {
            return segment(uri, 2);
        }

        public static String getProductVarTypeKey(Uri uri) {
            return segment(uri, 2);
        }
    }

    public static class ProductVars {
        public static final Uri CONTENT_URI = path("product_vars");

        public static Uri buildProductVarUri(String productVarId) {
            return append(CONTENT_URI, "id", productVarId);
        }

        public static String getProductVarId(Uri uri) {
            return segment(uri, 2);
        }
    }

    public static class PurchaseOrderTypes {
        public static final Uri CONTENT_URI = path("purchase_order_types");

        public static Uri buildPurchaseOrderTypeUri(String purchaseOrderTypeId) {
            return append(CONTENT_URI, "id", purchaseOrderTypeId);
        }

        public static String getPurchaseOrderTypeId(Uri uri) {
            return segment(uri, 2);
        }
    }

    /**
     * Purchase orders; the OWNED URIs read them, or the ids of what they include, through the
     * user's current purchase receipts.
     */
    public static class PurchaseOrders {
        public static final Uri CONTENT_URI = path("purchase_orders");
        public static final Uri PURCHASE_ORDERS_ADDON = path("purchase_orders/addon");
        /**
         * path splits each OWNED constant into two or three segments with "owned" at index 1, so
         * none of them shares a shape with purchase_orders/id/<id>.
         */
        public static final Uri PURCHASE_ORDERS_OWNED = path("purchase_orders/owned");
        public static final Uri PURCHASE_ORDERS_OWNED_APP_DASHBOARDS_IDS = path("purchase_orders/owned/app_dashboard_ids");
        public static final Uri PURCHASE_ORDERS_OWNED_ATTACHMENTS_IDS = path("purchase_orders/owned/attachment_ids");
        public static final Uri PURCHASE_ORDERS_OWNED_CATEGORY_IDS = path("purchase_orders/owned/category_ids");
        public static final Uri PURCHASE_ORDERS_OWNED_EXCLUDE_TRIAL = path("purchase_orders/owned/exclude_trial");
        public static final Uri PURCHASE_ORDERS_OWNED_FEATURES = path("purchase_orders/owned/features");
        public static final Uri PURCHASE_ORDERS_OWNED_FLASHCARD_IDS = path("purchase_orders/owned/flashcard_ids");
        public static final Uri PURCHASE_ORDERS_OWNED_INCLUDE_EXPIRED = path("purchase_orders/owned/include_expired");
        public static final Uri PURCHASE_ORDERS_OWNED_LEARNING_MODULE_IDS = path("purchase_orders/owned/learning_module_ids");
        public static final Uri PURCHASE_ORDERS_OWNED_NAVIGATION_ITEM_IDS = path("purchase_orders/owned/navigation_item_ids");
        public static final Uri PURCHASE_ORDERS_OWNED_TOPIC_IDS = path("purchase_orders/owned/topic_ids");

        public static Uri buildPurchaseOrderUri(String purchaseOrderId) {
            return append(CONTENT_URI, "id", purchaseOrderId);
        }

        public static Uri buildAppDashboardsDirUri(String purchaseOrderId) {
            // Each Dir builder extends purchase_orders/id/<id> with one literal at index 3 that
            // names the related table; getPurchaseOrderId reads the order id at index 2 from all
            // of them.
            return append(CONTENT_URI, "id", purchaseOrderId, "app_dashboards");
        }

        public static Uri buildAttachmentsDirUri(String purchaseOrderId) {
            return append(CONTENT_URI, "id", purchaseOrderId, "attachments");
        }

        public static Uri buildCategoriesDirUri(String purchaseOrderId) {
            return append(CONTENT_URI, "id", purchaseOrderId, "categories");
        }

        public static Uri buildFeaturesDirUri(String purchaseOrderId) {
            return append(CONTENT_URI, "id", purchaseOrderId, "features");
        }

        public static Uri buildLearningModulesDirUri(String purchaseOrderId) {
            return append(CONTENT_URI, "id", purchaseOrderId, "learning_modules");
        }

        public static Uri buildNavigationItemsDirUri(String purchaseOrderId) {
            return append(CONTENT_URI, "id", purchaseOrderId, "navigation_items");
        }

        /**
         * The purchase orders shown on mobile that include the asset.
         */
        public static Uri buildAssetTypeAttachmentUri(String attachmentId) {
            return append(CONTENT_URI, "attachment", attachmentId);
        }

        public static Uri buildAssetTypeCategoryUri(String categoryId) {
            // The asset forms put the asset type literal at index 1 and the asset id at index 2,
            // where getAssetId reads it for all six types.
            return append(CONTENT_URI, "category", categoryId);
        }

        public static Uri buildAssetTypeFlashcardUri(String flashcardId) {
            return append(CONTENT_URI, "flashcard", flashcardId);
        }

        public static Uri buildAssetTypeLearningModuleUri(String learningModuleId) {
            return append(CONTENT_URI, "learning_module", learningModuleId);
        }

        public static Uri buildAssetTypeNavigationItemUri(String navigationItemId) {
            return append(CONTENT_URI, "navigation_item", navigationItemId);
        }

        public static Uri buildAssetTypeTopicUri(String topicId) {
            return append(CONTENT_URI, "topic", topicId);
        }

        public static Uri buildCatalogPageActivePurchaseOrderDirUri(String catalogPageId) {
            // Gives purchase_orders/catalog_page/<page id>, so getCatalogPageActivePurchaseOrderId
            // returns the catalog page id stored at index 2.
            return append(CONTENT_URI, "catalog_page", catalogPageId);
        }

        public static String getAssetId(Uri uri) {
            return segment(uri, 2);
        }

        public static String getCatalogPageActivePurchaseOrderId(Uri uri) {
            return segment(uri, 2);
        }

        public static String getPurchaseOrderId(Uri uri) {
            return segment(uri, 2);
        }
    }

    /**
     * This join table and the five that follow expose only their whole-table URIs.
     */
    public static class PurchaseOrdersAppDashboards {
        public static final Uri CONTENT_URI = path("purchase_orders_app_dashboards");
    }

    public static class PurchaseOrdersAttachments {
        public static final Uri CONTENT_URI = path("purchase_orders_attachments");
    }

    public static class PurchaseOrdersCategories {
        public static final Uri CONTENT_URI = path("purchase_orders_categories");
    }

    public static class PurchaseOrdersFeatures {
        public static final Uri CONTENT_URI = path("purchase_orders_features");
    }

    public static class PurchaseOrdersLearningModules {
        public static final Uri CONTENT_URI = path("purchase_orders_learning_modules");
    }

    public static class PurchaseOrdersNavigationItems {
        public static final Uri CONTENT_URI = path("purchase_orders_navigation_items");
    }

    public static class PurchaseReceipts {
        public static final Uri CONTENT_URI = path("purchase_receipts");
        /**
         * Purchase orders joined to the user's receipts for them.
         */
        public static final Uri PURCHASE_RECEIPT_ADDON = path("purchase_receipts/addon");

        public static Uri buildPurchaseReceiptUri(String purchaseReceiptId) {
            return append(CONTENT_URI, "id", purchaseReceiptId);
        }

        public static String getPurchaseReceiptId(Uri uri) {
            return segment(uri, 2);
        }
    }

    /**
     * Questionnaire answers, keyed by user, questionnaire and question. The questionnaire id is
     * matched with LIKE in the question form, so "%" matches any questionnaire.
     */
    public static class QuestionnaireState {
        public static final Uri CONTENT_URI = path("questionnaire_state");

        public static Uri buildStateUri(String hltUserId, String questionnaireId) {
            // No literals here: the user id, questionnaire id and optional question id follow the
            // table name at indices 1, 2 and 3, as in questionnaire_state/u/q/x. getQuestionId
            // throws on this two-key form, which has no index 3. A "%" passed as the questionnaire
            // id is stored as %25 and decoded back to "%" by getQuestionnaireId.
            return append(CONTENT_URI, hltUserId, questionnaireId);
        }

        public static Uri buildStateUri(String hltUserId, String questionnaireId, String questionId) {
            return append(CONTENT_URI, hltUserId, questionnaireId, questionId);
        }

        public static String getHltUserId(Uri uri) {
            return segment(uri, 1);
        }

        public static String getQuestionId(Uri uri) {
            return segment(uri, 3);
        }

        public static String getQuestionnaireId(Uri uri) {
            return segment(uri, 2);
        }
    }

    public static class QuestionsAnsweredCountStates {
        public static final Uri CONTENT_URI = path("questions_answered_count_states");

        public static Uri buildQuestionsAnsweredCountStateUri(String questionsAnsweredCountStateId) {
            return append(CONTENT_URI, "id", questionsAnsweredCountStateId);
        }

        /**
         * Inserting into this URI adds one to the user's count for the day.
         */
        public static Uri buildIncrementDateCountUri(Calendar date) {
            // The string from QuestionsAnsweredCountState.getFormattedDate lands at index 2, after
            // the literal "increment". getQuestionsAnsweredCountStateDate reads it there, and in
            // the id form the same index holds the row id.
            return append(CONTENT_URI, "increment", QuestionsAnsweredCountState.getFormattedDate(date));
        }

        public static String getQuestionsAnsweredCountStateDate(Uri uri) {
            return segment(uri, 2);
        }
    }

    public static class RatingStates {
        public static final Uri CONTENT_URI = path("rating_states");
        public static final Uri CONTENT_URI_RESET = path("rating_states/reset");

        public static Uri buildRatingStateUri(String ratingStateId) {
            return append(CONTENT_URI, "id", ratingStateId);
        }

        public static String getRatingStateId(Uri uri) {
            return segment(uri, 2);
        }
    }

    /**
     * The last content sync time of each asset class, keyed by the class name.
     */
    public static class SyncHistory {
        public static final Uri CONTENT_URI = path("sync_history");

        public static Uri buildSyncHistoryUri(String syncHistoryId) {
            return append(CONTENT_URI, "id", syncHistoryId);
        }

        public static Uri buildSyncHistoryAssetUri(String assetUri) {
            // The asset key becomes one encoded segment even if it contains '/', so getAssetUri at
            // index 2 returns the whole string as it was passed.
            return append(CONTENT_URI, "asset", assetUri);
        }

        public static String getAssetUri(Uri uri) {
            return segment(uri, 2);
        }
    }

    /**
     * The last state download time of each state API path, for each user.
     */
    public static class SyncUserHistory {
        /**
         * Private, so the URIs of this class exist only through its two builders, which have the
         * same id and asset layout as SyncHistory.
         */
        private static final Uri CONTENT_URI = path("sync_user_history");

        public static Uri buildSyncUserHistoryUri(String syncUserHistoryId) {
            return append(CONTENT_URI, "id", syncUserHistoryId);
        }

        public static Uri buildSyncUserHistoryAssetUri(String assetUri) {
            return append(CONTENT_URI, "asset", assetUri);
        }

        public static String getAssetUri(Uri uri) {
            return segment(uri, 2);
        }
    }

    public static class Tags {
        public static final Uri CONTENT_URI = path("tags");

        public static Uri buildTagUri(String tagId) {
            return append(CONTENT_URI, "id", tagId);
        }

        public static String getTagId(Uri uri) {
            return segment(uri, 2);
        }
    }

    public static class TagsAssets {
        public static final Uri CONTENT_URI = path("tags_assets");

        public static Uri buildTagUri(String tagId) {
            // Gives tags_assets/tag/<id> for one tag; the two-tag form uses the plural "tags" at
            // index 1.
            return append(CONTENT_URI, "tag", tagId);
        }

        /**
         * The assets tagged with both tags, newest first when a limit is given.
         */
        public static Uri buildAssetsDirUri(String primaryTagId, String secondaryTagId, String limit) {
            Uri uri = append(CONTENT_URI, "tags", primaryTagId, secondaryTagId);
            // With a null limit the URI has no query string; a limit of "10" adds ?limit=10. The
            // query is not a path segment, so the tag ids stay at indices 2 and 3 either way.
            return limit == null ? uri : uri.buildUpon().appendQueryParameter("limit", limit).build();
        }

        public static String getAssetLimit(Uri uri) {
            // Returns null for a URI built without a limit, since getQueryParameter returns null
            // when the key is absent.
            return uri.getQueryParameter("limit");
        }

        public static String getPrimaryTagId(Uri uri) {
            return segment(uri, 2);
        }

        public static String getSecondaryTagId(Uri uri) {
            return segment(uri, 3);
        }
    }

    public static class Themes {
        public static final Uri CONTENT_URI = path("themes");

        public static Uri buildThemeUri(String themeId) {
            return append(CONTENT_URI, "id", themeId);
        }

        public static String getThemeId(Uri uri) {
            return segment(uri, 2);
        }
    }

    public static class TopicStates {
        public static final Uri CONTENT_URI = path("topic_states");
        public static final Uri CONTENT_URI_RESET = path("topic_states/reset");

        public static Uri buildTopicStateUri(String topicStateId) {
            return append(CONTENT_URI, "id", topicStateId);
        }

        public static String getTopicStateId(Uri uri) {
            return segment(uri, 2);
        }
    }

    public static class Topics {
        public static final Uri CONTENT_URI = path("topics");

        public static Uri buildTopicUri(String topicId) {
            return append(CONTENT_URI, "id", topicId);
        }

        /**
         * The most recently viewed topic in the tree under the root topic.
         */
        public static Uri buildLastViewedTopicUri(String rootTopicId) {
            // Gives topics/latest_viewed/<root id>; getRootTopicId and getTopicId both read index
            // 2, so either returns the root id here.
            return append(CONTENT_URI, "latest_viewed", rootTopicId);
        }

        public static String getRootTopicId(Uri uri) {
            return segment(uri, 2);
        }

        public static String getTopicId(Uri uri) {
            return segment(uri, 2);
        }
    }

    /**
     * Same single-key layout as AttachmentsFts, with the search text at index 1.
     */
    public static class TopicsFts {
        private static final Uri CONTENT_URI = path("topics_fts");

        public static Uri buildTopicsFts(String searchText) {
            return append(CONTENT_URI, searchText);
        }

        public static String getSearchText(Uri uri) {
            return segment(uri, 1);
        }
    }

    public static class User {
        public static final Uri CONTENT_URI = path("user");

        public static Uri buildUserIdUri(String userId) {
            return append(CONTENT_URI, "id", userId);
        }

        public static String getUserId(Uri uri) {
            return segment(uri, 2);
        }
    }

    public static class UserProfileConfigurations {
        public static final Uri CONTENT_URI = path("user_profile_configurations");

        public static Uri buildUserProfileConfigurationUri(String userProfileConfigurationId) {
            return append(CONTENT_URI, "id", userProfileConfigurationId);
        }

        /**
         * Keyed by a profile column name under the literal "column";
         * getUserProfileConfigurationUserProfileColumnName and getUserProfileConfigurationId both
         * read index 2.
         */
        public static Uri buildUserProfileConfigurationColumnNameUri(String userProfileColumnName) {
            return append(CONTENT_URI, "column", userProfileColumnName);
        }

        public static String getUserProfileConfigurationId(Uri uri) {
            return segment(uri, 2);
        }

        public static String getUserProfileConfigurationUserProfileColumnName(Uri uri) {
            return segment(uri, 2);
        }
    }

    public static class UserProfileStateEntries {
        public static final Uri CONTENT_URI = path("user_profile_states");

        public static Uri buildUserProfileStateEntryUri(String userProfileStateEntryId) {
            return append(CONTENT_URI, "id", userProfileStateEntryId);
        }

        public static String getUserProfileStateEntryId(Uri uri) {
            return segment(uri, 2);
        }
    }

    public static class UserQuiz {
        public static final Uri CONTENT_URI = path("user_quizzes");
        /**
         * The deleted, category_states and unsynced paths and the "all" builder each put a literal
         * at index 1, where item URIs put "id".
         */
        public static final Uri CONTENT_URI_DELETED = path("user_quizzes/deleted");
        /**
         * The user's quizzes that are not deleted, joined to their category states.
         */
        public static final Uri CONTENT_URI_JOIN_CATEGORY_STATE_URI = path("user_quizzes/category_states");
        public static final Uri CONTENT_URI_UNSYNCED = path("user_quizzes/unsynced");

        public static Uri buildUserQuizUri(String userQuizId) {
            return append(CONTENT_URI, "id", userQuizId);
        }

        public static Uri buildFlashcardsDirUri(String userQuizId) {
            // Adds "flashcards" at index 3, so getUserQuizId reads the quiz id at index 2 from
            // this URI and from the item URI.
            return append(CONTENT_URI, "id", userQuizId, "flashcards");
        }

        /**
         * The quizzes of every user.
         */
        public static Uri buildUserQuizzesAllUri() {
            // Gives user_quizzes/all, only two segments long, so getUserQuizId throws on it.
            return append(CONTENT_URI, "all");
        }

        public static String getUserQuizId(Uri uri) {
            return segment(uri, 2);
        }
    }

    public static class UserQuizzesFlashcards {
        public static final Uri CONTENT_URI = path("user_quizzes_flashcards");

        public static Uri buildUserQuizUri(String userQuizId) {
            // Gives user_quizzes_flashcards/user_quiz/<id>; no getter in this class reads the id
            // back.
            return append(CONTENT_URI, "user_quiz", userQuizId);
        }
    }

    public static class UserStates {
        public static final Uri CONTENT_URI = path("user_states");
        /**
         * Like the other state tables, this class offers a fixed reset path beside the item URI,
         * with "reset" at the index where item URIs put "id".
         */
        public static final Uri CONTENT_URI_RESET = path("user_states/reset");

        public static Uri buildUserStateUri(String userStateId) {
            return append(CONTENT_URI, "id", userStateId);
        }

        public static String getUserStateId(Uri uri) {
            return segment(uri, 2);
        }
    }
}
