/*
 * Holds one user's account record and moves it between three forms: a SQLite row read through a
 * Cursor, a ContentValues map for writing that row back, and a Parcel. The Cursor constructor and
 * getContentValues use the same column names, so fields written by one are read back by the other.
 * Password and adminLoginToken appear in neither and exist only on the object. The Parcel form
 * carries the id alone, and equality and hashing also rest on the id only. The two date fields are
 * kept in seconds while their accessors take and return milliseconds.
 */
package com.qualadex.android.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.annotation.ExcludeSerialization;

import java.util.Objects;

@Api(path = "user")
public class UserAsset extends Asset {

    /**
     * The only value used by equals, hashCode and the Parcel form; it stays 0 until set or read
     * from a row that has an id column.
     */
    @Expose
    private int id;

    @Expose
    private String email;

    @Expose
    private String first_name;

    @Expose
    private String last_name;

    @Expose
    private String authentication_token;

    @Expose
    private String reset_password_token;

    @Expose
    private int longest_streak;

    @Expose
    private long last_reset_at;

    @Expose
    private boolean tester;

    @Expose
    private boolean previewer;

    @Expose
    private int sign_in_count;

    @Expose
    private boolean ab_test_opt_out;

    /**
     * Whole seconds only: setEstimatedTestDate drops any millisecond remainder, so
     * getEstimatedTestDate always returns a multiple of 1000.
     */
    @Expose
    private long estimated_test_date; // Stored as Seconds.

    @Expose
    private long expected_graduation_date; // Stored as Seconds.

    @Expose
    @ExcludeSerialization
    private String classification;

    @Expose
    private String account_type;

    @Expose
    private String institution;

    @Expose
    private long last_forced_mobile_data_reset_at;

    @Expose
    private String phone;

    @Expose
    private long last_shown_share_message;

    @Expose
    private String zip_code;

    @Expose
    private boolean catalog_pricing_enabled;

    @Expose
    private boolean banned_from_discussions;

    private String password;

    /**
     * Stored under the column facebook_authentication_token, while the exposed fields use columns
     * named exactly like the fields.
     */
    private String facebookAuthenticationToken;

    private String adminLoginToken;

    // Constructors

    public UserAsset() {
    }

    /**
     * Fills fields from the cursor's current row, so the caller must position the cursor first.
     * Any column missing from the cursor makes getColumnIndex return -1, and that field keeps its
     * Java default of 0, null or false, so a narrow projection yields a partly filled user.
     */
    public UserAsset(Cursor cursor) {
        int columnIndex;

        columnIndex = cursor.getColumnIndex("id");
        if (columnIndex != -1) id = cursor.getInt(columnIndex);

        columnIndex = cursor.getColumnIndex("email");
        if (columnIndex != -1) email = cursor.getString(columnIndex);

        columnIndex = cursor.getColumnIndex("first_name");
        if (columnIndex != -1) first_name = cursor.getString(columnIndex);

        columnIndex = cursor.getColumnIndex("last_name");
        if (columnIndex != -1) last_name = cursor.getString(columnIndex);

        columnIndex = cursor.getColumnIndex("authentication_token");
        if (columnIndex != -1) authentication_token = cursor.getString(columnIndex);

        columnIndex = cursor.getColumnIndex("reset_password_token");
        if (columnIndex != -1) reset_password_token = cursor.getString(columnIndex);

        columnIndex = cursor.getColumnIndex("longest_streak");
        if (columnIndex != -1) longest_streak = cursor.getInt(columnIndex);

        columnIndex = cursor.getColumnIndex("last_reset_at");
        if (columnIndex != -1) last_reset_at = cursor.getLong(columnIndex);

        columnIndex = cursor.getColumnIndex("tester");
        // Booleans come back as integers, and only exactly 1 counts as true; 0 or any other number
        // gives false.
        if (columnIndex != -1) tester = cursor.getInt(columnIndex) == 1;

        columnIndex = cursor.getColumnIndex("previewer");
        if (columnIndex != -1) previewer = cursor.getInt(columnIndex) == 1;

        columnIndex = cursor.getColumnIndex("sign_in_count");
        if (columnIndex != -1) sign_in_count = cursor.getInt(columnIndex);

        columnIndex = cursor.getColumnIndex("ab_test_opt_out");
        if (columnIndex != -1) ab_test_opt_out = cursor.getInt(columnIndex) == 1;

        columnIndex = cursor.getColumnIndex("estimated_test_date");
        // Reads the raw stored seconds, without the multiplication by 1000 that the getter
        // applies.
        if (columnIndex != -1) estimated_test_date = cursor.getLong(columnIndex);

        columnIndex = cursor.getColumnIndex("expected_graduation_date");
        if (columnIndex != -1) expected_graduation_date = cursor.getLong(columnIndex);

        columnIndex = cursor.getColumnIndex("classification");
        if (columnIndex != -1) classification = cursor.getString(columnIndex);

        columnIndex = cursor.getColumnIndex("facebook_authentication_token");
        if (columnIndex != -1) facebookAuthenticationToken = cursor.getString(columnIndex);

        columnIndex = cursor.getColumnIndex("account_type");
        if (columnIndex != -1) account_type = cursor.getString(columnIndex);

        columnIndex = cursor.getColumnIndex("institution");
        if (columnIndex != -1) institution = cursor.getString(columnIndex);

        columnIndex = cursor.getColumnIndex("last_forced_mobile_data_reset_at");
        if (columnIndex != -1) last_forced_mobile_data_reset_at = cursor.getLong(columnIndex);

        columnIndex = cursor.getColumnIndex("phone");
        if (columnIndex != -1) phone = cursor.getString(columnIndex);

        columnIndex = cursor.getColumnIndex("last_shown_share_message");
        // Read with getLong to match the long field, so a stored value above the int range comes
        // back whole.
        if (columnIndex != -1) last_shown_share_message = cursor.getLong(columnIndex);

        columnIndex = cursor.getColumnIndex("zip_code");
        if (columnIndex != -1) zip_code = cursor.getString(columnIndex);

        columnIndex = cursor.getColumnIndex("catalog_pricing_enabled");
        if (columnIndex != -1) catalog_pricing_enabled = cursor.getInt(columnIndex) == 1;

        columnIndex = cursor.getColumnIndex("banned_from_discussions");
        if (columnIndex != -1) banned_from_discussions = cursor.getInt(columnIndex) == 1;
    }

    /**
     * Builds the row with the same column names the Cursor constructor reads, so writing and then
     * reading restores every stored field. Booleans go in as Boolean values, which SQLite keeps as
     * 1 or 0, matching the == 1 checks on the way back. Null strings are put as nulls, so an
     * update made with these values clears those columns.
     */
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("email", email);
        values.put("first_name", first_name);
        values.put("last_name", last_name);
        values.put("authentication_token", authentication_token);
        values.put("reset_password_token", reset_password_token);
        values.put("longest_streak", longest_streak);
        values.put("last_reset_at", last_reset_at);
        values.put("tester", tester);
        values.put("previewer", previewer);
        values.put("sign_in_count", sign_in_count);
        values.put("ab_test_opt_out", ab_test_opt_out);
        values.put("estimated_test_date", estimated_test_date);
        values.put("expected_graduation_date", expected_graduation_date);
        values.put("classification", classification);
        values.put("facebook_authentication_token", facebookAuthenticationToken);
        values.put("account_type", account_type);
        values.put("institution", institution);
        values.put("last_forced_mobile_data_reset_at", last_forced_mobile_data_reset_at);
        values.put("phone", phone);
        values.put("last_shown_share_message", last_shown_share_message);
        values.put("zip_code", zip_code);
        values.put("catalog_pricing_enabled", catalog_pricing_enabled);
        values.put("banned_from_discussions", banned_from_discussions);
        return values;
    }

    /**
     * Core methods that override {@link Object}.
     */

    @Override
    public int describeContents() {
        // No special contents such as file descriptors.
        return 0;
    }

    /**
     * Two users are equal when their ids match, whatever else they hold: id 7 with one email
     * equals id 7 with another. The getClass check keeps a subclass instance from equalling a
     * plain UserAsset.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        UserAsset UserAsset = (UserAsset) o;
        return id == UserAsset.id;
    }

    @Override
    public int hashCode() {
        // Hashes only the id, so objects that equals treats as equal, which share an id, also
        // share a hash.
        return Objects.hash(id);
    }

    /**
     * Parcelable methods.
     */

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the id goes into the Parcel, so the object rebuilt from it has its id and leaves
        // every other field at its default. This write must stay in step with the read in the
        // Parcel constructor.
        dest.writeInt(this.id);
    }

    /**
     * Reads back the one int that writeToParcel writes.
     */
    protected UserAsset(Parcel in) {
        this.id = in.readInt();
    }

    /**
     * Android looks up this static field by name to rebuild UserAsset objects and arrays from a
     * Parcel.
     */
    public static final Parcelable.Creator<UserAsset> CREATOR = new Parcelable.Creator<UserAsset>() {
        @Override
        public UserAsset createFromParcel(Parcel source) {
            return new UserAsset(source);
        }

        @Override
        public UserAsset[] newArray(int size) {
            return new UserAsset[size];
        }
    };

    public String getAccountType() {
        return account_type;
    }

    public String getAdminLoginToken() {
        return adminLoginToken;
    }

    public String getAuthenticationToken() {
        return authentication_token;
    }

    public boolean getCatalogPricingEnabled() {
        return catalog_pricing_enabled;
    }

    public String getClassification() {
        return classification;
    }

    public String getEmail() {
        return email;
    }

    /**
     * Converts stored seconds to milliseconds, so a stored 1234 returns 1234000. The
     * multiplication is done on a long, so it does not wrap at the int range.
     */
    public long getEstimatedTestDate() {
        return estimated_test_date * 1000;
    }

    /**
     * Applies the same seconds-to-milliseconds conversion as getEstimatedTestDate.
     */
    public long getExpectedGraduationDate() {
        return expected_graduation_date * 1000;
    }

    public String getFacebookAuthenticationToken() {
        return facebookAuthenticationToken;
    }

    public String getFirstName() {
        return first_name;
    }

    public int getId() {
        return id;
    }

    public String getInstitution() {
        return institution;
    }

    /**
     * Returned unchanged, in whatever unit was stored, unlike the two date getters that scale by
     * 1000.
     */
    public long getLastForcedMobileDataResetAt() {
        return last_forced_mobile_data_reset_at;
    }

    public String getLastName() {
        return last_name;
    }

    public long getLastResetAt() {
        return last_reset_at;
    }

    public long getLastShownShareMessage() {
        return last_shown_share_message;
    }

    public int getLongestStreak() {
        return longest_streak;
    }

    public String getPassword() {
        return password;
    }

    public String getPhone() {
        return phone;
    }

    public String getResetPasswordToken() {
        return reset_password_token;
    }

    public int getSignInCount() {
        return sign_in_count;
    }

    public String getZipCode() {
        return zip_code;
    }

    public boolean isABTestOptOut() {
        return ab_test_opt_out;
    }

    public boolean isBannedFromDiscussions() {
        return banned_from_discussions;
    }

    public boolean isPreviewer() {
        return previewer;
    }

    public boolean isTester() {
        return tester;
    }

    public void setABTestOptOut(boolean abTestOptOut) {
        this.ab_test_opt_out = abTestOptOut;
    }

    public void setAccountType(String accountType) {
        this.account_type = accountType;
    }

    public void setAdminLoginToken(String adminLoginToken) {
        this.adminLoginToken = adminLoginToken;
    }

    public void setAuthenticationToken(String authenticationToken) {
        this.authentication_token = authenticationToken;
    }

    public void setBannedFromDiscussions(boolean bannedFromDiscussions) {
        this.banned_from_discussions = bannedFromDiscussions;
    }

    public void setCatalogPricingEnabled(boolean catalogPricingEnabled) {
        this.catalog_pricing_enabled = catalogPricingEnabled;
    }

    public void setClassification(String classification) {
        this.classification = classification;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * Set the Estimated Test Date.
     *
     * @param estimatedTestDate the number of milliseconds.
     */
    public void setEstimatedTestDate(long estimatedTestDate) {
        // Integer division truncates toward zero: 1999 ms stores 1 and reads back as 1000 ms, and
        // -1500 ms stores -1.
        this.estimated_test_date = estimatedTestDate / 1000;
    }

    /**
     * Set the Expected Graduation Date.
     *
     * @param expectedGraduationDate the number of milliseconds.
     */
    public void setExpectedGraduationDate(long expectedGraduationDate) {
        // Truncates to whole seconds in the same way as setEstimatedTestDate.
        this.expected_graduation_date = expectedGraduationDate / 1000;
    }

    public void setFacebookAuthenticationToken(String facebookAuthenticationToken) {
        this.facebookAuthenticationToken = facebookAuthenticationToken;
    }

    public void setFirstName(String firstName) {
        this.first_name = firstName;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setInstitution(String institution) {
        this.institution = institution;
    }

    public void setLastForcedMobileDataResetAt(long lastForcedMobileDataResetAt) {
        this.last_forced_mobile_data_reset_at = lastForcedMobileDataResetAt;
    }

    public void setLastName(String lastName) {
        this.last_name = lastName;
    }

    public void setLastResetAt(long lastResetAt) {
        this.last_reset_at = lastResetAt;
    }

    public void setLastShownShareMessage(long lastShownShareMessage) {
        this.last_shown_share_message = lastShownShareMessage;
    }

    public void setLongestStreak(int longestStreak) {
        this.longest_streak = longestStreak;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPreviewer(boolean previewer) {
        this.previewer = previewer;
    }

    public void setResetPasswordToken(String resetPasswordToken) {
        this.reset_password_token = resetPasswordToken;
    }

    public void setSignInCount(int signInCount) {
        this.sign_in_count = signInCount;
    }

    public void setTester(boolean tester) {
        this.tester = tester;
    }

    public void setZipCode(String zipCode) {
        this.zip_code = zipCode;
    }
}
