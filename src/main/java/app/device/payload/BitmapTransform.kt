/*
 * Declares an abstract step that maps one Bitmap to a resulting Bitmap.
 */
package app.device.payload

import android.graphics.Bitmap

internal abstract class BitmapTransform {
    abstract fun transform(source: Bitmap): Bitmap
}
