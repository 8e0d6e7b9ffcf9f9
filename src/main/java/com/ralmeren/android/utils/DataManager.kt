/*
 * A singleton reached through getInstance. It keeps the last successful fetch results in nullable
 * fields that stay null until a fetch succeeds. Network fetches go through onMain: each Retrofit
 * Single is subscribed on the io scheduler, and its success or failure becomes one (value, error)
 * callback on the main thread. Contact profiles are instead parsed synchronously from a raw
 * resource on the caller's thread. The sorts return sorted copies of offers. Saved offers live in
 * Preferences as a JSON array string, which is rewritten whole on each save or removal.
 */
package com.ralmeren.android.utils

import android.content.Context
import android.util.Log
import com.ralmeren.android.R
import com.ralmeren.android.entities.ContactPoint
import com.ralmeren.android.entities.ContactProfil
import com.ralmeren.android.entities.Dict
import com.ralmeren.android.entities.Offer
import com.ralmeren.android.entities.OfferParams
import com.ralmeren.android.entities.POIResults
import com.ralmeren.android.networking.ApiClient
import com.squareup.moshi.Types
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import okio.Okio

/**
 * Process-wide store of the fetched offers, agencies and contact profiles, of the saved offers and
 * of the spinner lists. Callbacks run on the main thread.
 */
class DataManager private constructor() {

    /**
     * Set only by a successful fetchOffers. A failure keeps the previous list, and resetFrom
     * clears it.
     */
    var offers: List<Offer>? = null
    /**
     * Set only by a successful fetchContactPoints. The agency tests wait for it to turn non-null.
     */
    var contactPoints: List<ContactPoint>? = null
    var contactProfils: List<ContactProfil>? = null
    var contactProfil: ContactProfil? = null

    // Position 0 is rent, 1 is sale
    val housingType = listOf("Location", "Achat")
    // The position is the room count
    val housing_nbr_rooms = listOf("Nombre de pièces", "1 pièce", "2 pièces", "3 pièces", "4 pièces", "5 pièces", "6 pièces", "7 pièces")
    // Parsed by FiltersActivity: " €" ends entries 1 to 8, " € ou plus" ends entry 9
    val housing_rent_max = listOf("Loyer maximum", "300 €", "400 €", "500 €", "600 €", "700 €", "800 €", "1000 €", "1200 €", "1500 € ou plus")
    // Position - 1 is the floor
    val housing_floor = listOf("Étage", "Rez-de-chaussée", "1er étage", "2e étage", "3e étage", "4e étage", "5e étage")
    // Positions 1 to 6 pick HousingsLocationFragment's sorts
    val housing_filter_criteria = listOf("Trier par", "Pièces croissantes", "Pièces décroissantes", "Loyer croissant", "Loyer décroissant", "Date croissante", "Date décroissante")

    /**
     * Places type -> the drawable of its interest category in PointsOfInterestActivity.
     */
    val placeMarkerIcons: Map<String, Int> = mapOf(
            "bank" to R.drawable.bank_icon, "atm" to R.drawable.bank_icon,
            "bar" to R.drawable.bar_icon, "cafe" to R.drawable.bar_icon,
            "supermarket" to R.drawable.market_icon, "store" to R.drawable.market_icon, "grocery_or_supermarket" to R.drawable.market_icon,
            "university" to R.drawable.school_icon, "primary_school" to R.drawable.school_icon, "school" to R.drawable.school_icon, "secondary_school" to R.drawable.school_icon,
            "amusement_park" to R.drawable.loisir_icon, "art_gallery" to R.drawable.loisir_icon, "aquarium" to R.drawable.loisir_icon,
            "spa" to R.drawable.loisir_icon, "park" to R.drawable.loisir_icon, "zoo" to R.drawable.loisir_icon,
            "shopping_mall" to R.drawable.super_market_icon,
            "parking" to R.drawable.parking_icon,
            "post_office" to R.drawable.office_icon,
            "restaurant" to R.drawable.restaurant_icon,
            "doctor" to R.drawable.health_icon, "health" to R.drawable.health_icon, "dentist" to R.drawable.health_icon,
            "hospital" to R.drawable.health_icon, "pharmacy" to R.drawable.health_icon,
            "gym" to R.drawable.sport_icon, "stadium" to R.drawable.sport_icon,
            "subway_station" to R.drawable.transport_icon, "train_station" to R.drawable.transport_icon, "bus_station" to R.drawable.transport_icon,
            "light_rail_station" to R.drawable.transport_icon, "airport" to R.drawable.transport_icon
    )

    /**
     * Each call receives exactly one non-null argument: the value with a null error, or null with
     * the error. The Retrofit Rx adapter fails the Single on a non-2xx response, so HTTP errors
     * also arrive as the error.
     */
    private fun <T> Single<T>.onMain(callback: (T?, Throwable?) -> Unit) {
        subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ callback(it, null) }, { callback(null, it) })
    }

    /**
     * Searches the offers of a type ("rent" or "sale"); the result replaces offers.
     */
    fun fetchOffers(type: String, offerParams: OfferParams, callback: (List<Offer>?, Throwable?) -> Unit) {
        // On failure, offers keeps its old value and the callback still receives the error.
        ApiClient.offersService.getOffers(type, offerParams).map { it.records }.onMain { records, error ->
            if (records != null) offers = records
            callback(records, error)
        }
    }

    /**
     * This is the same call as fetchOffers, so it also replaces offers.
     */
    fun getOffers(type: String, offerParams: OfferParams, callback: (List<Offer>?, Throwable?) -> Unit) =
            fetchOffers(type, offerParams, callback)

    /**
     * A failure is only logged. The callback then receives null, and contactPoints keeps its old
     * value.
     */
    fun fetchContactPoints(callback: (List<ContactPoint>?) -> Unit) {
        ApiClient.contactPointService.getContactPoints().onMain { points, error ->
            if (points != null) contactPoints = points else Log.e("DataManager", error?.message ?: "")
            callback(points)
        }
    }

    /**
     * The profiles ship with the app, in res/raw/contact_profils.json.
     */
    fun fetchContactProfils(context: Context, callback: (List<ContactProfil>?) -> Unit) {
        // Moshi needs the full List<ContactProfil> type at runtime because the generic argument is
        // erased.
        val type = Types.newParameterizedType(List::class.java, ContactProfil::class.java)
        val source = Okio.buffer(Okio.source(context.resources.openRawResource(R.raw.contact_profils)))
        // use closes the stream even when parsing throws. Malformed JSON throws to the caller and
        // never reaches the callback.
        contactProfils = source.use { ApiClient.moshi.adapter<List<ContactProfil>>(type).fromJson(it) }
        callback(contactProfils)
    }

    /**
     * The message objects: the contact_purpose dictionary.
     */
    fun fetchMessageObjects(callback: (MutableList<Dict>?) -> Unit) {
        // The dictionary is requested by the contact_purpose type name. On success the list is
        // copied into a new MutableList; on failure the callback receives null.
        ApiClient.dictionaryService.getDictionary(StaticListManager.StaticType.contact_purpose.type)
                .onMain { dicts, error ->
                    if (error != null) Log.e("DataManager", error.message ?: "")
                    callback(dicts?.toMutableList())
                }
    }

    /**
     * Places around location ("latitude,longitude") within radius metres; null on failure.
     */
    fun fetchPOI(location: String, radius: Double, callback: (POIResults?) -> Unit) {
        // location and radius are sent unchanged. The key is the one read by ApiClient.init.
        ApiClient.poiService.getPlacesNearBy(location, radius, ApiClient.placesApiKey).onMain { results, error ->
            if (error != null) Log.e("DataManager", error.message ?: "")
            callback(results)
        }
    }

    // The sorts leave offers in place: carousel pages and pins keep its order
    private fun sorted(callback: (List<Offer>?) -> Unit, comparator: Comparator<Offer>) =
            callback(offers?.sortedWith(comparator))

    /**
     * nullsLast in the ascending sorts and nullsFirst in the reversed descending ones both put
     * offers without the value last. For example, rooms 3, null, 1 give 1, 3, null ascending and
     * 3, 1, null descending. When offers is null, the callback receives null.
     */
    fun sortOfferByRoomAsc(callback: (List<Offer>?) -> Unit) = sorted(callback, compareBy(nullsLast()) { it.roomCount })
    fun sortOfferByRoomDesc(callback: (List<Offer>?) -> Unit) = sorted(callback, compareByDescending(nullsFirst()) { it.roomCount })
    fun sortByRentAsc(callback: (List<Offer>?) -> Unit) = sorted(callback, compareBy(nullsLast()) { it.rent })
    fun sortByRentDesc(callback: (List<Offer>?) -> Unit) = sorted(callback, compareByDescending(nullsFirst()) { it.rent })
    // availabilityDate is yyyy-MM-dd, which sorts as text
    fun sortByDateAsc(callback: (List<Offer>?) -> Unit) = sorted(callback, compareBy(nullsLast()) { it.availabilityDate })
    /**
     * Reversing nullsFirst moves the missing dates to the end, after the latest date.
     */
    fun sortByDateDesc(callback: (List<Offer>?) -> Unit) = sorted(callback, compareByDescending(nullsFirst()) { it.availabilityDate })

    /**
     * Built once per instance. The element type is spelled out because it is erased at runtime.
     */
    private val savedOffersAdapter = ApiClient.moshi.adapter<List<Offer>>(Types.newParameterizedType(List::class.java, Offer::class.java))

    /**
     * Saved offers are kept in the preferences, so they survive restarts.
     */
    fun getSaveOffers(context: Context): List<Offer>? =
            Preferences.from(context).savedOffers?.let { savedOffersAdapter.fromJson(it) }

    /**
     * Dropping every entry with the same id before appending keeps one copy per id and moves a
     * re-saved offer to the end. For example, saving A again when [A, B] is stored gives [B, A].
     */
    fun saveOffer(offer: Offer, context: Context) {
        val saved = getSaveOffers(context).orEmpty().filter { it.id != offer.id } + offer
        Preferences.from(context).savedOffers = savedOffersAdapter.toJson(saved)
    }

    /**
     * An id that is not stored leaves the list as it was, but the list is still written back. With
     * nothing stored, this writes "[]".
     */
    fun removeOffer(offer: Offer, context: Context) {
        val saved = getSaveOffers(context).orEmpty().filter { it.id != offer.id }
        Preferences.from(context).savedOffers = savedOffersAdapter.toJson(saved)
    }

    companion object {
        /**
         * lazy is synchronized by default, so concurrent first calls still build only one
         * instance.
         */
        private val ourInstance: DataManager by lazy { DataManager() }

        fun getInstance(): DataManager = ourInstance

        /**
         * Drops the search results, which no longer match changed criteria.
         */
        fun resetFrom(context: Context) {
            // Only offers is cleared. Agencies and profiles stay cached.
            getInstance().offers = null
        }
    }
}
