package app.notch

/** Set when the island's info dots must be redrawn after a media change. */
object IslandFlags {
    @JvmField var needsRefresh = false
}
