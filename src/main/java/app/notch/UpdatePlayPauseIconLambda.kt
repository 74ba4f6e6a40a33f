/*
 * Suspend action that shows the pause image when checkPlaybackState is true and the media
 * controller reports playing, and the play image otherwise. It returns null when the shared view
 * is absent.
 */
package app.notch

import com.zentenix.notchscreenview.R
import kotlinx.coroutines.CoroutineScope

class UpdatePlayPauseIconLambda(val checkPlaybackState: Boolean) : suspend (CoroutineScope) -> Unit? {

    override suspend fun invoke(scope: CoroutineScope): Unit? {
        // 3 is PlaybackState.STATE_PLAYING
        val res = if (this.checkPlaybackState && MediaState.mediaManager?.mediaController?.playbackState?.state == 3) {
            R.drawable.img_pause_music
        } else {
            R.drawable.img_play_music
        }

        val iconSecondary = NotchViewHolder.play_pause
        return if (iconSecondary != null) {
            iconSecondary.setImageResource(res)
            Unit
        } else {
            null
        }
    }
}
