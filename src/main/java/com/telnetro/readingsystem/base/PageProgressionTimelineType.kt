/*
 * Maps each page progression timeline kind to the JSON string it is written as and read from.
 * serialize writes that string, and parse looks up a node's text in a table built lazily on first
 * use, throwing IOException when the text matches no constant.
 */
package com.telnetro.readingsystem.base

enum class PageProgressionTimelineType(val value: kotlin.String) {
    FIXED_PAGES("FIXED_PAGES"), ESTIMATED_PAGES("ESTIMATED_PAGES"), RENDERED_PAGES("RENDERED_PAGES");

    @Throws(java.io.IOException::class)
    fun serialize(generator: com.fasterxml.jackson.core.JsonGenerator) {
        generator.writeString(value)
    }

    companion object {
        private val valueMapper: MutableMap<kotlin.String, PageProgressionTimelineType> by lazy {
            java.util.EnumSet.allOf(PageProgressionTimelineType::class.java)
                .map { it.value to it }
                .toMap<kotlin.String, PageProgressionTimelineType>().toMutableMap()
        }

        @Throws(java.io.IOException::class)
        fun parse(node: com.fasterxml.jackson.databind.JsonNode): PageProgressionTimelineType {
            // Lookup is exact and case sensitive.
            val result = valueMapper[node.asText()]
            if (result == null) throw java.io.IOException("JsonParser: Unexpected enum value for PageProgressionTimelineType: '$node'")
            return result
        }
    }
}
