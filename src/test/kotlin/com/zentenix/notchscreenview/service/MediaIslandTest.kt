package com.zentenix.notchscreenview.service

import android.accessibilityservice.AccessibilityService
import android.content.Context
import android.media.AudioManager
import android.media.MediaMetadata
import android.media.session.MediaController
import android.media.session.MediaSession
import android.media.session.MediaSessionManager
import android.media.session.PlaybackState
import android.os.Looper
import app.keywords.AppPrefs
import app.keywords.PreferenceStore
import app.notch.MediaHolder
import app.notch.MediaState
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MediaIslandTest {
    private val ctx = RuntimeEnvironment.getApplication()

    @Before
    fun island() {
        PreferenceStore.putBoolean(ctx, "isIslandEnabled", true)
        MediaHolder.mediaManager = null
        MediaHolder.mediaShown = false
        val service = Robolectric.buildService(MyAccesibilityService::class.java).create().get()
        AccessibilityService::class.java.getDeclaredMethod("onServiceConnected").apply { isAccessible = true }.invoke(service)
        shadowOf(Looper.getMainLooper()).idle()
        shadowOf(ctx.getSystemService(AudioManager::class.java)).setIsMusicActive(true)
    }

    /** Another app's session starts playing, as the media session service reports it. */
    private fun play(pkg: String, title: String, artist: String) {
        val controller = MediaController(ctx, MediaSession(ctx, "player").sessionToken)
        shadowOf(controller).setPackageName(pkg)
        shadowOf(controller).setPlaybackState(PlaybackState.Builder().setState(PlaybackState.STATE_PLAYING, 0L, 1f).build())
        shadowOf(controller).setMetadata(MediaMetadata.Builder()
            .putString(MediaMetadata.METADATA_KEY_TITLE, title)
            .putString(MediaMetadata.METADATA_KEY_ARTIST, artist).build())
        shadowOf(ctx.getSystemService(Context.MEDIA_SESSION_SERVICE) as MediaSessionManager).addController(controller)
        val end = System.currentTimeMillis() + 5000
        while (MediaState.lastTitle != title && System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
    }

    @Test
    fun playingSessionShowsItsTrackOnTheIsland() {
        play("com.example.player", "Blue Song", "The Singers")
        // the island holds the player's track for its music view
        assertEquals("Blue Song", MediaState.lastTitle)
        assertEquals("The Singers", MediaHolder.description)
        assertEquals("com.example.player", MediaState.musicPackage)
    }

    @Test
    fun blockedPlayerIsNotShown() {
        AppPrefs.putBoolean(ctx, "music_com.example.blocked", true)
        play("com.example.blocked", "Hidden Song", "Nobody")
        assertNotEquals("Hidden Song", MediaState.lastTitle)
        assertNotEquals(View.VISIBLE, MyAccesibilityService.relSmallMusicLayout?.visibility)
    }
}
