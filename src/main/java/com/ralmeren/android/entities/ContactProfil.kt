/*
 * Mutable data holder of seven strings, compared and copied by all fields.
 */
package com.ralmeren.android.entities

data class ContactProfil(var key: String,var label: String, var type: String, var firstButtonText: String,
                         var secondButtonText: String, var firstText: String, var secondText: String)
