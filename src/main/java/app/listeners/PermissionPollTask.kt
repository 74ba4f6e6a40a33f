/*
 * Polls, on the activity's handler, whether one permission chosen by mode has been granted: the
 * accessibility service, showing on the lock screen, or drawing over other apps. When the
 * permission is granted, a run stamps MainActivity.backchecker, brings MainActivity back to the
 * front and removes the matching observer. Otherwise it reposts its runnable with the matching
 * interval, so the check repeats until success or until that runnable or handler is cleared. Any
 * other mode shows the success dialog instead of polling.
 */
package app.listeners

import android.content.ComponentName
import android.content.Intent
import android.os.SystemClock
import android.provider.Settings
import android.text.TextUtils
import app.keywords.PreferenceStore
import com.zentenix.notchscreenview.activity.MainActivity
import com.zentenix.notchscreenview.languageutils.MyUtils
import com.zentenix.notchscreenview.service.MyAccesibilityService

class PermissionPollTask(
    private val activity: MainActivity,
    private val mode: Int
) : Runnable {

    override fun run() {
        when (mode) {
            0 -> { // Accessibility
                val enabledServices = Settings.Secure.getString(activity.contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES)
                val myService = ComponentName(activity, MyAccesibilityService::class.java)

                // The secure setting holds colon-separated flattened component names. Each name is
                // parsed and compared with this app's service, and an unset setting counts as
                // disabled.
                val isSettingsEnabled = if (enabledServices != null) {
                    val colonSplitter = TextUtils.SimpleStringSplitter(':')
                    colonSplitter.setString(enabledServices)
                    var enabled = false
                    while (colonSplitter.hasNext()) {
                        val componentNameString = colonSplitter.next()
                        val enabledService = ComponentName.unflattenFromString(componentNameString)
                        if (enabledService != null && enabledService == myService) {
                            enabled = true
                            break
                        }
                    }
                    enabled
                } else {
                    false
                }

                // Being listed in settings is not enough to stop polling. The service's static
                // window manager must also be non-null.
                val isServiceRunning = MyAccesibilityService.mWindowManager != null

                if (isSettingsEnabled && isServiceRunning) {
                    MainActivity.backchecker = SystemClock.elapsedRealtime()

                    // With CLEAR_TOP and SINGLE_TOP, an existing MainActivity in the task receives
                    // the intent instead of a new copy being stacked on top.
                    val restartIntent = Intent(activity, MainActivity::class.java).apply {
                        flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                    }
                    activity.startActivity(restartIntent)

                    activity.removeAccebObserver()
                } else {
                    // The check is rescheduled only while both the runnable and the handler are
                    // set, so nulling either one ends the loop.
                    if (activity.pollingAccebRunnable != null && activity.pollingAccebHandler != null) {
                        activity.pollingAccebHandler!!.postDelayed(activity.pollingAccebRunnable!!, activity.pollingInterval)
                    }
                }
            }
            1 -> { // Lock Screen
                val canShowHint = MyUtils.isShowOnLockScreenPermissionEnable(activity)

                if (canShowHint) {
                    MainActivity.backchecker = SystemClock.elapsedRealtime()
                    PreferenceStore.putInt(activity, 1, "initialized_hintView")

                    val restartIntent = Intent(activity, MainActivity::class.java).apply {
                        flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                    }
                    activity.startActivity(restartIntent)

                    activity.removeLockObserver()
                } else {
                    if (activity.pollingLockRunnable != null && activity.pollingLockHandler != null) {
                        activity.pollingLockHandler!!.postDelayed(activity.pollingLockRunnable!!, activity.pollingLockInterval)
                    }
                }
            }
            2 -> { // Overlay
                // Settings.canDrawOverlays is the only check for this mode; no service state is
                // consulted.
                if (Settings.canDrawOverlays(activity)) {
                    MainActivity.backchecker = SystemClock.elapsedRealtime()

                    val restartIntent = Intent(activity, MainActivity::class.java).apply {
                        flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                    }
                    activity.startActivity(restartIntent)

                    activity.removeOverObserver()
                } else {
                    if (activity.pollingOverRunnable != null && activity.pollingOverHandler != null) {
                        activity.pollingOverHandler!!.postDelayed(activity.pollingOverRunnable!!, activity.pollingOverInterval)
                    }
                }
            }
            else -> activity.showSuccessDialog(null, 2)
        }
    }
}
