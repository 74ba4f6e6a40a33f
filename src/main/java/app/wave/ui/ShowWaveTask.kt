/*
 * Runs one of several jobs for ShowWaveThemeActivity, chosen by taskId, and is posted on the
 * activity's handlers. Jobs 1 and 2 re-post the activity's stored retry task until lock-screen
 * display or overlay permission is granted. Once granted, they bring MainActivity and then the
 * theme activity to the front and apply the theme. Job 4 builds the wave screen: layout, wave
 * colors, icon, font, battery percentage and an auto-dismiss timer that posts job 6. Job 5 applies
 * the theme once battery optimizations are ignored, and any id without its own branch closes the
 * screen.
 */
package app.wave.ui

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.BatteryManager
import android.os.Handler
import android.os.Looper
import android.os.PowerManager
import android.os.SystemClock
import android.os.UserManager
import android.provider.Settings
import android.view.View
import app.keywords.PopupSettingsStore
import app.keywords.ThemeCatalog
import app.notch.ViewResetTask
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.activity.MainActivity
import com.zentenix.notchscreenview.languageutils.MyUtils
import com.zentenix.notchscreenview.service.ChargingService
import com.zentenix.notchscreenview.showAct.ShowWaveThemeActivity

/**
 * Holds the activity strongly and reads and writes many of its fields, such as handlers, tasks,
 * waveView and binding, so all shared state lives in the activity, not here.
 */
class ShowWaveTask(private val activity: ShowWaveThemeActivity, private val taskId: Int) :
    Runnable {

    /**
     * Ids 0 and 3 do nothing, and every id above 5, including the 6 posted by the timer below,
     * falls to the else branch.
     */
    override fun run() {
        when (taskId) {
            0 -> {}
            1 -> {
                // Until the permission is enabled, the else branch keeps the poll alive by
                // re-posting retryTask, and polling ends as soon as retryTask or retryHandler is
                // null.
                if (MyUtils.isShowOnLockScreenPermissionEnable(activity)) {
                    // Permission granted - bring the app back to the front
                    SystemClock.elapsedRealtime()

                    // MainActivity is started first with CLEAR_TOP and SINGLE_TOP, then the theme
                    // activity with REORDER_TO_FRONT, so the theme screen ends up above
                    // MainActivity; swapping the two calls would leave MainActivity on top.
                    val mainActivityIntent =
                        Intent(activity, MainActivity::class.java)
                    mainActivityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    activity.startActivity(mainActivityIntent)
                    val themeActivityIntent =
                        Intent(activity, ShowWaveThemeActivity::class.java)
                    themeActivityIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                    // The current themeType is passed along so the reordered activity keeps
                    // showing the same theme.
                    themeActivityIntent.putExtra(
                        "themeType",
                        activity.themeType
                    )
                    activity.startActivity(themeActivityIntent)

                    // Call checkPermissions() to continue flow
                    if (ShowWaveThemeActivity.checkPermissions(activity)) {
                        activity.applyTheme()
                    } else {
                        // Clears the rateresumechecker flag on MainActivity's companion when
                        // checkPermissions reports that permissions are still missing.
                        MainActivity.Companion.rateresumechecker = false
                    }

                    // Stop further checks
                    try {
                        activity.retryHandler?.removeCallbacks(ShowWaveTask(activity, 3))
                        // Nulling retryHandler makes the re-post guard in the else branch false,
                        // so a later run of this job cannot schedule another check.
                        activity.retryHandler = null
                    } catch (e: Exception) {
                        // Ignore
                    }
                } else {
                    // Permission not granted yet - continue checking after delay
                    if (activity.retryTask != null && activity.retryHandler != null) {
                        // Posts the Runnable stored in retryTask, after retryDelay is widened to
                        // Long for the handler.
                        activity.retryHandler!!.postDelayed(
                            activity.retryTask!!,
                            activity.retryDelay.toLong()
                        )
                    }
                }
            }

            2 -> {
                // Same flow as job 1, but it polls Settings.canDrawOverlays and uses
                // permissionHandler, permissionTask and permissionRetryDelay instead.
                if (Settings.canDrawOverlays(activity)) {
                    // Permission granted - bring the app back to the front
                    SystemClock.elapsedRealtime()

                    val mainActivityIntent =
                        Intent(activity, MainActivity::class.java)
                    mainActivityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    activity.startActivity(mainActivityIntent)
                    val themeActivityIntent =
                        Intent(activity, ShowWaveThemeActivity::class.java)
                    themeActivityIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                    themeActivityIntent.putExtra(
                        "themeType",
                        activity.themeType
                    )
                    activity.startActivity(themeActivityIntent)

                    // Call checkPermissions() to continue flow
                    if (ShowWaveThemeActivity.checkPermissions(activity)) {
                        activity.applyTheme()
                    } else {
                        MainActivity.Companion.rateresumechecker = false
                    }

                    // Stop further checks
                    try {
                        activity.permissionHandler?.removeCallbacks(ViewResetTask(activity, 25))
                        // As in job 1, nulling permissionHandler disables the re-post guard below,
                        // so checking stops.
                        activity.permissionHandler = null
                    } catch (e: Exception) {
                        // Ignore
                    }
                } else {
                    // Permission not granted yet - continue checking after delay
                    if (activity.permissionTask != null && activity.permissionHandler != null) {
                        activity.permissionHandler!!.postDelayed(
                            activity.permissionTask!!,
                            activity.permissionRetryDelay.toLong()
                        )
                    }
                }
            }

            3 -> {}
            // Configures the whole wave screen, and every later step that touches
            // activity.waveView depends on the layout choice made first.
            4 -> {
                try {
                    // If themeManager or its prefs are null, the font falls back to
                    // "font/font_1.ttf" and both colors to 0, and those values are passed on
                    // unchanged.
                    val ntFont: String = activity.themeManager?.prefs
                        ?.getString("ntFont", "font/font_1.ttf") ?: "font/font_1.ttf"
                    val savedWaveColor: Int =
                        activity.themeManager?.prefs?.getInt("nwColor", 0) ?: 0
                    val savedTextColor: Int =
                        activity.themeManager?.prefs?.getInt("ntwTextColor_ca", 0) ?: 0

                    // Pick the layout for the current theme
                    val themeType: Int = activity.themeType
                    // A nonzero themeType is resolved to a background through ThemeCatalog, while
                    // 0 falls back to activity.currentThemeRes, and both results are compared with
                    // R.drawable.owl.
                    if (themeType != 0) {
                        val themeRes: Int = ThemeCatalog.getBackgroundRes(themeType)
                        // Show/hide layouts based on theme
                        if (themeRes == R.drawable.owl) {
                            // The owl case shows owlLayout, hides defaultLayout and points
                            // waveView and shimmerLayout at the owl wave view and secondShimmer;
                            // the other case uses defaultWaveView and firstShimmer.
                            activity.binding?.owlLayout?.visibility = View.VISIBLE
                            activity.binding?.defaultLayout?.visibility = View.GONE
                            activity.waveView = activity.binding?.owlWaveView
                            activity.shimmerLayout = activity.secondShimmer
                        } else {
                            activity.binding?.owlLayout?.visibility = View.GONE
                            activity.binding?.defaultLayout?.visibility = View.VISIBLE
                            activity.waveView = activity.binding?.defaultWaveView
                            activity.shimmerLayout = activity.firstShimmer
                        }
                    } else {
                        // No theme type: decide by the current theme drawable
                        if (activity.currentThemeRes == R.drawable.owl) {
                            activity.binding?.owlLayout?.visibility = View.VISIBLE
                            activity.binding?.defaultLayout?.visibility = View.GONE
                            activity.waveView = activity.binding?.owlWaveView
                            activity.shimmerLayout = activity.secondShimmer
                        } else {
                            activity.binding?.owlLayout?.visibility = View.GONE
                            activity.binding?.defaultLayout?.visibility = View.VISIBLE
                            activity.waveView = activity.binding?.defaultWaveView
                            activity.shimmerLayout = activity.firstShimmer
                        }
                    }

                    activity.waveView?.setGradientOrientation(false)

                    // Get theme colors and apply to wave view
                    val colorResult: Any? =
                        activity.resolveThemeColor(savedWaveColor, 1)

                    // resolveThemeColor returns either a single Int or a List of color strings,
                    // and any other result, null included, leaves the wave colors unchanged.
                    if (colorResult is Int) {
                        activity.waveView?.setGradientColors(colorResult)
                    } else if (colorResult is List<*>) {
                        val rawColors: MutableList<Int> =
                            java.util.ArrayList<Int>()
                        for (colorString: Any? in colorResult) {
                            // A non-String element throws ClassCastException and a malformed
                            // string makes parseColor throw; the outer catch then skips the icon,
                            // font and updateThemeViews steps.
                            rawColors.add(Color.parseColor(colorString as String))
                        }

                        // Convert to IntArray and apply to WaveView
                        val colorsArray: IntArray = rawColors.toIntArray()
                        activity.waveView?.setGradientColors(*colorsArray)
                    }

                    // Apply theme icon/drawable if available
                    if (activity.currentThemeRes != 0) {
                        val themeTypeForIcon: Int = activity.themeType
                        if (themeTypeForIcon != 0) {
                            // Use theme background from ThemeCatalog when theme type is available
                            val themeBackgroundRes: Int =
                                ThemeCatalog.getBackgroundRes(themeTypeForIcon)
                            activity.binding?.iconImage?.setImageResource(themeBackgroundRes)
                            activity.binding?.iconContainer?.visibility = View.VISIBLE
                        } else {
                            // Fallback to drawable resource
                            activity.binding?.iconImage?.setImageResource(activity.currentThemeRes)
                            activity.binding?.iconContainer?.visibility = View.GONE
                        }
                    }

                    activity.applyFontAndColor(savedTextColor, ntFont)

                    // Update theme views with themeRes
                    val themeTypeForViews: Int = activity.themeType
                    // Uses the same rule as the layout choice, for example themeType 0 with
                    // currentThemeRes set passes currentThemeRes to updateThemeViews.
                    val backgroundRes: Int = if (themeTypeForViews != 0)
                        ThemeCatalog.getBackgroundRes(themeTypeForViews)
                    else
                        activity.currentThemeRes
                    activity.updateThemeViews(backgroundRes)
                } catch (e: Exception) {
                    // Ignore theme configuration errors
                }


                // Set battery percentage - try to get from intent first, then ChargingService, then the saved level
                var batteryLevel: kotlin.Int = 50
                // registerReceiver with a null receiver only returns the last sticky
                // ACTION_BATTERY_CHANGED intent, and a missing intent or extra yields -1.
                try {
                    // Try to get current battery level from intent
                    val batteryStatus: Intent? =
                        activity.registerReceiver(
                            null,
                            IntentFilter(Intent.ACTION_BATTERY_CHANGED)
                        )
                    val intentLevel: kotlin.Int =
                        batteryStatus?.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) ?: -1
                    // Only raw levels from 0 to 100 are accepted and saved, with no EXTRA_SCALE
                    // applied; for example 73 is saved and shown.
                    if (intentLevel >= 0 && intentLevel < 101) {
                        // Save it for future use
                        activity.themeManager?.saveBatteryLevel(intentLevel)
                        batteryLevel = intentLevel
                    } else {
                        // Try ChargingService
                        val level: kotlin.Int = ChargingService.level.toIntOrNull() ?: -1

                        if (level >= 0 && level < 101) {
                            activity.themeManager?.saveBatteryLevel(level)
                            batteryLevel = level
                        } else {
                            // When themeManager is null the starting value of 50 remains.
                            batteryLevel = activity.themeManager?.getSavedBatteryLevel() ?: batteryLevel
                        }
                    }
                } catch (e: Exception) {
                    // If anything fails, use saved battery level
                    batteryLevel = activity.themeManager?.getSavedBatteryLevel() ?: batteryLevel
                }
                activity.setPercentText(batteryLevel)

                // Setup auto-dismiss timer based on battery_screen_timeout setting
                try {
                    // permissionPrefs is opened at most once and cached in PopupSettingsStore.
                    // When the user is unlocked it uses normal credential storage; before unlock
                    // it uses device-protected storage, because credential storage is not
                    // available then.
                    if (PopupSettingsStore.permissionPrefs == null) {
                        val userManager: UserManager? =
                            activity.getSystemService(Context.USER_SERVICE) as UserManager?
                        if (userManager != null && userManager.isUserUnlocked) {
                            PopupSettingsStore.permissionPrefs =
                                activity.getSharedPreferences("time_pref_key", Context.MODE_PRIVATE)
                        } else {
                            // Both branches open a file named "time_pref_key", but in different
                            // storage areas, so values written in one are not seen in the other.
                            val context: Context? = activity.createDeviceProtectedStorageContext()
                            if (context != null) {
                                PopupSettingsStore.permissionPrefs =
                                    context.getSharedPreferences(
                                        "time_pref_key",
                                        Context.MODE_PRIVATE
                                    )
                            }
                        }
                    }
                } catch (e: Exception) {
                    // Ignore
                }

                // Reads an index rather than a duration; a missing store or a read failure yields
                // index 3.
                val batteryScreenTimeout: kotlin.Int = try {
                    if (PopupSettingsStore.permissionPrefs != null) PopupSettingsStore.permissionPrefs!!.getInt(
                        "key_battery_screen_timeout",
                        3
                    ) else 3 // Default to 25s (index 3)
                } catch (e: Exception) {
                    3 // Default to 25s
                }

                // Map battery_screen_timeout index to milliseconds
                val timerDuration: kotlin.Long = when (batteryScreenTimeout) {
                    0 -> 0L // Never
                    1 -> 5000L  // 5 seconds
                    2 -> 15000L // 15 seconds
                    3 -> 25000L // 25 seconds
                    else -> 0L // Default to never
                }

                // Index 2 gives 15000 ms, while 0 or an unmapped index such as 7 gives 0, and no
                // timer is set for 0.
                try {
                    // Cancel existing timer
                    if (activity.timerTask != null && activity.timerHandler != null) {
                        // Removing the previously stored instance keeps repeated runs of job 4
                        // from stacking several dismiss timers; it works because the same object
                        // that was posted is removed.
                        activity.timerHandler!!.removeCallbacks(activity.timerTask!!)
                    }

                    // Only set timer if duration is greater than 0
                    if (timerDuration > 0) {
                        if (activity.timerHandler == null) {
                            // The handler is created lazily on the main looper and then reused for
                            // later timers.
                            activity.timerHandler = Handler(Looper.getMainLooper())
                        }
                        // Job 6 reaches the else branch, which dismisses the screen and releases
                        // the wake lock.
                        val timerTask = ShowWaveTask(activity, 6)
                        activity.timerTask = timerTask
                        activity.timerHandler?.postDelayed(timerTask, timerDuration)
                    }
                } catch (e: Exception) {
                    // Ignore
                }
            }

            5 -> {
                val packageName: String? = activity.packageName
                val pm: PowerManager? =
                    activity.getSystemService(Context.POWER_SERVICE) as PowerManager?
                val isIgnoringOptimizations: Boolean =
                    pm!!.isIgnoringBatteryOptimizations(packageName)

                // The theme is applied only when the app is exempt from battery optimizations and
                // checkPermissions passes; otherwise nothing happens and the job is not
                // rescheduled.
                if (isIgnoringOptimizations && ShowWaveThemeActivity.checkPermissions(activity)) {
                    activity.applyTheme()
                }
            }

            else -> {
                // The screen is closed only for themeType 0, while the wake-lock release below
                // runs for every theme type.
                if (activity.themeType == 0) {
                    activity.onBackPressed()
                }
                try {
                    // The isHeld check avoids releasing a lock that is not held, and the catch
                    // absorbs any error from release.
                    if (activity.wakeLock != null && activity.wakeLock!!.isHeld) {
                        activity.wakeLock!!.release()
                    }
                } catch (e: Exception) {
                    // Ignore
                }
            }
        }
    }
}
