package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * A reference to a navigation item, by the id of its ReaderPublicationNavigationItemData.
 */
data class NavigationItemReferenceData(
    val navigationItemId: Int,
) {
    /**
     * Writes the fields only; the caller writes the start and end of the object.
     */
    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        // The caller writes the braces, as FetchNavigationItemReferencesResultData does for each
        // item.
        generator.writeFieldName("navigationItemId")
        generator.writeNumber(navigationItemId)
    }

    companion object {
        @Throws(IOException::class)
        fun parse(node: ObjectNode): NavigationItemReferenceData {
            // Only an absent property raises IOException; any present value goes through asInt.
            val navigationItemId = node.get("navigationItemId")?.asInt()
                ?: throw IOException("JsonParser: Property missing when parsing NavigationItemReferenceData: 'navigationItemId'")
            return NavigationItemReferenceData(navigationItemId = navigationItemId)
        }
    }
}
