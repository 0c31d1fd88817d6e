// Stand-in for the messaging SDK's public API (com.sailthru.mobile.sdk): a message of the stream.
package com.sailthru.mobile.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A message of the stream, read from its JSON: id, type, title, text, html_text, url, image_url,
 * media_url, created_at (seconds since the epoch), is_read and attributes (strings).
 */
public class Message implements Parcelable {
    private final JSONObject mJson;

    public Message(@NonNull JSONObject json) {
        mJson = json;
    }

    public String getMessageID() {
        return getString("id");
    }

    public String getType() {
        return getString("type");
    }

    public String getTitle() {
        return getString("title");
    }

    public String getText() {
        return getString("text");
    }

    public String getHtmlText() {
        return getString("html_text");
    }

    public String getContentURL() {
        return getString("url");
    }

    public String getImageURL() {
        return getString("image_url");
    }

    public String getMediaURL() {
        return getString("media_url");
    }

    public Date getCreatedAt() {
        return new Date(mJson.optLong("created_at") * 1000);
    }

    public boolean isRead() {
        return mJson.optBoolean("is_read");
    }

    @NonNull
    public Map<String, String> getAttributes() {
        Map<String, String> attributes = new HashMap<>();
        JSONObject json = mJson.optJSONObject("attributes");
        if (json != null) {
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                attributes.put(key, json.optString(key));
            }
        }
        return attributes;
    }

    /** Empty for a missing or JSON null value, which optString would turn into text. */
    @NonNull
    private String getString(String key) {
        return mJson.isNull(key) ? "" : mJson.optString(key);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mJson.toString());
    }

    public static final Creator<Message> CREATOR = new Creator<Message>() {
        @Override
        public Message createFromParcel(Parcel source) {
            try {
                return new Message(new JSONObject(source.readString()));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public Message[] newArray(int size) {
            return new Message[size];
        }
    };
}
