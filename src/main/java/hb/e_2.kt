package hb

/** A progress-view click listener: a receives the view's new highlighting state. */
class e_2(@JvmField val a: (Boolean) -> Unit)
