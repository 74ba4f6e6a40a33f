package com.zentenix.notchscreenview.liveScore.hockey.model

import com.google.gson.annotations.SerializedName

import yo.a_2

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
     * Replaces the generated toString. The generated equals and hashCode still compare all twelve
     * properties.
     */
    override fun toString(): String =
        a_2.a(-81634137975176L) + team + a_2.a(-81737217190280L) + position + a_2.a(-81788756797832L) + points +
            a_2.a(-81831706470792L) + total + a_2.a(-81870361176456L) + win + a_2.a(-81900425947528L) + loss +
            a_2.a(-81934785685896L) + goalsAgainst + a_2.a(-82003505162632L) + goals + a_2.a(-82042159868296L) +
            overtime_win + a_2.a(-82110879345032L) + overtime_loss + a_2.a(-82183893789064L) + shootout_win +
            a_2.a(-82252613265800L) + shootout_loss + ")"
}
