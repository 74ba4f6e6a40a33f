/*
 * One statistic, named by fields, with home and away values stored as nullable Doubles.
 */
package com.zentenix.notchscreenview.liveScore.hockey.model

data class HockeyStatisticsItem(
    val fields: String? = null,
    val home: Double? = null,
    val away: Double? = null
)
