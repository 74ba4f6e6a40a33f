/*
 * Implements CallDatabase on Room. It builds the SQLite open helper around a delegate that calls
 * back into onDatabaseOpened, and it watches call_history and blocked_numbers for invalidation.
 * clearAllTables empties both tables in one transaction. The DAOs are created lazily, one
 * CallDaoImpl and one BlockDaoImpl per database instance, and both share its helper. It declares
 * no auto migrations, no migration specs and no type converters.
 */
package com.zentenix.notchscreenview.db

import android.annotation.SuppressLint
import androidx.room.DatabaseConfiguration
import androidx.room.InvalidationTracker
import androidx.room.RoomOpenHelper
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import calldao.BlockDaoImpl
import calldao.CallDaoImpl
import app.callhistory.BlockDao
import app.callhistory.CallDao
import callhistory.CallDatabaseOpenHelperDelegate
import java.util.ArrayList
import java.util.Collections
import java.util.HashMap
import java.util.HashSet

@Suppress("DEPRECATION", "INTERNAL_COMPONENT_USED_IN_PUBLIC_INLINE")
@SuppressLint("RestrictedApi", "CheckResult")
class CallDatabase_Impl : CallDatabase() {

    @Volatile
    private var callDao_Impl: CallDaoImpl? = null

    @Volatile
    private var blockDao_Impl: BlockDaoImpl? = null

    /** Called by the open helper delegate once the database is open. */
    fun onDatabaseOpened(db: SupportSQLiteDatabase) {
        // Stores the open database and starts invalidation tracking on it, so observers of the two
        // tables can be told about changes.
        mDatabase = db
        internalInitInvalidationTracker(db)
    }

    override fun createOpenHelper(config: DatabaseConfiguration): SupportSQLiteOpenHelper {
        // The delegate gets this instance so it can call onDatabaseOpened once the database is
        // open.
        val openHelperCallback = RoomOpenHelper(
            config, CallDatabaseOpenHelperDelegate(this),
            "f062d45bb963bc00e51b8f4c5b53d2aa",
            "ab5f6465d4a758edd584089a26130da1"
        )
        val helperConfiguration = SupportSQLiteOpenHelper.Configuration.builder(config.context)
            .name(config.name)
            .callback(openHelperCallback)
            .build()
        // The concrete SQLite helper comes from the factory held in the config, not from this
        // class.
        return config.sqliteOpenHelperFactory.create(helperConfiguration)
    }

    override fun createInvalidationTracker(): InvalidationTracker {
        // Both tables are tracked; the empty maps mean no shadow tables and no views.
        return InvalidationTracker(this, HashMap(0), HashMap(0), "call_history", "blocked_numbers")
    }

    override fun clearAllTables() {
        // Room's assert throws if this is called on the main thread and main-thread queries have
        // not been allowed.
        super.assertNotMainThread()

        val writableDatabase_ = super.openHelper.writableDatabase
        try {
            super.beginTransaction()

            // Both deletes share one transaction, so either both tables are emptied or, if one
            // fails, neither is.
            writableDatabase_.execSQL("DELETE FROM `call_history`")
            writableDatabase_.execSQL("DELETE FROM `blocked_numbers`")

            super.setTransactionSuccessful()

        } finally {
            // endTransaction rolls back unless setTransactionSuccessful was reached, and it always
            // runs.
            super.endTransaction()

            // The checkpoint runs after the transaction ends. VACUUM is skipped while an outer
            // transaction is still open, because it cannot run inside one.
            writableDatabase_.query("PRAGMA wal_checkpoint(FULL)").close()
            if (!writableDatabase_.inTransaction()) {
                writableDatabase_.execSQL("VACUUM")
            }
        }
    }

    override fun callDao(): CallDao {
        // This fast path takes no lock. The second null check under synchronized means that racing
        // threads still create only one CallDaoImpl.
        if (callDao_Impl != null) return callDao_Impl as CallDaoImpl

        synchronized(this) {
            if (callDao_Impl == null) callDao_Impl = CallDaoImpl(this)

            return callDao_Impl as CallDaoImpl
        }
    }

    override fun blockDao(): BlockDao {
        // The same double-checked creation as callDao, applied to BlockDaoImpl.
        if (blockDao_Impl != null) return blockDao_Impl as BlockDaoImpl

        synchronized(this) {
            if (blockDao_Impl == null) blockDao_Impl = BlockDaoImpl(this)

            return blockDao_Impl as BlockDaoImpl
        }
    }

    override fun getAutoMigrations(autoMigrationSpecs: Map<Class<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
        return ArrayList()
    }

    override fun getRequiredTypeConverters(): Map<Class<*>, List<Class<*>>> {
        val map_ = HashMap<Class<*>, List<Class<*>>>()
        // Each DAO maps to an empty list, meaning that neither needs a type converter.
        map_[CallDao::class.java] = Collections.emptyList()
        map_[BlockDao::class.java] = Collections.emptyList()
        return map_
    }

    override fun getRequiredAutoMigrationSpecs(): Set<Class<out AutoMigrationSpec>> {
        return HashSet()
    }

}
