/*
 * Shows one contact point's details: it finds the point in DataManager's list by the id passed in
 * the intent, then shows its name and address, a seven-day opening-hours list and a map centred on
 * it. The hours come from the point's "physique" availability and are turned into text by
 * formatDate and getTime. The contact button opens an action sheet whose buttons depend on whether
 * a "telephonique" availability has a phone number. That click stores isPhoneCall and phoneNumber,
 * which onOtherButtonClick and makeCall read later, so a sheet index always means what the latest
 * click offered.
 */
package com.ralmeren.android.activities.contact

import android.app.AlertDialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Bundle
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.baoyz.actionsheet.ActionSheet
import com.ralmeren.android.R
import com.ralmeren.android.adapters.ScheduleListRecyclerAdapter
import com.ralmeren.android.entities.Availabilitie
import com.ralmeren.android.entities.ContactPoint
import com.ralmeren.android.entities.ScheduleData
import com.ralmeren.android.utils.DataManager
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions

/**
 * The activity is its own map and action-sheet callback: it passes this to getMapAsync and to
 * setListener, so onMapReady and onOtherButtonClick run here.
 */
class ContactPointDetails : AppCompatActivity(), OnMapReadyCallback, ActionSheet.ActionSheetListener {

    /**
     * Stays null when no cached contact point has the passed id; every later read uses safe calls,
     * so the screen then shows blank texts, a "Fermé" week and no marker.
     */
    private var contactPoint: ContactPoint? = null
    private var scheduleDatas: List<ScheduleData>? = null
    /**
     * Assigned only in onMapReady; reading it before the map callback arrives throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var googleMap: GoogleMap
    private var availabilitie: Availabilitie? = null
    /**
     * Written by the contact button listener on every click and read when an action-sheet button
     * or the call dialog is used.
     */
    private var isPhoneCall: Boolean = false
    private var phoneNumber: String? = null

    companion object {
        val TAG = ContactPointDetails::class.java.simpleName
        /**
         * Intent extra key under which the caller passes the contact point id as a String.
         */
        val contactPoint_id_key = "CONTACT_POINT_ID_KEY"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_contact_point_details)

        window?.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window?.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window?.statusBarColor = ContextCompat.getColor(this, R.color.red_light_color)

        val contactPointId = intent.getStringExtra(contactPoint_id_key)

        // Linear search of the cached list; if ids repeat, the first match wins.
        contactPoint = DataManager.getInstance().contactPoints?.find {
            it.id == contactPointId
        }

        // Only the first availability whose channel is "physique" supplies the opening hours;
        // without one, every day gets four empty strings and reads "Fermé".
        availabilitie = contactPoint?.availabilities?.find {
            it.channel == "physique"
        }

        // The array order, Monday to Sunday, is the row order shown by the RecyclerView.
        scheduleDatas = arrayOf(
            ScheduleData(
                "Lundi",
                formatDate(
                    availabilitie?.mondayStartHoursAm ?: "",
                    availabilitie?.mondayEndHoursAm ?: "",
                    availabilitie?.mondayStartHoursPm ?: "",
                    availabilitie?.mondayEndHoursPm ?: ""
                )
            ),
            ScheduleData(
                "Mardi",
                formatDate(
                    availabilitie?.tuesdayStartHoursAm ?: "",
                    availabilitie?.tuesdayEndHoursAm ?: "",
                    availabilitie?.tuesdayStartHoursPm ?: "",
                    availabilitie?.tuesdayEndHoursPm ?: ""
                )
            ),
            ScheduleData(
                "Mercredi",
                formatDate(
                    availabilitie?.wednesdayStartHoursAm ?: "",
                    availabilitie?.wednesdayEndHoursAm ?: "",
                    availabilitie?.wednesdayStartHoursPm ?: "",
                    availabilitie?.wednesdayEndHoursPm ?: ""
                )
            ),
            ScheduleData(
                "Jeudi",
                formatDate(
                    availabilitie?.thursdayStartHoursAm ?: "",
                    availabilitie?.thursdayEndHoursAm ?: "",
                    availabilitie?.thursdayStartHoursPm ?: "",
                    availabilitie?.thursdayEndHoursPm ?: ""
                )
            ),
            ScheduleData(
                "Vendredi",
                formatDate(
                    availabilitie?.fridayStartHoursAm ?: "",
                    availabilitie?.fridayEndHoursAm ?: "",
                    availabilitie?.fridayStartHoursPm ?: "",
                    availabilitie?.fridayEndHoursPm ?: ""
                )
            ),
            ScheduleData(
                "Samedi",
                formatDate(
                    availabilitie?.saturdayStartHoursAm ?: "",
                    availabilitie?.saturdayEndHoursAm ?: "",
                    availabilitie?.saturdayStartHoursPm ?: "",
                    availabilitie?.saturdayEndHoursPm ?: ""
                )
            ),
            ScheduleData(
                "Dimanche",
                formatDate(
                    availabilitie?.sundayStartHoursAm ?: "",
                    availabilitie?.sundayEndHoursAm ?: "",
                    availabilitie?.sundayStartHoursPm ?: "",
                    availabilitie?.sundayEndHoursPm ?: ""
                )
            )
        ).toList()

        // Runs after contactPoint is resolved because initMapView reads it for the texts and the
        // map callback reads it later.
        setupActionBar()

        initMapView()

        // scheduleDatas was just assigned a non-null list, so this block always runs.
        scheduleDatas?.let {
            findViewById<RecyclerView>(R.id.scheduleRecyclerView).adapter = ScheduleListRecyclerAdapter(this, it)
            findViewById<RecyclerView>(R.id.scheduleRecyclerView).layoutManager = LinearLayoutManager(this)
        }
    }

    fun setupActionBar() {
        // The back chevron calls finish(), returning to whatever screen started this one.
        findViewById<Toolbar>(R.id.contactPointDetailsToolbar).setNavigationIcon(R.drawable.chevron_back)
        findViewById<Toolbar>(R.id.contactPointDetailsToolbar).setNavigationOnClickListener {
            finish()
        }
    }

    /**
     * Requires the layout to hold a SupportMapFragment with id map; the unchecked cast throws
     * otherwise.
     */
    fun initMapView() {
        //Initialisation de la map :
        val mapFragment = supportFragmentManager
            .findFragmentById(R.id.map) as SupportMapFragment

        // Returns at once; the GoogleMap arrives later through onMapReady on the main thread.
        mapFragment.getMapAsync(this)

        findViewById<TextView>(R.id.agenceNameTextView).text = contactPoint?.name
        // Each missing part becomes an empty string, so absent street, zip or city leave extra
        // spaces rather than the text "null".
        findViewById<TextView>(R.id.agenceAddressTextView).text = "${contactPoint?.primaryAddressStreet ?: ""} ${contactPoint?.primaryAddressZipCode ?: ""} ${contactPoint?.primaryAddressCity ?: ""}"


        findViewById<Button>(R.id.contactButton).setOnClickListener {
            // The phone number is looked up again on every click, from the first "telephonique"
            // availability only.
            phoneNumber = contactPoint?.availabilities?.find {
                it.channel == "telephonique"
            }?.phone

            // Both a null and an empty number count as no phone.
            isPhoneCall = !phoneNumber.isNullOrEmpty()

            if (isPhoneCall) {
                // Two buttons: index 0 is the call, index 1 the message screen.
                ActionSheet.createBuilder(this, supportFragmentManager)
                    .setCancelButtonTitle("Annuler")
                    .setOtherButtonTitles("Appeler", "Envoyer un message")
                    .setCancelableOnTouchOutside(true)
                    .setListener(this).show()
            } else {
                // One button, so index 0 means the message screen here; onOtherButtonClick tells
                // the two layouts apart by isPhoneCall.
                ActionSheet.createBuilder(this, supportFragmentManager)
                    .setCancelButtonTitle("Annuler")
                    .setOtherButtonTitles("Envoyer un message")
                    .setCancelableOnTouchOutside(true)
                    .setListener(this).show()
            }
        }

        findViewById<ImageButton>(R.id.imageRow).setOnClickListener {
            // Without both coordinates there is no destination, so navigation is not launched.
            if (contactPoint?.latitude == null || contactPoint?.longitude == null) return@setOnClickListener
            // With latitude 48.85 and longitude 2.35 this builds
            // "google.navigation:?q=48.85,2.35", which asks Maps to start turn-by-turn navigation
            // there.
            val gmmIntentUri = Uri.parse("google.navigation:?q=${contactPoint?.latitude ?: 0},${contactPoint?.longitude ?: 0}")
            val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
            // Restricting the intent to this package means only the Maps app can handle it; when
            // it is absent, startActivity throws ActivityNotFoundException.
            mapIntent.setPackage("com.google.android.apps.maps")

            startActivity(mapIntent)
        }
    }

    override fun onMapReady(playGoogleMap: GoogleMap?) {
        /// appelée lors que google nous renvoie une instance de GoogleMap

        this.googleMap = playGoogleMap!!

        contactPoint?.let {
            if (it.latitude != null && it.longitude != null) {
                // Zoom 15 is street level, so the agency's surroundings are visible.
                val currentLocation = LatLng(it.latitude.toDouble(), it.longitude.toDouble())

                /// On prévient notre objet GoogleMap pour lui faire déplacer
                /// sa camera sur le niveau de zoom souhaité et la position souhaitée
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLocation, 15f))

            }
            // An agency without both coordinates gets no marker.
            if (it.latitude == null || it.longitude == null) return@let
            val latLng = LatLng(it.latitude.toDouble(), it.longitude.toDouble())

            // The marker icon is scaled to a fixed 90 by 110 pixels; the false filter flag scales
            // without smoothing.
            val drawable = resources.getDrawable(R.drawable.agence) as BitmapDrawable
            val bitmap = drawable.bitmap
            val markerImage = Bitmap.createScaledBitmap(bitmap, 90, 110, false)

            // One marker per map callback, at the same position the camera moved to.
            googleMap.addMarker(MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromBitmap(markerImage)))
        }
    }

    /**
     * Cancelling or tapping outside only closes the sheet; no state is reset.
     */
    override fun onDismiss(actionSheet: ActionSheet?, isCancel: Boolean) {

    }

    /**
     * index counts only the other-button titles, starting at 0; the cancel button never reaches
     * here.
     */
    override fun onOtherButtonClick(actionSheet: ActionSheet?, index: Int) {
        when(index) {
            0 -> {
                if (isPhoneCall) {
                    makeCall()
                } else {
                    // The message screen receives only the contact point id, under
                    // ContactMessage's own key, and looks the point up itself.
                    val intent = Intent(this, ContactMessage::class.java)
                    intent.putExtra(ContactMessage.contact_point_id_key, contactPoint?.id)
                    startActivity(intent)
                }
            }

            // Index 1 exists only in the two-button sheet shown when a phone number was found.
            1 -> {
                val intent = Intent(this, ContactMessage::class.java)
                intent.putExtra(ContactMessage.contact_point_id_key, contactPoint?.id)
                startActivity(intent)
            }
        }
    }

    /**
     * Asks for confirmation, showing the number, before leaving the app.
     */
    private fun makeCall() {
        AlertDialog.Builder(this)
            .setTitle("Contactez l'agence")
            .setMessage(phoneNumber)
            .setPositiveButton("Appeler") { dialog, which ->
                val intent = Intent(Intent.ACTION_DIAL)
                // ACTION_DIAL opens the dialer with the number filled in but does not place the
                // call, so no call permission is needed.
                intent.data = Uri.parse("tel:$phoneNumber")
                startActivity(intent)
            }
            .setNegativeButton("Annuler") { dialog, which ->
            }
            .show()
    }

    fun formatDate(
        startAM: String,
        endAM: String,
        startPM: String,
        endPM: String
    ): String {
        // Only when all four values are empty is the day shown as "Fermé". A day with no afternoon
        // hours shows the morning alone; any other missing value still prints as "h". Example:
        // ("8_30", "12", "14", "17_30") gives "8h30 à 12h 14h à 17h30".
        if (startAM.isEmpty() &&
            endAM.isEmpty() &&
            startPM.isEmpty() &&
            endPM.isEmpty()
        ) {
            return "Fermé"
        } else if (startPM.isEmpty() && endPM.isEmpty()) {
            // Example: ("9", "12", "", "") gives "9h à 12h".
            return this.getTime(startAM) + " à " + this.getTime(endAM)
        } else {
            // This branch is also taken when just one afternoon value is set, e.g. ("9", "12",
            // "14", "") gives "9h à 12h 14h à h".
            return this.getTime(startAM) + " à " + this.getTime(endAM) + " " + this.getTime(startPM) + " à " + this.getTime(endPM)
        }
    }

    // Turns "8_30" into "8h30" and "8" into "8h"
    fun getTime(time: String): String {
        // split never returns an empty list: "8_30" gives ["8", "30"] and "" gives [""].
        val times = time.split("_")

        if (times.size == 2) {
            return times[0] + "h" + times[1]
        } else if (times.size == 1) {
            return times[0] + "h"
        } else {
            // Reached only with two or more underscores, e.g. "8_30_00" splits into three parts
            // and shows as nothing.
            return ""
        }
    }

}
