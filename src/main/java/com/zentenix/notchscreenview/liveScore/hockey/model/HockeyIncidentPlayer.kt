/*
 * Nullable id and name for the player and both assist slots of a HockeyIncident.
 */
package com.zentenix.notchscreenview.liveScore.hockey.model

data class HockeyIncidentPlayer(
    val id: String? = null,
    val name: String? = null
)
