package failures

/** A view was attached / set up in a state that does not allow it. */
object AttachFailure {
    @JvmStatic
    fun report(message: String): Nothing = throw IllegalStateException(message)
}
