/*
 * Response envelope pairing a status code and message with UniScoreData events.
 */
package com.zentenix.notchscreenview.liveScore.hockey.model

data class UniScoreResponse(
    val code: Int? = null,
    val data: UniScoreData? = null,
    val message: String? = null
)
