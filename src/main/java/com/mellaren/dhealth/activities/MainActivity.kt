/*
 * Hosts a navigation drawer beside one fragment container and sends every drawer item through
 * handleMenuAction, which swaps the main fragment, starts backup or restore, or hands links and
 * sharing to AdManager. onCreate builds the helpers, shows the home screen and asks the Play
 * update manager whether an update exists. If a flexible update is available, a button appears in
 * the drawer header. Pressing it registers UpdateInstallListener and starts the flow with request
 * code 111; onActivityResult stops listening on cancel or failure. A DOWNLOADED status, from
 * either path, shows a snackbar whose action installs the update.
 */
package com.mellaren.dhealth.activities

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentTransaction
import com.mellaren.dhealth.MDHDatabase
import com.mellaren.dhealth.R
import com.mellaren.dhealth.RequestCodes
import com.mellaren.dhealth.HealthMetrics.createFragment
import com.mellaren.dhealth.HealthMetrics.getFragmentTag
import com.mellaren.dhealth.databinding.MainActivityBinding
import com.mellaren.dhealth.databinding.NavUnlockBinding
import com.mellaren.dhealth.util.AdManager
import com.google.android.material.navigation.NavigationView
import com.google.android.material.snackbar.Snackbar
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.InstallState
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.ActivityResult
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.android.play.core.tasks.OnSuccessListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MainActivity : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener, View.OnClickListener {

    private lateinit var binding: MainActivityBinding
    private lateinit var drawerToggle: NavDrawerToggle
    /**
     * Drawer header binding, bound in onCreate before the update query is sent, because
     * updateListener reaches into it for updateButton.
     */
    lateinit var navHdr: NavUnlockBinding

    /**
     * Main layout, used as the snackbar anchor and as the view that posts deferred work; assigned
     * once in onCreate.
     */
    lateinit var root: View
        internal set

    lateinit var assistant: AdManager

    /**
     * Stays null until the first press of the update button, so every unregister call on it is a
     * safe call.
     */
    private var installListener: UpdateInstallListener? = null
    private lateinit var myDrive: MyDrive
    private lateinit var appUpdateManager: AppUpdateManager
    /**
     * Runs when the update-info task succeeds and does nothing once the activity is finishing. The
     * first matching case wins: an available update that allows the flexible type shows the
     * button; otherwise a download that has already finished shows the restart snackbar.
     */
    private val updateListener = OnSuccessListener<AppUpdateInfo> { appUpdateInfo ->
        if (!isFinishing && appUpdateInfo != null)
            when {
                appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE &&
                        appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE) -> {
                    navHdr.updateButton.apply {
                        visibility = View.VISIBLE
                        setOnClickListener {
                            // Hiding the button first stops a second flow from starting while one
                            // is running.
                            visibility = View.GONE
                            closeNavDrawer()
                            // The listener is created only once and reused on later presses;
                            // register ignores repeat calls.
                            installListener ?: run {
                                installListener = UpdateInstallListener()
                            }
                            installListener?.register()
                            // The listener is registered before the flow starts so the state
                            // changes the flow causes are received; 111 is the code
                            // onActivityResult checks.
                            appUpdateManager.startUpdateFlowForResult(
                                appUpdateInfo,
                                AppUpdateType.FLEXIBLE,
                                this@MainActivity,
                                111
                            )
                        }
                    }
                }
                appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED -> showUpdateSnackbar()
            }
    }

    inner class UpdateInstallListener : InstallStateUpdatedListener {

        /**
         * Makes register and unregister idempotent: the manager sees at most one registration, and
         * unregistering twice does nothing.
         */
        private var registered = false

        /** Reacts to changes of the install state. */
        override fun onStateUpdate(state: InstallState) {
            // PENDING, DOWNLOADING and INSTALLING keep listening. Every other state stops
            // listening.
            when (state.installStatus()) {
                InstallStatus.INSTALLED -> {
                    unregister()
                }
                InstallStatus.DOWNLOADED -> {
                    unregister()
                    showUpdateSnackbar()
                }
                InstallStatus.PENDING,
                InstallStatus.DOWNLOADING,
                InstallStatus.INSTALLING -> Unit
                else -> unregister()
            }
        }

        fun register() {
            if (!registered) appUpdateManager.registerListener(this)
            registered = true
        }

        fun unregister() {
            if (registered) appUpdateManager.unregisterListener(this)
            registered = false
        }
    }

    /**
     * Unlike closeDrawerIfOpen, this checks isDrawerOpen and gives no result, so a drawer that is
     * still sliding is left alone.
     */
    private fun closeNavDrawer() = with(binding) {
        if (drawerLayout.isDrawerOpen(navigationView))
            drawerLayout.closeDrawer(navigationView)
    }

    /**
     * The current fragment is removed in its own transaction and the new one is then put in with
     * the given tag. If createFragment returns null for the id, the container is left empty. The
     * tag is what onBackPressed reads to recognise the home screen.
     */
    private fun replaceMainFragment(id: Int, tag: String?, args: Bundle?) {
        with(supportFragmentManager) {
            findFragmentById(R.id.main)?.let {
                beginTransaction()
                    .remove(it)
                    .setTransition(FragmentTransaction.TRANSIT_NONE)
                    .commit()
            }
            createFragment(id)?.apply {
                arguments = args
                beginTransaction()
                    .replace(R.id.main, this, tag)
                    .setTransition(FragmentTransaction.TRANSIT_NONE)
                    .commit()
            }
        }
    }

    private fun showDefaultScreen() {
        handleMenuAction(R.id.mdh_frag)
        // Posting runs the purchase launch on a later pass of the main loop, after the home
        // fragment transaction has been queued.
        binding.mainLayout.post {
            assistant.launchPurchase()
        }
    }

    private fun closeDrawerIfOpen(): Boolean =
        if (binding.drawerLayout.isDrawerVisible(binding.navigationView)) {
            binding.drawerLayout.closeDrawer(binding.navigationView)
            true
        } else
            false

    private fun showUpdateSnackbar() {
        // LENGTH_INDEFINITE keeps the prompt on screen until the user acts, because the downloaded
        // update is only installed through completeUpdate.
        val snackbar = Snackbar.make(
            root,
            getString(R.string.app_update_downloaded),
            Snackbar.LENGTH_INDEFINITE
        )
        snackbar.setAction(getString(R.string.restart)) {
            appUpdateManager.completeUpdate()
        }
        snackbar.show()
    }

    fun startUnlock() {
        assistant.showPurchaseDialog()
    }

    /**
     * Ids that are not listed fall through to the empty branch and do nothing. Backup and restore
     * differ only in the number passed to myDrive.start, 0 or 1.
     */
    fun handleMenuAction(id: Int) {
        val tag = getFragmentTag(id)
        when (id) {
            R.id.entry_frag,
            R.id.mdh_frag -> replaceMainFragment(id, tag, null)
            R.id.backup -> myDrive.start(0)
            R.id.restore -> myDrive.start(1)
            R.id.more_apps -> assistant.openUrl("market://search?q=pub:Example Publisher")
            R.id.gps_app -> assistant.openUrl("market://details?id=com.mellaren.gpswidget")
            R.id.music_app -> assistant.openUrl("market://details?id=com.mellaren.musicplayer")
            R.id.signal_app -> assistant.openUrl("market://details?id=com.mellaren.networkwidget")
            R.id.storage_app -> assistant.openUrl("market://details?id=com.mellaren.partition")
            R.id.share_app -> assistant.shareApp(getString(R.string.app_name), getString(R.string.app_name_desc))
            R.id.leave_rating -> assistant.openUrl("market://details?id=com.mellaren.dhealth")
            R.id.website -> assistant.openUrl("https://developer.example")
            R.id.privacy -> assistant.openUrl("https://developer.example/privacy-policy")
            // Uses the literal tag "mdhtag", which is the tag onBackPressed treats as home.
            R.id.nav_home -> replaceMainFragment(R.id.mdh_frag, "mdhtag", null)
            else -> {}
        }
    }

    /**
     * Returning true marks the item as handled, and the drawer closes after the action.
     */
    override fun onNavigationItemSelected(menuItem: MenuItem): Boolean {
        handleMenuAction(menuItem.itemId)
        closeNavDrawer()
        return true
    }

    /**
     * For code 111, only a cancel or a failed in-app update stops listening. Any other result,
     * such as OK, keeps the listener registered, so the later DOWNLOADED state still shows the
     * snackbar. Sign-in results reach myDrive only when they are OK and carry data. All other
     * codes go to the superclass.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 111) {
            when (resultCode) {
                RESULT_CANCELED -> {
                    installListener?.unregister()
                }
                ActivityResult.RESULT_IN_APP_UPDATE_FAILED -> installListener?.unregister()
            }
        } else
            if (requestCode == RequestCodes.signIn) {
                if (resultCode == RESULT_OK && data != null) {
                    myDrive.onSignInResult(data)
                }
            } else
                super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * An open or sliding drawer uses up the press first. On a non-home fragment, back posts a
     * switch to home, so leaving the entry screen takes two presses. The first returns to home;
     * the second removes the home fragment and then runs the default back handling. With no
     * fragment, or an untagged one, the default handling runs directly.
     */
    override fun onBackPressed() {
        if (closeDrawerIfOpen())
            return
        with(supportFragmentManager) {
            val currentFragment = findFragmentById(R.id.main)
            val currentTag = currentFragment?.tag
            if (currentFragment != null && currentTag != null)
                when (currentTag) {
                    "mdhtag" -> {
                        beginTransaction().remove(currentFragment).commit()
                        try {
                            super.onBackPressed()
                        } catch (ignored: IllegalStateException) {
                        }
                    }
                    else -> {
                        root.post {
                            handleMenuAction(R.id.mdh_frag)
                        }
                    }
                }
            else
                super.onBackPressed()
        }
    }

    override fun onClick(v: View?) {
        // Only the header unlock layout is handled; this activity is registered as the click
        // listener only on that layout.
        if (v?.id == R.id.nav_unlock_layout) {
            closeDrawerIfOpen()
            startUnlock()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Forwarding the change keeps the toolbar drawer indicator in step after rotation or
        // resizing.
        drawerToggle.onConfigurationChanged(newConfig)
    }

    /**
     * The order here matters. assistant must exist before showDefaultScreen posts launchPurchase.
     * appUpdateManager and navHdr must be set before the update query at the end, whose listener
     * uses both.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = MainActivityBinding.inflate(LayoutInflater.from(this))
        setContentView(binding.root)
        assistant = AdManager(
            activity = this,
            adView = binding.adView,
            configDefaults = R.xml.remote_config_defaults,
            rsaKey = getString(R.string.rsakey),
            interstitialId = null
        )
        assistant.initRemoteConfig()
        appUpdateManager = AppUpdateManagerFactory.create(this)
        myDrive = MyDrive(this)
        root = binding.mainLayout
        setSupportActionBar(binding.includes.toolbar)
        drawerToggle =
            NavDrawerToggle(this, binding.drawerLayout, binding.includes.toolbar, R.string.open, R.string.close)
        binding.drawerLayout.addDrawerListener(drawerToggle)
        binding.navigationView.setNavigationItemSelectedListener(this)
        // The unlock header is taken as header view 0 of the navigation view.
        navHdr = NavUnlockBinding.bind(binding.navigationView.getHeaderView(0))
        navHdr.layout.setOnClickListener(this)

        // Query the table once in the background at start-up
        CoroutineScope(Dispatchers.Main).launch {
            withContext(Dispatchers.IO) {
                val dao =
                    MDHDatabase.getInstance(applicationContext).healthDao()
                dao.getAll()
            }
        }
        showDefaultScreen()
        appUpdateManager.appUpdateInfo.addOnSuccessListener(updateListener)
    }

    override fun onDestroy() {
        // Ads are released before the superclass teardown. The install listener is unregistered so
        // the update manager stops calling back into this activity.
        assistant.destroyAds()
        super.onDestroy()
        binding.drawerLayout.removeDrawerListener(drawerToggle)
        installListener?.unregister()
    }

    /**
     * The drawer toggle gets the first chance to consume the toolbar's navigation button.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean =
        drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item)

    override fun onPause() {
        // Ad pausing and resuming mirror onPause and onResume so ads run only while the activity
        // is in the foreground.
        assistant.pauseAds()
        super.onPause()
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // Syncing after onPostCreate makes the indicator match the drawer state restored from
        // savedInstanceState.
        drawerToggle.syncState()
    }

    override fun onResume() {
        super.onResume()
        assistant.resumeAds()
    }
}
