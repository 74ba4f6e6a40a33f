/*
 * Declares Retrofit suspend GET endpoints for baseball data: teams, schedules, box scores,
 * leagues, divisions, standings and a live game feed. Every call returns a Retrofit Response, so
 * callers must check the HTTP status and read the body themselves. Paths are relative, so the base
 * URL comes from whichever Retrofit instance builds this interface.
 */
package com.zentenix.notchscreenview.liveScore.baseball

import models.GenericJsonResponse
import models.LeaguesResponse
import models.ScheduleResponse
import models.TeamsResponse
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface BaseBallApiService {

    @GET("v1/teams")
    suspend fun getTeams(@Query("sportId") sportId: Int = 1): Response<TeamsResponse>

    @GET("v1/teams")
    suspend fun getTeamDetails(@Query("sportId") sportId: Int): Response<GenericJsonResponse>

    /**
     * Retrofit omits null query parameters, so the schedule is filtered only by the arguments
     * actually passed.
     */
    @GET("v1/schedule")
    suspend fun getSchedule(
        @Query("sportId") sportId: Int = 1,
        @Query("season") season: Int? = null,
        @Query("leagueId") leagueId: Int? = null,
        @Query("teamId") teamId: Int? = null,
        @Query("startDate") startDate: String? = null,
        @Query("endDate") endDate: String? = null
    ): Response<ScheduleResponse>

    @GET("v1/game/{gamePk}/boxscore")
    suspend fun getBoxScore(@Path("gamePk") gamePk: Long): Response<GenericJsonResponse>

    @GET("v1/leagues")
    suspend fun getLeagues(): Response<LeaguesResponse>

    /**
     * The divisions and standings bodies are typed Any, leaving their shape to the configured
     * converter.
     */
    @GET("v1/divisions")
    suspend fun getDivisions(): Response<Any>

    @GET("v1/standings")
    suspend fun getStandings(
        @Query("leagueId") leagueId: Int,
        @Query("season") season: Int
    ): Response<Any>

    /**
     * This is the only endpoint under the v1.1 path prefix; the rest use v1.
     */
    @GET("v1.1/game/{gamePk}/feed/live")
    suspend fun getLiveGame(@Path("gamePk") gamePk: Long): Response<GenericJsonResponse>
}
