/*
 * Holds one team's entry in a hockey standings table: position, points, games, wins, losses, goals
 * and overtime and shootout results. Every field is nullable and defaults to null.
 */
package com.zentenix.notchscreenview.liveScore.hockey.model

import com.google.gson.annotations.SerializedName

import codec.StringDecoder

data class HockeyStandingRow(val team: HockeyStandingTeam? = null,
    val position: Int? = null,
    val points: Int? = null,
    val total: Int? = null,
    val win: Int? = null,
    val loss: Int? = null,
    @SerializedName("goals_against") val goalsAgainst: Int? = null,
    val goals: Int? = null,
    val overtime_win: Int? = null,
    val overtime_loss: Int? = null,
    val shootout_win: Int? = null,
    val shootout_loss: Int? = null) {

    /**
     * Joins decoded text pieces with each field value in declaration order, so a null field
     * appears as null.
     */
    override fun toString(): String =
        StringDecoder.decode(-81634137975176L) + team + StringDecoder.decode(-81737217190280L) + position + StringDecoder.decode(-81788756797832L) + points +
            StringDecoder.decode(-81831706470792L) + total + StringDecoder.decode(-81870361176456L) + win + StringDecoder.decode(-81900425947528L) + loss +
            StringDecoder.decode(-81934785685896L) + goalsAgainst + StringDecoder.decode(-82003505162632L) + goals + StringDecoder.decode(-82042159868296L) +
            overtime_win + StringDecoder.decode(-82110879345032L) + overtime_loss + StringDecoder.decode(-82183893789064L) + shootout_win +
            StringDecoder.decode(-82252613265800L) + shootout_loss + ")"
}
