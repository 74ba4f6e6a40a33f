/*
 * Keeps the notch's media labels in step with the seek bar, and seeks the player when the user
 * lets go. While the user drags, each change updates the position text and the title text. On
 * release, the position is sent to MediaHolder.mediaManager.seekTo, the song progress bar is set
 * to match, and MediaHolder.seekCompleted is set. Both paths read the shared MediaHolder and
 * NotchViewHolder objects and swallow any exception.
 */
package app.notch

import android.widget.SeekBar
import com.bumptech.glide.c_2

class ProgressSeekListener : SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: SeekBar, i: Int, z: Boolean) {
        // z is the fromUser flag, so progress set by code does not rewrite the labels.
        if (z) {
            // Progress is multiplied by 1000 before use. For example, 42 gives 42000, and with
            // progressFull 180000 the remaining text is built from 138000.
            val j = (i * 1000).toLong()
            try {
                val currentDuration = NotchViewHolder.currentDuration
                if (currentDuration != null) {
                    currentDuration.text = c_2.n(j)
                }

                if (MediaHolder.showRemaining) {
                    val mediaManager = MediaHolder.mediaManager

                    // Without a manager, the remaining value falls back to 0.
                    val remaining = if (mediaManager != null) mediaManager.progressFull - j else 0L

                    val titleText = NotchViewHolder.titleText
                    if (titleText != null) {
                        titleText.text = "-" + c_2.n(remaining)
                    }

                } else {
                    val titleText = NotchViewHolder.titleText
                    if (titleText != null) {
                        val mediaManager = MediaHolder.mediaManager
                        titleText.text = c_2.n(mediaManager?.progressFull)
                    }
                }
            } catch (ex: Exception) {
            }
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {
        MediaHolder.isTracking = false
    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {
        MediaHolder.isTracking = true
        try {
            val position = seekBar.progress * 1000L
            val mediaManager = MediaHolder.mediaManager
            mediaManager?.seekTo(position)

            val songProgress = NotchViewHolder.songProgress
            // Dividing by 1000 restores the seek bar's own value; for example, 42000 goes back to
            // 42.
            songProgress?.progress = (position / 1000).toInt()

            val currentDuration = NotchViewHolder.currentDuration
            if (currentDuration != null) {
                currentDuration.text = c_2.n(position)
            }

            if (MediaHolder.showRemaining) {
                val currentManager = MediaHolder.mediaManager
                val remaining = if (currentManager != null) currentManager.progressFull - position else 0L

                val titleText = NotchViewHolder.titleText
                if (titleText != null) {
                    titleText.text = "-" + c_2.n(remaining)
                }

            } else {
                val titleText = NotchViewHolder.titleText
                if (titleText != null) {
                    val currentManager = MediaHolder.mediaManager
                    titleText.text = c_2.n(currentManager?.progressFull)
                }
            }
            MediaHolder.seekCompleted = true
        } catch (ex: Exception) {
        }
    }
}
