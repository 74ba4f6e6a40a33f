/*
 * Holds one team's hockey standing row, with counts defaulting to zero when absent.
 */
package com.zentenix.notchscreenview.liveScore.hockey.model

import codec.StringDecoder

data class TeamStandingRecord(
    val teamId: String,
    val teamName: String? = null,
    val position: Int? = null,
    val points: Int = 0,
    val total: Int = 0,
    val win: Int = 0,
    val loss: Int = 0,
    val goals: Int = 0,
    val goalsAgainst: Int = 0
) {
    /**
     * Builds the text by joining StringDecoder-decoded label pieces with each field in declaration
     * order and closing with a parenthesis; a null teamName or position prints as "null".
     */
    override fun toString(): String =
        StringDecoder.decode(-82862498621832L) + teamId + StringDecoder.decode(-82978462738824L) + teamName +
            StringDecoder.decode(-83030002346376L) + position + StringDecoder.decode(-83081541953928L) + points +
            StringDecoder.decode(-83124491626888L) + total + StringDecoder.decode(-83163146332552L) + win +
            StringDecoder.decode(-83193211103624L) + loss + StringDecoder.decode(-83227570841992L) + goals +
            StringDecoder.decode(-83266225547656L) + goalsAgainst + ")"
}
