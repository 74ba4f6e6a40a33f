/*
 * Payload wrapper whose events field carries the event content as one string.
 */
package com.zentenix.notchscreenview.liveScore.hockey.model

data class UniScoreData(
    val events: String? = null
)
