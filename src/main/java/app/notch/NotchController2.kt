/*
 * Drives the notch overlay's welcome reset and the screen wake-up tied to user clicks, keeping its
 * state in companion fields that every instance shares. hideNotch hides the options row and labels
 * and restarts the loading animation from zero. When that animation ends, welcomeRevealListener
 * shows them again, and hideNotch clears ready. acquireClickWakeLock replaces
 * NotchController.wakeLock with a fresh lock that turns the screen on for five seconds, and
 * scheduleReset posts a release of that lock ten seconds later on a single main-thread handler.
 * Both read the disable-click and keep-screen-on preferences first and do nothing when either is
 * set. findSpeakerView walks a view tree to record a speaker control by its resource entry name.
 */
package app.notch

import app.keywords.AppPrefs

import android.app.PendingIntent
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.PowerManager
import android.service.notification.StatusBarNotification
import android.view.View
import android.view.ViewGroup
import com.zentenix.notchscreenview.helpers.MyAppIsland
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

class NotchController2 {
    companion object {
        /** Shared instances the animator (click wake lock) and the main screen (reset) use. */
        @JvmField
        val secondaryInstance = NotchController2()

        @JvmField
        val tertiaryInstance = NotchController2()

        @JvmField
        var pendingIntent: PendingIntent? = null

        @JvmField
        var speakerView: View? = null

        /**
         * Set to true by findSpeakerView once a match is found; nothing shown here sets it back to
         * false, so it stays true across later searches.
         */
        @JvmField
        var speakerFound = false

        @JvmField
        var activeNotification: StatusBarNotification? = null

        /**
         * Holds the one handler whose pending release scheduleReset replaces on each call.
         */
        @JvmField
        var handler: Handler? = null

        /**
         * Starts true and is set to false only at the end of a hideNotch that threw no exception.
         */
        @JvmField
        var ready = true

        /** When the welcome loading animation ends, the options row and the labels animate in. */
        private val welcomeRevealListener = object : android.animation.AnimatorListenerAdapter() {
            // Restores what hideNotch set (alpha 0, translationY 100, scale 0.8) to alpha 1,
            // offset 0 and scale 1 over 300 ms.
            override fun onAnimationEnd(animation: android.animation.Animator) {
                NotchViews.optionsRow?.visibility = View.VISIBLE
                for (label in listOf(NotchViews.hintText, NotchViews.weatherLabel)) {
                    label?.visibility = View.VISIBLE
                    label?.animate()?.alpha(1f)?.translationY(0f)?.scaleX(1f)?.scaleY(1f)?.setDuration(300L)?.start()
                }
            }
        }

        /** Releases a click wake lock still held when the reset fires. */
        private val clickWakeLockRelease = Runnable {
            try {
                // The isHeld check skips release when the lock was never acquired or its
                // five-second timeout already freed it; any exception is swallowed.
                if (NotchController.wakeLock?.isHeld == true) NotchController.wakeLock?.release()
            } catch (_: Exception) {
            }
        }

        @JvmField
        val TertiaryManager = NotchController2()

        @JvmField
        val SecondaryManager = NotchController2()

        @JvmField
        val PrimaryManager = NotchController2()

        /**
         * Recursion is depth first and checks children before their parent, so when several views
         * match, the last one checked wins: a parent over its children, a later sibling over an
         * earlier one.
         */
        @JvmStatic
        fun findSpeakerView(rootView: View?) {
            if (rootView == null) return
            // Check children
            if (rootView is ViewGroup) {
                for (i in 0 until rootView.childCount) {
                    findSpeakerView(rootView.getChildAt(i))
                }
            }
            // Check current view's resource ID name
            val viewId = try {
                // A view with no id, or an id the resources cannot name, falls back to no_id,
                // which never matches the list.
                rootView.resources?.getResourceEntryName(rootView.id) ?: "no_id"
            } catch (e: Exception) {
                "no_id"
            }
            val speakerIdNames = listOf(
                "speaker_btn",        // Common pattern
                "speaker_button",     // Another common pattern
                "speakerButton",      // Camel case
                "btn_speaker",        // Reversed pattern
                "button_speaker",     // Another reversed pattern
                "iv_speaker",         // ImageView prefix
                "img_speaker",        // Image prefix
                "call_speaker_button",// Call context
                "call_btn_speaker",   // Call button pattern
                "speakerToggle",      // For toggle speakers
                "toggle_speaker",     // Another toggle pattern
                "speaker_icon",       // Icon reference
                "speaker_switch",     // Switch reference
                "speaker_layout",     // Layout container
                "speakerView",        // View reference
                "action_speaker",     // Action reference
                "imageButtonSpeaker", // Full name
                "btnSpeaker",         // Small button
                "speakerMode",        // Mode reference
                "ivSpeaker"          // Camel case ImageView
            )

            // Matching is exact and case sensitive, so a name like Speaker_btn is not recognised.
            if (viewId in speakerIdNames) {
                speakerView = rootView
                speakerFound = true
            }
        }
    }

    /**
     * Suspends but touches views directly, so it must be called on the main thread; an exception
     * stops it quietly and leaves ready unchanged.
     */
    suspend fun hideNotch(context: Context) {
        try {
            NotchViews.loadWelcomeView(context)
            NotchViews.optionsRow?.visibility = View.INVISIBLE
            val ttp = listOf(NotchViews.hintText, NotchViews.weatherLabel)
            for (btn in ttp) {
                btn?.visibility = View.INVISIBLE
                btn?.alpha = 0f
                btn?.translationY = 100f
                btn?.scaleX = 0.8f
                btn?.scaleY = 0.8f
            }
            NotchAnimator.showWelcome()
            // Reset the loading animation
            NotchViews.loadingAnimation?.apply {
                cancelAnimation()
                removeAllAnimatorListeners()
                clearAnimation()
                progress = 0f
                repeatCount = 0
                NotchViews.optionsRow?.visibility = View.INVISIBLE
                val elements = listOf(NotchViews.hintText, NotchViews.weatherLabel)
                for (element in elements) {
                    element?.visibility = View.INVISIBLE
                    element?.alpha = 0f
                    element?.translationY = 100f
                    element?.scaleX = 0.8f
                    element?.scaleY = 0.8f
                }
                addAnimatorListener(welcomeRevealListener)
                playAnimation()
            }
            NotchController2.ready = false
        } catch (_: Exception) {
        }
    }

    /**
     * Both steps switch to the main thread; sbn itself is not read here.
     */
    suspend fun handleNotificationPosted(context: Context, sbn: StatusBarNotification) {
        withContext(Dispatchers.Main) {
            NotchFlags.showNotification(context, false)
        }
        withContext(Dispatchers.Main) {
            MediaHolder.updateMedia()
        }
    }

    /**
     * Returns early without touching the handler when clicks are disabled or the screen is kept
     * on, so a release posted by an earlier call stays scheduled.
     */
    suspend fun scheduleReset(context: Context) {
        try {
            val flagvalue =
                withContext(Dispatchers.IO) {
                    AppPrefs.getValue(MyAppIsland.instance, MyAppIsland.flagDisableClick, false)
                } as Boolean
            val keepScreenOnPref =
                withContext(Dispatchers.IO) {
                    AppPrefs.getValue(MyAppIsland.instance, MyAppIsland.keepScreenOnKey, false)
                } as Boolean
            if (flagvalue || keepScreenOnPref) return
            try {
                // removeCallbacksAndMessages(null) drops every pending runnable on the old
                // handler, so repeated calls leave one release pending, 10 s after the last call.
                handler?.apply { removeCallbacksAndMessages(null) }
                handler = null
            } catch (_: Exception) {
            }
            handler = Handler(Looper.getMainLooper())
            handler?.postDelayed(clickWakeLockRelease, 10000)
        } catch (_: Exception) {
        }
    }

    suspend fun acquireClickWakeLock() {
        // Returns unless wakeOnClick is on; the 500 ms delay comes before the preferences are
        // read.
        if (!NotchController.wakeOnClick) return
        delay(500)
        val flagvalue =
            withContext(Dispatchers.IO) {
                AppPrefs.getValue(MyAppIsland.instance, MyAppIsland.flagDisableClick, false)
            } as Boolean
        val keepScreenOnPref =
            withContext(Dispatchers.IO) {
                AppPrefs.getValue(MyAppIsland.instance, MyAppIsland.keepScreenOnKey, false)
            } as Boolean
        if (flagvalue || NotchController.powerManager == null || keepScreenOnPref) return
        try {
            val tag = "zenteNix:UserClickWakeLock"
            // ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is taken, and
            // SCREEN_BRIGHT_WAKE_LOCK keeps it at full brightness while the lock is held.
            val flags = PowerManager.ACQUIRE_CAUSES_WAKEUP or PowerManager.SCREEN_BRIGHT_WAKE_LOCK
            // A previous lock that is still held is released before the reference is replaced, so
            // it is not left held.
            if (NotchController.wakeLock?.isHeld == true)
                NotchController.wakeLock?.release()
            NotchController.wakeLock = NotchController.powerManager?.newWakeLock(flags, tag)
            try {
                // The timeout frees the lock by itself after 5000 ms, sooner than the 10000 ms
                // release that scheduleReset posts.
                NotchController.wakeLock?.acquire(5000)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } catch (e: Exception) {
        }
    }
}
