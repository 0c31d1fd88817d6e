package com.qualadex.android.provider;

import android.content.ContentProvider;
import android.net.Uri;

public class DatabaseProvider extends ContentProvider {
    private DatabaseProviderUriMatcher mUriMatcher;

	/**
	 * Build a simple {@link SelectionBuilder} to match the requested {@link Uri}.
	 */
	private SelectionBuilder buildSimpleSelection(Uri uri) {
		// A fresh builder is created on every call, so conditions from one request never carry
		// over into another.
		final SelectionBuilder builder = new SelectionBuilder();
        // The matcher turns the URI into an enum value. Each case then picks the table and any key
        // taken from the URI's path segments. Key values are always bound as "?" arguments, never
        // concatenated into the SQL text.
        final DatabaseUriEnum due = mUriMatcher.matchUri(uri);

        switch (due) {
            // Server-synced content tables key their rows on "id". Locally created state tables,
            // such as bookmarks, notes and the various *_states tables, are looked up by "_id"
            // instead. Using the wrong column in a new case would match nothing, or match the
            // wrong row.
            case PURCHASE_ORDER_ID: {
                final String purchaseOrderId = DatabaseContract.PurchaseOrders.getPurchaseOrderId(uri);
                return builder.table("purchase_orders")
                        .where("id=?", purchaseOrderId);
            }

            case FLASHCARDS_ID: {
                String currentUserId = getCurrentUserId(uri);
                String flashcardId = DatabaseContract.Flashcards.getFlashcardId(uri);
                // Product associations are the driving table, so the flashcard columns come from
                // LEFT OUTER JOINs. The flashcard join matches only when the association's
                // asset_type is 'V3Flashcard' and its category_id IS 0. The categories join brings
                // in the category row for the association. The flashcards.id filter below drops
                // rows where no flashcard joined, because their flashcards.id is NULL. SQLite's IS
                // compares NULL without yielding NULL, so a NULL visibility or previewer counts as
                // "not 1". If the user has no row, the previewer subquery yields NULL. So a hidden
                // association is returned only to a user whose previewer flag is exactly 1. The
                // user id fills the single placeholder inside the subquery.
                return builder.table("product_associations LEFT OUTER JOIN categories ON product_associations.category_id=categories.id LEFT OUTER JOIN flashcards ON product_associations.asset_id=flashcards.id AND product_associations.asset_type='V3Flashcard' AND product_associations.category_id IS 0")
                        .where("flashcards.id=?", flashcardId)
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", currentUserId);
            }

            case FLASHCARD_STATES: {
                return builder.table("flashcard_states");
            }

            case FLASHCARD_STATE_FLASHCARD_ID_CATEGORY_ID: {
                String currentUserId = getCurrentUserId(uri);
                String flashcardId = DatabaseContract.FlashcardStates.getFlashcardId(uri);
                String categoryId = DatabaseContract.FlashcardStates.getCategoryId(uri);
                // A state row counts only if it was created after the user's last reset. For
                // example, with last_reset_at 100, a row with mobile_created_at 150 is kept. A row
                // with mobile_created_at 100, or one created earlier, is excluded. A NULL
                // last_reset_at means there was never a reset, so the row is kept. All three
                // conditions take their placeholders in order: flashcard id, category id, then
                // user id.
                return builder.table("flashcard_states")
                        .where("flashcard_id=? AND category_id=?", flashcardId, categoryId)
                        .where("(last_reset_at IS NULL OR last_reset_at < mobile_created_at)")
                        .where("user_id=?", currentUserId);
            }

            // The *_RESET cases narrow a whole table to the current user's rows. Any update or
            // delete built from one of them only touches that user's data. The user id comes from
            // the URI through getCurrentUserId, not from the caller's selection.
            case FLASHCARD_STATES_RESET: {
                String currentUserId = getCurrentUserId(uri);
                return builder.table("flashcard_states")
                        .where("user_id=?", currentUserId);
            }

            // USER_QUIZZES_ALL spans every user's quizzes. USER_QUIZZES, further down, restricts
            // the same table to the current user.
            case USER_QUIZZES_ALL: {
                return builder.table("user_quizzes");
            }

            case USER_QUIZZES_ID: {
                final String userQuizId = DatabaseContract.UserQuiz.getUserQuizId(uri);
                return builder.table("user_quizzes")
                        .where("_id=?", userQuizId);
            }

            case BOOKMARKS: {
                return builder.table("bookmarks");
            }

            case BOOKMARK_ID: {
                final String bookmarkId = DatabaseContract.Bookmarks.getBookmarkId(uri);
                return builder.table("bookmarks")
                        .where("_id=?", bookmarkId);
            }

            case BOOKMARKS_RESET: {
                final String currentUserId = getCurrentUserId(uri);
                return builder.table("bookmarks")
                        .where("user_id=?", currentUserId);
            }

            case HIGHLIGHTS: {
                return builder.table("highlights");
            }

            case HIGHLIGHT_ID: {
                final String highlightId = DatabaseContract.Highlights.getHighlightId(uri);
                return builder.table("highlights")
                        .where("_id=?", highlightId);
            }

            case NOTES: {
                return builder.table("notes");
            }

            case NOTE_ID: {
                final String noteId = DatabaseContract.Notes.getNoteId(uri);
                return builder.table("notes")
                        .where("_id=?", noteId);
            }

            case NOTES_RESET: {
                final String currentUserId = getCurrentUserId(uri);
                return builder.table("notes")
                        .where("user_id=?", currentUserId);
            }

            case TOPIC_STATES: {
                return builder.table("topic_states");
            }

            case TOPIC_STATE_ID: {
                final String topicStateId = DatabaseContract.TopicStates.getTopicStateId(uri);
                return builder.table("topic_states")
                        .where("_id=?", topicStateId);
            }

            case TOPIC_STATES_RESET: {
                String currentUserId = getCurrentUserId(uri);
                return builder.table("topic_states")
                        .where("user_id=?", currentUserId);
            }

            case ASSET_ASSOCIATION_STATES: {
                return builder.table("asset_association_states");
            }

            case ASSET_ASSOCIATION_STATES_RESET: {
                String currentUserId = getCurrentUserId(uri);
                return builder.table("asset_association_states")
                        .where("user_id=?", currentUserId);
            }

            case ASSET_ASSOCIATION_STATE_ID: {
                final String assetAssociationStateId = DatabaseContract.AssetAssociationStates.getAssetAssociationStateId(uri);
                return builder.table("asset_association_states")
                        .where("_id=?", assetAssociationStateId);
            }

            case QUESTIONS_ANSWERED_COUNT_STATES: {
                return builder.table("questions_answered_count_states");
            }

            case ATTACHMENT_STATES: {
                return builder.table("attachment_states");
            }

            case ATTACHMENT_STATES_RESET: {
                String currentUserId = getCurrentUserId(uri);
                return builder.table("attachment_states")
                        .where("user_id=?", currentUserId);
            }

            case ATTACHMENT_STATES_ID: {
                final String attachmentStateId = DatabaseContract.AttachmentStates.getAttachmentStateId(uri);
                return builder.table("attachment_states")
                        .where("_id=?", attachmentStateId);
            }

            case RATING_STATES: {
                return builder.table("rating_states");
            }

            case RATING_STATES_RESET: {
                String currentUserId = getCurrentUserId(uri);
                return builder.table("rating_states")
                        .where("user_id=?", currentUserId);
            }

            case RATING_STATES_ID: {
                final String ratingStateId = DatabaseContract.RatingStates.getRatingStateId(uri);
                return builder.table("rating_states")
                        .where("_id=?", ratingStateId);
            }

            case CHECKLIST_STATES: {
                return builder.table("checklist_states");
            }

            case CHECKLIST_STATES_RESET: {
                final String currentUserId = getCurrentUserId(uri);
                return builder.table("checklist_states")
                        .where("user_id=?", currentUserId);
            }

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

            case DASHBOARD_WIDGETS_ID: {
                final String dashboardWidgetId = DatabaseContract.DashboardWidgets.getDashboardWidgetId(uri);
                return builder.table("dashboard_widgets")
                        .where("id=?", dashboardWidgetId);
            }

            // This needs all three keys, so it matches at most the rows for one question. The
            // two-key case further down covers every question of a questionnaire for that user.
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

            case CONTENT_SOURCE_ID: {
                String currentUserId = getCurrentUserId(uri);
                String contentSourceId = DatabaseContract.ContentSource.getContentSourceId(uri);
                // This uses the same visibility rule as FLASHCARDS_ID. A content source with
                // visibility other than 1, including NULL, is returned only when the current
                // user's previewer flag IS 1. If no user row matches the id, the subquery yields
                // NULL and hidden sources stay out.
                return builder.table("content_sources")
                        .where("id=?", contentSourceId)
                        .where("(content_sources.visibility IS 1" +
                                " OR (SELECT previewer FROM user" +
                                " WHERE user.id=?) IS 1)", currentUserId);
            }

            // This is like the three-key questionnaire case, but without question_id. It matches
            // all of the user's rows for the questionnaire.
            case QUESTIONNAIRE_STATES_HLT_USER_ID_QUESTIONNAIRE_ID: {
				final String hltUserId = DatabaseContract.QuestionnaireState.getHltUserId(uri);
				final String questionnaireId = DatabaseContract.QuestionnaireState.getQuestionnaireId(uri);
				return builder.table("questionnaire_state")
						.where("hlt_user_id=?", hltUserId)
						.where("questionnaire_id=?", questionnaireId);
			}

			// USER_PROFILE_STATE is scoped by the current user. USER_PROFILE_STATE_ID goes
			// straight to one local row by "_id", with no user filter.
			case USER_PROFILE_STATE: {
				final String currentUserId = getCurrentUserId(uri);
				return builder.table("user_profile_states")
						.where("user_id=?", currentUserId);
			}

			case USER_PROFILE_STATE_ID: {
				final String userProfileStateEntryId = DatabaseContract.UserProfileStateEntries.getUserProfileStateEntryId(uri);
				return builder.table("user_profile_states")
						.where("_id=?", userProfileStateEntryId);
			}

			// This table is read per user. Only rows whose user_id equals the id taken from the
			// URI are returned.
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

            // Mathml images are keyed by name, not by a numeric id. The name segment from the URI
            // is bound as the placeholder value.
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

            case FLASHCARD_STATE_ID: {
                final String flashcardStateId = DatabaseContract.FlashcardStates.getFlashcardStateId(uri);
                return builder.table("flashcard_states")
                        .where("_id=?", flashcardStateId);
            }

            case FLASHCARD_STATES_ANSWERS: {
                return builder.table("flashcard_states_answers");
            }

            // This selects every answer row that belongs to one flashcard state, by its
            // flashcard_state_id. It does not select a single answer by its own id.
            case FLASHCARD_STATES_ANSWERS_FLASHCARD_STATE_ID: {
                final String flashcardStateAnswerId = DatabaseContract.FlashcardStatesAnswers.getFlashcardStateId(uri);
                return builder.table("flashcard_states_answers")
                        .where("flashcard_state_id=?", flashcardStateAnswerId);
            }

            case CATEGORY_STATE_ID: {
                final String categoryStateId = DatabaseContract.CategoryStates.getCategoryStateId(uri);
                return builder.table("category_states")
                        .where("_id=?", categoryStateId);
            }

            case CATEGORY_STATES: {
                return builder.table("category_states");
            }

            // This matches on category_id alone. No user_id condition is added here, unlike
            // CATEGORY_STATES_RESET.
            case CATEGORY_STATE_CATEGORY_ID: {
                final String categoryStateCategoryId = DatabaseContract.CategoryStates.getCategoryStateCategoryId(uri);
                return builder.table("category_states")
						.where("category_id=?", categoryStateCategoryId);
            }

            case CATEGORY_STATES_RESET: {
                final String currentUserId = getCurrentUserId(uri);
                return builder.table("category_states")
                        .where("user_id=?", currentUserId);
            }

            case USER_STATES: {
                return builder.table("user_states");
            }

            case USER_STATE_ID: {
                final String userStateId = DatabaseContract.UserStates.getUserStateId(uri);
                return builder.table("user_states")
                        .where("_id=?", userStateId);
            }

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

            case ATTACHMENTS_ID: {
				final String attachmentId = DatabaseContract.Attachments.getAttachmentId(uri);
				return builder.table("attachments")
						.where("id=?", attachmentId);
			}

			// The column is qualified with the table name, which keeps it unambiguous if the
			// selection is later combined with a join.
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

			// The flashcard id is read from this URI with the Flashcards helper. The result is the
			// flashcard's attachment links, not the flashcard row itself.
			case FLASHCARDS_ID_ATTACHMENTS: {
				final String flashcardId = DatabaseContract.Flashcards.getFlashcardId(uri);
				return builder.table("flashcards_attachments")
						.where("flashcard_id=?", flashcardId);
			}

			// Sync history is keyed by asset URI only. SYNC_USER_HISTORY_ASSET_URI below adds the
			// current user's id, so each user has separate entries per asset.
			case SYNC_HISTORY_ASSET_URI: {
				final String assetUri = DatabaseContract.SyncHistory.getAssetUri(uri);
				return builder.table("sync_history")
						.where("asset_uri=?", assetUri);
			}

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
                // For these plain collection URIs, the table name is taken from the matched enum
                // entry instead of a literal. A new plain URI therefore only needs an enum entry
                // with its table and a label here. No conditions are added, so the caller's own
                // selection applies to the whole table.
                return builder.table(due.table);
			}

            case THEMES_ID: {
                final String themeId = DatabaseContract.Themes.getThemeId(uri);
                return builder.table("themes")
                        .where("id=?", themeId);
            }

			// Any matched value without a case here, including one added to the enum later, ends
			// up in this branch. The provider call then fails with UnsupportedOperationException
			// rather than running against a guessed table.
			default: {
				throw new UnsupportedOperationException("Unknown uri for " + uri);
			}
		}
	}

}
