/*
 * Applies the stored dark-mode choice to AppCompat when the process starts.
 */
package com.mellaren.dhealth

import android.app.Application
import androidx.appcompat.app.AppCompatDelegate
import com.mellaren.dhealth.util.getDefaultPrefs

class MyApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        val prefs = getDefaultPrefs()
        val appDarkModeKey = getString(R.string.app_dark_mode)
        // When nothing is stored, it falls back to 2, which is AppCompatDelegate.MODE_NIGHT_YES.
        AppCompatDelegate.setDefaultNightMode(prefs.getInt(appDarkModeKey, 2))
    }
}
