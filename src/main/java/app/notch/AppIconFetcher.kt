package app.notch

import android.content.Context
import android.graphics.Bitmap
import androidx.core.graphics.drawable.toBitmap

/** Loads the launcher icon of [pkg] as a bitmap; null when the app or context is missing. */
class AppIconFetcher(private val context: Context?, private val pkg: String?) {
    fun start(): Bitmap? {
        if (context == null || pkg.isNullOrEmpty()) return null
        return try {
            context.packageManager.getApplicationIcon(pkg).toBitmap()
        } catch (e: Exception) {
            null
        }
    }
}
