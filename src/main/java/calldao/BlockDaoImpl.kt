package calldao

import androidx.room.CoroutinesRoom
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.util.query as dbQuery
import app.callhistory.BlockDao
import entity.BlockedNumber
import java.util.concurrent.Callable
import kotlinx.coroutines.flow.Flow

/** The DAO of blocked_numbers, written as Room would generate it. */
class BlockDaoImpl(private val db: RoomDatabase) : BlockDao {

    override fun getAllBlocked(): Flow<List<BlockedNumber>> {
        val query = RoomSQLiteQuery.acquire("SELECT * FROM blocked_numbers", 0)
        return CoroutinesRoom.createFlow(db, false, arrayOf("blocked_numbers"), object : Callable<List<BlockedNumber>> {
            override fun call(): List<BlockedNumber> {
                val cursor = dbQuery(db, query, false, null)
                try {
                    val index = cursor.getColumnIndexOrThrow("number")
                    val result = ArrayList<BlockedNumber>(cursor.count)
                    while (cursor.moveToNext()) result.add(BlockedNumber(cursor.getString(index)))
                    return result
                } finally {
                    cursor.close()
                }
            }

            protected fun finalize() {
                query.release()
            }
        })
    }

    override suspend fun unblock(number: String) {
        CoroutinesRoom.execute(db, true, Callable {
            val statement = db.compileStatement("DELETE FROM blocked_numbers WHERE number = ?")
            statement.bindString(1, number)
            db.beginTransaction()
            try {
                statement.executeUpdateDelete()
                db.setTransactionSuccessful()
            } finally {
                db.endTransaction()
                statement.close()
            }
        })
    }

    override suspend fun unblockAll() {
        CoroutinesRoom.execute(db, true, Callable {
            val statement = db.compileStatement("DELETE FROM blocked_numbers")
            db.beginTransaction()
            try {
                statement.executeUpdateDelete()
                db.setTransactionSuccessful()
            } finally {
                db.endTransaction()
                statement.close()
            }
        })
    }
}
