package hockeydata

import ab.FixtureRefresher
import ab.FixturesRepository as ScoreService
import ab.LeagueStore
import android.content.Context
import com.zentenix.notchscreenview.liveScore.hockey.model.HockeyAdapterItems
import com.zentenix.notchscreenview.liveScore.hockey.model.HockeyFixturesRepo
import com.zentenix.notchscreenview.liveScore.hockey.model.HockeyItem
import com.zentenix.notchscreenview.liveScore.hockey.model.isSameDay
import com.zentenix.notchscreenview.liveScore.hockey.model.update
import java.util.Calendar
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import mb.LiveScoreSettings

/**
 * The hockey screen's data: the games of the selected day from the score service, filtered and
 * laid out as list rows by HockeyFixturesRepo, the followed live games, and live tracking (a reload
 * every 30 seconds while on) that tells the registered screens to redraw.
 */
class FixturesRepository(private val context: Context) {

    private val rows = HockeyFixturesRepo()
    private val listeners = ConcurrentHashMap<Long, Pair<() -> Unit, () -> Unit>>()
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private var trackingJob: Job? = null

    /** Loads the games of date; false when the schedule could not be read. */
    suspend fun fetchFixtures(context: Context, date: Calendar): Boolean = withContext(Dispatchers.IO) {
        date.update()
        FixtureRefresher.refresh(force = true) {}
        if (FixtureRefresher.lastSucceeded) {
            rows.level1FilterSystem(
                FixtureRefresher.lastGroups,
                context,
                HockeyFixturesRepo.calender.isSameDay(Calendar.getInstance()),
                ScoreService.standingsMap()
            )
        }
        FixtureRefresher.lastSucceeded
    }

    /** The rows for the current search text. */
    suspend fun buildAdapterItems(context: Context): List<HockeyAdapterItems> = withContext(Dispatchers.Default) {
        rows.level2FilterSearch(context = context)
        rows.getFixtureList()
    }

    suspend fun searchAdapterItems(context: Context, query: String): List<HockeyAdapterItems> = withContext(Dispatchers.Default) {
        rows.level2FilterSearch(query, context)
        rows.getFixtureList()
    }

    /**
     * Collapses or expands every upcoming league ("upcoming" section); other sections have no
     * collapsed state and are only redrawn.
     */
    suspend fun setSectionExpanded(context: Context, key: String, expanded: Boolean): List<HockeyAdapterItems> {
        if (key.contains("upcoming", ignoreCase = true) || key.contains("next", ignoreCase = true)) {
            val collapsed = rows.getSkippedLeagues() as MutableSet<String>
            if (expanded) collapsed.clear() else collapsed.addAll(rows.theUpcomingLeagueFilter.keys)
        }
        rows.level3FilterMinimize(context)
        return rows.getFixtureList()
    }

    /** Collapses or expands one upcoming league. */
    suspend fun setLeagueExpanded(context: Context, key: String, expanded: Boolean): List<HockeyAdapterItems> {
        val collapsed = rows.getSkippedLeagues() as MutableSet<String>
        if (expanded) collapsed.remove(key) else collapsed.add(key)
        rows.level3FilterMinimize(context)
        return rows.getFixtureList()
    }

    /**
     * Follows or unfollows a live game; an unfollowed game is also marked skipped so the automatic
     * selection of live games does not take it back. Returns the new follow state.
     */
    fun toggleFollow(matchId: String, context: Context): Boolean {
        val selected = LeagueStore.loadSelectedIds(context).toMutableList()
        val skipped = LiveScoreSettings.skippedMatchIds(context).toMutableSet()
        val followed = if (matchId in selected) {
            selected.remove(matchId)
            skipped.add(matchId)
            false
        } else {
            selected.add(matchId)
            skipped.remove(matchId)
            true
        }
        LeagueStore.saveSelectedIds(context, selected)
        LiveScoreSettings.setSkippedMatchIds(context, skipped)
        return followed
    }

    fun getFollowedItems(): List<HockeyItem> {
        val selected = LeagueStore.loadSelectedIds(context).toSet()
        return rows.getLiveFixtures().filter { it.id in selected }
    }

    /** The leagues in their saved order, for the league manager. */
    fun leagues(): List<com.zentenix.notchscreenview.liveScore.hockey.model.HockeyLeague> =
        rows.theUpcomingLeagueFilter.values.sortedBy { it.leaguePosition }

    /** Saves a new league order and shown/hidden states from the league manager. */
    suspend fun saveLeagueOrder(context: Context, entries: List<za.LeagueOrderItem>) {
        rows.updateOrderOffList(entries, context)
    }

    fun addListener(key: Long, onUpdate: () -> Unit, onError: () -> Unit) {
        listeners[key] = onUpdate to onError
    }

    fun removeListenerAndUnbind(key: Long) {
        listeners.remove(key)
    }

    /** Reloads the selected day every 30 seconds and tells the listeners, until stopped. */
    suspend fun startLiveTracking(context: Context) {
        trackingJob?.cancel()
        trackingJob = scope.launch {
            while (isActive) {
                val ok = fetchFixtures(context, HockeyFixturesRepo.calender.clone() as Calendar)
                withContext(Dispatchers.Main) {
                    listeners.values.forEach { (onUpdate, onError) -> if (ok) onUpdate() else onError() }
                }
                delay(30_000L)
            }
        }
    }

    fun stopLiveTracking(context: Context) {
        trackingJob?.cancel()
        trackingJob = null
    }

    /** Drops the loaded games once no screen listens and live tracking is off. */
    suspend fun releaseFixtures(context: Context) {
        if (listeners.isEmpty() && trackingJob == null) rows.clearAllData()
    }

    /** Forgets the league order, follows and skips, and the loaded games. */
    suspend fun resetAll(context: Context) {
        LeagueStore.saveLeagueOrder(context, emptyMap())
        LeagueStore.saveSelectedIds(context, emptyList())
        LiveScoreSettings.setSkippedMatchIds(context, emptySet())
        rows.level1FilterLeague(context, emptyMap(), "")
        rows.clearAllData(context)
    }

    // ---- used by the hockey screen's background loaders

    /** Read by loadSchedule: a forced load drops the loaded games before fetching. */
    @Volatile
    private var forceRefresh = false

    /** The rows as they are now, without fetching. */
    suspend fun getFixtures(context: Context): List<HockeyAdapterItems> = buildAdapterItems(context)

    fun setForceRefresh(context: Context, force: Boolean) {
        forceRefresh = force
    }

    /** Loads the games of the selected day; false when the schedule could not be read. */
    suspend fun loadFixtures(context: Context): Boolean =
        fetchFixtures(context, HockeyFixturesRepo.calender.clone() as Calendar)

    /** Drops the loaded games (the rows stay until the next rebuild). */
    fun clearCache() {
        rows.clearAllData()
    }

    /**
     * Loads the selected day and hands the rows to onResult with whether the schedule was read
     * (false: the rows are the ones already held) and false for "filtering only".
     */
    suspend fun loadSchedule(
        context: Context,
        isToday: Boolean,
        onResult: (List<Any?>?, Boolean, Boolean) -> Unit
    ) {
        if (forceRefresh) rows.clearAllData()
        val date = HockeyFixturesRepo.calender.clone() as Calendar
        // isToday was taken by the caller from the same calendar; fetchFixtures works it out
        // itself for the live/upcoming split.
        val ok = fetchFixtures(context, date)
        val items = buildAdapterItems(context)
        withContext(Dispatchers.Main) { onResult(items, ok, false) }
    }

    /** All rows; fetches the selected day first when reload is true. */
    suspend fun fetchAll(context: Context, reload: Boolean): List<Any?> {
        if (reload) fetchFixtures(context, HockeyFixturesRepo.calender.clone() as Calendar)
        return buildAdapterItems(context)
    }

    /** True while no games of the selected day are held. */
    fun needsSync(): Boolean = rows.getLiveFixtures().isEmpty() && rows.theUpcomingLeagueFilter.isEmpty()

    /** The rows matching key (search text). */
    suspend fun fetchForKey(key: String, context: Context): List<HockeyAdapterItems> = searchAdapterItems(context, key)

    /** Fetches the selected day again and returns the rebuilt rows. */
    suspend fun refresh(context: Context): List<HockeyAdapterItems> {
        fetchFixtures(context, HockeyFixturesRepo.calender.clone() as Calendar)
        return buildAdapterItems(context)
    }

    /** setSectionExpanded on the calling thread. */
    fun query(key: String, expanded: Boolean, context: Context): List<HockeyAdapterItems> {
        if (key.contains("upcoming", ignoreCase = true) || key.contains("next", ignoreCase = true)) {
            val collapsed = rows.getSkippedLeagues() as MutableSet<String>
            if (expanded) collapsed.clear() else collapsed.addAll(rows.theUpcomingLeagueFilter.keys)
        }
        rows.level3FilterMinimize(context)
        return rows.getFixtureList()
    }

    /** setLeagueExpanded on the calling thread. */
    fun queryWithFlag(key: String, expanded: Boolean, context: Context): List<HockeyAdapterItems> {
        val collapsed = rows.getSkippedLeagues() as MutableSet<String>
        if (expanded) collapsed.remove(key) else collapsed.add(key)
        rows.level3FilterMinimize(context)
        return rows.getFixtureList()
    }

    /** Loads the saved league order into the rows. */
    suspend fun initialize(context: Context): Map<String, com.zentenix.notchscreenview.liveScore.hockey.model.HockeyLeague> =
        rows.level1FilterLeague(context, LeagueStore.loadLeagueOrder(context), "")
}
