/*
 * Retrofit declaration for the Google Places nearby search, with the location passed as one
 * string. pagetoken and type default to null, so Retrofit omits them unless a further page or a
 * type filter is asked for.
 */
package com.ralmeren.android.networking.Webservices

import com.ralmeren.android.entities.POIResults
import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.Query

interface POIService {

    @GET("/maps/api/place/nearbysearch/json")
    fun getPlacesNearBy(@Query("location") location: String,
                        @Query("radius") radius: Double,
                        @Query("key") apiKey: String,
                        @Query("pagetoken") token: String? = null,
                        @Query("type") types: List<String>? = null
                        ): Single<POIResults>
}
