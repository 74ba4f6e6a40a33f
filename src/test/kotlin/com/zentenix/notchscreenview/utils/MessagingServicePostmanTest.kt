package com.zentenix.notchscreenview.utils

import android.app.NotificationManager
import android.os.Bundle
import androidx.core.app.NotificationCompat
import app.keywords.PremiumManager
import com.google.firebase.messaging.RemoteMessage
import com.zentenix.notchscreenview.activity.MainActivity
import com.zentenix.notchscreenview.activity.PremiumActivity
import com.zentenix.notchscreenview.activity.SplashActivity
import org.junit.Assert.assertEquals
import com.zentenix.notchscreenview.activity.freshPreferences
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A push message delivered to the messaging service posts one notification, opening the screen it names. */
@RunWith(RobolectricTestRunner::class)
class MessagingServicePostmanTest {
    @Before
    fun fresh() = freshPreferences()

    private val app get() = RuntimeEnvironment.getApplication()

    private fun deliver(vararg data: Pair<String, String>): android.app.Notification {
        val service = Robolectric.buildService(MessagingServicePostman::class.java).create().get()
        service.onMessageReceived(RemoteMessage(Bundle().apply { data.forEach { putString(it.first, it.second) } }))
        return shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(509)
    }

    @Test
    fun messagePostsItsTitleAndBody() {
        val n = deliver("title" to "New themes", "description" to "Try the wave island", "screen_name" to "premium")
        assertEquals("New themes", n.extras.getString(NotificationCompat.EXTRA_TITLE))
        assertEquals("Try the wave island", n.extras.getString(NotificationCompat.EXTRA_TEXT))
        assertEquals("dynamic_island_channel", n.channelId)
    }

    @Test
    fun screenNameChoosesTheScreenAndPremiumUsersGoHome() {
        val service = Robolectric.buildService(MessagingServicePostman::class.java).create().get()
        assertEquals(PremiumActivity::class.java, service.getScreenClass("Premium"))
        assertEquals(MainActivity::class.java, service.getScreenClass("home"))
        assertEquals(SplashActivity::class.java, service.getScreenClass(null))
        PremiumManager.savePurchase(app, "lifetime_premium", System.currentTimeMillis())
        assertEquals(MainActivity::class.java, service.getScreenClass("premium"))
    }

    @Test
    fun messageWithoutTextGetsTheDefaultOnes() {
        val n = deliver()
        assertEquals("Dynamic Island", n.extras.getString(NotificationCompat.EXTRA_TITLE))
        assertEquals("Experience dynamic notch for better look.", n.extras.getString(NotificationCompat.EXTRA_TEXT))
    }
}
