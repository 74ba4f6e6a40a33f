/*
 * Holds one call's id plus status, number, name, time and duration strings.
 */
package app.callhistory

data class Call(
    val c_id: Int,
    val c_status: String,
    val c_number: String,
    val c_name: String,
    val c_time:String,
    val c_duration:String
)
