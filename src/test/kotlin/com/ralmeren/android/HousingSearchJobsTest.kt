/*
 * Robolectric tests of the housing search on the home screen and of the city picker. The picker is
 * launched with the request intent the city button started and filtered through its search view,
 * and its finishing result is handed back to the home activity. The search button then shows the
 * result count in its own label. The last search saved in Preferences is read to check which
 * searches are kept, and a saved last search is shown and replayed into the results page.
 */
package com.ralmeren.android

import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.os.Looper
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.View
import android.widget.Button
import android.widget.ListView
import android.widget.SearchView
import android.widget.Spinner
import android.widget.TextView
import com.ralmeren.android.activities.CitiesSearchActivity
import com.ralmeren.android.activities.HomeNavigationActivity
import com.ralmeren.android.entities.City
import com.ralmeren.android.entities.LastSearch
import com.ralmeren.android.fragments.housing.HousingsLocationFragment
import com.ralmeren.android.utils.DataManager
import com.ralmeren.android.utils.Preferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HousingSearchJobsTest {

    /**
     * Starts the home screen and switches it to the housing tab.
     */
    private fun openHousing(): HomeNavigationActivity =
            AppTestSupport.startHome().also { it.findViewById<View>(R.id.housing_item_id).performClick() }

    /** Types the query into the picker and returns its rows. */
    private fun rows(picker: Activity, query: String): List<CharSequence> {
        picker.findViewById<SearchView>(R.id.cities_searchbar_id).setQuery(query, false)
        val list = picker.findViewById<ListView>(R.id.cities_listview_id)
        // Each row view is built fresh through the adapter with no view to reuse. Its text is
        // returned as a CharSequence so that spans, such as the bold match, are kept.
        return (0 until list.adapter.count).map { list.adapter.getView(it, null, list).findViewById<TextView>(R.id.city_textview_id).text }
    }

    /** Taps the city field, picks the first city the query finds and hands the picker's result back. */
    private fun pickCity(home: HomeNavigationActivity, query: String) {
        home.findViewById<View>(R.id.cityButton).performClick()
        val request = shadowOf(home).nextStartedActivityForResult.intent
        val picker = AppTestSupport.launch(CitiesSearchActivity::class.java, request)
        rows(picker, query)
        // Clicking row 0 makes the picker set its result, which is then replayed into the home
        // activity.
        picker.findViewById<ListView>(R.id.cities_listview_id).performItemClick(null, 0, 0)
        shadowOf(home).receiveResult(request, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
    }

    private fun search(home: HomeNavigationActivity): String {
        val button = home.findViewById<Button>(R.id.validateButton)
        // The button must read "Rechercher" before the tap; the search counts as done once the
        // label changes, and the new label is returned.
        assertEquals("Rechercher", button.text.toString())
        button.performClick()
        AppTestSupport.waitFor { button.text.toString() != "Rechercher" }
        return button.text.toString()
    }

    @Test
    fun searchSaleThenRentWithRoomsThenSaleWithABudgetShowsTheCountAndSavesOnlySearchesWithResults() {
        val home = openHousing()
        // payButton selects sale; the saved search below records its type as "acheter".
        home.findViewById<View>(R.id.payButton).performClick()
        pickCity(home, "villeur")
        assertEquals("Villeurbanne (69100)", home.findViewById<Button>(R.id.cityButton).text.toString())
        assertEquals("Voir les 1 résultats", search(home))
        home.findViewById<View>(R.id.rentButton).performClick()
        home.findViewById<Spinner>(R.id.offerSpinner).setSelection(5, false) // "5 pièces"
        // Idling lets the selection callback run before the search starts.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Aucun résultat", search(home))
        // back to sale: the rooms picked for rent are dropped, the budget picked is searched
        home.findViewById<View>(R.id.payButton).performClick()
        pickCity(home, "villeur")
        assertEquals("Voir les 1 résultats", search(home))
        // Setting position 9 on the same spinner now chooses a budget, since the form is on sale.
        home.findViewById<Spinner>(R.id.offerSpinner).setSelection(9, false) // "2000 € ou plus": no sale is that cheap
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Aucun résultat", search(home))
        // The last search found nothing, so the saved one is the earlier sale search that had
        // results.
        val saved = Preferences.from(home).getLastSearch()!!
        // That saved search holds "acheter", Villeurbanne's INSEE code, name and zip code, and no
        // room count.
        assertEquals(listOf("acheter", "69266", "Villeurbanne", "69100", null),
                listOf(saved.type, saved.inseeCode, saved.name, saved.zipCode, saved.roomCount))
    }

    @Test
    fun cityPickerFiltersOnEveryFieldBoldsTheMatchAndReturnsThePick() {
        val app = RuntimeEnvironment.getApplication()
        val picker = AppTestSupport.launch(CitiesSearchActivity::class.java, Intent(app, CitiesSearchActivity::class.java))
        assertEquals(listOf("Vaulx-en-Velin (69120)"), rows(picker, "69120").map(Any::toString)) // zip
        assertEquals(listOf("Villeurbanne (69100)"), rows(picker, "69266").map(Any::toString)) // INSEE
        assertEquals(listOf("Saint-Étienne (42000)"), rows(picker, "etienne").map(Any::toString)) // slug
        // "38" matches by department and yields these four cities, in the adapter's order.
        assertEquals(listOf("Grenoble (38000)", "Vienne (38200)", "Échirolles (38130)", "Saint-Martin-d'Hères (38400)"),
                rows(picker, "38").map(Any::toString)) // department
        // An empty query lists nothing.
        assertEquals(emptyList<CharSequence>(), rows(picker, ""))
        val row = rows(picker, "VILLEUR").single() as Spanned
        val bold = row.getSpans(0, row.length, StyleSpan::class.java).single()
        // The upper-case query still matches, and the bold span covers characters 0 to 7, the
        // seven letters of "Villeur".
        assertEquals(listOf(Typeface.BOLD, 0, 7), listOf(bold.style, row.getSpanStart(bold), row.getSpanEnd(bold)))

        picker.findViewById<ListView>(R.id.cities_listview_id).performItemClick(null, 0, 0)
        // Tapping the row returns RESULT_OK with the City under PICK_CITY_EXTRA_KEY, and the
        // picker finishes.
        assertEquals(Activity.RESULT_OK, shadowOf(picker).resultCode)
        val city = shadowOf(picker).resultIntent.getSerializableExtra(CitiesSearchActivity.PICK_CITY_EXTRA_KEY) as City
        assertEquals(listOf("Villeurbanne", "69266"), listOf(city.name, city.inseeCode))
        assertTrue(picker.isFinishing)
    }

    @Test
    fun lastSearchIsShownAndTappingItReplaysRoomsAndCityIntoTheResultsPage() {
        // The search is saved before the home screen opens, so openHousing finds it already there.
        Preferences.from(RuntimeEnvironment.getApplication())
                .save(LastSearch(inseeCode = "69266", name = "Villeurbanne", zipCode = "69100", roomCount = 3, type = "louer"))
        val home = openHousing()
        val last = home.findViewById<View>(R.id.lastSearchView)
        // The saved rooms and type make up the first line, and the city with its zip code makes up
        // the second.
        assertEquals(listOf("Appartement 3 pièces à louer", "Villeurbanne (69100)"), AppTestSupport.visibleTexts(last))
        last.performClick()
        // Waits until the results subtitle has text, which shows that the replayed search has
        // returned.
        AppTestSupport.waitFor { HousingsLocationFragment.instance?.view?.findViewById<TextView>(R.id.housing_nbr_subtitle)?.text?.isNotEmpty() == true }
        assertEquals("1 offres à louer", HousingsLocationFragment.instance!!.requireView().findViewById<TextView>(R.id.housing_nbr_subtitle).text.toString())
        // DataManager then holds just the one offer that the replay found.
        assertEquals(listOf("LOC-69100-0019"), DataManager.getInstance().offers!!.map { it.id })
    }
}
