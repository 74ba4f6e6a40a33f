/*
 * Provides one Comparator whose constructor value picks which of two dozen orderings to apply.
 * compare switches on that value, casts both arguments to the type for that kind, and then either
 * calls a static helper on another class or one of the private compare overloads. Any value above
 * 22 uses the descending TimeUsedAU ordering. Passing objects of another type than the kind
 * expects throws ClassCastException at the cast.
 */
package androidx.compose.runtime

import campaigns.CampaignContent
import com.zentenix.notchscreenview.app_uses_data.TimeUsedAU
import com.google.firebase.crashlytics.internal.persistence.CrashlyticsReportPersistence
import com.google.firebase.inappmessaging.internal.InAppMessageStreamManager
import com.yandex.div.core.state.DivStatePath
import com.yandex.mobile.ads.impl.ac0
import com.yandex.mobile.ads.impl.dr
import com.yandex.mobile.ads.impl.fo
import com.yandex.mobile.ads.impl.hc0
import com.yandex.mobile.ads.impl.ih3
import com.yandex.mobile.ads.impl.jh3
import com.yandex.mobile.ads.impl.kc0
import com.yandex.mobile.ads.impl.lc0
import com.yandex.mobile.ads.impl.ls
import com.yandex.mobile.ads.impl.n91
import com.yandex.mobile.ads.impl.qh3
import com.yandex.mobile.ads.impl.st2
import com.yandex.mobile.ads.impl.tt2
import com.yandex.mobile.ads.impl.vr0
import com.yandex.mobile.ads.impl.wf0
import com.yandex.mobile.ads.impl.yf0
import layout.PlacedNode
import semantics.SemanticsItem
import semantics.SemanticsKeys

import java.io.File

/**
 * b is fixed at construction, so one instance always applies the same ordering; make a separate
 * instance for each kind.
 */
internal class p_2(val b: Int) : Comparator<Any> {
    override fun compare(a: Any, b: Any): Int =
        when (this.b) {
            // Kind 0 sorts n0_2 values ascending by their b field.
            0 -> compare(a as n0_2, b as n0_2)
            1 -> CrashlyticsReportPersistence.d(a as File, b as File)
            2 -> CrashlyticsReportPersistence.c(a as File, b as File)
            3 -> compare(a as CampaignContent, b as CampaignContent)
            4 -> compare(a as DivStatePath, b as DivStatePath)
            5 -> compare(a as PlacedNode, b as PlacedNode)
            6 -> compare(a as SemanticsItem, b as SemanticsItem)
            7 -> compare(a as vr0, b as vr0)
            8 -> compare(a as jh3, b as jh3)
            9 -> kc0.a(a as kc0, b as kc0)
            10 -> kc0.b(a as kc0, b as kc0)
            // Kinds 11 to 13 compare whole lists of numbers; the casts are unchecked, so wrong
            // element types only fail inside the helper.
            11 -> ac0.a(a as List<Double>, b as List<Double>)
            12 -> hc0.a(a as List<Long>, b as List<Long>)
            13 -> kc0.a(a as List<Int>, b as List<Int>)
            14 -> lc0.a(a as Int, b as Int)
            15 -> lc0.b(a as Int, b as Int)
            16 -> compare(a as ls, b as ls)
            17 -> compare(a as dr, b as dr)
            18 -> compare(a as ih3, b as ih3)
            19 -> tt2.a(a as st2, b as st2)
            20 -> tt2.b(a as st2, b as st2)
            21 -> compare(a as wf0, b as wf0)
            22 -> compare(a as ByteArray, b as ByteArray)
            else -> compare(a as TimeUsedAU, b as TimeUsedAU)
        }

    private fun compare(a: n0_2, b: n0_2): Int = a.b.compareTo(b.b)

    private fun compare(a: CampaignContent, b: CampaignContent): Int =
        InAppMessageStreamManager.u(a, b)

    private fun compare(
        a: DivStatePath,
        b: DivStatePath
    ): Int =
        DivStatePath.a(a, b)

    /**
     * Orders by x position first and uses order() only to break ties, e.g. x 10 before x 20
     * whatever their order() values.
     */
    private fun compare(a: PlacedNode, b: PlacedNode): Int {
        val ax = a.placement.position.x
        val bx = b.placement.position.x
        return if (ax == bx) {
            val nameA = a.order()
            val nameB = b.order()
            nameA.compareTo(nameB)
        } else {
            ax.compareTo(bx)
        }
    }

    // Items without a sort order count as 0.
    private fun compare(a: SemanticsItem, b: SemanticsItem): Int {
        // A stored sortOrder that is not a Number throws ClassCastException; with a = 2f and b
        // unset this compares 2.0 with 0.0 and returns a positive value.
        val pa = ((a.config.values[SemanticsKeys.sortOrder] ?: 0f) as Number).toFloat()
        val pb = ((b.config.values[SemanticsKeys.sortOrder] ?: 0f) as Number).toFloat()
        return pa.compareTo(pb)
    }

    private fun compare(a: vr0, b: vr0): Int = fo.a(a, b)

    private fun compare(a: jh3, b: jh3): Int = jh3.a(a, b)

    private fun compare(a: ls, b: ls): Int = ls.a(a, b)

    private fun compare(a: dr, b: dr): Int = n91.a(a, b)

    private fun compare(a: ih3, b: ih3): Int = qh3.a(a, b)

    private fun compare(a: wf0, b: wf0): Int = yf0.a(a, b)

    // Shorter arrays first; equal lengths compare byte by byte.
    private fun compare(a: ByteArray, b: ByteArray): Int {
        // Length wins before content, so a 3-byte array sorts before any 5-byte array (3 - 5 =
        // -2).
        return if (a.size == b.size) {
            for (i in a.indices) {
                val ax = a[i]
                val bx = b[i]
                if (ax != bx) {
                    // Bytes are signed and the subtraction is done in Int, so the result stays
                    // within -255..255 and a negative byte sorts before a positive one at the same
                    // index.
                    return ax - bx
                }
            }
            // Same length and every byte equal means the arrays compare as equal.
            0
        } else {
            a.size - b.size
        }
    }

    // Largest usage time first.
    private fun compare(a: TimeUsedAU, b: TimeUsedAU): Int = b.usageTime.compareTo(a.usageTime)
}
