/*
 * Shows a two-column grid of points of interest and returns the user's choice to the caller. The
 * caller launches it through buildIntent, which stores the preselected names under the "interests"
 * extra. onCreate reads that extra into InterestListRecyclerAdapter, and the same key carries the
 * adapter's selection back as an activity result when button3 is tapped. The toolbar arrow leaves
 * without a result, and the menu's reinit item clears the selection through the adapter.
 */
package com.ralmeren.android.activities.Housing

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ralmeren.android.R
import com.ralmeren.android.adapters.InterestListRecyclerAdapter

class PointsOfInterestActivity: AppCompatActivity() {

    companion object{
        /**
         * With the default empty list, an empty array is stored, so the grid opens with nothing
         * preselected.
         */
        fun buildIntent(context: Context, selectedTypes: List<String> = listOf<String>()) : Intent {
            val intent = Intent(context, PointsOfInterestActivity::class.java)
            intent.putExtra("interests", selectedTypes.toTypedArray())
            return intent
        }
    }

    /**
     * Assigned in onCreate; the button and menu handlers use it, so they rely on onCreate having
     * run first.
     */
    private lateinit var adapter : InterestListRecyclerAdapter


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_points_of_interest)
        findViewById<Toolbar>(R.id.toolbar_interest).title = ""
        setSupportActionBar(findViewById(R.id.toolbar_interest))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        // SRC_ATOP tints only the icon's drawn pixels.
        findViewById<Toolbar>(R.id.toolbar_interest).navigationIcon?.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP)

        navigationBack()
        // getStringArrayExtra returns null when the extra is absent, so the adapter can receive
        // null instead of an empty list.
        adapter = InterestListRecyclerAdapter(this, intent.getStringArrayExtra("interests")?.toList())
        val recyclerview: RecyclerView = findViewById(R.id.recyclerView_interest_point)
        recyclerview.adapter = adapter
        recyclerview.layoutManager = GridLayoutManager(this, 2)
        val btn = findViewById<Button>(R.id.button3)
        btn.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // Uses the same "interests" key as buildIntent, so the caller reads the result the
                // same way it sent the input.
                val intent = Intent().putExtra("interests", adapter.getSelectedInterest().toTypedArray())
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        })
    }

    fun navigationBack(){
        findViewById<Toolbar>(R.id.toolbar_interest).setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Leaving this way calls no setResult, so the caller gets RESULT_CANCELED and no
                // selection.
                onBackPressed()
            }
        })
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_filters_reinit, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when(item?.itemId){
            R.id.reinit_item -> {
                // Consumes only reinit_item; every other menu item falls through to the
                // superclass.
                adapter.reset()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

}
