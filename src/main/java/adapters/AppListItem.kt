package adapters

import com.zentenix.notchscreenview.Models.AppsDataModel

/**
 * One row of the block-apps list: an app, or (with a null app) the header row or the separator
 * row between the selected apps and the others.
 */
class AppListItem(
    val app: AppsDataModel?,
    private val header: Boolean = false,
    private val separator: Boolean = false
) {
    fun isHeader(): Boolean = header

    fun isSeparator(): Boolean = separator
}
