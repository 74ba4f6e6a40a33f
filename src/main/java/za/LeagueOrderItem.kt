package za

/** A row of the league order editor: a league entry (id, name, logo, shown or not). */
sealed class LeagueOrderItem {
    data class Entry(
        val id: String,
        val name: String,
        val logo: String,
        val isVisible: Boolean?
    ) : LeagueOrderItem()
}
