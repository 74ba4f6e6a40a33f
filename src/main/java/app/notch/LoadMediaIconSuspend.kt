/*
 * Collects the current media cover and the media app's icon, then hands both to MusicArtLoader2 on
 * the main thread. A missing context ends it early, and any exception is swallowed.
 */
package app.notch

import com.zentenix.notchscreenview.service.MyAccesibilityService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun CoroutineScope.loadMediaIconSuspend(hideCornerImage: Boolean) {
  val ctx = MyAccesibilityService.context ?: return
  try {
    val cover = MediaHolder.mediaManager?.getCoverImageFromUri()
    val pkgName = MediaHolder.mediaManager?.getMediaPkg()
    // A failed icon lookup gives a null icon rather than dropping the cover.
    val pkg = try {
      pkgName?.let {
        ctx.packageManager?.getApplicationIcon(it)
      }
      
    } catch (_: Exception) { null }

    withContext(Dispatchers.Main) {
      MusicArtLoader2.load(cover, hideCornerImage, ctx, pkg)
    }
  } catch (_: Exception) { }
}
