package app.notch

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.service.MediaManager
import com.zentenix.notchscreenview.service.MyAccesibilityService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Updates the media-related UI (overlay icons, progress, title, artist, album art,
 * play/pause buttons) for the currently active media session.
 */
suspend fun updateMediaUi(
        playing: Boolean,
        expanded: Boolean,
        visible: Boolean,
        duration: Int,
        title: String?,
        remainingMs: Long,
        elapsedMs: Long,
        totalMs: Long,
        artist: String?,
        albumArt: Bitmap?,
        placeholderIcon: Drawable?
    ) {
        try {
                // Ensure UI elements are in the correct visibility state based on media
                // playback
                if (playing == true) {  // Media playing
                        // Sync the overlay small icon rotation with the cached back icon.
                        if (com.zentenix.notchscreenview.service.MyAccesibilityService.back3SmallRoundMusic_visibility ==
                                        View.VISIBLE
                        ) {
                                // Wrap the cached icon's angle into one turn, e.g. 450f becomes
                                // 90f. Float % keeps the sign, so -30f stays -30f. A missing image
                                // counts as 0f.
                                val rotation =
                                        (com.zentenix.notchscreenview.service.MyAccesibilityService
                                                        .imgMusic3RoundSmall
                                                        ?.rotation
                                                        ?: 0f) %
                                                360f
                                NotchViewHolder.leftBigIcon2?.rotation = rotation
                        }
                } else {  // Media not playing
                        // These may be overridden later in this call: setMusicVisible(false) runs
                        // below whenever the expanded-and-visible check fails.
                        NotchAnimator.setMusicVisible(true)
                        NotchAnimator.setCompactVisible(true)
                        NotchAnimator.setExpandedVisible(true)
                }

                // Run the music animation only while expanded, visible and with a known duration
                if (expanded == true && visible && duration > 0) {
                        if (playing) {
                                // The wave is hidden only while playing. When paused, its
                                // visibility is left as it was.
                                NotchAnimator.setWaveVisible(false)
                        }
                        // Start or resume animation
                        if (!MediaHolder.isAnimationRunning) {
                                // The flag turns true only when the posted runnable runs. If
                                // bigMusicAnimation is null it stays false, and the next call
                                // posts again.
                                NotchViewHolder.bigMusicAnimation?.let { anim -> anim.post { anim.resumeAnimation(); MediaHolder.isAnimationRunning = true } }
                        }
                } else {
                        // This runs on every call that fails the check, even when the animation
                        // was never started.
                        NotchAnimator.setMusicVisible(false)
                        // Stop animation when in compacted holder
                        if (MediaHolder.isAnimationRunning) {
                                NotchViewHolder.bigMusicAnimation?.apply {
                                        setProgress(0f)
                                        pauseAnimation()
                                }
                                // The flag is cleared even when bigMusicAnimation is null.
                                MediaHolder.isAnimationRunning = false
                        }
                }
        } catch (e: Exception) {}
        // Timer text is written only for a non-empty title in the expanded, visible state.
        if (title.isNullOrEmpty().not() && expanded && visible) {
                // Show remaining time ("-" + formatted) or elapsed time.
                val timerText =
                        if (MediaHolder.showRemainingTime) "-" + com.bumptech.glide.c_2.n(remainingMs)
                        else com.bumptech.glide.c_2.n(elapsedMs)
                NotchViewHolder.titleText?.text = timerText
                NotchViewHolder.currentDuration?.text =
                        com.bumptech.glide.c_2.n(totalMs)
        }
        // Update music title only if changed and not empty
        if (NotchViewHolder.musicTitle != null &&
                        title.isNullOrEmpty().not() &&
                        title != MediaHolder.displayedTitle
        ) { // Ensure title is not null or empty
                // Writing only when the title differs from displayedTitle skips redundant text
                // updates on each tick.
                MediaHolder.currentTitle = title
                NotchViewHolder.musicTitle?.text = title

                // Update the last titleHolder
                MediaHolder.displayedTitle = title
        }else if (NotchViewHolder.musicTitle != null &&title.isNullOrEmpty() &&MediaHolder.displayedTitle != "Unknown" &&expanded &&visible
        ){
                // Clearing currentTitle makes the artist fallback below show "Unknown" instead of
                // the previous track's title.
                MediaHolder.currentTitle = ""
                NotchViewHolder.musicTitle?.text = "Unknown"
                MediaHolder.displayedTitle = "Unknown"
        }

        // Update artist if not empty

        try {
                if (artist.isNullOrEmpty().not() ) { // Ensure artist is not null or empty
                        NotchViewHolder.musicText?.text = artist
                } else if ( expanded && visible
                ) {
                        // Fall back to the current title, or "Unknown"
                        if (MediaHolder.currentTitle.isNullOrEmpty().not()) {
                                // currentTitle was updated earlier in this same call, so this
                                // fallback follows the latest title.
                                NotchViewHolder.musicText?.text = MediaHolder.currentTitle
                        } else {
                                NotchViewHolder.musicText?.text = "Unknown"
                        }
                }
        } catch (e: Exception) {
        }

        // Set text views to "selected" state for marquee behavior
        NotchViewHolder.musicTitle?.isSelected = true
        // A TextView marquee scrolls only while the view is selected or focused.
        NotchViewHolder.musicText?.isSelected = true

        MyAccesibilityService.context?.let { context ->
                // Show overlay (cached icons) if not already shown
                if (!expanded && !visible && !NotchViewHolder.isOverlayShown) {
                        NotchViewHolder.leftBigIcon2?.let { overlayIcon ->
                                // Replace a missing or default icon with the cached small icon
                                val currentDrawable = overlayIcon.drawable
                                // getDrawable returns a new instance each time, so the icons are
                                // matched by constantState rather than identity.
                                val defaultDrawable = androidx.core.content.ContextCompat.getDrawable(overlayIcon.context, R.drawable.i_music_default_icon)
                                if (currentDrawable == null ||
                                        (defaultDrawable != null &&
                                                currentDrawable.constantState == defaultDrawable.constantState)) {
                                        MyAccesibilityService.imgLeftSmallIconMusic?.drawable?.let { cachedDrawable ->
                                                overlayIcon.setImageDrawable(cachedDrawable)
                                        }
                                }
                        }
                        // The flag is set even if leftBigIcon2 is null, so the check is not
                        // repeated while it stays true.
                        NotchViewHolder.isOverlayShown = true
                }

                if (albumArt != null && (expanded || visible)) {
                        MediaHolder.artLoader.loadAlbumArt(context, albumArt, placeholderIcon)
                } else {
                        // checkMedia runs on the IO dispatcher. The visibility change happens
                        // after withContext resumes on the caller's dispatcher.
                        val mediaLoaded = withContext(Dispatchers.IO) {
                                com.bumptech.glide.d_2.C(context)
                        }
                        if (!mediaLoaded) {
                                NotchViewHolder.musicThumb?.visibility = View.GONE
                        }
                }
        }

        // A null mediaManager shows the play icon.
        if (MediaHolder.mediaManager?.checkMedia() == true) {
                NotchViewHolder.playPauseButton?.setImageResource(R.drawable.img_pause_music)
        } else {
                NotchViewHolder.playPauseButton?.setImageResource(R.drawable.img_play_music)
        }

}
