/*
 * Builds one carousel page per Offer for a ViewPager, showing the offer's name, city, price,
 * charges, first picture, photo count and favourite star. The housingType string chooses the mode:
 * "louer" is rent, and any other value is treated as sale, both for the charges label and for the
 * offer type sent to HousingDetailsActivity. Favourite state lives in two places, the offer's
 * isFavorite flag and the list stored through DataManager; pages read both, and the star button
 * updates both. Each page view is also its own key object, which destroyItem and isViewFromObject
 * depend on.
 */
package com.ralmeren.android.adapters

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageButton
import androidx.viewpager.widget.PagerAdapter

import com.ralmeren.android.R
import com.ralmeren.android.activities.Housing.HousingDetailsActivity
import com.ralmeren.android.entities.Offer
import com.ralmeren.android.utils.DataManager
import com.ralmeren.android.utils.Utils
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target

class CarouselItemsAdapter(context: Context, housingType: String, offer: List<Offer>): PagerAdapter() {

    private val receivedContext = context
    private val housingType = housingType
    private val offers = offer

    override fun getCount(): Int {
        return offers.count()
    }

    override fun destroyItem(container: ViewGroup, position: Int, any: Any) {
        // The cast holds because instantiateItem returns the inflated page view itself as the key.
        container.removeView(any as View)
    }

    /**
     * setupView first sets the star from isFavorite, and the stored-offers check below can then
     * only switch it to selected. For example, an offer with isFavorite false whose id is already
     * saved still shows a selected star.
     */
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val itemView = View.inflate(receivedContext, R.layout.item_housing_carousel_layout, null)
        setupView(position, itemView)

        itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                var offerType = "rent"
                // Only "louer" maps to "rent"; any other housingType, including a misspelled one,
                // opens the details as "sale".
                if (housingType != "louer") {
                    offerType = "sale"
                }
                // Open the details of the selected offer
                val detailIntent = Intent(receivedContext, HousingDetailsActivity::class.java)
                detailIntent.putExtra(HousingDetailsActivity.OFFER_TYPE, offerType)
                // position is captured when the page is built, so the tap opens whichever offer
                // sits at that index in the list.
                detailIntent.putExtra(HousingDetailsActivity.OFFER_ID, offers[position].id)

                receivedContext.startActivity(detailIntent)
            }
        })

        itemView.findViewById<AppCompatImageButton>(R.id.favoriteImgbuttonCarousel).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // A stored offer counts as saved even when its flag is still false.
                val saved = offers[position].isFavorite || DataManager.getInstance().getSaveOffers(receivedContext)?.any { it.id == offers[position].id } == true
                // Example: the flag is false but the id is stored, so saved is true. The flag
                // stays false, the star turns unselected and removeOffer runs, keeping the flag
                // and the store in step.
                offers[position].isFavorite = !saved

                if (!saved) {
                    itemView.findViewById<AppCompatImageButton>(R.id.favoriteImgbuttonCarousel).setImageResource(R.mipmap.star_selected_icon)
                    DataManager.getInstance().saveOffer(offers[position], receivedContext)
                }
                else {
                    itemView.findViewById<AppCompatImageButton>(R.id.favoriteImgbuttonCarousel).setImageResource(R.mipmap.favoris_icon)
                    DataManager.getInstance().removeOffer(offers[position], receivedContext)
                }
            }

        })

        val items = DataManager.getInstance().getSaveOffers(receivedContext)
        var find: Offer? = null
        items?.forEach {
            if (it.id == offers[position].id) {
                find = it
                // return@forEach ends only the current lambda call and the loop keeps going, so
                // find holds the last stored offer with a matching id.
                return@forEach
            }
        }
        find?.let {
            itemView.findViewById<AppCompatImageButton>(R.id.favoriteImgbuttonCarousel).setImageResource(R.mipmap.star_selected_icon)
        }



        // The page is inserted at child index 0; the pager tells pages apart through
        // isViewFromObject, not by child order.
        container.addView(
            itemView, 0
        )
        return itemView
    }

    override fun isViewFromObject(view: View, anyObject: Any): Boolean {
        // Compares by equality against the returned view, so each page matches only its own key.
        return view == anyObject
    }

    fun setupView(position: Int, view: View) {
        // Load all data from offers
        val offer = offers[position]
        // Uses the name when it is present, otherwise commercialOfferTitle.
        view.findViewById<TextView>(R.id.areaTextviewCarousel).text = offer.name?:offer.commercialOfferTitle
        view.findViewById<TextView>(R.id.cityTextviewCarousel).text = offer.city

        // fees takes priority over rent, and 0.0 is used when both are null. For example, fees
        // null and rent 750.0 displays 750.0.
        val price = offer.fees?: offer.rent
        view.findViewById<TextView>(R.id.priceTextviewCarousel).text = Utils.displayPrice(view.context, price?:0.0)

        val charges = offer.charges
        // Rent with charges 120.0 shows the formatted charge label; rent with null, zero or
        // negative charges shows the no-charge label; sale always shows the fee label.
        if (housingType == "louer") {
            if (charges != null && charges > 0) {
                view.findViewById<TextView>(R.id.chargesTextviewCarousel).text = receivedContext.getString(R.string.label_charge_rent_housing).format(Utils.displayPrice(view.context, charges))
            }
            else {
                view.findViewById<TextView>(R.id.chargesTextviewCarousel).text = receivedContext.getString(R.string.label_no_charge_rent_housing)
            }
        }
        else {
            view.findViewById<TextView>(R.id.chargesTextviewCarousel).text = receivedContext.getString(R.string.label_honoraire_sale_housing)
        }


        // Check URI image is not empty and load the image
        offer.pictureLinks?.firstOrNull()?.let { url ->
            // Load image from URL
            Picasso.get()
                .load(url)
                .centerCrop()
                .resize(receivedContext.resources.getDimensionPixelSize(R.dimen.carousel_image_size), receivedContext.resources.getDimensionPixelSize(R.dimen.carousel_image_size))
                .placeholder(R.drawable.logement_default_img)
                .into(object : Target {
                    override fun onBitmapFailed(e: Exception?, errorDrawable: Drawable?) {
                        // Fallback to a default image if loading fails
                        view.findViewById<ImageView>(R.id.imageViewCarousel).setImageResource(R.drawable.logement_default_img)
                    }

                    override fun onBitmapLoaded(bitmap: Bitmap, from: Picasso.LoadedFrom) {
                        view.findViewById<ImageView>(R.id.imageViewCarousel).setImageBitmap(bitmap)
                        view.findViewById<ImageView>(R.id.imageViewCarousel).scaleType = ImageView.ScaleType.CENTER_CROP
                    }

                    override fun onPrepareLoad(placeHolderDrawable: Drawable?) {
                    }
                // Picasso holds a target weakly, so the page keeps it until the image arrives.
                }.also { view.tag = it })
        }


        // The photos button shows the number of links, or "0" when the list is null.
        view.findViewById<Button>(R.id.photosButtonCarousel).text = (offer.pictureLinks?.count()?:0).toString()

        // Only a "louer" offer shows its charges; a sale offer keeps the fee label.
        offer.charges?.let {
            if (it > 0 && housingType == "louer") {
                view.findViewById<TextView>(R.id.chargesTextviewCarousel).text = receivedContext.getString(R.string.label_charge_rent_housing).format(Utils.displayPrice(view.context, it))
            }
        }

        // Sets the star from the flag alone; instantiateItem may then override it using the stored
        // offers.
        if (offer.isFavorite) {
            view.findViewById<AppCompatImageButton>(R.id.favoriteImgbuttonCarousel).setImageResource(R.mipmap.star_selected_icon)
        }
        else {
            view.findViewById<AppCompatImageButton>(R.id.favoriteImgbuttonCarousel).setImageResource(R.mipmap.favoris_icon)
        }
    }
}
