package ads

/**
 * Told when an ad flow is over (shown and closed, skipped or failed), so the caller goes on with
 * what it was doing. Implementers override onAdClosed; the other names are the same moment as
 * seen by other ad managers.
 */
interface AdCallback {
    fun onAdClosed()

    fun onAdFinished() = onAdClosed()

    fun onAdDismissed() = onAdClosed()

    fun onComplete() = onAdClosed()
}
