/*
 * Fills a spinner from a list of strings. The closed selection and each drop-down row are both
 * drawn by one shared routine, which inflates the given layout and puts the string at that
 * position into its rooms_numbers_textview_id text view.
 */
package com.ralmeren.android.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

import com.ralmeren.android.R

class CustomSpinnerAdapter(
    private val receivedContext: Context,
    private val layoutResourceId: Int,
    private val itemsArray: List<String>
) :
    ArrayAdapter<String>(receivedContext, layoutResourceId, itemsArray) {


    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        return getCustomView(position, convertView, parent)
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        return getCustomView(position, convertView, parent)
    }


    /**
     * Inflates a new row on every call using the context given to the constructor. The layout must
     * contain a TextView with that id, or the assignment to a non-null TextView throws.
     */
    private fun getCustomView(position: Int, convertView: View?, parent: ViewGroup): View {

        val inflater =
            receivedContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Passing parent with attachToRoot false applies the parent's layout params without adding
        // the row to it.
        var v = inflater.inflate(layoutResourceId, parent, false)
        // The child views in each row.

        if (v != null) {
            val roomsNumbersTv: TextView = v.findViewById(R.id.rooms_numbers_textview_id)
            roomsNumbersTv.text = itemsArray[position]
        }
        return v
    }
}
