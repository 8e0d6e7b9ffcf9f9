/*
 * Robolectric test of favourite offers, with DeviceGeocoder standing in as the geocoder shadow.
 * Stars on the details page and on result rows add or remove offer ids, and the toolbar's
 * favourites icon is enabled once something is saved. A freshly started home screen and the
 * favourites page then read the same saved list back.
 */
package com.ralmeren.android

import android.os.Looper
import android.view.View
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.ralmeren.android.activities.Housing.FavoritesActivity
import com.ralmeren.android.fragments.housing.HousingsLocationFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [DeviceGeocoder::class])
class FavoritesJobsTest {

    /**
     * The favourites menu item of the housing toolbar, read once before anything is saved and
     * again on a new home screen.
     */
    private fun favouritesIcon(home: android.app.Activity) =
            home.findViewById<Toolbar>(R.id.fragment_housing_toolbar).menu.findItem(R.id.favorite_icon_id)

    @Test
    fun starsInDetailsAndListSaveOrRemoveAndTheFavouritesOutliveARestart() {
        val details = openDetails("Appartement T2 - Lyon 3e")
        val results = HousingsLocationFragment.instance!!
        // Nothing is saved yet, so the icon starts out disabled.
        assertFalse(favouritesIcon(results.requireActivity()).isEnabled)
        val star = details.findViewById<View>(R.id.favorite_housing_detail)
        // Each tap toggles the offer: saved, removed, then saved again so it stays saved for the
        // rest of the test.
        star.performClick()
        assertEquals(listOf("LOC-69003-0012"), savedIds())
        star.performClick()
        assertEquals(emptyList<String>(), savedIds())
        star.performClick()

        // the list sorted by rent: a row's star saves that row's offer
        results.requireView().findViewById<View>(R.id.listButton).performClick()
        // Position 3 of the filter spinner orders the list by rent, which puts the Saint-Étienne
        // offer in row 0.
        results.requireView().findViewById<Spinner>(R.id.offersFilterSpinner).setSelection(3)
        shadowOf(Looper.getMainLooper()).idle()
        val list = results.requireView().findViewById<RecyclerView>(R.id.housingsRecyclerView)
        AppTestSupport.waitFor { list.findViewHolderForAdapterPosition(0) != null }
        rowAt(list, 0).findViewById<View>(R.id.favoriteImgbutton).performClick()
        // The new id is added after the one already saved.
        assertEquals(listOf("LOC-69003-0012", "LOC-42000-0011"), savedIds())

        val home = AppTestSupport.startHome()
        // A new home screen sees the saved offers, so the icon is now enabled.
        assertTrue(favouritesIcon(home).isEnabled)
        home.findViewById<View>(R.id.favorite_icon_id).performClick()
        val favourites = AppTestSupport.launch(FavoritesActivity::class.java, AppTestSupport.nextStarted())
        assertEquals("2 offres enregistrées", favourites.findViewById<TextView>(R.id.textView_subTitle_favoris).text.toString())
        val saved = favourites.findViewById<RecyclerView>(R.id.housingsRecyclerViewFavorite)
        AppTestSupport.waitFor { saved.findViewHolderForAdapterPosition(1) != null }
        // The rows follow the order in which the offers were saved.
        assertEquals(listOf("Appartement T2 - Lyon 3e", "Appartement T2 - Saint-Étienne"),
                (0..1).map { rowAt(saved, it).findViewById<TextView>(R.id.houseAreaTextview).text.toString() })
        // The star on a saved row shows the selected icon.
        assertEquals(R.mipmap.star_selected_icon, iconOf(rowAt(saved, 1).findViewById(R.id.favoriteImgbutton)))
        // Tapping the star in row 0 removes the Lyon offer and leaves only the Saint-Étienne one.
        rowAt(saved, 0).findViewById<View>(R.id.favoriteImgbutton).performClick()
        assertEquals(listOf("LOC-42000-0011"), savedIds())
    }
}
