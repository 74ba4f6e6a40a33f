/*
 * Runs one step of MainActivity's startup work, chosen by pass. The steps are scheduling a reset
 * and registering the call listener, checking the device key against the activation list and
 * seeding preferences, showing the hidden-app count, counting apps in the background, or chaining
 * the last two. Pass 4 runs pass 3 on the IO dispatcher, casts its result to Int and hands it to
 * pass 2 on the main dispatcher. Pass 3 is the only pass that returns processAppListInBackground's
 * result, and every other pass returns Unit.
 */
package app.listeners

import android.content.Context
import android.os.UserManager
import app.call.notification.CallNotificationMonitor
import app.keywords.AppPrefs
import app.keywords.PopupSettingsStore
import app.notch.AnimationState
import app.notch.NotchController2
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.activity.MainActivity
import com.zentenix.notchscreenview.helpers.MyAppIsland
import com.zentenix.notchscreenview.utils.RemoteUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun MainActivity.runMainActivityCoroutine(pass: Int, newCount: Int): Any? {
    when (pass) {
        0 -> {
            val context = applicationContext
            NotchController2.tertiaryInstance.scheduleReset(context)
            CallNotificationMonitor.registerPhoneListener(this)
        }
        1 -> {
            MainActivity.keyCoupon = RemoteUtils.generateUniqueDeviceKey(this)
            val list = MyAppIsland.instance?.activation?.keyList
            // Premium is changed only when both the generated key and the remote list are
            // non-empty. Otherwise the stored premium flag is left as it was.
            if (!MainActivity.keyCoupon.isNullOrEmpty() && !list.isNullOrEmpty()) {
                if (list.contains(MainActivity.keyCoupon)) {
                    AppPrefs.setManualPremium(this, true)
                    withContext(Dispatchers.Main, androidx.room.f_2(this, null, 10) as suspend CoroutineScope.() -> Unit)
                } else {
                    AppPrefs.setManualPremium(this, false)
                }
            }
            try {
                if (PopupSettingsStore.permissionPrefs == null) {
                    val userManager = (this as Context).getSystemService(Context.USER_SERVICE) as UserManager?
                    PopupSettingsStore.permissionPrefs = if (userManager?.isUserUnlocked == true) {
                        (this as Context).getSharedPreferences("time_pref_key", Context.MODE_PRIVATE)
                    } else {
                        (this as Context).createDeviceProtectedStorageContext()?.getSharedPreferences("time_pref_key", Context.MODE_PRIVATE)
                    }
                }
            } catch (e: Exception) {
            }
            try {
                // A stored 0 counts as never set, so the first run with a readable file records
                // the current time once and later runs keep it. If there is no handle, the read
                // gives 0L but the write does nothing.
                if ((PopupSettingsStore.permissionPrefs?.getLong("key_feature_last_shown_time", 0) ?: 0L) == 0L) {
                    PopupSettingsStore.permissionPrefs?.edit()?.putLong("key_feature_last_shown_time", System.currentTimeMillis())?.apply()
                }
            } catch (e: Exception) {
            }
        }
        2 -> {
            tv_hideapp_count!!.text = newCount.toString()
            try {
                // Only a count of exactly 1 picks the singular string, so 0 and larger counts use
                // the plural.
                tv_hideapp_app!!.setResId(if (newCount == 1) R.string.app else R.string.apps)
            } catch (e: Exception) {
            }
        }
        3 -> return processAppListInBackground()
        4 -> {
            try {
                val updated = withContext(Dispatchers.IO) {
                    runMainActivityCoroutine(3, 0) as Int
                }
                withContext(Dispatchers.Main) {
                    runMainActivityCoroutine(2, updated)
                }
            } catch (e: Exception) {
            }
        }
        else -> {
            AnimationState.initialize()
            AnimationState.setInitialized(true)
            CallNotificationMonitor.registerPhoneListener(this)
        }
    }
    return Unit
}
