/*
 * Robolectric tests of housing rules that need no full search. They cover the values given by the
 * filter spinners, the six offer sorts in DataManager, the saved-offer store, a details page with
 * no address or with an unknown offer, the service icon row, and the energy and GES marker
 * positions. Test offers are parsed through ApiClient.moshi, so a missing value reaches Offer as a
 * JSON null.
 */
package com.ralmeren.android

import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.ralmeren.android.activities.Housing.FiltersActivity
import com.ralmeren.android.activities.Housing.HousingDetailsActivity
import com.ralmeren.android.adapters.ServiceListRecyclerAdapter
import com.ralmeren.android.entities.Offer
import com.ralmeren.android.networking.ApiClient
import com.ralmeren.android.utils.DataManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class HousingRulesTest {

    private val app = RuntimeEnvironment.getApplication()

    /**
     * In the string template a null Int or Double prints as null, and the date is quoted only when
     * present, so each missing field becomes a JSON null.
     */
    private fun offer(id: String, rooms: Int?, rent: Double?, date: String?) = ApiClient.moshi.adapter(Offer::class.java)
            .fromJson("""{"id":"$id","name":"Offre $id","roomCount":$rooms,"rent":$rent,"availabilityDate":${date?.let { "\"$it\"" }}}""")!!

    @Test
    fun filterSpinnersGiveRoomCountMaxRentAndFloorAndThePlaceholderClearsThem() {
        val filters = Robolectric.buildActivity(FiltersActivity::class.java,
                Intent(app, FiltersActivity::class.java).putExtra(FiltersActivity.HOUSING_TYPE, "rent")).setup().get()
        // Visits positions 1 to count-1 and then position 0, reading the value after each one. For
        // the rooms spinner with 8 entries, positions 1..7 give 1..7, and position 0, the
        // placeholder, gives null.
        fun values(spinner: Int, count: Int, value: () -> Int?) = (1 until count).plus(0).map { selectItem(filters, spinner, it); value() }
        assertEquals(listOf(1, 2, 3, 4, 5, 6, 7, null), values(R.id.roomsNumberSpinner, 8) { filters.filters.roomCount })
        assertEquals(listOf(300, 400, 500, 600, 700, 800, 1000, 1200, 1500, null), values(R.id.rentSpinner, 10) { filters.filters.maxRentAmount })
        assertEquals(listOf(0, 1, 2, 3, 4, 5, null), values(R.id.floorSpinner, 7) { filters.filters.floor })
    }

    @Test
    fun sortsOrderACopyUpAndDownWithOffersLackingTheFieldLast() {
        val data = DataManager.getInstance()
        data.offers = listOf(offer("a", 3, 700.0, "2027-02-01"), offer("b", null, null, null),
                offer("c", 1, 900.0, "2026-12-01"), offer("d", 2, 500.0, "2027-05-01"))
        // Each sort hands its result to a callback instead of returning it.
        val sorts = listOf(data::sortOfferByRoomAsc, data::sortOfferByRoomDesc, data::sortByRentAsc,
                data::sortByRentDesc, data::sortByDateAsc, data::sortByDateDesc)
        // Offer b has no rooms, rent or date, so it comes last in every order. For example, rooms
        // ascending gives c(1), d(2), a(3), b, and rent ascending gives d(500), a(700), c(900), b.
        assertEquals(listOf("cdab", "adcb", "dacb", "cadb", "cadb", "dacb"),
                sorts.map { sort -> var ids = ""; sort { sorted -> ids = sorted!!.joinToString("") { it.id } }; ids })
        // The stored list keeps its order after all six sorts, so each sort works on a copy.
        assertEquals(listOf("a", "b", "c", "d"), data.offers!!.map { it.id })
    }

    @Test
    fun savedOffersKeepOneCopyEachLoseTheRemovedAndAreReadBackWhole() {
        val data = DataManager.getInstance()
        // With nothing saved yet the result is null, not an empty list.
        assertNull(data.getSaveOffers(app))
        data.saveOffer(offer("a", 3, 700.0, "2027-02-01"), app)
        // Saving a twice keeps a single copy.
        data.saveOffer(offer("a", 3, 700.0, "2027-02-01"), app)
        data.saveOffer(offer("c", 1, 900.0, null), app)
        // An offer with a's id but no other fields still removes the saved a.
        data.removeOffer(offer("a", null, null, null), app)
        assertEquals(listOf(offer("c", 1, 900.0, null)), data.getSaveOffers(app))
        data.saveOffer(offer("a", 3, 700.0, "2027-02-01"), app)
        // An offer saved again after its removal goes to the end of the list.
        assertEquals(listOf("c", "a"), data.getSaveOffers(app)!!.map { it.id })
    }

    @Test
    fun detailsWithoutAnAddressStillShowTheOfferAndAFailedOfferShowsAnError() {
        AppTestSupport.startHome()
        fun details(id: String) = AppTestSupport.launch(HousingDetailsActivity::class.java, Intent()
                .putExtra(HousingDetailsActivity.OFFER_TYPE, "rent").putExtra(HousingDetailsActivity.OFFER_ID, id))
        fun shown(details: HousingDetailsActivity) = listOf(R.id.progressBar, R.id.scrollingContainer).map { details.findViewById<View>(it).visibility }
        val found = details("LOC-69003-0012") // Robolectric's geocoder knows no address
        AppTestSupport.waitFor { found.findViewById<TextView>(R.id.agencyNameTextView).text.isNotEmpty() }
        // Even without an address, the progress bar hides and the content shows.
        assertEquals(listOf(View.GONE, View.VISIBLE), shown(found))
        assertEquals("", found.findViewById<TextView>(R.id.housingAddressTextview).text.toString())

        val missing = details("LOC-00000-0000")
        AppTestSupport.waitFor { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        assertEquals("Une erreur inattendue est survenue.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())
        // An unknown id shows the error dialog and hides both the progress bar and the content.
        assertEquals(listOf(View.GONE, View.GONE), shown(missing))
    }

    @Test
    fun aServiceRowShowsOnlyTheIconOfItsOwnService() {
        val services = ServiceListRecyclerAdapter(app, listOf("ascenseur", "interphone"))
        val row = services.onCreateViewHolder(FrameLayout(app), 0)
        // The same holder is bound to position 0 and then to position 1, so position 1 starts from
        // the view that position 0 left.
        val icons = (0..1).map { services.onBindViewHolder(row, it); row.itemView.findViewById<ImageView>(R.id.serviceImgview).drawable }
        assertEquals(R.drawable.services_icon_ascenceur, shadowOf(icons[0]).createdFromResId)
        // "interphone" gets no icon, and binding it clears the icon that the reused view still
        // held.
        assertNull(icons[1])
    }

    @Test
    fun energyAndGesMarkersSitInTheirDiagramBands() {
        // Built without setup, since only the margin helpers are called.
        val details = Robolectric.buildActivity(HousingDetailsActivity::class.java).get()
        // Turns a margin into a band number. computePositionMargin(1) gives -0.3, and (-0.3 +
        // 26.7) / 26.4 = 1.0 rounds to band 1.
        fun band(margin: Double) = Math.round((margin + 26.7) / 26.4).toInt()
        assertEquals(-0.3, details.computePositionMargin(1), 1e-9)
        // Each pair of values is the top of one band and the bottom of the next, so 50 and 51 fall
        // in bands 1 and 2; values past the last bound, such as 9999, stay in band 7.
        assertEquals(listOf(1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 7, 7),
                listOf(-1, 50, 51, 90, 91, 150, 151, 230, 231, 330, 331, 450, 451, 9999).map { band(details.getEnergyButtonMarginFromEnergyValue(it)) })
        // GES uses its own bounds, with 5 and 6 splitting bands 1 and 2.
        assertEquals(listOf(1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 7, 7),
                listOf(0, 5, 6, 10, 11, 20, 21, 35, 36, 55, 56, 80, 81, 500).map { band(details.getGesButtonMarginFromGesValue(it)) })
    }
}
