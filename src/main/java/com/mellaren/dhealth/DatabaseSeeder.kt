/*
 * Fills a newly created database with sample health records of types 0 to 9. Room calls onCreate
 * once, when it creates the database file, and not on later opens. The rows are built on a
 * background coroutine and written in a single batch insert. Each row's date is turned into epoch
 * milliseconds before it is stored.
 */
package com.mellaren.dhealth

import android.content.Context
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.text.SimpleDateFormat
import java.util.Locale

class DatabaseSeeder(val context: Context) : RoomDatabase.Callback() {
    override fun onCreate(db: SupportSQLiteDatabase) {
        super.onCreate(db)
        // The seeding runs in its own coroutine, so it does not block whatever opened the
        // database. A query made at the same moment may find the table still empty.
        CoroutineScope(Dispatchers.IO).launch {
            // The DAO comes from the shared singleton rather than from the raw db handle passed to
            // this method.
            val dao = MDHDatabase.getInstance(context).healthDao()
            val rows = mutableListOf<HealthRecord>()
            // This pattern has no time fields. parse(String) reads only from the start of the text
            // and ignores what follows, so the trailing " 18:10:45" is dropped and each millis
            // value is midnight in the default time zone. One-digit months such as "1" still parse
            // under MM. A null Date would store millis 0.
            val sdf = SimpleDateFormat("yyyy/MM/dd", Locale.US)
            // Type 0 rows carry floatValue; types 1 to 5, 8 and 9 carry intValue.
            rows.add(HealthRecord(millis = sdf.parse("2001/1/29 18:10:45")?.time ?: 0L, floatValue = 4.6f))
            rows.add(HealthRecord(millis = sdf.parse("2004/2/2 18:10:45")?.time ?: 0L, floatValue = 4.8f))
            rows.add(HealthRecord(millis = sdf.parse("2008/3/9 18:10:45")?.time ?: 0L, floatValue = 5.4f))
            // Only some rows set notes. The other rows keep HealthRecord's default value.
            rows.add(HealthRecord(millis = sdf.parse("2010/4/3 18:10:45")?.time ?: 0L, floatValue = 5.7f, notes = "oh oh"))
            rows.add(HealthRecord(millis = sdf.parse("2012/5/8 18:10:45")?.time ?: 0L, floatValue = 6.4f, notes = "Time to do something"))
            rows.add(HealthRecord(millis = sdf.parse("2014/10/9 18:10:45")?.time ?: 0L, floatValue = 7.0f))
            rows.add(HealthRecord(millis = sdf.parse("2016/11/2 18:10:45")?.time ?: 0L, floatValue = 5.6f))

            // Several types reuse the same dates, such as 2001/1/29 and 2004/2/2. So records of
            // different types share identical millis values, which matters for
            // HealthDao.getByMillis.
            rows.add(HealthRecord(type = 1, millis = sdf.parse("2001/1/29 18:10:45")?.time ?: 0L, intValue = 120))
            rows.add(HealthRecord(type = 1, millis = sdf.parse("2004/2/2 18:10:45")?.time ?: 0L, intValue = 150))
            rows.add(HealthRecord(type = 1, millis = sdf.parse("2008/2/2 18:10:45")?.time ?: 0L, intValue = 180))

            // Type 6 rows are the only ones that fill both intValue and intValue2.
            rows.add(HealthRecord(type = 6, millis = sdf.parse("2001/1/29 18:10:45")?.time ?: 0L, intValue = 120, intValue2 = 80))
            rows.add(HealthRecord(type = 6, millis = sdf.parse("2004/2/2 18:10:45")?.time ?: 0L, intValue = 150, intValue2 = 90))
            rows.add(HealthRecord(type = 6, millis = sdf.parse("2008/2/2 18:10:45")?.time ?: 0L, intValue = 180, intValue2 = 100))

            rows.add(HealthRecord(type = 2, millis = sdf.parse("2001/1/29 18:10:45")?.time ?: 0L, intValue = 30))
            rows.add(HealthRecord(type = 2, millis = sdf.parse("2004/2/2 18:10:45")?.time ?: 0L, intValue = 40))
            rows.add(HealthRecord(type = 2, millis = sdf.parse("2008/2/2 18:10:45")?.time ?: 0L, intValue = 50))

            rows.add(HealthRecord(type = 3, millis = sdf.parse("2001/1/29 18:10:45")?.time ?: 0L, intValue = 120))
            rows.add(HealthRecord(type = 3, millis = sdf.parse("2004/2/2 18:10:45")?.time ?: 0L, intValue = 150))
            rows.add(HealthRecord(type = 3, millis = sdf.parse("2008/2/2 18:10:45")?.time ?: 0L, intValue = 180))

            rows.add(HealthRecord(type = 4, millis = sdf.parse("2001/1/29 18:10:45")?.time ?: 0L, intValue = 180))
            rows.add(HealthRecord(type = 4, millis = sdf.parse("2004/2/2 18:10:45")?.time ?: 0L, intValue = 200))
            rows.add(HealthRecord(type = 4, millis = sdf.parse("2008/2/2 18:10:45")?.time ?: 0L, intValue = 240))

            rows.add(HealthRecord(type = 5, millis = sdf.parse("2001/1/29 18:10:45")?.time ?: 0L, intValue = 20))
            rows.add(HealthRecord(type = 5, millis = sdf.parse("2004/2/2 18:10:45")?.time ?: 0L, intValue = 25))
            rows.add(HealthRecord(type = 5, millis = sdf.parse("2008/2/2 18:10:45")?.time ?: 0L, intValue = 25))

            // Type 7 carries text in stringValue instead of a number.
            rows.add(HealthRecord(type = 7, millis = sdf.parse("2014/12/2 18:10:45")?.time ?: 0L, stringValue = "Gym"))
            rows.add(HealthRecord(type = 8, millis = sdf.parse("2001/1/29 18:10:45")?.time ?: 0L, intValue = 100))
            rows.add(HealthRecord(type = 8, millis = sdf.parse("2004/2/2 18:10:45")?.time ?: 0L, intValue = 110))
            rows.add(HealthRecord(type = 8, millis = sdf.parse("2008/2/2 18:10:45")?.time ?: 0L, intValue = 120))

            rows.add(HealthRecord(type = 9, millis = sdf.parse("2001/1/29 18:10:45")?.time ?: 0L, intValue = 140))
            rows.add(HealthRecord(type = 9, millis = sdf.parse("2004/2/2 18:10:45")?.time ?: 0L, intValue = 170))
            rows.add(HealthRecord(type = 9, millis = sdf.parse("2008/2/2 18:10:45")?.time ?: 0L, intValue = 200))

            // All rows go in one call, with the REPLACE conflict rule declared on insertAll.
            dao.insertAll(rows)
        }
    }
}
