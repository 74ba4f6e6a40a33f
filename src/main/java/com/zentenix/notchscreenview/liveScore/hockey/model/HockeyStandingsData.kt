package com.zentenix.notchscreenview.liveScore.hockey.model

import yo.a_2

/**
 * When the value is absent, standings is null rather than an empty list.
 */
data class HockeyStandingsData(val standings: List<HockeyStandingGroup>? = null) {

    override fun toString(): String = a_2.a(-82325627709832L) + standings + ")"
}
