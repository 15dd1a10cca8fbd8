/*
 * Binds the AppCompat drawer toggle to the main activity type without adding any behaviour. It
 * links the drawer layout to the toolbar's navigation button and its open and close descriptions.
 */
package com.mellaren.dhealth.activities

import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout

class NavDrawerToggle(activity: MainActivity, drawerLayout: DrawerLayout, toolbar: Toolbar, openDrawerContentDescRes: Int, closeDrawerContentDescRes: Int) :
        ActionBarDrawerToggle(activity, drawerLayout, toolbar, openDrawerContentDescRes, closeDrawerContentDescRes)
