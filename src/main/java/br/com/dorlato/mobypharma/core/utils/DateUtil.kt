/*
 * Converts between Date or Calendar values and text with SimpleDateFormat in the device's default
 * locale. Format holds the patterns, and sign-up uses them to turn dd/MM/yyyy birthdays into
 * yyyy-MM-dd text.
 */
package br.com.dorlato.mobypharma.core.utils

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

object DateUtil {
    enum class Format(val string: String) {
        HOUR("HH:mm"),
        DATE_US("yyyy-MM-dd"),
        DATE_BR("dd/MM/yyyy")
    }

    fun formatDate(date: Date, format: String): String = SimpleDateFormat(format, Locale.getDefault()).format(date)

    fun formatDate(calendar: Calendar, format: String) = formatDate(calendar.time, format)

    fun stringToCalendar(date: String, format: String): Calendar =
        Calendar.getInstance().apply { time = SimpleDateFormat(format, Locale.getDefault()).parse(date)!! }

    fun dateNow() = Date()
}
