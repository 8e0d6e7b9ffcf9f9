/*
 * Wraps the default SharedPreferences to keep login state, first-use flags, a banner URL, saved
 * offers and the last search, each under its own key. Every write goes through apply(), so memory
 * updates at once and the disk write happens asynchronously. Instances come only from
 * from(context), and since they all read one preferences file, separate instances see the same
 * values.
 */
package com.ralmeren.android.utils

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import com.ralmeren.android.entities.LastSearch
import com.ralmeren.android.networking.ApiClient
import com.squareup.moshi.Types
import net.openid.appauth.AuthState

open class Preferences private constructor(private val prefs: SharedPreferences) {
    private val LAST_SEARCH_KEY = "LAST_SEARCH_KEY"

    /**
     * Reading this consumes it: the first read returns true and stores false, so every later read,
     * even in the same session, returns false.
     */
    val isFirstUse: Boolean
        get() {
            val firstUse = prefs.getBoolean("first_use", true)
            if (firstUse) {
                prefs.edit().putBoolean("first_use", false).apply()
            }
            return firstUse
        }


    val isFirstUseOfScan: Boolean
        get() {
            val firstUse = prefs.getBoolean("scan_first_use", true)
            if (firstUse) {
                prefs.edit().putBoolean("scan_first_use", false).apply()
            }
            return firstUse
        }

    /**
     * Stored in AppAuth's JSON form. Assigning null stores null, which removes the key, so
     * isLogged then reads false.
     */
    var authState: AuthState?
        get() {
            val string = prefs.getString("auth_state", null)
            if (string != null) {
                return AuthState.jsonDeserialize(string)
            }

            return null
        }
        set(authState) {
            prefs.edit().putString("auth_state", authState?.jsonSerializeString()).apply()
        }


    var realm: String?
        get() = prefs.getString("realm", null)
        set(realm) {
            prefs.edit().putString("realm", realm).apply()
        }

    var bannerUrl: String?
        get() = prefs.getString("banner_url", null)
        set(url) {
            prefs.edit().putString("banner_url", url).apply()
        }

    fun save(lastSearch: LastSearch) {
        val myType = Types.newParameterizedType(LastSearch::class.java)
        val adapter = ApiClient.moshi.adapter<LastSearch>(myType)
        val json = adapter.toJson(lastSearch)
        prefs.edit().putString(LAST_SEARCH_KEY, json).apply()
    }

    /**
     * The empty-string default stands for no saved search, so this returns null until save has
     * run.
     */
    fun getLastSearch(): LastSearch? {
        val jsonRaw = prefs.getString(LAST_SEARCH_KEY, "")
        val myType = Types.newParameterizedType(LastSearch::class.java)
        val adapter = ApiClient.moshi.adapter<LastSearch>(myType)

        if (jsonRaw.isNotEmpty()) {
            return adapter.fromJson(jsonRaw)
        } else {
            return null
        }
    }

    val isLogged: Boolean
        get() = authState != null

    /**
     * The saved offers, as DataManager writes them.
     */
    var savedOffers: String?
        get() = prefs.getString("saved_offers", null)
        set(json) {
            prefs.edit().putString("saved_offers", json).apply()
        }

    /**
     * Removes only the auth state and realm; the banner URL, saved offers, last search and
     * first-use flags remain.
     */
    fun logOut() {
        prefs.edit()
                .remove("auth_state")
                .remove("realm")
                .apply()
    }

   
    companion object {

        fun from(context: Context): Preferences {
            return Preferences(PreferenceManager.getDefaultSharedPreferences(context))
        }
    }
}
