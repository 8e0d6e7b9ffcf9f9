/*
 * Robolectric test of the home screen's navigation. The three cards and the bottom bar items
 * switch which of the three tab containers is visible, and the middle card and the dClic item
 * start a browser view intent. Back first pops a contact profile page pushed on the contact tab,
 * and only then finishes the activity.
 */
package com.ralmeren.android

import android.content.Intent
import android.view.View
import android.widget.Spinner
import androidx.recyclerview.widget.RecyclerView
import com.ralmeren.android.fragments.contact.FragContactProfile
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1000dp") // all three home cards on screen
class HomeJobsTest {

    @Test
    fun cardsAndBarSwitchTabsDClicOpensTheBrowserAndBackPopsThePushedPage() {
        val home = AppTestSupport.startHome()
        val cards = home.findViewById<RecyclerView>(R.id.recyclerView)
        // Returns the visible container; single throws when none or more than one is visible, so
        // each check also proves that exactly one tab is showing.
        fun tab() = listOf(R.id.main_container_home, R.id.main_container_housing, R.id.main_container_contact)
                .single { home.findViewById<View>(it).visibility == View.VISIBLE }
        fun click(id: Int) = home.findViewById<View>(id).performClick()

        // Card 0 opens the housing tab and card 2 opens the contact tab.
        cards.getChildAt(0).performClick()
        assertEquals(R.id.main_container_housing, tab())
        click(R.id.home_item_id)
        assertEquals(R.id.main_container_home, tab())
        cards.getChildAt(2).performClick()
        assertEquals(R.id.main_container_contact, tab())
        click(R.id.housing_item_id)
        assertEquals(R.id.main_container_housing, tab())
        click(R.id.contact_item_id)
        assertEquals(R.id.main_container_contact, tab())
        // Both the middle card and the dClic bar item start an https view intent and leave the
        // contact tab showing.
        for (dClic in listOf({ cards.getChildAt(1).performClick() }, { click(R.id.dclic_item_id) })) {
            dClic()
            val browser = shadowOf(home).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, browser.action)
            assertEquals("https", browser.data!!.scheme)
            assertEquals(R.id.main_container_contact, tab())
        }

        // A contact profile page is pushed on the contact tab; Back pops it and keeps the app open
        home.findViewById<Spinner>(R.id.profileSpinner).setSelection(1, false)
        AppTestSupport.waitFor { home.supportFragmentManager.findFragmentByTag(FragContactProfile.TAG)?.isResumed == true }
        home.onBackPressed()
        AppTestSupport.waitFor { home.supportFragmentManager.findFragmentByTag(FragContactProfile.TAG) == null }
        // The back stack ends up empty and the activity keeps running.
        assertEquals(0, home.supportFragmentManager.backStackEntryCount)
        assertFalse(home.isFinishing)

        // Back on a tab without a page of its own goes the default way: the other tab's page, then the app
        home.findViewById<Spinner>(R.id.profileSpinner).setSelection(2, false)
        AppTestSupport.waitFor { home.supportFragmentManager.findFragmentByTag(FragContactProfile.TAG)?.isResumed == true }
        // From the housing tab, the first Back removes the contact tab's profile page and the
        // second finishes the activity.
        click(R.id.housing_item_id)
        home.onBackPressed()
        AppTestSupport.waitFor { home.supportFragmentManager.findFragmentByTag(FragContactProfile.TAG) == null }
        home.onBackPressed()
        assertTrue(home.isFinishing)
    }
}
