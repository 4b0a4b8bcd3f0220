package app.zip

import app.mediatype.ChunkRange
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * What a zip resource provider needs to serve an archive's entries: the entries of its central
 * directory, the chunks (byte ranges of the archive) they are fetched in, the end of central
 * directory record that identifies the archive, and the EPUB package document it names.
 *
 * @param entries The central directory's entries, in its order.
 * @param chunks Byte ranges of the archive; an entry's chunks follow each other without a gap.
 * @param endRecord Where the end of central directory record lies and its checksum.
 * @param rootFile The package document that META-INF/container.xml names first.
 */
data class ZipArchiveInformation(
    val entries: List<ZipEntry>,
    val chunks: List<ChunkRange>,
    val endRecord: EndRecord,
    val rootFile: RootFile
) {
    /**
     * @param chunkIndex Index in [chunks] of the chunk that holds the record.
     * @param range The record's bytes, counted from the start of that chunk (end exclusive).
     * @param checksum Lowercase hex SHA-256 of the record's bytes.
     */
    data class EndRecord(
        val chunkIndex: Int,
        val range: ChunkRange,
        val checksum: String
    )

    /**
     * @param path The package document's path in the archive; empty when the archive holds no
     * META-INF/container.xml (it is not an EPUB).
     */
    data class RootFile(
        val path: String
    )

    /**
     * Writes fields only; the caller opens and closes the enclosing object. parse reads these same
     * field names back, so a rename must be made in both.
     */
    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        generator.writeArrayFieldStart("entries")
        for (entry in entries) {
            generator.writeStartObject()
            // ZipEntry.serialize writes fields only, so each entry's object is opened and closed
            // here.
            entry.serialize(generator)
            generator.writeEndObject()
        }
        generator.writeEndArray()
        generator.writeArrayFieldStart("chunks")
        for (chunk in chunks) {
            writeRange(generator, chunk)
        }
        generator.writeEndArray()
        generator.writeObjectFieldStart("endRecord")
        generator.writeNumberField("chunkIndex", endRecord.chunkIndex)
        /**
         * The range is a nested object under its field name; writeRange opens and closes it.
         */
        generator.writeFieldName("range")
        writeRange(generator, endRecord.range)
        generator.writeStringField("checksum", endRecord.checksum)
        generator.writeEndObject()
        generator.writeObjectFieldStart("rootFile")
        generator.writeStringField("path", rootFile.path)
        generator.writeEndObject()
    }

    companion object {
        @Throws(IOException::class)
        fun parse(node: ObjectNode): ZipArchiveInformation {
            // Every property is required. A missing one, or a non-object where an object is
            // expected, throws IOException naming the type and the property.
            val entries = property(node, "entries", "ZipArchiveInformation").map {
                ZipEntry.parse(objectNode(it, "ZipEntry"))
            }
            // asLong gives 0 for a value that is not numeric, not an error.
            val chunks = property(node, "chunks", "ZipArchiveInformation").map { parseRange(it) }
            val endRecordNode = objectNode(property(node, "endRecord", "ZipArchiveInformation"), "EndRecord")
            val endRecord = EndRecord(
                chunkIndex = property(endRecordNode, "chunkIndex", "EndRecord").asInt(),
                range = parseRange(property(endRecordNode, "range", "EndRecord")),
                checksum = property(endRecordNode, "checksum", "EndRecord").asText()
            )
            val rootFileNode = objectNode(property(node, "rootFile", "ZipArchiveInformation"), "RootFile")
            // An empty path is kept as it is; it marks an archive that is not an EPUB.
            val rootFile = RootFile(path = property(rootFileNode, "path", "RootFile").asText())
            return ZipArchiveInformation(entries, chunks, endRecord, rootFile)
        }

        private fun writeRange(generator: JsonGenerator, range: ChunkRange) {
            generator.writeStartObject()
            generator.writeNumberField("start", range.start)
            generator.writeNumberField("end", range.end)
            generator.writeEndObject()
        }

        private fun parseRange(node: JsonNode): ChunkRange {
            val rangeNode = objectNode(node, "ChunkRange")
            return ChunkRange(
                property(rangeNode, "start", "ChunkRange").asLong(),
                property(rangeNode, "end", "ChunkRange").asLong()
            )
        }

        private fun property(node: ObjectNode, name: String, typeName: String): JsonNode =
            node.get(name) ?: throw IOException("JsonParser: Property missing when parsing $typeName: '$name'")

        private fun objectNode(node: JsonNode, typeName: String): ObjectNode =
            node as? ObjectNode
                ?: throw IOException("JsonParser: Expected an object when parsing $typeName. Actual: $node")
    }
}
