/*
 * Shows a preview of a wave-style charging theme and saves the chosen background, font, wave
 * colour and text colour to ThemePrefs when the user applies it. onCreate binds the views and
 * fills in defaults on first run. It then restores the saved font and colours, wires the listener
 * objects and starts a battery updater on a Handler. Applying first goes through a permission
 * chain: overlay, lock screen (on one manufacturer only) and battery-optimization exemption. A
 * missing permission opens a dialog or a settings screen, and onActivityResult or a delayed
 * runnable re-runs checkPermissions before applyTheme. The companion fields are process-wide, and
 * onCreate resets batteryLevel and wavePhase on every start.
 */
package com.zentenix.notchscreenview.activity

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.BatteryManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.PowerManager
import android.os.SystemClock
import android.os.UserManager
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import adapters.FontAdapter
import com.bumptech.glide.d_2
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.languageutils.MyLanguageTextView
import com.zentenix.notchscreenview.languageutils.MyUtils
import com.zentenix.notchscreenview.service.BatteryLevelUpdater
import com.zentenix.notchscreenview.service.ChargingService
import common.AppFlags
import databinding.ActivityWaveThemeBinding
import app.keywords.PopupSettingsStore
import app.keywords.PreferenceStore as PrefUtils
import storage.ThemePrefs
import ui.FontLayoutManager
import ui.WaveThemeClickListener
import ui.WaveThemeListener

import java.text.SimpleDateFormat
import java.util.Calendar

import kotlin.jvm.internal.Ref

/**
 * The current selection (themeRes, fontPath, waveColor, textColor) lives only in these fields
 * while the user previews. It reaches ThemePrefs only when applyTheme runs, so leaving without
 * applying discards it.
 */
class WaveThemeActivity : Activity() {

    /**
     * Read from the "themeType" extra in onCreate. Values 1, 2 and 3 select new_wal1, new_wal2 and
     * new_wal3, and any other value leaves themeRes at its new_wal1 default.
     */
    internal var themeType: Int = 1

    companion object {
        /**
         * onBackPressed ignores a press made less than 2000 ms after this elapsedRealtime value.
         * While it stays 0, only presses within the first two seconds of device uptime are
         * dropped.
         */
        @JvmField
        var lastBackPressTime: Long = 0

        /**
         * onCreate overwrites this with the battery capacity percentage, so 50 only holds before
         * the first onCreate.
         */
        @JvmField
        var batteryLevel: Int = 50
        /**
         * Each onCreate assigns a new Handler here and posts a new BatteryLevelUpdater 50 ms
         * later.
         */
        @JvmField
        var batteryHandler: Handler? = null
        @JvmField
        var batteryUpdater: BatteryLevelUpdater? = null

        /**
         * Reset to 0f in every onCreate, before the battery updater is posted.
         */
        @JvmField
        var wavePhase = 0f


        /**
         * Asset paths listed in the font picker. A path's index here is the adapter's selected
         * position, so a saved ntFont that is not in this array gives indexOf -1.
         */
        @JvmField
        val fontFiles = arrayOf(
            "font/font1.ttf", "font/font2.otf", "font/font3.otf",
            "font/font4.ttf", "font/font5.ttf", "font/font6.ttf",
            "font/font7.ttf", "font/font8.otf", "font/font9.ttf",
            "font/font10.ttf", "font/font11.ttf", "font/font12.ttf",
            "font/font13.ttf", "font/font14.ttf", "font/font15.ttf",
            "font/font16.ttf", "font/font17.ttf", "font/font19.otf",
            "font/font21.ttf", "font/font22.ttf"
        )
    }

    internal var binding: ActivityWaveThemeBinding? = null
    /**
     * Lets onActivityResult tell a return from the overlay or lock-screen settings (9999) apart
     * from a return from the battery-optimization prompt (8888).
     */
    private val overlayRequestCode = 9999
    private val batteryRequestCode = 8888

    /**
     * Created only on the first lock-screen request, because creation is guarded by a null check.
     * The delayed overlay re-check is therefore posted at most once per activity instance.
     */
    private var overlayHandler: Handler? = null
    private var overlayRunnable: Runnable? = null
    private val overlayDelay: Long = 1000

    /**
     * scheduleDelayedCheck posts only while this is null, so at most one delayed retry runs per
     * activity instance, retryDelay (1000 ms) after the first request.
     */
    private var retryHandler: Handler? = null
    private var retryRunnable: Runnable? = null
    private val retryDelay: Long = 1000

    private var backButton: ImageView? = null
    private var fontList: RecyclerView? = null
    private var applyButton: MyLanguageTextView? = null
    private var previewButton: ImageView? = null
    private var dateView: TextView? = null
    private var timeView: TextView? = null
    private var batteryText: TextView? = null
    private var dateView2: TextView? = null
    private var timeView2: TextView? = null
    private var percentView2: TextView? = null

    /**
     * selectTab(1) pushes waveColor into this view.
     */
    internal var waveView: com.narayanacharya.waveview.WaveView? = null
    private var dateCard1: androidx.constraintlayout.widget.ConstraintLayout? = null
    private var dateCard2: androidx.constraintlayout.widget.ConstraintLayout? = null

    private var themeImage: ImageView? = null

    /**
     * Default until onCreate replaces it with the saved "ntFont" value. The font list's click
     * listener changes it during preview.
     */
    internal var fontPath = "font/font1.ttf"
    internal var waveColor = 0
    private var ready = true
    private var themeRes = R.drawable.new_wal1

    var themePrefs: ThemePrefs? = null


    var cardView: androidx.cardview.widget.CardView? = null
    var colorSeekBar: com.rtugeek.android.colorseekbar.ColorSeekBar? = null


    /**
     * 1 means the text-colour tab is active and 2 means the wave-colour tab, as set by selectTab.
     */
    internal var selectedTab = 0
    private var textColorTab: TextView? = null
    private var waveColorTab: TextView? = null

    /**
     * Changed only through applyTextColor, and saved by applyTheme under "ntwTextColor_ca".
     */
    private var textColor = Color.WHITE


    /**
     * Builds the overlay-permission dialog from the shared no-permission layout. On the one
     * manufacturer that is checked, Retry schedules a delayed re-check and then opens the overlay
     * settings. On every other device Retry only closes the dialog.
     */
    private fun showOverlayPermissionDialog() {
        val dialogBuilder = AlertDialog.Builder(this)
        val inflater = LayoutInflater.from(this)
        val dialogView = inflater.inflate(R.layout.dialog_no_permission_on, null)

        dialogBuilder.setView(dialogView)
        dialogBuilder.setCancelable(true)

        val dialog = dialogBuilder.create()
        // ColorDrawable(0) is fully transparent, so only the inflated layout's own background
        // shows around the content.
        dialog.window!!.setBackgroundDrawable(ColorDrawable(0))

        val quit = dialogView.findViewById<TextView>(R.id.btnClickQuit)
        val txt = dialogView.findViewById<TextView>(R.id.txt1)
        val text = dialogView.findViewById<TextView>(R.id.txt)
        val retry = dialogView.findViewById<TextView>(R.id.btnClickRetry)

        text.text = MyUtils.getRealStringFromOtherLanguage(this, R.string.overlay_permission_desc)
        txt.text = MyUtils.getRealStringFromOtherLanguage(this, R.string.draw_over_app)

        quit.setOnClickListener { dialog.dismiss() }
        retry.setOnClickListener {
            if (Build.MANUFACTURER == "Xiaomi") {
                scheduleDelayedCheck()
                openOverlaySettings()
            }
            dialog.dismiss()
        }

        dialog.show()
    }


    /**
     * Returns true only when every check passes, and checks in this order: overlay, lock screen
     * (one manufacturer only), overlay again, then battery-optimization exemption. The first
     * failure shows its own prompt and returns false. `check` only decides whether the
     * battery-exemption request is launched. For example, with overlay granted, exemption missing
     * and check=false, the result is false and nothing is shown.
     */
    internal fun checkPermissions(check: Boolean): Boolean {
        if (Build.MANUFACTURER == "Xiaomi") {
            if (!Settings.canDrawOverlays(this)) {
                showOverlayPermissionDialog()
                return false
            }

            // The Retry button here goes back through checkAndRequestPermissions, which opens the
            // vendor permission editor for this app.
            if (!MyUtils.isShowOnLockScreenPermissionEnable(this@WaveThemeActivity)) {
                val dialogBuilder = AlertDialog.Builder(this)
                val inflater = LayoutInflater.from(this)
                val dialogView = inflater.inflate(R.layout.dialog_no_permission_on, null)

                dialogBuilder.setView(dialogView)
                dialogBuilder.setCancelable(true)

                val dialog = dialogBuilder.create()
                dialog.window!!.setBackgroundDrawable(ColorDrawable(0))

                val quit = dialogView.findViewById<TextView>(R.id.btnClickQuit)
                val txt = dialogView.findViewById<TextView>(R.id.txt1)
                val text = dialogView.findViewById<TextView>(R.id.txt)
                val retry = dialogView.findViewById<TextView>(R.id.btnClickRetry)

                text.text = MyUtils.getRealStringFromOtherLanguage(this, R.string.lock_screen_permission_desc)
                txt.text = MyUtils.getRealStringFromOtherLanguage(this, R.string.show_on_lock_screen)

                quit.setOnClickListener { dialog.dismiss() }
                retry.setOnClickListener {
                    checkAndRequestPermissions()
                    dialog.dismiss()
                }

                dialog.show()
                return false
            }
        }
        // For the manufacturer checked above this repeats a test that has already passed, so in
        // practice it only gates other devices.
        if (!Settings.canDrawOverlays(this)) {
            showOverlayPermissionDialog()
            return false
        }

        // Without the exemption the method returns false even when check is false. The theme is
        // then applied only after a later call succeeds.
        if (!(getSystemService(POWER_SERVICE) as PowerManager).isIgnoringBatteryOptimizations(
                packageName
            )
        ) {
            if (check) {
                val powerIntent = Intent()
                val packageName = getPackageName()
                val pm = (getSystemService(POWER_SERVICE) as PowerManager)
                if (!pm.isIgnoringBatteryOptimizations(packageName)) {
                    powerIntent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS)
                    powerIntent.setData(Uri.parse("package:$packageName"))
                    // The user's answer comes back in onActivityResult under batteryRequestCode,
                    // which re-checks with check=false so the prompt does not reopen in a loop.
                    startActivityForResult(powerIntent, batteryRequestCode)
                }
            }
            return false
        }


        return true
    }


    /**
     * Starts ChargingService if it is not running, ignoring start failures, then marks the theme
     * enabled and stores five keys, each with its own apply. Dimming the apply button to 0.4 alpha
     * matches the state onCreate uses to show that the current theme is already applied.
     */
    internal fun applyTheme() {

        if (!PopupSettingsStore.isChargingServiceRunning(this)) {
            try {
                startService(Intent(this, ChargingService::class.java))
            } catch (e: Exception) {
            }
        }

        themePrefs?.setEnabled(true)

        try {
            themePrefs?.editor?.putInt("ntTheme", themeRes)?.apply()
        } catch (e: Exception) {
        }
        themePrefs?.editor?.putString("ntFont", fontPath)?.apply()
        themePrefs?.editor?.putInt("nwColor", waveColor)?.apply()
        // Writing "newTheme" here is what lets onCreate dim the apply button the next time this
        // theme is opened.
        themePrefs?.editor?.putString("type", "newTheme")?.apply()
        themePrefs?.editor?.putInt("ntwTextColor_ca", textColor)?.apply()




        applyButton?.alpha = 0.4f

        Toast.makeText(
            this, MyUtils.getRealStringFromOtherLanguage(
                this,
                R.string.theme_applied
            ), Toast.LENGTH_SHORT
        ).show()
    }

    /**
     * Posts a runnable on the main looper that runs checkPermissions(true) after retryDelay and
     * applies the theme if every check passes. It runs while the settings screen opened right
     * after this call may still be in front.
     */
    private fun scheduleDelayedCheck() {
        try {
            retryHandler?.removeCallbacks(Runnable {
                if (!checkPermissions(true)) return@Runnable
                applyTheme()
            })
        } catch (e: Exception) {
        }

        try {
            // Because of this null guard, later calls on the same instance post nothing new.
            if (retryHandler == null) {
                retryHandler = Handler(Looper.getMainLooper())
                retryRunnable = Runnable {
                    if (!checkPermissions(true)) return@Runnable
                    applyTheme()
                }
                retryHandler!!.postDelayed(retryRunnable!!, retryDelay)
            }
        } catch (e: Exception) {
        }
    }

    // Opens the system overlay permission screen and shows a helper popup on top of it.
    private fun openOverlaySettings() {
        try {
            val intent = Intent(
                Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:${applicationContext.packageName}")
            )

            val bundle = Bundle()
            val fragmentArgKey = ":settings:fragment_args_key"
            bundle.putString(fragmentArgKey, getPackageName())
            intent.putExtra(fragmentArgKey, getPackageName())
            intent.putExtra(
                ":settings:show_fragment_args",
                bundle
            )

            startActivityForResult(intent, overlayRequestCode)
            AppFlags.openedOverlaySettings = true
            startActivity(Intent(this, DrawOverPopupActivity::class.java))
        } catch (e: Exception) {
        }
    }


    /**
     * On the checked manufacturer there are three cases. Without overlay permission, it schedules
     * a retry and opens the overlay settings. With overlay but without lock-screen permission, it
     * opens the vendor permission editor. With both, it applies directly, without the
     * battery-exemption check. On other devices it always schedules a retry and opens the overlay
     * settings, whatever the current grant.
     */
    private fun checkAndRequestPermissions() {
        if (Build.MANUFACTURER == "Xiaomi") {
            if (!Settings.canDrawOverlays(this)) {
                scheduleDelayedCheck()
                openOverlaySettings()
            } else {
                if (!MyUtils.isShowOnLockScreenPermissionEnable(this)) {

                    try {
                        overlayHandler?.removeCallbacks(Runnable {
                            try {
                                if (!Settings.canDrawOverlays(this)) {
                                    showOverlayPermissionDialog()
                                }
                            } catch (_: Exception) {
                            }
                        })
                    } catch (e: Exception) {
                    }

                    try {
                        // The delayed runnable only shows the overlay dialog if the overlay
                        // permission has been revoked in the meantime.
                        if (overlayHandler == null) {
                            overlayHandler = Handler(Looper.getMainLooper())
                            overlayRunnable = Runnable {
                                try {
                                    if (!Settings.canDrawOverlays(this)) {
                                        showOverlayPermissionDialog()
                                    }
                                } catch (_: Exception) {
                                }
                            }
                            overlayHandler!!.postDelayed(
                                overlayRunnable!!,
                                overlayDelay
                            )
                        }
                    } catch (ignored: Exception) {
                    }


                    // MIUI keeps the lock screen permission in its own permission editor
                    try {
                        val intent = Intent("miui.intent.action.APP_PERM_EDITOR")
                        intent.setClassName(
                            "com.miui.securitycenter",
                            "com.miui.permcenter.permissions.PermissionsEditorActivity"
                        )
                        intent.putExtra("extra_pkgname", getPackageName())
                        // If the vendor editor activity does not exist, this throws and the catch
                        // below records that instead.
                        startActivityForResult(intent, overlayRequestCode)
                    } catch (e: Exception) {
                        try {
                            // Uses normal storage when the user is unlocked and device-protected
                            // storage otherwise, because credential-protected SharedPreferences
                            // cannot be read before the first unlock.
                            var prefs: SharedPreferences? = null
                            val um = getSystemService(USER_SERVICE) as UserManager?

                            if (um != null && um.isUserUnlocked()) {
                                prefs = getSharedPreferences("time_pref_key", MODE_PRIVATE)
                            } else {
                                val deviceContext = createDeviceProtectedStorageContext()
                                prefs = deviceContext?.getSharedPreferences(
                                    "time_pref_key",
                                    MODE_PRIVATE
                                )
                            }

                            val editor = prefs?.edit()
                            // Marks "islockperminotfound" as true in "time_pref_key", recording
                            // that the permission editor could not be opened.
                            editor?.putBoolean("islockperminotfound", true)?.apply()
                        } catch (ex: Exception) {
                        }
                    }
                } else {
                    // Both permissions are present, so this path applies without going through
                    // checkPermissions and its battery-exemption step.
                    applyTheme()
                }
            }
        } else {
            scheduleDelayedCheck()
            openOverlaySettings()
        }
    }


    /**
     * Only 1 and 2 have an effect, and any other index leaves the tabs unchanged. Tab 1 also
     * re-applies waveColor to the wave view. Tab 2 changes only the tab text colours and
     * backgrounds.
     */
    internal fun selectTab(index: Int) {

        when (index) {
            1 -> {
                selectedTab = 1
                textColorTab?.setTextColor(resources.getColor(R.color.black))
                waveColorTab?.setTextColor(resources.getColor(R.color.white))
                try {
                    textColorTab?.background = resources.getDrawable(R.drawable.dr_tab_sl, null)
                } catch (e: Exception) {
                }
                waveColorTab?.background = null
                waveView?.waveColor = waveColor
            }


            2 -> {
                selectedTab = 2
                waveColorTab?.setTextColor(resources.getColor(R.color.black))
                textColorTab?.setTextColor(resources.getColor(R.color.white))
                try {
                    waveColorTab?.background = resources.getDrawable(R.drawable.dr_tab_sr, null)
                } catch (e: Exception) {
                }
                textColorTab?.background = null
            }

        }
    }

    /**
     * Builds a separate Typeface from assets for each view. A fontPath that is not present in
     * assets makes createFromAsset throw, and onCreate calls this without a try.
     */
    internal fun applyFontToViews() {
        dateView?.typeface = Typeface.createFromAsset(assets, fontPath)
        timeView?.typeface = Typeface.createFromAsset(assets, fontPath)
        batteryText?.typeface = Typeface.createFromAsset(assets, fontPath)
        dateView2?.typeface = Typeface.createFromAsset(assets, fontPath)
        timeView2?.typeface = Typeface.createFromAsset(assets, fontPath)
        percentView2?.typeface = Typeface.createFromAsset(assets, fontPath)
    }

    /**
     * Storing the colour first means applyTheme saves the same colour the preview shows.
     */
    internal fun applyTextColor(color: Int) {
        textColor = color

        dateView?.setTextColor(color)
        timeView?.setTextColor(color)
        batteryText?.setTextColor(color)
        dateView2?.setTextColor(color)
        timeView2?.setTextColor(color)
        percentView2?.setTextColor(color)
    }


    /**
     * check is true only for the overlay code, so a return from the battery prompt re-checks
     * without launching that prompt again. BooleanRef is the mutable box the posted lambda
     * captures. On the checked manufacturer the battery return is re-checked after 1000 ms. In
     * every case, applyTheme runs only when checks pass and ChargingService is not already
     * running.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        val check = Ref.BooleanRef()
        if (requestCode == overlayRequestCode) {
            check.element = true
        }

        if (requestCode == overlayRequestCode || requestCode == batteryRequestCode) {
            if (requestCode == batteryRequestCode && Build.MANUFACTURER == "Xiaomi") {
                Handler(Looper.getMainLooper()).postDelayed( {
                    if (checkPermissions(check.element) && !PopupSettingsStore.isChargingServiceRunning(this)) applyTheme()
                }, 1000)
            } else {
                if (!checkPermissions(check.element)) return
                if(!PopupSettingsStore.isChargingServiceRunning(this)) applyTheme()
            }
        }
    }

    override fun onBackPressed() {
        // Example: if lastBackPressTime is 10000 and the press comes at 11500, the difference is
        // 1500 < 2000, so the press is ignored.
        if (SystemClock.elapsedRealtime() - lastBackPressTime < 2000) return
        super.onBackPressed()
    }



    /**
     * Order matters here: views are bound before listeners, saved values are read before the
     * preview is styled, and the font adapter's selection depends on fontPath having been loaded
     * first.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityWaveThemeBinding.inflate(layoutInflater)
        setContentView(binding?.getRoot())

        try {
            getWindow().setStatusBarColor(ContextCompat.getColor(getApplicationContext(), R.color.statusbarcolor))
        } catch (_: Exception) {
        }

        backButton = findViewById<ImageView?>(R.id.btBack)
        fontList = findViewById<RecyclerView?>(R.id.rvFont)
        applyButton = findViewById<MyLanguageTextView?>(R.id.btApply)
        previewButton = findViewById<ImageView?>(R.id.btPreview)
        dateView = findViewById<TextView?>(R.id.tvDate)
        timeView = findViewById<TextView?>(R.id.tvTime)
        batteryText = findViewById<TextView?>(R.id.tvPer)
        dateView2 = findViewById<TextView?>(R.id.tvDate2)
        timeView2 = findViewById<TextView?>(R.id.tvTime2)
        percentView2 = findViewById<TextView?>(R.id.tvPer2)
        previewButton = findViewById<ImageView?>(R.id.btPreview)
        waveView = findViewById<com.narayanacharya.waveview.WaveView?>(R.id.waveView)
        cardView = findViewById<androidx.cardview.widget.CardView?>(R.id.cardView)
        textColorTab = findViewById<TextView?>(R.id.btTextColor)
        waveColorTab = findViewById<TextView?>(R.id.btWaveColor)
        colorSeekBar = findViewById<com.rtugeek.android.colorseekbar.ColorSeekBar?>(R.id.seeKColor)
        dateCard1 = findViewById<androidx.constraintlayout.widget.ConstraintLayout?>(R.id.cvDate1)
        dateCard2 = findViewById<androidx.constraintlayout.widget.ConstraintLayout?>(R.id.cvDate2)
        waveColorTab = findViewById<TextView?>(R.id.btWaveColor)
        themeImage = findViewById<ImageView?>(R.id.imageView)


        MainActivity.rateresumechecker =true

        val cardBanner = findViewById<RelativeLayout>(R.id.cardBAnner)
        val admobBanner = findViewById<FrameLayout>(R.id.admobBanner)

        val cardFbanner = findViewById<RelativeLayout>(R.id.cardFbanner)
        val bannerAdfbcontainer = findViewById<FrameLayout>(R.id.bannerAdfbcontainer)

        val parentYandBanner = findViewById<RelativeLayout>(R.id.parentYandBanner)
        val frameYandBanner = findViewById<FrameLayout>(R.id.frameYandBanner)

        d_2.a(this,cardBanner,admobBanner,cardFbanner,bannerAdfbcontainer,parentYandBanner,frameYandBanner)



        // Throws if the activity is started without extras. A missing key yields 0, which matches
        // no theme.
        themeType = intent.extras!!.getInt("themeType")

        themePrefs = ThemePrefs(this)

        val calendar = Calendar.getInstance()
        // Full weekday, two-digit day and standalone month name in the default locale, for example
        // "Monday, 05 March".
        val sdf = SimpleDateFormat("EEEE, dd LLLL")

        val date = sdf.format(calendar.time).toString()

        dateView?.text = date
        dateView2?.text = date



        // listeners
        backButton?.setOnClickListener(WaveThemeClickListener(this, 0))
        // The integer tells views that share WaveThemeClickListener apart: 0 back, 1 and 2 the
        // colour tabs, 3 apply, 4 preview, and 5 and 6 the click-mode buttons.
        textColorTab?.setOnClickListener(WaveThemeClickListener(this, 1))
        waveColorTab?.setOnClickListener(WaveThemeClickListener(this, 2))
        colorSeekBar?.setOnColorChangeListener(WaveThemeListener(this))
        applyButton?.setOnClickListener(WaveThemeClickListener(this, 3))

        previewButton?.setOnClickListener(WaveThemeClickListener(this, 4))


        // initial data

        if (themePrefs?.getThemeRes() == 0) {
            try {
                themePrefs?.editor?.putInt("ntTheme", R.drawable.new_wal1)
                    ?.apply()
            } catch (e: Exception) {
            }

            themePrefs?.editor?.putString("ntFont", fontPath)?.apply()
            themePrefs?.editor?.putInt(
                "nwColor",
                resources.getColor(R.color.status_color2)
            )?.apply()
        }

        // Falls back to font1 both when the key is missing and when preferences are null.
        fontPath = themePrefs?.preferences?.getString(
            "ntFont",
            "font/font1.ttf"
        ) ?: "font/font1.ttf"
        waveColor = themePrefs?.preferences?.getInt(
            "nwColor",
            -16738201
        ) ?: 0
        themePrefs?.preferences?.getInt("ntColorType", 1)


        // Picks the background from themeType. Only new_wal3 changes the layout below.
        if (themeType == 1) {
            themeRes = R.drawable.new_wal1
            themeImage?.setImageResource(themeRes)
        } else if (themeType == 2) {
            themeRes = R.drawable.new_wal2
            themeImage?.setImageResource(themeRes)
        } else if (themeType == 3) {
            themeRes = R.drawable.new_wal3
            themeImage?.setImageResource(themeRes)
        }


        // new_wal3 uses the second date card and percent view on the owl_theme card colour. Every
        // other theme uses the first set on black.
        if (themeRes == R.drawable.new_wal3) {
            dateCard1?.visibility = View.GONE
            batteryText?.visibility = View.GONE

            dateCard2?.visibility = View.VISIBLE
            percentView2?.visibility = View.VISIBLE
            cardView?.setCardBackgroundColor(resources.getColor(R.color.owl_theme))
        } else {
            dateCard2?.visibility = View.GONE
            percentView2?.visibility = View.GONE

            dateCard1?.visibility = View.VISIBLE
            batteryText?.visibility = View.VISIBLE
            cardView?.setCardBackgroundColor(resources.getColor(R.color.black))
        }


        // "cs_anim" is only the fallback when "type" was never written. In that case the apply
        // button is never dimmed.
        val type =
            themePrefs?.preferences?.getString(
                "type",
                "cs_anim"
            )
        if (type == "newTheme") {
            // The button is dimmed only when the saved theme is the one being shown, so other
            // themes stay fully opaque and can be applied.
            if (themePrefs?.getThemeRes() == themeRes) {
                applyButton?.alpha = 0.4f
            }
        }


        waveView?.waveColor = waveColor

        applyFontToViews()


        themePrefs?.let {
            applyTextColor(it.preferences?.getInt("ntwTextColor_ca", Color.WHITE) ?: Color.WHITE)
        }

        // Runs after waveColor is loaded, so the wave view starts in the saved colour.
        selectTab(1)




        val bm =
            (getSystemService(BATTERY_SERVICE) as BatteryManager)
        // BATTERY_PROPERTY_CAPACITY gives the remaining charge as a percentage.
        batteryLevel = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)

        wavePhase = 0f

        // The no-argument Handler binds to the calling thread's looper, which is the main thread
        // in onCreate. The first update runs 50 ms after this.
        batteryHandler = Handler()
        batteryUpdater = BatteryLevelUpdater(batteryLevel, 3,this)
        batteryHandler!!.postDelayed(batteryUpdater!!, 50)

        // For example, a level of 76 shows as "76%".
        batteryText?.text = batteryLevel.toString() + "%"




        fontList?.layoutManager = FontLayoutManager(1, 0, 3)

        val adapter = FontAdapter(this, fontFiles)
        // Marks the saved font in the list, using the same array the adapter displays.
        adapter.selectedPosition = fontFiles.indexOf(fontPath)
        fontList?.adapter = adapter

        adapter.fontClickListener = WaveThemeListener(this)

      // The "click" value 0 checks the single button and 1 checks the double button. Any other
      // value leaves both buttons as the layout defines them.
      if (PrefUtils.getInt(applicationContext, 0, "click") == 0) {
            binding?.rabtnSingle?.isChecked = true
            binding?.rabtnDouble?.isChecked = false
        } else if (PrefUtils.getInt(applicationContext, 0, "click") == 1) {
            binding?.rabtnSingle?.isChecked = false
            binding?.rabtnDouble?.isChecked = true
        }

        // listeners for the click mode buttons
        binding?.rabtnSingle?.setOnClickListener(WaveThemeClickListener(this, 5))
        binding?.rabtnDouble?.setOnClickListener(WaveThemeClickListener(this, 6))


    }
}
