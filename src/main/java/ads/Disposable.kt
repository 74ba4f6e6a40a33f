package ads

/** Told once an app-open ad show request is over (shown and closed, or nothing shown). */
interface Disposable {
    fun dispose()
}
