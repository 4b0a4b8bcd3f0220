/*
 * Presents a series of byte chunks as one InputStream of fixed total length, asking getNextChunk
 * for a new chunk only once the current one is used up. position counts bytes across all chunks
 * and ends the stream at length, while chunkPosition indexes the current buffer.
 */
package app.webresource

import java.io.IOException
import java.io.InputStream

class PrefetchInputStream(initialChunk: ByteArray, val length: Long, val getNextChunk: () -> ByteArray?) : InputStream() {

    private var buffer: ByteArray = initialChunk
    private var bufferLength: Int = initialChunk.size
    private var position: Int = 0
    private var chunkPosition: Int = 0
    private var closed = false

    override fun read(): Int {
        if (closed) throw IOException("Input stream has been closed")

        if (position >= length) {
            return -1

        } else if (chunkPosition >= bufferLength) {
            // A null chunk before length bytes have been read is an error, not end of stream.
            getNextChunk()?.also {
                buffer = it
                bufferLength = it.size
                chunkPosition = 0
            } ?: throw IOException()
        }

        // Byte -> UByte -> UInt -> Int
        return buffer[chunkPosition++].toUByte().toUInt().toInt().also { position++ }
    }

    override fun read(destinationArray: ByteArray, off: Int, len: Int): Int {
        if (closed) throw IOException("Input stream has been closed")

        if (position >= length) {
            return -1

        } else if (chunkPosition >= bufferLength) {
            getNextChunk()?.also {
                buffer = it
                bufferLength = it.size
                chunkPosition = 0
            } ?: throw IOException()
        }

        // Copies only what remains in the current chunk, so a call may return fewer than len bytes
        // even when more chunks follow.
        val numBytesToCopy = minOf(len, bufferLength - chunkPosition)

        System.arraycopy(buffer, chunkPosition, destinationArray, off, numBytesToCopy)
        chunkPosition += numBytesToCopy
        position += numBytesToCopy

        return numBytesToCopy
    }

    override fun close() {
        super.close()
        closed = true
    }
}
