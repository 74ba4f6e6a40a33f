/*
 * Base activity that limits how often a remote-config preload runs and, on resume, requests update
 * information while an update dialog is open. lastRemoteCallTime lives in the companion object, so
 * its interval is shared by every subclass instance for the life of the process. onResume relies
 * on AppPrefs already holding the update dialog and update manager.
 */
package com.zentenix.notchscreenview.activity

import android.app.Dialog
import android.net.ConnectivityManager
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.zentenix.notchscreenview.utils.RemoteUtils
import com.google.android.play.core.appupdate.e_2
import app.listeners.ActivityCallbacks
import app.keywords.AppPrefs

open class BaseActivity : AppCompatActivity() {

    private var lastUpdateCheckTime: Long = 0
    private val UPDATE_CHECK_INTERVAL = (60 * 1000).toLong()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val currentTime = System.currentTimeMillis()
        // Preloads only when at least FIVE_MINUTES (4L * 60 * 1000 = 240,000 ms) has passed since
        // the last preload; a screen opened 100,000 ms after the previous one skips it. The first
        // call always passes because the time starts at 0.
        if (currentTime - lastRemoteCallTime >= FIVE_MINUTES) {
            lastRemoteCallTime = currentTime
            RemoteUtils.preloadRemoteConfig(this)
        }
    }

    override fun onResume() {
        super.onResume()

        try {
            val connectivityManager =
                getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetworkInfo = connectivityManager.getActiveNetworkInfo()
            // The update query runs only with an active or connecting network and only while
            // AppPrefs.updateDialog is showing; when a() returns a task, ActivityCallbacks is
            // added as its success listener, and every failure is swallowed.
            if (activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting()) {
                val dialog: Dialog? = AppPrefs.updateDialog
                if (dialog != null && dialog.isShowing()) {
                    val appUpdateManager: e_2? = AppPrefs.appUpdateManager
                    if (appUpdateManager != null) {
                        val appUpdateInfoTask = appUpdateManager.a()
                        if (appUpdateInfoTask != null) {
                            appUpdateInfoTask.addOnSuccessListener(
                                ActivityCallbacks(
                                    this
                                )
                            )
                        }
                    }
                }
            }
        } catch (_: Exception) {
        }
    }

    /**
     * Closes the screen. Offer screens override it to show their exit ad and release billing
     * first, then call this.
     */
    open fun handleBackPress() {
        finish()
    }

    companion object {
        var lastRemoteCallTime: Long = 0
        private const val FIVE_MINUTES = 4L * 60 * 1000
    }
}
