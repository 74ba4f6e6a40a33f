/*
 * Lets the user pick a battery notch animation from a two-column grid, toggle the small charging
 * popup, and see an ad from whichever network AdConfig names. onCreate restores the stored
 * animation index into BatteryAnimations.selectedIndex and marks that model selected. It then
 * seeds the battery level into both this activity and BatteryNotchAdapter's shared field before
 * attaching the adapter. The battery receiver is registered in onResume and unregistered in onStop
 * or onDestroy, with receiverRegistered keeping each call paired. Each level change writes the new
 * percent to the shared field and calls refresh on each model's non-null update hook.
 */
package com.zentenix.notchscreenview.activity

import adapters.BatteryNotchAdapter
import ads.AdLoaderHelper
import ads.NativeAdLoader2
import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.WindowInsetsController
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.activity.enableEdgeToEdge
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import callbacks.ChannelCallback
import com.zentenix.notchscreenview.Models.BatteryNotchModel
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.service.MyAccesibilityService
import com.facebook.ads.NativeAdLayout
import config.AdConfig
import app.keywords.AppPrefs
import app.keywords.BatteryAnimations
import app.keywords.PopupSettingsStore
import app.listeners.ChildAttachListener
import app.listeners.GridSpacingDecoration
import app.listeners.PopupClickListener
import utils.ViewUtils
import yandex.YandexAdLoader

/**
 * Settings screen for the small charging notch animation. Its panel opens the premium screen, and
 * so does its switch without premium, while a battery receiver keeps the previews at the live level.
 */
class SmallChargingNotchAnimActivity : BaseActivity() {



    private var switchView: ImageView? = null
    var animationList: RecyclerView? = null
    private var optionClickListener: ChannelCallback? = null

    /**
     * Tracks whether batteryReceiver is registered. Unregistering a receiver that is not
     * registered throws IllegalArgumentException, so every unregister checks this flag first.
     */
    private var receiverRegistered = false


    /**
     * Last battery percent handed to the previews; the receiver compares against it to skip
     * unchanged broadcasts.
     */
    private var batteryLevel = 10

    companion object {
        private const val defaultCount= 0
    }


    /**
     * Lazy, so the lookup runs on first use, which comes after setContentView; onResume hides this
     * panel for premium users.
     */
    private val notchLayout by lazy {
        findViewById<LinearLayout>(R.id.linPremium)

    }

    /**
     * The click listener set on this layer opens the premium screen unconditionally, whatever the
     * user's premium state.
     */
    private val chargingLayout by lazy {
        findViewById<LinearLayout>(R.id.mainLayerSmallCharging)

    }


    @SuppressLint("MissingInflatedId", "WrongViewCast")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_small_charging_notch_anim)
        enableEdgeToEdge()
        // Light status and navigation bar icons
        try {
            val currentWindow = window
            if (currentWindow != null) {
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        currentWindow.insetsController?.setSystemBarsAppearance(
                            WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS or WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS,
                            WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS or WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS
                        )
                    } else {
                        currentWindow.decorView.systemUiVisibility = currentWindow.decorView.systemUiVisibility or
                            View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
                    }
                } catch (e: WindowManager.BadTokenException) {
                } catch (e: NullPointerException) {
                }
            }
        } catch (e: Exception) {
        }
        ViewCompat.setOnApplyWindowInsetsListener(
            findViewById(R.id.main)
        ) { _, insets ->
            insets
        }

        chargingLayout.setOnClickListener {
            PopupClickListener().openPremiumActivity(this)
        }
        ViewUtils.setup(chargingLayout)


        MainActivity.rateresumechecker = true

        try{
            MyAccesibilityService.setContext(applicationContext)
        }catch (e: Exception){}


        // Picks one ad source: Yandex when AdConfig says so, otherwise by the prefix of the ad
        // network string. google gives a banner, fb gives a native ad, and any other value gives
        // NativeAdLoader2's banner. Any exception is swallowed, so an ad failure does not stop the
        // screen from loading.
        try{
            if (AdConfig.isYandex(this)) {

                YandexAdLoader.loadAd(this,findViewById<RelativeLayout>(R.id.parentYandNative),findViewById<FrameLayout>(R.id.frameYandNative),false)


            } else if (!TextUtils.isEmpty(AdConfig.getAdNetwork()) && AdConfig.getAdNetwork().startsWith("google")) {

                val framLaySmall = findViewById<FrameLayout>(R.id.framSmall)
                val rlBannersmall = findViewById<RelativeLayout>(R.id.rlBanner)

                AdLoaderHelper.showBannerAd(
                    this@SmallChargingNotchAnimActivity,
                    framLaySmall,
                    rlBannersmall,
                    1,
                    true
                )
            } else if(!TextUtils.isEmpty(AdConfig.getAdNetwork()) && AdConfig.getAdNetwork().startsWith("fb")){

                val relFb = findViewById<RelativeLayout>(R.id.relFasBanner)
                val framLay = findViewById<FrameLayout>(R.id.framefbattach)

                val nativeLayout = findViewById<NativeAdLayout>(R.id.nativelayfbsLayout)
                NativeAdLoader2.showNativeAd(
                    this, relFb, framLay, nativeLayout, null, null
                )
            }else  {

                //banner
                val framLaySmall = findViewById<RelativeLayout>(R.id.rlBanner)
                val rlBannersmall = findViewById<FrameLayout>(R.id.framSmall)

                NativeAdLoader2.loadBanner(this, framLaySmall, rlBannersmall,1)
            }
        }catch (e: Exception){}








        switchView = findViewById(R.id.notchSwitch)


        animationList = findViewById(R.id.notchAnimationOption)

        // Stored animation index; a missing preference file or any read error gives 0. It must be
        // a valid index into BatteryAnimations.animations, since it is used to mark the selected
        // item below.
        val notchAnim = try {
            PopupSettingsStore.getAppPreferences(this)?.getInt("key_charging_connect_popup_notch_number", defaultCount) ?: 0
        } catch (e: Exception) {
            0
        }
        BatteryAnimations.selectedIndex = notchAnim

        animationList?.let { rv ->
            rv.itemAnimator?.changeDuration = 0
            rv.itemAnimator?.moveDuration = 200

            // ---- Recycler performance boosts ----
            rv.setItemViewCacheSize(10)                 // keep more views around
            // Keeps up to 15 spare views of view type 0 for reuse.
            rv.recycledViewPool.setMaxRecycledViews(0, 15)
            rv.isDrawingCacheEnabled = true
            rv.drawingCacheQuality = View.DRAWING_CACHE_QUALITY_HIGH
            rv.isNestedScrollingEnabled = false         // smoother scrolling
            rv.setHasFixedSize(true)
            rv.setLayerType(View.LAYER_TYPE_HARDWARE, null) // GPU layer for smooth scroll

            // ---- Layout manager ----
            rv.layoutManager = GridLayoutManager(this, 2)
        }
        val list = BatteryAnimations.animations
        // Flags the stored choice as selected before the adapter binds, so the first layout
        // already shows it.
        val firstItem = list[BatteryAnimations.selectedIndex] as BatteryNotchModel
        firstItem.selected = true

        optionClickListener = ChannelCallback(this, 25)
        // Reads the current percent straight from BatteryManager, so the previews start at the
        // real level before any broadcast arrives; a failure gives 0.
        val initialLevel = try {
            val bm = applicationContext.getSystemService(BATTERY_SERVICE) as BatteryManager
            bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)
        } catch (e: Exception){
            0
        }

        batteryLevel = initialLevel
        // The adapter's level is shared static state. It is set before the adapter is created so
        // the first bind uses it.
        BatteryNotchAdapter.batteryLevel = initialLevel

        val adapter = BatteryNotchAdapter(this, optionClickListener!!)
        animationList?.adapter = adapter
        // 8 dp converted to pixels for the grid gaps and truncated; on a screen with density 2.75
        // this is 22 px.
        val spacing = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 8f, resources.displayMetrics
        ).toInt()
        animationList?.addItemDecoration(GridSpacingDecoration(spacing))


        val show = try {
            PopupSettingsStore.getAppPreferences(this)?.getBoolean("key_small_charging_connect_popup", false) ?: false
        } catch (e: Exception) {
            false
        }


        // The icon reflects the stored flag; only a premium user's click below changes it.
        if (show == true) {
            switchView?.setImageResource(R.drawable.switch_on_new)
        } else {
            switchView?.setImageResource(R.drawable.switch_off_new)
        }

        animationList?.addOnChildAttachStateChangeListener(ChildAttachListener(this))



        switchView?.setOnClickListener {
            // With premium (as onResume checks it) the switch turns the island's charging animation on or off.
            if (AppPrefs.isPremiumActive(this) || AppPrefs.isLimitedPremiumActive(this)) {
                // Flips the flag read fresh from preferences, then writes it with apply, which
                // updates the in-memory value at once and commits to disk in the background.
                val on = !(PopupSettingsStore.getAppPreferences(this)?.getBoolean("key_small_charging_connect_popup", false) ?: false)
                PopupSettingsStore.getAppPreferences(this)?.edit()?.putBoolean("key_small_charging_connect_popup", on)?.apply()
                switchView?.setImageResource(if (on) R.drawable.switch_on_new else R.drawable.switch_off_new)
            } else {
                PopupClickListener().openPremiumActivity(this)
            }
        }

        // Overwrites the level read above, so the receiver's first comparison is against 50. A
        // broadcast at 73 percent passes the check and refreshes the previews, while one at
        // exactly 50 is skipped.
        batteryLevel = 50
    }




    /**
     * The flag check keeps this from unregistering again when onStop already did.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (receiverRegistered) {
            unregisterReceiver(batteryReceiver)
            receiverRegistered = false
        }
    }

    public override fun onResume() {
        super.onResume()

        // ACTION_BATTERY_CHANGED is sticky, so registering delivers the latest battery intent
        // right away and onReceive runs with the current level on each return to the screen.
        if (!receiverRegistered) {
            val filter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
            registerReceiver(batteryReceiver, filter)
            receiverRegistered = true
        }
        // Premium or limited premium hides the premium panel. The check runs on each resume, so it
        // updates after the user comes back from the premium screen.
        if (AppPrefs.isPremiumActive(this) || AppPrefs.isLimitedPremiumActive(this)) {
            notchLayout.visibility = View.GONE
        } else {
            notchLayout.visibility = View.VISIBLE
        }
    }
    /**
     * Stops battery updates while the screen is hidden; onResume registers the receiver again.
     */
    override fun onStop() {
        super.onStop()
        if (receiverRegistered) {
            unregisterReceiver(batteryReceiver)
            receiverRegistered = false
        }

    }




    private val batteryReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        @SuppressLint("NotifyDataSetChanged")
        override fun onReceive(context: Context, intent: Intent) {
            // Missing extras give -1, and a scale of 0 or less yields 0 percent instead of
            // dividing by it.
            val level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
            val scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1)

            // Compute 0..100 level
            val pct = if (scale > 0) (level * 100f / scale.toFloat()).toInt() else 0

            // Only push updates if changed
            if (pct != batteryLevel) {
                // For example, level 180 with scale 200 gives 90. The value is stored in both the
                // activity and the adapter's shared field, so newly bound cells also draw 90.
                batteryLevel = pct
                BatteryNotchAdapter.batteryLevel = pct
                val list = BatteryAnimations.animations
                for (m in list) {
                    // Each entry is cast to BatteryNotchModel, so every item in the list must be
                    // one; models whose update hook is null are skipped.
                    val batteryNotchUpdate = (m as BatteryNotchModel).update
                    batteryNotchUpdate?.refresh()
                }
            }
        }
    }
}
