package com.zentenix.notchscreenview.liveScore.hockey.model

import yo.ScrambledText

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
     * Replaces the generated toString. Each field label comes from ScrambledText.decode at call
     * time, and only the closing parenthesis is a literal. A null teamName or position prints as
     * "null".
     */
    override fun toString(): String =
        ScrambledText.decode(-82862498621832L) + teamId + ScrambledText.decode(-82978462738824L) + teamName +
            ScrambledText.decode(-83030002346376L) + position + ScrambledText.decode(-83081541953928L) + points +
            ScrambledText.decode(-83124491626888L) + total + ScrambledText.decode(-83163146332552L) + win +
            ScrambledText.decode(-83193211103624L) + loss + ScrambledText.decode(-83227570841992L) + goals +
            ScrambledText.decode(-83266225547656L) + goalsAgainst + ")"
}
