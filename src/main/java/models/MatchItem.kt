package models

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

/**
 * Rows of the baseball screen, one per game: Live (in play), Upcoming (not started) and Finished.
 * The league and ids come from the schedule game.
 */
sealed class MatchItem {
    abstract val game: BaseballGame

    val matchId: Long? get() = game.gamePk

    /** The home team's league (0 when the feed gave none). */
    val leagueId: Int get() = game.teams?.home?.team?.league?.id ?: 0

    val leagueName: String get() = game.teams?.home?.team?.league?.name ?: ""

    /** Start time in epoch millis, 0 when the game date can't be read. */
    val startMillis: Long
        get() = game.gameDate?.let { date ->
            // gameDate is a UTC instant such as "2026-05-04T23:05:00Z".
            val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
            runCatching { format.parse(date)?.time }.getOrNull()
        } ?: 0L

    data class Live(override val game: BaseballGame) : MatchItem()

    data class Upcoming(override val game: BaseballGame) : MatchItem()

    data class Finished(override val game: BaseballGame) : MatchItem()

    companion object {
        /** The row for a game, chosen by its abstract state ("Live", "Final", else upcoming). */
        fun of(game: BaseballGame): MatchItem = when (game.status?.abstractGameState) {
            "Live" -> Live(game)
            "Final" -> Finished(game)
            else -> Upcoming(game)
        }
    }
}
