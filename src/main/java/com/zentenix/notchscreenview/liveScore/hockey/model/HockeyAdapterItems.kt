/*
 * Models each row kind of a hockey list adapter as one sealed hierarchy (league headers, live and
 * upcoming match rows, a manage-leagues row, titles), so a when over an item can cover every case
 * without an else branch.
 */
package com.zentenix.notchscreenview.liveScore.hockey.model

sealed class HockeyAdapterItems {

    data class LeagueSection(
        val id: String = codec.StringDecoder.decode(-65790003620232L),
        val name: String = codec.StringDecoder.decode(-65794298587528L),
        val logo: String = codec.StringDecoder.decode(-65798593554824L),
        val count: Int = 0,
        var isFiltered: Boolean = false,
        var isSkipped: Boolean = false
    ) : HockeyAdapterItems()

    /**
     * The var flags can be changed in place after the row is built; since data-class equality
     * includes them, toggling one also changes equals and hashCode.
     */
    data class LiveMatchSection(
        val match: HockeyItem,
        var isFirstItem: Boolean = false,
        var isLastItem: Boolean = false,
        var isActiveMatch: Boolean = false,
        var isMatchSkipped: Boolean = false
    ) : HockeyAdapterItems()

    data class UpcomingMatchSection(
        val match: HockeyItem,
        val isLastItem: Boolean = false,
        var isSkippedMatch: Boolean = false
    ) : HockeyAdapterItems()

    data class ManageLeagueSection(val id: Int = 0) : HockeyAdapterItems()

    data class TitleSection(val name: String, val live: Boolean = false) : HockeyAdapterItems()
}
