/*
 * Serves as a one-argument lambda over a shared Ref. For kind 1 it stores the given GeoPoint in
 * the Ref and returns Unit. Any other kind returns whether a PurchaseDetails productId equals the
 * held string, ignoring case.
 */
package app.keywords

import app.billing.PurchaseDetails
import location.GeoPoint
import kotlin.jvm.internal.Ref

class PurchaseFilter(
    private val holder: Ref.ObjectRef<Any?>,
    private val kind: Int,
) : (Any?) -> Any? {
    override operator fun invoke(p1: Any?): Any {
        when (kind) {
            0 -> {
                val detail = p1 as PurchaseDetails
                return detail.productId.equals(holder.element as String, ignoreCase = true)
            }
            1 -> {
                val location = p1 as GeoPoint
                holder.element = location
                return Unit
            }
            else -> {
                val detail = p1 as PurchaseDetails
                return detail.productId.equals(holder.element as String, ignoreCase = true)
            }
        }
    }
}
