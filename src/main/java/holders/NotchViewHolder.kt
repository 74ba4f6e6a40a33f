package holders

import android.view.View

/**
 * Views of the blocked-notification-apps screen, filled once all of them were found in the
 * inflated layout.
 */
class NotchViewHolder {
    var backButton: View? = null
    var btnAddManual: View? = null
    var etSearch: View? = null
    var imgSwitchAll: View? = null
    var layoutAddManually: View? = null
    var loadingLayout: View? = null
    var rlBlockAll: View? = null
    var rvAppList: View? = null
    var txtAppName: View? = null
}
