package com.zentenix.notchscreenview.service

import android.content.ComponentName
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.AudioManager
import android.media.MediaMetadata
import android.media.session.MediaController
import android.media.session.MediaSessionManager
import android.media.session.PlaybackState
import android.net.Uri
import android.os.Handler
import android.os.Looper
import app.notch.MediaHolder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Follows the active media session (through the notification listener's permission) and gives the
 * island its title, artist, cover, position and transport controls.
 */
class MediaManager(private val context: Context) : MediaSessionManager.OnActiveSessionsChangedListener {

    val audioManager: AudioManager? = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager?

    private val sessionManager: MediaSessionManager? =
        context.getSystemService(Context.MEDIA_SESSION_SERVICE) as MediaSessionManager?

    private val listenerComponent = ComponentName(context, FloatingNotifService::class.java)

    /** The controller of the session the island follows, or null when none is active. */
    var mediaController: MediaController? = null
        private set

    private val controllerCallback = object : MediaController.Callback() {
        override fun onPlaybackStateChanged(state: PlaybackState?) {
            notifyIsland()
        }

        override fun onMetadataChanged(metadata: MediaMetadata?) {
            notifyIsland()
        }

        override fun onSessionDestroyed() {
            refreshSessions()
        }
    }

    init {
        try {
            sessionManager?.addOnActiveSessionsChangedListener(
                this, listenerComponent, Handler(Looper.getMainLooper())
            )
        } catch (e: SecurityException) {
            // No notification access yet: the manager stays without a session.
        }
        refreshSessions()
    }

    override fun onActiveSessionsChanged(controllers: MutableList<MediaController>?) {
        selectController(controllers)
    }

    /** Looks up the active sessions again, e.g. after notification access was given. */
    fun refreshSessions() {
        val controllers = try {
            sessionManager?.getActiveSessions(listenerComponent)
        } catch (e: SecurityException) {
            null
        }
        selectController(controllers)
    }

    /** A playing session wins; otherwise the first (most recent) one is followed. */
    private fun selectController(controllers: List<MediaController>?) {
        val chosen = controllers?.firstOrNull { it.playbackState?.state == PlaybackState.STATE_PLAYING }
            ?: controllers?.firstOrNull()
        if (chosen?.sessionToken != mediaController?.sessionToken) {
            mediaController?.unregisterCallback(controllerCallback)
            mediaController = chosen
            chosen?.registerCallback(controllerCallback, Handler(Looper.getMainLooper()))
        }
        notifyIsland()
    }

    private fun notifyIsland() {
        CoroutineScope(Dispatchers.Main).launch {
            MediaHolder.updateMedia()
        }
    }

    fun release() {
        mediaController?.unregisterCallback(controllerCallback)
        mediaController = null
        try {
            sessionManager?.removeOnActiveSessionsChangedListener(this)
        } catch (e: Exception) {
        }
    }

    private val metadata: MediaMetadata?
        get() = mediaController?.metadata

    /** The PlaybackState state code of the followed session (3 = playing), or 0. */
    val playbackState: Int
        get() = mediaController?.playbackState?.state ?: PlaybackState.STATE_NONE

    /** True while the followed session is playing. */
    fun checkMedia(): Boolean = playbackState == PlaybackState.STATE_PLAYING

    fun isMusicActive(): Boolean = audioManager?.isMusicActive ?: false

    val title: String?
        get() = metadata?.getString(MediaMetadata.METADATA_KEY_TITLE)
            ?: metadata?.getText(MediaMetadata.METADATA_KEY_DISPLAY_TITLE)?.toString()

    /** The artist line shown under the title. */
    val description: String?
        get() = metadata?.getString(MediaMetadata.METADATA_KEY_ARTIST)
            ?: metadata?.getString(MediaMetadata.METADATA_KEY_ALBUM_ARTIST)
            ?: metadata?.getText(MediaMetadata.METADATA_KEY_DISPLAY_SUBTITLE)?.toString()

    @get:JvmName("mediaPkgValue")
    val mediaPkg: String?
        get() = mediaController?.packageName

    fun getMediaPkg(): String? = mediaPkg

    /** Track length in ms, 0 when unknown. */
    val progressFull: Long
        get() = metadata?.getLong(MediaMetadata.METADATA_KEY_DURATION)?.coerceAtLeast(0L) ?: 0L

    /** Playback position in ms, advanced by the time since the session last reported it. */
    val currentPosition: Long
        get() {
            val state = mediaController?.playbackState ?: return 0L
            var position = state.position
            if (state.state == PlaybackState.STATE_PLAYING && state.lastPositionUpdateTime > 0) {
                val elapsed = android.os.SystemClock.elapsedRealtime() - state.lastPositionUpdateTime
                position += (elapsed * state.playbackSpeed).toLong()
            }
            val full = progressFull
            if (full > 0) position = position.coerceAtMost(full)
            return position.coerceAtLeast(0L)
        }

    /** The cover bitmap the session carries. */
    val coverImage: Bitmap?
        get() = metadata?.getBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART)
            ?: metadata?.getBitmap(MediaMetadata.METADATA_KEY_ART)
            ?: metadata?.getBitmap(MediaMetadata.METADATA_KEY_DISPLAY_ICON)

    /** The cover, loaded from the session's art URI when no bitmap is attached. */
    @get:JvmName("coverImageFromUriValue")
    val coverImageFromUri: Bitmap?
        get() {
            coverImage?.let { return it }
            val uri = metadata?.getString(MediaMetadata.METADATA_KEY_ALBUM_ART_URI)
                ?: metadata?.getString(MediaMetadata.METADATA_KEY_ART_URI)
                ?: metadata?.getString(MediaMetadata.METADATA_KEY_DISPLAY_ICON_URI)
                ?: return null
            return try {
                context.contentResolver.openInputStream(Uri.parse(uri))?.use { BitmapFactory.decodeStream(it) }
            } catch (e: Exception) {
                null
            }
        }

    fun getCoverImageFromUri(): Bitmap? = coverImageFromUri

    fun seekTo(position: Long) {
        mediaController?.transportControls?.seekTo(position)
    }

    fun play() {
        mediaController?.transportControls?.play()
    }

    fun pause() {
        mediaController?.transportControls?.pause()
    }

    fun next() {
        mediaController?.transportControls?.skipToNext()
    }

    fun prev() {
        mediaController?.transportControls?.skipToPrevious()
    }
}
