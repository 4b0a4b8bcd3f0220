/*
 * Serves the entries of a ZIP archive, described up front by a ZipArchiveInformation, as resources
 * read from a random-access data source. Entries and their metadata are indexed by name once, at
 * construction. fetchInternal finds an entry, checks any range, slices out its chunks and hands
 * them, with one shared chunk cache, to a ZipResourceResponse. createProvider accepts an archive
 * only if its end record bytes match a stored SHA-256, and the serialize method writes the
 * description back out for loadZipResourceProvider.
 */
package app.archive

import app.mediatype.ResourceMetadata
import app.serialization.ArchiveEnvelope
import app.util.ChecksumUtils
import app.zip.ZipArchiveInformation
import app.webresource.ResourceNotFoundException
import app.zip.ZipEntry
import com.telnetro.core.io.RandomAccessDataSource
import com.telnetro.core.io.ResourceProvider
import com.telnetro.core.io.ResourceRequestOptions
import com.telnetro.core.io.ResourceResponse
import com.telnetro.core.io.ZipResourceProvider

abstract class AbstractZipResourceProvider(
    private val dataSource: RandomAccessDataSource,
    private val zipArchiveInformation: ZipArchiveInformation,
    private val chunkCacheSize: Int
) : ResourceProvider {
    /**
     * Every response this provider creates shares this cache, so chunks read once can serve later
     * reads.
     */
    private val cache: ChunkCache = ChunkCache(chunkCacheSize)
    /**
     * associateBy keeps the last of any duplicate names.
     */
    private val entries: Map<String, ZipEntry> = zipArchiveInformation.entries.associateBy { it.name }
    /**
     * Method 0 is the ZIP stored method, where the bytes lie uncompressed in the archive.
     */
    val resourceManifestInternal: List<ResourceMetadata> = zipArchiveInformation.entries.map { entry ->
        ResourceMetadata(
            isStored = entry.compressionMethod == 0,
            path = entry.name,
            size = entry.uncompressedSize
        )
    }

    private val metadataMap: Map<String, ResourceMetadata> = resourceManifestInternal.associateBy { it.path }

    companion object {
        fun createProvider(
            endRecordChunk: ByteArray,
            zipArchiveInformation: ZipArchiveInformation,
            dataSource: RandomAccessDataSource,
            chunkCacheSize: Int
        ): ZipResourceProvider {
            // Verify archive checksum
            val endRecord = zipArchiveInformation.endRecord
            // The end record range is converted to Int indices, so it must lie inside endRecordChunk
            // or copyOfRange throws.
            val eocdData = endRecordChunk.copyOfRange(endRecord.range.start.toInt(), endRecord.range.end.toInt())
            val checksum = ChecksumUtils.sha256(eocdData)
            // The digest is compared as lowercase two-digit hex for each byte.
            if (checksum.joinToString("") { "%02x".format(it) } != endRecord.checksum) {
                throw InvalidChecksumException()
            }

            return ZipResourceProvider(dataSource, zipArchiveInformation, chunkCacheSize)
        }
    }

    private fun validateRange(options: ResourceRequestOptions, entry: ZipEntry) {
        val range = options.range
        if (range != null) {
            if (entry.compressionMethod != 0) {
                throw IllegalArgumentException("range requests are not supported for compressed resources")
            }
            // A null end skips this check, and an end equal to the size passes, so the end is
            // exclusive. Example: with size 100, end 100 passes and end 101 throws.
            if (entry.uncompressedSize < (range.end ?: Long.MIN_VALUE)) {
                throw IllegalArgumentException("range end is out of the bound of the file")
            }
            // A null end counts as MAX_VALUE and passes; otherwise the end must exceed the start.
            if ((range.end ?: Long.MAX_VALUE) <= range.start) {
                throw IllegalArgumentException("end of range must be greater than start of range: ${range.end} is not greater than ${range.start}")
            }
            if (range.start < 0) {
                throw IllegalArgumentException("start of range must not be lower than 0")
            }
            if (range.start >= entry.uncompressedSize) {
                throw IllegalArgumentException("range start is out of the bound of the file")
            }
        }
    }

    fun fetchInternal(path: String, options: ResourceRequestOptions): ResourceResponse {
        val entry = entries[path]
        return if (entry != null) {
            validateRange(options, entry)

            // An entry owns chunkCount consecutive chunks starting at chunkStart, and subList
            // throws if they run past the end of the list.
            val entryChunks = zipArchiveInformation.chunks.subList(
                entry.chunkStart,
                entry.chunkStart + entry.chunkCount
            )

            // Metadata goes through fetchMetadata, so a subclass override decides what the
            // response reports.
            ZipResourceResponse(
                entry,
                options,
                dataSource,
                entryChunks,
                fetchMetadata(path, options),
                cache
            )
        } else {
            throw ResourceNotFoundException()
        }
    }

    fun fetchMetadataInternal(path: String, options: ResourceRequestOptions): ResourceMetadata {
        return metadataMap[path] ?: throw ResourceNotFoundException()
    }

    /**
     * Produces the same header plus JSON format that loadZipResourceProvider parses, so the two must
     * change together.
     */
    fun getSerializedZipArchiveInformationInternal(): ByteArray {
        // The source size is recorded so the loader can reject a blob paired with a different
        // source.
        val envelope = ArchiveEnvelope(
            size = dataSource.size,
            zipArchiveInformation = zipArchiveInformation
        )
        return EnvelopeEncoder(envelope).encodedBytes
    }
}
