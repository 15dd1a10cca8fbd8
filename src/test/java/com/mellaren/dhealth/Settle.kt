package com.mellaren.dhealth

import android.os.Looper
import org.robolectric.Shadows.shadowOf

/**
 * Runs the main looper until the app's background work (database IO, Drive calls) has delivered
 * and done holds, failing after 10 s.
 */
fun settle(done: () -> Boolean = { true }) {
    val end = System.currentTimeMillis() + 10_000
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) break
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(20)
    }
    Thread.sleep(50)
    shadowOf(Looper.getMainLooper()).idle()
}
