/*
 * Holds one named standings group and the team rows that belong to it, nested inside
 * HockeyStandingsData.
 */
package com.zentenix.notchscreenview.liveScore.hockey.model

import codec.StringDecoder

data class HockeyStandingGroup(val name: String? = null,
    val rows: List<HockeyStandingRow>? = null) {

    override fun toString(): String =
        StringDecoder.decode(-81488109087112L) + name + StringDecoder.decode(-81599778236808L) + rows + ")"
}
