package com.zentenix.notchscreenview.liveScore.hockey.model

import yo.a_2

/**
 * Each property is nullable on its own, so a non-null code does not guarantee that data is
 * present.
 */
data class HockeyStandingsResponse(val code: Int? = null, val data: HockeyStandingsData? = null, val message: String? = null) {

    override fun toString(): String =
        a_2.a(-82458771696008L) + code + a_2.a(-82587620714888L) + data + a_2.a(-82621980453256L) + message + ")"
}
