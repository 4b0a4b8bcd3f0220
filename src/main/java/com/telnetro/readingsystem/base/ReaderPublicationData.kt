/*
 * Holds a loaded reader publication and converts it to and from JSON. serialize writes the four
 * properties in alphabetical order: the two enum lists as arrays of bare values and the spine as
 * an array of objects. parse requires all four and reads each list item through its type's own
 * parser.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * A reader publication as the engine loads it: its reader documents (the spine), the content
 * position timeline units and sync media formats it offers, and its default locator url.
 */
data class ReaderPublicationData(
    val availableContentPositionTimelineUnits: List<ContentPositionTimelineUnit>,
    val availableSyncMediaFormats: List<SyncMediaFormat>,
    val defaultLocatorUrl: String,
    val spine: List<ReaderDocumentData>,
) {
    /**
     * Writes the fields only; the caller writes the start and end of the object. Each spine entry
     * gets its braces here.
     */
    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        // An empty list is still written as [], because parse requires each list property.
        generator.writeFieldName("availableContentPositionTimelineUnits")
        generator.writeStartArray()
        // Each enum item writes a complete value, so no braces are added around it, unlike the
        // spine entries below.
        for (item in availableContentPositionTimelineUnits) {
            item.serialize(generator)
        }
        generator.writeEndArray()
        generator.writeFieldName("availableSyncMediaFormats")
        generator.writeStartArray()
        for (item in availableSyncMediaFormats) {
            item.serialize(generator)
        }
        generator.writeEndArray()
        generator.writeFieldName("defaultLocatorUrl")
        generator.writeString(defaultLocatorUrl)
        generator.writeFieldName("spine")
        generator.writeStartArray()
        for (item in spine) {
            generator.writeStartObject()
            item.serialize(generator)
            generator.writeEndObject()
        }
        generator.writeEndArray()
    }

    companion object {
        @Throws(IOException::class)
        fun parse(node: ObjectNode): ReaderPublicationData {
            // The enums' own parsers reject unknown values.
            val availableContentPositionTimelineUnits = node.get("availableContentPositionTimelineUnits")
                ?.map { ContentPositionTimelineUnit.parse(it) }
                ?: throw IOException("JsonParser: Property missing when parsing ReaderPublicationData: 'availableContentPositionTimelineUnits'")
            // map walks the node's elements, so an explicit JSON null or a scalar here yields an
            // empty list instead of the missing-property error.
            val availableSyncMediaFormats = node.get("availableSyncMediaFormats")
                ?.map { SyncMediaFormat.parse(it) }
                ?: throw IOException("JsonParser: Property missing when parsing ReaderPublicationData: 'availableSyncMediaFormats'")
            // asText takes any node kind: a JSON null becomes the text "null" and an object
            // becomes an empty string.
            val defaultLocatorUrl = node.get("defaultLocatorUrl")?.asText()
                ?: throw IOException("JsonParser: Property missing when parsing ReaderPublicationData: 'defaultLocatorUrl'")
            // Every spine element must be a JSON object. A single non-object entry fails the whole
            // parse, so no partial publication is built. The spine keeps the order of the array.
            val spine = node.get("spine")?.map {
                if (it !is ObjectNode) throw IOException("JsonParser: Expected an object when parsing ReaderDocumentData. Actual: $it")
                ReaderDocumentData.parse(it)
            } ?: throw IOException("JsonParser: Property missing when parsing ReaderPublicationData: 'spine'")
            return ReaderPublicationData(
                availableContentPositionTimelineUnits = availableContentPositionTimelineUnits,
                availableSyncMediaFormats = availableSyncMediaFormats,
                defaultLocatorUrl = defaultLocatorUrl,
                spine = spine,
            )
        }
    }
}
