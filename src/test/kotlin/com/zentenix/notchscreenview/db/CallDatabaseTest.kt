package com.zentenix.notchscreenview.db

import app.callhistory.CallRecord
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CallDatabaseTest {

    private val db = CallDatabase.getInstance(RuntimeEnvironment.getApplication())

    @Test
    fun callHistoryListsNewestFirst() = runBlocking {
        val dao = db.callDao()
        dao.insert(CallRecord(number = "111", name = "Ann", status = "incoming", time = "10:00", duration = "00:30"))
        dao.insert(CallRecord(number = "222", name = null, status = "missed", time = "10:05", duration = "00:00"))
        assertEquals(listOf("222", "111"), dao.getCalls().first().map { it.number })
        assertEquals("missed", dao.getLastCall().first()?.status)
    }

    @Test
    fun unblockRemovesOnlyThatNumber() = runBlocking {
        val sql = db.openHelper.writableDatabase
        for (n in listOf("555", "777")) sql.execSQL("INSERT INTO blocked_numbers (number) VALUES (?)", arrayOf(n))
        db.blockDao().unblock("555")
        assertEquals(listOf("777"), db.blockDao().getAllBlocked().first().map { it.number })
        db.blockDao().unblockAll()
        assertEquals(0, db.blockDao().getAllBlocked().first().size)
    }
}
