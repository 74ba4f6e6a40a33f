package app.callhistory

/** What a screen listing calls does when a row's call or message button is pressed. */
interface CallListener {
    fun onCallClicked(call: CallRecord)
    fun onMessageClicked(call: CallRecord)
}
