/*
 * Robolectric test of the filters screen as started from the housing results. The screen is
 * launched with the request intent the results page started, filled through its spinners and text
 * fields, and its finishing result is fed back to the home activity with receiveResult. That makes
 * the results page redraw its count and map pins. The sale variant, a second search from sale
 * results and a server error that keeps the form open are then checked on the same results page in
 * turn.
 */
package com.ralmeren.android

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Spinner
import android.widget.TextView
import com.ralmeren.android.activities.Housing.FiltersActivity
import com.ralmeren.android.activities.Housing.HousingDetailsActivity
import com.ralmeren.android.entities.City
import com.ralmeren.android.utils.Preferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog

/**
 * Sets a spinner position, then idles the main looper so that queued main-thread work, such as the
 * selection callback, runs before the caller reads the filters; HousingRulesTest uses it too.
 */
fun selectItem(activity: Activity, spinner: Int, position: Int) {
    activity.findViewById<Spinner>(spinner).setSelection(position)
    shadowOf(Looper.getMainLooper()).idle()
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [DeviceGeocoder::class])
class FiltersJobsTest {

    @Test
    fun filtersSearchWithTheChosenCriteriaAndTheResultsRedrawAnErrorKeepsThemOpen() {
        val results = openResults()
        val home = results.requireActivity()
        // Opens the filters from the toolbar menu and returns the request intent, which is needed
        // later to route the result back, together with the launched activity.
        fun openFilters(): Pair<Intent, FiltersActivity> {
            shadowOf(home).clickMenuItem(R.id.filter_icon_id)
            val request = shadowOf(home).nextStartedActivityForResult.intent
            return request to AppTestSupport.launch(FiltersActivity::class.java, request)
        }
        val (request, filters) = openFilters()
        // Opened from rent results, the filters are asked for rent.
        assertEquals("rent", request.getStringExtra(FiltersActivity.HOUSING_TYPE))
        selectItem(filters, R.id.roomsNumberSpinner, 3) // 3 pièces
        selectItem(filters, R.id.rentSpinner, 7) // 1000 €
        selectItem(filters, R.id.floorSpinner, 3) // 2e étage
        filters.findViewById<TextView>(R.id.placeButton).performClick()
        val pick = shadowOf(filters).nextStartedActivityForResult.intent
        // The place picker's answer is fed in directly as an OK result carrying a City; the button
        // then shows the name and zip code.
        shadowOf(filters).receiveResult(pick, Activity.RESULT_OK, Intent().putExtra("PICK_CITY_EXTRA_KEY",
                City("69", 45.77, 4.88, 1, "69266", "Villeurbanne", "villeurbanne", "69100")))
        assertEquals("Villeurbanne (69100)", filters.findViewById<TextView>(R.id.placeButton).text.toString())
        filters.findViewById<TextView>(R.id.updateButton).performClick()
        AppTestSupport.waitFor { filters.isFinishing }
        // The filters' own result code and intent are replayed into the home activity, and this is
        // how the results page gets the new criteria.
        shadowOf(home).receiveResult(request, shadowOf(filters).resultCode, shadowOf(filters).resultIntent)
        assertEquals("1 offres à louer", results.requireView().findViewById<TextView>(R.id.housing_nbr_subtitle).text.toString())
        // One offer matches, and the map holds a pin for that offer only.
        assertEquals(setOf("Appartement T3 - Villeurbanne"), pins(results).keys)

        // the sale form: budget and minimum rooms instead of rent and floor; the results turn to sale
        val (saleRequest, sale) = openFilters()
        // Position 1 of the type spinner switches the form to sale.
        selectItem(sale, R.id.housingTypeSpinner, 1)
        assertEquals(listOf("Budget maximum", "Nombre de pièces minimum"),
                listOf(R.id.rentMaxLabel, R.id.floorTextView).map { sale.findViewById<TextView>(it).text.toString() })
        // The rent and floor spinners are hidden, while the budget and minimum rooms fields are
        // shown.
        assertEquals(listOf(false, true, false, true),
                listOf(R.id.rentSpinner, R.id.maxBudget, R.id.floorSpinner, R.id.roomMin).map { sale.findViewById<View>(it).isShown })
        sale.findViewById<TextView>(R.id.budgetEditText).text = "300000"
        sale.findViewById<TextView>(R.id.roomEditText).text = "60"
        sale.findViewById<TextView>(R.id.updateButton).performClick()
        // A budget typed for a sale is stored in maxRentAmount, the same field the rent spinner
        // fills.
        assertEquals(300000, sale.filters.maxRentAmount)
        AppTestSupport.waitFor { sale.isFinishing }
        shadowOf(home).receiveResult(saleRequest, shadowOf(sale).resultCode, shadowOf(sale).resultIntent)
        assertEquals("3 offres à vendre", results.requireView().findViewById<TextView>(R.id.housing_nbr_subtitle).text.toString())
        val details = openDetails("Maison T5 à vendre - Bron", results)
        // Details opened from sale results are told that the offer type is sale.
        assertEquals("sale", details.intent.getStringExtra(HousingDetailsActivity.OFFER_TYPE))
        assertEquals("Agence Lyon Est", details.findViewById<TextView>(R.id.agencyNameTextView).text.toString())
        assertEquals("Honoraires à la charge du vendeur", // a sale page shows no charges
                carouselPage(results, "Maison T5 à vendre - Bron").findViewById<TextView>(R.id.chargesTextviewCarousel).text.toString())

        // filters opened from sale results search sales
        val (againRequest, again) = openFilters()
        // The reopened form is sent unchanged.
        again.findViewById<TextView>(R.id.updateButton).performClick()
        AppTestSupport.waitFor { again.isFinishing }
        shadowOf(home).receiveResult(againRequest, shadowOf(again).resultCode, shadowOf(again).resultIntent)
        // This search finds 4 sale offers, where the budget search above found 3.
        assertEquals("4 offres à vendre", results.requireView().findViewById<TextView>(R.id.housing_nbr_subtitle).text.toString())

        // an error keeps the form open
        val (_, failing) = openFilters()
        Preferences.from(failing).logOut() // the server now refuses the search
        failing.findViewById<TextView>(R.id.updateButton).performClick()
        AppTestSupport.waitFor { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        assertEquals("Une erreur inattendue est survenue.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())
        // The error shows as a dialog, and the form does not finish.
        assertFalse(failing.isFinishing)
    }
}
