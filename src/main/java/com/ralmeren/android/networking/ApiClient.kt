/*
 * Builds every service once, in init, from two Retrofit instances that share one Moshi. The
 * housing API's instance uses an OkHttp client whose interceptor signs each request, and the
 * Places instance uses a plain client. The lateinit fields are unset until init runs, and reading
 * one earlier throws UninitializedPropertyAccessException.
 */
package com.ralmeren.android.networking

import android.content.Context
import com.ralmeren.android.R
import com.ralmeren.android.networking.Webservices.CasesMsgService
import com.ralmeren.android.networking.Webservices.ContactPointsService
import com.ralmeren.android.networking.Webservices.DictionaryService
import com.ralmeren.android.networking.Webservices.OffersService
import com.ralmeren.android.networking.Webservices.POIService
import com.ralmeren.android.utils.Preferences
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.moshi.MoshiConverterFactory

/**
 * Retrofit services of the housing API and of the Places search. The base URLs and the Places key
 * are the api_base_url, places_base_url and places_api_key settings; API requests carry the
 * signed-in access token.
 */
object ApiClient {

    // Generated adapters first; the reflective factory reads the classes that have none
    val moshi: Moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()

    /**
     * These are vars, so a caller can put a wrapper in place after init, as the tests' recordCases
     * does with casesMsgService.
     */
    lateinit var casesMsgService: CasesMsgService
    lateinit var offersService: OffersService
    lateinit var contactPointService: ContactPointsService
    lateinit var dictionaryService: DictionaryService
    lateinit var poiService: POIService
    lateinit var placesApiKey: String

    fun init(context: Context) {
        // Only the application context is captured by the interceptor, which lives as long as the
        // client.
        val appContext = context.applicationContext
        val client = OkHttpClient.Builder()
                .addInterceptor { chain ->
                    val request = chain.request().newBuilder()
                    // The token is read from Preferences on every request, so a token saved by a
                    // later sign-in or refresh applies to the next call without rebuilding the
                    // client. With no stored session or no token, the request goes out without the
                    // header.
                    Preferences.from(appContext).authState?.accessToken?.let {
                        request.header("Authorization", "Bearer $it")
                    }
                    chain.proceed(request.build())
                }
                .build()
        val api = retrofit(appContext.getString(R.string.api_base_url), client)
        casesMsgService = api.create(CasesMsgService::class.java)
        offersService = api.create(OffersService::class.java)
        contactPointService = api.create(ContactPointsService::class.java)
        dictionaryService = api.create(DictionaryService::class.java)
        // Places calls use their own client without the interceptor, so the access token is never
        // added to them. Their key is passed per call, as DataManager.fetchPOI does.
        poiService = retrofit(appContext.getString(R.string.places_base_url), OkHttpClient())
                .create(POIService::class.java)
        placesApiKey = appContext.getString(R.string.places_api_key)
    }

    /**
     * Both instances parse JSON with the shared moshi and return RxJava 2 types, which DataManager
     * subscribes to as Singles.
     */
    private fun retrofit(baseUrl: String, client: OkHttpClient): Retrofit = Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(client)
            .addConverterFactory(MoshiConverterFactory.create(moshi))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
}
