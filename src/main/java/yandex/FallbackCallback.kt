package yandex

/**
 * Listener of a Yandex interstitial shown in place of another ad: it was watched and dismissed
 * (onAdDismissed, then onAdFinished), it failed to show, or none was available.
 */
interface FallbackCallback {
    fun onAdDismissed()

    fun onAdFinished()

    fun onAdFailed()

    fun onUnavailable()
}
