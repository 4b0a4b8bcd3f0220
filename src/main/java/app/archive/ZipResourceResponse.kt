/*
 * Serves the bytes of one ZIP entry from a random-access data source that is read in chunks,
 * optionally limited to a client byte range. asInputStream reads the entry's local header out of
 * the first chunk to find where the data starts, then slices either that chunk or the chunk
 * holding the range start as the initial bytes. A PrefetchInputStream hands those out first and
 * then pulls later chunks through a lambda until getLength() bytes are served, with deflated
 * entries wrapped in a raw Inflater. The response is one-shot: readStarted and aborted guard
 * asInputStream, while bytesServed and the chunk index are shared with the lambda. Chunks are
 * fetched through an LruCache keyed by their start and end.
 */
package app.archive

import android.util.Log
import android.util.LruCache
import app.webresource.PrefetchInputStream
import app.mediatype.ChunkRange
import app.mediatype.ResourceMetadata
import app.zip.ZipEntry
import com.telnetro.core.io.RandomAccessDataSource
import com.telnetro.core.io.ResourceRequestOptions
import com.telnetro.core.io.ResourceResponse
import com.telnetro.readingsystem.base.TelnetroReaderFramework
import com.telnetro.readingsystem.base.WebViewLogLevel
import java.io.IOException
import java.io.InputStream
import java.util.zip.Inflater
import java.util.zip.InflaterInputStream

internal class ZipResourceResponse(
    private val zipEntry: ZipEntry,
    options: ResourceRequestOptions,
    private val dataSource: RandomAccessDataSource,
    private val chunks: List<ChunkRange>,
    override val metadata: ResourceMetadata,
    private val cache: LruCache<String, ByteArray>
) : ResourceResponse {

    /**
     * ZIP method 0 means stored, and any other method is sent through raw inflate below.
     */
    private val compressed = zipEntry.compressionMethod != 0
    /**
     * Sizes and ranges count bytes as stored in the archive, so for a deflated entry a range
     * selects compressed bytes, not inflated output.
     */
    private val dataSize: Long = if (compressed) zipEntry.compressedSize else zipEntry.uncompressedSize

    /**
     * An open-ended range runs to the end of the stored data, e.g. start 100 with no end and
     * dataSize 500 gives 100-500.
     */
    private val range: ChunkRange? = options.range?.let { clientRange ->
        val effectiveEnd = clientRange.end ?: dataSize
        ChunkRange(clientRange.start, effectiveEnd)
    }

    private var readStarted = false
    private var aborted = false
    private var activeStream: InputStream? = null
    private var localHeaderLength = 0
    /**
     * Counts every byte handed to the stream, initial bytes included, and is compared against
     * getLength() to decide when to stop fetching.
     */
    private var bytesServed = 0
    private lateinit var firstChunkData: ByteArray

    /**
     * Closing the current stream and setting the flag makes both the next chunk pull and any later
     * asInputStream call fail.
     */
    override fun abort() {
        activeStream?.close()
        aborted = true
    }

    /**
     * Uses up the single read, so calling this after asInputStream, or twice, throws.
     */
    override fun asBytes(): ByteArray {
        return asInputStream().use { it.readBytes() }
    }

    override fun asInputStream(): InputStream {
        if (readStarted) {
            throw IllegalStateException("resource has already been read")
        } else if (aborted) {
            throw IllegalStateException("resource has been aborted")
        }

        readStarted = true
        val headerChunkData = fetchChunkBytes(chunks.first())

        // The first chunk holds the local file header at the entry's offset.
        val offset = zipEntry.localHeaderOffset

        // localHeaderOffset is used as an index into the first chunk's bytes, and the four bytes
        // there are read little-endian.
        if (headerChunkData.readInt(offset) != 0x04034b50) {
            // Local file header signature
            throw Exception("Bad local header start offset!")
        }

        // Name and extra-field lengths sit at bytes 26 and 28 of the 30-byte fixed local header,
        // and the data follows right after them.
        val fileNameLength = headerChunkData.readShort(offset + 26)
        val extraFieldLength = headerChunkData.readShort(offset + 28)

        // filename length (2) + extra field length (2) + 26
        localHeaderLength = 30 + fileNameLength + extraFieldLength

        // If the chunk holds more than the entry's data, only take the entry's bytes; the rest may belong to following entries.
        val endOffset = if (headerChunkData.size <= (zipEntry.localHeaderOffset + localHeaderLength + dataSize)) {
            headerChunkData.size
        } else {
            (zipEntry.localHeaderOffset + localHeaderLength + zipEntry.compressedSize).toInt()
        }

        // firstChunkData keeps only entry data, with the header and any trailing bytes of other
        // entries dropped.
        firstChunkData = headerChunkData.copyOfRange((zipEntry.localHeaderOffset + localHeaderLength), endOffset)

        // Find the chunk that holds the absolute position where the requested range starts
        val rangeStartingChunkIndex = range?.let { range ->
            chunks.indexOfFirst { chunkRange ->
                val rangeStartingOffsetPosition = (range.start
                        + localHeaderLength
                        + zipEntry.localHeaderOffset)

                // Example: first chunk 1000-2000, offset 10, header 40, range start 100 gives
                // 1150, which falls in chunk 0.
                val rangeStartAbsolutePosition = (rangeStartingOffsetPosition
                        + chunks.first().start)

                rangeStartAbsolutePosition < chunkRange.end &&
                        chunkRange.start <= rangeStartAbsolutePosition
            }
        }

        val computedRangeBytes = range?.let { innerRange ->
            val rangeStartChunkIndex = rangeStartingChunkIndex!!

            // rangeStartingChunkIndex is non-null whenever range is, because both come from the
            // same range.
            if (rangeStartChunkIndex == 0) {
                // The requested range starts in the first chunk; clamp its end to the data available there.
                val initialByteRangeEnd = innerRange.start.toInt() + innerRange.chunkLength().toInt()
                // Example: 300 data bytes in the first chunk and range 100-500 give end 500,
                // clamped to 300, so 200 bytes are served here and the rest by the lambda.
                val byteRangeEnd = initialByteRangeEnd.coerceAtMost(firstChunkData.size)
                val byteRangeStart = innerRange.start.toInt()

                firstChunkData.copyOfRange(byteRangeStart, byteRangeEnd)
            } else {
                // The requested range starts in a later chunk, which has to be fetched separately
                val rangeStartChunk = chunks[rangeStartChunkIndex]

                // Sum the lengths of all chunks before the starting chunk
                val precedingChunkIndexes = (rangeStartChunkIndex - 1 downTo 0)
                // reduce needs at least one element, which holds here since the index is above 0.
                val precedingChunksLength = precedingChunkIndexes.map { chunks[it].chunkLength() }.reduce { acc, i -> acc + i }

                val chunkData = fetchChunkBytes(rangeStartChunk)

                // Position of the starting chunk relative to the start of the entry's data
                val contentStartPosition = precedingChunksLength - zipEntry.localHeaderOffset - localHeaderLength
                // Example: chunks 0-1000 and 1000-2000, offset 10, header 40, range start 1200
                // give contentStartPosition 950 and a start of 250 within the second chunk.
                val byteRangeStart = innerRange.start - contentStartPosition
                val byteRangeEnd = byteRangeStart + innerRange.chunkLength()

                chunkData.copyOfRange(
                    byteRangeStart.toInt(),
                    byteRangeEnd.toInt().coerceAtMost(chunkData.size)
                )
            }
        }

        val initialBytes = computedRangeBytes ?: firstChunkData
        bytesServed = initialBytes.size
        // The lambda pre-increments this index, so each pull fetches the chunk after the last one
        // used.
        var rangeStartIndex = rangeStartingChunkIndex ?: 0

        // The stream starts with the initial bytes and pulls the following chunks through this lambda
        val prefetchInputStream = PrefetchInputStream(initialBytes, getLength()) {
            if (aborted) {
                throw IOException()
            }

            try {
                // Returning null is the stream's signal that no more chunks exist.
                if (bytesServed < getLength()) {
                    val nextChunkContent = fetchChunkBytes(chunks[++rangeStartIndex])
                    val contentLength = (getLength() - bytesServed).toInt()
                    // The last chunk is trimmed so the total never exceeds getLength(), e.g.
                    // length 500, 300 served and a 1000-byte chunk give 200 bytes.
                    val chunkLength = contentLength.coerceAtMost(nextChunkContent.size)
                    val content = nextChunkContent.copyOfRange(0, chunkLength)
                    bytesServed += content.size
                    return@PrefetchInputStream content
                } else {
                    // Everything has been served
                    return@PrefetchInputStream null
                }
            } catch (e: Exception) {
                // Fetch errors are logged and the stream then sees null, on which it raises
                // IOException, as the bytes owed are not all served.
                Log.e("ZipResourceResponse", e.message, e)
            }

            null
        }

        return if (compressed) {
            // Inflater(true) expects raw deflate data without a zlib header, which is how ZIP
            // stores deflated entries.
            InflaterInputStream(prefetchInputStream, Inflater(true)).also {
                activeStream = it
            }
        } else {
            prefetchInputStream.also {
                activeStream = it
            }
        }
    }

    private fun getLength(): Long = if (range != null) {
        range.chunkLength()
    } else {
        dataSize
    }

    private fun fetchChunkBytes(chunkRange: ChunkRange): ByteArray {
        // The key depends only on start and end, so every response sharing this cache reuses a
        // chunk already fetched for the same span.
        val chunkName = "${chunkRange.start}-${chunkRange.end}"

        // Locking on the ChunkRange instance makes concurrent callers holding that same object
        // wait, so one fetch fills the cache and the others read it.
        synchronized(chunkRange) {
            var bytes: ByteArray? = cache.get(chunkName)

            if (bytes == null) {
                val start = chunkRange.start
                val end = chunkRange.end
                bytes = dataSource.fetchChunk(start, end)

                // A short or long result is only logged, and the bytes are still cached and
                // returned.
                if (bytes.size.toLong() != (end - start)) {
                    val message =
                        "Expected RandomAccessDataSource.fetchChunk($start, $end) to return ${end - start} bytes of data. Actually got ${bytes.size} bytes."
                    // The message is logged only when the configured level's ordinal is at or
                    // below ERROR's.
                    if (TelnetroReaderFramework.webViewLogLevel.ordinal <= WebViewLogLevel.ERROR.ordinal) {
                        Log.e("TelnetroReaderFramework", message)
                    }
                }

                cache.put(chunkName, bytes)
            }

            return bytes!!
        }
    }

    private fun ChunkRange.chunkLength(): Long {
        return end - start
    }

    /**
     * Little-endian unsigned 16-bit read, giving a value from 0 to 65535.
     */
    private fun ByteArray.readShort(offset: Int): Int {
        return (this[offset].toInt() and 0xff) + ((this[offset + 1].toInt() and 0xff) shl 8)
    }

    /**
     * Little-endian 32-bit read, and a set top bit makes the Int negative.
     */
    private fun ByteArray.readInt(offset: Int): Int {
        return (this[offset].toInt() and 0xff) +
                ((this[offset + 1].toInt() and 0xff) shl 8) +
                ((this[offset + 2].toInt() and 0xff) shl 16) +
                ((this[offset + 3].toInt() and 0xff) shl 24)
    }
}
