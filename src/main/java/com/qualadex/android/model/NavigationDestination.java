/*
 * Collects the string identifiers of navigation destinations as constants and answers yes/no
 * questions about them through static predicates. Family helpers such as isQuiz, isFlashcard or
 * isTopic each test a destination against a fixed set of these strings, and isQuiz builds on
 * isQuizReview and isUserQuiz. isSupported is the only check that consults runtime state, reading
 * the discussion setting and the purchase data through the passed Context. The nested Deeplink
 * class groups the scheme, host and path pieces used for deep links, along with a key name. All
 * fields and methods are static.
 */
package com.qualadex.android.model;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.PurchaseOrderHelper;
import com.qualadex.android.Utils;

/**
 * Declared abstract and holding only static constants and predicates, so callers use it by class
 * name; every comparison is an exact, case-sensitive String match.
 */
public abstract class NavigationDestination {

    /**
     * Each constant is the exact string a destination is compared against; of the values beginning
     * with internal_, only LIBRARY_LIST is accepted by isSupported, so every other internal_ value
     * returns false there.
     */
    public static final String ABOUT = "about";
    public static final String ALL_CATEGORIES = "internal_all_categories";
    public static final String ASSET_DESCRIPTION = "internal_asset_description";
    public static final String ATTACHMENT = "attachment";
    public static final String ATTACHMENTS = "attachments";
    public static final String ATTACHMENT_CATEGORIES = "attachment_categories";
    public static final String BOOKMARKS = "bookmarks";
    public static final String CARD = "card";
    public static final String CATALOG = "catalog";
    public static final String CATALOG_PAGE = "catalog_page";
    public static final String CHECKLIST = "internal_checklist";
    public static final String CONTENT_SOURCE = "internal_content_source";
    public static final String CREATE_BOOKMARK = "create_bookmark";
    public static final String CREATE_NOTE = "create_note";
    public static final String CROSS_SELLS = "cross_sells";
    public static final String CUSTOM_QUIZ = "custom_quiz";
    public static final String CUSTOM_QUIZ_REVIEW = "internal_custom_quiz_review";
    public static final String DASHBOARD = "dashboard";
    public static final String DASHBOARD_GROUP = "dashboard_group";
    public static final String DECK = "deck";
    public static final String DISCUSSIONS = "discussions";
    public static final String DISCUSSION_FLASHCARD = "internal_discussion_flashcard";
    public static final String EMAIL = "email";
    public static final String EXAM_DATE = "exam_date";
    public static final String EXHIBIT = "internal_exhibit";
    public static final String FLASHCARD = "flashcard";
    public static final String FLASHCARDS = "flashcards";
    public static final String FLASHCARD_CATEGORIES = "flashcard_categories";
    public static final String FLASHCARD_CATEGORY = "flashcard_category";
    public static final String FLASHCARD_QUICKSTART = "flashcard_quickstart";
    public static final String GRAD_DATE = "grad_date";
    public static final String GRAD_STATUS = "grad_status";
    public static final String GROUPING_CATEGORIES = "grouping_categories";
    public static final String HOME = "home";
    public static final String HOME_REFERENCE = "home_reference";
    public static final String HUMANKIT = "internal_humankit";
    public static final String INTERACTIVE_CASE_STUDIES = "interactive_case_studies";
    public static final String INTERACTIVE_CASE_STUDY = "interactive_case_study";
    public static final String LANDING = "internal_landing";
    public static final String LEARNING_MODULE = "learning_module";
    public static final String LEARNING_MODULES = "learning_modules";
    public static final String LEARNING_MODULE_ASSET = "internal_learning_module_asset";
    public static final String LEARNING_MODULE_CATEGORIES = "learning_module_categories";
    public static final String LIBRARY = "library";
    public static final String LIBRARY_LIST = "internal_library_list";
    public static final String LOGIN = "login";
    public static final String MESSAGES = "messages";
    public static final String NAVIGATION_GROUP = "navigation_group";
    public static final String PLAYER = "internal_player";
    public static final String PROGRESS = "progress";
    public static final String PURCHASE_ORDER = "purchase_order";
    public static final String QUESTIONNAIRE = "questionnaire";
    public static final String QUIZ = "quiz";
    public static final String QUIZZES = "quizzes";
    public static final String QUIZ_CATEGORIES = "quiz_categories";
    public static final String QUIZ_GROUPING = "internal_quiz_grouping";
    public static final String QUIZ_GROUPING_REVIEW = "internal_quiz_grouping_review";
    public static final String QUIZ_REVIEW = "internal_quiz_review";
    public static final String SAILTHRU_MESSAGE = "internal_sailthru_message";
    public static final String SEARCH = "search";
    public static final String SOCIAL_PROOF_DETAILS = "internal_social_proof_details";
    public static final String SUGGEST_TOPIC = "suggest_topic";
    public static final String TERM = "term";
    public static final String TERMINOLOGY = "terminology";
    public static final String TERM_CATEGORIES = "term_categories";
    public static final String TOPIC = "topic";
    public static final String TOPICS = "topics";
    public static final String TOPIC_CATEGORIES = "topic_categories";
    public static final String TRANSITIONS_MESSAGE = "internal_transitions_message";
    public static final String UNDEFINED = "internal_undefined";
    public static final String UPGRADE = "upgrade";
    public static final String UPGRADE_FRAGMENT_CATALOG = "internal_upgrade_fragment_catalog";
    public static final String UPGRADE_FRAGMENT_SUBSCRIPTION_OPTIONS = "internal_upgrade_fragment_subscription_options";
    public static final String UPGRADE_FRAGMENT_SUBSCRIPTION_PREFERRED = "internal_upgrade_fragment_subscription_preferred";
    public static final String UPGRADE_FRAGMENT_TIERS = "internal_upgrade_fragment_tiers";
    public static final String UPGRADE_SUBSCRIPTION = "upgrade_subscription";
    public static final String USER_ACCOUNT = "user_account";
    public static final String USER_QUIZ_BUILDER = "internal_user_quiz_builder";
    public static final String USER_QUIZ_ITEM_QUESTIONS_STYLE = "internal_user_quiz_item_questions_style";
    public static final String USER_QUIZ_ITEM_QUIZ_STYLE = "internal_user_quiz_item_quiz_style";

    /**
     * Matches the three attachment levels: category list, list and single attachment; equals is
     * called on the constant, so a null argument yields false rather than throwing.
     */
    public static boolean isAttachment(@NonNull String destination) {
        return ATTACHMENT_CATEGORIES.equals(destination) || ATTACHMENTS.equals(destination) || ATTACHMENT.equals(destination);
    }

    public static boolean isDashboard(@NonNull String destination) {
        return DASHBOARD.equals(destination);
    }

    /**
     * LEARNING_MODULE_ASSET and USER_QUIZ_ITEM_QUESTIONS_STYLE also count as flashcards here, so
     * one destination can pass more than one family check: LEARNING_MODULE_ASSET is also true for
     * isLearningModule, and USER_QUIZ_ITEM_QUESTIONS_STYLE is also true for isQuiz via isUserQuiz.
     */
    public static boolean isFlashcard(@NonNull String destination) {
        return  FLASHCARD_CATEGORIES.equals(destination) ||
                FLASHCARDS.equals(destination) ||
                FLASHCARD.equals(destination) ||
                FLASHCARD_QUICKSTART.equals(destination) ||
                FLASHCARD_CATEGORY.equals(destination) ||
                USER_QUIZ_ITEM_QUESTIONS_STYLE.equals(destination) ||
                LEARNING_MODULE_ASSET.equals(destination);
    }

    /**
     * Both HOME and HOME_REFERENCE count as home, and both are also accepted by isSupported.
     */
    public static boolean isHome(@NonNull String destination) {
        return HOME.equals(destination) ||
                HOME_REFERENCE.equals(destination);
    }

    /**
     * Of these four strings, isSupported accepts the first three but rejects
     * LEARNING_MODULE_ASSET, so passing this check does not imply support.
     */
    public static boolean isLearningModule(@NonNull String destination) {
        return LEARNING_MODULE_CATEGORIES.equals(destination) || LEARNING_MODULES.equals(destination) || LEARNING_MODULE.equals(destination) || LEARNING_MODULE_ASSET.equals(destination);
    }

    /**
     * Returns false for exactly five destinations (CROSS_SELLS, SEARCH, UPGRADE_SUBSCRIPTION,
     * UPGRADE and BOOKMARKS) and true for every other string, unknown values included.
     */
    public static boolean isNavigationItemSupportedInsideTab(@NonNull final String navigationDestination) {
        boolean isNavigationItemSupportedInsideTab;

        // Unlike the equals-based helpers, a switch on a null String throws NullPointerException,
        // so the @NonNull argument is a hard requirement here.
        switch (navigationDestination) {
            case CROSS_SELLS:
                isNavigationItemSupportedInsideTab = false;
                break;
            case SEARCH:
                isNavigationItemSupportedInsideTab = false;
                break;
            case UPGRADE_SUBSCRIPTION:
                isNavigationItemSupportedInsideTab = false;
                break;
            case UPGRADE:
                isNavigationItemSupportedInsideTab = false;
                break;
            case BOOKMARKS:
                isNavigationItemSupportedInsideTab = false;
                break;
            default:
                isNavigationItemSupportedInsideTab = true;
        }

        return isNavigationItemSupportedInsideTab;
    }

    /**
     * This is the broadest quiz check: the plain quiz levels plus QUIZ_GROUPING, then every review
     * destination via isQuizReview and every user-built quiz via isUserQuiz; for example,
     * QUIZ_GROUPING_REVIEW is true only through the isQuizReview branch.
     */
    public static boolean isQuiz(@NonNull String destination) {
        return QUIZ_CATEGORIES.equals(destination) || QUIZZES.equals(destination) || QUIZ.equals(destination) || QUIZ_GROUPING.equals(destination) || isQuizReview(destination) || isUserQuiz(destination);
    }

    /**
     * Covers a grouping and its review screen; QUIZ_GROUPING_REVIEW also satisfies isQuizReview
     * and therefore isQuiz.
     */
    public static boolean isQuizGrouping(@NonNull String destination) {
        return QUIZ_GROUPING.equals(destination) || QUIZ_GROUPING_REVIEW.equals(destination);
    }

    /**
     * Covers three review screens (plain quiz, custom quiz and quiz grouping); none of them is
     * accepted by isSupported.
     */
    public static boolean isQuizReview(@NonNull String destination) {
        return QUIZ_REVIEW.equals(destination) || CUSTOM_QUIZ_REVIEW.equals(destination) || QUIZ_GROUPING_REVIEW.equals(destination);
    }

    /**
     * Returns false for UPGRADE_SUBSCRIPTION, MESSAGES, UPGRADE and USER_ACCOUNT and true for any
     * other string; like isNavigationItemSupportedInsideTab, it throws on null because of the
     * String switch.
     */
    public static boolean isStaticContentViewSupported(@NonNull final String navigationDestination) {
        boolean isStaticContentViewSupported;

        switch (navigationDestination) {
            case UPGRADE_SUBSCRIPTION:
                isStaticContentViewSupported = false;
                break;
            case MESSAGES:
                isStaticContentViewSupported = false;
                break;
            case UPGRADE:
                isStaticContentViewSupported = false;
                break;
            case USER_ACCOUNT:
                isStaticContentViewSupported = false;
                break;
            default:
                isStaticContentViewSupported = true;
        }

        return isStaticContentViewSupported;
    }

    /**
     * Unlike the other predicates, this one accepts null and reports it as unsupported. Most
     * listed destinations are always supported. DISCUSSIONS and the catalog pair depend on app
     * state read through the context, and any string not listed, unknown values included, falls to
     * false.
     */
    public static boolean isSupported(@NonNull Context context, @Nullable String navigationDestination) {
        // This check comes first because the String switch below would throw NullPointerException
        // on null.
        if (navigationDestination == null) {
            return false;
        }

        boolean isSupported;

        // Membership here is independent of the family helpers: a value such as TERMINOLOGY passes
        // isTerminology yet reaches the default branch and returns false.
        switch (navigationDestination) {
            case ABOUT:
            case ATTACHMENT_CATEGORIES:
            case ATTACHMENT:
            case ATTACHMENTS:
            case BOOKMARKS:
            case CARD:
            case CREATE_BOOKMARK:
            case CREATE_NOTE:
            case CUSTOM_QUIZ:
            case DASHBOARD:
            case DASHBOARD_GROUP:
            case DECK:
            case EMAIL:
            case EXAM_DATE:
            case FLASHCARD_CATEGORIES:
            case FLASHCARD_CATEGORY:
            case FLASHCARD:
            case FLASHCARD_QUICKSTART:
            case GRAD_DATE:
            case GRAD_STATUS:
            case GROUPING_CATEGORIES:
            case HOME:
            case HOME_REFERENCE:
            case INTERACTIVE_CASE_STUDIES:
            case INTERACTIVE_CASE_STUDY:
            case LEARNING_MODULE_CATEGORIES:
            case LEARNING_MODULE:
            case LEARNING_MODULES:
            case LIBRARY_LIST:
            case LIBRARY:
            case LOGIN:
            case MESSAGES:
            case NAVIGATION_GROUP:
            case PROGRESS:
            case PURCHASE_ORDER:
            case QUESTIONNAIRE:
            case QUIZ_CATEGORIES:
            case QUIZ:
            case QUIZZES:
            case SEARCH:
            case SUGGEST_TOPIC:
            case TERM_CATEGORIES:
            case TOPIC_CATEGORIES:
            case TOPIC:
            case TOPICS:
            case UPGRADE_SUBSCRIPTION:
            case UPGRADE:
            case USER_ACCOUNT:
            case CROSS_SELLS:
                isSupported = true;
                break;
            case DISCUSSIONS:
                // The result follows the current discussion setting, so repeated calls with the
                // same destination can give different answers.
                isSupported = Utils.isDiscussionEnabled(context);
                break;
            // CATALOG_PAGE has no body and falls through to CATALOG, so both share the
            // purchase-data check.
            case CATALOG_PAGE: // fall-through
            case CATALOG:
                // Supported only when the purchase data already holds a catalog asset; the result
                // of getPurchaseData() is dereferenced directly, so it must be non-null.
                isSupported = PurchaseOrderHelper.getInstance(context).getPurchaseData().catalogAsset != null;
                break;
            default:
                isSupported = false;
        }

        return isSupported;
    }

    public static boolean isTerminology(@NonNull String destination) {
        return TERM_CATEGORIES.equals(destination) || TERMINOLOGY.equals(destination) || TERM.equals(destination);
    }

    /**
     * TOPIC_CATEGORIES, TOPICS and TOPIC are all accepted by isSupported as well.
     */
    public static boolean isTopic(@NonNull String destination) {
        return TOPIC_CATEGORIES.equals(destination) || TOPICS.equals(destination) || TOPIC.equals(destination);
    }

    /**
     * True for both upgrade entry points; each of them also returns false from
     * isNavigationItemSupportedInsideTab and isStaticContentViewSupported.
     */
    public static boolean isUpgradeDestination(@NonNull String destination) {
        return UPGRADE.equals(destination) || UPGRADE_SUBSCRIPTION.equals(destination);
    }

    /**
     * CUSTOM_QUIZ_REVIEW is both a user quiz and a quiz review, so isQuiz reaches it through two
     * branches.
     */
    public static boolean isUserQuiz(@NonNull String destination) {
        return USER_QUIZ_ITEM_QUIZ_STYLE.equals(destination) || USER_QUIZ_ITEM_QUESTIONS_STYLE.equals(destination) || CUSTOM_QUIZ_REVIEW.equals(destination);
    }

    /**
     * Constant values related to the deep-links supported within the application.
     */
    public static final class Deeplink {
        /**
         * path starts and ends with a slash, so a segment appended after it needs no extra
         * separator.
         */
        public static final String host = "app.example";
        public static final String KEY = "deeplink";
        public static final String path = "/deeplinks/";
        public static final String scheme = "https";
    }
}
