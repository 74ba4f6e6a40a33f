package yandex

/**
 * Reward flow listener: the reward is earned, the ad closed, or it failed. onComplete grants the
 * reward without an ad, onFailed is the failure seen from the countdown. When a Yandex
 * interstitial stands in for the rewarded ad, watching it to the end earns the reward, and having
 * none to show is a failure.
 */
interface AdCallback : FallbackCallback {
    fun onRewardEarned()

    fun onAdClosed()

    override fun onAdFailed()

    fun onComplete() = onRewardEarned()

    fun onFailed() = onAdFailed()

    override fun onAdDismissed() = onRewardEarned()

    override fun onAdFinished() = onAdClosed()

    override fun onUnavailable() = onAdFailed()
}
