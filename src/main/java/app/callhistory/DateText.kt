package app.callhistory

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** This text read with [pattern], or null when it does not match. */
fun String.toDate(pattern: String): Date? =
    try {
        SimpleDateFormat(pattern, Locale.getDefault()).parse(this)
    } catch (e: Exception) {
        null
    }

/** This text read with [inPattern] and written with [outPattern]; unchanged when it does not match. */
fun String.toDate(inPattern: String, outPattern: String): String =
    toDate(inPattern)?.let { SimpleDateFormat(outPattern, Locale.getDefault()).format(it) } ?: this
