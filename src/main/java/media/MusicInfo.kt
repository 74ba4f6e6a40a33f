package media

import android.content.Context
import android.media.AudioManager
import android.media.MediaMetadata
import android.net.Uri
import com.zentenix.notchscreenview.service.MediaManager

/**
 * The floating smart view's view of the current media session: title, artist, position, artwork
 * and player package, read from a MediaManager.
 */
class MusicInfo(context: Context) {

    private val manager = MediaManager(context.applicationContext)

    @JvmField
    val audioManager: AudioManager? = manager.audioManager

    /** True while a media session is being followed. */
    fun hasSession(): Boolean {
        if (manager.mediaController == null) manager.refreshSessions()
        return manager.mediaController != null
    }

    fun title(): String = manager.title.orEmpty()

    /** The artist line, or null when the session gives none. */
    fun text(): String? = manager.description

    /** Track length in ms. */
    fun duration(): Long = manager.progressFull

    /** Playback position in ms. */
    fun position(): Long = manager.currentPosition

    /** The artwork URI the session advertises, or null. */
    fun iconUri(): Uri? {
        val metadata = manager.mediaController?.metadata ?: return null
        val uri = metadata.getString(MediaMetadata.METADATA_KEY_ALBUM_ART_URI)
            ?: metadata.getString(MediaMetadata.METADATA_KEY_ART_URI)
            ?: metadata.getString(MediaMetadata.METADATA_KEY_DISPLAY_ICON_URI)
            ?: return null
        return Uri.parse(uri)
    }

    /** The player's package name, "" without a session. */
    fun packageName(): String = manager.getMediaPkg().orEmpty()

    /** True while the followed session is playing. */
    fun isPlaying(): Boolean = manager.checkMedia()

    fun play() = manager.play()

    fun pause() = manager.pause()

    fun next() = manager.next()

    fun prev() = manager.prev()

    /** Seeks the session to [position] ms. */
    fun seekTo(position: Long) = manager.seekTo(position)
}
