/*
 * Feeds a RecyclerView with housing offers taken from DataManager, either the saved list or the
 * general list depending on isSaveOffer, read once at construction. Each holder's bind fills
 * item_housings_list with the offer's labels, formatted prices, first photo through Picasso, and a
 * star that reflects whether the offer's id is in the saved list. Tapping the star goes through
 * updateFavoriteStatus, which adds or removes the offer in DataManager's saved list, and tapping
 * the row opens HousingDetailsActivity with the offer's id and type.
 */
package com.ralmeren.android.adapters

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView

import com.ralmeren.android.R
import com.ralmeren.android.activities.Housing.HousingDetailsActivity
import com.ralmeren.android.entities.Offer
import com.ralmeren.android.utils.DataManager
import com.ralmeren.android.utils.StaticListManager
import com.ralmeren.android.utils.Utils
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target

class HousingsListRecyclerAdapter(private val receivedContext: Context, private val isSaveOffer: Boolean) : RecyclerView.Adapter<HousingsListRecyclerAdapter.HousingsListRecyclerHolder>() {

    /**
     * Starts empty and is filled in init, and getItemCount and onBindViewHolder both index into
     * it, so a position always refers to this list.
     */
    var itemsArray = listOf<Offer>()

    init {

        if (isSaveOffer) {
            // A null result from DataManager leaves the adapter with no rows instead of failing.
            itemsArray = DataManager.getInstance().getSaveOffers(receivedContext) ?: listOf<Offer>()
        } else {
            itemsArray = DataManager.getInstance().offers ?: listOf<Offer>()
        }
    }

    inner class HousingsListRecyclerHolder(itemView: View): RecyclerView.ViewHolder(itemView){
        fun bind(position: Int, currentOffer: Offer){
            // The label holds the static-list key for the first asset and is hidden when
            // marketingAssets is null or empty.
            currentOffer.marketingAssets?.firstOrNull()?.let {
                itemView.findViewById<TextView>(R.id.rareButton).text = StaticListManager.getInstance().keyForStaticList(StaticListManager.StaticType.assets_list.type, it)
                itemView.findViewById<TextView>(R.id.rareButton).visibility = View.VISIBLE
            } ?: run {
                itemView.findViewById<TextView>(R.id.rareButton).visibility = View.GONE
            }
            // A missing picture count shows as 0.
            itemView.findViewById<Button>(R.id.photosButton).text = (currentOffer.picturesCount ?: 0).toString()
            // The title falls back to commercialOfferTitle when name is null, then to an empty
            // string when both are null.
            itemView.findViewById<TextView>(R.id.houseAreaTextview).text = currentOffer.name ?: (currentOffer.commercialOfferTitle ?: "")
            itemView.findViewById<TextView>(R.id.houseCityTextview).text = currentOffer.city ?: ""

            // Unlike the rent, the default here is a string resource: with no charges the row says
            // charges are included, otherwise displayPrice formats the amount inside the "(
            // Charges …)" text.
            var charges = receivedContext.getString(R.string.charges_included)
            currentOffer.charges?.let {
                charges = "( Charges " + Utils.displayPrice(itemView.context, it) + ")"
            }

            itemView.findViewById<TextView>(R.id.houseChargesTextview).text = charges

            var rentStr = ""
            currentOffer.rent?.let {
                rentStr = Utils.displayPrice(itemView.context, it)
            }

            itemView.findViewById<TextView>(R.id.housePriceTextview).text = rentStr

            // The saved list is fetched and searched by id on every bind, so the star matches
            // DataManager even when the Offer object differs from the saved one.
            val offerExists = DataManager.getInstance().getSaveOffers(receivedContext)?.find {
                it.id == currentOffer.id
            }

            if (offerExists != null) {
                itemView.findViewById<AppCompatImageButton>(R.id.favoriteImgbutton).setImageResource(R.mipmap.star_selected_icon)
            } else {
                // Recycled rows may still show the star of a previously bound offer
                itemView.findViewById<AppCompatImageButton>(R.id.favoriteImgbutton).setImageResource(R.mipmap.favoris_icon)
            }

            itemView.findViewById<AppCompatImageButton>(R.id.favoriteImgbutton).setOnClickListener {
                val favoriteButton = itemView.findViewById<AppCompatImageButton>(R.id.favoriteImgbutton)
                // position is captured when the row is bound, so the toggle acts on that index of
                // itemsArray.
                updateFavoriteStatus(position, favoriteButton)
            }

            // Only the first picture link is loaded; rows without links get no Picasso request and
            // show the default image. The placeholder shows while loading, and a failure shows the
            // same default image.
            val imageUrl = itemsArray[position].pictureLinks?.firstOrNull()
            // Setting the default here keeps a recycled row from showing the previous offer's
            // photo when this offer has none.
            if (imageUrl == null) itemView.findViewById<AppCompatImageView>(R.id.houseImgview).setImageResource(R.drawable.logement_default_img)
            imageUrl?.let { imageStr ->

                Picasso.get()
                    .load(imageStr)
                    .centerCrop()
                    .resize(itemView.resources.getDimensionPixelSize(R.dimen.housing_default_width),
                            itemView.resources.getDimensionPixelSize(R.dimen.housing_default_height))
                    .placeholder(R.drawable.logement_default_img)
                    .into(object: Target {
                        override fun onBitmapLoaded(bitmap: Bitmap, from: Picasso.LoadedFrom) {
                            itemView.findViewById<AppCompatImageView>(R.id.houseImgview).setImageBitmap(bitmap)
                        }

                        override fun onPrepareLoad(placeHolderDrawable: Drawable?) {
                        }

                        override fun onBitmapFailed(e: Exception?, errorDrawable: Drawable?) {
                            itemView.findViewById<AppCompatImageView>(R.id.houseImgview).setImageResource(R.drawable.logement_default_img)
                        }

                    // Picasso holds a target weakly, so the row keeps it until the photo arrives.
                    }.also { itemView.tag = it })
            }

            // A null fees value marks the offer as a rental: null fees sends "rent" and any value
            // sends "sale", along with the offer id.
            itemView.setOnClickListener {
                val offerType = if (currentOffer.fees == null) "rent" else "sale"
                val intent = Intent(receivedContext, HousingDetailsActivity::class.java).apply {
                    putExtra(HousingDetailsActivity.OFFER_TYPE, offerType)
                    putExtra(HousingDetailsActivity.OFFER_ID, currentOffer.id)
                }
                // The activity is started from the adapter's context rather than the row's.
                receivedContext.startActivity(intent)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HousingsListRecyclerHolder {

        // Inflates with the parent's context and attachToRoot false, leaving RecyclerView to
        // attach the row.
        val itemView =  LayoutInflater.from(parent.context)
            .inflate(R.layout.item_housings_list, parent, false)

        return HousingsListRecyclerHolder(itemView)

    }

    override fun getItemCount(): Int {
        return itemsArray.size
    }

    override fun onBindViewHolder(holder: HousingsListRecyclerHolder, position: Int) {
        // The holder gets both the index and the offer, and bind uses the index for the picture
        // link and for the favorite toggle.
        holder.bind(position, itemsArray[position])
    }

    /**
     * Toggles whether itemsArray[position] is saved, removing it if its id is already saved and
     * adding it otherwise, then sets the matching star.
     */
    fun updateFavoriteStatus(position: Int, favorisView: ImageButton) {
        // Each tap re-reads the saved list, so the toggle follows DataManager's current state
        // rather than the icon shown. For example, with an offer of id 5 already saved, a tap
        // removes it and sets favoris_icon, and a second tap saves it again and shows
        // star_selected_icon.
        val offerExists = DataManager.getInstance().getSaveOffers(receivedContext)?.find {
            it.id == itemsArray[position].id
        }

        if (offerExists != null) {
            DataManager.getInstance().removeOffer(itemsArray[position], receivedContext)
            favorisView.setImageResource(R.mipmap.favoris_icon)
        } else {
            DataManager.getInstance().saveOffer(itemsArray[position], receivedContext)
            favorisView.setImageResource(R.mipmap.star_selected_icon)
        }

    }

}
