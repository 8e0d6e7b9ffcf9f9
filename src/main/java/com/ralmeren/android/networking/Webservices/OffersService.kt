/*
 * Retrofit declarations for housing offers, in two groups. The /api/v2 endpoints take the housing
 * type in the path and search by map position, search with a posted OfferParams body or fetch one
 * offer by id. The api/ endpoints have no leading slash, so Retrofit resolves them against the
 * base URL's path; they filter offers by query, read a dictionary category or fetch an offer by
 * id. Each call emits one result or an error through Single.
 */
package com.ralmeren.android.networking.Webservices

import com.ralmeren.android.entities.CategoriesListResult
import com.ralmeren.android.entities.Offer
import com.ralmeren.android.entities.OfferParams
import com.ralmeren.android.entities.OffersListResult
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface OffersService {

    /**
     * Map search around a point, returning a plain list rather than the paged OffersListResult of
     * the POST overload.
     */
    @GET("/api/v2/housing-offers/{type}/search/map")
    fun getOffers(@Path("type") housingType: String,
                  @Query("latitude") latitude: Double,
                  @Query("longitude") longitude: Double,
                  @Query("distance") distanceMax: Int
                  ): Single<List<Offer>>

    @POST("/api/v2/housing-offers/{type}/search")
    fun getOffers(@Path("type") housingType: String, @Body offerParams: OfferParams): Single<OffersListResult>


    @GET("/api/v2/housing-offers/{type}/{id}")
    fun getOfferDetails(@Path("type") housingType: String, @Path("id") offerId: String): Single<Offer>



    /**
     * Retrofit leaves out any query whose argument is null and repeats a List query once per
     * element, so codesInsee = ["a","b"] with everything else null sends only
     * code_insee=a&code_insee=b. Paging goes through offset and max_num, and sorting goes through
     * champ_tri and sens_tri.
     */
    @GET("api/offres")
    fun getOffersList(@Query("code_insee") codesInsee: List<String>?,
                      @Query("code_iris") codeIris: List<String>?,
                      @Query("categorie") categorieOffre: List<String>?,
                      @Query("type") typeOffre: List<String>?,
                      @Query("options") options: List<String>?,
                      @Query("etage") etage: Int?,
                      @Query("neuf") neuf: Boolean?,
                      @Query("surface_habitable_min") surfaceMini: String?,
                      @Query("surface_habitable_max") surfaceMaxi: String?,
                      @Query("nature_chauffage") natureChauffage: String?,
                      @Query("mode_chauffage") typeChauffage: String?,
                      @Query("ascenseur") ascenseur: Boolean?,
                      @Query("nb_chambres") nbChambres: Int?,
                      @Query("accessibilite") accessibiliteHandicapes: Boolean?,
                      @Query("loyer") loyerMaxi: Int?,
                      @Query("charge") chargeMaxi: Int?,
                      @Query("type_offre") typeOperationOffre: String?,
                      @Query("type_commercialisation") typeCommercialisationOffre: String?,
                      @Query("prix_de_vente") prixVenteMaxi: Int?,
                      @Query("date_disponibilite") dateDisponibiliteMini: String?,

                      @Query("colocation") colocation: Boolean?,
                      @Query("offset") offsetLastOfferId: Int?,
                      @Query("max_num") maxRecord: Int?,
                      @Query("champ_tri") fieldSort: String?,
                      @Query("sens_tri") sortValue: String?,
                      @Query("geolocalisation") geoLoc: Boolean?,
                      @Query("distance") geoLocDistance: Int?,
                      @Query("agence") agenceName: String?,
                      @Query("mode_de_diffusion") diffusionMode: String?,
                      @Query("membre_du_reseau") networkMemberId: String?): Single<OffersListResult>



    @GET("api/dictionary/{categoryName}")
    fun getCategoriesList(@Path("categoryName") categoryName: String):Single<CategoriesListResult>

    /**
     * Same lookup as getOfferDetails, but on the api/ group of endpoints.
     */
    @GET("api/offres/{typeOffre}/{idOffre}")
    fun getOfferById(@Path("typeOffre") typeOffre: String,
                     @Path("idOffre") idOffre:String) : Single<Offer>


}
