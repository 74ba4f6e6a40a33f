/*
 * Describes a hockey league for display, with equality and hashing based on leagueId alone.
 */
package com.zentenix.notchscreenview.liveScore.hockey.model

data class HockeyLeague(
    val leagueId: String,
    val leagueName: String,
    val leagueLogo: String,
    val leagueState: Int,
    val leaguePosition: Int
) {
    // Leagues are identified by their id alone.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // A null other gives a null class here, so it returns false without a separate null check.
        if (other?.javaClass != HockeyLeague::class.java) return false

        other as HockeyLeague

        return leagueId == other.leagueId
    }

    /**
     * Hashing only leagueId stays consistent with equals, so leagues sharing an id collapse in
     * sets.
     */
    override fun hashCode(): Int = leagueId.hashCode()
}
