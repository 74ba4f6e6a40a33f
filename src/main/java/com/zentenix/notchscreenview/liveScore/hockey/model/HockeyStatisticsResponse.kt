/*
 * Response envelope holding a status code, hockey statistics data and message.
 */
package com.zentenix.notchscreenview.liveScore.hockey.model

data class HockeyStatisticsResponse(
    val code: Int? = null,
    val data: HockeyStatisticsData? = null,
    val message: String? = null
)
