package ab

/**
 * State of a hockey game from the score feed's status code (0 not started, 1 in play, 2 ended),
 * its start time and the periods played. A game past its start with periods played, or flagged by
 * the live feed, counts as in play even if the status lags behind.
 */
class MatchState private constructor(private val kind: Int) {

    fun isLive(): Boolean = kind == LIVE
    fun isFinished(): Boolean = kind == FINISHED
    fun isUpcoming(): Boolean = kind == UPCOMING

    companion object {
        private const val UPCOMING = 0
        private const val LIVE = 1
        private const val FINISHED = 2

        fun from(status: Int, startTimeMillis: Long, periodsPlayed: Int, fromLiveFeed: Boolean): MatchState = MatchState(
            when {
                status >= 2 -> FINISHED
                status == 1 || fromLiveFeed -> LIVE
                periodsPlayed > 0 && startTimeMillis <= System.currentTimeMillis() -> LIVE
                else -> UPCOMING
            }
        )
    }
}
