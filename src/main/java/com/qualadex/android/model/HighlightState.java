/*
 * Models a highlight that is synced through the highlights api path and stored under the
 * Highlights content uri. It moves between cursor rows, ContentValues that include a deleted flag,
 * and the JSON the highlighter script reads and writes. fromHighlighterJson turns a script result
 * into an instance and returns null on any parse failure. toHighlighterJson writes only @Expose
 * fields, so js_error_code flows in from the script but never back out to it.
 */
package com.qualadex.android.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.annotations.Expose;
import com.qualadex.android.Debug;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;

import java.util.ArrayList;

/**
 * A highlighted phrase in one section of an asset: the occurrence-th match of highlight_text in
 * the section section_id of the resource. The web view's highlighter script exchanges the same
 * JSON fields, plus js_error_code on failure.
 */
@Api(path = "highlights")
public class HighlightState extends BaseState {
    @Expose
    private int resource_id;

    @Expose
    private String resource_type;

    @Expose
    private String section_id;

    @Expose
    private String highlight_text;

    @Expose
    private int occurrence;

    /**
     * Set only by the highlighter script: 0 on success, 100 when the selection spans sections.
     */
    private int js_error_code;

    public HighlightState() {

    }

    /**
     * Parses what the highlighter script returned, or null when it is not a highlight. A script
     * result that is itself a JSON string is unwrapped first.
     */
    @Nullable
    public static HighlightState fromHighlighterJson(@Nullable String json) {
        // Malformed text, or a null input that fails in the parser, falls into the catch and
        // yields null. The JSON literal null parses to a JSON null, and Gson maps that to null as
        // well.
        try {
            JsonElement element = JsonParser.parseString(json);
            // Unwraps a result that the script returned as a JSON string. For example, the quoted
            // text "{\"occurrence\":2}" becomes the string {"occurrence":2}, which is parsed again
            // as an object. A number primitive is also reparsed, then fails in fromJson and ends
            // as null.
            if (element.isJsonPrimitive()) {
                element = JsonParser.parseString(element.getAsString());
            }
            // A plain Gson instance ignores @Expose, so js_error_code and any other matching field
            // names are read from the script's object.
            return new Gson().fromJson(element, HighlightState.class);
        } catch (Exception e) {
            Debug.v("Invalid highlighter json: %s", e);
            return null;
        }
    }

    /**
     * The highlights of one section as the highlighter script restores them.
     */
    @NonNull
    public static String toHighlighterJson(@NonNull ArrayList<HighlightState> highlightStates) {
        // Excluding fields without @Expose keeps js_error_code out of the output. An empty list is
        // written as [].
        return new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(highlightStates);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Starts from the base class values and adds the highlight columns. deleted is put as a
     * boolean from isDeleted(), and the cursor constructor counts a row as deleted only when that
     * column reads exactly 1.
     */
    @Override
    public ContentValues getContentValues() {
        ContentValues values = super.getContentValues();
        values.put("resource_id", resource_id);
        values.put("resource_type", resource_type);
        values.put("section_id", section_id);
        values.put("highlight_text", highlight_text);
        values.put("occurrence", occurrence);
        values.put("deleted", isDeleted());
        return values;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.Highlights.CONTENT_URI;
    }

    public String getHighlightText() {
        return highlight_text;
    }

    public int getJsErrorCode() {
        return js_error_code;
    }

    public int getOccurrence() {
        return occurrence;
    }

    public String getSectionId() {
        return section_id;
    }

    public void setHighlightText(String highlight_text) {
        this.highlight_text = highlight_text;
    }

    public void setOccurrence(int occurrence) {
        this.occurrence = occurrence;
    }

    public void setResourceId(int resource_id) {
        this.resource_id = resource_id;
    }

    public void setResourceType(String resource_type) {
        this.resource_type = resource_type;
    }

    public void setSectionId(String section_id) {
        this.section_id = section_id;
    }

    /**
     * Each column is read only when present. deleted is set true only for a stored value of 1, so
     * 0 sets it false and a missing column leaves it untouched.
     */
    public HighlightState(Cursor cursor) {
        super(cursor);

        int resourceIdIndex = cursor.getColumnIndex("resource_id");
        if (resourceIdIndex != -1) {
            resource_id = cursor.getInt(resourceIdIndex);
        }

        int resourceTypeIndex = cursor.getColumnIndex("resource_type");
        if (resourceTypeIndex != -1) {
            resource_type = cursor.getString(resourceTypeIndex);
        }

        int sectionIdIndex = cursor.getColumnIndex("section_id");
        if (sectionIdIndex != -1) {
            section_id = cursor.getString(sectionIdIndex);
        }

        int highlightTextIndex = cursor.getColumnIndex("highlight_text");
        if (highlightTextIndex != -1) {
            highlight_text = cursor.getString(highlightTextIndex);
        }

        int occurrenceIndex = cursor.getColumnIndex("occurrence");
        if (occurrenceIndex != -1) {
            occurrence = cursor.getInt(occurrenceIndex);
        }

        int deletedIndex = cursor.getColumnIndex("deleted");
        if (deletedIndex != -1) {
            setDeleted(cursor.getInt(deletedIndex) == 1);
        }
    }
}
