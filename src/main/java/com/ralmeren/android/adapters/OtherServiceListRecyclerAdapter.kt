/*
 * Lists the extra services of a housing offer, with one row per string in itemsArray, in the given
 * order. A row does not show the raw string. It shows the result of looking that string up in the
 * StaticListManager singleton under the housing_offer_service list type. The adapter never changes
 * the list it was given.
 */
package com.ralmeren.android.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ralmeren.android.R
import com.ralmeren.android.utils.StaticListManager

class OtherServiceListRecyclerAdapter(private val receivedContext: Context, private val itemsArray: List<String>) :
    RecyclerView.Adapter<OtherServiceListRecyclerAdapter.OtherServiceListRecyclerHolder>()
{

    inner class OtherServiceListRecyclerHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    {
        fun bind(position: Int, currentService: String)
        {
            // The lookup runs on every bind, so the row shows whatever StaticListManager returns
            // at that moment for this service key.
            itemView.findViewById<TextView>(R.id.otherServiceNameTextView).text = StaticListManager.getInstance()
                .keyForStaticList(StaticListManager.StaticType.housing_offer_service.type, currentService)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OtherServiceListRecyclerHolder
    {
        return OtherServiceListRecyclerHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_housing_other_services_layout, parent, false)
        )
    }

    override fun getItemCount(): Int
    {
        return itemsArray.size
    }

    override fun onBindViewHolder(holder: OtherServiceListRecyclerHolder, position: Int)
    {
        holder.bind(position, itemsArray[position])
    }
}
