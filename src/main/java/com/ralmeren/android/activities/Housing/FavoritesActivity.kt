/*
 * Lists the user's saved offers in a vertical list and shows how many there are in a subtitle.
 * onCreate sets up the toolbar, builds the adapter with a true flag, attaches it to the list and
 * formats the count from DataManager's saved offers. onResume asks the adapter to rebind, so
 * changes made on other screens show on return.
 */
package com.ralmeren.android.activities.Housing

import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.ralmeren.android.R
import com.ralmeren.android.activities.BaseActivity
import com.ralmeren.android.adapters.HousingsListRecyclerAdapter
import com.ralmeren.android.utils.DataManager
import kotlinx.android.synthetic.main.activity_favorites_layout.*

class FavoritesActivity: BaseActivity() {

    private lateinit var offersListViewAdapter: HousingsListRecyclerAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_favorites_layout)

        setSupportActionBar(toolbar_favorite)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        toolbar_favorite.navigationIcon?.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP)

        navigationBack()

        offersListViewAdapter = HousingsListRecyclerAdapter(this, true)

        housingsRecyclerViewFavorite.layoutManager = LinearLayoutManager(this)
        housingsRecyclerViewFavorite.adapter = offersListViewAdapter

        // The count is read only here, in onCreate, so onResume does not update it.
        textView_subTitle_favoris.text = String.format(this.getString(R.string.label_saved_offers), DataManager.getInstance().getSaveOffers(this)?.size)
    }

    override fun onResume() {
        super.onResume()

        // Rebinds every row each time the screen comes back to the foreground.
        offersListViewAdapter.notifyDataSetChanged()
    }

    fun navigationBack() {
        this.toolbar_favorite.setNavigationOnClickListener { onBackPressed() }
    }
}
