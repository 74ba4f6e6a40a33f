/*
 * Envelope with an integer code and a message around optional incident data, all nullable.
 */
package com.zentenix.notchscreenview.liveScore.hockey.model

data class HockeyIncidentsResponse(
    val code: Int? = null,
    val data: HockeyIncidentsData? = null,
    val message: String? = null
)
