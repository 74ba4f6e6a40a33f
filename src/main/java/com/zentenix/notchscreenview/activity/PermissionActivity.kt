/*
 * Shows a permission checklist: each toggle opens the system screen or runtime request for one
 * capability, and the toggle images are redrawn from live state on every resume. onResume redraws
 * the accessibility, notification and call toggles. It then calls refreshPermissionState, which
 * redraws the battery toggle. When accessibility, d_2.C, battery exemption and hasCallPermissions
 * all hold, it stores the enabled flags, starts MyAccesibilityService, attaches its overlay views
 * and shows an all-set dialog; otherwise it detaches those views. Call access is gathered in a
 * fixed order by requestCallPermissions: the RoleHelper role on Q and later, then phone
 * permissions, then contacts. onActivityResult and the phone launcher callback re-enter that
 * chain, and the contacts callback ends it. On first creation a one-time privacy dialog is shown,
 * tracked in the shared AppUtils.timePrefs.
 */
package com.zentenix.notchscreenview.activity

import ads.AdFlags
import android.animation.ObjectAnimator
import android.app.Dialog
import android.app.role.RoleManager
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.PowerManager
import android.os.SystemClock
import android.os.UserManager
import android.provider.Settings
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.widget.NestedScrollView
import com.bumptech.glide.d_2
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.databinding.ActivityPermissionBinding
import com.zentenix.notchscreenview.helpers.MyAppIsland
import com.zentenix.notchscreenview.service.MyAccesibilityService
import controller.NotchController
import java.util.Objects
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import observers.NotifPermissionObserver as SettingsObserver
import roles.RoleHelper
import ui.WindowUtils as UiWindowUtils
import utils.WindowUtils
import android.view.WindowInsetsController
import utils.AppUtils
import app.keywords.PreferenceStore as IslandPrefs

class PermissionActivity : AppCompatActivity() {

    /**
     * Inflated in onCreate and null before that, so UI code reaches views through safe calls.
     */
    var viewBinding: ActivityPermissionBinding? = null
    /**
     * Set in onCreate from credential storage when the user is unlocked, otherwise from
     * device-protected storage.
     */
    var mainPrefs: SharedPreferences? = null

    /**
     * Kept so an instance still showing can be dismissed before a new privacy dialog replaces it.
     */
    var privacyDialog: Dialog? = null

    companion object {
        /**
         * As a JvmField in the companion this is one static value shared by every instance;
         * onBackPressed ignores a press less than 4000 ms after it.
         */
        @JvmField
        var lastBackPressTime: Long = 0
    }

    /**
     * These lazy lookups resolve on first access, so they must not be read before setContentView
     * runs in onCreate.
     */
    val toggleImage: ImageView by lazy { findViewById(R.id.imgbatterypermi) }
    val nestScrollView: NestedScrollView by lazy { findViewById(R.id.nestScrollView) }
    var sourceTag = ""
    /**
     * Wait in milliseconds before the small overlay view's position is clamped in
     * refreshPermissionState.
     */
    val delayMillis: Long = 300

    @Suppress("DEPRECATION")
    val mainHandler = Handler()
    /**
     * Both are released by cancelDelayedTask, which runs on back press and in onDestroy.
     */
    var delayHandler: Handler? = null
    var callbackTask: Runnable? = null

    /**
     * Unregistered and set to null on back press and in onDestroy; when it is already null,
     * unregistering does nothing.
     */
    var settingsObserver: SettingsObserver? = null

    val batteryRequestCode = 8888

    /**
     * Rebuilt each time refreshPermissionState finds every condition met; the previous one is
     * dismissed first so only one is on screen.
     */
    var allSetDialog: Dialog? = null

    /**
     * Handles the READ_CONTACTS request, the last step of the call chain. A grant closes the
     * screen. On a denial where the platform offers no rationale (as after "don't ask again"),
     * showDenyDialog points the user to settings; otherwise the screen just finishes.
     */
    private val contactsPermissionLauncher: ActivityResultLauncher<String> =
        registerForActivityResult(
            ActivityResultContracts.RequestPermission()
        ) { granted: Boolean ->
            if (granted) {
                finish()
            } else {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(
                        this,
                        "android.permission.READ_CONTACTS"
                    )
                ) {
                    showDenyDialog()
                } else {
                    finish()
                }
            }
        }

    /**
     * Handles the four-permission phone request. An empty result map finishes the screen. Only
     * READ_PHONE_STATE decides the outcome: if it is granted, requestCallPermissions runs again
     * and moves on to contacts; otherwise the same rationale rule as the contacts launcher
     * applies.
     */
    private val phonePermissionLauncher: ActivityResultLauncher<Array<String>> =
        registerForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions()
        ) { permissionsResult: Map<String, Boolean> ->
            if (permissionsResult.isEmpty()) {
                finish()
            } else {
                val readPhoneStateGranted: Boolean? = permissionsResult["android.permission.READ_PHONE_STATE"]

                val allGranted = readPhoneStateGranted == true

                if (allGranted) {
                    requestCallPermissions()
                } else {
                    val shouldShowAny = ActivityCompat.shouldShowRequestPermissionRationale(
                        this,
                        "android.permission.READ_PHONE_STATE"
                    )

                    if (!shouldShowAny) {
                        showDenyDialog()
                    } else {
                        finish()
                    }
                }
            }
        }

    /**
     * Request code for the role intent; onActivityResult reacts only to this code.
     */
    private val roleRequestCode = 105

    override fun onBackPressed() {
        val currentTime = SystemClock.elapsedRealtime()
        // Example: lastBackPressTime is 10000 and a press comes at 13500, a gap of 3500 < 4000, so
        // the press is swallowed; at 14500 it goes through.
        if (currentTime - lastBackPressTime < 4000)
            return
        super.onBackPressed()
        // Cleanup runs after super.onBackPressed; both helpers null their fields, so the repeat in
        // onDestroy has nothing left to do.
        cancelDelayedTask()
        unregisterSettingsObserver()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewBinding = ActivityPermissionBinding.inflate(layoutInflater)
        // setContentView must come before the lazy findViewById fields and the R.id.main lookup
        // below.
        setContentView(viewBinding!!.root)
        enableEdgeToEdge()
        // Makes system bar icons dark: on R and later through the insets controller, on older
        // versions by OR-ing flags into systemUiVisibility; any failure only skips the styling.
        try {
            val currentWindow = window
            if (currentWindow != null) {
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        val insetsController = currentWindow.insetsController
                        if (insetsController != null) {
                            insetsController.setSystemBarsAppearance(
                                WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS or WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS,
                                WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS or WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS
                            )
                        }
                    } else {
                        @Suppress("DEPRECATION")
                        currentWindow.decorView.systemUiVisibility = currentWindow.decorView.systemUiVisibility or 8208
                    }
                } catch (_: WindowManager.BadTokenException) {
                } catch (_: NullPointerException) {
                }
            }
        } catch (_: Exception) {
        }
        // Edge-to-edge lets content draw under the system bars, so R.id.main is padded by their
        // insets; the insets are returned unconsumed so children still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById<View>(R.id.main)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }

        AdFlags.skipAppOpenAd = true

        // Credential-encrypted storage cannot be read before the first unlock, so the
        // device-protected context is used then; timePrefs below follows the same rule.
        val um = getSystemService(USER_SERVICE) as UserManager?
        mainPrefs =
            if (um != null && um.isUserUnlocked) {
                getSharedPreferences("main_pref", MODE_MULTI_PROCESS)
            } else {
                createDeviceProtectedStorageContext()?.getSharedPreferences(
                    "main_pref",
                    MODE_MULTI_PROCESS
                )
            }

        sourceTag = intent.getStringExtra("imfromact") ?: ""

        viewBinding?.backButton?.setOnClickListener { v: View? -> onBackPressedDispatcher.onBackPressed() }
        try {
            // timePrefs is a shared static and is built here only if no earlier code has set it.
            if (AppUtils.timePrefs == null) {
                val userManager = getSystemService(USER_SERVICE) as UserManager?
                AppUtils.timePrefs =
                    if (userManager != null && userManager.isUserUnlocked) {
                        getSharedPreferences("time_pref_key", MODE_PRIVATE)
                    } else {
                        createDeviceProtectedStorageContext()?.getSharedPreferences(
                            "time_pref_key",
                            MODE_PRIVATE
                        )
                    }
            }
        } catch (_: Exception) {
        }
        // Any read failure counts as not shown, so the dialog appears.
        val privacyPopupShown = try {
            AppUtils.timePrefs?.getBoolean("key_privacy_popup", false) ?: false
        } catch (_: Exception) {
            false
        }
        // The privacy dialog is shown only once; the flag is stored before showing it
        if (!privacyPopupShown) {
            try {
                if (privacyDialog?.isShowing == true) {
                    privacyDialog?.dismiss()
                }
            } catch (_: Exception) {
            }
            try {
                if (AppUtils.timePrefs == null) {
                    val userManager = getSystemService(USER_SERVICE) as UserManager?
                    AppUtils.timePrefs =
                        if (userManager != null && userManager.isUserUnlocked) {
                            getSharedPreferences("time_pref_key", MODE_PRIVATE)
                        } else {
                            createDeviceProtectedStorageContext()?.getSharedPreferences(
                                "time_pref_key",
                                MODE_PRIVATE
                            )
                        }
                }
            } catch (_: Exception) {
            }
            try {
                AppUtils.timePrefs?.edit()?.putBoolean("key_privacy_popup", true)?.apply()
            } catch (_: Exception) {
            }
            // Full-width and anchored to the bottom over a strong dim; it is not cancelable, so
            // only the close icon or the button below dismisses it.
            privacyDialog = Dialog(this).apply {
                requestWindowFeature(Window.FEATURE_NO_TITLE)
                setContentView(R.layout.dialog_privacy_respect)
                setCancelable(false)
                window?.apply {
                    setLayout(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    UiWindowUtils.setWindowBackground(0, this)
                    val lp = attributes
                    lp.gravity = Gravity.BOTTOM
                    addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
                    setDimAmount(0.82f)
                    attributes = lp
                }
                MyAppIsland.logEvent(
                    this@PermissionActivity,
                    "PermissionScreen",
                    "RespectDialogShow"
                )
            }
            val imgClose: ImageView? = privacyDialog?.findViewById(R.id.imgCloseDialog)
            val btnUnderstand: LinearLayout? = privacyDialog?.findViewById(R.id.btnDialogUndestand)
            // The close icon and the button both dismiss the dialog; they log different event
            // names.
            imgClose?.setOnClickListener {
                try {
                    MyAppIsland.logEvent(
                        this,
                        "PermissionScreen",
                        "RespectDialogTap"
                    )
                    privacyDialog?.dismiss()
                } catch (_: Exception) {
                }
            }
            btnUnderstand?.setOnClickListener {
                try {
                    MyAppIsland.logEvent(
                        this,
                        "PermissionScreen",
                        "RespectDialogGotItTap"
                    )
                    privacyDialog?.dismiss()
                } catch (_: Exception) {
                }
            }
            try {
                // Showing a dialog while the activity is finishing can throw a window token error,
                // so it is checked first and wrapped in a try.
                if (!this.isFinishing) {
                    privacyDialog?.show()
                }
            } catch (_: Exception) {
            }
        }

        viewBinding?.backButton?.let { WindowUtils.setupBackButton(it) }

        // Opens system accessibility settings; the result is picked up when onResume runs on
        // return.
        viewBinding?.imgacces?.setOnClickListener { v: View? ->
            MyAppIsland.logEvent(
                this,
                "PermissionScreen",
                "AccessibilityEnable"
            )
            try {
                startActivity(Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS))
            } catch (_: Exception) {
            }
        }

        d_2.a(
            this,
            findViewById<RelativeLayout>(R.id.cardBAnner),
            findViewById<FrameLayout>(R.id.admobBanner),
            findViewById<RelativeLayout>(R.id.cardFbanner),
            findViewById<FrameLayout>(R.id.bannerAdfbcontainer),
            findViewById<RelativeLayout>(R.id.parentYandBanner),
            findViewById<FrameLayout>(R.id.frameYandBanner)
        )
        MainActivity.rateresumechecker = false

        viewBinding?.imgnotify?.setOnClickListener { v: View? ->
            if (!d_2.C(this)) {
                MyAppIsland.logEvent(this, "PermissionScreen", "NotifyEnable")
                startActivity(
                    Intent(
                        "android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"
                    )
                )
            }
        }
        // Starts, or resumes at the first missing step, the chain in requestCallPermissions.
        viewBinding?.imgcalllayout?.setOnClickListener { v: View? -> requestCallPermissions() }

        toggleImage.setOnClickListener { v: View? ->
            if (!isBatteryOptimizationIgnored()) {
                val intent = Intent()
                intent.action = Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS
                intent.data = Uri.parse("package:$packageName")
                try {
                    startActivity(intent)
                } catch (_: Exception) {
                }
            }
        }
    }

    /**
     * Checks the call-access steps in order and launches the first missing one, returning false.
     * It returns true only when the role (on Q and later), READ_PHONE_STATE, READ_PHONE_NUMBERS,
     * answer-or-call and READ_CONTACTS are all in place, the same test as hasCallPermissions. Each
     * launch comes back here through a launcher callback or onActivityResult.
     */
    fun requestCallPermissions(): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
            && !isCallScreenerRoleHeld()
        ) {
            // The role intent is launched for result; if nothing resolves it or the launch fails,
            // the user is sent to default-apps settings instead.
            val roleManager = getSystemService(ROLE_SERVICE) as RoleManager
            val intent = RoleHelper.createRequestRoleIntent(roleManager)
            if (intent.resolveActivity(packageManager) != null) {
                try {
                    @Suppress("DEPRECATION")
                    startActivityForResult(intent, roleRequestCode)
                } catch (_: ActivityNotFoundException) {
                    openDefaultAppsSettings()
                }
            } else {
                openDefaultAppsSettings()
            }
            AdFlags.skipAppOpenAd = true
            return false
        }

        val readPhoneStateOk = (ContextCompat.checkSelfPermission(
            this,
            "android.permission.READ_PHONE_STATE"
        ) == PackageManager.PERMISSION_GRANTED)

        // This passes with either ANSWER_PHONE_CALLS or CALL_PHONE.
        val answerOk = hasAnswerCallPermission()

        val readPhoneNumbersOk = (ContextCompat.checkSelfPermission(
            this,
            "android.permission.READ_PHONE_NUMBERS"
        ) == PackageManager.PERMISSION_GRANTED)

        if (!readPhoneStateOk || !readPhoneNumbersOk || !answerOk) {
            // All four permissions are requested together even when only one is missing.
            val perms = arrayOf(
                "android.permission.CALL_PHONE",
                "android.permission.ANSWER_PHONE_CALLS",
                "android.permission.READ_PHONE_STATE",
                "android.permission.READ_PHONE_NUMBERS",
            )
            // The check above already failed, so at least one of these is ungranted and the
            // request is launched. Example: only READ_PHONE_NUMBERS missing gives anyNotGranted =
            // true.
            val anyNotGranted = perms.any { p ->
                ContextCompat.checkSelfPermission(
                    this,
                    p
                ) != PackageManager.PERMISSION_GRANTED
            }
            if (anyNotGranted) {
                phonePermissionLauncher.launch(perms)
                return false
            }
            return false
        }

        val contactsOk = (ContextCompat.checkSelfPermission(
            this,
            "android.permission.READ_CONTACTS"
        ) == PackageManager.PERMISSION_GRANTED)

        // Reached only after the phone checks pass; the contacts launcher closes the screen on a
        // grant.
        if (!contactsOk) {
            contactsPermissionLauncher.launch("android.permission.READ_CONTACTS")
            return false
        }

        return true
    }

    /**
     * Asks PowerManager whether this package is exempt from battery optimizations; the answer
     * drives the battery toggle and the all-set condition.
     */
    fun isBatteryOptimizationIgnored(): Boolean {
        val packageName = packageName
        val powerManager = getSystemService(POWER_SERVICE) as PowerManager
        return powerManager.isIgnoringBatteryOptimizations(packageName)
    }

    override fun onResume() {
        super.onResume()
        // The secure setting holds colon-separated flattened component names. Each entry is
        // unflattened and compared with this service's ComponentName, so short and full class
        // forms both match. Example: "a/.Other:b/.Svc" splits into two entries, each compared in
        // turn; a null setting gives false.
        val cn = ComponentName(this, MyAccesibilityService::class.java)
        val flat = Settings.Secure.getString(
            contentResolver,
            "enabled_accessibility_services"
        )
        val enabled = flat?.let {
            val splitter = TextUtils.SimpleStringSplitter(':')
            splitter.setString(it)
            generateSequence { if (splitter.hasNext()) splitter.next() else null }
                .any { ComponentName.unflattenFromString(it) == cn }
        } ?: false

        // Shows on only when the service is listed and its static mWindowManager is set.
        if (!enabled || MyAccesibilityService.mWindowManager == null)
            viewBinding?.imgacces?.setImageResource(R.drawable.off)
        else viewBinding?.imgacces?.setImageResource(R.drawable.on)

        if (d_2.C(this)) {
            // The notification flag is set to true here when d_2.C holds, but it is not cleared
            // when d_2.C fails.
            IslandPrefs.putBoolean(applicationContext, "isNotifEnabled", true)
            viewBinding?.imgnotify?.setImageResource(R.drawable.on)
        } else {
            viewBinding?.imgnotify?.setImageResource(R.drawable.off)
        }
        if (hasCallPermissions()) {
            viewBinding?.imgcalllayout?.setImageResource(R.drawable.on)
        } else {
            viewBinding?.imgcalllayout?.setImageResource(R.drawable.off)
        }

        // Xiaomi devices get the refresh after a one-second delay
        if (Build.MANUFACTURER.equals("Xiaomi")) {
            Handler(Looper.getMainLooper()).postDelayed(
                { refreshPermissionState() },
                1000
            )
        } else {
            refreshPermissionState()
        }
    }


    /**
     * Redraws the battery toggle and then brings the flags and overlay views in line with the four
     * conditions.
     */
    fun refreshPermissionState() {
        if (isBatteryOptimizationIgnored()) {
            toggleImage.setImageResource(R.drawable.on)
        } else {
            toggleImage.setImageResource(R.drawable.off)
        }
        // Needs accessibility, d_2.C, battery exemption and hasCallPermissions together. If any
        // fails, only isIslandEnabled is cleared; isNotifEnabled and the call flag keep their
        // earlier values.
        if ((AppUtils.isAccessibilityServiceEnabled(this)
                    && d_2.C(this)
                    && isBatteryOptimizationIgnored()
                    && hasCallPermissions())
        ) {
            IslandPrefs.putBoolean(applicationContext, "isIslandEnabled", true)
            IslandPrefs.putBoolean(applicationContext, "isNotifEnabled", true)
            IslandPrefs.setCallEnabled(applicationContext, true)
        } else {
            IslandPrefs.putBoolean(applicationContext, "isIslandEnabled", false)
        }

        if ((AppUtils.isAccessibilityServiceEnabled(this)
                    && d_2.C(this)
                    && isBatteryOptimizationIgnored()
                    && hasCallPermissions())
        ) {
            // Starts the service, then adds the touch, small and big views in that order. The
            // first exception (for example, a view that is already attached) skips the remaining
            // adds and leaves viewsAdded false.
            val serviceIntent = Intent(this, MyAccesibilityService::class.java)
            try {
                startService(serviceIntent)
                val viewsAdded = try {
                    MyAccesibilityService.mWindowManager?.addView(
                        MyAccesibilityService.touchView,
                        MyAccesibilityService.touchViewParams
                    )
                    MyAccesibilityService.mWindowManager?.addView(
                        MyAccesibilityService.mFloatingSmallView,
                        MyAccesibilityService.floatingSmallParams
                    )

                    MyAccesibilityService.mWindowManager?.addView(
                        MyAccesibilityService.mFloatingBigView,
                        MyAccesibilityService.floatingBigParams
                    )
                    true
                } catch (e: Exception) {
                    e.printStackTrace()
                    false
                }
                if (viewsAdded
                    && MyAccesibilityService.isServiceRunning()
                    && MyAccesibilityService.mFloatingSmallView != null
                    && MyAccesibilityService.instance != null
                ) {
                    // After delayMillis (300 ms) the root has a width. The small view's x is then
                    // clamped into [0, 0.95 × width] by a zero-duration animator, so it jumps.
                    // Example: width 1080 gives a right bound of 1026; x 1100 becomes 1026, while
                    // x 500 stays. A zero width stops it.
                    CoroutineScope(Dispatchers.Main).launch {
                        delay(delayMillis)
                        val view = MyAccesibilityService.mFloatingSmallView ?: return@launch
                        val screenWidth =
                            view.rootView.width.takeIf { it > 0 } ?: return@launch
                        val leftBound = screenWidth * 0f
                        val rightBound = screenWidth * 0.95f
                        val currentX = view.x.coerceIn(leftBound, rightBound)
                        ObjectAnimator.ofFloat(view, View.X, view.x, currentX)
                            .apply {
                                duration = 0
                                interpolator = DecelerateInterpolator()
                                start()
                            }
                    }
                }
            } catch (_: Exception) {
            }
            try {
                // Any earlier all-set dialog is dismissed so that repeated resumes do not stack
                // copies.
                allSetDialog?.takeIf { it.isShowing }?.dismiss()
            } catch (_: Exception) {
            }
            try {
                allSetDialog = Dialog(this).apply {
                    requestWindowFeature(Window.FEATURE_NO_TITLE)
                    setContentView(R.layout.dialog_all_set)
                    setCancelable(false)
                    window?.apply {
                        setLayout(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                        )
                        // Transparent window background, centered, with the same dim as the
                        // privacy dialog.
                        setBackgroundDrawable(ColorDrawable(0))
                        val lp = attributes
                        lp.gravity = Gravity.CENTER
                        addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
                        setDimAmount(0.82f)
                        attributes = lp
                    }
                }
                allSetDialog?.findViewById<TextView?>(R.id.btnContinueToApp)
                    ?.setOnClickListener { _: View? ->
                        try {
                            allSetDialog?.dismiss()
                        } catch (_: Exception) {
                        }
                    }
                try {
                    if (!this.isFinishing) {
                        allSetDialog?.show()
                    }
                } catch (_: Exception) {
                }
                // NotchController is refreshed only when the small view exists.
                if (MyAccesibilityService.mFloatingSmallView != null) {
                    NotchController.refresh()
                }
            } catch (_: Exception) {
            }
        } else {
            // When any condition fails, the service is still started and the views are removed in
            // the order big, small, touch; the first failure, such as a view that is not attached,
            // skips the rest.
            val serviceIntent = Intent(this, MyAccesibilityService::class.java)
            try {
                startService(serviceIntent)
                MyAccesibilityService.mWindowManager?.removeView(MyAccesibilityService.mFloatingBigView)
                MyAccesibilityService.mWindowManager?.removeView(MyAccesibilityService.mFloatingSmallView)
                MyAccesibilityService.mWindowManager?.removeView(MyAccesibilityService.touchView)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }


    /**
     * Either permission counts, matching answerOk in requestCallPermissions.
     */
    fun hasAnswerCallPermission(): Boolean {
        return (ContextCompat.checkSelfPermission(
            this,
            "android.permission.ANSWER_PHONE_CALLS"
        ) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(
            this,
            "android.permission.CALL_PHONE"
        ) == PackageManager.PERMISSION_GRANTED)
    }

    /**
     * On Q and later the role comes first; without it the result is false whatever the runtime
     * permissions are.
     */
    fun hasCallPermissions(): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !isCallScreenerRoleHeld()) {
            return false
        }
        return (ContextCompat.checkSelfPermission(
            this,
            "android.permission.READ_PHONE_STATE"
        ) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(
            this,
            "android.permission.READ_PHONE_NUMBERS"
        ) == PackageManager.PERMISSION_GRANTED
                && hasAnswerCallPermission()
                && ContextCompat.checkSelfPermission(
            this,
            "android.permission.READ_CONTACTS"
        ) == PackageManager.PERMISSION_GRANTED)
    }

    /**
     * SDK > P means Q or later; older versions report the role as held, so they skip the role step
     * entirely.
     */
    fun isCallScreenerRoleHeld(): Boolean {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            val roleManager = getSystemService(ROLE_SERVICE) as RoleManager
            return RoleHelper.isRoleHeld(roleManager)
        }
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        cancelDelayedTask()
        unregisterSettingsObserver()
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        try {
            // Only the role request is handled here; the result for request code 900 opened below
            // has no branch and changes nothing.
            if (requestCode == roleRequestCode) {
                // If the role is still missing: when it is available but not held, the
                // default-apps settings for this package open for result; otherwise only a toast
                // appears. Once the role is held, the chain continues in requestCallPermissions.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !isCallScreenerRoleHeld()) {
                    val rm = getSystemService(ROLE_SERVICE) as RoleManager
                    if (RoleHelper.isRoleAvailable(rm) && !RoleHelper.hasRole(rm)) {
                        try {
                            val intent = Intent(Settings.ACTION_MANAGE_DEFAULT_APPS_SETTINGS)
                            intent.putExtra(Settings.EXTRA_APP_PACKAGE, packageName)
                            @Suppress("DEPRECATION")
                            startActivityForResult(intent, 900)
                            Toast.makeText(
                                this,
                                "Caller ID app :- Select Dynamic Island",
                                Toast.LENGTH_LONG
                            ).show()
                        } catch (e: Exception) {
                            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                            intent.data = Uri.parse("package:$packageName")
                            startActivity(intent)
                            Toast.makeText(
                                this,
                                "Please enable default call permissions manually.",
                                Toast.LENGTH_LONG
                            ).show()
                        }
                    } else {
                        Toast.makeText(
                            this,
                            "Please enable default call permissions manually.",
                            Toast.LENGTH_LONG
                        ).show()
                    }
                } else {
                    requestCallPermissions()
                }
            }
        } catch (_: Exception) {
        }
    }

    /**
     * Falls back in stages: default-apps settings, then this app's details page, then only the
     * toast if both launches fail.
     */
    private fun openDefaultAppsSettings() {
        try {
            startActivity(Intent(Settings.ACTION_MANAGE_DEFAULT_APPS_SETTINGS))
            Toast.makeText(
                this@PermissionActivity,
                "Caller ID app :- Select Dynamic Island",
                Toast.LENGTH_LONG
            ).show()
        } catch (_: Exception) {
            try {
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                intent.data = Uri.parse("package:$packageName")
                startActivity(intent)
                Toast.makeText(
                    this@PermissionActivity,
                    "Please enable default call permissions manually.",
                    Toast.LENGTH_LONG
                ).show()
            } catch (_: Exception) {
                Toast.makeText(
                    this@PermissionActivity,
                    "Please enable default call permissions manually.",
                    Toast.LENGTH_LONG
                ).show()
            }
        }
    }


    /**
     * Drops the delayHandler reference; callbackTask is left as it is.
     */
    private fun cancelDelayedTask() {
        try {
            if (delayHandler != null) {
                delayHandler!!.removeCallbacks { callbackTask?.run() }
            }
            delayHandler = null
        } catch (_: Exception) {
        }
    }

    fun unregisterSettingsObserver() {
        try {
            settingsObserver?.let { contentResolver.unregisterContentObserver(it) }
            settingsObserver = null
        } catch (_: Exception) {
        }
    }

    /**
     * Builds a non-cancelable settings prompt. The positive view is labelled "Cancel" and only
     * dismisses; the negative view is labelled "Setting", dismisses and opens this app's details
     * page.
     */
    fun showDenyDialog() {
        val builder = AlertDialog.Builder(this)
        val dialogView: View = layoutInflater.inflate(R.layout.dialog_setting_deny, null)
        val txtTitle = dialogView.findViewById<TextView?>(R.id.txtTitle)
        val txtDesc = dialogView.findViewById<TextView?>(R.id.txtDesc)
        val txtPositive = dialogView.findViewById<TextView?>(R.id.txtPositive)
        val txtNegative = dialogView.findViewById<TextView>(R.id.txtNegative)
        if (txtTitle != null) {
            txtTitle.text = "Permission Needed!"
        }
        if (txtDesc != null) {
            txtDesc.text = "Click on Setting > Permission > allow all Permission "
        }
        if (txtPositive != null) {
            txtPositive.text = "Cancel"
        }
        if (txtNegative != null) {
            txtNegative.text = "Setting"
        }

        builder.setView(dialogView)
        // The Ref holder gives the click listeners access to the created dialog.
        val alertDialog = Ref.ObjectRef<Dialog>()
        val create = builder.create()
        alertDialog.element = create
        // A transparent window lets the custom layout's own background show; requireNonNull throws
        // if the dialog has no window.
        Objects.requireNonNull<Window?>(create.getWindow())
            .setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        (alertDialog.element as AlertDialog?)?.setCancelable(false)

        txtPositive?.setOnClickListener { _: View? ->
            (alertDialog.element as AlertDialog?)?.dismiss()
        }

        txtNegative?.setOnClickListener { v: View? ->
            (alertDialog.element as AlertDialog?)!!.dismiss()
            try {
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                val uri = Uri.fromParts("package", this@PermissionActivity.packageName, null)
                intent.data = uri
                startActivity(intent)
            } catch (_: Exception) {
            }
        }

        try {
            (alertDialog.element as AlertDialog?)?.show()
        } catch (_: Exception) {
        }
    }
}
