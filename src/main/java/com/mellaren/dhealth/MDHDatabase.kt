/*
 * Room database holding the single HealthRecord entity at schema version 2, exposed as a
 * process-wide singleton. The first getInstance call builds it and attaches DatabaseSeeder to fill
 * it with sample data.
 */
package com.mellaren.dhealth

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(
    entities = [HealthRecord::class],
    version = 2,
    exportSchema = false
)
abstract class MDHDatabase : RoomDatabase() {
    abstract fun healthDao(): HealthDao

    companion object DatabaseProvider {
        @Volatile private var INSTANCE: MDHDatabase? = null

        fun getInstance(context: Context): MDHDatabase {
            // This is double-checked locking. @Volatile makes a finished instance visible to other
            // threads, and the second null check inside the lock stops two threads from building
            // separate databases.
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: Room.databaseBuilder(
                    context.applicationContext,
                    MDHDatabase::class.java,
                    "mdh.db"
                ).addCallback(DatabaseSeeder(context.applicationContext)).build().also { INSTANCE = it }
            }
        }
    }
}
