package app.callhistory

import androidx.room.Dao
import androidx.room.Query
import entity.BlockedNumber
import kotlinx.coroutines.flow.Flow

/** Access to the blocked_numbers table behind the block list screen. */
@Dao
interface BlockDao {

    @Query("SELECT * FROM blocked_numbers")
    fun getAllBlocked(): Flow<List<BlockedNumber>>

    @Query("DELETE FROM blocked_numbers WHERE number = ?")
    suspend fun unblock(number: String)

    @Query("DELETE FROM blocked_numbers")
    suspend fun unblockAll()
}
