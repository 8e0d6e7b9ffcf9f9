/*
 * Retrofit declarations for the members' contact points. Both call the same endpoint, the second
 * adding a NETWORKMEMBERERPID query filter, and each emits a single list.
 */
package com.ralmeren.android.networking.Webservices

import com.ralmeren.android.entities.ContactPoint
import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.Query

interface ContactPointsService {

    @GET("/api/v2/members/contact-points")
    fun getContactPoints(): Single<List<ContactPoint>>

    @GET("/api/v2/members/contact-points")
    fun getContactPointsParam(@Query("NETWORKMEMBERERPID") networkMemberErpId: String): Single<List<ContactPoint>>
}
