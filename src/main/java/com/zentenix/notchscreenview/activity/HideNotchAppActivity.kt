/*
 * Lists every launcher activity on the device in a single-column list that the user can narrow by
 * typing. The screen also shows an ad slot chosen from the app's ad settings. onCreate styles the
 * system bars, wires the back button and search field, starts the ad load, and then launches a
 * coroutine that queries the package manager off the main thread. When the query finishes, the
 * full result is kept in installedApps and handed to a new AppListAdapter. Each keystroke calls
 * filterApps, which always filters from installedApps and swaps the adapter's items for the
 * matches, so typing has no effect until the load has set both fields.
 */
package com.zentenix.notchscreenview.activity

import config.AdConfig
import ads.AdLoaderHelper
import ads.NativeAdLoader2
import app.listeners.AppListAdapter
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import android.view.WindowInsetsController
import android.view.WindowManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import com.zentenix.notchscreenview.Models.AppsModel
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.helpers.MyAppIsland
import com.zentenix.notchscreenview.languageutils.MyUtils
import com.zentenix.notchscreenview.service.MyAccesibilityService
import java.util.ArrayList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import utils.applyClickEffect
import yandex.YandexAdLoader

class HideNotchAppActivity : AppCompatActivity() {

    /**
     * Null until the loading coroutine finishes; filterApps skips the adapter update while it is
     * null.
     */
    var appAdapter: AppListAdapter? = null
    private val backButton: LinearLayout by lazy { findViewById(R.id.backofhide) }
    val searchField: EditText by lazy { findViewById(R.id.search_field) }
    val emptyStateText: TextView by lazy { findViewById(R.id.empty_state_text) }
    val progressView: LinearLayout by lazy { findViewById(R.id.progress_container) }
    val appListView: androidx.recyclerview.widget.RecyclerView by lazy { findViewById(R.id.rvHideNotchApps) }
    val promoView: RelativeLayout? by lazy { findViewById(R.id.parentYandNative) }

    /**
     * Holds the full, unfiltered launcher query result and stays empty until the coroutine
     * replaces it. filterApps reads from it on every call, so deleting search characters brings
     * earlier matches back.
     */
    var installedApps: ArrayList<AppsModel>? = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_hide_notch_app)
        enableEdgeToEdge()
        // API 30 and above use the insets controller; older versions OR the legacy light-bar flags
        // into the current visibility bits, so flags already set are kept. Both paths ask for dark
        // icons on light system bars.
        try {
            if (window != null) {
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        val windowInsetsController =
                            window.insetsController
                        windowInsetsController?.setSystemBarsAppearance(
                            WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS or WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS,
                            WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS or WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS
                        )
                    } else {
                        @Suppress("DEPRECATION")
                        window.decorView.systemUiVisibility =
                            @Suppress("DEPRECATION")
                            (window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR)
                    }
                } catch (e: WindowManager.BadTokenException) {
                } catch (e: NullPointerException) {
                }
            }
        } catch (e: Exception) {
        }
        // enableEdgeToEdge lets content draw behind the system bars, so the root view is padded by
        // the bar insets on each inset change to keep the header and list visible.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }
        backButton.setOnClickListener {
            // Ignores taps once the activity is already finishing, so repeated taps during the
            // exit do not trigger another back action.
            if (!isFinishing) {
                onBackPressedDispatcher.onBackPressed()
            }
        }
        backButton.applyClickEffect()
        try {
            MyAccesibilityService.setContext(applicationContext)
        } catch (e: Exception) {
        }
        searchField.hint = MyUtils.getRealStringFromOtherLanguage(this, R.string.search_app)
        MainActivity.rateresumechecker = true
        searchField.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Runs on every edit with the whole current text, not just the changed part. An
                // empty field matches every app, because any name contains the empty string.
                filterApps(this@HideNotchAppActivity, s.toString())
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
        try {
            // touches the application singleton before the ad settings are read
            MyAppIsland.instance
            // Only the first matching branch loads. After the first check, the network name must
            // equal one of two strings exactly, case included; an empty or unrecognised name falls
            // through to the last loader. The surrounding try keeps an ad failure from stopping
            // the rest of onCreate.
            if (AdConfig.isYandexEnabled(this)) {
                YandexAdLoader.loadNativeAd(
                    this, findViewById(R.id.parentYandNative),
                    findViewById(R.id.frameYandNative), false
                )
            } else if (!TextUtils.isEmpty(AdConfig.getAdNetwork()) && AdConfig.getAdNetwork().equals("google", ignoreCase = false)) {
                AdLoaderHelper.loadBanner(this,
                    findViewById(R.id.framSmall),
                    findViewById(R.id.rlBanner), 1, false)
            } else if (!TextUtils.isEmpty(AdConfig.getAdNetwork()) && AdConfig.getAdNetwork().equals("fb", ignoreCase = false)) {
                NativeAdLoader2.loadFacebookAd(this,
                    findViewById(R.id.relFasBanner),
                    findViewById(R.id.framefbattach),
                    findViewById(R.id.nativelayfbsLayout), null, null)
            } else {
                NativeAdLoader2.loadBanner(this,
                    findViewById(R.id.rlBanner),
                    findViewById(R.id.framSmall),
                    1
                )
            }
        } catch (e: Exception) {
        }
        // Only the package-manager query leaves the main thread, so the views can be touched
        // before and after it. The spinner stays visible while labels and icons load, and the job
        // is cancelled if the activity is destroyed first.
        lifecycleScope.launch {
            progressView.visibility = View.VISIBLE
            val apps = withContext(Dispatchers.IO) {
                val launcherIntent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                // Creates one entry per launcher activity, not per package, so an app with two
                // launcher activities appears twice with the same package name.
                packageManager.queryIntentActivities(launcherIntent, 0).mapTo(ArrayList<AppsModel>()) {
                    AppsModel(it.activityInfo.packageName, it.loadLabel(packageManager).toString(), it.loadIcon(packageManager))
                }
            }
            installedApps = apps
            appAdapter = AppListAdapter().apply {
                activity = this@HideNotchAppActivity
                items = apps
            }
            // Span count 1 and orientation 1 (vertical), not reversed, give a single vertical
            // column.
            appListView.layoutManager = NpaGridLayoutManager(this@HideNotchAppActivity, 1, 1, false)
            appListView.adapter = appAdapter
            progressView.visibility = View.GONE
        }
    }

    companion object {
        @JvmStatic
        fun filterApps(activity: HideNotchAppActivity, s: String) {
            val apps = activity.installedApps
            try {
                // Returns before any view changes while the launcher list is still empty, so the
                // empty-state text is not shown during loading.
                if (apps == null || apps.isEmpty()) {
                    return
                }
                val filteredList = ArrayList<AppsModel>()
                for (item in apps) {
                    try {
                        if (item.appName.contains(s.toString(), true)) {
                            filteredList.add(item)
                        }
                    } catch (e: Exception) {
                    }
                }
                try {
                    if (filteredList.isEmpty()) {
                        activity.emptyStateText.visibility = View.VISIBLE
                    } else {
                        activity.emptyStateText.visibility = View.GONE
                    }
                } catch (e: Exception) {
                }
                try {
                    activity.appAdapter?.let {
                        // The adapter gets a new list on each call, so filtering never alters
                        // installedApps itself; notifyDataSetChanged then rebinds every row.
                        it.items = filteredList
                        it.notifyDataSetChanged()
                    }
                } catch (e: Exception) {
                }
            } catch (e: Exception) {
            }
        }

        /**
         * GridLayoutManager with both constructor forms passed straight to the superclass; the
         * activity uses the form taking span count, orientation and reverse flag.
         */
        class NpaGridLayoutManager : GridLayoutManager {
            constructor(context: Context?, attrs: AttributeSet?, defStyle: Int, defStyleRes: Int) :
                super(context, attrs, defStyle, defStyleRes)

            // predictive item animations stay off for this grid
            override fun supportsPredictiveItemAnimations(): Boolean {
                return false
            }

            constructor(context: Context?, spanCount: Int, orientation: Int, reverseLayout: Boolean) :
                super(context, spanCount, orientation, reverseLayout)
        }
    }
}
