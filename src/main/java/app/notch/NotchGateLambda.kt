/*
 * Refreshes the media island through MediaHolder on the IO dispatcher, unless the music title
 * reads "Unknown", the alarm card is visible (0) or music is already visible.
 */
package app.notch

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class NotchGateLambda(private val enabled: Boolean) {
    suspend fun run() {
        val musicTitle = NotchViewHolder.musicTitle
        val plainTitle = musicTitle?.text?.toString()
        if (plainTitle == "Unknown" || NotchViewHolder.alarmCardVisibility == 0 ||
            withContext(Dispatchers.IO) { NotchViewHolder.musicVisibility == android.view.View.VISIBLE }
        ) return
        withContext(Dispatchers.IO) { MediaHolder.refreshIsland(enabled) }
    }
}
