package com.zentenix.notchscreenview.activity

import ab.FixtureRefresher
import com.zentenix.notchscreenview.liveScore.hockey.model.isSameDay
import com.zentenix.notchscreenview.liveScore.hockey.model.update
import java.util.Calendar
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope

/**
 * Fetches in the background only when the force flag is false; the result is dropped.
 */
internal fun HockeyActivity.refreshIfNeeded(forceRefresh: Ref.BooleanRef) {
    if (!forceRefresh.element) {
        loadInBackground(
            task = {
                fixturesRepo().getFixtures(applicationContext).toList()
            },
            onResult = {}
        )
    }
}

internal suspend fun HockeyActivity.refreshFixtures(forceRefresh: Ref.BooleanRef) {
    // The flag is stored before the refresh starts, and the callback reads the same flag again.
    fixturesRepo().setForceRefresh(applicationContext, forceRefresh.element)
    FixtureRefresher.refresh(force = true) { refreshIfNeeded(forceRefresh) }
}

internal suspend fun HockeyActivity.fetchDates() =
    fixturesRepo().loadFixtures(applicationContext)

internal fun HockeyActivity.applyResults(
    scope: CoroutineScope,
    dates: List<Calendar>?,
    fromCache: Boolean,
    filtering: Boolean,
) {
    val job = refreshJob
    // Results that arrive after the refresh job was cancelled are dropped.
    if (job?.isCancelled == true) return
    // Filtered results only replace the adapter items. Scroll position, loading and search state
    // stay as they were.
    if (filtering) {
        dates?.let { list ->
            hockeyAdapter?.updateItems(list.toList(), onComplete = {})
        }
        return
    }
    // Search is marked active only for results that did not come from the cache.
    isSearchActive = !fromCache
    val showResults = {
        fixtureList.scrollToPosition(0)
        loading.value = false
        refreshList(dates)
    }
    if (dates != null) {
        // Show the list only after the adapter has taken the new items
        val adapter = hockeyAdapter
        if (adapter != null) {
            adapter.updateItems(dates.toList()) { showResults() }
        } else {
            showResults()
        }
    } else {
        // Null dates still clear loading and call refreshList with null.
        showResults()
    }
}

internal suspend fun HockeyActivity.onDateSelected(scope: CoroutineScope, date: Calendar) {
    update(date)
    searchInput.setText("")
    loading.value = true
    fixturesRepo().clearCache()
    reloadDates()
    val today = Calendar.getInstance()
    val isToday = isSameDay(date, today)
    fixturesRepo().loadSchedule(applicationContext, isToday) { dates, fromCache, filtering ->
        applyResults(scope, dates, fromCache, filtering)
    }
}
