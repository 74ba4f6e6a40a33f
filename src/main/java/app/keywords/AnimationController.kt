package app.keywords

/** Receives the number of the battery animation an item of the battery notch list shows. */
interface AnimationController {
    fun setNumber(number: Int)

    /** Redraws the item for a new battery level (the list screen calls it on level changes). */
    fun refresh() {}
}
