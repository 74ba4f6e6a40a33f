/*
 * Shows a screen of baseball fixtures: a horizontal strip of 31 days, a searchable match list, an
 * empty-state panel and a switch that turns live-score tracking on or off. onCreate wires every
 * view and listener. Loading goes through loadFixtures, which raises isLoading, asks the fixture
 * repository for data, hands the result to the matches adapter and then picks an empty-state code
 * for setUiState. isLoading is the shared gate: page, week, date and search changes only submit
 * while it is false, and a search typed during a load is replayed when the load ends. The chosen
 * day is kept in both CalendarHelper and selectedDate, and updates started in onCreate with
 * createdAtMillis are stopped in onDestroy with that same value.
 */
package com.zentenix.notchscreenview.activity

import settings.SystemSettingsHelper

import android.app.Activity
import android.app.DatePickerDialog
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.ContextThemeWrapper
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.OvershootInterpolator
import android.widget.DatePicker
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

import dialogs.InternetDialogHelper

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
import com.zentenix.notchscreenview.helpers.AnalyticsHelper
import com.zentenix.notchscreenview.helpers.AppConfig
import com.zentenix.notchscreenview.helpers.ConnectivityChecker
import com.zentenix.notchscreenview.utils.SharedPrefer

import common.AdLoader
import localization.LanguageResolver

import fixtures.CalendarHelper
import fixtures.FixtureRepository
import fixtures.FixtureRepositoryFactory

import adapters.DateAdapter
import adapters.MatchesAdapter

import animations.PagerScrollHelper

import ui.FeatureGate
import ui.ManageLeaguesHelper
import ui.SpaceItemDecoration

import models.DateItem
import models.MatchItem

import permissions.AccessibilityChecker

import java.util.Calendar

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import prefs.BorderAnimationPrefs

import com.zentenix.notchscreenview.activity.MainActivity
import com.zentenix.notchscreenview.activity.PermissionActivity
import com.zentenix.notchscreenview.activity.PremiumActivity

/**
 * Screen built on BaseActivity. It overrides handleBackPress so that Back first closes an open
 * search, then, when opened from the big notch, returns to MainActivity.
 */
class BaseBallActivity : BaseActivity() {

    /**
     * All view properties resolve on first access, so that access must come after setContentView
     * in onCreate. A lookup made earlier would find nothing, and lazy would keep that result for
     * the life of the activity.
     */
    private val refreshIcon by lazy { findViewById<ImageView>(R.id.imgRefreshList) }
    private val switchIcon by lazy { findViewById<ImageView>(R.id.imgSwitchFCScoreMain) }
    private val reactorLayout by lazy { findViewById<LinearLayout>(R.id.reactor) }
    private val noItemFoundLayout by lazy { findViewById<LinearLayout>(R.id.noItemFoundView) }
    private val scrollToTopButton by lazy { findViewById<MyThemeImageView>(R.id.firstItemScroller) }

    private val clearSearchButton by lazy { findViewById<MyThemeImageView>(R.id.clearer) }
    private val searchEditText by lazy { findViewById<MyThemeEditText>(R.id.searchMatches) }
    private val syncScrollLayout by lazy { findViewById<SyncScrollLayout>(R.id.collactor) }
    private val fixtureList by lazy { findViewById<RecyclerView>(R.id.fixtureList) }
    private val dateRecyclerView by lazy { findViewById<RecyclerView>(R.id.rvDateSelection) }
    private val backButton by lazy { findViewById<MyThemeCardView>(R.id.backButton) }
    private val refreshErrorLayout by lazy { findViewById<MyThemeLinearLayout>(R.id.refreshErroredList) }
    private val searchContainer by lazy { findViewById<MyThemeLinearLayout>(R.id.layoutSearch) }
    private val calendarClickFrame by lazy { findViewById<MyThemeFrameLayout>(R.id.calenderClick) }
    private val noItemTitle by lazy { findViewById<MyLanguageTextView>(R.id.noItemTitle) }
    private val noItemSubText by lazy { findViewById<MyLanguageTextView>(R.id.noItemSubText) }
    private val progressBar by lazy { findViewById<MyThemeProgressBar>(R.id.progressbar) }

    /**
     * Single source for every list the adapter shows. It also keeps the search query that
     * hasSearchQuery reports, and it receives the start and stop calls for updates.
     */
    private val dataSource: FixtureRepository by lazy {
        FixtureRepositoryFactory.getRepository(applicationContext)
    }

    /**
     * Last empty-state code given to setUiState. null means the list has content, 1 means nothing
     * live, upcoming or finished for a filtered fetch, and 2 means the same for an unfiltered
     * fetch. It starts as null, so an early unforced call with null changes nothing.
     */
    private var currentState: Int? = null
    /**
     * Read from the launching intent in onCreate, defaulting to false. When true, Back brings
     * MainActivity to the front and finishes this screen.
     */
    private var isFromBigNotch = false
    /**
     * Day picked in the date picker. setSelectedDate copies only its year, month and day into this
     * Calendar, and loadFixtures pushes it back into CalendarHelper when a fetch comes back
     * unfiltered.
     */
    private val selectedDate = Calendar.getInstance()
    /**
     * Set when the search text changes during a load. The isLoading observer reruns the search
     * once the load ends and then clears this flag.
     */
    private var searchPending = false
    /**
     * Starts as false so that the listeners may submit lists before the first load. It is written
     * through value, so writes must happen on the main thread.
     */
    private val isLoading = MutableLiveData<Boolean>(false)
    /**
     * Stops a second date picker from opening while one is showing. It is reset inside the
     * picker's result callback.
     */
    private var calendarOpen = false
    /**
     * Passed to both startUpdates and stopUpdates, so the two calls for this instance use one
     * value.
     */
    private val createdAtMillis = System.currentTimeMillis()

    private var hasSearchFocus = false

    /**
     * Both adapters are created in onCreate. The ?. calls made before then do nothing.
     */
    private var matchesAdapter: MatchesAdapter? = null
    private var dateAdapter: DateAdapter? = null

    /**
     * The order here matters. setContentView must come before any lazy view is touched, and both
     * adapters must exist before populateDateList and the first submitItems run, because those
     * calls go through ?. and would otherwise do nothing.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_base_ball)

        enableEdgeToEdge()
        AdLoader.load(this)

        // The root view is padded by the system-bar insets, and the sync scroll layout gets a
        // bottom margin equal to the keyboard inset, so content stays clear of both under
        // edge-to-edge.
        findViewById<View>(R.id.main).applyPaddingInsets()
        syncScrollLayout.applyBottomMargin()

        isFromBigNotch = intent.getBooleanExtra("is_from_big_notch", false)

        // Spins refreshIcon. The refresh-error click starts the spin, and the completion callback
        // of loadFixtures stops it.
        val refreshController = PagerScrollHelper.RefreshController(refreshIcon)

        val adContainer = findViewById<FrameLayout>(R.id.framSmall)
        val adContainerLarge = findViewById<RelativeLayout>(R.id.rlBanner)
        AdsHelper.loadBannerAd(this, adContainer, adContainerLarge)

        searchEditText.hint = LanguageResolver.getLanguageValue(this, R.string.search__)

        // Takes a listener for page, week and date changes, an empty callback, and a lambda that
        // sends the league toggle flag to handleLeagueToggle.
        matchesAdapter = MatchesAdapter(
            this,
            object : MatchesAdapter.Listener {
                // Ignored while a load is running. It fetches the page for this index and
                // direction. On a backward move it then looks for the first Finished item whose
                // leagueId equals scrollFromBar. A match at position 1 is passed over and the loop
                // goes on, so with headers of id 7 at positions 1 and 5, the list scrolls to 5.
                override fun onPageChanged(index: Int, isForward: Boolean, scrollFromBar: Int) {
                    if (isLoading.value == false) {
                        matchesAdapter?.apply {
                            val data = dataSource.getPage(
                                index,
                                isForward,
                                applicationContext
                            )
                            // The scroll runs in the submit callback, so currentList and its
                            // positions already hold the new page.
                            submitItems(data.toList()) {
                                if (!isForward) {
                                    val currentList = matchesAdapter?.currentList
                                    if (currentList != null) {
                                        // Jump to the header of the collapsed league, unless it sits at position 1
                                        for ((position, item) in currentList.withIndex()) {
                                            val header = item as? MatchItem.Finished
                                            if (header != null && header.leagueId == scrollFromBar && position != 1) {
                                                (fixtureList.layoutManager as LinearLayoutManager)
                                                    .scrollToPositionWithOffset(position, 0)
                                                break
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // Replaces the list with the week that starts at startTimestamp, in the given
                // direction. It keeps the current scroll position and does nothing while loading.
                override fun onWeekChanged(startTimestamp: Long, isForward: Boolean) {
                    if (isLoading.value == false) {
                        matchesAdapter?.submitItems(
                            dataSource.getWeek(
                                startTimestamp,
                                isForward,
                                applicationContext
                            ).toList()
                        ) {
                        }
                    }
                }

                // With no connection, a dialog is shown and the method returns before the
                // repository hears of the date. Otherwise selectDate is called even during a load
                // and even for a null timestamp. The adapter highlight moves only for a non-null
                // timestamp, and the list is refreshed only when no load is running.
                override fun onDateSelected(timestamp: Long?) {
                    if (!ConnectivityChecker.isConnected(this@BaseBallActivity)) {
                        InternetDialogHelper.show(this@BaseBallActivity)
                        return
                    } else {
                        dataSource.selectDate(timestamp, applicationContext)
                        if (timestamp != null) {
                            matchesAdapter?.setSelectedTimestamp(
                                timestamp
                            )
                        }
                        if (isLoading.value == false) {
                            matchesAdapter?.submitItems(
                                dataSource.getMatchesForDate(applicationContext)
                                    .toList()
                            ) {
                            }
                        }
                    }
                }
            },
            { },
            { follow ->
                handleLeagueToggle(follow)
            }
        )

        // Seeds CalendarHelper with selectedDate. At this point selectedDate still holds the
        // moment the activity was created.
        CalendarHelper.setDate(selectedDate)
        fixtureList.layoutManager = LinearLayoutManager(this)
        fixtureList.adapter = matchesAdapter

        // A non-null override from AppConfig wins. Otherwise the stored theme decides.
        val isDark = AppConfig.getDarkModeOverride()
            ?: SharedPrefer.isCurrentThemeDark(this)

        // A tap on a day copies only its year, month and day into CalendarHelper's selected
        // calendar, then reloads fixtures for that day.
        dateAdapter = DateAdapter(isDark) { calendar ->
            CalendarHelper.selectedCalendar().set(
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)
            )
            loadFixtures()
        }

        dateRecyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        dateRecyclerView.adapter = dateAdapter

        // The decoration is added only when none is present, so the spacing between date chips is
        // never applied twice.
        if (dateRecyclerView.itemDecorationCount == 0) {
            dateRecyclerView.addItemDecoration(
                SpaceItemDecoration(dateRecyclerView.resources.getDimensionPixelSize(R.dimen.sdp_6), true)
            )
        }

        populateDateList()

        searchEditText.setText("")
        // Fills the list with every match at once, scrolled to the top. The full load at
        // loadFixtures below later replaces it.
        matchesAdapter?.apply {
            val allMatches = dataSource.getAllMatches(applicationContext).toList()
            submitItems(allMatches) {
                fixtureList.scrollToPosition(0)
            }
        }


        AnalyticsHelper.logEvent(this, "BBallScreen", "ScreenOpened")

        // Starts hidden. The scroll listener below shows and hides it.
        scrollToTopButton.visibility = View.GONE

        scrollToTopButton.setOnClickListener {
            AnalyticsHelper.logEvent(this, "BBallScreen", "ScrollToTop")
            fixtureList.scrollToPosition(0)
        }

        backButton.setOnClickListener {
            AnalyticsHelper.logEvent(this, "BBallScreen", "BackPress")
            onBackPressedDispatcher.onBackPressed()
        }

        // The switch image follows the stored score flag when the screen opens.
        if (BorderAnimationPrefs.isScoreEnabled(applicationContext)) {
            switchIcon.setImageResource(R.drawable.switch_on_new)
        } else {
            switchIcon.setImageResource(R.drawable.switch_off_new)
        }

        // When tracking is on, it is switched off and tracking stops. When it is off, there are
        // three paths. With no connection, a dialog shows and the handler returns before anything
        // is stored. Without accessibility access, the permission screen opens and isOn becomes
        // true while the score flag is left unset. With access, tracking is enabled only if the
        // notch, the status option or either purchase flag is set; otherwise the premium screen
        // opens.
        switchIcon.setOnClickListener {
            var isOn = BorderAnimationPrefs.isScoreEnabled(applicationContext)
            isOn = if (isOn) {
                AnalyticsHelper.logEvent(this@BaseBallActivity, "BBallScreen", "Switch_Off")
                BorderAnimationPrefs.setScoreEnabled(applicationContext, false)
                dataSource.stopTracking(applicationContext)
                switchIcon.setImageResource(R.drawable.switch_off_new)

                false
            } else {


                if (!ConnectivityChecker.isConnected(this)) {
                    InternetDialogHelper.show(this)
                    return@setOnClickListener
                } else {
                    if (AccessibilityChecker.isGranted(this)) {
                        // first is read as hasGame and second as hasNoti. Either one alone is
                        // enough to enable tracking.
                        val result = BorderAnimationPrefs.getPurchaseState(this)
                        val hasGame = result.first
                        val hasNoti = result.second
                        val isNotchOn = BorderAnimationPrefs.isNotchEnabled(this)
                        val isStatusOn = BorderAnimationPrefs.isStatusEnabled(this)
                        if (isNotchOn || isStatusOn || hasGame || hasNoti) {
                            AnalyticsHelper.logEvent(this@BaseBallActivity, "BBallScreen", "Switch_On")
                            BorderAnimationPrefs.setScoreEnabled(applicationContext, true)
                            switchIcon.setImageResource(R.drawable.switch_on_new)
                            // An empty message is stored before the followed ids are written.
                            BorderAnimationPrefs.setScoreMessage(applicationContext, "")

                            val matches = dataSource.getFollowedMatches(applicationContext)
                            // Null and zero match ids are dropped before storing, so [12, null, 0,
                            // 40] is stored as [12, 40].
                            val teamIds = matches
                                .mapNotNull { it.matchId }
                                .filter { it != 0L }
                            BorderAnimationPrefs.setFollowedMatchIds(applicationContext, teamIds)


                            // Only a game purchase also opens system settings and starts the game
                            // service.
                            if (hasGame) {
                                SystemSettingsHelper.openSettings(this)
                                BorderAnimationPrefs.startGameService(this)
                            }

                            true
                        } else {
                            startActivity(Intent(this, PremiumActivity::class.java).putExtra("comesfrom_new", false))
                            BorderAnimationPrefs.setScoreEnabled(applicationContext, false)
                            switchIcon.setImageResource(R.drawable.switch_off_new)
                            false
                        }
                    } else {
                        // The flag on MainActivity is cleared before the permission screen opens,
                        // and the extra tells that screen which sport screen opened it.
                        MainActivity.launchedFromMain = false
                        startActivity(
                            Intent(this, PermissionActivity::class.java)
                                .putExtra("imfromact", "baseball")
                        )
                        true
                    }
                }
            }
            // Reached by every branch that did not return early. It stores the live-score state
            // and forces a fetch, whose callback resubmits all matches.
            dataSource.setLiveScoreEnabled(applicationContext, isOn)
            lifecycleScope.launch {
                FixtureRepositoryFactory.fetchMatches(force = true) {
                    refreshMatches(this@BaseBallActivity, it)
                }
            }
        }

        // The icon spins until loadFixtures calls back, and that happens only after the new list
        // has been applied.
        refreshErrorLayout.setOnClickListener {
            AnalyticsHelper.logEvent(this, "BBallScreen", "RefreshButton")
            refreshController.startRotation()
            loadFixtures {
                refreshController.stopRotation(true)
            }
        }

        // The first full load. It sets isLoading, so listener-driven submits are held off until it
        // finishes.
        loadFixtures()

        // Closing takes two taps. With a query, the first tap only empties the text. With no
        // query, the tap drops focus and hides the keyboard.
        clearSearchButton.setOnClickListener {
            if (dataSource.hasSearchQuery()) {
                AnalyticsHelper.logEvent(this, "BBallScreen", "SearchClose")
                searchEditText.setText("")
            } else {
                AnalyticsHelper.logEvent(this, "BBallScreen", "SearchClose1")
                searchEditText.clearFocus()
                hideKeyboard(this)
            }
        }

        // The button shows once the first visible position is above 2. Position 3 shows it;
        // position 2 hides it. animateVisibility runs on every scroll event and cancels any
        // animation still running.
        fixtureList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(view: RecyclerView, dx: Int, dy: Int) {
                val firstVisible =
                    (view.layoutManager as LinearLayoutManager)
                        .findFirstVisibleItemPosition()
                animateVisibility(scrollToTopButton, firstVisible > 2)
            }
        })

        searchEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            // During a load, only the pending flag is set, and the isLoading observer replays the
            // search afterwards. Otherwise the search result is submitted at once and the list
            // scrolls to the top after it is applied.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (isLoading.value == true) {
                    searchPending = true
                } else {
                    searchPending = false
                    matchesAdapter?.submitItems(
                        dataSource.search(
                            s.toString(),
                            applicationContext
                        ).toList()
                    ) {
                        fixtureList.scrollToPosition(0)
                    }
                }
            }


            override fun afterTextChanged(s: Editable?) {}

        })

        // While the field has focus, the clear button is visible and the layout scrolls the search
        // bar into place. Losing focus hides the button.
        searchEditText.setOnFocusChangeListener { _, hasFocus ->
            hasSearchFocus = hasFocus
            if (hasFocus) {
                syncScrollLayout.scrollToChild(
                    searchContainer,
                    true
                )
                clearSearchButton.visibility = View.VISIBLE
            } else {
                clearSearchButton.visibility = View.GONE
            }
        }
        // A tap on a field that already has focus fires no focus change, so this click also
        // scrolls to the search bar.
        searchEditText.setOnClickListener {
            AnalyticsHelper.logEvent(this@BaseBallActivity, "BBallScreen", "Search")
            syncScrollLayout.scrollToChild(
                searchContainer, true
            )
        }

        // The callback reloads only when the picker reports true, and it re-arms the guard in both
        // cases.
        calendarClickFrame.setOnClickListener {
            AnalyticsHelper.logEvent(this@BaseBallActivity, "BBallScreen", "CalendarClick")
            if (calendarOpen) {
                return@setOnClickListener
            } else {
                calendarOpen = true
                showDatePicker({
                    if (it) {
                        loadFixtures()
                    }
                    calendarOpen = false
                })
            }
        }

        // The first callback triggers startBackgroundRefresh. The second is empty.
        dataSource.startUpdates(
            createdAtMillis,
            { startBackgroundRefresh() },
            { }
        )

        // Bound to this activity's lifecycle. While loading, it shows the spinner and dims the
        // list to half alpha. When loading ends, it first replays any pending search. In both
        // cases the search bar is hidden while the adapter holds no items and shown otherwise.
        isLoading.observe(this) { loading ->
            syncScrollLayout.runHeaderUpdate {
                if (loading) {
                    progressBar.visibility = View.VISIBLE
                    fixtureList.alpha = 0.5f
                    if (matchesAdapter != null && matchesAdapter!!.itemCount == 0) {
                        if (searchContainer.visibility == View.VISIBLE) {
                            searchContainer.visibility = View.GONE
                        }
                    } else {
                        if (searchContainer.visibility != View.VISIBLE) {
                            searchContainer.visibility = View.VISIBLE
                        }
                    }
                } else {
                    progressBar.visibility = View.GONE
                    fixtureList.alpha = 1f
                    if (searchPending) {
                        matchesAdapter?.submitItems(
                            dataSource.search(
                                searchEditText.text.toString(),
                                applicationContext
                            ).toList()
                        ) {
                            fixtureList.scrollToPosition(0)
                        }
                    }
                    if (matchesAdapter != null && matchesAdapter!!.itemCount == 0) {
                        if (searchContainer.visibility == View.VISIBLE) {
                            searchContainer.visibility = View.GONE
                        }
                    } else {
                        if (searchContainer.visibility != View.VISIBLE) {
                            searchContainer.visibility = View.VISIBLE
                        }
                    }
                    searchPending = false
                }
            }
        }
    }

    /**
     * Resubmits the full match list through the given activity's adapter, with no scroll
     * afterwards. The switch's forced fetch calls it.
     */
    private fun refreshMatches(baseBallActivity: BaseBallActivity, b: Boolean) {
        baseBallActivity.matchesAdapter?.submitItems(
            baseBallActivity.dataSource.getAllMatches(
                baseBallActivity.applicationContext
            ).toList()
        ) {
        }
    }

    /**
     * Rebuilds the date strip, empties the search and raises isLoading, then fetches. The boolean
     * passed says whether CalendarHelper's selected day is the current date. isLoading drops, and
     * onComplete runs, only after the adapter has applied the results.
     */
    fun loadFixtures(onComplete: (() -> Unit)? = null) {
        val currentData = Calendar.getInstance()
        val today = CalendarHelper.selectedCalendar()
        populateDateList()
        // The text is cleared before isLoading is set, so any watcher call this triggers searches
        // at once instead of only setting searchPending.
        searchEditText.setText("")
        isLoading.value = true
        dataSource.fetchFixtures(applicationContext, CalendarHelper.isSameDay(today, currentData)) { allResults, isFiltered ->
            if (isFiltered) {
                // A filtered result keeps CalendarHelper on its own selected day. An unfiltered
                // one resets it to selectedDate.
                CalendarHelper.setDate(CalendarHelper.selectedCalendar())
            } else {
                CalendarHelper.setDate(selectedDate)
            }

            // Null results are treated as an empty list. Finished items also count, so a day with
            // only finished games still shows its list.
            val results = allResults?.toList() ?: emptyList()
            val hasLiveOrUpcoming = results.any {
                it is MatchItem.Live || it is MatchItem.Upcoming || it is MatchItem.Finished
            }

            matchesAdapter?.submitItems(results) {
                fixtureList.scrollToPosition(0)
                isLoading.value = false
                onComplete?.invoke()
            }

            // Forced, so the panel is redrawn even when the code is unchanged. Unfiltered with no
            // items gives 2, which also shows the refresh panel. Filtered with no items gives 1.
            // Any Live, Upcoming or Finished item gives null.
            setUiState(
                when {
                    !isFiltered && !hasLiveOrUpcoming -> 2
                    !hasLiveOrUpcoming -> 1
                    else -> null
                },
                true
            )
        }
    }


    /**
     * Builds 31 consecutive days, from the current day (day 0) through day 30, and marks the one
     * matching CalendarHelper's selected day. After the list is applied, it scrolls to that day.
     * If the selected day falls outside this window, indexOfFirst returns -1 and there is no
     * scroll.
     */
    fun populateDateList() {
        val dates = mutableListOf<DateItem>()
        val currentDate = CalendarHelper.selectedCalendar()
        val tempCalendar = Calendar.getInstance().apply {
            add(Calendar.DAY_OF_YEAR, 0)
        }

        repeat(31) {
            // Each item gets its own Calendar, so no item shares the mutable tempCalendar that
            // advances on each pass. Only year, month and day are copied; the time of day stays at
            // creation time.
            val itemDate = Calendar.getInstance().apply {
                set(
                    tempCalendar.get(Calendar.YEAR),
                    tempCalendar.get(Calendar.MONTH),
                    tempCalendar.get(Calendar.DAY_OF_MONTH)
                )
            }
            dates.add(
                DateItem(
                    calendar = itemDate,
                    isSelected = CalendarHelper.isSameDay(itemDate, currentDate)
                )
            )
            tempCalendar.add(Calendar.DAY_OF_YEAR, 1)
        }

        dateAdapter?.submitList(dates) {
            val selectedPosition = dates.indexOfFirst {
                CalendarHelper.isSameDay(it.calendar, currentDate)
            }.takeIf { it != -1 }
            selectedPosition?.let {
                dateRecyclerView.scrollToPosition(it)
            }
        }
    }


    /**
     * An unforced call with the same code returns early. Otherwise the code is stored and the
     * panel is updated inside the header update.
     */
    fun setUiState(newState: Int?, force: Boolean) {
        if (!force && currentState == newState) return
        currentState = newState
        syncScrollLayout.runHeaderUpdate {
            updateEmptyState(newState)
        }
    }

    /**
     * Code 1 shows the no-scheduled-matches text and hides the refresh panel. Code 2 shows the
     * not-found text together with the refresh panel. Any other code hides the empty view and
     * leaves the refresh panel as it was.
     */
    private fun updateEmptyState(state: Int?) {
        when (state) {
            1 -> {
                noItemFoundLayout.visibility = View.VISIBLE
                noItemTitle.setResId(R.string.no_matches_scheduled)
                noItemSubText.setResId(R.string.there_are_no_live_or_upcoming_matches_fot_this_day)
                refreshErrorLayout.visibility = View.GONE
            }

            2 -> {
                noItemFoundLayout.visibility = View.VISIBLE
                noItemTitle.setResId(R.string.no_matches_found)
                noItemSubText.setResId(R.string.live_and_upcoming_matches_could)
                refreshErrorLayout.visibility = View.VISIBLE
            }

            else -> {
                noItemFoundLayout.visibility = View.GONE
            }
        }
    }


    /**
     * Only the date fields change, so selectedDate keeps its original time of day.
     */
    fun setSelectedDate(calendar: Calendar) {
        selectedDate.set(
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH),
            calendar.get(Calendar.DAY_OF_MONTH)
        )
    }


    /**
     * Pads the view by the system-bar insets and returns them unconsumed, so child views still
     * receive them.
     */
    private fun View.applyPaddingInsets() {
        ViewCompat.setOnApplyWindowInsetsListener(this) { v, insets ->
            val inset = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(inset.left, inset.top, inset.right, inset.bottom)
            insets
        }
    }

    /**
     * The bottom margin follows the keyboard inset, so it is 0 while the keyboard is hidden. The
     * cast requires the view's parent to be a RelativeLayout.
     */
    private fun View.applyBottomMargin() {
        ViewCompat.setOnApplyWindowInsetsListener(this) { v, insets ->
            val inset = insets.getInsets(WindowInsetsCompat.Type.ime())
            val params = v.layoutParams as RelativeLayout.LayoutParams
            params.bottomMargin = inset.bottom
            v.layoutParams = params
            insets
        }
    }

    /**
     * Any running animation is cancelled first, so a show and a hide never overlap. The pivot is
     * set in post so that width and height have been measured. A show resets scale and alpha to 0
     * only when the view is not yet visible, so repeated shows during a scroll continue from the
     * current scale. A hide always takes 180 ms, whatever duration is passed, and sets GONE only
     * when it ends.
     */
    fun animateVisibility(view: View, show: Boolean, duration: Long = 300) {
        view.animate().cancel()
        // Scale from the bottom-right corner
        view.post {
            view.pivotX = view.width.toFloat()
            view.pivotY = view.height.toFloat()
        }

        if (show) {
            if (view.visibility != View.VISIBLE) {
                view.apply {
                    scaleX = 0f
                    scaleY = 0f
                    alpha = 0f
                    visibility = View.VISIBLE
                }
            }
            view.animate().scaleX(1f).scaleY(1f).alpha(1f)
                .setDuration(duration)
                .setInterpolator(OvershootInterpolator(1.6f))
                .start()
        } else {
            view.animate().scaleX(0f).scaleY(0f).alpha(0f)
                .setDuration(180)
                .setInterpolator(AccelerateInterpolator())
                .withEndAction { view.visibility = View.GONE }
                .start()
        }
    }

    /**
     * Opens on CalendarHelper's selected day, with a range from now to one month ahead, in the
     * theme that matches dark mode. A pick reports true when the picked day differs from the
     * previously selected day, then stores it in both places. A dismiss without a pick reports
     * true when the selected day is not today.
     */
    fun showDatePicker(onResult: (Boolean) -> Unit) {
        val myCalendar = CalendarHelper.selectedCalendar()
        var dateChosen = false

        val isDark = AppConfig.getDarkModeOverride()
            ?: SharedPrefer.isCurrentThemeDark(applicationContext)

        val theme = if (isDark) {
            R.style.CustomDatePickerThemeDark
        } else {
            R.style.CustomDatePickerThemeLight
        }


        val minDate = Calendar.getInstance()
        val maxDate = Calendar.getInstance().apply {
            add(Calendar.MONTH, 1)
        }

        val dialog = DatePickerDialog(
            ContextThemeWrapper(this, theme),
            { _: DatePicker, year: Int, month: Int, day: Int ->
                val selected = Calendar.getInstance().apply {
                    set(year, month, day)
                }
                val isToday = CalendarHelper.isSelectedDay(selected)
                CalendarHelper.setDate(selected)
                setSelectedDate(selected)
                // The dismiss listener also runs after a pick, so this flag keeps onResult from
                // firing twice.
                dateChosen = true
                onResult(!isToday)
            },
            myCalendar.get(Calendar.YEAR),
            myCalendar.get(Calendar.MONTH),
            myCalendar.get(Calendar.DAY_OF_MONTH)
        )


        dialog.setOnDismissListener {
            if (!dateChosen) {
                val today = Calendar.getInstance()
                val isToday = CalendarHelper.isSelectedDay(today)
                onResult(!isToday)
            }
        }

        dialog.datePicker.minDate = minDate.timeInMillis
        dialog.datePicker.maxDate = maxDate.timeInMillis
        dialog.show()
    }


    /**
     * Skipped once the activity is finishing or destroyed, and also when the selected day is not
     * today. Live matches load on the IO dispatcher, and the whole adapter list is then replaced
     * with them back on the lifecycle scope's dispatcher.
     */
    private fun startBackgroundRefresh() {
        if (!isFinishing && !isDestroyed) {
            lifecycleScope.launch {
                if (!CalendarHelper.isSelectedDay(Calendar.getInstance())) {
                    return@launch
                }
                val list = withContext(Dispatchers.IO) {
                    dataSource.loadLiveMatches(applicationContext)
                }
                matchesAdapter?.submitItems(list) {
                }
            }
        }
    }


    /**
     * true opens the league manager and reloads when it calls back. false goes through
     * FeatureGate, clears the cached leagues, teams and fixtures off the main thread, and reloads
     * on the main thread only after all three clears are done.
     */
    private fun handleLeagueToggle(shouldManageLeagues: Boolean) {
        if (shouldManageLeagues) {
            AnalyticsHelper.logEvent(this, "BBallScreen", "ManageLeagues")
            ManageLeaguesHelper.instance.show(this) {
                loadFixtures()
            }
        } else {
            FeatureGate.requireAccess(this) {
                CoroutineScope(Dispatchers.IO).launch {
                    BorderAnimationPrefs.clearCachedLeagues(this@BaseBallActivity)
                    BorderAnimationPrefs.clearCachedTeams(this@BaseBallActivity)
                    BorderAnimationPrefs.clearCachedFixtures(this@BaseBallActivity)
                    withContext(Dispatchers.Main) {
                        loadFixtures()
                    }
                }
            }
        }
    }

    /**
     * Order of handling: an active or non-empty search is closed first. Next, when opened from the
     * big notch, MainActivity is brought to the front and this screen finishes. Otherwise the base
     * handling applies.
     */
    override fun handleBackPress() {
        if (searchEditText.hasFocus() || dataSource.hasSearchQuery()) {
            searchEditText.clearFocus()
            searchEditText.setText("")
            hideKeyboard(this)
        } else if (isFromBigNotch) {
            val intent = Intent(this, MainActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
            startActivity(intent)
            finish()
        } else {
            super.handleBackPress()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Uses the same createdAtMillis that was passed to startUpdates in onCreate.
        dataSource.stopUpdates(createdAtMillis)
    }


    /**
     * Falls back to the decor view when nothing has focus. It hides the keyboard, then clears
     * focus, and it swallows any exception raised along the way.
     */
    fun hideKeyboard(activity: Activity) {
        try {
            val focusedView = activity.currentFocus ?: activity.window.decorView
            WindowInsetsControllerCompat(activity.window, focusedView)
                .hide(WindowInsetsCompat.Type.ime())
            focusedView.clearFocus()
        } catch (_: Exception) {
        }
    }

}
