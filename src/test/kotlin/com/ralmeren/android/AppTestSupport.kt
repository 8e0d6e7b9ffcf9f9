package com.ralmeren.android

import android.app.Activity
import android.content.Intent
import android.location.Address
import android.location.Geocoder
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.ralmeren.android.activities.HomeNavigationActivity
import com.ralmeren.android.activities.LaunchActivity
import com.ralmeren.android.fragments.contact.ContactAgenciesFragment
import com.ralmeren.android.fragments.contact.FragContactProfile
import com.ralmeren.android.fragments.housing.HousingsLocationFragment
import com.ralmeren.android.utils.DataManager
import com.squareup.picasso.Cache
import com.squareup.picasso.Picasso
import com.squareup.picasso.PicassoProvider
import java.time.Duration
import java.util.Locale
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * Shared steps of the tests: the host's part of the start, and waiting for the app's background
 * work against the stub backend (bash .ci/run starts it on 127.0.0.1:8765).
 */
object AppTestSupport {

    /** Runs the main looper until condition holds; fails after timeoutMs. */
    fun waitFor(timeoutMs: Long = 15000, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            assertTrue("timed out waiting", System.currentTimeMillis() < deadline)
            Thread.sleep(20)
        }
    }

    /** Process-wide state outlives a test in Robolectric's sandbox: start each test afresh. */
    fun resetSingletons() {
        HousingsLocationFragment.instance = null
        HomeNavigationActivity.userLastlocation = null
        listOf(FragContactProfile::class.java, ContactAgenciesFragment::class.java)
                .forEach { it.getDeclaredField("instance").apply { isAccessible = true }.set(null, null) }
        DataManager.getInstance().apply {
            offers = null
            contactPoints = null
            contactProfils = null
            contactProfil = null
        }
    }

    /** The app's start: LaunchActivity signs in, then opens the home screen. */
    fun startHome(): HomeNavigationActivity = startHomeScreen().get()

    /** The start, keeping the home screen's controller to destroy it. */
    fun startHomeScreen(): ActivityController<HomeNavigationActivity> {
        resetSingletons()
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        // no photo is in memory from an earlier test
        (Picasso::class.java.getDeclaredField("cache").apply { isAccessible = true }.get(Picasso.get()) as Cache).clear()
        Robolectric.buildActivity(LaunchActivity::class.java).setup()
        val next = nextStarted()
        return Robolectric.buildActivity(HomeNavigationActivity::class.java, next).setup()
    }

    /** Collects garbage, as a device may while photos download, then waits until each image shows its photo. */
    fun waitForPhotos(vararg images: ImageView) {
        System.gc()
        waitFor {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)) // Picasso hands photos on in batches
            images.all { shadowOf(it.drawable).createdFromResId == -1 }
        }
    }

    /** Waits for the next activity the app starts and takes its intent. */
    fun nextStarted(): Intent {
        val application = shadowOf(RuntimeEnvironment.getApplication())
        waitFor { application.peekNextStartedActivity() != null }
        return application.nextStartedActivity
    }

    /** Starts the activity the intent names, as the system would. */
    fun <T : Activity> launch(type: Class<T>, intent: Intent): T =
            Robolectric.buildActivity(type, intent).setup().get()

    /** The texts of the visible views under root. */
    fun visibleTexts(root: View): List<String> {
        if (!root.isShown) return emptyList()
        val own = if (root is TextView && root.text.isNotBlank()) listOf(root.text.toString()) else emptyList()
        return own + if (root is ViewGroup) (0 until root.childCount).flatMap { visibleTexts(root.getChildAt(it)) } else emptyList()
    }
}

/** The device's geocoder (Robolectric's has no addresses): it names the point it is asked about. */
@Implements(Geocoder::class)
class DeviceGeocoder {
    @Implementation
    protected fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address> =
            listOf(Address(Locale.FRANCE).apply { setAddressLine(0, "Adresse de $latitude,$longitude") })
}
