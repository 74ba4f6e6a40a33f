/*
 * Pushes the current track's artwork into the music views and tints the music Lottie animations.
 * The same model, the bitmap if present and otherwise the drawable, is loaded by Glide into up to
 * three image views, with a default icon on error. Next, an IO-thread check from d_2.C and
 * ThumbBitmapLoader decide whether musicThumb gets an image or is hidden. Last, BitmapApplier
 * yields a color, with lightblue as the fallback, and it is applied to both animations. Each
 * withContext returns to the caller's dispatcher, so the view work runs wherever the caller runs.
 */
package app.notch

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.View
import androidx.core.content.ContextCompat
import com.airbnb.lottie.LottieProperty
import com.airbnb.lottie.model.KeyPath
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.service.MyAccesibilityService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun musicArtLoader(
    context: Context,
    bitmap: Bitmap?,
    drawable: Drawable?
) {
    // Load art for each image view

    val glide = Glide.with(context)

    // Each target is skipped when its view is null.
    NotchViewHolder.leftBigIcon2?.let { imageView ->
        val model = bitmap ?: drawable

        // override fixes the decoded size at 200 by 200 pixels for the big icon. The two small
        // icons below use 110 by 110.
        glide.load(model)
            .override(200, 200)
            .error(R.drawable.i_music_default_icon)
            .into(imageView)
    }

    MyAccesibilityService.imgLeftSmallIconMusic?.let { imageView ->
        val model = bitmap ?: drawable

        glide.load(model)
            .override(110, 110)
            .error(R.drawable.i_music_default_icon)
            .into(imageView)
    }

    MyAccesibilityService.imgMusic3RoundSmall?.let { imageView ->
        val model = bitmap ?: drawable

        glide.load(model)
            .override(110, 110)
            .error(R.drawable.i_music_default_icon)
            .into(imageView)
    }

    // Runs off the main thread. Its Boolean result, together with a non-null bitmap, is required
    // before a thumbnail is built.
    val fr3AsInner = withContext(Dispatchers.IO) {
        com.bumptech.glide.d_2.C(
            context
        )
    }

    if (fr3AsInner && bitmap != null) {
        val albumArt = withContext(Dispatchers.IO) {
            ThumbBitmapLoader(
                context,
                bitmap
            )
        }
        val view = NotchViewHolder.musicThumb
        // The thumb stays GONE if the check fails, the bitmap is null, the loader returns null or
        // the view is missing. Disk caching is turned off for this generated image.
        if (albumArt != null && view != null) {
            Glide.with(context).`as`(Drawable::class.java)
                .load(albumArt)
                .apply(RequestOptions().diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE))
                .into(view)
            (NotchViewHolder.musicThumb)?.visibility = View.VISIBLE
        } else {
            (NotchViewHolder.musicThumb)?.visibility = View.GONE
        }
    } else {
        (NotchViewHolder.musicThumb)?.visibility = View.GONE
    }

    // Compute theme color from the bitmap
    val swatch = withContext(Dispatchers.IO) {
        // Runs on IO with the bitmap, which may be null, and the argument 1. A null result falls
        // back to R.color.lightblue.
        BitmapApplier(
            bitmap, 1
        ).execute() as Int?
    }
    val lightBlue =
        ContextCompat.getColor(context, R.color.lightblue)
    val themeColorInt = swatch ?: lightBlue

    // KeyPath("**") matches every layer, so the whole animation is tinted: index 0 goes to the
    // small animation and 1 to the big one. Exceptions are swallowed, so a failure on the first
    // call also skips the second.
    try {
        MyAccesibilityService.lottieSmallMusic?.addValueCallback(
            KeyPath("**"), LottieProperty.COLOR_FILTER,
            MusicColorCallback(
                color = themeColorInt,
                index = 0
            )
        )
        NotchViewHolder.bigMusicAnimation?.addValueCallback(
            KeyPath("**"),
            LottieProperty.COLOR_FILTER,
            MusicColorCallback(
                color = themeColorInt,
                index = 1
            )
        )
    } catch (_: Exception) {
    }
}
