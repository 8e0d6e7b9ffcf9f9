/*
 * Displays a list of ScheduleData entries, one row per entry, each showing its day next to its
 * schedule text. The adapter only reads the list it was given and keeps no selection or other
 * state of its own.
 */
package com.ralmeren.android.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ralmeren.android.R
import com.ralmeren.android.entities.ScheduleData

class ScheduleListRecyclerAdapter(private val receivedContext: Context, private val scheduleDatas: List<ScheduleData>) : RecyclerView.Adapter<ScheduleListRecyclerAdapter.ScheduleListRecyclerHolder>() {

    inner class ScheduleListRecyclerHolder(itemView: View) : RecyclerView.ViewHolder(itemView){

        /**
         * Rows hold no state, so a recycled view is simply overwritten with the new entry's day
         * and schedule.
         */
        fun bind(position:Int, scheduleData: ScheduleData){
            itemView.findViewById<TextView>(R.id.daysTextView).text = scheduleData.day
            itemView.findViewById<TextView>(R.id.scheduleTextView).text = scheduleData.schedule
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ScheduleListRecyclerHolder {
        return ScheduleListRecyclerHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_schedule_agency_layer,parent,false))
    }

    override fun getItemCount(): Int {
        return scheduleDatas.size
    }

    override fun onBindViewHolder(holder: ScheduleListRecyclerHolder, position: Int) {
        holder.bind(position, scheduleDatas[position])
    }
}
