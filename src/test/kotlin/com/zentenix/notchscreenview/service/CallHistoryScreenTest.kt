package com.zentenix.notchscreenview.service

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.callhistory.CallRecord
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.db.CallDatabase
import kotlinx.coroutines.runBlocking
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
}
