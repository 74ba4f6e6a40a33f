/*
 * Holds one hockey match's display data as an immutable value: teams, logos, scores, period and
 * league text come from the constructor, while goal, standing, team-id and win-loss strings
 * default to StringDecoder.decode results and the shot and power-play counts default to zero.
 */
package com.zentenix.notchscreenview.liveScore.hockey.model

import ab.MatchState
import codec.StringDecoder

/**
 * Equality, hashCode and copy cover every constructor parameter, including the defaulted ones.
 */
data class HockeyMatchData(
    val id: String,
    val eventId: String,
    val homeTeamName: String,
    val awayTeamName: String,
    val homeShortName: String,
    val awayShortName: String,
    val homeTeamLogo: String,
    val awayTeamLogo: String,
    val kickOffTime: String,
    val homeScore: String,
    val awayScore: String,
    val periodLabel: String,
    val status: String,
    val leagueName: String,
    val leagueLogo: String,
    val matchState: MatchState,
    val homeTeamGoals: String = StringDecoder.decode(-78421502437768),
    val awayTeamGoals: String = StringDecoder.decode(-78425797405064),
    val standingId: String = StringDecoder.decode(-78430092372360),
    val homeTeamId: String = StringDecoder.decode(-78434387339656),
    val awayTeamId: String = StringDecoder.decode(-78438682306952),
    val homeWinLoss: String = StringDecoder.decode(-78442977274248),
    val awayWinLoss: String = StringDecoder.decode(-78447272241544),
    val shotsOffGoalHome: Int = 0,
    val shotsOffGoalAway: Int = 0,
    val goalsInPowerPlayHome: Int = 0,
    val goalsInPowerPlayAway: Int = 0,
    val lastGoalHome: Boolean = false
) {
    /**
     * This is recomputed from matchState on each read, so it is not stored and takes no part in
     * equality.
     */
    val isMatchLive: Boolean
        get() = matchState.isLive()
}
