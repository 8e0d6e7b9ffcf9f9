/*
 * Formats a price with two decimals, a dot separator and no grouping, then inserts it into the
 * price string resource; for example, 1234.5 becomes "1234.50".
 */
package com.ralmeren.android.utils

import android.content.Context
import com.ralmeren.android.R
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

object Utils {
    fun displayPrice(context: Context, price: Double): String {

        val df = DecimalFormat("#0.00")
        val symbols = DecimalFormatSymbols(Locale.US)
        df.decimalFormatSymbols = symbols

        val priceText = df.format(price)
        return context.getString(R.string.price, priceText)
    }
}
