package app.notch

import android.view.View
import com.zentenix.notchscreenview.service.MyAccesibilityService

/**
 * Shows or hides the music views of the island, keeping each cached visibility field in step
 * with its view, and the island's own shown/pinned/active flags.
 */
object NotchVisibility {

    @JvmField var isVisible = false
    @JvmField var isPinned = false
    @JvmField var isActive = false
    @JvmField var notchVisible = false

    private fun vis(show: Boolean) = if (show) View.VISIBLE else View.GONE

    fun setRelSmallMusicVisible(show: Boolean) {
        MyAccesibilityService.relSmallMusicLayout?.visibility = vis(show)
        MyAccesibilityService.relSmallMusicLayout_visibility = vis(show)
    }

    fun setBack3SmallMusicVisible(show: Boolean) {
        MyAccesibilityService.back3SmallRoundMusic?.visibility = vis(show)
        MyAccesibilityService.back3SmallRoundMusic_visibility = vis(show)
    }

    fun setLeftMusicVisible(show: Boolean) {
        MyAccesibilityService.cardLeftSmallIconParentMusic?.visibility = vis(show)
    }

    fun setBigMusicVisible(show: Boolean) {
        NotchViews.musicLayout?.visibility = vis(show)
    }

    fun setMusicCardVisible(show: Boolean) {
        NotchViews.musicBackground?.visibility = vis(show)
    }

    fun setAlbumArtVisible(show: Boolean) {
        NotchViews.leftBigIconCard?.visibility = vis(show)
    }

    fun setNotchVisible(notchVisibility: Boolean) {
        notchVisible = notchVisibility
    }

    fun setVisible(value: Boolean) {
        isVisible = value
    }

    fun setPinned(value: Boolean) {
        isPinned = value
    }

    fun setActive(value: Boolean) {
        isActive = value
    }
}
