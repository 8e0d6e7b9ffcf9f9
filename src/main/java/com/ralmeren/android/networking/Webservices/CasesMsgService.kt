/*
 * Retrofit declarations for posting a case. postMessage puts the type into the path, while
 * postCasesMessage posts the same body to the untyped endpoint; each emits one Cases.
 */
package com.ralmeren.android.networking.Webservices

import com.ralmeren.android.entities.Cases
import com.ralmeren.android.entities.CasesParams
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Path

interface CasesMsgService {

    @POST("/api/v2/cases/{type}")
    fun postMessage(@Path("type") type: String,
                    @Body casesParams: CasesParams): Single<Cases>

    @POST("/api/v2/cases")
    fun postCasesMessage(@Body casesParams: CasesParams): Single<Cases>
}
