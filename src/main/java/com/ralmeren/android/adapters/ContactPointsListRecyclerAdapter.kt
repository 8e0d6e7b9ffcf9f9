/*
 * Shows contact points as a scrolling list where each row gives a name and a one-line address and
 * opens a details screen when tapped. The list is taken from the shared DataManager instance when
 * the adapter is built. The RecyclerView asks getItemCount for the size, onCreateViewHolder
 * inflates a row and onBindViewHolder hands the item at that position to the holder's bind, which
 * fills the text and sets the click handler.
 */
package com.ralmeren.android.adapters

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ralmeren.android.R
import com.ralmeren.android.activities.contact.ContactPointDetails
import com.ralmeren.android.entities.ContactPoint
import com.ralmeren.android.utils.DataManager

class ContactPointsListRecyclerAdapter(private val receivedContext: Context) :
    RecyclerView.Adapter<ContactPointsListRecyclerAdapter.ContactPointsListRecyclerHolder>() {

    /**
     * A null contactPoints from DataManager becomes an empty list, so the list shows no rows
     * instead of failing.
     */
    var itemsArray: List<ContactPoint> = DataManager
        .getInstance()
        .contactPoints ?: listOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContactPointsListRecyclerHolder {
        val view: View =
            LayoutInflater.from(parent.context).inflate(R.layout.item_contact_list_layer, parent, false)
        return ContactPointsListRecyclerHolder(view)
    }

    override fun getItemCount(): Int {
        return itemsArray.size
    }

    override fun onBindViewHolder(holder: ContactPointsListRecyclerHolder, position: Int) {
        holder.bind(position, itemsArray[position])
    }

    inner class ContactPointsListRecyclerHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(position: Int, contactPoint: ContactPoint) {
            itemView.findViewById<TextView>(R.id.agenceNameTextView).text = contactPoint.name
            // Street, zip code and city are joined with single spaces and null parts become empty,
            // so a null street with zip 75001 and city Lyon gives " 75001 Lyon".
            itemView.findViewById<TextView>(R.id.agenceAddressTextView).text =
                    "${contactPoint.primaryAddressStreet.orEmpty()} " +
                            "${contactPoint.primaryAddressZipCode.orEmpty()} " +
                            contactPoint.primaryAddressCity.orEmpty()

            // The listener is set on every bind, so a recycled row gets a new one carrying the id
            // of the item it now shows.
            itemView.setOnClickListener {
                val intent = Intent(itemView.context, ContactPointDetails::class.java)
                intent.putExtra(ContactPointDetails.contactPoint_id_key, contactPoint.id)
                itemView.context.startActivity(intent)
            }
        }
    }
}
