package app.callhistory

/**
 * A date divider row; two headers with the same date count as the same item.
 */
data class Header(
    val date: String
):ListRow()
