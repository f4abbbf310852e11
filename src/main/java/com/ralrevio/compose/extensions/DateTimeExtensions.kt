package com.ralrevio.compose.extensions

import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Converts time in milliseconds to date format like "September 08, 2022"
 */
fun Long.toMonthWordDateFormat(): String {
    // Month names follow the device default locale, e.g. "September" in English.
    val inFormat = SimpleDateFormat("MMMM dd, yyyy", Locale.getDefault())
    return inFormat.format(this)
}
