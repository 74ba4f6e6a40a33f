// Stand-in for the weather forecast, place lookup (reverse geocode, city search) and hockey score
// servers, which can't be had here. An OkHttp interceptor: requests to the host of
// config.WeatherConfig.apiBaseUrl are answered locally, computed from the request (coordinates,
// query text, date, ids) and the small data file server/local-api-data.json (a few places with
// coordinates and climate, a few hockey and baseball teams with a weekly schedule). Other hosts
// pass through.
package server

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import config.WeatherConfig
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import java.time.DayOfWeek
import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.acos
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.roundToInt
import kotlin.math.sin
import kotlin.math.sqrt
import kotlin.math.tan

object LocalApiServer : Interceptor {

    private val gson = Gson()

    private val data: JsonObject by lazy {
        val stream = LocalApiServer::class.java.classLoader?.getResourceAsStream("server/local-api-data.json")
        if (stream == null) JsonObject()
        else stream.reader().use { JsonParser.parseReader(it).asJsonObject }
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val stubHost = WeatherConfig.apiBaseUrl.toHttpUrlOrNull()?.host
        if (stubHost == null || request.url.host != stubHost) return chain.proceed(request)
        val (code, body) = try {
            answer(request.url)
        } catch (e: Exception) {
            400 to gson.toJson(mapOf("error" to (e.message ?: "bad request")))
        }
        return Response.Builder()
            .request(request)
            .protocol(Protocol.HTTP_1_1)
            .code(code)
            .message(if (code == 200) "OK" else "Error")
            .body(body.toResponseBody("application/json".toMediaType()))
            .build()
    }

    /** Routes one request; returns the status code and JSON body. */
    fun answer(url: HttpUrl): Pair<Int, String> {
        val path = url.pathSegments.filter { it.isNotEmpty() }
        val p = path.joinToString("/")
        return when {
            p == "v1/forecast" -> 200 to gson.toJson(forecast(url))
            p == "data/reverse-geocode-client" -> 200 to gson.toJson(reverseGeocode(url))
            p == "search" -> 200 to gson.toJson(search(url))
            p == "api/v2/sport/hockey/events/live" -> 200 to gson.toJson(uniScore(liveHockeyEvents()))
            path.size == 8 && p.startsWith("api/v2/sport/hockey/scheduled-events/") ->
                200 to gson.toJson(uniScore(hockeyEventsOn(LocalDate.parse(path[5]), path[7].toIntOrNull() ?: 0)))
            path.size == 6 && p.startsWith("api/v2/hockey/event/") && path[5] == "statistics" ->
                hockeyEvent(path[4])?.let { 200 to gson.toJson(envelope(statistics(it))) } ?: notFound()
            path.size == 6 && p.startsWith("api/v2/hockey/event/") && path[5] == "incidents" ->
                hockeyEvent(path[4])?.let { 200 to gson.toJson(envelope(incidents(it))) } ?: notFound()
            p == "v1/schedule" -> 200 to gson.toJson(baseballSchedule(url))
            path.size == 7 && p.startsWith("api/v2/hockey/unique-tournament/season/") && path[6] == "standings" ->
                200 to gson.toJson(envelope(standings(path[5])))
            else -> notFound()
        }
    }

    private fun notFound() = 404 to gson.toJson(mapOf("code" to 404, "message" to "not found"))

    // ---------------------------------------------------------------- places

    private class Place(val o: JsonObject) {
        val name: String = o.get("name").asString
        val lat: Double = o.get("lat").asDouble
        val lon: Double = o.get("lon").asDouble
        fun str(key: String): String? = o.get(key)?.takeIf { !it.isJsonNull }?.asString
        fun num(key: String, default: Double): Double = o.get(key)?.asDouble ?: default
    }

    private val places: List<Place>
        get() = data.getAsJsonArray("places")?.map { Place(it.asJsonObject) } ?: emptyList()

    /** Great-circle distance in km. */
    private fun distanceKm(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {
        val r = PI / 180
        val a = sin((lat2 - lat1) * r / 2).let { it * it } +
            cos(lat1 * r) * cos(lat2 * r) * sin((lon2 - lon1) * r / 2).let { it * it }
        return 2 * 6371 * asin(sqrt(a.coerceIn(0.0, 1.0)))
    }

    private fun nearest(lat: Double, lon: Double): Pair<Place, Double>? =
        places.map { it to distanceKm(lat, lon, it.lat, it.lon) }.minByOrNull { it.second }

    private fun reverseGeocode(url: HttpUrl): Map<String, String?> {
        val lat = url.queryParameter("latitude")!!.toDouble()
        val lon = url.queryParameter("longitude")!!.toDouble()
        val near = nearest(lat, lon)
        // Within 150 km the nearest known place names the point; farther out nothing is known.
        if (near == null || near.second > 150) {
            return mapOf("locality" to null, "city" to null, "principalSubdivision" to null, "countryName" to null)
        }
        val place = near.first
        return mapOf(
            "locality" to place.name,
            "city" to place.name,
            "principalSubdivision" to place.str("state"),
            "countryName" to place.str("country")
        )
    }

    private fun search(url: HttpUrl): List<Map<String, Any?>> {
        val q = url.queryParameter("q")?.trim()?.lowercase() ?: ""
        val limit = url.queryParameter("limit")?.toIntOrNull() ?: 10
        if (q.isEmpty()) return emptyList()
        return places.withIndex().filter { (_, place) ->
            val words = listOfNotNull(place.name, place.str("county"), place.str("state"), place.str("country"))
            words.any { it.lowercase().startsWith(q) } || place.name.lowercase().contains(q)
        }.take(limit).map { (index, place) ->
            val address = mapOf(
                "road" to null, "neighbourhood" to null, "suburb" to null,
                "city" to place.name, "county" to place.str("county"), "state" to place.str("state"),
                "postcode" to place.str("postcode"), "country" to place.str("country")
            )
            mapOf(
                "place_id" to 1000L + index,
                "licence" to "local stand-in data",
                "osm_type" to "node",
                "osm_id" to 5000L + index,
                "lat" to place.lat.toString(),
                "lon" to place.lon.toString(),
                "display_name" to listOfNotNull(place.name, place.str("county"), place.str("state"), place.str("country")).joinToString(", "),
                "address" to address
            )
        }
    }

    // ---------------------------------------------------------------- weather

    /** Deterministic value in [0, 1) from the inputs. */
    private fun noise(vararg parts: Any): Double {
        var h = 1125899906842597L
        for (c in parts.joinToString("|")) h = 31 * h + c.code
        h = h xor (h ushr 29)
        h *= -0x4b6d499041670d8dL
        h = h xor (h ushr 32)
        return ((h ushr 11).toDouble() / (1L shl 53).toDouble())
    }

    /** Local sunrise and sunset hours (decimal) for a latitude and day of year; null = polar day/night. */
    private fun sunHours(lat: Double, dayOfYear: Int): Pair<Double, Double> {
        val decl = 23.44 * sin(2 * PI * (284 + dayOfYear) / 365.0) * PI / 180
        val cosH = (-tan(lat * PI / 180) * tan(decl)).coerceIn(-1.0, 1.0)
        val half = acos(cosH) * 180 / PI / 15
        return (12 - half).coerceIn(0.0, 23.99) to (12 + half).coerceIn(0.0, 23.99)
    }

    private class Hour(val temperature: Double, val precipitation: Double, val wind: Double, val gusts: Double, val code: Int, val isDay: Int)

    private fun hourAt(lat: Double, lon: Double, time: LocalDateTime): Hour {
        val near = nearest(lat, lon)?.takeIf { it.second < 300 }?.first
        val mean = near?.num("meanTemp", 0.0) ?: (28 - abs(lat) * 0.45)
        val amp = near?.num("seasonAmp", 0.0) ?: (abs(lat) / 6)
        val wetness = near?.num("wetness", 0.0) ?: 0.4
        val doy = time.dayOfYear
        val season = cos(2 * PI * (doy - 200) / 365.0) * (if (lat >= 0) 1 else -1)
        val daily = 4 * sin(2 * PI * (time.hour - 9) / 24.0)
        // Weather changes in six-hour blocks, the same for every request in a block.
        val block = time.hour / 6
        val r = noise("%.1f".format(lat), "%.1f".format(lon), time.toLocalDate(), block)
        val temperature = ((mean + amp * season + daily + (r - 0.5) * 3) * 10).roundToInt() / 10.0
        val wind = ((5 + 25 * noise(lat.toInt(), lon.toInt(), time.toLocalDate(), block, "w")) * 10).roundToInt() / 10.0
        val gusts = ((wind * 1.6) * 10).roundToInt() / 10.0
        val freezing = temperature < 0.5
        val (code, precipitation) = when {
            r < wetness * 0.15 -> (if (freezing) 75 else 65) to 6.0
            r < wetness * 0.35 -> (if (freezing) 73 else 63) to 2.8
            r < wetness * 0.55 -> (if (freezing) 71 else 61) to 0.8
            r < wetness * 0.75 -> 3 to 0.0
            r < wetness * 0.9 + 0.1 -> 2 to 0.0
            r < wetness * 0.9 + 0.3 -> 1 to 0.0
            else -> 0 to 0.0
        }
        val (rise, set) = sunHours(lat, doy)
        val hourOfDay = time.hour + time.minute / 60.0
        val isDay = if (hourOfDay >= rise && hourOfDay < set) 1 else 0
        return Hour(temperature, precipitation, wind, gusts, code, isDay)
    }

    private fun forecast(url: HttpUrl): Map<String, Any> {
        val lat = url.queryParameter("latitude")!!.toDouble()
        val lon = url.queryParameter("longitude")!!.toDouble()
        val hours = url.queryParameter("forecast_hours")?.toIntOrNull() ?: 24
        // "auto" timezone: local time from the longitude (15 degrees an hour).
        val offset = ZoneOffset.ofHours((lon / 15).roundToInt().coerceIn(-12, 14))
        val now = LocalDateTime.now(offset)
        val minuteFormat = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm")
        val current = hourAt(lat, lon, now)
        val startHour = now.withMinute(0).withSecond(0).withNano(0)
        val hourly = (0 until hours).map { startHour.plusHours(it.toLong()) }
        val hourlyValues = hourly.map { hourAt(lat, lon, it) }
        val days = (0 until 7).map { now.toLocalDate().plusDays(it.toLong()) }
        fun clock(date: LocalDate, h: Double): String {
            val minutes = (h * 60).roundToInt().coerceIn(0, 24 * 60 - 1)
            return date.atStartOfDay().plusMinutes(minutes.toLong()).format(minuteFormat)
        }
        return mapOf(
            "latitude" to lat,
            "longitude" to lon,
            "current" to mapOf(
                "time" to now.format(minuteFormat),
                "temperature_2m" to current.temperature,
                "precipitation" to current.precipitation,
                "windgusts_10m" to current.gusts,
                "weathercode" to current.code,
                "is_day" to current.isDay
            ),
            "hourly" to mapOf(
                "time" to hourly.map { it.format(minuteFormat) },
                "temperature_2m" to hourlyValues.map { it.temperature },
                "precipitation" to hourlyValues.map { it.precipitation },
                "windspeed_10m" to hourlyValues.map { it.wind },
                "weathercode" to hourlyValues.map { it.code },
                "is_day" to hourlyValues.map { it.isDay }
            ),
            "daily" to mapOf(
                "time" to days.map { it.toString() },
                "sunrise" to days.map { clock(it, sunHours(lat, it.dayOfYear).first) },
                "sunset" to days.map { clock(it, sunHours(lat, it.dayOfYear).second) }
            )
        )
    }

    // ---------------------------------------------------------------- hockey

    private const val PERIOD_MS = 20 * 60 * 1000L
    private const val BREAK_MS = 18 * 60 * 1000L
    private const val GAME_MS = 3 * PERIOD_MS + 2 * BREAK_MS

    private val hockey: JsonObject get() = data.getAsJsonObject("hockey") ?: JsonObject()
    private fun team(id: String): JsonObject? =
        hockey.getAsJsonArray("teams")?.map { it.asJsonObject }?.firstOrNull { it.get("id").asString == id }
    private fun league(id: String): JsonObject? =
        hockey.getAsJsonArray("leagues")?.map { it.asJsonObject }?.firstOrNull { it.get("id").asString == id }

    /** Goal times (ms after the start) of one side, from the event id. */
    private fun goalTimes(eventId: String, side: String): List<Long> {
        val goals = (noise(eventId, side, "n") * 6).toInt()
        return (0 until goals).map { i ->
            val period = (noise(eventId, side, i, "p") * 3).toInt()
            val inPeriod = (noise(eventId, side, i, "t") * PERIOD_MS).toLong()
            period * (PERIOD_MS + BREAK_MS) + inPeriod
        }.sorted()
    }

    /** Play time (ms of the 60 minutes) passed at elapsed real time since the start. */
    private fun playedMs(elapsed: Long): Long {
        var played = 0L
        for (period in 0 until 3) {
            val start = period * (PERIOD_MS + BREAK_MS)
            if (elapsed > start) played += minOf(PERIOD_MS, elapsed - start)
        }
        return played
    }

    private fun buildEvent(date: LocalDate, game: JsonObject, now: Long): Map<String, Any?>? {
        val home = team(game.get("home").asString) ?: return null
        val away = team(game.get("away").asString) ?: return null
        val lg = league(home.get("league").asString) ?: return null
        val start = date.atTime(game.get("hourUtc").asInt, 0).toInstant(ZoneOffset.UTC).toEpochMilli()
        val id = "${date.toString().replace("-", "")}${home.get("id").asString}${away.get("id").asString}"
        val elapsed = now - start
        val status = when {
            elapsed < 0 -> 0
            elapsed < GAME_MS -> 1
            else -> 2
        }
        val homeGoals = goalTimes(id, "home").count { it <= elapsed }
        val awayGoals = goalTimes(id, "away").count { it <= elapsed }
        val periodsPlayed = when {
            elapsed <= 0 -> 0
            elapsed >= GAME_MS -> 3
            else -> (elapsed / (PERIOD_MS + BREAK_MS)).toInt() + 1
        }
        val remain = if (status == 1) {
            val inCycle = elapsed % (PERIOD_MS + BREAK_MS)
            if (inCycle < PERIOD_MS) ((PERIOD_MS - inCycle) / 1000).toInt() else 0
        } else 0
        return mapOf(
            "id" to id,
            "eventId" to id,
            "startTimeMillis" to start,
            "countryId" to lg.get("countryId").asString,
            "countryName" to lg.get("country").asString,
            "seasonId" to lg.get("seasonId").asString,
            "leagueId" to lg.get("id").asString,
            "leagueName" to lg.get("name").asString,
            "leagueShortName" to lg.get("short").asString,
            "leaguePriority" to lg.get("priority").asInt,
            "homeTeamId" to home.get("id").asString,
            "homeTeamName" to home.get("name").asString,
            "homeTeamShortName" to home.get("short").asString,
            "awayTeamId" to away.get("id").asString,
            "awayTeamName" to away.get("name").asString,
            "awayTeamShortName" to away.get("short").asString,
            "homeScore" to homeGoals,
            "awayScore" to awayGoals,
            "periodLabel" to if (status == 1) "P$periodsPlayed" else "",
            "periodsPlayed" to periodsPlayed,
            "fromLiveFeed" to (status == 1),
            "slug" to "${home.get("short").asString}-${away.get("short").asString}".lowercase(),
            "venueId" to home.get("id").asString,
            "venueName" to home.get("venue").asString,
            "status" to status,
            "countDown" to if (remain > 0) 1 else 0,
            "remainTimeSeconds" to remain,
            "standingId" to lg.get("seasonId").asString
        )
    }

    /** Games of a calendar day in the caller's offset (minutes, as in "-330"). */
    private fun hockeyEventsOn(date: LocalDate, offsetMinutes: Int): List<Map<String, Any?>> {
        val now = System.currentTimeMillis()
        val zone = ZoneOffset.ofTotalSeconds((-offsetMinutes * 60).coerceIn(-18 * 3600, 18 * 3600))
        val games = hockey.getAsJsonArray("schedule")?.map { it.asJsonObject } ?: emptyList()
        // UTC days around the local day, kept when the start falls on the local date.
        return (-1..1).flatMap { shift ->
            val utcDay = date.plusDays(shift.toLong())
            games.filter { g -> g.getAsJsonArray("weekdays").any { DayOfWeek.of(it.asInt) == utcDay.dayOfWeek } }
                .mapNotNull { buildEvent(utcDay, it, now) }
        }.filter {
            Instant.ofEpochMilli(it["startTimeMillis"] as Long).atOffset(zone).toLocalDate() == date
        }
    }

    private fun liveHockeyEvents(): List<Map<String, Any?>> {
        val today = LocalDate.now(ZoneOffset.UTC)
        return hockeyEventsOn(today, 0).plus(hockeyEventsOn(today.minusDays(1), 0)).filter { it["status"] == 1 }
    }

    /** Finds an event by its id (yyyyMMdd + home id + away id). */
    private fun hockeyEvent(id: String): Map<String, Any?>? {
        if (id.length < 9) return null
        val date = runCatching { LocalDate.parse(id.substring(0, 8), DateTimeFormatter.BASIC_ISO_DATE) }.getOrNull() ?: return null
        return hockeyEventsOn(date, 0).firstOrNull { it["id"] == id }
    }

    private fun uniScore(events: List<Map<String, Any?>>) =
        mapOf("code" to 0, "data" to mapOf("events" to gson.toJson(events)), "message" to "ok")

    private fun envelope(payload: Any) = mapOf("code" to 0, "data" to payload, "message" to "ok")

    private fun elapsedOf(event: Map<String, Any?>) =
        (System.currentTimeMillis() - (event["startTimeMillis"] as Long)).coerceAtLeast(0)

    private fun statistics(event: Map<String, Any?>): Map<String, Any> {
        val id = event["id"] as String
        val played = playedMs(elapsedOf(event)).toDouble() / (3 * PERIOD_MS)
        fun stat(name: String, max: Int) = mapOf(
            "fields" to name,
            "home" to (noise(id, name, "h") * max * played).roundToInt().toDouble(),
            "away" to (noise(id, name, "a") * max * played).roundToInt().toDouble()
        )
        val items = listOf(
            mapOf("fields" to "Goals", "home" to (event["homeScore"] as Int).toDouble(), "away" to (event["awayScore"] as Int).toDouble()),
            stat("Shots on goal", 40), stat("Penalty minutes", 16), stat("Hits", 35), stat("Faceoffs won", 35)
        )
        return mapOf("statistics" to listOf(mapOf("period" to "ALL", "statisticsItems" to items)))
    }

    private fun incidents(event: Map<String, Any?>): Map<String, Any> {
        val id = event["id"] as String
        val elapsed = elapsedOf(event)
        val goals = (goalTimes(id, "home").map { it to true } + goalTimes(id, "away").map { it to false })
            .filter { it.first <= elapsed }.sortedBy { it.first }
        var home = 0
        var away = 0
        val list = goals.mapIndexed { i, (at, isHome) ->
            if (isHome) home++ else away++
            val teamId = (if (isHome) event["homeTeamId"] else event["awayTeamId"]) as String
            val scorer = 1 + (noise(id, i, "s") * 20).toInt()
            mapOf(
                "text" to "Goal",
                "homeScore" to home,
                "awayScore" to away,
                "player" to mapOf("id" to "$teamId-$scorer", "name" to "Player $scorer"),
                "assists1" to mapOf("id" to "$teamId-${scorer % 20 + 1}", "name" to "Player ${scorer % 20 + 1}"),
                "assists2" to null,
                "isHome" to isHome,
                "second" to playedMs(at) / 1000
            )
        }
        return mapOf("incidents" to list)
    }

    /** Table of a season from the finished games of the last 60 days. */
    private fun standings(seasonId: String): Map<String, Any> {
        val lg = hockey.getAsJsonArray("leagues")?.map { it.asJsonObject }?.firstOrNull { it.get("seasonId").asString == seasonId }
            ?: return mapOf("standings" to emptyList<Any>())
        val teams = hockey.getAsJsonArray("teams").map { it.asJsonObject }.filter { it.get("league").asString == lg.get("id").asString }
        val rows = teams.associate { it.get("id").asString to IntArray(5) } // played, win, loss, goals, against
        val today = LocalDate.now(ZoneOffset.UTC)
        for (d in 0 until 60) {
            hockeyEventsOn(today.minusDays(d.toLong()), 0).filter { it["status"] == 2 && it["seasonId"] == seasonId }.forEach { e ->
                val h = rows[e["homeTeamId"]] ?: return@forEach
                val a = rows[e["awayTeamId"]] ?: return@forEach
                val hs = e["homeScore"] as Int
                val ascore = e["awayScore"] as Int
                h[0]++; a[0]++
                h[3] += hs; h[4] += ascore; a[3] += ascore; a[4] += hs
                when {
                    hs > ascore -> { h[1]++; a[2]++ }
                    ascore > hs -> { a[1]++; h[2]++ }
                }
            }
        }
        val sorted = teams.sortedWith(compareByDescending<JsonObject> { rows[it.get("id").asString]!![1] * 2 }
            .thenByDescending { rows[it.get("id").asString]!![3] - rows[it.get("id").asString]!![4] })
        val tableRows = sorted.mapIndexed { i, t ->
            val r = rows[t.get("id").asString]!!
            mapOf(
                "team" to mapOf("id" to t.get("id").asString, "name" to t.get("name").asString),
                "position" to i + 1, "points" to r[1] * 2, "total" to r[0], "win" to r[1], "loss" to r[2],
                "goals_against" to r[4], "goals" to r[3],
                "overtime_win" to 0, "overtime_loss" to 0, "shootout_win" to 0, "shootout_loss" to 0
            )
        }
        return mapOf("standings" to listOf(mapOf("name" to lg.get("name").asString, "rows" to tableRows)))
    }

    // ---------------------------------------------------------------- baseball

    private const val INNING_MS = 20 * 60 * 1000L
    private const val BASEBALL_GAME_MS = 9 * INNING_MS

    private val baseball: JsonObject get() = data.getAsJsonObject("baseball") ?: JsonObject()

    /** Runs one side scored in one inning (0 to 3), from the game id. */
    private fun inningRuns(gamePk: Long, side: String, inning: Int): Int {
        val r = noise(gamePk, side, inning, "r")
        return when {
            r < 0.68 -> 0
            r < 0.87 -> 1
            r < 0.96 -> 2
            else -> 3
        }
    }

    private fun buildBaseballGame(date: LocalDate, game: JsonObject, now: Long): Map<String, Any?>? {
        val teams = baseball.getAsJsonArray("teams")?.map { it.asJsonObject } ?: return null
        val leagues = baseball.getAsJsonArray("leagues")?.map { it.asJsonObject } ?: return null
        val home = teams.firstOrNull { it.get("id").asInt == game.get("home").asInt } ?: return null
        val away = teams.firstOrNull { it.get("id").asInt == game.get("away").asInt } ?: return null
        fun teamOf(t: JsonObject): Map<String, Any?> {
            val lg = leagues.firstOrNull { it.get("id").asInt == t.get("league").asInt }
            return mapOf(
                "id" to t.get("id").asInt,
                "name" to t.get("name").asString,
                "abbreviation" to t.get("abbreviation").asString,
                "league" to lg?.let { mapOf("id" to it.get("id").asInt, "name" to it.get("name").asString, "abbreviation" to it.get("abbreviation").asString) }
            )
        }
        val start = date.atTime(game.get("hourUtc").asInt, 0).toInstant(ZoneOffset.UTC)
        val gamePk = "${date.toString().replace("-", "")}${home.get("id").asInt}${away.get("id").asInt}".toLong()
        val elapsed = now - start.toEpochMilli()
        val state = when {
            elapsed < 0 -> "Preview"
            elapsed < BASEBALL_GAME_MS -> "Live"
            else -> "Final"
        }
        // Innings completed so far; a live game shows the one in play.
        val done = (elapsed / INNING_MS).toInt().coerceIn(0, 9)
        fun score(side: String) = if (state == "Preview") null else (0 until done).sumOf { inningRuns(gamePk, side, it) }
        val awayScore = score("away")
        // Baseball has no ties: a game level after nine is won by the home side in the tenth.
        val homeScore = score("home")?.let { if (state == "Final" && it == awayScore) it + 1 else it }
        val detailed = when (state) {
            "Preview" -> "Scheduled"
            "Live" -> "In Progress"
            else -> "Final"
        }
        return mapOf(
            "gamePk" to gamePk,
            "gameDate" to start.toString(),
            "status" to mapOf("abstractGameState" to state, "detailedState" to detailed),
            "teams" to mapOf(
                "away" to mapOf("team" to teamOf(away), "score" to awayScore),
                "home" to mapOf("team" to teamOf(home), "score" to homeScore)
            ),
            "venue" to mapOf("id" to home.get("venueId").asInt, "name" to home.get("venue").asString),
            "inning" to if (state == "Live") done + 1 else if (state == "Final") (if (homeScore == awayScore?.plus(1) && score("home") == awayScore) 10 else 9) else null
        )
    }

    /** Games from startDate to endDate (UTC days, at most 62), grouped by day. */
    private fun baseballSchedule(url: HttpUrl): Map<String, Any> {
        val start = url.queryParameter("startDate")?.let { LocalDate.parse(it) } ?: LocalDate.now(ZoneOffset.UTC)
        val end = url.queryParameter("endDate")?.let { LocalDate.parse(it) } ?: start
        val leagueId = url.queryParameter("leagueId")?.toIntOrNull()
        val teamId = url.queryParameter("teamId")?.toIntOrNull()
        val games = baseball.getAsJsonArray("schedule")?.map { it.asJsonObject } ?: emptyList()
        val teams = baseball.getAsJsonArray("teams")?.map { it.asJsonObject } ?: emptyList()
        fun leagueOf(id: Int) = teams.firstOrNull { it.get("id").asInt == id }?.get("league")?.asInt
        val now = System.currentTimeMillis()
        val dates = generateSequence(start) { it.plusDays(1) }.takeWhile { !it.isAfter(end) }.take(62).map { day ->
            val list = games.filter { g -> g.getAsJsonArray("weekdays").any { DayOfWeek.of(it.asInt) == day.dayOfWeek } }
                .filter { g ->
                    val ids = listOf(g.get("home").asInt, g.get("away").asInt)
                    (teamId == null || teamId in ids) && (leagueId == null || ids.any { leagueOf(it) == leagueId })
                }
                .sortedBy { it.get("hourUtc").asInt }
                .mapNotNull { buildBaseballGame(day, it, now) }
            mapOf("date" to day.toString(), "games" to list)
        }.filter { (it["games"] as List<*>).isNotEmpty() }.toList()
        return mapOf("dates" to dates)
    }
}
