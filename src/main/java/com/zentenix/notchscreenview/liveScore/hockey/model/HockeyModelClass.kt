/*
 * Compares calendar days and turns a HockeyEvent plus its league group into a HockeyItem. update()
 * writes to HockeyFixturesRepo.calender, which is also the reference day for the no-argument
 * isSameDay().
 */
package com.zentenix.notchscreenview.liveScore.hockey.model

import ab.FixturesRepository
import java.util.Calendar

/**
 * Only year and day of year are compared, so the time of day is ignored.
 */
fun Calendar.isSameDay(): Boolean {
    return get(Calendar.YEAR) == HockeyFixturesRepo.calender[Calendar.YEAR]
            && get(Calendar.DAY_OF_YEAR) == HockeyFixturesRepo.calender[Calendar.DAY_OF_YEAR]
}

fun Calendar.isSameDay(calendar: Calendar): Boolean {
    return get(Calendar.YEAR) == calendar[Calendar.YEAR]
            && get(Calendar.DAY_OF_YEAR) == calendar[Calendar.DAY_OF_YEAR]
}

fun HockeyEvent.toHockeyItem(
    group: HockeyLeagueGroup,
    standings: Map<String, TeamStandingRecord> = FixturesRepository.standingsMap()
): HockeyItem {
    // A team missing from standings gives null, and the win-loss strings below turn that into 0-0.
    val homeRecord = standings[homeTeamId]
    val awayRecord = standings[awayTeamId]
    // Win-loss reads as wins, dash, losses: 3 wins and 2 losses give "3-2" at home and " 3-2"
    // away, because the away builder starts with a space.
    return HockeyItem(
        id = eventId,
        league = group.name,
        leagueId = group.key,
        leagueLogo = group.logo,
        homeTeamName = homeDisplayName,
        awayTeamName = awayDisplayName,
        homeTeamLogo = homeTeamLogo,
        awayTeamLogo = awayTeamLogo,
        passedTime = statusLabel,
        time = startTimeLabel(),
        homeGoal = homeScore,
        awayGoal = awayScore,
        epochMillis = startTimeMillis,
        homeTeamId = homeTeamId,
        awayTeamId = awayTeamId,
        homeWinLost = StringBuilder().append(homeRecord?.win ?: 0).append('-').append(homeRecord?.loss ?: 0).toString(),
        awayWinLost = StringBuilder(" ").append(awayRecord?.win ?: 0).append('-').append(awayRecord?.loss ?: 0).toString()
    )
}

// Moves the shared repository calendar to this calendar's date.
fun Calendar.update() {
    // Kotlin turns this two-index assignment into Calendar.set(year, month, dayOfMonth), so the
    // time-of-day fields are not changed.
    HockeyFixturesRepo.calender[get(Calendar.YEAR), get(Calendar.MONTH)] =
        get(Calendar.DAY_OF_MONTH)
}
