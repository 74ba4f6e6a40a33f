package com.zentenix.notchscreenview.activity

import android.graphics.Rect
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonParser
import com.zentenix.notchscreenview.R
import config.WeatherConfig
import okhttp3.HttpUrl.Companion.toHttpUrl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.LocalApiServer
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId

@RunWith(RobolectricTestRunner::class)
class BaseBallActivityTest {

    private fun idleUntil(done: () -> Boolean) {
        val end = System.nanoTime() + 20_000_000_000L
        while (!done() && System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.yield()
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    /** "Away @ Home" of the local server's games that start on the device's today. */
    private fun gamesToday(): Set<String> {
        val today = LocalDate.now()
        val url = WeatherConfig.apiBaseUrl.toHttpUrl().newBuilder().addPathSegments("v1/schedule")
            .addQueryParameter("startDate", today.minusDays(1).toString())
            .addQueryParameter("endDate", today.plusDays(1).toString()).build()
        val body = JsonParser.parseString(LocalApiServer.answer(url).second).asJsonObject
        return body.getAsJsonArray("dates").flatMap { it.asJsonObject.getAsJsonArray("games") }.map { it.asJsonObject }
            .filter { Instant.parse(it.get("gameDate").asString).atZone(ZoneId.systemDefault()).toLocalDate() == today }
            .map {
                val teams = it.getAsJsonObject("teams")
                fun name(side: String) = teams.getAsJsonObject(side).getAsJsonObject("team").get("name").asString
                name("away") + " @ " + name("home")
            }.toSet()
    }

    @Test
    fun listsTheScheduleOfTheDayFromTheScoreServer() {
        val expected = gamesToday()
        val activity = Robolectric.buildActivity(BaseBallActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.fixtureList)
        val empty = activity.findViewById<View>(R.id.noItemFoundView)
        val strip = activity.findViewById<RecyclerView>(R.id.rvDateSelection)
        // As the screen lays them out: the day strip and the list's first row show in the window.
        fun seen(v: View?) = v != null && v.isShown && v.getGlobalVisibleRect(Rect())
        idleUntil { seen(strip.getChildAt(0)) && (expected.isEmpty() || seen(list.getChildAt(0))) }
        assertTrue(seen(strip.getChildAt(0)))
        if (expected.isNotEmpty()) assertTrue(seen(list.getChildAt(0)))
        fun shownGames(): Set<String> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
            list.layout(0, 0, 1080, 20000)
            val rows = (0 until list.childCount).map { texts(list.getChildAt(it)).joinToString(" | ") }
            return rows.flatMap { row -> expected.filter { game -> game.split(" @ ").all { row.contains(it) } } }.toSet()
        }
        idleUntil { if (expected.isEmpty()) empty.visibility == View.VISIBLE else shownGames() == expected }

        if (expected.isEmpty()) {
            assertEquals(View.VISIBLE, empty.visibility)
        } else {
            assertEquals(expected, shownGames())
            assertTrue(empty.visibility != View.VISIBLE)
        }
    }
}
