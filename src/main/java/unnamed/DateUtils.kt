package unnamed

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object DateUtils {
    /**
     * Throws ParseException when text does not fit pattern; a new formatter is made on every call.
     */
    fun strToDate(text: String, pattern: String): Date = SimpleDateFormat(pattern, Locale.CHINA).parse(text)!!

    fun dateToStr(date: Date, pattern: String): String = SimpleDateFormat(pattern, Locale.CHINA).format(date)

    /** The day of the week of a yyyy-MM-dd date, such as 周一. */
    fun getWeek(date: String): String? = dateToStr(strToDate(date, "yyyy-MM-dd"), "EE")
}
