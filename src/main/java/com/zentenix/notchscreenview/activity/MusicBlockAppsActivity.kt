/*
 * Builds a screen that lists the installed apps in two groups and lets the user set or clear a
 * per-app "music_<package>" boolean preference, either for one app or through a toggle-all
 * control. onCreate sets the layout, logs the screen event and hooks up window insets, then
 * initViews wires the banner, listeners and adapter before it starts loading. Loading runs on
 * Dispatchers.Default and hands the built list to onAppsLoaded, which moves to the UI thread to
 * fill the adapter and then asks AppBlockRepository to sync MUSIC blocks. Each toggle writes the
 * preference first. If the overlay service is running and has a notch view, the toggle then syncs
 * the music session and refreshes the notch layout. Text typed in the search field drives the
 * adapter's filter, and the filter result switches between the list and the "add manually" layout.
 */
package com.zentenix.notchscreenview.activity

import adapters.AppListAdapter
import adapters.AppListItem
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import androidx.activity.enableEdgeToEdge
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.zentenix.notchscreenview.Models.AppsDataModel
import com.zentenix.notchscreenview.R
import ads.AdLoaderHelper
import com.zentenix.notchscreenview.helpers.AnalyticsHelper
import com.zentenix.notchscreenview.helpers.ConnectivityChecker
import com.zentenix.notchscreenview.serviceutils.OverlayServiceHelper
import core.AppBlockRepository
import core.AppBlockRepository.AppBlockType
import localization.LanguageResolver
import core.MusicSessionSync
import core.NotchLayoutUpdater
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.keywords.AppPrefs
import utils.ThemeApplier

/**
 * Lets the user choose which apps are blocked from the music view.
 */
class MusicBlockAppsActivity : BaseActivity() {

    /**
     * Stays null until setupAdapter runs; every use goes through a safe call, so a call made
     * before then does nothing.
     */
    private var appAdapter: AppListAdapter? = null
    /**
     * These lazy lookups resolve on first access, so none of them may be read before
     * setContentView has run in onCreate.
     */
    private val searchField: com.zentenix.notchscreenview.customthemeviews.MyThemeEditText by lazy {
        findViewById(R.id.etSearch)
    }
    private val switchAllImage: android.widget.ImageView by lazy { findViewById(R.id.imgSwitchAll) }
    private val searchIcon: android.widget.ImageView by lazy { findViewById(R.id.ivSearch) }
    private val backButton: LinearLayout by lazy { findViewById(R.id.backButton) }
    private val appNameText: com.zentenix.notchscreenview.customthemeviews.MyLanguageTextView by lazy {
        findViewById(R.id.txtAppName)
    }
    private val addManuallyLayout: LinearLayout by lazy { findViewById(R.id.layoutAddManually) }
    private val loadingLayout: LinearLayout by lazy { findViewById(R.id.loadingLayout) }
    private val appList: RecyclerView by lazy { findViewById(R.id.rvAppList) }

    /**
     * Lifecycle entry for this activity.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        try {
            setContentView(R.layout.activity_music_block_apps)
            // Shares the try with setContentView, so if inflation throws, the interstitial is not
            // preloaded either.
            AdLoaderHelper.preloadInterstitial(this)
        } catch (_: Exception) {
            // Ignore setup failures.
        }
        AnalyticsHelper.logEvent(
            this,
            "music_block_apps_config",
            null,
            mapOf("item_name" to "screen_opened")
        )
        // Apply window insets.
        try {
            ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), ::applyWindowInsets)
        } catch (_: Exception) {
            // Ignore setup failures.
        }
        initViews()
    }

    /**
     * Applies the system bar insets as padding to the root view so content is not drawn under the
     * status bar or the navigation bar.
     */
    private fun applyWindowInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val systemBars = insets.getInsets(
            WindowInsetsCompat.Type.systemBars()
        )
        // Replaces any padding the layout gave the root view, and it runs again each time insets
        // are dispatched; the insets are returned unconsumed, so child views still receive them.
        v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
        return insets
    }

    /** Sets up views and state for this screen. */
    private fun initViews() {
        try {
            OverlayServiceHelper.initService(applicationContext)
        } catch (_: Exception) {
            // Ignore setup failures.
        }
        searchField?.hint = LanguageResolver.getString(this, R.string.search_app)
        // Sets a flag shared through MainActivity; this class never clears it.
        MainActivity.isInnerScreenOpened = true
        setupBanner()
        setupClickListeners()
        // The adapter must exist before startLoading, because loaded items reach it only through
        // appAdapter's safe call.
        setupAdapter()
        startLoading()
        setupSearchListener()
    }

    /** Shows the loading state and starts loading the app list. */
    private fun startLoading() {
        // Hides the search and toggle controls until the list arrives, so they cannot be used on
        // an empty adapter.
        showLoading()
        loadAppsAsync(::onAppsLoaded)
    }

    /** Displays the loading state. */
    private fun showLoading() {
        searchField.visibility = View.INVISIBLE
        switchAllImage.visibility = View.INVISIBLE
        appNameText.visibility = View.INVISIBLE
        loadingLayout.visibility = View.VISIBLE
        searchIcon.visibility = View.INVISIBLE
    }

    /** Displays the results state. */
    private fun showResults() {
        searchField.visibility = View.VISIBLE
        switchAllImage.visibility = View.VISIBLE
        appNameText.visibility = View.VISIBLE
        loadingLayout.visibility = View.GONE
        searchIcon.visibility = View.VISIBLE
    }

    /**
     * Runs on the background thread that loadAppsAsync used, so the adapter update is posted to
     * the UI thread; the sync coroutine is tied to lifecycleScope and is cancelled if the activity
     * is destroyed.
     */
    private fun onAppsLoaded(apps: ArrayList<AppListItem>) {
        runOnUiThread { updateAdapterList(apps) }
        lifecycleScope.launch {
            AppBlockRepository.syncBlockedApps(
                this@MusicBlockAppsActivity,
                AppBlockType.MUSIC
            )
        }
    }

    /** Hands the loaded items to the adapter and shows the list. */
    private fun updateAdapterList(apps: ArrayList<AppListItem>) {
        appAdapter?.setItems(apps)
        showResults()
    }

    /**
     * Loads app items on a background dispatcher and reports the result via callback so the caller
     * can update the UI thread explicitly.
     */
    private fun loadAppsAsync(callback: (ArrayList<AppListItem>) -> Unit) {
        lifecycleScope.launch(Dispatchers.Default) {
            // 200 is only the starting capacity; the list grows as needed.
            val result = ArrayList<AppListItem>(200)
            result.add(AppListItem(null, true, false))
            val apps: List<AppsDataModel?> =
                AppBlockRepository.getInstalledApps(
                    this@MusicBlockAppsActivity
                )
            val selectedApps = ArrayList<AppListItem>()
            val unselectedApps = ArrayList<AppListItem>()
            // For example, if A has its flag true, B has it false and one entry is null, the
            // result is [first row, A, middle row, B, null row]. A null entry always falls into
            // the second group.
            for (appItem in apps) {
                // The key format "music_<package>" must match the one that onAppModelSelected
                // reads and writes.
                if (appItem != null && AppPrefs.getBoolean(this@MusicBlockAppsActivity, "music_${appItem.packageName}", false)) {
                    selectedApps.add(AppListItem(appItem))
                } else {
                    unselectedApps.add(AppListItem(appItem))
                }
            }
            result.addAll(selectedApps)
            result.add(AppListItem(null, false, true))
            result.addAll(unselectedApps)
            // The callback runs on the Default dispatcher thread, not on the main thread.
            callback(result)
        }
    }

    /** Binds click handlers and interactive behavior. */
    private fun setupClickListeners() {
        // The adapter flips every app for the MUSIC type. The overlay refresh runs in a new Main
        // scope that is not tied to this activity's lifecycle.
        switchAllImage.setOnClickListener { view ->
            val adapter = appAdapter
            if (adapter != null) {
                adapter.toggleAll(AppBlockType.MUSIC)
            }
            CoroutineScope(Dispatchers.Main).launch {
                try {
                    // Leaves without error if the service is stopped or has no notch view; the
                    // music session is synced before the layout is refreshed.
                    if (!OverlayServiceHelper.isServiceRunning()) return@launch
                    OverlayServiceHelper.getNotchView() ?: return@launch
                    MusicSessionSync.sync()
                    NotchLayoutUpdater.refresh()
                } catch (_: Exception) {
                    // Ignore apply failures.
                }
            }
        }

        backButton.setOnClickListener { view ->
            AnalyticsHelper.logEvent(
                this,
                "music_block_apps_config_click", null, mapOf("item_name" to "back_button")
            )
            onBackPressed()
        }
        ThemeApplier.applyTheme(backButton)

        searchIcon.setOnClickListener { view ->
            AnalyticsHelper.logEvent(
                this,
                "music_block_apps_config_click", null, mapOf("item_name" to "search")
            )
            // When the trimmed text is empty, the icon only hides the keyboard and drops focus.
            // Otherwise it clears the text, which fires onTextChanged and filters again with an
            // empty string.
            val text = searchField.getText()?.trim()
            if (text != null && text.length == 0) {
                ConnectivityChecker.hideKeyboard(this)
                searchField.clearFocus()
                return@setOnClickListener
            }
            searchField.setText("")
        }
    }

    /** Creates the app list adapter and attaches it to the list. */
    private fun setupAdapter() {
        appAdapter = AppListAdapter(
            this,
            object : AppListAdapter.AppListAdapterListener {
                // Hands the repository a new list (a shallow copy), so later structural changes in
                // the adapter do not alter what was saved.
                override fun onListChanged(apps: ArrayList<AppListItem>) {
                    AppBlockRepository.saveAppItems(ArrayList(apps))
                }

                // The adapter row is updated first, then the stored preference is flipped to
                // match.
                override fun onAppClicked(appItem: AppsDataModel, position: Int) {
                    appAdapter?.updateItem(appItem)
                    onAppModelSelected(appItem)
                }

                override fun onAllSelectedChanged(isSelectedAllApps: Boolean) {
                    // The icon and label show the next action: when every app is selected, the
                    // label offers "unblock all".
                    if (isSelectedAllApps) {
                        switchAllImage.setImageResource(R.drawable.enable_app_switch)
                        appNameText.setText(LanguageResolver.getString(this@MusicBlockAppsActivity, R.string.unblock_all))
                        AnalyticsHelper.logScreenEvent(
                            this@MusicBlockAppsActivity,
                            "BlockedMusicAppScreen",
                            "BlockAllClick"
                        )
                    } else {
                        switchAllImage.setImageResource(R.drawable.switch_off_new)
                        appNameText.setText(LanguageResolver.getString(this@MusicBlockAppsActivity, R.string.block_all))
                        AnalyticsHelper.logScreenEvent(
                            this@MusicBlockAppsActivity,
                            "BlockedMusicAppScreen",
                            "UnblockAllClick"
                        )
                    }
                }

                override fun onFilterResult(list: MutableList<AppListItem>, text: String) {
                    // Counts only app rows, skipping headers and separators.
                    var size = 0
                    // For example, a filtered list [header, A, separator] counts 1 and shows the
                    // list, while [header, separator] counts 0 and shows the add-manually layout
                    // instead.
                    for (item in list) {
                        if (!item.isHeader() && !item.isSeparator()) {
                            size++
                        }
                    }
                    if (size == 0) {
                        addManuallyLayout.visibility = View.VISIBLE
                        appList.visibility = View.GONE
                    } else {
                        addManuallyLayout.visibility = View.GONE
                        appList.visibility = View.VISIBLE
                    }
                }
            },
            "music"
        )
        appList.adapter = appAdapter
        // Single-column grid.
        appList.layoutManager = HideNotchAppActivity.Companion.NpaGridLayoutManager(this, 1, 1, false)
    }

    /** Registers listeners and lifecycle hooks. */
    private fun setupSearchListener() {
        searchField.addTextChangedListener(
            object : android.text.TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                    // No action needed while text is changing.
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    try {
                        // Each keystroke filters with the whole current text; an exception from
                        // the adapter is swallowed so typing continues.
                        appAdapter?.filter(s.toString())
                    } catch (_: Exception) {
                        // Ignore setup failures.
                    }
                }

                override fun afterTextChanged(s: android.text.Editable?) {
                    // No action needed after the text has changed.
                }
            }
        )
        // While the field has focus, the icon shows the clear graphic, which matches the
        // clear-text branch of the icon's click handler.
        searchField.onFocusChangeListener = View.OnFocusChangeListener { view, hasFocus ->
            searchIcon.setImageResource(
                if (hasFocus) R.drawable.weather_icon_clear_search else R.drawable.ic_search
            )
        }
    }

    /**
     * Logs the app selection, toggles its music block preference, refreshes the overlay when it is
     * running, and clears search after a short delay.
     */
    private fun onAppModelSelected(app: AppsDataModel) {
        try {
            val packageName = app.packageName
            // An empty package name skips the preference flip and the overlay refresh, but the
            // delayed search clear below still runs.
            if (!TextUtils.isEmpty(packageName)) {
                // The stored value is read, inverted and written back. For example, a missing key
                // reads as false, so the click logs switch_block and stores true.
                val isAppBlocked =
                    AppPrefs.getBoolean(this, "music_$packageName", false)
                if (isAppBlocked) {
                    AnalyticsHelper.logEvent(
                        this, "music_block_apps_config_click", null,
                        mapOf("item_name" to "switch_unblock", "app_package" to packageName)
                    )
                    AppPrefs.putBoolean(
                        this,
                        "music_$packageName",
                        false
                    )
                } else {
                    AnalyticsHelper.logEvent(
                        this, "music_block_apps_config_click", null,
                        mapOf("item_name" to "switch_block", "app_package" to packageName)
                    )
                    AppPrefs.putBoolean(
                        this,
                        "music_$packageName",
                        true
                    )
                }
                // Uses the same guarded refresh as toggle-all, so the notch picks up the new block
                // state at once when the overlay is showing.
                CoroutineScope(Dispatchers.Main).launch {
                    try {
                        if (!OverlayServiceHelper.isServiceRunning()) return@launch
                        OverlayServiceHelper.getNotchView() ?: return@launch
                        MusicSessionSync.sync()
                        NotchLayoutUpdater.refresh()
                    } catch (_: Exception) {
                        // Ignore apply failures.
                    }
                }
            }
            // After 150 ms the field is cleared on the main looper, and through the text watcher
            // the full unfiltered list comes back.
            Handler(Looper.getMainLooper()).postDelayed(
                { searchField.setText("") },
                150
            )
        } catch (_: Exception) {
            // Ignore update failures.
        }
    }

    /** Loads the small ad banner for this screen. */
    private fun setupBanner() {
        val smallAdLayout = findViewById<android.widget.FrameLayout>(R.id.framSmall)
        val adContainer = findViewById<android.widget.RelativeLayout>(R.id.rlBanner)
        // Fills the small frame and banner container found by id above; the last two arguments are
        // passed to the helper unchanged.
        AdLoaderHelper.loadBanner(
            this,
            smallAdLayout,
            adContainer,
            1,
            false
        )
    }
}
