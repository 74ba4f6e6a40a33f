/*
 * Declares the Retrofit endpoints for hockey live scores: live and scheduled event lists, season
 * standings, and per-event statistics and incidents. Each call is a suspend function returning a
 * Retrofit Response, so callers run it in a coroutine and check the status and body themselves
 * rather than getting an exception for an error status.
 */
package com.zentenix.notchscreenview.liveScore.hockey

import com.zentenix.notchscreenview.liveScore.hockey.model.HockeyIncidentsResponse
import com.zentenix.notchscreenview.liveScore.hockey.model.HockeyStandingsResponse
import com.zentenix.notchscreenview.liveScore.hockey.model.HockeyStatisticsResponse
import com.zentenix.notchscreenview.liveScore.hockey.model.UniScoreResponse
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path

interface HockeyApiInterface {
    /**
     * Shared values for the API; BASE_URL ends in a slash, which Retrofit requires so the relative
     * paths below resolve under it.
     */
    companion object Constants {
        val labelFirst = codec.StringDecoder.decode(-57895853730184L)
        val labelSecond = codec.StringDecoder.decode(-58007522879880L)
        val labelThird = codec.StringDecoder.decode(-58028997716360L)
        const val DEFAULT_OFFSET = "-330"
        const val BASE_URL = "https://api2.uniscore.cc/"
        const val DATE_FORMAT = "yyyy-MM-dd"
    }

    @GET("api/v2/sport/hockey/events/live")
    suspend fun getLiveEvents(): Response<UniScoreResponse>

    @GET("api/v2/hockey/unique-tournament/season/{id}/standings")
    suspend fun getStandings(@Path("id") seasonId: String): Response<HockeyStandingsResponse>

    @GET("api/v2/hockey/event/{id}/statistics")
    suspend fun getStatistics(@Path("id") eventId: String): Response<HockeyStatisticsResponse>

    @GET("api/v2/hockey/event/{id}/incidents")
    suspend fun getMatchIncidents(@Path("id") matchId: String): Response<HockeyIncidentsResponse>

    /**
     * Both placeholders are filled from the arguments into the relative path; when offset is
     * omitted, its default is decoded at call time.
     */
    @GET("api/v2/sport/hockey/scheduled-events/{date}/offset/{offset}")
    suspend fun getScheduledEvents(
        @Path("date") date: String,
        @Path("offset") offset: String = codec.StringDecoder.decode(-58479969282440L)
    ): Response<UniScoreResponse>
}
