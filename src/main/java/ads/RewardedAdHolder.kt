package ads

/** The rewarded ad state, as read by the application. */
typealias RewardedAdHolder = RewardedAdManager
