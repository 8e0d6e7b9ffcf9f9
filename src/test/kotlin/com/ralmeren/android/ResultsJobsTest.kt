/*
 * Exercises the rent results page and holds the helpers the other job tests share. openResults
 * walks from the app's start to HousingsLocationFragment and returns its static instance once the
 * count subtitle is filled. pins, carouselPage and rowAt read markers, carousel pages and list
 * rows straight from views, and iconOf identifies a drawable by the resource it was created from.
 * The tests cover the count, the pins and list sorting, a list chosen before the map is ready, a
 * pin opening its carousel page with save and details, and point-of-interest filtering through the
 * picker screen, with saved offers read back through DataManager.
 */
package com.ralmeren.android

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.ralmeren.android.AppTestSupport.waitFor
import com.ralmeren.android.activities.Housing.HousingDetailsActivity
import com.ralmeren.android.activities.Housing.PointsOfInterestActivity
import com.ralmeren.android.fragments.housing.HousingsLocationFragment
import com.ralmeren.android.utils.DataManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** From the app's start: the housing tab, a search for every rent offer, then the results button; beforeMapReady acts on the page first. */
fun openResults(beforeMapReady: (HousingsLocationFragment) -> Unit = {}): HousingsLocationFragment {
    val home = AppTestSupport.startHome()
    home.findViewById<View>(R.id.housing_item_id).performClick()
    val button = home.findViewById<Button>(R.id.validateButton)
    button.performClick()
    // The first click runs the search. The button text starts with "Voir" only once the count is
    // known, and the second click then opens the results.
    waitFor { button.text.startsWith("Voir") }
    button.performClick()
    // Commits the fragment transaction at once so HousingsLocationFragment.instance is set before
    // the hook runs.
    home.supportFragmentManager.executePendingTransactions()
    // The hook sees the page before its offers are drawn, which the list-before-map test depends
    // on.
    beforeMapReady(HousingsLocationFragment.instance!!)
    // Readiness is signalled by the subtitle text rather than by the map, so callers get a page
    // whose count is shown.
    waitFor { HousingsLocationFragment.instance?.view?.findViewById<TextView>(R.id.housing_nbr_subtitle)?.text?.isNotEmpty() == true }
    return HousingsLocationFragment.instance!!
}

/** The map's pins by title: the map stand-in draws each marker as an ImageView described by it. */
fun pins(results: HousingsLocationFragment): Map<String, ImageView> =
        (results.childFragmentManager.findFragmentById(R.id.map)!!.view as ViewGroup).let { map ->
            (0 until map.childCount).map(map::getChildAt).filterIsInstance<ImageView>().associateBy { it.contentDescription.toString() }
        }

/**
 * Returns the R.drawable id the shadow drawable was loaded from, so tests compare icons by
 * resource id.
 */
fun iconOf(view: ImageView) = shadowOf(view.drawable).createdFromResId

/** The carousel's page of the offer named so. */
fun carouselPage(results: HousingsLocationFragment, name: String): View =
        results.requireView().findViewById<ViewPager>(R.id.carouselView).let { pager ->
            shadowOf(Looper.getMainLooper()).idle()
            (0 until pager.childCount).map(pager::getChildAt).first { it.findViewById<TextView>(R.id.areaTextviewCarousel).text == name }
        }

/** The list's row at position. */
fun rowAt(list: RecyclerView, position: Int): View = list.findViewHolderForAdapterPosition(position)!!.itemView

/**
 * Returns the type and reference the details screen is opened with; a missing extra becomes null
 * in the list.
 */
fun detailsExtras(details: Intent) = listOf(details.getStringExtra("OFFER_TYPE"), details.getStringExtra("OFFER_ID"))

/**
 * null when DataManager returns no saved list, otherwise the saved offers' ids in its order.
 */
fun savedIds() = DataManager.getInstance().getSaveOffers(RuntimeEnvironment.getApplication())?.map { it.id }

@RunWith(RobolectricTestRunner::class)
class ResultsJobsTest {

    @Test
    fun resultsPageShowsCountPinsAndASortableList() {
        val results = openResults()
        val view = results.requireView()
        assertEquals("9 offres à louer", view.findViewById<TextView>(R.id.housing_nbr_subtitle).text.toString())
        // Pins are keyed by title, so the key set must equal the set of offer names; two offers
        // with one name would share a key.
        assertEquals(DataManager.getInstance().offers!!.map { it.name }.toSet(), pins(results).keys)
        // An unselected pin uses place_pin_icon; once selected it switches to
        // selected_place_pin_icon, as the carousel test checks.
        assertEquals(R.drawable.place_pin_icon, iconOf(pins(results)["Studio - Villeurbanne"]!!))

        view.findViewById<View>(R.id.listButton).performClick()
        // The list button swaps the containers: the list becomes shown and the map container
        // hidden.
        assertTrue(view.findViewById<View>(R.id.viewOfOffersList).isShown)
        assertFalse(view.findViewById<View>(R.id.mapViewContainer).isShown)
        val list = view.findViewById<RecyclerView>(R.id.housingsRecyclerView)
        // Rows are bound after layout, so the holder at position 0 is null until then.
        waitFor { list.findViewHolderForAdapterPosition(0) != null }
        assertEquals(listOf("2", "Proche des transports", "Appartement T2 - Lyon 3e", "Lyon", "690.00 €", "( Charges 85.00 €)"),
                AppTestSupport.visibleTexts(rowAt(list, 0)))
        rowAt(list, 0).performClick()
        // A row click starts details with type "rent" and the offer's reference, the same pair a
        // carousel page sends.
        assertEquals(listOf("rent", "LOC-69003-0012"), detailsExtras(AppTestSupport.nextStarted()))
        AppTestSupport.waitForPhotos(rowAt(list, 0).findViewById(R.id.houseImgview))
        val sorts = view.findViewById<Spinner>(R.id.offersFilterSpinner)
        // Picking a sort fires the spinner's listener on the main looper, so the looper is idled
        // and the rebound first row awaited before it is read.
        fun firstRowSortedBy(position: Int): View {
            sorts.setSelection(position)
            shadowOf(Looper.getMainLooper()).idle()
            waitFor { list.findViewHolderForAdapterPosition(0) != null }
            return rowAt(list, 0)
        }
        // the cheapest offer has no photo and no asset: its row shows the default image
        assertEquals("Appartement T2 - Saint-Étienne" to R.drawable.logement_default_img, firstRowSortedBy(3).let {
            it.findViewById<TextView>(R.id.houseAreaTextview).text.toString() to iconOf(it.findViewById(R.id.houseImgview)) })
        // Sort positions 1 to 6 are read in turn. Some orders share a first row, e.g. Maison T6 -
        // Bron leads for positions 2 and 4, and position 3 repeats the Saint-Étienne result above.
        val firstRows = (1..6).map { firstRowSortedBy(it).findViewById<TextView>(R.id.houseAreaTextview).text.toString() }
        assertEquals(listOf("Studio - Villeurbanne", "Maison T6 - Bron", "Appartement T2 - Saint-Étienne", "Maison T6 - Bron",
                "Studio - Villeurbanne", "Appartement T3 - Vaulx-en-Velin"), firstRows)

        // The map button brings the map container back.
        view.findViewById<View>(R.id.mapButton).performClick()
        assertTrue(view.findViewById<View>(R.id.mapViewContainer).isShown)
    }

    @Test
    fun listChosenBeforeTheMapIsReadyShowsTheRowsOnceTheOffersAreDrawn() {
        // The list is chosen inside the hook, before the offers are drawn, and its rows must still
        // appear once they are.
        val results = openResults { it.requireView().findViewById<View>(R.id.listButton).performClick() }
        val list = results.requireView().findViewById<RecyclerView>(R.id.housingsRecyclerView)
        waitFor { list.findViewHolderForAdapterPosition(0) != null }
        assertTrue(list.isShown)
    }

    @Test
    fun pinOpensItsCarouselPageWhichSavesOpensDetailsAndPointsOfInterestShowAround() {
        val results = openResults()
        val carousel = results.requireView().findViewById<ViewPager>(R.id.carouselView)
        // The carousel stays hidden until a pin is selected.
        assertFalse(carousel.isShown)
        pins(results)["Appartement T4 - Lyon 3e"]!!.performClick()
        assertTrue(carousel.isShown)
        // Selecting the T4's pin pages the carousel to item 1 and changes that pin's icon.
        assertEquals(1, carousel.currentItem)
        assertEquals(R.drawable.selected_place_pin_icon, iconOf(pins(results)["Appartement T4 - Lyon 3e"]!!))
        // Selecting an offer also adds point-of-interest pins around it, beyond the nine offers;
        // the wait ends as soon as any appear.
        waitFor { pins(results).size > 9 }
        assertEquals(R.drawable.health_icon, iconOf(pins(results)["Pharmacie de Montchat"]!!))

        val page = carouselPage(results, "Appartement T4 - Lyon 3e")
        AppTestSupport.waitForPhotos(page.findViewById(R.id.imageViewCarousel))
        assertEquals(listOf("3", "Appartement T4 - Lyon 3e", "Lyon", "1180.00 €", "+ 160.00 € de charges"), AppTestSupport.visibleTexts(page))
        // The favourite button toggles: the first click stores the reference, the second removes
        // it, leaving an empty list rather than null.
        page.findViewById<View>(R.id.favoriteImgbuttonCarousel).performClick()
        assertEquals(listOf("LOC-69003-0027"), savedIds())
        page.findViewById<View>(R.id.favoriteImgbuttonCarousel).performClick()
        assertEquals(emptyList<String>(), savedIds())
        // Clicking the page itself starts details for the T4's reference.
        page.performClick()
        val details = AppTestSupport.nextStarted()
        assertEquals(HousingDetailsActivity::class.java.name, details.component!!.className)
        assertEquals(listOf("rent", "LOC-69003-0027"), detailsExtras(details))
    }

    @Test
    fun pickedInterestsHideTheOtherPointsOfInterestAndResetShowsThemAgain() {
        val results = openResults()
        val home = results.requireActivity()
        pins(results)["Appartement T4 - Lyon 3e"]!!.performClick()
        // Point-of-interest pins must exist before filtering, or the shown-set check below would
        // pass trivially.
        waitFor { pins(results).size > 9 }

        // Opens the picker through the location button and builds PointsOfInterestActivity from
        // the captured request. It can reset through the menu, clicks the cells whose label is in
        // titles, validates with button3, then returns the interest keys the picker sent.
        fun pick(vararg titles: String, reset: Boolean = false): List<String> {
            results.requireView().findViewById<View>(R.id.locationButton).performClick()
            val request = shadowOf(home).nextStartedActivityForResult.intent
            val picker = AppTestSupport.launch(PointsOfInterestActivity::class.java, request)
            // The reset runs before any click, so the picker starts with nothing selected.
            if (reset) shadowOf(picker).clickMenuItem(R.id.reinit_item)
            val grid = picker.findViewById<RecyclerView>(R.id.recyclerView_interest_point)
            (0 until grid.childCount).map(grid::getChildAt)
                    .filter { it.findViewById<TextView>(R.id.txt_interest).text in titles }.forEach { it.performClick() }
            picker.findViewById<View>(R.id.button3).performClick()
            // The picker was built apart from home, so its result code and intent are handed to
            // home by hand against the same request.
            shadowOf(home).receiveResult(request, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
            return shadowOf(picker).resultIntent.getStringArrayExtra("interests")!!.toList()
        }
        val offers = DataManager.getInstance().offers!!.map { it.name }.toSet()
        // The two picked labels yield six interest keys.
        assertEquals(listOf("bar", "cafe", "university", "primary_school", "school", "secondary_school"), pick("BAR", "ÉCOLE"))
        // Pins of other kinds stay in the map but are hidden, so only the offers and the picked
        // kinds' places remain shown.
        assertEquals(offers + setOf("Café des Charpennes", "École élémentaire Paul Bert", "Campus LyonTech-la Doua", "Collège Elsa Triolet"),
                pins(results).filterValues { it.isShown }.keys)
        // A reset with nothing picked returns no keys, and every pin is shown again.
        assertEquals(emptyList<String>(), pick(reset = true))
        assertTrue(pins(results).values.all { it.isShown })
    }
}
