/*
 * Turns a list of headers into an HPACK header block and writes it to sink as HTTP/2 frames. For
 * each header, headers looks for a full or name-only match first in HpackStaticTable and then in
 * hpackWriter's dynamic table. It then emits an indexed field, a literal with an indexed name, or
 * a literal with a new name. hpackWriter is built over hpackBuffer, and headers takes the block
 * size from that buffer and cuts it into a HEADERS frame plus CONTINUATION frames no longer than
 * maxFrameSize, each preceded by frameHeader's 9 bytes. After close, headers throws IOException.
 */
package transport.http2

import java.io.Closeable
import java.io.IOException
import java.util.Locale
import java.util.logging.Level
import jf.f_2
import jf.o_2

/**
 * Writes HTTP/2 HEADERS and CONTINUATION frames, HPACK-encoding the header block.
 */
class Http2Writer(
    val sink: o_2
) : Closeable {
    val hpackBuffer = f_2()

    // Largest payload written in a single frame.
    var maxFrameSize: Int = 16_384
    val hpackWriter = HpackWriter(hpackBuffer)
    var closed = false

    /** Encodes `headerBlock` and writes it as a HEADERS frame plus any CONTINUATION frames. */
    @Throws(IOException::class)
    fun headers(streamId: Int, headerBlock: List<Header>, outFinished: Boolean) {
        if (closed) throw IOException("closed")

        var reference: Int
        var literal: Int
        for (header in headerBlock) {
            val nu = header.name.j()
            val value1 = header.value

            val field = HpackStaticTable.NAME_TO_FIRST_INDEX[nu]

            if (field != null) {
                val staticIndex = field
                // Static positions are zero-based and HPACK indexes are one-based, so position 0
                // becomes reference 1.
                reference = staticIndex + 1
                // For references 2 to 7 the value is checked against the matched entry and the one
                // after it. Position 1 (reference 2) whose value equals entry 2's value gives
                // reference 3, while a value matching neither keeps only the name index in
                // literal.
                if (reference in 2..7) {
                    if (HpackStaticTable.STATIC_HEADER_TABLE[staticIndex].value == value1) {
                        literal = reference
                    } else if (HpackStaticTable.STATIC_HEADER_TABLE[reference].value == value1) {
                        literal = reference
                        reference += 1
                    } else {
                        literal = reference
                        reference = -1
                    }
                } else {
                    literal = reference
                    reference = -1
                }
            } else {
                reference = -1
                literal = -1
            }

            // Check for dynamic table match.
            if (reference == -1) {
                // Positions after nextHeaderIndex map to indexes placed after the static ones:
                // with nextHeaderIndex 5 and a 61-entry static table, position 6 gives 62. The
                // first full match stops the scan, and a name match fills literal only if no
                // static or earlier name match already did.
                var dynamicIndex = hpackWriter.nextHeaderIndex + 1
                while (dynamicIndex < hpackWriter.dynamicTable.size) {
                    if (hpackWriter.dynamicTable[dynamicIndex].name == nu) {
                        if (hpackWriter.dynamicTable[dynamicIndex].value == value1) {
                            reference = (dynamicIndex - hpackWriter.nextHeaderIndex) + HpackStaticTable.STATIC_HEADER_TABLE.size
                            break
                        } else if (literal == -1) {
                            literal = (dynamicIndex - hpackWriter.nextHeaderIndex) + HpackStaticTable.STATIC_HEADER_TABLE.size
                        }
                    }
                    dynamicIndex++
                }
            }

            if (reference != -1) {
                // Indexed Header Field (7-bit prefix).
                hpackWriter.writeInt(reference, 127, 128)
            } else {
                if (literal == -1) {
                    // Literal Header Field with Incremental Indexing – New Name.
                    hpackWriter.out.D(64)
                    hpackWriter.writeByteString(nu)
                    hpackWriter.writeByteString(value1)
                    hpackWriter.insertIntoDynamicTable(header)
                } else {
                    // Literal Header not Indexed - Indexed Name (4-bit prefix).
                    if (nu.g(HpackStaticTable.PSEUDO_PREFIX, HpackStaticTable.PSEUDO_PREFIX.b()) &&
                        Header.RESPONSE_STATUS != nu
                    ) {
                        // These headers are written without insertIntoDynamicTable, so they add
                        // nothing to the dynamic table.
                        hpackWriter.writeInt(literal, 15, 0)
                        hpackWriter.writeByteString(value1)
                    } else {
                        // Literal Header Field with Incremental Indexing - Indexed Name (6-bit prefix).
                        hpackWriter.writeInt(literal, 63, 64)
                        hpackWriter.writeByteString(value1)
                        hpackWriter.insertIntoDynamicTable(header)
                    }
                }
            }
        }

        val byteCount = hpackBuffer.c
        val length = minOf(maxFrameSize.toLong(), byteCount).toInt()
        // 0x4 = END_HEADERS, 0x1 = END_STREAM
        var flags = if (byteCount == length.toLong()) 0x4 else 0
        if (outFinished) flags += 0x1
        // 0x1 = HEADERS frame
        frameHeader(streamId, length, 0x1, flags.toByte())
        sink.G(hpackBuffer, length.toLong())

        // Example: a 40,000-byte block with maxFrameSize 16,384 gives a HEADERS frame of 16,384
        // without END_HEADERS, then CONTINUATION frames of 16,384 and 7,232, and only the last of
        // these is flagged 0x4. END_STREAM goes only on the HEADERS frame.
        if (byteCount > length) writeContinuationFrames(streamId, byteCount - length)
    }

    private fun writeContinuationFrames(streamId: Int, byteCount: Long) {
        var remaining = byteCount
        while (remaining > 0) {
            val length = Math.min(maxFrameSize.toLong(), remaining).toInt()
            // remaining is lowered before the flag is chosen, so only the frame that brings it to
            // 0 gets END_HEADERS.
            remaining -= length.toLong()
            // 0x9 = CONTINUATION frame, 0x4 = END_HEADERS on the last one
            frameHeader(streamId, length, 0x9,
                (if (remaining == 0L) 0x4 else 0).toByte())
            sink.G(hpackBuffer, length.toLong())
        }
    }

    @Synchronized override fun close() {
        closed = true
        sink.close()
    }

    fun frameHeader(
        streamId: Int, length: Int, type: Byte, flags: Byte
    ) {
        if (Http2Logger.logger.isLoggable(Level.FINE)) {
            Http2Logger.logger.fine(
                Http2Frames.formatHeader(
                    false, streamId, length, type, flags))
        }
        // Calls from this class already cap length at maxFrameSize, so for them only the stream-id
        // check can throw.
        if (length > maxFrameSize) {
            throw IllegalArgumentException(
                String.format(
                    Locale.US,
                    "FRAME_SIZE_ERROR length > %d: %d", maxFrameSize, length))
        }
        if (streamId and 0x80000000.toInt() != 0) {
            throw IllegalArgumentException(String.format(
                Locale.US,"reserved bit set: %s", streamId))
        }
        // The length goes out as 24 bits, high byte first, so 16,384 becomes 0x00 0x40 0x00. The
        // type and flags bytes follow, then the stream id with its reserved bit masked off.
        sink.writeByte((length ushr 16) and 0xff)
        sink.writeByte((length ushr 8) and 0xff)
        sink.writeByte(length and 0xff)
        sink.writeByte(type.toInt() and 0xff)
        sink.writeByte(flags.toInt() and 0xff)
        sink.writeInt(streamId and 0x7fffffff)
    }
}
