package util.result

/** Receives the result of a request (e.g. a permission request: Boolean or Map of grants). */
fun interface ResultCallback<T> {
    fun onResult(result: T)
}
