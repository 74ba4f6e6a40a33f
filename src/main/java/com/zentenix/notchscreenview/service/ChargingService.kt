/*
 * Keeps a battery-level string current and opens a charging screen when power is connected.
 * onCreate reads the sticky ACTION_BATTERY_CHANGED intent into the shared companion field level,
 * falling back to lastBatteryLevel() or 50. It then registers the nested PowerConnectionReceiver
 * for power-connected, power-disconnected and battery-changed broadcasts, and onDestroy
 * unregisters it. The receiver acts only while the "service" preference is true: connecting power
 * launches the chosen screen, disconnecting finishes the show activities, and each battery change
 * updates level and posts the value to activities with a live static instance. updateView resolves
 * a level string through a chain of fallbacks.
 */
package com.zentenix.notchscreenview.service

import android.app.Activity
import android.app.KeyguardManager
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.os.BatteryManager
import android.os.Build
import android.os.IBinder
import android.os.SystemClock
import android.os.UserManager

import com.zentenix.notchscreenview.Models.BatteryInfo
import com.zentenix.notchscreenview.activity.AnimatorActivity
import com.zentenix.notchscreenview.activity.WaveThemeCreateActivity
import com.zentenix.notchscreenview.showAct.ShowCustomAnimActivity
import com.zentenix.notchscreenview.showAct.ShowWaveThemeActivity



import app.keywords.DynamicPreferenceStore

class ChargingService : Service() {
    /**
     * Non-null only while the receiver is registered; onCreate checks it to avoid a second
     * registration and onDestroy clears it after unregistering.
     */
    private var myBroadcastReceiver: BroadcastReceiver? = null
    private var shDynamicPreference: DynamicPreferenceStore? = null


    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun onCreate() {
        super.onCreate()
        // Created before the try so the catch branch can still fall back to lastBatteryLevel().
        shDynamicPreference = DynamicPreferenceStore(applicationContext)
        try {
            val iFilter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
            // Passing a null receiver only returns the current sticky battery intent and registers
            // nothing, so nothing needs unregistering later.
            val batteryStatus = applicationContext.registerReceiver(
                null,
                iFilter
            )
            // A missing intent or extra gives -1, which fails the 0..100 check and sends control
            // to the saved level.
            val batLevel = batteryStatus?.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) ?: -1
            if (batLevel in 0..100) {
                level = batLevel.toString()
                shDynamicPreference?.saveBatteryLevel(batLevel)
            } else {
                // 50 is used when the store is null or gives null.
                val savedLevel = shDynamicPreference?.lastBatteryLevel() ?: 50
                level = savedLevel.toString()
            }
        } catch (e: Exception) {
            level = (shDynamicPreference?.lastBatteryLevel() ?: 50).toString()
        }
        try {
                if (myBroadcastReceiver == null) {
                    myBroadcastReceiver = PowerConnectionReceiver()
                val intentFilter = IntentFilter().apply {
                    addAction(Intent.ACTION_POWER_CONNECTED)
                    addAction(Intent.ACTION_POWER_DISCONNECTED)
                    addAction(Intent.ACTION_BATTERY_CHANGED)
                }
                // The overload taking an export flag exists only from TIRAMISU, so older versions
                // use the two-argument form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    registerReceiver(myBroadcastReceiver, intentFilter, RECEIVER_EXPORTED)
                } else {
                    registerReceiver(myBroadcastReceiver, intentFilter)
                }
                }
        }catch (ignore:Exception){}
    }

    override fun onDestroy() {
        try {
            myBroadcastReceiver?.let {
                unregisterReceiver(it)
                // Clearing the field after unregistering keeps it in step with the registration
                // state; if unregisterReceiver throws, the field keeps its value.
                myBroadcastReceiver = null
            }
        }catch (ignore:Exception){}
        super.onDestroy()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // START_STICKY asks the system to recreate the service after it is killed, so onCreate
        // runs again and registers a new receiver.
        return START_STICKY
    }

     /**
      * Exceptions from either call are swallowed, so this returns normally from any state.
      */
     fun stopMyService() {
        try {
            stopForeground(true)
            stopSelf()
        } catch (ignore: Exception) {
        }
    }

    /**
     * A nested class without inner, so it holds no reference to the service and reads all state
     * through preferences and companion fields.
     */
    class PowerConnectionReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            try {
                val action = intent.action ?: return
                val shDynamicPrefrence = DynamicPreferenceStore(context)
                // A null prefs object counts as false, so every broadcast is then ignored.
                val isServiceOpen = shDynamicPrefrence.prefs?.getBoolean("service", false) == true
                if (!isServiceOpen) return

                when (action) {
                    Intent.ACTION_POWER_CONNECTED -> {
                        // Ignore repeated power-connected events within 3 seconds
                        val now = SystemClock.elapsedRealtime()
                        // With lastScreenOpenTime at 10000 ms, a connect at 12500 ms gives 2500 <
                        // 3000 and returns, while one at 13000 ms goes on. The time is recorded
                        // before startScreen, so a launch later skipped by the lock check still
                        // starts the 3 s window.
                        if (now - lastScreenOpenTime < 3000) return
                        lastScreenOpenTime = SystemClock.elapsedRealtime()
                        startScreen(shDynamicPrefrence, intent, context)
                    }

                    Intent.ACTION_POWER_DISCONNECTED -> {
                        try {
                            // Each instance is null when that screen is not showing; only this
                            // finish has its own try, the next relies on the outer catch.
                            ShowWaveThemeActivity.instance?.finish()
                        } catch (ignore: Exception) {
                        }
                        ShowCustomAnimActivity.instance?.finish()
                    }

                    Intent.ACTION_BATTERY_CHANGED -> {
                        val batteryInfo = BatteryInfo(intent)
                        // updateView may fall back to the sticky broadcast or stored value, so the
                        // result can differ from what the intent carries; it is parsed again
                        // because a non-numeric string can come back unchanged.
                        val batteryLevel = updateView(context, batteryInfo)
                        val batteryPercentage = batteryLevel.toIntOrNull()
                        // An out-of-range or non-numeric result leaves level and the stored value
                        // unchanged and skips every activity update.
                        if (batteryPercentage != null && batteryPercentage in 0..100) {
                            level = batteryLevel
                            shDynamicPrefrence.saveBatteryLevel(batteryPercentage)
                            try {
                                val customAct = ShowCustomAnimActivity.instance
                                if (customAct != null) {
                                    // Each live activity gets its own BatteryLevelUiTask, and the second
                                    // argument differs per target. An unparsable level defaults to
                                    // 50 here and to 0 in the editor branches below.
                                    val batteryLevelC = updateView(customAct, BatteryInfo(intent)).toIntOrNull() ?: 50
                                    if (batteryLevelC in 0..100) {
                                        ShowCustomAnimActivity.instance?.runOnUiThread(
                                            BatteryLevelUiTask(batteryLevelC, 1)
                                        )
                                    }
                                }
                            } catch (ignore: Exception) {
                            }
                            try {
                                val currentAct = ShowWaveThemeActivity.instance
                                if (currentAct != null) {
                                    val batteryLevelI = updateView(currentAct, BatteryInfo(intent)).toIntOrNull() ?: 50
                                    if (batteryLevelI in 0..100) {
                                        ShowWaveThemeActivity.instance?.runOnUiThread(BatteryLevelUiTask(batteryLevelI, 2))
                                    }
                                }
                            } catch (ignore: java.lang.Exception) {
                            }
                            try {
                                val currentAct1 = WaveThemeCreateActivity.instance
                                if (currentAct1 != null) {
                                    val newBatteryLevel = updateView(currentAct1, BatteryInfo(intent)).toIntOrNull() ?: 0
                                    // Posting is skipped when the activity's own batteryLevel
                                    // already equals the new value; active is set true just before
                                    // the post.
                                    if (newBatteryLevel in 0..100 && WaveThemeCreateActivity.batteryLevel != newBatteryLevel) {
                                        WaveThemeCreateActivity.active = true
                                        WaveThemeCreateActivity.instance?.runOnUiThread(
                                            BatteryLevelUiTask(newBatteryLevel, 4)
                                        )
                                    }
                                }
                            } catch (ignore: Exception) {
                            }
                            // This block has no try of its own, so an exception here is caught by
                            // the outer catch in onReceive.
                            val currentAct2 = AnimatorActivity.instance
                            if (currentAct2 != null) {
                                val batteryLevel2 = updateView(currentAct2, BatteryInfo(intent)).toIntOrNull() ?: 0
                                if (batteryLevel2 in 0..100 && AnimatorActivity.batteryLevel != batteryLevel2) {
                                    AnimatorActivity.instance?.runOnUiThread(
                                        BatteryLevelUiTask(batteryLevel2, 3)
                                    )
                                }
                            }
                        }
                    }
                }
            } catch (ignore: Exception) {
            }
        }

        private fun startScreen(
            shDynamicPrefrence: DynamicPreferenceStore,
            intent: Intent,
            context: Context
        ) {
            // Null prefs counts as lockScreen off.
            val isScreenLock =
                shDynamicPrefrence.prefs != null && shDynamicPrefrence.prefs?.getBoolean(
                    "lockScreen",
                    false
                ) == true
            val isPhoneLocked = isPhoneLocked(context)
            // With lockScreen on, the screen opens only while the keyguard is locked; with it off,
            // it opens in either state. A failing keyguard query counts as unlocked, so lockScreen
            // mode then shows nothing.
            if (isScreenLock && !isPhoneLocked) return
            openAct(shDynamicPrefrence, intent, context)
        }

        private fun isPhoneLocked(context: Context): Boolean {
            return try {
                val keyguardManager =
                    context.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
                keyguardManager.isKeyguardLocked
            } catch (ignore: Exception) {
                false
            }
        }

        private fun openAct(
            shDynamicPrefrence: DynamicPreferenceStore,
            intent: Intent,
            context: Context
        ) {
            // Only "cs_anim" and "newTheme" map to an activity; any other value, null included,
            // returns without launching.
            val selectedScreen = shDynamicPrefrence.savedScreenType()
            val targetAct: Class<out Activity?> = when (selectedScreen) {
                "cs_anim" -> ShowCustomAnimActivity::class.java
                "newTheme" -> ShowWaveThemeActivity::class.java
                else -> return
            }
            val actIntent = Intent(context, targetAct).apply {
                // Starting an activity from a non-activity context such as this receiver's needs
                // FLAG_ACTIVITY_NEW_TASK.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                putExtra("fromservice", true)
            }
            context.startActivity(actIntent)
        }

        companion object {
            /**
             * Shared by all receiver instances in the process, so the 3 s window holds although
             * onReceive keeps no state of its own; it is 0 again after a process restart.
             */
            private var lastScreenOpenTime: Long = 0
        }
    }

    companion object {
        @JvmField
        var level: String = "50"

        // Uses the reported level if valid, otherwise the sticky battery broadcast, otherwise the last saved level
        fun updateView(context: Context, batteryInfo: BatteryInfo): String {
            var batteryText: String
            try {
                batteryText = batteryInfo.level().toString()
                // For example, a level() of 85 returns "85" at once, 150 falls through to the
                // sticky broadcast, and a non-empty non-numeric string is returned as is.
                if (batteryText.isNotEmpty()) {
                    val parsedLevel = batteryText.toIntOrNull()
                    if (parsedLevel != null) {
                        if (parsedLevel in 0..100) {
                            return batteryText
                        }
                    } else {
                        return batteryText
                    }
                }
                val intentFilter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
                val batteryStatus = context.registerReceiver(null, intentFilter)
                val batLevel = batteryStatus?.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) ?: -1
                if (batLevel in 0..100) {
                    return batLevel.toString()
                }
                // Before the user first unlocks, credential-protected storage cannot be read, so
                // the same file name is opened in device-protected storage; last_battery_level is
                // read with 50 as default.
                val userManager = context.getSystemService(Context.USER_SERVICE) as UserManager?
                val prefs: SharedPreferences? = if (userManager != null && userManager.isUserUnlocked) {
                    context.getSharedPreferences("Dynamic_Island", Context.MODE_PRIVATE)
                } else {
                    context.createDeviceProtectedStorageContext()?.getSharedPreferences("Dynamic_Island", Context.MODE_PRIVATE)
                }
                prefs?.edit()
                batteryText = (prefs?.getInt("last_battery_level", 50) ?: 50).toString()
            } catch (e: Exception) {
                // The catch repeats the stored-value lookup, so an exception in the steps above
                // still ends with the saved level or 50; an exception thrown here reaches the
                // caller.
                val userManager = context.getSystemService(Context.USER_SERVICE) as UserManager?
                val prefs: SharedPreferences? = if (userManager != null && userManager.isUserUnlocked) {
                    context.getSharedPreferences("Dynamic_Island", Context.MODE_PRIVATE)
                } else {
                    context.createDeviceProtectedStorageContext()?.getSharedPreferences("Dynamic_Island", Context.MODE_PRIVATE)
                }
                prefs?.edit()
                batteryText = (prefs?.getInt("last_battery_level", 50) ?: 50).toString()
            }
            return batteryText
        }
    }
}
