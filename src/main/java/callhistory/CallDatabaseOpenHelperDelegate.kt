package callhistory

import androidx.room.RoomOpenHelper
import androidx.room.util.TableInfo
import androidx.sqlite.db.SupportSQLiteDatabase
import com.zentenix.notchscreenview.db.CallDatabase_Impl

/**
 * Creates, drops and checks the schema of [CallDatabase_Impl] (version 1): call_history and
 * blocked_numbers.
 */
class CallDatabaseOpenHelperDelegate(private val database: CallDatabase_Impl) : RoomOpenHelper.Delegate(1) {

    override fun createAllTables(db: SupportSQLiteDatabase) {
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS `call_history` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                "`number` TEXT NOT NULL, `name` TEXT, `status` TEXT NOT NULL, `time` TEXT NOT NULL, " +
                "`duration` TEXT NOT NULL)"
        )
        db.execSQL("CREATE TABLE IF NOT EXISTS `blocked_numbers` (`number` TEXT NOT NULL, PRIMARY KEY(`number`))")
    }

    override fun dropAllTables(db: SupportSQLiteDatabase) {
        db.execSQL("DROP TABLE IF EXISTS `call_history`")
        db.execSQL("DROP TABLE IF EXISTS `blocked_numbers`")
    }

    override fun onCreate(db: SupportSQLiteDatabase) {
    }

    override fun onOpen(db: SupportSQLiteDatabase) {
        database.onDatabaseOpened(db)
    }

    override fun onPreMigrate(db: SupportSQLiteDatabase) {
    }

    override fun onPostMigrate(db: SupportSQLiteDatabase) {
    }

    /** The schema is valid when each table has every column the entities declare. */
    override fun onValidateSchema(db: SupportSQLiteDatabase): RoomOpenHelper.ValidationResult {
        val expected = mapOf(
            "call_history" to setOf("id", "number", "name", "status", "time", "duration"),
            "blocked_numbers" to setOf("number")
        )
        for ((table, columns) in expected) {
            val found = TableInfo.read(db, table).columns.keys
            if (!found.containsAll(columns)) {
                return RoomOpenHelper.ValidationResult(
                    false,
                    "$table(${javaClass.name}).\n Expected columns:\n$columns\n Found:\n$found"
                )
            }
        }
        return RoomOpenHelper.ValidationResult(true, null)
    }
}
