package com.ralmeren.android.entities

/**
 * One row of an agency's week: the day's name and its opening hours.
 */
data class ScheduleData(val day: String, val schedule: String)
