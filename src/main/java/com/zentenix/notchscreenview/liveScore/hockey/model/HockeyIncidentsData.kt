/*
 * Wraps the incident list, which can be null as well as empty.
 */
package com.zentenix.notchscreenview.liveScore.hockey.model

data class HockeyIncidentsData(
    val incidents: List<HockeyIncident>? = null
)
