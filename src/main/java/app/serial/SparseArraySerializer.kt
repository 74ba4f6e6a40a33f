/*
 * Reads and writes a SparseArray of Parcelable directly in the Bundle under the key carried by the
 * bundle-backed decoder and encoder, instead of as serialized elements. Any other decoder or
 * encoder type is rejected with IllegalArgumentException.
 */
package app.serial

import android.os.Build
import android.os.Parcelable
import android.util.SparseArray

object SparseArraySerializer : ke.a_2<SparseArray<Parcelable>> {
    override val descriptor = com.google.android.play.core.appupdate.b_2.d("android.util.SparseArray<android.os.Parcelable>")

    override fun deserialize(decoder: ne.c_2): SparseArray<Parcelable> {
        require(decoder is l4.f_2) { ja.q_2.p(descriptor.a, decoder) }

        val bundle = decoder.d
        val key = decoder.f
        val type = Parcelable::class.java
        // API 34 and up use the typed lookup with the Parcelable class, while older releases use
        // the untyped getter.
        val array = if (Build.VERSION.SDK_INT >= 34) {
            e.j_2.f(bundle, key, type)
        } else {
            bundle.getSparseParcelableArray<Parcelable>(key)
        }
        // Reports the missing key and never returns
        return array ?: ya.l_2.R(key)
    }

    override fun serialize(encoder: ne.d_2, value: SparseArray<Parcelable>) {
        require(encoder is l4.g_2) { ja.q_2.q(descriptor.a, encoder) }

        val bundle = encoder.d
        val key = encoder.f
        bundle.putSparseParcelableArray(key, value)
    }
}
