/*
 * Pushes one media progress update into the notch views. It sets the seek bar range and position
 * and the elapsed time. The title text shows either the total time or the remaining time with a
 * minus sign, depending on MediaHolder.isCountdown. Track labels are rewritten only when the title
 * or artist differs from the values cached in MediaHolder.
 */
package app.notch

import com.bumptech.glide.c_2
import kotlinx.coroutines.CoroutineScope

suspend fun CoroutineScope.progressUpdateCoroutine(duration: Long, current: Long, trackTitle: String?, artistName: String, audioOutputName: String?) {
    // Both values are divided by 1000 and truncated, so a duration of 215500 and a current of
    // 61999 give max 215 and progress 61.
    NotchViewHolder.songProgress?.max = (duration / 1000).toInt()
    NotchViewHolder.songProgress?.progress = (current / 1000).toInt()
    NotchViewHolder.currentDuration?.text = c_2.n(current)

    if (MediaHolder.isCountdown) {
        val remaining = duration - current
        NotchViewHolder.titleText?.text = "-"+c_2.n(remaining)
    } else {
        NotchViewHolder.titleText?.text = c_2.n(duration)
    }

    // When musicTitle is null, the cache is not updated, so the next call with a bound view still
    // sees the track as changed.
    if (NotchViewHolder.musicTitle != null) {
        if (MediaHolder.currentTitle != trackTitle ||
            MediaHolder.currentArtist != artistName) {
            NotchViewHolder.musicTitle?.text = trackTitle
            NotchViewHolder.musicText?.text = audioOutputName
            MediaHolder.currentTitle = trackTitle
            MediaHolder.currentArtist = artistName
        }
    }
}
