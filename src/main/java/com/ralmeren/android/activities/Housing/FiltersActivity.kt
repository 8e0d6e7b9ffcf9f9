/*
 * Collects housing search criteria from spinners, two text fields and a city picker into one
 * OfferParams, then sends them with the current housing type to DataManager.fetchOffers. The type,
 * "rent" or "sale", comes from the launching intent and can be switched with the type spinner;
 * resetViewFor uses it to swap which controls are visible. Spinner and city callbacks write into
 * filters as they fire, while the typed budget and minimum room are only copied in when the update
 * button is pressed. A successful fetch closes the screen with RESULT_OK and the type that was
 * searched.
 */
package com.ralmeren.android.activities.Housing

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Menu
import android.view.View
import android.widget.AdapterView

import com.ralmeren.android.R
import com.ralmeren.android.activities.BaseActivity
import com.ralmeren.android.activities.CitiesSearchActivity
import com.ralmeren.android.adapters.CustomSpinnerAdapter
import com.ralmeren.android.entities.City
import com.ralmeren.android.entities.OfferParams
import com.ralmeren.android.utils.DataManager

import kotlinx.android.synthetic.main.activity_filters_layout.*

class FiltersActivity : BaseActivity(), AdapterView.OnItemSelectedListener {

    // Key used both to read the incoming type extra and to return the type in the result intent.
    companion object{
        const val HOUSING_TYPE = "HOUSING_TYPE"
    }

    private var housingType: String? = null
    private var roomsNumber: String? = null
    private var rent: String? = null
    private var floor: String? = null
    // Parsed from budgetEditText on each edit, or null when the text is not a number.
    private var budget: Int? = null
    internal var minRoom: Int? = null

    private lateinit var type: String
    // Filled in across many callbacks and never cleared when the type changes, so values picked in
    // one mode stay in it after switching.
    internal var filters: OfferParams = OfferParams()
    // Lets the first type spinner callback skip resetViewFor, since onResume already lays out the
    // screen for the intent's type.
    private var isFirstTime = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_filters_layout)

        type = intent.getStringExtra(HOUSING_TYPE)

        filtersToolbar.title = ""
        setSupportActionBar(filtersToolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        filtersToolbar.navigationIcon?.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP)

        navigationBack()

        // The position a spinner reports is later used as an index into these same DataManager
        // lists, so each adapter and list must keep the same order.
        housingTypeSpinner.adapter = CustomSpinnerAdapter(this, R.layout.item_custom_spinner_layout, DataManager.getInstance().housingType)
        roomsNumberSpinner.adapter = CustomSpinnerAdapter(this, R.layout.item_custom_spinner_layout, DataManager.getInstance().housing_nbr_rooms)
        rentSpinner.adapter = CustomSpinnerAdapter(this, R.layout.item_custom_spinner_layout, DataManager.getInstance().housing_rent_max)
        floorSpinner.adapter = CustomSpinnerAdapter(this, R.layout.item_custom_spinner_layout, DataManager.getInstance().housing_floor)

        // The type spinner starts on the intent's type, so its first selection keeps that type.
        housingTypeSpinner.setSelection(if (type == "rent") 0 else 1)
        // Spinners report their initial selection once after layout, so position 0 handlers run
        // and set their filters to null before any user choice.
        housingTypeSpinner.onItemSelectedListener = this
        roomsNumberSpinner.onItemSelectedListener = this
        rentSpinner.onItemSelectedListener = this
        floorSpinner.onItemSelectedListener = this

        placeButton.setOnClickListener {
            startActivityForResult(Intent(this, CitiesSearchActivity::class.java), CitiesSearchActivity.PICK_CITY_REQUEST_CODE)
        }

        updateButton.setOnClickListener {
            progressBar_filter.visibility = View.VISIBLE
            // A null minRoom leaves any earlier minLivingSpace in filters unchanged.
            minRoom?.let {filters.minLivingSpace = it.toDouble()}
            // The sale budget is searched as the maximum amount, as LastSearch stores it
            budget?.let { filters.maxRentAmount = it }
            // The progress bar is hidden whatever the outcome; a non-null result closes the screen
            // and a non-null error goes to errorHandler.
            DataManager.getInstance().fetchOffers(type, filters){result, error ->
                progressBar_filter.visibility = View.INVISIBLE

                result?.let {
                    // The returned type may differ from the one passed in if the user switched it
                    // here.
                    setResult(RESULT_OK, Intent().putExtra(HOUSING_TYPE, type))
                    finish()
                }

                error?.let { errorHandler(it) }
            }
        }
        setListener()
    }

    override fun onResume() {
        super.onResume()
        // Runs again after the city search returns, reapplying the layout for the current type.
        resetViewFor(type)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_filters_reinit, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // The request code matches the city search started from placeButton.
        if (requestCode == CitiesSearchActivity.PICK_CITY_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            data?.let {
                (data.getSerializableExtra(CitiesSearchActivity.PICK_CITY_EXTRA_KEY) as City?)?.let {
                    val inseeCode = it.inseeCode
                    if (inseeCode != null) {
                        placeButton.text = it.name + " (" + it.zipCode + ")"
                        filters.inseeCodes = listOf(inseeCode)
                    }
                }
            }
        }
    }

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, l: Long) {
        when (parent?.id) {
            R.id.housingTypeSpinner -> {
                this@FiltersActivity.housingType = DataManager.getInstance().housingType[position]
                // Position 0 maps to rent and any other to sale, matching the setSelection call in
                // onCreate.
                this@FiltersActivity.type = if (position == 0) "rent" else "sale"
                if (!isFirstTime)  resetViewFor(type)
                else isFirstTime = false
            }

            R.id.roomsNumberSpinner -> {
                this@FiltersActivity.roomsNumber = DataManager.getInstance().housing_nbr_rooms[position]
                // Position 0 means no preference; otherwise the position is the room count, so
                // position 3 gives roomCount 3.
                if (position != 0) {
                    filters.roomCount = position
                } else {
                    filters.roomCount = null
                }
            }

            R.id.rentSpinner -> {
                this@FiltersActivity.rent = DataManager.getInstance().housing_rent_max[position]
                if (position != 0) {
                    // The amount is read from the label text, so a label such as "800 €" becomes
                    // 800; the last entry also drops " ou plus". A label left with other text
                    // would throw NumberFormatException here.
                    if (position != 9) filters.maxRentAmount = DataManager.getInstance().housing_rent_max[position].replace(" €", "", true).toInt()
                    else filters.maxRentAmount = DataManager.getInstance().housing_rent_max[position].replace(" €" + " ou plus", "", true).toInt()
                } else filters.maxRentAmount = null
            }
            R.id.floorSpinner -> {
                this@FiltersActivity.floor = DataManager.getInstance().housing_floor[position]
                if (position != 0) {
                    // Position 0 means no preference, so position 1 maps to floor 0 and position 2
                    // to floor 1.
                    filters.floor = position - 1
                } else {
                    filters.floor = null
                }
            }
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {}

    fun navigationBack() {
        filtersToolbar.setNavigationOnClickListener {
            onBackPressed()
        }
    }

    fun setListener() {

        budgetEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                try {
                    // Parsed as a double and truncated, so "1500.9" becomes 1500; empty or
                    // non-numeric text gives null.
                    this@FiltersActivity.budget = editable.toString().toDouble().toInt()
                } catch (e: NumberFormatException) {
                    this@FiltersActivity.budget = null
                }

            }

            override fun beforeTextChanged( p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
        })

        roomEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                try {
                    // Needs a whole number: "2.5" or empty text gives null.
                    this@FiltersActivity.minRoom = editable.toString().toInt()
                } catch (e: NumberFormatException) {
                    this@FiltersActivity.minRoom = null
                }

            }

            override fun beforeTextChanged( p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
        })

    }

    fun resetViewFor(type: String) {
        // Any value other than "rent" gets the sale layout.
        if (type == "rent") setRentType() else setSaleType()
    }

    // Shows the rent spinner and floor spinner, hiding the budget and minimum room fields.
    fun setRentType() {
        rentMaxLabel.text = getString(R.string.maximum_rent)
        rentSpinner.visibility = View.VISIBLE
        maxBudget.visibility = View.GONE

        floorTextView.text = getString(R.string.floor)
        floorSpinner.visibility = View.VISIBLE
        roomMin.visibility = View.GONE

        labelTextView.text = getString(R.string.accessibility)
        accessibilityCheckbox.text = getString(R.string.handicap_accessibility)

    }

    // Reuses the rent and floor labels for budget and minimum room, swapping the spinners for the
    // text fields.
    fun setSaleType() {
        rentMaxLabel.text = getString(R.string.maximum_budget)
        rentSpinner.visibility = View.GONE
        maxBudget.visibility = View.VISIBLE

        floorTextView.text = getString(R.string.minimum_room)
        floorSpinner.visibility = View.GONE
        roomMin.visibility = View.VISIBLE

        labelTextView.text = getString(R.string.new_housing)
        accessibilityCheckbox.text = getString(R.string.find_new_housing)

    }
}
