package com.zentenix.notchscreenview.liveScore.hockey.model

import yo.a_2

/**
 * Two teams are equal only when both id and name match, with null counting as a value.
 */
data class HockeyStandingTeam(val id: String? = null, val name: String? = null) {

    override fun toString(): String =
        a_2.a(-82669225093512L) + id + a_2.a(-82768009341320L) + name + ")"
}
