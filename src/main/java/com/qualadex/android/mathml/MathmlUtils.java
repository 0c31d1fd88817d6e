package com.qualadex.android.mathml;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.Debug;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Map;

/**
 * MathML in the content is shown as images made by a rendering server during the content sync.
 * The server answers {@code GET <url>?content=<URL-encoded MathML>} with SVG markup drawn in
 * black (#000000).
 */
public class MathmlUtils {

    private static final String RENDER_COLOR = "#000000";

    /**
     * Adds an image for every {@code <math>} element in a String value of a synced asset.
     */
    public static void extractMathmlIntoList(@NonNull Map.Entry<String, Object> entry, @NonNull ArrayList<MathmlImage> mathmlImages) throws UnsupportedEncodingException {
        // Non-String values and strings without "<math" are skipped before Jsoup parses anything.
        if (entry.getValue() instanceof String && ((String) entry.getValue()).contains("<math")) {
            for (Element element : Jsoup.parse((String) entry.getValue()).getElementsByTag("math")) {
                MathmlImage image = new MathmlImage();
                // The name is the MD5 of the element's markup, so identical MathML in different
                // assets gives the same name. It is null if MD5 is unavailable.
                image.name = getMD5Hash(element.toString());
                // Encoded for the content query parameter of the render request.
                image.url_content = URLEncoder.encode(element.toString(), "UTF-8");
                mathmlImages.add(image);
            }
        }
    }

    /**
     * @return The rendered image in the given CSS color, or as it is when no color is given.
     */
    @Nullable
    public static String getColoredImage(@Nullable String imageData, @Nullable String color) {
        if (imageData == null || TextUtils.isEmpty(color)) {
            return imageData;
        }
        // Every "#000000" in the SVG is replaced, not just the first one.
        return imageData.replace(RENDER_COLOR, color);
    }

    /**
     * The renderer's address; every build type uses the same one.
     */
    @NonNull
    public static String getMathmlServerUrl(@NonNull String buildType) {
        // The build type is only logged. It does not change the address.
        Debug.v(buildType);
        return "https://mathml.example/render";
    }

    /**
     * @return The lower-case hex MD5 of the text, or null when MD5 is unavailable.
     */
    @Nullable
    public static String getMD5Hash(@NonNull String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            // Signum 1 keeps the number positive, and %032x pads it with zeros. A digest starting
            // with byte 0x00 would otherwise give fewer than 32 characters.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            Debug.e(e);
            return null;
        }
    }
}
