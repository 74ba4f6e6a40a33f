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
import app.notch.NotchViewHolder
import java.lang.reflect.Proxy
import com.zentenix.notchscreenview.R
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Before
import org.junit.Test
import org.junit.Assert.assertTrue
import java.util.concurrent.TimeUnit
import org.robolectric.shadows.ShadowLooper
import android.graphics.Canvas
import android.graphics.Bitmap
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
        IslandTestState.reset()
        PreferenceStore.putBoolean(ctx, "isIslandEnabled", true)
        MediaHolder.mediaManager = null
        MediaHolder.mediaShown = false
        val service = Robolectric.buildService(MyAccesibilityService::class.java).create().get()
        AccessibilityService::class.java.getDeclaredMethod("onServiceConnected").apply { isAccessible = true }.invoke(service)
        shadowOf(Looper.getMainLooper()).idle()
        shadowOf(ctx.getSystemService(AudioManager::class.java)).setIsMusicActive(true)
    }

    /** Another app's session starts playing, as the media session service reports it. */
    private fun play(pkg: String, title: String, artist: String): MediaController {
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
        return controller
    }

    @Test
    fun playingSessionShowsItsTrackOnTheIsland() {
        play("com.example.player", "Blue Song", "The Singers")
        // the island holds the player's track for its music view
        assertEquals("Blue Song", MediaState.lastTitle)
        assertEquals("The Singers", MediaHolder.description)
        assertEquals("com.example.player", MediaState.musicPackage)
        // its small music view sits in the collapsed island, which keeps the island's size
        IslandTestState.until { MyAccesibilityService.relSmallMusicLayout_visibility == View.VISIBLE }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertTrue(MyAccesibilityService.relSmallMusicLayout!!.isShown)
        assertEquals(MyAccesibilityService.collapsed_iv!!.height, MyAccesibilityService.mFloatingSmallView!!.height)
    }

    @Test
    fun aTapOnTheMusicIslandOpensTheMusicPanelWhoseButtonsReachThePlayer() {
        val controller = play("com.example.player", "Green Song", "The Players")
        // the player's side of its session: what the island's controls send it
        val sent = mutableListOf<String>()
        val binder = Class.forName("android.media.session.ISessionController")
        MediaController::class.java.getDeclaredField("mSessionBinder").apply { isAccessible = true }
            .set(controller, Proxy.newProxyInstance(binder.classLoader, arrayOf(binder)) { _, m, _ -> sent += m.name; null })
        IslandTestState.until { MyAccesibilityService.relSmallMusicLayout_visibility == View.VISIBLE }
        IslandTestState.tap(MyAccesibilityService.mFloatingSmallView!!)
        IslandTestState.until { NotchViewHolder.musicVisibility == View.VISIBLE }
        // the panel's scene plays on drawn frames: draw the island's window until it is open
        val frame = Canvas(Bitmap.createBitmap(400, 600, Bitmap.Config.ARGB_8888))
        IslandTestState.until { MyAccesibilityService.mFloatingBigView!!.draw(frame); NotchViewHolder.musicMotion!!.currentState == R.id.end }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertTrue(NotchViewHolder.musicTitle!!.isShown)
        assertEquals("Green Song", NotchViewHolder.musicTitle!!.text.toString())
        assertEquals("The Players", NotchViewHolder.musicText!!.text.toString())
        for (id in listOf(R.id.imgNextMusic, R.id.imgPrevMusic, R.id.imgPlayMusic)) {
            NotchViewHolder.musicLayout!!.findViewById<View>(id).performClick()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        }
        assertEquals(listOf("next", "previous", "pause"), sent)
    }

    @Test
    fun blockedPlayerIsNotShown() {
        AppPrefs.putBoolean(ctx, "music_com.example.blocked", true)
        play("com.example.blocked", "Hidden Song", "Nobody")
        assertNotEquals("Hidden Song", MediaState.lastTitle)
        assertNotEquals(View.VISIBLE, MyAccesibilityService.relSmallMusicLayout?.visibility)
    }
}
