/*
 * Shows a housing offer's picture, name and address with its contact point, collects the user's
 * name, phone, email and message, and posts them to the server. onCreate reads the offer, contact
 * point and housing type from the launching intent, then setupView fills the header and wires the
 * send button. Each tap runs checkData, which copies the form fields into the activity's fields
 * and sets isOk. Only when isOk holds does the tap go on, to sendCaseMessage for "rent" or to
 * sendMessage otherwise. Both senders build the same CasesParams from those fields, show a
 * progress bar, and close the screen on success or show a dialog on failure.
 */
package com.ralmeren.android.activities.Housing

import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.telephony.PhoneNumberUtils
import android.util.Patterns
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.ralmeren.android.R
import com.ralmeren.android.activities.BaseActivity
import com.ralmeren.android.entities.CasesParams
import com.ralmeren.android.entities.ContactPoint
import com.ralmeren.android.entities.Offer
import com.ralmeren.android.networking.ApiClient
import com.squareup.picasso.Picasso
import kotlinx.android.synthetic.main.activity_contact.*

class ContactActivity : BaseActivity() {

    // Set in onCreate from HOUSING_TYPE_KEY and compared against "rent" to choose which endpoint
    // receives the message.
    private lateinit var housingType: String
    private var offer: Offer? = null
    private var contactPoint: ContactPoint? = null

    // Filled by checkData on each send tap and passed into CasesParams, so they hold the values
    // from the last tap, not the live input.
    private var firstname: String? = null
    private var lastname: String? = null
    private var message: String? = null
    private var phoneNumber: String? = null
    private var email: String? = null
    private var companyName: String? = null
    private var description: String? = null

    // Validation result shared between checkData and the click listener. It is reset to true at
    // the start of each check so that an earlier failure does not stick.
    private var isOk = false

    // Intent extra keys that callers use to pass the offer, contact point and housing type into
    // this screen.
    companion object {
        val HOUSING_PARCEL_KEY = "SHOP_PARCEL_KEY"
        val CONTACT_POINT_KEY = "CONTACT_POINT_KEY"
        val HOUSING_TYPE_KEY = "HOUSING_TYPE_KEY"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contact)

        setSupportActionBar(contact_toolbar)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        contact_toolbar.navigationIcon?.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP)

        navigationBack()

        // The safe cast leaves offer null if the extra is missing or of another type, and
        // setupView then skips the header.
        offer = intent.getParcelableExtra(HOUSING_PARCEL_KEY) as? Offer

        contactPoint = intent.getParcelableExtra(CONTACT_POINT_KEY) as? ContactPoint

        this.housingType = intent.getStringExtra(HOUSING_TYPE_KEY)

        setupView()
    }

    private fun setupView() {
        // The header is filled only when an offer was passed. The contact point name is set inside
        // this block, so it stays blank without an offer even if a contact point was given.
        this.offer?.let { offer ->

            offer.pictureLinks?.firstOrNull()?.let {
                // Only the first picture link is loaded, and an empty or null list leaves the
                // image view unchanged.
                Picasso.get().load(it).into(housingImageView)
            }

            textView_housing_name.text = offer.name
            // The parts are joined with single spaces, e.g. "12", "Main St", "75001" and "Paris"
            // give "12 Main St 75001 Paris".
            textView_housing_address.text = offer.streetNumber + " " + offer.street + " " + offer.inseeCode + " " + offer.city
            textView_contact_point.text = contactPoint?.name
        }

        sendMessageButton.setOnClickListener {

            checkData()

            if (isOk) {
                // Rentals go through the cases endpoint, everything else is posted as a sale message
                if (housingType == "rent") {
                    sendCaseMessage()
                } else {
                    sendMessage()
                }
            }
        }
    }

    // Every check runs even after one fails, so each invalid field shows its own error at once.
    // First name, last name, email and message are required. The phone number is optional, but if
    // one is entered it must pass isGlobalPhoneNumber.
    private fun checkData() {

        isOk = true

        this.firstname = editText_firstname.text.toString()
        this.lastname = editText_lastname.text.toString()
        this.phoneNumber = editText_phoneNumber.text.toString()
        this.email = editText_emailAddress.text.toString()
        this.message = editText_message.text.toString()

        if (editText_firstname.text.isEmpty()) {
            isOk = false
            editText_firstname.setError(this.getString(R.string.error_empty_field))
        }

        if (editText_lastname.text.isEmpty()) {
            isOk = false
            editText_lastname.setError(this.getString(R.string.error_empty_field))
        }

        if (!this.editText_phoneNumber.text.isEmpty() &&
                !PhoneNumberUtils.isGlobalPhoneNumber(editText_phoneNumber.text.toString())) {
            isOk = false
            editText_phoneNumber.setError(this.getString(R.string.error_bad_phone_number))
        }

        if (editText_emailAddress.text.isEmpty()) {
            isOk = false
            editText_emailAddress.setError(this.getString(R.string.error_empty_field))
        }

        // This check also runs on an empty email, so the bad-address error replaces the
        // empty-field error set just above.
        if (!Patterns.EMAIL_ADDRESS.matcher(editText_emailAddress.text.toString()).matches()) {
            isOk = false
            editText_emailAddress.setError(this.getString(R.string.error_bad_email_address))
        }

        if (editText_message.text.isEmpty()) {
            isOk = false
            editText_message.setError(this.getString(R.string.error_empty_field))
        }
    }

    // The three nulls fill CasesParams slots that this form does not collect.
    private fun sendCaseMessage() {
        this.progressBar2.visibility = View.VISIBLE

        ApiClient.casesMsgService.postCasesMessage(CasesParams(firstname, lastname, phoneNumber, email, null, null, null, message))
                .compose(applySchedulersAndBindToLifecycle())
                .subscribe({ _ ->

                    progressBar2.visibility = View.GONE

                    Toast.makeText(this, this.getString(R.string.label_message_send_succed), Toast.LENGTH_SHORT).show()

                    // The form closes only after the request succeeds. On failure the screen stays
                    // open with the typed data, so the user can send again.
                    finish()
                }, { _ ->
                    progressBar2.visibility = View.GONE

                    val builder = AlertDialog.Builder(this)
                    builder.setMessage(this.getString(R.string.error_send_message_failed))
                    builder.setCancelable(true)
                    // The OK button only dismisses the dialog.
                    builder.setPositiveButton(android.R.string.ok) { _, _ -> }
                    builder.show()
                })
    }

    // Same flow as sendCaseMessage, but it calls postMessage and passes the "sale" argument.
    private fun sendMessage() {
        this.progressBar2.visibility = View.VISIBLE

        ApiClient.casesMsgService.postMessage("sale",CasesParams(firstname, lastname, phoneNumber, email, null, null, null, message))
                .compose(applySchedulersAndBindToLifecycle())
                .subscribe({ _ ->

                    progressBar2.visibility = View.GONE

                    Toast.makeText(this, this.getString(R.string.label_message_send_succed), Toast.LENGTH_SHORT).show()

                    finish()
                }, { _ ->
                    progressBar2.visibility = View.GONE

                    val builder = AlertDialog.Builder(this)
                    builder.setMessage(this.getString(R.string.error_send_message_failed))
                    builder.setCancelable(true)
                    builder.setPositiveButton(android.R.string.ok) { _, _ -> }
                    builder.show()
                })
    }

    // The toolbar's up arrow acts like the back button.
    private fun navigationBack() {
        this.contact_toolbar.setNavigationOnClickListener { onBackPressed() }
    }
}
