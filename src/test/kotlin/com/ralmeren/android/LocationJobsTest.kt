/*
 * Drives the home screen's location flow under Robolectric. With location switched off, the screen
 * first opens the system location settings. Only when that result comes back with location on does
 * it ask for the coarse and fine permissions. Simulated GPS fixes are then pushed through the
 * shadow LocationManager and read back from the static HomeNavigationActivity.userLastlocation,
 * which shows both that updates arrive and that they stop once the screen is destroyed. Last, the
 * results page's position button must centre the map on the newest fix.
 */
package com.ralmeren.android

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import android.provider.Settings
import android.view.View
import com.ralmeren.android.activities.HomeNavigationActivity
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LocationJobsTest {

    @Test
    fun locationOffAsksForSettingsOnAsksPermissionThenKeepsUpdatesWhileTheScreenLivesAndCentresTheMap() {
        val app = RuntimeEnvironment.getApplication()
        val locations = shadowOf(app.getSystemService(LocationManager::class.java))
        // Idles the main looper past the update interval before injecting the fix, then idles
        // again so the listener has run before anything is asserted.
        fun fix(latitude: Double, longitude: Double) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11)) // the updates come every 10 s
            locations.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
                this.latitude = latitude; this.longitude = longitude; time = System.currentTimeMillis(); elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos() })
            shadowOf(Looper.getMainLooper()).idle()
        }
        // Gives null while no fix has been stored, so comparing it to a list fails instead of
        // throwing.
        fun lastFix() = HomeNavigationActivity.userLastlocation?.let { listOf(it.latitude, it.longitude) }
        locations.setLocationEnabled(false)
        val screen = AppTestSupport.startHomeScreen()
        val home = screen.get()
        val settings = shadowOf(home).nextStartedActivityForResult
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.action)

        // location is switched on in the settings, then the permission is asked for and granted
        locations.setLocationEnabled(true)
        shadowOf(home).receiveResult(settings.intent, Activity.RESULT_OK, null)
        val asked = shadowOf(home).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION), asked.requestedPermissions.toList())
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // Coarse is reported denied and fine granted, yet updates are still expected, so fine
        // alone is enough for the screen to start listening.
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED))
        fix(45.76, 4.83)
        assertEquals(listOf(45.76, 4.83), lastFix())
        // a destroyed screen takes no more updates
        screen.pause().stop().destroy()
        fix(45.19, 5.72)
        // The fix 45.19,5.72 pushed after destruction must not replace 45.76,4.83.
        assertEquals(listOf(45.76, 4.83), lastFix())

        val results = openResults()
        fix(45.75, 4.85)
        results.requireView().findViewById<View>(R.id.positionButton).performClick()
        // The map exposes its camera as its content description, here the fix 45.75,4.85 at zoom
        // 10.0.
        assertEquals("Map at 45.75,4.85, zoom 10.0", results.childFragmentManager.findFragmentById(R.id.map)!!.requireView().contentDescription)
    }
}
