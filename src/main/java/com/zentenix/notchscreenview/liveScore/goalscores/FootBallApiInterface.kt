/*
 * Declares Retrofit suspend calls that fetch football match data, each sending one query parameter
 * and returning the decoded body or throwing on failure.
 */
package com.zentenix.notchscreenview.liveScore.goalscores

import aa.CurrentMatchResponse
import aa.DaysMatchesResponse
import aa.PlayingTimeMatchesResponse
import retrofit2.http.GET
import retrofit2.http.Query

interface FootBallApiInterface {


    @GET("live-score/league-live")
    suspend fun getDaysMatches(
        @Query("date")date: String
    ): DaysMatchesResponse


    /**
     * Hits the same path and date query as getDaysMatches, but decodes the reply into a different
     * response type.
     */
    @GET("live-score/league-live")
    suspend fun getDaysPlayingTimeMatches(
        @Query("date")date: String
    ): PlayingTimeMatchesResponse





    @GET("live-score/match-centre-live")
    suspend fun getTheCurrentMatch(
        @Query("fixture_id")matchId: String
    ): CurrentMatchResponse
}
