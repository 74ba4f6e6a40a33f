/*
 * Polls the shared MediaState.mediaManager for a cover bitmap. Once one is found, it hands the
 * bitmap and the callback to MultiCaseSuspendLambda on the main dispatcher and stops.
 */
package app.notch

import android.graphics.Bitmap
import app.callhistory.MultiCaseSuspendLambda
import com.zentenix.notchscreenview.service.BitmapCallback
import com.zentenix.notchscreenview.service.MediaManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

class CoverImageLoop(private val mediaInfo: BitmapCallback) {

    // Tries up to three times, one second apart, to load the cover art
    suspend fun run() {
        for (attempt in 0 until 3) {
            val controller: MediaManager? = MediaState.mediaManager
            val bitmap: Bitmap? = controller?.getCoverImageFromUri()
            if (bitmap != null) {
                withContext(
                    Dispatchers.Main,
                    MultiCaseSuspendLambda(mediaInfo, bitmap, 12)
                )
                return
            }
            // There is no wait after the final attempt, so a third miss returns at once. A null
            // manager counts as a miss.
            if (attempt < 2) {
                delay(1000L)
            }
        }
    }
}
