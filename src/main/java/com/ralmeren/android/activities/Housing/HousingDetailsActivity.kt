/*
 * Shows one housing offer fetched from the server. onCreate reads the offer type and id from the
 * launching intent. fetchData then loads the Offer and hands it to showDetails, which fills the
 * photo pager, prices, availability, features, service lists and the energy and greenhouse-gas
 * indicators. After that fetchContactPoints fills the agency block. The offer and contactPoint
 * fields are the state shared by these steps and by the click handlers, which do less or pass null
 * while those fields are unset. The contact button opens an action sheet leading to
 * ContactActivity or a dial prompt, and the toolbar star saves or removes the offer through
 * DataManager.
 */
package com.ralmeren.android.activities.Housing

import android.app.AlertDialog
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.location.Geocoder
import android.net.Uri
import android.os.Bundle
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.baoyz.actionsheet.ActionSheet
import com.ralmeren.android.R
import com.ralmeren.android.activities.BaseActivity
import com.ralmeren.android.activities.contact.ContactPointDetails
import com.ralmeren.android.adapters.HousingPhotosPageAdapter
import com.ralmeren.android.adapters.HousingServicesGridItemDecoration
import com.ralmeren.android.adapters.OtherServiceListRecyclerAdapter
import com.ralmeren.android.adapters.ServiceListRecyclerAdapter
import com.ralmeren.android.entities.ContactPoint
import com.ralmeren.android.entities.Offer
import com.ralmeren.android.helpers.Helpers
import com.ralmeren.android.networking.ApiClient
import com.ralmeren.android.utils.DataManager
import com.ralmeren.android.utils.StaticListManager
import com.ralmeren.android.utils.Utils

import java.io.IOException
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale

/**
 *
 *Activity that shows the detail of the current Housing
 */

class HousingDetailsActivity : BaseActivity(), ActionSheet.ActionSheetListener {

    /**
     * Read from the launching intent in onCreate before fetchData runs; both go unchanged to the
     * offer service, and offerType is also forwarded to ContactActivity.
     */
    private lateinit var offerType : String
    private lateinit var offerID : String

    /**
     * Null until the offer request succeeds; before then a star tap changes nothing and the
     * message screen receives a null offer extra.
     */
    private var offer : Offer? = null
    /**
     * Set only by fetchContactPoints; while null the contact sheet offers messaging only and the
     * agency button sends a null id.
     */
    private var contactPoint : ContactPoint? = null

    //Menu
    private var menu : Menu? = null


    /**
     * Initialisation de l'activité
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_housing_details_layout)
        val toolbar = findViewById<Toolbar>(R.id.housing_detail_toolbar)
        toolbar.title = ""
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        // Tints whatever navigation icon the toolbar holds after the up button is enabled; the ?.
        // skips the tint when there is none.
        findViewById<Toolbar>(R.id.housing_detail_toolbar).navigationIcon?.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP)
        navigationBack()

        // Keys come from the companion object and must match those put by the launching screen.
        offerType = intent.getStringExtra(OFFER_TYPE)
        offerID = intent.getStringExtra(OFFER_ID)

        //Call the network service with offerType and offerId
        fetchData()

        // Sheet buttons are indexed from 0 in the order given, so index 0 is always messaging and
        // index 1, calling, exists only when a phone number is known; onOtherButtonClick depends
        // on this order.
        findViewById<Button>(R.id.contactButton).setOnClickListener {
            if (contactPoint?.phoneNumber  != null) {
                val actionSheet = ActionSheet.createBuilder(this, this.supportFragmentManager)
                                        .setCancelButtonTitle("Annuler")
                                        .setOtherButtonTitles("Envoyer un message","Appeler")
                                        .setCancelableOnTouchOutside(true)
                                        .setListener(this)

                actionSheet.show()

            } else {
                val actionSheet = ActionSheet.createBuilder(this, this.supportFragmentManager)
                        .setCancelButtonTitle("Annuler")
                        .setOtherButtonTitles("Envoyer un message")
                        .setCancelableOnTouchOutside(true)
                        .setListener(this)

                actionSheet.show()
            }
        }

        // Passes the contact point id, which is still null if the contact points have not loaded
        // yet.
        findViewById<RelativeLayout>(R.id.agencyDetailsButton).setOnClickListener {

            val intent = Intent(this, ContactPointDetails::class.java)
            intent.putExtra(ContactPointDetails.contactPoint_id_key, contactPoint?.id)
            startActivity(intent)
        }

        // The agency block starts hidden; fetchContactPoints fills its texts but does not change
        // its visibility.
        findViewById<LinearLayout>(R.id.agencyView).visibility = View.GONE

    }

    /**
     * Inflates the housing detail menu
     */
    override fun onCreateOptionsMenu(menu : Menu?) : Boolean {
        menuInflater.inflate(R.menu.menu_housing_detail, menu)
        // Kept so showDetails can preset the star for an offer that is already a favorite; if the
        // offer arrives before the menu exists, the star keeps its default state.
        this.menu = menu
        return true
    }

    /**
     * Select item menu
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        var result = true
        // The item's checked flag serves as the favorite state: unchecked means save and show the
        // filled star, checked means remove and show the empty one. The flag starts from the menu
        // resource or from showDetails, and with no offer loaded the tap is consumed without
        // change.
        if(item.itemId == R.id.favorite_housing_detail) {
            offer?.apply {
                if(!item.isChecked) {
                    DataManager.getInstance().saveOffer(offer = this, context = this@HousingDetailsActivity)
                    item.icon = ContextCompat.getDrawable(this@HousingDetailsActivity, R.drawable.start_selected_menu_icon)
                    item.isChecked = true
                }
                else {
                    DataManager.getInstance().removeOffer(offer = this, context = this@HousingDetailsActivity)
                    item.icon = ContextCompat.getDrawable(this@HousingDetailsActivity, R.drawable.star_menu_icon)
                    item.isChecked = false
                }
            }
        }
        else {
            // Every other item, the home button included, goes to the base handling.
            result = super.onOptionsItemSelected(item)
        }
        return result
    }

    override fun onOtherButtonClick(actionSheet: ActionSheet?, index: Int) {
        // Index 0 opens the message screen with the offer, its type and the contact point as
        // extras; index 1 shows the dial prompt.
        when (index) {
            0 -> {
                val intent = Intent(this, ContactActivity::class.java)
                intent.putExtra(ContactActivity.HOUSING_PARCEL_KEY, offer)
                intent.putExtra(ContactActivity.HOUSING_TYPE_KEY, offerType)
                intent.putExtra(ContactActivity.CONTACT_POINT_KEY, contactPoint)
                startActivity(intent)
            }
            1 -> {
                this@HousingDetailsActivity.makeCall()
            }
        }
    }

    /**
     * Nothing to do on dismiss or cancel; the method is required by ActionSheetListener.
     */
    override fun onDismiss(actionSheet: ActionSheet?, isCancel: Boolean) {

    }


    /**
     * Handle back navigation of the toolbar
     * */
    fun navigationBack() {
        findViewById<Toolbar>(R.id.housing_detail_toolbar).setNavigationOnClickListener(View.OnClickListener { view ->
         onBackPressed()
        })
    }


    /**
     * Asks before dialing; ACTION_DIAL only opens the dialer with the tel: number filled in and
     * does not place the call. It is reached only from sheet index 1, which is offered only when
     * the phone number is non-null.
     */
    private fun makeCall() {

        val alertDialog = AlertDialog.Builder(this)
                .setTitle("Contactez l'agence")

        alertDialog.setMessage(contactPoint?.phoneNumber)
                .setPositiveButton("Appeler") { _, _ ->

                    startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + contactPoint?.phoneNumber)))
                }
                .setNegativeButton("Annuler") { _, _ ->
                }
                .show()
    }

    /**
     * Hides the content and shows the spinner, then loads the offer. On success showDetails runs
     * first and reveals the content, then the agency lookup starts with the offer's contactPointId
     * or an empty string. On failure the spinner is hidden, the content stays hidden and the error
     * goes to errorHandler.
     */
    fun fetchData() {
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.scrollingContainer).visibility = View.GONE
        val service = ApiClient.offersService
        service.getOfferDetails(offerType, offerID)
                .compose (this.applySchedulersAndBindToLifecycle<Offer>())
                .subscribe ({ response ->
                    //The service has return an Offer result.
                    offer = response
                    showDetails()
                    this.fetchContactPoints(offer?.contactPointId ?: "")
                }, {
                    error ->
                    Log.e(TAG, error.message)
                    findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                    errorHandler(error)
                })
    }

    /**
     * Fetches contact points for the given id and keeps the one whose id equals it. first() throws
     * NoSuchElementException when none match, leaving contactPoint unchanged. Request failures are
     * only logged, so the agency texts keep their layout values.
     */
    fun fetchContactPoints(networkMemberId : String) {
        val service = ApiClient.contactPointService
        service.getContactPointsParam(networkMemberId)
                .compose (this.applySchedulersAndBindToLifecycle<List<ContactPoint>>())
                .subscribe ({ response ->
                    //The service has return the contact points.
                    contactPoint = response.filter { contactPoint -> contactPoint.id == networkMemberId}.first()
                    findViewById<TextView>(R.id.agencyNameTextView).setText(contactPoint?.name)
                    findViewById<TextView>(R.id.agencyStreet).setText(contactPoint?.primaryAddressStreet ?: "")
                    // Zip code and city are joined by a space; a missing part becomes empty text,
                    // so a missing zip code leaves a leading space.
                    findViewById<TextView>(R.id.agencyCity).setText((contactPoint?.primaryAddressZipCode ?: "") + " " + (contactPoint?.primaryAddressCity ?: ""))
                }, {
                    error ->
                    Log.e(TAG, error.message)
                })
    }


    /**
     * Shows details in the view.
     */
    @Throws(IOException::class, ParseException::class)
    fun showDetails() {

        // Uses the device locale for the address line it returns.
        val geocoder = Geocoder(this, Locale.getDefault())

        offer?.apply {
            val favoritesOffers = DataManager.getInstance().getSaveOffers(context = this@HousingDetailsActivity)
            // Favorites are matched by id alone; a null saved list counts as not saved.
            val favoritesOffer = favoritesOffers?.firstOrNull{ savedOffer -> savedOffer.id == offer!!.id}
            if(favoritesOffer != null) {
                // Change the star button icon
                val starButton = menu?.findItem(R.id.favorite_housing_detail)
                starButton?.icon = ContextCompat.getDrawable(this@HousingDetailsActivity, R.drawable.start_selected_menu_icon)
                starButton?.isChecked = true
            }
            pictureLinks?.apply {
                // The counter starts at the first photo; a null list leaves the button text from
                // the layout.
                findViewById<Button>(R.id.photosNbrButton).text = "1/"+this.size
            }
            // A null picture list gives an empty pager.
            findViewById<ViewPager>(R.id.photosViewPager).adapter = HousingPhotosPageAdapter(this@HousingDetailsActivity, this.pictureLinks ?: listOf())


            findViewById<ViewPager>(R.id.photosViewPager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {}

                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

                override fun onPageSelected(position: Int) {
                    // position is zero-based, so the third of five photos shows 3/5.
                    findViewById<Button>(R.id.photosNbrButton).text = ""+(position+1) + "/" + pictureLinks?.size
                }
            })

            // Asks the geocoder for at most one address and shows its first line. Missing
            // coordinates fall back to 0.0; no address, or no network, leaves the line empty.
            findViewById<TextView>(R.id.housingAddressTextview).text = try {
                geocoder.getFromLocation(latitude?.toDouble() ?: 0.0,longitude?.toDouble() ?: 0.0, 1)?.firstOrNull()?.getAddressLine(0)
            } catch (e: IOException) { null }
            findViewById<TextView>(R.id.housingDescriptionTextview).text = name ?: ""

            // The headline rent is blank when missing, while the about section below prints a
            // missing rent or missing charges as a zero price.
            val rentStr = rent?.let { Utils.displayPrice(this@HousingDetailsActivity, it) } ?: ""
            findViewById<TextView>(R.id.rentTextview).text = rentStr
            findViewById<TextView>(R.id.chargesProvisionsTextview).apply {
                // The formatted amount is passed to Helpers.setStylesOnPartialText as the part of
                // the full string to carry the bold and azure spans.
                val chargesAndProvisions = Utils.displayPrice(this@HousingDetailsActivity, charges ?: 0.0)
                val chargesAndProvisionsTextViewString = getString(R.string.charges_provisions, chargesAndProvisions)
                val styles = listOf(StyleSpan(Typeface.BOLD), ForegroundColorSpan(this@HousingDetailsActivity.resources.getColor(R.color.blue_azur_color)))
                text = Helpers.setStylesOnPartialText(chargesAndProvisionsTextViewString, chargesAndProvisions, styles)
            }

            // Availability text must match yyyy-MM-dd and is shown in dd/MM/yyyy form. Text that
            // does not parse throws ParseException out of showDetails before the content is
            // revealed.
            if(availabilityDate.isNullOrEmpty()) {
                findViewById<TextView>(R.id.availabilityTextview).visibility = View.GONE
            }
            else {
                val date = DATE_FORMAT_US.parse(availabilityDate)
                findViewById<TextView>(R.id.availabilityTextview).text = getString(R.string.house_availability, DATE_FORMAT_FR.format(date))
                findViewById<TextView>(R.id.availabilityTextview).visibility = View.VISIBLE
            }

            findViewById<TextView>(R.id.descriptionTextview).text = description ?: ""

            findViewById<TextView>(R.id.referenceTextView).text = getString(R.string.reference, reference?: "")
            findViewById<TextView>(R.id.aboutRentTextView).text = getString(R.string.the_rent, Utils.displayPrice(context = this@HousingDetailsActivity, price = rent ?: 0.0))
            findViewById<TextView>(R.id.aboutChargesTextView).text = getString(R.string.the_charges, Utils.displayPrice(context = this@HousingDetailsActivity, price = charges ?: 0.0))
            findViewById<TextView>(R.id.aboutHouseKindTextView).text = erpType
            findViewById<TextView>(R.id.aboutAreaTextView).text = getString(R.string.the_area, livingSpace ?: "")
            findViewById<TextView>(R.id.bedRoomsTextView).text = getString(R.string.bedrooms, roomCount ?: "")

            // Heating mode and heating nature are looked up in their own static lists; a missing
            // value is looked up as an empty key.
            val heatingStaticWord = StaticListManager.getInstance().keyForStaticList(StaticListManager.StaticType.housing_offer_heating_mode.type, heatingMode ?: "")
            findViewById<TextView>(R.id.heatingTextView).text = getString(R.string.the_heating, heatingStaticWord)


            val heatingNatureStaticWord = StaticListManager.getInstance().keyForStaticList(StaticListManager.StaticType.housing_offer_heating_nature.type, heatingNature ?: "")
            findViewById<TextView>(R.id.heatingNatureTextView).text = getString(R.string.the_heating_nature, heatingNatureStaticWord)

            // Options go in a five-column grid and services in a divided vertical list; a null or
            // empty list hides its whole section.
            if((options?.size ?: 0) > 0) {
                val servicesListAdapter = ServiceListRecyclerAdapter(this@HousingDetailsActivity, options ?: listOf())
                findViewById<RecyclerView>(R.id.servicesRecyclerGridView).layoutManager = GridLayoutManager(this@HousingDetailsActivity, 5)
                findViewById<RecyclerView>(R.id.servicesRecyclerGridView).addItemDecoration(HousingServicesGridItemDecoration(5,5))
                findViewById<RecyclerView>(R.id.servicesRecyclerGridView).adapter = servicesListAdapter
            }
            else {
                findViewById<LinearLayout>(R.id.servicesView).visibility = View.GONE
            }

            if((services?.size ?: 0) > 0) {
                val otherServicesListAdapter = OtherServiceListRecyclerAdapter(this@HousingDetailsActivity, services ?: listOf())
                findViewById<RecyclerView>(R.id.otherServicesRecyclerListView).layoutManager = LinearLayoutManager(this@HousingDetailsActivity)
                findViewById<RecyclerView>(R.id.otherServicesRecyclerListView).addItemDecoration(DividerItemDecoration(this@HousingDetailsActivity, DividerItemDecoration.VERTICAL))
                findViewById<RecyclerView>(R.id.otherServicesRecyclerListView).adapter = otherServicesListAdapter
            }
            else {
                findViewById<LinearLayout>(R.id.otherServicesView).visibility = View.GONE
            }

            // The labels show the raw dpe and ges text, or nothing when it is missing.
            findViewById<Button>(R.id.energyButton).text = dpe ?: ""

            dpe?.apply {
                val density = resources.displayMetrics.density

                val margin : Int =  (getEnergyButtonMarginFromEnergyValue(toDouble().toInt())*density).toInt()
                val energyButton  = findViewById<Button>(R.id.energyButton)
                val buttonLayoutParams = energyButton.layoutParams as RelativeLayout.LayoutParams
                buttonLayoutParams.setMargins(0, margin,0,0)

                energyButton.layoutParams = buttonLayoutParams
            }

            findViewById<Button>(R.id.gesButton).text = ges ?: ""
            ges?.apply {
                val density = resources.displayMetrics.density

                // Same steps for ges: 30 falls in 21..35, cell 4, 26.4*4 - 26.7 = 78.9 dp, which
                // is 157.8 at density 2.0, truncated to 157 px.
                val margin : Int =  (getGesButtonMarginFromGesValue(toDouble().toInt())*density).toInt()
                val gesButton  = findViewById<Button>(R.id.gesButton)
                val buttonLayoutParams = gesButton.layoutParams as RelativeLayout.LayoutParams
                buttonLayoutParams.setMargins(0, margin,0,0)
                gesButton.layoutParams = buttonLayoutParams
            }

            // The content is revealed only after every field above has been set.
            findViewById<LinearLayout>(R.id.scrollingContainer).visibility = View.VISIBLE
            findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
        }


    }



    //EnergyDiag indicator functionnality

    fun getEnergyButtonMarginFromEnergyValue(energyValue: Int):  Double {
        // Maps the energy value to one of seven diagram cells by the inclusive upper bounds 50,
        // 90, 150, 230, 330 and 450. Anything at or below 50, negatives included, is cell 1, and
        // anything above 450 is cell 7; for example 231 is cell 5.
        return when (energyValue) {
            in Int.MIN_VALUE..50 -> {
                computePositionMargin(1)
            }
            in 51..90 -> {
                computePositionMargin(2)
            }
            in 91..150 -> {
                computePositionMargin(3)
            }
            in 151..230 -> {
                computePositionMargin(4)
            }
            in 231..330 -> {
                computePositionMargin(5)
            }
            in 331..450 -> {
                computePositionMargin(6)
            }
            in 451..Int.MAX_VALUE -> {
                computePositionMargin(7)
            }
            else -> computePositionMargin(7)
        }
    }

    //GesDiag indicator functionnality

    fun getGesButtonMarginFromGesValue(gesValue: Int):  Double {
        // Same seven cells with the bounds 5, 10, 20, 35, 55 and 80; for example 6 is cell 2 and
        // 81 is cell 7.
        return when (gesValue) {
            in Int.MIN_VALUE..5 -> {
                computePositionMargin(1)
            }
            in 6..10 -> {
                computePositionMargin(2)
            }
            in 11..20 -> {
                computePositionMargin(3)
            }
            in 21..35 -> {
                computePositionMargin(4)
            }
            in 36..55 -> {
                computePositionMargin(5)
            }
            in 56..80 -> {
                computePositionMargin(6)
            }
            in 81..Int.MAX_VALUE -> {
                computePositionMargin(7)
            }
            else -> computePositionMargin(7)
        }
    }

    // Top margin (in dp) placing the indicator on the given cell of the diagram
    fun computePositionMargin(position: Int) : Double {
        // Each cell step is 24 + 2.4 = 26.4 dp, and the result is 26.4*position - 25.2 - 1.5. Cell
        // 1 gives -0.3 dp and cell 7 gives 158.1 dp.
        return position * (GES_ENERGY_CELL_HEIGHT + GES_ENERGY_CELL_VERTICAL_SPACE) - (GES_ENERGY_CELL_HEIGHT + GES_ENERGY_CELL_VERTICAL_SPACE/2) - (GES_ENERGY_INDICATOR_VIEW_HEIGHT/2)
    }


    // Define Companion Object
    companion object {

        /**
         * Intent extra keys read in onCreate.
         */
        const val OFFER_TYPE : String = "OFFER_TYPE"
        const val OFFER_ID : String = "OFFER_ID"
        const val HOUSING_DETAILS_KEY : String = "HOUSING_DETAILS_KEY"
        /**
         * Diagram sizes in dp used only by computePositionMargin; the Int cell height is widened
         * to Double in its sums.
         */
        const val GES_ENERGY_CELL_VERTICAL_SPACE: Double = 2.4
        const val GES_ENERGY_CELL_HEIGHT: Int = 24
        const val GES_ENERGY_INDICATOR_VIEW_HEIGHT: Double = 3.0

        /**
         * Log tag for the request error logs.
         */
        var TAG = HousingDetailsActivity::class.java.simpleName

        /**
         * Shared parsers: the first reads the server's availability text, the second formats it
         * for display.
         */
        val DATE_FORMAT_US = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        val DATE_FORMAT_FR = SimpleDateFormat("dd/MM/yyyy", Locale.FRANCE)
    }
}
