/*
 * Keeps hockey fixtures in memory and turns them into a flat list of adapter rows in three stages.
 * level1FilterSystem sorts incoming league groups into live and upcoming maps for the calendar
 * date, registers unseen leagues and saves the league order. level2FilterSearch narrows those maps
 * by the stored search text into currentMatches and nextMatches. level3FilterMinimize then
 * rebuilds fixturesList with title, league, match and manage rows. Each stage reads what the one
 * before wrote, so they must run in that order; fixturesList is only touched inside
 * synchronized(this), and selected live match ids go back and forth through LeagueStore.
 */
package com.zentenix.notchscreenview.liveScore.hockey.model

import ab.FixturesRepository
import ab.LeagueStore
import android.content.Context
import mb.LiveScoreSettings
import codec.StringDecoder
import za.LeagueOrderItem
import java.util.Calendar
import java.util.concurrent.ConcurrentHashMap

class HockeyFixturesRepo {
    /**
     * Live matches per league id, replaced as a whole by level1FilterSystem; each list is sorted
     * by epochMillis.
     */
    private val systemLiveMatches: ConcurrentHashMap<String, MutableList<HockeyItem>> = ConcurrentHashMap()
    private val systemUpcomingMatches: ConcurrentHashMap<String, MutableList<HockeyItem>> = ConcurrentHashMap()
    /**
     * Search-filtered subsets of the live and upcoming maps, rebuilt by level2FilterSearch and
     * read only by level3FilterMinimize.
     */
    private val currentMatches: ConcurrentHashMap<String, MutableList<HockeyItem>> = ConcurrentHashMap()
    private val nextMatches: ConcurrentHashMap<String, MutableList<HockeyItem>> = ConcurrentHashMap()
    /**
     * Last search text; level2FilterSearch uses it as its default argument, so a refresh without a
     * search keeps the current one.
     */
    private var searching: String = StringDecoder.decode(-71029863721352L)
    /**
     * Adapter rows; every read and write of this list happens inside synchronized(this).
     */
    private val fixturesList: MutableList<HockeyAdapterItems> = mutableListOf()
    /**
     * Upcoming leagues shown as a header only, with their match rows left out; refilled by
     * level3FilterMinimize when orderChang is true.
     */
    private val skippedLeagues: MutableSet<String> = ConcurrentHashMap.newKeySet()

    /**
     * League id to HockeyLeague, holding the display position and leagueState; a nonzero
     * leagueState means hidden. Saved through LeagueStore.saveLeagueOrder.
     */
    private var upComingPositionMap: ConcurrentHashMap<String, HockeyLeague> = ConcurrentHashMap()

    /**
     * Returns the map itself, typed as read-only, so callers see later changes instead of a copy.
     */
    val theUpcomingLeagueFilter: Map<String, HockeyLeague>
        get() = upComingPositionMap

    /**
     * Clears only the source maps; the filtered maps and fixturesList keep their old rows until a
     * later filter run.
     */
    fun clearAllData() {
        systemUpcomingMatches.clear()
        systemLiveMatches.clear()
    }

    suspend fun clearAllData(context: Context) {
        systemUpcomingMatches.clear()
        systemLiveMatches.clear()
        // Reruns the search with a fixed decoded text, which rebuilds the filtered maps and
        // adapter rows from the now empty sources.
        level2FilterSearch(StringDecoder.decode(-72086425676168L), context)
    }

    /**
     * Hands out shallow copies of each row, so later in-place changes to isActiveMatch by
     * updateForActiveMatch or updateSelectedLiveMatch don't reach a list already returned; the
     * named arguments pass the same values, so each branch equals a plain copy.
     */
    fun getFixtureList(): List<HockeyAdapterItems> {
        synchronized(this) {
            return fixturesList.map { item ->
                when (item) {
                    is HockeyAdapterItems.TitleSection -> item.copy()
                    is HockeyAdapterItems.LeagueSection -> item.copy()
                    is HockeyAdapterItems.LiveMatchSection -> item.copy(
                        isFirstItem = item.isFirstItem,
                        isLastItem = item.isLastItem,
                        isActiveMatch = item.isActiveMatch,
                        isMatchSkipped = item.isMatchSkipped
                    )

                    is HockeyAdapterItems.UpcomingMatchSection -> item.copy(
                        isLastItem = item.isLastItem,
                        isSkippedMatch = item.isSkippedMatch
                    )

                    is HockeyAdapterItems.ManageLeagueSection -> item.copy()
                }
            }
        }
    }

    /**
     * Flattened snapshot; order follows map iteration, not start time.
     */
    fun getLiveFixtures(): List<HockeyItem> = systemLiveMatches.values.flatMap { it.toList() }

    /**
     * Returns the concurrent set itself, not a copy.
     */
    fun getSkippedLeagues(): Set<String> = skippedLeagues

    /**
     * Example: states {A:0, B:1, C:2} give {B, C}.
     */
    fun hiddenLeagueIds(): Set<String> = upComingPositionMap.values.filter { it.leagueState != 0 }.map { it.leagueId }.toSet()

    fun isLeagueHidden(leagueId: String): Boolean {
        // A league missing from the map counts as visible.
        return upComingPositionMap[leagueId]?.leagueState?.let { it != 0 } ?: false
    }

    suspend fun level1FilterLeague(
        context: Context,
        map: Map<String, HockeyLeague>,
        search: String,
    ): Map<String, HockeyLeague> {
        // Replaces the whole league map with the given one and saves it before any filtering.
        upComingPositionMap.clear()
        upComingPositionMap.putAll(map)
        LeagueStore.saveLeagueOrder(context, upComingPositionMap)
        // Only when the search equals the decoded constant is the full map returned; otherwise the
        // result is filtered by league name.
        if (search == StringDecoder.decode(-71833022605704L)) return upComingPositionMap
        else {
            return level2SearchFilterLeague(search)
        }
    }

    suspend fun level1FilterSystem(
        leagueGroups: List<HockeyLeagueGroup>,
        context: Context,
        isToday: Boolean,
        standings: Map<String, TeamStandingRecord> = FixturesRepository.Defaults.emptyStandings(),
        onlyData: Boolean = false,
    ) {
        // Results are built in local maps and swapped into the shared maps only after every group
        // is processed.
        val newLiveMatches = mutableMapOf<String, MutableList<HockeyItem>>()
        val newUpcomingMatches = mutableMapOf<String, MutableList<HockeyItem>>()
        val columnCount = LeagueStore.columnCount(context)
        // Stored order is loaded only when memory is empty, so in-memory edits are not overwritten
        // by older saved data.
        if (upComingPositionMap.isEmpty()) {
            upComingPositionMap.putAll(LeagueStore.loadLeagueOrder(context))
        }
        // Ids captured before the loop; a new league gets position equal to the map size at that
        // moment, e.g. with 5 known leagues it becomes position 5, after all existing ones.
        val knownLeagueIds = upComingPositionMap.keys.toSet()
        // Events whose local date differs from this date are dropped.
        val targetDate = calender.toInstant().atZone(java.time.ZoneId.systemDefault()).toLocalDate()

        leagueGroups.forEach { group ->
            val leagueId = group.key
            if (leagueId !in knownLeagueIds) {
                // The fourth argument is the slot updateOrderOffList fills with its 0/1 visibility
                // flag; here it comes from columnCount by integer division: 1 or 2 columns give 0,
                // 3 or 4 give 1.
                val row = (columnCount - 1) / 2
                upComingPositionMap[leagueId] = HockeyLeague(
                    leagueId,
                    group.name,
                    group.logo,
                    row,
                    upComingPositionMap.size
                )
            }

            group.events.forEach { event ->
                if (event.localDate != targetDate) return@forEach

                val item = event.toHockeyItem(group, standings)
                when {
                    // Live events count only when isToday is true; events that are neither
                    // accepted live nor upcoming are dropped.
                    event.matchState.isLive() && isToday -> {
                        newLiveMatches.getOrPut(leagueId) { mutableListOf() }.add(item)
                    }

                    event.matchState.isUpcoming() -> {
                        newUpcomingMatches.getOrPut(leagueId) { mutableListOf() }.add(item)
                    }
                }
            }
        }

        // Sorts each league's matches by start time; lists of one or none are left as they are.
        newLiveMatches.values.forEach { matches ->
            if (matches.size <= 1) return@forEach
            matches.sortBy { match -> match.epochMillis }
        }
        newUpcomingMatches.values.forEach { matches ->
            if (matches.size <= 1) return@forEach
            matches.sortBy { match -> match.epochMillis }
        }

        systemLiveMatches.clear()
        systemLiveMatches.putAll(newLiveMatches)
        systemUpcomingMatches.clear()
        systemUpcomingMatches.putAll(newUpcomingMatches)
        // Saves the order again so leagues registered above persist.
        LeagueStore.saveLeagueOrder(context, upComingPositionMap)
        // Runs before the search, so it flags rows of the previous fixturesList;
        // level3FilterMinimize recomputes the flags afterwards.
        updateSelectedLiveMatch(context)
        level2FilterSearch(
            context = context,
            orderChang = !onlyData
        )
    }

    suspend fun level2FilterSearch(
        search: String = searching,
        context: Context, orderChang: Boolean = false,
    ) {
        searching = search
        currentMatches.clear()
        nextMatches.clear()
        // A non-empty search clears the collapsed set so matching leagues show their rows, unless
        // level3FilterMinimize refills it.
        if (searching.isNotEmpty()) {
            skippedLeagues.clear()
        }
        // Copies the sources so the loop is not disturbed by concurrent writes to the shared maps.
        val liveSnapShot: Map<String, List<HockeyItem>> =
            systemLiveMatches.mapValues { it.value.toList() }
        val upcomingSnapShot: Map<String, List<HockeyItem>> =
            systemUpcomingMatches.mapValues { it.value.toList() }
        val leagueSnapShot: Map<String, HockeyLeague> =
            upComingPositionMap.toMap()
        // Only leagues present in the league map are visited, so matches of an unregistered league
        // never reach the filtered maps.
        for (item in leagueSnapShot) {
            val key = item.key
            val value = item.value
            liveSnapShot[key]?.let { liveList ->
                for (HockeyItem in liveList) {
                    val isLeagueNameContain =
                        HockeyItem.league.contains(searching, ignoreCase = true)
                    val isScoreContain =
                        "${HockeyItem.homeTeamName} ${HockeyItem.awayTeamName}".contains(
                            searching,
                            ignoreCase = true
                        )
                    when {
                        // A league-name hit copies the whole league list and stops, replacing any
                        // single team hits added earlier; with an empty search every league name
                        // matches, so every list is copied whole.
                        isLeagueNameContain -> {
                            currentMatches[key] = liveList.toMutableList()
                            break
                        }

                        // A team-name hit adds just that match, e.g. a search matching the home
                        // team of one game in a five-game league yields one entry.
                        isScoreContain -> {
                            currentMatches.getOrPut(key) { mutableListOf() }.add(HockeyItem)
                        }
                    }
                }
            }
            upcomingSnapShot[key]?.let { upcomingList ->
                if (value.leagueState != 0) return@let
                for (HockeyItem in upcomingList) {
                    val isLeagueNameContain =
                        HockeyItem.league.contains(searching, ignoreCase = true)
                    val isScoreContain =
                        "${HockeyItem.homeTeamName} ${HockeyItem.awayTeamName}".contains(
                            searching,
                            ignoreCase = true
                        )
                    when {
                        isLeagueNameContain -> {
                            nextMatches[key] = upcomingList.toMutableList()
                            break
                        }

                        isScoreContain -> {
                            nextMatches.getOrPut(key) { mutableListOf() }.add(HockeyItem)
                        }
                    }
                }
            }
        }
        level3FilterMinimize(context, orderChang)
    }

    suspend fun level2SearchFilterLeague(
        search: String,
    ): Map<String, HockeyLeague> {
        // An empty search returns the map itself; otherwise a new map of leagues whose name
        // contains the text, ignoring case.
        if (search.isEmpty()) {
            return upComingPositionMap
        } else {
            return upComingPositionMap.values.filter {
                val isNameContain =
                    it.leagueName.contains(search, ignoreCase = true)
                isNameContain
            }.associateBy { it.leagueId }
        }
    }

    // Rebuilds the adapter rows from the filtered live and upcoming matches.
    fun level3FilterMinimize(
        context: Context, orderChang: Boolean = false,
    ) {
        synchronized(this) {
            val currentSnapshot: Map<String, List<HockeyItem>> =
                currentMatches.mapValues { it.value.toList() }
            val nextSnapshot: Map<String, List<HockeyItem>> =
                nextMatches.mapValues { it.value.toList() }
            val leagueSnapshot: Map<String, HockeyLeague> = upComingPositionMap.toMap()
            val newFixtures = mutableListOf<HockeyAdapterItems>()
            // Live rows are ordered by start time across all leagues, not grouped by league.
            val currentLiveMatches: List<HockeyItem> =
                (currentSnapshot.values.flatten()).sortedBy { match -> match.epochMillis }
            // Start times of every filtered match, used to sort saved selections; ids not found
            // sort last via Long.MAX_VALUE.
            val liveMatchEpochMap: Map<String, Long> =
                currentLiveMatches.associate { it.id to it.epochMillis } +
                        nextSnapshot.values.flatten().associate { it.id to it.epochMillis }
            // Upcoming leagues follow leaguePosition; a league missing from the map goes last.
            val nextLeagues = nextSnapshot.keys.sortedBy { leagueSnapshot[it]?.leaguePosition ?: Int.MAX_VALUE }
            val currentMatchSize = currentLiveMatches.size
            val nextMatchSize = nextSnapshot.values.sumOf { it.size }
            if (currentMatchSize > 0) {
                // Title text is a decoded prefix, the count and a closing parenthesis; the
                // upcoming title is built the same way.
                newFixtures.add(
                    HockeyAdapterItems.TitleSection(
                        "${StringDecoder.decode(-71528079927688L)}$currentMatchSize)",
                        live = true
                    )
                )
            }

            val selectedIds = LeagueStore.loadSelectedIds(context).toMutableSet()
            val skipped = LiveScoreSettings.skippedMatchIds(context).toSet()
            val orderEnabled = LiveScoreSettings.isOrderEnabled(context)
            val selectedMatchId = LiveScoreSettings.selectedMatchId(context)
            // Fallback when ordering is on but nothing is stored: the saved selected match is used
            // if it is not skipped and its league is not hidden; a match outside the live list
            // takes the decoded id, which counts as visible unless that id is a hidden league.
            if (orderEnabled && selectedIds.isEmpty() && selectedMatchId.isNotBlank() && selectedMatchId !in skipped) {
                val selectedLeagueId =
                    currentLiveMatches.firstOrNull { match -> match.id == selectedMatchId }?.leagueId
                        ?: StringDecoder.decode(-71592504437128L)
                if (!isLeagueHidden(selectedLeagueId)) selectedIds.add(selectedMatchId)
            }

            // With ordering on, every non-skipped live match in a visible league is added, so all
            // such rows are active; with ordering off no row is active.
            currentLiveMatches.forEachIndexed { index, item ->
                val isSkipped = item.id in skipped
                if (orderEnabled &&
                    !isSkipped &&
                    !isLeagueHidden(item.leagueId)
                ) {
                    selectedIds.add(item.id)
                }
                newFixtures.add(
                    HockeyAdapterItems.LiveMatchSection(
                        item,
                        isFirstItem = index == 0,
                        isLastItem = index == currentMatchSize - 1,
                        isActiveMatch = orderEnabled && item.id in selectedIds,
                        isMatchSkipped = isSkipped
                    )
                )
            }
            // Selections are saved sorted by start time.
            LeagueStore.saveSelectedIds(
                context,
                selectedIds.sortedBy { liveMatchEpochMap[it] ?: Long.MAX_VALUE }
            )
            if (nextMatchSize > 0) {
                newFixtures.add(
                    HockeyAdapterItems.TitleSection(
                        "${StringDecoder.decode(-71596799404424L)}$nextMatchSize)",
                        live = false
                    )
                )
            }
            // Every upcoming league except the last in display order is collapsed; e.g. A, B, C
            // gives A and B collapsed and C expanded. With no upcoming leagues the set is left
            // unchanged.
            if (orderChang) {
                if (nextLeagues.isNotEmpty()) {
                    skippedLeagues.clear()
                    nextLeagues.dropLast(1).forEach { leagueId ->
                        skippedLeagues.add(leagueId)
                    }
                }
            }
            // Frozen copy so a concurrent change can't alter the set within one rebuild.
            val stableSkippedLeagues = skippedLeagues.toSet()
            for (leagueId in nextLeagues) {
                val matches = nextSnapshot[leagueId] ?: emptyList()
                if (matches.isEmpty()) continue

                val leagueItem = matches.first()
                val isSkipped = leagueId in stableSkippedLeagues

                newFixtures.add(
                    HockeyAdapterItems.LeagueSection(
                        id = leagueItem.leagueId,
                        name = leagueItem.league,
                        logo = leagueItem.leagueLogo,
                        count = matches.size,
                        isSkipped = isSkipped
                    )
                )
                // A collapsed league shows only its header with the match count.
                if (!isSkipped) {
                    matches.forEachIndexed { index, item ->
                        val isLast = index == matches.size - 1
                        val isSkipped = item.id in skipped

                        newFixtures.add(
                            HockeyAdapterItems.UpcomingMatchSection(
                                match = item,
                                isLastItem = isLast,
                                isSkippedMatch = isSkipped
                            )
                        )
                    }
                }
            }

            // The manage row needs at least one source match and more than one known league.
            if ((systemLiveMatches.values.any { it.isNotEmpty() } ||
                        systemUpcomingMatches.values.any { it.isNotEmpty() }) &&
                leagueSnapshot.size > 1
            ) {
                newFixtures.add(HockeyAdapterItems.ManageLeagueSection())
            }

            // The list is replaced in place while the lock is held, so getFixtureList never sees
            // it half built.
            fixturesList.clear()
            fixturesList.addAll(newFixtures)
        }
    }

    suspend fun makeUpperLevelFilter(
        context: Context,
        currentMatchId: String,
        orderChang: Boolean = false,
    ) {
        // Keeps only upcoming leagues listed as visible in settings; live matches are untouched.
        val visibleLeagues = LiveScoreSettings.visibleLeagueIds(context).toSet()
        val currentUpcoming =
            systemUpcomingMatches.toMap().filterKeys { it in visibleLeagues }
        systemUpcomingMatches.clear()
        systemUpcomingMatches.putAll(
            currentUpcoming.mapValues { (_, matches) ->
                matches.toList().toMutableList()
            }
        )
        // Reruns the search with a fixed decoded text and the given orderChang.
        level2FilterSearch(StringDecoder.decode(-71489425222024L), context, orderChang)
    }

    /**
     * Returns true only when the state actually changed; nothing is saved here, so the caller must
     * save.
     */
    fun markLeagueVisible(leagueId: String): Boolean {
        val league = upComingPositionMap[leagueId] ?: return false
        if (league.leagueState == 0) return false
        upComingPositionMap[leagueId] = league.copy(leagueState = 0)
        return true
    }

    /**
     * Leagues get new positions: first those found in leagueGroups in that order, then the rest by
     * their old position. Example: groups [B, A] with map {A:0, B:1, C:2} give B:0, A:1, C:2.
     * Groups without a map entry are not added.
     */
    suspend fun restoreDefaultLeagueOrder(
        leagueGroups: List<HockeyLeagueGroup>,
        context: Context,
    ) {
        if (leagueGroups.isEmpty()) return
        val startedLeagueIds = leagueGroups.map { group -> group.key }.toHashSet()
        val newOrder = mutableMapOf<String, HockeyLeague>()
        var index = 0
        leagueGroups.forEach { group ->
            upComingPositionMap[group.key]?.let { league ->
                newOrder[group.key] = league.copy(leaguePosition = index)
                index++
            }
        }
        upComingPositionMap.values
            .filter { league -> league.leagueId !in startedLeagueIds }
            .sortedBy { league -> league.leaguePosition }
            .forEach { league ->
                newOrder[league.leagueId] = league.copy(leaguePosition = index)
                index++
            }
        upComingPositionMap.clear()
        upComingPositionMap.putAll(newOrder)
        saveCurrentLeagueState(context)
    }

    suspend fun saveCurrentLeagueState(context: Context) {
        LeagueStore.saveLeagueOrder(context, upComingPositionMap)
    }

    /**
     * Sets the given leagueState on every league; 0 shows all. Not saved here.
     */
    fun toggleVisibilityOfAllLeague(visible: Int) {
        upComingPositionMap.replaceAll { key, value ->
            withLeagueState(visible, key, value)
        }
    }

    /**
     * Out-of-range indexes and non-live rows are ignored; the row is changed in place, so copies
     * returned earlier keep their old flag.
     */
    fun updateForActiveMatch(index: Int, isActive: Boolean) {
        synchronized(this) {
            val item = fixturesList.getOrNull(index)
            if (item is HockeyAdapterItems.LiveMatchSection) {
                item.isActiveMatch = isActive
            }
        }
    }

    /**
     * Only Entry items are used; position is the index among entries, and isVisible false gives
     * state 1 while true or null gives 0.
     */
    suspend fun updateOrderOffList(
        list: List<LeagueOrderItem>,
        context: Context,
    ) {
        upComingPositionMap.clear()
        list.filterIsInstance<LeagueOrderItem.Entry>().forEachIndexed { index, item ->
            upComingPositionMap[item.id] = HockeyLeague(
                item.id,
                item.name,
                item.logo,
                if (item.isVisible == false) 1 else 0,
                index
            )
        }
        saveCurrentLeagueState(context)
    }

    fun updateSelectedLiveMatch(context: Context) {
        val selectedIds = LeagueStore.loadSelectedIds(context).toMutableSet()
        val skipped = LiveScoreSettings.skippedMatchIds(context)
        // With ordering off, the saved selection is cleared and row flags are left as they are.
        if (!LiveScoreSettings.isOrderEnabled(context)) {
            LeagueStore.saveSelectedIds(context, emptyList())
            return
        }
        val liveMatches = systemLiveMatches.values.flatMap { it.toList() }
        // Removes stored ids that are skipped or whose live match's league is hidden.
        selectedIds.removeAll { isSelectionBlocked(liveMatches, skipped, this, it) }
        if (selectedIds.isEmpty()) {
            // When nothing remains, picks the first allowed live match in map iteration order,
            // which need not be the earliest.
            liveMatches.firstOrNull { it.id !in skipped && !isLeagueHidden(it.leagueId) }?.let {
                selectedIds.add(it.id)
            }
        }
        val skippedIds = LiveScoreSettings.skippedMatchIds(context).toSet()
        val selectedMatchId = LiveScoreSettings.selectedMatchId(context)
        // Reached only when the step above found no live match to select.
        if (selectedMatchId.isNotBlank() && selectedIds.isEmpty() && selectedMatchId !in skippedIds) {
            val selectedLeagueId =
                liveMatches.firstOrNull { it.id == selectedMatchId }?.leagueId ?: StringDecoder.decode(-71210252347784L)
            if (!isLeagueHidden(selectedLeagueId)) selectedIds.add(selectedMatchId)
        }
        val liveMatchEpochMap = liveMatches.associate { it.id to it.epochMillis }
        LeagueStore.saveSelectedIds(
            context,
            selectedIds.sortedBy { liveMatchEpochMap[it] ?: Long.MAX_VALUE })


        // Flags rows of the current fixturesList in place.
        synchronized(this) {
            fixturesList.toList().forEach { item ->
                if (item is HockeyAdapterItems.LiveMatchSection) {
                    item.isActiveMatch = selectedIds.contains(item.match.id)
                }
            }
        }
    }

    companion object {

        /**
         * Shared by every instance; level1FilterSystem reads its date in the system time zone.
         */
        var calender: Calendar = Calendar.getInstance()
            private set

        /**
         * leagueId is not used; only leagueState changes.
         */
        private fun withLeagueState(
            leagueState: Int,
            leagueId: String,
            league: HockeyLeague,
        ): HockeyLeague {
            return league.copy(leagueState = leagueState)
        }

        // A selection is dropped when the match is skipped or its league is hidden.
        private fun isSelectionBlocked(
            liveMatches: List<HockeyItem>,
            skipped: Set<String>,
            repo: HockeyFixturesRepo,
            it: String,
        ): Boolean {
            // When the id is not among the live matches, its league is unknown, so only the skip
            // list decides.
            val match = liveMatches.firstOrNull { item -> item.id == it }

            return match?.leagueId?.let { leagueId ->
                it in skipped || repo.isLeagueHidden(leagueId)
            } ?: (it in skipped)

        }

    }
}
