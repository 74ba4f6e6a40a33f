package com.zentenix.notchscreenview.service

import android.content.Intent
import android.os.BatteryManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.callhistory.CallRecord
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.db.CallDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The floating smart view starts and shows charging; a number's own call history lists its calls. */
@RunWith(RobolectricTestRunner::class)
class SmartViewAndNumberHistoryTest {
    private val app get() = RuntimeEnvironment.getApplication()

    private fun texts(v: View, out: MutableList<String> = ArrayList()): List<String> {
        if (v is TextView && v.isShown) out.add(v.text.toString())
        if (v is ViewGroup) for (i in 0 until v.childCount) texts(v.getChildAt(i), out)
        return out
    }

    private fun idleUntil(done: () -> Boolean) {
        val end = System.nanoTime() + 10_000_000_000L
        while (!done() && System.nanoTime() < end) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
    }

    @After
    fun clear() = runBlocking(Dispatchers.IO) { CallDatabase.getInstance(app).clearAllTables() }

    @Test
    fun smartViewStartsAndShowsCharging() {
        shadowOf(app.getSystemService(BatteryManager::class.java)).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 57)
        Robolectric.buildService(FloatingSmartViewService::class.java).create().startCommand(0, 1)
        app.sendBroadcast(Intent(Intent.ACTION_POWER_CONNECTED))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        val widget = FloatingSmartViewService.floatingView
        assertEquals(View.VISIBLE, widget.findViewById<View>(R.id.layoutCharging).visibility)
        assertEquals("57 %", widget.findViewById<TextView>(R.id.txtChargingPercentage).text.toString())
    }

    @Test
    fun aNumbersHistoryListsItsCalls() {
        runBlocking {
            val dao = CallDatabase.getInstance(app).callDao()
            dao.insert(CallRecord(number = "5551234", name = "Ann", status = "Missed Call", time = "2026-12-01 10:00", duration = "00:00"))
            dao.insert(CallRecord(number = "5551234", name = "Ann", status = "Incoming Call", time = "2026-12-02 11:00", duration = "01:05"))
        }
        val screen = Robolectric.buildActivity(CallHistoryScreen::class.java).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.rvCallHistory)
        idleUntil { list.childCount > 0 }
        fun find(v: View): View? = if (v.id == R.id.btn_history) v
            else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        find(list)!!.performClick()
        val intent = shadowOf(screen).nextStartedActivity
        assertEquals(UserCallHistory::class.java.name, intent.component?.className)

        val history = Robolectric.buildActivity(UserCallHistory::class.java, intent).setup().get()
        val calls = history.findViewById<RecyclerView>(R.id.rvUserCallHistory)
        idleUntil { calls.childCount > 2 }
        val shown = texts(calls).joinToString("|")
        assertTrue(shown, shown.contains("Missed Call") && shown.contains("Incoming Call") && shown.contains("1m 5s"))
    }
}
