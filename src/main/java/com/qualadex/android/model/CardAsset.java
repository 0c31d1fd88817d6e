/*
 * Models one card in a deck, which points at a single content item through the pair asset_type and
 * asset_id. The static projection builders produce SQL column lists for content-provider queries
 * on cards. These lists pull in the joined asset tables and, in getProjectionCards, per-deck
 * statistics computed by correlated subqueries. The Cursor constructor reads those aliased columns
 * back and uses asset_type to choose which nested asset object to build. getContentValues feeds
 * the sync-adapter insert operation, and writeToParcel and the Parcel constructor must read and
 * write fields in the same order.
 */
package com.qualadex.android.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.JsonParser;
import com.google.gson.annotations.Expose;
import com.qualadex.android.Utils;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.annotation.AssetType;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;
import java.util.Objects;

import org.apache.commons.lang3.ArrayUtils;

/**
 * A card row holds one polymorphic reference: asset_type names the kind of content and asset_id
 * the row. The Cursor constructor turns this pair into a typed asset object.
 */
@Api(path = "cards")
@AssetType(type = "Card")
public class CardAsset extends BaseAsset {
	/**
	 * Column aliases shared by the subqueries in getProjectionCards and the Cursor constructor. If
	 * one side is renamed without the other, getColumnIndex returns -1 and the matching field
	 * silently keeps its default of 0 or null.
	 */
	private static final String FEATURED_IMAGE_URL = "featured_image_url";
	private static final String DECK_CARD_COUNT = "deck_card_count";
	private static final String STARTED_EPISODES = "started_episodes";
	private static final String COMPLETED_EPISODES = "completed_episodes";
	private static final String COMPLETION_TIME = "completion_time";

	@Expose
	private int deck_id;

	@Expose
	private int order;

	@Expose
	private String title;

	@Expose
	private String description;

	@Expose
	private String asset_type;

	@Expose
	private int asset_id;

	@Expose
	private int featured_image_id;

	/**
	 * This field and the four counters below are never written by getContentValues. They are
	 * filled only from the computed columns of getProjectionCards or from a Parcel.
	 */
	private String featured_image_url;

	private int deck_card_count;
	private int started_episodes;
	private int completed_episodes;
	private int completion_time;

	/**
	 * Built only by the Cursor constructor. It is not parcelled and not compared in equals or
	 * hashCode, so a copy rebuilt from a Parcel has a null asset.
	 */
	private BaseAsset asset;

	public CardAsset() {
		super();
	}

    /**
     * Returns the stored card columns followed by the aliased asset columns. Those columns name
     * attachments, attachment_states, decks, topics, groupings and learning_modules directly, so
     * the query using this projection must join all of those tables.
     */
    public static String[] getProjection(int pUserId) {
		String[] projection = {
				DatabaseContractHelper.formatQueryDistinctParameter("cards.id"),
				"cards.deck_id",
				"cards.sort_order",
				"cards.title",
				"cards.description",
				"cards.asset_type",
				"cards.asset_id",
				"cards.featured_image_id",
		};
		return ArrayUtils.addAll(projection, getProjectionJoinAsset(pUserId));
	}

	/**
	 * Like getProjection, but adds five computed columns. Inside each subquery, decks.id is
	 * correlated to the outer query's decks row. The counts therefore describe whichever deck the
	 * outer query joined to the card, not the deck the card sits in.
	 */
	public static String[] getProjectionCards(int pUserId) {
		String[] projection = {
				DatabaseContractHelper.formatQueryDistinctParameter("cards.id"),
				"cards.deck_id",
				"cards.sort_order",
				"cards.title",
				"cards.description",
				"cards.asset_type",
				"cards.asset_id",
				"cards.featured_image_id",
				"(SELECT large_content_url"
						+ " FROM attachments"
						+ " WHERE attachments.id = cards.featured_image_id) " + FEATURED_IMAGE_URL,
				"(SELECT count(*)"
						+ " FROM cards"
						+ " WHERE cards.deck_id = decks.id"
						+ " AND (cards.asset_type='Attachment'"
						+ " OR cards.asset_type='Deck'"
						+ " OR cards.asset_type='Topic'"
						+ " OR cards.asset_type='Grouping'"
						+ " OR cards.asset_type='LearningModule'"
						+ ")) " + DECK_CARD_COUNT,
				"(SELECT count(*)"
						+ " FROM cards"
						+ " LEFT OUTER JOIN attachments"
						+ " ON cards.asset_id=attachments.id"
						+ " AND asset_type='Attachment'"
						+ " LEFT OUTER JOIN attachment_states"
						+ " ON attachments.id=attachment_states.attachment_id"
						+ " WHERE cards.deck_id = decks.id"
						+ " AND attachment_states.current_timestamp"
						+ " IS NOT NULL AND attachment_states.user_id=" + pUserId + ")" + STARTED_EPISODES,
				"(SELECT count(*)"
						+ " FROM ("
							+ "SELECT "
								+ "attachments.id AS attachmentId,"
								+ " substr(attachments.content_meta"
									+ ", instr(attachments.content_meta"
									+ ", 'duration\":\"'"
										+ ") + 11) AS durationSubString"
								+ " FROM cards"
								+ " LEFT OUTER JOIN attachments"
								+ " ON cards.asset_id=attachments.id"
								+ " AND asset_type='Attachment'"
								+ " WHERE cards.deck_id = decks.id"
								+ ")"
						+ " LEFT OUTER JOIN attachment_states"
						+ " ON attachmentId=attachment_states.attachment_id"
						+ " AND attachment_states.user_id=" + pUserId
						+ " WHERE substr(durationSubString, 0, instr(durationSubString, '.'))<=attachment_states.current_timestamp) " + COMPLETED_EPISODES,
				"(SELECT sum("
						+ "IFNULL(learning_modules.completion_time, 0)"
						+ " + IFNULL(groupings.completion_time, 0))"
						+ " FROM cards"
						+ " LEFT OUTER JOIN learning_modules"
						+ " ON cards.asset_id=learning_modules.id"
						+ " AND cards.asset_type='LearningModule'"
						+ " LEFT OUTER JOIN groupings"
						+ " ON cards.asset_id=groupings.id"
						+ " AND cards.asset_type='Grouping'"
						+ " WHERE cards.deck_id = decks.id"
						+ ")" + COMPLETION_TIME,
		};
		return ArrayUtils.addAll(projection, getProjectionJoinAsset(pUserId));
	}

	/**
	 * Shared asset columns, aliased with a table prefix so that same-named columns such as id and
	 * display_title from different tables stay distinct in the cursor. The Cursor constructor
	 * reads each one by exactly these alias strings.
	 */
	private static String[] getProjectionJoinAsset(int pUserId) {
		// A content source's name and preview URL are returned only when the source has visibility
		// 1 or the user row for pUserId has previewer 1. Otherwise the scalar subquery finds no
		// row and the column is NULL.
		String CONTENT_SOURCES_VISIBILITY_CONDITION = "(content_sources.visibility IS 1"
				+ " OR (SELECT previewer"
				+ " FROM user"
				+ " WHERE user.id"
				+ "=" + pUserId + ") IS 1)";
		String[] projection = {
				// Attachment
				"attachments.id AS attachments_id",
				"attachments.display_title AS attachments_display_title",
				"attachments.display_description AS attachments_display_description",
				"attachments.content_content_type AS attachments_content_content_type",
				"attachments.content_meta AS attachments_content_meta",
				"attachments.url AS attachments_url",
				"(SELECT large_content_url"
						+ " FROM attachments AS a"
						+ " WHERE attachments.display_attachment_id"
						+ "=a.id) "
						+ "attachments_display_attachment_url",
				"(SELECT label"
						+ " FROM difficulty_levels"
						+ " WHERE attachments.difficulty_lower_bound"
						+ "=difficulty_levels.difficulty_level) "
						+ "attachments_difficulty_lower_bound_label",
				"(SELECT name"
						+ " FROM content_sources"
						+ " WHERE attachments.content_source_id"
						+ "=content_sources.id"
						+ " AND " + CONTENT_SOURCES_VISIBILITY_CONDITION + ") "
						+ "attachments_content_source_name",
				"(SELECT small_preserved_ratio_url"
						+ " FROM content_sources LEFT OUTER JOIN attachments AS a"
						+ " ON content_sources.preview_attachment_id"
						+ "=a.id"
						+ " WHERE attachments.content_source_id"
						+ "=content_sources.id"
						+ " AND " + CONTENT_SOURCES_VISIBILITY_CONDITION + ") "
						+ "attachments_content_source_preview_url",

				// AttachmentState
				"attachment_states.current_timestamp AS attachment_states_current_timestamp",

				// Attachment bookmark
				"(SELECT bookmarks.deleted"
						+ " FROM cards AS c "
						+ " LEFT OUTER JOIN attachments"
						+ " ON c.asset_id"
						+ "=attachments.id"
						+ " AND c.asset_type"
						+ "='Attachment'"
						+ " LEFT OUTER JOIN bookmarks"
						+ " ON attachments.id"
						+ "=bookmarks.bookmarkable_id"
						+ " AND bookmarks.bookmarkable_type"
						+ "='Attachment'"
						+ " WHERE c.id"
						+ "=cards.id"
						+ " AND bookmarks.user_id"
						+ "=" + pUserId + ")"
						+ "attachment_bookmark_deleted",

				// Deck
				"decks.id AS decks_id",
				"decks.title AS decks_title",
				"decks.deck_type AS decks_deck_type",

				// Topic
				"topics.id AS topics_id",
				"topics.topic_type AS topics_topic_type",
				"topics.display_title AS topics_display_title",
				"topics.display_description AS topics_display_description",
				"topics.content AS topics_content",
				"(SELECT large_content_url"
						+ " FROM attachments AS a"
						+ " WHERE topics.display_attachment_id"
						+ "=a.id) "
						+ "topics_display_attachment_url",
				"(SELECT label"
						+ " FROM difficulty_levels"
						+ " WHERE topics.difficulty_lower_bound"
						+ "=difficulty_levels.difficulty_level) "
						+ "topics_difficulty_lower_bound_label",
				"(SELECT name"
						+ " FROM content_sources"
						+ " WHERE topics.content_source_id"
						+ "=content_sources.id"
						+ " AND " + CONTENT_SOURCES_VISIBILITY_CONDITION + ") "
						+ "topics_content_source_name",
				"(SELECT small_preserved_ratio_url"
						+ " FROM content_sources LEFT OUTER JOIN attachments AS a"
						+ " ON content_sources.preview_attachment_id"
						+ "=a.id"
						+ " WHERE topics.content_source_id"
						+ "=content_sources.id"
						+ " AND " + CONTENT_SOURCES_VISIBILITY_CONDITION + ") "
						+ "topics_content_source_preview_url",

				// Topic bookmark
				"(SELECT bookmarks.deleted"
						+ " FROM cards AS c "
						+ " LEFT OUTER JOIN topics"
						+ " ON c.asset_id"
						+ "=topics.id"
						+ " AND c.asset_type"
						+ "='Topic'"
						+ " LEFT OUTER JOIN bookmarks"
						+ " ON topics.id"
						+ "=bookmarks.bookmarkable_id"
						+ " AND bookmarks.bookmarkable_type"
						+ "='Topic'"
						+ " WHERE c.id"
						+ "=cards.id"
						+ " AND bookmarks.user_id"
						+ "=" + pUserId + ")"
						+ "topic_bookmark_deleted",

				// Grouping
				"groupings.id AS groupings_id",
				"groupings.grouping_type AS groupings_grouping_type",
				"groupings.completion_time AS groupings_completion_time",

				// LearningModule
				"learning_modules.id AS learning_modules_id",
				"learning_modules.completion_time AS learning_modules_completion_time",
		};
		return projection;
    }

	/**
	 * Produces one delete for the row whose id equals this object's id, returned as a list so
	 * callers can batch it with other operations.
	 */
	@Override
	public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
		ArrayList<ContentProviderOperation> list = new ArrayList<>();
		list.add(ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
				.withSelection("id=?", new String[] { String.valueOf(id) })
				.build());
		return list;
	}

	/**
	 * A single insert built from getContentValues, so only the stored card columns and the
	 * base-class values are written; derived counts and the nested asset are not.
	 */
	@Override
	public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
		ArrayList<ContentProviderOperation> list = new ArrayList<>();
		list.add(ContentProviderOperation.newInsert(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
				.withValues(getContentValues())
				.build());
		return list;
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	/**
	 * Compares only the base-class state and the stored card columns. Two cards loaded through
	 * different projections, with different counts or assets, still compare equal.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;
		CardAsset cardAsset = (CardAsset) o;
		return deck_id == cardAsset.deck_id
				&& order == cardAsset.order
				&& asset_id == cardAsset.asset_id
				&& featured_image_id == cardAsset.featured_image_id
				&& Objects.equals(title, cardAsset.title)
				&& Objects.equals(description, cardAsset.description)
				&& Objects.equals(asset_type, cardAsset.asset_type);
	}

	public BaseAsset getAsset() {
		return asset;
	}

	public int getAssetId() {
		return asset_id;
	}

	public String getAssetType() {
		return asset_type;
	}

	public int getCompletedEpisodes() {
		return completed_episodes;
	}

	public int getCompletionTime() {
		return completion_time;
	}

	@Override
	public ContentValues getContentValues() {
		// The base class supplies its own columns first, and the card columns are added on top.
		// The Java field order is stored as column sort_order, the same name the projections and
		// the Cursor constructor use.
		ContentValues values = super.getContentValues();
		values.put("deck_id", deck_id);
		values.put("sort_order", order);
		values.put("title", title);
		values.put("description", description);
		values.put("asset_type", asset_type);
		values.put("asset_id", asset_id);
		values.put("featured_image_id", featured_image_id);
		return values;
	}

	@Override
	public Uri getDatabaseUri() {
		return DatabaseContract.Cards.CONTENT_URI;
	}

	public int getDeckCardCount() {
		return deck_card_count;
	}

	public int getDeckId() {
		return deck_id;
	}

	public String getDescription() {
		return description;
	}

	public int getFeaturedImageId() {
		return featured_image_id;
	}

	public String getFeaturedImageUrl() {
		return featured_image_url;
	}

	public int getOrder() {
		return order;
	}

	public int getStartedEpisodes() {
		return started_episodes;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * Hashes exactly the fields equals compares, keeping the equals/hashCode contract.
	 */
	@Override
	public int hashCode() {
		return Objects.hash(super.hashCode(), deck_id, order, title, description, asset_type, asset_id, featured_image_id);
	}

	public void setAsset(BaseAsset pAsset) {
		asset = pAsset;
	}

	public void setAssetId(int pAssetId) {
		asset_id = pAssetId;
	}

	public void setAssetType(String pAssetType) {
		asset_type = pAssetType;
	}

	public void setCompletedEpisodes(int pCompletedEpisodes) {
		completed_episodes = pCompletedEpisodes;
	}

	public void setCompletionTime(int pCompletionTime) {
		completion_time = pCompletionTime;
	}

	public void setDeckCardCount(int pDeckCardCount) {
		deck_card_count = pDeckCardCount;
	}

	public void setDeckId(int pDeckId) {
		deck_id = pDeckId;
	}

	public void setDescription(String pDescription) {
		description = pDescription;
	}

	public void setFeaturedImageId(int pFeaturedImageId) {
		featured_image_id = pFeaturedImageId;
	}

	public void setFeaturedImageUrl(String pFeaturedImageUrl) {
		featured_image_url = pFeaturedImageUrl;
	}

	public void setOrder(int pOrder) {
		order = pOrder;
	}

	public void setStartedEpisodes(int pStartedEpisodes) {
		started_episodes = pStartedEpisodes;
	}

	public void setTitle(String pTitle) {
		title = pTitle;
	}

	/**
	 * The superclass data comes first, and the field order here must match the Parcel constructor
	 * exactly; any reordering shifts every later read. The nested asset is not written.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeInt(deck_id);
		dest.writeInt(order);
		dest.writeString(title);
		dest.writeString(description);
		dest.writeString(asset_type);
		dest.writeInt(asset_id);
		dest.writeInt(featured_image_id);
		dest.writeString(featured_image_url);
		dest.writeInt(deck_card_count);
		dest.writeInt(started_episodes);
		dest.writeInt(completed_episodes);
		dest.writeInt(completion_time);
	}

	/**
	 * Constructor for converting {@link Cursor} object to model class
	 * @param pCursor Database cursor
	 */
	public CardAsset(Cursor pCursor) {
		super(pCursor);
		// Each column is read only when the cursor contains it. The same constructor therefore
		// works for getProjection, which has no statistic columns, and for getProjectionCards;
		// absent columns leave fields at 0 or null.
		int index;

		// Get model column data
		index = pCursor.getColumnIndex("deck_id");
		if (index != -1) {
			deck_id = pCursor.getInt(index);
		}
		index = pCursor.getColumnIndex("sort_order");
		if (index != -1) {
			order = pCursor.getInt(index);
		}
		index = pCursor.getColumnIndex("title");
		if (index != -1) {
			title = pCursor.getString(index);
		}
		index = pCursor.getColumnIndex("description");
		if (index != -1) {
			description = pCursor.getString(index);
		}
		index = pCursor.getColumnIndex("asset_type");
		if (index != -1) {
			asset_type = pCursor.getString(index);
		}
		index = pCursor.getColumnIndex("asset_id");
		if (index != -1) {
			asset_id = pCursor.getInt(index);
		}
		index = pCursor.getColumnIndex("featured_image_id");
		if (index != -1) {
			featured_image_id = pCursor.getInt(index);
		}

		// Get extra column data
		index = pCursor.getColumnIndex(FEATURED_IMAGE_URL);
		if (index != -1) {
			featured_image_url = pCursor.getString(index);
		}
		index = pCursor.getColumnIndex(DECK_CARD_COUNT);
		if (index != -1) {
			deck_card_count = pCursor.getInt(index);
		}
		index = pCursor.getColumnIndex(STARTED_EPISODES);
		if (index != -1) {
			started_episodes = pCursor.getInt(index);
		}
		index = pCursor.getColumnIndex(COMPLETED_EPISODES);
		if (index != -1) {
			completed_episodes = pCursor.getInt(index);
		}
		index = pCursor.getColumnIndex(COMPLETION_TIME);
		if (index != -1) {
			completion_time = pCursor.getInt(index);
		}

		// Get asset object
        switch(asset_type == null ? "" : asset_type) {
			case "Attachment": {
				AttachmentAsset assetObject = new AttachmentAsset();
				index = pCursor.getColumnIndex("attachments_id");
				if (index != -1) {
					assetObject.setId(pCursor.getInt(index));
				}
				index = pCursor.getColumnIndex("attachments_display_title");
				if (index != -1) {
					assetObject.setDisplayTitle(pCursor.getString(index));
				}
				index = pCursor.getColumnIndex("attachments_display_description");
				if (index != -1) {
					assetObject.setDisplayDescription(pCursor.getString(index));
				}
				index = pCursor.getColumnIndex("attachments_display_attachment_url");
				if (index != -1) {
					assetObject.setDisplayAttachmentUrl(pCursor.getString(index));
				}
				index = pCursor.getColumnIndex("attachments_difficulty_lower_bound_label");
				if (index != -1) {
					assetObject.setDifficultyLowerBoundLabel(pCursor.getString(index));
				}
				index = pCursor.getColumnIndex("attachments_content_source_name");
				if (index != -1) {
					assetObject.setContentSourceName(pCursor.getString(index));
				}
				index = pCursor.getColumnIndex("attachments_content_source_preview_url");
				if (index != -1) {
					assetObject.setContentSourcePreviewUrl(pCursor.getString(index));
				}
				index = pCursor.getColumnIndex("attachments_content_content_type");
				if (index != -1) {
					assetObject.setContentContentType(pCursor.getString(index));
				}
				index = pCursor.getColumnIndex("attachments_content_meta");
				if (index != -1) {
					String contentMeta = pCursor.getString(index);
					// Null or empty metadata is skipped. Otherwise the JSON is parsed once, and
					// the duration is derived from the parsed tree, so a malformed string throws
					// JsonSyntaxException out of this constructor.
					if (!TextUtils.isEmpty(contentMeta)) {
						assetObject.setContentMeta(JsonParser.parseString(contentMeta));
						assetObject.setDuration(Utils.getAttachmentDurationMillis(assetObject.getContentMeta()));
					}
				}
				index = pCursor.getColumnIndex("attachments_url");
				if (index != -1) {
					assetObject.setUrl(pCursor.getString(index));
				}
				index = pCursor.getColumnIndex("attachment_states_current_timestamp");
				// A NULL timestamp, meaning no state row for this user, leaves the attachment
				// state untouched instead of setting it to 0.
				if (index != -1 && !pCursor.isNull(index)) {
                    assetObject.getAttachmentState().setCurrentTimestamp(pCursor.getInt(index));
				}
				index = pCursor.getColumnIndex("attachment_bookmark_deleted");
				if (index != -1) {
					// A card is bookmarked only when a bookmark row exists with deleted equal to
					// 0. NULL, meaning no row, or any non-zero value gives false.
					assetObject.setBookmarked(!pCursor.isNull(index) && pCursor.getInt(index) == 0);
				}
                asset = assetObject;
			} break;
			case "Deck": {
				DeckAsset assetObject = new DeckAsset();
				index = pCursor.getColumnIndex("decks_id");
				if (index != -1) {
					assetObject.setId(pCursor.getInt(index));
				}
				index = pCursor.getColumnIndex("decks_title");
				if (index != -1) {
					assetObject.setTitle(pCursor.getString(index));
				}
				index = pCursor.getColumnIndex("decks_deck_type");
				if (index != -1) {
					assetObject.setDeckType(pCursor.getString(index));
				}
                asset = assetObject;
			} break;
			case "Topic": {
				TopicAsset assetObject = new TopicAsset();
				index = pCursor.getColumnIndex("topics_id");
				if (index != -1) {
					assetObject.setId(pCursor.getInt(index));
				}
				index = pCursor.getColumnIndex("topics_topic_type");
				if (index != -1) {
					assetObject.setTopicType(pCursor.getString(index));
				}
				index = pCursor.getColumnIndex("topics_display_title");
				if (index != -1) {
					assetObject.setDisplayTitle(pCursor.getString(index));
				}
				index = pCursor.getColumnIndex("topics_display_description");
				if (index != -1) {
					assetObject.setDisplayDescription(pCursor.getString(index));
				}
				index = pCursor.getColumnIndex("topics_content");
				if (index != -1) {
					assetObject.setContent(pCursor.getString(index));
				}
				index = pCursor.getColumnIndex("topics_display_attachment_url");
				if (index != -1) {
					assetObject.setDisplayAttachmentUrl(pCursor.getString(index));
				}
				index = pCursor.getColumnIndex("topics_difficulty_lower_bound_label");
				if (index != -1) {
					assetObject.setDifficultyLowerBoundLabel(pCursor.getString(index));
				}
				index = pCursor.getColumnIndex("topics_content_source_name");
				if (index != -1) {
					assetObject.setContentSourceName(pCursor.getString(index));
				}
				index = pCursor.getColumnIndex("topics_content_source_preview_url");
				if (index != -1) {
					assetObject.setContentSourcePreviewUrl(pCursor.getString(index));
				}
				index = pCursor.getColumnIndex("topic_bookmark_deleted");
				if (index != -1) {
					assetObject.setBookmarked(!pCursor.isNull(index) && pCursor.getInt(index) == 0);
				}
                asset = assetObject;
			} break;
			case "Grouping": {
				GroupingAsset assetObject = new GroupingAsset();
				index = pCursor.getColumnIndex("groupings_id");
				if (index != -1) {
					assetObject.setId(pCursor.getInt(index));
				}
				index = pCursor.getColumnIndex("groupings_grouping_type");
				if (index != -1) {
					assetObject.setGroupingType(pCursor.getString(index));
				}
				index = pCursor.getColumnIndex("groupings_completion_time");
				if (index != -1) {
					assetObject.setCompletionTime(pCursor.getInt(index));
				}
				// A grouping whose type is Quiz is wrapped in a QuizGroupingAsset built from the
				// populated GroupingAsset; every other grouping type is kept as is.
				asset = "Quiz".equals(assetObject.getGroupingType()) ? new QuizGroupingAsset(assetObject) : assetObject;
			} break;
			case "LearningModule": {
				LearningModuleAsset assetObject = new LearningModuleAsset();
				index = pCursor.getColumnIndex("learning_modules_id");
				if (index != -1) {
					assetObject.setId(pCursor.getInt(index));
				}
				index = pCursor.getColumnIndex("learning_modules_completion_time");
				if (index != -1) {
					assetObject.setCompletionTime(pCursor.getInt(index));
				}
                asset = assetObject;
			} break;
        }
	}

	/**
	 * Constructor for retrieving {@link Parcel} object to model class
	 * @param in Object of Parcel
	 */
	public CardAsset(Parcel in) {
		// Reads in the same order writeToParcel wrote, starting with the superclass data. The
		// nested asset is not in the Parcel and stays null.
		super(in);
		deck_id = in.readInt();
		order = in.readInt();
		title = in.readString();
		description = in.readString();
		asset_type = in.readString();
		asset_id = in.readInt();
		featured_image_id = in.readInt();
		featured_image_url = in.readString();
		deck_card_count = in.readInt();
		started_episodes = in.readInt();
		completed_episodes = in.readInt();
		completion_time = in.readInt();
	}

	/**
	 * Android uses this factory to rebuild CardAsset instances, and arrays of them, from a Parcel
	 * through the Parcel constructor.
	 */
	public static final Parcelable.Creator<CardAsset> CREATOR = new Parcelable.Creator<CardAsset>() {
		@Override
		public CardAsset createFromParcel(Parcel in) {
			return new CardAsset(in);
		}

        @Override
        public CardAsset[] newArray(int size) {
            return new CardAsset[size];
        }
    };
}
