package com.zentenix.notchscreenview.Models

/** The cricket live-score data the score rows are built from. */
object LiveScoreCricDataModels {

    /** One side of a fixture: its score ("145/3") and overs ("18.2") as the feed gives them. */
    data class Team(
        val score: String = "",
        val overs: String = "",
    )

    data class Fixture(
        val matchId: Int = 0,
        val teamA: Team = Team(),
        val teamB: Team = Team(),
    )

    /**
     * The summary line's inputs. target and total are kept as text; the row parses them and
     * shows the chase line only when both are positive numbers.
     */
    data class MatchSummary(
        val target: String = "",
        val total: String = "",
        val isChasing: Boolean = false,
        val ballsLeft: String = "",
        val currentRunRate: String = "",
        val status: String = "",
        val statusDetail: String = "",
    )

    /** The live fixture rows held for the screen and the notch; updated in place. */
    class AllFixtures(
        private val fixtures: MutableList<CricScoreAdapterItem.LiveFixtures> = mutableListOf(),
    ) {
        fun fixtureList(): MutableList<CricScoreAdapterItem.LiveFixtures> = fixtures
    }
}
