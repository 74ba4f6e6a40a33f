package com.zentenix.notchscreenview.callendservices

import android.accessibilityservice.AccessibilityService
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Looper
import android.provider.ContactsContract
import android.telephony.TelephonyManager
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import aaaaaaaaaaaaaaaaa.CallStateTimer
import app.callhistory.CallRecord
import app.keywords.AppPrefs
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.db.CallDatabase
import com.zentenix.notchscreenview.service.CallHistoryScreen
import com.zentenix.notchscreenview.service.MyAccesibilityService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** A phone call that ends is saved in the call history (PhoneStateReceiver -> CallStateHolder -> saveCallCoroutine). */
@RunWith(RobolectricTestRunner::class)
class EndedCallHistoryTest {
    private val ctx = RuntimeEnvironment.getApplication()
    private val dao get() = CallDatabase.getInstance(ctx).callDao()

    /** The contacts provider knows one contact: Ann, 5551234. */
    class Contacts : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor {
            val c = MatrixCursor(projection ?: arrayOf(ContactsContract.PhoneLookup.DISPLAY_NAME))
            if (uri.lastPathSegment == "5551234") c.addRow(c.columnNames.mapIndexed { i, name -> if (name == ContactsContract.PhoneLookup._ID) 1L else if (i == 0) "Ann" else null })
            return c
        }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
    }

    private fun phone(state: String, number: String? = null) {
        PhoneStateReceiver().onReceive(ctx, Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
            .putExtra(TelephonyManager.EXTRA_STATE, state).putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number))
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun calls(): List<CallRecord> = runBlocking(Dispatchers.IO) { dao.getCalls().first() }

    private fun texts(v: View, out: MutableList<String> = ArrayList()): List<String> {
        if (v is TextView && v.isShown) out.add(v.text.toString())
        if (v is ViewGroup) for (i in 0 until v.childCount) texts(v.getChildAt(i), out)
        return out
    }

    @Before
    fun start() {
        Robolectric.setupContentProvider(Contacts::class.java, ContactsContract.AUTHORITY)
        AppPrefs.setCallScreenLayout(ctx, false)
        CallStateTimer.reset()
        phone(TelephonyManager.EXTRA_STATE_IDLE)
        runBlocking(Dispatchers.IO) { CallDatabase.getInstance(ctx).clearAllTables() }
        // the island service is running (saveCallCoroutine opens the database through its context)
        val island = Robolectric.buildService(MyAccesibilityService::class.java).create().get()
        AccessibilityService::class.java.getDeclaredMethod("onServiceConnected").apply { isAccessible = true }.invoke(island)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @After
    fun clear() = runBlocking(Dispatchers.IO) { CallDatabase.getInstance(ctx).clearAllTables() }

    @Test
    fun answeredCallIsSavedOnceWithTheContactNameAndListedInTheHistory() {
        // the idle state with no call before it (as a receiver registers) saves no row
        phone(TelephonyManager.EXTRA_STATE_IDLE)
        phone(TelephonyManager.EXTRA_STATE_RINGING, "5551234")
        phone(TelephonyManager.EXTRA_STATE_OFFHOOK)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(65))
        phone(TelephonyManager.EXTRA_STATE_IDLE)
        val end = System.nanoTime() + 10_000_000_000L
        while (calls().isEmpty() && System.nanoTime() < end) Thread.yield()
        val row = calls().single()
        assertEquals(listOf("5551234", "Ann", "Incoming", "01:05"), listOf(row.number, row.name, row.status, row.duration))

        val screen = Robolectric.buildActivity(CallHistoryScreen::class.java).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.rvCallHistory)
        while (list.childCount == 0 && System.nanoTime() < end) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        val shown = texts(list).joinToString("|")
        assertTrue(shown, shown.contains("Ann"))
    }

    @Test
    fun aCallThatOnlyRangIsSavedAsMissed() {
        phone(TelephonyManager.EXTRA_STATE_RINGING, "5551234")
        phone(TelephonyManager.EXTRA_STATE_IDLE)
        val end = System.nanoTime() + 10_000_000_000L
        while (calls().isEmpty() && System.nanoTime() < end) Thread.yield()
        assertEquals("Missed Call", calls().single().status)
    }

    @Test
    fun aRepeatedIdleStateWithNoCallOpensNoSummary() {
        AppPrefs.setCallScreenLayout(ctx, true)
        phone(TelephonyManager.EXTRA_STATE_IDLE)
        val end = System.nanoTime() + 3_000_000_000L
        while (System.nanoTime() < end) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        assertNull(shadowOf(ctx).nextStartedActivity)
    }

    private fun awaitRows(count: Int) {
        val end = System.nanoTime() + 10_000_000_000L
        while (calls().size < count && System.nanoTime() < end) Thread.yield()
    }

    @Test
    fun aDialledCallAfterAnIncomingOneIsSavedUnderItsOwnNumber() {
        phone(TelephonyManager.EXTRA_STATE_RINGING, "5551234")
        phone(TelephonyManager.EXTRA_STATE_IDLE)
        phone(TelephonyManager.EXTRA_STATE_OFFHOOK, "5559876")
        phone(TelephonyManager.EXTRA_STATE_IDLE)
        awaitRows(2)
        val dialled = calls().first()
        assertEquals(listOf("5559876", "Unknown", "Outgoing"), listOf(dialled.number, dialled.name, dialled.status))
    }

    @Test
    fun aCallWhoseNumberIsNotKnownIsNotTakenForThePreviousCaller() {
        phone(TelephonyManager.EXTRA_STATE_RINGING, "5551234")
        phone(TelephonyManager.EXTRA_STATE_IDLE)
        phone(TelephonyManager.EXTRA_STATE_RINGING)
        phone(TelephonyManager.EXTRA_STATE_IDLE)
        awaitRows(2)
        assertEquals(listOf("", "Unknown"), calls().first().let { listOf(it.number, it.name) })
    }
}
