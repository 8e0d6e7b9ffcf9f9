package com.ralmeren.android.helpers

import android.text.SpannableString
import android.text.Spanned

object Helpers {

    /**
     * Applies the styles to the first occurrence of part in text, ignoring case; text without it
     * stays plain.
     */
    fun setStylesOnPartialText(text: String, part: String, styles: List<Any>): SpannableString {
        val spannable = SpannableString(text)
        val start = text.indexOf(part, ignoreCase = true)
        if (start >= 0 && part.isNotEmpty()) {
            styles.forEach { spannable.setSpan(it, start, start + part.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) }
        }
        return spannable
    }
}
