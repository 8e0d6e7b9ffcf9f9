/*
 * Shows four tab fragments in separate containers, switches between them by visibility from a
 * bottom navigation bar, and tracks device location in a static field. onCreate builds the
 * location callback, commits the four tab fragments through init, builds the location request,
 * then checks location settings. A successful check either asks for permission or starts updates;
 * a resolvable failure opens a settings dialog, and its result runs the check again. Pages that
 * fragments push through inflateFragment go on the one shared back stack under tab-specific names,
 * and onBackPressed pops them for the visible tab only.
 */
package com.ralmeren.android.activities

import android.Manifest
import android.content.Intent
import android.content.IntentSender
import android.content.pm.PackageManager
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.ralmeren.android.R
import com.ralmeren.android.fragments.contact.ContactAgenciesFragment
import com.ralmeren.android.fragments.contact.ContactProfileChooserFragment
import com.ralmeren.android.fragments.contact.FragContactProfile
import com.ralmeren.android.fragments.dclic.DClicFragment
import com.ralmeren.android.fragments.home.HomeFragment
import com.ralmeren.android.fragments.housing.HousingFragment
import com.ralmeren.android.fragments.housing.HousingsLocationFragment
import com.ralmeren.android.interfaces.IFragmentNavigation
import com.ralmeren.android.networking.LoginHelper
import com.ralmeren.android.utils.Preferences
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.material.bottomnavigation.BottomNavigationView

import io.reactivex.functions.Action

/**
 * Implements IFragmentNavigation so fragments can push pages into a container, and
 * OnHomeFragmentListener so home shortcuts can select a bottom bar item, which runs the same
 * listener as a tap.
 */
class HomeNavigationActivity : BaseActivity(), IFragmentNavigation, HomeFragment.OnHomeFragmentListener {

    /**
     * Each tab fragment is created once with the activity and never replaced by tab switches;
     * switching only changes container visibility, so a hidden tab keeps its fragment and views.
     */
    private val housingFragment: HousingFragment = HousingFragment.newInstance()
    private val contactProfile: ContactProfileChooserFragment = ContactProfileChooserFragment.newInstance()
    private val dClicFragment: DClicFragment = DClicFragment.newInstance()
    private val homeFragment: HomeFragment = HomeFragment.newInstance()
    /**
     * This holds the last page pushed by inflateFragment.
     */
    private var fragment: Fragment? = null

    companion object {
        /**
         * Written only by the location callback and kept in the companion, so it outlives any one
         * activity instance. It stays null until the first result arrives, or when a result
         * carries no location.
         */
        var userLastlocation: Location? = null
        private val TAG: String = HomeNavigationActivity::class.java.simpleName
        /**
         * Serves as the request code for both the permission request and the settings resolution
         * dialog; onRequestPermissionsResult and onActivityResult both match on it.
         */
        private const val REQUEST_CHECK_GEO_SETTINGS = 1
    }

    private lateinit var fusedLocationClient: FusedLocationProviderClient
    private lateinit var locationCallback: LocationCallback

    interface ILocationListener {
        fun onLocationChanged(location: Location?)
    }

    private var locationRequest: LocationRequest? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home_navigation_layout)
        this.window?.statusBarColor = ContextCompat.getColor(this, R.color.red_light_color)

        // init location client
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this)
        // The callback only stores the newest fix and notifies nobody, so readers must poll
        // userLastlocation.
        locationCallback = object : LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult?) {
                userLastlocation = locationResult?.lastLocation
            }
        }
        // setupLocation must run before checkLocationSettings. Otherwise locationRequest is still
        // null, the check's let block is skipped, and no updates ever start.
        init()
        setupLocation()
        checkLocationSettings()
        // Attached after init, so the first state (home visible, red status bar) is set without
        // going through the listener.
        findViewById<BottomNavigationView>(R.id.bottom_navigation_view_id).setOnNavigationItemSelectedListener(navItemSelectedListener)
    }

    private fun init() {
        // An empty message means no arguments bundle is set, and false keeps the tab roots off the
        // back stack, so back navigation never removes them.
        doFragmentTransaction(R.id.main_container_home, homeFragment, HomeFragment.getTAG(), false, "")
        doFragmentTransaction(R.id.main_container_housing, housingFragment, HousingFragment.TAG, false, "")
        doFragmentTransaction(R.id.main_container_dclic, dClicFragment, DClicFragment.getTAG(), false, "")
        doFragmentTransaction(R.id.main_container_contact, contactProfile, ContactProfileChooserFragment.TAG, false, "")

        // INVISIBLE hides the other containers but keeps them laid out, which leaves their
        // fragments attached.
        findViewById<FrameLayout>(R.id.main_container_home).visibility = View.VISIBLE
        findViewById<FrameLayout>(R.id.main_container_contact).visibility = View.INVISIBLE
        findViewById<FrameLayout>(R.id.main_container_dclic).visibility = View.INVISIBLE
        findViewById<FrameLayout>(R.id.main_container_housing).visibility = View.INVISIBLE
    }

    private fun setupLocation() {
        // If create() gives null, the safe call leaves locationRequest null and
        // checkLocationSettings does nothing.
        locationRequest = LocationRequest.create()?.apply {
            // Updates are asked for about every 10000 ms but may arrive as often as every 5000 ms
            // when location is already being computed for other requests.
            interval = 10000 // 10s 10000
            fastestInterval = 5000 // 5s 5000
            priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        }
    }

    /**
     * Asks Play services whether the device settings can satisfy locationRequest. The answer comes
     * back asynchronously to the success or failure listener below.
     */
    private fun checkLocationSettings() {
        locationRequest?.let {
            val builder = LocationSettingsRequest.Builder().addLocationRequest(it)
            val settingsClient = LocationServices.getSettingsClient(this)
            val task = settingsClient.checkLocationSettings(builder.build())
            // callbacks
            task.addOnSuccessListener(object :
                    OnSuccessListener<LocationSettingsResponse> {
                override fun onSuccess(response: LocationSettingsResponse?) {
                    // Updates start when either fine or coarse location is granted. Only when both
                    // are missing are both asked for together, and the answer goes to
                    // onRequestPermissionsResult.
                    if ((ContextCompat.checkSelfPermission(this@HomeNavigationActivity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                        && (ContextCompat.checkSelfPermission(this@HomeNavigationActivity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
                        // request permission if necessary
                        ActivityCompat.requestPermissions(this@HomeNavigationActivity, arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION), REQUEST_CHECK_GEO_SETTINGS)
                    } else {
                        // A null looper makes the callback run on the looper of the calling
                        // thread, which here is the thread running the success listener.
                        fusedLocationClient.requestLocationUpdates(it, locationCallback, null)
                    }
                }
            })
            task.addOnFailureListener(object : OnFailureListener {
                override fun onFailure(exception: Exception) {
                    // Only a resolvable failure shows a dialog. Any other exception is dropped
                    // without a log, so no updates start and nothing retries.
                    if (exception is ResolvableApiException) {
                        try {
                            // The user's choice in the dialog returns to onActivityResult under
                            // REQUEST_CHECK_GEO_SETTINGS.
                            exception.startResolutionForResult(this@HomeNavigationActivity, REQUEST_CHECK_GEO_SETTINGS)
                        } catch (sendEx: IntentSender.SendIntentException) {
                            Log.e(TAG, "Error => $sendEx")
                        }
                    }
                }
            })
        }
    }

    /**
     * If the user declines the dialog, resultCode is not RESULT_OK, and location stays off until
     * checkLocationSettings runs again.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Location was switched on from the settings dialog: check again, which starts updates.
        if (requestCode == REQUEST_CHECK_GEO_SETTINGS && resultCode == RESULT_OK) checkLocationSettings()
    }

    override fun onDestroy() {
        // Removing the callback before super stops it from writing userLastlocation after the
        // activity is gone; the last stored value is kept.
        fusedLocationClient.removeLocationUpdates(locationCallback)
        super.onDestroy()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        when (requestCode) {
            REQUEST_CHECK_GEO_SETTINGS -> {
                // This reads the current permission state rather than grantResults, so a grant of
                // either permission is enough, and denying both leaves updates off without a
                // message.
                if ((ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                    || (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
                    // locationRequest is non-null here because the permission request is only made
                    // from inside the let block of checkLocationSettings.
                    fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, null)
                }
            }
        }
    }

    /**
     * Each tab branch clears the translucent status flag, enables system bar backgrounds, sets
     * that tab's color (blue for housing, red for home and contact), then shows its container and
     * hides the other three. Returning true marks the item as selected.
     */
    private val navItemSelectedListener: BottomNavigationView.OnNavigationItemSelectedListener =
            BottomNavigationView.OnNavigationItemSelectedListener { item ->
                return@OnNavigationItemSelectedListener when (item.itemId) {
                    R.id.home_item_id -> {
                        this.window?.run {
                            this.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                            this.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                            this.statusBarColor = ContextCompat.getColor(this@HomeNavigationActivity, R.color.red_light_color)
                        }

                        findViewById<FrameLayout>(R.id.main_container_home).visibility = View.VISIBLE
                        findViewById<FrameLayout>(R.id.main_container_contact).visibility = View.INVISIBLE
                        findViewById<FrameLayout>(R.id.main_container_dclic).visibility = View.INVISIBLE
                        findViewById<FrameLayout>(R.id.main_container_housing).visibility = View.INVISIBLE

                        true
                    }
                    R.id.housing_item_id -> {
                        this.window?.run {
                            this.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                            this.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                            this.statusBarColor = ContextCompat.getColor(this@HomeNavigationActivity, R.color.blue_azur_color)
                        }
                        findViewById<FrameLayout>(R.id.main_container_home).visibility = View.INVISIBLE
                        findViewById<FrameLayout>(R.id.main_container_contact).visibility = View.INVISIBLE
                        findViewById<FrameLayout>(R.id.main_container_dclic).visibility = View.INVISIBLE
                        findViewById<FrameLayout>(R.id.main_container_housing).visibility = View.VISIBLE

                        true
                    }
                    R.id.contact_item_id -> {
                        this.window?.run {
                            this.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                            this.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                            this.statusBarColor = ContextCompat.getColor(this@HomeNavigationActivity, R.color.red_light_color)
                        }
                        findViewById<FrameLayout>(R.id.main_container_home).visibility = View.INVISIBLE
                        findViewById<FrameLayout>(R.id.main_container_contact).visibility = View.VISIBLE
                        findViewById<FrameLayout>(R.id.main_container_dclic).visibility = View.INVISIBLE
                        findViewById<FrameLayout>(R.id.main_container_housing).visibility = View.INVISIBLE
                        true
                    }
                    // Opens the address in whatever app handles ACTION_VIEW. Returning false
                    // leaves the previous item selected, and because no visibility changes, the
                    // previous tab stays on screen.
                    R.id.dclic_item_id -> {
                        val i = Intent(Intent.ACTION_VIEW, Uri.parse("https://portal.example/site/publiclocataire/accueil"))
                        startActivity(i)
                        false
                    }
                    else -> {
                        // Unknown item ids change nothing and are not selected.
                        false
                    }
                }
            }

    /**
     * replace removes whatever fragment the container held. The tag is both the fragment tag and
     * the back stack entry name, and the name is what lastPushed and onBackPressed search for.
     */
    private fun doFragmentTransaction(containerViewId: Int, newFragment: Fragment, tag: String, addToBackStack: Boolean, intentMessage: String) {
        val transaction = supportFragmentManager.beginTransaction()
        // An arguments bundle is attached only for a non-empty message, under the key read from
        // the intent_message string resource, replacing any arguments already set.
        if (intentMessage.isNotEmpty()) {
            val bundle = Bundle()
            bundle.putString(getString(R.string.intent_message), intentMessage)
            newFragment.arguments = bundle
        }
        transaction.replace(containerViewId, newFragment, tag)
        if (addToBackStack) {
            transaction.addToBackStack(tag)
        }
        // commit is asynchronous, so the fragment attaches on a later pass of the main loop, not
        // before this method returns.
        transaction.commit()
    }

    /**
     * Each known tag creates a new page, stores it in fragment and pushes it onto the back stack
     * with a name that onBackPressed checks for one tab. A tag that matches no branch does
     * nothing.
     */
    override fun inflateFragment(containerId: Int, fragmentTag: String, message: String) {
        if (fragmentTag == HousingsLocationFragment.TAG) {
            run {
                fragment = HousingsLocationFragment.newInstance()
                // The location page is pushed under HousingFragment.TAG, so the housing branch of
                // onBackPressed finds it.
                doFragmentTransaction(containerId, fragment!!, HousingFragment.TAG, true, message)
            }
        } else if (fragmentTag == DClicFragment.getTAG()) {
            run {
                fragment = HousingsLocationFragment.newInstance()
                doFragmentTransaction(containerId, fragment!!, DClicFragment.getTAG(), true, message)
            }
        } else if (fragmentTag == FragContactProfile.TAG) {
            run {
                // Contact pages keep their own names, and the contact branch of onBackPressed
                // searches for both of them.
                fragment = FragContactProfile.newInstance()
                doFragmentTransaction(containerId, fragment!!, FragContactProfile.TAG, true, message)
            }
        } else if (fragmentTag == ContactAgenciesFragment.TAG) {
            run {
                fragment = ContactAgenciesFragment.newInstance()
                doFragmentTransaction(containerId, fragment!!, ContactAgenciesFragment.TAG, true, message)
            }
        }
    }

    override fun onBackPressed() {
        // Back is handled for the visible tab only. The back stack of supportFragmentManager holds
        // the pages pushed from every tab, so each tab looks for its own tags in it. The pop is
        // inclusive on the tag, so everything pushed since that tag goes, and super runs only when
        // the visible tab has no pushed page.
        if (findViewById<FrameLayout>(R.id.main_container_housing).visibility == View.VISIBLE && lastPushed(HousingFragment.TAG) != null) {
            // Example: housing visible and stack [HousingFragment.TAG]. The pop reverses that
            // replace, so the housing tab root shows again in its container.
            supportFragmentManager.popBackStack(HousingFragment.TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        } else if (findViewById<FrameLayout>(R.id.main_container_contact).visibility == View.VISIBLE && lastPushed(FragContactProfile.TAG, ContactAgenciesFragment.TAG) != null) {
            // The newest page of this tab is popped, whichever tab pushed the last page.
            supportFragmentManager.popBackStack(lastPushed(FragContactProfile.TAG, ContactAgenciesFragment.TAG), FragmentManager.POP_BACK_STACK_INCLUSIVE)
        } else if (findViewById<FrameLayout>(R.id.main_container_dclic).visibility == View.VISIBLE && lastPushed(DClicFragment.getTAG()) != null) {
            // Pages pushed under the DClic tag are popped only while the dclic container is
            // visible, which the navigation listener itself never sets.
            supportFragmentManager.popBackStack(DClicFragment.getTAG(), FragmentManager.POP_BACK_STACK_INCLUSIVE)
        } else {
            // Tab roots were committed without the back stack, so no pop in this method can remove
            // them.
            super.onBackPressed()
        }
    }

    /** The newest back stack entry named by one of tags, or null when none is there. */
    private fun lastPushed(vararg tags: String): String? = (supportFragmentManager.backStackEntryCount - 1 downTo 0)
            .map { supportFragmentManager.getBackStackEntryAt(it).name }.firstOrNull { it in tags }

    override fun setToolbarTitle(fragmentTag: String) {

    }

    override fun onContact() {
        val bottomNavigation = findViewById<BottomNavigationView>(R.id.bottom_navigation_view_id)
        // Setting selectedItemId runs navItemSelectedListener just as a tap would, so the contact
        // container becomes visible and the status bar turns red.
        bottomNavigation.selectedItemId = R.id.contact_item_id

    }

    override fun onDClick() {
        val bottomNavigation = findViewById<BottomNavigationView>(R.id.bottom_navigation_view_id)
        // In the listener the dclic item opens the external link and returns false, so the bar and
        // the visible tab stay as they were.
        bottomNavigation.selectedItemId = R.id.dclic_item_id
    }

    override fun onHousing() {
        val bottomNavigation = findViewById<BottomNavigationView>(R.id.bottom_navigation_view_id)
        // Selecting the item runs the housing branch of the listener, which shows the housing
        // container with a blue status bar.
        bottomNavigation.selectedItemId = R.id.housing_item_id
    }

    /**
     * Refreshes the token when Preferences reports a logged-in user, and logs in otherwise. Both
     * completables go through the lifecycle-bound scheduler helper; success is ignored and errors
     * go to errorHandler.
     */
    fun userLoggingCheck() {
        if (Preferences.from(this).isLogged) {
            LoginHelper.refreshToken(application)
                    .compose(applySchedulersAndBindToLifecycleForCompletable())
                    .subscribe(Action { }, this::errorHandler)
        } else {

            LoginHelper
                    .login(application, "sample_user", "PASSWORD_PLACEHOLDER")
                    .compose(applySchedulersAndBindToLifecycleForCompletable())
                    .subscribe(Action { }, this::errorHandler)
        }
    }
}
