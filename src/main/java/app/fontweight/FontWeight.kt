/*
 * Wraps a font weight checked to lie in 1..1000 and compares, orders and hashes it by that number
 * alone. The companion lists the nine steps from 100 to 900.
 */
package app.fontweight

class FontWeight(val weight: Int) : Comparable<FontWeight> {
    init {
        // Out-of-range values such as 0 or 1001 throw IllegalArgumentException at construction.
        require(weight in 1..1000) { "Font weight can be in range [1, 1000]. Current value: $weight" }
    }

    override fun compareTo(other: FontWeight): Int {
        return weight.compareTo(other.weight)
    }

    override fun toString(): String {
        return "FontWeight(weight=$weight)"
    }

    companion object {
        val semiBold = FontWeight(600)
        val all = listOf(
            FontWeight(100),
            FontWeight(200),
            FontWeight(300),
            FontWeight(400),
            FontWeight(500),
            semiBold,
            FontWeight(700),
            FontWeight(800),
            FontWeight(900)
        )
    }

    /**
     * Equality is by value, so a new FontWeight(600) equals semiBold even though it is a different
     * instance.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FontWeight) return false

        return weight == other.weight
    }

    override fun hashCode(): Int {
        return weight.hashCode()
    }
}
