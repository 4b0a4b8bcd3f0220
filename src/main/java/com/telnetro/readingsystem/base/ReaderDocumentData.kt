/*
 * Holds one reader document's position data and converts it to and from JSON with Jackson.
 * serialize writes only the fields, so the caller opens and closes the surrounding object. parse
 * reads the fields back from an ObjectNode by name, so it does not depend on the order in which
 * serialize wrote them.
 */
package com.telnetro.readingsystem.base

import com.telnetro.core.locator.SimpleLocatorData
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

data class ReaderDocumentData(
    val availableSyncMediaFormats: List<SyncMediaFormat>,
    val indexInSpine: Int,
    val locator: SimpleLocatorData,
    val reflowable: Boolean,
    val sourceContentDocumentIndexInSpine: Int,
) {
    /**
     * Writes five fields into an object the caller has already opened. Jackson rejects a field
     * name written outside an object, so calling this at the root or inside an array fails.
     */
    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("availableSyncMediaFormats")
        generator.writeStartArray()
        for (item in this.availableSyncMediaFormats) {
            item.serialize(generator)
        }
        generator.writeEndArray()
        generator.writeFieldName("indexInSpine")
        generator.writeNumber(this.indexInSpine)
        generator.writeFieldName("locator")
        // The locator gets its own object here because parse requires an ObjectNode under this
        // key.
        generator.writeStartObject()
        this.locator.serialize(generator)
        generator.writeEndObject()
        generator.writeFieldName("reflowable")
        generator.writeBoolean(this.reflowable)
        generator.writeFieldName("sourceContentDocumentIndexInSpine")
        generator.writeNumber(this.sourceContentDocumentIndexInSpine)
    }
    companion object {
        @Throws(IOException::class)
        fun parse(node: ObjectNode): ReaderDocumentData {
            val availableSyncMediaFormatsNode = node.get("availableSyncMediaFormats")
                ?: throw IOException("JsonParser: Property missing when parsing ReaderDocumentData: 'availableSyncMediaFormats'")
            val availableSyncMediaFormatsNodeList = availableSyncMediaFormatsNode.map { SyncMediaFormat.parse(it) }
                val indexInSpineNode = node.get("indexInSpine")
                    ?: throw IOException("JsonParser: Property missing when parsing ReaderDocumentData: 'indexInSpine'")
                // asInt falls back to 0 for values it cannot convert, so "indexInSpine": null or a
                // non-numeric string yields index 0 instead of an error.
                val indexInSpine = indexInSpineNode.asInt()
                    val locatorNode = node.get("locator")
                        ?: throw IOException("JsonParser: Property missing when parsing ReaderDocumentData: 'locator'")
                    val locator =
                        if (locatorNode !is com.fasterxml.jackson.databind.node.ObjectNode) {
                            throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: ${locatorNode}")
                        } else {
                            SimpleLocatorData.parse(locatorNode)
                        }
                    val reflowableNode = node.get("reflowable")
                        ?: throw IOException("JsonParser: Property missing when parsing ReaderDocumentData: 'reflowable'")
                    // asBoolean yields false for null and for any value it cannot read as true.
                    val reflowable = reflowableNode.asBoolean()
                val sourceContentDocumentIndexInSpineNode = node.get("sourceContentDocumentIndexInSpine")
                    ?: throw IOException("JsonParser: Property missing when parsing ReaderDocumentData: 'sourceContentDocumentIndexInSpine'")
                val sourceContentDocumentIndexInSpine = sourceContentDocumentIndexInSpineNode.asInt()
            return ReaderDocumentData(availableSyncMediaFormatsNodeList, indexInSpine, locator, reflowable, sourceContentDocumentIndexInSpine)
        }

    }
}
