package ab

import com.google.gson.Gson
import com.zentenix.notchscreenview.liveScore.hockey.HockeyApiInterface
import com.zentenix.notchscreenview.liveScore.hockey.model.HockeyEvent
import com.zentenix.notchscreenview.liveScore.hockey.model.HockeyLeagueGroup
import com.zentenix.notchscreenview.liveScore.hockey.model.TeamStandingRecord
import com.zentenix.notchscreenview.liveScore.hockey.model.UniScoreResponse
import config.WeatherConfig
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.concurrent.ConcurrentHashMap
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import weather.ui.ApiClient

/**
 * Hockey score data from the score service: the games of a day (scheduled and live), grouped by
 * league, and the standings of their seasons (win-loss records shown beside the teams). The
 * service address is the configured WeatherConfig.apiBaseUrl.
 */
object FixturesRepository {

    object Defaults {
        fun emptyStandings(): Map<String, TeamStandingRecord> = emptyMap()
    }

    private val gson = Gson()
    private val standings = ConcurrentHashMap<String, TeamStandingRecord>()

    val api: HockeyApiInterface by lazy {
        Retrofit.Builder()
            .baseUrl(WeatherConfig.apiBaseUrl)
            .client(ApiClient.httpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(HockeyApiInterface::class.java)
    }

    /** Standings by team id, as last loaded. */
    fun standingsMap(): Map<String, TeamStandingRecord> = standings

    fun leagueLogo(seasonId: String): String =
        "${WeatherConfig.apiBaseUrl}api/v2/hockey/unique-tournament/season/$seasonId/image"

    fun teamLogo(teamId: String): String = "${WeatherConfig.apiBaseUrl}api/v2/hockey/team/$teamId/image"

    /** The events inside a score response (a JSON array in data.events); none when it failed. */
    fun parseEvents(response: UniScoreResponse?): List<HockeyEvent> {
        val json = response?.data?.events ?: return emptyList()
        return try {
            gson.fromJson(json, Array<HockeyEvent>::class.java)?.toList() ?: emptyList()
        } catch (_: Exception) {
            emptyList()
        }
    }

    /**
     * The games of a day in the device's time zone, live ones included, grouped by league in
     * league priority order; null when the day's schedule could not be read.
     */
    suspend fun fetchLeagueGroups(date: LocalDate): List<HockeyLeagueGroup>? {
        val offsetMinutes = -(ZoneId.systemDefault().rules.getOffset(java.time.Instant.now()).totalSeconds / 60)
        val scheduled = runCatching {
            api.getScheduledEvents(date.format(DateTimeFormatter.ofPattern(HockeyApiInterface.DATE_FORMAT)), offsetMinutes.toString())
        }.getOrNull()?.takeIf { it.isSuccessful }?.body() ?: return null
        val live = if (date == LocalDate.now()) {
            runCatching { api.getLiveEvents() }.getOrNull()?.takeIf { it.isSuccessful }?.body()
        } else null
        // A live entry replaces the scheduled one of the same game.
        val events = LinkedHashMap<String, HockeyEvent>()
        parseEvents(scheduled).forEach { events[it.id] = it }
        parseEvents(live).forEach { events[it.id] = it }
        return events.values.groupBy { it.leagueId }.map { (leagueId, games) ->
            val first = games.first()
            HockeyLeagueGroup(leagueId, first.leagueTitle, first.leagueLogo, first.leaguePriority, games)
        }.sortedBy { it.priority }
    }

    /** Loads the standings of the given seasons into standingsMap. */
    suspend fun loadStandings(seasonIds: Collection<String>) {
        seasonIds.forEach { seasonId ->
            val body = runCatching { api.getStandings(seasonId) }.getOrNull()?.takeIf { it.isSuccessful }?.body()
            body?.data?.standings?.forEach { group ->
                group.rows?.forEach { row ->
                    val teamId = row.team?.id ?: return@forEach
                    standings[teamId] = TeamStandingRecord(
                        teamId = teamId,
                        teamName = row.team.name,
                        position = row.position,
                        points = row.points ?: 0,
                        total = row.total ?: 0,
                        win = row.win ?: 0,
                        loss = row.loss ?: 0,
                        goals = row.goals ?: 0,
                        goalsAgainst = row.goalsAgainst ?: 0
                    )
                }
            }
        }
    }
}
