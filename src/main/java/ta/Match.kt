package ta

/** A football match of the match list (the football score service's list entry). */
data class Match(
    val id: String = "",
    val sport: String? = null,
    val leagueId: String? = null,
    val leagueName: String? = null,
    val homeTeam: String? = null,
    val awayTeam: String? = null,
    val homeScore: Int? = null,
    val awayScore: Int? = null,
    val startTime: String? = null,
    val status: String? = null,
    val minute: Int? = null
)
