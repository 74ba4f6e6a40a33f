package time

import java.util.Calendar

object TimeProvider {

    /** A calendar set to the current moment in the default time zone. */
    @JvmStatic
    fun now(): Calendar = Calendar.getInstance()
}
