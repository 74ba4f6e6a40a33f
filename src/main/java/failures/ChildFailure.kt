package failures

/** A view given to a layout is not one of its direct children. */
object ChildFailure {
    @JvmStatic
    fun report(message: String): Nothing = throw IllegalArgumentException(message)
}
