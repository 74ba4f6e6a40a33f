package ta

/** One football match in full: the list entry and its goal events. */
data class MatchDetails(
    val match: Match? = null,
    val events: List<MatchEvent>? = null
)

/** A goal or card: minute, side and player. */
data class MatchEvent(
    val minute: Int? = null,
    val type: String? = null,
    val isHome: Boolean? = null,
    val player: String? = null
)
