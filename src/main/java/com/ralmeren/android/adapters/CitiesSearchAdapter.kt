/*
 * Adapts a list of City entries for an AdapterView, showing each row as "name (zipCode)". When the
 * search text is not empty, the row text, the search text and a bold StyleSpan go to
 * Helpers.setStylesOnPartialText.
 */
package com.ralmeren.android.adapters

import android.content.Context
import android.graphics.Typeface
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import com.ralmeren.android.R
import com.ralmeren.android.entities.City
import com.ralmeren.android.helpers.Helpers

import java.util.ArrayList

class CitiesSearchAdapter(context: Context, items: ArrayList<City>, text: String): BaseAdapter() {

    private val receivedContext = context
    private val itemsArray = items
    private val searchText = text

    override fun getCount(): Int {
        return itemsArray.size
    }

    override fun getItem(position: Int): Any {
        return itemsArray[position]
    }

    override fun getItemId(position: Int): Long {
        // The id is just the row position, not a city identifier.
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        return getCustomView(position, convertView, parent)
    }

    fun getCustomView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val inflater = receivedContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Inflates a new row on every call; passing parent with attach false keeps its layout
        // params without adding the row to parent.
        val rowView = inflater.inflate(R.layout.item_cities_layout, parent, false)?.apply {
            findViewById<TextView>(R.id.city_textview_id).apply {
                val city = itemsArray[position]
                // Empty search text gives plain text. For example, city "Lyon", zip "69000" and
                // search "Ly" pass "Lyon (69000)" and "Ly" to the helper.
                if (searchText.length == 0) {
                    text = "${city.name} (${city.zipCode})"
                }
                else {
                    text = Helpers.setStylesOnPartialText("${city.name} (${city.zipCode})", searchText, listOf(StyleSpan(Typeface.BOLD)))
                }
            }
        }

        return rowView!!
    }
}
