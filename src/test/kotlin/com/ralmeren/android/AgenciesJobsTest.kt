/*
 * Robolectric tests of the agency finder that opens from the Contact tab. They run against the
 * stub backend through AppTestSupport. Each test starts the app afresh with startHome, opens the
 * finder with openAgencies, and from then on acts only through views and the intents the app
 * starts. Camera moves are checked through the map view's content description. The first test
 * covers the pins, their info window, the city search and the position button. The second covers
 * list mode and the agency details screen with its hours, map, call, message and directions.
 */
package com.ralmeren.android

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.ralmeren.android.AppTestSupport.launch
import com.ralmeren.android.AppTestSupport.nextStarted
import com.ralmeren.android.AppTestSupport.visibleTexts
import com.ralmeren.android.AppTestSupport.waitFor
import com.ralmeren.android.activities.CitiesSearchActivity
import com.ralmeren.android.activities.HomeNavigationActivity
import com.ralmeren.android.activities.contact.ContactMessage
import com.ralmeren.android.activities.contact.ContactPointDetails
import com.ralmeren.android.fragments.contact.ContactAgenciesFragment
import com.ralmeren.android.utils.DataManager
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class AgenciesJobsTest {


    /** Contact tab -> "Je cherche un logement" -> "Trouver une agence": the finder's map area, once its pins are in. */
    private fun openAgencies(home: HomeNavigationActivity): ViewGroup {
        // Opens the profile page and waits for DataManager's agencies before tapping the finder
        // row.
        val page = openProfile(home, "Je cherche un logement")
        waitFor { DataManager.getInstance().contactPoints != null }
        page.findViewById<View>(R.id.rlFindAgency).performClick()
        // This is a lambda rather than a value because the fragment and its map view exist only
        // once the fragment transaction has run, so each call looks them up again.
        val map = { (home.supportFragmentManager.findFragmentByTag(ContactAgenciesFragment.TAG) as ContactAgenciesFragment?)
                ?.childFragmentManager?.findFragmentById(R.id.mapFragment)?.view as ViewGroup? }
        // Polls until the map view has at least one child.
        waitFor { map()?.childCount ?: 0 > 0 }
        return map()!!
    }

    @Test
    fun finderShowsAgencyPinsWithTheirInfoWindowAndMovesToThePickedCityOrPosition() {
        // Location permission is granted before the home screen starts. The test's last part feeds
        // it a GPS fix.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val home = AppTestSupport.startHome()
        val map = openAgencies(home)
        // views includes the map itself, whose description starts with "Map". Children with no
        // description are also dropped, because null?.startsWith yields null, not false.
        val pins = views(map).filter { it.contentDescription?.startsWith("Map") == false }
        assertEquals(listOf("Agence Lyon Part-Dieu", "Agence Villeurbanne Gratte-Ciel", "Agence Lyon Est",
                "Permanence Vénissieux Centre", "Agence Saint-Étienne Centre", "Agence Grenoble Jaurès"), pins.map { it.contentDescription })
        // Index 5 is the Grenoble agency in the list above.
        pins[5].performClick()
        // The info window is taken as the map's last child, added on top by the click.
        val infoWindow = map.getChildAt(map.childCount - 1)
        assertEquals(listOf("Agence Grenoble Jaurès", "5 Cours Jean Jaurès 38000 Grenoble"), visibleTexts(infoWindow))
        infoWindow.performClick()
        // Tapping the info window opens the agency's details by its id.
        assertEquals("AG-GRENOBLE", nextStarted().getStringExtra(ContactPointDetails.contactPoint_id_key))

        home.findViewById<Toolbar>(R.id.fragmentAgenciesToolbar).menu.performIdentifierAction(R.id.search_icon_id, 0)
        // The city picker is launched by hand from the intent the app started. Its result intent
        // is then handed back to the home screen, as the system would do when the picker finishes.
        val pick = nextStarted()
        val cities = launch(CitiesSearchActivity::class.java, pick)
        cities.findViewById<SearchView>(R.id.cities_searchbar_id).setQuery("Grenoble", false)
        cities.findViewById<ListView>(R.id.cities_listview_id).performItemClick(null, 0, 0)
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, shadowOf(cities).resultIntent)
        // The camera is read from the map's description: the picked city's coordinates at zoom 10.
        assertEquals("Map at 45.1885,5.7245, zoom 10.0", map.contentDescription)

        val fix = Location(LocationManager.GPS_PROVIDER).apply { latitude = 45.75; longitude = 4.85; time = System.currentTimeMillis() }
        // simulateLocation delivers the fix to the app's location listeners, and the wait lasts
        // until the home screen has stored it.
        shadowOf(home.getSystemService(Context.LOCATION_SERVICE) as LocationManager).simulateLocation(fix)
        waitFor { HomeNavigationActivity.userLastlocation?.latitude == 45.75 }
        home.findViewById<View>(R.id.positionButton).performClick()
        // The position button recentres the map on the stored fix, again at zoom 10.
        assertEquals("Map at 45.75,4.85, zoom 10.0", map.contentDescription)
    }

    /**
     * A RecyclerView lays out only the rows that fit. The tall screen lets all seven hour rows
     * exist as children 0 to 6.
     */
    @Test
    @Config(qualifiers = "h900dp") // the whole week in view
    fun listRowOpensAgencyDetailsWithHoursPinCallMessageAndDirections() {
        val home = AppTestSupport.startHome()
        openAgencies(home)
        // List mode hides the map container as INVISIBLE rather than removing it.
        home.findViewById<View>(R.id.listButton).performClick()
        val list = home.findViewById<RecyclerView>(R.id.housingsRecyclerView)
        waitFor { list.childCount > 0 }
        assertEquals(View.INVISIBLE, home.findViewById<View>(R.id.mapViewContainer).visibility)
        assertEquals(listOf("Agence Lyon Part-Dieu", "27 Rue de Bonnel 69003 Lyon"), visibleTexts(list.getChildAt(0)))
        list.getChildAt(0).performClick()
        val agency = launch(ContactPointDetails::class.java, nextStarted())
        val hours = agency.findViewById<RecyclerView>(R.id.scheduleRecyclerView)
        // Only the first three texts are checked: the screen's title, then the agency's name and
        // address.
        assertEquals(listOf("Agence", "Agence Lyon Part-Dieu", "27 Rue de Bonnel 69003 Lyon"), visibleTexts(agency.window.decorView).take(3))
        // The five weekdays share one set of hours. Saturday shows "Fermé", and Sunday shows a
        // morning only.
        assertEquals(listOf("Lundi", "Mardi", "Mercredi", "Jeudi", "Vendredi").map { "$it 8h30 à 12h 14h à 17h30" } +
                listOf("Samedi Fermé", "Dimanche 9h à 12h"), (0 until 7).map { visibleTexts(hours.getChildAt(it)).joinToString(" ") })
        val map = agency.supportFragmentManager.findFragmentById(R.id.map)!!.requireView() as ViewGroup
        // The details map holds one child, the agency's pin, with the camera on the agency at zoom
        // 15.
        assertEquals(1 to "Map at 45.761,4.8455, zoom 15.0", map.childCount to map.contentDescription)

        // "Appeler" opens a confirmation dialog, and its positive button dials.
        assertEquals(listOf("Appeler", "Envoyer un message", "Annuler"), tapSheet(agency, R.id.contactButton, "Appeler"))
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The number is dialled exactly as shown, spaces included.
        assertEquals(Intent.ACTION_DIAL to "tel:04 65 71 10 10", nextStarted().let { it.action to it.dataString })
        tapSheet(agency, R.id.contactButton, "Envoyer un message")
        assertEquals(ContactMessage::class.java.name to "AG-LYON3",
                nextStarted().let { it.component?.className to it.getStringExtra(ContactMessage.contact_point_id_key) })
        agency.findViewById<View>(R.id.imageRow).performClick()
        // Directions open a navigation URI limited to the Maps app's package. The coordinates are
        // written with four decimals, so 45.761 becomes 45.7610.
        assertEquals("google.navigation:?q=45.7610,4.8455" to "com.google.android.apps.maps", nextStarted().let { it.dataString to it.`package` })

        // without a phone, the sheet's first button is the message
        val noPhone = launch(ContactPointDetails::class.java, Intent().putExtra(ContactPointDetails.contactPoint_id_key, "AG-VENISSIEUX"))
        // An agency with no phone number gets a two-button sheet.
        assertEquals(listOf("Envoyer un message", "Annuler"), tapSheet(noPhone, R.id.contactButton, "Envoyer un message"))
        assertEquals("AG-VENISSIEUX", nextStarted().getStringExtra(ContactMessage.contact_point_id_key))
    }
}
