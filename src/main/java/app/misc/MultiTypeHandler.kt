/*
 * Bundles many callback interfaces into one class, where the integer kind changes behavior in only
 * three methods: both media source setters read a ByteBuffer when kind is 15 and a
 * ParcelFileDescriptor otherwise, and toString names kinds 23 and 24. Many other overrides return
 * a constant, pass input through or do nothing. A few do real work: they log profile install
 * results, return an EditTextPreference's text, create SHA-256 digest holders and write an
 * animated GIF's bytes to a file. The companion object holds ByteString helpers for copying, hex
 * and UTF-8 encoding, and a binary search over newline-separated dotted entries.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.misc

import android.content.Context
import android.graphics.Bitmap
import android.media.MediaExtractor
import android.media.MediaMetadataRetriever
import android.os.ParcelFileDescriptor
import android.text.TextUtils
import android.util.Log
import androidx.core.widget.NestedScrollView
import androidx.core.widget.j_2
import androidx.customview.widget.c_2
import androidx.preference.EditTextPreference
import androidx.preference.Preference
import androidx.preference.R
import androidx.preference.i
import animation.Frame
import bitmaps.BitmapRecycler
import buffers.BufferFiles
import com.bumptech.glide.load.EncodeStrategy
import encode.EncodeOptions
import encode.ResultEncoder
import flow.Operation
import functions.Check
import functions.Mapper
import functions.Task
import gif.AnimatedGif
import gif.FrameLoader
import hex.HexDigits
import items.Item
import keys.DigestHolder
import lifecycle.ListenerHost
import lifecycle.StartListener
import java.io.File
import java.io.IOException
import java.nio.ByteBuffer
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import okio.ByteString
import pools.ObjectFactory
import profile.ProfileCallback
import resource.HeldResource
import supply.InstanceSupplier
import track.FrameTrack
import video.ByteBufferDataSource
import video.DecodeListener
import video.MediaSourceSetter

open class MultiTypeHandler(@JvmField val kind: Int) : FrameTrack, c_2, i, Operation,
    DecodeListener, MediaSourceSetter, InstanceSupplier, ProfileCallback, j_2, ObjectFactory, Task, Mapper, Check,
    ResultEncoder, ListenerHost {

    /**
     * Fixes kind at 4, so both source setters take the ParcelFileDescriptor branch and toString
     * falls through to super.toString().
     */
    constructor(context: Context) : this(4) {
        StringBuilder().append(context.packageName).append("_preferences")
    }

    /**
     * The type of any must match kind: a ByteBuffer when kind is 15, otherwise a
     * ParcelFileDescriptor. A null or mismatched argument fails the cast before the retriever is
     * touched.
     */
    override fun setRetrieverSource(mediaMetadataRetriever: MediaMetadataRetriever, any: Any?) {
        when (this.kind) {
            15 -> {
                val buffer = any as ByteBuffer
                mediaMetadataRetriever.setDataSource(ByteBufferDataSource(buffer))
            }
            else -> mediaMetadataRetriever.setDataSource((any as ParcelFileDescriptor).getFileDescriptor())
        }
    }
    override fun createDecoder(): Frame {
        throw IllegalStateException("not implemented")
    }
    /**
     * Follows the same kind-to-type rule as setRetrieverSource; an IOException from setDataSource
     * propagates.
     */
    @Throws(IOException::class)
    override fun setExtractorSource(mediaExtractor: MediaExtractor, any: Any?) {
        when (this.kind) {
            15 -> {
                val buffer = any as ByteBuffer
                mediaExtractor.setDataSource(ByteBufferDataSource(buffer))
            }
            else -> mediaExtractor.setDataSource((any as ParcelFileDescriptor).getFileDescriptor())
        }
    }
    override fun canHandle(f: Float): Boolean {
        return false
    }
    override fun canScale(f: Float): Boolean {
        throw IllegalStateException("not implemented")
    }
    override fun getScale(): Float {
        return 1.0f
    }
    override fun apply(any: Any?): Any? {
        return any
    }
    /**
     * Each call wraps a new SHA-256 MessageDigest, so no two calls return the same digest; a
     * missing algorithm is rethrown unchecked.
     */
    override fun create(): Any {
        return try {
            DigestHolder(MessageDigest.getInstance("SHA-256"))
        } catch (e: NoSuchAlgorithmException) {
            throw RuntimeException(e)
        }
    }
    override fun onDestroy() {}
    override fun run() {}
    override fun i(nestedScrollView: NestedScrollView) {}
    override fun getEncodeStrategy(options: EncodeOptions?): EncodeStrategy? {
        return EncodeStrategy.SOURCE
    }
    override fun isEmpty(): Boolean {
        return true
    }
    /**
     * Codes 9 and any unlisted code map to an empty message. Codes 6, 7 and 8 go to Log.e with any
     * cast to a nullable Throwable, so any must then be a Throwable or null; for example,
     * logResult(7, e) logs RESULT_IO_EXCEPTION with e's stack trace. Every other code logs at
     * debug level.
     */
    override fun logResult(resultCode: Int, any: Any?) {
        val str: String = when (resultCode) {
            1 -> "RESULT_INSTALL_SUCCESS"
            2 -> "RESULT_ALREADY_INSTALLED"
            3 -> "RESULT_UNSUPPORTED_ART_VERSION"
            4 -> "RESULT_NOT_WRITABLE"
            5 -> "RESULT_DESIRED_FORMAT_UNSUPPORTED"
            6 -> "RESULT_BASELINE_PROFILE_NOT_FOUND"
            7 -> "RESULT_IO_EXCEPTION"
            8 -> "RESULT_PARSE_EXCEPTION"
            10 -> "RESULT_INSTALL_SKIP_FILE_SUCCESS"
            11 -> "RESULT_DELETE_SKIP_FILE_SUCCESS"
            else -> ""
        }
        if (resultCode != 6 && resultCode != 7 && resultCode != 8) {
            Log.d("ProfileInstaller", str)
        } else {
            Log.e("ProfileInstaller", str, any as Throwable?)
        }
    }
    override fun logDiagnosticCompressed() {
        Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED")
    }
    /**
     * The preference must be an EditTextPreference; null or empty text yields the library's
     * not_set string from the preference's context, otherwise the text itself is returned.
     */
    override fun e(preference: Preference): CharSequence? {
        val editTextPreference: EditTextPreference = preference as EditTextPreference
        if (TextUtils.isEmpty(editTextPreference.text)) {
            return editTextPreference.context.getString(R.string.not_set)
        }
        return editTextPreference.text
    }
    override fun test(any: Any?): Boolean {
        return true
    }
    override fun get(): Any {
        return Item()
    }
    override fun getDefaultAlpha(): Float {
        return 0.0f
    }
    override fun onBitmapReady(bitmap: Bitmap?, pool: BitmapRecycler) {}
    override fun onCallbackRegistered(listener: StartListener) {}
    /**
     * Unlike onCallbackRegistered, this calls onStart on the listener at once, on the caller's
     * thread.
     */
    override fun notifyStart(listener: StartListener) {
        listener.onStart()
    }
    override fun onLoadCleared() {}
    /**
     * any must be a HeldResource holding an AnimatedGif whose frame loader is a FrameLoader.
     * asReadOnlyBuffer gives a view with its own position, so writing leaves the decoder's buffer
     * position unchanged. An IOException becomes false, after a warning if the tag allows it.
     */
    override fun encodeGif(any: Any, file: File, options: EncodeOptions?): Boolean {
        val gifDrawable = (any as HeldResource).get() as AnimatedGif
        return try {
            BufferFiles.writeToFile((gifDrawable.state.frameLoader as FrameLoader).decoder.data.asReadOnlyBuffer(), file)
            true
        } catch (e: IOException) {
            if (Log.isLoggable("GifEncoder", 5)) {
                Log.w("GifEncoder", "Failed to encode GIF drawable data", e)
            }
            false
        }
    }
    /**
     * Kind 23 reads as EmptyAction and kind 24 as IdentityFunction; any other kind uses
     * super.toString().
     */
    override fun toString(): String {
        if (this.kind != 23) {
            return if (this.kind != 24) {
                super.toString()
            } else {
                "IdentityFunction"
            }
        }
        return "EmptyAction"
    }
    /**
     * True for any ExtendedHandler, subclasses included, whatever kind holds.
     */
    open fun isIdentity(): Boolean {
        return this is ExtendedHandler
    }
    /**
     * The default edge is a straight line to (length, 0); position and fraction are ignored here.
     */
    open fun addEdge(length: Float, position: Float, fraction: Float, path: EdgePath) {
        path.lineTo(length, 0.0f)
    }

    companion object {
        @JvmField
        var sInstance: MultiTypeHandler? = null

        /**
         * Copies the bytes, so the ByteString does not share the caller's array.
         */
        @JvmStatic
        fun ofBytes(vararg data: Byte): ByteString {
            return ByteString(data.copyOf(data.size))
        }

        /**
         * Binary-searches the newline-separated entries of [data] for the labels from [labelIndex] on,
         * joined by dots, and returns the matching entry, or null if there is none.
         */
        @JvmStatic
        fun lookupTrie(data: ByteString, labels: Array<ByteString>, labelIndex: Int): String? {
            // low and high bound a range of byte offsets, not entry indexes. Entries must be
            // sorted by unsigned bytes and each must end with a newline, the last one included,
            // because the forward scan stops only at a newline.
            var high = data.size
            var low = 0
            while (low < high) {
                var mid = (low + high) / 2
                // Move back to the start of the entry that holds the midpoint.
                while (mid > -1 && data[mid].toInt() != 10) {
                    mid--
                }
                // start is the byte after the newline found, or 0 when the scan reached -1.
                val start = mid + 1
                // Leaves end at the entry's terminating newline; scanning from start + 1 assumes
                // each entry holds at least one byte.
                var lineLength = 1
                var end = start + lineLength
                while (data[end].toInt() != 10) {
                    lineLength++
                    end = start + lineLength
                }
                val entryLength = end - start
                var currentLabel = labelIndex
                var expectDot = false
                var labelByte = 0
                var entryByte = 0
                var compareResult = 0
                // Compares the labels from labelIndex, joined by dots, with the entry one unsigned
                // byte at a time, stopping at a difference, at the entry's end or after the last
                // label.
                while (true) {
                    val labelValue: Int
                    if (expectDot) {
                        // '.'
                        labelValue = 46
                        expectDot = false
                    } else {
                        labelValue = labels[currentLabel][labelByte].toInt() and 0xff
                    }
                    compareResult = labelValue - (data[start + entryByte].toInt() and 0xff)
                    if (compareResult != 0) {
                        break
                    }
                    entryByte++
                    labelByte++
                    if (entryByte == entryLength) {
                        break
                    }
                    if (labels[currentLabel].size != labelByte) {
                        continue
                    }
                    if (currentLabel == labels.size - 1) {
                        break
                    }
                    // Setting labelByte to -1 lets the increment after the dot comparison bring it
                    // to 0 for the next label.
                    currentLabel++
                    labelByte = -1
                    expectDot = true
                }
                // A positive result means the query sorts after this entry, so the search resumes
                // past its newline; a negative one keeps only bytes before mid.
                if (compareResult >= 0) {
                    if (compareResult > 0) {
                        low = end + 1
                        continue
                    }
                    // A zero result means one side ran out, so there is a match only if neither
                    // side has bytes left. For labels [a, b] and entry a.b, all three bytes match,
                    // both counts are 0 and a.b is returned.
                    val entryBytesLeft = entryLength - entryByte
                    var labelBytesLeft = labels[currentLabel].size - labelByte
                    currentLabel++
                    while (currentLabel < labels.size) {
                        labelBytesLeft += labels[currentLabel].size
                        currentLabel++
                    }
                    if (labelBytesLeft >= entryBytesLeft) {
                        if (labelBytesLeft <= entryBytesLeft) {
                            return data.substring(start, entryLength + start).string(Charsets.UTF_8)
                        }
                        low = end + 1
                        continue
                    }
                }
                high = mid
            }
            return null
        }
        /**
         * Rejects odd-length input; each pair gives one byte as (first digit shl 4) + second
         * digit.
         */
        @JvmStatic
        fun decodeHex(str: String): ByteString {
            require(str.length % 2 == 0) { "Unexpected hex string: $str" }
            val bytes = ByteArray(str.length / 2) { index ->
                val pos = index * 2
                ((HexDigits.decodeDigit(str[pos]) shl 4) + HexDigits.decodeDigit(str[pos + 1])).toByte()
            }
            return ByteString(bytes)
        }
        /**
         * Pre-fills the ByteString's utf8 field with str, so its text form is the original string.
         */
        @JvmStatic
        fun encodeUtf8(str: String): ByteString {
            val bytes = str.toByteArray(Charsets.UTF_8)
            val byteString = ByteString(bytes)
            byteString.utf8 = str
            return byteString
        }
    }
}
