package com.zentenix.notchscreenview.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import app.callhistory.BlockDao
import app.callhistory.CallDao
import app.callhistory.CallRecord
import entity.BlockedNumber

/** The app's Room database: recorded calls and blocked numbers. One instance per process. */
@Database(entities = [CallRecord::class, BlockedNumber::class], version = 1, exportSchema = false)
abstract class CallDatabase : RoomDatabase() {

    abstract fun callDao(): CallDao

    abstract fun blockDao(): BlockDao

    companion object {
        @Volatile
        private var INSTANCE: CallDatabase? = null

        fun getInstance(context: Context): CallDatabase =
            INSTANCE ?: synchronized(this) {
                INSTANCE ?: Room.databaseBuilder(
                    context.applicationContext,
                    CallDatabase::class.java,
                    "call_database"
                ).build().also { INSTANCE = it }
            }

        fun getDatabase(context: Context): CallDatabase = getInstance(context)
    }
}
