package ab

import com.zentenix.notchscreenview.liveScore.hockey.model.HockeyFixturesRepo
import java.time.ZoneId
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Reloads the hockey games of the selected day (HockeyFixturesRepo.calender) and their seasons'
 * standings from the score service, then runs onDone. Without force, a reload within a minute of
 * the last one is skipped and only onDone runs.
 */
object FixtureRefresher {
    @Volatile
    var lastGroups: List<com.zentenix.notchscreenview.liveScore.hockey.model.HockeyLeagueGroup> = emptyList()
        private set
    @Volatile
    private var lastRefresh = 0L
    /** The last reload read the day's schedule. */
    @Volatile
    var lastSucceeded = false
        private set

    suspend fun refresh(force: Boolean = false, onDone: () -> Unit) {
        val now = System.currentTimeMillis()
        if (force || now - lastRefresh > 60_000L) {
            withContext(Dispatchers.IO) {
                val date = HockeyFixturesRepo.calender.toInstant().atZone(ZoneId.systemDefault()).toLocalDate()
                val groups = FixturesRepository.fetchLeagueGroups(date)
                lastSucceeded = groups != null
                if (groups != null) {
                    FixturesRepository.loadStandings(groups.flatMap { g -> g.events.map { it.seasonId } }.toSet())
                    lastGroups = groups
                    lastRefresh = System.currentTimeMillis()
                }
            }
        }
        onDone()
    }
}
