package com.qualadex.android.mathml;

/**
 * A row of mathml_images: one MathML expression found in the content and its rendered image.
 */
public class MathmlImage {

    /**
     * Left 0 on images made by extractMathmIntoList.
     */
    public int id;

    /**
     * The MD5 hash of the expression's HTML, which is how the content view finds the image.
     */
    public String name;

    /**
     * The URL-encoded expression, sent to the renderer as its content parameter.
     */
    public String url_content;

}
