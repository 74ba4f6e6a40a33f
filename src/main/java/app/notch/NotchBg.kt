package app.notch

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.View
import android.view.WindowManager
import app.keywords.PreferenceStore
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.service.MyAccesibilityService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * The music island drawn on the island background: title, player icon, volume, progress and play
 * state, and the two ways the island is put in the background when it auto hides.
 */
object NotchBg {

    /** The island stays on screen but fully transparent, and still takes touches. */
    fun islandClickabe(context: Context) {
        MyAccesibilityService.mFloatingSmallView?.alpha = 0f
        MyAccesibilityService.mFloatingSmallView?.visibility = View.VISIBLE
        AutoHideState.setShowing(false)
    }

    /** The island is hidden and stops taking touches until something shows it again. */
    fun autoHideIslandInBackground(context: Context) {
        MyAccesibilityService.mFloatingSmallView?.visibility = View.GONE
        val params = MyAccesibilityService.floatingSmallParams
        if (params != null) {
            params.flags = params.flags or WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
            try {
                MyAccesibilityService.mWindowManager?.updateViewLayout(MyAccesibilityService.mFloatingSmallView, params)
            } catch (e: Exception) {
            }
        }
        AutoHideState.setShowing(false)
    }

    fun showMusicTitle(title: String?, pkg: String?) {
        NotchViews.musicTitle?.text = title
        NotchViews.musicTitle?.isSelected = true
        NotchViews.musicText?.text = MediaHolder.description
        MediaState.lastTitle = title
        MediaState.musicPackage = pkg
    }

    fun showEmptyTitle(musicEnabled: Boolean) {
        NotchViews.musicTitle?.text = "Unknown"
        NotchViews.musicText?.text = ""
        MediaState.lastTitle = ""
    }

    fun updateMusicApp(pkg: String?) {
        if (pkg.isNullOrEmpty()) return
        MediaState.musicPackage = pkg
        val ctx = MyAccesibilityService.context ?: return
        try {
            NotchViews.iconPrimary?.setImageDrawable(ctx.packageManager.getApplicationIcon(pkg))
        } catch (e: Exception) {
        }
    }

    /** The small music wave stands still at volume 0. */
    fun updateVolume(volume: Int) {
        val lottie = MyAccesibilityService.lottieSmallMusic ?: return
        if (volume > 0) {
            if (!lottie.isAnimating) lottie.resumeAnimation()
        } else {
            lottie.pauseAnimation()
            lottie.progress = 0f
        }
    }

    fun startMusicLottie() {
        NotchViews.bigMusicAnimation?.playAnimation()
        MediaHolder.lottieStarted = true
    }

    fun startSmallMusicAnimation() {
        val lottie = MyAccesibilityService.lottieSmallMusic ?: return
        if (!lottie.isAnimating) lottie.playAnimation()
    }

    /** Redraws the small dots of the island on the main thread after a media change. */
    suspend fun updateInfoDots(refresh: Boolean) {
        withContext(Dispatchers.Main) {
            if (refresh) {
                MyAccesibilityService.back3SmallRoundMusic?.invalidate()
                IslandFlags.needsRefresh = false
            }
        }
    }

    fun showMusicProgress() {
        NotchViews.songProgress?.visibility = View.VISIBLE
        NotchViews.currentDuration?.visibility = View.VISIBLE
    }

    fun updateProgress(position: Long?, duration: Long?) {
        val pos = position ?: 0L
        val full = duration ?: 0L
        val bar = NotchViews.songProgress
        if (bar != null && full > 0) {
            bar.max = full.toInt()
            bar.progress = pos.coerceIn(0L, full).toInt()
        }
        val shown = if (MediaState.showRemaining) full - pos else full
        NotchViews.currentDuration?.text = format(shown.coerceAtLeast(0L))
    }

    private fun format(ms: Long): String {
        val min = TimeUnit.MILLISECONDS.toMinutes(ms)
        val sec = TimeUnit.MILLISECONDS.toSeconds(ms) % 60
        return String.format(Locale.US, "%02d:%02d", min, sec)
    }

    fun updatePlayState(active: Boolean) {
        MediaState.isPlaying = active
        NotchViews.iconSecondary?.setImageResource(if (active) R.drawable.img_pause_music else R.drawable.img_play_music)
        if (active) NotchViews.bigMusicAnimation?.resumeAnimation() else NotchViews.bigMusicAnimation?.pauseAnimation()
    }

    /** The music island is allowed while the island and music are on and the service runs. */
    fun canShowIsland(context: Context?): Boolean {
        context ?: return false
        if (!MyAccesibilityService.isServiceRunning()) return false
        return PreferenceStore.getBoolean(context, "isIslandEnabled", false) &&
            PreferenceStore.getBoolean(context, "isMusicEnabled", true)
    }

    /** Shows the small music layout of the island. */
    suspend fun showMediaIsland() {
        withContext(Dispatchers.Main) {
            MyAccesibilityService.relSmallMusicLayout?.visibility = View.VISIBLE
            MyAccesibilityService.relSmallMusicLayout_visibility = View.VISIBLE
            MediaHolder.mediaShown = true
            AutoHideState.setShowing(true)
        }
    }

    fun setCover(context: Context?, bitmap: Bitmap?, drawable: Drawable?) {
        if (bitmap != null) {
            NotchViews.leftBigIcon?.setImageBitmap(bitmap)
            MyAccesibilityService.imgMusic3RoundSmall?.setImageBitmap(bitmap)
        } else if (drawable != null) {
            NotchViews.leftBigIcon?.setImageDrawable(drawable)
            MyAccesibilityService.imgMusic3RoundSmall?.setImageDrawable(drawable)
        }
        drawable?.let { MyAccesibilityService.imgLeftSmallIconMusic?.setImageDrawable(it) }
        MediaHolder.coverShown = true
    }
}
