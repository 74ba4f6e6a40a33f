/*
 * Holds one hockey match as immutable data: league, team ids, names and logos, clock text, and
 * goals per side.
 */
package com.zentenix.notchscreenview.liveScore.hockey.model

import codec.StringDecoder

/**
 * A missing epochMillis defaults to Long.MAX_VALUE, placing it after every real timestamp, and the
 * win-lost texts default to decoded constants.
 */
data class HockeyItem(
    val id: String,
    val league: String,
    val leagueId: String,
    val leagueLogo: String,
    val homeTeamName: String,
    val awayTeamName: String,
    val homeTeamLogo: String,
    val awayTeamLogo: String,
    val passedTime: String,
    val time: String,
    val homeGoal: Int,
    val awayGoal: Int,
    val epochMillis: Long = Long.MAX_VALUE,
    val homeTeamId: String,
    val awayTeamId: String,
    val homeWinLost: String = StringDecoder.decode(-74143715010952L),
    val awayWinLost: String = StringDecoder.decode(-74148009978248L)
)
