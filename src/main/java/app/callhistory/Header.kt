package app.callhistory

/**
 * A date divider row; two headers with the same date count as the same item. The date string is
 * shown exactly as given in the header row.
 */
data class Header(
    val date: String
):ListRow()
