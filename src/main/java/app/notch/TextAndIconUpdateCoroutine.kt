/*
 * Shows new text in the music title and, only when it differs from the current title, reloads the
 * artwork. The default bitmap and the icon at iconUrl are read on the IO dispatcher. Both are then
 * passed to MediaHolder.updateArtwork, and the text is recorded in MediaHolder.lastText.
 */
package app.notch

import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.net.Uri
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.service.MyAccesibilityService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class TextAndIconUpdateCoroutine(private val text: String, private val iconUrl: String) {
    suspend fun invoke() {
        val titleView = NotchViewHolder.musicTitle
        // A missing title view or unchanged text skips everything, including the lastText update.
        if (titleView != null && titleView.text.toString() != text) {
            titleView.text = text
            val ctx = MyAccesibilityService.context
            if (ctx != null) {
                try {
                    val defaultBitmap =
                        withContext(Dispatchers.IO) { BitmapFactory.decodeResource(ctx.resources, R.drawable.ic_music_notes) }
                    val icon =
                        withContext(Dispatchers.IO) {
                            // If the resolver returns no stream, the icon is null and is still
                            // passed to updateArtwork.
                            ctx.contentResolver.openInputStream(Uri.parse(iconUrl))?.use { Drawable.createFromStream(it, iconUrl) }
                        }
                    MediaHolder.updateArtwork(ctx, defaultBitmap, icon)
                } catch (e: Exception) {
                }
            }
            // This is set even when there is no context or the artwork load failed.
            MediaHolder.lastText = text
        }
    }
}
