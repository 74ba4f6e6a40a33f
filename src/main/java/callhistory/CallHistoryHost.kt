package callhistory

/** Number parsing shared by the weather screens for stored coordinates. */
object CallHistoryHost {
    /** The stored text as a number, null when it is missing or not a number. */
    fun toDoubleOrNull(text: String?): Double? = text?.toDoubleOrNull()
}
