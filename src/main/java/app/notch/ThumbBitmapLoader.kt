package app.notch

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable

/** The rounded album-art thumbnail for the music island, or null when it can't be made. */
fun ThumbBitmapLoader(context: Context, bitmap: Bitmap): Drawable? =
    try {
        MediaState.prepareArt(context, bitmap)
    } catch (e: Exception) {
        null
    }
