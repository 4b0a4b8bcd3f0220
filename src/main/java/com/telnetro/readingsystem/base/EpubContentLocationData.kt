package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import com.telnetro.core.locator.SimpleLocatorData
import java.io.IOException

/**
 * The content location that an href in an EPUB publication resolves to.
 */
data class EpubContentLocationData(
    val locator: SimpleLocatorData,
) {
    /**
     * Writes the fields only; the caller writes the start and end of the object.
     */
    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("locator")
        generator.writeStartObject()
        locator.serialize(generator)
        generator.writeEndObject()
    }

    companion object {
        @Throws(IOException::class)
        fun parse(node: ObjectNode): EpubContentLocationData {
            val locator = node.get("locator")?.run {
                if (this !is ObjectNode) throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: $this")
                SimpleLocatorData.parse(this)
            } ?: throw IOException("JsonParser: Property missing when parsing EpubContentLocationData: 'locator'")
            return EpubContentLocationData(locator = locator)
        }
    }
}
