package app.zip

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * One entry of a zip archive's central directory, with the run of archive chunks that holds it.
 *
 * @param name The entry's path inside the archive.
 * @param compressionMethod 0 for stored, 8 for deflated.
 * @param compressedSize The size of the entry's data as held in the archive.
 * @param uncompressedSize The size of the entry's data once inflated.
 * @param localHeaderOffset Where the entry's local file header starts, counted from the start of
 * its first chunk.
 * @param chunkStart Index of the entry's first chunk in [ZipArchiveInformation.chunks].
 * @param chunkCount How many chunks, from [chunkStart] on, the local header and data span.
 */
data class ZipEntry(
    val name: String,
    val compressionMethod: Int,
    val compressedSize: Long,
    val uncompressedSize: Long,
    val localHeaderOffset: Int,
    val chunkStart: Int,
    val chunkCount: Int
) {
    /**
     * Writes fields only; ZipArchiveInformation.serialize opens and closes the object around each
     * entry. The names must match those that parse reads.
     */
    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        generator.writeStringField("name", name)
        generator.writeNumberField("compressionMethod", compressionMethod)
        generator.writeNumberField("compressedSize", compressedSize)
        generator.writeNumberField("uncompressedSize", uncompressedSize)
        generator.writeNumberField("localHeaderOffset", localHeaderOffset)
        generator.writeNumberField("chunkStart", chunkStart)
        generator.writeNumberField("chunkCount", chunkCount)
    }

    companion object {
        @Throws(IOException::class)
        fun parse(node: ObjectNode): ZipEntry {
            // All seven properties are required, and a missing one throws IOException. Values are
            // read leniently: asInt and asLong give 0 for a value that is not numeric.
            fun property(name: String) = node.get(name)
                ?: throw IOException("JsonParser: Property missing when parsing ZipEntry: '$name'")
            return ZipEntry(
                name = property("name").asText(),
                compressionMethod = property("compressionMethod").asInt(),
                compressedSize = property("compressedSize").asLong(),
                uncompressedSize = property("uncompressedSize").asLong(),
                localHeaderOffset = property("localHeaderOffset").asInt(),
                chunkStart = property("chunkStart").asInt(),
                chunkCount = property("chunkCount").asInt()
            )
        }
    }
}
