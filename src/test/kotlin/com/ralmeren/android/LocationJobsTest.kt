package com.ralmeren.android

import android.Manifest
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.provider.Settings
import android.view.View
import com.ralmeren.android.activities.HomeNavigationActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LocationJobsTest {

    @Test
    fun locationOffAsksForSettingsOnAsksPermissionThenKeepsUpdatesAndCentresTheMap() {
        val app = RuntimeEnvironment.getApplication()
        val locations = shadowOf(app.getSystemService(LocationManager::class.java))
        locations.setLocationEnabled(false)
        AppTestSupport.startHome()
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, AppTestSupport.nextStarted().action)

        locations.setLocationEnabled(true)
        val results = openResults()
        val home = results.requireActivity()
        val asked = shadowOf(home).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION), asked.requestedPermissions.toList())
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED))
        locations.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 45.76; longitude = 4.83 })
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(45.76, 4.83), HomeNavigationActivity.userLastlocation!!.let { listOf(it.latitude, it.longitude) })

        results.requireView().findViewById<View>(R.id.positionButton).performClick()
        assertEquals("Map at 45.76,4.83, zoom 10.0", results.childFragmentManager.findFragmentById(R.id.map)!!.requireView().contentDescription)
    }
}
