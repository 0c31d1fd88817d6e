/*
 * Holds one profile key/value read from user_profile_states, together with the display name, data
 * type and classification of its configuration, as selected by PROJECTION. The value is always a
 * string, and the getters interpret it as a yyyy-MM-dd date, a true/false status or an int. When
 * the value is missing or unparsable they fall back to null, the current time, 0 or false. Only
 * key and value (plus the BaseState columns) are written back. The configuration fields are filled
 * only by the Cursor constructor. isValueDate and isValueStatus tell callers which interpretation
 * applies.
 */
package com.qualadex.android.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.R;
import com.qualadex.android.provider.DatabaseContract;

import org.apache.commons.lang3.time.DateFormatUtils;
import org.apache.commons.lang3.time.DateUtils;

import java.util.Calendar;
import java.util.Date;

/**
 * One key/value of the user's profile (user_profile_states), joined with the profile
 * configuration whose user_profile_column_name is the key. Dates are kept as "yyyy-MM-dd",
 * statuses as "true"/"false". Uploaded together as a {@link UserProfileState}.
 */
public class UserProfileStateEntry extends BaseState {
    /**
     * The aliases user_profile_configuration_id and classification_name are the names the Cursor
     * constructor looks up, and display_name, data_type and classification_id are found by their
     * bare column names. Renaming any of them here without changing the constructor silently
     * leaves that field at 0 or null.
     */
    public static final String[] PROJECTION = new String[]{
            "user_profile_states._id",
            "user_profile_states.key",
            "user_profile_states.value",
            "user_profile_states.mobile_created_at",
            "user_profile_configuration.id AS user_profile_configuration_id",
            "user_profile_configuration.display_name",
            "user_profile_configuration.data_type",
            "user_profile_configuration.classification_id",
            "classifications.name AS classification_name",
    };

    /**
     * One pattern both parses in getValueAsDate and formats in getFormattedDateForApi, so a value
     * saved as setValue(getFormattedDateForApi(calendar)) reads back as the same day.
     */
    private static final String API_DATE_FORMAT = "yyyy-MM-dd";

    private String key;
    private String value;

    // profile configuration data
    private int userProfileConfigurationId;
    private String displayName;
    private String dataType;
    private int classificationId;
    private String classificationName;

    public UserProfileStateEntry() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getClassificationId() {
        return classificationId;
    }

    public String getClassificationName() {
        return classificationName;
    }

    @Override
    public ContentValues getContentValues() {
        // Only key and value are added because the configuration fields are joined columns from
        // other tables, not columns of user_profile_states.
        ContentValues values = super.getContentValues();
        values.put("key", key);
        values.put("value", value);
        return values;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.UserProfileStateEntries.CONTENT_URI;
    }

    public String getDisplayName() {
        return displayName;
    }

    @NonNull
    public String getFormattedDateForApi(@NonNull Calendar calendar) {
        // Formats as zero-padded year, month and day joined by hyphens, in the Calendar's own time
        // zone.
        return DateFormatUtils.format(calendar, API_DATE_FORMAT);
    }

    @Nullable
    public String getFormattedDateValueForUserDisplay() {
        Date date = getValueAsDate();
        // Gives the full month name, the unpadded day and the year, using the default locale;
        // returns null whenever getValueAsDate does.
        return date != null ? DateFormatUtils.format(date, "MMMM d, yyyy") : null;
    }

    /**
     * Yes or no once set; otherwise a prompt to choose when the field can be edited.
     */
    @NonNull
    public String getFormattedStatusValueForUserDisplay(@NonNull Context context, boolean enabled) {
        // An unset value shows the choose prompt when the field can be edited, and the not-set
        // text when it cannot.
        if (value == null) {
            return context.getString(enabled ? R.string.user_profile_status_select : R.string.user_profile_status_not_set);
        }
        // Any non-null value other than "true" in any case shows No, so "yes" or "1" displays as
        // No.
        return context.getString(getStatusIsTrue() ? R.string.user_profile_status_yes : R.string.user_profile_status_no);
    }

    public String getKey() {
        return key;
    }

    public boolean getStatusIsTrue() {
        // Boolean.parseBoolean is true only for "true" ignoring case, and false for null or
        // anything else.
        return Boolean.parseBoolean(value);
    }

    public int getUserProfileStateConfigurationId() {
        return userProfileConfigurationId;
    }

    public String getValue() {
        return value;
    }

    /**
     * The date value, or today when no date is set.
     */
    @NonNull
    public Calendar getValueAsCalendarDate() {
        // Starts at the current time in the default zone; a parsed date replaces it with that day
        // at midnight, while an unset date keeps the current time of day.
        Calendar calendar = Calendar.getInstance();
        Date date = getValueAsDate();
        if (date != null) {
            calendar.setTime(date);
        }
        return calendar;
    }

    @Nullable
    public Date getValueAsDate() {
        try {
            // DateUtils.parseDate throws when the text does not match the pattern, and every
            // exception is turned into null.
            return value != null ? DateUtils.parseDate(value, API_DATE_FORMAT) : null;
        } catch (Exception e) {
            return null;
        }
    }

    public int getValueAsInt() {
        try {
            // "12" gives 12; "12.5", "abc" and numbers beyond the int range throw
            // NumberFormatException and give 0, the same result as null.
            return value != null ? Integer.parseInt(value) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * The date value in milliseconds, 0 when no date is set.
     */
    public long getValueAsTime() {
        Date date = getValueAsDate();
        // The milliseconds are those of local midnight on the stored day, because parsing uses the
        // default time zone.
        return date != null ? date.getTime() : 0;
    }

    public boolean isValueDate() {
        // Calling equals on the constant keeps a null dataType from throwing; the result is simply
        // false.
        return UserProfileConfigurationAsset.DataType.DATE.equals(dataType);
    }

    public boolean isValueStatus() {
        return UserProfileConfigurationAsset.DataType.STATUS.equals(dataType);
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public UserProfileStateEntry(Cursor cursor) {
        super(cursor);

        // Each column is optional, so any projection can build an entry and unselected fields keep
        // 0 or null.
        int keyIndex = cursor.getColumnIndex("key");
        if (keyIndex != -1) {
            key = cursor.getString(keyIndex);
        }

        int valueIndex = cursor.getColumnIndex("value");
        if (valueIndex != -1) {
            value = cursor.getString(valueIndex);
        }

        int configurationIdIndex = cursor.getColumnIndex("user_profile_configuration_id");
        if (configurationIdIndex != -1) {
            userProfileConfigurationId = cursor.getInt(configurationIdIndex);
        }

        int displayNameIndex = cursor.getColumnIndex("display_name");
        if (displayNameIndex != -1) {
            displayName = cursor.getString(displayNameIndex);
        }

        int dataTypeIndex = cursor.getColumnIndex("data_type");
        if (dataTypeIndex != -1) {
            dataType = cursor.getString(dataTypeIndex);
        }

        int classificationIdIndex = cursor.getColumnIndex("classification_id");
        if (classificationIdIndex != -1) {
            classificationId = cursor.getInt(classificationIdIndex);
        }

        int classificationNameIndex = cursor.getColumnIndex("classification_name");
        if (classificationNameIndex != -1) {
            classificationName = cursor.getString(classificationNameIndex);
        }
    }
}
