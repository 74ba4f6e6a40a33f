/*
 * Declares a Retrofit service for football match data. Each suspend method fills its Path
 * arguments into a GET URL template and returns the parsed body as Match lists or a MatchDetails.
 * Defaults for language and sport come from StringDecoder.decode of fixed keys and are evaluated
 * on each call that omits them.
 */
package com.zentenix.notchscreenview.liveScore.football

import codec.StringDecoder
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query
import ta.Match
import ta.MatchDetails

interface FootBallApiInterface {

    /**
     * Both date-time strings become raw path segments, so their format must fit the template;
     * oddsId goes out as a query parameter.
     */
    @GET("v1/{lang}/matches/{sport}/from/{startDateTime}/to/{endDateTime}")
    suspend fun getMatchList(
        @Path("lang") lang: String = StringDecoder.decode(-50478445209992L),
        @Path("sport") sport: String = StringDecoder.decode(-50491330111880L),
        @Path("startDateTime") startDateTime: String,
        @Path("endDateTime") endDateTime: String,
        @Query("oddsPresentationConfigsId") oddsId: String = StringDecoder.decode(-50521394882952L)
    ): List<Match>

    /**
     * Fetches the full record for one match ID.
     */
    @GET("v1/{lang}/match/{sport}/full/{matchId}")
    suspend fun getMatchDetails(
        @Path("lang") lang: String = StringDecoder.decode(-51431927949704L),
        @Path("sport") sport: String = StringDecoder.decode(-51444812851592L),
        @Path("matchId") matchId: String
    ): MatchDetails


    /**
     * Takes no time range; only language and sport shape the path.
     */
    @GET("v1/{lang}/matches/{sport}/live")
    suspend fun getLiveMatches(
        @Path("lang") lang: String = StringDecoder.decode(-50998136252808L),
        @Path("sport") sport: String = StringDecoder.decode(-51011021154696L)
    ): List<Match>
}
