/*
 * Carries a publication's navigation collections between Kotlin objects and JSON. serialize writes
 * them as an array of objects and opens and closes each one, since each collection writes only its
 * fields. parse reads the same array back and hands each element to
 * ReaderPublicationNavigationCollectionData.parse.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * The navigation of a reader publication: its navigation collections.
 */
data class ReaderPublicationNavigationData(
    val navigationCollections: List<ReaderPublicationNavigationCollectionData>,
) {
    /**
     * Writes the fields only; the caller writes the start and end of the object.
     */
    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("navigationCollections")
        generator.writeStartArray()
        for (item in navigationCollections) {
            // Without these braces the array would hold bare fields and the JSON would be invalid.
            generator.writeStartObject()
            item.serialize(generator)
            generator.writeEndObject()
        }
        generator.writeEndArray()
    }

    companion object {
        @Throws(IOException::class)
        fun parse(node: ObjectNode): ReaderPublicationNavigationData {
            // A missing property throws, but an empty array gives an empty list. A single
            // non-object element fails the whole parse.
            val navigationCollections = node.get("navigationCollections")?.map {
                if (it !is ObjectNode) throw IOException("JsonParser: Expected an object when parsing ReaderPublicationNavigationCollectionData. Actual: $it")
                ReaderPublicationNavigationCollectionData.parse(it)
            } ?: throw IOException("JsonParser: Property missing when parsing ReaderPublicationNavigationData: 'navigationCollections'")
            return ReaderPublicationNavigationData(navigationCollections = navigationCollections)
        }
    }
}
