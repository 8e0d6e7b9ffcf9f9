@file:JvmName("DClicFragmentKt")

package com.ralmeren.android.fragments.dclic

/**
 * Bundle keys for the two string arguments of newInstance(param1, param2).
 */
const val ARG_PARAM1 = "param1"
const val ARG_PARAM2 = "param2"
