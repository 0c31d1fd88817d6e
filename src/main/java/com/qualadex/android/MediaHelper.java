/*
 * Sorts attachments by MIME type with OkHttp's MediaType, builds a database selection for the
 * types the category screens support, and picks each attachment's display title and preview URL,
 * preferring Humankit metadata. Opening an attachment sends audio, video, image and Humankit
 * content to the internal asset description screen through FragmentFactory. Any other typed
 * attachment with a URL goes to an external ACTION_VIEW intent, and every tap is recorded in
 * analytics.
 */
package com.qualadex.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.HKData;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.MediaType;

public class MediaHelper {

    private static final MediaType MEDIA_TYPE_AUDIO = MediaType.parse("audio/*");
    private static final MediaType MEDIA_TYPE_VIDEO = MediaType.parse("video/*");
    private static final MediaType MEDIA_TYPE_IMAGE = MediaType.parse("image/*");

    // Humankit content types
    private static final MediaType MEDIA_TYPE_HUMANKIT = MediaType.parse("application/humankit");

    /**
     * Order here sets the order of the clauses in the query selection. A "*" subtype means any
     * subtype of that top-level type.
     */
    private static ArrayList<MediaType> sCategorySupportedMediaTypes = new ArrayList<>();
    static {
        sCategorySupportedMediaTypes.add(MEDIA_TYPE_AUDIO);
        sCategorySupportedMediaTypes.add(MEDIA_TYPE_VIDEO);
        sCategorySupportedMediaTypes.add(MEDIA_TYPE_IMAGE);
        sCategorySupportedMediaTypes.add(MEDIA_TYPE_HUMANKIT);
    }

    /**
     * With the four types above this yields "(content_content_type LIKE 'audio%' OR
     * content_content_type LIKE 'video%' OR content_content_type LIKE 'image%' OR
     * content_content_type LIKE 'application/humankit%')". Wildcard types become a bare prefix,
     * and the trailing % also matches values that carry parameters.
     */
    public static String getCategoriesSupportedAttachmentsQuerySelection() {
        StringBuilder builder = new StringBuilder("(");
        for (int i = 0; i < sCategorySupportedMediaTypes.size(); i++) {
            MediaType mediaType = sCategorySupportedMediaTypes.get(i);
            // The first clause gets no separator; every later clause is joined with " OR ".
            builder.append(i == 0 ? "" : " OR ").append("content_content_type").append(" LIKE '")
                   .append(mediaType.subtype().equals("*") ? mediaType.type() : mediaType.type() + "/" + mediaType.subtype())
                   .append("%'");
        }
        builder.append(")");

        return builder.toString();
    }

    /**
     * A Humankit attachment whose metadata has a non-empty content title shows that title; every
     * other case falls back to the attachment name, which may itself be null.
     */
    public static String getMediaTitle(@NonNull AttachmentAsset attachment) {
        String title = null;

        HKData humankit = null;
        if (isMediaTypeHumankit(attachment.getContentContentType())) {
            humankit = attachment.getContentMetaAsHumankit();
        }
        if (humankit != null && !TextUtils.isEmpty(humankit.getContentTitle())) {
            title = humankit.getContentTitle();
        } else {
            title = attachment.getName();
        }

        return title;
    }

    @Nullable
    public static MediaType getMediaTypeFromContentType(@Nullable String contentType) {
        Debug.v(contentType);

        MediaType mediaType = null;

        if (null != contentType) {
            mediaType = MediaType.parse(contentType);
        }
        return mediaType;
    }

    /**
     * Humankit attachments with a non-empty thumbnail URL use it; otherwise the preview URL comes
     * from Utils.
     */
    public static String getMediaUrl(@NonNull Context context, @NonNull AttachmentAsset attachment) {
        String url = null;

        HKData humankit = null;
        if (isMediaTypeHumankit(attachment.getContentContentType())) {
            humankit = attachment.getContentMetaAsHumankit();
        }
        if (humankit != null && !TextUtils.isEmpty(humankit.getContentThumbnailUrl())) {
            url = humankit.getContentThumbnailUrl();
        } else {
            url = Utils.getImagePreviewUrl(context, attachment, 1);
        }

        return url;
    }

    public static boolean isAttachmentMediaTypeAudioVideo(@Nullable AttachmentAsset attachment) {
        // Unlike the String overload, this one also needs a non-null URL, so an audio attachment
        // without a URL is not treated as playable.
        return attachment != null && attachment.getUrl() != null && isAttachmentMediaTypeAudioVideo(attachment.getContentContentType());
    }

    public static boolean isAttachmentMediaTypeAudioVideo(@Nullable String type) {
        return isMediaTypeAudio(type) || isMediaTypeVideo(type);
    }

    public static boolean isAttachmentMediaTypeImage(@Nullable AttachmentAsset attachment) {
        return attachment != null && attachment.getUrl() != null && isMediaTypeImage(attachment.getContentContentType());
    }

    public static boolean isCategoriesSupportedMediaType(@Nullable String type) {
        boolean isSupportedMediaType = false;

        MediaType mediaType = getMediaTypeFromContentType(type);
        if (mediaType != null) {
            for (MediaType categorySupportedMediaType : sCategorySupportedMediaTypes) {
                if (categorySupportedMediaType.type().equals(mediaType.type()) &&
                    (categorySupportedMediaType.subtype().equals("*") || categorySupportedMediaType.subtype().equals(mediaType.subtype()))) {
                    isSupportedMediaType = true;
                    break;
                }
            }
        }

        Debug.v("isCategoriesSupportedMediaType: (type: %s, isCategoriesSupportedMediaType: %b)", type, isSupportedMediaType);
        return isSupportedMediaType;
    }

    /**
     * Compares only the top-level type, so any "audio/..." value such as "audio/mpeg" counts as
     * audio.
     */
    public static boolean isMediaTypeAudio(@Nullable String type) {
        boolean isAudio = false;
        MediaType audioMediaType = MEDIA_TYPE_AUDIO;

        if (audioMediaType != null) {
            MediaType mediaType = getMediaTypeFromContentType(type);
            if (mediaType != null) {
                isAudio = audioMediaType.type().equals(mediaType.type());
            }
        }

        Debug.v("isMediaTypeAudio: (type: %s, isAudio: %b)", type, isAudio);
        return isAudio;
    }

    /**
     * Needs both type and subtype to equal application/humankit, unlike the audio, image and video
     * checks.
     */
    public static boolean isMediaTypeHumankit(@Nullable String contentType) {
        boolean isHumankit = false;
        MediaType mediaTypeHumankit = MEDIA_TYPE_HUMANKIT;

        if (mediaTypeHumankit != null) {
            MediaType mediaType = getMediaTypeFromContentType(contentType);
            if (mediaType != null) {
                isHumankit = mediaTypeHumankit.type().equals(mediaType.type()) &&
                             mediaTypeHumankit.subtype().equals((mediaType.subtype()));
            }
        }

        Debug.v("isMediaTypeHumankit: (type: %s, isHumankit: %b)", contentType, isHumankit);
        return isHumankit;
    }

    public static boolean isMediaTypeImage(@Nullable String type) {
        boolean isImage = false;
        MediaType imageMediaType = MEDIA_TYPE_IMAGE;

        if (imageMediaType != null) {
            MediaType mediaType = getMediaTypeFromContentType(type);
            if (mediaType != null) {
                isImage = imageMediaType.type().equals(mediaType.type());
            }
        }

        Debug.v("isMediaTypeImage: (type: %s, isImage: %b)", type, isImage);
        return isImage;
    }

    public static boolean isMediaTypeVideo(@Nullable String type) {
        boolean isVideo = false;
        MediaType videoMediaType = MEDIA_TYPE_VIDEO;

        if (videoMediaType != null) {
            MediaType mediaType = getMediaTypeFromContentType(type);
            if (mediaType != null) {
                isVideo = videoMediaType.type().equals(mediaType.type());
            }
        }

        Debug.v("isMediaTypeVideo: (type: %s, isVideo: %b)", type, isVideo);
        return isVideo;
    }

    /**
     * The receiving screen reads the list and the starting position from the extra bundle under
     * these two keys. The context is cast to Activity, so a non-Activity context throws
     * ClassCastException.
     */
    private static void startAssetDescriptionActivity(@NonNull Context context, @NonNull ArrayList<AttachmentAsset> attachments, int activeIndex) {
        Debug.v();

        NavigationItemAsset navigationItem = new NavigationItemAsset();
        navigationItem.setNavigationDestination("internal_asset_description");
        navigationItem.getExtraBundle().putInt("key_index", activeIndex);
        navigationItem.getExtraBundle().putParcelableArrayList("key_attachments", attachments);
        FragmentFactory.setFragment((Activity) context, navigationItem);
    }

    public static void startHumankitActivity(@NonNull Context context, @NonNull AttachmentAsset attachment) {
        Debug.v();

        NavigationItemAsset navigationItem = new NavigationItemAsset();
        navigationItem.setNavigationDestination("internal_humankit");
        navigationItem.setExtraParcelable(attachment);
        FragmentFactory.setFragment((Activity) context, navigationItem);
    }

    private static void startIntentForUriAndMimeType(@NonNull final Context context, @NonNull final Uri uri, @NonNull final String mime) {
        Debug.v("Creating a %s intent for %s", mime, uri);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, mime);
        // Lets the app that opens the file read a content URI it was handed.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // When no installed app can handle the MIME type, a dialog offers to send a support email
        // containing the URI and type instead of starting the intent.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        } else {
            AlertDialog.Builder alert = new AlertDialog.Builder(context);
            alert.setMessage(R.string.unable_to_open_file)
                    .setPositiveButton(R.string.contact_us, (dialogInterface, i) -> {
                        new Utils.SupportEmailIntentBuilder((Activity) context)
                                .setBody(context.getString(R.string.file_error_x_x, uri, mime))
                                .startIntent();
                    })
                    .setNegativeButton(android.R.string.cancel, (dialogInterface, i) -> dialogInterface.dismiss());
            alert.show();
        }
    }

    /**
     * The checks run in a fixed order: audio/video first, then image, then Humankit, then any
     * other attachment that has both a type and a URL. An attachment matching none of them opens
     * nothing, but the analytics event below is still sent.
     */
    public static void startMediaAttachments(@NonNull Context context, @NonNull AttachmentAsset attachment, @Nullable ArrayList<AttachmentAsset> attachments) {
        Debug.v();

        if (isAttachmentMediaTypeAudioVideo(attachment)) {
            ArrayList<AttachmentAsset> audioVideo = new ArrayList<>();
            if (attachments == null) {
                audioVideo.add(attachment);
            } else {
                // When a list is given, only its audio/video entries are kept, so the viewer can
                // page through them.
                for (AttachmentAsset modAttachment : attachments) {
                    if (isAttachmentMediaTypeAudioVideo(modAttachment)) {
                        audioVideo.add(modAttachment);

                        // Copies the tapped attachment's source properties into each kept
                        // attachment, changing the caller's objects in place.
                        modAttachment.getSourceProperties().putAll(attachment.getSourceProperties());
                    }
                }
            }
            // indexOf matches by equals; if the tapped attachment is not among the kept entries,
            // the index passed is -1.
            startAssetDescriptionActivity(context, audioVideo, audioVideo.indexOf(attachment));
        } else if (isAttachmentMediaTypeImage(attachment)) {
            // Images and Humankit open alone, as a one-item list starting at index 0.
            ArrayList<AttachmentAsset> attachmentAssets = new ArrayList<AttachmentAsset>() {{
                add(attachment);
            }};
            startAssetDescriptionActivity(context, attachmentAssets, 0);
        } else if (isMediaTypeHumankit(attachment.getContentContentType())) {
            ArrayList<AttachmentAsset> attachmentAssets = new ArrayList<AttachmentAsset>() {{
                add(attachment);
            }};
            startAssetDescriptionActivity(context, attachmentAssets, 0);
        } else if (attachment.getContentContentType() != null && attachment.getUrl() != null) {
            startIntentForUriAndMimeType(context, Uri.parse(attachment.getUrl()), attachment.getContentContentType());
        }

        // Sent after every branch, including when no viewer was opened.
        HashMap<String, String> properties = new HashMap<>();
        properties.put(context.getString(R.string.property_attachment_id), String.valueOf(attachment.getId()));
        properties.put(context.getString(R.string.property_attachment_type), attachment.getContentContentType());
        Analytics.getInstance().trackEvent(R.string.event_tapped_on_attachment, properties);
    }
}
