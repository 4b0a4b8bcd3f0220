package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * One navigation collection of a publication (its table of contents, landmarks, page list ...):
 * its type, its title if it has one, and its top-level entries.
 */
data class ReaderPublicationNavigationCollectionData(
    val children: List<ReaderPublicationNavigationItemData>,
    val title: String?,
    val type: NavigationCollectionType,
) {
    /**
     * Writes the fields only; the caller writes the start and end of the object. A null title is
     * written as an explicit JSON null.
     */
    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("children")
        generator.writeStartArray()
        for (item in children) {
            // Each child writes fields only, so its braces are written here.
            generator.writeStartObject()
            item.serialize(generator)
            generator.writeEndObject()
        }
        generator.writeEndArray()
        if (title != null) {
            generator.writeFieldName("title")
            generator.writeString(title)
        } else {
            // parse treats an explicit null the same as an absent title, so both come back as
            // null.
            generator.writeNullField("title")
        }
        generator.writeFieldName("type")
        type.serialize(generator)
    }

    companion object {
        @Throws(IOException::class)
        fun parse(node: ObjectNode): ReaderPublicationNavigationCollectionData {
            // Each child must be an object. An empty array is accepted, but a missing one is not.
            val children = node.get("children")?.map {
                if (it !is ObjectNode) throw IOException("JsonParser: Expected an object when parsing ReaderPublicationNavigationItemData. Actual: $it")
                ReaderPublicationNavigationItemData.parse(it)
            } ?: throw IOException("JsonParser: Property missing when parsing ReaderPublicationNavigationCollectionData: 'children'")
            // title is optional: absent or null gives no title.
            val title = node.get("title")?.let { if (it.isNull) null else it.asText() }
            // type is required. A JSON null node is passed to NavigationCollectionType.parse as it
            // is.
            val type = node.get("type")?.let { NavigationCollectionType.parse(it) }
                ?: throw IOException("JsonParser: Property missing when parsing ReaderPublicationNavigationCollectionData: 'type'")
            return ReaderPublicationNavigationCollectionData(children = children, title = title, type = type)
        }
    }
}
