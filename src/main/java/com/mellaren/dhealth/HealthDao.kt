/*
 * Room data-access interface for the health table: single and batch inserts, deletion, lookup by
 * timestamp, and a full scan sorted by millis.
 */
package com.mellaren.dhealth

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface HealthDao {

    /**
     * With REPLACE, a row whose primary key already exists is overwritten. The returned Long is
     * the new rowId.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(healthRecord: HealthRecord): Long

    @Delete
    fun delete(healthRecord: HealthRecord)

    @Query("SELECT * FROM health ORDER BY millis")
    fun getAll(): List<HealthRecord>

    /**
     * Returns at most one record, even when several records of different types share the same
     * millis.
     */
    @Query("SELECT * FROM health where millis = :m")
    fun getByMillis(m:Long): HealthRecord?

    @Query("INSERT INTO health VALUES (:uid,:type,:millis,:floatValue,:intValue,:intValue2,:stringValue,:notes)")
    fun insertValues(
        uid: Long,
        type: Int,
        millis: Long,
        floatValue: Float,
        intValue: Int,
        intValue2: Int,
        stringValue: String,
        notes: String)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(values: List<HealthRecord>)

    /**
     * Removes every row but leaves the table in place.
     */
    @Query("DELETE FROM health")
    fun clearAll()
}
