/*
 * Retrofit declaration fetching a static list by type; StaticListManager calls it once per list
 * type.
 */
package com.ralmeren.android.networking.Webservices

import com.ralmeren.android.entities.Dict
import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.Path

interface DictionaryService {

    @GET("/api/v2/dictionary/static-list/{type}")
    fun getDictionary(@Path("type") staticListType: String): Single<List<Dict>>

}
