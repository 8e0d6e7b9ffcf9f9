/*
 * Robolectric tests of the two contact forms and of the agency opening-hours text. Each form test
 * types into the fields, presses the send button and then reads three outcomes: the error text on
 * each field, the dialog a refused send leaves showing, and whether the activity finishes. The
 * list returned by recordCases is read after a successful send to check what that send carried.
 */
package com.ralmeren.android

import android.app.Activity
import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import com.ralmeren.android.AppTestSupport.launch
import com.ralmeren.android.AppTestSupport.waitFor
import com.ralmeren.android.activities.Housing.ContactActivity
import com.ralmeren.android.activities.contact.ContactMessage
import com.ralmeren.android.activities.contact.ContactPointDetails
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ContactRulesTest {


    /**
     * Returns one entry per id, in the order given, with null where the field shows no error, so a
     * whole form's state compares against a single list.
     */
    private fun errors(form: Activity, vararg ids: Int) = ids.map { form.findViewById<TextView>(it).error?.toString() }

    @Test
    fun saleOfferFormNeedsNamesAValidEmailAMessageAndAValidPhoneAndShowsTheServerRefusal() {
        AppTestSupport.startHome()
        val accepted = recordCases()
        // The sale housing type goes in through the intent, and the last assertion reads it back
        // as the first half of the accepted pair.
        val form = launch(ContactActivity::class.java, Intent().putExtra(ContactActivity.HOUSING_TYPE_KEY, "sale"))
        val send = { form.findViewById<View>(R.id.sendMessageButton).performClick(); waitFor { true } }
        send()
        // On an empty form every required field reports "Champ obligatoire" and the empty email
        // reports as invalid, while the empty phone gets no error at all.
        assertEquals(listOf("Champ obligatoire", "Champ obligatoire", null, "Adresse e-mail invalide", "Champ obligatoire"), errors(form,
                R.id.editText_firstname, R.id.editText_lastname, R.id.editText_phoneNumber, R.id.editText_emailAddress, R.id.editText_message))
        // A blank first name, a phone that is not a number and an email with nothing after "@" go
        // in together.
        type(form, R.id.editText_firstname to "  ", R.id.editText_lastname to "Martin", R.id.editText_phoneNumber to "abc",
                R.id.editText_emailAddress to "lea.martin@", R.id.editText_message to "Bonjour")
        send()
        // Only the email's error is read here, and no dialog means nothing was sent.
        assertEquals(listOf("Adresse e-mail invalide"), errors(form, R.id.editText_emailAddress))
        assertEquals(null, ShadowDialog.getLatestDialog())

        type(form, R.id.editText_emailAddress to "lea.martin@example.org")
        send()
        // Once the email is valid, "abc" in the phone field is reported.
        assertEquals("Numéro de téléphone invalide", errors(form, R.id.editText_phoneNumber).single())
        assertEquals(null, ShadowDialog.getLatestDialog())
        type(form, R.id.editText_phoneNumber to "0465711010")
        send() // a blank first name passes the form's check, not the server's
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        // The refusal shows the failure message with an OK button, and the form stays open.
        assertEquals(listOf("L'envoi du message a échoué. Réessayez plus tard.", "OK"), dialogTexts())
        type(form, R.id.editText_firstname to "Léa")
        send()
        // The form finishes only after an accepted send.
        waitFor { form.isFinishing }
        // The refused send added nothing, so accepted holds exactly one pair: the housing type and
        // the mobile phone that was sent.
        assertEquals("sale" to "0465711010", accepted.single().let { it.first to it.second.phoneMobile })
    }

    @Test
    fun messageFormNeedsAValidEmailAnObjectAndAnOrganisationUnlessHousingSeeker() {
        val home = AppTestSupport.startHome()
        val accepted = recordCases()
        // Every launch of the message form in this test carries the same contact point id.
        val fromAgency = Intent().putExtra(ContactMessage.contact_point_id_key, "AG-LYON3")
        var form = launch(ContactMessage::class.java, fromAgency)
        // fill sets every text field except the organisation, then waits for the object spinner's
        // adapter, because sent selects an object by position.
        val fill = { email: String ->
            type(form, R.id.nameTextInput to "Durand", R.id.firstnameTextInput to "Paul", R.id.phoneTextInput to "abc",
                    R.id.emailTextInput to email, R.id.addressTextInput to "Lyon", R.id.messageTextInput to "Bonjour")
            waitFor { form.findViewById<Spinner>(R.id.objectSpinner).adapter != null }
        }
        // sent picks an object and presses validate, and treats a dialog showing right after the
        // click as a refusal. Dismissing that dialog stops it from counting again on the next
        // call, and the lambda returns true only when the form went on to finish.
        val sent = { objectPosition: Int ->
            form.findViewById<Spinner>(R.id.objectSpinner).setSelection(objectPosition)
            waitFor { true }
            form.findViewById<View>(R.id.validateButton).performClick()
            val refused = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.also { it.dismiss() } != null
            if (!refused) waitFor { form.isFinishing }
            !refused
        }
        fill("paul@")
        type(form, R.id.organisationTextInput to "SCI Durand")
        val email = form.findViewById<EditText>(R.id.emailTextInput).apply { setSelection(length()) }
        // With the cursor placed at the end, one delete key event removes the trailing "@".
        email.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL)) // a keyboard's key edits the field
        assertEquals("paul", email.text.toString())
        assertEquals(10, form.findViewById<Spinner>(R.id.objectSpinner).count) // no profile: every object, after the prompt
        // Both errors are already set before validate is pressed, so these fields report while
        // they are being edited.
        assertEquals(listOf("Numéro de téléphone invalide", "Adresse e-mail invalide"), errors(form, R.id.phoneTextInput, R.id.emailTextInput))
        assertFalse(sent(8))
        type(form, R.id.emailTextInput to "paul.durand@example.org", R.id.organisationTextInput to "")
        // Clearing the organisation marks it as required, again without pressing validate.
        assertEquals("Champ obligatoire", errors(form, R.id.organisationTextInput).single())
        assertFalse(sent(8))
        type(form, R.id.organisationTextInput to "SCI Durand")
        assertTrue(sent(8))
        // Object position 8 is sent as contact purpose "fournisseur_appel_offres", with the
        // organisation as the company name.
        assertEquals("fournisseur_appel_offres" to "SCI Durand", accepted.single().second.let { it.contactPurpose to it.companyName })

        openProfile(home, "Je cherche un logement")
        form = launch(ContactMessage::class.java, fromAgency)
        // After the housing seeker profile is chosen on the home screen, the organisation field is
        // gone.
        assertEquals(View.GONE, form.findViewById<View>(R.id.organisationTextInput).visibility)
        fill("paul.durand@example.org")
        // Position 0 is refused, and position 1 goes through without any organisation.
        assertFalse(sent(0))
        assertTrue(sent(1))
    }

    @Test
    fun openingHoursShowClosedDaysHoursAndMinutes() {
        AppTestSupport.resetSingletons()
        val agency = Robolectric.buildActivity(ContactPointDetails::class.java).setup().get()
        // The four arguments are morning open, morning close, afternoon open and afternoon close;
        // four empty times read "Fermé".
        assertEquals("Fermé", agency.formatDate("", "", "", ""))
        // "_" splits hours from minutes, so "8_30" reads "8h30" and "12" reads "12h".
        assertEquals("8h30 à 12h 14h à 17h30", agency.formatDate("8_30", "12", "14", "17_30"))
        // a morning alone drops the afternoon, other missing hours print as "h"; a time with two "_" prints nothing
        assertEquals("9h à 12h", agency.formatDate("9", "12", "", ""))
        assertEquals("h à 12h 14h à ", agency.formatDate("", "12", "14", "17_30_00"))
    }
}
