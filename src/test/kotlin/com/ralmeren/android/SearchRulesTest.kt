/*
 * Checks rules that need little or no navigation: how the home screen's offer spinner maps
 * positions to HousingFragment.roomsNbr and maxBudget, when OfferParams counts as filtered,
 * StaticListManager's fallback to the raw key, and how the Moshi adapters handle a missing
 * required field. The spinner test calls AppTestSupport.resetSingletons and builds
 * HomeNavigationActivity directly instead of going through the start screen.
 */
package com.ralmeren.android

import android.os.Looper
import android.view.View
import android.widget.Spinner
import com.ralmeren.android.activities.HomeNavigationActivity
import com.ralmeren.android.entities.City
import com.ralmeren.android.entities.Offer
import com.ralmeren.android.entities.OfferParams
import com.ralmeren.android.entities.OffersListResult
import com.ralmeren.android.fragments.housing.HousingFragment
import com.ralmeren.android.networking.ApiClient
import com.ralmeren.android.utils.StaticListManager
import com.squareup.moshi.JsonDataException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SearchRulesTest {

    @Test
    fun roomAndBudgetChoicesGiveTheNumbersSearched() {
        AppTestSupport.resetSingletons()
        val home = Robolectric.buildActivity(HomeNavigationActivity::class.java).setup().get()
        val housing = home.supportFragmentManager.findFragmentByTag(HousingFragment.TAG) as HousingFragment
        val spinner = home.findViewById<Spinner>(R.id.offerSpinner)
        // Selects without animation, then idles the main looper so the selection listener has
        // updated the fragment before its field is read.
        fun pick(position: Int) = spinner.setSelection(position, false).also { shadowOf(Looper.getMainLooper()).idle() }
        // From "Logement traditionnel" up to the "Nombre de pièces" placeholder
        assertEquals(listOf(1, 1, 9, 9, 7, 6, 5, 4, 3, 2, 1, null), (11 downTo 0).map { pick(it); housing.roomsNbr })

        // The pay button switches the same spinner to budget choices: position 4 gives 800 and 9
        // gives 2000. The placeholder 0 still reads 2000, so unlike rooms the budget is not
        // cleared.
        home.findViewById<View>(R.id.payButton).performClick()
        assertEquals(listOf(800, 2000, 2000), listOf(4, 9, 0).map { pick(it); housing.maxBudget }) // 0 is "Budget maximum"
    }

    @Test
    fun offerParamsHaveFiltersOnlyOnceACriterionIsSet() {
        assertFalse(OfferParams().hasFilters())
        // Setting only maxRentAmount is enough for hasFilters to become true.
        assertTrue(OfferParams(maxRentAmount = 800).hasFilters())
    }

    @Test
    fun staticListWordFallsBackToTheKey() {
        val lists = StaticListManager.getInstance()
        // The list is put into the shared singleton's map and removed at the end, so other tests
        // in the process don't see it.
        lists.staticList["rules_test_list"] = mapOf("IND" to "Individuel")
        assertEquals("Individuel", lists.keyForStaticList("rules_test_list", "IND"))
        // An unknown key in a known list and any key in an unknown list both come back unchanged.
        assertEquals("COL", lists.keyForStaticList("rules_test_list", "COL"))
        assertEquals("IND", lists.keyForStaticList("no_such_list", "IND"))
        lists.staticList.remove("rules_test_list")
    }

    @Test
    fun jsonAdaptersRejectAMissingRequiredField() {
        fun <T> error(type: Class<T>, json: String) =
                try { ApiClient.moshi.adapter(type).fromJson(json); null } catch (e: JsonDataException) { e.message }
        assertEquals("Required property 'id' missing at $", error(City::class.java, """{"gps_lat":45.7,"gps_lng":4.8}"""))
        assertEquals("Required property 'records' missing at $", error(OffersListResult::class.java, """{"nextOffset":-1}"""))
        assertEquals("Required property 'id' missing at $", error(Offer::class.java, """{"name":"T3"}"""))
        // An offer holding only an id parses, so its other properties are not required.
        assertEquals(null, error(OffersListResult::class.java, """{"nextOffset":-1,"records":[{"id":"A"}]}"""))
    }
}
