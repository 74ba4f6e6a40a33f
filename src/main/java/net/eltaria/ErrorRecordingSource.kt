package net.eltaria

import java.io.IOException
import stream.DataBuffer
import stream.ForwardingInput
import stream.Input

/** Forwards reads to its delegate and records any [IOException] on [owner] before rethrowing it. */
class ErrorRecordingSource(@JvmField val owner: ErrorTrackingBody, delegate: Input) : ForwardingInput(delegate) {
    override fun read(sink: DataBuffer, byteCount: Long): Long {
        try {
            return delegate.read(sink, byteCount)
        } catch (e: IOException) {
            // The exception is stored before rethrowing, so the owner still sees it if the caller
            // swallows it.
            owner.recordedException = e
            throw e
        }
    }
}
