/*
 * Robolectric tests of the contact flows, plus helpers that AgenciesJobsTest also uses.
 * recordCases wraps ApiClient.casesMsgService so that each case the backend accepts is recorded.
 * views flattens a view tree, and tapSheet and openProfile drive the action sheet and the Contact
 * tab's profile spinner. The tests cover contacting an offer's agency by message and by phone, the
 * texts and row targets of profile pages, and the message form for elected officials with its
 * reset and its validation.
 */
package com.ralmeren.android

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.*
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.ralmeren.android.AppTestSupport.launch
import com.ralmeren.android.AppTestSupport.nextStarted
import com.ralmeren.android.AppTestSupport.visibleTexts
import com.ralmeren.android.AppTestSupport.waitFor
import com.ralmeren.android.activities.CommunWebView
import com.ralmeren.android.activities.HomeNavigationActivity
import com.ralmeren.android.activities.Housing.ContactActivity
import com.ralmeren.android.activities.Housing.HousingDetailsActivity
import com.ralmeren.android.activities.contact.ContactMessage
import com.ralmeren.android.entities.CasesParams
import com.ralmeren.android.fragments.contact.FragContactProfile
import com.ralmeren.android.networking.ApiClient
import com.ralmeren.android.networking.Webservices.CasesMsgService
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The cases the stub backend accepted, each with the type the app posted it under ("" for /cases). */
internal fun recordCases(): MutableList<Pair<String, CasesParams>> {
    // A case is recorded in doOnSuccess, so only calls the backend answered successfully appear.
    // ApiClient.init must have run first, or reading casesMsgService throws. Both tests call this
    // after startHome.
    val accepted = mutableListOf<Pair<String, CasesParams>>()
    val real = ApiClient.casesMsgService
    // The wrapper stays installed afterwards. Calling this again wraps the current wrapper, so
    // each recorded list keeps growing.
    ApiClient.casesMsgService = object : CasesMsgService {
        override fun postMessage(type: String, casesParams: CasesParams) =
                real.postMessage(type, casesParams).doOnSuccess { accepted += type to casesParams }
        override fun postCasesMessage(casesParams: CasesParams) =
                real.postCasesMessage(casesParams).doOnSuccess { accepted += "" to casesParams }
    }
    return accepted
}

/** The contact pages are cached in their classes: one left in an earlier test's activity would not attach to this one. */
internal fun views(root: View): List<View> =
        listOf(root) + ((root as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { views(group.getChildAt(it)) } } ?: listOf())

/** Clicks buttonId, then the action sheet's button titled title; gives the sheet's titles. */
internal fun tapSheet(activity: FragmentActivity, buttonId: Int, title: String): List<String> {
    // The sheet is the DialogFragment tagged "actionSheet", and its buttons are found among the
    // views of the dialog's window.
    activity.findViewById<View>(buttonId).performClick()
    val sheet = { activity.supportFragmentManager.findFragmentByTag("actionSheet") as DialogFragment? }
    waitFor { sheet() != null }
    val buttons = views(sheet()!!.dialog!!.window!!.decorView).filterIsInstance<Button>()
    // first throws if no button carries the title.
    buttons.first { it.text == title }.performClick()
    // Waits until the sheet is gone so the caller sees the chosen action's result. The Button
    // objects still hold their titles after the sheet closes.
    waitFor { sheet() == null }
    return buttons.map { it.text.toString() }
}

/**
 * Reads the visible texts of the most recently shown dialog.
 */
internal fun dialogTexts() = visibleTexts(ShadowDialog.getLatestDialog().window!!.decorView)

/**
 * Sets each field's text directly, without key events.
 */
internal fun type(activity: FragmentActivity, vararg fields: Pair<Int, String>) =
        fields.forEach { (id, text) -> activity.findViewById<TextView>(id).text = text }

/** Contact tab -> profile spinner -> the profile's page. */
internal fun openProfile(home: HomeNavigationActivity, label: String): View {
    // Setting the selected item switches to the Contact tab, as a tap would.
    home.findViewById<BottomNavigationView>(R.id.bottom_navigation_view_id).selectedItemId = R.id.contact_item_id
    val spinner = home.findViewById<Spinner>(R.id.profileSpinner)
    waitFor { spinner.adapter != null }
    // Picks the first item that equals label, and throws if none does.
    spinner.setSelection((0 until spinner.count).first { spinner.getItemAtPosition(it) == label })
    // requireView below throws while the view is not created, so the wait is for the fragment to
    // resume, not just for it to be found.
    waitFor { home.supportFragmentManager.findFragmentByTag(FragContactProfile.TAG)?.isResumed == true }
    return home.supportFragmentManager.findFragmentByTag(FragContactProfile.TAG)!!.requireView()
}

/**
 * Every test here runs with DeviceGeocoder in place of Robolectric's geocoder, which returns no
 * addresses.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [DeviceGeocoder::class])
class ContactJobsTest {


    @Test
    fun offerSheetMessagePostsARentCaseAndCallDialsTheAgency() {
        AppTestSupport.startHome()
        val accepted = recordCases()
        // the offer's details, as its carousel page opens them
        val details = launch(HousingDetailsActivity::class.java, Intent()
                .putExtra(HousingDetailsActivity.OFFER_TYPE, "rent").putExtra(HousingDetailsActivity.OFFER_ID, "LOC-69003-0012"))
        // The agency name fills in once the offer arrives from the backend.
        waitFor { details.findViewById<TextView>(R.id.agencyNameTextView).text.isNotEmpty() }
        assertEquals(listOf("Envoyer un message", "Appeler", "Annuler"), tapSheet(details, R.id.contactButton, "Envoyer un message"))
        val form = launch(ContactActivity::class.java, nextStarted())
        assertTrue(visibleTexts(form.window.decorView).contains("Agence Lyon Part-Dieu"))
        type(form, R.id.editText_firstname to "Léa", R.id.editText_lastname to "Martin",
                R.id.editText_emailAddress to "lea.martin@example.org", R.id.editText_message to "Est-il disponible ?")
        form.findViewById<View>(R.id.sendMessageButton).performClick()
        waitFor { form.isFinishing }
        assertEquals("Votre message a bien été envoyé", ShadowToast.getTextOfLatestToast())
        // The offer form posts through postCasesMessage, which is recorded with "". single() also
        // asserts that exactly one case was accepted.
        assertEquals("" to "Est-il disponible ?", accepted.single().let { it.first to it.second.description })

        tapSheet(details, R.id.contactButton, "Appeler")
        // The call dialog shows the agency's heading and its number before dialling.
        assertTrue(dialogTexts().containsAll(listOf("Contactez l'agence", "04 65 71 10 10")))
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertEquals(Intent.ACTION_DIAL to "tel:04 65 71 10 10", nextStarted().let { it.action to it.dataString })
    }

    @Test
    fun profilePageShowsItsTextsAndItsRowsOpenWhatItsTypeNames() {
        val home = AppTestSupport.startHome()
        var page = openProfile(home, "Je suis un élu")
        assertEquals(listOf("Je suis un élu", "Écrivez à l'équipe chargée des relations avec les collectivités.",
                "Envoyer un message", "Un collaborateur dédié vous répondra rapidement."), visibleTexts(page))
        assertEquals(R.drawable.contact_elus, shadowOf(page.findViewById<ImageView>(R.id.ivHeader).drawable).createdFromResId)
        page.findViewById<View>(R.id.rlFindAgency).performClick()
        assertEquals(ContactMessage::class.java.name to "Elected",
                nextStarted().let { it.component?.className to it.getStringExtra(ContactMessage.contact_profile_id_key) })

        home.onBackPressed()
        page = openProfile(home, "Je cherche un emploi")
        page.findViewById<View>(R.id.rlFindAgency).performClick()
        // The web page's URL carries its query parameter encoded, so a space becomes %20.
        assertEquals("https://recrutement.example/fr/annonces?s_o=Appli%20Example", nextStarted().getStringExtra(CommunWebView.URL_KEY))
        page.findViewById<View>(R.id.rlShowOffers).performClick()
        assertEquals("https://recrutement.example/fr?s_o=Appli%20Example", nextStarted().getStringExtra(CommunWebView.URL_KEY))

        home.onBackPressed()
        openProfile(home, "Je cherche un logement").findViewById<View>(R.id.rlShowOffers).performClick()
        // The housing profile's offers row switches the home screen to its housing container
        // instead of starting an activity.
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.main_container_housing).visibility)
    }

    @Test
    fun electedMessageFormOffersElectedObjectsResetsAndPostsACase() {
        AppTestSupport.startHome().let { openProfile(it, "Je suis un élu").findViewById<View>(R.id.rlFindAgency).performClick() }
        val accepted = recordCases()
        val form = launch(ContactMessage::class.java, nextStarted())
        val spinner = form.findViewById<Spinner>(R.id.objectSpinner)
        waitFor { spinner.adapter != null }
        // A placeholder comes first, followed by the three elected-official objects from the
        // dictionary.
        assertEquals(listOf("Objet du message", "Situation d'un administré", "Projet de construction ou de rénovation",
                "Demande de rendez-vous"), (0 until spinner.count).map { spinner.getItemAtPosition(it) })
        // waitFor { true } idles the main looper once before returning, so the spinner's selection
        // is applied.
        val fill = {
            type(form, R.id.organisationTextInput to "Mairie de Bron", R.id.nameTextInput to "Durand", R.id.firstnameTextInput to "Paul",
                    R.id.emailTextInput to "paul.durand@example.org", R.id.addressTextInput to "Bron", R.id.messageTextInput to "Un rendez-vous ?")
            spinner.setSelection(3)
            waitFor { true }
        }
        fill()
        // The reset menu item clears the form and puts the spinner back at its placeholder, which
        // the next check reads.
        form.findViewById<Toolbar>(R.id.toolbarMessage).menu.performIdentifierAction(R.id.reinit_item, 0)
        waitFor { true }
        assertEquals(listOf("Objet du message", "Envoyer"), visibleTexts(form.findViewById<View>(R.id.validateButton).parent as View))
        form.findViewById<View>(R.id.validateButton).performClick()
        // With the fields empty and no object chosen, validation shows a dialog and nothing is
        // posted.
        assertTrue(dialogTexts().contains("Remplissez les champs obligatoires (*) et choisissez un objet."))

        fill()
        form.findViewById<View>(R.id.validateButton).performClick()
        waitFor { form.isFinishing }
        assertEquals("Votre message a bien été envoyé", ShadowToast.getTextOfLatestToast())
        // The elected form posts through /cases. Position 3, "Demande de rendez-vous", is sent as
        // the contactPurpose "elus_rendez_vous".
        assertEquals("" to "elus_rendez_vous", accepted.single().let { it.first to it.second.contactPurpose })
    }
}
