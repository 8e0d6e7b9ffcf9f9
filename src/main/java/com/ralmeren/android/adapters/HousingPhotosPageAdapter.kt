/*
 * Supplies the photo pages of a ViewPager from a list of image URLs. For each page,
 * instantiateItem inflates the photo layout and starts an asynchronous Picasso load that crops and
 * resizes the image to the housing default dimensions. It then adds the page to the container and
 * returns the view itself as the page key. isViewFromObject compares that key with the view and
 * destroyItem casts it back to remove the page, so all three methods rely on the key being the
 * view.
 */
package com.ralmeren.android.adapters

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatImageView
import androidx.viewpager.widget.PagerAdapter

import com.ralmeren.android.R
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target

class HousingPhotosPageAdapter(
    private val receivedContext: Context,
    private val itemsArray: List<String>
) : PagerAdapter() {
    override fun getCount(): Int {
        return itemsArray.size
    }

    override fun isViewFromObject(view: View, anyObject: Any): Boolean {
        return view == anyObject
    }


    /**
     * The page is returned before the photo arrives, and the target callbacks fill in the image
     * later.
     */
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val currentUrlPic = itemsArray[position]
        val view = View.inflate(receivedContext, R.layout.item_housing_photos_layout, null)

        Picasso.get()
            .load(currentUrlPic)
            .centerCrop()
            .resize(receivedContext.resources.getDimensionPixelSize(R.dimen.housing_default_width),
                receivedContext.resources.getDimensionPixelSize(R.dimen.housing_default_height))
            .placeholder(R.drawable.logement_default_img)
            .into(object : Target {
                override fun onBitmapLoaded(bitmap: Bitmap, from: Picasso.LoadedFrom) {
                    view.findViewById<AppCompatImageView>(R.id.photoImgview).setImageBitmap(bitmap)
                    view.findViewById<AppCompatImageView>(R.id.photoImgview).setScaleType(ImageView.ScaleType.CENTER_CROP)
                }

                // On any load failure the default housing image is shown in place of the photo.
                override fun onBitmapFailed(e: Exception?, errorDrawable: Drawable?) {
                    view.findViewById<AppCompatImageView>(R.id.photoImgview)
                        .setImageResource(R.drawable.logement_default_img)
                }

                override fun onPrepareLoad(placeHolderDrawable: Drawable?) {
                    //nothing to do
                }
            // Picasso holds a target weakly, so the page keeps it until the photo arrives.
            }.also { view.tag = it })


        // Index 0 inserts the page before the container's existing children.
        container.addView(view, 0)

        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, any: Any) {
        container.removeView(any as View)
    }


}
