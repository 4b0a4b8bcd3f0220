package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * The font family used for each CSS generic family, and for text that names none (default).
 * A null field keeps the publication's own choice; serialize leaves it out.
 */
data class PublicationStyleFontDefaults(
    val cursive: String? = null,
    val default: String? = null,
    val fantasy: String? = null,
    val monospace: String? = null,
    val sansSerif: String? = null,
    val serif: String? = null,
) {
    /**
     * Writes the non-null fields only; the caller writes the start and end of the object.
     */
    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        // Fields are written in alphabetical order. A null is left out, never written as JSON
        // null, so parse reads it back as null.
        if (cursive != null) generator.writeStringField("cursive", cursive)
        if (default != null) generator.writeStringField("default", default)
        if (fantasy != null) generator.writeStringField("fantasy", fantasy)
        if (monospace != null) generator.writeStringField("monospace", monospace)
        if (sansSerif != null) generator.writeStringField("sansSerif", sansSerif)
        if (serif != null) generator.writeStringField("serif", serif)
    }

    companion object {
        /**
         * Every property is optional; an absent one or a JSON null gives null.
         */
        @Throws(IOException::class)
        fun parse(node: ObjectNode): PublicationStyleFontDefaults {
            // asText does not reject non-string values: a number 12 becomes "12". Only JSON null
            // is turned into null.
            return PublicationStyleFontDefaults(
                cursive = node.get("cursive")?.takeUnless { it.isNull }?.asText(),
                default = node.get("default")?.takeUnless { it.isNull }?.asText(),
                fantasy = node.get("fantasy")?.takeUnless { it.isNull }?.asText(),
                monospace = node.get("monospace")?.takeUnless { it.isNull }?.asText(),
                sansSerif = node.get("sansSerif")?.takeUnless { it.isNull }?.asText(),
                serif = node.get("serif")?.takeUnless { it.isNull }?.asText(),
            )
        }
    }
}
