/*
 * Inserts one call into the Room database, caching the database and its DAO in AudioManagerHolder
 * so later calls skip the lookup.
 */
package app.notch

import app.callhistory.CallRecord
import com.zentenix.notchscreenview.db.CallDatabase
import com.zentenix.notchscreenview.service.MyAccesibilityService

/**
 * Saves a call record through the Room DAO, opening the database on first use.
 */
suspend fun saveCallCoroutine(number: String?, callerType: String?, callType: String?, time: String?, duration: String?) {
    // toString() stores a null caller type, call type or duration as the text "null".
    val record = CallRecord(
        number = number,
        name = callerType.toString(),
        type = callType.toString(),
        time = time,
        duration = duration.toString()
    )
    val ctx = MyAccesibilityService.context
    if (ctx != null && AudioManagerHolder.database == null) {
        AudioManagerHolder.database = CallDatabase.getInstance(ctx)
    }
    // With no context, both the database and the DAO stay null and the insert is skipped.
    if (AudioManagerHolder.callDao == null) {
        AudioManagerHolder.callDao = AudioManagerHolder.database?.callDao()
    }
    AudioManagerHolder.callDao?.insert(record)
}
