/*
 * Lets the user choose renting or buying, a city, and a room count or maximum budget, then fetches
 * matching offers through DataManager and shows the result count on the validate button or opens
 * HousingsLocationFragment. The tab buttons, the spinner listener and the city picker result write
 * the mutable criteria fields, and fetchData copies those fields into an OfferParams. Each
 * criterion change calls DataManager.resetFrom and resets the button to "search", so a "see
 * results" label only appears after a fetch under the current criteria. A non-empty result is
 * saved as a LastSearch in Preferences, and tapping the last-search panel replays its room count
 * and city.
 */
package com.ralmeren.android.fragments.housing

import android.app.Activity
import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Button
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import com.ralmeren.android.R
import com.ralmeren.android.activities.CitiesSearchActivity
import com.ralmeren.android.activities.Housing.FavoritesActivity
import com.ralmeren.android.adapters.CustomSpinnerAdapter
import com.ralmeren.android.entities.City
import com.ralmeren.android.entities.LastSearch
import com.ralmeren.android.entities.Offer
import com.ralmeren.android.entities.OfferParams
import com.ralmeren.android.fragments.BaseFragment
import com.ralmeren.android.interfaces.IFragmentNavigation
import com.ralmeren.android.networking.LoginHelper
import com.ralmeren.android.utils.DataManager
import com.ralmeren.android.utils.Preferences
import com.ralmeren.android.utils.Utils

import io.reactivex.functions.Action
import io.reactivex.functions.Consumer

class HousingFragment : BaseFragment() {

    companion object{
        val TAG: String = HousingFragment::class.java.simpleName
        fun newInstance() = HousingFragment()
    }

    private var selectedCity: City? = null
    private var cityInseeArray: List<String>? = null
    /**
     * offerKind is the value passed to DataManager.getOffers, while kind drives the spinner
     * contents, is stored as LastSearch.type and is passed to the results fragment; only
     * chooseKindOffer changes them, and always as a pair.
     */
    private var offerKind: String = "rent"
    private var kind: String = "louer"
    /**
     * A null room count or budget adds no filter, because fetchData copies the null straight into
     * OfferParams.
     */
    var roomsNbr: Int? = null
    var maxBudget: Int? = null
    /**
     * Assigned in setupActionBar; onResume uses safe calls on it so a missing menu only skips the
     * icon update.
     */
    private var menu: Menu? = null
    /**
     * Loaded in onViewCreated before any listener can fire, then edited as the user picks
     * criteria; it is written back to Preferences only after a fetch returns at least one offer.
     */
    private lateinit var lastSearch: LastSearch

    override fun onResume() {
        super.onResume()
        // Elvis binds tighter than the comparison, so this reads as (size ?: 0) > 0 and a null
        // saved list counts as empty; the favorites icon is then dimmed to alpha 30 and disabled,
        // and it is restored to 255 once favorites exist.
        if (DataManager.getInstance().getSaveOffers(activity!!.baseContext)?.size ?: 0 > 0) {
            menu?.findItem(R.id.favorite_icon_id)?.icon?.alpha = 255
            menu?.findItem(R.id.favorite_icon_id)?.isEnabled = true
        } else {
            menu?.findItem(R.id.favorite_icon_id)?.icon?.alpha = 30
            menu?.findItem(R.id.favorite_icon_id)?.isEnabled = false
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_housing_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This runs first because it captures the toolbar menu that onResume reads later.
        setupActionBar()
        // Clears any criteria held from an earlier view so they match the spinner, which
        // initSpinner resets to its placeholder.
        roomsNbr = null
        cityInseeArray = null
        maxBudget = null

        lastSearch = Preferences.from(requireContext()).getLastSearch() ?: LastSearch()
        // The label follows DataManager's cached offers: null means no search has run, so it shows
        // "search"; an empty list shows "no result" and is disabled; otherwise the count is shown,
        // for example 12 offers gives see_results formatted with 12.
        if (DataManager.getInstance().offers == null) {
            view.findViewById<Button>(R.id.validateButton).text = getString(R.string.search)
            view.findViewById<Button>(R.id.validateButton).isEnabled = true
        } else {
            if (DataManager.getInstance().offers?.isEmpty() != false) {
                view.findViewById<Button>(R.id.validateButton).apply {
                    setText(R.string.no_result)
                    isEnabled = false
                }
            } else {
                view.findViewById<Button>(R.id.validateButton).text = getString(R.string.see_results, DataManager.getInstance().offers?.size ?: 0)
                view.findViewById<Button>(R.id.validateButton).isEnabled = true
            }
        }

        // displayLastSearch below sets this panel back to VISIBLE.
        view.findViewById<RelativeLayout>(R.id.lastSearchView).visibility = View.GONE

        displayLastSearch(lastSearch)
        view.findViewById<Button>(R.id.validateButton).setOnClickListener {
            // isEmpty() != false is true for both a null and an empty list, so a tap starts a
            // login and fetch; only a cached non-empty list navigates straight to the results with
            // the current kind.
            if (DataManager.getInstance().offers?.isEmpty() != false) {
                userLogFetchData()
            } else {
                (activity as IFragmentNavigation).inflateFragment(R.id.housing_content_fl, HousingsLocationFragment.TAG, kind)
            }
        }
        // Replays the saved room count and city but keeps the current offer kind and budget, and
        // calls fetchData directly with isNav true, skipping the login step that userLogFetchData
        // adds.
        view.findViewById<RelativeLayout>(R.id.lastSearchView).setOnClickListener {
           roomsNbr = lastSearch.roomCount
            lastSearch.inseeCode?.let { inseeCode ->
                cityInseeArray = listOf(inseeCode)
            }
            fetchData(true)
        }
        view.findViewById<Button>(R.id.rentButton).setOnClickListener {
            chooseKindOffer(1)
        }
        view.findViewById<Button>(R.id.payButton).setOnClickListener {
            chooseKindOffer(2)
        }

        view.findViewById<Button>(R.id.cityButton).setOnClickListener {
            startActivityForResult(Intent(requireContext(), CitiesSearchActivity::class.java), CitiesSearchActivity.PICK_CITY_REQUEST_CODE)
        }
        // Starts in rent mode, which also builds the spinner with the room list.
        chooseKindOffer(1)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The request code pairs with the startActivityForResult call for the city picker.
        if (requestCode == CitiesSearchActivity.PICK_CITY_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // A RESULT_OK without a City extra takes the else branch and clears the city
                // criterion.
                val city = data?.getSerializableExtra(CitiesSearchActivity.PICK_CITY_EXTRA_KEY) as City?
                if (city != null) {
                    view!!.findViewById<Button>(R.id.cityButton).text = "${city.name} (${city.zipCode})"
                    // A city with no INSEE code becomes a one-element list holding an empty
                    // string.
                    cityInseeArray = listOf(city.inseeCode ?: "")
                    lastSearch.inseeCode = city.inseeCode
                    lastSearch.name = city.name
                    lastSearch.zipCode = city.zipCode
                    if (kind == "louer") {
                        // The spinner is read again because its selection may predate the city
                        // pick; in rent mode this refreshes roomsNbr, while in sale mode the
                        // budget is written only to lastSearch and maxBudget is left as it is.
                        roomsNbr = getRoomsNbrFromUserSelection(view!!.findViewById<Spinner>(R.id.offerSpinner).selectedItem.toString())
                    } else {
                        val budgetLabel = view!!.findViewById<Spinner>(R.id.offerSpinner).selectedItem.toString()
                        try {
                            // Only the first space-separated token is parsed: "800 €" gives 800
                            // and "2000 € ou plus" gives 2000, while the placeholder "Budget
                            // maximum" throws, and the exception is swallowed.
                            val budget = budgetLabel.split(" ")[0].toInt()
                            lastSearch.maxSaleAmount = budget
                        } catch (exception: NumberFormatException) {

                        }
                    }
                    view!!.findViewById<Button>(R.id.validateButton).apply {
                        text = getString(R.string.search)
                        isEnabled = true
                    }
                    // Paired with the relabelled button, as on every criterion change, so the next
                    // tap runs a fresh search.
                    DataManager.resetFrom(requireContext())
                } else {
                    view!!.findViewById<Button>(R.id.cityButton).text = null
                    cityInseeArray = null
                    lastSearch.name = null
                    lastSearch.zipCode = null
                    lastSearch.inseeCode = null
                    view!!.findViewById<Button>(R.id.validateButton).apply {
                        text = getString(R.string.search)
                        isEnabled = true
                    }
                    DataManager.resetFrom(requireContext())
                }
            }
        }
    }

    private fun setupActionBar() {
        view!!.findViewById<Toolbar>(R.id.fragment_housing_toolbar).inflateMenu(R.menu.menu_fragment_housing)
        menu = view!!.findViewById<Toolbar>(R.id.fragment_housing_toolbar).menu
        // Only a non-null empty list dims the icon here; onResume also dims it for a null list.
        if (DataManager.getInstance().getSaveOffers(activity!!.baseContext)?.isEmpty() == true) {
            view!!.findViewById<Toolbar>(R.id.fragment_housing_toolbar).menu.findItem(R.id.favorite_icon_id).apply {
                this.icon.alpha = 30
                this.isEnabled = false
            }
        }
        view!!.findViewById<Toolbar>(R.id.fragment_housing_toolbar).setOnMenuItemClickListener(toolBarMenuItemSelectedListener)
    }

    /**
     * Index 0 of either list is a placeholder, so a room count or budget is set only when the user
     * actively selects an item.
     */
    private fun initSpinner() {
        val roomsList = mutableListOf<String>(
            getString(R.string.one_room),
            getString(R.string.two_rooms),
            getString(R.string.three_rooms),
            getString(R.string.four_rooms),
            getString(R.string.five_rooms),
            getString(R.string.six_rooms),
            getString(R.string.seven_rooms),
            getString(R.string.nine_rooms_min),
            getString(R.string.agency_or_permanence),
            getString(R.string.room),
            getString(R.string.logmt_trad)
        )
        // The placeholder has no case in getRoomsNbrFromUserSelection, so selecting it maps to
        // null.
        roomsList.add(0, getString(R.string.rooms_number_default_text))
        val budgetsList = mutableListOf<String>("Budget maximum", "500 €", "600 €", "700 €", "800 €","900 €", "1000 €", "1200 €", "1500 €", "2000 € ou plus")
        if (kind == "louer") {
            val adapter = CustomSpinnerAdapter(context!!, R.layout.item_custom_spinner_layout, roomsList)
            view!!.findViewById<Spinner>(R.id.offerSpinner).adapter = adapter
        } else {
            val adapter = CustomSpinnerAdapter(context!!, R.layout.item_custom_spinner_layout, budgetsList)
            view!!.findViewById<Spinner>(R.id.offerSpinner).adapter = adapter
        }
        // Returns the spinner to the placeholder without animation before the listener is
        // attached.
        view!!.findViewById<Spinner>(R.id.offerSpinner).setSelection(0, false)
        view!!.findViewById<Spinner>(R.id.offerSpinner).apply {
            this.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onNothingSelected(parent: AdapterView<*>?) {

                }

                // In sale mode, selecting the placeholder fails to parse and leaves maxBudget at
                // its previous value; in rent mode it sets roomsNbr to null.
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    if (kind == "louer") {
                        roomsNbr = getRoomsNbrFromUserSelection(this@HousingFragment.view!!.findViewById<Spinner>(R.id.offerSpinner).selectedItem.toString())
                        lastSearch.roomCount = roomsNbr
                    } else {
                        val budgetLabel = this@HousingFragment.view!!.findViewById<Spinner>(R.id.offerSpinner).selectedItem.toString()
                        try {
                            val budget = budgetLabel.split(" ")[0].toInt()
                            maxBudget = budget
                            lastSearch.maxSaleAmount = budget
                        } catch (exception: NumberFormatException) {
                        }
                    }

                    this@HousingFragment.view!!.findViewById<Button>(R.id.validateButton).apply {
                        text = getString(R.string.search)
                        isEnabled = true
                    }
                    DataManager.resetFrom(requireContext())
                }

            }
        }
    }

    /**
     * A kindOffer of 1 selects rent and 2 selects sale; any other value skips the restyling but
     * still clears the criteria and rebuilds the spinner, and every call in this class leaves
     * refreshData false.
     */
    private fun chooseKindOffer (kindOffer: Int, refreshData: Boolean = false) {
        if (kindOffer == 1) {
            offerKind = "rent"
            kind = "louer"
            // The selected tab gets a light background, azure underlined text and a visible
            // marker, and the other tab is shown with the reverse colours and a hidden marker.
            view!!.findViewById<Button>(R.id.rentButton).backgroundTintList = resources.getColorStateList(R.color.white_light_color)
            view!!.findViewById<Button>(R.id.rentButton).setTextColor(resources.getColor(R.color.blue_azur_color))
            view!!.findViewById<Button>(R.id.rentButton).paintFlags = view!!.findViewById<Button>(R.id.rentButton).paintFlags or Paint.UNDERLINE_TEXT_FLAG
            view!!.findViewById<View>(R.id.rentSelectionView).visibility = View.VISIBLE
            view!!.findViewById<Button>(R.id.payButton).backgroundTintList = resources.getColorStateList(R.color.blue_azur_color)
            view!!.findViewById<Button>(R.id.payButton).setTextColor(resources.getColor(R.color.white_color))
            view!!.findViewById<View>(R.id.paySelectionView).visibility = View.INVISIBLE
            view!!.findViewById<TextView>(R.id.offerKindTextview).text = getString(R.string.choose_rent)
        } else if (kindOffer == 2) {
            offerKind = "sale"
            kind = "acheter"
            view!!.findViewById<Button>(R.id.payButton).backgroundTintList = resources.getColorStateList(R.color.white_light_color)
            view!!.findViewById<Button>(R.id.payButton).setTextColor(resources.getColor(R.color.blue_azur_color))
            view!!.findViewById<Button>(R.id.payButton).paintFlags = view!!.findViewById<Button>(R.id.payButton).paintFlags or Paint.UNDERLINE_TEXT_FLAG
            view!!.findViewById<View>(R.id.paySelectionView).visibility = View.VISIBLE
            view!!.findViewById<Button>(R.id.rentButton).backgroundTintList = resources.getColorStateList(R.color.blue_azur_color)
            view!!.findViewById<Button>(R.id.rentButton).setTextColor(resources.getColor(R.color.white_color))
            view!!.findViewById<View>(R.id.rentSelectionView).visibility = View.INVISIBLE
            view!!.findViewById<TextView>(R.id.offerKindTextview).text = getString(R.string.choose_pay)
        }
        // Rebuilding swaps the list between rooms and budgets and resets the selection to the
        // placeholder, so the room count and budget chosen before are dropped too.
        roomsNbr = null
        maxBudget = null
        initSpinner()
        if (refreshData) {
            userLogFetchData()
        }
    }

    /**
     * Compares the label with the same string resources initSpinner used, for example the
     * three_rooms text gives 3; nine_rooms_min and agency_or_permanence both give 9, room and
     * logmt_trad both give 1, and the placeholder or any other text gives null.
     */
    private fun getRoomsNbrFromUserSelection(piecesNbr: String?): Int? {
       return when(piecesNbr) {
            getString(R.string.one_room) -> 1
            getString(R.string.two_rooms)-> 2
            getString(R.string.three_rooms)-> 3
            getString(R.string.four_rooms)-> 4
            getString(R.string.five_rooms)-> 5
            getString(R.string.six_rooms)-> 6
            getString(R.string.seven_rooms)-> 7
            getString(R.string.nine_rooms_min)-> 9
            getString(R.string.agency_or_permanence)-> 9
            getString(R.string.room),
            getString(R.string.logmt_trad)-> 1
           else -> null
        }
    }

    /**
     * isNav is true only for the last-search replay, where a non-empty result opens the results
     * screen at once.
     */
    private fun fetchData(isNav: Boolean = false) {
         val offerParams = OfferParams().apply {
             roomCount = roomsNbr
             inseeCodes = cityInseeArray
             // The budget goes into maxRentAmount here, while lastSearch records it as
             // maxSaleAmount.
             maxRentAmount = maxBudget
         }
        view!!.findViewById<ProgressBar>(R.id.housingProgressBar).visibility = View.VISIBLE
        // Disabling the button stops repeat taps while the request runs; the callback re-enables
        // it only when it returns offers.
        view!!.findViewById<Button>(R.id.validateButton).isEnabled = false
        DataManager.resetFrom(requireContext())
        DataManager.getInstance().getOffers(offerKind, offerParams) { offers: List<Offer?>?, error: Throwable? ->
            view!!.findViewById<ProgressBar>(R.id.housingProgressBar).visibility = View.GONE
            // The error is handled only when offers is null; a non-null list is used even if an
            // error is also passed.
            if (offers != null) {
                if(offers.isNotEmpty()) {
                    view!!.findViewById<Button>(R.id.validateButton).apply {
                        text = getString(R.string.see_results, offers.size)
                        isEnabled = true
                    }

                    // If no city was chosen, the name and zip code are cleared so
                    // displayLastSearch does not pair stale city text with the new criteria.
                    lastSearch.apply {
                        roomCount = roomsNbr
                        inseeCode = cityInseeArray?.getOrNull(0)
                        type = kind
                        maxSaleAmount = maxBudget
                        if (inseeCode == null) {
                            zipCode = null
                            name = null
                        }
                    }
                    Preferences.from(context!!).save(lastSearch)

                    if (isNav) {
                        (activity as IFragmentNavigation).inflateFragment(R.id.housing_content_fl, HousingsLocationFragment.TAG, kind)
                    }
                } else {
                    // Stays disabled until a criterion change relabels it to "search" and enables
                    // it again.
                    view!!.findViewById<Button>(R.id.validateButton).apply {
                        text = getString(R.string.no_result)
                        isEnabled = false
                    }
                }
            } else {
                error?.let {
                    errorHandler(it)
                }
            }
        }
    }

    /**
     * Both branches end in fetchData without navigation, and any login or refresh failure goes to
     * errorHandler instead of fetching.
     */
    private fun userLogFetchData() {
        if (Preferences.from(activity!!).isLogged) {
            LoginHelper.refreshToken(activity!!.application).compose(applySchedulersAndBindToLifecycleForCompletable()).subscribe(Action {
                fetchData()
            }, Consumer { errorHandler(it) })
        } else {
            // Not logged in: sign in with the app's shared account before fetching
            LoginHelper.login(activity!!.application, "app_user", "PASSWORD_PLACEHOLDER").compose(applySchedulersAndBindToLifecycleForCompletable()).subscribe(Action {
                fetchData()
            }, Consumer { errorHandler(it) })
        }
    }

    /**
     * With type "louer" and a room count of 3, the text becomes "Appartement 3 pièces à louer";
     * with type "acheter" and a budget, the price is formatted by Utils.displayPrice; otherwise
     * only the type is shown.
     */
    private fun displayLastSearch(lastSearch: LastSearch) {
        view!!.findViewById<RelativeLayout>(R.id.lastSearchView).visibility = View.VISIBLE
        if (lastSearch.type == "louer" && lastSearch.roomCount != null) {
            view!!.findViewById<TextView>(R.id.houseAreaTextView).text = "Appartement ${lastSearch.roomCount} pièces à ${lastSearch.type}"
        } else if (lastSearch.type == "acheter" && lastSearch.maxSaleAmount != null) {
            view!!.findViewById<TextView>(R.id.houseAreaTextView).text = "Achat - Budget max. ${Utils.displayPrice(requireContext(), lastSearch.maxSaleAmount?.toDouble() ?: 0.0 )}"
        } else {
            view!!.findViewById<TextView>(R.id.houseAreaTextView).text = "Appartement à ${lastSearch.type}"
        }
        // Cleared first so a search with no city name leaves the city line blank.
        view!!.findViewById<TextView>(R.id.houseCityTextView).text = ""
        lastSearch.name?.let { name ->
            view!!.findViewById<TextView>(R.id.houseCityTextView).text = "$name (${lastSearch.zipCode})"
        }
    }

    /**
     * Only the favorites item is handled: it opens FavoritesActivity and returns true to consume
     * the click, while any other item returns false.
     */
    private val toolBarMenuItemSelectedListener =  object: Toolbar.OnMenuItemClickListener {
        override fun onMenuItemClick(item: MenuItem?): Boolean {
            when (item?.itemId) {
                R.id.favorite_icon_id -> {
                    startActivity(Intent(activity, FavoritesActivity::class.java))
                    return true
                }
            }
            return false
        }
    }
}
