/*
 * Passes the constructor's Long value to AudioManagerHolder.saveLong when invoked.
 */
package app.notch

class LongSaveCoroutine(private val value: Long) {
    suspend fun invoke() {
        AudioManagerHolder.saveLong(value)
    }
}
