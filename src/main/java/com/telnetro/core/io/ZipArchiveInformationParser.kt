package com.telnetro.core.io

import app.archive.loadZipResourceProvider
import app.mediatype.ChunkRange
import app.util.ChecksumUtils
import app.zip.ZipArchiveInformation
import app.zip.ZipEntry
import java.io.ByteArrayInputStream
import java.util.zip.Inflater
import java.util.zip.InflaterInputStream
import java.util.zip.ZipException
import javax.xml.parsers.DocumentBuilderFactory

/**
 * Builds [ZipArchiveInformation]: from the serialized form a provider wrote, or from the archive
 * itself by reading its end of central directory record and central directory.
 */
object ZipArchiveInformationParser {
    /**
     * Target length of a chunk. It exceeds the largest possible local file header (30 bytes and two
     * 16-bit lengths), so an entry's first chunk always holds the entry's whole local header.
     */
    private const val CHUNK_SIZE = 256 * 1024

    /**
     * Fixed parts of the ZIP format: the record signatures, read little-endian, and the lengths of
     * the fixed header parts that precede their variable-length fields.
     */
    private const val END_RECORD_SIGNATURE = 0x06054b50
    private const val END_RECORD_SIZE = 22
    private const val CENTRAL_HEADER_SIGNATURE = 0x02014b50
    private const val CENTRAL_HEADER_SIZE = 46
    private const val LOCAL_HEADER_SIZE = 30
    private const val CONTAINER_PATH = "META-INF/container.xml"
    private const val CONTAINER_NAMESPACE = "urn:oasis:names:tc:opendocument:xmlns:container"

    /**
     * Decodes what [ZipResourceProvider.getSerializedZipArchiveInformation] wrote and checks it
     * against [dataSource] (size and end record checksum), as [loadZipResourceProvider] does; a
     * failure is thrown as its TelnetroException.
     */
    suspend fun parse(
        serializedZipArchiveInformation: ByteArray,
        dataSource: RandomAccessDataSource
    ): ZipArchiveInformation =
        // The provider built for the check is dropped; its cache is never filled.
        when (val result = loadZipResourceProvider(dataSource, serializedZipArchiveInformation, 1)) {
            is TelnetroResult.Success -> result.data.zipArchiveInformation
            is TelnetroResult.Error -> throw result.exception
        }

    /**
     * Reads the archive in [dataSource]: its end of central directory record, the central
     * directory's entries, and the package document that META-INF/container.xml names. ZIP64
     * archives are not supported.
     */
    fun parse(dataSource: RandomAccessDataSource): ZipArchiveInformation {
        val size = dataSource.size

        // The end record is the last thing in the archive, followed only by its comment (at most
        // 65535 bytes); it is searched backwards from the end.
        val tailStart = maxOf(0L, size - END_RECORD_SIZE - 0xffff)
        // At most 22 + 65535 bytes are read; a smaller file is read whole.
        val tail = dataSource.fetchChunk(tailStart, size)
        var recordOffset = tail.size - END_RECORD_SIZE
        // The scan runs backwards from the last possible start. A candidate is accepted only if
        // the comment length it declares does not run past the end of the file.
        while (recordOffset >= 0 && !(tail.readInt(recordOffset) == END_RECORD_SIGNATURE &&
                    recordOffset + END_RECORD_SIZE + tail.readShort(recordOffset + 20) <= tail.size)) {
            recordOffset--
        }
        if (recordOffset < 0) {
            throw ZipException("End of central directory record not found")
        }
        // Offsets within the record: 10 is the total entry count, 12 the directory size, 16 the
        // directory offset and 20 the comment length. The 32-bit fields are widened as unsigned,
        // so values above 2 GiB stay positive.
        val entryCount = tail.readShort(recordOffset + 10)
        val directorySize = tail.readInt(recordOffset + 12).toUInt().toLong()
        val directoryOffset = tail.readInt(recordOffset + 16).toUInt().toLong()
        val recordLength = END_RECORD_SIZE + tail.readShort(recordOffset + 20)
        // All-ones values mean the real field is held in a ZIP64 record.
        if (entryCount == 0xffff || directorySize == 0xffffffffL || directoryOffset == 0xffffffffL) {
            throw ZipException("ZIP64 archives are not supported")
        }

        val directory = dataSource.fetchChunk(directoryOffset, directoryOffset + directorySize)
        val centralEntries = ArrayList<CentralEntry>(entryCount)
        var position = 0
        repeat(entryCount) {
            // Each header must lie inside the directory and start with its signature before its
            // fields are read; otherwise ZipException is thrown, not an index error.
            if (position + CENTRAL_HEADER_SIZE > directory.size ||
                directory.readInt(position) != CENTRAL_HEADER_SIGNATURE) {
                throw ZipException("Bad central directory entry at offset ${directoryOffset + position}")
            }
            // Offsets within the 46-byte header: 28, 30 and 32 hold the name, extra and comment
            // lengths, 10 the method, 20 and 24 the sizes, 42 the local header offset. The name
            // follows the header.
            val nameLength = directory.readShort(position + 28)
            val extraLength = directory.readShort(position + 30)
            val commentLength = directory.readShort(position + 32)
            centralEntries += CentralEntry(
                name = String(directory, position + CENTRAL_HEADER_SIZE, nameLength, Charsets.UTF_8),
                compressionMethod = directory.readShort(position + 10),
                compressedSize = directory.readInt(position + 20).toUInt().toLong(),
                uncompressedSize = directory.readInt(position + 24).toUInt().toLong(),
                headerOffset = directory.readInt(position + 42).toUInt().toLong()
            )
            // The next header follows this one's name, extra field and comment. Example: a 20-byte
            // name with no extra field or comment advances position by 66.
            position += CENTRAL_HEADER_SIZE + nameLength + extraLength + commentLength
        }

        // chunks is mutable so the end record's chunk can be appended last.
        val (entries, chunks) = chunkEntries(centralEntries, directoryOffset)

        // The end record gets a chunk of its own, so loading a provider fetches only its bytes.
        val recordStart = tailStart + recordOffset
        chunks += ChunkRange(recordStart, recordStart + recordLength)
        // The record bytes include its comment, and the checksum covers all of them.
        val record = tail.copyOfRange(recordOffset, recordOffset + recordLength)
        val endRecord = ZipArchiveInformation.EndRecord(
            chunkIndex = chunks.lastIndex,
            range = ChunkRange(0, recordLength.toLong()),
            checksum = ChecksumUtils.sha256(record).joinToString("") { "%02x".format(it) }
        )

        // With no container entry, or a container without a rootfile, the path is empty.
        val rootFilePath = centralEntries.lastOrNull { it.name == CONTAINER_PATH }
            ?.let { readRootFilePath(readEntry(dataSource, it)) }
            .orEmpty()

        return ZipArchiveInformation(
            entries = entries,
            chunks = chunks,
            endRecord = endRecord,
            rootFile = ZipArchiveInformation.RootFile(rootFilePath)
        )
    }

    /**
     * Not a data class: chunkEntries keys a HashMap by it, and identity equality keeps entries
     * with equal fields apart. headerOffset is absolute in the archive.
     */
    private class CentralEntry(
        val name: String,
        val compressionMethod: Int,
        val compressedSize: Long,
        val uncompressedSize: Long,
        val headerOffset: Long
    )

    /**
     * Cuts the archive's entry area into chunks. An entry spans from its local header to the next
     * entry's (or to the central directory). Entries that fit together into [CHUNK_SIZE] share a
     * chunk; a longer entry starts a chunk of its own and is cut into [CHUNK_SIZE] pieces, its last
     * piece staying open for the small entries that follow. The entries keep the central
     * directory's order.
     */
    private fun chunkEntries(
        centralEntries: List<CentralEntry>,
        directoryOffset: Long
    ): Pair<List<ZipEntry>, MutableList<ChunkRange>> {
        val chunks = ArrayList<ChunkRange>()
        val zipEntries = HashMap<CentralEntry, ZipEntry>()
        /**
         * Chunks are cut in archive order, which can differ from the central directory's.
         */
        val byOffset = centralEntries.sortedBy { it.headerOffset }
        /**
         * A negative openStart means no chunk is open. The open chunk [openStart, openEnd) is
         * added to chunks only once nothing more can join it.
         */
        var openStart = -1L
        var openEnd = -1L

        byOffset.forEachIndexed { index, entry ->
            val start = entry.headerOffset
            // maxOf keeps the span from going negative when the next offset is not past this one.
            val spanEnd = maxOf(start, byOffset.getOrNull(index + 1)?.headerOffset ?: directoryOffset)

            // An entry joins the open chunk only when it starts where that chunk ends and the
            // total stays within CHUNK_SIZE. Example: a 200 KiB open chunk and a 40 KiB entry
            // become one 240 KiB chunk.
            if (openStart >= 0 && openEnd == start && spanEnd - openStart <= CHUNK_SIZE) {
                openEnd = spanEnd
                // The open chunk is not in chunks yet, so its index will be chunks.size.
                zipEntries[entry] = entry.toZipEntry((start - openStart).toInt(), chunks.size, 1)
            } else {
                if (openStart >= 0) {
                    chunks += ChunkRange(openStart, openEnd)
                }
                val firstChunk = chunks.size
                var pieceStart = start
                var pieceEnd = minOf(spanEnd, start + CHUNK_SIZE)
                // Full CHUNK_SIZE pieces are added, and the remainder stays open. Example: a 600
                // KiB span gives two 256 KiB chunks plus an open 88 KiB one, so chunkCount is 3.
                while (pieceEnd < spanEnd) {
                    chunks += ChunkRange(pieceStart, pieceEnd)
                    pieceStart = pieceEnd
                    pieceEnd = minOf(spanEnd, pieceStart + CHUNK_SIZE)
                }
                openStart = pieceStart
                openEnd = pieceEnd
                zipEntries[entry] = entry.toZipEntry(0, firstChunk, chunks.size - firstChunk + 1)
            }
        }
        /**
         * Adds the last open chunk, which nothing follows.
         */
        if (openStart >= 0) {
            chunks += ChunkRange(openStart, openEnd)
        }

        /**
         * getValue never misses, because every entry was put into the map in the loop.
         */
        return centralEntries.map { zipEntries.getValue(it) } to chunks
    }

    private fun CentralEntry.toZipEntry(localHeaderOffset: Int, chunkStart: Int, chunkCount: Int) = ZipEntry(
        name = name,
        compressionMethod = compressionMethod,
        compressedSize = compressedSize,
        uncompressedSize = uncompressedSize,
        localHeaderOffset = localHeaderOffset,
        chunkStart = chunkStart,
        chunkCount = chunkCount
    )

    /** The entry's data, inflated when it is deflated. */
    private fun readEntry(dataSource: RandomAccessDataSource, entry: CentralEntry): ByteArray {
        val header = dataSource.fetchChunk(entry.headerOffset, entry.headerOffset + LOCAL_HEADER_SIZE)
        // The data start comes from the local header, whose name and extra lengths (offsets 26 and
        // 28) can differ from the central directory's.
        val dataStart = entry.headerOffset + LOCAL_HEADER_SIZE + header.readShort(26) + header.readShort(28)
        val data = dataSource.fetchChunk(dataStart, dataStart + entry.compressedSize)
        return if (entry.compressionMethod == 0) {
            data
        } else {
            // Deflated ZIP data has no zlib header, so Inflater(true) is used. Every method other
            // than 0 is inflated.
            InflaterInputStream(ByteArrayInputStream(data), Inflater(true)).use { it.readBytes() }
        }
    }

    /** The full-path of the container document's first rootfile, or null. */
    private fun readRootFilePath(container: ByteArray): String? {
        // Namespace awareness is needed for getElementsByTagNameNS to match the container
        // namespace.
        val factory = DocumentBuilderFactory.newInstance().apply { isNamespaceAware = true }
        val document = factory.newDocumentBuilder().parse(ByteArrayInputStream(container))
        // item(0) is the first rootfile in document order, or null when there is none.
        val rootFile = document.getElementsByTagNameNS(CONTAINER_NAMESPACE, "rootfile").item(0)
            as? org.w3c.dom.Element
        // getAttribute gives an empty string when full-path is absent.
        return rootFile?.getAttribute("full-path")
    }

    /**
     * Little-endian, as every ZIP field is; the result ranges from 0 to 65535.
     */
    private fun ByteArray.readShort(offset: Int): Int {
        return (this[offset].toInt() and 0xff) + ((this[offset + 1].toInt() and 0xff) shl 8)
    }

    /**
     * Little-endian. The result is a signed Int, so callers widen sizes and offsets with toUInt().
     */
    private fun ByteArray.readInt(offset: Int): Int {
        return (this[offset].toInt() and 0xff) +
                ((this[offset + 1].toInt() and 0xff) shl 8) +
                ((this[offset + 2].toInt() and 0xff) shl 16) +
                ((this[offset + 3].toInt() and 0xff) shl 24)
    }
}
