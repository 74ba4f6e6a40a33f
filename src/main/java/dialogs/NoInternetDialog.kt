package dialogs

import android.app.Activity

/** The no-network notice used by the score screens; the same dialog as InternetDialogHelper. */
object NoInternetDialog {

    @JvmStatic
    fun show(activity: Activity) = InternetDialogHelper.show(activity)
}
