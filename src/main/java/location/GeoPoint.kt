package location

/**
 * A place: its short name, full address and coordinates; isSelected marks the entry chosen in the
 * place search list. The one place class; the other GeoPoint imports point here.
 */
data class GeoPoint(
    val displayName: String,
    val address: String,
    val latitude: Double,
    val longitude: Double,
    var isSelected: Boolean
)
