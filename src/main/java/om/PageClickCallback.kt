package om

/** Receives the index of a dot / page (e.g. the dot whose progress just completed). */
typealias PageClickCallback = (Int) -> Unit
