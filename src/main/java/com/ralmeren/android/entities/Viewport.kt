package com.ralmeren.android.entities

/**
 * The box a Places result's geometry fits in.
 */
data class Viewport(val northeast: Location, val southwest: Location)
