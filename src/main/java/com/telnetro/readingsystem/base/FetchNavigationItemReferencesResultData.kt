package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * The answer of ContentLocation.fetchNavigationItemReferences: the navigation items whose range
 * holds the location.
 */
data class FetchNavigationItemReferencesResultData(
    val itemsInRange: List<NavigationItemReferenceData>,
) {
    /**
     * Writes fields only; the caller writes the start and end of the object.
     */
    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        // The list is always written, even when it is empty, because parse requires the
        // itemsInRange key.
        generator.writeFieldName("itemsInRange")
        generator.writeStartArray()
        for (item in itemsInRange) {
            // NavigationItemReferenceData writes fields only, so the braces for each element are
            // written here.
            generator.writeStartObject()
            item.serialize(generator)
            generator.writeEndObject()
        }
        generator.writeEndArray()
    }

    companion object {
        /**
         * itemsInRange is required; each element must be an object.
         */
        @Throws(IOException::class)
        fun parse(node: ObjectNode): FetchNavigationItemReferencesResultData {
            val itemsInRangeNode = node.get("itemsInRange")
                ?: throw IOException("JsonParser: Property missing when parsing FetchNavigationItemReferencesResultData: 'itemsInRange'")
            // An element that is not an object raises IOException rather than being skipped, so
            // one bad entry fails the whole result.
            val itemsInRange = itemsInRangeNode.map { item ->
                if (item !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing NavigationItemReferenceData. Actual: $item")
                }
                NavigationItemReferenceData.parse(item)
            }
            return FetchNavigationItemReferencesResultData(
                itemsInRange = itemsInRange,
            )
        }
    }
}
