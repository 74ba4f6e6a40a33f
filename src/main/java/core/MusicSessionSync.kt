package core

import app.notch.MediaHolder

/** Makes the island follow the active media sessions again after the music block list changed. */
object MusicSessionSync {

    @JvmStatic
    fun sync() {
        MediaHolder.mediaManager?.refreshSessions()
    }
}
