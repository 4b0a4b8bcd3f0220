/*
 * Maps each default font family choice to its lowercase JSON string, which matches the CSS generic
 * family keyword. serialize writes that string, and parse resolves a node's text through a lazily
 * built string-to-constant table, throwing IOException when no constant matches.
 */
package com.telnetro.readingsystem.base

enum class PublicationStyleOptionsDefaultFontFamily(val value: kotlin.String) {
    SERIF("serif"), SANS_SERIF("sans-serif"), MONOSPACE("monospace"), CURSIVE("cursive"), FANTASY("fantasy");

    @Throws(java.io.IOException::class)
    fun serialize(generator: com.fasterxml.jackson.core.JsonGenerator) {
        generator.writeString(value)
    }

    companion object {
        private val valueMapper: MutableMap<kotlin.String, PublicationStyleOptionsDefaultFontFamily> by lazy {
            java.util.EnumSet.allOf(PublicationStyleOptionsDefaultFontFamily::class.java)
                .map { it.value to it }
                .toMap<kotlin.String, PublicationStyleOptionsDefaultFontFamily>().toMutableMap()
        }

        @Throws(java.io.IOException::class)
        fun parse(node: com.fasterxml.jackson.databind.JsonNode): PublicationStyleOptionsDefaultFontFamily {
            // Matching is exact, so "Serif" or "SANS-SERIF" is rejected.
            val result = valueMapper[node.asText()]
            if (result == null) throw java.io.IOException("JsonParser: Unexpected enum value for PublicationStyleOptionsDefaultFontFamily: '$node'")
            return result
        }
    }
}
