package calldao

import android.database.Cursor
import androidx.room.CoroutinesRoom
import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.util.query as dbQuery
import androidx.sqlite.db.SupportSQLiteStatement
import app.callhistory.CallDao
import app.callhistory.CallRecord
import java.util.concurrent.Callable
import kotlinx.coroutines.flow.Flow

/** The DAO of call_history, written as Room would generate it. */
class CallDaoImpl(private val db: RoomDatabase) : CallDao {

    private val insertionAdapter = object : EntityInsertionAdapter<CallRecord>(db) {
        override fun createQuery(): String =
            "INSERT OR ABORT INTO `call_history` (`id`,`number`,`name`,`status`,`time`,`duration`) " +
                "VALUES (nullif(?, 0),?,?,?,?,?)"

        override fun bind(statement: SupportSQLiteStatement, entity: CallRecord) {
            statement.bindLong(1, entity.id.toLong())
            statement.bindString(2, entity.number)
            val name = entity.name
            if (name == null) statement.bindNull(3) else statement.bindString(3, name)
            statement.bindString(4, entity.status)
            statement.bindString(5, entity.time)
            statement.bindString(6, entity.duration)
        }
    }

    override suspend fun insert(call: CallRecord) {
        CoroutinesRoom.execute(db, true, Callable {
            db.beginTransaction()
            try {
                insertionAdapter.insert(call)
                db.setTransactionSuccessful()
            } finally {
                db.endTransaction()
            }
        })
    }

    override fun getCalls(): Flow<List<CallRecord>> {
        val query = RoomSQLiteQuery.acquire("SELECT * FROM call_history ORDER BY id DESC", 0)
        return CoroutinesRoom.createFlow(db, false, arrayOf("call_history"), object : Callable<List<CallRecord>> {
            override fun call(): List<CallRecord> {
                val cursor = dbQuery(db, query, false, null)
                try {
                    val result = ArrayList<CallRecord>(cursor.count)
                    while (cursor.moveToNext()) result.add(readRecord(cursor))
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

    override fun getLastCall(): Flow<CallRecord?> {
        val query = RoomSQLiteQuery.acquire("SELECT * FROM call_history ORDER BY id DESC LIMIT 1", 0)
        return CoroutinesRoom.createFlow(db, false, arrayOf("call_history"), object : Callable<CallRecord?> {
            override fun call(): CallRecord? {
                val cursor = dbQuery(db, query, false, null)
                try {
                    return if (cursor.moveToFirst()) readRecord(cursor) else null
                } finally {
                    cursor.close()
                }
            }

            protected fun finalize() {
                query.release()
            }
        })
    }

    private fun readRecord(cursor: Cursor): CallRecord {
        val nameIndex = cursor.getColumnIndexOrThrow("name")
        return CallRecord(
            id = cursor.getInt(cursor.getColumnIndexOrThrow("id")),
            number = cursor.getString(cursor.getColumnIndexOrThrow("number")),
            name = if (cursor.isNull(nameIndex)) null else cursor.getString(nameIndex),
            status = cursor.getString(cursor.getColumnIndexOrThrow("status")),
            time = cursor.getString(cursor.getColumnIndexOrThrow("time")),
            duration = cursor.getString(cursor.getColumnIndexOrThrow("duration"))
        )
    }
}
