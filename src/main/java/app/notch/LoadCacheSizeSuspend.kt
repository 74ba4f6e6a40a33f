/*
 * Reads a size from DimenUtils.cacheSize, passing the accessibility service's stored context.
 */
package app.notch

import com.zentenix.notchscreenview.service.MyAccesibilityService
import kotlinx.coroutines.CoroutineScope

private suspend fun CoroutineScope.loadCacheSizeSuspend(): Int {
  val ctx = MyAccesibilityService.context
  return DimenUtils.cacheSize(ctx)
}
