package com.zentenix.notchscreenview.service

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.callhistory.CallRecord
import app.callhistory.CallViewHolder2
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.db.CallDatabase
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CallHistoryScreenTest {

    private fun texts(v: View, out: MutableList<String> = ArrayList()): List<String> {
        if (v is TextView && v.isShown) out.add(v.text.toString())
        if (v is ViewGroup) for (i in 0 until v.childCount) texts(v.getChildAt(i), out)
        return out
    }

    @After
    fun clear() = runBlocking(kotlinx.coroutines.Dispatchers.IO) { CallDatabase.getInstance(RuntimeEnvironment.getApplication()).clearAllTables() }

    @Test
    fun savedCallsAreListed() {
        val dao = CallDatabase.getInstance(RuntimeEnvironment.getApplication()).callDao()
        runBlocking {
            dao.insert(CallRecord(number = "5551234", name = "Ann", status = "incoming", time = "10:00", duration = "00:30"))
            dao.insert(CallRecord(number = "5559876", name = null, status = "missed", time = "10:05", duration = "00:00"))
        }
        val screen = Robolectric.buildActivity(CallHistoryScreen::class.java).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.rvCallHistory)
        val end = System.nanoTime() + 10_000_000_000L
        while (list.childCount == 0 && System.nanoTime() < end) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        val shown = texts(list).joinToString("|")
        assertTrue(shown, shown.contains("Ann") && shown.contains("5559876"))
    }

    /** A finger's tap where [view] is on the screen. */
    private fun tap(screen: CallHistoryScreen, view: View) {
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        val x = at[0] + view.width / 2f
        val y = at[1] + view.height / 2f
        val t = SystemClock.uptimeMillis()
        screen.window.decorView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        screen.window.decorView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
    }

    @Test
    fun aTappedRowShowsItsActionsAndItsHistoryButtonOpensTheNumbersHistory() {
        val dao = CallDatabase.getInstance(RuntimeEnvironment.getApplication()).callDao()
        runBlocking {
            dao.insert(CallRecord(number = "5551234", name = "Ann", status = "Incoming", time = "2026-12-16 10:00", duration = "00:30"))
            dao.insert(CallRecord(number = "5559876", name = "Bob", status = "Outgoing", time = "2026-12-16 10:05", duration = "01:00"))
        }
        val screen = Robolectric.buildActivity(CallHistoryScreen::class.java).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.rvCallHistory)
        val end = System.nanoTime() + 10_000_000_000L
        while (list.childCount < 3 && System.nanoTime() < end) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        val row = (0 until list.childCount).map { list.getChildViewHolder(list.getChildAt(it)) }.filterIsInstance<CallViewHolder2>()
            .first { it.collapsibleLayout.visibility == View.GONE }
        tap(screen, row.historyLayout)
        assertEquals(View.VISIBLE, row.collapsibleLayout.visibility)
        tap(screen, row.historyButton)
        val opened = shadowOf(screen).nextStartedActivity
        assertEquals(UserCallHistory::class.java.name, opened.component!!.className)
        assertEquals(row.callerText.text.toString(), mapOf("5551234" to "Ann", "5559876" to "Bob")[opened.getStringExtra("user_number")])
    }
}
