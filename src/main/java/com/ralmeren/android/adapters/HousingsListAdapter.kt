/*
 * Supplies rows for an AdapterView from a list of Offer objects, each row inflated from
 * item_housings_list and filled by getCustomView. getView hands every request to getCustomView,
 * which writes the offer's labels, rent and charges into the row and sets the favorite star
 * through updateFavoriteStatus. Tapping the star flips isFavorite on the Offer held in itemsArray
 * itself, so the list passed in is shared state that outlives the row.
 */
package com.ralmeren.android.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageButton

import com.ralmeren.android.R
import com.ralmeren.android.entities.Offer
import com.ralmeren.android.utils.Utils

class HousingsListAdapter(private val receivedContext: Context, private val itemsArray: ArrayList<Offer>) : BaseAdapter() {

    override fun getCount(): Int {
        return itemsArray.size
    }

    override fun getItem(position: Int): Any {
        return itemsArray[position]
    }

    /**
     * Ids are positions, so an offer's id changes if the list is reordered.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        return getCustomView(position, convertView, parent)
    }

    fun getCustomView(position: Int, convertView: View?, parent: ViewGroup?): View {

        // A new row is inflated on every call and convertView is not reused, so nothing from an
        // earlier offer needs clearing.
        val inflater: LayoutInflater = receivedContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val itemRow: View = inflater.inflate(R.layout.item_housings_list, parent, false)

        itemRow.let { rowView ->

            val currentOffer = itemsArray[position]

            // The label shows only the first marketing asset as its raw text, and the size check
            // below hides it when there are none.
            rowView.findViewById<TextView>(R.id.rareButton).text = currentOffer.marketingAssets?.firstOrNull() ?: ""

            if ((currentOffer.marketingAssets?.size ?: 0) > 0) {
                rowView.findViewById<TextView>(R.id.rareButton).visibility = View.VISIBLE
            } else {
                rowView.findViewById<TextView>(R.id.rareButton).visibility= View.GONE
            }

            rowView.findViewById<Button>(R.id.photosButton).text = currentOffer.picturesCount.toString()

            rowView.findViewById<TextView>(R.id.houseAreaTextview).text = currentOffer.name ?: ""

            rowView.findViewById<TextView>(R.id.houseCityTextview).text = currentOffer.city ?: ""

            // With no charges the row shows the charges_included string, and with charges of 50 it
            // shows "( Charges 50)" with no price formatting.
            var charges = receivedContext.getString(R.string.charges_included)
            if (currentOffer.charges != null) {
                charges = "( Charges " + currentOffer.charges  + ")"
            }
            rowView.findViewById<TextView>(R.id.houseChargesTextview).text = charges

            var rent =  ""
            if (currentOffer.rent != null) {
                rent =  Utils.displayPrice(rowView.context, currentOffer.rent)
            }
            rowView.findViewById<TextView>(R.id.housePriceTextview).text = rent

            var favButton = rowView.findViewById<AppCompatImageButton>(R.id.favoriteImgbutton)
            updateFavoriteStatus(currentOffer, favButton)
            // The listener closes over currentOffer, so the toggle acts on the offer this row was
            // built for.
            rowView.findViewById<AppCompatImageButton>(R.id.favoriteImgbutton).setOnClickListener {

                currentOffer.let {
                    it.isFavorite = !it.isFavorite
                    favButton = rowView.findViewById<AppCompatImageButton>(R.id.favoriteImgbutton)
                    updateFavoriteStatus(it, favButton)
                }
            }
        }

        return itemRow
    }

    /**
     * Picks the star image from isFavorite alone and changes no state.
     */
    fun updateFavoriteStatus(concernedOffer: Offer, favorisView: ImageButton) {
        if (concernedOffer.isFavorite) {
            favorisView.setImageResource(R.mipmap.star_selected_icon)
        } else {
            favorisView.setImageResource(R.mipmap.favoris_icon)
        }
    }

}
