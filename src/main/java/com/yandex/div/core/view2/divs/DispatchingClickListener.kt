/*
 * Dispatches a view click to one of several handlers picked by an integer kind fixed at
 * construction, with target and payload supplying the objects that handler works on. Several kinds
 * dismiss a dialog and open system settings: the app-details page, or the accessibility screen
 * with a delayed access check scheduled on the calling activity. One kind builds and shows a
 * city-search bottom sheet whose done button is itself a listener of kind 7. Another stores a
 * battery-notch choice in lazily opened preferences. Kinds 24 and 7 share the sheet held in
 * com.bumptech.glide.d_2.a_3: kind 24 replaces and shows it, and kind 7 dismisses it.
 */
package com.yandex.div.core.view2.divs

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.UserManager
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog as AppCompatAlertDialog
import androidx.recyclerview.widget.RecyclerView
import adapters.BatteryNotchAdapter
import adapter.CitySearchAdapter
import app.listeners.WeatherCallback
import com.zentenix.notchscreenview.Models.CityLocation
import location.GeoPoint
import com.zentenix.notchscreenview.Models.BatteryNotchModel
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.activity.BluetoothActivity
import com.zentenix.notchscreenview.activity.MainActivity
import com.zentenix.notchscreenview.activity.MusicActivity
import com.zentenix.notchscreenview.activity.NotificationActivity
import com.zentenix.notchscreenview.activity.PermissionActivity
import com.zentenix.notchscreenview.activity.WeatherActivity
import com.zentenix.notchscreenview.helpers.MyAppIsland
import com.zentenix.notchscreenview.languageutils.MyUtils
import com.zentenix.notchscreenview.service.MyAccesibilityService
import common.AppState
import callbacks.ClearIconWatcher
import common.BackClickListener
import config.WeatherConfig
import dialogs.SheetDialog
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch
import weather.ui.ApiClient
import app.notch.ViewResetTask
import repository.GeoCodingRepository
import ui.MusicAccessCheck
import ui.NotificationAccessCheck
import ui.PermissionAccessCheck
import utils.TimePrefs
import weather.ClearSearchClickListener
import weather.SearchActionListener
import weather.SheetShowListener

/**
 * Routes a click to one of many handlers chosen by type; target and payload are cast to the types
 * that branch expects, so a mismatched pair throws ClassCastException only when the view is
 * clicked. A type not listed does nothing.
 */
class DispatchingClickListener(
    @JvmField val type: Int,
    @JvmField val target: Any?,
    @JvmField val payload: Any?
) : View.OnClickListener {
    /**
     * Casts happen inside each branch, so the kind alone decides which casts run, and a failed
     * cast is not caught. Many of the system calls in the branches sit in try blocks that swallow
     * their failures.
     */
    override fun onClick(view: View) {
        when (type) {
            // Kinds 0-3 (yandex div and ads internals) are library code no app code starts. Kinds 4-6,
            // 8-10, 12-13, 20-23, 26 and above come from other versions of the notch view, update
            // prompt, shortcut, feedback, permission, premium, survey and quick-settings screens; no
            // app code constructs them, and the screens of this version handle those taps themselves.
            7 -> {
                // The city is read from the shared holder at click time, so it is whatever the
                // list last reported. If nothing was picked, element is null and the callback
                // built by kind 24 does nothing.
                target as (Any?) -> Unit
                payload as Ref.ObjectRef<*>
                target.invoke(payload.element)
                // The sheet stored here by kind 24 is dismissed whether or not a city was
                // delivered.
                com.bumptech.glide.d_2.a_3?.dismiss()
            }
            11 -> {
                target as Ref.ObjectRef<AppCompatAlertDialog?>
                payload as BluetoothActivity
                // The dialog is closed before the permission check, so it goes away on every tap.
                target.element?.dismiss()
                // Only when Bluetooth permissions are missing does the tap open this app's details
                // page in system settings. That page is addressed by a package-scheme URI for
                // payload's package name, and a failure to start it is ignored.
                if (!payload.checkBluetoothPermissions()) {
                    try {
                        val intent =
                            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                        val uri =
                            Uri.fromParts("package", payload.packageName, null)
                        intent.data = uri
                        payload.startActivity(intent)
                    } catch (_: Exception) {
                    }
                }
            }
            // Kinds 14 to 16 pass the cast objects straight to MainActivity's handlers, together
            // with the clicked view.
            14 -> MainActivity.handleLayoutClick(target as MainActivity, payload as RelativeLayout, view)
            15 -> MainActivity.handleDialogClick(target as AlertDialog, payload as MainActivity, view)
            16 -> MainActivity.handleActivityClick(target as MainActivity, payload as Activity, view)
            17 -> {
                target as Ref.ObjectRef<Dialog?>
                payload as MusicActivity
                target.element?.dismiss()
                try {
                    payload.delayHandler?.removeCallbacks(ViewResetTask(payload, 29))
                } catch (_: java.lang.Exception) {
                }
                try {
                    // The delayed access check is posted only when the activity has no handler
                    // yet. The Runnable is stored on the activity and runs after
                    // payload.delayMillis on the main looper.
                    if (payload.delayHandler == null) {
                        payload.delayHandler = Handler(Looper.getMainLooper())
                        payload.pendingAction = MusicAccessCheck(payload, 1)
                        payload.delayHandler?.postDelayed(payload.pendingAction as Runnable, payload.delayMillis)
                    }
                } catch (_: java.lang.Exception) { }
                // The Samsung installed-services screen is preferred. When no activity resolves
                // that action, the standard accessibility settings screen is used instead.
                var intent = Intent("com.samsung.accessibility.installed_service")
                if (intent.resolveActivity(payload.packageManager) == null) {
                    intent = Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS)
                }
                val bundle = Bundle()
                // This is the component name of this app's accessibility service in package/class
                // form; for example, package "p" and class "x.S" give "p/x.S". It is sent both as
                // a direct extra and inside a bundle under the show-args key.
                val showArgs = payload.packageName + "/" + MyAccesibilityService::class.java.name
                bundle.putString(":settings:fragment_args_key", showArgs)
                intent.putExtra(":settings:fragment_args_key", showArgs)
                intent.putExtra(":settings:show_fragment_args", bundle)
                try {
                    // The toast appears only if startActivity returns without throwing, because
                    // both calls share one try block.
                    payload.startActivity(intent)
                    Toast.makeText(
                        payload,
                        MyUtils.getRealStringFromOtherLanguage(
                            payload,
                            R.string.installed_apps_dynamic
                        ),
                        Toast.LENGTH_LONG
                    ).show()
                } catch (_: java.lang.Exception) { }
            }
            // This follows the same flow as kind 17 on the notification screen, except that the
            // pending check is cancelled through the activity's cached task.
            18 -> {
                target as Ref.ObjectRef<Dialog?>
                payload as NotificationActivity
                target.element?.dismiss()
                try {
                    payload.hideHandler?.removeCallbacks(payload.cachedTask)
                } catch (_: java.lang.Exception) { }
                try {
                    if (payload.hideHandler == null) {
                        payload.hideHandler = Handler(Looper.getMainLooper())
                        payload.cachedTask = NotificationAccessCheck(payload, 4)
                        payload.hideHandler?.postDelayed(payload.cachedTask as Runnable, payload.delayMillis)
                    }
                } catch (_: java.lang.Exception) { }
                var intent = Intent("com.samsung.accessibility.installed_service")
                if (intent.resolveActivity(payload.packageManager) == null) {
                    intent = Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS)
                }
                val bundle = Bundle()
                val showArgs = payload.packageName + "/" + MyAccesibilityService::class.java.name
                bundle.putString(":settings:fragment_args_key", showArgs)
                intent.putExtra(":settings:fragment_args_key", showArgs)
                intent.putExtra(":settings:show_fragment_args", bundle)
                try {
                    payload.startActivity(intent)
                    Toast.makeText(
                        payload,
                        MyUtils.getRealStringFromOtherLanguage(payload,R.string.installed_apps_dynamic),
                        Toast.LENGTH_LONG
                    ).show()
                } catch (_: java.lang.Exception) { }
            }
            // The same flow runs again for the permission screen, but here target is the dialog
            // itself rather than a holder, and settings is started for a result.
            19 -> {
                target as Dialog
                payload as PermissionActivity
                target.dismiss()
                try {
                    payload.delayHandler?.removeCallbacks(payload.callbackTask)
                } catch (_: java.lang.Exception) { }
                try {
                    if (payload.delayHandler == null) {
                        payload.delayHandler = Handler(Looper.getMainLooper())
                        payload.callbackTask = PermissionAccessCheck(payload, 2)
                        payload.delayHandler?.postDelayed(payload.callbackTask as Runnable, payload.delayMillis)
                    }
                } catch (_: java.lang.Exception) { }
                var intent = Intent("com.samsung.accessibility.installed_service")
                if (intent.resolveActivity(payload.packageManager) == null) {
                    intent = Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS)
                    intent.flags = Intent.FLAG_ACTIVITY_FORWARD_RESULT
                    intent.flags = Intent.FLAG_ACTIVITY_NO_HISTORY
                }
                val bundle = Bundle()
                val showArgs = payload.packageName + "/" + MyAccesibilityService::class.java.name
                bundle.putString(":settings:fragment_args_key", showArgs)
                intent.putExtra(":settings:fragment_args_key", showArgs)
                intent.putExtra(":settings:show_fragment_args", bundle)
                try {
                    // The shared app state is marked as having opened settings before the launch.
                    // The result returns to payload with request code 565.
                    AppState.openedSettings = true
                    payload.startActivityForResult(intent, 565)
                    Toast.makeText(
                        payload,
                        MyUtils.getRealStringFromOtherLanguage(
                            payload,
                            R.string.installed_apps_dynamic
                        ),
                        Toast.LENGTH_LONG
                    ).show()
                } catch (_: java.lang.Exception) { }
            }
            24 -> {
                // Each click builds a fresh city-search sheet. The picked city reaches payload
                // only through the done button's kind-7 listener.
                target as WeatherActivity
                payload as WeatherCallback

                MyAppIsland.logEvent(target,"WeatherScreen","ManualLocation")

                // The shared unit setting follows the screen's temperature format (0 is Celsius).
                WeatherConfig.shared.isCelsius = target.weatherViewModel.temperatureFormatLive.value == 0
                // The picked city goes to the screen's location callback as a place.
                val onCitySelected: (Any?) -> Unit = { city ->
                    (city as CityLocation?)?.let { payload.invoke(GeoPoint(it.location, it.address, it.latitude, it.longitude, true)) }
                }
                // An earlier sheet that is still showing is dismissed before its reference is
                // replaced, so it is not left on screen with nothing pointing to it.
                if(com.bumptech.glide.d_2.a_3 != null) {
                    try {
                        com.bumptech.glide.d_2.a_3?.takeIf { it.isShowing }?.dismiss()
                    } catch (_: Exception) { }
                }
                try {
                    com.bumptech.glide.d_2.a_3 = SheetDialog(
                        target,
                        R.style.BottomSheetDialogTheme
                    )
                    try {
                        com.bumptech.glide.d_2.a_3?.window?.attributes?.windowAnimations = R.style.BottomSheetDialogAnimation
                    } catch (_: Exception) { }
                    // The layout is inflated with no parent and becomes the sheet's whole content.
                    // Every view below is looked up inside it.
                    val view2 = LayoutInflater.from(target).inflate(R.layout.weather_dialog_select_city,null)
                    com.bumptech.glide.d_2.a_3?.setContentView(view2)

                    try {
                        com.bumptech.glide.d_2.a_3?.setOnShowListener(SheetShowListener(target))
                    } catch (_: Exception) { }

                    val noDataFound: TextView? = view2.findViewById(R.id.noDataFound)
                    val progressBar: ProgressBar? = view2.findViewById(R.id.progressBar)
                    val rvLocations: RecyclerView? = view2.findViewById(R.id.searchLocations)
                    val searchLocation = view2.findViewById<EditText>(R.id.searchLocation)
                    val clearer = view2.findViewById<ImageView>(R.id.clearer)
                    val backButton = view2.findViewById<LinearLayout>(R.id.backButton)
                    val btnDone = view2.findViewById<TextView>(R.id.done)
                    // Holds the city picked in the list until "done" is pressed
                    val selectedCity = Ref.ObjectRef<Any?>()
                    // Traced through: a temperature format of 0 sets isCelsius to true, so the
                    // adapter receives false. Any other value makes the adapter receive true.
                    val isFahrenheit = !WeatherConfig.shared.isCelsius
                    val adapter = CitySearchAdapter(isFahrenheit) { selectedCity.element = it }
                    rvLocations?.adapter = adapter

                    backButton.setOnClickListener(BackClickListener(5))
                    // Done receives the holder itself, not its current value, so kind 7 reads
                    // whatever city was chosen by the time it is pressed.
                    btnDone.setOnClickListener(DispatchingClickListener(7, onCitySelected, selectedCity))

                    // One repository over the shared geocoding service is built per sheet and
                    // handed to the editor-action listener below, together with the same adapter
                    // and views that the clear button receives.
                    val repository = GeoCodingRepository(ApiClient.geoCodingService)
                    clearer.setOnClickListener(
                        ClearSearchClickListener(
                            searchLocation,
                            adapter,
                            rvLocations,
                            noDataFound,
                            0
                        )
                    )

                    searchLocation.addTextChangedListener(ClearIconWatcher(clearer, 2))
                    searchLocation.setOnEditorActionListener(
                        SearchActionListener(
                            noDataFound,
                            rvLocations,
                            searchLocation,
                            target,
                            progressBar,
                            repository,
                            adapter
                        )
                    )
                    // Showing a dialog for an activity that is finishing can fail on its window
                    // token, so the sheet is shown only while the activity is alive. An exception
                    // anywhere while building the sheet skips the show call, since that call comes
                    // last.
                    if(!target.isFinishing) {
                        com.bumptech.glide.d_2.a_3?.show()
                    }
                } catch (e: Exception) { }

            }
            25 ->{
                // Records which battery-notch entry was chosen. Payload's number is both saved to
                // preferences and pushed to the adapter's model source.
                target as BatteryNotchAdapter
                payload as BatteryNotchModel
                val context: Context? = target.activity
                val position = payload.number
                if(context != null) {
                    try {
                        // Preferences are opened once and cached on TimePrefs. While the user is
                        // still locked, credential storage is unavailable, so the device-protected
                        // storage context is used under the same file name.
                        if(TimePrefs.preferences == null){
                            val userManager =
                                context.getSystemService(Context.USER_SERVICE) as UserManager?
                            TimePrefs.preferences = if (userManager != null && userManager.isUserUnlocked) {
                                context.getSharedPreferences(("time_pref_key"), Context.MODE_PRIVATE)
                            } else {
                                context.createDeviceProtectedStorageContext()
                                    ?.getSharedPreferences("time_pref_key", Context.MODE_PRIVATE)
                            }
                        }
                    }catch (_: Exception){}
                }
                // This runs even when the context was null. If preferences were never opened, the
                // safe calls make the save a no-op, but the model source below is still updated.
                try {
                    TimePrefs.preferences?.edit()?.putInt("key_charging_connect_popup_notch_number",position)?.apply()
                }catch (_ : java.lang.Exception){}
                target.modelSource.setNumber(payload.number)
            }
        }
    }
}
