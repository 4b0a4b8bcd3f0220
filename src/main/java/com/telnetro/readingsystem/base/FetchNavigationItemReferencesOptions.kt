package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * Which navigation items ContentLocation.fetchNavigationItemReferences looks at (the items of
 * these collections) and whether it returns the items whose range holds the location
 * (FetchNavigationItemReferencesResultData.itemsInRange).
 */
data class FetchNavigationItemReferencesOptions(
    val collectionTypes: List<NavigationCollectionType>? = null,
    val includeItemsInRange: Boolean? = null,
) {
    /**
     * Writes the non-null fields only; the caller writes the start and end of the object.
     */
    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        // A null field is left out rather than written as null, and parse reads an absent key back
        // as null, so the round trip keeps it.
        if (collectionTypes != null) {
            generator.writeFieldName("collectionTypes")
            generator.writeStartArray()
            // Each collection type writes only its value, so the array gets one element per entry;
            // an empty list is written as [].
            for (item in collectionTypes) {
                item.serialize(generator)
            }
            generator.writeEndArray()
        }
        if (includeItemsInRange != null) generator.writeBooleanField("includeItemsInRange", includeItemsInRange)
    }

    companion object {
        /**
         * Both properties are optional; an absent one or a JSON null gives null. An unknown
         * collection type raises IOException.
         */
        @Throws(IOException::class)
        fun parse(node: ObjectNode): FetchNavigationItemReferencesOptions {
            // asBoolean converts any present value, so a value that is not a boolean becomes a
            // Boolean instead of raising IOException.
            return FetchNavigationItemReferencesOptions(
                collectionTypes = node.get("collectionTypes")?.takeUnless { it.isNull }?.map { NavigationCollectionType.parse(it) },
                includeItemsInRange = node.get("includeItemsInRange")?.takeUnless { it.isNull }?.asBoolean(),
            )
        }
    }
}
