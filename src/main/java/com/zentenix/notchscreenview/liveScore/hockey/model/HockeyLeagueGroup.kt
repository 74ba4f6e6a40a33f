/*
 * Pairs a league's key, name, logo and priority with its events.
 */
package com.zentenix.notchscreenview.liveScore.hockey.model

data class HockeyLeagueGroup(
    val key: String,
    val name: String,
    val logo: String,
    val priority: Int,
    val events: List<HockeyEvent>
)
