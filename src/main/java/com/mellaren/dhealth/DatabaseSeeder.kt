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
        // Seeding runs on a separate IO coroutine instead of inside this callback, which runs
        // while the database is being opened.
        CoroutineScope(Dispatchers.IO).launch {
            val dao = MDHDatabase.getDatabase(context).healthDao()
            val rows = mutableListOf<MDHT>()
            // Only the date part is parsed and the trailing " 18:10:45" is ignored. So "2001/1/29
            // 18:10:45" becomes 29 Jan 2001 at midnight in the device time zone.
            val sdf = SimpleDateFormat("yyyy/MM/dd", Locale.US)
            // Type 0 rows carry fValue; types 1 to 5, 8 and 9 carry iValue.
            rows.add(MDHT(millis = sdf.parse("2001/1/29 18:10:45")?.time ?: 0L, fValue = 4.6f))
            rows.add(MDHT(millis = sdf.parse("2004/2/2 18:10:45")?.time ?: 0L, fValue = 4.8f))
            rows.add(MDHT(millis = sdf.parse("2008/3/9 18:10:45")?.time ?: 0L, fValue = 5.4f))
            rows.add(MDHT(millis = sdf.parse("2010/4/3 18:10:45")?.time ?: 0L, fValue = 5.7f, notes = "oh oh"))
            rows.add(MDHT(millis = sdf.parse("2012/5/8 18:10:45")?.time ?: 0L, fValue = 6.4f, notes = "Time to do something"))
            rows.add(MDHT(millis = sdf.parse("2014/10/9 18:10:45")?.time ?: 0L, fValue = 7.0f))
            rows.add(MDHT(millis = sdf.parse("2016/11/2 18:10:45")?.time ?: 0L, fValue = 5.6f))

            rows.add(MDHT(type = 1, millis = sdf.parse("2001/1/29 18:10:45")?.time ?: 0L, iValue = 120))
            rows.add(MDHT(type = 1, millis = sdf.parse("2004/2/2 18:10:45")?.time ?: 0L, iValue = 150))
            rows.add(MDHT(type = 1, millis = sdf.parse("2008/2/2 18:10:45")?.time ?: 0L, iValue = 180))

            // Type 6 rows are the only ones that fill both iValue and iValue2.
            rows.add(MDHT(type = 6, millis = sdf.parse("2001/1/29 18:10:45")?.time ?: 0L, iValue = 120, iValue2 = 80))
            rows.add(MDHT(type = 6, millis = sdf.parse("2004/2/2 18:10:45")?.time ?: 0L, iValue = 150, iValue2 = 90))
            rows.add(MDHT(type = 6, millis = sdf.parse("2008/2/2 18:10:45")?.time ?: 0L, iValue = 180, iValue2 = 100))

            rows.add(MDHT(type = 2, millis = sdf.parse("2001/1/29 18:10:45")?.time ?: 0L, iValue = 30))
            rows.add(MDHT(type = 2, millis = sdf.parse("2004/2/2 18:10:45")?.time ?: 0L, iValue = 40))
            rows.add(MDHT(type = 2, millis = sdf.parse("2008/2/2 18:10:45")?.time ?: 0L, iValue = 50))

            rows.add(MDHT(type = 3, millis = sdf.parse("2001/1/29 18:10:45")?.time ?: 0L, iValue = 120))
            rows.add(MDHT(type = 3, millis = sdf.parse("2004/2/2 18:10:45")?.time ?: 0L, iValue = 150))
            rows.add(MDHT(type = 3, millis = sdf.parse("2008/2/2 18:10:45")?.time ?: 0L, iValue = 180))

            rows.add(MDHT(type = 4, millis = sdf.parse("2001/1/29 18:10:45")?.time ?: 0L, iValue = 180))
            rows.add(MDHT(type = 4, millis = sdf.parse("2004/2/2 18:10:45")?.time ?: 0L, iValue = 200))
            rows.add(MDHT(type = 4, millis = sdf.parse("2008/2/2 18:10:45")?.time ?: 0L, iValue = 240))

            rows.add(MDHT(type = 5, millis = sdf.parse("2001/1/29 18:10:45")?.time ?: 0L, iValue = 20))
            rows.add(MDHT(type = 5, millis = sdf.parse("2004/2/2 18:10:45")?.time ?: 0L, iValue = 25))
            rows.add(MDHT(type = 5, millis = sdf.parse("2008/2/2 18:10:45")?.time ?: 0L, iValue = 25))

            // Type 7 carries text in sValue instead of a number.
            rows.add(MDHT(type = 7, millis = sdf.parse("2014/12/2 18:10:45")?.time ?: 0L, sValue = "Gym"))
            rows.add(MDHT(type = 8, millis = sdf.parse("2001/1/29 18:10:45")?.time ?: 0L, iValue = 100))
            rows.add(MDHT(type = 8, millis = sdf.parse("2004/2/2 18:10:45")?.time ?: 0L, iValue = 110))
            rows.add(MDHT(type = 8, millis = sdf.parse("2008/2/2 18:10:45")?.time ?: 0L, iValue = 120))

            rows.add(MDHT(type = 9, millis = sdf.parse("2001/1/29 18:10:45")?.time ?: 0L, iValue = 140))
            rows.add(MDHT(type = 9, millis = sdf.parse("2004/2/2 18:10:45")?.time ?: 0L, iValue = 170))
            rows.add(MDHT(type = 9, millis = sdf.parse("2008/2/2 18:10:45")?.time ?: 0L, iValue = 200))

            // All rows go in one call, and every uid is 0, so each row gets a fresh id. Rows of
            // different types share the same millis.
            dao.insertAll(rows)
        }
    }
}
