package com.telnetro.readingsystem.formatadapter.pdf

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import com.telnetro.readingsystem.base.ContentPositionTimelineUnit
import java.io.IOException

/**
 * Options of a PDF content position timeline. The subclass is the timeline's unit (documents or
 * pages); serialize writes it as the "unit" property, which ReaderPublicationOutgoingRequest reads
 * to pick the subclass to parse.
 */
sealed class PdfContentPositionTimelineOptions(val unit: ContentPositionTimelineUnit) {

    /**
     * Writes the unit, the only field.
     */
    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        // Not open, unlike the EPUB options: neither PDF unit has any fields of its own.
        generator.writeFieldName("unit")
        unit.serialize(generator)
    }

    /**
     * Documents and Pages have no fields, so parse ignores the node it is given.
     */
    class Documents : PdfContentPositionTimelineOptions(ContentPositionTimelineUnit.DOCUMENTS) {
        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): Documents = Documents()
        }
    }

    class Pages : PdfContentPositionTimelineOptions(ContentPositionTimelineUnit.PAGES) {
        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): Pages = Pages()
        }
    }
}
