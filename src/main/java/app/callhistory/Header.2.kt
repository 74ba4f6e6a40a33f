package app.callhistory

/**
 * The date string is shown exactly as given in the header row.
 */
data class Header(val date: String) : ListRow()
