/*
 * Caches server dictionaries as key-to-value maps, one per StaticType, in a single shared
 * instance. refreshStaticLists starts one request per type and, on the main thread, replaces that
 * type's map when the response arrives. keyForStaticList then reads from this cache. Lookups made
 * before a response arrives, or after a failed one, return the key unchanged.
 */
package com.ralmeren.android.utils

import android.util.Log
import com.ralmeren.android.entities.Dict
import com.ralmeren.android.networking.ApiClient
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class StaticListManager private constructor() {

    /**
     * Keyed by StaticType.type and filled only by refreshStaticLists.
     */
    var staticList:  MutableMap<String, Map<String, String>> = mutableMapOf()

    enum class  StaticType(val type: String )  {
        contact_purpose("contact_purpose"),
        housing_offer_heating_mode("housing_offer_heating_mode"),
        housing_offer_heating_nature("housing_offer_heating_nature"),
        assets_list("assets_list"),
        housing_offer_option("housing_offer_option"),
        housing_offer_service("housing_offer_service")
    }




    /**
     * Returns at once; the maps are updated later, in whatever order the responses come. A failure
     * only logs, leaving any earlier map for that type in place.
     */
    fun refreshStaticLists() {
        for (item in StaticType.values()) {
            ApiClient.dictionaryService
                    .getDictionary(item.type)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            { staticLists: List<Dict> ->



                                val map: MutableMap<String, String> = mutableMapOf()

                                // Entries missing a key or a value are skipped; for duplicate keys
                                // the last one wins.
                                for (dict in staticLists) {
                                    if(dict.key != null && dict.value != null ) {
                                        map[dict.key] = dict.value
                                    }
                                }

                                staticList[item.type] = map


                            },
                            { error ->
                                Log.e("StaticList", error.message)
                            }
                    )
        }

    }


    companion object {

        private var ourInstance: StaticListManager? = null

        fun getInstance(): StaticListManager {
            if (ourInstance == null) {
                ourInstance = StaticListManager()
            }

            return ourInstance!!
        }
    }



    // Falls back to the key itself when the list or the entry is unknown
    fun keyForStaticList(list: String, key: String) : String {
        // Returns the mapped value: with contact_purpose holding {"a" -> "b"}, the key "a" gives
        // "b".
        val dict = staticList[list]
        return if (dict != null) {
            dict[key] ?: key
        } else {
            key
        }
    }



}
