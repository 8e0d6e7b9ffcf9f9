package com.ralmeren.android.fragments.contact

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.location.Location
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ralmeren.android.R
import com.ralmeren.android.activities.BaseActivity
import com.ralmeren.android.activities.CitiesSearchActivity
import com.ralmeren.android.activities.HomeNavigationActivity
import com.ralmeren.android.activities.contact.ContactPointDetails
import com.ralmeren.android.adapters.ContactPointsListRecyclerAdapter
import com.ralmeren.android.adapters.MapInfoWindowAdapter
import com.ralmeren.android.entities.City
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
 * Shows the contact points held by DataManager both as map markers and as a list, with buttons to
 * switch between the two views and a city search that moves the camera.
 */
class ContactAgenciesFragment : BaseFragment(),
    OnMapReadyCallback,
    GoogleMap.OnMarkerClickListener,
    HomeNavigationActivity.ILocationListener,
    AdapterView.OnItemSelectedListener,
    Toolbar.OnMenuItemClickListener {


    /**
     * Google Map element
     */
    private lateinit var googleMap: GoogleMap

    private lateinit var housingType : String

    /**
     * One marker per contact point, in list order; the map click listener walks this list to reset
     * every icon.
     */
    private var markers: ArrayList<Marker> = ArrayList()

    private var poiCoordinates: ArrayList<LatLng> = ArrayList()

    /**
     * Adapter of the contact points list
     */
    private lateinit var contactPointsListViewAdapter : ContactPointsListRecyclerAdapter
    /**
     * Private boolean variable to set condition for displaying either elements of the map or that of the list.
     */
    private var isMapDisplay = true

    /**
     * Pointor property for currentPosition of a carousel element
     */
    private var currentCarouselPosition = 0

    companion object {

        /**
         * Instance of the user fragment fragment
         */
        private var instance: ContactAgenciesFragment? = null

        /**
         * Tag constant for referencing this fragment
         */
        val TAG = ContactAgenciesFragment::class.java.simpleName

        /**
         * Returns the same cached instance on every call once one exists, so field values such as
         * isMapDisplay carry over between uses.
         */
        fun newInstance(): ContactAgenciesFragment {
            if (instance == null)
                instance = ContactAgenciesFragment()
            return instance!!
        }

    }



    /**
     * Called to do initial creation of a fragment.  This is called after onAttach(Activity)
     * and before onCreateView(LayoutInflater, ViewGroup, Bundle).
     *
     *
     * Note that this can be called while the fragment's activity is still in the
     * process of being created.  As such, you can not rely on things like the
     * activity's content view hierarchy being initialized at this point.  If you
     * want to do work once the activity itself is created, add a
     * [androidx.lifecycle.LifecycleObserver] on the activity's Lifecycle, removing it when it receives the
     * [androidx.lifecycle.Lifecycle.Event.ON_CREATE] event.
     *
     * @param savedInstanceState If the fragment is being re-created from
     * a previous saved state, this is the state.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)



        arguments?.let {

            // The key is itself a string resource; housingType stays uninitialised when no
            // arguments were passed, and reading it then throws.
            this.housingType = it.getString(getString(R.string.intent_message))
        }


    }


    /**
     * Called to have the fragment instantiate its user interface view.
     * This is optional, and non-graphical fragments can return null.  This will be called between onCreate(Bundle)
     * and onActivityCreated(Bundle).
     *
     *
     * A default View can be returned by calling Fragment(int) in your constructor.
     * Otherwise, this method returns null.
     *
     *
     * It is recommended to only inflate the layout in this method and move logic that operates on the returned View
     * to onViewCreated(View, Bundle).
     *
     *
     * If you return a View from here, you will later be called in onDestroyView() when the view is being released.
     *
     * @param inflater The LayoutInflater object that can be used to inflate any views in the fragment,
     * @param container If non-null, this is the parent view that the fragment's
     * UI should be attached to.  The fragment should not add the view itself,
     * but this can be used to generate the LayoutParams of the view.
     * @param savedInstanceState If non-null, this fragment is being re-constructed from a previous saved state as given here.
     *
     * @return Return the View for the fragment's UI, or null.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_contact_agencies, container, false)
    }

    /**
     * Called immediately after onCreateView(LayoutInflater, ViewGroup, Bundle) has returned, but before any saved state has been restored in to the view.
     * This gives subclasses a chance to initialize themselves once they know their view hierarchy has been completely created.
     * The fragment's view hierarchy is not however attached to its parent at this point.
     *
     * @param view The View returned by onCreateView(LayoutInflater, ViewGroup, Bundle).
     * @param savedInstanceState If non-null, this fragment is being re-constructed from a previous saved state as given here.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val mapFragment = childFragmentManager.findFragmentById(R.id.mapFragment) as SupportMapFragment
        // googleMap is assigned only in onMapReady, which runs later; the position button and
        // onActivityResult use googleMap and so rely on it having run first.
        mapFragment.getMapAsync(this)

        // Runs here rather than in onCreate because it looks up toolbars through requireView().
        setUpActionBar()


        viewsFinders()


        requireView().findViewById<Button>(R.id.mapButton).setOnClickListener {

            isMapDisplay = true

            switchMapListView()

        }

        requireView().findViewById<Button>(R.id.listButton).setOnClickListener {

            isMapDisplay = false

            switchMapListView()

        }


        requireView().findViewById<ImageButton>(R.id.positionButton).setOnClickListener {

            // Null until a location has been received; the button then does nothing.
            val userLocation = HomeNavigationActivity.userLastlocation

            if(userLocation != null){

                val currentLocation = LatLng(userLocation.latitude, userLocation.longitude)

                // Zoom 10 is the same level used for the first contact point and for a picked
                // city.
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLocation, 10f))

            }
        }
    }


    /**
     * Called when the Fragment is visible to the user.
     */
    override fun onResume() {
        super.onResume()

        viewAppear()
    }

    /**
     * Runs on every resume, so the toolbar title and back navigation are set again each time the
     * fragment returns.
     */
    fun viewAppear(){
        requireView().findViewById<Toolbar>(R.id.fragmentAgenciesToolbar).title = getString(R.string.label_find_agency)
        requireView().findViewById<Toolbar>(R.id.fragmentAgenciesToolbar).setNavigationIcon(R.drawable.chevron_back)
        requireView().findViewById<Toolbar>(R.id.fragmentAgenciesToolbar).setNavigationOnClickListener {
            activity!!.onBackPressed()
        }
    }

    /**
     * Called when a menu item is clicked in the toolbar
     * @param item clicked menu item
     *
     * @return flag that determine if event has been consumed
     */
    override fun onMenuItemClick(item: MenuItem?): Boolean {

        when(item?.itemId){

            R.id.search_icon_id -> {
                // The request code must match the check in onActivityResult.
                startActivityForResult(Intent(activity, CitiesSearchActivity::class.java), CitiesSearchActivity.PICK_CITY_REQUEST_CODE)
            }
        }

        // Reports every item as consumed, including ids not handled above.
        return true
    }

    /**
     * Receiving activity result method
     * Will be called after picking a city in CitiesSearchActivity.
     *
     * @param requestCode Integer requestCode for the startActivityForResult() call,
     * @param resultCode Integer result code returned by the child activity through its setResult(),
     * @param data Intent containing result data.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == CitiesSearchActivity.PICK_CITY_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {

                // The result must carry a City under this key; a null intent or missing extra
                // makes the cast throw.
                val model = data?.getSerializableExtra(CitiesSearchActivity.PICK_CITY_EXTRA_KEY) as City
                val currentLocation = LatLng(model.gpsLat, model.gpsLng)

                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLocation, 10f))

            }
        }
    }

    /**
     * Manipulates the map once available.
     * This callback is triggered when the map is ready to be used.
     * This is where we can add markers or lines, add listeners or move the camera.
     * If Google Play services is not installed on the device, the user will be prompted to
     * install it inside the SupportMapFragment.
     * This method will only be triggered once the user has installed Google Play services
     * and returned to the app.
     */
    override fun onMapReady(map: GoogleMap?) {

        // The map is taken as non-null; every later call in this method goes through googleMap.
        this.googleMap = map!!
        // Markers of an earlier map, from a view since destroyed, are dropped.
        markers.clear()

        googleMap.setInfoWindowAdapter(MapInfoWindowAdapter(context!!))
        googleMap.setOnInfoWindowClickListener { marker ->

            Log.d(ContactAgenciesFragment.TAG, "selected agency ${marker.tag}")

            // The marker tag is the index set when the markers were added; if it is not an Int,
            // the details screen still opens but without a contact point id.
            startActivity(Intent(context!!, ContactPointDetails::class.java).apply {
                (marker.tag as? Int)?.let { previewListPosition ->
                    putExtra(ContactPointDetails.contactPoint_id_key,
                        DataManager.getInstance().contactPoints?.get(previewListPosition)?.id)
                }

            })

        }

        // When contactPoints is null, no markers are added and the camera keeps its default
        // position.
        DataManager.getInstance().contactPoints?.apply {

            //preview first element coordinates
            this.firstOrNull()?.apply {

                // The camera centres on the first point only when both of its coordinates are
                // present.
                if(latitude != null && longitude != null){

                    val currentLocation = LatLng(latitude.toDouble(), longitude.toDouble())

                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLocation, 10f))

                }
            }


            for (i in 0..this.size -1 ){

                val poiLat = this[i].latitude ?: "0"
                val poiLng = this[i].longitude ?: "0"

                val poiLocation = LatLng(poiLat.toDouble(), poiLng.toDouble())

                // Icon scaled to 90 by 110 pixels without filtering; the same size is used again
                // when icons are reset on map click.
                val height = 110
                val width = 90
                val bitmapDrawable = resources.getDrawable(R.drawable.agence) as BitmapDrawable
                val bitmap = bitmapDrawable.bitmap
                val smallMarker = Bitmap.createScaledBitmap(bitmap, width, height, false)

                val marker = googleMap.addMarker(
                    MarkerOptions()
                    .position(poiLocation)
                    .title(this[i].name)
                    .snippet("${this[i].primaryAddressStreet ?: ""} ${this[i].primaryAddressZipCode ?: ""} ${this[i].primaryAddressCity ?: ""}")
                    .icon(BitmapDescriptorFactory.fromBitmap(smallMarker)))

                // The index ties the marker back to its entry in
                // DataManager.getInstance().contactPoints for the info window click.
                marker.tag = i

                markers.add(marker)
            }

        }

        // onMarkerClick returns false, so the map's default handling of a marker tap still takes
        // place.
        googleMap.setOnMarkerClickListener(this)

        // Any tap on empty map area sets every marker back to the plain scaled icon.
        googleMap.setOnMapClickListener {
            markers.forEach(){

                val height = 110
                val width = 90
                val bitmapDrawable = resources.getDrawable(R.drawable.agence) as BitmapDrawable
                val bitmap = bitmapDrawable.bitmap
                val smallMarker = Bitmap.createScaledBitmap(bitmap, width, height, false)

                it.setIcon(BitmapDescriptorFactory.fromBitmap(smallMarker))
            }
        }

    }


    /**
     * The support action bar uses a different toolbar id from the one that gets the search menu
     * below.
     */
    fun setUpActionBar(){
        (activity as BaseActivity).setSupportActionBar(requireView().findViewById<Toolbar>(R.id.fragmentHousingsLocationToolbar))

        requireView().findViewById<Toolbar>(R.id.fragmentAgenciesToolbar).inflateMenu(R.menu.menu_search)
        // The menu is attached directly to this toolbar, so taps arrive in onMenuItemClick rather
        // than in the activity's options menu callbacks.
        requireView().findViewById<Toolbar>(R.id.fragmentAgenciesToolbar).setOnMenuItemClickListener(this)

    }


    /**
     * Location updates are only logged; the position button reads
     * HomeNavigationActivity.userLastlocation instead.
     */
    override fun onLocationChanged(location: Location?) {
        Log.d(TAG, "get location ==> $location")
    }

    /**
     * Method to init views components
     */
    fun viewsFinders(){

        // switchMapListView touches the adapter only when isMapDisplay is false, which is why it
        // can run before the adapter is assigned below while the map is shown.
        switchMapListView()




        contactPointsListViewAdapter = ContactPointsListRecyclerAdapter(context!!)
        requireView().findViewById<RecyclerView>(R.id.housingsRecyclerView).layoutManager = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.housingsRecyclerView).adapter = contactPointsListViewAdapter
    }


    /**
     * Applies isMapDisplay: the active button gets the red background with white text, the other
     * the reverse; hidden views use INVISIBLE, so they keep their layout space.
     */
    fun switchMapListView(){

        if (isMapDisplay) {

            /**
             * Unhighlight the List button
             */
            requireView().findViewById<Button>(R.id.listButton).apply {
                this.backgroundTintList = resources.getColorStateList(R.color.white_light_color)
                setTextColor(resources.getColor(R.color.red_light_color))
            }

            /**
             * Enable Map View
             */
            requireView().findViewById<LinearLayout>(R.id.mapViewContainer).visibility = View.VISIBLE

            /**
             * Highlight the Map button
             */
            requireView().findViewById<Button>(R.id.mapButton).apply {
                this.backgroundTintList = resources.getColorStateList(R.color.red_light_color)
                setTextColor(resources.getColor(R.color.white_light_color))
            }



            /**
             * Disable List  View
             */
            requireView().findViewById<RelativeLayout>(R.id.viewOfOffersList).visibility = View.INVISIBLE

            /**
             *  Enable position buttons
             */
            requireView().findViewById<ImageButton>(R.id.positionButton).visibility = View.VISIBLE

        } else {

            /**
             * Unhighlight the Map button
             */
            requireView().findViewById<Button>(R.id.mapButton).apply {
                this.backgroundTintList = resources.getColorStateList(R.color.white_light_color)
                setTextColor(resources.getColor(R.color.red_light_color))
            }

            /**
             * Enable Housings List View
             */
            requireView().findViewById<RelativeLayout>(R.id.viewOfOffersList).visibility = View.VISIBLE

            // Refreshes the list each time it is shown, so it reflects the current adapter data.
            this.contactPointsListViewAdapter.notifyDataSetChanged()


            /**
             * Highlight the List button
             */
            requireView().findViewById<Button>(R.id.listButton).apply {
                this.backgroundTintList = resources.getColorStateList(R.color.red_light_color)
                setTextColor(resources.getColor(R.color.white_light_color))
            }

            /**
             * Disable Map View
             */
            requireView().findViewById<LinearLayout>(R.id.mapViewContainer).visibility = View.INVISIBLE

            /**
             *  Disable position buttons
             */
            requireView().findViewById<ImageButton>(R.id.positionButton).visibility = View.INVISIBLE


        }
    }








    /**
     * Callback method to be invoked when an item in this view has been selected.
     * This callback is invoked only when the newly selected position is different from the previously selected position or if there was no selected item.
     * Impelmenters can call getItemAtPosition(position) if they need to access the data associated with the selected item.
     *
     * @param parent The AdapterView where the selection happened,
     * @param view The view within the AdapterView that was clicked,
     * @param position The position of the view in the adapter,
     * @param id The row id of the item that is selected.
     */
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {

    }


    /**
     * Callback method to be invoked when the selection disappears from this view. The selection can disappear for instance when touch is activated or when the adapter becomes empty.
     *
     * @param parent The AdapterView that now contains no selected item.
     */
    override fun onNothingSelected(parent: AdapterView<*>?) {

    }


    /**
     * Callback method to be invoked when a marker has been clicked.
     * @param marker object set on GoogleMaps instance that has been clicked.
     *
     * @return Boolean value which indicate whether this click event has been consumed or not asa feedback
     */
    override fun onMarkerClick(marker: Marker): Boolean {

        // False lets the map run its default marker tap handling.
        return false
    }


}
