/*
 * Crops a bitmap to a circle whose size is the bitmap's smaller side, and outlines it with a
 * 1-pixel translucent black stroke.
 */
package app.device.payload

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader

/**
 * Draws a bitmap as a circle the size of its smaller side, with a thin semi-transparent border.
 */
internal class RoundedBitmapTransformation(radius: Int) : BitmapTransform() {

    /**
     * Example: a 200×120 input gives a 120×120 output. The shader has no offset, so the circle
     * shows the left 120 columns of the image.
     */
    override fun transform(original: Bitmap): Bitmap {
        val size = getSmallerDimension(original)
        val shader = BitmapShader(original, android.graphics.Shader.TileMode.CLAMP, android.graphics.Shader.TileMode.CLAMP)
        val paint = Paint()
        paint.setAntiAlias(true)
        paint.setShader(shader)

        // ARGB_8888 has an alpha channel, so the pixels outside the circle stay transparent.
        val circle = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(circle)
        // The stroke is centred on the shape's edge, so a 1-pixel inset keeps it inside the
        // bitmap.
        val padding = 1f
        val right = size.toFloat() - padding
        val bottom = size.toFloat() - padding

        // Corner radii larger than half the rectangle are clamped, so the rounded rect is drawn as
        // a full circle.
        canvas.drawRoundRect(RectF(padding, padding, right, bottom), size.toFloat(), size.toFloat(), paint)
        val borderPaint = Paint()
        borderPaint.setColor(Color.argb(100, 0, 0, 0)) // A little semi-transparent black border / shadow.
        borderPaint.setStyle(Paint.Style.STROKE)
        borderPaint.setAntiAlias(true)
        borderPaint.setStrokeWidth(padding)
        canvas.drawRoundRect(RectF(padding, padding, right, bottom), size.toFloat(), size.toFloat(), borderPaint)// Draw the border rectangle.
        return circle
    }


    fun getSmallerDimension(bitmap: Bitmap): Int {
        if (bitmap.width < bitmap.height) {
            return bitmap.width
        } else {
            return bitmap.height
        }
    }
}
