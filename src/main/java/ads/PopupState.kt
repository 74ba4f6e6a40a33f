package ads

/** The premium offer popup is shown at most once per launch. */
object PopupState {
    @JvmField
    var isPremiumUserPopAlreadyShown = false
}
