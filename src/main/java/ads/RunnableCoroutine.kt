/*
 * Runs the given callback directly inside a suspending function and returns once it finishes.
 */
package ads

private suspend fun runCallback(callback: () -> Unit) {
    callback()
}
