/*
 * Groups statistic items under one period label; both are nullable.
 */
package com.zentenix.notchscreenview.liveScore.hockey.model

data class HockeyStatisticsPeriod(
    val period: String? = null,
    val statisticsItems: List<HockeyStatisticsItem>? = null
)
