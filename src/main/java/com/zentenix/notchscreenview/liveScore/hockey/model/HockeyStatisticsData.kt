/*
 * Wraps a list of per-period hockey statistics, which is null when not given.
 */
package com.zentenix.notchscreenview.liveScore.hockey.model

data class HockeyStatisticsData(
    val statistics: List<HockeyStatisticsPeriod>? = null
)
