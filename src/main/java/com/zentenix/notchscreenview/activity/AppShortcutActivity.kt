/*
 * Shows a searchable list of installed launchable apps, split into apps already chosen and the
 * rest. onCreate sets up the window, the preferences and a loading dialog, then starts a coroutine
 * that lists apps on the IO dispatcher. That coroutine rebuilds the chosen apps from the
 * comma-separated "selected_apps" preference and hands both lists to AppShortcutAdapter. After
 * that, each search edit calls filterApps, which rebuilds the adapter's remaining list from
 * allApps minus selectedApps. The companion helpers take the activity as an argument and read its
 * fields directly, so filterApps only does anything once the coroutine has set allApps and
 * adapter.
 */
package com.zentenix.notchscreenview.activity

import app.listeners.AppShortcutAdapter
import config.AdConfig
import ads.AdLoaderHelper
import ads.NativeAdLoader2
import android.app.Dialog
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.os.UserManager
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowInsetsController
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.enableEdgeToEdge
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zentenix.notchscreenview.Models.AppsDataModel
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.databinding.ActivityAppShortcutBinding
import com.zentenix.notchscreenview.languageutils.MyUtils
import com.facebook.ads.NativeAdLayout
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import utils.WindowUtils
import yandex.YandexAdLoader

class AppShortcutActivity : BaseActivity() {

    private var binding: ActivityAppShortcutBinding? = null
    private var sharedPreferences: SharedPreferences? = null
    private var recyclerView: RecyclerView? = null
    /**
     * Filled once by the load coroutine, and this same list object is then handed to the adapter;
     * filterApps reads it to leave chosen packages out of the search results.
     */
    private val selectedApps: ArrayList<AppsDataModel> = ArrayList()
    private val appList: MutableList<AppsDataModel> = ArrayList()
    var adapter: AppShortcutAdapter? = null
    /**
     * Full, unfiltered list of launchable apps, replaced by the load coroutine; every search
     * starts from this list again.
     */
    var allApps: MutableList<AppsDataModel> = ArrayList()
    /**
     * Kept so onDestroy can cancel the load coroutine, which would otherwise go on to touch views
     * and the dialog after the activity is destroyed.
     */
    private var loadJob: Job? = null

    companion object {
        const val DEFAULT_MODE: Int = 0

        /**
         * Runs on the IO dispatcher. It keeps only packages that have a launch intent, so packages
         * without a launcher entry are dropped. An error for one package skips just that package,
         * while an error in the whole query returns whatever was collected so far, which may be
         * empty.
         */
        private fun loadInstalledApps(context: AppShortcutActivity): MutableList<AppsDataModel> {
            val apps: MutableList<AppsDataModel> = ArrayList()
            try {
                val packageManager = context.getPackageManager()
                val installedPackages = packageManager.getInstalledApplications(PackageManager.GET_META_DATA)

                for (app in installedPackages) {
                    try {
                        if (packageManager.getLaunchIntentForPackage(app.packageName) != null) {
                            val appName = packageManager.getApplicationLabel(app).toString()
                            var appLogo: Drawable?
                            try {
                                appLogo = packageManager.getApplicationIcon(app.packageName)
                            } catch (e: Exception) {
                                // Fallback used when a package's icon can't be loaded, so the
                                // entry is still added, with this drawable in place of the real
                                // icon.
                                appLogo = ContextCompat.getDrawable(
                                    context,
                                    R.drawable.i_apk_logo
                                )
                            }
                            val packageName = app.packageName

                            apps.add(AppsDataModel(packageName, appName, appLogo))
                        }
                    } catch (e: Exception) {
                        // Ignore package-specific errors
                    }
                }
            } catch (e: Exception) {
                // Ignore errors
            }
            return apps
        }

        // Builds an AppsDataModel for the package, or null when it can't be resolved
        private fun getAppModel(
            context: AppShortcutActivity,
            packageName: String?
        ): AppsDataModel? {
            try {
                // Throws for a package that is not installed, such as one removed after it was
                // stored; the outer catch turns that into null, so the caller simply skips the
                // entry.
                val ai = context.getPackageManager().getApplicationInfo(packageName, 0)
                val appName = context.getPackageManager().getApplicationLabel(ai).toString()
                var appIcon: Drawable?
                try {
                    appIcon = context.getPackageManager().getApplicationIcon(ai.packageName)
                } catch (e: Exception) {
                    appIcon =
                        ContextCompat.getDrawable(context, R.drawable.i_apk_logo)
                }
                return AppsDataModel(ai.packageName, appName, appIcon)
            } catch (e: Exception) {
                return null
            }
        }

        /**
         * Does a case-insensitive substring match on appName over allApps, drops packages already
         * in selectedApps, sorts by name ignoring case, and pushes the result to the adapter
         * together with the query. Example: the query "ma" keeps "Maps" and "Gmail", but drops
         * Gmail when its package is already selected. An empty query matches every name, so
         * clearing the search shows all unselected apps.
         */
        private fun filterApps(context: AppShortcutActivity, typeText: String) {
            val all = context.allApps
            // Returns before touching the adapter, so with no apps loaded the adapter keeps its
            // previous list and only the no-results text is shown.
            if (all == null || all.isEmpty()) {
                try {
                    context.binding?.txtNoFound?.setVisibility(View.VISIBLE)
                } catch (_: Exception) {
                }
                return
            }

            // Apps whose name matches the query, minus the already selected ones
            val list: MutableList<AppsDataModel> = ArrayList()
            outer@ for (appsDataModel in all) {
                try {
                    // The label lets a match found in the inner loop jump straight to the next
                    // app, instead of only leaving the inner loop and then adding the app anyway.
                    if (!appsDataModel.appName.contains(typeText, true)) continue@outer
                    val selected = context.selectedApps
                    if (selected != null && !selected.isEmpty()) {
                        for (selectedApp in selected) {
                            if (selectedApp.packageName == appsDataModel.packageName) continue@outer
                        }
                    }
                    list.add(appsDataModel)
                } catch (_: Exception) {
                }
            }

            // sortedWith returns a new list and is stable, so names that differ only in letter
            // case keep their filtered order.
            val sorted = list.sortedWith(Comparator { first, second ->
                first.appName.compareTo(second.appName, true)
            })

            val adapter = context.adapter
            if (adapter != null) {
                // The adapter receives its own copy of the sorted list, and notifyDataSetChanged
                // rebinds every row rather than animating the individual changes.
                adapter.remainingApps = ArrayList(sorted)
                adapter.lastQuery = typeText
                adapter.notifyDataSetChanged()
            }

            // The no-results text follows the filtered list, so it hides again as soon as a later
            // query matches something.
            if (sorted.isEmpty()) {
                try {
                    context.binding?.txtNoFound?.setVisibility(View.VISIBLE)
                } catch (_: Exception) {
                }
            } else {
                try {
                    context.binding?.txtNoFound?.setVisibility(View.GONE)
                } catch (_: Exception) {
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val inflated = ActivityAppShortcutBinding.inflate(getLayoutInflater())
        binding = inflated

        setContentView(inflated.getRoot())
        enableEdgeToEdge()

        // Asks for dark system-bar icons on a light background. On API 30 and above only the
        // navigation bar appearance is set, while older releases OR both light flags into the
        // existing decor flags so that other flags already set are kept.
        try {
            val window = getWindow()
            if (window != null) {
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        val controller = window.getInsetsController()
                        if (controller != null) {
                            controller.setSystemBarsAppearance(
                                WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS,
                                WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS
                            )
                        }
                    } else {
                        window.getDecorView()
                            .setSystemUiVisibility(
                                window.getDecorView().getSystemUiVisibility() or
                                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
                            )
                    }
                } catch (e: WindowManager.BadTokenException) {
                    // Ignore
                } catch (e: NullPointerException) {
                    // Ignore
                }
            }
        } catch (e: Exception) {
            // Ignore errors
        }

        // Edge-to-edge lets content draw under the system bars, so the root view is padded by
        // their insets; returning the insets unconsumed still passes them on to child views.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById<View>(R.id.main)) { view, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            view.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }
        // Uses credential-protected storage once the user is unlocked and device-protected storage
        // before that. These are separate files, so a selection saved in one is not seen in the
        // other. If prefs ends up null, the stored selection is skipped and the adapter gets null.
        val prefs: SharedPreferences?
        val userManager = getSystemService(USER_SERVICE) as UserManager?
        if (userManager != null && userManager.isUserUnlocked()) {
            // Normal storage (unlocked)
            prefs = getSharedPreferences("QuickSettingsPrefs", MODE_PRIVATE)
        } else {
            // Direct Boot storage (device locked)
            prefs = createDeviceProtectedStorageContext()
                ?.getSharedPreferences("QuickSettingsPrefs", MODE_PRIVATE)
        }
        sharedPreferences = prefs
        recyclerView = findViewById<RecyclerView?>(R.id.recyclerView)
        recyclerView?.setLayoutManager(LinearLayoutManager(this))

        // Non-cancelable loading dialog that the load coroutine dismisses, so the screen stays
        // blocked until the app list is ready.
        val loadingDialog = Dialog(this)
        val window = loadingDialog.getWindow()
        if (window != null) {
            WindowUtils.setStyle(0, window)
        }
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        loadingDialog.setContentView(R.layout.dialog_loading)
        loadingDialog.setCancelable(false)
        (loadingDialog.findViewById<View?>(R.id.txt) as TextView).setText(
            MyUtils.getRealStringFromOtherLanguage(this, R.string.loading)
        )
        val win = loadingDialog.getWindow()
        if (win != null) {
            win.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        val window2 = loadingDialog.getWindow()
        if (window2 != null) {
            WindowUtils.setStyle(0, window2)
        }
        // The gravity change only takes effect because these same attributes are written back with
        // setAttributes below.
        val layoutParams = if (win != null) win.getAttributes() else null
        layoutParams?.gravity = Gravity.CENTER
        if (win != null) {
            win.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            win.setDimAmount(0.82f)
            win.setAttributes(layoutParams)
        }

        loadAd()
        try {
            // Showing a dialog for an activity that is finishing can throw a BadTokenException,
            // which is why the show call is guarded by isFinishing and wrapped in a catch.
            if (!isFinishing()) {
                loadingDialog.show()
            }
        } catch (e: Exception) {
            // Ignore errors
        }
        // The search box stays hidden until the adapter exists, so no text change can reach
        // filterApps before allApps and adapter are set.
        binding?.etSearch?.setVisibility(View.INVISIBLE)

        // Load the installed apps off the main thread, then show the list
        loadJob = CoroutineScope(Dispatchers.Main).launch {
            // withContext suspends this main-thread coroutine while the IO work runs, and the
            // assignment to allApps then happens back on Main.
            allApps = withContext(Dispatchers.IO) {
                loadInstalledApps(this@AppShortcutActivity)
            }
            // the apps already added (stored package names) start in the selected list
            sharedPreferences?.getString("selected_apps", "")?.split(",")?.forEach { pkg ->
                if (selectedApps.none { it.packageName == pkg }) getAppModel(this@AppShortcutActivity, pkg)?.let { selectedApps.add(it) }
            }
            // The stored value is a comma-joined list of package names. Splitting an empty value
            // gives one blank entry, which getAppModel rejects as null. Duplicates are skipped and
            // uninstalled packages drop out, so selectedApps can be shorter than what is stored.
            // The remaining list passed here is allApps minus every selected package.
            val localAdapter = AppShortcutAdapter(
                this@AppShortcutActivity,
                selectedApps,
                ArrayList<AppsDataModel?>(allApps.filter { app -> selectedApps.none { it.packageName == app.packageName } }),
                sharedPreferences,
                this@AppShortcutActivity
            )
            adapter = localAdapter
            recyclerView?.setAdapter(localAdapter)
            // Each edit filters again from the full allApps list, so typing and then deleting
            // characters never stacks earlier filters on top of each other.
            binding?.etSearch?.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable?) {
                    filterApps(this@AppShortcutActivity, s?.toString() ?: "")
                }
            })
            binding?.etSearch?.setVisibility(View.VISIBLE)
            try {
                // The catch keeps a failed dismiss, for example when the activity's window is
                // already gone, from crashing the coroutine.
                loadingDialog.dismiss()
            } catch (_: Exception) {
            }
        }

        binding?.backButton?.setOnClickListener { finish() }

        binding?.backButton?.let { WindowUtils.applyInsets(it) }
    }

    override fun onDestroy() {
        // Cancelling stops the coroutine at its next suspension point. loadInstalledApps itself
        // does not check for cancellation and runs to the end, but withContext then throws instead
        // of returning, so the UI steps after it never run.
        loadJob?.cancel()
        loadJob = null
        super.onDestroy()
    }


    /**
     * Only one network loads, because each matching branch returns. The adNetwork prefix "google"
     * or "fb" selects those loaders, and any other value falls through to NativeAdLoader2's
     * banner, which uses the same rlBanner and framSmall views as the "google" branch.
     */
    private fun loadAd() {
        // Try Yandex, then Google, then Facebook, else a plain banner
        try {
            val frameLayout = findViewById<FrameLayout>(R.id.framSmall)
            val fl_container = findViewById<RelativeLayout>(R.id.rlBanner)
            if (AdConfig.isYandex(this)) {
                YandexAdLoader.loadNativeAd(
                    this,
                    findViewById<RelativeLayout>(R.id.parentYandNative),
                    findViewById<FrameLayout>(R.id.frameYandNative),
                    false
                )
                return
            }
            if (!TextUtils.isEmpty(AdConfig.adNetwork) && AdConfig.adNetwork.startsWith("google")) {
                AdLoaderHelper.showBannerAd(this, frameLayout, fl_container, 1, false)
                return
            }
            if (!TextUtils.isEmpty(AdConfig.adNetwork) && AdConfig.adNetwork.startsWith("fb")) {
                NativeAdLoader2.showNativeAd(
                    this,
                    findViewById<RelativeLayout>(R.id.relFasBanner),
                    findViewById<FrameLayout>(R.id.framefbattach),
                    findViewById<NativeAdLayout>(R.id.nativelayfbsLayout),
                    null,
                    null
                )
                return
            }
            NativeAdLoader2.showBannerAd(
                this,
                findViewById<RelativeLayout>(R.id.rlBanner),
                findViewById<FrameLayout>(R.id.framSmall),
                1
            )
        } catch (e: Exception) {
            // Ignore ad-related exceptions
        }
    }
}
