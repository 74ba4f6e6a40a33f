/*
 * Shows the launcher apps for per-app colouring and holds the on/off switch for automatic app-wise
 * colour. The switch is stored as a boolean in a shared preferences object kept in
 * PopupSettingsStore. onCreate styles the system bars, makes sure that preferences object exists,
 * sets the switch image from it and loads an ad. It then gathers launcher activities off the main
 * thread into colorApps and hands the activity to AppColorLoadLambda before refreshing the status
 * text's alpha. Tapping the switch flips the stored flag and calls refreshAlpha again, and tapping
 * the status text opens NotchByAppColorAllActivity; getDominantColor reduces a drawable to a small
 * bitmap and returns its most common palette colour.
 */
package com.zentenix.notchscreenview.activity

import config.AdConfig
import ads.AdLoaderHelper
import ads.NativeAdLoader2
import app.listeners.AppColorListAdapter
import app.listeners.AppColorLoadLambda
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.os.UserManager
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.view.WindowInsetsController
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.enableEdgeToEdge
import androidx.core.graphics.createBitmap
import androidx.core.graphics.scale
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.lifecycleScope
import androidx.palette.graphics.Palette
import androidx.recyclerview.widget.GridLayoutManager
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.helpers.MyAppIsland
import com.zentenix.notchscreenview.service.MyAccesibilityService
import java.util.ArrayList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.keywords.PopupSettingsStore
import utils.applyClickEffect
import yandex.YandexAdLoader

class NotchByAppColorActivity : BaseActivity() {

    /**
     * Not assigned in this class; reading it before another caller assigns it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var colorAdapter: AppColorListAdapter
    private val backButton: LinearLayout by lazy { findViewById(R.id.backofhide) }
    val infoView: TextView? by lazy { findViewById(R.id.textView4) }
    val toggleImage: ImageView by lazy { findViewById(R.id.toggleImage) }
    private val titleText: TextView by lazy { findViewById(R.id.textView2) }
    val previewView: TextView by lazy { findViewById(R.id.textView1) }
    val statusText: TextView by lazy { findViewById(R.id.textView5) }

    /**
     * Looks the view up on every call rather than caching it.
     */
    fun getAppsRecyclerView(): androidx.recyclerview.widget.RecyclerView = findViewById(R.id.rvAppColor)
    /**
     * Starts empty and is replaced with the untyped launcher query result once the coroutine's IO
     * step returns.
     */
    var colorApps = ArrayList<Any>()
    /**
     * Second input to refreshAlpha: if either this or the stored flag is true, the status text
     * becomes fully opaque.
     */
    var autoColorEnabled = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notch_by_app_color)
        enableEdgeToEdge()
        try {
            if (window != null) {
                try {
                    // Sets dark bar icons through the insets controller on API 30 and above. Below
                    // that, the deprecated flags are ORed in so existing visibility bits survive.
                    if (Build.VERSION.SDK_INT >= 30) {
                        val windowInsetsController =
                            window.insetsController
                        windowInsetsController?.setSystemBarsAppearance(
                            WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS or WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS,
                            WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS or WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS
                        )
                    } else {
                        @Suppress("DEPRECATION")
                        window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or
                            @Suppress("DEPRECATION")
                            (View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR)
                    }
                } catch (e: WindowManager.BadTokenException) {
                } catch (e: NullPointerException) {
                }
            }
        } catch (e: Exception) {
        }
        // Pads the root view by the system bar insets, because edge-to-edge drawing would
        // otherwise put content under the bars.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }
        backButton.setOnClickListener {
            // Skips the back action once the activity is already finishing, so repeated taps do
            // nothing extra.
            if (!isFinishing) {
                @Suppress("DEPRECATION")
                onBackPressed()
            }
        }
        backButton.applyClickEffect()
        DisplayActivity.subScreenOpened = true
        try {
            MyAccesibilityService.setContext(applicationContext)
        } catch (e: Exception) {
        }
        MainActivity.rateresumechecker = true
        try {
            // The preferences object is shared through PopupSettingsStore and created only by
            // whichever caller finds it null first. After the user unlocks the device it uses
            // normal credential-protected storage. Before that, only device-protected storage is
            // readable, so the same file name is opened through that context; the two locations
            // are separate files.
            if (PopupSettingsStore.permissionPrefs == null) {
                val um = getSystemService(USER_SERVICE) as UserManager?
                PopupSettingsStore.permissionPrefs =
                    if (um != null && um.isUserUnlocked) {
                        getSharedPreferences("time_pref_key", Context.MODE_PRIVATE)
                    } else {
                        createDeviceProtectedStorageContext()?.getSharedPreferences("time_pref_key", Context.MODE_PRIVATE)
                    }
            }
        } catch (e: Exception) {
        }
        var isAutoEnabled = false
        try {
            // A missing key, null preferences or a read error all leave the switch showing off.
            isAutoEnabled = PopupSettingsStore.permissionPrefs?.getBoolean("key_auto_color_app_wise", false) ?: false
        } catch (e: Exception) {
        }
        if (isAutoEnabled) {
            toggleImage.setImageResource(R.drawable.on)
        } else {
            toggleImage.setImageResource(R.drawable.off)
        }
        try {
            // touches the application singleton before the ad settings are read
            MyAppIsland.instance
            // Only the first matching branch loads, the network names are compared
            // case-sensitively, and anything else falls through to the last loader. The try keeps
            // an ad failure from stopping onCreate.
            if (AdConfig.isYandexEnabled(this@NotchByAppColorActivity)) {
                YandexAdLoader.loadNativeAd(
                    this,
                    findViewById(R.id.parentYandNative),
                    findViewById(R.id.frameYandNative), false
                )
            } else if (!TextUtils.isEmpty(AdConfig.getAdNetwork()) && AdConfig.getAdNetwork().equals("google", ignoreCase = false)) {
                AdLoaderHelper.loadBanner(
                    this,
                    findViewById(R.id.framSmall),
                    findViewById(R.id.rlBanner), 1, false)
            } else if (!TextUtils.isEmpty(AdConfig.getAdNetwork()) && AdConfig.getAdNetwork().equals("fb", ignoreCase = false)) {
                NativeAdLoader2.loadFacebookAd(
                    this,
                    findViewById(R.id.relFasBanner),
                    findViewById(R.id.framefbattach),
                    findViewById(R.id.nativelayfbsLayout),
                    null, null
                )
            } else {
                NativeAdLoader2.loadBanner(
                    this,
                    findViewById(R.id.rlBanner),
                    findViewById(R.id.framSmall),
                    1
                )
            }
        } catch (e: Exception) {
        }
        // The package-manager query runs on the IO dispatcher, and everything after it is back on
        // the main thread, so AppColorLoadLambda and refreshAlpha can touch views. The job is
        // cancelled with the activity's lifecycle.
        lifecycleScope.launch {
            val launcherIntent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            colorApps = withContext(Dispatchers.IO) {
                // Stores raw ResolveInfo entries, one per launcher activity, under the element
                // type Any.
                ArrayList<Any>(packageManager.queryIntentActivities(launcherIntent, 0))
            }
            // The list of apps with their colours is built from them and shown.
            AppColorLoadLambda(0, this@NotchByAppColorActivity)
            refreshAlpha()
        }
        toggleImage.setOnClickListener {
            try {
                // Reads the stored value rather than the image, so the switch follows the
                // preference even if it was changed elsewhere. apply updates the in-memory value
                // at once and writes to disk in the background, so refreshAlpha right after sees
                // the new state.
                if (!(PopupSettingsStore.permissionPrefs?.getBoolean("key_auto_color_app_wise", false) ?: false)) {
                    val editll = PopupSettingsStore.permissionPrefs?.edit()
                    editll?.putBoolean("key_auto_color_app_wise", true)
                    editll?.apply()
                    toggleImage.setImageResource(R.drawable.on)
                } else {
                    val editll = PopupSettingsStore.permissionPrefs?.edit()
                    editll?.putBoolean("key_auto_color_app_wise", false)
                    editll?.apply()
                    toggleImage.setImageResource(R.drawable.off)
                }
                refreshAlpha()
            } catch (e: Exception) {
            }
        }
        // Opens the full per-app colour screen whatever the switch state; the alpha set by
        // refreshAlpha only dims the text.
        statusText.setOnClickListener {
            try {
                if (!isFinishing) {
                    val intent = Intent(this@NotchByAppColorActivity, NotchByAppColorAllActivity::class.java)
                    startActivity(intent)
                }
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Repeats the same lazy preferences setup, so it works even if the shared object is still
     * null. It then sets the status text to full opacity when automatic colour is on from either
     * source, and to half opacity otherwise. For example, a stored false with autoColorEnabled
     * false gives 0.5.
     */
    fun refreshAlpha() {
        var isAutoEnabled = false
        try {
            if (PopupSettingsStore.permissionPrefs == null) {
                val um = getSystemService(USER_SERVICE) as UserManager?
                PopupSettingsStore.permissionPrefs =
                    if (um != null && um.isUserUnlocked) {
                        getSharedPreferences("time_pref_key", Context.MODE_PRIVATE)
                    } else {
                        createDeviceProtectedStorageContext()?.getSharedPreferences("time_pref_key", Context.MODE_PRIVATE)
                    }
            }
        } catch (e: Exception) {
        }
        try {
            isAutoEnabled = PopupSettingsStore.permissionPrefs?.getBoolean("key_auto_color_app_wise", false) ?: false
        } catch (e: Exception) {
        }
        if (isAutoEnabled || autoColorEnabled) {
            statusText.alpha = 1.0f
        } else {
            statusText.alpha = 0.5f
        }
    }

    companion object {
        /**
         * Works on a copy no larger than 96 pixels a side and returns the RGB of the swatch
         * covering the most pixels. It returns default when there is no swatch or any step throws.
         */
        @JvmStatic fun getDominantColor(d: Drawable, default: Int): Int {
            try {
                val n = 96
                val bmp = if (d is BitmapDrawable) {
                    var sq = d.bitmap
                    // Scales to exactly 96 by 96 when either side is larger, so the aspect ratio
                    // is not kept. A 192 by 120 bitmap becomes 96 by 96, while a 48 by 48 one is
                    // used unchanged.
                    if (sq.width > n || sq.height > n) {
                        sq = sq.scale(n, n)
                    }
                    sq
                } else {
                    // Drawables without an intrinsic size report -1 and fall back to 96, and
                    // larger sizes are capped. For example, 108 by 108 becomes 96 by 96, and 40 by
                    // 60 stays 40 by 60.
                    val widthVal = (d.intrinsicWidth.takeIf { it > 0 } ?: n)
                        .let { if (it > n) n else it }
                    val heightVal = (d.intrinsicHeight.takeIf { it > 0 } ?: n)
                        .let { if (it > n) n else it }
                    val created = createBitmap(widthVal, heightVal, Bitmap.Config.ARGB_8888)
                    val canvas = Canvas(created)
                    // Bounds match the bitmap size, so the whole drawable is drawn scaled into it
                    // rather than clipped.
                    d.setBounds(0, 0, canvas.width, canvas.height)
                    d.draw(canvas)
                    created
                }
                // Palette clusters the pixels into at most eight colours before the dominant
                // swatch is picked.
                return Palette.from(bmp).maximumColorCount(8).generate().dominantSwatch?.rgb ?: default
            } catch (e: Exception) {
            }
            return default
        }

        /**
         * Same pass-through GridLayoutManager, but its short constructor always uses a
         * non-reversed layout and needs a non-null context.
         */
        class NpaGridLayoutManager : GridLayoutManager {
            constructor(context: Context?, attrs: AttributeSet?, defStyle: Int, defStyleRes: Int) :
                super(context, attrs, defStyle, defStyleRes)

            // predictive item animations stay off for this grid
            override fun supportsPredictiveItemAnimations(): Boolean {
                return false
            }

            constructor(context: Context, spanCount: Int, orientation: Int) : super(context, spanCount, orientation, false)
        }
    }
}
