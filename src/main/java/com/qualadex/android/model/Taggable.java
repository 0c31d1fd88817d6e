package com.qualadex.android.model;

import android.database.DatabaseUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.apache.commons.lang3.ArrayUtils;

import java.util.Locale;

/**
 * An asset shown in the library under tags (tags_assets rows of its type and id); the library
 * lists attachments and topics.
 */
public interface Taggable {
    @Nullable
    String getType();

    int[] getTagIds();

    void setTagIds(int[] tagIds);

    /**
     * Columns of a library row: tags_assets joined with attachments, attachment_states, topics and
     * topic_states, read by the AttachmentAsset or TopicAsset cursor constructor. Columns both
     * tables have come with an attachments_ or topics_ prefix.
     *
     * @param userId The user whose bookmarks and visible content sources are shown.
     */
    @NonNull
    static String[] getProjection(@NonNull String userId) {
        // The id is put into the SQL text of subqueries rather than bound as an argument, so it is
        // quoted and escaped here.
        String user = DatabaseUtils.sqlEscapeString(userId);
        String[] projection = {
                "tags_assets.asset_type",
                "tags_assets.asset_title",
                "attachments.name",
                "attachments.content_file_name",
                "attachments.content_content_type",
                "attachments.content_file_size",
                "attachments.content_updated_at",
                "attachments.content_meta",
                "attachments.url",
                "attachments.small_content_url",
                "attachments.large_content_url",
                "attachments.small_preserved_ratio_url",
                "attachments.large_custom_preview_url",
                "attachment_states.attachment_id",
                "attachment_states.elapsed_seconds",
                "attachment_states.current_timestamp",
                "attachment_states.total_time",
                "topics.title",
                "topics.content",
                "topics.topic_type",
                "topic_states.status",
                "IFNULL(attachments.content_source_id, topics.content_source_id) AS content_source_id",
        };
        // Shared columns come first, then the attachments_ columns, then the topics_ columns. The
        // prefixes keep names unique across the two tables.
        return ArrayUtils.addAll(ArrayUtils.addAll(projection, getProjectionAsset("attachments", "Attachment", user)),
                getProjectionAsset("topics", "Topic", user));
    }

    /**
     * The prefixed columns of one asset table, the bookmark flag of the user included.
     */
    @NonNull
    private static String[] getProjectionAsset(@NonNull String table, @NonNull String type, @NonNull String user) {
        // Hides the content source name and preview unless the source is visible or the user is a
        // previewer. IS 1 treats NULL as false, so a missing user row hides them too.
        String visibleSource = " AND (content_sources.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=" + user + ") IS 1)";
        // Each subquery gives NULL when no row matches, such as no display attachment, no
        // difficulty label or no bookmark.
        return new String[]{
                table + ".id AS " + table + "_id",
                table + ".display_title AS " + table + "_display_title",
                table + ".display_description AS " + table + "_display_description",
                "(SELECT large_content_url FROM attachments AS a WHERE a.id=" + table + ".display_attachment_id) " + table + "_display_attachment_url",
                "(SELECT label FROM difficulty_levels WHERE difficulty_levels.difficulty_level=" + table + ".difficulty_lower_bound) " + table + "_difficulty_lower_bound_label",
                "(SELECT name FROM content_sources WHERE content_sources.id=" + table + ".content_source_id" + visibleSource + ") " + table + "_content_source_name",
                "(SELECT a.small_preserved_ratio_url FROM content_sources LEFT OUTER JOIN attachments AS a ON content_sources.preview_attachment_id=a.id"
                        + " WHERE content_sources.id=" + table + ".content_source_id" + visibleSource + ") " + table + "_content_source_preview_url",
                "(SELECT bookmarks.deleted FROM bookmarks WHERE bookmarks.bookmarkable_id=" + table + ".id AND bookmarks.bookmarkable_type='" + type
                        + "' AND bookmarks.user_id=" + user + ") " + type.toLowerCase(Locale.ROOT) + "_bookmark_deleted",
        };
    }
}
