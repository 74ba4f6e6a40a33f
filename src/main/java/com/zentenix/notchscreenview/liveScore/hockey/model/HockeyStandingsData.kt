/*
 * Wraps the list of standings groups carried in the data field of HockeyStandingsResponse.
 */
package com.zentenix.notchscreenview.liveScore.hockey.model

import codec.StringDecoder

data class HockeyStandingsData(val standings: List<HockeyStandingGroup>? = null) {

    override fun toString(): String = StringDecoder.decode(-82325627709832L) + standings + ")"
}
