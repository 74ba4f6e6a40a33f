package com.zentenix.notchscreenview.db

import android.annotation.SuppressLint
import androidx.room.DatabaseConfiguration
import androidx.room.InvalidationTracker
import androidx.room.RoomOpenHelper
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import calldao.CallDaoImpl
import app.callhistory.CallDao
import callhistory.CallDatabaseOpenHelperDelegate
import java.util.ArrayList
import java.util.Collections
import java.util.HashMap
import java.util.HashSet
import sqlitedb.OpenHelper
import sqlitedb.OpenHelperConfiguration
import sqliteimpl.DefaultOpenHelper

@Suppress("DEPRECATION", "INTERNAL_COMPONENT_USED_IN_PUBLIC_INLINE")
@SuppressLint("RestrictedApi", "CheckResult")
class CallDatabase_Impl : CallDatabase() {

    @Volatile
    private var callDao_Impl: CallDaoImpl? = null

    override fun createOpenHelper(config: DatabaseConfiguration): OpenHelper {
        // The two hashes identify the schema; they must change whenever the call_history schema
        // changes.
        val openHelperCallback = RoomOpenHelper(
            config, CallDatabaseOpenHelperDelegate(this),
            "f062d45bb963bc00e51b8f4c5b53d2aa",
            "ab5f6465d4a758edd584089a26130da1"
        )
        val helperConfiguration = OpenHelperConfiguration(
            config.context,
            config.name,
            openHelperCallback,
            false
        )
        return config.sqliteOpenHelperFactory.create(helperConfiguration)
    }

    override fun createInvalidationTracker(): InvalidationTracker {
        // Only call_history is tracked; the empty maps mean no shadow tables and no views.
        return InvalidationTracker(this, HashMap(0), HashMap(0), "call_history")
    }

    override fun clearAllTables() {
        // Throws when called on the main thread.
        super.assertNotMainThread()

        val writableDatabase_ = (super.getOpenHelper() as DefaultOpenHelper).getWritableDatabase()
        try {
            super.beginTransaction()

            writableDatabase_.execSQL("DELETE FROM `call_history`")

            super.setTransactionSuccessful()

        } finally {
            // The checkpoint and VACUUM run after the transaction ends; VACUUM cannot run inside a
            // transaction, hence the inTransaction check.
            super.endTransaction()

            writableDatabase_.query("PRAGMA wal_checkpoint(FULL)").close()
            if (!writableDatabase_.inTransaction()) {
                writableDatabase_.execSQL("VACUUM")
            }
        }
    }

    override fun callDao(): CallDao {
        // Double-checked locking on the @Volatile field keeps one CallDaoImpl per database
        // instance.
        if (callDao_Impl != null) return callDao_Impl as CallDaoImpl

        synchronized(this) {
            if (callDao_Impl == null) callDao_Impl = CallDaoImpl(this)

            return callDao_Impl as CallDaoImpl
        }
    }

    override fun getAutoMigrations(autoMigrationSpecs: Map<Class<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
        return ArrayList()
    }

    override fun getRequiredTypeConverters(): Map<Class<*>, List<Class<*>>> {
        val map_ = HashMap<Class<*>, List<Class<*>>>()
        // CallDao needs no type converters.
        map_[CallDao::class.java] = Collections.emptyList()
        return map_
    }

    override fun getRequiredAutoMigrationSpecs(): Set<Class<out AutoMigrationSpec>> {
        return HashSet()
    }

}
