package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * What happens when the reader copies text from the publication: whether copying is enabled, and
 * the text put before and after the copied text.
 */
data class ReaderPublicationClipboardOptions(
    val enabled: Boolean? = null,
    val textPrefix: String? = null,
    val textSuffix: String? = null,
) {
    /**
     * Writes the non-null fields only; the caller writes the start and end of the object.
     */
    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        // Null fields are left out, never written as JSON null, so parse reads them back as null.
        if (enabled != null) generator.writeBooleanField("enabled", enabled)
        if (textPrefix != null) generator.writeStringField("textPrefix", textPrefix)
        if (textSuffix != null) generator.writeStringField("textSuffix", textSuffix)
    }

    companion object {
        /**
         * Every property is optional; an absent one or a JSON null gives null.
         */
        @Throws(IOException::class)
        fun parse(node: ObjectNode): ReaderPublicationClipboardOptions {
            // asBoolean does not check the node type. The text "true" gives true, a non-zero
            // number gives true, and most other values give false.
            return ReaderPublicationClipboardOptions(
                enabled = node.get("enabled")?.takeUnless { it.isNull }?.asBoolean(),
                textPrefix = node.get("textPrefix")?.takeUnless { it.isNull }?.asText(),
                textSuffix = node.get("textSuffix")?.takeUnless { it.isNull }?.asText(),
            )
        }
    }
}
