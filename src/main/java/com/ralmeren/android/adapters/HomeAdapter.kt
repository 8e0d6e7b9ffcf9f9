/*
 * Builds a fixed home menu of three cards, each with a title, a description and a banner image,
 * and reports taps on them to an optional listener. The cards are created once in init and stored
 * in homeItems. onCreateViewHolder inflates the card layout and onBindViewHolder passes the card
 * at a position to bind, which sets the resources and a click handler. Taps map by position to the
 * listener's methods, and with no listener a tap does nothing.
 */
package com.ralmeren.android.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.recyclerview.widget.RecyclerView

import com.ralmeren.android.R

class HomeAdapter(val listener: HomeAdapterListener? = null) : RecyclerView.Adapter<HomeAdapter.ItemHomeViewHolder>() {

    private val homeItems: MutableList<HomeItem> = mutableListOf()

    /**
     * Implemented by the host to react to a tapped card, with one method for each card.
     */
    interface HomeAdapterListener {
        fun onHousing()
        fun onDClick()
        fun onContact()
    }

    /**
     * The order of adding matters because the click handler picks the callback by position:
     * position 0 calls onHousing, 1 calls onDClick and 2 calls onContact.
     */
    init {
        homeItems.add(
            HomeItem(
                R.string.home_title_1,
                R.string.home_description_1,
                R.drawable.visuel_logement
            )
        )
        homeItems.add(
            HomeItem(
                R.string.home_title_2,
                R.string.home_description_2,
                R.drawable.visuel_dclic
            )
        )
        homeItems.add(
            HomeItem(
                R.string.home_title_3,
                R.string.home_description_3,
                R.drawable.visuel_contact
            )
        )
    }

    inner class ItemHomeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(position: Int, homeItem: HomeItem) {
            itemView.findViewById<TextView>(R.id.titleText).setText(homeItem.titleRes)
            itemView.findViewById<TextView>(R.id.descriptionText).setText(homeItem.descriptionRes)
            itemView.findViewById<ImageView>(R.id.bannerImage).setImageResource(homeItem.bannerRes)

            itemView.setOnClickListener {
                // Any position other than 1 or 2, including 0, falls through to onHousing.
                when (position) {
                    2 -> {
                        listener?.onContact()
                    }
                    1 -> {
                        listener?.onDClick()
                    }
                    else -> {
                        listener?.onHousing()
                    }
                }
            }
        }
    }

    /**
     * Holds resource ids rather than text or images, so the strings and drawable are resolved only
     * when a row is bound.
     */
    data class HomeItem(
        @StringRes val titleRes: Int,
        @StringRes val descriptionRes: Int,
        @DrawableRes val bannerRes: Int
    )

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHomeViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_home, parent, false)
        return ItemHomeViewHolder(view)
    }

    override fun onBindViewHolder(holder: ItemHomeViewHolder, position: Int) {
        holder.bind(position, homeItems[position])
    }

    override fun getItemCount(): Int {
        return homeItems.size
    }
}
