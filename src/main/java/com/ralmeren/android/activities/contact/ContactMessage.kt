/*
 * Shows a contact form whose message object, name, first name, address, organisation, phone, email
 * and message are mirrored into fields by text watchers as the user types. The object spinner is
 * filled from DataManager's message objects, filtered by the contact profile passed in the intent.
 * Pressing the validate button runs validateForm, which sets isOk from the mirrored fields and the
 * email flag, and only then posts a CasesParams request. The toolbar's reinit item clears every
 * field and resets the spinner to its placeholder row.
 */
package com.ralmeren.android.activities.contact

import android.os.Bundle
import android.telephony.PhoneNumberUtils
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.util.Patterns
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.Button
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import com.ralmeren.android.R
import com.ralmeren.android.activities.BaseActivity
import com.ralmeren.android.adapters.CustomSpinnerAdapter
import com.ralmeren.android.entities.Cases
import com.ralmeren.android.entities.CasesParams
import com.ralmeren.android.entities.Dict
import com.ralmeren.android.networking.ApiClient
import com.ralmeren.android.utils.DataManager
import com.google.android.material.textfield.TextInputEditText
import io.reactivex.functions.Consumer

class ContactMessage : BaseActivity(), AdapterView.OnItemSelectedListener {
    /**
     * The Dict chosen in the object spinner; its key is sent as contactPurpose, or an empty string
     * when nothing has been picked yet.
     */
    var purpose: Dict? = null
    /**
     * Message objects kept after the profile filter; onItemSelected searches this list to map the
     * spinner's displayed text back to a Dict.
     */
    private var dictionary: List<Dict>? = null
    private var objectText: String? = null
    var messageText: String? = null
    var nameText: String? = null
    var firstnameText : String? = null
    var phoneText: String? = null
    var emailText: String? = null
    var addressText: String? = null
    var organizationText: String? = null
    /**
     * Starts true, so the form cannot validate until the email watcher or the Enter key sees an
     * address that matches Patterns.EMAIL_ADDRESS.
     */
    private var isBadEmail: Boolean = true
    /**
     * Written only by validateForm and read right after it by the validate button handler.
     */
    var isOk: Boolean = false
    companion object {
        val TAG = ContactMessage::class.java.simpleName
        val contact_point_id_key = "CONTACT_POINT_ID_KEY"
        val contact_profile_id_key = "CONTACT_PROFILE_ID_KEY"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contact_message)

        // Clears the translucent flag and lets the window draw the system bar background, so the
        // status bar shows the form's red colour.
        window?.apply {
            clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            statusBarColor = ContextCompat.getColor(this@ContactMessage, R.color.red_light_color)
        }
        val dm = DataManager.getInstance()

        // The SearchHousing profile gets no organisation field, and validateForm skips the
        // organisation check for that same profile so the hidden field cannot block submission.
        if (dm.contactProfil?.type.equals("SearchHousing"))
        {
            findViewById<TextInputEditText>(R.id.organisationTextInput).visibility = View.GONE

        }

        setupActionBar()
        setListeners()
        fetchObjects()

        // Only hints that contain '*' are recoloured, so passing every input is harmless for
        // fields whose hint has no star.
        setRequiredFields(findViewById<TextInputEditText>(R.id.organisationTextInput),
                          findViewById<TextInputEditText>(R.id.nameTextInput),
        findViewById<TextInputEditText>(R.id.firstnameTextInput),
            findViewById<TextInputEditText>(R.id.phoneTextInput),
            findViewById<TextInputEditText>(R.id.emailTextInput),
            findViewById<TextInputEditText>(R.id.addressTextInput)
          )

    }


    /**
     * For a hint "Nom *", the star is at index 4, so characters 0 to 3 become black and character
     * 4 red; text after the star keeps its default colour.
     */
    private fun setRequiredFields(vararg editTexts: TextInputEditText) {
        val red = ContextCompat.getColor(this, R.color.red_light_color)
        val black = ContextCompat.getColor(this, R.color.black_light_color)

        editTexts.forEach { editText ->
            val star = editText.hint.indexOf('*')
            if (star < 0)
                return@forEach

            val hint = SpannableString(editText.hint)
            hint.setSpan(ForegroundColorSpan(black), 0, star, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            hint.setSpan(ForegroundColorSpan(red), star, star+1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            editText.hint = hint
        }
    }

    /**
     * Each watcher copies the field's text into its matching property on every change, and the
     * submit handler reads those properties rather than the views.
     */
    fun setListeners() {
        findViewById<TextInputEditText>(R.id.organisationTextInput).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                organizationText = s.toString()
                // Sets the empty-field error only; clearing the error once the field has text
                // again is left to the input widget.
                if (organizationText.isNullOrEmpty()) {
                    findViewById<TextInputEditText>(R.id.organisationTextInput).error = getString(R.string.error_empty_field)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })

        findViewById<TextInputEditText>(R.id.addressTextInput).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                addressText = s.toString()
                if (addressText.isNullOrEmpty()) {
                    findViewById<TextInputEditText>(R.id.addressTextInput).error = getString(R.string.error_empty_field)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })

        findViewById<TextInputEditText>(R.id.messageTextInput).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                messageText = s.toString()
                if (messageText.isNullOrEmpty()) {
                    findViewById<TextInputEditText>(R.id.messageTextInput).error = getString(R.string.error_empty_field)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        findViewById<TextInputEditText>(R.id.nameTextInput).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                nameText = s.toString()
                if (nameText.isNullOrEmpty()) {
                    findViewById<TextInputEditText>(R.id.nameTextInput).error = getString(R.string.error_empty_field)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        findViewById<TextInputEditText>(R.id.firstnameTextInput).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                firstnameText = s.toString()
                if (firstnameText.isNullOrEmpty()) {
                    findViewById<TextInputEditText>(R.id.firstnameTextInput).error = getString(R.string.error_empty_field)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        findViewById<TextInputEditText>(R.id.phoneTextInput).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                phoneText = s.toString()
                if (phoneText.isNullOrEmpty()) {
                    findViewById<TextInputEditText>(R.id.phoneTextInput).error = getString(R.string.error_empty_field)
                } else if (!PhoneNumberUtils.isGlobalPhoneNumber(phoneText)) {
                    findViewById<TextInputEditText>(R.id.phoneTextInput).error = getString(R.string.error_bad_phone_number)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        findViewById<TextInputEditText>(R.id.emailTextInput).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                emailText = s.toString()

                isBadEmail = false
                if (emailText.isNullOrEmpty()) {
                        findViewById<TextInputEditText>(R.id.emailTextInput).error = getString(R.string.error_empty_field)
                        isBadEmail = true
                } else if (!Patterns.EMAIL_ADDRESS.matcher(emailText).matches()) {
                    findViewById<TextInputEditText>(R.id.emailTextInput).error = getString(R.string.error_bad_email_address)
                    isBadEmail = true
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        // Pressing Enter repeats the email check, so the flag and the error message are refreshed
        // even when the text has not changed.
        findViewById<TextInputEditText>(R.id.emailTextInput).setOnKeyListener( object : View.OnKeyListener {
            override fun onKey(view: View?, keyCode: Int, keyEvent: KeyEvent): Boolean {
                if (keyEvent.action == KeyEvent.ACTION_DOWN) {
                    when (keyCode) {
                        KeyEvent.KEYCODE_ENTER -> {
                            // Unlike the watcher, an empty address here shows the bad-address
                            // message instead of the empty-field one.
                            isBadEmail = false
                            if (emailText.isNullOrEmpty() || !Patterns.EMAIL_ADDRESS.matcher(emailText).matches()) {
                                findViewById<TextInputEditText>(R.id.emailTextInput).error = getString(R.string.error_bad_email_address)
                                isBadEmail = true
                            }
                        }
                    }
                }
                // Only Enter is consumed; other keys reach the field and edit it.
                return keyCode == KeyEvent.KEYCODE_ENTER
            }
        })

        // The click handler validates first and sends nothing when isOk is false; in that case it
        // only shows the form error dialog.
        findViewById<Button>(R.id.validateButton).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                validateForm()
                if (isOk) {
                    findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
                    // Builds the request from the mirrored fields; the address text is sent as the
                    // city and contactMode is always "email".
                    ApiClient.casesMsgService.postCasesMessage(CasesParams(
                        firstName = firstnameText,
                        lastName = nameText,
                        phoneMobile = phoneText,
                        email = emailText,
                        city = addressText,
                        contactMode = "email",
                        contactPurpose = purpose?.key?:"",
                        description = messageText,
                        companyName = organizationText
                    )).compose(applySchedulersAndBindToLifecycle())
                    .subscribe(object: Consumer<Cases> {
                        // On success the progress bar is hidden, a confirmation toast is shown and
                        // the activity closes.
                        override fun accept(t: Cases?) {
                            findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                            Toast.makeText(this@ContactMessage, getString(R.string.label_message_send_succed), Toast.LENGTH_SHORT).show()
                            finish()
                        }
                    }, object: Consumer<Throwable> {
                        // On failure the progress bar is hidden and the user stays on the filled
                        // form, with an OK-only dialog that can be dismissed.
                        override fun accept(t: Throwable?) {
                            findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                            val dialog: AlertDialog.Builder = AlertDialog.Builder(this@ContactMessage)
                            dialog.setMessage(getString(R.string.error_send_message_failed)).setCancelable(
                                true
                            ).setPositiveButton(android.R.string.ok) { _, _ -> }
                            dialog.show()
                        }
                    })

                } else {
                    val dialog: AlertDialog.Builder = AlertDialog.Builder(this@ContactMessage)
                    dialog.setMessage(getString(R.string.error_message_form)).setCancelable(
                        true
                    ).setPositiveButton(android.R.string.ok) { _, _ -> }
                    dialog.show()
                }
            }

        })
    }
    /**
     * Each return leaves isOk false, so isOk ends true only after the email flag, the organisation
     * check and every required field have passed.
     */
    fun validateForm() {
        isOk = false

        if (isBadEmail) {
            return
        }

        val dm = DataManager.getInstance()
        // Organisation is required for every profile type other than SearchHousing, including when
        // no contact profile is set.
        if (!dm.contactProfil?.type.equals("SearchHousing"))
        {
            if (organizationText.isNullOrEmpty()) {
                return
            }
        }

        // The object text is filled only by a spinner selection past the placeholder row, so the
        // user must choose an object before submitting.
        if (objectText.isNullOrEmpty() ||
            messageText.isNullOrEmpty() ||
            nameText.isNullOrEmpty() ||
            firstnameText.isNullOrEmpty() ||
            addressText.isNullOrEmpty()) {
            return
        }
        isOk = true
    }

    fun setupActionBar() {
        // The reinit menu item is handled by toolBarMenuItemSelectedListener; the close icon
        // finishes the activity without saving anything.
        findViewById<Toolbar>(R.id.toolbarMessage).inflateMenu(R.menu.menu_filters_reinit)
        findViewById<Toolbar>(R.id.toolbarMessage).setOnMenuItemClickListener(toolBarMenuItemSelectedListener)
        findViewById<Toolbar>(R.id.toolbarMessage).setNavigationIcon(R.drawable.close_icon)
        findViewById<Toolbar>(R.id.toolbarMessage).setNavigationOnClickListener(object: View.OnClickListener {
            override fun onClick(view: View?) {
                finish()
            }

        })
        findViewById<Toolbar>(R.id.toolbarMessage).setTitle(getString(R.string.label_contact_us))
    }

    /**
     * The spinner is built inside the callback passed to fetchMessageObjects, so it stays empty
     * until DataManager calls back with the list.
     */
    fun fetchObjects() {
        val dm = DataManager.getInstance()
        fun setupObjectSpinner(dict: MutableList<Dict>?) {
            // Maps a contact profile to the fragment its message object keys contain
            fun getFilterTag(profile: String): String?  {
                // For example, the profile "Press" keeps only the message objects whose key
                // contains "presse".
                val filterTag = hashMapOf(
                    "Press" to "presse",
                    "Elected" to "elus",
                    "Providers" to "fournisseur"
                )
                return filterTag[profile]
            }
            // The profile comes from the intent extra under contact_profile_id_key; a missing
            // value falls back to an empty string.
            val profileKey = intent.extras.getString(contact_profile_id_key)?: ""
            dictionary = dict?.filter { dictionary -> dictionary.key?.contains(getFilterTag(profileKey)?: "") == true }

            // Entries with an empty value are left out of the displayed list but stay in
            // dictionary, so spinner rows match only the entries that have a label.
            val objectArray: ArrayList<String> = dictionary?.filter { dictionary ->  !dictionary.value.isNullOrEmpty() }?.map { dictionary -> dictionary.value } as ArrayList<String>
            // The placeholder label goes in at index 0, which is why onItemSelected ignores
            // position 0 and real objects start at position 1.
            objectArray.add(0, getString(R.string.label_message_object))
            findViewById<Spinner>(R.id.objectSpinner).adapter = CustomSpinnerAdapter(this, R.layout.item_contact_custom_spinner_layout, objectArray)
            findViewById<Spinner>(R.id.objectSpinner).onItemSelectedListener = this
        }

            dm.fetchMessageObjects( ::setupObjectSpinner)
    }

    /**
     * Choosing the placeholder row does not clear objectText or purpose, so the earlier choice
     * stays in place; reinit clears them itself.
     */
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        if (position > 0) {
            // The match is made on the displayed label, so if two entries share a value the first
            // one in dictionary is used.
            val selectedObject = dictionary?.find { dictionary ->  dictionary.value == findViewById<Spinner>(R.id.objectSpinner).selectedItem.toString() }
            if (selectedObject != null) {
                objectText = selectedObject.value
                purpose = selectedObject
            }
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {

    }

    private val toolBarMenuItemSelectedListener = object : Toolbar.OnMenuItemClickListener {
        override fun onMenuItemClick(item: MenuItem): Boolean {
            when (item.itemId) {
                // Resets the spinner to the placeholder and empties each input; every setText
                // fires that field's watcher, which marks it empty and sets isBadEmail back to
                // true.
                R.id.reinit_item -> {
                    findViewById<Spinner>(R.id.objectSpinner).setSelection(0)

                    findViewById<TextInputEditText>(R.id.messageTextInput).setText("")
                    findViewById<TextInputEditText>(R.id.nameTextInput).setText("")
                    findViewById<TextInputEditText>(R.id.firstnameTextInput).setText("")
                    findViewById<TextInputEditText>(R.id.phoneTextInput).setText("")
                    findViewById<TextInputEditText>(R.id.emailTextInput).setText("")
                    findViewById<TextInputEditText>(R.id.organisationTextInput).setText("")
                    findViewById<TextInputEditText>(R.id.addressTextInput).setText("")

                    // These are set directly because the spinner reset does not clear objectText,
                    // and this also leaves every property empty whatever the watchers did.
                    objectText = ""
                    messageText = ""
                    nameText = ""
                    firstnameText = ""
                    phoneText = ""
                    emailText = ""
                    organizationText = ""
                    addressText = ""
                    return true
                }
            }
            // Other menu items are not consumed, so the toolbar can still handle them in the usual
            // way.
            return false
        }
    }
}
