/*
 * Shows a fixed list of thirteen point-of-interest categories and lets the user toggle them. Each
 * category ties a title and icon to one or more place type strings. The starting selection comes
 * from the constructor's type list. Selection lives in each Interest's isSelected flag, which the
 * row click listener, reset and getSelectedInterest all read or write, so the flags survive view
 * recycling. getSelectedInterest turns the selected categories back into a flat list of type
 * strings.
 */
package com.ralmeren.android.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ralmeren.android.R

/**
 * A null or empty selectedTypes leaves every category unselected.
 */
class InterestListRecyclerAdapter(private val context: Context, selectedTypes: List<String>? = emptyList()) : RecyclerView.Adapter<InterestListRecyclerAdapter.InterestListHolder>() {

    /**
     * isSelected is mutable on purpose: it is the only record of what the user has picked.
     */
    data class Interest(val types: List<String> = emptyList(), val imageId: Int, val title: String, var isSelected: Boolean)

    /**
     * The "doctor" type appears under both CRÈCHE and SANTÉ, so one incoming "doctor" selects both
     * categories.
     */
    private val interests = listOf(
        Interest(listOf("doctor"), R.drawable.nursery_icon, "CRÈCHE", false),
        Interest(listOf("bank", "atm"), R.drawable.bank_icon, "BANQUE", false),
        Interest(listOf("bar", "cafe"), R.drawable.bar_icon, "BAR", false),
        Interest(listOf("supermarket", "store", "grocery_or_supermarket"), R.drawable.market_icon, "COMMERCE/BOUTIQUE", false),
        Interest(listOf("university", "primary_school", "school", "secondary_school"), R.drawable.school_icon, "ÉCOLE", false),
        Interest(listOf("amusement_park", "art_gallery", "aquarium", "spa", "park", "zoo"), R.drawable.loisir_icon, "LOISIRS", false),
        Interest(listOf("shopping_mall"), R.drawable.super_market_icon, "GRANDE SURFACE", false),
        Interest(listOf("parking"), R.drawable.parking_icon, "PARKING", false),
        Interest(listOf("post_office"), R.drawable.office_icon, "BUREAU DE POSTE", false),
        Interest(listOf("restaurant"), R.drawable.restaurant_icon, "RESTAURANT", false),
        Interest(listOf("doctor", "health", "dentist", "hospital", "pharmacy"), R.drawable.health_icon, "SANTÉ", false),
        Interest(listOf("gym", "stadium"), R.drawable.sport_icon, "SPORT", false),
        Interest(listOf("subway_station", "train_station", "bus_station", "light_rail_station", "airport"), R.drawable.transport_icon, "TRANSPORT", false)
    )

    init {
        // Each incoming type marks every category that lists it; for example ["bar", "doctor"]
        // selects BAR, CRÈCHE and SANTÉ, while a type no category lists matches nothing.
        selectedTypes?.forEach { type ->
            interests.forEach { interest ->
                if(interest.types.contains(type)){
                    interest.isSelected = true
                }
            }
        }
    }

    inner class InterestListHolder(context: Context, itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(position: Int, interest: Interest) {

            val drawable = context.resources.getDrawable(interest.imageId, context.theme)
            drawable.setColorFilter(context.getColor(R.color.blue_azur_color), android.graphics.PorterDuff.Mode.MULTIPLY)
            itemView.findViewById<ImageView>(R.id.img_interest).setImageDrawable(drawable)
            itemView.findViewById<TextView>(R.id.txt_interest).text = interest.title
            // Restyles the row from the current flag, so a recycled view never keeps the look of
            // the row it showed before.
            setInterest(position, interest)

            // The listener captures this row's Interest and is replaced on every bind. A tap flips
            // the shared flag and restyles the row directly, without notifying the adapter.
            itemView.setOnClickListener {
                interest.isSelected = !interest.isSelected
                setInterest(position, interest)
            }
        }

        fun setInterest(position: Int, interest: Interest) {
            // Selected rows get the azure background with a white icon and white text. Unselected
            // rows get the white rounded background with an azure icon and azure text. The icon
            // drawable is reloaded before each tint.
            if (interest.isSelected) {
                itemView.findViewById<FrameLayout>(R.id.item_content_frame).background = context.resources.getDrawable(R.drawable.blue_azur_button_layer, context.theme)
                val drawable = context.resources.getDrawable(interest.imageId, context.theme)
                drawable.setColorFilter(context.getColor(R.color.white_color), android.graphics.PorterDuff.Mode.MULTIPLY)
                itemView.findViewById<ImageView>(R.id.img_interest).setImageDrawable(drawable)
                itemView.findViewById<TextView>(R.id.txt_interest).setTextColor(context.resources.getColor(R.color.white_color, context.theme))
            } else {
                itemView.findViewById<FrameLayout>(R.id.item_content_frame).background = context.resources.getDrawable(R.drawable.rounded_white_background_layer, context.theme)
                val drawable = context.resources.getDrawable(interest.imageId, context.theme)
                drawable.setColorFilter(context.getColor(R.color.blue_azur_color), android.graphics.PorterDuff.Mode.MULTIPLY)
                itemView.findViewById<ImageView>(R.id.img_interest).setImageDrawable(drawable)
                itemView.findViewById<TextView>(R.id.txt_interest).setTextColor(context.resources.getColor(R.color.blue_azur_color, context.theme))
            }
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InterestListHolder {

        return InterestListHolder(context, LayoutInflater.from(parent.context).inflate(R.layout.point_of_interest_item, parent, false))

    }

    override fun getItemCount(): Int {
        return interests.size
    }

    override fun onBindViewHolder(holder: InterestListHolder, position: Int) {
        holder.bind(position, interests[position])
    }

    fun reset() {
        interests.forEach {
            it.isSelected = false
        }
        // Rebinds every visible row so their styling follows the cleared flags.
        notifyDataSetChanged()
    }

    fun getSelectedInterest(): List<String> {
        // Types come out in category order, and duplicates are kept: selecting CRÈCHE and SANTÉ
        // yields "doctor" twice.
        return interests.filter { it.isSelected }.flatMap { it.types }
    }
}
