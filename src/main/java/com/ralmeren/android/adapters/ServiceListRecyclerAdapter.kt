/*
 * Feeds a RecyclerView with one row per housing service key, showing a label and, for recognised
 * keys, an icon. The adapter inflates item_housing_services_layout for each new holder, and
 * onBindViewHolder hands the key at the row's position to the inner holder. The holder looks up
 * the label through StaticListManager and the drawable through services_icons. Because the holder
 * is an inner class, it reads the adapter's itemsArray and services_icons directly.
 */
package com.ralmeren.android.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.ralmeren.android.R
import com.ralmeren.android.utils.StaticListManager

class ServiceListRecyclerAdapter(private val receivedContext: Context, private val itemsArray: List<String>): RecyclerView.Adapter<ServiceListRecyclerAdapter.ServiceListRecyclerHolder>() {

    /**
     * Keys must match the raw service strings exactly, so "terrasse" and "terasse" both need
     * entries to share one icon. Every floor from "rez-de-chaussée" to "5ème étage" maps to the
     * same floor icon, and any key absent here, such as "6ème étage", gets no icon.
     */
    val services_icons :  Map<String,Int> = mapOf(
        "ascenseur" to R.drawable.services_icon_ascenceur,
        "logement accessible" to R.drawable.services_icon_logement_accessible,
        "colocation acceptée" to R.drawable.services_icon_colocation,
        "balcon" to R.drawable.services_icon_balcon,
        "loggia" to R.drawable.services_icon_loggia,
        "terrasse" to R.drawable.services_icon_terrasse,
        "terasse" to R.drawable.services_icon_terrasse,
        "cave" to R.drawable.services_icon_cave,
        "grenier" to R.drawable.services_icon_grenier,
        "parkingExt" to R.drawable.services_icon_parking_exterieur,
        "garage" to R.drawable.services_icon_garage,
        "box" to R.drawable.services_icon_box,
        "internetFibre" to R.drawable.services_icon_internet,
        "digicode" to R.drawable.services_icon_digicode,
        "rez-de-chaussée" to R.drawable.services_icon_etage,
        "1er étage" to R.drawable.services_icon_etage,
        "2ème étage" to R.drawable.services_icon_etage,
        "3ème étage" to R.drawable.services_icon_etage,
        "4ème étage" to R.drawable.services_icon_etage,
        "5ème étage" to R.drawable.services_icon_etage,
        "jardin" to R.drawable.services_icon_jardin,
        "chauffageCharges" to R.drawable.services_icon_chauffage_charges,
    )

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ServiceListRecyclerHolder {
        // Passing parent with attachToRoot false lets the row take its layout params from the
        // RecyclerView while leaving the attaching to the RecyclerView itself.
        val rowView = LayoutInflater.from(parent.context).inflate(
            R.layout.item_housing_services_layout,
            parent, false
        )

        return ServiceListRecyclerHolder(rowView)
    }

    override fun getItemCount(): Int {
        return itemsArray.size
    }

    override fun onBindViewHolder(holder: ServiceListRecyclerHolder, position: Int) {
        holder.bind(position, itemsArray[position])
    }

    inner class ServiceListRecyclerHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {


        fun bind(position: Int, currentService: String): Unit? {
            // The label comes from StaticListManager, keyed by the housing_offer_option list type
            // and the raw service key.
            itemView.findViewById<TextView>(R.id.serviceNameTextView).text = StaticListManager.getInstance().keyForStaticList(StaticListManager.StaticType.housing_offer_option.type, currentService)

            // Icon is set only when the service has a known drawable; otherwise a recycled row's
            // icon is cleared
            return itemsArray[position].let {
                services_icons[it]?.let {
                    itemView.findViewById<AppCompatImageView>(R.id.serviceImgview).setImageResource(it)
                } ?: itemView.findViewById<AppCompatImageView>(R.id.serviceImgview).setImageDrawable(null)
            }
        }


    }
}
