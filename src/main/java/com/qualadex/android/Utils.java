/*
 * Static helpers shared across the app: string, color, number and date formatting, deeplink URIs
 * built and parsed in one shared shape, on-disk image caching keyed by the SHA-1 hex of each URL,
 * answer checking and restoring for the flashcard question types, and flashcard shuffling that
 * keeps groupings together. Many openers turn assets into NavigationItemAsset objects and hand
 * them to FragmentFactory, while images go to a dialog and other media to MediaHelper. The outer
 * class holds no mutable state, only constants. Deeplinks made by createDeeplinkUri are read back
 * through isDeeplinkUri and getNavigationItemAssetFromUri. Image lookups run through SHA1,
 * getExternalStorageImageDirectory and getImagePathIfExists before any download.
 * SupportEmailIntentBuilder composes a support email from getAppAndDeviceInfo and a screenshot
 * written by saveScreenshot and saveImage.
 */
package com.qualadex.android;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.text.Html;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.dialog.ImagesDialogFragment;
import com.qualadex.android.model.AnswerAsset;
import com.qualadex.android.model.AnswerNumericEntry;
import com.qualadex.android.model.AssetAssociable;
import com.qualadex.android.model.AssetAssociation;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.CardAsset;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.DeckAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardState;
import com.qualadex.android.model.GroupingAsset;
import com.qualadex.android.model.LearningModuleAsset;
import com.qualadex.android.model.MatrixGridEntry;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.QuizGroupingAsset;
import com.qualadex.android.model.TopicAsset;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.network.NetworkClient;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.time.DateFormatUtils;
import org.apache.commons.lang3.time.DurationFormatUtils;
import org.apache.commons.text.StringSubstitutor;
import org.apache.commons.text.WordUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class Utils {

    public static final int sqliteArgsLimit = 70;
    public static final String PLAY_STORE_PACKAGE_NAME = "com.android.vending";

    /**
     * Returns the lowercase hex SHA-1 digest of the text, which getImagePathIfExists uses as the
     * cache file name for an image URL. Each char is encoded as one ISO-8859-1 byte, so
     * text.length() equals the byte count, and chars outside that charset become '?' before
     * hashing. If the digest cannot be computed, the input text itself is returned.
     */
    public static String SHA1(String text) {
        String sha1 = text;
        try {
            MessageDigest crypt = MessageDigest.getInstance("SHA-1");
            crypt.update(text.getBytes(StandardCharsets.ISO_8859_1), 0, text.length());
            sha1 = convertToHex(crypt.digest());
        } catch (Exception e) {
            Debug.e(e);
        }

        Debug.v(sha1);
        return sha1;
    }

    /**
     * Copies every non-null value of the item's extra bundle into the caller's map as its
     * toString() form, overwriting any entry with the same key; a missing bundle leaves the map
     * untouched.
     */
    public static void addBundleExtras(@NonNull NavigationItemAsset navigationItem, @NonNull HashMap<String, String> extrasAsProperties) {
        Debug.v();

        Bundle extrasBundle = navigationItem.getExtraBundle();
        if (extrasBundle == null) {
            return;
        }

        for (String key : extrasBundle.keySet()) {
            Object object = extrasBundle.get(key);
            if (object != null) {
                extrasAsProperties.put(key, object.toString());
            }
        }
    }

    /**
     * Concatenates each argument's String.valueOf form with no separator, so null prints as
     * "null"; e.g. ("<b>", 3, "</b> ", "cards") gives "<b>3</b> cards". getStatusText builds its
     * HTML with it.
     */
    public static String buildString(Object... objects) {
        StringBuilder stringBuilder = new StringBuilder();

        for (Object object : objects) {
            stringBuilder.append(object);
        }

        return stringBuilder.toString();
    }

    /**
     * True when external storage is mounted either read-write or read-only, since reading works in
     * both states; getImagePathIfExists checks it before looking for a cached file.
     */
    public static boolean canReadFromExternalStorage() {
        boolean mediaAvailable;

        String state = Environment.getExternalStorageState();
        mediaAvailable = state.equals(Environment.MEDIA_MOUNTED_READ_ONLY) ||
                state.equals(Environment.MEDIA_MOUNTED);

        Debug.v("Media mounted: %b", mediaAvailable);

        return mediaAvailable;
    }

    /**
     * Only the fully mounted state counts as writable; read-only, removed or unmounted storage all
     * give false, and deleteFile then does nothing.
     */
    public static boolean canWriteToExternalStorage() {
        boolean mediaAvailable = false;

        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            mediaAvailable = true;
        }

        Debug.v("Media mounted: %b", mediaAvailable);

        return mediaAvailable;
    }

    /**
     * Upper-cases only the first character and leaves the rest as is, e.g. "model x" becomes
     * "Model x"; null and empty both give "", and a string already starting upper case is returned
     * as the same instance.
     */
    public static String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }

        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    /**
     * Alpha blend of one channel: background weighted by 1 - alpha plus foreground weighted by
     * alpha, rounded to the nearest int.
     */
    private static int convertARGBComponentToRGB(int foregroundComponent, int backgroundComponent, float alpha) {
        return Math.round((backgroundComponent * (1.0f - alpha)) + (foregroundComponent * alpha));
    }

    @ColorInt
    public static int convertARGBToRGB(@ColorInt int foregroundColor, @ColorInt int backgroundColor) {
        float alpha = Color.alpha(foregroundColor) / 255f;

        return Color.argb(
                255,
                convertARGBComponentToRGB(Color.red(foregroundColor), Color.red(backgroundColor), alpha),
                convertARGBComponentToRGB(Color.green(foregroundColor), Color.green(backgroundColor), alpha),
                convertARGBComponentToRGB(Color.blue(foregroundColor), Color.blue(backgroundColor), alpha));
    }

    /**
     * Strips everything except digits, '.', ',' and '-', then parses with the default locale's
     * NumberFormat, so separators are read the locale's way: in a US English locale "$1,234.50"
     * becomes "1,234.50" and then 1234.5. A null price or text that cannot be parsed gives 0.
     */
    public static double convertPriceStringToDouble(@Nullable String price) {
        NumberFormat formatter = NumberFormat.getInstance(Locale.getDefault());

        Number formattedPrice = null;
        if(price != null) {
            try {
                formattedPrice = formatter.parse(price.replaceAll("[^0-9.,-]+", ""));//replaces dollar and cent signs
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        double ret = formattedPrice == null? 0 : formattedPrice.doubleValue();//defaults to 0 when the price cannot be parsed

        Debug.v("Price: %s", ret);

        return ret;
    }

    /**
     * Turns a delimited word list into lower camel case: WordUtils.capitalizeFully upper-cases
     * each word's first letter and lower-cases the rest, the delimiters are removed, and the first
     * character is lowered. With '_' as delimiter, "HELLO_world" becomes "Hello_World", then
     * "HelloWorld", then "helloWorld". Null or empty input is returned unchanged.
     */
    public static String convertToCamelcase(@Nullable String string, char delimiter) {
        Debug.v("string: '%s', delimiter: '%s'", string, delimiter);

        if (!TextUtils.isEmpty(string)) {
            string = WordUtils.capitalizeFully(string, delimiter);
            string = string.replaceAll(Character.toString(delimiter), "");

            if (!TextUtils.isEmpty(string)) {
                string = Character.toString(string.charAt(0)).toLowerCase() + string.substring(1);
            }
        }

        Debug.v("result: %s", string);
        return string;
    }

    /**
     * Writes each byte as two lowercase hex digits, high nibble first; the do/while runs exactly
     * twice per byte, first on the shifted high half and then on the low half. The 0x0F masks drop
     * the sign extension of negative bytes, so the byte 0xAF gives halves 10 and 15 and appends
     * "af".
     */
    private static String convertToHex(byte[] data) {
        StringBuilder buf = new StringBuilder();
        for (byte b : data) {
            int halfByte = (b >>> 4) & 0x0F;
            int twoHalves = 0;
            do {
                buf.append((0 <= halfByte) && (halfByte <= 9) ? (char)('0' + halfByte) : (char)('a' + (halfByte - 10)));
                halfByte = b & 0x0F;
            } while (twoHalves++ < 1);
        }
        return buf.toString();
    }

    @NonNull
    public static Uri createDeeplinkUri(@NonNull NavigationItemAsset navigationItem) {
        Debug.v("navigationItem: %s", navigationItem);

        StringBuilder uriString = new StringBuilder();
        uriString.append("https");
        uriString.append("://");
        uriString.append("links.example");
        uriString.append("/deeplinks/");
        uriString.append(82);
        uriString.append("/");
        uriString.append(navigationItem.getNavigationDestination());

        if (navigationItem.getResourceId() != 0) {
            uriString.append("/");
            uriString.append(navigationItem.getResourceId());
        }

        Bundle extraBundle = navigationItem.getExtraBundle();
        Parcelable parcelable = extraBundle.getParcelable("key_extra_bundle_asset");

        if (parcelable instanceof CategoryAsset) {
            uriString.append("?");
            uriString.append("bundle_asset_type");
            uriString.append("=");
            uriString.append("Category");
            uriString.append("&");
            uriString.append("bundle_asset_id");
            uriString.append("=");
            uriString.append(((CategoryAsset) parcelable).getId());
        }

        Uri uri = Uri.parse(uriString.toString());

        Debug.v("uri: %s", uri);

        return uri;
    }

    @NonNull
    public static Document createJsoupDocument(@Nullable String htmlString) {
        if (htmlString == null) {
            htmlString = "";
        }

        Document doc = Jsoup.parse(htmlString);
        Document.OutputSettings outputSettings = new Document.OutputSettings();
        outputSettings.prettyPrint(false);
        doc.outputSettings(outputSettings);

        return doc;
    }

    /**
     * Collects the ids of selected answers, in list order, into an int array; an empty or
     * all-unselected list gives an empty array.
     */
    public static int[] createSelectedAnswersIds(@NonNull ArrayList<AnswerAsset> answersList) {
        Debug.v();

        ArrayList<Integer> selectedAnswerIds = new ArrayList<>();
        for (AnswerAsset answer : answersList) {
            if (answer.isSelected()) {
                selectedAnswerIds.add(answer.getId());
            }
        }
        int[] selectedAnswerIdArray = new int[selectedAnswerIds.size()];
        for (int i = 0; i < selectedAnswerIdArray.length; i++) {
            selectedAnswerIdArray[i] = selectedAnswerIds.get(i);
        }
        return selectedAnswerIdArray;
    }

    /**
     * Turns each id into its decimal string, in the same order, to bind to the placeholders
     * createSelectionQuery makes from the same array; null gives null so both stay consistent.
     * e.g. {3, 7} gives {"3", "7"}.
     */
    public static String[] createSelectionArgsQuery(int[] answerIds) {
        Debug.v();

        String[] selectionArgs = null;
        if (answerIds != null) {
            selectionArgs = new String[answerIds.length];
            for (int i = 0; i < answerIds.length; i++) {
                selectionArgs[i] = String.valueOf(answerIds[i]);
            }
        }
        return selectionArgs;
    }

    /**
     * Builds a parameterized IN clause with one '?' per id, e.g. column "answer_id" and two ids
     * give "answer_id IN (?,?)"; the values are bound separately through createSelectionArgsQuery.
     * A null column or null ids give null, and an empty array gives "answer_id IN ()".
     */
    public static String createSelectionQuery(String column, int[] answerIds) {
        Debug.v();

        String selectionQuery = null;
        if (answerIds != null && column != null) {
            StringBuilder builder = new StringBuilder();
            builder.append(column);
            builder.append(" IN ");
            builder.append("(");
            for (int i = 0; i < answerIds.length; i++) {
                if (i > 0) {
                    builder.append(",");
                }
                builder.append("?");
            }
            builder.append(")");
            selectionQuery = builder.toString();
        }

        return selectionQuery;
    }

    /**
     * Deletes the file only when external storage is writable, whatever directory the path points
     * into; a null path, unwritable storage or a failed delete all give false.
     */
    public static boolean deleteFile(String filePath) {
        boolean deleted = false;

        if (filePath != null && Utils.canWriteToExternalStorage()) {
            Debug.v("Deleting file: %s", filePath);
            File file = new File(filePath);
            deleted = file.delete();
        }

        return deleted;
    }

    /**
     * Fetches the URL synchronously through NetworkClient as a bitmap request and reports only
     * whether it succeeded; being a worker-thread method it must not run on the main thread, and
     * verifyImageDownloaded calls it when the cached file is missing.
     */
    @VisibleForTesting
    @WorkerThread
    public static boolean downloadImage(@NonNull final Context context, @NonNull final String url) {
        return new NetworkClient.Builder(context).setUrl(url).setType(NetworkClient.Type.Bitmap).buildAndRunSynchronously().successful;
    }

    /**
     * String.format with the default locale, so numbers follow local digits and separators.
     */
    public static String format(String string, Object... args) {
        return String.format(Locale.getDefault(), string, args);
    }

    /**
     * Formats as "yyyy-MM-dd" or "yyyy-MM-dd'T'HH:mm:ss" with no zone offset appended. When isUTC
     * is true the fields are rendered in UTC; otherwise a null zone is passed and no zone is
     * forced. parseISO8601StringAsCalendar accepts both patterns back.
     */
    public static String formatCalendarAsISO8601(Calendar calendar, boolean isUTC, boolean isDateOnly) {
        String formatString = isDateOnly ? "yyyy-MM-dd" : "yyyy-MM-dd'T'HH:mm:ss";
        String result = DateFormatUtils.format(calendar, formatString, isUTC ? TimeZone.getTimeZone("UTC") : null);
        Debug.v("Formatted date: %s", result);
        return result;
    }

    /**
     * Abbreviates counts of 1000 or more with k, m, b or t. exp is the whole part of log base 1000
     * of the count, capped at 4, and the scaled value is rounded: 1500 gives exp 1 and round(1.5)
     * = 2, so "2k"; 2,500,000 gives exp 2 and "3m". Values below 1000, negatives included, are
     * returned as plain digits.
     */
    public static String formatLongWithSuffix(long count) {
        if (count < 1000) {
            return String.valueOf(count);
        }
        int exp = (int) (Math.log(count) / Math.log(1000));
        if (exp > 4) {
            exp = 4;
        }

        return String.valueOf(Math.round(count / Math.pow(1000, exp))) + "kmbt".charAt(exp - 1);
    }

    @NonNull
    public static String generateCategoryPathString(@NonNull Context context, CategoryAsset categoryAsset) {
        String textPathString = "";

        boolean includeCategoryNames = categoryAsset != null && AssetHelper.loadProductVar(context, context.getString(R.string.include_category_names), false);
        if (categoryAsset == null || !includeCategoryNames) {
            return textPathString;
        }

        // Build the category path text string
        StringBuilder categoryNamePath = new StringBuilder(categoryAsset.getName());
        while (categoryAsset.getParentCategoryId() != 0) {
            categoryAsset = AssetHelper.loadCategory(context.getContentResolver(), categoryAsset.getParentCategoryId(), false, false);
            if (categoryAsset == null) {
                break;
            }
            categoryNamePath.insert(0, categoryAsset.getName() + " -> ");
        }
        textPathString = "Category Path:<br><br>" + categoryNamePath.toString();

        return textPathString;
    }

    @Nullable
    public static Activity getActivity(@NonNull Context context) {
        Debug.v();

        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * Builds an HTML paragraph of label and value lines for the support email: product name and
     * app version, owned packages, device name, API level, battery and memory percentages, account
     * email, active user id and permission settings. The "%%" escapes print a literal percent sign
     * after the two numbers. With no active user, upgrades and email are blank but the user id is
     * still printed.
     */
    public static String getAppAndDeviceInfo(@NonNull Context context) {
        // The following is for email troubleshooting.

        // App details.
        String appProductName = com.qualadex.android.model.App.getInstance(context).getProductName();
        String appVersion = "7.06.5409";

        // Upgrades (purchases) details.
        int userId = UserHelper.getActiveUser(context);
        UserAsset user = AssetHelper.loadUser(context, userId);
        String upgrades = "";
        if (user != null) {
            upgrades = UserHelper.getOwnedPackagesString(context, user);
        }

        // Device details.
        String deviceName = getDeviceName();
        int apiVersion = Build.VERSION.SDK_INT;
        int batteryLevel = getBatteryLevel(context);
        int memoryUsage = getMemoryUsage(context);
        String accountEmail = (user != null) ? user.getEmail() : "";

        // User permissions.
        String permissionsSettings = PermissionHelper.getUserPermissionsSettings(context);

        String formatString = "<p>%s %s %s<br>%s %s<br>%s %s<br>%s %d<br>%s %d%%<br>%s %d%%<br>%s %s<br>%s %s<br>%s<br></p>";
        return String.format(Locale.getDefault(), formatString,
                context.getString(R.string.app), appProductName, appVersion,
                context.getString(R.string.upgrades), upgrades,
                context.getString(R.string.device), deviceName,
                context.getString(R.string.api), apiVersion,
                context.getString(R.string.battery_level), batteryLevel,
                context.getString(R.string.memory_usage), memoryUsage,
                context.getString(R.string.contact_us_account), accountEmail,
                context.getString(R.string.user_id), userId,
                permissionsSettings);
    }

    /**
     * Reads the package's first install time from PackageManager and converts milliseconds to
     * whole seconds; any failure leaves 0.
     */
    public static long getAppInstallTime(@NonNull Context context) {
        long firstInstallTimeSeconds = 0L;

        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            long firstInstallTimeMilliseconds = packageInfo.firstInstallTime;
            firstInstallTimeSeconds = firstInstallTimeMilliseconds / 1000L;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return firstInstallTimeSeconds;
    }

    /**
     * Copies each asset's id in list order; null gives an empty array rather than null.
     */
    public static int[] getAssetIdsArray(ArrayList<? extends BaseAsset> assetArrayList) {
        Debug.v();

        int[] ids = new int[0];
        if (assetArrayList != null) {
            int size = assetArrayList.size();
            ids = new int[size];
            for (int i = 0; i < size; i++) {
                ids[i] = assetArrayList.get(i).getId();
            }
        }
        return ids;
    }

    /**
     * Reads the "duration" member of the JSON object as a decimal number of seconds, drops the
     * fraction and converts to milliseconds, so "12.9" gives 12000. A null element, a non-object,
     * a missing member or a non-number is caught and gives 0.
     */
    public static long getAttachmentDurationMillis(@Nullable JsonElement contentMeta) {
        long seconds = 0;
        try {
            double lengthSeconds = Double.parseDouble(contentMeta.getAsJsonObject().get("duration").getAsString());
            seconds = (long) lengthSeconds;
        } catch (Exception e) {
            Debug.v(e);
        }
        return TimeUnit.SECONDS.toMillis(seconds);
    }

    /**
     * Shows the time left while progress is under 100 percent, else the full length. With a
     * duration of 120000 ms and a saved position of 30000 ms, progress is 25, so 90000 ms remain
     * and "01:30" is returned; with no saved position or a zero duration the full duration is
     * shown.
     */
    public static String getAttachmentDurationString(@NonNull AttachmentAsset attachment) {
        Integer currentProgress = Utils.getAttachmentStateProgress(attachment);
        long currentTimestamp = attachment.getDuration();
        if (currentProgress != null) {
            if (currentProgress < 100) {
                currentTimestamp = attachment.getDuration() - attachment.getAttachmentState().getCurrentTimestampAsMillis();
            } else {
                currentTimestamp = attachment.getDuration();
            }
        }
        return Utils.getAttachmentDurationString(currentTimestamp);
    }

    public static String getAttachmentDurationString(@Nullable JsonElement contentMeta) {
        long millis = getAttachmentDurationMillis(contentMeta);
        return getAttachmentDurationString(millis);
    }

    /**
     * Formats as minutes and seconds; with no hour field the minutes do not wrap at 60, so
     * 3,900,000 ms gives "65:00".
     */
    public static String getAttachmentDurationString(long millis) {
        return DurationFormatUtils.formatDuration(millis, "mm:ss");
    }

    @Nullable
    public static Integer getAttachmentStateProgress(@NonNull AttachmentAsset attachment) {
        Integer progress = null;
        Long timestamp = attachment.getAttachmentState().getCurrentTimestampAsMillis();
        long duration = attachment.getDuration();
        if (timestamp != null && duration > 0) {
            progress = (int) Math.round(timestamp * 100d / duration);
        }
        return progress;
    }

    /**
     * Passing a null receiver returns the current sticky ACTION_BATTERY_CHANGED intent without
     * registering anything. The level is scaled to a percentage and truncated, so level 45 of
     * scale 100 gives 45 and level 7 of scale 8 gives 87.
     */
    public static int getBatteryLevel(Context applicationContext) {
        Intent batteryIntent = applicationContext.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

        // Fall back to 50 when the level or scale is unavailable.
        if (level == -1 || scale == -1) {
            return 50;
        }

        return (int) ((((float) level / (float) scale)) * 100.0f);
    }

    /**
     * Avoids repeating the maker when the model string already begins with it, compared
     * case-sensitively: maker "abc" with model "abc 10" gives "Abc 10", while model "Z1" gives
     * "Abc Z1". Null build fields are treated as empty strings.
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        if (manufacturer == null) {
            manufacturer = "";
        }
        String model = Build.MODEL;
        if (model == null) {
            model = "";
        }
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    @Nullable
    public static File getExternalStorageImageDirectory(@NonNull Context context) {
        File directory = context.getExternalFilesDir("images");
        if (directory == null) {
            return null;
        }
        boolean directoryCreated = directory.mkdirs();
        Debug.v("Dir created: %b, can write: %b", directoryCreated, directory.canWrite());

        return directory;
    }

    @NonNull
    public static HashMap<String, String> getFlashcardEventProperties(@NonNull Context context, @NonNull FlashcardAsset flashcard) {
        HashMap<String, String> properties = new HashMap<>();

        if (flashcard != null) {
            // Source
            properties.put(context.getString(R.string.property_source_type), flashcard.getType());
            properties.put(context.getString(R.string.property_source_id), String.valueOf(flashcard.getId()));
            properties.put(context.getString(R.string.property_source_category_id), String.valueOf(flashcard.getCategoryId()));
            CategoryAsset sourceCategory = AssetHelper.loadCategory(context.getContentResolver(), flashcard.getCategoryId(), false, false);
            if (sourceCategory != null) {
                properties.put(context.getString(R.string.property_source_category), sourceCategory.getName());
            }
        }

        return properties;
    }

    // Only return hidden nav item ids for users without a subscription.
    @NonNull
    public static List<Integer> getHiddenNavItemIdsTieredUsers(@NonNull Context context) {
        // The product variable holds a JSON array of ids such as "[4,9]", parsed with Gson into a
        // list of integers. Subscribers, a missing variable and unparseable JSON all give an empty
        // list.
        List<Integer> hiddenNavItemIds = new ArrayList<>();

        String hiddenNavItemIdsTieredUsers = AssetHelper.loadProductVar(context, context.getString(R.string.hiddenNavItemIdsTieredUsers), null);
        if (hiddenNavItemIdsTieredUsers == null || UserHelper.isSubscriptionUser(context)) {
            return hiddenNavItemIds;
        }

        try {
            Gson gson = new Gson();
            Type type = new TypeToken<List<Integer>>(){}.getType();
            hiddenNavItemIds = gson.fromJson(hiddenNavItemIdsTieredUsers, type);
        } catch (Exception ignored) {
        }

        return hiddenNavItemIds;
    }

    @Nullable
    public static String getImagePathIfExists(@NonNull Context context, @Nullable String urlString, boolean includeFileScheme) {
        String filePath = null;

        boolean canReadMedia = canReadFromExternalStorage();
        if (urlString != null && !TextUtils.isEmpty(urlString) && canReadMedia) {
            String imageName = SHA1(urlString);

            Debug.v("Checking for image %s in external storage", imageName);

            File imageDir = getExternalStorageImageDirectory(context);
            if (imageDir != null) {
                File imagePath = new File(imageDir.getPath(), imageName);
                if (imagePath.exists()) {
                    String fileSchemeString = imagePath.getPath();
                    if (includeFileScheme) {
                        fileSchemeString = "file://" + fileSchemeString;
                    }
                    filePath = fileSchemeString; //returns file://<path> if true
                }
            }
        }

        Debug.v(filePath);

        return filePath;
    }

    @NonNull
    public static String getImagePathWithUrlAsDefault(@NonNull Context context, @NonNull String url) {
        String path = getImagePathIfExists(context, url, true);
        if (path == null) {
            path = url;
        }
        return path;
    }

    @Nullable
    public static String getImagePreviewUrl(@NonNull Context context, @NonNull AttachmentAsset attachment, int previewSize) {
        String url = null;
        switch (previewSize) {
            case 0:
                // In order:
                // 1) The preservedRatioImage.
                // 2) The small image.
                if (!TextUtils.isEmpty(attachment.getSmallPreservedRatioUrl())) {
                    url = attachment.getSmallPreservedRatioUrl();
                } else {
                    url = attachment.getSmallContentUrl();
                }
                break;

            case 1:
                // In order:
                // 1) The custom preview image.
                // 2) The large image.
                if (!TextUtils.isEmpty(attachment.getLargeCustomPreviewUrl())) {
                    url = attachment.getLargeCustomPreviewUrl();
                } else {
                    url = attachment.getLargeContentUrl();
                }
                break;
        }

        if (!TextUtils.isEmpty(url)) {
            url = getImagePathWithUrlAsDefault(context, url);
        }

        Debug.v("url: %s", url);

        return url;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static int getMemoryUsage(Context applicationContext) {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) applicationContext.getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);
        return (int)(mi.availMem * 100.0f / mi.totalMem);
    }

    @Nullable
    public static NavigationItemAsset getNavigationItemAssetFromIntent(@NonNull Context context, @NonNull Intent intent) {
        Debug.v();

        NavigationItemAsset navigationItem = Utils.getNavigationItemAssetFromUri(context, intent.getData());

        if (navigationItem == null) {
            Bundle extras = intent.getExtras();
            if (extras != null && extras.containsKey("deeplink")) {
                Uri uri = Uri.parse(extras.getString("deeplink"));
                navigationItem = Utils.getNavigationItemAssetFromUri(context, uri);
            }
        }

        return navigationItem;
    }

    @Nullable
    public static NavigationItemAsset getNavigationItemAssetFromUri(@NonNull Context context, @Nullable Uri uri) {
        Debug.v("data: %s", uri);

        NavigationItemAsset navigationItem = null;
        if (uri != null && Utils.isDeeplinkUri(uri)) {
            navigationItem = new NavigationItemAsset();

            String deeplinkName = uri.getQueryParameter("name");
            navigationItem.setName(deeplinkName);

            List<String> paths = uri.getPathSegments();
            if (paths != null) {
                // Need at least three for a deeplink:
                // Zero index:      deeplinks
                // First index:     package name or application id
                // Second index:    {navigation destination}
                // Third index:     optional, {resource}
                int pathsSize = paths.size();
                // Example: path "/deeplinks/app/deck/15" gives segments [deeplinks, app, deck,
                // 15], so the destination is "deck" and the resource id 15; a non-numeric fourth
                // segment leaves the resource id unset.
                if (pathsSize > 2) {
                    navigationItem.setNavigationDestination(paths.get(2));
                }

                if (pathsSize > 3) {
                    String id = paths.get(3);
                    try {
                        if (id != null) {
                            navigationItem.setResourceId(Integer.parseInt(id));
                        }
                    } catch (NumberFormatException ignored) {
                    }
                }

                // Parse the bundle if one exists.
                String bundleAssetType = uri.getQueryParameter("bundle_asset_type");
                String bundleAssetId = uri.getQueryParameter("bundle_asset_id");
                // Only "Category" is recognized: a numeric id yields a CategoryAsset holding just
                // that id, stored under the same bundle key createDeeplinkUri reads; other types
                // and non-numeric ids are skipped.
                if (!TextUtils.isEmpty(bundleAssetType) && !TextUtils.isEmpty(bundleAssetId)) {
                    switch (bundleAssetType) {
                        case "Category":
                            try {
                                CategoryAsset categoryAsset = new CategoryAsset();
                                categoryAsset.setId(Integer.parseInt(bundleAssetId));
                                navigationItem.getExtraBundle().putParcelable("key_extra_bundle_asset", categoryAsset);
                            } catch (NumberFormatException ignored) {
                            }
                            break; // Only support category for now.
                    }
                }
            }

            Debug.v("Deeplink destination: %s, resource: %s", navigationItem.getNavigationDestination(), navigationItem.getResourceId());

            // Only return the navigation item if it is supported.
            if (!NavigationDestination.isSupported(context, navigationItem.getNavigationDestination())) {
                navigationItem = null;
            }
        }

        Debug.v("navItem: %s", navigationItem);
        return navigationItem;
    }

    @ColorInt
    public static int getNavigationItemColor(@NonNull Context context, @NonNull NavigationItemAsset navigationItem) {
        return getNavigationItemColor(context, navigationItem, R.color.primary);
    }

    @ColorInt
    public static int getNavigationItemColor(@NonNull Context context, @NonNull NavigationItemAsset navigationItem, @ColorRes int defaultColor) {
        int color = defaultColor;
        String themeColorKey = navigationItem.getThemeColorKey();
        if (!TextUtils.isEmpty(themeColorKey)) {
            int resourceColor = Utils.getResourceColorFromString(context, themeColorKey);
            if (resourceColor != 0) {
                color = resourceColor;
            }
        }
        return ContextCompat.getColor(context, color);
    }

    /**
     * The market: scheme opens an installed app store's listing for this package.
     */
    public static Intent getRateIntent(Context applicationContext) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=" + applicationContext.getPackageName()));
        return intent;
    }

    /**
     * Resolves a color resource by name in this package; 0 means no resource has that name.
     */
    public static int getResourceColorFromString(@NonNull Context context, @NonNull String color) {
        return context.getResources().getIdentifier(color, "color", context.getPackageName());
    }

    /**
     * Same lookup for drawables; 0 when the name is unknown, which setResourceDrawableFromString
     * checks.
     */
    public static int getResourceDrawableFromString(@NonNull Context context, @NonNull String image) {
        return context.getResources().getIdentifier(image, "drawable", context.getPackageName());
    }

    @ColorInt
    public static int getSearchWidgetColor(@NonNull Context context) {
        int color = Color.parseColor("#FF8A1A");
        try {
            color = Color.parseColor(AssetHelper.loadProductVar(context, context.getString(R.string.search_widget_color), null));
        } catch (Exception ignored) {
        }
        return color;
    }

    /**
     * Builds bold-count HTML. With none available it shows the total, and with all available it
     * shows the available count; both use the singular label only for exactly 1. Otherwise, e.g. 3
     * available of 10, it shows bold 3, the free_of string, bold 10 and always the plural label.
     */
    public static Spanned getStatusText(@NonNull Context context, @NonNull String contentTypeIdentifierSingular, @NonNull String contentTypeIdentifierPlural, int available, int total) {
        Debug.v("available: %d, total: %d", available, total);

        Spanned ret;
        if (available == 0) {
            ret = Html.fromHtml(buildString("<b>", total, "</b> ",
                    total != 1 ? contentTypeIdentifierPlural : contentTypeIdentifierSingular), Html.FROM_HTML_MODE_LEGACY);
        } else if (total == available) {
            ret = Html.fromHtml(buildString("<b>", available, "</b> ",
                    available != 1 ? contentTypeIdentifierPlural : contentTypeIdentifierSingular), Html.FROM_HTML_MODE_LEGACY);
        } else {
            ret = Html.fromHtml(buildString("<b>", available, "</b> ", context.getString(R.string.free_of), " <b>", total, "</b> ", contentTypeIdentifierPlural), Html.FROM_HTML_MODE_LEGACY);
        }

        Debug.v(ret);

        return ret;
    }

    /**
     * Anything less than a minute old, including future timestamps since their difference is
     * negative, shows the just_now string; older times get the platform's abbreviated relative
     * span.
     */
    public static String getTimeRelativeToNow(Context context, long timestamp) {
        long millis = System.currentTimeMillis();
        if (millis - timestamp < 60000L) {
            return context.getResources().getString(R.string.just_now);
        } else {
            CharSequence result = DateUtils.getRelativeTimeSpanString(timestamp, millis, DateUtils.FORMAT_ABBREV_RELATIVE);
            return (String) result;
        }
    }

    /**
     * Matrix grid questions count correct cells per row and reset the count after each row, so
     * only a row with two or more correct cells returns true. Other types count correct answers
     * across the whole list, e.g. flags [true, false, true] return true at the third answer. The
     * loop stops at the first second hit.
     */
    public static boolean hasMultipleCorrectAnswers(@NonNull FlashcardAsset flashcard) {
        Debug.v();

        int correctCount = 0;
        for (AnswerAsset answer : flashcard.getAnswers()) {
            // For matrix grid questions, count the correct cells of each answer separately.
            // Otherwise, count the correct answers of the whole list.
            switch (flashcard.getQuestionType()) {
                case "Matrix Grid":
                    ArrayList<Boolean> answersCorrectness = answer.getMatrixGridCorrect();
                    if (answersCorrectness != null) {
                        for (boolean i : answersCorrectness) {
                            if (i) {
                                if (++correctCount > 1) {
                                    return true;
                                }
                            }
                        }
                        correctCount = 0;
                    }
                    break;
                default:
                    if (answer.getCorrect()) {
                        if (++correctCount > 1) {
                            return true;
                        }
                    }
                    break;
            }
        }

        return false;
    }

    /**
     * When no view is given and the context is an Activity, its focused view supplies the window
     * token; with no view at all nothing happens.
     */
    public static void hideKeyboard(@NonNull Context context, @Nullable View view) {
        Debug.v();

        if (view == null && context instanceof Activity) {
            view = ((Activity) context).getCurrentFocus();
        }

        if (view != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    /**
     * A deeplink whose final path segment is "login", e.g. ".../deeplinks/app/login", counts as an
     * admin login link.
     */
    public static boolean isAdminLoginDeeplinkUri(@Nullable Uri uri) {
        if (uri != null && isDeeplinkUri(uri) && "login".equals(uri.getLastPathSegment())) {
            Debug.v("Admin login deeplink");
            return true;
        } else {
            return false;
        }
    }

    /**
     * Empty answer lists are never correct. Each question type has its own rule below, and types
     * without a case fall to the default check.
     */
    public static boolean isAnsweredCorrectly(@NonNull Context context, @NonNull FlashcardAsset flashcard) {
        Debug.v();

        // Only do the following if there are provided answers
        ArrayList<AnswerAsset> answers = flashcard.getAnswers();
        if (answers.isEmpty()) {
            return false;
        }

        switch (flashcard.getQuestionType()) {
            // Hotspot delegates to the saved hotspot entry, checked against the hotspot loaded for
            // this flashcard; no saved state means not answered.
            case "Hotspot":
                FlashcardState flashcardState = flashcard.getFlashcardState();
                if (flashcardState != null) {
                    return flashcardState.getRawAnswerDataAsHotspotEntry()
                            .isAnsweredCorrectly(AssetHelper.loadHotspot(context.getContentResolver(), flashcard.getId()));
                }
                return false;

            // Both numeric types check the first answer against the entry saved in state, and
            // without saved state a fresh AnswerNumericEntry is compared instead. Values match
            // within 1e-06, and fractions are compared by their quotients, so 1/2 and 2/4 match.
            case "Fractional Numeric Entry":
            case "Numeric Entry":
                AnswerAsset answer = answers.get(0); // This is the answer that will be checked in.
                if (answer != null) {
                    AnswerNumericEntry correctAnswerNumericEntry = answer.getAnswerAsNumericEntry();
                    AnswerNumericEntry numericEntry = new AnswerNumericEntry(); // This is the post entered data.

                    FlashcardState fs = flashcard.getFlashcardState();
                    if (fs != null) {
                        numericEntry = fs.getRawAnswerDataAsNumericEntry();
                    }

                    // Check the correctness of the entered data.
                    if ("Numeric Entry".equals(flashcard.getQuestionType())) {
                        // Return only if all the data is valid
                        return correctAnswerNumericEntry.hasValidNumericEntryData() &&
                                numericEntry.hasValidNumericEntryData() &&
                                Math.abs(Double.parseDouble(correctAnswerNumericEntry.getNumeric()) - Double.parseDouble(numericEntry.getNumeric())) < 1e-06;
                    } else {
                        // Return only if all the data is valid
                        return correctAnswerNumericEntry.hasValidFractionalEntryData() &&
                                numericEntry.hasValidFractionalEntryData() &&
                                Math.abs(Double.parseDouble(correctAnswerNumericEntry.getNumerator()) / Double.parseDouble(correctAnswerNumericEntry.getDenominator()) -
                                        Double.parseDouble(numericEntry.getNumerator()) / Double.parseDouble(numericEntry.getDenominator())) < 1e-06;
                    }
                }
                // Reached only when the first answer is null, which ends at the final false.
                break;

            // Ordered Response is correct only when correctOrder strictly increases through the
            // list order, e.g. 1, 2, 3 passes while 1, 3, 2 or a repeated 2, 2 fails.
            case "Ordered Response":
                int latestCorrectOrder = -1;
                for (AnswerAsset a : answers) {
                    int currentCorrectOrder = a.getCorrectOrder();
                    if (latestCorrectOrder < currentCorrectOrder) {
                        latestCorrectOrder = currentCorrectOrder;
                    } else {
                        return false;
                    }
                }
                return true;

            case "Matrix Grid":
                // Ensure matrix grid question was answered correctly.
                return isMatrixGridAnsweredCorrectly(answers);

            // Every answer must be selected exactly when it is correct; one missed correct answer
            // or one selected wrong answer fails.
            default:
                for (AnswerAsset a : answers) {
                    if (a.getCorrect() && !a.isSelected() || !a.getCorrect() && a.isSelected()) {
                        return false;
                    }
                }
                return true;
        }

        // No answer to check against.
        return false;
    }

    /**
     * Scans every network the system reports and stops at the first one with internet capability
     * that also uses Wi-Fi transport when mustUseWifi is set. A missing ConnectivityManager, or
     * networks without capabilities, count as not connected.
     */
    private static boolean isConnected(@NonNull Context context, boolean mustUseWifi) {
        Debug.v();

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean isConnected = false;
        if (connectivityManager != null) {
            Network[] networks = connectivityManager.getAllNetworks();
            for (Network network : networks) {
                NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(network);
                if (networkCapabilities != null) {
                    if (!isConnected) {
                        isConnected = (networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
                                (!mustUseWifi || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)));
                    }
                    if (isConnected) {
                        break;
                    }
                }
            }
        }

        Debug.v("mustUseWifi: %b, isConnected: %b", mustUseWifi, isConnected);

        return isConnected;
    }

    /**
     * A deeplink must use https, the fixed host and a path under /deeplinks/ followed by one of
     * the two accepted app segments; each part is null-checked first because Uri getters can
     * return null. Output of createDeeplinkUri passes, as do links using the other accepted app
     * segment.
     */
    public static boolean isDeeplinkUri(@Nullable Uri uri) {
        Debug.v("uri: %s", uri);

        boolean isDeeplink = false;
        if (uri != null) {
            String scheme = uri.getScheme();
            String host = uri.getHost();
            String path = uri.getPath();
            String query = uri.getQuery();
            Debug.v("scheme: %s", scheme);
            Debug.v("host: %s", host);
            Debug.v("path: %s", path);
            Debug.v("query: %s", query);
            isDeeplink = scheme != null &&
                    host != null &&
                    path != null &&
                    scheme.equals("https") &&
                    host.equals("links.example") &&
                    (path.startsWith("/deeplinks/com.qualadex.nursing/") || path.startsWith("/deeplinks/82/"));
        }

        Debug.v("isDeeplink: %b", isDeeplink);

        return isDeeplink;
    }

    /**
     * Discussion needs an active user who is not banned, plus either the discussion_enabled
     * product variable or the showDiscussions helper flag.
     */
    public static boolean isDiscussionEnabled(@NonNull Context context) {
        int userId = UserHelper.getActiveUser(context);
        UserAsset user = AssetHelper.loadUser(context, userId);

        boolean productVarDiscussionEnabled = AssetHelper.loadProductVar(context, context.getString(R.string.discussion_enabled), false);
        boolean apptimizeDiscussionEnabled = ApptimizeHelper.showDiscussions(context);

        boolean discussionEnabled = user != null && !user.isBannedFromDiscussions() && (productVarDiscussionEnabled || apptimizeDiscussionEnabled);

        return discussionEnabled;
    }

    /**
     * Counts rows whose selections equal their correct cells and requires all rows to match; an
     * empty list passes because 0 equals 0, though isAnsweredCorrectly rejects empty lists before
     * calling it.
     */
    public static boolean isMatrixGridAnsweredCorrectly(@NonNull ArrayList<AnswerAsset> answers) {
        int correctlyAnsweredSubQuestions = 0;
        // We check correctness for "matrixGridCorrect" for each answer.
        for (AnswerAsset answer : answers) {
            if (isSingleMatrixGridAnswerCorrect(answer)) {
                ++correctlyAnsweredSubQuestions;
            }
        }
        return correctlyAnsweredSubQuestions == answers.size();
    }

    /**
     * Any network with internet capability counts, not only Wi-Fi.
     */
    public static boolean isNetworkAvailable(@NonNull Context context) {
        Debug.v();
        return isConnected(context, false);
    }

    /**
     * A non-positive id never matches. A "dashboard" item matches on its resource id, and a
     * "dashboard_group" item searches the inner dashboards in its extra bundle depth-first, so a
     * preferred dashboard nested in a group of groups is still found.
     */
    public static boolean isPreferredDashboard(@NonNull NavigationItemAsset navigationItem, int preferredDashboardId) {
        Debug.v("preferredDashboardId: %d, navigationItemAsset: %s", preferredDashboardId, navigationItem);
        if (preferredDashboardId > 0) {
            switch (navigationItem.getNavigationDestination()) {
                case "dashboard":
                    if (preferredDashboardId == navigationItem.getResourceId()) {
                        return true;
                    }
                    break;

                case "dashboard_group":
                    // Recurse all inner dashboards to verify if one matches.
                    Bundle bundle = navigationItem.getExtraBundle();
                    ArrayList<NavigationItemAsset> innerDashboards = bundle.getParcelableArrayList("bundle_extra_inner_dashboards");
                    for (NavigationItemAsset innerDashboard : innerDashboards) {
                        if (isPreferredDashboard(innerDashboard, preferredDashboardId)) {
                            return true;
                        }
                    }
                    break;
            }
        }
        return false;
    }

    /**
     * ArrayList.equals compares size and each element in order, so a row matches only when every
     * cell's selection equals its correctness; missing correctness data or missing selections
     * fail.
     */
    public static boolean isSingleMatrixGridAnswerCorrect(@NonNull AnswerAsset answer) {
        ArrayList<Boolean> answerCorrectness = answer.getMatrixGridCorrect();
        ArrayList<Boolean> userSelection = answer.getMatrixGridSelected();
        return answerCorrectness != null && answerCorrectness.equals(userSelection);
    }

    /**
     * Requires Wi-Fi transport as well as internet capability.
     */
    public static boolean isWifiConnected(@NonNull Context context) {
        return isConnected(context, true);
    }

    /**
     * Locale-aware grouping, e.g. 1234567 is "1,234,567" in a US English locale.
     */
    public static String numberFormat(int number) {
        return NumberFormat.getNumberInstance(Locale.getDefault()).format(number);
    }

    /**
     * Dispatches on the runtime type; associable types other than attachment, flashcard and topic
     * are ignored.
     */
    public static void openAssetAssociation(@NonNull Context context, @NonNull AssetAssociable assetAssociable) {
        Debug.v();

        if (assetAssociable instanceof AttachmentAsset) {
            openAttachment(context, (AttachmentAsset) assetAssociable);
        } else if (assetAssociable instanceof FlashcardAsset) {
            openFlashcardAsset(context, (FlashcardAsset) assetAssociable);
        } else if (assetAssociable instanceof TopicAsset) {
            openTopicAsset(context, (TopicAsset) assetAssociable);
        }
    }

    /**
     * Images open in a single-image ImagesDialogFragment, but only when the context unwraps to a
     * FragmentActivity, otherwise nothing is shown; all other media types go to
     * MediaHelper.startMediaAttachments.
     */
    public static void openAttachment(@NonNull Context context, @NonNull AttachmentAsset attachment) {
        Debug.v();

        if (MediaHelper.isMediaTypeImage(attachment.getContentContentType())) {
            final AttachmentAsset attachmentFinal = attachment;

            Activity activity = getActivity(context);
            if (activity instanceof FragmentActivity) {
                // The anonymous ArrayList subclass only adds the one attachment at creation.
                ArrayList<AttachmentAsset> attachments = new ArrayList<AttachmentAsset>() {{
                    add(attachmentFinal);
                }};
                FragmentManager fragmentManager = ((FragmentActivity) activity).getSupportFragmentManager();
                DialogFragment dialogFragment = ImagesDialogFragment.newInstance(attachments);
                dialogFragment.show(fragmentManager, ImagesDialogFragment.class.getSimpleName());
            }
        } else {
            MediaHelper.startMediaAttachments(context, attachment, null);
        }
    }

    /**
     * Opens the screen for a card's asset by its type string; each case also checks the runtime
     * class, so a mismatched asset is ignored, as are null cards, types or assets and unknown
     * types. The learning module branch casts context straight to Activity, so the context must be
     * an Activity there.
     */
    public static void openCardAsset(@NonNull Context context, @Nullable CardAsset cardAsset) {
        Debug.v("cardAsset: %s", cardAsset);

        if (cardAsset == null || cardAsset.getAssetType() == null || cardAsset.getAsset() == null) {
            return;
        }

        switch (cardAsset.getAssetType()) {
            case "LearningModule":
                if (cardAsset.getAsset() instanceof LearningModuleAsset) {
                    LearningModuleAsset learningModuleAsset = (LearningModuleAsset) cardAsset.getAsset();
                    NavigationItemAsset navigationItemModule = new NavigationItemAsset();
                    navigationItemModule.setResourceId(learningModuleAsset.getId());
                    navigationItemModule.setNavigationDestination("learning_module");
                    FragmentFactory.setFragment((Activity) context, navigationItemModule);
                }
                break;

            case "Deck":
                if (cardAsset.getAsset() instanceof DeckAsset) {
                    DeckAsset deckAsset = (DeckAsset) cardAsset.getAsset();
                    openDeckAsset(context, deckAsset);
                }
                break;

            case "Attachment":
            case "Topic":
                if (cardAsset.getAsset() instanceof AssetAssociable) {
                    AssetAssociable assetAssociable = (AssetAssociable) cardAsset.getAsset();
                    openAssetAssociation(context, assetAssociable);
                }
                break;

            case "Grouping":
                if (cardAsset.getAsset() instanceof GroupingAsset) {
                    GroupingAsset groupingAsset = (GroupingAsset) cardAsset.getAsset();
                    // The grouping takes the card's title as its name before opening, which
                    // openGrouping passes on for quiz start screens.
                    groupingAsset.setName(cardAsset.getTitle());
                    openGrouping(context, groupingAsset);
                }
                break;
        }
    }

    /**
     * Opens the deck screen with the deck's id and title; the context must be an Activity since it
     * is cast directly.
     */
    public static void openDeckAsset(@NonNull Context context, @NonNull DeckAsset deckAsset) {
        Debug.v();

        NavigationItemAsset navigationItem = new NavigationItemAsset();
        navigationItem.setNavigationDestination("deck");
        navigationItem.setResourceId(deckAsset.getId());
        navigationItem.setName(deckAsset.getTitle());
        FragmentFactory.setFragment((Activity) context, navigationItem);
    }

    /**
     * Flipcard questions open the "term" destination and every other type opens "flashcard". If
     * the context does not unwrap to an Activity, nothing opens.
     */
    public static void openFlashcardAsset(@NonNull Context context, @NonNull FlashcardAsset flashcard) {
        Debug.v();

        String navigationDestination = "Flipcard".equals(flashcard.getQuestionType()) ? "term" : "flashcard";
        NavigationItemAsset navigationItem = new NavigationItemAsset();
        navigationItem.setNavigationDestination(navigationDestination);
        navigationItem.setResourceId(flashcard.getId());

        Activity activity = getActivity(context);
        if (activity != null) {
            FragmentFactory.setFragment(activity, navigationItem);
        }
    }

    /**
     * Quiz groupings go through QuizUtils.checkForGroupingQuizStart with a start screen item
     * carrying the name and id, and the asset must then be a QuizGroupingAsset since it is cast;
     * every other grouping type opens an interactive case study by id. Null groupings or grouping
     * types are ignored.
     */
    public static void openGrouping(@NonNull Context context, @Nullable GroupingAsset groupingAsset) {
        Debug.v("groupingAsset: %s", groupingAsset);

        if (groupingAsset == null || groupingAsset.getGroupingType() == null) {
            return;
        }

        switch (groupingAsset.getGroupingType()) {
            case "Quiz":
                NavigationItemAsset customStartScreen = new NavigationItemAsset();
                customStartScreen.setName(groupingAsset.getName());
                customStartScreen.setNavigationDestination("internal_quiz_grouping");
                customStartScreen.setResourceId(groupingAsset.getId());
                QuizUtils.checkForGroupingQuizStart(context, customStartScreen, (QuizGroupingAsset) groupingAsset);
                break;
            default:
                NavigationItemAsset navigationItemDefault = new NavigationItemAsset();
                navigationItemDefault.setNavigationDestination("interactive_case_study");
                navigationItemDefault.setResourceId(groupingAsset.getId());
                FragmentFactory.setFragment((Activity) context, navigationItemDefault);
                break;
        }
    }

    /**
     * Wraps a bare URL in a new AttachmentAsset with every URL field set to it, so each URL the
     * attachment exposes points at the same image, then shows it in the image dialog as
     * openAttachment does. A null context or a host that is not a FragmentActivity does nothing.
     */
    public static void openImageUrlInFullscreen(Context context, String url) {
        Debug.v("url: %s", url);

        if (context == null) {
            return;
        }

        ArrayList<AttachmentAsset> attachments = new ArrayList<>();
        AttachmentAsset attachment = new AttachmentAsset();
        attachment.setUrl(url);
        attachment.setSmallContentUrl(url);
        attachment.setLargeContentUrl(url);
        attachment.setSmallPreservedRatioUrl(url);
        attachment.setDisplayAttachmentUrl(url);
        attachments.add(attachment);

        Activity activity = getActivity(context);
        if (activity instanceof FragmentActivity) {
            FragmentManager fragmentManager = ((FragmentActivity) activity).getSupportFragmentManager();
            DialogFragment dialogFragment = ImagesDialogFragment.newInstance(attachments);
            dialogFragment.show(fragmentManager, ImagesDialogFragment.class.getSimpleName());
        }
    }

    /**
     * Opens the search destination and then records a nav-item selection event tagged with the
     * search widget type; the context must be an Activity since it is cast.
     */
    public static void openSearchViaWidget(@NonNull Context context) {
        NavigationItemAsset navigationItem = new NavigationItemAsset();
        navigationItem.setNavigationDestination("search");
        FragmentFactory.setFragment((Activity) context, navigationItem);

        HashMap<String, String> properties = new HashMap<>();
        properties.put(context.getString(R.string.property_widget_type), "search");
        Analytics.getInstance().trackEvent(R.string.event_selected_nav_item, properties);
    }

    /**
     * Case Study topics also carry the topic itself as the extra parcelable, while other topics
     * pass only the id.
     */
    public static void openTopicAsset(@NonNull Context context, @NonNull TopicAsset topic) {
        Debug.v();

        NavigationItemAsset navigationItem = new NavigationItemAsset();
        navigationItem.setNavigationDestination("topic");
        navigationItem.setResourceId(topic.getId());
        if ("Case Study".equals(topic.getTopicType())) {
            navigationItem.setExtraParcelable(topic);
        }

        Activity activity = getActivity(context);
        if (activity != null) {
            FragmentFactory.setFragment(activity, navigationItem);
        }
    }

    /**
     * The click is tracked before launching, so it is recorded even when the launch throws, for
     * instance when no app can handle the URL; such failures are only logged. A null context or
     * empty URL skips both.
     */
    public static void openUrlInCustomTabs(Context context, String url, String eventSource) {
        Debug.v("url: %s", url);

        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }

        // Track the event.
        HashMap<String, String> properties = new HashMap<>();
        properties.put(context.getString(R.string.property_source), eventSource);
        properties.put(context.getString(R.string.property_link_destination), url);
        Analytics.getInstance().trackEvent(R.string.event_clicked_hyperlink, properties);

        // Open url in custom tabs.
        try {
            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
            builder.setToolbarColor(ContextCompat.getColor(context, R.color.primary));
            CustomTabsIntent customTabsIntent = builder.build();
            customTabsIntent.launchUrl(context, Uri.parse(url));
        } catch (Exception e) {
            Debug.e(e);
        }
    }

    /**
     * Tries the date-time pattern first, then the date-only one, matching what
     * formatCalendarAsISO8601 writes; input matching neither is logged and gives null. The
     * calendar uses the default time zone and locale.
     */
    @Nullable
    public static Calendar parseISO8601StringAsCalendar(@NonNull String iso8601String) {
        Calendar calendar = null;
        try {
            Date date = org.apache.commons.lang3.time.DateUtils.parseDate(iso8601String, "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd");
            if (date != null) {
                calendar = org.apache.commons.lang3.time.DateUtils.toCalendar(date);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return calendar;
    }

    /**
     * Replaces {key} placeholders from the map; "{key|fallback}" uses the text after '|' when the
     * key is missing, and '$' is the escape character. With count mapped to "5", "{count}
     * {unit|cards} left" becomes "5 cards left". Null input is returned as null.
     */
    public static String processTextSubstitutions(@Nullable String string, @NonNull Map<String, String> substitutions) {
        Debug.v();

        if (string == null) {
            return string;
        }

        StringSubstitutor stringSubstitutor = new StringSubstitutor(substitutions, "{", "}", StringSubstitutor.DEFAULT_ESCAPE, "|");
        return stringSubstitutor.replace(string);
    }

    /**
     * Shuffles with no limit.
     */
    public static ArrayList<FlashcardAsset> randomizeFlashcards(@NonNull Context context, @NonNull ArrayList<FlashcardAsset> flashcards) {
        return randomizeFlashcards(context, flashcards, 0);
    }

    /**
     * Shuffles flashcards while keeping each grouping together in its association order, then
     * optionally truncates. Cards are first drawn from a copy in random order and filed under
     * their grouping id, then whole groupings are appended in random order. Cards given a grouping
     * from the association map are updated in place, so the caller's flashcard objects change too.
     */
    public static ArrayList<FlashcardAsset> randomizeFlashcards(@NonNull Context context, @NonNull ArrayList<FlashcardAsset> flashcards, int limit) {
        Debug.v("limit: %d", limit);

        ArrayList<FlashcardAsset> result = new ArrayList<>();

        HashMap<Integer, AssetAssociation> assetAssociations = AssetHelper.loadAssetAssociationsForFlashcardGroupings(context);

        // Create a copy of the original list so it can be modified.
        ArrayList<FlashcardAsset> flashcardsCopy = new ArrayList<>(flashcards);
        int startLength = flashcardsCopy.size();

        // Loop through all flashcards and add to groupings, or add to individual flashcard
        // keys so they can be randomized as well. Each grouping ID for individual
        // flashcards -- e.g. those without groupings -- will be negative, which prevents conflicts
        // with the positive grouping IDs.
        SparseArray<ArrayList<FlashcardAsset>> flashcardGroupings = new SparseArray<>();
        // Each pass removes a random card from the shrinking copy; length counts down from the
        // start size to 1, which also gives every ungrouped card a distinct negative key.
        for (int length = startLength; length > 0; length--) {
            FlashcardAsset flashcard = flashcardsCopy.remove(new Random().nextInt(length));

            // Associate the flashcard in a grouping if one exists.
            if (assetAssociations.size() > 0) {
                // The association map is keyed by flashcard id, and its asset A id becomes the
                // grouping; cards without an entry keep whatever grouping id they already had.
                AssetAssociation assetAssociation = assetAssociations.get(flashcard.getId());
                if (assetAssociation != null) {
                    flashcard.setGroupingId(assetAssociation.getAssetAId());
                    flashcard.setAssetAssociationOrder(assetAssociation.getOrder());
                }
            }

            // If the flashcard is not associated with a grouping, give it its own negative key.
            int groupingId = flashcard.getGroupingId();
            ArrayList<FlashcardAsset> flashcardArrayList;
            // For example, with three cards where the first drawn is ungrouped, that card gets key
            // -3; grouped cards join any list already filed under their grouping id.
            if (groupingId == 0) {
                groupingId = -length;
                flashcardArrayList = null;
            } else {
                flashcardArrayList = flashcardGroupings.get(groupingId);
            }
            if (flashcardArrayList == null) {
                flashcardArrayList = new ArrayList<>();
            }
            flashcardArrayList.add(flashcard);
            flashcardGroupings.put(groupingId, flashcardArrayList);
        }

        // Pick the groupings in random order and add their flashcards to the result.
        for (int topicFlashcardLength = flashcardGroupings.size(); topicFlashcardLength > 0; topicFlashcardLength--) {
            int randomIndex = new Random().nextInt(topicFlashcardLength);
            int key = flashcardGroupings.keyAt(randomIndex);
            ArrayList<FlashcardAsset> flashcardsInGrouping = flashcardGroupings.get(key);

            // Sort flashcards in a grouping by their order position. Only do this if not an
            // individual flashcard, which will have a negative grouping ID.
            if (key > 0) {
                // Within one bucket every card has the same grouping id, so the first comparison
                // is 0 and cards end up sorted by ascending association order.
                flashcardsInGrouping.sort((flashcard1, flashcard2) -> {
                    int comparison = Integer.compare(flashcard2.getGroupingId(), flashcard1.getGroupingId());
                    if (comparison == 0) {
                        comparison = Integer.compare(flashcard1.getAssetAssociationOrder(), flashcard2.getAssetAssociationOrder());
                    }
                    return comparison;
                });
            }

            result.addAll(flashcardsInGrouping);

            flashcardGroupings.remove(key);
        }

        // Trim the array to the max size if a limit was passed.
        int resultLength = result.size();
        // The limit applies after grouping, so it may cut a grouping partway; zero or negative
        // means no limit.
        if (limit > 0 && resultLength > limit) {
            result = new ArrayList<>(result.subList(0, limit));
        }

        return result;
    }

    // Restores the answer selections saved in the flashcard state.
    public static void restoreAnswerSelectionFromState(@NonNull FlashcardAsset flashcard) {
        Debug.v();

        // Without saved state or a question type nothing changes, and question types without a
        // case below are left alone.
        FlashcardState state = flashcard.getFlashcardState();
        if (state == null) {
            return;
        }

        if (flashcard.getQuestionType() == null) {
            return;
        }

        switch (flashcard.getQuestionType()) {
            // Choice-style questions mark each answer whose id appears in the saved answer ids as
            // selected; nothing is cleared, so answers already selected stay selected.
            case "Multiple Choice":
            case "Blank Text Completion":
            case "Single Correct SATA":
                for (AnswerAsset answer : flashcard.getAnswers()) {
                    for (int selectedAnswerId : state.getAnswerIds()) {
                        if (answer.getId() == selectedAnswerId) {
                            answer.setSelected(true);
                            break;
                        }
                    }
                }
                break;
            case "Matrix Grid":
                // Mark subquestions as answered.
                MatrixGridEntry answer = state.getRawAnswerDataAsMatrixGridEntry();
                ArrayList<AnswerAsset> subQuestions = flashcard.getAnswers();
                // Ensure all the answer are provided and equal in size.
                if (subQuestions.size() == answer.matrix_grid_selections.size()) {
                    for (AnswerAsset subQuestion : subQuestions) {
                        for (MatrixGridEntry.Selection subAnswer : answer.matrix_grid_selections) {
                            // Only match ids, can't rely on order of the answers.
                            if (subQuestion.getId() == subAnswer.answer_id) {
                                ArrayList<Boolean> matrixGridSelected = subQuestion.getMatrixGridSelected();
                                if (matrixGridSelected != null && subAnswer.selections != null) {
                                    // Make sure the selected answers are the same length.
                                    if (matrixGridSelected.size() == subAnswer.selections.size()) {
                                        subQuestion.setMatrixGridSelected(subAnswer.selections);
                                    }
                                }
                                break;
                            }
                        }
                    }
                }

                // Expand the first sub-question by default.
                subQuestions.get(0).setExpanded(true);

                break;
        }
    }

    /**
     * Writes PNG at full quality when the bitmap has alpha, since JPEG cannot store transparency,
     * and JPEG at quality 90 otherwise. Returns false when the file cannot be opened; the stream
     * is closed in the finally block either way.
     */
    public static boolean saveImage(@NonNull Bitmap bitmap, @NonNull String filePath) {
        boolean saved = true;

        FileOutputStream fos = null;
        try {
            try {
                fos = new FileOutputStream(filePath);

                boolean hasAlpha = bitmap.hasAlpha();
                Debug.v("Bitmap has alpha: %b", hasAlpha);
                if (hasAlpha) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100 /*percentage*/, fos);
                } else {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90 /*percentage*/, fos);
                }

                Debug.v("Image Saved to %s", filePath);

            } catch (FileNotFoundException e) {
                saved = false;

                e.printStackTrace();
                Debug.e("Image Could not save Image " + filePath);
            }
        } finally {
            if (fos != null) {
                try {
                    fos.close();

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return saved;
    }

    /**
     * The root view's drawing cache is enabled only long enough to read it; the bitmap belongs to
     * that cache, so it is saved before the cache is disabled again, which releases it.
     */
    public static boolean saveScreenshot(@NonNull Activity activity, @NonNull String filePath) {
        Debug.v();

        boolean saved = false;
        View rootView = activity.getWindow().getDecorView().getRootView();
        if (rootView != null) {
            rootView.setDrawingCacheEnabled(true);
            Bitmap bitmap = rootView.getDrawingCache();
            if (bitmap != null) {
                saved = Utils.saveImage(bitmap, filePath);
            }
            rootView.setDrawingCacheEnabled(false);
        }

        return saved;
    }

    /**
     * Returns false and leaves the view unchanged when no drawable has that name.
     */
    public static boolean setResourceDrawableFromString(@NonNull Context context, @NonNull ImageView imageView, @NonNull String image) {
        boolean set = false;
        int resourceId = Utils.getResourceDrawableFromString(context, image);
        Debug.v("ResourceId: %s", resourceId);
        if (resourceId != 0) {
            imageView.setImageResource(resourceId);
            set = true;
        }
        return set;
    }

    /**
     * SHOW_IMPLICIT makes this an implicit request for the soft keyboard on the given view.
     */
    public static void showKeyboard(@NonNull Context context, @NonNull View view) {
        Debug.v();

        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Cuts the list into consecutive chunks of at most SPLIT_MAX, e.g. 150 values with 70 give
     * sizes 70, 70 and 10. The chunks are subList views backed by the original list, so they must
     * not be used after structural changes to it.
     */
    public static <T> ArrayList<List<T>> split(List<T> values, int SPLIT_MAX) {
        ArrayList<List<T>> splitValues = new ArrayList<>();
        for (int i = 0; i < values.size(); i += SPLIT_MAX) {
            splitValues.add(values.subList(i, Math.min(values.size(), i + SPLIT_MAX)));
        }
        return splitValues;
    }

    /**
     * Parses a JSON int array such as "[1,2,3]"; null or empty input makes Gson return null, which
     * becomes an empty array, while malformed JSON throws.
     */
    public static int[] stringToIntArray(String string) {
        Gson gson = new Gson();
        int[] intArray = gson.fromJson(string, int[].class);
        return intArray == null? new int[0] : intArray;
    }

    /**
     * Trims leading and trailing whitespace into a new SpannedString that keeps spans within the
     * kept range, e.g. "  ab \n" becomes "ab". Whitespace-only text returns empty early, which
     * also keeps the trailing loop from running past the start.
     */
    public static Spanned trimSpanned(Spanned text) {
        Debug.v(text);

        int length = text.length();
        if (length == 0) {
            return text;
        }

        int start = 0;
        while (Character.isWhitespace(text.charAt(start))) {
            start += 1;
            if (start == length) {
                return new SpannedString("");
            }
        }

        while (Character.isWhitespace(text.charAt(length-1))) {
            --length;
        }

        return new SpannedString(text.subSequence(start, length));
    }

    /**
     * Downloads the image if it is not cached and discards the result; since it can run the
     * synchronous download, it belongs off the main thread.
     */
    public static void verifyImageDownloaded(@NonNull final Context context, @Nullable String url) {
        Debug.v(url);

        verifyImageDownloaded(context, url, true);
    }

    /**
     * True when the URL's image is already cached or, if downloading is allowed, was fetched
     * successfully; an empty URL gives false with no lookup.
     */
    public static boolean verifyImageDownloaded(@NonNull final Context context, @Nullable String url, boolean isDownloadIfMissing) {
        Debug.v(url);

        boolean result = false;
        if (!TextUtils.isEmpty(url)) {
            String path = Utils.getImagePathIfExists(context, url, false);
            result = path != null;
            Debug.v("Image verification (exists: %b, url:%s)", result, url);
            if (!result && isDownloadIfMissing) {
                result = downloadImage(context, url);
            }
        }

        return result;
    }

    /**
     * Prepares a support email: the constructor fills recipient, subject, an HTML body from
     * getAppAndDeviceInfo and a screenshot attachment; the setters can override parts and return
     * this for chaining, and startIntent launches it through a chooser.
     */
    public static class SupportEmailIntentBuilder {
        Activity mActivity;
        /**
         * The single intent all setters write into.
         */
        Intent mSupportEmailIntent;

        /**
         * The screenshot is taken during construction, so it shows whatever the activity displays
         * at that moment.
         */
        public SupportEmailIntentBuilder(@NonNull Activity activity) {
            mActivity = activity;

            // Set the email intent.
            mSupportEmailIntent = new Intent(android.content.Intent.ACTION_SENDTO, Uri.parse(
                    "mailto:" + com.qualadex.android.model.App.getInstance(activity).getProductEmail()));
            setSubject(activity.getString(R.string.app_feedback,
                    com.qualadex.android.model.App.getInstance(activity).getProductName()));
            setBody(activity.getString(R.string.email_intro, getAppAndDeviceInfo(activity)));
            attachScreenshot();
        }

        /**
         * Saves the current screen to "screenshot" in the cache directory and attaches it through
         * a content URI; if saving fails, the stream extra is set to null.
         */
        private void attachScreenshot() {
            // Attach screenshot to email.
            Uri screenshotUri = null;

            // Save the screenshot.
            File cacheDir = mActivity.getCacheDir();
            if (cacheDir != null) {
                String filePath = cacheDir.getPath() + "/screenshot";
                if (Utils.saveScreenshot(mActivity, filePath)) {
                    // Build the Uri.
                    screenshotUri = Uri.parse("content://com.qualadex.nursing.cache" + File.separator + "/screenshot");
                }
            }

            mSupportEmailIntent.putExtra(Intent.EXTRA_STREAM, screenshotUri);
        }

        /**
         * The HTML body is converted to a Spanned so EXTRA_TEXT carries styled text rather than
         * raw tags.
         */
        public SupportEmailIntentBuilder setBody(@NonNull String body) {
            mSupportEmailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(body, Html.FROM_HTML_MODE_LEGACY));
            return this;
        }

        public SupportEmailIntentBuilder setSubject(@NonNull String subject) {
            mSupportEmailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            return this;
        }

        /**
         * Replaces the mailto data set in the constructor, changing the recipient address.
         */
        public SupportEmailIntentBuilder setUri(@NonNull Uri uri) {
            mSupportEmailIntent.setData(uri);
            return this;
        }

        /**
         * Shows a chooser with no title so the user picks which app sends the email.
         */
        public void startIntent() {
            // Start the intent.
            mActivity.startActivity(Intent.createChooser(mSupportEmailIntent, null));
        }
    }
}
