/*
 * Supplies the stored notch text colour string from preferences as a suspend function value,
 * defaulting to "#FFFFFF".
 */
package app.notch

import app.keywords.PreferenceStore
import com.zentenix.notchscreenview.service.MyAccesibilityService
import kotlinx.coroutines.CoroutineScope

class NotchTextColorLambda : suspend (CoroutineScope) -> String? {
    override suspend fun invoke(scope: CoroutineScope): String? {
        return PreferenceStore.getString(MyAccesibilityService.context, "NotchTextColor", "#FFFFFF")
    }
}
