package com.zentenix.notchscreenview.liveScore.hockey.model

import yo.a_2

/**
 * Both properties may be null. A null rows list is not equal to an empty one, so callers must
 * handle each case.
 */
data class HockeyStandingGroup(val name: String? = null,
    val rows: List<HockeyStandingRow>? = null) {

    override fun toString(): String =
        a_2.a(-81488109087112L) + name + a_2.a(-81599778236808L) + rows + ")"
}
