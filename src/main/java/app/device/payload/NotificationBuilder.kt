package app.device.payload

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import java.io.IOException
import java.net.URL
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * Shows an in-app notification: a banner at the top of the activity's window with the title, the
 * text and a round image, which runs the click listener when tapped and goes away after a while.
 */
class NotificationBuilder(private val config: NotificationBuilderConfig) {
    /** The object that asked for the notification. */
    interface NotificationCallback

    class NotificationBuilderConfig(@JvmField val activity: Activity) {
        @JvmField var title: String? = null
        @JvmField var text: String? = null
        @JvmField var imageUrl: String? = null
        @JvmField var callback: NotificationCallback? = null
        @JvmField var clickListener: View.OnClickListener? = null
    }

    /** Downloads the image and makes it round. */
    internal class BitmapHolder {
        fun fetchBitmap(url: String): Bitmap? {
            return try {
                // This is a blocking network read, so it must run off the main thread. A bad URL,
                // a failed read or data that doesn't decode all give null.
                URL(url).openStream().use { BitmapFactory.decodeStream(it) }?.let { RoundedBitmapTransformation(0).transform(it) }
            } catch (e: IOException) {
                null
            }
        }
    }

    internal var bitmap: Bitmap? = null
    internal val bitmapHolder = BitmapHolder()
    private lateinit var imageView: ImageView

    /** Called on the main thread once [bitmap] is loaded (null when it could not be). */
    fun setBitmapReady(ready: Boolean) {
        // show() must run first because it creates imageView. When ready is false or there is no
        // bitmap, the image stays hidden.
        if (ready && bitmap != null) {
            imageView.setImageBitmap(bitmap)
            imageView.visibility = View.VISIBLE
        }
    }

    fun show() {
        val activity = config.activity
        val density = activity.resources.displayMetrics.density
        // Sizes are in dp. At a density of 2.0 the 12 dp padding is 24 px and the image is 96 px
        // square.
        val padding = (12 * density).toInt()
        val banner = LinearLayout(activity)
        banner.setBackgroundColor(Color.WHITE)
        banner.elevation = 8 * density
        banner.setPadding(padding, padding, padding, padding)
        banner.gravity = Gravity.CENTER_VERTICAL
        imageView = ImageView(activity)
        // The image stays GONE until a bitmap arrives, so a banner with no image keeps no space
        // for one.
        imageView.visibility = View.GONE
        banner.addView(imageView, LinearLayout.LayoutParams((48 * density).toInt(), (48 * density).toInt()).apply { marginEnd = padding })
        val texts = LinearLayout(activity)
        texts.orientation = LinearLayout.VERTICAL
        for (line in listOf(config.title, config.text)) {
            // A null or empty title or text gets no row.
            if (!line.isNullOrEmpty()) {
                texts.addView(TextView(activity).apply { text = line })
            }
        }
        banner.addView(texts)

        val window = activity.window.decorView as ViewGroup
        // The tap and the timer share this, so either one removes the banner.
        val dismiss = Runnable { window.removeView(banner) }
        banner.setOnClickListener {
            // The click listener runs before the banner is removed.
            config.clickListener?.onClick(it)
            dismiss.run()
        }
        window.addView(banner, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP))
        // Unless tapped first, the banner goes after 6000 ms (6 s).
        banner.postDelayed(dismiss, 6000)

        // A missing or empty URL starts no download, and the image stays hidden.
        config.imageUrl?.takeIf { it.isNotEmpty() }?.let { MainScope().launch(block = loadBitmap(this, it)) }
    }
}
