/*
 * One hockey incident: optional text, home and away scores, a player with two assist slots, a side
 * flag and a second value, all defaulting to null.
 */
package com.zentenix.notchscreenview.liveScore.hockey.model

data class HockeyIncident(
    val text: String? = null,
    val homeScore: Int? = null,
    val awayScore: Int? = null,
    val player: HockeyIncidentPlayer? = null,
    val assists1: HockeyIncidentPlayer? = null,
    val assists2: HockeyIncidentPlayer? = null,
    val isHome: Boolean? = null,
    val second: Long? = null
)
