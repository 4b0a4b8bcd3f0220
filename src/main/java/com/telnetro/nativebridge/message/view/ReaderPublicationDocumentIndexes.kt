package com.telnetro.nativebridge.message.view

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * Names one reader document by the index of its publication and its index in that publication's
 * spine; only these two numbers cross the bridge, not the document objects.
 */
data class ReaderPublicationDocumentIndexes(
    val publicationIndex: Int,
    val indexInSpine: Int,
) {
    /**
     * Writes the fields only; the caller opens and closes the enclosing object.
     */
    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        // These field names must match the keys parse reads. Renaming one side alone makes parse
        // throw for a missing property.
        generator.writeFieldName("publicationIndex")
        generator.writeNumber(publicationIndex)
        generator.writeFieldName("indexInSpine")
        generator.writeNumber(indexInSpine)
    }

    companion object {
        @Throws(IOException::class)
        fun parse(node: ObjectNode): ReaderPublicationDocumentIndexes {
            // Both keys are checked before either is converted, so a missing one throws before any
            // value is built. Non-numeric values become 0.
            val publicationIndexNode = node["publicationIndex"] ?: throw IOException("JsonParser: Property missing when parsing ReaderPublicationDocumentIndexes: 'publicationIndex'")
            val indexInSpineNode = node["indexInSpine"] ?: throw IOException("JsonParser: Property missing when parsing ReaderPublicationDocumentIndexes: 'indexInSpine'")
            return ReaderPublicationDocumentIndexes(publicationIndexNode.asInt(), indexInSpineNode.asInt())
        }
    }
}
