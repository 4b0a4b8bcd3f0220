package com.telnetro.readingsystem.formatadapter.epub

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import com.telnetro.readingsystem.base.ContentPositionTimelineUnit
import java.io.IOException

/**
 * Options of an EPUB content position timeline. The subclass is the timeline's unit; serialize
 * writes it as the "unit" property, which ReaderPublicationOutgoingRequest reads to pick the
 * subclass to parse. For words and characters, whitespaceBehavior says how whitespace counts.
 */
sealed class EpubContentPositionTimelineOptions(val unit: ContentPositionTimelineUnit) {

    /**
     * Writes the unit; subclasses append their own fields.
     */
    @Throws(IOException::class)
    open fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("unit")
        unit.serialize(generator)
    }

    /**
     * Documents and Pages have no fields, so parse ignores the node and the unit is their only
     * content.
     */
    class Documents : EpubContentPositionTimelineOptions(ContentPositionTimelineUnit.DOCUMENTS) {
        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): Documents = Documents()
        }
    }

    class Pages : EpubContentPositionTimelineOptions(ContentPositionTimelineUnit.PAGES) {
        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): Pages = Pages()
        }
    }

    class Words(
        val whitespaceBehavior: EpubContentPositionTimelineWhitespaceBehavior? = null,
    ) : EpubContentPositionTimelineOptions(ContentPositionTimelineUnit.WORDS) {
        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            // super writes "unit" first; without it the receiver could not pick the subclass to
            // parse.
            super.serialize(generator)
            // A null whitespaceBehavior is left out, which parse reads back as null.
            if (whitespaceBehavior != null) {
                generator.writeFieldName("whitespaceBehavior")
                whitespaceBehavior.serialize(generator)
            }
        }

        companion object {
            /**
             * whitespaceBehavior is optional; an absent one or a JSON null gives null.
             */
            @Throws(IOException::class)
            fun parse(node: ObjectNode): Words = Words(
                whitespaceBehavior = node.get("whitespaceBehavior")?.takeUnless { it.isNull }?.let {
                    // EpubContentPositionTimelineWhitespaceBehavior.parse gets any non-null node
                    // and decides which values it accepts.
                    EpubContentPositionTimelineWhitespaceBehavior.parse(it)
                },
            )
        }
    }

    class Characters(
        val whitespaceBehavior: EpubContentPositionTimelineWhitespaceBehavior? = null,
    ) : EpubContentPositionTimelineOptions(ContentPositionTimelineUnit.CHARACTERS) {
        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            // As in Words, the unit goes first through super, then the optional
            // whitespaceBehavior.
            super.serialize(generator)
            if (whitespaceBehavior != null) {
                generator.writeFieldName("whitespaceBehavior")
                whitespaceBehavior.serialize(generator)
            }
        }

        companion object {
            /**
             * whitespaceBehavior is optional; an absent one or a JSON null gives null.
             */
            @Throws(IOException::class)
            fun parse(node: ObjectNode): Characters = Characters(
                whitespaceBehavior = node.get("whitespaceBehavior")?.takeUnless { it.isNull }?.let {
                    // Same rule as Words: a JSON null or an absent property gives null.
                    EpubContentPositionTimelineWhitespaceBehavior.parse(it)
                },
            )
        }
    }
}
