package app.callhistory

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

/** Access to call_history; the flows emit again whenever the table changes. */
@Dao
interface CallDao {

    @Insert
    suspend fun insert(call: CallRecord)

    /** Every recorded call, newest first. */
    @Query("SELECT * FROM call_history ORDER BY id DESC")
    fun getCalls(): Flow<List<CallRecord>>

    /** The newest recorded call, null while the table is empty. */
    @Query("SELECT * FROM call_history ORDER BY id DESC LIMIT 1")
    fun getLastCall(): Flow<CallRecord?>
}
