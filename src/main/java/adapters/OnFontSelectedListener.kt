package adapters

/** Told when a font row of a font list is picked. */
interface OnFontSelectedListener {
    fun onFontSelected(position: Int, fontName: String)
}
