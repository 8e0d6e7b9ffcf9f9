/*
 * Shows the housing offers held by DataManager as pins on a Google map, as a swipeable carousel
 * and as a sortable list, and toggles between the map and list layouts. showOffers rebuilds the
 * pins, carousel, list adapter and count subtitle, but only once onMapReady has stored the map; it
 * runs again after a filter search returns. The markers map ties each pin either to an Offer,
 * whose id is kept in the marker tag, or to a PointOfInterest, which has no tag. A carousel page
 * and an offer pin are linked through that id, and the page index is the offer's position in
 * DataManager's offers. Selecting an offer highlights its pin and fetches nearby points of
 * interest, which poiCoordinates deduplicates and poiFilterTypes shows or hides.
 */
package com.ralmeren.android.fragments.housing

import android.app.Activity
import android.content.Intent
import android.location.Location
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.ralmeren.android.R
import com.ralmeren.android.activities.BaseActivity
import com.ralmeren.android.activities.HomeNavigationActivity
import com.ralmeren.android.activities.Housing.FiltersActivity
import com.ralmeren.android.activities.Housing.PointsOfInterestActivity
import com.ralmeren.android.adapters.CarouselItemsAdapter
import com.ralmeren.android.adapters.CustomSpinnerAdapter
import com.ralmeren.android.adapters.HousingsListRecyclerAdapter
import com.ralmeren.android.entities.Offer
import com.ralmeren.android.entities.POIResults
import com.ralmeren.android.entities.PointOfInterest
import com.ralmeren.android.entities.getCoordinate
import com.ralmeren.android.fragments.BaseFragment
import com.ralmeren.android.utils.DataManager
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions

/**
 * Housing result page showing the offers on a map, with a switch
 * button that switches between map view and list view
 * @property googleMap the google map instance
 * @property housingType the housing current selected type
 * @property offersListViewAdapter the list recycler view adapter for the list view
 */
class HousingsLocationFragment : BaseFragment(), OnMapReadyCallback, GoogleMap.OnMarkerClickListener,
    HomeNavigationActivity.ILocationListener, AdapterView.OnItemSelectedListener {

    /**
     * Assigned only in onMapReady; showOffers checks isInitialized, while the click handlers
     * assume the map is already there.
     */
    private lateinit var googleMap: GoogleMap
    /**
     * Read from the fragment arguments in onCreate and replaced after a filter search; "louer"
     * selects the rent subtitle and the "rent" filter type, and any other value selects the sale
     * ones. It must be set before showOffers or the filter menu reads it.
     */
    private lateinit var housingType:String
    private lateinit var offersListViewAdapter: HousingsListRecyclerAdapter
    /**
     * Values are either Offer or PointOfInterest; code that treats only offer pins filters on the
     * value type rather than on the icon.
     */
    private val markers = HashMap<Marker, Any>()
    /**
     * Exact coordinates of every point-of-interest marker placed since the last rebuild; fetchPoi
     * skips a result whose coordinate is already here.
     */
    private val poiCoordinates: MutableList<LatLng> = mutableListOf()
    /**
     * Starts true, so the first switchMapListView call from viewsFinders shows the map layout.
     */
    private var isMapDisplay = true

    /******* companion object ******/
    companion object {

        /**
         * Kept distinct from FILTERED_POINT_OF_INTEREST_REQUEST so onActivityResult can tell the
         * two result sources apart.
         */
        const val REQUEST_CODE_FOR_FILTERS = 2

        val TAG: String = HousingsLocationFragment::class.java.simpleName

        /**
         * Shared across the process; onDestroy resets it, so the next newInstance call builds a
         * fresh fragment.
         */
        var instance: HousingsLocationFragment? = null

        const val FILTERED_POINT_OF_INTEREST_REQUEST = 1
        fun newInstance(): HousingsLocationFragment {
            // Once created, the same fragment is returned on every call until it is destroyed.
            if (instance == null)
                instance =
                    HousingsLocationFragment()
            return instance!!
        }
    }


    /**
     * Point-of-interest types the user picked; an empty list means every point of interest is
     * shown. It is passed to PointsOfInterestActivity so that screen opens on the current
     * selection.
     */
    private val poiFilterTypes: MutableList<String> = mutableListOf()

    /*** overrode fragment method  ***/

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this, onCreateOptionsMenu is not called and the filter icon never appears.
        setHasOptionsMenu(true)
        this.arguments?.let {
            housingType =
                it.getString(getString(R.string.intent_message))!!
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The identity check stops a destroyed older fragment from clearing a newer one that has
        // since become the instance.
        if (instance === this) instance = null
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_housings_location, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The map arrives later through onMapReady; the showOffers call at the end of this method
        // returns early until then.
        val mapFragment = childFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
        mapFragment.getMapAsync(this)
        setUpActionBar()
        // A 40-pixel side padding with clipToPadding off lets neighbouring pages show at the
        // edges; the carousel stays hidden until an offer pin is tapped.
        this.requireView().findViewById<ViewPager>(R.id.carouselView).pageMargin = 20
        this.requireView().findViewById<ViewPager>(R.id.carouselView).clipToPadding = false
        this.requireView().findViewById<ViewPager>(R.id.carouselView).setPadding(40, 0, 40, 0)
        this.requireView().findViewById<ViewPager>(R.id.carouselView).visibility = View.GONE
        this.requireView().findViewById<ViewPager>(R.id.carouselView).addOnPageChangeListener(object :
            ViewPager.OnPageChangeListener{
            override fun onPageScrolled(p0: Int, p1: Float, p2: Int) {
            }

            // The page index reads the same DataManager offers list the carousel adapter was built
            // from, then finds the pin whose tag equals that offer's id and selects it. A page
            // without a matching pin, such as an offer lacking coordinates, changes nothing.
            override fun onPageSelected(position: Int) {
                DataManager.getInstance().offers?.get(position)?.let { offer ->

                    this@HousingsLocationFragment.markers.keys.firstOrNull{
                        it.tag == offer.id
                    }?.let{
                        it.showInfoWindow()
                        googleMap.animateCamera(CameraUpdateFactory.newLatLng(it.position))
                        selectMarker(it)
                    }
                }
            }

            override fun onPageScrollStateChanged(p0: Int) {
            }
        })

        // Applies the initial map layout and wires the sort spinner before the buttons below can
        // switch modes.
        viewsFinders()
        this.requireView().findViewById<Button>(R.id.mapButton).setOnClickListener {
            isMapDisplay = true
            switchMapListView()
        }

        this.requireView().findViewById<Button>(R.id.listButton).setOnClickListener {
            isMapDisplay = false
            switchMapListView()

        }


        // Centres on the last location stored statically by HomeNavigationActivity at zoom 10; if
        // none is known yet the tap does nothing.
        this.requireView().findViewById<ImageButton>(R.id.positionButton).setOnClickListener {
            HomeNavigationActivity.userLastlocation?.let{
                val coordinate = LatLng(it.latitude,it.longitude)
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(coordinate,10f))
            }
        }

        this.requireView().findViewById<AppCompatImageButton>(R.id.locationButton).setOnClickListener {
            startActivityForResult(PointsOfInterestActivity.buildIntent(requireContext(), poiFilterTypes), FILTERED_POINT_OF_INTEREST_REQUEST)
        }

        showOffers()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when {
            (resultCode == Activity.RESULT_OK && requestCode == FILTERED_POINT_OF_INTEREST_REQUEST && data != null) -> {
                // A successful result must carry the "interests" string array; it replaces the
                // filter and updates the existing point-of-interest pins at once.
                val interests = data.getStringArrayExtra("interests")!!
                setPoiFilter(interests.toList())
            }
            (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_FOR_FILTERS) -> {
                // Takes the type the filters searched, then rebuilds the markers, list and
                // carousel from DataManager's current offers.
                housingType = if (data?.getStringExtra(FiltersActivity.HOUSING_TYPE) == "rent") "louer" else "acheter"
                showOffers()
            }

            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Adds the menu holding the filter icon handled in onOptionsItemSelected.
        inflater.inflate(R.menu.menu_housings_location_fragment, menu)
        return super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        return when (item.itemId) {
            R.id.filter_icon_id -> {
                // Maps "louer" to "rent" and every other type to "sale"; onActivityResult reverses
                // it, so "rent" becomes "louer" and anything else "acheter".
                val housingTypeFilter = if (housingType == "louer") { "rent" } else { "sale" }

                val intent = Intent(activity, FiltersActivity::class.java)
                intent.putExtra(FiltersActivity.HOUSING_TYPE, housingTypeFilter)
                startActivityForResult(intent, REQUEST_CODE_FOR_FILTERS)
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /** override map method **/

    override fun onMapReady(map: GoogleMap?) {
        // This is the call that first draws the offers, because earlier showOffers calls returned
        // while the map was unset.
        googleMap = map!!
        showOffers()
    }

    override fun onMarkerClick(marker: Marker): Boolean {
        // Point-of-interest pins have no tag; returning false keeps the map's default behaviour of
        // showing the info window and moving the camera.
        if(marker.tag == null)
            return false
        this.requireView().findViewById<ViewPager>(R.id.carouselView).visibility = View.VISIBLE
        // Collects every index whose offer id equals the pin tag and takes the first; moving the
        // carousel there lets onPageSelected highlight the pin and fetch points of interest.
        DataManager.getInstance().offers?.mapIndexedNotNull { pos, offer ->
            pos.takeIf { marker.tag == offer.id  }
        }?.firstOrNull()?.let{position ->
            this.requireView().findViewById<ViewPager>(R.id.carouselView).setCurrentItem(position,true)
        }
        return false
    }

    fun selectMarker(offerMarker: Marker) {
        // Resets every offer pin to the plain icon so only one offer looks selected;
        // point-of-interest pins keep their own icons.
        val previousMarker = markers
            .filterValues { it is Offer }
            .entries
        previousMarker.forEach {
            it.key.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.place_pin_icon))
        }
        offerMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.selected_place_pin_icon))
        // Nearby points of interest are fetched around the selected offer unless a
        // point-of-interest pin already sits on that exact position.
        if(!poiCoordinates.contains(offerMarker.position))
            fetchPoi(offerMarker.position.latitude, offerMarker.position.longitude)
    }

    fun setUpActionBar() {

        (activity as BaseActivity).setSupportActionBar(requireView().findViewById<Toolbar>(R.id.fragmentHousingsLocationToolbar))
        this.requireView().findViewById<Toolbar>(R.id.fragmentHousingsLocationToolbar).inflateMenu(R.menu.menu_housings_location_fragment)
        val actionBar = this.requireView().findViewById<Toolbar>(R.id.fragmentHousingsLocationToolbar)
        val menuTitle = actionBar.findViewById<TextView>(R.id.housing_nbr_subtitle)
        // The count subtitle stays blank until showOffers fills it.
        menuTitle.text = ""
    }

    override fun onLocationChanged(location: Location?) {
        // Location updates are only logged; the position button reads the stored location instead.
        Log.d(HousingsLocationFragment.TAG, "get location ==> $location")
    }

    fun viewsFinders() {
        switchMapListView()

        // Spinner entries come from DataManager's housing_filter_criteria; onItemSelected acts on
        // positions 1 to 6.
        val spinnerArrayAdapter = CustomSpinnerAdapter(
            requireContext(),
            R.layout.item_custom_spinner_layout, DataManager.getInstance().housing_filter_criteria)

        val offersFilterSpinner = this.requireView().findViewById<Spinner>(R.id.offersFilterSpinner)
        offersFilterSpinner.adapter = spinnerArrayAdapter

        this.requireView().findViewById<RecyclerView>(R.id.housingsRecyclerView).layoutManager =
            LinearLayoutManager(requireContext())

        this.requireView().findViewById<Spinner>(R.id.offersFilterSpinner).onItemSelectedListener =
            this
    }

    /**
     * Each position asks DataManager for one sort order and, in the callback, replaces the list
     * adapter's items, using an empty list for null. Position 0 and any other value leave the list
     * unchanged. The adapter is the one showOffers created, so a sort needs showOffers to have
     * built it first.
     */
    override fun onItemSelected(p0: AdapterView<*>?, v: View?, position: Int, id: Long) {
        when (position) {
            1 -> {
                DataManager.getInstance()
                    .sortOfferByRoomAsc { filteredOffers: List<Offer>? ->
                        offersListViewAdapter.itemsArray = filteredOffers ?: listOf()
                        offersListViewAdapter.notifyDataSetChanged()
                    }
            }
            2 -> {
                DataManager.getInstance()
                    .sortOfferByRoomDesc { filteredOffers: List<Offer>? ->
                        offersListViewAdapter.itemsArray = filteredOffers ?: listOf()
                        offersListViewAdapter.notifyDataSetChanged()
                    }
            }
            3 -> {
                DataManager.getInstance()
                    .sortByRentAsc { filteredOffers: List<Offer>? ->
                        offersListViewAdapter.itemsArray = filteredOffers ?: listOf()
                        offersListViewAdapter.notifyDataSetChanged()
                    }
            }
            4 -> {
                DataManager.getInstance()
                    .sortByRentDesc { filteredOffers: List<Offer>? ->
                        offersListViewAdapter.itemsArray = filteredOffers ?: listOf()
                        offersListViewAdapter.notifyDataSetChanged()
                    }
            }
            5 -> {
                DataManager.getInstance()
                    .sortByDateAsc { filteredOffers: List<Offer>? ->
                        offersListViewAdapter.itemsArray = filteredOffers ?: listOf()
                        offersListViewAdapter.notifyDataSetChanged()
                    }
            }
            6 -> {
                DataManager.getInstance()
                    .sortByDateDesc { filteredOffers: List<Offer>? ->
                        offersListViewAdapter.itemsArray = filteredOffers ?: listOf()
                        offersListViewAdapter.notifyDataSetChanged()
                    }
            }
        }
    }

    /**
     * The active mode's button gets the blue tint with white text and the other button the
     * reverse. The map mode leaves the carousel's visibility unchanged, while the list mode hides
     * the carousel together with the map container and the two map buttons.
     */
    fun switchMapListView() {
        if (isMapDisplay) {
            this.requireView().findViewById<Button>(R.id.listButton)
                .backgroundTintList = resources.getColorStateList(R.color.white_light_color)
            this.requireView().findViewById<Button>(R.id.listButton)
                .setTextColor(resources.getColor(R.color.blue_azur_color))
            this.requireView().findViewById<LinearLayout>(R.id.mapViewContainer).visibility =
                View.VISIBLE
            this.requireView().findViewById<Button>(R.id.mapButton)
                .backgroundTintList = resources.getColorStateList(R.color.blue_azur_color)
            this.requireView().findViewById<Button>(R.id.mapButton)
                .setTextColor(resources.getColor(R.color.white_light_color))
            this.requireView().findViewById<RelativeLayout>(R.id.viewOfOffersList).visibility =
                View.INVISIBLE
            this.requireView().findViewById<AppCompatImageButton>(R.id.locationButton).visibility =
                View.VISIBLE
            this.requireView().findViewById<ImageButton>(R.id.positionButton).visibility =
                View.VISIBLE
        } else {
            this.requireView().findViewById<Button>(R.id.mapButton)
                .backgroundTintList = resources.getColorStateList(R.color.white_light_color)
            this.requireView().findViewById<Button>(R.id.mapButton)
                .setTextColor(resources.getColor(R.color.blue_azur_color))
            this.requireView().findViewById<RelativeLayout>(R.id.viewOfOffersList).visibility =
                View.VISIBLE
            // offersListViewAdapter is assigned only by showOffers, once the map is ready and
            // offers are non-null; until then the list shows nothing yet.
            if (::offersListViewAdapter.isInitialized) this.offersListViewAdapter.notifyDataSetChanged()
            this.requireView().findViewById<Button>(R.id.listButton)
                .backgroundTintList = resources.getColorStateList(R.color.blue_azur_color)
            this.requireView().findViewById<Button>(R.id.listButton)
                .setTextColor(resources.getColor(R.color.white_light_color))
            this.requireView().findViewById<LinearLayout>(R.id.mapViewContainer).visibility =
                View.INVISIBLE
            this.requireView().findViewById<AppCompatImageButton>(R.id.locationButton).visibility =
                View.INVISIBLE
            this.requireView().findViewById<ImageButton>(R.id.positionButton).visibility =
                View.INVISIBLE
            this.requireView().findViewById<ViewPager>(R.id.carouselView).visibility =
                View.INVISIBLE
        }
    }

    /**
     * Stores the chosen types, then re-evaluates only point-of-interest pins: a pin shows when the
     * filter is empty or shares any type with it. For example, filter ["restaurant"] and types
     * ["cafe","restaurant"] give a visible pin.
     */
    private fun setPoiFilter(types: List<String> = emptyList()) {

        poiFilterTypes.clear()
        poiFilterTypes.addAll(types)

        markers.forEach {
            val marker = it.key
            val data = it.value
            if(data is PointOfInterest) {
                marker.isVisible = types.isEmpty() || types.any { key -> data.types?.contains(key) == true }
            }
        }

    }

    private fun fetchPoi(latitude: Double, longitude: Double) {
        // For each result, the first of its types that has an entry in placeMarkerIcons decides
        // the pin icon; a result with no such type is skipped.
        val callback:(POIResults?) -> Unit = {
            it?.results?.let {
                for (interest in it) {
                    val key = interest.types?.firstOrNull{
                        DataManager.getInstance().placeMarkerIcons.containsKey(it)
                    }
                    val markerIcon = key?.let{
                        DataManager.getInstance().placeMarkerIcons[key]
                    }
                    val coordinate = interest.geometry?.getCoordinate()
                    // A point of interest is placed only when one of its types has an icon in
                    // placeMarkerIcons, it has a geometry, and no marker already sits on that exact
                    // coordinate. Overlapping searches around nearby offers therefore do not stack
                    // duplicates.
                    if(markerIcon != null && coordinate != null && !poiCoordinates.contains(coordinate)){
                        val marker = this.googleMap.addMarker(MarkerOptions()
                            .position(coordinate)
                            .title(interest.name)
                            .icon(BitmapDescriptorFactory.fromResource(markerIcon)))

                        // Uses the same visibility rule as setPoiFilter, so pins fetched later
                        // still respect the current filter.
                        marker.isVisible = poiFilterTypes.isEmpty() || poiFilterTypes.any{type ->  interest.types?.contains(type) == true }

                        markers[marker] = interest
                        poiCoordinates.add(coordinate)
                    }
                }
            }
        }
        // The position is sent as text formatted latitude, comma, longitude, and the callback runs
        // with the results.
        DataManager.getInstance().fetchPOI("$latitude,$longitude", 10000.0, callback = callback)
    }

    /**
     * Rebuilds everything from DataManager's current offers and does nothing before the map is
     * ready.
     */
    private fun showOffers() {

        if(!::googleMap.isInitialized)
            return

        // Removing every pin, including points of interest, and emptying poiCoordinates lets
        // nearby points be fetched again after a rebuild.
        markers.entries.forEach(){
            it.key.remove()
        }
        markers.clear()
        googleMap.clear()
        poiCoordinates.clear()

        // When offers is null, no pins, adapters or subtitle are set, but the map listeners below
        // are still installed.
        DataManager.getInstance().offers?.let {
            offersListViewAdapter = HousingsListRecyclerAdapter(requireContext(), false)
            this.requireView().findViewById<RecyclerView>(R.id.housingsRecyclerView).adapter =
                offersListViewAdapter
            this.requireView().findViewById<ViewPager>(R.id.carouselView).adapter =
                CarouselItemsAdapter(requireContext(), housingType, it)
            // The subtitle shows the offer count in either the rent or the sale wording, chosen by
            // housingType.
            if (housingType == "louer") {
                this.requireView().findViewById<TextView>(R.id.housing_nbr_subtitle).text =
                    String.format(getString(R.string.label_nbr_rent_offers), DataManager.getInstance().offers?.size)
            } else {
                this.requireView().findViewById<TextView>(R.id.housing_nbr_subtitle).text =
                    String.format(getString(R.string.label_nbr_sale_offers), DataManager.getInstance().offers?.size)
            }
            // Moves the camera to the first offer that has both coordinates, at zoom 10; without
            // such an offer the camera stays where it is.
            it.firstOrNull{it.latitude != null && it.longitude != null}?.let{
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(it.latitude!!.toDouble(), it.longitude!!.toDouble()), 10f))
            }
            // Only offers with both latitude and longitude get a pin; the id stored as the tag is
            // what onMarkerClick and onPageSelected match on.
            it.filter { it.latitude != null && it.longitude != null }
                .forEach {
                val coordinates = LatLng(it.latitude!!.toDouble(), it.longitude!!.toDouble())
                val marker = this.googleMap.addMarker(
                    MarkerOptions()
                        .position(coordinates)
                        .title(it.name)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.place_pin_icon))
                )
                marker.tag = it.id

                markers[marker] = it
            }
        }
        // Both listeners are set again on every rebuild, replacing the previous ones.
        googleMap.setOnMarkerClickListener(this)
        // Tapping empty map deselects all offer pins and hides the carousel.
        googleMap.setOnMapClickListener {
            //set all offers marker to the default one
            markers
                .filterValues { it is Offer }
                .entries
                .forEach {
                it.key.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.place_pin_icon))
            }
            this@HousingsLocationFragment.requireView().findViewById<ViewPager>(R.id.carouselView).visibility =
                View.GONE
        }
    }

    /**
     * Clearing the spinner selection changes nothing.
     */
    override fun onNothingSelected(p0: AdapterView<*>?) {}
}
