/*
 * Holds the weather state behind the notch views and drives refreshes and Lottie animation.
 * loadPreferences fills the display LiveData and flags once per instance. It reads them from
 * SharedPreferences cached in PopupSettingsStore.permissionPrefs and rebuilds defaultLocation from
 * saved manual-location values. refreshWeather stores coordinates, posts a refresh state, cancels
 * the previous job and starts a WeatherRefreshLauncher in viewModelScope. setAnimating starts or
 * stops the small and big Lottie views held in NotchLayoutHolder and NotchViewHolder by posting
 * ViewAnimator runnables to them, and weatherDisplay derives from weatherLiveData through map.
 */
package weather

import android.content.Context
import android.os.UserManager
import androidx.compose.runtime.q1_2
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.notch.tasks.SettingCallback
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.weatherpkgs.mVVM.WeatherAppViewModel.RefreshState
import com.zentenix.notchscreenview.weatherpkgs.mVVM.WeatherAppViewModel.UpdateType
import com.zentenix.notchscreenview.weatherpkgs.weatherEngine.WeatherEngine.IconGroup
import h.ChannelCallback
import app.notch.AppsPickerCallback
import app.notch.NotchLayoutHolder
import app.notch.NotchViewHolder
import app.notch.ViewAnimator
import app.keywords.AppPrefs
import app.keywords.PopupSettingsStore
import callhistory.CallHistoryHost
import we.ClickActionListener
import weather2.WeatherDetail
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import location.GeoPoint
import query.DocumentQuery

/**
 * The repository and dispatcher arguments are only stored here; weather results come from the
 * launched WeatherRefreshLauncher and are read through the LiveData fields below.
 */
class WeatherViewModel(val repository: ChannelCallback, val dispatcher: ClickActionListener) : ViewModel() {

    companion object {
        @JvmStatic
        fun resetLocationFlags() {
            DocumentQuery.needsUpdate = true
            DocumentQuery.updating = false
        }

        /**
         * Fallback location. loadPreferences replaces it with saved manual values field by field,
         * keeping these values for any that are missing.
         */
        @JvmStatic
        var defaultLocation = GeoPoint("London, England, United Kingdom",
            "London, Greater London, England, United Kingdom",
            51.4893335,
            -0.1440551,
            false)
    }


    /**
     * Each call supersedes the previous one. The launcher gets the coordinates, a force flag and
     * the optional callback, and runs inside the new job.
     */
    fun refreshWeather(latitude: Double, longitude: Double, callback: ((String) -> Unit)? = null) {
        val viewModel = this
        viewModel.coordinates[0] = latitude
        viewModel.coordinates[1] = longitude

        // The coordinates are copied into locals so the coroutine keeps this call's values even if
        // a later call overwrites the shared list.
        val currentLatitude = viewModel.coordinates[0]
        val currentLongitude = viewModel.coordinates[1]

        // postValue lets this run off the main thread. The state is HIDE when refreshHidden is
        // set, otherwise ANIMATE.
        viewModel.refreshStateData.postValue(
            if (viewModel.refreshHidden) {
                RefreshState.HIDE
            } else {
                RefreshState.ANIMATE
            }
        )

        // With the default manualLocation of false, forceRefresh is true.
        val forceRefresh = !viewModel.manualLocation

        // Cancel any running refresh before starting a new one.
        if (viewModel.refreshJob != null) {
            // refreshJob is never cleared in this class, so -1 is sent on every call after the
            // first, even if the earlier job already finished.
            viewModel.refreshCallback?.onEvent(-1)
        }

        // On the first call refreshJob is null and the safe call does nothing.
        viewModel.refreshJob?.cancel(null)

        // Storing the new job lets the next call cancel it; viewModelScope also cancels it when
        // the ViewModel is cleared.
        viewModel.refreshJob = viewModel.viewModelScope.launch {
            WeatherRefreshLauncher(viewModel, currentLatitude, currentLongitude, forceRefresh, callback).launch()
        }
    }

    var refreshCallback: ClickActionListener? = null
    var pendingRequest: AppsPickerCallback? = null

    var refreshHidden: Boolean = false
    var remoteLocation: Boolean = false
    var refreshJob: Job? = null
    /**
     * Read by refreshWeather to choose forceRefresh; nothing in this class sets it.
     */
    var manualLocation: Boolean = false
    /**
     * Guard that makes loadPreferences do its work only once per instance.
     */
    var settingsLoaded: Boolean = false
    var useDeviceLocale: Boolean = false
    /**
     * Last value applied by setAnimating; passing the same value again does nothing.
     */
    var animating: Boolean = false


    /**
     * Placeholder weather shown until a refresh supplies real data.
     */
    val weatherLiveData = MutableLiveData(
        WeatherDataModelVersionSave(
            "London", 20.0, WeatherDetail(
                R.drawable.weather_sunrise_sunset,
                IconGroup.MORNING,
                listOf(
                    R.drawable.weather_morning_background.toString(),
                    R.drawable.weather_morning_background.toString()
                ),
                R.drawable.weather_morning_background,
                "Clear Morning"
            ), emptyList(), emptyList(), emptyList()
        )
    )
    /**
     * The start values 0, 0 and 1 match the fallbacks loadPreferences uses when a key is absent.
     * smallLottieData starts with no value until loadPreferences sets one.
     */
    val temperatureFormatData = MutableLiveData(0)
    val timeFormatData = MutableLiveData(0)
    val smallAppearanceData = MutableLiveData(1)
    val smallLottieData = MutableLiveData<Boolean>()
    val refreshStateData = MutableLiveData(RefreshState.HIDE)

    /**
     * These aliases are the same MutableLiveData objects, not read-only views.
     */
    val temperatureFormatLive = temperatureFormatData
    val timeFormatLive = timeFormatData
    val smallAppearanceLive = smallAppearanceData
    val refreshStateLive = refreshStateData

    /**
     * Index 0 is latitude and index 1 is longitude, both written by refreshWeather.
     */
    val coordinates = arrayListOf(0.0, 0.0)
    val dailyForecasts = ArrayList<Double>()
    val hourlyForecasts = ArrayList<String>()
    val alertList = ArrayList<Double>()
    val iconList = ArrayList<Int>()

    var currentWeather = WeatherDataModelVersionUI(
        "", "", 0, "", "", "", 0, emptyList(), emptyList(), emptyList()
    )
    var sunTimes: List<String> = listOf("06", "19")
    val sunriseLoader = SettingCallback(11)
    val hourlyLoader = SettingCallback(12)
    val dailyLoader = SettingCallback(13)


    /**
     * loadPreferences overwrites both flags. showRefreshIcon starts true here but becomes false
     * when its key is absent.
     */
    var showRefreshIcon: Boolean = true
    var smallNotchEnabled: Boolean = true
    var updateType: UpdateType = UpdateType.UPDATE

    /**
     * Every read is wrapped in try and falls back to the same default it passes to the getter.
     * setValue requires the main thread, so call this from there.
     */
    fun loadPreferences(context: Context) {
        if (!settingsLoaded) {
            settingsLoaded = true
            // Preferences come from device-protected storage while the user is still locked.
            temperatureFormatData.setValue(try {
                // The first lookup fills the shared cache and later lookups skip this block. When
                // the user is unlocked, the normal "time_pref_key" file is used. When the user is
                // locked or UserManager is null, the file comes from the device-protected storage
                // context.
                if (PopupSettingsStore.permissionPrefs == null) {
                    PopupSettingsStore.permissionPrefs = (context.getSystemService(
                        "user"
                    ) as UserManager?).let { userManager ->
                        if (userManager?.isUserUnlocked == true) context.getSharedPreferences(
                            "time_pref_key",
                            Context.MODE_PRIVATE
                        ) else context.createDeviceProtectedStorageContext()
                            ?.getSharedPreferences("time_pref_key", Context.MODE_PRIVATE)
                    }
                }
                // The elvis operator covers a cache that is still null because no storage context
                // was available.
                PopupSettingsStore.permissionPrefs?.getInt("weather_temperature_format", 0) ?: 0
            } catch (_: Exception) {
                0
            })
            timeFormatData.setValue(try {
                if (PopupSettingsStore.permissionPrefs == null) {
                    PopupSettingsStore.permissionPrefs = (context.getSystemService(
                        "user"
                    ) as UserManager?).let { userManager ->
                        if (userManager?.isUserUnlocked == true) context.getSharedPreferences(
                            "time_pref_key",
                            Context.MODE_PRIVATE
                        ) else context.createDeviceProtectedStorageContext()
                            ?.getSharedPreferences("time_pref_key", Context.MODE_PRIVATE)
                    }
                }
                PopupSettingsStore.permissionPrefs?.getInt("weather_time_12_24_format", 0) ?: 0
            } catch (_: Exception) {
                0
            })
            smallAppearanceData.setValue(try {
                if (PopupSettingsStore.permissionPrefs == null) {
                    PopupSettingsStore.permissionPrefs = (context.getSystemService(
                        "user"
                    ) as UserManager?).let { userManager ->
                        if (userManager?.isUserUnlocked == true) context.getSharedPreferences(
                            "time_pref_key",
                            Context.MODE_PRIVATE
                        ) else context.createDeviceProtectedStorageContext()
                            ?.getSharedPreferences("time_pref_key", Context.MODE_PRIVATE)
                    }
                }
                // Small appearance defaults to 1, matching the start value of smallAppearanceData.
                PopupSettingsStore.permissionPrefs?.getInt("weather_small_appearance", 1) ?: 1
            } catch (_: Exception) {
                1
            })
            smallLottieData.setValue(try {
                if (PopupSettingsStore.permissionPrefs == null) {
                    PopupSettingsStore.permissionPrefs = (context.getSystemService(
                        "user"
                    ) as UserManager?).let { userManager ->
                        if (userManager?.isUserUnlocked == true) context.getSharedPreferences(
                            "time_pref_key",
                            Context.MODE_PRIVATE
                        ) else context.createDeviceProtectedStorageContext()
                            ?.getSharedPreferences("time_pref_key", Context.MODE_PRIVATE)
                    }
                }
                // The small Lottie flag defaults to true when the key is absent or the read fails.
                PopupSettingsStore.permissionPrefs?.getBoolean("key_small_weather_lottie", true) ?: true
            } catch (_: Exception) {
                true
            })
            // These two flags come from AppPrefs helpers rather than the cached preferences.
            remoteLocation = AppPrefs.isWeatherInNotch(context)
            useDeviceLocale = AppPrefs.isWeatherAutoDetect(context)
            showRefreshIcon = try {
                if (PopupSettingsStore.permissionPrefs == null) {
                    PopupSettingsStore.permissionPrefs = (context.getSystemService(
                        "user"
                    ) as UserManager?).let { userManager ->
                        if (userManager?.isUserUnlocked == true) context.getSharedPreferences(
                            "time_pref_key",
                            Context.MODE_PRIVATE
                        ) else context.createDeviceProtectedStorageContext()
                            ?.getSharedPreferences("time_pref_key", Context.MODE_PRIVATE)
                    }
                }
                PopupSettingsStore.permissionPrefs?.getBoolean("key_show_weather_refresh_icon", false) ?: false
            } catch (_: Exception) {
                false
            }
            smallNotchEnabled = try {
                if (PopupSettingsStore.permissionPrefs == null) {
                    PopupSettingsStore.permissionPrefs = (context.getSystemService(
                        "user"
                    ) as UserManager?).let { userManager ->
                        if (userManager?.isUserUnlocked == true) context.getSharedPreferences(
                            "time_pref_key",
                            Context.MODE_PRIVATE
                        ) else context.createDeviceProtectedStorageContext()
                            ?.getSharedPreferences("time_pref_key", Context.MODE_PRIVATE)
                    }
                }
                PopupSettingsStore.permissionPrefs?.getBoolean("key_is_small_notch_weather_enabled", true) ?: true
            } catch (_: Exception) {
                true
            }


            // The current defaultLocation values serve as fallbacks, so the built-in values remain
            // until a manual location is saved.
            val latLonStr = defaultLocation.displayName
            val locationName = try {
                if (PopupSettingsStore.permissionPrefs == null) {
                    PopupSettingsStore.permissionPrefs = (context.getSystemService(
                        "user"
                    ) as UserManager?).let { userManager ->
                        if (userManager?.isUserUnlocked == true) context.getSharedPreferences(
                            "time_pref_key",
                            Context.MODE_PRIVATE
                        ) else context.createDeviceProtectedStorageContext()
                            ?.getSharedPreferences("time_pref_key", Context.MODE_PRIVATE)
                    }
                }
                // getString can return null for a null stored value, so the elvis operator falls
                // back again.
                PopupSettingsStore.permissionPrefs?.getString("weather_manual_location", latLonStr) ?: latLonStr
            } catch (_: Exception) {
                latLonStr
            }

            val addressStr = defaultLocation.address
            val addressName = try {
                if (PopupSettingsStore.permissionPrefs == null) {
                    PopupSettingsStore.permissionPrefs =
                        (context.getSystemService("user") as UserManager?).let { um ->
                            if (um?.isUserUnlocked == true) context.getSharedPreferences(
                                "time_pref_key",
                                Context.MODE_PRIVATE
                            ) else (context.createDeviceProtectedStorageContext()
                                ?.getSharedPreferences("time_pref_key", Context.MODE_PRIVATE))
                        }
                }
                PopupSettingsStore.permissionPrefs?.getString("weather_manual_address", addressStr) ?: addressStr
            } catch (_: Exception) {
                addressStr
            }

            defaultLocation = GeoPoint(
                locationName,
                addressName,
                CallHistoryHost.toDoubleOrNull(AppPrefs.getWeatherManualLatitude(context, "")) ?: defaultLocation.latitude,
                CallHistoryHost.toDoubleOrNull(AppPrefs.getWeatherManualLongitude(context, "")) ?: defaultLocation.longitude,
                useDeviceLocale
            )
        }
    }


    /**
     * Same object as smallLottieData, exposed under another name.
     */
    val loadingState: MutableLiveData<Boolean> = this.smallLottieData
    /**
     * map recomputes only while weatherDisplay has active observers, using the transform built
     * from q1_2 with this instance.
     */
    val weatherDisplay: LiveData<Any?> = this.weatherLiveData.map(transform = q1_2(this, 17))

    /**
     * Java callers see this setter as setAnimatingState.
     */
    @JvmName("setAnimatingState")
    fun setAnimating(value: Boolean) {
        if (value != animating) {
            animating = value
            // Stop path: a view that is attached and has a context gets a ViewAnimator posted only
            // if its playing flag is set. A detached view just has its flag cleared so the flag
            // matches reality. The small view is handled before the big one, and the path returns
            // after the big one.
            if (!value) {
                val lottieView = NotchLayoutHolder.smallWeatherLottie
                if (lottieView != null && lottieView.isAttachedToWindow && lottieView.context != null) {
                    if (NotchLayoutHolder.smallLottiePlaying) {
                        lottieView.post(ViewAnimator(lottieView, 1))
                    }
                } else {
                    NotchLayoutHolder.smallLottiePlaying = false
                }
                val bigLottie = NotchViewHolder.bigWeatherLottie
                if (bigLottie != null && bigLottie.isAttachedToWindow && bigLottie.context != null) {
                    if (NotchLayoutHolder.bigLottiePlaying) {
                        bigLottie.post(ViewAnimator(bigLottie, 0))
                        return
                    }
                    return
                } else {
                    NotchLayoutHolder.bigLottiePlaying = false
                    return
                }
            }
            // Start path: this acts only on the big view, and only in layout mode 0. The decision
            // reads animating from NotchLayoutHolder.weatherViewModel, not from this instance. It
            // posts one ViewAnimator when that flag is set and the view is not playing, and a
            // different one when the flag is clear but the view is playing.
            if (NotchViewHolder.weatherLayoutMode == 0) {
                val bigLottie = NotchViewHolder.bigWeatherLottie
                if (bigLottie == null || !bigLottie.isAttachedToWindow || bigLottie.context == null) {
                    NotchLayoutHolder.bigLottiePlaying = false
                    return
                }
                val batteryState = NotchLayoutHolder.weatherViewModel
                if (batteryState != null && batteryState.animating) {
                    if (!NotchLayoutHolder.bigLottiePlaying) {
                        bigLottie.post(ViewAnimator(bigLottie, 2))
                        return
                    }
                    return
                } else if (NotchLayoutHolder.bigLottiePlaying) {
                    bigLottie.post(ViewAnimator(bigLottie, 3))
                    return
                } else {
                    return
                }
            }
            // Reached only when starting with a layout mode other than 0; the weather view is then
            // refreshed only if displayMode is 0.
            if (NotchLayoutHolder.displayMode == 0) {
                NotchLayoutHolder.updateWeatherView()
            }
        }
    }
}
