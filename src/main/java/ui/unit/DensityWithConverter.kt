package ui.unit

import util.unit.UnitConverter

/**
 * A [DensityScope] which converts SP to Pixels using a predefined [UnitConverter]
 */
data class DensityWithConverter(
    override val density: Float,
    override val fontScale: Float,
    val converter: UnitConverter,
) : DensityScope {
    override fun Sp.toPx(): Float {
        // Any unit other than Sp fails this check with IllegalStateException before the converter
        // is called.
        check(type == TextUnitType.Sp) { "Only Sp can convert to Px" }
        return converter.convert(value)
    }
}
