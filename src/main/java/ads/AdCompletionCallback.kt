package ads

/** Run once a queued ad step has completed. */
interface AdCompletionCallback {
    fun onComplete()
}
