/*
 * Static helpers that fill list-row and dashboard-card views for attachment and topic assets:
 * titles and HTML descriptions, a content-source badge, preview images with drawable fallbacks,
 * media-type icons with duration or reading-time text, and bookmark toggles. Each helper takes
 * nullable views and skips any that are absent, so one helper serves layouts that lack some
 * widgets. A non-null DashboardWidgetAsset switches to the dashboard style, which shows type
 * icons, remaining-time text and an appended difficulty label; without it, rows show play or arrow
 * icons instead. A bookmark click flips the model's flag, updates the view's selected state, then
 * passes the previous value to AssetHelper.updateBookmarkState. Preview images load asynchronously
 * through Picasso, and the view is restyled only after a successful load.
 */
package com.qualadex.android;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.qualadex.android.model.AssetDescription;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.Syncable;
import com.qualadex.android.model.TopicAsset;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.StringTokenizer;

/**
 * Holds no fields; every helper works only on the arguments it receives.
 */
public class UiHelper {
    /**
     * Pulls the display title and description from the asset and defers to the string overload at
     * the end of the class.
     */
    public static void addAssetDescription(@NonNull AssetDescription asset, @Nullable TextView assetTitle, @Nullable TextView assetDescription) {
        addAssetDescription(asset.getDisplayTitle(), asset.getDisplayDescription(), assetTitle, assetDescription);
    }

    /**
     * The holder is hidden first, so a view that showed a source badge for an earlier asset does
     * not keep it when this asset has none. It is shown again only when the image, the title and a
     * non-empty source name are all present. With a null holder nothing happens, not even the
     * image load.
     */
    public static void addContentSource(@NonNull Context context, @NonNull AssetDescription asset, @Nullable View holder, @Nullable ImageView image, @Nullable TextView title) {
        if (holder != null) {
            holder.setVisibility(View.GONE);
            if (image != null && title != null && !TextUtils.isEmpty(asset.getContentSourceName())) {
                // Loads the preview before the holder is shown. The title and click target come
                // from the same asset.
                // A null path starts no request and clears the view, so an empty address shows no image.
                String previewUrl = asset.getContentSourcePreviewUrl();
                Picasso.get().load(TextUtils.isEmpty(previewUrl) ? null : previewUrl).into(image);
                title.setText(asset.getContentSourceName());
                holder.setVisibility(View.VISIBLE);
                // The click builds a navigation item that points at the content source by its id
                // and name. The cast requires the context to be an Activity; any other context
                // throws ClassCastException on click, not at bind time.
                holder.setOnClickListener(view -> {
                    NavigationItemAsset contentSourceAsset = new NavigationItemAsset();
                    contentSourceAsset.setName(asset.getContentSourceName());
                    contentSourceAsset.setNavigationDestination("internal_content_source");
                    contentSourceAsset.setResourceId(asset.getContentSourceId());
                    FragmentFactory.setFragment((Activity)context, contentSourceAsset);
                });
            }
        }
    }

    /**
     * Appends the lower-bound difficulty label, with a bullet separator only when the view already
     * has text. For example, "5 min" plus "Beginner" gives "5 min • Beginner", while empty text
     * gives just "Beginner". An empty label appends nothing.
     */
    private static void appendAssetDifficultyLevel(@NonNull AssetDescription asset, @NonNull TextView assetMetadata) {
        String difficultyLabel = asset.getDifficultyLowerBoundLabel();
        if (!TextUtils.isEmpty(difficultyLabel)) {
            String prefix = !TextUtils.isEmpty(assetMetadata.getText()) ? " \u2022 " : "";
            assetMetadata.append(prefix + difficultyLabel);
        }
    }

    /**
     * Picks the fallback icon by testing the content type in order: audio, video, image, then
     * humankit. The first match wins, and no match leaves 0, meaning no fallback drawable
     * resource.
     */
    public static void displayAttachmentPreviewImage(@NonNull Context context, @NonNull ImageView previewImage, @NonNull AttachmentAsset attachment, int imagePadding) {
        @DrawableRes
        int fallbackImageResId = MediaHelper.isMediaTypeAudio(attachment.getContentContentType()) ?
                R.drawable.ic_deck_listen :
                MediaHelper.isMediaTypeVideo(attachment.getContentContentType()) ?
                        R.drawable.ic_deck_watch :
                        MediaHelper.isMediaTypeImage(attachment.getContentContentType()) ?
                                R.drawable.ic_deck_image :
                                MediaHelper.isMediaTypeHumankit(attachment.getContentContentType()) ?
                                        R.drawable.ic_deck_anatomy : 0;
        displayPreviewImage(previewImage, Utils.getImagePathWithUrlAsDefault(context, attachment.getDisplayAttachmentUrl()), fallbackImageResId, imagePadding);
    }

    /**
     * Padding and CENTER_INSIDE are applied up front so the fallback icon sits inset in the frame.
     * An empty or null URL shows the fallback at once and starts no request.
     */
    private static void displayPreviewImage(@NonNull ImageView previewImage, @NonNull String previewImageUrl, @DrawableRes int fallbackImageResId, int fallbackImagePadding) {
        previewImage.setPadding(0, fallbackImagePadding, 0, fallbackImagePadding);
        previewImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        if (TextUtils.isEmpty(previewImageUrl)) {
            previewImage.setImageResource(fallbackImageResId);
        } else {
            // The callback runs after the request finishes, so the view may show its previous
            // content with fallback styling until then.
            Picasso.get().load(previewImageUrl).into(previewImage, new Callback() {
                @Override
                public void onSuccess() {
                    // A loaded picture fills the whole view, so the inset padding is removed and
                    // the image is cropped to fill.
                    previewImage.setPadding(0, 0, 0, 0);
                    previewImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }

                @Override
                public void onError(Exception e) {
                    // On failure the padding and CENTER_INSIDE set above stay in place, so the
                    // fallback icon appears inset just like the empty-URL case.
                    previewImage.setImageResource(fallbackImageResId);
                }
            });
        }
    }

    /**
     * Topics always fall back to the article icon, whatever their content.
     */
    public static void displayTopicPreviewImage(@NonNull Context context, @NonNull ImageView previewImage, @NonNull TopicAsset topic, int imagePadding) {
        displayPreviewImage(previewImage, Utils.getImagePathWithUrlAsDefault(context, topic.getDisplayAttachmentUrl()), R.drawable.ic_deck_article, imagePadding);
    }

    /**
     * The button is wired only when both views are supplied. Its selected state starts from the
     * asset's current flag, and each click toggles it through toggleBookmark.
     */
    public static void renderAttachmentBookmark(@NonNull Context context, @Nullable View assetBookmark, @Nullable View assetBookmarkImage, @NonNull AttachmentAsset asset, @Nullable BaseAsset sourceAsset) {
        if (assetBookmark != null && assetBookmarkImage != null) {
            assetBookmark.setVisibility(View.VISIBLE);
            assetBookmark.setSelected(asset.isBookmarked());
            assetBookmark.setOnClickListener(view -> {
                toggleBookmark(context, view, asset, sourceAsset);
            });
        }
    }

    public static void renderAttachmentMetaData(@NonNull Context context, @NonNull AttachmentAsset currentAttachment, @Nullable DashboardWidgetAsset assetWidget, @Nullable ProgressBar assetProgress, @Nullable TextView assetMetadata, @Nullable ImageView assetMetadataImage) {
        Debug.v();
        // A null progress means the attachment has no playback state. For example, 40 shows the
        // bar at 40 and counts as in progress; 100 shows a full bar but not in progress; null sets
        // the bar to 0 and hides it.
        Integer attachmentProgress = Utils.getAttachmentStateProgress(currentAttachment);
        boolean inProgress = attachmentProgress != null && attachmentProgress < 100;
        if (assetProgress != null) {
            assetProgress.setProgress(attachmentProgress != null ? attachmentProgress : 0);
            assetProgress.setVisibility(attachmentProgress != null ? View.VISIBLE : View.GONE);
        }
        if (assetMetadataImage != null) {
            // The secondary tint is reset on every call. The branches below override it with the
            // primary color only for in-progress rows and for image or humankit rows outside a
            // widget.
            assetMetadataImage.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.text_secondary_70_transparent)));
        }
        String contentType = currentAttachment.getContentContentType();
        Debug.v("contentType: %s", contentType);
        if (MediaHelper.isMediaTypeAudio(contentType)) {
            Debug.v("audio");
            if (assetMetadataImage != null) {
                @DrawableRes
                final int imageResId;
                // In a widget the icon names the media type. In a list row it becomes a filled
                // play icon tinted primary while in progress, and a plain play icon otherwise.
                if (assetWidget != null) {
                    imageResId = R.drawable.ic_deck_listen;
                } else {
                    if (inProgress) {
                        assetMetadataImage.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.primary)));
                        imageResId = R.drawable.icon_play_filled;
                    } else {
                        imageResId = R.drawable.icon_play;
                    }
                }
                assetMetadataImage.setImageDrawable(ContextCompat.getDrawable(context, imageResId));
                assetMetadataImage.setVisibility(View.VISIBLE);
                assetMetadataImage.setContentDescription("listen");
            }
            if (assetMetadata != null) {
                String audioLength = Utils.getAttachmentDurationString(currentAttachment);
                // Only a widget row that is in progress formats the duration into the
                // remaining-time string; every other case shows the bare duration. List rows not
                // in progress are dimmed to 0.4 alpha, and every other case is fully opaque.
                assetMetadata.setText(assetWidget != null ? inProgress ? context.getString(R.string.x_remaining, audioLength) : audioLength : audioLength);
                assetMetadata.setAlpha(assetWidget != null ? 1 : inProgress ? 1 : .4f);
                assetMetadata.setVisibility(View.VISIBLE);
            }
        } else if (MediaHelper.isMediaTypeVideo(contentType)) {
            // Mirrors the audio branch exactly, differing only in the widget icon and the content
            // description.
            Debug.v("video");
            if (assetMetadataImage != null) {
                @DrawableRes
                final int imageResId;
                if (assetWidget != null) {
                    imageResId = R.drawable.ic_deck_watch;
                } else {
                    if (inProgress) {
                        assetMetadataImage.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.primary)));
                        imageResId = R.drawable.icon_play_filled;
                    } else {
                        imageResId = R.drawable.icon_play;
                    }
                }
                assetMetadataImage.setImageDrawable(ContextCompat.getDrawable(context, imageResId));
                assetMetadataImage.setVisibility(View.VISIBLE);
                assetMetadataImage.setContentDescription("play");
            }
            if (assetMetadata != null) {
                String videoLength = Utils.getAttachmentDurationString(currentAttachment);
                assetMetadata.setText(assetWidget != null ? inProgress ? context.getString(R.string.x_remaining, videoLength) : videoLength : videoLength);
                assetMetadata.setAlpha(assetWidget != null ? 1 : inProgress ? 1 : .4f);
                assetMetadata.setVisibility(View.VISIBLE);
            }
        } else if (MediaHelper.isMediaTypeImage(contentType)) {
            // Images carry no duration, so the metadata text is cleared and hidden. Its alpha is
            // reset to 1 so a view dimmed by an earlier audio or video bind is restored.
            Debug.v("image");
            if (assetMetadataImage != null) {
                @DrawableRes
                final int assetImage;
                if (assetWidget == null) {
                    assetMetadataImage.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.primary)));
                    assetImage = R.drawable.icon_arrow_more;
                } else {
                    assetImage = R.drawable.ic_deck_image;
                }
                assetMetadataImage.setImageDrawable(ContextCompat.getDrawable(context, assetImage));
                assetMetadataImage.setVisibility(View.VISIBLE);
                assetMetadataImage.setContentDescription("view");
            }
            if (assetMetadata != null) {
                assetMetadata.setText(null);
                assetMetadata.setAlpha(1);
                assetMetadata.setVisibility(View.GONE);
            }
        } else if (MediaHelper.isMediaTypeHumankit(contentType)) {
            // Same handling as images, with the anatomy icon used in widgets.
            Debug.v("humankit");
            if (assetMetadataImage != null) {
                @DrawableRes
                final int assetImage;
                if (assetWidget == null) {
                    assetMetadataImage.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.primary)));
                    assetImage = R.drawable.icon_arrow_more;
                } else {
                    assetImage = R.drawable.ic_deck_anatomy;
                }
                assetMetadataImage.setImageDrawable(ContextCompat.getDrawable(context, assetImage));
                assetMetadataImage.setVisibility(View.VISIBLE);
                assetMetadataImage.setContentDescription("humankit");
            }
            if (assetMetadata != null) {
                assetMetadata.setText(null);
                assetMetadata.setAlpha(1);
                assetMetadata.setVisibility(View.GONE);
            }
        } else {
            // Unknown types hide both views. The tint set above stays on the image view, but the
            // view is hidden.
            Debug.v("other generic type");
            if (assetMetadata != null) {
                assetMetadata.setText(null);
                assetMetadata.setAlpha(1);
                assetMetadata.setVisibility(View.GONE);
            }
            if (assetMetadataImage != null) {
                assetMetadataImage.setVisibility(View.GONE);
            }
        }
        // For audio and video the label follows the duration after a bullet. For other types the
        // text was just cleared, so the label gets no separator, and visibility stays as set
        // above.
        if (assetWidget != null && assetMetadata != null) {
            appendAssetDifficultyLevel(currentAttachment, assetMetadata);
        }
    }

    /**
     * Same wiring as renderAttachmentBookmark, for topics.
     */
    public static void renderTopicBookmark(@NonNull Context context, @Nullable View assetBookmark, @Nullable View assetBookmarkImage, @NonNull TopicAsset asset, @Nullable BaseAsset sourceAsset) {
        if (assetBookmark != null && assetBookmarkImage != null) {
            assetBookmark.setVisibility(View.VISIBLE);
            assetBookmark.setSelected(asset.isBookmarked());
            assetBookmark.setOnClickListener(view -> {
                toggleBookmark(context, view, asset, sourceAsset);
            });
        }
    }

    /**
     * The metadata image is always made visible. Widgets get the article icon in the secondary
     * tint; list rows clear the tint and show the arrow.
     */
    public static void renderTopicMetaData(@NonNull Context context, @NonNull TopicAsset currentTopic, @Nullable DashboardWidgetAsset assetWidget, @Nullable TextView assetMetadata, @Nullable ImageView assetMetadataImage) {
        if (assetMetadataImage != null) {
            if (assetWidget != null) {
                assetMetadataImage.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.text_secondary_70_transparent)));
                assetMetadataImage.setImageResource(R.drawable.ic_deck_article);
            } else {
                assetMetadataImage.setImageTintList(null);
                assetMetadataImage.setImageResource(R.drawable.icon_arrow_more);
            }
            assetMetadataImage.setVisibility(View.VISIBLE);
        }
        if (assetMetadata != null) {
            if (assetWidget != null) {
                // When the topic has no content, the reading-time text is null, which clears the
                // view; the difficulty label then appends with no separator.
                assetMetadata.setText(setTopicTimeToRead(context, currentTopic));
                assetMetadata.setVisibility(View.VISIBLE);
                appendAssetDifficultyLevel(currentTopic, assetMetadata);
            } else {
                assetMetadata.setVisibility(View.GONE);
            }
        }
    }

    @Nullable
    private static String setTopicTimeToRead(@NonNull Context context, @NonNull TopicAsset topic) {
        String timeToRead = null;
        if (topic.getContent() != null) {
            // The HTML is flattened to plain text first, so tags and entities are not counted as
            // words.
            String topicContent = Html.fromHtml(topic.getContent(), Html.FROM_HTML_MODE_LEGACY).toString();
            StringTokenizer tokens = new StringTokenizer(topicContent);
            // StringTokenizer splits on whitespace only, so punctuation stays attached to its
            // word.
            int topicWordCount = tokens.countTokens();
            // Rounds up. For example, 450 words gives 2.25, which becomes 3 minutes, while empty
            // content gives 0.
            int topicReadMinute = (int)Math.ceil(topicWordCount / 200f); // assumes a reading speed of 200 words per minute
            timeToRead = context.getString(R.string.approx_x_min_read, topicReadMinute);
        }
        return timeToRead;
    }

    /**
     * Only attachments and topics are handled; any other Syncable leaves bookmarked null, and the
     * click then does nothing.
     */
    private static void toggleBookmark(@NonNull Context context, @NonNull View view, @NonNull Syncable bookmarkableAsset, @Nullable BaseAsset sourceAsset) {
        Debug.v();
        Boolean bookmarked = null;
        if (bookmarkableAsset instanceof AttachmentAsset) {
            AttachmentAsset attachment = (AttachmentAsset)bookmarkableAsset;
            // The value is read before the flip, so it holds the state as it was before this
            // click.
            bookmarked = attachment.isBookmarked();
            attachment.setBookmarked(!bookmarked);
        } else if (bookmarkableAsset instanceof TopicAsset) {
            TopicAsset topic = (TopicAsset)bookmarkableAsset;
            bookmarked = topic.isBookmarked();
            topic.setBookmarked(!bookmarked);
        }
        Debug.v("bookmarked: %s", bookmarked);
        if (bookmarked != null) {
            // The view shows the new state right away, while AssetHelper receives the previous
            // value.
            view.setSelected(!bookmarked);
            AssetHelper.updateBookmarkState(context, bookmarkableAsset, null, sourceAsset, null, bookmarked);
        }
    }

    /**
     * The title is always set, so a null title clears the view. The description is hidden first
     * and shown only when non-empty, rendered from HTML.
     */
    public static void addAssetDescription(@Nullable String titleString, @Nullable String descriptionString, @Nullable TextView titleTextView, @Nullable TextView descriptionTextView) {
        if (titleTextView != null) {
            titleTextView.setText(titleString);
        }
        if (descriptionTextView != null) {
            descriptionTextView.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(descriptionString)) {
                descriptionTextView.setText(Html.fromHtml(descriptionString, Html.FROM_HTML_MODE_LEGACY));
                descriptionTextView.setVisibility(View.VISIBLE);
            }
        }
    }
}
