/*
 * A city picker that loads a bundled JSON list of cities once, filters it as the user types, and
 * returns the tapped City under PICK_CITY_EXTRA_KEY with RESULT_OK. Closing the search bar also
 * finishes with RESULT_OK but with no data, so callers must check for the extra.
 */
package com.ralmeren.android.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ListView
import android.widget.SearchView
import com.ralmeren.android.R
import com.ralmeren.android.adapters.CitiesSearchAdapter
import com.ralmeren.android.entities.City
import com.ralmeren.android.networking.ApiClient
import com.squareup.moshi.JsonReader
import com.squareup.moshi.Types
import okio.Okio

class CitiesSearchActivity : BaseActivity() {

    /**
     * The full list parsed in viewsFinder, which must run before any filter call.
     */
    private lateinit var allCities              : ArrayList<City>
    private lateinit var citiesListView         : ListView
    private lateinit var citiesSearchBar        : SearchView
    private lateinit var citiesListViewAdapter  : CitiesSearchAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.activity_cities_search_layout)
        this.viewsFinder()
        citiesListView.setOnItemClickListener { adapterView, view, i, l ->
            val city = adapterView.getItemAtPosition(i) as City
            val resultIntent = Intent()
            resultIntent.putExtra(PICK_CITY_EXTRA_KEY, city)
            setResult(Activity.RESULT_OK, resultIntent)
            finish()
        }
        // Returning true consumes the close, and the result carries no city.
        citiesSearchBar.setOnCloseListener {
            setResult(Activity.RESULT_OK)
            finish()
            true
        }
        citiesSearchBar.setOnQueryTextListener(object: SearchView.OnQueryTextListener {
            // Filtering runs on every keystroke, rebuilding the adapter each time.
            override fun onQueryTextChange(newText: String): Boolean {
                applyFilter(newText)
                return true
            }

            override fun onQueryTextSubmit(query: String): Boolean {
                applyFilter(query)
                citiesSearchBar.clearFocus()
                return true
            }

        })
    }

    private fun viewsFinder() {
        val inputStream = resources.openRawResource(R.raw.cities)
        val typeList = Types.newParameterizedType(List::class.java, City::class.java)
        val adapter = ApiClient.moshi.adapter<List<City>>(typeList)
        // use closes the raw resource stream; the cast relies on the list Moshi builds being an
        // ArrayList, and a JSON null would fail it.
        allCities = Okio.buffer(Okio.source(inputStream)).use { adapter.fromJson(JsonReader.of(it)) } as ArrayList<City>
        citiesListView = findViewById(R.id.cities_listview_id)
        citiesSearchBar = findViewById(R.id.cities_searchbar_id)
        // Expands the search field and gives it focus so typing can start at once.
        citiesSearchBar.isIconified = false
        citiesSearchBar.requestFocusFromTouch()
        // Starts with an empty adapter, so no cities show until text is typed.
        citiesListViewAdapter   = CitiesSearchAdapter(this, ArrayList(), "")
        citiesListView.adapter  = citiesListViewAdapter
    }

    private fun applyFilter(searchText: String) {
        // Empty text clears the list instead of showing every city.
        if (searchText.isEmpty()) {
            val emptyAdapter        = CitiesSearchAdapter(this, ArrayList(), "")
            citiesListView.adapter  = emptyAdapter

        } else {
            // With no cities loaded, the current adapter is left as it was.
            if (allCities.isNotEmpty()) {
                val filteredCities : ArrayList<City> = ArrayList()

                // A city matches when any of its five fields contains the text, ignoring case, and
                // break adds it at most once; for example "par" matches a name "Paris" even if its
                // slug matches too.
                allCities.forEach { city ->
                    for (field in arrayOf(city.name, city.zipCode, city.departmentCode, city.inseeCode, city.slug)) {
                        // Null fields never match, since null == true is false.
                        if (field?.contains(searchText, ignoreCase = true) == true) {
                            filteredCities.add(city)
                            break
                        }
                    }
                }

                val filteredAdapter     = CitiesSearchAdapter(this, filteredCities, searchText)
                citiesListView.adapter  = filteredAdapter
            }
        }
    }

    companion object {
        /**
         * Request code and extra key shared with callers that start this picker and read its
         * result.
         */
        const val PICK_CITY_REQUEST_CODE    = 1
        const val PICK_CITY_EXTRA_KEY       = "PICK_CITY_EXTRA_KEY"
    }
}
