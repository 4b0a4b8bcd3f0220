package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * The scroll state of a reader view, as ReaderViewStateData carries it. No member of it is read
 * on this side: parse accepts any object and serialize writes no fields.
 */
class ReaderViewScrollStateData {
    /**
     * Writes no fields; the caller writes the start and end of the object.
     */
    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
    }

    companion object {
        @Throws(IOException::class)
        fun parse(node: ObjectNode): ReaderViewScrollStateData {
            // node is never read, so any object parses to a new empty instance. It serializes back
            // as {} once the caller adds braces.
            return ReaderViewScrollStateData()
        }
    }
}
