/*
 * Identifies a standings team by an id held as a String and a name; either may be null.
 */
package com.zentenix.notchscreenview.liveScore.hockey.model

import codec.StringDecoder

data class HockeyStandingTeam(val id: String? = null, val name: String? = null) {

    override fun toString(): String =
        StringDecoder.decode(-82669225093512L) + id + StringDecoder.decode(-82768009341320L) + name + ")"
}
