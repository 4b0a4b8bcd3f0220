/*
 * Converts reader view options to and from a JSON object. serialize writes the start page spread
 * slot only when it is set. It always writes the style options and wraps them in braces, because
 * PublicationStyleOptions writes only its fields. parse reverses this: an absent or null slot
 * means unset, and the style options object is required.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * The options of a reader view. A reader view starts with ReaderViewOptions(); callers change it
 * with copy and assign the result to ReaderView.options.
 */
data class ReaderViewOptions(
    val defaultStartPageSpreadSlot: ReaderViewOptionsDefaultStartPageSpreadSlot? = null,
    val publicationStyleOptions: PublicationStyleOptions = PublicationStyleOptions(),
) {
    /**
     * Writes fields only; publicationStyleOptions is always written, defaultStartPageSpreadSlot
     * only when set.
     */
    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        // Omitting an unset slot is enough for parse, which treats an absent slot and a JSON null
        // the same way.
        if (defaultStartPageSpreadSlot != null) {
            generator.writeFieldName("defaultStartPageSpreadSlot")
            defaultStartPageSpreadSlot.serialize(generator)
        }
        generator.writeFieldName("publicationStyleOptions")
        generator.writeStartObject()
        publicationStyleOptions.serialize(generator)
        generator.writeEndObject()
    }

    companion object {
        @Throws(IOException::class)
        fun parse(node: ObjectNode): ReaderViewOptions {
            // takeUnless turns a JSON null into null, so the slot parser only sees present values.
            val defaultStartPageSpreadSlot = node.get("defaultStartPageSpreadSlot")?.takeUnless { it.isNull }?.let {
                ReaderViewOptionsDefaultStartPageSpreadSlot.parse(it)
            }
            // The constructor has a default for the style options, yet a missing object here is an
            // error, and a JSON null fails the object check below.
            val publicationStyleOptionsNode = node.get("publicationStyleOptions")
                ?: throw IOException("JsonParser: Property missing when parsing ReaderViewOptions: 'publicationStyleOptions'")
            if (publicationStyleOptionsNode !is ObjectNode) {
                throw IOException("JsonParser: Expected an object when parsing PublicationStyleOptions. Actual: $publicationStyleOptionsNode")
            }
            return ReaderViewOptions(
                defaultStartPageSpreadSlot = defaultStartPageSpreadSlot,
                publicationStyleOptions = PublicationStyleOptions.parse(publicationStyleOptionsNode),
            )
        }
    }
}
