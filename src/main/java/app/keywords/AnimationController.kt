package app.keywords

/** Receives the number of the battery animation an item of the battery notch list shows. */
interface AnimationController {
    fun setNumber(number: Int)
}
