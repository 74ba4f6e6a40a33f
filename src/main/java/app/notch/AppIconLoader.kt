/*
 * Loads the icon for the package held in AudioHolder. The fetch runs on the IO dispatcher, and
 * only a non-null bitmap is handed to BitmapApplier on the main thread.
 */
package app.notch

import com.zentenix.notchscreenview.service.MyAccesibilityService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class AppIconLoader {
    suspend operator fun invoke() {
        val context = MyAccesibilityService.context
        val pkg     = AudioHolder.packageName
        val bitmap  = withContext(Dispatchers.IO) {
            AppIconFetcher(context, pkg).start()
        }
        if (bitmap != null) {
            withContext(Dispatchers.Main) { BitmapApplier(bitmap, 0).execute() }
        }
    }
}
