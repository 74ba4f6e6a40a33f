/*
 * Standings reply holding a numeric code, an optional message and the standings payload; each
 * defaults to null when not given.
 */
package com.zentenix.notchscreenview.liveScore.hockey.model

import codec.StringDecoder

data class HockeyStandingsResponse(val code: Int? = null, val data: HockeyStandingsData? = null, val message: String? = null) {

    override fun toString(): String =
        StringDecoder.decode(-82458771696008L) + code + StringDecoder.decode(-82587620714888L) + data + StringDecoder.decode(-82621980453256L) + message + ")"
}
