/*
 * Checks the offer details screen, reached the way a user reaches it: the offer's pin on the
 * results map, then its carousel page, then a HousingDetailsActivity built from the captured
 * intent. openDetails waits until the agency name is filled, so assertions see the loaded offer
 * and not the empty layout. The test compares every visible text in order, flips the photo pager,
 * checks two service icons and checks the top margins of the energy and GES markers.
 * DeviceGeocoder is installed as a shadow for the whole class.
 */
package com.ralmeren.android

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.ralmeren.android.activities.Housing.HousingDetailsActivity
import com.ralmeren.android.fragments.housing.HousingsLocationFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Opens the offer's details as a user does: its pin, then its carousel page. */
fun openDetails(name: String, results: HousingsLocationFragment = openResults()): HousingDetailsActivity {
    pins(results)[name]!!.performClick()
    carouselPage(results, name).performClick()
    // The carousel click only records an intent, so the activity is built from it explicitly.
    val details = AppTestSupport.launch(HousingDetailsActivity::class.java, AppTestSupport.nextStarted())
    // The offer loads asynchronously, and the agency name is the signal that the screen is filled.
    AppTestSupport.waitFor { details.findViewById<TextView>(R.id.agencyNameTextView).text.isNotEmpty() }
    return details
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [DeviceGeocoder::class])
class OfferDetailsJobsTest {

    @Test
    fun detailsShowTheOfferPhotosServicesDiagnosticsAndAgency() {
        val details = openDetails("Appartement T2 - Lyon 3e")
        assertEquals(listOf("1/2", "Appartement T2 - Lyon 3e", "Adresse de 45.7596,4.8468", "690.00 €", "Charges et provisions : 85.00 €",
                "Disponible le 01/12/2026", "Séjour donnant sur balcon, cuisine séparée, une chambre avec placard. Proche tramway T1 et métro B.",
                "Référence : LOC-69003-0012", "Appartement", "Loyer : 690.00 €", "Charges : 85.00 €", "Surface : 48 m²", "Pièces : 2",
                "Chauffage : Collectif", "Énergie du chauffage : Gaz", "Ascenseur", "Balcon", "Cave", "Digicode", "3ème étage",
                "Gardien d'immeuble", "Interphone", "148", "22", "Agence Lyon Part-Dieu", "27 Rue de Bonnel", "69003 Lyon", "Contacter l'agence"),
                AppTestSupport.visibleTexts(details.findViewById(R.id.scrollingContainer)))
        val photos = details.findViewById<ViewPager>(R.id.photosViewPager)
        // Waits until every pager page has its image before switching pages, so the counter reads
        // a settled pager.
        AppTestSupport.waitForPhotos(*(0 until photos.childCount).map { photos.getChildAt(it) as ImageView }.toTypedArray())
        photos.currentItem = 1
        // The counter is one-based: currentItem 1 shows "2/2".
        assertEquals("2/2", details.findViewById<TextView>(R.id.photosNbrButton).text.toString())
        val services = details.findViewById<RecyclerView>(R.id.servicesRecyclerGridView)
        // Grid rows 0 and 4 match the first and fifth service texts above, Ascenseur and 3ème
        // étage.
        assertEquals(listOf(R.drawable.services_icon_ascenceur, R.drawable.services_icon_etage),
                listOf(0, 4).map { iconOf(rowAt(services, it).findViewById(R.id.serviceImgview)) })
        // dpe 148 is in the third band of the energy diagram, ges 22 in the fourth of the GES one
        val density = details.resources.displayMetrics.density
        // Margins are dp values scaled by density and truncated by toInt: at density 1.0 the pair
        // is 52 and 78, at 2.0 it is 105 and 157.
        assertEquals(listOf((52.5 * density).toInt(), (78.9 * density).toInt()),
                listOf(R.id.energyButton, R.id.gesButton).map { (details.findViewById<View>(it).layoutParams as ViewGroup.MarginLayoutParams).topMargin })
    }
}
