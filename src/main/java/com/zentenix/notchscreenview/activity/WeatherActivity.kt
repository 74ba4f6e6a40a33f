/*
 * Drives the weather settings screen: it inflates the view binding, restores saved coordinates and
 * switch states, picks a single ad loader from the ad configuration, and wires click, check and
 * LiveData observers to a weather view model kept in NotchLayoutHolder. Location work goes one of
 * two ways: refreshWeather either fetches the device location, asking for permission with request
 * code 1021, or starts an update from the saved location. onRequestPermissionsResult and onResume
 * then call loadLocationForCurrentTab or handleLocationPermissionCancel, and currentTab picks
 * which switch gets reset. The "LocationPermissionFlow" preference marks a pending permission flow
 * that onResume checks and then clears. The activity sets the view model's refreshCallback in
 * onStart and clears it in onStop.
 */
package com.zentenix.notchscreenview.activity

import config.AdConfig
import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.lanrano.WeatherBinding
import com.airbnb.lottie.RenderMode
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.languageutils.MyUtils
import com.zentenix.notchscreenview.weatherpkgs.apiService.LocationApiService
import com.zentenix.notchscreenview.weatherpkgs.customView.SwitchView
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import edgetoedge.EdgeToEdgeHelper
import ads.AdLoaderHelper
import ads.NativeAdLoader2
import h.ChannelCallback
import query.DocumentQuery
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import app.notch.LottieRetryLambda
import app.notch.NotchLayoutHolder
import app.keywords.AppPrefs
import app.keywords.PreferenceStore
import weather.ui.LocationHelper2
import weather.ui.WeatherServiceProvider
import weather.WeatherDataModelVersionUI
import weather.WeatherViewModel
import callhistory.CallHistoryHost
import strings.StringUtils2
import we.ClickActionListener
import app.listeners.ActivityInsetsListener
import app.listeners.DialogClickListener
import app.listeners.LiveDataObserverWrapper
import app.listeners.LocationResultCallback
import app.listeners.RefreshCallback
import app.listeners.SwitchCheckListener
import app.listeners.ViewBindingObserver
import app.listeners.WeatherCallback
import app.listeners.WeatherClickListener
import app.listeners.WeatherUpdateLambda
import androidx.core.view.ViewCompat
import yandex.YandexAdLoader
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class WeatherActivity : BaseActivity() {

    companion object {
        /**
         * Zero serves both as the false value, through the expression DEFAULT_FLAG != 0, and as
         * mode number 0 passed to the listener classes.
         */
        const val DEFAULT_FLAG = 0
    }

    /**
     * Stays null until onCreate assigns it, so the ?. calls elsewhere skip view updates when there
     * is no binding.
     */
    private var binding: WeatherBinding? = null
    /**
     * Loaded in onCreate from saved preferences; 0.0 stands for a missing coordinate in the
     * auto-detect restore check.
     */
    var latitude = 0.0
    var longitude = 0.0
    /**
     * Set just before each permission prompt; onRequestPermissionsResult reads it to choose
     * between cancelling the flow and showing the explanation dialog.
     */
    private var permissionRationale = false
    /**
     * Set by loadLocationForCurrentTab for the "Main" tab and cleared by
     * handleLocationPermissionCancel, together with isSubTab.
     */
    private var isMainTab = false

    private var isSubTab = false
    /**
     * Starts false; set to true when a refresh asks for the device location, and
     * setSubWeatherEnabled reads it to decide which state the location switch takes.
     */
    var locationRequested = DEFAULT_FLAG != 0

    // Track last refresh time for spam prevention
    private var lastRefreshTime = DEFAULT_FLAG.toLong()
    /**
     * The client is created on first access of value, after the activity exists; each use site
     * casts value to FusedLocationProviderClient.
     */
    val fusedLocationClient = lazy {
        LocationServices.getFusedLocationProviderClient(this)
    }

    /**
     * Starts as an empty model, with blank strings, zero numbers and empty lists.
     */
    var weatherData = WeatherDataModelVersionUI(
        "", "", 0, "", "", "", 0,
        emptyList(), emptyList(), emptyList()
    )
    private var isReady = true

    /** A weather refresh started from this screen is still running. */
    var isRefreshing = false

    /** Makes the next weather pass redraw every part (update, time and temperature). */
    var updateAll = false

    /**
     * Reuses the view model held in NotchLayoutHolder if one exists; otherwise it builds one and
     * stores it there, so later instances of this activity share the same model and its state. It
     * is resolved when the activity object is constructed, before onCreate.
     */
    val weatherViewModel: WeatherViewModel =
        NotchLayoutHolder.sharedWeatherViewModel ?: run {
            if (NotchLayoutHolder.sharedWeatherViewModel == null) {
                NotchLayoutHolder.sharedWeatherViewModel = WeatherViewModel(
                    ChannelCallback(WeatherServiceProvider.apiService),
                    ClickActionListener(
                        WeatherServiceProvider.locationService.value as LocationApiService,
                        7
                    )
                )
            }
            NotchLayoutHolder.sharedWeatherViewModel!!
        }


    fun requestLocationPermission(activity: Activity) {
        val permissions = arrayOf<String>(Manifest.permission.ACCESS_FINE_LOCATION)

        // Read before the prompt, so the value reflects earlier answers and not the one about to
        // be given.
        permissionRationale =
            ActivityCompat.shouldShowRequestPermissionRationale(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            )

        // Request code 1021 must match the check in onRequestPermissionsResult, or the answer is
        // ignored.
        ActivityCompat.requestPermissions(activity, permissions, 1021)
    }

    /**
     * Holds "Main", "Sub" or an empty string; the when blocks in loadLocationForCurrentTab and
     * handleLocationPermissionCancel branch on it.
     */
    var currentTab = ""


    /**
     * Looked up lazily because findViewById only works after setContentView; onResume first
     * resolves it there.
     */
    private val locationPromptContainer = lazy {
        findViewById<LinearLayout>(R.id.linUnlockedAsFree)
    }

    /**
     * Refreshes the weather either from the device location or from the saved location.
     * Calls that come within two seconds of the previous one only run the callback.
     */
    fun refreshWeather(
        dataFromDevice: Boolean = DEFAULT_FLAG != 0,
        checkMainOrSub: Boolean = DEFAULT_FLAG != 0,
        callback: RefreshCallback? = null
    ) {
        val currentTime = System.currentTimeMillis()
        // Throttle: lastRefreshTime starts at 0, so the first call always passes. A call at 10000
        // ms followed by one at 11500 ms gives a difference of 1500, which is not above 2000, so
        // the second call only runs the callback. A gap of exactly 2000 ms is throttled as well.
        if (currentTime - lastRefreshTime > 2000) {
            // Dims the location switch for the same 2000 ms window and then restores it.
            binding?.currentLocation?.alpha = 0.3f
            binding?.currentLocation?.postDelayed({ binding?.currentLocation?.alpha = 1f }, 2000)
            lastRefreshTime = currentTime
            // Track tab for location fallback
            if (checkMainOrSub) {
                currentTab = "Sub"
            }
            if (dataFromDevice) {
                locationRequested = true
                // With permission, the location goes to LocationResultCallback in mode 1. Without
                // it, the answer arrives later in onRequestPermissionsResult.
                if (LocationHelper2.hasLocationPermission(this)) {
                    LocationHelper2.fetchLocation(
                        this,
                        fusedLocationClient.value as FusedLocationProviderClient,
                        LocationResultCallback(
                            this,
                            1
                        )
                    )
                } else {
                    requestLocationPermission(this)
                }
            } else {
                locationRequested = DEFAULT_FLAG != 0
                // The saved-location branch clears locationRequested and launches a coroutine on
                // the main dispatcher with WeatherUpdateLambda in mode 0.
                CoroutineScope(Dispatchers.Main).launch {
                    WeatherUpdateLambda(DEFAULT_FLAG, this@WeatherActivity)
                }
            }
        } else {
            // Throttled calls skip the refresh and only notify the caller.
            callback?.invoke()
        }


    }

    /**
     * Ends the pending location permission flow after the permission was not granted.
     */
    fun handleLocationPermissionCancel() {
        // Clearing this flag stops onResume from running the permission flow again.
        PreferenceStore.putBoolean(this, "LocationPermissionFlow", DEFAULT_FLAG != 0)
        // An empty currentTab matches neither branch, so then only the tab flags are reset.
        when (currentTab) {
            "Main" -> {
                setMainWeatherEnabled(DEFAULT_FLAG != 0)
            }

            "Sub" -> {
                setSubWeatherEnabled(DEFAULT_FLAG != 0)
            }
        }
        isSubTab = DEFAULT_FLAG != 0
        isMainTab = DEFAULT_FLAG != 0
    }

    /**
     * Runs once permission is known to be granted, from onRequestPermissionsResult and from
     * onResume. The "Sub" branch leaves locationRequested unchanged, and every tab fetches with
     * LocationResultCallback in mode 0.
     */
    fun loadLocationForCurrentTab() {
        when (currentTab) {
            "Main" -> {
                locationRequested = true
                isMainTab = true
            }

            "Sub" -> {
                isSubTab = true
            }

            "" -> {
                locationRequested = DEFAULT_FLAG != 0
            }
        }
        LocationHelper2.fetchLocation(
            this,
            fusedLocationClient.value as FusedLocationProviderClient,
            LocationResultCallback(this, DEFAULT_FLAG)
        )
    }

    fun updateLastUpdateText(binding: WeatherBinding) {
        try {
            // No update yet (0) counts as just updated, so the hourly forecast label shows.
            val diff = if (NotchLayoutHolder.lastWeatherUpdate == 0L) 0L else System.currentTimeMillis() - NotchLayoutHolder.lastWeatherUpdate
            // Integer division rounds down. Example: an update 3 h 10 min ago gives 11,400,000 ms
            // / 3,600,000 = 3, which uses the plural string with 3. 1 h 59 min gives 1, the single
            // form. Under an hour gives 0, which shows the hourly forecast label.
            val hours = diff / (1000 * 60 * 60)

            binding.txtActLocationName.text = if (hours.toInt() > 0) {
                MyUtils.getRealStringFromOtherLanguageWithDigit(
                    applicationContext,
                    if (hours > 1) R.string.updated_hours_ago_multi else R.string.updated_hours_ago_single,
                    hours
                )
            } else {
                MyUtils.getRealStringFromOtherLanguage(applicationContext, R.string.hourly_forecast)
            }
        } catch (_: Exception) {
        }
    }

    fun showLocationPermissionDialog() {
        try {
            val dialog = Dialog(this)
            dialog.setContentView(R.layout.location_permission_dilog)
            // The dialog cannot be dismissed with back or an outside touch, so the user must press
            // allow (mode 0) or cancel (mode 1).
            dialog.setCancelable(DEFAULT_FLAG != 0)
            val cancel = dialog.findViewById<TextView>(R.id.cancel)
            val ok = dialog.findViewById<TextView>(R.id.allow)
            ok.setOnClickListener(DialogClickListener(this, dialog, DEFAULT_FLAG))
            cancel.setOnClickListener(DialogClickListener(this, dialog, 1))
            dialog.show()
        } catch (_: Exception) {
        }
    }


    /**
     * When enabled, the switch, the auto-detect preference and useDeviceLocale all follow
     * locationRequested. When disabled, they take its inverse: with locationRequested true and
     * enabled false, all three become false. Only the enabled path records "EnableWeatherTried".
     */
    fun setSubWeatherEnabled(enabled: Boolean) {
        val vm = weatherViewModel
        if (enabled) {
            binding?.currentLocation?.let {
                SwitchView.applyState(it, locationRequested)
            }
            val on = locationRequested
            AppPrefs.setWeatherAutoDetect(this, on)
            vm.useDeviceLocale = on
            PreferenceStore.putBoolean(this, "EnableWeatherTried", true)
        } else {
            binding?.currentLocation?.let {
                SwitchView.applyState(it, !locationRequested)
            }
            val off = !locationRequested
            AppPrefs.setWeatherAutoDetect(this, off)
            vm.useDeviceLocale = off
        }
    }

    /**
     * Sets both switches, weather-in-notch, remoteLocation, auto-detect and useDeviceLocale to the
     * same value. Only enabling starts DocumentQuery updates and launches LottieRetryLambda on the
     * main dispatcher.
     */
    fun setMainWeatherEnabled(enabled: Boolean) {
        binding?.let {
            SwitchView.applyState(it.imgSwitchWeather, enabled)
        }
        binding?.let {
            SwitchView.applyState(it.currentLocation, enabled)
        }
        AppPrefs.setWeatherInNotch(this, enabled)
        val vMain = weatherViewModel
        vMain.remoteLocation = enabled
        AppPrefs.setWeatherAutoDetect(this, enabled)
        vMain.useDeviceLocale = enabled
        if (enabled) {
            DocumentQuery.startUpdates(this, vMain)
            CoroutineScope(Dispatchers.Main).launch(block = LottieRetryLambda(2, null, 10))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding2 = WeatherBinding.inflate(layoutInflater)
        setContentView(binding2.root)
        // Apply Edge to Edge
        EdgeToEdgeHelper.enable(this)

        try {
            if (window != null) {
                @Suppress("DEPRECATION")
                if (Build.VERSION.SDK_INT >= 30) {
                    val controller = window.insetsController
                    if (controller != null) {
                        controller.setSystemBarsAppearance(
                            android.view.WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS or android.view.WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS,
                            android.view.WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS or android.view.WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS
                        )
                    }
                } else {
                    window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or
                        View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
                }
            }
        } catch (_: Exception) {
        }

        // The insets listener is attached to the root view with id main, using
        // ActivityInsetsListener mode 29.
        ViewCompat.setOnApplyWindowInsetsListener(
            findViewById<View?>(R.id.main),
            ActivityInsetsListener(29)
        )
        binding2.txtActWeatherType.isSelected = true
        binding2.txtActSelectedLoc.isSelected = true
        binding2.txtActLocationName.isSelected = true

        // The field is assigned only after the view is set, so the earlier ?. uses see null until
        // this point.
        binding = binding2
        isReady = true

        // Unparseable or missing preference values fall back to 0.0, which the auto-detect check
        // below treats as "no saved location".
        latitude = CallHistoryHost.toDoubleOrNull(AppPrefs.getCurrentWeatherLatitude(this)) ?: 0.0
        longitude =
            CallHistoryHost.toDoubleOrNull(AppPrefs.getCurrentWeatherLongitude(this, "0.0")) ?: 0.0

        val viewModel = weatherViewModel
        // Preferences must be loaded before remoteLocation, showRefreshIcon and the other view
        // model values are read below.
        viewModel.loadPreferences(this)
        val smallAppearance = viewModel.smallAppearanceLive
        SwitchView.applyState(binding2.imgSwitchWeather, viewModel.remoteLocation)

        // Restore location permission state from preferences
        if (AppPrefs.isWeatherAutoDetect(this)) {
            val hasLocationPermission = try {
                ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.ACCESS_FINE_LOCATION
                ) == 0
            } catch (_: Exception) {
                DEFAULT_FLAG != 0
            }
            // With permission granted, the location switch turns on. Without permission, a saved
            // 0.0 in either coordinate, as with 51.5 and 0.0, turns auto-detect off everywhere.
            // Otherwise the switch stays on and relies on the saved coordinates.
            if (hasLocationPermission) {
                SwitchView.applyState(binding2.currentLocation, true)
            } else if (latitude == 0.0 || longitude == 0.0) {
                SwitchView.applyState(binding2.currentLocation, DEFAULT_FLAG != 0)
                AppPrefs.setWeatherAutoDetect(this, DEFAULT_FLAG != 0)
                viewModel.useDeviceLocale = DEFAULT_FLAG != 0
            } else {
                SwitchView.applyState(binding2.currentLocation, true)
            }
        }

        try {
            // Order decides the loader: Yandex comes first, then a network string containing
            // "google", then one containing "fb", and any other value falls back to a banner. A
            // string containing both "google" and "fb" goes to the Google branch. Any exception
            // leaves the screen without an ad.
            if (AdConfig.isYandexEnabled(this)) {
                YandexAdLoader.loadNative(
                    this,
                    findViewById(R.id.parentYandNative),
                    findViewById(R.id.frameYandNative),
                    false
                )
            } else if (!TextUtils.isEmpty(AdConfig.getAdNetwork()) && StringUtils2.contains(
                    AdConfig.getAdNetwork(),
                    "google",
                    DEFAULT_FLAG != 0
                )
            ) {
                AdLoaderHelper.loadNative(
                    this, findViewById(
                        R.id.framSmall
                    ), findViewById(R.id.rlBanner), 1,
                    true
                )
            } else if (!TextUtils.isEmpty(AdConfig.getAdNetwork()) && StringUtils2.contains(
                    AdConfig.getAdNetwork(),
                    "fb",
                    DEFAULT_FLAG != 0
                )
            ) {
                NativeAdLoader2.loadFacebookNative(
                    this,
                    findViewById(R.id.relFasBanner),
                    findViewById(R.id.framefbattach),
                    findViewById(R.id.nativelayfbsLayout), null, null
                )
            } else {
                NativeAdLoader2.loadBanner(
                    this, findViewById(
                        R.id.rlBanner
                    ), findViewById(R.id.framSmall), 1
                )
            }
        } catch (_: Exception) {
        }
        // One listener class serves all four buttons, told apart by mode numbers 0 to 3.
        binding2.backButton.setOnClickListener(WeatherClickListener(this, DEFAULT_FLAG))
        binding2.changeTimeFormat.setOnClickListener(WeatherClickListener(this, 1))
        binding2.changeTemperatureFormat.setOnClickListener(WeatherClickListener(this, 2))
        binding2.changeAppearance.setOnClickListener(WeatherClickListener(this, 3))
        binding2.searchCity.setOnClickListener(
            com.yandex.div.core.view2.divs.DispatchingClickListener(24, this, WeatherCallback(this, binding2, 3))
        )
        // Each observer is tied to this activity as lifecycle owner. WeatherCallback modes 0, 1,
        // 2, 4 and 5 handle temperature format, time format, small appearance, refresh state and
        // weather display.
        viewModel.temperatureFormatLive.observe(
            this,
            LiveDataObserverWrapper(
                WeatherCallback(
                    this,
                    binding2,
                    DEFAULT_FLAG
                )
            )
        )
        viewModel.timeFormatLive.observe(
            this,
            LiveDataObserverWrapper(
                WeatherCallback(
                    binding2,
                    this,
                    1
                )
            )
        )
        smallAppearance.observe(
            this,
            LiveDataObserverWrapper(
                WeatherCallback(
                    binding2,
                    this,
                    2
                )
            )
        )
        // ViewBindingObserver mode 0 follows the loading state; mode 1 is attached to
        // smallAppearance further down, so that LiveData gets two observers.
        viewModel.loadingState.observe(this, LiveDataObserverWrapper(ViewBindingObserver(binding2, DEFAULT_FLAG)))
        viewModel.refreshStateLive.observe(
            this,
            LiveDataObserverWrapper(
                WeatherCallback(
                    this,
                    binding2,
                    4
                )
            )
        )
        updateLastUpdateText(binding2)
        SwitchView.applyState(binding2.switchshowrefreshIcon, viewModel.showRefreshIcon)
        // Each switch gets its saved state before its listener is attached.
        binding2.switchshowrefreshIcon.setOnCheckedChangeListener(SwitchCheckListener(this, 1))
        SwitchView.applyState(
            binding2.switchSmallWeatherLottieBack,
            viewModel.smallLottieData.value == true
        )
        binding2.switchSmallWeatherLottieBack.setOnCheckedChangeListener(
            SwitchCheckListener(
                this,
                2
            )
        )

        viewModel.weatherDisplay.observe(
            this,
            LiveDataObserverWrapper(
                WeatherCallback(
                    this,
                    binding2,
                    5
                )
            )
        )
        smallAppearance.observe(
            this,
            LiveDataObserverWrapper(
                ViewBindingObserver(
                    binding2,
                    1
                )
            )
        )


        // Both Lottie background views render in hardware mode.
        binding2.backgroundLottie.setRenderMode(RenderMode.HARDWARE)
        binding2.backgroundLottieSmall.setRenderMode(RenderMode.HARDWARE)

        SwitchView.applyState(binding2.switchShowInSmallNotch, viewModel.smallNotchEnabled)
        binding2.imgSwitchWeather.setOnCheckedChangeListener(WeatherCallback(this, binding2, 6))
        binding2.InfoView.visibility = View.VISIBLE
        // The location switch gets WeatherCallback mode 7 and the weather switch mode 6.
        binding2.currentLocation.setOnCheckedChangeListener(WeatherCallback(this, binding2, 7))
        binding2.switchShowInSmallNotch.setOnCheckedChangeListener(SwitchCheckListener(this, 0))
        // Runs WeatherUpdateLambda in mode 3 on the IO dispatcher once the screen is set up.
        CoroutineScope(Dispatchers.IO).launch {
            WeatherUpdateLambda(3, this@WeatherActivity)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 1021) {
            try {
                // An empty result array, which comes when the request is interrupted, counts as a
                // denial. A value of 0 is PackageManager.PERMISSION_GRANTED.
                if (grantResults.size != 0 && grantResults[DEFAULT_FLAG] == 0) {
                    loadLocationForCurrentTab()
                } else {
                    // Read before it may be cleared, so the current denial still counts as the
                    // first one. Trace: the first denial cancels the flow; a later denial with
                    // rationale also cancels and clears the flag; a denial after that without
                    // rationale shows the dialog.
                    val isFirstTime = PreferenceStore.getBoolean(this, "LocationFirstTime", true)
                    if (permissionRationale) {
                        PreferenceStore.putBoolean(this, "LocationFirstTime", DEFAULT_FLAG != 0)
                    }
                    when {
                        isFirstTime -> handleLocationPermissionCancel()
                        permissionRationale -> handleLocationPermissionCancel()
                        else -> showLocationPermissionDialog()
                    }
                }
            } catch (_: Exception) {
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Handles a permission flow left pending, for example while the user was away from the
        // app. Granting turns the weather switch on and loads the location; otherwise the flow is
        // cancelled. The flag is cleared on both paths.
        if (PreferenceStore.getBoolean(this, "LocationPermissionFlow", DEFAULT_FLAG != 0)) {
            val granted = try {
                ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.ACCESS_FINE_LOCATION
                ) == 0
            } catch (_: Exception) {
                DEFAULT_FLAG != 0
            }
            if (granted) {
                binding?.let {
                    SwitchView.applyState(it.imgSwitchWeather, true)
                }
                loadLocationForCurrentTab()
            } else {
                handleLocationPermissionCancel()
            }
            PreferenceStore.putBoolean(this, "LocationPermissionFlow", DEFAULT_FLAG != 0)
        }
        // The prompt container is shown only when neither premium nor limited premium is active.
        if (!AppPrefs.isPremium(this) && !AppPrefs.isLimitedPremiumActive(this)) {
            (locationPromptContainer.value as LinearLayout).visibility = View.VISIBLE
        } else {
            (locationPromptContainer.value as LinearLayout).visibility = View.GONE
        }
    }

    /**
     * Registers the view model's refresh callback while the activity is visible.
     */
    override fun onStart() {
        super.onStart()
        try {
            // Mode 6 gives the shared view model a callback into this visible activity; any
            // exception is ignored.
            weatherViewModel.refreshCallback = ClickActionListener(this, 6)
        } catch (_: Exception) {
        }
    }

    override fun onStop() {
        super.onStop()
        // Clearing the callback stops the shared view model from calling into this activity once
        // it is no longer visible.
        weatherViewModel.refreshCallback = null
    }
}
