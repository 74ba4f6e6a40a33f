/*
 * Holds one hockey match's fixture and score data and derives display values from it. The live,
 * finished and upcoming flags all go through matchState, which MatchState.from rebuilds from the
 * status, start time, periods played and live-feed flag. Logos come from FixturesRepository by
 * season and team ids. Date and time labels use the device's default time zone.
 */
package com.zentenix.notchscreenview.liveScore.hockey.model

import ab.FixturesRepository
import ab.MatchState
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale
import codec.StringDecoder

data class HockeyEvent(
    val id: String,
    val eventId: String,
    val startTimeMillis: Long,
    val countryId: String,
    val countryName: String,
    val seasonId: String,
    val leagueId: String,
    val leagueName: String,
    val leagueShortName: String,
    val leaguePriority: Int,
    val homeTeamId: String,
    val homeTeamName: String,
    val homeTeamShortName: String,
    val awayTeamId: String,
    val awayTeamName: String,
    val awayTeamShortName: String,
    val homeScore: Int,
    val awayScore: Int,
    val periodLabel: String,
    val periodsPlayed: Int,
    val fromLiveFeed: Boolean = false,
    val slug: String,
    val venueId: String,
    val venueName: String,
    val status: Int,
    val countDown: Int = 0,
    val remainTimeSeconds: Int = 0,
    val standingId: String
) {
    /**
     * Not cached, so each read, including every isLive, isFinished and isUpcoming check, calls
     * MatchState.from again.
     */
    val matchState: MatchState
        get() = MatchState.from(status, startTimeMillis, periodsPlayed, fromLiveFeed)

    /**
     * Includes the country id, so leagues that share a name in different countries get different
     * keys.
     */
    val leagueGroupKey: String
        get() = countryId + "|" + leagueName + "|" + leagueShortName

    /**
     * Uses the full name, then the short name, then a decoded constant when both are blank.
     */
    val leagueTitle: String
        get() = leagueName.takeIf { it.isNotBlank() } ?: leagueShortName.takeIf { it.isNotBlank() } ?: StringDecoder.decode(-68053451385224L)

    val leagueLogo: String
        get() = FixturesRepository.leagueLogo(seasonId)

    val homeTeamLogo: String
        get() = FixturesRepository.teamLogo(homeTeamId)

    val awayTeamLogo: String
        get() = FixturesRepository.teamLogo(awayTeamId)

    val homeDisplayName: String
        get() = homeTeamName.ifBlank { homeTeamShortName }

    val awayDisplayName: String
        get() = awayTeamName.ifBlank { awayTeamShortName }

    /**
     * Uses the default zone, so a match near midnight can fall on different dates on devices in
     * different zones.
     */
    val localDate: LocalDate
        get() = Instant.ofEpochMilli(startTimeMillis).atZone(ZoneId.systemDefault()).toLocalDate()

    val isLive: Boolean
        get() = matchState.isLive()

    val isFinished: Boolean
        get() = matchState.isFinished()

    val isUpcoming: Boolean
        get() = matchState.isUpcoming()

    fun startTimeLabel(): String {
        // Any formatting exception yields a decoded fallback label instead of propagating.
        return try {
            Instant.ofEpochMilli(startTimeMillis)
                .atZone(ZoneId.systemDefault())
                .format(DateTimeFormatter.ofPattern(StringDecoder.decode(-68156530600328L), Locale.ENGLISH))
                .uppercase(Locale.ENGLISH)
        } catch (_: Exception) {
            StringDecoder.decode(-68349804128648L)
        }
    }

    val statusLabel: String
        get() = when {
            // Finished is checked before live, so an event reporting both shows the finished
            // label.
            isFinished -> StringDecoder.decode(-68117875894664L)
            isLive -> clockLabel() ?: periodLabel.ifBlank { StringDecoder.decode(-68130760796552L) }
            else -> StringDecoder.decode(-68152235633032L)
        }

    // Remaining time rounded up to whole minutes, only while a countdown is running
    private fun clockLabel(): String? {
        if (countDown == 0 || remainTimeSeconds <= 0) return null
        // Adding 59 rounds up: 61 seconds gives 120 / 60 = 2, shown as "2'", while exactly 60
        // gives 1.
        val minutes = (remainTimeSeconds + 59) / 60
        return if (minutes > 0) "$minutes'" else null
    }
}
