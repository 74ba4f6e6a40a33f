package app.notch

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import com.zentenix.notchscreenview.service.MediaManager

/**
 * Playback state of the music island: the media session wrapper (shared with MediaHolder), the
 * app that plays, and the flags of the wave animation and of the progress text.
 */
object MediaState {

    var mediaManager: MediaManager?
        get() = MediaHolder.mediaManager
        set(value) { MediaHolder.mediaManager = value }

    @JvmField var musicPackage: String? = null
    @JvmField var lastTitle: String? = null
    @JvmField var isPlaying = false
    @JvmField var isWaveAnimating = false
    @JvmField var lottieActive = false
    /** True while the progress text shows the remaining time instead of the full length. */
    @JvmField var showRemaining = false

    /** Album art with rounded corners, ready for the round thumbnail of the island. */
    fun prepareArt(context: Context, art: Bitmap): Drawable {
        val out = Bitmap.createBitmap(art.width, art.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(out)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        val radius = minOf(art.width, art.height) * 0.2f
        canvas.drawRoundRect(RectF(0f, 0f, art.width.toFloat(), art.height.toFloat()), radius, radius, paint)
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        canvas.drawBitmap(art, 0f, 0f, paint)
        return BitmapDrawable(context.resources, out)
    }
}
