/*
 * Shows hockey fixtures for one selected day, with a horizontal date strip, a search field, league
 * and section expanding, a reset dialog and a switch for live tracking. User actions go through
 * loadFixtures or loadFixturesForDate, which ask repositoryLazy for a list of HockeyAdapterItems,
 * hand it to the adapter and then call updateEmptyState to pick between the list, an empty message
 * and an error panel. loadingLiveData is the shared busy flag: while it is true, list callbacks
 * skip reloads, typed searches are deferred through searchPending, and updateEmptyState does
 * nothing. The selected day lives in the shared HockeyFixturesRepo.calender, which the strip, the
 * date picker and the loaders all read and write, and which onDestroy sets back to today. The
 * small nested classes each wrap repository calls; FetchInBackground runs a loader on the IO
 * dispatcher and delivers its result to the adapter on the main thread.
 */
package com.zentenix.notchscreenview.activity

import android.app.Activity
import android.app.DatePickerDialog
import android.app.Dialog
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.animation.AccelerateInterpolator
import android.view.animation.OvershootInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.activity.enableEdgeToEdge
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import anim.ViewAnimations
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.customthemeviews.MyLanguageTextView
import com.zentenix.notchscreenview.customthemeviews.MyThemeCardView
import com.zentenix.notchscreenview.customthemeviews.MyThemeEditText
import com.zentenix.notchscreenview.customthemeviews.MyThemeFrameLayout
import com.zentenix.notchscreenview.customthemeviews.MyThemeImageView
import com.zentenix.notchscreenview.customthemeviews.MyThemeLinearLayout
import com.zentenix.notchscreenview.customthemeviews.MyThemeProgressBar
import com.zentenix.notchscreenview.customviews.SyncScrollLayout
import com.zentenix.notchscreenview.helpers.AdsHelper
import com.zentenix.notchscreenview.helpers.NetworkUtils
import com.zentenix.notchscreenview.helpers.ThemeSettings
import com.zentenix.notchscreenview.helpers.logEvent
import com.zentenix.notchscreenview.liveScore.hockey.model.HockeyAdapterItems
import com.zentenix.notchscreenview.liveScore.hockey.model.HockeyFixturesRepo
import com.zentenix.notchscreenview.liveScore.hockey.model.isSameDay
import com.zentenix.notchscreenview.liveScore.hockey.model.update
import com.zentenix.notchscreenview.utils.SharedPrefer
import com.intuit.sdp.R as SdpR
import datestrip.DateItem
import datestrip.DateStripAdapter
import decorations.SpacingItemDecoration
import dialogs.NoInternetDialog
import freeaccess.FreeAccessTracker
import hockeydata.FixturesRepository
import hockeydata.LeagueManagerFragment
import hockeydata.RepositoryProvider
import hockeylist.HockeyListAdapter
import java.util.Calendar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import permissions.PermissionUtils
import prefs.LiveScorePrefs
import time.TimeProvider
import ui.SystemBarsHelper
import kotlinx.coroutines.withContext
import ab.FixtureRefresher
import kotlin.jvm.internal.Ref

/**
 * One screen instance owns its adapters, jobs and dialogs, while the selected date is kept in
 * HockeyFixturesRepo and outlives the activity until onDestroy resets it.
 */
class HockeyActivity : BaseActivity() {

    /**
     * Created on first access from RepositoryProvider with the application context; every load,
     * search, follow and reset on this screen goes through this one instance.
     */
    private val repositoryLazy: FixturesRepository by lazy {
        RepositoryProvider.getRepository(applicationContext)
    }

    /**
     * Left public so the nested helper classes can reach it as activity.adapter; it is null until
     * onCreate builds it, which is why every use goes through a safe call.
     */
    var adapter: HockeyListAdapter? = null
    /**
     * Set in setupDateStrip; populateDateList reaches it with a safe call, so building the strip
     * before setup has no effect.
     */
    private var dateAdapter: DateStripAdapter? = null

    /**
     * Starts as false and is only ever assigned true or false, so the listener checks written as
     * == false and != true behave the same way. It is true from the start of a date load until
     * loadFixturesForDate or applyResults sets it back to false.
     */
    private val loadingLiveData = MutableLiveData(false)

    /**
     * Set when text changes during a load; the loading observer replays the search once loading
     * ends and then clears the flag.
     */
    private var searchPending = false
    /**
     * Holds the only loadFixtures coroutine; each new call cancels it first, so a slower earlier
     * request is cancelled in favour of the latest one.
     */
    private var searchJob: Job? = null
    /**
     * Non-null while the league manager is showing, which blocks a second one from opening; its
     * dismiss callback sets it back to null.
     */
    private var leagueFragment: LeagueManagerFragment? = null

    /**
     * Non-null while the reset dialog is showing; showResetDialog returns early when it is set,
     * and the dismiss listener clears it.
     */
    private var resetDialog: Dialog? = null
    /**
     * Read from the intent extra in onCreate; when true, leaving the screen brings MainActivity to
     * the front instead of the default back handling.
     */
    private var isFromBigNotch = false
    /**
     * Used as the key for both addListener and removeListenerAndUnbind, so onDestroy removes
     * exactly the listener this instance registered.
     */
    private val creationTime = System.currentTimeMillis()
    /**
     * The current date-load coroutine; loadFixturesForDate cancels it before starting another, and
     * applyResults ignores results once it is cancelled.
     */
    private var refreshJob: Job? = null

    // true when the last fixtures fetch failed
    private var searchActive = false

    /**
     * Runs the loader inside lifecycleScope, so the work is cancelled when the activity is
     * destroyed. The loader's list replaces the adapter contents, and only after that does
     * onLoaded run, usually to refresh the empty state.
     */
    private fun loadFixtures(
        loader: suspend () -> List<HockeyAdapterItems>,
        onLoaded: (List<HockeyAdapterItems>) -> Unit
    ) {
        // cancel if already running
        searchJob?.cancel()
        // Storing the new job right after cancelling the old one keeps at most one list request
        // alive at any time.
        searchJob = lifecycleScope.launch {
            val list = loader()
            adapter?.setItems(list)
            onLoaded(list)
        }
    }

    /**
     * Each view below is looked up with findViewById on first access, so none of them may be
     * touched before setContentView has run in onCreate.
     */
    private val firstItemScroller: MyThemeImageView by lazy {
        findViewById(R.id.firstItemScroller)
    }
    private val refreshIcon: ImageView by lazy {
        findViewById(R.id.imgRefreshList)
    }
    private val switchImage: ImageView by lazy {
        findViewById(R.id.imgSwitchFCScoreMain)
    }
    private val fixtureList: RecyclerView by lazy {
        findViewById(R.id.fixtureList)
    }
    private val searchInput: MyThemeEditText by lazy {
        findViewById(R.id.searchMatches)
    }
    private val backButton: MyThemeCardView by lazy {
        findViewById(R.id.backButton)
    }
    private val refreshErroredList: MyThemeLinearLayout by lazy {
        findViewById(R.id.refreshErroredList)
    }
    private val searchLayout: MyThemeLinearLayout by lazy {
        findViewById(R.id.layoutSearch)
    }
    private val clearButton: MyThemeImageView by lazy {
        findViewById(R.id.clearer)
    }
    private val collactor: SyncScrollLayout by lazy {
        findViewById(R.id.collactor)
    }
    private val calendarClick: MyThemeFrameLayout by lazy {
        findViewById(R.id.calenderClick)
    }
    private val progressBar: MyThemeProgressBar by lazy {
        findViewById(R.id.progressbar)
    }
    private val dateList: RecyclerView by lazy {
        findViewById(R.id.rvDateSelection)
    }
    private val noItemFoundView: LinearLayout by lazy {
        findViewById(R.id.noItemFoundView)
    }
    private val noItemTitle: MyLanguageTextView by lazy {
        findViewById(R.id.noItemTitle)
    }
    private val noItemSubText: MyLanguageTextView by lazy {
        findViewById(R.id.noItemSubText)
    }
    /**
     * Records the visibility the scroll button was last asked for, so the scroll listener starts
     * an animation only when the state changes rather than on every scroll event.
     */
    private var scrollButtonState = View.GONE

    /**
     * Order matters: layout and insets first, then the adapter and all listeners, then the loading
     * observer and the date strip, and finally the first load, which needs every one of these in
     * place.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            setContentView(R.layout.activity_hockey)
            enableEdgeToEdge()
            SystemBarsHelper.applyColors(this)
            // Edge-to-edge drawing puts content behind the system bars, so the root is padded by
            // their insets; for example, a 24px status bar gives 24px of top padding.
            ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { view, insets ->
                val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
                view.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
                insets
            }
            // The cast needs collactor's parent to be a RelativeLayout. With an 800px keyboard the
            // bottom margin becomes 800, and it goes back to 0 when the keyboard hides.
            ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.collactor)) { view, insets ->
                // keep the content above the keyboard
                val ime = insets.getInsets(WindowInsetsCompat.Type.ime())
                val params = view.layoutParams as RelativeLayout.LayoutParams
                params.bottomMargin = ime.bottom
                view.layoutParams = params
                insets
            }
        } catch (e: Exception) {
        }
        isFromBigNotch = intent.getBooleanExtra("is_from_big_notch", false)
        // Spins the refresh icon; a tap on the refresh panel starts it, and the loading observer
        // stops it.
        val refreshAnimator = ViewAnimations.Rotator(refreshIcon)
        AdsHelper.loadBannerAd(
            this,
            findViewById<FrameLayout>(R.id.framSmall),
            findViewById<RelativeLayout>(R.id.rlBanner)
        )
        logEvent(this, "hockey_config", params = mapOf("item_name" to "screen_opened"))
        // Every callback below that changes the list rebuilds it through loadFixtures and is
        // skipped while a date load is running, so it does not race the fetch.
        adapter = HockeyListAdapter(this, object : HockeyListAdapter.Listener {
            override fun onFollowClicked(matchId: String) {
                // Following needs a connection; without one the dialog is shown and nothing is
                // toggled.
                if (!NetworkUtils.isNetworkAvailable(this@HockeyActivity)) {
                    NoInternetDialog.show(this@HockeyActivity)
                    return
                }
                // toggleFollow returns the new state, which the adapter shows at once; the full
                // rebuild afterwards only happens when no date load is running.
                val isFollowed = repositoryLazy.toggleFollow(matchId, applicationContext)
                adapter?.updateFollowState(matchId, isFollowed)
                if (loadingLiveData.value != true) {
                    loadFixtures({ repositoryLazy.buildAdapterItems(applicationContext) }) { }
                }
            }

            override fun onSectionExpandChanged(key: String, expanded: Boolean) {
                // The repository stores the expanded state and returns the rebuilt list, which
                // loadFixtures then gives to the adapter.
                if (loadingLiveData.value == false) {
                    loadFixtures({
                        repositoryLazy.setSectionExpanded(applicationContext, key, expanded)
                    }) { }
                }
            }

            override fun onLeagueExpandChanged(key: String, expanded: Boolean, position: Int) {
                if (loadingLiveData.value == false) {
                    loadFixtures({
                        repositoryLazy.setLeagueExpanded(applicationContext, key, expanded)
                    }) { }
                }
            }

            override fun onManageLeaguesClicked() {
                // Opens the manager only when none is showing and no load is running; the
                // reference is kept so repeated taps cannot stack sheets.
                if (leagueFragment == null && loadingLiveData.value != true) {
                    val fragment = LeagueManagerFragment()
                    // When the sheet closes, the reference is cleared first so it can open again,
                    // and then the list and empty state are rebuilt.
                    fragment.setOnDismissed {
                        leagueFragment = null
                        loadFixtures({ repositoryLazy.buildAdapterItems(applicationContext) }) { list ->
                            updateEmptyState(list)
                        }
                    }
                    leagueFragment = fragment
                    leagueFragment?.show(supportFragmentManager, "ShowManageHockeyLeague")
                }
            }

            override fun onResetClicked() {
                if (loadingLiveData.value == false) {
                    showResetDialog()
                }
            }
        })
        HockeyFixturesRepo.calender.update()
        fixtureList.layoutManager = LinearLayoutManager(this)
        fixtureList.adapter = adapter

        // This runs before the TextWatcher is attached below, so clearing the text here does not
        // start a search.
        searchInput.setText("")

        firstItemScroller.visibility = View.GONE
        firstItemScroller.setOnClickListener {
            logEvent(this, "hockey_config_click", params = mapOf("item_name" to "scroll_to_top"))
            fixtureList.scrollToPosition(0)
        }

        backButton.setOnClickListener {
            logEvent(this, "hockey_config_click", params = mapOf("item_name" to "back_button"))
            handleBackPress()
        }
        // The switch image starts from the stored live-hockey preference and is updated by hand in
        // every branch of the click handler.
        val isNotchEnabled = LiveScorePrefs.isLiveHockeyEnabled(applicationContext)
        if (isNotchEnabled) {
            switchImage.setImageResource(R.drawable.switch_on_new)
        } else {
            switchImage.setImageResource(R.drawable.switch_off_new)
        }
        val country = NetworkUtils.getCountryCode(this)
        // Turning the switch off always works. Turning it on needs a connection, the required
        // permissions, and at least one of premium, an active subscription, free access or reward
        // access; without them the user is sent to another screen and the switch stays off.
        switchImage.setOnClickListener {
            val wasEnabled = LiveScorePrefs.isLiveHockeyEnabled(applicationContext)
            // Starts as the opposite of the stored state; each branch then sets it explicitly, and
            // its final value is passed to the adapter at the end.
            var isEnabled = !wasEnabled
            if (wasEnabled) {
                logEvent(
                    this, "hockey_config_click",
                    params = mapOf("item_name" to "live_hockey_master_toggle_off", "country" to country)
                )
                LiveScorePrefs.setLiveHockeyEnabled(applicationContext, false)
                repositoryLazy.stopLiveTracking(applicationContext)
                isEnabled = false
                switchImage.setImageResource(R.drawable.switch_off_new)
            } else {
                if (!NetworkUtils.isNetworkAvailable(this)) {
                    NoInternetDialog.show(this)
                    // Leaving early skips the adapter update at the end, so the switch and the
                    // list stay as they were.
                    return@setOnClickListener
                }
                if (PermissionUtils.hasRequiredPermissions(this)) {
                    // The pair's first value is free access and its second is reward access.
                    val freeAccessState = LiveScorePrefs.getFreeAccessState(this)
                    val hasFreeAccess = freeAccessState.first
                    val hasRewardAccess = freeAccessState.second
                    // Only when all four checks are false does the user go to the premium screen,
                    // with the preference written as off.
                    if (!LiveScorePrefs.isPremiumUser(this) && !LiveScorePrefs.isSubscriptionActive(this) &&
                        !hasFreeAccess && !hasRewardAccess
                    ) {
                        logEvent(
                            this, "hockey_config_click",
                            params = mapOf(
                                "item_name" to "live_hockey_master_toggle_on_goto_premium",
                                "country" to country
                            )
                        )
                        startActivity(
                            Intent(this, PremiumActivity::class.java).putExtra("comesfrom_new", false)
                        )
                        LiveScorePrefs.setLiveHockeyEnabled(applicationContext, false)
                        isEnabled = false
                        switchImage.setImageResource(R.drawable.switch_off_new)
                    } else {
                        logEvent(
                            this, "hockey_config_click",
                            params = mapOf("item_name" to "live_hockey_master_toggle_on", "country" to country)
                        )
                        LiveScorePrefs.setLiveHockeyEnabled(applicationContext, true)
                        isEnabled = true
                        switchImage.setImageResource(R.drawable.switch_on_new)
                        // Followed IDs are saved with blanks removed before tracking starts; for
                        // example, ids 12, an empty id and 7 become 12 and 7.
                        val matchIds = repositoryLazy.getFollowedItems()
                            .map { it.id }
                            .filter { !it.isBlank() }
                        LiveScorePrefs.saveLiveHockeyMatchIds(applicationContext, matchIds)
                        // Only free access is used up here; reward access is not consumed in this
                        // handler.
                        if (hasFreeAccess) {
                            LiveScorePrefs.consumeFreeAccess(this)
                            FreeAccessTracker.onFreeAccessUsed(this)
                        }
                        // startLiveTracking is a suspend call, so it runs in lifecycleScope after
                        // the preference has already been saved.
                        lifecycleScope.launch {
                            repositoryLazy.startLiveTracking(applicationContext)
                        }
                    }
                } else {
                    // Without permissions the preference is not written and the image is not
                    // changed; PermissionActivity opens with the extra "hockey".
                    isEnabled = false
                    MainActivity.openedFromMain = false
                    startActivity(
                        Intent(this, PermissionActivity::class.java).putExtra("imfromact", "hockey")
                    )
                    logEvent(
                        this, "hockey_config_click",
                        params = mapOf(
                            "item_name" to "live_hockey_master_toggle_on_goto_permission",
                            "country" to country
                        )
                    )
                }
            }
            // Passes the final isEnabled to the adapter through a main-thread scope.
            CoroutineScope(Dispatchers.Main).launch {
                adapter?.setLiveScoreEnabled(isEnabled)
            }
        }
        // Retries the currently selected date, which is also how the user recovers from the error
        // panel.
        refreshErroredList.setOnClickListener {
            logEvent(this, "hockey_config_click", params = mapOf("item_name" to "refresh_button"))
            refreshAnimator.start()
            loadFixturesForDate(HockeyFixturesRepo.calender)
        }
        // The first tap clears the text; a second tap on an empty field drops focus and hides the
        // keyboard. Both paths then rebuild the full list.
        clearButton.setOnClickListener {
            val searchText = searchInput.text?.toString() ?: ""
            if (searchText.isNotEmpty()) {
                logEvent(this, "hockey_config_click", params = mapOf("item_name" to "search_close"))
                searchInput.setText("")
            } else {
                logEvent(this, "hockey_config_click", params = mapOf("item_name" to "search_close1"))
                searchInput.clearFocus()
                hideKeyboard()
            }
            loadFixtures({ repositoryLazy.buildAdapterItems(applicationContext) }) { list ->
                updateEmptyState(list)
            }
        }
        // The scroll-to-top button appears once the first visible item is past index 2. For
        // example, index 3 shows it, and scrolling back to index 2 hides it.
        fixtureList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val layoutManager = recyclerView.layoutManager as LinearLayoutManager

                val firstVisible = layoutManager.findFirstVisibleItemPosition()

                if (firstVisible > 2) {
                    if (scrollButtonState == View.GONE) {
                        scrollButtonState = View.VISIBLE
                        animateView(firstItemScroller, true)
                    }
                } else {
                    if (scrollButtonState == View.VISIBLE) {
                        scrollButtonState = View.GONE
                        animateView(firstItemScroller, false)
                    }
                }
            }

        })
        searchInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable?) {}
            // The clear button shows when there is text or the field has focus.
            override fun onTextChanged(query: CharSequence?, start: Int, before: Int, count: Int) {
                val queryString = query?.toString().orEmpty()
                clearButton.visibility =
                    if (queryString.isNotEmpty() || searchInput.hasFocus()) View.VISIBLE else View.GONE

                if (loadingLiveData.value == true) { // would avoid search when list is getting loaded
                    searchPending = true
                    return
                }

                searchPending = false
                // searching
                loadFixtures({ repositoryLazy.searchAdapterItems(applicationContext, queryString) }) { list ->
                    fixtureList.scrollToPosition(0)
                    updateEmptyState(list)
                }
            }
        })
        // Gaining focus scrolls the search bar into view; losing focus hides the clear button only
        // when the field is empty.
        searchInput.setOnFocusChangeListener { v, hasFocus ->
            // v is the EditText that gained or lost focus
            if (hasFocus) {
                // change the layout
                collactor.scrollToChild(
                    searchLayout,
                    true
                )
                clearButton.visibility = View.VISIBLE
            } else {
                clearButton.visibility =
                    if (searchInput.text.isNullOrEmpty()) View.GONE else View.VISIBLE
            }
        }
        searchInput.setOnClickListener {
            logEvent(this, "hockey_config_click", params = mapOf("item_name" to "search_matches"))
            collactor.scrollToChild(
                searchLayout,
                true
            )
        }
        // A local flag captured by the click lambda; it blocks a second picker until the current
        // one reports back.
        var dateSelectionPending = false
        calendarClick.setOnClickListener {
            logEvent(this, "hockey_config_click", params = mapOf("item_name" to "calendar_picker"))
            if (dateSelectionPending) return@setOnClickListener
            dateSelectionPending = true
            // showDatePicker always calls back, with null when dismissed without a pick, so the
            // flag is always reset.
            showDatePicker { calendar ->
                if (calendar != null) {
                    loadFixturesForDate(calendar)
                }
                dateSelectionPending = false
            }
        }
        // Registered under creationTime; the first callback rebuilds items through
        // launchFixturesLoad, and the second does nothing.
        repositoryLazy.addListener(creationTime, { launchFixturesLoad() }, { })
        // When loading is true, the list is dimmed and the spinner shows. When it turns false,
        // both are restored and any search typed during the load is replayed. The refresh icon
        // stops in both cases.
        loadingLiveData.observe(this) { loading ->
            collactor.runHeaderUpdate {
                if (loading) {
                    progressBar.visibility = View.VISIBLE
                    fixtureList.alpha = 0.5f
                    noItemFoundView.visibility = View.GONE
                } else {
                    progressBar.visibility = View.GONE
                    fixtureList.alpha = 1f
                    val searchText = searchInput.text?.toString() ?: ""
                    // For example, typing "ab" during a load sets searchPending, and the search
                    // for "ab" runs as soon as loading ends; a pending search with empty text is
                    // simply dropped.
                    if (searchPending && searchText.isNotEmpty()) {
                        loadFixtures({ repositoryLazy.searchAdapterItems(applicationContext, searchText) }) { list ->
                            fixtureList.scrollToPosition(0)
                            updateEmptyState(list)
                        }
                    }
                    searchPending = false
                }
                refreshAnimator.stop(true)
            }
        }

        setupDateStrip()

        // Marks the screen busy at once, before the coroutine started by loadFixturesForDate sets
        // the flag itself, so early taps and typing wait.
        loadingLiveData.value = true
        // load fixtures
        loadFixturesForDate(HockeyFixturesRepo.calender)
    }

    /**
     * Puts the shared date back to today so the next visit starts there, removes this instance's
     * listener, and releases fixtures in a scope that is not cancelled along with lifecycleScope.
     */
    override fun onDestroy() {
        resetSelectedDate()
        repositoryLazy.removeListenerAndUnbind(creationTime)
        CoroutineScope(Dispatchers.IO).launch {
            repositoryLazy.releaseFixtures(applicationContext)
        }
        super.onDestroy()

    }


    /**
     * A back press while search has text or focus only closes the search and restores the full
     * list; a later back press leaves the screen.
     */
    override fun handleBackPress() {
        if (!searchInput.text.isNullOrEmpty() || searchInput.hasFocus()) {
            searchInput.clearFocus()
            searchInput.setText("")
            hideKeyboard()
            loadFixtures({ repositoryLazy.buildAdapterItems(applicationContext) }) { list ->
                updateEmptyState(list)
            }
            return
        }
        // Reorders an existing MainActivity to the front instead of creating a new one, then
        // finishes this screen.
        if (isFromBigNotch) {
            Intent(this, MainActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                startActivity(this)
                finish()
            }
        } else {
            super.handleBackPress()
        }
        // Fixtures are released on the IO dispatcher whichever way the screen was left.
        CoroutineScope(Dispatchers.IO).launch {
            repositoryLazy.releaseFixtures(applicationContext)
        }
    }


    /**
     * Uses the theme override when there is one, and otherwise the stored theme; tapping a day in
     * the strip goes to reloadDates.
     */
    private fun setupDateStrip() {
        val isCurrentThemeIsDark =
            ThemeSettings.getDarkThemeOverride() ?: SharedPrefer.isCurrentThemeDark(this)

        dateAdapter = DateStripAdapter(isCurrentThemeIsDark) { selectedDate ->
            reloadDates(selectedDate)
        }

        dateList.layoutManager =
            LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)

        dateList.adapter = dateAdapter

        // Adding the spacing only when no decoration exists stops repeated setup from stacking the
        // gaps.
        if (dateList.itemDecorationCount == 0) {
            dateList.addItemDecoration(
                SpacingItemDecoration(dateList.resources.getDimensionPixelSize(SdpR.dimen._6sdp), true)
            )
        }

        populateDateList()
    }

    /**
     * Lists every day from today at midnight to the same day next month, inclusive, and marks the
     * shared selected day. For example, starting on January 10 gives January 10 through February
     * 10, which is 32 items.
     */
    private fun populateDateList() {

        val list = mutableListOf<DateItem>()
        // A snapshot, so the selection and scroll target do not move if the shared calendar
        // changes while the list is built.
        val selectedDate = HockeyFixturesRepo.calender.clone() as Calendar
        val startCal = Calendar.getInstance()
        startCal.resetTimeOfDay()
        val endCal = Calendar.getInstance()
        endCal.add(Calendar.MONTH, 1)
        endCal.resetTimeOfDay()
        val tempCal = startCal.clone() as Calendar
        while (!tempCal.after(endCal)) {
            // tempCal keeps moving forward, so each item needs its own copy.
            val dateOnly = tempCal.clone() as Calendar

            list.add(
                DateItem(
                    date = dateOnly,
                    isSelected = dateOnly.isSameDay(selectedDate)
                )
            )


            tempCal.add(Calendar.DAY_OF_YEAR, 1)
        }
        // Scrolling waits for the commit callback so that the positions already exist in the
        // strip.
        dateAdapter?.submitList(list) {
            scrollToDate(list, selectedDate)
        }
    }

    /**
     * When the selected day is outside the strip, such as a past date, the index is -1 and nothing
     * scrolls.
     */
    private fun scrollToDate(list: MutableList<DateItem>, selectedDate: Calendar) {
        val indexPosition =
            list.indexOfFirst { it ->
                it.date.isSameDay(
                    selectedDate
                )
            }
        if (indexPosition >= 0) {
            dateList.scrollToPosition(indexPosition)
        }
    }

    /**
     * Copies only year, month and day into the shared calendar; its time-of-day fields stay as
     * they were.
     */
    private fun reloadDates(selectedDate: Calendar) {
        HockeyFixturesRepo.calender.set(
            selectedDate.get(Calendar.YEAR),
            selectedDate.get(Calendar.MONTH),
            selectedDate.get(Calendar.DAY_OF_MONTH)
        )

        reloadFixtures()
    }

    private fun reloadFixtures() {
        loadFixturesForDate(HockeyFixturesRepo.calender)
    }

    /**
     * The steps run in a fixed order: mark busy, store the date, redraw the strip highlight,
     * fetch, build, fill the adapter, clear busy, and then update the empty state, which would do
     * nothing while still busy.
     */
    private fun loadFixturesForDate(newDate: Calendar) {
        refreshJob?.cancel()
        refreshJob = lifecycleScope.launch {
            loadingLiveData.value = true
            HockeyFixturesRepo.calender.set(
                newDate.get(Calendar.YEAR),
                newDate.get(Calendar.MONTH),
                newDate.get(Calendar.DAY_OF_MONTH)
            )
            populateDateList()
            // fetchFixtures returns a boolean, and its negation is stored in searchActive, which
            // decides whether updateEmptyState shows the error panel.
            searchActive = !repositoryLazy.fetchFixtures(applicationContext, newDate)
            val items = repositoryLazy.buildAdapterItems(applicationContext)
            adapter?.setItems(items)
            loadingLiveData.value = false
            updateEmptyState(items)
        }
    }

    /**
     * Skipped once the activity is finishing or destroyed, since the repository listener can call
     * it from outside this screen's own actions.
     */
    private fun launchFixturesLoad() {

        if (!isFinishing && !isDestroyed) {
            lifecycleScope.launch {
                val items = repositoryLazy.buildAdapterItems(applicationContext)
                adapter?.setItems(items)
                updateEmptyState(items)
            }
        }
    }

    /**
     * Sets the shared calendar to midnight of the day TimeProvider reports, with the milliseconds
     * zeroed too.
     */
    fun resetSelectedDate() {
        val today = TimeProvider.now()
        val calender = HockeyFixturesRepo.calender
        calender.timeInMillis = System.currentTimeMillis()
        calender.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH), 0, 0, 0)
        calender.set(Calendar.MILLISECOND, 0)
    }

    /**
     * Does nothing while loading. Otherwise it picks one of three states: error panel with refresh
     * and no search bar; an empty message whose wording depends on whether a query is typed; or
     * the list with the search bar. For example, searching "xyz" with no live or upcoming sections
     * shows no_matches_found and keeps the search bar visible.
     */
    fun updateEmptyState(list: List<HockeyAdapterItems>?) {
        if (loadingLiveData.value == true) {
            return
        }
        collactor.runHeaderUpdate {
            val isQueryEmpty = searchInput.text.isNullOrEmpty()
            // Only live and upcoming section items count as matches; a null list counts as having
            // none.
            val hasMatches = list != null && list.any {
                it is HockeyAdapterItems.LiveMatchSection || it is HockeyAdapterItems.UpcomingMatchSection
            }
            if (searchActive) {
                noItemFoundView.visibility = View.VISIBLE
                noItemTitle.setResId(R.string.no_matches_found)
                noItemSubText.setResId(R.string.live_and_upcoming_matches_could)
                refreshErroredList.visibility = View.VISIBLE
                searchLayout.visibility = View.GONE
            } else if (!hasMatches) {
                noItemFoundView.visibility = View.VISIBLE
                refreshErroredList.visibility = View.GONE
                if (!isQueryEmpty) {
                    noItemTitle.setResId(R.string.no_matches_found)
                    noItemSubText.setResId(R.string.there_are_no_live_or_upcoming_matches_fot_this_day)
                    searchLayout.visibility = View.VISIBLE
                } else {
                    noItemTitle.setResId(R.string.no_matches_scheduled)
                    noItemSubText.setResId(R.string.there_are_no_live_or_upcoming_matches_fot_this_day)
                    searchLayout.visibility = View.GONE
                }
            } else {
                noItemFoundView.visibility = View.GONE
                refreshErroredList.visibility = View.GONE
                searchLayout.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Opens a themed picker limited to today through one month ahead, starting at the shared date.
     * isPicked stops the dismiss listener from sending null after a real pick.
     */
    fun showDatePicker(onPicked: (Calendar?) -> Unit) {
        val calendarInstance = HockeyFixturesRepo.calender
        var isPicked = false
        val isCurrentThemeIsDark = ThemeSettings.getDarkThemeOverride()
            ?: SharedPrefer.isCurrentThemeDark(applicationContext)
        val themeId =
            if (isCurrentThemeIsDark)
                R.style.CustomDatePickerThemeDark
            else
                R.style.CustomDatePickerThemeLight
        val minCal = Calendar.getInstance()     // today
        val maxCal = Calendar.getInstance().apply {
            add(Calendar.MONTH, 1)              // current month + 1
        }

        val datePickerDialog = DatePickerDialog(
            ContextThemeWrapper(this, themeId),
            { _, year, monthOfYear, dayOfMonth ->
                val selectedUpdatedDate = Calendar.getInstance()
                // set(year, month, day) keeps the current time of day; loadFixturesForDate copies
                // only the date fields, so the time does not matter there.
                selectedUpdatedDate.set(year, monthOfYear, dayOfMonth)
                isPicked = true
                onPicked(selectedUpdatedDate)
            }, calendarInstance[Calendar.YEAR], calendarInstance[Calendar.MONTH],
            calendarInstance[Calendar.DAY_OF_MONTH]
        )
        datePickerDialog.setOnDismissListener {
            if (!isPicked) {
                onPicked(null)
            }
        }
        datePickerDialog.datePicker.minDate = minCal.timeInMillis
        datePickerDialog.datePicker.maxDate = maxCal.timeInMillis
        datePickerDialog.show()
    }


    /**
     * Moves a calendar to midnight so the strip's day stepping and its after comparison line up on
     * whole days.
     */
    private fun Calendar.resetTimeOfDay() {
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }

    /**
     * Scales the view in or out around its bottom-right corner. Showing takes the given duration
     * with an overshoot; hiding takes 180ms and sets GONE at the end.
     */
    fun animateView(view: View, show: Boolean, duration: Long = 300L) {

        // Cancelling first lets a reversal start from the current scale. Because
        // ViewPropertyAnimator does not run a cancelled animation's end action, a show that
        // interrupts a hide is not hidden again.
        view.animate().cancel()

        // Posted so width and height are measured before the pivot is placed at the bottom-right
        // corner.
        view.post {
            if (show) {
                // show from bottom-right
                view.pivotX = view.width.toFloat()
                view.pivotY = view.height.toFloat()
            } else {
                // hide back to bottom-right
                view.pivotX = view.width.toFloat()
                view.pivotY = view.height.toFloat()
            }
        }

        if (show) {
            // Only a view that is not yet visible is reset to zero; an interrupted hide grows from
            // wherever it stopped.
            if (view.visibility != View.VISIBLE) {
                view.scaleX = 0f
                view.scaleY = 0f
                view.alpha = 0f
                view.visibility = View.VISIBLE
            }

            view.animate()
                .scaleX(1f)
                .scaleY(1f)
                .alpha(1f)
                .setDuration(duration)
                .setInterpolator(OvershootInterpolator(1.6f))
                .start()

        } else {
            view.animate()
                .scaleX(0f)
                .scaleY(0f)
                .alpha(0f)
                .setDuration(180)
                .setInterpolator(AccelerateInterpolator())
                .withEndAction {
                    view.visibility = View.GONE
                }
                .start()
        }
    }

    /**
     * Hides the keyboard through the insets controller, using the focused view or the decor view,
     * and then clears focus.
     */
    fun Activity.hideKeyboard() {
        try {
            val view = currentFocus ?: window.decorView
            WindowInsetsControllerCompat(window, view).hide(WindowInsetsCompat.Type.ime())
            view.clearFocus()
        } catch (e: Exception) {
        }
    }


    /**
     * Builds one centered, full-width dialog with a transparent background and a 0.82 dim; the
     * resetDialog field stops duplicates.
     */
    fun showResetDialog() {
        if (resetDialog != null) return
        resetDialog = Dialog(this)
        resetDialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        resetDialog?.setContentView(R.layout.live_socre_reset_data_dialog)
        val window = resetDialog?.window
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        resetDialog?.window?.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
        val wlp = window?.attributes
        wlp?.gravity = Gravity.CENTER
        window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        window?.setDimAmount(0.82f)
        window?.attributes = wlp
        logEvent(this, "hockey_config_click", params = mapOf("item_name" to "reset_all_dialog_opened"))
        val resetBtn = resetDialog?.findViewById<MyLanguageTextView?>(R.id.resetBtn)
        val cancelBtn = resetDialog?.findViewById<MyLanguageTextView?>(R.id.cancelBtn)
        cancelBtn?.setOnClickListener {
            logEvent(this, "hockey_config_click", params = mapOf("item_name" to "reset_all_dialog_cancel"))
            resetDialog?.dismiss()
        }
        resetBtn?.setOnClickListener {
            logEvent(this, "hockey_config_click", params = mapOf("item_name" to "reset_all_dialog_reset"))
            searchInput.clearFocus()
            searchInput.setText("")
            hideKeyboard()
            clearButton.visibility = View.GONE
            // Resetting and rebuilding in one loader means the rebuild sees the reset state. It
            // also cancels the search started by clearing the text above, if that search ran.
            loadFixtures({
                repositoryLazy.resetAll(applicationContext)
                repositoryLazy.buildAdapterItems(applicationContext)
            }) { list ->
                fixtureList.scrollToPosition(0)
                updateEmptyState(list)
            }
            resetDialog?.dismiss()
        }

        resetDialog?.setOnDismissListener {
            resetDialog = null
        }
        resetDialog?.show()
    }

    /** Runs task on the IO dispatcher, submits its result to the adapter, then calls onResult. */
    private fun loadInBackground(task: suspend () -> List<Any?>, onResult: (List<Any?>) -> Unit) {
        // The coroutine belongs to lifecycleScope; FetchInBackground switches to IO for the task
        // and back to Main for delivery.
        lifecycleScope.launch {
            FetchInBackground(task, this@HockeyActivity, onResult).run()
        }
    }

    /**
     * Only when the flag is false, it loads getFixtures in the background into the adapter, and
     * the completion callback does nothing.
     */
    internal fun refreshIfNeeded(forceRefresh: Ref.BooleanRef) {
        if (!forceRefresh.element) {
            loadInBackground(
                task = {
                    repositoryLazy.getFixtures(applicationContext).toList()
                },
                onResult = {}
            )
        }
    }

    /**
     * Stores the flag in the repository first, then asks FixtureRefresher to refresh with force
     * set to true, passing refreshIfNeeded as its callback.
     */
    internal suspend fun refreshFixtures(forceRefresh: Ref.BooleanRef) {
        repositoryLazy.setForceRefresh(applicationContext, forceRefresh.element)
        FixtureRefresher.refresh(force = true) { refreshIfNeeded(forceRefresh) }
    }

    internal suspend fun fetchDates() =
        repositoryLazy.loadFixtures(applicationContext)

    /**
     * Returns at once if the current date load was cancelled. Filtering results only replace
     * adapter items, leaving the loading flag and empty state untouched; other results set
     * searchActive from fromCache and then show the list.
     */
    internal fun applyResults(
        scope: CoroutineScope,
        dates: List<Any?>?,
        fromCache: Boolean,
        filtering: Boolean,
    ) {
        val job = refreshJob
        if (job?.isCancelled == true) return
        if (filtering) {
            dates?.let { list ->
                adapter?.updateItems(list.toList(), onComplete = {})
            }
            return
        }
        searchActive = !fromCache
        // The loading flag must be cleared before updateEmptyState, which returns early while
        // loading.
        val showResults = {
            fixtureList.scrollToPosition(0)
            loadingLiveData.value = false
            updateEmptyState(dates?.filterIsInstance<HockeyAdapterItems>())
        }
        if (dates != null) {
            // Show the list only after the adapter has taken the new items
            val adapter = adapter
            if (adapter != null) {
                // showResults runs only after the adapter has taken the new items, as the comment
                // above says.
                adapter.updateItems(dates.toList()) { showResults() }
            } else {
                showResults()
            }
        } else {
            showResults()
        }
    }

    /**
     * Clears the search, marks the screen busy, clears the cache and moves the strip through
     * reloadDates, which also starts loadFixturesForDate. It then loads the schedule, with isToday
     * true only for the current day, and every result goes through applyResults.
     */
    internal suspend fun onDateSelected(scope: CoroutineScope, date: Calendar) {
        date.update()
        searchInput.setText("")
        loadingLiveData.value = true
        repositoryLazy.clearCache()
        reloadDates(date)
        val today = Calendar.getInstance()
        val isToday = date.isSameDay(today)
        repositoryLazy.loadSchedule(applicationContext, isToday) { dates, fromCache, filtering ->
            applyResults(scope, dates, fromCache, filtering)
        }
    }

    /**
     * Three nested steps: run on IO, call the loader, then deliver on Main.
     */
    private class FetchInBackground(
        private val loader: suspend () -> List<Any?>,
        private val activity: HockeyActivity,
        private val callback: (List<Any?>) -> Unit
    ) {
        suspend fun run() {
            withContext(Dispatchers.IO) {
                FetchAndDeliver(loader, activity, callback).run()
            }
        }

        private class FetchAndDeliver(
            private val loader: suspend () -> List<Any?>,
            private val activity: HockeyActivity,
            private val callback: (List<Any?>) -> Unit
        ) {
            suspend fun run() {
                // toList copies the loader's result into a list before the switch back to the main
                // thread.
                val result = loader().toList()
                withContext(Dispatchers.Main) {
                    MainThreadDelivery(activity, result, callback).run()
                }
            }

            private class MainThreadDelivery(
                private val activity: HockeyActivity,
                private val result: List<Any?>,
                private val callback: (List<Any?>) -> Unit
            ) {
                /**
                 * With no adapter nothing is submitted and the callback never runs; otherwise the
                 * callback waits until submitList has committed.
                 */
                fun run() {
                    activity.adapter
                        ?.submitList(result) {
                            invokeCallback(callback, result)
                        }
                }

                companion object {
                    private fun invokeCallback(
                        callback: (List<Any?>) -> Unit,
                        result: List<Any?>
                    ) {
                        callback(result)
                    }
                }
            }
        }
    }

    /**
     * Loads fetchAll with true on IO, gives the entries to the adapter, and after the commit
     * updates the empty state using only the HockeyAdapterItems among them.
     */
    private class LoadAndShowList(
        private val activity: HockeyActivity
    ) {
        suspend fun run() {
            val result = withContext(Dispatchers.IO) {
                LoadEntries(activity).run()
            }
            activity.adapter
                ?.submitList(result.toList()) {
                    renderList(activity, result)
                }
        }

        private class LoadEntries(
            private val activity: HockeyActivity
        ) {
            suspend fun run(): List<Any?> {
                return activity.repositoryLazy.fetchAll(activity.applicationContext, true)
            }
        }

        companion object {
            private fun renderList(
                activity: HockeyActivity,
                entries: List<Any?>
            ) {
                activity.updateEmptyState(entries.filterIsInstance<HockeyAdapterItems>())
            }
        }
    }

    /**
     * Calls fetchForKey only when needsSync is true, then returns whatever refresh produces.
     */
    private class SyncIfNeeded(
        private val activity: HockeyActivity
    ) {
        suspend fun run(): Any? {
            if (activity.repositoryLazy.needsSync()) {
                activity.repositoryLazy.fetchForKey(String(), activity.applicationContext)
            }
            return activity.repositoryLazy.refresh(activity.applicationContext)
        }
    }

    /**
     * A non-suspending query that passes the key and the Boolean named scope straight to the
     * repository.
     */
    private class QueryDirect(
        private val activity: HockeyActivity,
        private val key: String,
        private val scope: Boolean
    ) {
        fun run(): Any? {
            return activity.repositoryLazy.query(key, scope, activity.applicationContext)
        }
    }

    /**
     * Same as QueryDirect, but through queryWithFlag.
     */
    private class QueryWithFlag(
        private val activity: HockeyActivity,
        private val key: String,
        private val scope: Boolean
    ) {
        fun run(): Any? {
            return activity.repositoryLazy.queryWithFlag(key, scope, activity.applicationContext)
        }
    }

    /**
     * Returns the result of initialize; InitStore makes the same call and discards the result.
     */
    private class WarmUpStore(
        private val activity: HockeyActivity
    ) {
        suspend fun run(): Any? {
            return activity.repositoryLazy.initialize(activity.applicationContext)
        }
    }

    /**
     * Returns refresh's result without the sync check that SyncIfNeeded does.
     */
    private class ReloadStore(
        private val activity: HockeyActivity
    ) {
        suspend fun run(): Any? {
            return activity.repositoryLazy.refresh(activity.applicationContext)
        }
    }

    /**
     * Returns fetchForKey's result for the given key; LoadByKey below makes the same call.
     */
    private class LoadKey(
        private val activity: HockeyActivity,
        private val key: String
    ) {
        suspend fun run(): Any? {
            return activity.repositoryLazy.fetchForKey(key, activity.applicationContext)
        }
    }

    private class LoadByKey(
        private val activity: HockeyActivity,
        private val key: String
    ) {
        suspend fun run(): Any? {
            return activity.repositoryLazy.fetchForKey(key, activity.applicationContext)
        }
    }

    /**
     * Runs initialize for its side effects only and returns nothing.
     */
    private class InitStore(
        private val activity: HockeyActivity
    ) {
        suspend fun run() {
            activity.repositoryLazy.initialize(activity.applicationContext)
        }
    }
}
