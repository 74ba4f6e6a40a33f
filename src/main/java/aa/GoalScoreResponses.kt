package aa

/** Matches of a day by league (live-score league list). */
data class DaysMatchesResponse(val data: List<LeagueMatches>? = null)

/** The same list read for the playing time of each match. */
data class PlayingTimeMatchesResponse(val data: List<LeagueMatchTimes>? = null)

/** One match's live centre: score, minute and goal events. */
data class CurrentMatchResponse(val data: LiveMatch? = null)

data class LeagueMatches(
    val leagueId: String? = null,
    val leagueName: String? = null,
    val matches: List<LiveMatch>? = null
)

data class LeagueMatchTimes(val leagueId: String? = null, val matches: List<MatchTime>? = null)

data class MatchTime(val fixtureId: String? = null, val minute: Int? = null, val status: String? = null)

data class LiveMatch(
    val fixtureId: String? = null,
    val homeTeam: String? = null,
    val awayTeam: String? = null,
    val homeScore: Int? = null,
    val awayScore: Int? = null,
    val minute: Int? = null,
    val status: String? = null,
    val startTime: String? = null,
    val goals: List<GoalEvent>? = null
)

data class GoalEvent(val minute: Int? = null, val isHome: Boolean? = null, val player: String? = null)
