package models

import com.google.gson.JsonObject

/** Any JSON body read field by field (box scores, live game feeds, team details). */
typealias GenericJsonResponse = JsonObject

/** Body of the baseball teams endpoint. */
data class TeamsResponse(val teams: List<BaseballTeam>? = null)

/** Body of the baseball leagues endpoint. */
data class LeaguesResponse(val leagues: List<BaseballLeague>? = null)

/** Body of the baseball schedule endpoint: the games grouped by day. */
data class ScheduleResponse(val dates: List<ScheduleDate>? = null)

data class ScheduleDate(val date: String? = null, val games: List<BaseballGame>? = null)

data class BaseballGame(
    val gamePk: Long = 0,
    val gameDate: String? = null,
    val status: BaseballGameStatus? = null,
    val teams: BaseballGameTeams? = null,
    val venue: BaseballVenue? = null,
    val inning: Int? = null
)

/** abstractGameState is "Preview", "Live" or "Final". */
data class BaseballGameStatus(val abstractGameState: String? = null, val detailedState: String? = null)

data class BaseballGameTeams(val away: BaseballGameTeam? = null, val home: BaseballGameTeam? = null)

data class BaseballGameTeam(
    val team: BaseballTeam? = null,
    val score: Int? = null,
    val leagueRecord: BaseballRecord? = null
)

data class BaseballRecord(val wins: Int = 0, val losses: Int = 0)

data class BaseballTeam(
    val id: Int = 0,
    val name: String? = null,
    val abbreviation: String? = null,
    val league: BaseballLeague? = null
)

data class BaseballLeague(val id: Int = 0, val name: String? = null, val abbreviation: String? = null)

data class BaseballVenue(val id: Int = 0, val name: String? = null)
