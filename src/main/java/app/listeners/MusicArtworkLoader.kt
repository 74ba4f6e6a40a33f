/*
 * Loads music artwork only while the accessibility service runs and its big floating view exists.
 * A Bitmap and a String come from DispatchSuspendLambda on Dispatchers.IO, and
 * MultiCaseSuspendLambda turns the String into a Drawable. Both then go to
 * MediaHolder.applyArtwork. Any exception, including a failed cast of a result, is swallowed, so
 * nothing is applied.
 */
package app.listeners

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import app.callhistory.MultiCaseSuspendLambda
import app.notch.DispatchSuspendLambda
import app.notch.MediaHolder
import com.zentenix.notchscreenview.activity.MusicActivity
import com.zentenix.notchscreenview.service.MyAccesibilityService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class MusicArtworkLoader(private val activity: MusicActivity) : suspend (CoroutineScope) -> Unit {

    /** Lets the loader be a launch block. */
    override suspend fun invoke(scope: CoroutineScope) = load()

    suspend fun load() {
        try {
            if (MyAccesibilityService.Companion.isServiceRunning() && MyAccesibilityService.Companion.mFloatingBigView != null) {
                val musicActivity = activity
                val bitmap = withContext(Dispatchers.IO, DispatchSuspendLambda(2, 6)) as Bitmap
                val str = withContext(Dispatchers.IO, DispatchSuspendLambda(2, 7)) as String
                // Runs after the String lookup because it consumes that String, passed together
                // with the activity.
                val drawable = withContext(Dispatchers.IO, MultiCaseSuspendLambda(str, musicActivity, 16)) as Drawable
                val applicationContext = musicActivity.applicationContext
                MediaHolder.applyArtwork(applicationContext, bitmap, drawable)
            }
        } catch (e: Exception) {
        }
    }
}
