/*
 * Returns a fragment's host as MainActivity, or null if detached or hosted elsewhere.
 */
package com.mellaren.dhealth

import androidx.fragment.app.Fragment
import com.mellaren.dhealth.activities.MainActivity

fun Fragment.myActivity(): MainActivity? = activity as? MainActivity
